/*
 * Holds process-wide settings (theme color, cookie, user agent, request token, site id, home URL,
 * debug flag and the Application) behind one lazily created instance from getInstance. Each setter
 * only stores its value. mApp and isDebug are static, so they are shared by every instance.
 */
package lib.kuaizhan.sohu.com.baselib;

import android.app.Application;

public class ApplicationProxy {


    /**
     * The JVM initializes this holder, and so builds the instance, only when getInstance first
     * reads it.
     */
    private static class InnerClass{
        private static ApplicationProxy applicationProxy = new ApplicationProxy();
    }
    private int mThemeColor;

    public int getThemeColor() {
        return mThemeColor;
    }

    public void setThemeColor(int themeColor) {
        this.mThemeColor = themeColor;
    }

    /**
     * Starts as an empty string, while the other string fields stay null until their setters run.
     */
    public String mCookie = "";
    public String mUserAgent;
    public String mRequestToken;

    public String mSiteId;
    public String mHomeUrl;
    public static boolean isDebug;
    private static Application mApp;

    public static ApplicationProxy getInstance(){
        return InnerClass.applicationProxy;
    }

    public Application getApplication(){
        return mApp;
    }


    public void setApplication(Application application){
        ApplicationProxy.mApp = application;
    }

    public void setCookie(String cookie){
        mCookie = cookie;
    }

    public void setUserAgent(String userAgent){
        mUserAgent = userAgent;
    }

    public void setRequestToken(String requestToken){
        this.mRequestToken = requestToken;
    }

    public void setSiteId(String siteId){
        this.mSiteId = siteId;
    }

    public void setHomeUrl(String url){
        this.mHomeUrl = url;
    }

    public void setDebug(boolean isDebug){
        ApplicationProxy.isDebug = isDebug;
    }
}
