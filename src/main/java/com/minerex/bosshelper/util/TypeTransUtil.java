/*
 * Splits an int into four bytes, most significant first: 0x01020304 gives {1, 2, 3, 4} and -1
 * gives four 0xFF bytes.
 */
package com.minerex.bosshelper.util;

/**
 * 基本类型与字节数组的转换，网络字节序（高位在前）
 */
public class TypeTransUtil {
	//int 转为 4 字节，高位在前
	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (value >>> 24);
		bytes[1] = (byte) (value >>> 16);
		bytes[2] = (byte) (value >>> 8);
		bytes[3] = (byte) value;
		return bytes;
	}
}
