/*
 * Shows a short toast with the text of the given string resource.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
