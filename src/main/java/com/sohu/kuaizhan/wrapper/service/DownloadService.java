/*
 * Downloads the package from the intent's data URI into app-private files/download, then launches
 * the system installer through a FileProvider URI. IntentService runs each request on a worker
 * thread, one at a time, so the blocking network call is allowed here. HTTP errors and IO errors
 * show a toast, and the installer is not started.
 */
package com.sohu.kuaizhan.wrapper.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.IOUtils;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载 intent data 中的安装包到应用存储, 完成后交给系统安装程序
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Uri uri = intent.getData();
        File dir = new File(getFilesDir(), "download");
        dir.mkdirs();
        // The file name is the URI's last path segment, so the URI needs one; a later download
        // with the same name overwrites the file.
        File apk = new File(dir, uri.getLastPathSegment());
        Request request = new Request.Builder().url(uri.toString()).get().build();
        InputStream in = null;
        OutputStream out = null;
        try {
            Response response = OkHttpManager.getInstance().getNormalClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                showFailure();
                return;
            }
            in = response.body().byteStream();
            out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // The stream is closed before the delete so the partial file can be removed.
            IOUtils.closeQuietly(out);
            apk.delete();
            showFailure();
            return;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }

        // Reached only after a complete download.
        Intent install = new Intent(Intent.ACTION_VIEW);
        // The authority must match the FileProvider declared in the manifest as
        // "<package>.fileprovider".
        install.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        // NEW_TASK is needed to start an activity from a service; the read grant lets the
        // installer open the content URI.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }

    private void showFailure() {
        // onHandleIntent runs off the main thread, so the toast is posted to the main looper.
        new android.os.Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showMessage(getString(R.string.download_failed));
            }
        });
    }
}
