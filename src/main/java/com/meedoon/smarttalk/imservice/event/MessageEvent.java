package com.meedoon.smarttalk.imservice.event;

/**
 * 消息服务器送来的消息事件，经 EventBus 发出
 */
public enum MessageEvent {
	//收到一条消息
	MSG_RECEIVED
}
