package lib.kuaizhan.sohu.com.baselib.navimode;

import com.google.gson.annotations.SerializedName;

/** The signed-in user, as /club/apiv1/me answers. */
public class UserData {

    @SerializedName("avatar")
    public Avatar avatar;

    @SerializedName("nick_name")
    public String nickName;

    @SerializedName("mobile")
    public String mobile;

    public static class Avatar {

        @SerializedName("mid_url")
        public String midUrl;
    }
}
