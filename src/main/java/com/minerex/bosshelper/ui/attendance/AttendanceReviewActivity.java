/*
 * Shows the current user's pending leave, overtime and trip requests in an expandable list, with
 * one group for each kind, and opens the detail screen of a tapped request so it can be reviewed.
 * A background thread posts queryUnreviewedList, turns the three JSON arrays into the beans the
 * detail screens expect and hands the finished three-group list to the handler. The handler, on
 * the main thread, is the only code that replaces the groups field; after it does, the adapter
 * redraws and every group is expanded. A RESULT_OK answer from a detail screen starts the same
 * load again.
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
import com.minerex.bosshelper.beans.OvertimeRecord;
import com.minerex.bosshelper.beans.TripBean;
import com.minerex.bosshelper.beans.TripInfo;
import com.minerex.bosshelper.beans.VacationBean;
import com.minerex.bosshelper.beans.VacationRecord;
import com.minerex.bosshelper.beans.WorkBean;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.leave.VacationDetailActivity;
import com.minerex.bosshelper.ui.overtime.OvertimeDetailActivity;
import com.minerex.bosshelper.ui.trip.TripDetailActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.TimerTool;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤审核（考勤管理中的一行）：等待本人审核的请假、加班、出差申请（queryUnreviewedList）分三组列出，
 * 点击一条以审核方式（Type 1）打开其详情，详情返回 RESULT_OK 后重新加载。"LeftText" 为返回按钮文字
 */
