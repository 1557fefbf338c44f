package com.sohu.kuaizhan.wrapper.main.pageclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.sohu.kuaizhan.web_core.proxy.ResourceProxy;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.main.activity.OtherActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.DrawerActivity;
import com.tencent.smtt.sdk.CookieManager;

import java.util.concurrent.Callable;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.navimode.UserData;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.live.LiveEnterActivity;
import lib.kuaizhan.sohu.com.livemodule.live.StartLiveActivity;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import stubs.host.AppHost;
import stubs.server.StubServer;

/** Sign-in, the page client, share, the notice and the live link, as the app joins them; the test plays the web view. */
@RunWith(RobolectricTestRunner.class)
public class PageClientTest {

    private static final String HOME = "http://www.sample-site.example";
    private static final String NEWS = HOME + "/page/news";
    private static final String ME = HOME + "/auth/me";
    private static final String NOTICE_PIC = HOME + "/static/notice.png";

    private Application app;
    private StubServer server;
    private AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferencesUtils.putString(app, "notice_shown", NOTICE_PIC); // seen on an earlier start
        server = StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private Activity startMain() {
        return host.start(new Intent(app, DrawerActivity.class));
    }

    private static WebView web(Activity activity) {
        return AppHost.webView(activity.findViewById(R.id.webview));
    }

    private static String loaded(Activity activity) {
        return shadowOf(web(activity)).getLastLoadedUrl();
    }

