package lib.kuaizhan.sohu.com.livemodule.live.data.model;

import com.google.gson.annotations.SerializedName;

public class LiveSiteInfo {

    @SerializedName("space_name")
    public String spaceName;
    @SerializedName("app_key")
    public String appKey;
    /** Encrypted with the timestamp the request sent (NewAes). */
    @SerializedName("app_secret")
    public String appSecret;

}
