package com.minerex.bosshelper.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.MissionBean;
import com.minerex.bosshelper.beans.MissionRecordBean;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;

/**
 * 填写或编辑任务记录：显示任务（"MissionDetail"）和它的记录，提交后以 RESULT_OK 返回
 * "MissionRecordBean"（任务记录 ID），调用者据此重新查询
 */
public class UpdateTaskRecordActivity extends BaseActivity {
	private MissionBean mission;
	private EditText recordEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_task_record);
		NavigationBar navigationBar = initNavigationBar();

		mission = (MissionBean) getIntent().getSerializableExtra("MissionDetail");
		if (mission == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.task_content_tv)).setText(mission.getTask());
		recordEt = (EditText) findViewById(R.id.record_et);
		if (!StringUtils.isStrEmpty(mission.getRecord())) {
			recordEt.setText(mission.getRecord());
		}

		Button btn_right = navigationBar.getBtn_right();
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isStrEmpty(recordEt.getText().toString().trim())) {
					CustomToast.makeText(UpdateTaskRecordActivity.this, "任务记录不能为空", 1500).show();
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("MissionRecordBean", new MissionRecordBean(String.valueOf(mission.getID())));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
