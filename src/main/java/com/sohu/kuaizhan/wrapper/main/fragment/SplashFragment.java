/*
 * Shows a splash image, then an optional time-limited advertisement, before handing control to
 * LaunchActivity. onViewCreated starts loading the ad and posts a check after SPLASH_DURATION. If
 * the ad drawable has arrived by then, doShowAds shows it with a skip button for ADS_DURATION
 * more; otherwise the activity moves on at once. The mHandler, mAdvertise and mAdsDrawable fields
 * carry state from onViewCreated through loadAds to doShowAds, which the check calls only once
 * mAdsDrawable is set.
 */
package com.sohu.kuaizhan.wrapper.main.fragment;

import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.LaunchActivity;
import com.sohu.kuaizhan.wrapper.utils.ConfigManager;

import lib.kuaizhan.sohu.com.baselib.model.Advertise;

public class SplashFragment extends Fragment {
    /**
     * Milliseconds from view creation until the ad check. An ad that finishes loading after this
     * is never shown.
     */
    private static final long SPLASH_DURATION = 2000;
    /**
     * Milliseconds the ad stays up after the splash, so an ad makes the screen last about 5 s in
     * total.
     */
    private static final long ADS_DURATION = 3000;


    @BindView(R.id.splash_and_ads)
    ImageView mContentImage;
    @BindView(R.id.ib_skip_1)
    ImageButton mTopSkipButton;
    @BindView(R.id.ib_skip_2)
    ImageButton mBottomSkipButton;

    //Handler设定定时任务
    private Handler mHandler;
    //跳过点击监听
    private View.OnClickListener mJumpListener;
    //广告信息
    private Advertise mAdvertise;
    /**
     * Set by the Glide target. Null means there is no ad or it has not loaded yet, and that
     * decides the branch at the splash timeout.
     */
    private Drawable mAdsDrawable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_splash, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        // Created on the UI thread, so the posted runnables run there and can touch views.
        mHandler = new Handler();
        Glide.with(this)
                .load(R.drawable.splash)
                .placeholder(new ColorDrawable(getResources().getColor(R.color.color_divider_grey)))
                .into(mContentImage);
        mJumpListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LaunchActivity) getActivity()).goNextPage();
            }
        };

        //图片定时任务
        mAdvertise = ConfigManager.getInstance().mConfig.advertise;
        loadAds(mAdvertise);
        // There is a single deadline. For example, an ad that arrives at 2500 ms leaves
        // mAdsDrawable null at the 2000 ms check, and the user goes straight on.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAdsDrawable == null) {
                    // getActivity returns null if the fragment was detached before the timer
                    // fired, and in that case nothing happens.
                    LaunchActivity activity = (LaunchActivity) getActivity();
                    if (activity != null) {
                        activity.goNextPage();
                    }
                } else {
                    doShowAds();
                }
            }
        }, SPLASH_DURATION);

    }

    private void loadAds(Advertise advertise) {
        long curTime = System.currentTimeMillis();
        // Returns early when there is no ad, no url, or the current epoch-millisecond time is
        // outside startTime to endTime. Both bounds are inclusive, so curTime equal to startTime
        // still loads.
        if (advertise == null || TextUtils.isEmpty(advertise.adUrl)
                || curTime < advertise.startTime || curTime > advertise.endTime) {
            return;
        }
        Glide.with(this).load(advertise.adUrl)
                .into(new BaseTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        mAdsDrawable = resource;
                    }

                    @Override
                    public void getSize(SizeReadyCallback cb) {
                        // Reports the screen width and height as the target size, so Glide decodes
                        // the ad at full-screen dimensions.
                        cb.onSizeReady(KZApplication.getInstance().mScreenWidth,
                                KZApplication.getInstance().mScreenHeight);
                    }
                });

    }

    private void doShowAds() {

        //显示图片
        mContentImage.setImageDrawable(mAdsDrawable);

        //根据广告类型显示跳过按钮
        if (mAdvertise.adType == 1) {
            mTopSkipButton.setVisibility(View.VISIBLE);
            mTopSkipButton.setOnClickListener(mJumpListener);
        } else {
            mBottomSkipButton.setVisibility(View.VISIBLE);
            mBottomSkipButton.setOnClickListener(mJumpListener);
        }

        // Tapping the ad opens the main page with adLink only when a link is set; otherwise the
        // image gets no click handler.
        if (!TextUtils.isEmpty(mAdvertise.adLink)) {
            mContentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LaunchActivity) getActivity()).goMainPage(mAdvertise.adLink);
                }
            });
        }
        // Ends the ad display after ADS_DURATION by calling goNextPage, with the same
        // detached-fragment guard as the splash timer.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LaunchActivity activity = (LaunchActivity) getActivity();
                if (activity != null) {
                    activity.goNextPage();
                }
            }
        }, ADS_DURATION);
    }

}
