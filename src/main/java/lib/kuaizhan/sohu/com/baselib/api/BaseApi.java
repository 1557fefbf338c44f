package lib.kuaizhan.sohu.com.baselib.api;

public abstract class BaseApi {

    protected abstract String getHost();

    protected abstract void initService();
}
