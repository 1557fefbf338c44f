/*
 * Gson target for a user record: JSON _id fills userId, nick fills nickyName, and avatar fills a
 * nested Avatar.
 */
package lib.kuaizhan.sohu.com.baselib.model;

import com.google.gson.annotations.SerializedName;

public class UserOtherInfo {

    @SerializedName("_id")
    public String userId;
    @SerializedName("avatar")
    public Avatar avatar;
    @SerializedName("signature")
    public String signature;
    @SerializedName("nick")
    public String nickyName;

}
