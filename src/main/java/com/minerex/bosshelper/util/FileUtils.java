package com.minerex.bosshelper.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {
	//文件或文件夹（含其下全部文件）的字节数
	public static long getFileSize(File file) {
		if (file == null || !file.exists())
			return 0;
		if (file.isFile())
			return file.length();
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	//删除文件夹及其下全部内容
	public static boolean delFolder(String path) {
		File folder = new File(path);
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory())
					delFolder(child.getAbsolutePath());
				else
					child.delete();
			}
		}
		return folder.delete();
	}

	//路径或地址中最后一个 "/" 之后的文件名（含后缀）
	public static String getFileNameWithSuffix(String path) {
		if (path == null)
			return "";
		int end = path.length();
		int query = path.indexOf('?');
		if (query >= 0)
			end = query;
		String name = path.substring(0, end);
		return name.substring(name.lastIndexOf('/') + 1);
	}
}
