package lib.kuaizhan.sohu.com.baselib.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;
import lib.kuaizhan.sohu.com.baselib.util.PermissionHelper;

public class BaseActivity extends AppCompatActivity {

    public static final int STATE_FRONT = 1;
    public static final int STATE_STOPPED = 2;

    /** A swipe that starts this close to the left edge and runs this far right finishes the activity. */
    private static final int EDGE_DP = 24;
    private static final int SWIPE_DP = 100;

    protected PermissionHelper mPermissionHelper;
    private int mState;
    private boolean mSwipeBackEnable = true;
    private float mSwipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionHelper = new PermissionHelper(this);
        if (shouldSetStatusBarColor() && ApplicationProxy.getInstance().getThemeColor() != 0) {
            getWindow().setStatusBarColor(ApplicationProxy.getInstance().getThemeColor());
        }
        if (shouldOverrideTransition()) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mState = STATE_FRONT;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mState = STATE_STOPPED;
    }

    public int getState() {
        return mState;
    }

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    protected boolean shouldSetStatusBarColor() {
        return true;
    }

    protected boolean shouldOverrideTransition() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mSwipeBackEnable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mSwipeStartX = ev.getX() <= DisplayUtil.dip2px(this, EDGE_DP) ? ev.getX() : -1;
                    break;
                case MotionEvent.ACTION_UP:
                    if (mSwipeStartX >= 0 && ev.getX() - mSwipeStartX >= DisplayUtil.dip2px(this, SWIPE_DP)) {
                        mSwipeStartX = -1;
                        finish();
                        return true;
                    }
                    mSwipeStartX = -1;
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
