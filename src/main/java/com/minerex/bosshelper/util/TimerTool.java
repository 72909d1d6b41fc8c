package com.minerex.bosshelper.util;

/**
 * 时间工具，时间戳以秒为单位
 */
public class TimerTool {
	//当前时间戳
	public static int GetCurrentTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
