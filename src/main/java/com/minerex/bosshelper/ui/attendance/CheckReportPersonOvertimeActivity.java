/*
 * Shows one person's overtime records for a time range in three sections: pending, rejected and
 * approved. onCreate reads the user ID and range from the intent extras, shows a dialog the user
 * cannot cancel, and starts GetOverworkListThread. That thread posts "queryReportOvertimeList",
 * builds three WorkBeanGroups into workTempGroup and sends MSG_UPDATE_SUCCESS to the handler. The
 * handler copies those groups into workBeanGroup, the list the adapter reads, expands every group
 * and opens OvertimeDetailActivity on a child click. When that screen returns RESULT_OK,
 * onActivityResult runs the same load again with the stored values.
 */
package com.minerex.bosshelper.ui.attendance;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.OvertimeRecord;
import com.minerex.bosshelper.beans.WorkBean;
import com.minerex.bosshelper.beans.WorkBeanGroup;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.overtime.OvertimeDetailActivity;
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

/**
 * 查看人员加班记录（待审批、被驳回、审核通过）
 */
public class CheckReportPersonOvertimeActivity extends BaseActivity {


	/**
	 * The adapter holds this exact list instance, so it only changes what is drawn when the
	 * handler clears and refills it and then calls notifyDataSetChanged.
	 */
	private LinkedList<WorkBeanGroup> workBeanGroup = new LinkedList<WorkBeanGroup>();
	/**
	 * Filled by the worker thread and read by the handler, which copies its groups into
	 * workBeanGroup.
	 */
	private LinkedList<WorkBeanGroup> workTempGroup = new LinkedList<WorkBeanGroup>();
	/**
	 * Request code for the detail screen; onActivityResult reloads only when this code comes back
	 * with RESULT_OK.
	 */
	private static final int REQ_REVIEW_UPDATE= 1;
	/**
	 * Compared against msg.what in the handler to tell a finished load from the BaseHandler codes.
	 */
	private static int MSG_UPDATE_SUCCESS = 1;
	/*界面控件*/
	private ExpandableListView listView;
	private OvertimeExpandableListAdapter reviewedAdapter;

	/**
	 * Kept in fields so onActivityResult can repeat the query with the same user and range.
	 */
	private int UserID;//被查看人ID
	private int startTime;//开始时间
	private int endTime;//结束时间

