/*
 * Holds one process-wide LiveApi whose Retrofit service talks to the fixed live host, converting
 * JSON with the shared GsonHelper instance over the normal OkHttp client.
 */
package lib.kuaizhan.sohu.com.livemodule.live.service.api;

import lib.kuaizhan.sohu.com.baselib.api.BaseApi;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.livemodule.live.service.LiveService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LiveApi extends BaseApi {

    private static volatile LiveApi mInstance;
    private static final String LIVE_HOST = "http://live.sitebuilder.example";

    private LiveService mLiveService;

    /**
     * The service is built in the constructor, so getInstance never returns an instance without
     * it.
     */
    private LiveApi() {
        initService();
    }

    public static LiveApi getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible without
        // the lock, and the inner check stops two racing threads from both building one.
        if (mInstance == null) {
            synchronized (LiveApi.class) {
                if (mInstance == null) {
                    mInstance = new LiveApi();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected String getHost() {
        return LIVE_HOST;
    }

    @Override
    protected void initService() {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.getInstance()))
                .client(OkHttpManager.getInstance().getNormalClient())
                .baseUrl(getHost())
                .build();

        mLiveService = retrofit.create(LiveService.class);
    }

    public LiveService getLiveService() {
        return mLiveService;
    }
}
