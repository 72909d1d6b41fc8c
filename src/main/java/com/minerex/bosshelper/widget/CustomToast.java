/*
 * Shows a Toast whose view is the widget_custom_toast layout holding the given text. makeText
 * builds it; show and show2 set the text view to one line or to unlimited lines, then show it.
 */
package com.minerex.bosshelper.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.minerex.bosshelper.R;

/**
 * 提示信息：show() 单行显示，show2() 多行显示长文字
 */
public class CustomToast {
	private final Toast toast;
	private final TextView textView;

	private CustomToast(Context context, String text, int duration) {
		toast = Toast.makeText(context, text, duration);
		View view = LayoutInflater.from(context).inflate(R.layout.widget_custom_toast, null);
		textView = (TextView) view.findViewById(R.id.custom_toast_text);
		textView.setText(text);
		toast.setView(view);
	}

	//ms 为显示时长（毫秒），超过 2 秒按长时显示
	public static CustomToast makeText(Context context, String text, int ms) {
		// Only a duration above 2000 counts as long: 3000 gives LENGTH_LONG and 2000 gives
		// LENGTH_SHORT.
		return new CustomToast(context, text, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	public void show() {
		textView.setSingleLine(true);
		toast.show();
	}

	public void show2() {
		textView.setSingleLine(false);
		textView.setMaxLines(Integer.MAX_VALUE);
		toast.show();
	}
}
