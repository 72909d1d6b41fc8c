/*
 * Like UploadPic, but the result carries two strings.
 */
package com.minerex.bosshelper.network;

/**
 * 原图上传结果回调：服务器返回的两个地址
 */
public interface UploadPic2 {
	void onUploadFinish(boolean isSuccess, String result1, String result2);
}
