/*
 * Retrofit client for the page-view host. It is a lazily created singleton. Its constructor builds
 * Retrofit with Gson conversion, the shared normal OkHttp client and getHost as base URL, then
 * creates PvService. postStatics passes the trace id and key to that service and returns the
 * unexecuted Call.
 */
package lib.kuaizhan.sohu.com.baselib.network.api.pv;

import lib.kuaizhan.sohu.com.baselib.api.BaseApi;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PvApi extends BaseApi {

    /**
     * Declared volatile so the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PvApi mInstance;
    private static final String KUAIZHAN_HOST = "http://pv.sitebuilder.example";
    private static final String T1_HOST = "http://pv.sitebuilder-test.example";

    private PvService mPvService;

    private PvApi() {
        // The service is built during construction, so mPvService is set before getInstance
        // returns.
        initService();
    }

    public static PvApi getInstance(){
        if (mInstance == null){
            synchronized (PvApi.class){
                if (mInstance == null){
                    mInstance = new PvApi();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected String getHost() {
        return KUAIZHAN_HOST;
    }

    @Override
    protected void initService() {
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(GsonHelper.getInstance()))
                .client(OkHttpManager.getInstance().getNormalClient())
                .baseUrl(getHost())
                .build();

        mPvService = retrofit.create(PvService.class);
    }

    /**
     * Returns the Call without running it; the caller must execute or enqueue it. With Void,
     * Retrofit discards the response body.
     */
    public Call<Void> postStatics(String traceId, String traceKey){
        return mPvService.postStatics(traceId, traceKey);
    }
}
