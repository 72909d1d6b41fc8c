/*
 * Lists the logged-in user's check records for a filter and keeps the list in step with that
 * filter. onCreate loads with the filter screen's saved static values, and a result from the
 * filter screen reloads with the returned values. Both paths go through showAndLoad, which labels
 * the filter and starts a worker thread. The thread posts to queryCheckRecordList and stores the
 * parsed list in tempRecords, and the handler copies it into records on the main thread. The
 * adapter holds that same records list, so notifyDataSetChanged shows the new rows, and a tap
 * passes the tapped record to the map detail screen.
 */
package com.minerex.bosshelper.ui.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.CheckRecord;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.NavigationBar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡记录表（"IsSelfRecord" 为 true 时为本人的记录）：按筛选条件（queryCheckRecordList）列出登录用户的打卡记录，
 * 点击一条打开 CheckRecordMapDetailActivity。右上按钮打开 CheckRecordFilterActivity，
 * 返回的筛选条件（"startTime"、"endTime"，-1 为不限；"searchType" 0 全部 1 正常 2 异常）显示在页面上并重新加载
 */
public class CheckRecordTableActivity extends BaseActivity {
	/**
	 * Request code for the filter screen; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int REQ_FILTER = 1;
	/**
	 * Sent by the worker thread once tempRecords holds a freshly parsed list.
	 */
	private static final int MSG_GET_RECORDS = 1;
	private TextView filterTv;
	/**
	 * Shown rows, read by both the adapter and the item click, so this list is only changed in
	 * place with clear and addAll and is never replaced.
	 */
	private List<CheckRecord> records = new ArrayList<CheckRecord>();
	/**
	 * Replaced by the worker thread with a new list on each successful load, then copied into
	 * records by the handler on the main thread.
	 */
	private List<CheckRecord> tempRecords = new ArrayList<CheckRecord>();
	private CheckRecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_record_table);
		NavigationBar navigationBar = initNavigationBar();
		// Without the extra, or when it is false, the title keeps the text from the layout.
		if (getIntent().getBooleanExtra("IsSelfRecord", false))
			navigationBar.getTv_title().setText("我的打卡记录");
		navigationBar.getBtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(CheckRecordTableActivity.this, CheckRecordFilterActivity.class), REQ_FILTER);
			}
		});
		filterTv = (TextView) findViewById(R.id.check_record_filter_tv);
		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new CheckRecordAdapter(this, records);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CheckRecordTableActivity.this, CheckRecordMapDetailActivity.class);
				// The position indexes records, the same list the adapter draws, so the tapped row
				// and the passed record match.
				intent.putExtra("CheckRecord", records.get(position));
				intent.putExtra("LeftText", "打卡记录");
				startActivity(intent);
			}
		});
		// The filter's static fields keep the last chosen filter.
		showAndLoad(CheckRecordFilterActivity.startTime, CheckRecordFilterActivity.endTime, CheckRecordFilterActivity.searchType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled filter screen leaves the current rows and label unchanged.
		if (requestCode == REQ_FILTER && resultCode == RESULT_OK) {
			int startTime = data.getIntExtra("startTime", -1);
			int endTime = data.getIntExtra("endTime", -1);
			// Missing extras fall back to -1 (no limit) and 0 (all), the same values that
			// showAndLoad reads as no filter.
			int searchType = data.getIntExtra("searchType", 0);
			showAndLoad(startTime, endTime, searchType);
		}
	}

	/** Shows the filter ("全部记录" while none is set) and loads its records. */
	private void showAndLoad(int startTime, int endTime, int searchType) {
		String[] types = {"全部", "正常", "异常"};
		// Example: with startTime -1, endTime set and searchType 2, the label is "不限 至 <end
		// date>，异常". With -1, -1 and 0 the label is "全部记录". A searchType outside 0..2 leaves the
		// type part empty.
		filterTv.setText(startTime == -1 && endTime == -1 && searchType == 0 ? "全部记录"
				: (startTime == -1 ? "不限" : TimerTool.ConverTimeStamp5(startTime)) + " 至 "
					+ (endTime == -1 ? "不限" : TimerTool.ConverTimeStamp5(endTime)) + "，"
					+ (searchType >= 0 && searchType < types.length ? types[searchType] : ""));
		// The label changes at once, but the rows change only when the thread's message reaches
		// the handler.
		new GetCheckRecordListThread(startTime, endTime, searchType).start();
	}

	BaseHandler handler = new BaseHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// super.handleMessage runs first for every message, including the BaseHandler error
			// codes the thread sends; only MSG_GET_RECORDS touches the list.
			if (msg.what == MSG_GET_RECORDS) {
				records.clear();
				records.addAll(tempRecords);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/** The logged-in user's records for the period (endTime's day included) and search type. */
	private class GetCheckRecordListThread extends Thread {
		private int startTime, endTime, searchType;

		GetCheckRecordListThread(int startTime, int endTime, int searchType) {
			this.startTime = startTime;
			this.endTime = endTime;
			this.searchType = searchType;
		}

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The filter values go as decimal strings, so an open end is sent as "-1".
			params.add(new BasicNameValuePair("userId", GlobalConfig.USERBEAN_INFO.getUserId()));
			params.add(new BasicNameValuePair("startTime", startTime + ""));
			params.add(new BasicNameValuePair("endTime", endTime + ""));
			params.add(new BasicNameValuePair("searchType", searchType + ""));
			String rlt = VagiHttpPost.sendMessage("queryCheckRecordList", params);
			// An empty reply ends the thread without sending any message, so the list keeps its
			// old rows.
			if (rlt.isEmpty())
				return;
			ActionResult actionResult = new ActionResult(rlt, "");
			if (actionResult.isActionSucess()) {
				try {
					// The record list arrives as a JSON string under checkRecordList, and Gson
					// turns it into CheckRecord objects. A missing key raises JSONException, which
					// sends MSG_DATA_ERROR instead.
					tempRecords = new Gson().fromJson(actionResult.getJsonObject().getString("checkRecordList"),
							new TypeToken<ArrayList<CheckRecord>>() {}.getType());
					handler.sendEmptyMessage(MSG_GET_RECORDS);
				} catch (JSONException e) {
					handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
				}
			} else {
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}

	/** The label of a check result code (isNormal). */
	static String resultText(int isNormal) {
		// Codes not listed here, such as 2 or 3, give an empty label.
		switch (isNormal) {
			case 0: return "正常";
			case 1: return "迟到";
			case -1: return "早退";
			case 4: return "GPS异常";
			case 5: return "迟到且GPS异常";
			case 6: return "早退且GPS异常";
			case 7: return "不在考勤地点";
			case 8: return "迟到且不在考勤地点";
			case 9: return "早退且不在考勤地点";
			default: return "";
		}
	}

	/** Fills a check_record_item row: time and kind (签到 / 签退 / 中途打卡), result, address. */
	static void bindRecord(View row, CheckRecord record) {
		// A recordType outside 0..2 shows the time followed only by a space.
		String[] kinds = {"签到", "签退", "中途打卡"};
		((TextView) row.findViewById(R.id.check_time_tv)).setText(TimerTool.ConverTimeStamp4(record.getTimeStamp()) + " "
				+ (record.getRecordType() >= 0 && record.getRecordType() < kinds.length ? kinds[record.getRecordType()] : ""));
		((TextView) row.findViewById(R.id.check_result_tv)).setText(resultText(record.getIsNormal()));
		((TextView) row.findViewById(R.id.check_address_tv)).setText(record.getAddress());
	}

	/**
	 * Keeps a reference to the activity's records list rather than a copy, so the handler's
	 * in-place changes appear after notifyDataSetChanged.
	 */
	private static class CheckRecordAdapter extends BaseAdapter {
		private Context context;
		private List<CheckRecord> records;

		CheckRecordAdapter(Context context, List<CheckRecord> records) {
			this.context = context;
			this.records = records;
		}

		public int getCount() {
			return records.size();
		}

		public Object getItem(int position) {
			return records.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is refilled by bindRecord, which sets all three fields, so no text
			// from the row's previous record remains.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.check_record_item, null);
			bindRecord(convertView, records.get(position));
			return convertView;
		}
	}
}
