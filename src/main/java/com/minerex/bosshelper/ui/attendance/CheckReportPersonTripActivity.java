/*
 * Shows one user's trips for a time range as an expandable list with three sections: pending,
 * rejected and approved. onCreate reads the user id, start time, end time and name from the
 * launching intent, shows a non-cancelable progress dialog and starts a worker thread. The worker
 * posts the query, converts each returned list into TripBean objects in reviewedTempGroup,
 * dismisses the dialog and messages the handler. On the main thread the handler copies the groups
 * into the list the adapter holds, expands them and wires child taps to the trip detail screen. A
 * RESULT_OK from that screen triggers the same query again.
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
import com.minerex.bosshelper.beans.TripBean;
import com.minerex.bosshelper.beans.TripBeanGroup;
import com.minerex.bosshelper.beans.TripInfo;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.trip.TripDetailActivity;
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

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckReportPersonTripActivity extends BaseActivity {
	private ExpandableListView reviewedListView;
	private TripExpandableListAdapter reviewedAdapter;
	/**
	 * The list the adapter renders; it changes only inside the handler, on the main thread.
	 */
	private LinkedList<TripBeanGroup> reviewedTripBeanGroup = new LinkedList<TripBeanGroup>();
	/**
	 * The worker thread builds its results here, so the adapter's list is never filled directly
	 * from the background.
	 */
	private LinkedList<TripBeanGroup> reviewedTempGroup = new LinkedList<TripBeanGroup>();
	/**
	 * The code the handler matches for a finished load; the worker's other codes get only
	 * BaseHandler's handling.
	 */
	private static int MSG_UPDATE_SUCCESS = 1;
	/**
	 * Kept from the intent so a reload after the detail screen repeats exactly the same query.
	 */
	private int UserID,startTime,endTime;
	/**
	 * Its showing state is read in onActivityResult to tell whether a load is still running.
	 */
	private UserDefineDialog dialog;
	/**
	 * The request code for the detail screen; onActivityResult matches it to decide whether to
	 * reload.
	 */
	private static final int REQ_REVIEW_UPDATE = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_report_person_trip);
		final NavigationBar bar = (NavigationBar)findViewById(R.id.navigation_bar);
		bar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		reviewedListView = (ExpandableListView)findViewById(R.id.listview); 
		// The adapter keeps this same list instance, so later clear and addAll calls on it show
		// after notifyDataSetChanged.
		reviewedAdapter = new TripExpandableListAdapter(this, reviewedTripBeanGroup);
		reviewedListView.setAdapter(reviewedAdapter);
		
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			// Bundle.getInt returns 0 for a missing key, so absent extras query user 0 over a 0 to
			// 0 range.
			UserID = bundle.getInt("UserID");
			startTime = bundle.getInt("StartTime");
			endTime = bundle.getInt("EndTime");
			String userName = bundle.getString("UserName");
			// With no name the title keeps whatever the layout sets.
			if(!StringUtils.isStrEmpty(userName)){
				bar.getTv_title().setText(userName);
			}
			dialog = UserDefineDialog.show(this,"","更新中...");
			// Not cancelable, so the user waits for the worker, which dismisses it on an empty
			// reply, a failed action, bad data and success.
			dialog.setCancelable(false);
			new GetTripListThread(startTime,endTime,UserID).start();
		}
	}
	
	BaseHandler handler = new BaseHandler(this){
		public void handleMessage(Message msg) {
			// BaseHandler sees every message first, including the network, data and action error
			// codes the worker sends.
			super.handleMessage(msg);
			if(msg.what == MSG_UPDATE_SUCCESS){
				if(reviewedTempGroup != null){					
					// Contents are replaced rather than the field reassigned, because the adapter
					// holds this exact list.
					reviewedTripBeanGroup.clear();
					reviewedTripBeanGroup.addAll(reviewedTempGroup);
					// Every group is opened; because group clicks are consumed below, none can be
					// collapsed.
					for (int i = 0; i < reviewedTripBeanGroup.size(); i++) {
						reviewedListView.expandGroup(i);
					}
					reviewedAdapter.notifyDataSetChanged();
					reviewedListView.setGroupIndicator(null);
					// Groups stay expanded; clicks on group headers are consumed
					reviewedListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
							
							@Override
							public boolean onGroupClick(ExpandableListView parent, View v,
									int groupPosition, long id) {
								return true;
							}
						});
					// A transparent selector means tapping a row shows no highlight.
					reviewedListView.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));  
					// Set again on each successful load; the new listener replaces the previous
					// one.
					reviewedListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition, long id) {
							// Positions index the same list the adapter draws, so they match the
							// row that was tapped.
							TripBean tripBean = reviewedTripBeanGroup.get(groupPosition).getTripBeansList().get(childPosition);
							if(tripBean != null){
								Intent intent = new Intent();
								intent.putExtra("Type", 1);
								intent.putExtra("State", tripBean.getState());
								intent.putExtra("ID", tripBean.getID());
								intent.putExtra("UserID", tripBean.getUserID());
								intent.putExtra("LeftText", "考勤报表");
								intent.setClass(CheckReportPersonTripActivity.this, TripDetailActivity.class);
								// The detail screen's answer comes back to onActivityResult under
								// REQ_REVIEW_UPDATE.
								CheckReportPersonTripActivity.this.startActivityForResult(intent,REQ_REVIEW_UPDATE);
							}
							return false;
						}
					});
				}
				else
					CustomToast.makeText(CheckReportPersonTripActivity.this, "无数据", 1500).show();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog does not outlive the activity, for example when leaving
		// during a load.
		if(dialog != null)
			dialog.dismiss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQ_REVIEW_UPDATE:
			// Any other result code keeps the current list without a network call, and so does a
			// load still running (as after a rebuild, whose onCreate load already sees the change).
			if(resultCode == RESULT_OK && (dialog == null || !dialog.isShowing())){
				dialog = UserDefineDialog.show(this,"","更新中...");
				dialog.setCancelable(false);
				new GetTripListThread(startTime,endTime,UserID).start();
			}
			break;
		}
	}
	
	// Loads the user's trips for the period, grouped as pending, rejected and approved
	private class GetTripListThread extends Thread{
		/**
		 * Copies of the query values taken when the thread is created.
		 */
		private int startTime,endTime,userID;
		public GetTripListThread(int startTime,int endTime,int userID){
			this.startTime = startTime;
			this.endTime = endTime;
			this.userID = userID;
		}
		@Override
		public void run() {
			List<BasicNameValuePair> keyValues = new ArrayList<BasicNameValuePair>();
			// All three values are sent as decimal strings.
			keyValues.add(new BasicNameValuePair("userId", ""+userID));
			keyValues.add(new BasicNameValuePair("startTime", ""+startTime));
			keyValues.add(new BasicNameValuePair("endTime", ""+endTime));
			String result = VagiHttpPost.sendMessage("queryReportTripList", keyValues);
			// An empty reply is treated as a network failure; the dialog is closed before the
			// error is posted.
			if(result.isEmpty()){
				dialog.dismiss();
				handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
				return;
			}
				
			ActionResult Action=new ActionResult(result,"");
			if (Action.isActionSucess()){
				JSONObject jsonObject  = Action.getJsonObject();
				try
				{					
					// Cleared first so a repeat load replaces the previous groups instead of
					// appending to them.
					reviewedTempGroup.clear();						
					Gson gson = new Gson(); 
					// One list type is reused to parse all three JSON arrays.
					Type type = new  TypeToken<ArrayList<TripInfo>>(){}.getType();
				
					// org.json throws JSONException when the key is missing, which the catch below
					// reports as a data error.
					String untreatedTripList = jsonObject.getString("untreatedTripList");
					LinkedList<TripBean> userTrip1 = new LinkedList<TripBean>();
					ArrayList<TripInfo> infoList1 = gson.fromJson(untreatedTripList, type); 
					TripInfo tripInfo1 = null;
					// Each TripInfo is copied field by field; statement becomes the state and
					// tripid the ID that the detail screen later receives.
					for (int i = 0; i < infoList1.size(); i++) {
						tripInfo1 = infoList1.get(i);
						TripBean trip = new TripBean();
						trip.setID(tripInfo1.getTripid());
						trip.setUserID(tripInfo1.getUserid());
						trip.setName(tripInfo1.getName());
						trip.setCreateTime(tripInfo1.getCreate_time());
						trip.setStartTime(tripInfo1.getStart_time());
						trip.setEndTime(tripInfo1.getEnd_time());
						trip.setStartPlace(tripInfo1.getStartplace());
						trip.setDestination(tripInfo1.getDestination());
						trip.setCost(tripInfo1.getCost());
						trip.setReason(tripInfo1.getReason());
						trip.setState(tripInfo1.getStatement());
						trip.setComment(tripInfo1.getComment());
						userTrip1.add(trip);
					}
					// The count comes from the converted list, so three pending trips give the
					// header "待审批共：3条".
					TripBeanGroup tripBeanGroup1 = new TripBeanGroup();
					tripBeanGroup1.setCnt(userTrip1.size());
					tripBeanGroup1.setTypeString("待审批共：");
					tripBeanGroup1.setTripBeansList(userTrip1);
					// Insertion order fixes group positions: 0 pending, 1 rejected, 2 approved.
					reviewedTempGroup.add(tripBeanGroup1);
					
					// Same conversion as the pending list; a change to the field mapping has to be
					// made in all three loops.
					String rejectTripList = jsonObject.getString("rejectTripList");
					LinkedList<TripBean> userTrip2 = new LinkedList<TripBean>();
					ArrayList<TripInfo> infoList2 = gson.fromJson(rejectTripList, type);
					TripInfo tripInfo2 = null;
					for (int i = 0; i < infoList2.size(); i++) {
						tripInfo2 = infoList2.get(i);
						TripBean trip = new TripBean();
						trip.setID(tripInfo2.getTripid());
						trip.setUserID(tripInfo2.getUserid());
						trip.setName(tripInfo2.getName());
						trip.setCreateTime(tripInfo2.getCreate_time());
						trip.setStartTime(tripInfo2.getStart_time());
						trip.setEndTime(tripInfo2.getEnd_time());
						trip.setStartPlace(tripInfo2.getStartplace());
						trip.setDestination(tripInfo2.getDestination());
						trip.setCost(tripInfo2.getCost());
						trip.setReason(tripInfo2.getReason());
						trip.setState(tripInfo2.getStatement());
						trip.setComment(tripInfo2.getComment());
						userTrip2.add(trip);
					}
					TripBeanGroup tripBeanGroup2 = new TripBeanGroup();
					tripBeanGroup2.setCnt(userTrip2.size());
					tripBeanGroup2.setTypeString("被驳回共：");
					tripBeanGroup2.setTripBeansList(userTrip2);
					reviewedTempGroup.add(tripBeanGroup2);
					
					String allowedTripList = jsonObject.getString("allowedTripList");
					LinkedList<TripBean> userTrip3 = new LinkedList<TripBean>();
					ArrayList<TripInfo> infoList3 = gson.fromJson(allowedTripList, type);
					TripInfo tripInfo3 = null;
					for (int i = 0; i < infoList3.size(); i++) {
						tripInfo3 = infoList3.get(i);
						TripBean trip = new TripBean();
						trip.setID(tripInfo3.getTripid());
						trip.setUserID(tripInfo3.getUserid());
						trip.setName(tripInfo3.getName());
						trip.setCreateTime(tripInfo3.getCreate_time());
						trip.setStartTime(tripInfo3.getStart_time());
						trip.setEndTime(tripInfo3.getEnd_time());
						trip.setStartPlace(tripInfo3.getStartplace());
						trip.setDestination(tripInfo3.getDestination());
						trip.setCost(tripInfo3.getCost());
						trip.setReason(tripInfo3.getReason());
						trip.setState(tripInfo3.getStatement());
						trip.setComment(tripInfo3.getComment());
						userTrip3.add(trip);
					}
					TripBeanGroup tripBeanGroup3 = new TripBeanGroup();
					tripBeanGroup3.setCnt(userTrip3.size());
					tripBeanGroup3.setTypeString("审核通过共：");
					tripBeanGroup3.setTripBeansList(userTrip3);
					reviewedTempGroup.add(tripBeanGroup3);
					
					// The handler runs this later on the main thread; the dialog is dismissed
					// right after posting.
					Message msg = new Message();
					msg.what=MSG_UPDATE_SUCCESS;
					handler.sendMessage(msg);
					dialog.dismiss();
				
				} catch (JSONException e) {
					dialog.dismiss();
					handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
				}
			}else{
				dialog.dismiss();
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}
	
	/**
	 * Draws each TripBeanGroup as a header with its label and count, and each TripBean as a row
	 * with name, creation time, route and cost.
	 */
	private class TripExpandableListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private LinkedList<TripBeanGroup> tripBeanGroups;
        public TripExpandableListAdapter(Context context, LinkedList<TripBeanGroup> tripBeanGroups) {
            this.context = context;
            this.tripBeanGroups = tripBeanGroups;
        } 
        @Override
        public Object getChild(int groupPosition, int childPosition) {
        	if(tripBeanGroups != null)
        		return tripBeanGroups.get(groupPosition).getTripBeansList().get(childPosition);
        	else
        		return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are positions, which is why hasStableIds reports false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
        	// A recycled row is reused; its text views are looked up again on every call.
        	if(convertView == null)
            	convertView = LayoutInflater.from(context).inflate(R.layout.trip_item, null);
            
            TextView name_string = (TextView)convertView.findViewById(R.id.name_string);
            TextView time_string = (TextView)convertView.findViewById(R.id.time_string);
            TextView startplace = (TextView)convertView.findViewById(R.id.startplace);
            TextView destination = (TextView)convertView.findViewById(R.id.destination);
            TextView cost = (TextView)convertView.findViewById(R.id.cost);
            
            TripBean trip = tripBeanGroups.get(groupPosition).getTripBeansList().get(childPosition);
            name_string.setText(trip.getName());
            time_string.setText("创建时间："+TimerTool.ConverTimeStamp4(trip.getCreateTime()));
            startplace.setText(trip.getStartPlace());
            destination.setText(trip.getDestination());
            // Cost is shown with two decimals, so 12.5 displays as "12.50元".
            cost.setText(String.format("%.2f", trip.getCost())+"元");
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Uses the list size rather than the stored count; the two agree because the count is
            // set from that size.
            return tripBeanGroups.get(groupPosition).getTripBeansList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return tripBeanGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() { 
            return tripBeanGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            if (convertView == null) {
            	convertView = LayoutInflater.from(context).inflate(
                        R.layout.work_group_view, null);
            }
            TextView tv_contact_group = (TextView)convertView.findViewById(R.id.groupname_string);
            // Label, count and unit are joined, e.g. "被驳回共：" with 2 gives "被驳回共：2条".
            tv_contact_group.setText(tripBeanGroups.get(groupPosition).getTypeString()+tripBeanGroups.get(groupPosition).getCnt()+"条");
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Positions used as ids shift when the data is replaced, so they cannot be reported as
            // stable.
            return false;
        }

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows must be selectable, or ExpandableListView would not deliver child clicks to the
			// listener that opens the detail screen.
			return true;
		}
    }
}
