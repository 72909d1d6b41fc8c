package com.meedoon.smarttalk.imservice.event;

/**
 * 消息服务器登录事件，经 EventBus 发出
 */
public enum LoginEvent {
	//已用同一身份登录，无需再连服务器
	LOCAL_LOGIN_SUCCESS,
	//登录成功
	LOGIN_OK,
	//用户名或密码不对
	LOGIN_AUTH_FAILED,
	//服务器应答异常或本地缺少登录所需的信息
	LOGIN_INNER_FAILED,
	//已退出登录
	LOGIN_OUT
}
