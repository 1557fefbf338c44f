package lib.kuaizhan.sohu.com.baselib.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpManager {

    private static class InnerClass {
        private static final OkHttpManager INSTANCE = new OkHttpManager();
    }

    private final OkHttpClient mNormalClient;
    private final OkHttpClient mPageClient;

    private OkHttpManager() {
        mNormalClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        // Pages: login and logout answer with a 302 that the caller reads itself.
        mPageClient = mNormalClient.newBuilder()
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
    }

    public static OkHttpManager getInstance() {
        return InnerClass.INSTANCE;
    }

    public OkHttpClient getNormalClient() {
        return mNormalClient;
    }

    public OkHttpClient getPageClient() {
        return mPageClient;
    }
}
