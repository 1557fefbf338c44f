/*
 * Gson target holding avatar strings for three sizes, read from the JSON keys tiny, mid and large.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class Avatar {

    @SerializedName("tiny")
    public String tiny;
    @SerializedName("mid")
    public String mid;
    @SerializedName("large")
    public String large;

}
