/*
 * Lists when one employee went offline within a time window, and when each came back online.
 * onCreate reads the extras, shows a non-cancellable progress dialog and fetches the timeline on a
 * worker thread. offlineRecords turns the points into rows, which are copied into records on the
 * main thread and then shown through a MSG_UPDATE_LIST message. Network, action and JSON failures
 * are sent as BaseHandler's error messages instead.
 */
package com.minerex.bosshelper.ui.location;

import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.TrackTimelineInfo;
import com.minerex.bosshelper.beans.TrackTimelinePointInfo;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.UserDefineDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个员工在一段时间内的离线记录：取这段时间的轨迹（queryUserTimelineGPSInfoRecordList），每个离线点（type 8）一行，
 * 有其后的恢复在线点（type 9）时写上恢复时间。
 *
 * Extras: "UserID" (int), "StartTime" and "EndTime" (Unix seconds, as strings).
 */
public class LocationOfflineRecordActivity extends BaseActivity {
	private static final int MSG_UPDATE_LIST = 1;

	private ListView listView;
	private UserDefineDialog dialog;
	/**
	 * Rows shown in the list. They are only changed on the main thread, right before
	 * MSG_UPDATE_LIST is sent.
	 */
	private final ArrayList<String> records = new ArrayList<>();

	private BaseHandler handler = new BaseHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_UPDATE_LIST) {
				// An empty result still shows a toast and then sets the adapter, which clears any
				// earlier rows.
				if (records.isEmpty()) {
					CustomToast.makeText(LocationOfflineRecordActivity.this, "没有离线记录", 1500).show();
				}
				listView.setAdapter(new ArrayAdapter<>(LocationOfflineRecordActivity.this, R.layout.offline_record_list_item, R.id.record_textview, records));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_offline_record);
		initNavigationBar();
		listView = (ListView) findViewById(R.id.offline_record_listview);
		// A missing UserID extra is sent as -1; the two time strings are passed on unchecked.
		final int userID = getIntent().getIntExtra("UserID", -1);
		final String startTime = getIntent().getStringExtra("StartTime");
		final String endTime = getIntent().getStringExtra("EndTime");
		dialog = UserDefineDialog.show(this, "", "获取离线记录...");
		dialog.setCancelable(false);
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> list = new ArrayList<>();
				list.add(new BasicNameValuePair("userID", String.valueOf(userID)));
				list.add(new BasicNameValuePair("startTime", startTime));
				list.add(new BasicNameValuePair("endTime", endTime));
				String result = VagiHttpPost.sendMessage("queryUserTimelineGPSInfoRecordList", list);
				dialog.dismiss();
				if (result.isEmpty()) {
					handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
					return;
				}
				ActionResult ar = new ActionResult(result, "");
				if (!ar.isActionSucess()) {
					handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
					return;
				}
				try {
					// getString throws JSONException when trackTimeLineInfo is missing, and that
					// becomes MSG_DATA_ERROR. A null parse gives no rows.
					TrackTimelineInfo info = new Gson().fromJson(ar.getJsonObject().getString("trackTimeLineInfo"), TrackTimelineInfo.class);
					final ArrayList<String> rows = offlineRecords(info == null ? null : info.getTrackTimelineList());
					// Rows are built off the main thread and swapped into records on it, so the
					// adapter never sees a half-filled list.
					handler.post(new Runnable() {
						@Override
						public void run() {
							records.clear();
							records.addAll(rows);
							handler.sendEmptyMessage(MSG_UPDATE_LIST);
						}
					});
				} catch (JSONException e) {
					handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
				}
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog may still be showing if the screen closes before the request returns.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 如 离线 10:40:00 与 恢复 11:00:00 为 "10:40:00 离线，11:00:00 恢复在线"；没有恢复点时为 "10:40:00 离线"。
	 */
	private static ArrayList<String> offlineRecords(List<TrackTimelinePointInfo> points) {
		ArrayList<String> rows = new ArrayList<>();
		if (points == null) {
			return rows;
		}
		// For each type-8 point, the inner loop scans forward to the next type-9 point and stops
		// early at another type 8. For example, types 8, 2, 9, 8 give two rows: the first carries
		// the time of the 9, and the last has no recovery time. A null list gives no rows.
		for (int i = 0; i < points.size(); i++) {
			if (points.get(i).getType() != 8) {
				continue;
			}
			String row = TimerTool.ConverTimeStamp9(points.get(i).getTimestamp()) + " 离线";
			for (int j = i + 1; j < points.size(); j++) {
				if (points.get(j).getType() == 8) {
					break;
				}
				if (points.get(j).getType() == 9) {
					row += "，" + TimerTool.ConverTimeStamp9(points.get(j).getTimestamp()) + " 恢复在线";
					break;
				}
			}
			rows.add(row);
		}
		return rows;
	}
}
