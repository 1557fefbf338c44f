/*
 * Shows the settings screen: a themed top bar whose left button finishes the activity, an app name
 * and version label, an update row, a cache row that shows and clears the cache, and a push
 * switch. onCreate builds the views first, because the version check and the cache measurement
 * both post results back into views that initView looks up. Cache state is shared between worker
 * threads and click handling through the volatile flags mEmptyCache and mIsClearing. The push
 * switch stores its state under the preference key "pushkey" and pauses or resumes push to match.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.service.DownloadService;
import com.sohu.kuaizhan.wrapper.utils.CacheUtils;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.sohu.kzpush.api.KzPush;

import lib.kuaizhan.sohu.com.baselib.model.Version;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.app.AppApi;
import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
                                                             CompoundButton.OnCheckedChangeListener {

    /**
     * Label for the cache size text; it is only written inside runOnUiThread in getCacheSize.
     */
    private TextView mSettingTextView;

    /**
     * The update row gets a click listener only in requestVersionInfo's success callback, so until
     * the server answers, tapping it does nothing.
     */
    private View mUpdateLayout;
    private TextView mUpdateTextView;

    /**
     * Download URL from the version check; set only when an update is needed, and read when the
     * user confirms the download dialog.
     */
    private String mInstallUrl;

    /**
     * Latest cache size text from CacheUtils, such as "0KB". It is written on a worker thread and
     * then shown through runOnUiThread.
     */
    private String mCacheSize;

    /**
     * mIsClearing blocks a second clear while one is running. mEmptyCache is written on a
     * background thread (getCacheSize, or a clear) and read on click.
     */
    private volatile boolean mIsClearing = false;
    private volatile boolean mEmptyCache = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        // Runs asynchronously; on success its callback updates mUpdateTextView and mUpdateLayout,
        // which initView has already looked up.
        requestVersionInfo();
        getCacheSize();
    }

    private void initView() {
        View topbar = findViewById(R.id.top_bar);
        // Theme colours come from the application singleton, so the top bar matches the rest of
        // the app.
        topbar.setBackgroundColor(KZApplication.getInstance().mThemeColor);

        TextView leftTextView = (TextView) topbar.findViewById(R.id.tv_left_drawer);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setText("\uE66F");
        leftTextView.setTextColor(KZApplication.getInstance().mTextColor);
        // Taps reach onClick's tv_left_drawer case, which finishes the activity.
        leftTextView.setOnClickListener(this);

        TextView nameTextView = (TextView) topbar.findViewById(R.id.tv_name);
        nameTextView.setVisibility(View.VISIBLE);
        nameTextView.setText(getString(R.string.settings));
        nameTextView.setTextColor(KZApplication.getInstance().mTextColor);

        TextView appNameTextView = (TextView) findViewById(R.id.tv_app_name);
        // The text is the app name, a space, mSystemVersion and the literal suffix "_1.2"; for
        // example, the name "Demo" with version 5 gives "Demo 5_1.2".
        String appInfo = KZApplication.getInstance().mAppname + " " + KZApplication.getInstance().mSystemVersion + "_1.2";
        appNameTextView.setText(appInfo);

        mUpdateLayout = findViewById(R.id.layout_update);
        mUpdateTextView = (TextView) findViewById(R.id.tv_new_version);

        View clearcacheLayout = findViewById(R.id.layout_clear_cache);
        clearcacheLayout.setOnClickListener(this);

        mSettingTextView = (TextView) findViewById(R.id.tv_cache);

        SwitchCompat pushSwitch = (SwitchCompat) findViewById(R.id.sw_push);
        // Push defaults to on when "pushkey" was never stored. The checked state is set before the
        // listener is attached, so restoring it does not fire onCheckedChanged or toggle push.
        pushSwitch.setChecked(SharedPreferencesUtils.getBoolean(this, "pushkey", true));
        pushSwitch.setOnCheckedChangeListener(this);
    }

    private void requestVersionInfo() {
        // The local Version carries only the installed version code; needUpdate compares it with
        // the server's data.
        final Version installedVersion = new Version();
        installedVersion.versioncode = KZApplication.getInstance().mSystemVersion;
        AppApi.getInstance().checkVersion(KZApplication.getInstance().mSiteId).enqueue(
                new ResultCallback<Version>() {
                    @Override
                    protected void onSuccess(Version data) {
                        // Both branches show the label, but only the update branch sends row taps
                        // to onClick; otherwise a tap only repeats the up-to-date toast.
                        if (installedVersion.needUpdate(data)) {
                            mUpdateTextView.setVisibility(View.VISIBLE);
                            mUpdateTextView.setText(getString(R.string.new_version, data.versionName));
                            mInstallUrl = data.apkUrl;
                            mUpdateLayout.setOnClickListener(SettingActivity.this);
                        } else {
                            mUpdateTextView.setVisibility(View.VISIBLE);
                            mUpdateTextView.setText(getString(R.string.is_newest_version));
                            mUpdateLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtils.showMessage(getString(R.string.is_newest_version));
                                }
                            });
                        }
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_update:
                // The dialog has no title and no action on cancel. Confirming starts
                // DownloadService with mInstallUrl as the intent data.
                DialogUtils.showDoubleButtonDialog(this, null, getString(R.string.find_new_version), getString(R.string.download_now),
                        getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(KZApplication.getInstance(), DownloadService.class);
                                intent.setData(Uri.parse(mInstallUrl));
                                startService(intent);
                            }
                        }, null
                        );
                break;
            case R.id.layout_clear_cache:
                // If the last measurement found the cache empty, only a toast is shown. Otherwise
                // a clear starts, unless one is already running.
                if (mEmptyCache) {
                    ToastUtils.showMessage(getString(R.string.cache_is_null));
                } else if (!mIsClearing) {
                    // The flag is set on the UI thread before the worker starts, so a second tap
                    // during the clear falls through both branches and does nothing.
                    mIsClearing = true;
                    new Thread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    CacheUtils.cleanApplicationCache(getApplicationContext());
                                    // mEmptyCache is set here, before the flag is reset, so a tap
                                    // after the clear sees the empty cache. getCacheSize starts
                                    // another thread to refresh the label.
                                    mEmptyCache = CacheUtils.getCacheSize(SettingActivity.this).equals("0KB");
                                    getCacheSize();
                                    // Reset only after the new empty state is known, so taps in
                                    // between are still ignored.
                                    mIsClearing = false;
                                    // Toasts must be shown from the UI thread.
                                    runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showMessage(getString(R.string.cache_clear_finish));
                                                }
                                            }
                                    );

                                }
                            }
                    )
                            .start();

                }
                break;
            case R.id.tv_left_drawer:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored before push is toggled, so the next onCreate restores the switch to this state.
        SharedPreferencesUtils.putBoolean(this, "pushkey", isChecked);
        openOrClosePush(isChecked);
    }

    private void openOrClosePush(boolean isChecked) {
        if (isChecked) {
            KzPush.resumePush();
        } else {
            KzPush.pausePush();
        }
    }

    /**
     * Measures the cache on a new thread and sets mEmptyCache only when the text is exactly "0KB";
     * any other text, such as "12KB", counts as non-empty. It then posts the text to the label on
     * the UI thread. Called from onCreate and after each clear.
     */
    private void getCacheSize() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        mCacheSize = CacheUtils.getCacheSize(SettingActivity.this);
                        if (mCacheSize.equals("0KB")) {
                            mEmptyCache = true;
                        } else {
                            mEmptyCache = false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mSettingTextView.setText(mCacheSize);
                            }
                        });
                    }
                }
        )
                .start();
    }
}
