/*
 * Wraps a focusable PopupWindow filled from widget_pop_window_review, full width and as tall as
 * its content. Both buttons share the caller's listener, which tells them apart by view id. The
 * three public methods pass straight through to the window.
 */
package com.minerex.bosshelper.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.minerex.bosshelper.R;

/**
 * 审核弹出框：“通过”（R.id.passbn_pop）与“驳回”（R.id.rejectbn_pop）交给调用者的监听；点外面关闭。
 * 包着一个 PopupWindow（不继承它：框架类另有一个隐藏的 showAtLocation(IBinder,...)，与泛型的 findViewById 结果一起调用时会有歧义）
 */
public class PopWindowReview {
	private final PopupWindow popupWindow;

	public PopWindowReview(Activity context, View.OnClickListener listener) {
		View content = LayoutInflater.from(context).inflate(R.layout.widget_pop_window_review, null);
		content.findViewById(R.id.passbn_pop).setOnClickListener(listener);
		content.findViewById(R.id.rejectbn_pop).setOnClickListener(listener);
		// The last argument, true, makes the window take touches and key events while it is shown.
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		// A transparent background, so only the layout's own drawing is visible.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
	}

	public void update() {
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
