/*
 * Lets the user set one on-duty and one off-duty time for every employee in
 * CheckTimeSelectUserActivity.idList; the size of that list is shown when the screen opens. save
 * checks both HH:mm fields and joins the ids with commas. It then posts the ids and the two times,
 * as minutes of the day, to UpdateUserWorkTime on a background thread. The reply becomes a handler
 * message, and only the success message shows a toast, returns RESULT_OK and closes the screen.
 */
package com.minerex.bosshelper.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.UserDefineDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置员工考勤时间：对 CheckTimeSelectUserActivity.idList 中的员工，以 UpdateUserWorkTime 保存上、下班时间
 * （HH:mm，存为一天中的分钟数），成功后返回 RESULT_OK。"LeftText" 为返回按钮文字
 */
public class UserCheckTimeSettingActivity extends BaseActivity {
	/**
	 * Message code for a saved result; network and action failures use BaseHandler's codes and are
	 * handled by its handleMessage.
	 */
	private static final int MSG_SAVE_SUCCESS = 1;
	private EditText ondutyEt;
	private EditText offworkEt;
	/**
	 * Kept in a field so onDestroy can close the progress dialog if the screen goes away during a
	 * request.
	 */
	private UserDefineDialog dialog;

	private final BaseHandler handler = new BaseHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Failure codes were already handled by the BaseHandler call above, so only success is
			// handled here.
			if (msg.what == MSG_SAVE_SUCCESS) {
				CustomToast.makeText(UserCheckTimeSettingActivity.this, "保存成功", 1500).show();
				setResult(RESULT_OK, new Intent());
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_check_time_setting);
		NavigationBar navigationBar = initNavigationBar();
		navigationBar.getBtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		((TextView) findViewById(R.id.user_time_count_tv)).setText("已选择 " + CheckTimeSelectUserActivity.idList.size() + " 人");
		ondutyEt = (EditText) findViewById(R.id.user_time_onduty_et);
		offworkEt = (EditText) findViewById(R.id.user_time_offwork_et);
	}

	//HH:mm 转为分钟数，格式不对为 -1
	private static int toMinutes(String text) {
		// Turns "H:mm" into minutes since midnight, e.g. "08:30" gives 8*60+30 = 510 and "17:45"
		// gives 1065. Text with no colon makes parts[1] throw, and non-digits throw
		// NumberFormatException; both are caught and give -1. "8:30:00" parses but fails the
		// length check, and "24:00" or "9:60" fail the range check, so they also give -1.
		String[] parts = text.trim().split(":");
		try {
			int hour = Integer.parseInt(parts[0]);
			int minute = Integer.parseInt(parts[1]);
			if (parts.length == 2 && hour >= 0 && hour < 24 && minute >= 0 && minute < 60)
				return hour * 60 + minute;
		} catch (RuntimeException e) {
			return -1;
		}
		return -1;
	}

	private void save() {
		final int onduty = toMinutes(ondutyEt.getText().toString());
		final int offwork = toMinutes(offworkEt.getText().toString());
		// A negative value can only be toMinutes' -1, so this is the format check for both fields.
		if (onduty < 0 || offwork < 0) {
			CustomToast.makeText(this, "请按 HH:mm 填写上下班时间", 1500).show();
			return;
		}
		// Both times fall within one day, so off-duty must be strictly later: 510 to 1065 passes,
		// while equal times or an overnight shift are refused.
		if (offwork <= onduty) {
			CustomToast.makeText(this, "下班时间须晚于上班时间", 1500).show();
			return;
		}
		// Joins the ids with commas and no trailing comma, e.g. [3, 7, 12] gives "3,7,12"; an
		// empty list gives an empty string.
		StringBuilder ids = new StringBuilder();
		for (Object id : CheckTimeSelectUserActivity.idList) {
			if (ids.length() > 0)
				ids.append(',');
			ids.append(id);
		}
		final String userIds = ids.toString();
		dialog = UserDefineDialog.show(this, "", "保存中...");
		// The dialog cannot be cancelled, so the user waits for the reply instead of starting a
		// second save.
		dialog.setCancelable(false);
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("UserIDs", userIds));
				params.add(new BasicNameValuePair("Onduty", "" + onduty));
				params.add(new BasicNameValuePair("OffWork", "" + offwork));
				String result = VagiHttpPost.sendMessage("UpdateUserWorkTime", params);
				dialog.dismiss();
				// An empty reply counts as a network error; a non-empty one is judged by
				// ActionResult.
				if (result.isEmpty())
					handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
				else if (new ActionResult(result).isActionSucess())
					handler.sendEmptyMessage(MSG_SAVE_SUCCESS);
				else
					handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null)
			dialog.dismiss();
	}
}
