package lib.kuaizhan.sohu.com.baselib.communitymode;

import com.google.gson.annotations.SerializedName;

public class Tag {

    @SerializedName("tag_id")
    public String tagId;

    @SerializedName("name")
    public String name;

}
