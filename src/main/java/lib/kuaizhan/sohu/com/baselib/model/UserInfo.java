package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("user_detail")
    public UserDetail userDetail;

    public static class UserDetail {

        @SerializedName("user_id")
        public String userId;
    }
}
