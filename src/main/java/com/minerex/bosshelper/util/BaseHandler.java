package com.minerex.bosshelper.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.minerex.bosshelper.widget.CustomToast;

/**
 * 主线程 Handler：统一提示各页面共用的失败消息，子类先调用 super.handleMessage 再处理自己的消息
 */
public class BaseHandler extends Handler {
	public static final int MSG_NETWORK_ERROR = 2000002;//服务器无应答
	public static final int MSG_GET_DATA_FAILED = 2000004;//获取数据失败
	public static final int MSG_ACTION_FAILED = 2000007;//操作失败
	public static final int MSG_DATA_ERROR = 2000008;//数据解析出错
	public static final int MSG_DATA_RELEVANCE = 2000011;//数据存在关联

	private final Context context;

	public BaseHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		String text = null;
		switch (msg.what) {
			case MSG_NETWORK_ERROR:
				text = "网络不通，请稍后再试！";
				break;
			case MSG_GET_DATA_FAILED:
				text = "获取数据失败，请稍后再试！";
				break;
			case MSG_ACTION_FAILED:
				text = "操作失败，请稍后再试！";
				break;
			case MSG_DATA_ERROR:
				text = "数据解析失败，请重试！";
				break;
			case MSG_DATA_RELEVANCE:
				text = "该数据存在关联记录，无法操作！";
				break;
			default:
				break;
		}
		if (text != null && context != null)
			CustomToast.makeText(context, text, 1500).show();
	}
}
