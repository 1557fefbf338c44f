/*
 * Starts a live broadcast from this device. On creation it sets up the layout and a LivePublisher,
 * then asks LiveRequestApi to create a chat room for the current site, with the user's chat name
 * as owner. When a room comes back, the publisher starts pushing to the room's QPPublishUrl with
 * the AuthTest access token, and the status text shows that address. A null room, a refused start
 * or a request error shows a toast and closes the activity.
 */
package lib.kuaizhan.sohu.com.livemodule.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.duanqu.qupai.live.LivePublisher;

import java.util.HashMap;
import java.util.Map;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.KuaizhanBaseActivity;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.Auth.AuthTest;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveRoomModel;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;

/**
 * StartLiveActivity --> 开始直播：在后台创建直播间，向直播间的地址推流
 */
public class StartLiveActivity extends KuaizhanBaseActivity {
    private LivePublisher mPublisher;
    private TextView mStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_live);
        mStatus = (TextView) findViewById(R.id.live_start_status);
        // Created before createRoom, so the success callback and onDestroy always find a
        // publisher.
        mPublisher = new LivePublisher(this);
        createRoom();
    }

    private void createRoom() {
        Map<String, String> data = new HashMap<>();
        data.put("site_id", ApplicationProxy.getInstance().mSiteId);
        data.put("owner_id", LiveUtils.getLiveUserName(SharedPreferencesUtils.getString(this, "user_id", "")));
        LiveRequestApi.getInstance().createChatRoom(data, new ResultCallback<LiveRoomModel>() {
            @Override
            protected void onSuccess(LiveRoomModel room) {
                if (room != null && mPublisher.start(room.QPPublishUrl, AuthTest.getInstance().getAccessToken())) {
                    mStatus.setText(getString(R.string.live_publishing, room.QPPublishUrl));
                } else {
                    // A null room or a false start takes the same path as a failed request.
                    onError("publish failed");
                }
            }

            @Override
            protected void onError(String message) {
                ToastUtils.showToast(StartLiveActivity.this, R.string.live_start_fail);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, also when no room was created.
        mPublisher.stop();
        super.onDestroy();
    }
}
