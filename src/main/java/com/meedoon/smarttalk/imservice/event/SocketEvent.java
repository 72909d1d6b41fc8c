package com.meedoon.smarttalk.imservice.event;

/**
 * 与消息服务器的连接事件，经 EventBus 发出
 */
public enum SocketEvent {
	//取不到消息服务器地址
	REQ_MSG_SERVER_ADDRS_FAILED,
	//连不上消息服务器
	CONNECT_MSG_SERVER_FAILED
}
