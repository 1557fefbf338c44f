package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class Notice {

    @SerializedName("type")
    public int type;

    @SerializedName("notice_link")
    public String notice_link;

    @SerializedName("pic")
    public String pic;

}
