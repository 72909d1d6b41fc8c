package com.minerex.bosshelper.util;

/**
 * 微信授权的状态
 */
public class WeiXinUtil {
	//发起授权的用途：0 为 H5 页面取授权码（WXEntryActivity 保存并广播 com.smartwork.weixincode.h5）；null 为未发起
	public static Integer weiXinCodeType;
}
