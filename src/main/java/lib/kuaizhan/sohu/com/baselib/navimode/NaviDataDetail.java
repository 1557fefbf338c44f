package lib.kuaizhan.sohu.com.baselib.navimode;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class NaviDataDetail {

    @SerializedName("navi_type")
    public String naviType;

    @SerializedName("header_align")
    public String headerAlign;

    @SerializedName("menu_item_list")
    public List<MenuItem> menuItemList;

    @SerializedName("show_icon")
    public boolean shouldShowIcon;

    @SerializedName("show_login")
    public boolean shouldShowLogin;

    @SerializedName("show_logo")
    public boolean shouldShowLogo;

    @SerializedName("show_title")
    public boolean shouldShowTitle;

    @SerializedName("alpha")
    public float alpha;

    /** naviType as a number; 0 when it is missing or not a number. */
    public int getNaviType() {
        try {
            return Integer.parseInt(naviType.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }
}
