package com.minerex.bosshelper.ui.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.NavigationBar;

/**
 * 打卡记录表（"IsSelfRecord" 为 true 时为本人的记录）。右上按钮打开 CheckRecordFilterActivity，
 * 返回的筛选条件（"startTime"、"endTime"，-1 为不限；"searchType" 0 全部 1 正常 2 异常）显示在页面上
 */
public class CheckRecordTableActivity extends BaseActivity {
	private static final int REQ_FILTER = 1;
	private TextView filterTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_record_table);
		NavigationBar navigationBar = initNavigationBar();
		if (getIntent().getBooleanExtra("IsSelfRecord", false))
			navigationBar.getTv_title().setText("我的打卡记录");
		navigationBar.getBtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(CheckRecordTableActivity.this, CheckRecordFilterActivity.class), REQ_FILTER);
			}
		});
		filterTv = (TextView) findViewById(R.id.check_record_filter_tv);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_FILTER && resultCode == RESULT_OK) {
			int startTime = data.getIntExtra("startTime", -1);
			int endTime = data.getIntExtra("endTime", -1);
			int searchType = data.getIntExtra("searchType", 0);
			String[] types = {"全部", "正常", "异常"};
			filterTv.setText((startTime == -1 ? "不限" : TimerTool.ConverTimeStamp5(startTime)) + " 至 "
					+ (endTime == -1 ? "不限" : TimerTool.ConverTimeStamp5(endTime)) + "，"
					+ (searchType >= 0 && searchType < types.length ? types[searchType] : ""));
		}
	}
}
