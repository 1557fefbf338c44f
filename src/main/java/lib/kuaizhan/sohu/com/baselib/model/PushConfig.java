package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class PushConfig {

    @SerializedName("enable")
    public boolean enable;

}
