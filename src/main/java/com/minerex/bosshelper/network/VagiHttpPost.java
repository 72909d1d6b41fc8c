package com.minerex.bosshelper.network;

/**
 * 与服务器的 HTTP 通讯
 */
public class VagiHttpPost {
	//会话 ID，随请求以 JSESSIONID 的 Cookie 发送
	public static String g_sessionId = "";
}
