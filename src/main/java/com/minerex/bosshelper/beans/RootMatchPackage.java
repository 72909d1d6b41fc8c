package com.minerex.bosshelper.beans;

/**
 * 判断 root 用的安装包（queryRootMatchPackageList 应答 "rootMatchPackageList" 的一项）
 */
public class RootMatchPackage {
	private String packageName;

	public String getPackageName() { return packageName; }
}
