package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.avos.avoscloud.AVObject;
import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.sohu.kuaizhan.web_core.view.IPageClient;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.activity.BaseWebActivity;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.main.activity.OtherActivity;
import com.sohu.kuaizhan.wrapper.utils.AccountUtils;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.UrlUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.model.PageInfo;
import lib.kuaizhan.sohu.com.baselib.model.UserInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.util.ConnectivityUtils;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.baselib.util.SystemUtils;
import lib.kuaizhan.sohu.com.livemodule.live.LiveEnterActivity;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class BasePageClient implements IPageClient {
    private static final long DELAYED_TIME = 5000;//页面启动五秒后隐藏PlaceholderView
    /**
     * Set in onPageStarted and subtracted in onPageFinished to get the open time in milliseconds,
     * e.g. started at 1000 and finished at 3500 gives 2500.
     */
    protected long mStartTime;
    /**
     * Starts as PAGE_HOME and is rewritten asynchronously by the page_info query in
     * onPageFinished, so a read right after a page finishes can still hold the previous page's
     * value.
     */
    public int mPageType = PAGE_HOME;
    protected Activity mActivity;
    protected View mPlaceHolderView;
    /**
     * Loading dialog created once in the constructor. It is shown for login/logout requests and
     * for page loads after the first, and both showDialog and closeDialog tolerate it being null.
     */
    protected Dialog mDialog;
    protected boolean mFirstShowPage;//初始加载页完成前为true，否则为false
    public static final int PAGE_HOME = 1;
    public static final int PAGE_OTHER = 2;
    private boolean mHasOverride;//onPageStarted前重置为false，shouldOverrideUrlLoading中更改为true，用于区分地址跳转及网络重定向跳转

    /**
     * The activity passed in must be a BaseWebActivity, because the delayed task casts it; any
     * other Activity would throw when the task runs.
     */
    public BasePageClient(Activity activity, View placeHolderView) {
        mActivity = activity;
        mPlaceHolderView = placeHolderView;
        mDialog = DialogUtils.createLoadingDialog(mActivity, true);
        mFirstShowPage = true;
        // Fallback in case no progress callback hides the placeholder: 5000 ms later a
        // still-visible placeholder is dropped at once if the activity is stopped, or faded out if
        // it is in front; in any other state it stays visible.
        mPlaceHolderView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPlaceHolderView.getVisibility() == View.VISIBLE) {
                    BaseWebActivity activity = (BaseWebActivity) mActivity;
                    if (activity.getState() == BaseActivity.STATE_STOPPED) {
                        mPlaceHolderView.setVisibility(View.GONE);
                    } else if (activity.getState() == BaseActivity.STATE_FRONT) {
                        animateClosePlaceHolder();
                    }
                }
            }
        }, DELAYED_TIME);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Marks this navigation as app-handled so the page_info query in onPageFinished is skipped
        // for it.
        mHasOverride = true;

        // Checks run in order: the app's own scheme, then http(s), then any other scheme.
        // Returning true means the URL was consumed here; false lets the web view load it itself.
        if (url.startsWith("kuaizhan://")) {
            return onHandleKuaiZhanSchemeUrl(url);
        } else if (url.startsWith("http") || url.startsWith("https")) {
            if (UrlUtils.isLogin(url)) {
                doLogin(webView, url);
            } else if (UrlUtils.isLogout(url)) {
                doLogout(webView, url);
            } else if (url.contains("kz_app_jump")) {
                webView.loadUrl(url);
            } else if (KZApplication.getInstance().isExternalLink) {
                LogUtils.e("BasePageClient", "isExternalLink:true");
                webView.loadUrl(url);
            } else {
                // A plain web link: the web view follows it normally.
                return false;
            }
        } else {
            // Other schemes, e.g. tel: or market:, go to an outside app if one resolves; otherwise
            // false leaves the URL to the web view.
            return handleSchemeUrl(url);
        }
        return true;
    }

    /**
     * Replays the login URL outside the web view, sending the web view's user agent and cookies so
     * the server sees the same session. Only a 302 reply has an effect: its Set-Cookie goes to
     * AccountUtils.logIn and its Location is routed by findActivityToGo. Any other status just
     * closes the dialog.
     */
    private void doLogin(final WebView webView, String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url).get().addHeader("User-Agent", webView.getSettings().getUserAgentString());
        // If reading the cookie throws, the request is still sent, only without a Cookie header.
        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            builder.addHeader("Cookie", cookie);
        } catch (Exception ex) {
        }
        // Shown before enqueueing; each of the two callbacks closes it, on failure and on any
        // response.
        showDialog();
        OkHttpManager.getInstance().getPageClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeDialog();
                if (response.code() == 302) {
                    final String location = response.header("Location");
                    String setCookie = response.header("Set-Cookie");
                    AccountUtils.logIn(setCookie, null);
                    // OkHttp delivers this callback off the main thread, so routing, which loads
                    // URLs or starts activities, is posted back to the web view's thread.
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            findActivityToGo(location, webView);
                        }
                    });
                }
                // Every response is closed, whether or not it was a 302, to release its
                // connection.
                response.close();
            }
        });
    }

    /**
     * Same replay as doLogin, but a 302 logs the account out. The redirect target may be replaced
     * by the cached club home URL.
     */
    private void doLogout(final WebView webView, String url) {
        Request.Builder builder = new Request.Builder();
        builder.url(url).get().addHeader("User-Agent", webView.getSettings().getUserAgentString());
        try {
            String cookie = CookieManager.getInstance().getCookie(url);
            builder.addHeader("Cookie", cookie);
        } catch (Exception ex) {
        }
        showDialog();
        OkHttpManager.getInstance().getPageClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                closeDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeDialog();
                if (response.code() == 302) {
                    String location;
                    //俱乐部退出登录直接跳转到缓存的俱乐部首页地址，而不是服务器重定向后的地址
                    if (BasePageClient.this instanceof ClubPageClient && !TextUtils.isEmpty(KZApplication.getInstance().mClubUrl)) {
                        location = KZApplication.getInstance().mClubUrl;
                    } else {
                        location = response.header("Location");
                    }
                    String setCookie = response.header("Set-Cookie");
                    // The logout reply's cookies are written into the web view's cookie store
                    // under the site home URL, so pages loaded afterwards no longer carry the old
                    // session.
                    CookieManager.getInstance().setCookie(KZApplication.getInstance().mHomeUrl, setCookie);
                    AccountUtils.logOut();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            findActivityToGo(location, webView);
                        }
                    });
                }
                response.close();
            }
        });
    }

    /**
     * Sorts a URL into club, main or other, testing club first, so a URL that matches both club
     * and main counts as club. If the current client already serves that kind, the URL loads in
     * place; otherwise the matching activity starts with the URL in the "url" extra. Example: a
     * MainPageClient given a club URL starts ClubActivity.
     */
    private void findActivityToGo(String url, WebView webView) {
        if (UrlUtils.isClub(url) || UrlUtils.isClubApi(url)) {//俱乐部地址优先处理
            if (this instanceof ClubPageClient) {
                webView.loadUrl(url);
            } else {
                Intent intent = new Intent(mActivity, ClubActivity.class);
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            }
        } else if (UrlUtils.isMainUrl(url)) {
            if (this instanceof MainPageClient) {
                webView.loadUrl(url);
            } else {
                Intent intent = new Intent(mActivity, BaseMainActivity.findActivityByConfig());
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            }
        } else {
            if (this instanceof OtherPageClient) {
                webView.loadUrl(url);
            } else {
                Intent intent = new Intent(mActivity, OtherActivity.class);
                intent.putExtra("url", url);
                mActivity.startActivity(intent);
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // Resetting here pairs with the set in shouldOverrideUrlLoading: the flag stays false only
        // for loads that never went through an override.
        mHasOverride = false;
        mStartTime = System.currentTimeMillis();
        // No dialog during the first load, because the placeholder view already covers it.
        if (!mFirstShowPage && mDialog != null) {
            showDialog();
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {

    }

    @Override
    public void onPageFinished(final WebView webView, final String url) {
        // Timing is uploaded only when a network is available, as a "PageOpenTime" record with
        // network type, elapsed milliseconds, SDK level and URL.
        if (ConnectivityUtils.isNetworkAvailable(mActivity)) {
            long passTime = System.currentTimeMillis() - mStartTime;

            String networkType = SystemUtils.getNetworkType(mActivity);

            AVObject object = new AVObject("PageOpenTime");
            object.put("NetworkType", networkType);
            object.put("openTime", passTime);
            object.put("SystemVersion", Build.VERSION.SDK_INT);
            object.put("NewVersion", true);
            object.put("PageUrl", url);
            object.saveInBackground();
        }

        if (mFirstShowPage) {
            mFirstShowPage = false;
        }

        closeDialog();

        //shouldOverrideUrlLoading未被调用时，查询页面信息以判断是否为首页
        if (!mHasOverride) {
            // Asks the page's script API for its info. An empty result or one that fails to parse
            // counts as PAGE_OTHER; a parsed result sets the type from isIndex. Only on a
            // successful parse is the URL handed to ResourceProxy.addHtml.
            webView.evaluateJavascript("SOHUZ.api.page_info()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (TextUtils.isEmpty(value)) {
                        mPageType = PAGE_OTHER;
                    } else {
                        try {
                            PageInfo info = GsonHelper.getInstance().fromJson(value, PageInfo.class);
                            mPageType = info.isIndex ? PAGE_HOME : PAGE_OTHER;
                            ResourceProxy.getInstance().addHtml(url);
                        } catch (Exception e) {
                            mPageType = PAGE_OTHER;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // An error also ends the first-load state, so later loads use the dialog; the placeholder
        // is not hidden here, which leaves that to the constructor's delayed task.
        if (mFirstShowPage) {
            mFirstShowPage = false;
        }
        closeDialog();
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        // Progress is treated as sufficient once it passes 25. The first such callback on the
        // first page fades the placeholder and clears the flag; later callbacks, e.g. 30 then 60,
        // only try to close the dialog.
        if (progress > 25) {
            if (mFirstShowPage) {
                mFirstShowPage = false;
                animateClosePlaceHolder();
            } else {
                closeDialog();
            }
        }
    }

    @Override
    public WebResourceResponse handleResourceRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // Requests for the hosted JS SDK, matched by prefix so query strings still match, are
        // answered from the copy bundled in assets. If the asset cannot be opened, null lets the
        // web view fetch it from the network.
        if (webResourceRequest.getUrl().toString().startsWith("http://kzcdn.itc.cn/res/mobile/js/lib/kzjssdk.js")) {
            InputStream inputStream = null;
            try {
                inputStream = mActivity.getResources().getAssets().open("jssdk/kzjssdk.js");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (inputStream != null) {
                return new WebResourceResponse("text/javascript", "utf-8", inputStream);
            }
        }
        return null;
    }

    /**
     * Starts an outside activity only if at least one resolves with MATCH_DEFAULT_ONLY; false
     * tells the caller to leave the URL to the web view.
     */
    public boolean handleSchemeUrl(String url) {
        PackageManager packageManager = mActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            mActivity.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles the app's own scheme only when a resolving activity's package name contains the
     * current site id. If no user_id is stored, it first fetches one with the saved access token.
     * It stores the id and opens the live entry screen only if saving succeeds. A failed HTTP
     * reply shows a login tip and, inside a BaseWebActivity, loads the login page. True is
     * returned as soon as a package matches, before the async fetch finishes.
     */
    public boolean onHandleKuaiZhanSchemeUrl(String url) {
        PackageManager packageManager = mActivity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        //匹配微站ID，只有当前微站的场景才跳转
        String siteId = KZApplication.getInstance().mSiteId;
        if (!list.isEmpty()) {
            for (ResolveInfo resolveInfo : list) {
                if (resolveInfo.activityInfo.packageName.contains(siteId)) {
                    // An empty stored user_id counts as missing.
                    if (SharedPreferencesUtils.getString(mActivity, "user_id", "").equals("")) {
                        //SiteApi获取userId
                        String accessToken = SharedPreferencesUtils.getString(KZApplication.getInstance(), "access_token", "");
                        SiteApi.getInstance()
                                .getUserId(accessToken).enqueue(new ResultCallback<UserInfo>() {

                            @Override
                            protected void onSuccess(UserInfo data) {
                                if (data != null && data.userDetail != null && data.userDetail.userId != null) {
                                    boolean succ = SharedPreferencesUtils.putString(KZApplication.getInstance(), "user_id", data.userDetail.userId);
                                    if (succ) {
                                        Intent startIntent = new Intent(mActivity, LiveEnterActivity.class);
                                        mActivity.startActivity(startIntent);
                                    }
                                }
                            }

                            @Override
                            public void onResponse(retrofit2.Call<UserInfo> call, retrofit2.Response<UserInfo> response) {
                                super.onResponse(call, response);
                                if (!response.isSuccessful()) {
                                    ToastUtils.showToast(mActivity, R.string.live_login_tip); // 提示登录
                                    if (mActivity instanceof BaseWebActivity) {
                                        //跳转登陆页面
                                        ((BaseWebActivity) mActivity).loadLoginPage();
                                    }
                                }
                            }
                        });
                    } else {
                        Intent startIntent = new Intent(mActivity, LiveEnterActivity.class);
                        mActivity.startActivity(startIntent);
                    }
                    return true;
                }
            }

        } else {
            return false;
        }
        // Reached when activities resolve but none belongs to this site.
        return false;
    }

    /**
     * String-URL variant of the handler above, with the same prefix match and asset fallback.
     */
    @Override
    public WebResourceResponse handleResourceRequest(WebView webView, String url) {
        if (url.startsWith("http://kzcdn.itc.cn/res/mobile/js/lib/kzjssdk.js")) {
            InputStream inputStream = null;
            try {
                inputStream = mActivity.getResources().getAssets().open("jssdk/kzjssdk.js");
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (inputStream != null) {
                return new WebResourceResponse("text/javascript", "utf-8", inputStream);
            }
        }
        return null;
    }

    /**
     * The isShowing guard makes repeated closes harmless.
     */
    protected void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The isShowing guard keeps repeated calls from showing the dialog twice.
     */
    protected void showDialog() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Fades the placeholder to transparent over 500 ms. Once the fade ends it is set to GONE, so
     * it no longer takes layout space or touches.
     */
    private void animateClosePlaceHolder() {
        mPlaceHolderView.animate().alphaBy(1F).alpha(0F).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mPlaceHolderView.setVisibility(View.GONE);
            }
        });
    }
}
