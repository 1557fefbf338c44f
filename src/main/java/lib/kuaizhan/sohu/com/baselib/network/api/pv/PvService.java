package lib.kuaizhan.sohu.com.baselib.network.api.pv;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PvService {

    @FormUrlEncoded
    @POST("pv")
    Call<Void> postStatics(@Field("trace_id") String traceId, @Field("trace_key") String traceKey);
}
