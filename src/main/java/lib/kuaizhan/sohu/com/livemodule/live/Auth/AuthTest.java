package lib.kuaizhan.sohu.com.livemodule.live.Auth;

import android.content.Context;

import com.duanqu.qupai.auth.AuthListener;
import com.duanqu.qupai.auth.AuthService;

import lib.kuaizhan.sohu.com.livemodule.live.LiveEnterActivity;

/**
 * 推流SDK鉴权：用站点的appKey、appSecret和space换取推流用的accessToken
 */
public class AuthTest {
    private static AuthTest instance = null;
    private String accessToken;

    public static synchronized AuthTest getInstance() {
        if (instance == null) {
            instance = new AuthTest();
        }
        return instance;
    }

    public void initAuth(Context context, String appKey, String appSecret, String space, final LiveEnterActivity.CallBack callBack) {
        AuthService service = AuthService.getInstance();
        service.setAuthListener(new AuthListener() {
            @Override
            public void onAuthComplete(int responseCode, String token) {
                accessToken = token;
                callBack.onAuthSucc();
            }

            @Override
            public void onAuthError(int responseCode, String message) {
                callBack.onFailed();
            }
        });
        service.startAuth(context, appKey, appSecret, space);
    }

    public String getAccessToken() {
        return accessToken;
    }
}