    /** A link tapped in the page: the web view asks the app's client. */
    private static boolean open(Activity activity, String url) {
        return shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), url);
    }

    private Activity runUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            host.run(20);
        }
        assertTrue(done.call());
        return host.front();
    }

    /** The site's sign-in form, as its page sends it: the authorization URL it redirects to. */
    private static String signIn(String mobile) throws Exception {
        Request form = new Request.Builder().url(HOME + "/auth/api/sign-in")
                .post(new FormBody.Builder().add("mobile", mobile).build()).build();
        try (Response response = OkHttpManager.getInstance().getPageClient().newCall(form).execute()) {
            return response.header("Location");
        }
    }

    /** Signs in through the site's form on this page: the page opens the authorization URL the form sends it to. */
    private void signInOn(Activity page, String mobile) throws Exception {
        assertTrue(open(page, signIn(mobile)));
        runUntil(() -> !SharedPreferencesUtils.getString(app, "access_token", "").isEmpty()); // stored after the cookie
    }

    /** The page's logout link. */
    private void logOutOn(Activity page) throws Exception {
        assertTrue(open(page, HOME + "/auth/api/logout?redirect=" + HOME));
        runUntil(() -> "".equals(KZApplication.getInstance().mAccessToken)); // logOut's last write
    }

    private Activity openLive(Activity page) throws Exception {
        assertTrue(open(page, "kuaizhan://live"));
        return runUntil(() -> host.front() instanceof LiveEnterActivity);
    }

    /** The nickname the site gives for a cookie, or null when it knows no user for it. */
    private static String user(String cookie) throws Exception {
        Request me = new Request.Builder().url(HOME + "/club/apiv1/me").header("Cookie", cookie).build();
        try (Response response = OkHttpManager.getInstance().getNormalClient().newCall(me).execute()) {
            return response.isSuccessful()
                    ? GsonHelper.getInstance().fromJson(response.body().string(), UserData.class).nickName : null;
        }
    }

    private static void click(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    // The login URL is fetched without redirects, its cookie stored and its target opened where it belongs;
    // logout ends the session, and a club page goes back to the stored club page
    @Test
    public void loginStoresTheCookieAndLogoutClearsIt() throws Exception {
        Activity me = host.start(new Intent(app, OtherActivity.class).putExtra("url", ME));
        String authorization = signIn("13800001001");
        assertTrue(open(me, authorization));
        Activity main = runUntil(() -> host.front() instanceof DrawerActivity);
        assertEquals(HOME, loaded(main));
        String cookie = SharedPreferencesUtils.getString(app, "cookie", "");
        assertEquals(cookie, ApplicationProxy.getInstance().mCookie);
        assertTrue(CookieManager.getInstance().getCookie(HOME).contains(cookie.split(";")[0]));
        assertEquals("Ann Sample", user(cookie));

        click((AdapterView<?>) main.findViewById(R.id.drawer_menu_list), 2);
        Activity club = runUntil(() -> host.front() instanceof ClubActivity);
        web(club).loadUrl(HOME + "/clubv2/topics/t1");
        assertTrue(open(club, HOME + "/auth/api/logout?redirect=" + HOME));
        runUntil(() -> SharedPreferencesUtils.getString(app, "cookie", "").isEmpty());
        assertSame(club, runUntil(() -> loaded(club).equals(HOME + "/clubv2/forums/f1")));
        assertEquals("", ApplicationProxy.getInstance().mCookie);
        assertNull(user(cookie));
        // the token was for one use
        host.start(new Intent(app, OtherActivity.class).putExtra("url", ME));
        open(host.front(), authorization);
        host.run(300);
        assertEquals("", SharedPreferencesUtils.getString(app, "cookie", ""));
    }

    // Placeholder, open-time record, loading dialog, page type from page_info; kz_app_jump and external
    // links load in place; the JS SDK URL is answered from the asset
    @Test
    public void pageClientFollowsThePageAndItsType() throws Exception {
        // the user leaves right after the start, before the page is laid out: no snapshot to show
        Robolectric.buildActivity(DrawerActivity.class).create().start().resume().pause().stop().destroy();
        Activity main = startMain();
        host.run(700);
        assertEquals(View.GONE, main.findViewById(R.id.placeholder).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("AVObject").get(0).msg.contains("PageUrl=" + HOME));
        WebView web = web(main);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, NEWS, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(web, NEWS);
        assertFalse(loading.isShowing());
        ValueCallback<String> pageInfo = shadowOf(web).getLastEvaluatedJavascriptCallback();
        assertEquals("SOHUZ.api.page_info()", shadowOf(web).getLastEvaluatedJavascript());
        pageInfo.onReceiveValue("{\"is_index\":true}");
        assertTrue(ResourceProxy.getInstance().isHtmlResource(NEWS));
        main.onBackPressed(); // an index page asks before leaving
        TextView leave = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Leave Sample Site", leave.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        String jump = NEWS + "?kz_app_jump=1";
        KZApplication.getInstance().isExternalLink = false;
        assertFalse(open(main, HOME + "/page/sale")); // left to the web view
        assertTrue(open(main, jump));
        assertEquals(jump, loaded(main));
        client.onPageFinished(web, jump); // a redirect: no page_info asked
        assertSame(pageInfo, shadowOf(web).getLastEvaluatedJavascriptCallback());
        KZApplication.getInstance().isExternalLink = true; // the sample site has its own domain
        assertTrue(open(main, HOME + "/page/sale"));
        assertEquals(HOME + "/page/sale", loaded(main));

        assertEquals(IOUtils.toString(app.getAssets().open("jssdk/kzjssdk.js")), IOUtils.toString(
                client.shouldInterceptRequest(web, "http://kzcdn.itc.cn/res/mobile/js/lib/kzjssdk.js").getData()));
    }

    // From the app: the live link asks to sign in; signed in through the site's form, the user id is
    // fetched with the sign-in's access token and the site's rooms show; after a logout, a broadcaster who signs
    // in is checked by their own mobile and may start a live
    @Test
    public void liveLinkFollowsTheSignedInUser() throws Exception {
        Activity main = startMain();
        assertTrue(open(main, "kuaizhan://live"));
        Activity me = runUntil(() -> host.front() instanceof OtherActivity);
        assertEquals(ME, loaded(me));
        assertEquals(app.getString(R.string.live_login_tip), ShadowToast.getTextOfLatestToast());

        signInOn(me, "13800001002");
        assertSame(main, runUntil(() -> host.front() instanceof DrawerActivity));
        Activity live = openLive(main);
        RecyclerView rooms = (RecyclerView) live.findViewById(R.id.live_list);
        runUntil(() -> rooms.getChildCount() == 2 && "Ann Sample".equals(((TextView) rooms.getChildAt(1)
                .findViewById(R.id.live_list_item_title)).getText().toString()));
        assertEquals("u1002", SharedPreferencesUtils.getString(app, "user_id", ""));
        live.onBackPressed();

        runUntil(() -> host.front() == main);
        logOutOn(main);
        signInOn(main, "13800001001");
        Activity broadcaster = openLive(main);
        runUntil(() -> host.front() instanceof StartLiveActivity
                || !broadcaster.findViewById(R.id.live_want_live).performClick());
    }

    // Signed in through the site's form, a new start shows the user in the drawer's header; the placeholder
    // after logout, the next user after their sign-in
    @Test
    public void drawerHeaderFollowsTheSignedInUser() throws Exception {
        signInOn(host.start(new Intent(app, OtherActivity.class).putExtra("url", ME)), "13800001001");
        runUntil(() -> host.front() instanceof DrawerActivity);
        app.onCreate(); // a new start of the app
        host = new AppHost();
        Activity main = startMain();
        TextView name = (TextView) main.findViewById(R.id.tv_user_name);
        ImageView avatar = (ImageView) main.findViewById(R.id.iv_drawer);
        runUntil(() -> "Ann Sample".equals(name.getText().toString()) && avatar.getDrawable() instanceof GlideDrawable);
        logOutOn(main);
        runUntil(() -> app.getString(R.string.please_login).equals(name.getText().toString()));
        assertEquals(R.drawable.ic_avatar_placeholder, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        signInOn(main, "13800001002");
        runUntil(() -> "Bob Sample".equals(name.getText().toString()));
    }

    // The panel lists the channels the share config enables; copy link fills the clipboard, WeChat gets
    // its request; title and link fall back to the page's
    @Test
    public void sharePanelCopiesTheLinkAndHandsWeChatItsRequest() throws Exception {
        Activity me = host.start(new Intent(app, OtherActivity.class).putExtra("url", ME));
        AdapterView<?> panel = openSharePanel(me);
        assertEquals(6, panel.getAdapter().getCount());
        click(panel, 5);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ME, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
        click(openSharePanel(me), 1);
        String request = "scene=0 title=" + web(me).getTitle() + " url=" + ME;
        assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.endsWith(request));
    }

    /** The "more" popup's first item, Share: the share panel. */
    private AdapterView<?> openSharePanel(Activity page) {
        page.findViewById(R.id.tv_right_drawer).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        return (AdapterView<?>) dialogWith(R.id.gv_share).findViewById(R.id.gv_share);
    }

    /** The latest dialog shown with this view. */
    private static Dialog dialogWith(int id) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            if (ShadowDialog.getShownDialogs().get(i).findViewById(id) != null) {
                return ShadowDialog.getShownDialogs().get(i);
            }
        }
        return null;
    }

    // The notice shows once on the main page, its image loaded first; a tap opens its link
    @Test
    public void noticeShowsOnceAndItsTapOpensItsLink() throws Exception {
        SharedPreferencesUtils.putString(app, "notice_shown", "");
        startMain();
        runUntil(() -> dialogWith(R.id.iv_notice) != null);
        Dialog notice = dialogWith(R.id.iv_notice);
        ImageView image = (ImageView) notice.findViewById(R.id.iv_notice);
        assertNotNull(image.getDrawable());
        image.performClick();
        Activity page = runUntil(() -> host.front() instanceof OtherActivity);
        assertEquals(HOME + "/page/notice", loaded(page));
        assertFalse(notice.isShowing());
        new AppHost().start(new Intent(app, DrawerActivity.class));
        host.run(500);
        assertSame(notice, dialogWith(R.id.iv_notice));
    }
}
