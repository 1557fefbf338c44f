package lib.kuaizhan.sohu.com.baselib.communitymode;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TagOption {

    @SerializedName("required")
    public boolean required;

    @SerializedName("tags")
    public List<Tag> tags;

}
