/*
 * A title-less Dialog whose window sits at the bottom of the screen; its content is left to
 * whoever uses it.
 */
package com.minerex.bosshelper.widget.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

/**
 * 从底部弹出的选项菜单（MineFragment 只声明了这个类型的字段）
 */
public class ActionSheet extends Dialog {
	public ActionSheet(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setGravity(Gravity.BOTTOM);
	}
}
