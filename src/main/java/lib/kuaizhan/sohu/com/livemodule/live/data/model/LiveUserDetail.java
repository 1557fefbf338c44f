/*
 * Gson model of a user detail holding only the mobile field.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import com.google.gson.annotations.SerializedName;

public class LiveUserDetail {

    @SerializedName("mobile")
    public String mobile;

}
