package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class SiteInfo {

    @SerializedName("site_url")
    public String siteUrl;

    @SerializedName("private_site_url")
    public String privateSiteUrl;

    @SerializedName("logo")
    public String logo;

    @SerializedName("remove_ad")
    public boolean removeAd;

    @SerializedName("kz_ad")
    public String kzAd;

}
