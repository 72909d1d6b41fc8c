/*
 * Callback reporting whether an image upload succeeded, with one result string.
 */
package com.minerex.bosshelper.network;

/**
 * 图片上传结果回调
 */
public interface UploadPic {
	void onUploadFinish(boolean isSuccess, String result);
}
