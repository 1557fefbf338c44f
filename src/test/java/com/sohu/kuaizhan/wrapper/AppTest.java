/*
 * Robolectric tests of the app as a user meets it. AppHost launches or starts activities and runs
 * the app on, handing back the resulting activity, while a stub server answers the sample site
 * where a test needs the network. Helpers install a nav config with a chosen navi type, start a
 * main activity, read the last URL an activity's web view loaded, read the menu kept by
 * ConfigManager, play a finished page through the web view's client and click list rows. The tests
 * cover how the nav type picks the main activity, the splash ad, link routing through
 * goActivityByUrl, each nav style's menu and selection, the back button with its leave dialog, and
 * the dialogs DialogUtils builds.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.main.activity.LaunchActivity;
import com.sohu.kuaizhan.wrapper.main.activity.OtherActivity;
import com.sohu.kuaizhan.wrapper.main.activity.SettingActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.BottomBarActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.DrawerActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.OldNaviActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.PopUpGridActivity;
import com.sohu.kuaizhan.wrapper.main.activity.nav.PopUpListActivity;
import com.sohu.kuaizhan.wrapper.utils.ACache;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.kuaizhan.sohu.com.baselib.model.Notice;
import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.live.LiveEnterActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import stubs.host.AppHost;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private static final String HOME = "http://www.sample-site.example";
    private static final String NEWS = HOME + "/page/news";
    private static final String FORUM = HOME + "/clubv2/forums/f1";
    private static final String ME = HOME + "/auth/me";

    private Application app;
    private StubServer server;
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted before each test, so code that checks them goes
        // ahead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that started the stub server have one to close.
        if (server != null) {
            server.close();
        }
    }

    /**
     * The next start of the app reads this nav config, with this navi type, from the cache, and the bundled app
     * config (the server's asks for a loading GIF, which can't be decoded here).
     */
    private void useNav(String type) throws Exception {
        String nav = IOUtils.toString(app.getResources().openRawResource(R.raw.nav));
        // The raw nav file says navi_type 1, and only that exact text, with its space after the
        // colon, is replaced; e.g. type 4 gives a bottom-bar config.
        ACache.get(app).put("nav_info", nav.replace("\"navi_type\": \"1\"", "\"navi_type\": \"" + type + "\""));
        ACache.get(app).put("config_info", IOUtils.toString(app.getResources().openRawResource(R.raw.appconfig)));
        AppHost.readConfig();
    }

    private Activity startMain(Class<? extends Activity> type) {
        // Starts the given main activity directly, without the splash.
        return host.start(new Intent(app, type));
    }

    private static String loaded(Activity activity) {
        // AppHost.webView turns the activity's webview view into the WebView whose shadow records
        // loads.
        return shadowOf(AppHost.webView(activity.findViewById(R.id.webview))).getLastLoadedUrl();
    }

    private static List<MenuItem> menu() {
        // The live menu ConfigManager holds, so its selected flags show what the activity last
        // set.
        return ConfigManager.getInstance().mNavInfo.data.navaDataDetail.menuItemList;
    }

    /** Plays the web view finishing a page, as the system web view tells the app's clients. */
    private static void pageFinished(Activity activity, String url) {
        WebView web = AppHost.webView(activity.findViewById(R.id.webview));
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private static void click(AdapterView<?> list, int position) {
        // A freshly built row view is passed, with the position also used as the id, as a tap
        // through the adapter would pass them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    // From the launcher, the splash leads to the main page whose class the (cached) nav config picks
    @Test
    public void startOpensTheMainPageTheNavConfigPicks() throws Exception {
        // Each navi type paired with the main activity it must open; types 1 to 3 all open the
        // drawer.
        Object[][] types = {{"1", DrawerActivity.class}, {"2", DrawerActivity.class}, {"3", DrawerActivity.class},
                {"4", BottomBarActivity.class}, {"5", PopUpGridActivity.class}, {"6", PopUpListActivity.class},
                {"7", OldNaviActivity.class}};
        for (Object[] type : types) {
            useNav((String) type[0]);
            // A new AppHost per type, apart from the field, so each round starts its own launch.
            AppHost host = new AppHost();
            // The launch shows the splash first; the 5100 ms idle below covers the 2000 ms splash
            // plus the 3000 ms ad, with 100 ms to spare.
            assertSame(LaunchActivity.class, host.launch().getClass());
            // the splash's 2 s, and the ad's 3 s when an earlier test left its image in Glide's cache
            shadowOf(Looper.getMainLooper()).idleFor(5100, TimeUnit.MILLISECONDS);
            Activity main = host.run(10);
            assertSame(type[1], main.getClass());
            // Whatever the style, the main page first loads the home URL.
            assertEquals(HOME, loaded(main));
        }
        // first_in is stored as false once the app has started; its default of true would mean it
        // was never written.
        assertFalse(SharedPreferencesUtils.getBoolean(app, "first_in", true));
        assertEquals(0xFF2E7D32, KZApplication.getInstance().mThemeColor);
        // The site id matches the stub server's site directory used by the web container tests.
        assertEquals("6185302", lib.kuaizhan.sohu.com.baselib.ApplicationProxy.getInstance().mSiteId);
    }

    // The ad in its window shows with the skip button its type picks; a tap opens the main page with its link
    @Test
    public void splashAdShowsAndItsTapOpensTheMainPageWithItsLink() throws Exception {
        server = StubServer.start();
        LaunchActivity launch = (LaunchActivity) host.launch();
        // One second into the splash, while the ad image loads.
        host.run(1000);
        Fragment splash = launch.getFragmentManager().findFragmentById(R.id.root);
        Field ad = splash.getClass().getDeclaredField("mAdsDrawable");
        ad.setAccessible(true);
        // Up to 200 rounds 50 ms apart, about 10 s of real time, until the splash fragment's
        // private mAdsDrawable is set.
        for (int i = 0; i < 200 && ad.get(splash) == null; i++) { // the ad image comes in real time, the splash's 2 s in the app's
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // 1000 + 1100 = 2100 ms passes the splash's 2 s mark, so the ad is on screen.
        host.run(1100);
        // This ad's type shows the first skip button and hides the second.
        assertEquals(View.VISIBLE, launch.findViewById(R.id.ib_skip_1).getVisibility());
        assertEquals(View.GONE, launch.findViewById(R.id.ib_skip_2).getVisibility());
        // Tapping the ad area closes the splash and passes the ad's link to the main page.
        launch.findViewById(R.id.splash_and_ads).performClick();
        host.run(100);
        assertTrue(launch.isDestroyed());
        // the main page routes the ad link: no page of the menu, so it opens in OtherActivity
        Activity other = host.front();
        assertSame(OtherActivity.class, other.getClass());
        assertEquals(HOME + "/page/sale", loaded(other));
    }

    // Menu, ad and push links go where goActivityByUrl says; club and other pages show theirs
    @Test
    public void linksGoWhereGoActivityByUrlSays() throws Exception {
        server = StubServer.start();
        DrawerActivity main = (DrawerActivity) startMain(DrawerActivity.class);
        // Rows 1, 2 and 3 hold the news page, a forum page and the profile page, as the asserts
        // below show.
        AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.drawer_menu_list);
        click(list, 1); // a main-site page: in place
        assertEquals(NEWS, loaded(main));
        // The clicked item is marked selected in ConfigManager's menu.
        assertTrue(menu().get(1).selected);
        click(list, 2); // a club page
        // A club link opens ClubActivity with the forum URL and the item's title in the top bar.
        Activity club = host.run(300);
        assertSame(ClubActivity.class, club.getClass());
        assertEquals(FORUM, loaded(club));
        assertEquals("Forum", ((TextView) club.findViewById(R.id.tv_name)).getText().toString());
        club.findViewById(R.id.tv_left_drawer).performClick(); // back, with no history: leaves
        // The club page finishes, so the drawer activity is in front again.
        assertSame(main, host.run(100));
        click(list, 3); // no main-site page
        Activity other = host.run(300);
        assertSame(OtherActivity.class, other.getClass());
        assertEquals(ME, loaded(other));
        assertEquals("Me", ((TextView) other.findViewById(R.id.tv_name)).getText().toString());
        // Opening a page in OtherActivity leaves the selection on item 1.
        assertTrue(menu().get(1).selected);

        // the app's own scheme (a push or ad target) opens the live module of this site
        SharedPreferencesUtils.putString(app, "user_id", "u1001");
        // With a user id stored, the app-scheme live target makes the drawer start
        // LiveEnterActivity.
        new AppHost().start(new Intent(app, DrawerActivity.class).putExtra("INTENT_KEY_TARGET_URL", "kuaizhan://live"));
        assertEquals(LiveEnterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // another scheme goes to the app that handles it
        Intent dial = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086"));
        // A made-up dialer is registered for the tel intent, so the package manager has a handler
        // to resolve.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new android.content.pm.ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(dial, dialer);
        new AppHost().start(new Intent(app, DrawerActivity.class).putExtra("ad_url", "tel:10086"));
        // The next started activity carries the same tel URI as its data.
        assertEquals(Uri.parse("tel:10086"), shadowOf(app).getNextStartedActivity().getData());
    }

    // Each style's menu opens its item, and the selection follows the page (notifyUrl)
    @Test
    public void eachStylesMenuOpensItsItemAndSelectionFollowsThePage() throws Exception {
        server = StubServer.start();
        useNav("1");
        Activity drawer = startMain(DrawerActivity.class);
        // The drawer header shows the site name and the logo.
        assertEquals("Sample Site", ((TextView) drawer.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.iv_logo).getVisibility());
        click((AdapterView<?>) drawer.findViewById(R.id.drawer_menu_list), 1);
        assertSelectionFollowsThePage(drawer);

        useNav("4");
        // Starts the bottom-bar style; the click below lands on the second child of the bar's
        // first child, which is menu item 1.
        Activity bottom = startMain(BottomBarActivity.class);
        ((ViewGroup) ((ViewGroup) bottom.findViewById(R.id.bottom_frame)).getChildAt(0)).getChildAt(1).performClick();
        assertSelectionFollowsThePage(bottom);

        useNav("5");
        Activity grid = startMain(PopUpGridActivity.class);
        // iv_show_all adds the full menu list as the last child of parent_frame; picking item 1
        // detaches it again and leaves rv_menus visible.
        grid.findViewById(R.id.iv_show_all).performClick();
        ViewGroup frame = (ViewGroup) grid.findViewById(R.id.parent_frame);
        AdapterView<?> all = (AdapterView<?>) frame.getChildAt(frame.getChildCount() - 1);
        click(all, 1);
        assertEquals(View.VISIBLE, grid.findViewById(R.id.rv_menus).getVisibility());
        assertFalse(all.isAttachedToWindow());
        pageFinished(grid, NEWS);
        assertSelectionFollowsThePage(grid);

        useNav("6");
        Activity expand = startMain(PopUpListActivity.class);
        // In the list style the left top-bar button opens the menu, which is also added as the
        // last child of parent_frame.
        expand.findViewById(R.id.tv_left_drawer).performClick();
        frame = (ViewGroup) expand.findViewById(R.id.parent_frame);
        click((AdapterView<?>) frame.getChildAt(frame.getChildCount() - 1), 1);
        assertSelectionFollowsThePage(expand);

        // the old style: the page's title in the top bar, and the "more" popup
        useNav("0");
        Activity old = startMain(OldNaviActivity.class);
        // Loading NEWS directly and then running 100 ms puts the page's title in the top bar.
        AppHost.webView(old.findViewById(R.id.webview)).loadUrl(NEWS);
        host.run(100);
        assertEquals("News", ((TextView) old.findViewById(R.id.tv_name)).getText().toString());
        old.findViewById(R.id.tv_right_drawer).performClick();
        // The fifth child of the more popup is Settings, and tapping it opens SettingActivity.
        ViewGroup popup = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("Settings", ((TextView) popup.getChildAt(4)).getText().toString());
        popup.getChildAt(4).performClick();
        assertSame(SettingActivity.class, host.run(100).getClass());
    }

    /**
     * Shared check: item 1 is selected while NEWS is shown, and a finished page at the home URL
     * with a trailing slash moves the selection to item 0 alone.
     */
    private void assertSelectionFollowsThePage(Activity main) {
        assertEquals(NEWS, loaded(main));
        assertTrue(menu().get(1).selected);
        pageFinished(main, HOME + "/");
        assertTrue(menu().get(0).selected);
        assertFalse(menu().get(1).selected);
    }

    // Back walks the history, reloads home on a main-site page, and asks before leaving
    @Test
    public void backWalksTheHistoryAndAsksBeforeLeaving() throws Exception {
        server = StubServer.start();
        DrawerActivity main = (DrawerActivity) startMain(DrawerActivity.class);
        host.run(100); // the home page loads: until its page_info answers, it counts as home
        // Back on the home page shows the leave dialog rather than going back or reloading.
        main.onBackPressed();
        assertLeaveDialog();
        WebView web = AppHost.webView(main.findViewById(R.id.webview));
        // Answers the page_info script the activity evaluated with is_index false, so the page
        // stops counting as home.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"is_index\":false}");
        web.loadUrl(NEWS);
        // Back on a menu page that is not home loads HOME.
        main.onBackPressed();
        assertEquals(HOME, loaded(main));
        web.loadUrl(HOME + "/page/sale");
        // With history, back calls goBack once; without it, back on this page outside the menu
        // asks to leave.
        shadowOf(web).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        main.onBackPressed();
        assertLeaveDialog();
    }

    private static void assertLeaveDialog() {
        // The latest dialog must be the showing leave dialog naming the site; dismissing it lets a
        // later check find a fresh one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Leave Sample Site", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }

    // The dialogs open with their views
    @Test
    public void dialogsOpenWithTheirViews() {
        // An OtherActivity with a url extra hosts the dialogs.
        Activity activity = Robolectric.buildActivity(OtherActivity.class, new Intent().putExtra("url", HOME)).setup().get();
        DialogUtils.showSingleButtonDialog(activity, "T", "Single", "OK", null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Single", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // With a null title, No goes on the negative button.
        DialogUtils.showDoubleButtonDialog(activity, null, "Double", "Yes", "No", null, null);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // One list row per label, two here.
        DialogUtils.showDoubleSelectButtonDialog(activity, new String[]{"A", "B"}, null);
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());

        // the notice: type 1 closes by its first button only; a tap on a linked image closes and opens it
        Notice notice = new Notice();
        notice.type = 1;
        notice.notice_link = HOME + "/page/notice";
        View view = View.inflate(activity, R.layout.view_notice, null);
        final AtomicBoolean opened = new AtomicBoolean();
        // The notice gets a 10 by 10 bitmap and a listener that records whether the link was
        // opened.
        DialogUtils.showNoticeDialog(activity, view, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), notice,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        opened.set(true);
                    }
                });
        Dialog shown = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(shown).isCancelable());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ib_close_1).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.ib_close_2).getVisibility());
        view.findViewById(R.id.iv_notice).performClick();
        assertTrue(opened.get());
        assertFalse(shown.isShowing());
        // Type 3 may be closed by a touch outside, here with no bitmap and no listener.
        notice.type = 3;
        DialogUtils.showNoticeDialog(activity, View.inflate(activity, R.layout.view_notice, null), null, notice, null);
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelableOnTouchOutside());

        // loading: the default view (a GIF can't be decoded here), none for type 2; upload with its message
        Dialog loading = DialogUtils.createLoadingDialog(activity, true);
        assertTrue(loading.findViewById(R.id.gif_loading) != null);
        // loadingInfo.type 2 on the shared config makes createLoadingDialog return null; it is set
        // back to 0 for the rest of the test.
        ConfigManager.getInstance().mConfig.loadingInfo.type = 2;
        assertNull(DialogUtils.createLoadingDialog(activity, true));
        ConfigManager.getInstance().mConfig.loadingInfo.type = 0;
        Dialog upload = DialogUtils.createUploadDialog(activity, "Uploading");
        // The upload dialog shows its message in loading_message.
        TextView message = (TextView) upload.findViewById(R.id.loading_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("Uploading", message.getText().toString());
    }
}