public class AttendanceReviewActivity extends BaseActivity {
	/**
	 * onActivityResult reloads only when this request code comes back with RESULT_OK.
	 */
	private static final int REQ_REVIEW_UPDATE = 1;
	/**
	 * The what of the message that carries the new group list; the thread's failure messages use
	 * BaseHandler's own codes instead.
	 */
	private static final int MSG_UPDATE_SUCCESS = 1;
	/**
	 * Group headings are indexed like groups: 0 is leave, 1 is overtime and 2 is trip.
	 * getGroupView appends the group's size, so three leave requests read 请假待审批共：3条.
	 */
	private static final String[] GROUPS = {"请假待审批共：", "加班待审批共：", "出差待审批共："};
	private ExpandableListView listView;
	/** Requests of each group: VacationBean, WorkBean, TripBean. */
	private List<List<Object>> groups = new ArrayList<List<Object>>();
	private ReviewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_review);
		initNavigationBar();
		listView = (ExpandableListView) findViewById(R.id.listview);
		adapter = new ReviewAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The group index picks the kind and the child index picks the request; the bean's
				// runtime type then decides which detail screen opens.
				Object item = groups.get(groupPosition).get(childPosition);
				Intent intent = new Intent();
				intent.putExtra("Type", 1);
				intent.putExtra("LeftText", "考勤审核");
				if (item instanceof VacationBean) {
					intent.putExtra("VacationBean", (VacationBean) item);
					intent.setClass(AttendanceReviewActivity.this, VacationDetailActivity.class);
				} else if (item instanceof WorkBean) {
					intent.putExtra("WorkBean", (WorkBean) item);
					intent.setClass(AttendanceReviewActivity.this, OvertimeDetailActivity.class);
				} else {
					// Anything that is neither a leave nor an overtime bean is taken as a trip.
					// Unlike the other two kinds, the trip screen gets only the state, ID and user
					// ID, not the whole bean.
					TripBean trip = (TripBean) item;
					intent.putExtra("State", trip.getState());
					intent.putExtra("ID", trip.getID());
					intent.putExtra("UserID", trip.getUserID());
					intent.setClass(AttendanceReviewActivity.this, TripDetailActivity.class);
				}
				startActivityForResult(intent, REQ_REVIEW_UPDATE);
				return false;
			}
		});
		// The first load runs off the main thread. Until its message arrives, groups is the empty
		// initial list, so the list view shows no groups.
		new GetUnreviewedListThread().start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, for example backing out of the detail screen, keeps the list as it is.
		if (requestCode == REQ_REVIEW_UPDATE && resultCode == RESULT_OK)
			new GetUnreviewedListThread().start();
	}

	/**
	 * Runs on the main thread and is the only place a loaded list is swapped in, so the adapter
	 * never reads a list that is still being built.
	 */
	BaseHandler handler = new BaseHandler(this) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// The base class sees every message first, including the error codes the loading
			// thread sends.
			super.handleMessage(msg);
			if (msg.what == MSG_UPDATE_SUCCESS) {
				// The field is replaced rather than filled in place; the adapter reads groups on
				// every call, so it picks up the new object.
				groups = (List<List<Object>>) msg.obj;
				adapter.notifyDataSetChanged();
				// Expands every group after each load so all pending requests are visible without
				// tapping a heading; after a successful load, groups.size() is 3.
				for (int i = 0; i < groups.size(); i++)
					listView.expandGroup(i);
			}
		}
	};

	/** Loads the pending leave, overtime and trip requests as the report screens' beans. */
	private class GetUnreviewedListThread extends Thread {
		@Override
		public void run() {
			String rlt = VagiHttpPost.sendMessage("queryUnreviewedList", new ArrayList<NameValuePair>());
			// An empty answer ends the thread without posting a message, so the screen keeps
			// showing what it had before.
			if (rlt.isEmpty())
				return;
			ActionResult actionResult = new ActionResult(rlt, "");
			// A failed action posts MSG_ACTION_FAILED. In a successful answer, a missing array key
			// throws JSONException, and the catch below posts MSG_DATA_ERROR.
			if (actionResult.isActionSucess()) {
				JSONObject json = actionResult.getJsonObject();
				try {
					Gson gson = new Gson();
					// Filled in the fixed order leave, overtime, trip; GROUPS, the click handler
					// and getChildView all rely on that order by index.
					List<List<Object>> result = new ArrayList<List<Object>>();
					List<Object> vacations = new ArrayList<Object>();
					// Gson parses each array string into record objects, which are then copied
					// field by field into the bean type that the matching detail screen takes.
					List<VacationRecord> vacationRecords = gson.fromJson(json.getString("untreatedVacationList"), new TypeToken<ArrayList<VacationRecord>>() {}.getType());
					for (VacationRecord record : vacationRecords) {
						VacationBean bean = new VacationBean();
						bean.setVacationID(record.getVacationId());
						bean.setUserID(record.getUserId());
						bean.setName(record.getName());
						bean.setCreateTime(record.getCreate_time());
						bean.setStartTime(record.getStart_time());
						bean.setEndTime(record.getEnd_time());
						bean.setVacType(record.getVacationType());
						bean.setVacTypeName(record.getVacationTypeName());
						bean.setReason(record.getReason());
						bean.setStatement(record.getStatement());
						bean.setComment(record.getComment());
						vacations.add(bean);
					}
					result.add(vacations);
					List<Object> overtimes = new ArrayList<Object>();
					List<OvertimeRecord> overtimeRecords = gson.fromJson(json.getString("untreatedOvertimeList"), new TypeToken<ArrayList<OvertimeRecord>>() {}.getType());
					for (OvertimeRecord record : overtimeRecords) {
						WorkBean bean = new WorkBean();
						bean.setOvertimeID(record.getOvertimeId());
						bean.setUserID(record.getUserId());
						bean.setName(record.getName());
						bean.setAddress(record.getAddress());
						bean.setCreateTime(record.getCreatetime());
						bean.setStartTime(record.getStarttime());
						bean.setEndTime(record.getEndtime());
						bean.setFeedback(record.getFeedback());
						bean.setOverWorkLat(record.getLat());
						bean.setOverWorkLon(record.getLon());
						bean.setReason(record.getReason());
						bean.setStatement(record.getStatement());
						bean.setWorkHour(record.getWorkhour());
						overtimes.add(bean);
					}
					result.add(overtimes);
					List<Object> trips = new ArrayList<Object>();
					List<TripInfo> tripInfos = gson.fromJson(json.getString("untreatedTripList"), new TypeToken<ArrayList<TripInfo>>() {}.getType());
					for (TripInfo record : tripInfos) {
						TripBean bean = new TripBean();
						bean.setID(record.getTripid());
						bean.setUserID(record.getUserid());
						bean.setName(record.getName());
						bean.setCreateTime(record.getCreate_time());
						bean.setStartTime(record.getStart_time());
						bean.setEndTime(record.getEnd_time());
						bean.setStartPlace(record.getStartplace());
						bean.setDestination(record.getDestination());
						bean.setCost(record.getCost());
						bean.setReason(record.getReason());
						// The trip record's statement goes into the bean's state, which the click
						// handler passes on as the State extra.
						bean.setState(record.getStatement());
						bean.setComment(record.getComment());
						trips.add(bean);
					}
					result.add(trips);
					// The list reaches the main thread only through this message, after it is
					// complete.
					handler.sendMessage(handler.obtainMessage(MSG_UPDATE_SUCCESS, result));
				} catch (JSONException e) {
					handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
				}
			} else {
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}

	/**
	 * Reads groups directly on every call, so it always reflects the list the handler set most
	 * recently. Group and child ids are plain positions, and hasStableIds is false.
	 */
	private class ReviewAdapter extends BaseExpandableListAdapter {
		private Context context;

		ReviewAdapter(Context context) {
			this.context = context;
		}

		public int getGroupCount() {
			return groups.size();
		}

		public int getChildrenCount(int groupPosition) {
			return groups.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return groups.get(groupPosition).get(childPosition);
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
			// Recycled rows are reused as they are; only their text is reset below.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.work_group_view, null);
			((TextView) convertView.findViewById(R.id.groupname_string)).setText(GROUPS[groupPosition] + groups.get(groupPosition).size() + "条");
			return convertView;
		}

		/** A request as name, period, kind (leave type, overtime hours or route), state and reason. */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.work_unreview_item, null);
			// The same instanceof order as the click handler decides which bean's fields fill the
			// shared row layout.
			Object item = groups.get(groupPosition).get(childPosition);
			String name, kind, reason;
			int start, end;
			if (item instanceof VacationBean) {
				VacationBean bean = (VacationBean) item;
				name = bean.getName();
				start = bean.getStartTime();
				end = bean.getEndTime();
				kind = "请假类型：" + bean.getVacTypeName();
				reason = bean.getReason();
			} else if (item instanceof WorkBean) {
				WorkBean bean = (WorkBean) item;
				name = bean.getName();
				start = bean.getStartTime();
				end = bean.getEndTime();
				// Hours are shown with two decimals, so 2.5 reads 加班：2.50小时. The overtime text
				// view holds the kind line for every request type.
				kind = String.format("加班：%.2f小时", bean.getWorkHour());
				reason = bean.getReason();
			} else {
				TripBean bean = (TripBean) item;
				name = bean.getName();
				start = bean.getStartTime();
				end = bean.getEndTime();
				kind = "出差：" + bean.getStartPlace() + " 至 " + bean.getDestination();
				reason = bean.getReason();
			}
			((TextView) convertView.findViewById(R.id.name_string)).setText(name);
			((TextView) convertView.findViewById(R.id.time_string)).setText(TimerTool.ConverTimeStamp4(start) + " 至 " + TimerTool.ConverTimeStamp4(end));
			((TextView) convertView.findViewById(R.id.overtime)).setText(kind);
			((TextView) convertView.findViewById(R.id.state_string)).setText("审核状态：待审核");
			((TextView) convertView.findViewById(R.id.reason_string)).setText("原因：" + reason);
			return convertView;
		}

		/**
		 * Children must be selectable for the child click listener to receive taps.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
