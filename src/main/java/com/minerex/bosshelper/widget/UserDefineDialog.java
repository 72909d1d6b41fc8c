/*
 * A waiting dialog that only the static show method can create. The constructor sets up a
 * title-less window with a transparent background and the widget_user_define_dialog layout.
 * setText then fills or hides the title and message rows.
 */
package com.minerex.bosshelper.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.minerex.bosshelper.R;

/**
 * 等待对话框：转圈加标题和提示文字（为空的不显示），如 "登录中..."
 */
public class UserDefineDialog extends Dialog {

	private UserDefineDialog(Context context, String title, String message) {
		super(context);
		// This must come before setContentView, because a window refuses feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_user_define_dialog);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside the dialog do not close it, but the back key still can, since a Dialog
		// stays cancelable by default.
		setCanceledOnTouchOutside(false);
		setText((TextView) findViewById(R.id.user_define_dialog_title), title);
		setText((TextView) findViewById(R.id.user_define_dialog_message), message);
	}

	//创建并显示
	public static UserDefineDialog show(Context context, String title, String message) {
		UserDefineDialog dialog = new UserDefineDialog(context, title, message);
		dialog.show();
		return dialog;
	}

	private static void setText(TextView textView, String text) {
		if (text == null || text.length() == 0) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
	}
}
