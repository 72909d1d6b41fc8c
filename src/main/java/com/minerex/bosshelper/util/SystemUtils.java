/*
 * Tells whether a package is installed by gathering the names of all installed packages and
 * testing for an exact, case-sensitive match.
 */
package com.minerex.bosshelper.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统函数
 *
 */
public class SystemUtils {
    //检测手机是否安装APP
	public static boolean isAvilible(Context context, String packageName) {
		//获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		//获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		//用于存储所有已安装程序的包名
		List<String> pName = new ArrayList<String>();
		//从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			// A null package list leaves the name list empty, so the method returns false.
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
		return pName.contains(packageName);
	}
}
