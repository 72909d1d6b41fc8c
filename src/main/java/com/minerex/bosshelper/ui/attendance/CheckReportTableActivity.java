/*
 * Picks a month and a staff member, then opens one of four report screens for them. monthsBack,
 * userID and userName hold the choice. The month row, and the staff row when authority 30101 is
 * granted, open SingleSelectDialogActivity, and onActivityResult stores the "item_id" and
 * "item_name" it returns. A tap on the staff row first fetches the staff list on a worker thread,
 * and the handler turns that list into select items. A tap on a report row turns monthsBack into
 * start and end timestamps in seconds and passes them, with the user, to that report's screen.
 */
package com.minerex.bosshelper.ui.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.SelectItem;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.base.SingleSelectDialogActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.RoleAuthorityManger;
import com.minerex.bosshelper.util.TimerTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 考勤报表：所选月份（默认本月，本月截至现在）与所选人员（默认登录人员；有 30101 查看员工考勤的权限时可选员工）的
 * 每日考勤、加班、出差、请假报表。各报表页收到 "UserID"、"StartTime"、"EndTime"（int）与 "UserName"
 */
public class CheckReportTableActivity extends BaseActivity {
	/**
	 * Request codes that tell onActivityResult which of the two selections has returned.
	 */
	private static final int REQ_SELECT_MONTH = 1;
	private static final int REQ_SELECT_STAFF = 2;
	private static final int MSG_GET_STAFF = 1;
	private TextView monthTv, staffTv;
	/** Months back from this one: 0 is this month. */
	private int monthsBack = 0;
	private int userID;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_report_table);
		initNavigationBar();
		// Integer.parseInt throws if the stored user id is not a decimal int; the report screens
		// receive the id as an int.
		userID = Integer.parseInt(GlobalConfig.USERBEAN_INFO.getUserId());
		userName = GlobalConfig.USERBEAN_INFO.getName();
		monthTv = (TextView) findViewById(R.id.report_month_tv);
		staffTv = (TextView) findViewById(R.id.report_staff_tv);
		monthTv.setText(monthName(0));
		staffTv.setText(userName);
		monthTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<SelectItem> items = new ArrayList<SelectItem>();
				// Each item id is a number of months back, so item 0 is this month and item 11 is
				// eleven months earlier. onActivityResult stores that id as monthsBack.
				for (int i = 0; i < 12; i++) {
					SelectItem item = new SelectItem();
					item.setItem_id(i);
					item.setItem_name(monthName(i));
					items.add(item);
				}
				select("选择月份", items, REQ_SELECT_MONTH);
			}
		});
		List<Integer> authorityIds = new ArrayList<Integer>();
		authorityIds.add(30101);
		// Without the authority the staff row is hidden, so every report is for the logged-in
		// user.
		if (RoleAuthorityManger.getInstance().isAuthorized(this, authorityIds)) {
			staffTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is fetched again on every tap, and the chooser opens only when the
					// fetch succeeds.
					new GetStaffThread().start();
				}
			});
		} else {
			findViewById(R.id.report_staff_row).setVisibility(View.GONE);
		}
		openOnClick(R.id.report_table_row, CheckReportPersonTableActivity.class);
		openOnClick(R.id.report_overtime_row, CheckReportPersonOvertimeActivity.class);
		openOnClick(R.id.report_trip_row, CheckReportPersonTripActivity.class);
		openOnClick(R.id.report_vacation_row, CheckReportPersonVacationActivity.class);
	}

	/** Day 1, 00:00 of the month the given number of months back. */
	private static Calendar monthStart(int back) {
		Calendar monthStart = Calendar.getInstance();
		// The day is set to 1 before the month is moved, so going back from a 31st cannot clamp to
		// a shorter month's last day, and the result is always the first day of a month.
		monthStart.set(Calendar.DAY_OF_MONTH, 1);
		monthStart.set(Calendar.HOUR_OF_DAY, 0);
		monthStart.set(Calendar.MINUTE, 0);
		monthStart.set(Calendar.SECOND, 0);
		monthStart.set(Calendar.MILLISECOND, 0);
		// A negative back moves forward: monthStart(-1) is the first day of next month.
		monthStart.add(Calendar.MONTH, -back);
		return monthStart;
	}

	private static String monthName(int back) {
		Calendar month = monthStart(back);
		return month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月";
	}

	private void select(String title, ArrayList<SelectItem> items, int requestCode) {
		Intent intent = new Intent(this, SingleSelectDialogActivity.class);
		intent.putExtra("Title", title);
		intent.putExtra("SelectItems", items);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection keeps the current month and staff member.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == REQ_SELECT_MONTH) {
			monthsBack = data.getIntExtra("item_id", 0);
			monthTv.setText(data.getStringExtra("item_name"));
		} else if (requestCode == REQ_SELECT_STAFF) {
			// A missing "item_id" keeps the current userID, while userName is taken exactly as
			// returned.
			userID = data.getIntExtra("item_id", userID);
			userName = data.getStringExtra("item_name");
			staffTv.setText(userName);
		}
	}

	private void openOnClick(int rowId, final Class<?> screen) {
		findViewById(rowId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar monthStart = monthStart(monthsBack);
				// This is the start of the month after the selected one. One second before it is
				// the last second of the selected month, which past months use as EndTime.
				Calendar nextMonth = monthStart(monthsBack - 1);
				Intent intent = new Intent(CheckReportTableActivity.this, screen);
				intent.putExtra("UserID", userID);
				// Times go to the report screens as int seconds since the epoch: the Calendar's
				// milliseconds divided by 1000.
				intent.putExtra("StartTime", (int) (monthStart.getTimeInMillis() / 1000));
				// 本月截至现在，以前的月份到月底
				intent.putExtra("EndTime", monthsBack == 0 ? TimerTool.GetCurrentTime() : (int) (nextMonth.getTimeInMillis() / 1000) - 1);
				intent.putExtra("UserName", userName);
				startActivity(intent);
			}
		});
	}

	BaseHandler handler = new BaseHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_GET_STAFF) {
				// msg.obj is the RecordList array that GetStaffThread attaches to the message.
				JSONArray list = (JSONArray) msg.obj;
				ArrayList<SelectItem> items = new ArrayList<SelectItem>();
				for (int i = 0; i < list.length(); i++) {
					SelectItem item = new SelectItem();
					// optInt and optString give 0 and "" for a missing field, so such a person
					// still appears in the chooser.
					item.setItem_id(list.optJSONObject(i).optInt("userID"));
					item.setItem_name(list.optJSONObject(i).optString("name"));
					items.add(item);
				}
				select("选择人员", items, REQ_SELECT_STAFF);
			}
		}
	};

	/** The company's staff, as the work time screen loads them (GetAllUserWorkTime). */
	private class GetStaffThread extends Thread {
		@Override
		public void run() {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("CompanyID", GlobalConfig.USERBEAN_INFO.getCompanyID()));
			String result = VagiHttpPost.sendMessage("GetAllUserWorkTime", params);
			// An empty reply is reported as a network error. A failed action and a missing
			// RecordList each send their own BaseHandler code.
			if (result.isEmpty()) {
				handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
				return;
			}
			ActionResult actionResult = new ActionResult(result);
			if (actionResult.isActionSucess()) {
				try {
					handler.obtainMessage(MSG_GET_STAFF, actionResult.getJsonObject().getJSONArray("RecordList")).sendToTarget();
				} catch (JSONException e) {
					handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
				}
			} else {
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}
}
