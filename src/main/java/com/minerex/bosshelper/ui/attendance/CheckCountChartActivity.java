/*
 * Shows how many staff fall into each check result on one day, and lists the names behind a count
 * when it is tapped. load records the day, updates its label and starts a thread that posts
 * queryCheckCountByDay. That thread collects the name of every entry in five arrays, and the
 * handler turns them into count lines in the order shared by KEYS and LABELS. The person list is
 * emptied on every load and filled only when a count line is tapped.
 */
package com.minerex.bosshelper.ui.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.base.SelectTimeDialogActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.TimerTool;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤统计（考勤管理中的一行）：所选日期（默认今天，点击日期选择）准时、迟到、早退、未打卡、地点异常的人数（queryCheckCountByDay），
 * 点击一项在下方列出其人员。"LeftText" 为返回按钮文字
 */
public class CheckCountChartActivity extends BaseActivity {
	private static final int REQ_GET_DAY = 1;
	private static final int MSG_GET_COUNT = 1;
	/**
	 * KEYS and LABELS are parallel arrays: index i of one names a JSON array and index i of the
	 * other names its label, so both must keep the same length and order.
	 */
	private static final String[] KEYS = {"onTimeList", "lateList", "earlyList", "notCheckedList", "notInPlaceList"};
	private static final String[] LABELS = {"准时", "迟到", "早退", "未打卡", "地点异常"};
	private TextView dayTv;
	private int day;
	/** Names of the people of each count, in the order of KEYS. */
	private List<List<String>> people = new ArrayList<List<String>>();
	/**
	 * Backing list of the count adapter, with one line per label; for example, 迟到：2人 when lateList
	 * has two entries.
	 */
	private List<String> counts = new ArrayList<String>();
	/**
	 * Backing list of the person adapter. The adapters hold these same list objects, so both lists
	 * are cleared and refilled, never replaced.
	 */
	private List<String> shownPeople = new ArrayList<String>();
	private ArrayAdapter<String> countAdapter, personAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_count_chart);
		initNavigationBar();
		dayTv = (TextView) findViewById(R.id.check_day_tv);
		dayTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckCountChartActivity.this, SelectTimeDialogActivity.class);
				// The picker opens on the day currently shown and returns a date only.
				intent.putExtra("time", day);
				intent.putExtra("OnlyDate", true);
				startActivityForResult(intent, REQ_GET_DAY);
			}
		});
		ListView countListView = (ListView) findViewById(R.id.listview);
		countAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, counts);
		countListView.setAdapter(countAdapter);
		countListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				shownPeople.clear();
				// Position i in the count list matches people.get(i), because both follow the KEYS
				// order. Before the first load, counts is empty, so there is nothing to tap.
				shownPeople.addAll(people.get(position));
				personAdapter.notifyDataSetChanged();
			}
		});
		personAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, shownPeople);
		((ListView) findViewById(R.id.person_listview)).setAdapter(personAdapter);
		// Starts on the beginning of today as given by TimerTool.
		load(TimerTool.GetTodayBegin());
	}

	private void load(int day) {
		// The day is kept so the picker opens on it, and so a picker result without TimeInt falls
		// back to it.
		this.day = day;
		dayTv.setText(TimerTool.ConverTimeStamp5(day));
		new GetCheckCountThread(day).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without RESULT_OK, for example when the picker is cancelled, the current day stays.
		if (requestCode == REQ_GET_DAY && resultCode == RESULT_OK)
			load(data.getIntExtra("TimeInt", day));
	}

	BaseHandler handler = new BaseHandler(this) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_GET_COUNT) {
				// Unlike counts and shownPeople, people is replaced outright, which works because
				// no adapter holds it.
				people = (List<List<String>>) msg.obj;
				counts.clear();
				for (int i = 0; i < LABELS.length; i++)
					counts.add(LABELS[i] + "：" + people.get(i).size() + "人");
				countAdapter.notifyDataSetChanged();
				// The names from the previous load are cleared so they do not appear under the new
				// counts.
				shownPeople.clear();
				personAdapter.notifyDataSetChanged();
			}
		}
	};

	/** The day's people by check result. */
	private class GetCheckCountThread extends Thread {
		private int day;

		GetCheckCountThread(int day) {
			this.day = day;
		}

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The day's timestamp is sent as a decimal string.
			params.add(new BasicNameValuePair("time", day + ""));
			String rlt = VagiHttpPost.sendMessage("queryCheckCountByDay", params);
			if (rlt.isEmpty())
				return;
			ActionResult actionResult = new ActionResult(rlt, "");
			if (actionResult.isActionSucess()) {
				try {
					List<List<String>> result = new ArrayList<List<String>>();
					// A missing array, or an entry without a name, throws JSONException, and the
					// whole load then reports MSG_DATA_ERROR.
					for (String key : KEYS) {
						JSONArray list = actionResult.getJsonObject().getJSONArray(key);
						List<String> names = new ArrayList<String>();
						for (int i = 0; i < list.length(); i++)
							names.add(list.getJSONObject(i).getString("name"));
						result.add(names);
					}
					handler.sendMessage(handler.obtainMessage(MSG_GET_COUNT, result));
				} catch (JSONException e) {
					handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
				}
			} else {
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}
}
