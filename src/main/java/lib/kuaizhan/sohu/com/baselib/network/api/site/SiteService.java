package lib.kuaizhan.sohu.com.baselib.network.api.site;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;
import lib.kuaizhan.sohu.com.baselib.communitymode.TagOption;
import lib.kuaizhan.sohu.com.baselib.model.UserInfo;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SiteService {

    @GET("site/ajax-site-public-info")
    Call<NaviInfo> getNaviInfo(@Query("site_id") String siteId);

    @GET("app/{siteId}/wx-login")
    Call<String> loginFromWX(@Path("siteId") String siteId, @Query("code") String code);

    @GET("club/apiv1/me/user-id")
    Call<UserInfo> getUserId(@Query("access_token") String accessToken);

    @GET("apiv1/forums/{forumId}/tags")
    Call<List<Tag>> getTags(@Path("forumId") String forumId);

    @GET("apiv1/forums/{forumId}/tag-option")
    Call<TagOption> getTagOption(@Path("forumId") String forumId);

    @GET("club/apiv1/users/{userId}")
    Call<UserOtherInfo> getUserExtraInfo(@Path("userId") String userId);
}
