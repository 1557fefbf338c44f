/*
 * EventBus message that PushReceiver posts while a main page is alive, carrying the push URL and
 * its id.
 */
package com.sohu.kuaizhan.wrapper.push.event;

/**
 * 点击推送后发送, 由前台的主页面加载推送链接
 */
public class SendPushUrlEvent {

    public String url;
    public String pushId;

    public SendPushUrlEvent(String url, String pushId) {
        this.url = url;
        this.pushId = pushId;
    }
}
