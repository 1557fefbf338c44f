package lib.kuaizhan.sohu.com.baselib.communitymode;

import com.google.gson.annotations.SerializedName;

public class Photo {

    @SerializedName("remote_url")
    public String remoteUrl;

}
