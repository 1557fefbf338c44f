package lib.kuaizhan.sohu.com.baselib.navimode;

import com.google.gson.annotations.SerializedName;

public class NaviData {

    @SerializedName("navi_data_detail")
    public NaviDataDetail navaDataDetail;

    @SerializedName("logo_url")
    public String logoUrl;

    @SerializedName("site_name")
    public String siteName;

    @SerializedName("theme")
    public Theme theme;

    public static class Theme {

        @SerializedName("text_normal_color")
        public String textNormalColor;

        @SerializedName("theme_color")
        public String themeColor;
    }
}
