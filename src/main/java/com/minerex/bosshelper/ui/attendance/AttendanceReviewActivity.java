package com.minerex.bosshelper.ui.attendance;

import android.os.Bundle;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.widget.NavigationBar;

/**
 * 考勤审核（考勤管理中的一行）。"LeftText" 为返回按钮文字
 */
public class AttendanceReviewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_plain);
		NavigationBar navigationBar = initNavigationBar();
		navigationBar.getTv_title().setText("考勤审核");
	}
}
