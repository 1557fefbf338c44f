/*
 * Shows the splash fragment and starts statistics on a background thread, then hands over to the
 * main activity chosen by the navigation config. goNextPage and goMainPage, the latter passing an
 * ad URL, share the mFinished guard, so only the first of them starts the main page and finishes
 * this activity.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.fragment.SplashFragment;
import com.sohu.kuaizhan.wrapper.statistics.StatisticsHelper;

import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;

/**
 * 启动页 ACTIVITY
 */
public class LaunchActivity extends BaseActivity {

    /**
     * Set by the first call to goNextPage or goMainPage, so repeat calls do nothing.
     */
    private boolean mFinished;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false); // 禁用左滑退出
        setContentView(R.layout.activity_launch);

        // 在子线程中调用统计
        new Thread(new Runnable() {
            @Override
            public void run() {
                new StatisticsHelper().onApplicationCreate();
            }
        }).start();


        getFragmentManager().beginTransaction().replace(R.id.root, new SplashFragment()).commit();
    }

    @Override
    protected boolean shouldSetStatusBarColor() {
        return false;
    }

    @Override
    protected boolean shouldOverrideTransition() {
        return false;
    }

    public void goNextPage() {
        if (mFinished)
            return;
        mFinished = true;
        // Clears the first-launch flag on the first pass; nothing else in this class reads it.
        boolean firstIn = SharedPreferencesUtils.getBoolean(this, "first_in", true);
        if (firstIn) {
            SharedPreferencesUtils.putBoolean(this, "first_in", false);
        }
        Intent intent = new Intent(this, BaseMainActivity.findActivityByConfig());
        startActivity(intent);
        finish();
    }

    public void goMainPage(String adUrl) {
        if (mFinished)
            return;
        mFinished = true;
        Intent intent = new Intent(this, BaseMainActivity.findActivityByConfig());
        // The main activity's onWebCreate opens this ad URL instead of the home page.
        intent.putExtra("ad_url", adUrl);
        startActivity(intent);
        finish();
    }

}
