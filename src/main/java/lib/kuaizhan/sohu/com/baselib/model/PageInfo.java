package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class PageInfo {

    @SerializedName("is_index")
    public boolean isIndex;

}
