package lib.kuaizhan.sohu.com.baselib.network.api.app;

import lib.kuaizhan.sohu.com.baselib.model.Version;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AppService {

    @GET("app/{siteId}/version")
    Call<Version> checkVersion(@Path("siteId") String siteId);
}
