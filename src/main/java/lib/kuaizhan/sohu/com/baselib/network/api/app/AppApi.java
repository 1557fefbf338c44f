package lib.kuaizhan.sohu.com.baselib.network.api.app;

import lib.kuaizhan.sohu.com.baselib.api.BaseApi;
import lib.kuaizhan.sohu.com.baselib.model.Version;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AppApi extends BaseApi {

    private static volatile AppApi mInstance;
    private static final String KUAIZHAN_HOST = "http://app.sitebuilder.example";
    private static final String T1_HOST = "http://app.sitebuilder-test.example";

    private AppService mAppService;

    private AppApi() {
        initService();
    }

    public static AppApi getInstance(){
        if (mInstance == null){
            synchronized (AppApi.class){
                if (mInstance == null){
                    mInstance = new AppApi();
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

        mAppService = retrofit.create(AppService.class);
    }

    public Call<Version> checkVersion(String siteId) {
        return mAppService.checkVersion(siteId);
    }
}
