package com.sohu.kuaizhan.wrapper.event;

/**
 * 用户退出登录后发送 (AccountUtils.logOut)
 */
public class LogOutEvent {
}
