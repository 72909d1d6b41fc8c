package com.minerex.bosshelper.ui.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.TimerTool;

import java.util.Calendar;

/**
 * 考勤报表：登录人员本月（1 日零点至今）的每日考勤、加班、出差、请假报表。
 * 各报表页收到 "UserID"、"StartTime"、"EndTime"（int）与 "UserName"
 */
public class CheckReportTableActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_report_table);
		initNavigationBar();
		openOnClick(R.id.report_table_row, CheckReportPersonTableActivity.class);
		openOnClick(R.id.report_overtime_row, CheckReportPersonOvertimeActivity.class);
		openOnClick(R.id.report_trip_row, CheckReportPersonTripActivity.class);
		openOnClick(R.id.report_vacation_row, CheckReportPersonVacationActivity.class);
	}

	private void openOnClick(int rowId, final Class<?> screen) {
		findViewById(rowId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar monthStart = Calendar.getInstance();
				monthStart.set(Calendar.DAY_OF_MONTH, 1);
				monthStart.set(Calendar.HOUR_OF_DAY, 0);
				monthStart.set(Calendar.MINUTE, 0);
				monthStart.set(Calendar.SECOND, 0);
				monthStart.set(Calendar.MILLISECOND, 0);
				Intent intent = new Intent(CheckReportTableActivity.this, screen);
				intent.putExtra("UserID", Integer.parseInt(GlobalConfig.USERBEAN_INFO.getUserId()));
				intent.putExtra("StartTime", (int) (monthStart.getTimeInMillis() / 1000));
				intent.putExtra("EndTime", TimerTool.GetCurrentTime());
				intent.putExtra("UserName", GlobalConfig.USERBEAN_INFO.getName());
				startActivity(intent);
			}
		});
	}
}
