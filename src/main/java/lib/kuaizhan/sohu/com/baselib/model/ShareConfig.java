package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class ShareConfig {

    @SerializedName("weixin_id")
    public String weiXinId;

    @SerializedName("weibo_id")
    public String weiboId;

    @SerializedName("qq_id")
    public String qqId;

}
