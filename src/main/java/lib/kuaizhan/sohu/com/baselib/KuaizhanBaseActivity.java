package lib.kuaizhan.sohu.com.baselib;

import android.app.Activity;
import android.content.Intent;

import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;

public class KuaizhanBaseActivity extends BaseActivity {

    protected void goActivity(Class<? extends Activity> clazz) {
        startActivity(new Intent(this, clazz));
    }
}
