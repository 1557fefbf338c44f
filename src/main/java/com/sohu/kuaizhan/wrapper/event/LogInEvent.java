package com.sohu.kuaizhan.wrapper.event;

/**
 * 用户登录后发送 (AccountUtils.logIn)
 */
public class LogInEvent {
}
