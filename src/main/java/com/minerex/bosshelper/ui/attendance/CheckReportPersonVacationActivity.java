/*
 * Shows one user's leave requests for a reporting range as an expandable list grouped by review
 * status. onCreate reads the user and range from the intent extras, shows a progress dialog and
 * starts a worker thread. That thread posts "queryReportVacationList" and turns three JSON arrays
 * into VacationBean groups in vacationTempGroup. It then messages the handler, which copies those
 * groups into the list backing the adapter, expands every group and wires child taps to the detail
 * screen. Coming back from that screen with RESULT_OK runs the same load again.
 */
package com.minerex.bosshelper.ui.attendance;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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
import com.minerex.bosshelper.beans.VacationBean;
import com.minerex.bosshelper.beans.VacationBeanGroup;
import com.minerex.bosshelper.beans.VacationRecord;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.leave.VacationDetailActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.UserDefineDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckReportPersonVacationActivity extends BaseActivity {
	/**
	 * Request code for the detail screen; onActivityResult reloads only when this code and
	 * RESULT_OK both match.
	 */
	private static final int REQ_REVIEW_UPDATE = 1;
	private ExpandableListView listView;
	private VacationExpandableListAdapter adapter;
	/**
	 * Range bounds from the "StartTime"/"EndTime" extras, sent unchanged to the server; kept as
	 * fields so a reload after the detail screen queries the same range.
	 */
	private int startTime;
	private int endTime;
	private int UserID;
	private UserDefineDialog dialog;
	/**
	 * Backing list shared by reference with the adapter; only handleMessage changes it, and then
	 * calls notifyDataSetChanged.
	 */
	private LinkedList<VacationBeanGroup> vacationBeanGroup = new LinkedList<VacationBeanGroup>();
	/**
	 * Filled by the worker thread and copied into vacationBeanGroup inside handleMessage, so the
	 * adapter's list is never rebuilt off the handler.
	 */
	private LinkedList<VacationBeanGroup> vacationTempGroup = new LinkedList<VacationBeanGroup>();

	/**
	 * The what-code the worker sends once all three groups are built; it equals REQ_REVIEW_UPDATE,
	 * but one is a message code and the other a request code, so they never meet.
	 */
	private static int MSG_UPDATE_SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_report_person_vacation);
		final NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		listView = (ExpandableListView) findViewById(R.id.listview);
		// The adapter keeps this exact LinkedList, so the view updates by refilling it in place
		// with clear then addAll; assigning a new list to the field would leave the adapter
		// showing the old one.
		adapter = new VacationExpandableListAdapter(this, vacationBeanGroup);
		listView.setAdapter(adapter);
		Intent intent = getIntent();
		if (intent != null) {
			final Bundle bundle = intent.getExtras();
			// Bundle.getInt returns 0 for a missing key, so an absent extra is sent to the server
			// as "0".
			UserID = bundle.getInt("UserID");
			startTime = bundle.getInt("StartTime");
			endTime = bundle.getInt("EndTime");
			String userName = bundle.getString("UserName");
			// The title keeps its layout default when no user name is passed.
			if (!StringUtils.isStrEmpty(userName)) {
				navigationBar.getTv_title().setText(userName);
			}

			//发送网络请求
			dialog = UserDefineDialog.show(this, "", "更新中...");
			// Not cancelable, so it stays up while the request runs; run dismisses it on the
			// empty-response, success, parse-failure and request-failure paths.
			dialog.setCancelable(false);

			GetVacationListThread getListInfoActionThread = new GetVacationListThread(startTime, endTime, UserID);
			getListInfoActionThread.start();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also dismissed here for when the screen closes before the worker finishes.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_REVIEW_UPDATE && resultCode == RESULT_OK) { //新添加或修改  需要重新加载列表
			// Replaces the dialog field with a new one and starts a fresh worker with the same
			// user and range.
			dialog = UserDefineDialog.show(this, "", "更新中...");
			dialog.setCancelable(false);

			GetVacationListThread getListInfoActionThread = new GetVacationListThread(startTime, endTime, UserID);
			getListInfoActionThread.start();
		}
	}

	/**
	 * Every message goes through super.handleMessage first. That includes the MSG_ACTION_FAILED and MSG_DATA_ERROR
	 * failure codes, which this method otherwise ignores.
	 */
	BaseHandler handler = new BaseHandler(CheckReportPersonVacationActivity.this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_UPDATE_SUCCESS) {
				if (vacationTempGroup != null) {
					vacationBeanGroup.clear();
					vacationBeanGroup.addAll(vacationTempGroup);
					// Each group is expanded, and with the group click listener below consuming
					// clicks, all three status groups stay open.
					for (int i = 0; i < vacationBeanGroup.size(); i++) {
						listView.expandGroup(i);
					}
					adapter.notifyDataSetChanged();
					// No indicator is drawn, since the groups can never be collapsed.
					listView.setGroupIndicator(null);
					listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
						@Override
						public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
							// Returning true consumes the header tap, so the default
							// expand/collapse never runs.
							return true;
						}
					});
					// A transparent selector removes the pressed highlight from rows.
					listView.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
					listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
							// Reads from the same list the adapter draws, so group and child
							// positions match what was tapped.
							VacationBean vacationBean = vacationBeanGroup.get(groupPosition).getVacationBeansList().get(childPosition);
							if (vacationBean != null) {
								Intent intent = new Intent();
								intent.putExtra("Type", 1);
								intent.putExtra("VacationBean", vacationBean);
								intent.putExtra("LeftText", "考勤报表");
								intent.setClass(CheckReportPersonVacationActivity.this, VacationDetailActivity.class);
								// Started for a result with REQ_REVIEW_UPDATE, so when the detail
								// screen finishes with RESULT_OK this screen reloads.
								startActivityForResult(intent, REQ_REVIEW_UPDATE);
							}
							// Returning false leaves the click unconsumed for the list view's
							// default handling.
							return false;
						}
					});
				} else {
					CustomToast.makeText(CheckReportPersonVacationActivity.this, "无数据", 1500).show();
				}
			}
		}

	};

	/**
	 * Two-level adapter: each group is a VacationBeanGroup, and its children are the entries of
	 * getVacationBeansList, read by position from the shared list.
	 */
	private class VacationExpandableListAdapter extends BaseExpandableListAdapter {

		private Context context;
		private LinkedList<VacationBeanGroup> vacationBeanGroups;

		public VacationExpandableListAdapter(Context context, LinkedList<VacationBeanGroup> vacationBeanGroups) {
			this.context = context;
			this.vacationBeanGroups = vacationBeanGroups;
		}

		public Object getChild(int groupPosition, int childPosition) {
			if (vacationBeanGroups != null) {
				return vacationBeanGroups.get(groupPosition).getVacationBeansList().get(childPosition);
			}
			return null;
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which fits hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Recycled rows are reused; every text field is set again below, so no old values
			// carry over.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.vacation_item, null);
			}
			TextView name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			TextView start_time_tv = (TextView) convertView.findViewById(R.id.start_time_tv);
			TextView end_time_tv = (TextView) convertView.findViewById(R.id.end_time_tv);
			TextView reason_tv = (TextView) convertView.findViewById(R.id.reason_tv);
			final VacationBean vacationBean = vacationBeanGroups.get(groupPosition).getVacationBeansList().get(childPosition);
			name_tv.setText(vacationBean.getName());
			// Both timestamps go through TimerTool.ConverTimeStamp4 and get a fixed label in
			// front.
			start_time_tv.setText("开始时间：" + TimerTool.ConverTimeStamp4(vacationBean.getStartTime()));
			end_time_tv.setText("结束时间：" + TimerTool.ConverTimeStamp4(vacationBean.getEndTime()));
			String reason = vacationBean.getReason();
			// When StringUtils.isStrEmpty reports the reason empty, a fixed placeholder is shown
			// instead.
			reason_tv.setText("请假原因：" + (StringUtils.isStrEmpty(reason) ? "无" : reason));
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			return vacationBeanGroups.get(groupPosition).getVacationBeansList().size();
		}

		public Object getGroup(int groupPosition) {
			return vacationBeanGroups.get(groupPosition);
		}

		public int getGroupCount() {
			return vacationBeanGroups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.work_group_view, null);
			}
			TextView groupName = (TextView) convertView.findViewById(R.id.groupname_string);
			// Header text is label + count + "条"; for example, label "待审批共：" with cnt 3 shows
			// "待审批共：3条". The worker sets cnt to the list size, so it matches getChildrenCount.
			groupName.setText(vacationBeanGroups.get(groupPosition).getTypeString() + vacationBeanGroups.get(groupPosition).getCnt() + "条");
			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Must be true, or ExpandableListView never calls the child click listener.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Copies the user and range when built, so each load queries the values the activity held at
	 * that moment.
	 */
	private class GetVacationListThread extends Thread {
		private int startTime;
		private int endTime;
		private int userID;

		public GetVacationListThread(int startTime, int endTime, int userID) {
			this.startTime = startTime;
			this.endTime = endTime;
			this.userID = userID;
		}

		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Values are sent as decimal strings made by string concatenation; userID 42 becomes
			// "42".
			params.add(new BasicNameValuePair("userId", userID + ""));
			params.add(new BasicNameValuePair("startTime", startTime + ""));
			params.add(new BasicNameValuePair("endTime", endTime + ""));
			// A blocking call on this worker thread; the raw response string goes to ActionResult
			// below.
			String rlt = VagiHttpPost.sendMessage("queryReportVacationList", params);
			ActionResult actionResult;
			// An empty response only closes the dialog; no message is sent, so the list keeps its
			// last contents.
			if (rlt.isEmpty()) {
				dialog.dismiss();
				return;
			}
			actionResult = new ActionResult(rlt, "");
			// ActionResult decides success from the response; on failure the else branch posts
			// MSG_ACTION_FAILED.
			if (actionResult.isActionSucess()) {
				JSONObject jsonObject = actionResult.getJsonObject();
				try {
					// Cleared first so a reload replaces the old groups rather than appending
					// three more.
					vacationTempGroup.clear();

					Gson gson = new Gson();
					// One TypeToken for ArrayList<VacationRecord> serves all three arrays, which
					// share that element type.
					Type type = new TypeToken<ArrayList<VacationRecord>>() {
					}.getType();
					// getString throws JSONException when the key is missing; the catch below
					// turns that into MSG_DATA_ERROR.
					String untreatedVacationList = jsonObject.getString("untreatedVacationList");
					LinkedList<VacationBean> untreatedVacationBeanList = new LinkedList<>();
					ArrayList<VacationRecord> untreatedBeans = gson.fromJson(untreatedVacationList, type);
					// Copies each VacationRecord field into a VacationBean under the bean's names,
					// for example getCreate_time into setCreateTime.
					for (int i = 0; i < untreatedBeans.size(); i++) {
						VacationRecord vacationRecord = untreatedBeans.get(i);
						VacationBean vacationBean = new VacationBean();
						vacationBean.setVacationID(vacationRecord.getVacationId());
						vacationBean.setUserID(vacationRecord.getUserId());
						vacationBean.setName(vacationRecord.getName());
						vacationBean.setCreateTime(vacationRecord.getCreate_time());
						vacationBean.setStartTime(vacationRecord.getStart_time());
						vacationBean.setEndTime(vacationRecord.getEnd_time());
						vacationBean.setVacType(vacationRecord.getVacationType());
						vacationBean.setVacTypeName(vacationRecord.getVacationTypeName());
						vacationBean.setReason(vacationRecord.getReason());
						vacationBean.setStatement(vacationRecord.getStatement());
						vacationBean.setComment(vacationRecord.getComment());
						untreatedVacationBeanList.add(vacationBean);
					}
					// Groups are added in a fixed order (pending, rejected, approved), so they sit
					// at group positions 0, 1 and 2.
					VacationBeanGroup untreatedVacationBeanGroup = new VacationBeanGroup();
					untreatedVacationBeanGroup.setCnt(untreatedVacationBeanList.size());
					untreatedVacationBeanGroup.setTypeString("待审批共：");
					untreatedVacationBeanGroup.setVacationBeansList(untreatedVacationBeanList);
					vacationTempGroup.add(untreatedVacationBeanGroup);

					// Rejected requests are built the same way as the pending ones above.
					String rejectVacationList = jsonObject.getString("rejectVacationList");
					LinkedList<VacationBean> rejectVacationBeanList = new LinkedList<>();
					ArrayList<VacationRecord> rejectBeans = gson.fromJson(rejectVacationList, type);
					for (int i = 0; i < rejectBeans.size(); i++) {
						VacationRecord vacationRecord = rejectBeans.get(i);
						VacationBean vacationBean = new VacationBean();
						vacationBean.setVacationID(vacationRecord.getVacationId());
						vacationBean.setUserID(vacationRecord.getUserId());
						vacationBean.setName(vacationRecord.getName());
						vacationBean.setCreateTime(vacationRecord.getCreate_time());
						vacationBean.setStartTime(vacationRecord.getStart_time());
						vacationBean.setEndTime(vacationRecord.getEnd_time());
						vacationBean.setVacType(vacationRecord.getVacationType());
						vacationBean.setVacTypeName(vacationRecord.getVacationTypeName());
						vacationBean.setReason(vacationRecord.getReason());
						vacationBean.setStatement(vacationRecord.getStatement());
						vacationBean.setComment(vacationRecord.getComment());
						rejectVacationBeanList.add(vacationBean);
					}
					VacationBeanGroup rejectVacationBeanGroup = new VacationBeanGroup();
					rejectVacationBeanGroup.setCnt(rejectVacationBeanList.size());
					rejectVacationBeanGroup.setTypeString("被驳回共：");
					rejectVacationBeanGroup.setVacationBeansList(rejectVacationBeanList);
					vacationTempGroup.add(rejectVacationBeanGroup);

					// Approved requests are built the same way and become the last group.
					String allowedVacationList = jsonObject.getString("allowedVacationList");
					LinkedList<VacationBean> allowedVacationBeanList = new LinkedList<>();
					ArrayList<VacationRecord> allowedBeans = gson.fromJson(allowedVacationList, type);
					for (int i = 0; i < allowedBeans.size(); i++) {
						VacationRecord vacationRecord = allowedBeans.get(i);
						VacationBean vacationBean = new VacationBean();
						vacationBean.setVacationID(vacationRecord.getVacationId());
						vacationBean.setUserID(vacationRecord.getUserId());
						vacationBean.setName(vacationRecord.getName());
						vacationBean.setCreateTime(vacationRecord.getCreate_time());
						vacationBean.setStartTime(vacationRecord.getStart_time());
						vacationBean.setEndTime(vacationRecord.getEnd_time());
						vacationBean.setVacType(vacationRecord.getVacationType());
						vacationBean.setVacTypeName(vacationRecord.getVacationTypeName());
						vacationBean.setReason(vacationRecord.getReason());
						vacationBean.setStatement(vacationRecord.getStatement());
						vacationBean.setComment(vacationRecord.getComment());
						allowedVacationBeanList.add(vacationBean);
					}
					VacationBeanGroup allowedVacationBeanGroup = new VacationBeanGroup();
					allowedVacationBeanGroup.setCnt(allowedVacationBeanList.size());
					allowedVacationBeanGroup.setTypeString("审核通过共：");
					allowedVacationBeanGroup.setVacationBeansList(allowedVacationBeanList);
					vacationTempGroup.add(allowedVacationBeanGroup);

					Message msg = new Message();
					msg.what = MSG_UPDATE_SUCCESS;
					// The success message is queued before the dialog closes; the handler
					// refreshes the list when it processes it.
					handler.sendMessage(msg);
					dialog.dismiss();
				} catch (JSONException e) {
					// A parse failure closes the dialog and leaves the list showing its last
					// contents.
					dialog.dismiss();
					// parse failure
					handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
				}
			} else {
				dialog.dismiss();
				// request failure
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}

}
