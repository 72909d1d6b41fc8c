package com.minerex.bosshelper.ui.attendance;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.widget.NavigationBar;

/**
 * 考勤统计（考勤管理中的一行）。"LeftText" 为返回按钮文字
 */
public class CheckCountChartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_plain);
		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		navigationBar.getTv_title().setText("考勤统计");
		Button leftButton = navigationBar.getBtn_left();
		String leftText = getIntent().getStringExtra("LeftText");
		if (!StringUtils.isStrEmpty(leftText))
			leftButton.setText(leftText);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
