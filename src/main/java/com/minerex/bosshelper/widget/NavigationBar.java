/*
 * A title bar meant to be declared in XML. The constructor inflates widget_navigation_bar into the
 * bar itself, sets the bar colour, and reads navTitle and rightText from the layout attributes.
 * Pages reach the two buttons and the title through the getters, to set their own clicks and text.
 */
package com.minerex.bosshelper.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minerex.bosshelper.R;

/**
 * 页面顶部导航栏：左侧 "返回" 按钮、居中标题、右侧按钮（设置了 app:rightText 才显示）。
 * 按钮的点击由页面自己设置。
 */
public class NavigationBar extends RelativeLayout {
	private final Button btn_left;
	private final Button btn_right;
	private final TextView tv_title;

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_navigation_bar, this, true);
		setBackgroundColor(getResources().getColor(R.color.widget_navigation_bar_bg));
		btn_left = (Button) findViewById(R.id.nav_btn_left);
		btn_right = (Button) findViewById(R.id.nav_btn_right);
		tv_title = (TextView) findViewById(R.id.nav_tv_title);

		// Both strings are copied out before recycle, so the TypedArray can be released before
		// they are used.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationBar);
		String title = a.getString(R.styleable.NavigationBar_navTitle);
		String rightText = a.getString(R.styleable.NavigationBar_rightText);
		a.recycle();
		if (title != null)
			tv_title.setText(title);
		// An empty or missing rightText leaves the right button as the layout declares it.
		if (rightText != null && rightText.length() > 0) {
			btn_right.setText(rightText);
			btn_right.setVisibility(View.VISIBLE);
		}
	}

	public Button getBtn_left() {
		return btn_left;
	}

	public Button getBtn_right() {
		return btn_right;
	}

	public TextView getTv_title() {
		return tv_title;
	}
}
