package lib.kuaizhan.sohu.com.baselib.util;

import android.content.Context;

/** The application Context, set once at start. */
public class AppContext {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getInstance() {
        return sContext;
    }
}
