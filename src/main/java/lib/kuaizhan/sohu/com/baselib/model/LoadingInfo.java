package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class LoadingInfo {

    @SerializedName("type")
    public int type;

    @SerializedName("pic")
    public String pic;

}
