/*
 * Lists every staff member returned by queryStaffCheckRecordList for a chosen day, with that
 * person's check records as children, and opens a tapped record on the map detail screen. load
 * records the day, updates its label and starts a thread that sends the day as both start and end
 * time. That thread parses staffList with Gson and stores the result in tempStaffList. The handler
 * then copies it into staffList, which the adapter and click handler read, refreshes the view and
 * expands every group.
 */
package com.minerex.bosshelper.ui.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.CheckRecord;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.base.SelectTimeDialogActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.TimerTool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 员工打卡记录（考勤管理中的一行）：所选日期（默认今天，点击日期选择）各员工及其打卡记录（queryStaffCheckRecordList），
 * 点击一条记录打开 CheckRecordMapDetailActivity。"LeftText" 为返回按钮文字
 */
public class CheckRecordPersonListActivity extends BaseActivity {
	private static final int REQ_GET_DAY = 1;
	private static final int MSG_GET_STAFF = 1;
	private TextView dayTv;
	private ExpandableListView listView;
	private int day;
	/**
	 * Read by the adapter and the click handler on the main thread; only the handler changes it.
	 */
	private List<Staff> staffList = new ArrayList<Staff>();
	/**
	 * Set by the loading thread and copied into staffList by the handler when MSG_GET_STAFF
	 * arrives.
	 */
	private List<Staff> tempStaffList = new ArrayList<Staff>();
	private StaffAdapter adapter;

	/** A member of staff and his check records of the day ("staffList" of the answer). */
	private static class Staff {
		/**
		 * Gson fills both fields from the JSON keys name and checkRecordList, so the field names
		 * must match those keys.
		 */
		String name;
		List<CheckRecord> checkRecordList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_record_person_list);
		initNavigationBar();
		dayTv = (TextView) findViewById(R.id.check_day_tv);
		dayTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckRecordPersonListActivity.this, SelectTimeDialogActivity.class);
				intent.putExtra("time", day);
				intent.putExtra("OnlyDate", true);
				startActivityForResult(intent, REQ_GET_DAY);
			}
		});
		listView = (ExpandableListView) findViewById(R.id.listview);
		adapter = new StaffAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent(CheckRecordPersonListActivity.this, CheckRecordMapDetailActivity.class);
				// The record is passed whole as an extra, and the map detail screen reads it back
				// with getSerializableExtra.
				intent.putExtra("CheckRecord", staffList.get(groupPosition).checkRecordList.get(childPosition));
				intent.putExtra("LeftText", "打卡记录");
				startActivity(intent);
				return false;
			}
		});
		// The first load is the beginning of today as given by TimerTool.
		load(TimerTool.GetTodayBegin());
	}

	private void load(int day) {
		this.day = day;
		dayTv.setText(TimerTool.ConverTimeStamp5(day));
		new GetStaffCheckRecordThread(day).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// TimeInt is the picked day; if it is absent, the current day is loaded again.
		if (requestCode == REQ_GET_DAY && resultCode == RESULT_OK)
			load(data.getIntExtra("TimeInt", day));
	}

	BaseHandler handler = new BaseHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_GET_STAFF) {
				// staffList is cleared and refilled rather than replaced, so the same list object
				// stays in place.
				staffList.clear();
				staffList.addAll(tempStaffList);
				adapter.notifyDataSetChanged();
				// Every staff group is expanded after each load so all records are shown at once.
				for (int i = 0; i < staffList.size(); i++)
					listView.expandGroup(i);
			}
		}
	};

	/** All staff with their records of the day. */
	private class GetStaffCheckRecordThread extends Thread {
		private int day;

		GetStaffCheckRecordThread(int day) {
			this.day = day;
		}

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The same timestamp is sent as both start and end time.
			params.add(new BasicNameValuePair("startTime", day + ""));
			params.add(new BasicNameValuePair("endTime", day + ""));
			String rlt = VagiHttpPost.sendMessage("queryStaffCheckRecordList", params);
			if (rlt.isEmpty())
				return;
			ActionResult actionResult = new ActionResult(rlt, "");
			if (actionResult.isActionSucess()) {
				try {
					// Gson fills the private static Staff class directly from the JSON array
					// string.
					tempStaffList = new Gson().fromJson(actionResult.getJsonObject().getString("staffList"),
							new TypeToken<ArrayList<Staff>>() {}.getType());
					handler.sendEmptyMessage(MSG_GET_STAFF);
				} catch (JSONException e) {
					handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
				}
			} else {
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}

	/**
	 * Group ids and child ids are plain positions; children are a staff member's records in the
	 * order the answer lists them.
	 */
	private class StaffAdapter extends BaseExpandableListAdapter {
		private Context context;

		StaffAdapter(Context context) {
			this.context = context;
		}

		public int getGroupCount() {
			return staffList.size();
		}

		public int getChildrenCount(int groupPosition) {
			return staffList.get(groupPosition).checkRecordList.size();
		}

		public Object getGroup(int groupPosition) {
			return staffList.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return staffList.get(groupPosition).checkRecordList.get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.work_group_view, null);
			// The heading shows the name and the record count; for example, a member with 2
			// records reads name：2条.
			Staff staff = staffList.get(groupPosition);
			((TextView) convertView.findViewById(R.id.groupname_string)).setText(staff.name + "：" + staff.checkRecordList.size() + "条");
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.check_record_item, null);
			// The same bindRecord that fills the map detail page fills each row, using the views
			// of this row layout.
			CheckRecordTableActivity.bindRecord(convertView, staffList.get(groupPosition).checkRecordList.get(childPosition));
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
