package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import com.google.gson.annotations.SerializedName;

/** A user's chat account; the password is encrypted with the timestamp the request sent (NewAes). */
public class LiveUserInfo {

    @SerializedName("username")
    public String username;
    @SerializedName("password")
    public String password;

}
