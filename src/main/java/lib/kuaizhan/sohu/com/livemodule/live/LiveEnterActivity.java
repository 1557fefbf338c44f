/*
 * Shows the live-stream list for the current site and controls who may start a broadcast. onCreate
 * loads the chat and qupai native libraries and stops early when no user id is cached. Otherwise
 * it fires independent async requests: a site-validity check that may close the screen, a
 * mobile-number check that sets isAbleLive, and a site-info fetch whose decrypted secret starts
 * qupai authentication, which sets authSucc and loads the list. The start button reads both flags,
 * and the list reloads on pull-to-refresh and, once authentication has succeeded, on resume.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duanqu.qupai.httpfinal.QupaiHttpFinal;
import com.duanqu.qupai.jni.ApplicationGlue;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

import java.io.IOException;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.KuaizhanBaseActivity;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.baselib.util.SystemUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.Auth.AuthTest;
import lib.kuaizhan.sohu.com.livemodule.live.Auth.NewAes;
import lib.kuaizhan.sohu.com.livemodule.live.common.Constant;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveSiteInfo;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveUserDetail;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ValidRoom;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * LiveEnterActivity --> 进入直播页面
 */
public class LiveEnterActivity extends KuaizhanBaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LiveAdapter mLiveAdapter;
    private RecyclerView mRecyclerView;
    private ImageView startLive;
    private TextView noDataView;
    /**
     * Copied from ApplicationProxy in onCreate and used by checkUser and getLiveSiteInfo, while
     * checkSiteisLive and LiveRequestApi.getLiveList read the proxy value directly.
     */
    private String siteId;
    /**
     * Set only in the qupai auth success callback; it guards the reloads in onResume and the start
     * button.
     */
    private boolean authSucc = false;
    /**
     * Set only when checkUser gets a valid response and never reset to false while this activity
     * lives.
     */
    private boolean isAbleLive = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载并初始化环信和qupai
        loadSystemLibrary();
        setContentView(R.layout.activity_live_enter);
        siteId = ApplicationProxy.getInstance().mSiteId;
        // With no logged-in user, init is skipped and the views stay null; onResume still works
        // because authSucc is false and getData is not reached.
        if (!isAbleEnterLive()) {
            return;
        }
        checkSiteisLive();
        init();
        try {
            // The requests complete in any order; each one writes its own flag, and the start
            // button needs both isAbleLive and authSucc.
            getUserInfo();
            getLiveSiteInfo();
            LiveUtils.checkIsRegister(this, new CallBack() {
                @Override
                public void onAuthSucc() {

                }

                @Override
                public void onFailed() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSystemLibrary() {
        String processName = SystemUtils.getAppName(this, android.os.Process.myPid());
        //判断进程名，保证只有主进程运行
        if (processName == null || !processName.equals(this.getPackageName())) {
            return;
        }

        //加载环信lib
        System.loadLibrary("hyphenate");
        //初始化
        EMOptions options = new EMOptions();
        EMClient.getInstance().init(ApplicationProxy.getInstance().getApplication(), options);
        //按应用的debug状态设置环信debug模式
        EMClient.getInstance().setDebugMode(ApplicationProxy.getInstance().isDebug);
        // gnustl_shared is the NDK shared C++ runtime and is loaded ahead of the two qupai media
        // libraries and ApplicationGlue.initialize.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("qupai-media-thirdparty");
        System.loadLibrary("qupai-media-jni");
        ApplicationGlue.initialize(ApplicationProxy.getInstance().getApplication());
        // 初始化okHttp
        QupaiHttpFinal.getInstance().initOkHttpFinal();
    }

    // 校验是否登录，未登录则finish
    private boolean isAbleEnterLive() {
        boolean ableEnter = true;
        String userId = SharedPreferencesUtils.getString(this, "user_id", "");
        if (userId.equals("")) {
            ToastUtils.showToast(this, R.string.live_login_tip);
            // finish only schedules closing, so onCreate must still return on the false result.
            finish();
            ableEnter = false;
        }
        return ableEnter;
    }

    private void checkSiteisLive() {
        LiveRequestApi.getInstance().checkSiteValid(ApplicationProxy.getInstance().mSiteId, new ResultCallback<ValidRoom>() {
            @Override
            protected void onSuccess(@Nullable ValidRoom data) {
                // Only an explicit valid=false closes the screen; a null body leaves it open. The
                // toast and finish are posted through runOnUiThread.
                if (data != null && !data.valid) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(LiveEnterActivity.this, R.string.live_permission_deny);
                            LiveEnterActivity.this.finish();
                        }
                    });

                }
            }
        });
    }

    /**
     * 初始化页面
     */
    private void init() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.live_enter_swipe);
        noDataView = (TextView) findViewById(R.id.live_no_data);
        noDataView.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.live_list);
        mLiveAdapter = new LiveAdapter(this);
        mRecyclerView.setAdapter(mLiveAdapter);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 10 is in dp; SpaceItemDecoration converts it to pixels.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(10));

        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads whether or not authSucc is set.
                getData();
            }
        });
        startLive = (ImageView) findViewById(R.id.live_want_live);
        startLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission is checked before auth, so a user without live permission sees that
                // message even if auth also failed.
                if (!isAbleLive) {
                    ToastUtils.showToast(LiveEnterActivity.this, R.string.live_user_denny);
                } else if (!authSucc) {
                    ToastUtils.showToast(LiveEnterActivity.this, R.string.live_auth_fail);
                } else {
                    goActivity(StartLiveActivity.class);
                }
            }
        });
    }

    private void checkUser(String mobile) {
        LiveRequestApi.getInstance().checkUserValid(siteId, mobile, new ResultCallback<ValidRoom>() {
            @Override
            protected void onSuccess(@Nullable ValidRoom data) {
                // Only a non-null valid response grants permission; any other result leaves
                // isAbleLive unchanged.
                if (data != null && data.valid) {
                    isAbleLive = true;
                }
            }
        });
    }

    /**
     * 首先从Cache中读取用户信息
     * 如果为空，则再通过API获取
     */
    private void getUserInfo() {
        // The mobile number is cached after the first successful lookup, so later launches skip
        // the network call.
        String usermobile = SharedPreferencesUtils.getString(this, "key_live_user_mobile", null);
        if (!TextUtils.isEmpty(usermobile)) {
            checkUser(usermobile);
        } else {
            // 缓存中如果没有，则调用Home 的 API，获取信息
            String homeUrl = ApplicationProxy.getInstance().mHomeUrl;
            // With neither a cached mobile nor a home URL, no user check runs and isAbleLive stays
            // false.
            if (!TextUtils.isEmpty(homeUrl)) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                OkHttpClient client = builder.build();
                Request request = new Request.Builder().addHeader("Cookie", ApplicationProxy.getInstance().mCookie).url(homeUrl + "/club/apiv1/me").build();
                Call call = client.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String data = response.body().string();
                            Gson gson = new Gson();
                            LiveUserDetail userData = gson.fromJson(data, LiveUserDetail.class);
                            if (userData != null && userData.mobile != null && !userData.mobile.equals("")) {
                                // checkUser only enqueues another request, so it runs here without
                                // a thread switch; the mobile is then cached for later launches.
                                checkUser(userData.mobile);
                                SharedPreferencesUtils.putString(LiveEnterActivity.this, "key_live_user_mobile", userData.mobile);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(LiveEnterActivity.this, R.string.live_mobile_null);

                                    }
                                });
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 刷新数据
        if (authSucc) {
            getData();
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        noDataView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        LiveRequestApi.getInstance().getLiveList(new ResultCallback<List<LiveData>>() {
            @Override
            protected void onSuccess(@Nullable List<LiveData> data) {
                // Null and empty results both show the empty label, and the adapter still receives
                // the data, null included.
                if (data == null || data.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                }
                mLiveAdapter.setData(data);
                // The spinner is stopped only on this success path.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     *  获取直播间信息
     */
    private void getLiveSiteInfo() {
        // Appends three zeros to the millisecond clock, e.g. 1234 becomes "1234000". The same
        // string goes with the request and is reused as the key to decrypt appSecret, so the two
        // must match.
        final String timeStamp = System.currentTimeMillis() + "000";
        LiveRequestApi.getInstance().getSiteLiveInfo(siteId, timeStamp, new ResultCallback<LiveSiteInfo>() {
            @Override
            protected void onSuccess(@Nullable LiveSiteInfo data) {
                if (data != null) {
                    if (data.spaceName != null && !data.spaceName.equals("")) {
                        // Static fields shared across the module and overwritten on each response;
                        // a null or empty spaceName leaves them as they were and starts no auth.
                        Constant.SPACE = data.spaceName;
                        Constant.LIVE_URL = "http://" + data.spaceName + ".s.qupai.me";
                        try {
                            // Decrypt errors fall into the catch below, so authentication is then
                            // never started.
                            String appSecret = NewAes.Decrypt(data.appSecret, timeStamp);
                            // 初始化鉴权
                            AuthTest.getInstance().initAuth(LiveEnterActivity.this, data.appKey, appSecret, data.spaceName, new CallBack(){
                                @Override
                                public void onAuthSucc() {
                                    authSucc = true;
                                    getData();
                                }

                                @Override
                                public void onFailed() {
                                    // authSucc stays false, so the start button reports an auth
                                    // failure and onResume does not reload.
                                    Log.e("LiveEnterActivity", "Failed");
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds horizontal padding around each grid item from a dp value converted once in the
     * constructor.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = DisplayUtil.dip2px(LiveEnterActivity.this, space);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Odd positions get half the space on the left and full on the right, while even
            // positions, 0 included, get the reverse. If dip2px gave 20 px, item 1 gets left 10
            // and right 20 and item 2 gets left 20 and right 10; item 0 (right 10) and item 1
            // (left 10) therefore have 20 px between them.
            if (parent.getChildPosition(view) != 0 && parent.getChildPosition(view) % 2 == 1) {
                outRect.left = space / 2;
                outRect.right = space;
            } else {
                outRect.left = space;
                outRect.right = space / 2;
            }
        }
    }

    /**
     * Passed to LiveUtils.checkIsRegister and AuthTest.initAuth to receive their success or
     * failure.
     */
    public interface CallBack {
        void onAuthSucc();
        void onFailed();
    }
}
