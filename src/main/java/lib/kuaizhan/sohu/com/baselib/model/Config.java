/*
 * Gson target that maps the ad, push, notice, loading and share JSON objects onto typed fields. A
 * field stays null when its key is absent.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class Config {

    @SerializedName("ad")
    public Advertise advertise;

    @SerializedName("push")
    public PushConfig pushConfig;

    @SerializedName("notice")
    public Notice notice;

    @SerializedName("loading")
    public LoadingInfo loadingInfo;

    @SerializedName("share")
    public ShareConfig shareConfig;
}
