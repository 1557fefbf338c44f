package lib.kuaizhan.sohu.com.baselib.navimode;

import com.google.gson.annotations.SerializedName;

public class NaviInfo {

    @SerializedName("data")
    public NaviData data;

}
