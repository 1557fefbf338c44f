package lib.kuaizhan.sohu.com.baselib.navimode;

import com.google.gson.annotations.SerializedName;

public class MenuItem {

    @SerializedName("title")
    public String title;

    @SerializedName("jump_url")
    public String jumpUrl;

    @SerializedName("icon")
    public String icon;

    @SerializedName("selected")
    public boolean selected;

}
