/*
 * Edits the record of the task passed in "MissionDetail". onCreate shows the task and fills in any
 * existing record. The navigation bar's right button checks the text and starts
 * UpdateTaskRecordThread, which posts the task id and the trimmed record to UpdateTaskRecord and
 * reports to the handler. Only success returns RESULT_OK with a MissionRecordBean built from the
 * task id and closes the screen; errors are left to BaseHandler.
 */
package com.minerex.bosshelper.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.MissionBean;
import com.minerex.bosshelper.beans.MissionRecordBean;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.UserDefineDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 填写或编辑任务记录：显示任务（"MissionDetail"）和它的记录，提交（UpdateTaskRecord）成功后以 RESULT_OK 返回
 * "MissionRecordBean"（任务记录 ID），调用者据此重新查询
 */
public class UpdateTaskRecordActivity extends BaseActivity {
	private MissionBean mission;
	private EditText recordEt;
	private UserDefineDialog dialog;
	/**
	 * Success code; network and action failures use BaseHandler's codes, handled by its
	 * handleMessage.
	 */
	private final int MSG_UPDATE_SUCCESS = 1;

	private BaseHandler handler = new BaseHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_UPDATE_SUCCESS) {
				Intent intent = new Intent();
				// Only the task id goes back, as a string wrapped in MissionRecordBean.
				intent.putExtra("MissionRecordBean", new MissionRecordBean(String.valueOf(mission.getID())));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_task_record);
		NavigationBar navigationBar = initNavigationBar();

		mission = (MissionBean) getIntent().getSerializableExtra("MissionDetail");
		// Without the extra there is no task id to submit, so the screen closes before the button
		// is wired.
		if (mission == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.task_content_tv)).setText(mission.getTask());
		recordEt = (EditText) findViewById(R.id.record_et);
		// An existing record is put into the field for editing; otherwise the field stays empty.
		if (!StringUtils.isStrEmpty(mission.getRecord())) {
			recordEt.setText(mission.getRecord());
		}

		Button btn_right = navigationBar.getBtn_right();
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String record = recordEt.getText().toString().trim();
				// Text of only whitespace trims to empty and is refused before any request is
				// made.
				if (StringUtils.isStrEmpty(record)) {
					CustomToast.makeText(UpdateTaskRecordActivity.this, "任务记录不能为空", 1500).show();
					return;
				}
				// The dialog is stored in the field so the thread can close it when the reply
				// arrives.
				dialog = UserDefineDialog.show(UpdateTaskRecordActivity.this, "", "提交中...");
				new UpdateTaskRecordThread(record).start();
			}
		});
	}

	private class UpdateTaskRecordThread extends Thread {
		/**
		 * The trimmed text captured at tap time, so later edits do not change what is sent.
		 */
		private String record;

		public UpdateTaskRecordThread(String record) {
			this.record = record;
		}

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ID", mission.getID() + ""));
			params.add(new BasicNameValuePair("Record", record));
			String result = VagiHttpPost.sendMessage("UpdateTaskRecord", params);
			dialog.dismiss();
			// An empty reply is reported as a network error; otherwise ActionResult decides
			// success.
			if (result.isEmpty()) {
				handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
				return;
			}
			if (new ActionResult(result, "").isActionSucess()) {
				handler.sendEmptyMessage(MSG_UPDATE_SUCCESS);
			} else {
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}
}
