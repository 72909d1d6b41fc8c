/*
 * Read-only view of one task passed in the "MissionDetail" extra. It fills the type, content and
 * executor labels, then either the record with its formatted time or a no-record placeholder.
 */
package com.minerex.bosshelper.ui.task;

import android.os.Bundle;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.MissionBean;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TimerTool;

/**
 * 查看任务记录（只读）：任务（"MissionDetail"）的类型、内容、执行人和记录
 */
public class TaskRecordInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_record_info);
		initNavigationBar();

		MissionBean mission = (MissionBean) getIntent().getSerializableExtra("MissionDetail");
		// Without the extra there is nothing to show, so the screen closes at once.
		if (mission == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.task_type_tv)).setText(mission.getTaskType());
		((TextView) findViewById(R.id.task_content_tv)).setText(mission.getTask());
		((TextView) findViewById(R.id.work_name_tv)).setText(mission.getWorkName());
		TextView recordTv = (TextView) findViewById(R.id.record_tv);
		TextView recordTimeTv = (TextView) findViewById(R.id.record_time_tv);
		// An empty record shows a placeholder and leaves the time label unset, since there is no
		// record time to format.
		if (StringUtils.isStrEmpty(mission.getRecord())) {
			recordTv.setText("暂无记录");
		} else {
			recordTv.setText(mission.getRecord());
			recordTimeTv.setText(TimerTool.ConverTimeStamp(mission.getRecordTime()));
		}
	}
}
