/*
 * Describes one H5 hotfix package. Only localPath has a setter, so the other fields come from
 * deserialization. HotfixReceiver keeps a stored config only while localPath names an existing
 * file and the version is newer than the installed one.
 */
package com.minerex.bosshelper.beans;

/**
 * H5 热更新包：version1/version2 为包的版本号，path 为下载地址，checkcode 为包文件的 MD5，
 * isForce 为 1 时必须更新，localPath 为下载后的本地文件
 */
public class H5HotfixConfig {
	private int version1;
	private int version2;
	private String path;
	private String checkcode;
	private int isForce;
	private String updateContent;
	private String localPath;

	public int getVersion1() { return version1; }
	public int getVersion2() { return version2; }
	public String getPath() { return path; }
	public String getCheckcode() { return checkcode; }
	public int getIsForce() { return isForce; }
	public String getUpdateContent() { return updateContent; }
	public String getLocalPath() { return localPath; }
	public void setLocalPath(String localPath) { this.localPath = localPath; }
}
