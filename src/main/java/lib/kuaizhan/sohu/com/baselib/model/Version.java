package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class Version {

    @SerializedName("versioncode")
    public int versioncode;

    @SerializedName("version_name")
    public String versionName;

    @SerializedName("apk_url")
    public String apkUrl;

    /** True when the other version is newer than this one. */
    public boolean needUpdate(Version other) {
        return other != null && other.versioncode > versioncode;
    }
}