	/**
	 * Replaced by each reload; onDestroy dismisses whichever dialog was stored last.
	 */
	private UserDefineDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_report_person_overtime);

		NavigationBar nBar = (NavigationBar)this.findViewById(R.id.navigation_bar);
		nBar.getBtn_left().setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ExpandableListView)findViewById(R.id.listview);
		
		// The adapter is given the workBeanGroup instance itself, not a copy, so it starts empty
		// and fills when the handler copies data in.
		reviewedAdapter = new OvertimeExpandableListAdapter(this,workBeanGroup);
		listView.setAdapter(reviewedAdapter);
		
		Intent fromIntent = getIntent();
		// Bundle.getInt returns 0 for a missing key, so an absent ID or time is sent to the server
		// as "0".
		if(fromIntent!=null){
			Bundle b = fromIntent.getExtras();
			UserID = b.getInt("UserID");
			startTime = b.getInt("StartTime");
			endTime = b.getInt("EndTime");

			String name = b.getString("UserName");
			// An empty or missing name leaves the navigation bar title from the layout unchanged.
			if(!StringUtils.isStrEmpty(name)){
				nBar.getTv_title().setText(name);
			}

			// Shown before the thread starts; each exit path of the thread dismisses it.
			dialog = UserDefineDialog.show(this,"", "更新中...");
			dialog.setCancelable(false);
			GetOverworkListThread getThread = new GetOverworkListThread(startTime,endTime,UserID);
			getThread.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(dialog!=null){
			dialog.dismiss();
		}
	}

	/**
	 * 获取加班信息列表线程
	 */
	private class GetOverworkListThread extends Thread{
		/**
		 * Copies of the query values taken at construction; the thread sends these rather than the
		 * activity fields.
		 */
		private int startTime;
		private int endTime;
		private int userID;
		public GetOverworkListThread(int startTime,int endTime,int userID){
			this.startTime = startTime;
			this.endTime = endTime;
			this.userID = userID;
		}
		@Override
		public void run() {
			List<NameValuePair> nvpList = new ArrayList<NameValuePair>();
			// Numbers are sent as decimal strings, e.g. userID 42 becomes "42".
			nvpList.add(new BasicNameValuePair("userId",""+userID));
			nvpList.add(new BasicNameValuePair("startTime",""+this.startTime));
			nvpList.add(new BasicNameValuePair("endTime",""+this.endTime));

			String responseString = VagiHttpPost.sendMessage("queryReportOvertimeList",nvpList);
			// On an empty response no message is sent, so the list keeps whatever it showed
			// before.
			if(responseString.isEmpty()){
				dialog.dismiss();
				return;
			}
			ActionResult actionResult = new ActionResult(responseString,"");
			//解析responseString
			if (actionResult.isActionSucess()) {//查询成功
				JSONObject json = actionResult.getJsonObject();
				try {

					// Cleared first so a reload rebuilds the three groups instead of adding three
					// more.
					workTempGroup.clear();
					

                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<OvertimeRecord>>(){}.getType();
                    // getString throws JSONException when the key is absent, which the catch below
                    // turns into MSG_DATA_ERROR.
                    ArrayList<OvertimeRecord> recordList = gson.fromJson(json.getString("untreatedOvertimeList"),listType);

                    // Each record is copied field by field into a WorkBean, the type the adapter
                    // draws and the detail screen receives.
                    LinkedList<WorkBean> unreviewedWorkBeanList = new LinkedList<WorkBean>();
                    for (int i = 0; i < recordList.size(); i++) {
                        OvertimeRecord record = recordList.get(i);
                        WorkBean workBean = new WorkBean();
                        workBean.setOvertimeID(record.getOvertimeId());
                        workBean.setUserID(record.getUserId());
                        workBean.setName(record.getName());//用户名
                        workBean.setAddress(record.getAddress());//地址
                        workBean.setCreateTime(record.getCreatetime());//创建时间
                        workBean.setStartTime(record.getStarttime());//开始时间
                        workBean.setEndTime(record.getEndtime());//结束时间
                        workBean.setFeedback(record.getFeedback());//备注
                        workBean.setOverWorkLat(record.getLat());//纬度
                        workBean.setOverWorkLon(record.getLon());//经度
                        workBean.setReason(record.getReason());//加班原因
                        workBean.setStatement(record.getStatement());//0已批准 1未通过 2未处理
                        workBean.setWorkHour(record.getWorkhour());//加班工时
                        unreviewedWorkBeanList.add(workBean);
                    }

					// The count is the list size, shown in the header as typeString plus count,
					// e.g. "待审批共：3条".
					WorkBeanGroup unPassedTypeWorkBean = new WorkBeanGroup();
					unPassedTypeWorkBean.setCnt(unreviewedWorkBeanList.size());
					unPassedTypeWorkBean.setTypeString("待审批共：");
					unPassedTypeWorkBean.setWorkBeansList(unreviewedWorkBeanList);
					workTempGroup.add(unPassedTypeWorkBean);


                    // Same conversion for the rejected records, reusing the Gson instance and list
                    // type.
                    recordList = gson.fromJson(json.getString("rejectOvertimeList"),listType);
                    LinkedList<WorkBean> rejectWorkBeanList = new LinkedList<WorkBean>();
                    for (int i = 0; i < recordList.size(); i++) {
                        OvertimeRecord record = recordList.get(i);
                        WorkBean workBean = new WorkBean();
                        workBean.setOvertimeID(record.getOvertimeId());
                        workBean.setUserID(record.getUserId());
                        workBean.setName(record.getName());//用户名
                        workBean.setAddress(record.getAddress());//地址
                        workBean.setCreateTime(record.getCreatetime());//创建时间
                        workBean.setStartTime(record.getStarttime());//开始时间
                        workBean.setEndTime(record.getEndtime());//结束时间
                        workBean.setFeedback(record.getFeedback());//备注
                        workBean.setOverWorkLat(record.getLat());//纬度
                        workBean.setOverWorkLon(record.getLon());//经度
                        workBean.setReason(record.getReason());//加班原因
                        workBean.setStatement(record.getStatement());//0已批准 1未通过 2未处理
                        workBean.setWorkHour(record.getWorkhour());//加班工时
                        rejectWorkBeanList.add(workBean);
                    }


					WorkBeanGroup rejectedTypeWorkBean = new WorkBeanGroup();
					rejectedTypeWorkBean.setCnt(rejectWorkBeanList.size());
					rejectedTypeWorkBean.setTypeString("被驳回共：");
					rejectedTypeWorkBean.setWorkBeansList(rejectWorkBeanList);
					workTempGroup.add(rejectedTypeWorkBean);


                    // Same conversion for the approved records.
                    String passedString = json.getString("allowedOvertimeList");
                    LinkedList<WorkBean> allowedWorkBeanList = new LinkedList<WorkBean>();
                    recordList = gson.fromJson(passedString,listType);
                    for (int i = 0; i < recordList.size(); i++) {
                        OvertimeRecord record = recordList.get(i);
                        WorkBean workBean = new WorkBean();
                        workBean.setOvertimeID(record.getOvertimeId());
                        workBean.setUserID(record.getUserId());
                        workBean.setName(record.getName());//用户名
                        workBean.setAddress(record.getAddress());//地址
                        workBean.setCreateTime(record.getCreatetime());//创建时间
                        workBean.setStartTime(record.getStarttime());//开始时间
                        workBean.setEndTime(record.getEndtime());//结束时间
                        workBean.setFeedback(record.getFeedback());//备注
                        workBean.setOverWorkLat(record.getLat());//纬度
                        workBean.setOverWorkLon(record.getLon());//经度
                        workBean.setReason(record.getReason());//加班原因
                        workBean.setStatement(record.getStatement());//0已批准 1未通过 2未处理
                        workBean.setWorkHour(record.getWorkhour());//加班工时
                        allowedWorkBeanList.add(workBean);
                    }

					
					WorkBeanGroup passedTypeWorkBean = new WorkBeanGroup();
					passedTypeWorkBean.setCnt(allowedWorkBeanList.size());
					passedTypeWorkBean.setTypeString("审核通过共：");
					passedTypeWorkBean.setWorkBeansList(allowedWorkBeanList);
					workTempGroup.add(passedTypeWorkBean);

					
					// Groups were added as pending, rejected, approved, so they appear at group
					// positions 0, 1 and 2.
					Message m = new Message();
					m.what = MSG_UPDATE_SUCCESS;
					handler.sendMessage(m);
					
					dialog.dismiss();
				} catch (JSONException e) {
					dialog.dismiss();
					handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
				}
			}else {
				// The server reported failure; BaseHandler handles MSG_ACTION_FAILED.
				dialog.dismiss();
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
		
	}
	
	
	
	
	/**
	 * Receives the loader's messages; super.handleMessage runs first so BaseHandler's codes are
	 * handled before this check.
	 */
	BaseHandler handler = new BaseHandler(this){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			// Only this code is handled here. Every other message, including the MSG_ACTION_FAILED and
			// MSG_DATA_ERROR codes from the loader, is left to BaseHandler's handleMessage.
			if(msg.what==MSG_UPDATE_SUCCESS){
				if(workTempGroup!=null){
					// Copying into the adapter's own list, rather than swapping references, keeps
					// the adapter pointing at the instance it was built with.
					workBeanGroup.clear();
					workBeanGroup.addAll(workTempGroup);
					
					// Expands groups 0 through size-1; together with the group click listener
					// below the sections stay open.
					for(int i=0;i<workBeanGroup.size();i++){
						listView.expandGroup(i);
					}
					reviewedAdapter.notifyDataSetChanged();
					
					// Passing null removes the expand/collapse arrow from the group headers.
					listView.setGroupIndicator(null);
					listView.setOnGroupClickListener(new OnGroupClickListener() {

						@Override
						public boolean onGroupClick(ExpandableListView parent, View v,
								int groupPosition, long id) {
                            // Returning true consumes group clicks, so a tap on a header never
                            // collapses its section.
                            return true;
						}
					});
					// A transparent selector hides the pressed highlight on rows.
					listView.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
					listView.setOnChildClickListener(new OnChildClickListener() {

						@Override
						public boolean onChildClick(ExpandableListView parent, View v,
								int groupPosition, int childPosition, long id) {

							// Positions index into workBeanGroup, the same list the adapter
							// renders, so the clicked row maps to the right record.
							LinkedList<WorkBean> temp = workBeanGroup.get(groupPosition).getWorkBeansList();
							WorkBean clickedWorkBean = temp.get(childPosition);
							if(clickedWorkBean!=null){
								Intent i = new Intent();
								// The whole WorkBean is passed as an extra along with Type 1 and
								// the back-button text for the detail screen.
								i.putExtra("WorkBean", clickedWorkBean);
								i.putExtra("Type",1);
								i.putExtra("LeftText", "考勤报表");

								i.setClass(CheckReportPersonOvertimeActivity.this, OvertimeDetailActivity.class);
								// Started for a result so that an approval or rejection made there
								// can trigger a reload here.
								CheckReportPersonOvertimeActivity.this.startActivityForResult(i, REQ_REVIEW_UPDATE);
							}
							// Returning false leaves the click unconsumed after the detail screen
							// is started.
							return false;
						}
					});
				}else{
					CustomToast.makeText(CheckReportPersonOvertimeActivity.this, "无数据", 1500).show();
				}
			}
		}
	};
	
	
	
	/**
	 * Reads groups and children straight from the list passed in; it never copies or changes the
	 * data itself.
	 */
	private class OvertimeExpandableListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private LinkedList<WorkBeanGroup> workBeanGroups;

		public OvertimeExpandableListAdapter(Context context,LinkedList<WorkBeanGroup> workBeanGroups) {
			this.context = context;
			this.workBeanGroups = workBeanGroups;
		}

		public Object getChild(int groupPosition, int childPosition) {
			if (workBeanGroups != null)
				return workBeanGroups.get(groupPosition).getWorkBeansList().get(childPosition);
			else
				return null;
		}

		/**
		 * Ids are plain positions, matching hasStableIds returning false.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition,
								 int childPosition, boolean isLastChild, View convertView,
								 ViewGroup parent) {

			// Inflates a row only when the list has no recycled view to reuse; the text fields are
			// rebound either way.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.work_unreview_item, null);

			TextView name_string = (TextView) convertView
					.findViewById(R.id.name_string);
			TextView time_string = (TextView) convertView
					.findViewById(R.id.time_string);
			TextView overtime_string = (TextView) convertView
					.findViewById(R.id.overtime);
			TextView state_string = (TextView) convertView
					.findViewById(R.id.state_string);
			TextView reason_string = (TextView) convertView
					.findViewById(R.id.reason_string);

			WorkBean temp = workBeanGroups.get(groupPosition)
					.getWorkBeansList().get(childPosition);
			name_string.setText(temp.getName());
			// The creation timestamp is formatted by TimerTool before display.
			time_string.setText("创建时间："+ TimerTool.ConverTimeStamp4(temp.getCreateTime()));
			
			// Formats hours to two decimals, e.g. 2.5 shows as "加班：2.50小时".
			overtime_string.setText("加班："+String.format("%.2f", temp.getWorkHour())+"小时");
			
			// Statement 0 means approved, 1 rejected and 2 pending; any other value leaves the
			// state text empty.
			int auditState = temp.getStatement();
			String stateString = "";
			if(auditState==0){
				stateString = "审核状态：已通过";
			}else if(auditState==1){
				stateString = "审核状态：驳回";
			}else if(auditState==2){
				stateString = "审核状态："+"待审核";
			}
			
			state_string.setText(stateString);
			reason_string.setText("加班原因："+temp.getReason());
			return convertView;
		}

		public int getChildrenCount(int groupPosition) {
			// The child count comes from the group's own list, so an empty section shows its
			// header with no rows.
			return workBeanGroups.get(groupPosition).getWorkBeansList().size();
		}

		public Object getGroup(int groupPosition) {
			return workBeanGroups.get(groupPosition);
		}

		public int getGroupCount() {
			return workBeanGroups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			
			// Group headers inflate through the activity's inflater, while child rows use the
			// stored context.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(
						R.layout.work_group_view, null);
			TextView textView = (TextView) convertView
					.findViewById(R.id.groupname_string);

			// Builds text such as "被驳回共：" + 2 + "条", giving "被驳回共：2条".
			textView.setText(workBeanGroups.get(groupPosition)
					.getTypeString() + workBeanGroups.get(groupPosition).getCnt() + "条");
			
			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition,
										 int childPosition) {
			// Children must be selectable for the OnChildClickListener to receive taps.
			return true;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled detail screen, leaves the list as it is.
		if(requestCode == REQ_REVIEW_UPDATE&&resultCode==RESULT_OK){//更新请求成功
			// A new dialog replaces the stored one, and a new thread repeats the query with the
			// original user and range.
			dialog = UserDefineDialog.show(this,"", "更新中...");
			dialog.setCancelable(false);
			GetOverworkListThread getThread = new GetOverworkListThread(startTime,endTime,UserID);
			getThread.start();
		}
	}
}
