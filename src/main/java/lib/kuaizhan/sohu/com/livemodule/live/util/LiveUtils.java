/*
 * Turns a site user id into a chat user name by adding a fixed prefix, and back again, and makes
 * sure the chat client EMClient is logged in as the current user. If it is not, the user's chat
 * account is fetched with a timestamp and the password is decrypted with that same timestamp. The
 * login result, or any earlier failure, reaches the caller's CallBack.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.live.Auth.NewAes;
import lib.kuaizhan.sohu.com.livemodule.live.LiveEnterActivity;
import lib.kuaizhan.sohu.com.livemodule.live.LiveRequestApi;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveUserInfo;

public class LiveUtils {
    /** A site user's chat user name is this prefix and the user id. */
    private static final String LIVE_USER_PREFIX = "live_";

    public static String getLiveUserName(String userId) {
        return LIVE_USER_PREFIX + userId;
    }

    /** The site user id of a room owner's chat user name. */
    public static String getKZUserName(String ownerId) {
        // Only a prefixed name is stripped, e.g. live_u1001 gives u1001; other values, null
        // included, come back unchanged.
        if (ownerId != null && ownerId.startsWith(LIVE_USER_PREFIX)) {
            return ownerId.substring(LIVE_USER_PREFIX.length());
        }
        return ownerId;
    }

    /**
     * 检查当前用户是否已登录聊天服务，未登录则取回其聊天账号并登录
     */
    public static void checkIsRegister(Context context, final LiveEnterActivity.CallBack callBack) {
        String userName = getLiveUserName(SharedPreferencesUtils.getString(context, "user_id", ""));
        if (userName.equals(EMClient.getInstance().getCurrentUser())) {
            callBack.onAuthSucc();
            return;
        }
        // The current milliseconds with three zeros appended as text, e.g. 12345 becomes 12345000;
        // this one string is both sent with the request and used as the decryption key.
        final String timeStamp = System.currentTimeMillis() + "000";
        LiveRequestApi.getInstance().getUserInfo(userName, timeStamp, new ResultCallback<LiveUserInfo>() {
            @Override
            protected void onSuccess(LiveUserInfo data) {
                // An exception from decrypting or from starting the login is reported as onFailed.
                try {
                    EMClient.getInstance().login(data.username, NewAes.Decrypt(data.password, timeStamp), new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            callBack.onAuthSucc();
                        }

                        @Override
                        public void onError(int code, String message) {
                            callBack.onFailed();
                        }
                    });
                } catch (Exception e) {
                    callBack.onFailed();
                }
            }

            @Override
            protected void onError(String message) {
                callBack.onFailed();
            }
        });
    }
}
