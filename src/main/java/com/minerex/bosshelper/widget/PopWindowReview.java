package com.minerex.bosshelper.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.minerex.bosshelper.R;

/**
 * 审核弹出框：通过（R.id.passbn_pop）、驳回（R.id.rejectbn_pop），点击交给调用者的监听；点外面或返回键关闭。
 * 包装一个 PopupWindow 而不继承它：调用者传入 findViewById(...) 的结果，PopupWindow 另有 IBinder 的
 * showAtLocation 重载，会使这样的调用有歧义
 */
public class PopWindowReview {
	private final PopupWindow popupWindow;

	public PopWindowReview(Activity context, View.OnClickListener itemsOnClick) {
		View view = context.getLayoutInflater().inflate(R.layout.pop_window_review, null);
		view.findViewById(R.id.passbn_pop).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.rejectbn_pop).setOnClickListener(itemsOnClick);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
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
