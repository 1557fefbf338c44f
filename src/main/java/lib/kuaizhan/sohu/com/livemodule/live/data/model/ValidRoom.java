/*
 * Gson model of a validity check's answer: one valid flag.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import com.google.gson.annotations.SerializedName;

public class ValidRoom {

    @SerializedName("valid")
    public boolean valid;

}
