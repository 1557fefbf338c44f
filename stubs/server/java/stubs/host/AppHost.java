package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;

import okhttp3.Request;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays Android's part for the app under Robolectric (not the product's code): starts the launcher activity
 * as the home screen does, then each activity the app asks for, as Android would (the one below is stopped,
 * or destroyed once it finished; a running single-task activity gets the intent instead, the ones above it
 * closed), and tells what a screen shows.
 */
public final class AppHost {

    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>");

    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /** The page each web view loaded last. */
    private final Map<WebView, String> mLoaded = new HashMap<>();

    /** Starts the app from the home screen. */
    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Starts the activity the intent names, or the one of the app it resolves to. What no activity of the
     * app takes (the system's permission dialog, another app) is left alone.
     */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) {
            return front();
        }
        ActivityInfo info = resolved.activityInfo;
        intent.setComponent(new ComponentName(info.packageName, info.name));
        for (int i = 0; i < mStack.size(); i++) {
            ActivityController<? extends Activity> running = mStack.get(i);
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && running.get().getClass().getName().equals(info.name)) {
                boolean covered = mStack.size() > i + 1;
                while (mStack.size() > i + 1) { // the task is cleared down to it
                    mStack.remove(mStack.size() - 1).pause().stop().destroy();
                }
                running.newIntent(intent);
                if (covered) {
                    running.restart().resume();
                }
                return running.get();
            }
        }
        ActivityController<? extends Activity> below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (below != null) {
            below.pause();
        }
        try {
            mStack.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null) {
            below.stop();
        }
        return front();
    }

    /** Runs the app for this much of its time, in step with the clock, starting what it asks for. */
    public Activity run(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            for (int i = mStack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> controller = mStack.get(i);
                if (controller.get().isFinishing()) {
                    mStack.remove(i);
                    controller.pause().stop().destroy();
                    if (i == mStack.size() && i > 0) {
                        mStack.get(i - 1).restart().resume();
                    }
                }
            }
            if (front() != null) {
                loadPage(webView(front().findViewById(R.id.webview)));
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                start(next);
            }
        }
        return front();
    }

    /**
     * Plays the system web view's part for a page it was told to load: fetches it (through the stand-in
     * server) and tells its clients that it started, its title, its progress and that it finished.
     */
    private void loadPage(WebView web) {
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        if (url == null || !url.startsWith("http") || url.equals(mLoaded.put(web, url))) {
            return;
        }
        String title = url;
        try (Response page = OkHttpManager.getInstance().getNormalClient()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            Matcher matcher = TITLE.matcher(page.body().string());
            if (matcher.find()) {
                title = matcher.group(1);
            }
        } catch (IOException e) {
            shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
            return;
        }
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /** A new start of the app's process reads its config, as KZApplication.onCreate does. */
    public static void readConfig() throws InterruptedException {
        final CountDownLatch ready = new CountDownLatch(1);
        ConfigManager.getInstance().init(new ConfigManager.OnConfigReadyListener() {
            @Override
            public void onConfigReady() {
                ready.countDown();
            }
        });
        if (!ready.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("config not read");
        }
    }

    public Activity front() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /** What a screen shows: its top bar title, the page its web view loaded and its menu items. */
    public static String describe(Activity activity) {
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName());
        TextView title = (TextView) activity.findViewById(R.id.tv_name);
        if (title != null && title.getVisibility() == View.VISIBLE) {
            screen.append("\n  title: ").append(title.getText());
        }
        WebView web = webView(activity.findViewById(R.id.webview));
        if (web != null) {
            screen.append("\n  page:  ").append(shadowOf(web).getLastLoadedUrl());
        }
        if (activity instanceof BaseMainActivity) {
            screen.append("\n  menu: ");
            for (MenuItem item : ConfigManager.getInstance().mNavInfo.data.navaDataDetail.menuItemList) {
                screen.append(" [").append(item.title).append(item.selected ? "*" : "").append("]");
            }
        }
        for (int id : new int[]{R.id.ib_skip_1, R.id.ib_skip_2}) {
            View skip = activity.findViewById(id);
            if (skip != null && skip.getVisibility() == View.VISIBLE) {
                screen.append("\n  ad with its skip button");
            }
        }
        return screen.toString();
    }

    /** The system web view inside a view (the app's KWebView). */
    public static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView web = webView(((ViewGroup) view).getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }
}
