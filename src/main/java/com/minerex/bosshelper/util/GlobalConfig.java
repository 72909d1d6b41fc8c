/*
 * Holds app-wide static state and constants, and reads the app's own version from the package
 * manager. The mutable static fields (user ID, logged-in user, unread count, shared Context) start
 * empty and are only filled when some caller assigns them, so readers must handle null or zero.
 * The edition codes, edition names and per-edition update texts are separate constants that line
 * up only by their names. The two version getters look up this package's PackageInfo and turn a
 * null Context or a failed lookup into "" or 0 instead of throwing.
 */
package com.minerex.bosshelper.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.minerex.bosshelper.beans.UserBean;

/**
 * 全局配置
 *
 */
public class GlobalConfig {
	/**
	 * Static and unset until a caller writes it, so it reads null before then.
	 */
	public static String userID;
	/**
	 * Shared by every caller in the process; since it starts null, code that reads it before
	 * assignment must check for null.
	 */
	public static UserBean USERBEAN_INFO = null;//登录人员信息实体变量
	/**
	 * An int static field, so it reads 0 until a caller sets it.
	 */
	public static int unreadAnnouncementCount;//未读公告数
	//区分定版APP SOFTWARE_TYPE_STANDARD：标准版，SOFTWARE_TYPE_LOCATION：定位版，SOFTWARE_TYPE_CONSUMER：快消版，SOFTWARE_TYPE_BUSINESS：商贸版，SOFTWARE_TYPE_PATROL：巡店版，SOFTWARE_TYPE_VEHICLE：车销版
	public static final int SOFTWARE_TYPE_STANDARD = 0;
	/**
	 * The edition codes run from 0 to 5 with no gaps; each matches the *_NAME string with the same
	 * suffix, but nothing in the code links a code to its name.
	 */
	public static final int SOFTWARE_TYPE_LOCATION = 1;
	public static final int SOFTWARE_TYPE_CONSUMER = 2;
	public static final int SOFTWARE_TYPE_BUSINESS = 3;
	public static final int SOFTWARE_TYPE_PATROL = 4;
	public static final int SOFTWARE_TYPE_VEHICLE = 5;
	public static final String SOFTWARE_TYPE_STANDARD_NAME = "标准版";
	public static final String SOFTWARE_TYPE_LOCATION_NAME = "定位版";
	public static final String SOFTWARE_TYPE_CONSUMER_NAME = "快消版";
	public static final String SOFTWARE_TYPE_BUSINESS_NAME = "商贸版";
	public static final String SOFTWARE_TYPE_PATROL_NAME = "巡店版";
	public static final String SOFTWARE_TYPE_VEHICLE_NAME = "车销版";
	//是否为定制版APP
	public static final boolean isCustom = false;
	//定版APP类型标识
	public static final int MARK_TYPE = -1;

	public static final int HotfixVersion1 = 13;//热修复版本号
	public static final int WEB_VERSION = 734;//更新版本号

	public static final String PREFS_NAME = "BossHelperPrefsFile";//偏好设置文件名
	public static final String APP_PREFS_NAME = "AppPrefsFile";//APP偏好设置文件名
	public static final String DEVICE_TOKEN_KEY = "SmartWork_Device_Token_Key";//设备token的存储键
	/**
	 * One static reference shared by all callers; it is null until some caller assigns it.
	 */
	public static Context MAIN_Context;//全局Context
	public static final String JINJI_COMPANY_TOKEN = "SZJJSP";
	public static final String WEI_XIN_APP_ID = "YOUR_WECHAT_APP_ID";
	//角色权限
	public static final int ROLE_ADMINISTRATOR = 0;//管理员身份人员
	/**
	 * Role numbers do not rank authority: the super administrator is 2, the administrator 0 and
	 * the normal user 1, so comparisons such as role > ROLE_NORMAL_USER do not test for higher
	 * rights.
	 */
	public static final int ROLE_NORMAL_USER = 1;//普通身份人员
	public static final int ROLE_SUPER_ADMINISTRATOR = 2;//超级管理员身份人员

	public static final int UPDATE_CONTENT_VERSION = 0;//更新内容版本号
	//各版本的更新内容
	public static final String UPDATE_CONTENT_STANDARD =
			"1-新增非工作时间不接收业务消息提醒的设置项\n2-员工详情增加APP软件版本号显示\n3-登录页面优化\n";//标准版
	public static final String UPDATE_CONTENT_LOCATION =
			"1-新增微信离线提醒功能\n2-新增非工作时间不接收业务消息提醒的设置项\n3-员工详情增加APP软件版本号显示\n4-登录页面优化\n";//定位版
	public static final String UPDATE_CONTENT_CONSUMER =
			"1-新增微信离线提醒功能\n2-新增非工作时间不接收业务消息提醒的设置项\n3-车销功能模块优化\n4-拜访步骤管理新增排序功能\n5-员工详情增加APP软件版本号显示\n6-终端拜访选择客户列表优化\n7-登录页面优化\n";//快消版
	public static final String UPDATE_CONTENT_BUSINESS =
			"1-新增微信离线提醒功能\n2-新增非工作时间不接收业务消息提醒的设置项\n3-员工详情增加APP软件版本号显示\n4-登录页面优化\n";//商贸版
	public static final String UPDATE_CONTENT_PATROL =
			"1-新增微信离线提醒功能\n2-新增非工作时间不接收业务消息提醒的设置项\n3-拜访步骤管理新增排序功能\n4-员工详情增加APP软件版本号显示\n5-终端拜访选择客户列表优化\n6-登录页面优化\n";//巡店版
	public static final String UPDATE_CONTENT_VEHICLE =
			"1-新增微信离线提醒功能\n2-新增非工作时间不接收业务消息提醒的设置项\n3-车销功能模块优化\n4-拜访步骤管理新增排序功能\n5-员工详情增加APP软件版本号显示\n6-终端拜访选择客户列表优化\n7-登录页面优化\n";//车销版

	//获取APP版本信息
	public static String getAppVersion(Context context) {
		// A null Context gives "" rather than a NullPointerException.
		if(context == null)
			return "";
		try {
			// Flag 0 asks for the basic package record only, which is enough for the version
			// fields.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			String version = packageInfo.versionName;
			// A null or empty versionName falls through to "", so callers see the same "" for a
			// null Context, a failed lookup or a missing name.
			if(version != null && version.length() > 0)
				return version;
		}
		catch (Exception ex) {
		}
		return "";
	}
	//获取APP版本号信息
	public static int getAppVersionCode(Context mContext) {
		// 0 stands for "unknown" here, both for a null Context and for a failed lookup.
		if(mContext == null)
			return 0;
		int versionCode = 0;
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			versionCode  = info.versionCode;
		} catch (Exception e) {
			// On failure the stack trace is printed and versionCode keeps its initial 0.
			e.printStackTrace();
		}
		return versionCode;
	}
}
