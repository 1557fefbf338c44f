/*
 * Robolectric tests that drive the app through an AppHost against a StubServer, which is started
 * fresh in setUp and closed in tearDown. Each test starts activities on the host, advances it with
 * host.run and polls with await until asynchronous work has landed. It then checks both sides of
 * the exchange: the server's request log and its state map, and Android's shadows for started
 * services and activities, dialogs, toasts and logs. Expected file bytes come from the classpath
 * resources the server serves for site 6185302.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sohu.kuaizhan.web_core.cache.CacheManager;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.main.activity.SettingActivity;
import com.sohu.kuaizhan.wrapper.service.DownloadService;
import com.sohu.kuaizhan.wrapper.utils.ACache;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;
import com.sohu.kuaizhan.wrapper.utils.VersionUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import okio.Okio;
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

/** Settings, the version check, push, the config refresh and the start-up statistics, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPushTest {

    private static final String HOME = "http://www.sample-site.example";
    /**
     * The download URL the version check offers; the tests match it against the data string of the
     * service intent that the update dialog starts.
     */
    private static final String APK = "http://app.sitebuilder.example/app/6185302/download/sample-1.1.0.apk";

    private Application app;
    private StubServer server;
    /**
     * One host per test instance; a test that needs a second, independent start of a screen or the
     * app builds a new AppHost instead.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted before any screen starts, so the download and cache code
        // can run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new server per test starts with an empty log and state, which versionRequests, acks
        // and views rely on when they count.
        server = StubServer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // ConfigManager comes from getInstance, so clearing the field keeps the refresh test's
        // wait on mGifFile from being met by a file an earlier test set.
        ConfigManager.getInstance().mGifFile = null; // a process's own: the next test is a new start
    }

    /** Runs the app until the condition holds. */
    private void await(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of host.run(50); the loop stops as soon as the condition holds.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            host.run(50);
        }
        // The condition is evaluated once more, so a run that never meets it fails here instead of
        // passing silently.
        assertTrue(condition.call());
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog dialogSaying(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count; a dismissed dialog stays in the shown list and is
            // skipped.
            TextView view = dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message) : null;
            if (view != null && message.equals(view.getText().toString())) {
                // Returns the first match in shown order; the cast assumes a support AlertDialog,
                // which the callers need for getButton.
                return (AlertDialog) dialog;
            }
        }
        // Null when no showing dialog has this message; the awaits test for that, while a direct
        // caller would throw on the missing dialog.
        return null;
    }

    private static byte[] serverFile(String path) throws Exception {
        // The bytes the stub server serves for this path, read whole from the test resources under
        // the site 6185302 tree.
        return Okio.buffer(Okio.source(SettingsPushTest.class.getResourceAsStream("/server/sites/6185302/" + path)))
                .readByteArray();
    }

    // Version both ways, the download handed to the installer, cache size and clearing, push switch, back
    @Test
    public void settingsChecksTheVersionDownloadsClearsTheCacheAndSwitchesPush() throws Exception {
        // A 4096-byte ACache entry and one HTML cache entry make the shown cache size non-zero and
        // give the clear something to remove, as lines below check.
        ACache.get(app).put("probe", new byte[4096]);
        CacheManager.getInstance().saveHtmlCache(HOME + "/page/news", "<html>news</html>");
        final Activity settings = host.start(new Intent(app, SettingActivity.class));
        assertEquals("Sample Site 1_1.2", text(settings, R.id.tv_app_name));
        // The version label is filled only after the server answers, hence the wait.
        await(() -> text(settings, R.id.tv_new_version).equals("New version 1.1.0"));
        assertNotEquals("0KB", text(settings, R.id.tv_cache));

        settings.findViewById(R.id.layout_update).performClick();
        // Accepting the new-version dialog starts the download service; host.run(10) lets that
        // start happen before the service queue is read.
        dialogSaying(app.getString(R.string.find_new_version)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(10);
        // getNextStartedService takes the intent off the queue, so it is read only once.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(APK, download.getDataString());
        // The host does not run the service, so it is built and started by hand with startId 1.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        // The download runs on the service's own thread, so real time has to pass: up to 200
        // sleeps of 50 ms. peek leaves the intent queued for the getNext below.
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50); // the service's own thread
        }
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is handed a file-provider content URI, not a file path; the bytes saved
        // under the files dir must equal the server's APK.
        assertEquals("content://com.sohu.kuaizhan.z6185302.fileprovider/download/sample-1.1.0.apk", install.getDataString());
        assertArrayEquals(serverFile("download/sample-1.1.0.apk"),
                Files.readAllBytes(new File(app.getFilesDir(), "download/sample-1.1.0.apk").toPath()));

        settings.findViewById(R.id.layout_clear_cache).performClick();
        await(() -> text(settings, R.id.tv_cache).equals("0KB"));
        assertNull(ACache.get(app).file("probe"));
        assertNull(CacheManager.getInstance().findHtmlCache(HOME + "/page/news"));
        // A second clear with nothing cached only shows the cache-is-null toast.
        settings.findViewById(R.id.layout_clear_cache).performClick();
        assertEquals(app.getString(R.string.cache_is_null), ShadowToast.getTextOfLatestToast());

        // Each switch click flips the stored pushkey flag; the defaults given are the opposite of
        // the expected value, so a missing key fails the assertion.
        settings.findViewById(R.id.sw_push).performClick();
        assertFalse(SharedPreferencesUtils.getBoolean(app, "pushkey", true));
        assertEquals("paused", lastPushLog());
        settings.findViewById(R.id.sw_push).performClick();
        assertTrue(SharedPreferencesUtils.getBoolean(app, "pushkey", false));
        assertEquals("resumed", lastPushLog());

        settings.findViewById(R.id.tv_left_drawer).performClick();
        assertTrue(settings.isFinishing());

        // With the app's version set to 2, a fresh host and settings screen must report the newest
        // version and answer the update row with a toast instead of a dialog.
        KZApplication.getInstance().mSystemVersion = 2; // the installed app is 1.1.0
        final Activity newest = new AppHost().start(new Intent(app, SettingActivity.class));
        await(() -> text(newest, R.id.tv_new_version).equals(app.getString(R.string.is_newest_version)));
        newest.findViewById(R.id.layout_update).performClick();
        assertEquals(app.getString(R.string.is_newest_version), ShadowToast.getTextOfLatestToast());
    }

    private static String lastPushLog() {
        // The message of the most recent KzPush log entry; this throws if nothing was logged under
        // that tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("KzPush");
        return logs.get(logs.size() - 1).msg;
    }

    // The main page offers a newer version, and asks the server again only when a check is due
    @Test
    public void mainPageOffersTheNewVersionWhenACheckIsDue() throws Exception {
        // On a fresh install a version check is due.
        assertTrue(VersionUtils.shouldCheck(app));
        Activity main = host.start(new Intent(app, BaseMainActivity.findActivityByConfig()));
        await(() -> dialogSaying(app.getString(R.string.find_new_version)) != null);
        dialogSaying(app.getString(R.string.find_new_version)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(10);
        assertEquals(APK, shadowOf(app).getNextStartedService().getDataString());

        main.finish();
        host.run(100);
        // A second start of the main page after the first has finished; after the first check, no
        // check is due, and the server has seen exactly one version request.
        host.start(new Intent(app, BaseMainActivity.findActivityByConfig()));
        host.run(300);
        assertFalse(VersionUtils.shouldCheck(app));
        assertEquals(1, versionRequests());
    }

    private int versionRequests() {
        int count = 0;
        // Counts the log entries whose request path ends with the site's version endpoint.
        for (String request : server.log.toArray(new String[0])) {
            count += request.endsWith("/app/6185302/version") ? 1 : 0;
        }
        return count;
    }

    // A push click is acknowledged and its page opens: in place, from the background, and with no main page
    @Test
    public void pushClickIsAcknowledgedAndOpensItsPage() throws Exception {
        final Activity main = host.start(new Intent(app, BaseMainActivity.findActivityByConfig()));
        host.run(100);
        app.sendBroadcast(push(HOME + "/page/news", "p1"));
        await(() -> (HOME + "/page/news").equals(loaded(main)));

        // Starting settings sends main to the background; the push must bring that same instance
        // back to the front with the push's page loaded.
        host.start(new Intent(app, SettingActivity.class)); // the main page goes to the background
        app.sendBroadcast(push(HOME + "/page/sale", "p2"));
        await(() -> (HOME + "/page/sale").equals(loaded(main)));
        assertSame(main, host.front());
        // The server records each acknowledgement as site id and push id joined by a slash.
        await(() -> acks().contains("6185302/p1") && acks().contains("6185302/p2"));

        // With no main page alive, the push starts a new one that opens on the push's page, so the
        // front is a different instance.
        main.finish(); // none alive: the main page starts with the push's page
        host.run(100);
        app.sendBroadcast(push(HOME + "/page/notice", "p3"));
        await(() -> host.front() != null && (HOME + "/page/notice").equals(loaded(host.front())));
        assertNotEquals(main, host.front());
        await(() -> acks().contains("6185302/p3"));
    }

    private static Intent push(String url, String pushId) {
        // A click broadcast carrying the page URL and the push id as extras.
        return new Intent("com.sohu.kzpush.action.CLICK").putExtra("url", url).putExtra("push_id", pushId);
    }

    private static String loaded(Activity activity) {
        // The last URL loaded into the web view found under R.id.webview.
        return shadowOf(AppHost.webView(activity.findViewById(R.id.webview))).getLastLoadedUrl();
    }

    @SuppressWarnings("unchecked")
    private List<String> acks() {
        Object acks = server.state.get("pushAcks");
        // The server sets no pushAcks entry before the first acknowledgement; an empty list stands
        // in until then.
        return acks == null ? Collections.<String>emptyList() : (List<String>) acks;
    }

    // The refresh caches the server's newer configs for the next start, which then fetches the loading GIF
    @Test
    public void refreshedConfigIsUsedByTheNextStart() throws Exception {
        // The theme colour before any refresh.
        assertEquals(0xFF2E7D32, KZApplication.getInstance().mThemeColor);
        AppHost.readConfig();
        final ACache cache = ACache.get(app);
        // The first readConfig fetches asynchronously; it is done when all three cache entries
        // exist and the share image path is set.
        await(() -> cache.file("nav_info") != null && cache.file("site_info") != null && cache.file("config_info") != null
                && ConfigManager.getInstance().mShareImagePath != null);
        assertTrue(new File(ConfigManager.getInstance().mShareImagePath).length() > 0);

        // The second readConfig reads what the first one cached, so the server's newer theme, ad
        // flag and loading type take effect.
        AppHost.readConfig();
        assertEquals(0xFF1565C0, KZApplication.getInstance().mThemeColor);
        assertFalse(ConfigManager.getInstance().mSiteInfo.removeAd);
        assertEquals(1, ConfigManager.getInstance().mConfig.loadingInfo.type);
        // the GIF is fetched for the loading dialog; decoding it (DialogUtils.createLoadingDialog) can't run here
        await(() -> ConfigManager.getInstance().mGifFile != null);
        // The fetched GIF must match the server's file byte for byte.
        assertArrayEquals(serverFile("www/static/loading.gif"), Files.readAllBytes(ConfigManager.getInstance().mGifFile.toPath()));
    }


    // Each start is counted, a new install once
    @Test
    public void startsAreCountedAndANewInstallOnce() throws Exception {
        // The first launch is counted as both a start and an install; the second, on a new
        // AppHost, raises only the start count.
        host.launch();
        await(() -> views("app_start") == 1 && views("app_install") == 1);
        new AppHost().launch();
        await(() -> views("app_start") == 2);
        assertEquals(1, views("app_install"));
    }

    private int views(String key) {
        Map<?, ?> views = (Map<?, ?>) server.state.get("pageViews");
        // Counts are keyed by site id and counter name; a missing map or key counts as 0.
        Object count = views == null ? null : views.get("6185302/" + key);
        // The stored count is parsed from its string form, so any number type the server stores
        // works.
        return count == null ? 0 : Integer.parseInt(count.toString());
    }
}
