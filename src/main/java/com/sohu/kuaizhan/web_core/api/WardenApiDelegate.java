package com.sohu.kuaizhan.web_core.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewParent;
import android.webkit.MimeTypeMap;

import com.sohu.kuaizhan.web_core.view.KWebView;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.network.OkRequestFactory;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 执行页面经 WardenApiHelper 调用的 API。chooseImage：页面所在的 Activity 打开系统图片选择，
 * onActivityResult 上传选中的图片，服务器的应答（json）交给页面的回调；取消或失败时回调不带参数
 */
public class WardenApiDelegate {
    private static final String API_CHOOSE_IMAGE = "chooseImage";
    /**
     * Marks the picker's result in onActivityResult; results with any other request code are left
     * to the Activity.
     */
    private static final int REQUEST_CHOOSE_IMAGE = 0x5701;
    /**
     * Used when the content resolver reports no MIME type. It also sets the temp file's extension
     * through MimeTypeMap.
     */
    private static final String DEFAULT_IMAGE_TYPE = "image/jpeg";

    // 等待选择结果的页面及其回调
    private static WeakReference<KWebView> sWebView;
    /**
     * One pending pick at a time: a second chooseImage before the result replaces the page and the
     * callback id of the first.
     */
    private static String sCallbackId;

    /**
     * Needs the chooseImage api, a KWebView among the view's ancestors (answers go through
     * KWebView.sendResult) and an Activity context for startActivityForResult. Anything else is
     * only logged. params goes only into that log.
     */
    static void call(WebView webView, String api, String params, String callbackId) {
        KWebView kWebView = findKWebView(webView);
        if (API_CHOOSE_IMAGE.equals(api) && kWebView != null && webView.getContext() instanceof Activity) {
            sWebView = new WeakReference<>(kWebView);
            sCallbackId = callbackId;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            ((Activity) webView.getContext()).startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
        } else {
            LogUtils.e("unknown api: " + api + " " + params);
        }
    }

    /**
     * @return 是否为这里发起的请求
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CHOOSE_IMAGE) {
            return false;
        }
        // The reference is read and then cleared, so a repeated result with this request code
        // finds no page and is only consumed.
        final KWebView webView = sWebView != null ? sWebView.get() : null;
        final String callbackId = sCallbackId;
        sWebView = null;
        // The page was collected, so the result is consumed with no answer.
        if (webView == null) {
            return true;
        }
        // A cancel, or a result with no data, gives a null uri, and the page gets sendResult with
        // null.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        String type = uri != null ? activity.getContentResolver().getType(uri) : null;
        if (type == null) {
            type = DEFAULT_IMAGE_TYPE;
        }
        // copyToCache returns null on any IOException, which also answers the page with null.
        File file = uri != null ? copyToCache(activity, uri, type) : null;
        if (file == null) {
            webView.sendResult(callbackId, null);
            return true;
        }
        // Runs asynchronously, so both callbacks arrive off the main thread and go through answer.
        OkHttpManager.getInstance().getNormalClient().newCall(OkRequestFactory.uploadFileRequest(file, type))
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        answer(webView, callbackId, null);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // A non-2xx status answers null. A successful body is read whole as a
                        // string before the response is closed.
                        String json = response.isSuccessful() ? response.body().string() : null;
                        response.close();
                        answer(webView, callbackId, json);
                    }
                });
        return true;
    }

    /**
     * The page's WebView must be touched on the main thread, so the result is posted to the main
     * looper rather than sent from OkHttp's thread.
     */
    private static void answer(final KWebView webView, final String callbackId, final String json) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.sendResult(callbackId, json);
            }
        });
    }

    /**
     * Walks up the parent chain from the X5 WebView to the first KWebView, and returns null when
     * none is found.
     */
    private static KWebView findKWebView(WebView webView) {
        ViewParent parent = webView.getParent();
        while (parent != null && !(parent instanceof KWebView)) {
            parent = parent.getParent();
        }
        return (KWebView) parent;
    }

    // 选中的内容复制到缓存目录，以文件上传
    private static File copyToCache(Activity activity, Uri uri, String type) {
        // For example, image/png gives png. An unknown type gives null, and the file then ends in
        // .jpg.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            File file = File.createTempFile("image", "." + (extension != null ? extension : "jpg"),
                    activity.getCacheDir());
            inputStream = activity.getContentResolver().openInputStream(uri);
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed in finally, whether the copy succeeded or not.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }
}
