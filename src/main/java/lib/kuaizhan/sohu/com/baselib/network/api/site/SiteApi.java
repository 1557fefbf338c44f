/*
 * Builds one shared Retrofit client for the site API and hands out typed request calls for
 * navigation data, WeChat login, user lookup, forum tags and users' extra profile info. The first
 * getInstance call constructs the singleton, whose constructor runs initService to turn
 * SiteService into a proxy bound to the host from getHost. Each public method forwards its
 * arguments to that proxy and returns a Call that has not been sent yet.
 */
package lib.kuaizhan.sohu.com.baselib.network.api.site;

import java.util.List;

import lib.kuaizhan.sohu.com.baselib.api.BaseApi;
import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;
import lib.kuaizhan.sohu.com.baselib.communitymode.TagOption;
import lib.kuaizhan.sohu.com.baselib.model.UserInfo;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviInfo;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SiteApi extends BaseApi {
    private static final String KUAIZHAN_HOST = "https://www.site-main.example";

    private static final String T1_HOST = "https://www.site-test.example";

    /**
     * Set once in initService during construction and used by every request method afterwards.
     */
    private SiteService mSiteService;

    /**
     * 复杂点的多线程安全单例
     */
    private static volatile SiteApi mInstance;
    /**
     * Private, so getInstance is the only way to get an instance, and its service is ready before
     * the instance is published.
     */
    private SiteApi() {
        initService();
    }

    /**
     * Double-checked locking: the lock is taken only while mInstance is still null, and volatile
     * makes sure other threads see a fully built object.
     */
    public static SiteApi getInstance() {
        if(mInstance == null) {
            synchronized(SiteApi.class) {
                if(mInstance == null) {
                    mInstance = new SiteApi();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected String getHost() {
        // Read from initService inside the constructor; it works there because the constant is set
        // when the class loads.
        return KUAIZHAN_HOST;
    }

    @Override
    protected void initService() {
        // Responses are parsed with the shared Gson from GsonHelper and sent through the normal
        // OkHttp client, so this API uses their settings.
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.getInstance()))
                .client(OkHttpManager.getInstance().getNormalClient())
                .baseUrl(getHost())
                .build();

        mSiteService = retrofit.create(SiteService.class);
    }

    /**
     * The returned Call is not run; the caller must execute or enqueue it, and a Retrofit Call can
     * be run only once.
     */
    public Call<NaviInfo> getNaviInfo(String siteId) {
        return mSiteService.getNaviInfo(siteId);
    }

    public Call<String> loginFromWX (String siteId, String code) {
        return  mSiteService.loginFromWX(siteId, code);
    }

    public Call<UserInfo> getUserId (String accessToken) {
        return mSiteService.getUserId(accessToken);
    }

    public Call<List<Tag>> getTags(String forumId) {
        return mSiteService.getTags(forumId);
    }

    public Call<TagOption> getTagOption(String forumId) {
        return mSiteService.getTagOption(forumId);
    }

    public Call<UserOtherInfo> getUserExtraInfo(String userId) {
        return mSiteService.getUserExtraInfo(userId);
    }
}
