/*
 * Shows one employee's daily attendance for a time range as a fixed-header table, and can ask the
 * server to mail that report. onCreate reads the employee and range from the launching intent,
 * shows a progress dialog and starts ShowPeasonCheck. That thread stores the parsed records in
 * personCheckBeans and posts MSG_UPDATE_LIST, and the handler then builds the table rows. The mail
 * path runs from the right navigation button through a confirmation activity and onActivityResult
 * to SendThread, whose outcome comes back as SEND_SUCCESS or SEND_FAIL toasts. Both threads and
 * onDestroy share the dialog field.
 */
package com.minerex.bosshelper.ui.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.PersonCheckBean;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.base.CustomAlertActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.UserDefineDialog;
import com.minerex.bosshelper.widget.tablefixheaders.FixHeadersTable;
import com.minerex.bosshelper.widget.tablefixheaders.adapter.FixedHeaderTableAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckReportPersonTableActivity extends BaseActivity {
    private LinearLayout container;
	/**
	 * Assigned by ShowPeasonCheck on its worker thread before MSG_UPDATE_LIST is posted, and read
	 * only in the handler, so it stays null until a load succeeds.
	 */
	private LinkedList<PersonCheckBean> personCheckBeans;
	/**
	 * Each request replaces this reference with a new progress dialog. The worker thread dismisses
	 * it on every outcome, and onDestroy dismisses it as well.
	 */
	private UserDefineDialog dialog;
	/**
	 * startTime and endTime come from intent extras (default 0) and are sent unchanged, as decimal
	 * strings, in both requests.
	 */
	private int startTime;
	private int endTime;
	/**
	 * Only this request code combined with RESULT_OK starts a mail send. It shares the value 1
	 * with MSG_UPDATE_LIST, but one is a request code and the other a message code, so they never
	 * meet.
	 */
	private static final int REQ_SEND_TO_EMAIL = 1;
	/**
	 * Holds -1 when the UserID extra is absent. onCreate checks for this before loading anything.
	 */
	private int userID;
	private static final int MSG_UPDATE_LIST = 1;
	private static final int SEND_SUCCESS = 2;
	private static final int SEND_FAIL = 3;
	/**
	 * Runs on the thread that owns this activity's looper. super.handleMessage runs first, so
	 * codes not matched below (MSG_NETWORK_ERROR, MSG_ACTION_FAILED, MSG_DATA_ERROR) get whatever reaction BaseHandler gives
	 * them.
	 */
	BaseHandler handler = new BaseHandler(this){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == MSG_UPDATE_LIST){
				if(personCheckBeans != null){
					// An empty record list only shows a toast, so whatever the container already
					// holds stays on screen.
					if(personCheckBeans.size()<=0){
			        	CustomToast.makeText(CheckReportPersonTableActivity.this, "没有数据", 1500).show();
					}else{
                        // Row 0 is the seven-column header. Each record adds one row whose cells
                        // follow the same order: date, sign-in, sign-out, overtime, holiday, trip,
                        // leave.
                        List<List<String>> tableData = new ArrayList<List<String>>();
                        ArrayList<String> headerRow = new ArrayList<String>();
                        headerRow.add("日期");
                        headerRow.add("签到");
                        headerRow.add("签退");
                        headerRow.add("加班");
                        headerRow.add("节假日");
                        headerRow.add("出差");
                        headerRow.add("请假");
                        tableData.add(headerRow);
                        for(int i = 0; i<personCheckBeans.size(); i++){
                        	ArrayList<String> row = new ArrayList<String>();
                        	PersonCheckBean checkBean = personCheckBeans.get(i);
                        	String date = checkBean.getDate();
                            row.add(date);
                            // Maps the sign-in code to cell text, for example 1 gives 迟到 and 8
                            // gives 迟到且地点异常. Codes 4 and 7 give the same text. Code -2 gives 休
                            // only when isHoliday is 2, and any unlisted code gives a blank cell.
                            // Every branch assigns, so the starting value is always replaced.
                            int startType = checkBean.getSignIn();
                            int isHoliday = checkBean.getIsHoliday();
                            String mStartType = "未签退";
                            if(startType == 0){
                            	mStartType = "√";
                            }else if(startType == -1){
                            	mStartType = "早退";
                            }else if(startType == 1){
                            	mStartType = "迟到";
                            }else if(startType == 2){
                            	mStartType = "未签到";
                            }else if(startType == 3){
                            	mStartType = "未签退";
                            }else if(startType == 4){
                            	mStartType = "地点异常";
                            }else if(startType == 5){
                            	mStartType = "迟到且GPS异常";
                            }else if(startType == 6){
                            	mStartType = "早退且GPS异常";
                            }else if(startType == 7){
                            	mStartType = "地点异常";
                            }else if(startType == 8){
                            	mStartType = "迟到且地点异常";
                            }else if(startType == 9){
                            	mStartType = "早退且地点异常";
                            }else if(startType == -2){
                            	if(isHoliday == 2){
                            		mStartType = "休";
                            	}else {
                            		mStartType = "";
								}
                            }else if(startType == -3){
                            	mStartType = "无记录";
                            }else {
                            	mStartType = "";
							}
                            row.add(mStartType);
                            // The sign-out code uses the same table as sign-in, so the same number
                            // gives the same text in both columns, e.g. -1 gives 早退 in either.
                            int endType = checkBean.getSignOut();
                            String mEndType = "未签退";
                            if(endType == 0){
                            	mEndType = "√";
                            }else if(endType == -1){
                            	mEndType = "早退";
                            }else if(endType == 1){
                            	mEndType = "迟到";
                            }else if(endType == 2){
                            	mEndType = "未签到";
                            }else if(endType == 3){
                            	mEndType = "未签退";
                            }else if(endType == 4){
                            	mEndType = "地点异常";
                            }else if(endType == 5){
                            	mEndType = "迟到且GPS异常";
                            }else if(endType == 6){
                            	mEndType = "早退且GPS异常";
                            }else if(endType == 7){
                            	mEndType = "地点异常";
                            }else if(endType == 8){
                            	mEndType = "迟到且地点异常";
                            }else if(endType == 9){
                            	mEndType = "早退且地点异常";
                            }else if(endType == -2){
                            	if(isHoliday == 2){
                            		mEndType = "休";
                            	}else {
                            		mEndType = "";
								}
                            }else if(endType == -3){
                            	mEndType = "无记录";
                            }else {
                            	mEndType = "";
							}
                            row.add(mEndType);
                            
                            // Each flag column shows a check only when its value is exactly 1.
                            // isHoliday is read twice: 1 marks the holiday column, while 2 only
                            // turns a -2 sign code into 休 above.
                            int isOvertime = checkBean.getIsOvertime();
                            row.add(isOvertime == 1 ? "√" : "");
                            row.add(isHoliday == 1 ? "√" : "");
                            row.add(checkBean.getIsTrip() == 1 ? "√" : "");
                            row.add(checkBean.getIsVacation() == 1 ? "√" : "");					
                            tableData.add(row);
                        }
                        // The whole table is rebuilt on each update. removeAllViews keeps exactly
                        // one table in the container, so repeated loads never stack tables.
                        FixHeadersTable table  = new FixHeadersTable(CheckReportPersonTableActivity.this);
                        table.setAdapter(new FixedHeaderTableAdapter(CheckReportPersonTableActivity.this, tableData, R.layout.fix_header_table_cell_item, R.id.textView, 70, 100));
                        container.removeAllViews();
                        container.addView(table);
					}
				}
			}else if(msg.what == SEND_SUCCESS){
				CustomToast.makeText(CheckReportPersonTableActivity.this, "发送成功", 1500).show();
			}else if(msg.what == SEND_FAIL){
				CustomToast.makeText(CheckReportPersonTableActivity.this, "发送失败", 1500).show();
			}
		}
	};
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Reached after the confirmation started from the right navigation button. Any other
    	// result, such as the user declining or backing out, does nothing.
    	if(requestCode == REQ_SEND_TO_EMAIL && resultCode == RESULT_OK){
    		dialog = UserDefineDialog.show(this, "", "发送中...");
    		dialog.setCancelable(false);
    		// The thread receives the current field values as copies, with userID turned into a
    		// string, e.g. 12 becomes "12".
    		new SendThread(startTime, endTime, "" + userID).start();
    	}
    };
    
    /**
     * Keeps its own copies of the range and user, so changes to the activity fields after start do
     * not affect a running send.
     */
    class SendThread extends Thread{
    	int startTime;
    	int endTime;
    	String userID;
    	public SendThread(int startTime, int endTime,String userID) {
    		this.startTime = startTime;
    		this.endTime = endTime;
    		this.userID = userID;
		}
    	@Override
    	public void run() {
    		// UserList is a JSON array holding a single object, e.g. userID "12" is sent as
    		// [{"UserID":"12"}].
    		List<Map<String, String>> userList = new ArrayList<Map<String,String>>();
    		HashMap<String, String> user = new HashMap<String, String>();
    		user.put("UserID", userID);
    		userList.add(user);
    		Gson gson = new Gson();
    		String json = gson.toJson(userList);
	    	List<NameValuePair> params = new ArrayList<NameValuePair>();
	    	params.add(new BasicNameValuePair("UserList","" + json ));
	    	params.add(new BasicNameValuePair("StartTime","" + startTime));
	    	params.add(new BasicNameValuePair("EndTime","" + endTime));
	    	String jdata = VagiHttpPost.sendMessage("SendUserCheckMail", params);    
	    	// Only a non-null empty reply counts as a network error. A null reply goes to
	    	// ActionResult like any other body.
	    	if(jdata!=null && jdata.isEmpty()){
	    		dialog.dismiss();
	    		// no network connection
	    		handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
			}else{
				ActionResult actionResult = new ActionResult(jdata);
				// The dialog is dismissed on both branches, so it never stays open after a reply
				// whatever the result.
				if(actionResult.isActionSucess()){
					Message msg = new Message();
					msg.what = SEND_SUCCESS;
					handler.sendMessage(msg);
					dialog.dismiss();
				}else{
					dialog.dismiss();
					Message msg = new Message();
					msg.what = SEND_FAIL;
					handler.sendMessage(msg);
				} 
			}
		}
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_report_person_table);
		container = (LinearLayout) findViewById(R.id.container);
		NavigationBar bar = (NavigationBar) findViewById(R.id.navigation_bar);
		Button btn_left = bar.getBtn_left();
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Opens CustomAlertActivity as a yes/no prompt configured through the four extras. Its
		// answer returns to onActivityResult under REQ_SEND_TO_EMAIL.
		Button btn_sendToMail = bar.getBtn_right();
		btn_sendToMail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		       Intent intent = new Intent();
		       intent.setClass(CheckReportPersonTableActivity.this, CustomAlertActivity.class);
		       intent.putExtra("message", "是否导出报表到邮箱?");
		       intent.putExtra("title", "消息");
		       intent.putExtra("positive", "是");
		       intent.putExtra("negative", "否");
		       startActivityForResult(intent, REQ_SEND_TO_EMAIL);
			}
		});
		// INVISIBLE hides the button but keeps its space in the bar, and its click listener stays
		// attached.
		btn_sendToMail.setVisibility(View.INVISIBLE);
		Intent intent = getIntent();
		if (intent != null) {
		    // A missing extra gives 0 for either bound, and that 0 is what the request then sends.
		    startTime = intent.getIntExtra("StartTime", 0);
			endTime = intent.getIntExtra("EndTime", 0);
			String userName = intent.getStringExtra("UserName");
			bar.getTv_title().setText(userName);
			userID = intent.getIntExtra("UserID", -1);
			// Returns before any dialog or request, so the container stays empty and
			// personCheckBeans stays null.
			if (userID == -1) {
				return;
				}
			// Made non-cancelable, so only the worker thread's dismiss or onDestroy closes it.
			dialog = UserDefineDialog.show(this, "", "更新中...");
			dialog.setCancelable(false);
			new ShowPeasonCheck(startTime, endTime, userID).start();
			}
	}
    
	/**
	* 查询该员工每天的考勤记录
	*/
	class ShowPeasonCheck extends Thread{
		private int startTime;
		private int endTime;
		private int userID;
		public ShowPeasonCheck(int startTime, int endTime,int userID) {
			this.startTime = startTime;
			this.endTime = endTime;
			this.userID = userID;
		}
		@Override
		public void run() {
	    	// Asks the GetCheckReportEveryDay action for one record per day of this user's range,
	    	// sending all three values as strings.
	    	List<NameValuePair> params = new ArrayList<NameValuePair>();
	    	params.add(new BasicNameValuePair("UserID",""+ userID));
	    	params.add(new BasicNameValuePair("StartTime",""+startTime));
	    	params.add(new BasicNameValuePair("EndTime",""+endTime));	    	
	    	String jdata = VagiHttpPost.sendMessage("GetCheckReportEveryDay", params);  
	    	// As in SendThread, only an empty non-null reply is treated as a lost connection.
	    	if(jdata!=null && jdata.isEmpty()){
	    		dialog.dismiss();
	    		// no network connection
	    		handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
			}else{
				ActionResult actionResult = new ActionResult(jdata);
				if(actionResult.isActionSucess()){
					JSONObject resultJSON = actionResult.getJsonObject();
					try {
						// RecordList is read as a string and parsed a second time by Gson. The
						// TypeToken supplies the element type that a plain class literal cannot
						// carry, and a missing key throws JSONException.
						String listStr = resultJSON.getString("RecordList");
						Gson gson = new Gson();
						Type type = new TypeToken<LinkedList<PersonCheckBean>>() {}.getType();
						// Assigned before the message is sent, so the handler finds the new list
						// when MSG_UPDATE_LIST arrives.
						personCheckBeans = gson.fromJson(listStr, type);
						Message msg = new Message();
						msg.what = MSG_UPDATE_LIST;
						handler.sendMessage(msg);
						dialog.dismiss();
					} catch (JSONException e) {
						dialog.dismiss();
						// malformed response
						handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
						return;
					}
				}else{
					dialog.dismiss();
					// server reported failure
					handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
				}
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dialog is null when onCreate returned early on a missing UserID. Otherwise an open
		// progress dialog is closed here if the screen is destroyed mid-request.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
}
