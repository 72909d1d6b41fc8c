package com.minerex.bosshelper.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;

/**
 * 选择类型："ChooseType" 为 "addVacation" 时列出请假类型（类型号为序号加 1）。点一项返回 RESULT_OK 与
 * "SelectedItem"（类型号）、"SelectName"（类型名）。"LeftText" 为返回按钮文字
 */
public class TypeManagerActivity extends BaseActivity {
	private static final String[] VACATION_TYPES = {"事假", "病假", "年假", "调休", "婚假", "产假", "丧假"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type_manager);
		initNavigationBar();
		final String[] types = "addVacation".equals(getIntent().getStringExtra("ChooseType")) ? VACATION_TYPES : new String[0];
		ListView listView = (ListView) findViewById(R.id.type_manager_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, types));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("SelectedItem", position + 1);
				data.putExtra("SelectName", types[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
