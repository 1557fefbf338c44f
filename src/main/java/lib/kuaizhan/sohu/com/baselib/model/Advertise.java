package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class Advertise {

    @SerializedName("ad_url")
    public String adUrl;

    @SerializedName("ad_link")
    public String adLink;

    @SerializedName("ad_type")
    public int adType;

    @SerializedName("start_time")
    public long startTime;

    @SerializedName("end_time")
    public long endTime;

}
