package lib.kuaizhan.sohu.com.baselib.net;

import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** A Callback that hands a successful response's body to onSuccess. */
public abstract class ResultCallback<T> implements Callback<T> {

    protected abstract void onSuccess(T data);

    /** A failed call or an unsuccessful response; logged unless overridden. */
    protected void onError(String message) {
        LogUtils.e("ResultCallback", message);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            onError(response.code() + " " + response.message());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onError(String.valueOf(t.getMessage()));
    }
}
