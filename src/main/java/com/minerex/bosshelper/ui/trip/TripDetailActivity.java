package com.minerex.bosshelper.ui.trip;

import android.os.Bundle;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;

/**
 * 出差详情：显示报表传来的出差单号 "ID" 与审核状态 "State"（0 已通过 1 驳回 2 待审核）。"LeftText" 为返回按钮文字
 */
public class TripDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_detail);
		initNavigationBar();
		int state = getIntent().getIntExtra("State", -1);
		String stateStr = state == 0 ? "已通过" : state == 1 ? "驳回" : state == 2 ? "待审核" : "";
		((TextView) findViewById(R.id.trip_detail_tv)).setText("出差单号：" + getIntent().getIntExtra("ID", 0)
				+ "\n审核状态：" + stateStr);
	}
}
