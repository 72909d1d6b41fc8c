package com.meedoon.smarttalk.config;

/**
 * 消息服务器相关地址
 */
public class UrlConstant {
	/**
	 * HTTP address that answers the message server's host and port (JSON with "code" 0). It is a
	 * setting, not a fixed address: it comes from the system property "bosshelper.msgUrl" and is
	 * empty when that is unset.
	 */
	public static String ACCESS_MSG_ADDRESS = System.getProperty("bosshelper.msgUrl", "");
}
