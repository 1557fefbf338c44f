/*
 * Retrofit description of the live server's endpoints, resolved against the host LiveApi sets: a
 * site's rooms and room creation, validity checks for a site or a user's mobile, the auth token,
 * and site or user details.
 */
package lib.kuaizhan.sohu.com.livemodule.live.service;

import java.util.List;
import java.util.Map;

import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveRoomModel;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveSiteInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveUserInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ValidRoom;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LiveService {

    @GET("live/{siteId}/rooms")
    Call<List<LiveData>> getLiveList(@Path("siteId") String siteId);

    /**
     * Each map entry is sent as one form field of the POST body.
     */
    @FormUrlEncoded
    @POST("live/rooms")
    Call<LiveRoomModel> createChatRoomRemote(@FieldMap Map<String, String> data);

    @GET("live/{siteId}/users/{mobile}/valid")
    Call<ValidRoom> checkUserLive(@Path("siteId") String siteId, @Path("mobile") String mobile);

    @GET("live/{siteId}/valid")
    Call<ValidRoom> checkSiteLive(@Path("siteId") String siteId);

    /**
     * Kept as a raw ResponseBody, so the caller parses the token text itself.
     */
    @GET("live/{siteId}/auth-token")
    Call<ResponseBody> getAuthToken(@Path("siteId") String siteId);

    @GET("live/{siteId}/info")
    Call<LiveSiteInfo> getSiteLiveInfo(@Path("siteId") String siteId, @Query("timestamp") String timestamp);

    /**
     * The timestamp must also be kept to decrypt the returned password.
     */
    @GET("live/users/{username}")
    Call<LiveUserInfo> getUserInfo(@Path("username") String username, @Query("timestamp") String timestamp);
}
