package com.sohu.kuaizhan.wrapper.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.push.event.SendPushUrlEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the push SDK's click broadcast (extras "url" and "push_id"). A live main page loads the URL
 * through SendPushUrlEvent (and acknowledges it); with none alive, the configured main page starts with it and
 * the click is acknowledged here.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("url");
        String pushId = intent.getStringExtra("push_id");
        if (BaseMainActivity.ACTIVE != 0) {
            EventBus.getDefault().post(new SendPushUrlEvent(url, pushId));
        } else {
            Intent main = new Intent(context, BaseMainActivity.findActivityByConfig());
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            main.putExtra("INTENT_KEY_TARGET_URL", url);
            context.startActivity(main);
            ACK.clickAckServer(pushId);
        }
    }
}
