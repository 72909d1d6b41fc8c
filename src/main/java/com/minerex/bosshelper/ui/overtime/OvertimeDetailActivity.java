/*
 * Shows one overtime record (times, hours, reason, feedback, status and a map marker) and lets the
 * user review it, view it read-only, or edit and resubmit it, depending on the Type extra. The
 * record arrives either as a serialized WorkBean extra or, when opened from a message, is fetched
 * by ID on a worker thread and converted into a WorkBean. onGetPageData then sets up the right
 * button for the chosen mode and fills the views from bean. Review, update and fetch each run on
 * their own Thread, dismiss the shared progress dialog and post to the shared handler; the success
 * paths set RESULT_OK and finish after a delay. The startTime and endTime fields are shared by the
 * time pickers, onActivityResult and the submit check.
 */
package com.minerex.bosshelper.ui.overtime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.GpsPointBean;
import com.minerex.bosshelper.beans.OvertimeRecord;
import com.minerex.bosshelper.beans.WorkBean;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.base.CustomAlterSureUpdate;
import com.minerex.bosshelper.ui.base.SelectTimeDialogActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.InputMethodUtils;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.Mars2Earth;
import com.minerex.bosshelper.util.RoleAuthorityManger;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.PopWindowReview;
import com.minerex.bosshelper.widget.UserDefineDialog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements InfoWindowAdapter so the map asks this activity for the info window view of the
 * record's marker.
 */
public class OvertimeDetailActivity extends BaseActivity implements AMap.InfoWindowAdapter{	
	
	/**
	 * Handler message codes and startActivityForResult request codes are separate number spaces,
	 * so MSG_REVIEW_SUCCESS and START_TIME_ACTIVITY both being 1 do not collide.
	 */
	private static int MSG_REVIEW_SUCCESS = 1;
	private static int END_TIME_ACTIVITY = 2;
	private static int START_TIME_ACTIVITY = 1;
	private static int MSG_SUB_SUCCESS = 3;
	private final int MSG_GET_OVERTIME_RECORD = 4;
	private EditText noteEt;
	private TextView address_textview;
	private Intent intent;
	private TextView startTime_textview;
	private TextView endTime_textview;
	private TextView state_textview;
	private TextView overTime_textview;
	private EditText hourEt;
	private EditText reasonEt;
	WorkBean bean;
	private Button rightButton;
	private TextView name_textview;
	NavigationBar navigationBar;
	PopWindowReview popWindow;
	/**
	 * Set from the isFromMsg extra; true means the record is fetched by ID instead of read from
	 * the WorkBean extra.
	 */
	private boolean isFromMsg = false;
	
	private MapView mMapView;
	private Marker m_newMarker;	
	private AMap aMap;
	private UiSettings mUiSettings;
	
	
	
	/**
	 * Takes the formatted time returned by SelectTimeDialogActivity and parses it to a stamp. The
	 * stamp is stored and the duration label recomputed only if start stays strictly before end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        if (requestCode == START_TIME_ACTIVITY) {
        	if (resultCode == Activity.RESULT_OK) {
        		String time = data.getExtras().getString("time");
        		if (time != null && !time.equals("")) {
        			int start = TimerTool.GetTimeStampFromString2(time);
        			
        			// A start chosen at or after the current end is refused, and startTime and the
        			// label keep the earlier value.
        			if(endTime<=start){
        				Intent messageIntent = new Intent(OvertimeDetailActivity.this, CustomAlterSureUpdate.class);
						messageIntent.putExtra("title", "提示");
						messageIntent.putExtra("message", "结束时间早于开始时间，请重新选择");
						startActivity(messageIntent);
        			}
        			else {
        				startTime = start;
        				startTime_textview.setText(time);
            			// The span is the stamp difference divided by 3600.0: 09:00 to 11:30 gives
            			// 9000 / 3600.0 = 2.5, shown as 2.5 with the hour suffix. A half hour
            			// prints as .5 because the pattern has no integer digit.
            			overTime_textview.setText((new DecimalFormat(".0").format((endTime-startTime)/3600.0)+"")+"小时");
        			}
        		}  
        		else {
        			// A null or empty time extra only raises the selection-error alert, and
        			// neither the stamp nor the label changes.
        			Intent messageIntent = new Intent(OvertimeDetailActivity.this, CustomAlterSureUpdate.class);
					messageIntent.putExtra("title", "提示");
					messageIntent.putExtra("message", "时间选择异常");
					startActivity(messageIntent);
        		}
        	}
        }else if(requestCode == END_TIME_ACTIVITY){
        	 if (resultCode == Activity.RESULT_OK) {
         		String time = data.getExtras().getString("time");
         		if ( time!=null && !time.isEmpty()) {
         			int end = TimerTool.GetTimeStampFromString2(time);
         			// Same rule for the end: it must be strictly after startTime, otherwise endTime
         			// and the old label stay and the alert is shown.
         			if(end<=startTime){
         				Intent messageIntent = new Intent(OvertimeDetailActivity.this, CustomAlterSureUpdate.class);
						messageIntent.putExtra("title", "提示");
						messageIntent.putExtra("message", "结束时间早于开始时间，请重新选择");
						startActivity(messageIntent);
         			}
     				else {
     					endTime = end;
     					endTime_textview.setText(time);
         				DecimalFormat hmdf=new DecimalFormat(".0");
            			overTime_textview.setText((hmdf.format((endTime-startTime)/3600.0)+"")+"小时");
     				}
         		}
         		else {
         			Intent messageIntent = new Intent(OvertimeDetailActivity.this, CustomAlterSureUpdate.class);
					messageIntent.putExtra("title", "提示");
					messageIntent.putExtra("message", "时间选择异常");
					startActivity(messageIntent);
         		}
         	}
        }
    }
	
	/**
	 * Fetches the AMap from the MapView only once, because of the null check. It enables zoom
	 * buttons, disables tilt and rotate, zooms to level 16 and registers this activity as info
	 * window adapter.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mMapView.getMap();
			mUiSettings = aMap.getUiSettings();
			mUiSettings.setZoomControlsEnabled(true);
			mUiSettings.setTiltGesturesEnabled(false);//禁用倾斜手势
			mUiSettings.setRotateGesturesEnabled(false);//禁用旋转手势
			
			CameraUpdate mCameraUpdate = CameraUpdateFactory.zoomTo(16);
			aMap.moveCamera(mCameraUpdate);

			aMap.setInfoWindowAdapter(this);	
			
			
		}
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overtime_detail);

		mMapView = (MapView) findViewById(R.id.location_map);
		// The MapView must get onCreate with the saved state before init calls getMap.
		mMapView.onCreate(savedInstanceState);
		init();
		// This local shadows the intent field. The field is assigned separately below, and
		// onGetPageData reads the field.
		Intent intent = getIntent();
		String lable = intent.getStringExtra("LeftText");
		navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		Button btn_left = navigationBar.getBtn_left();
		if (!StringUtils.isStrEmpty(lable)) {
			btn_left.setText(lable);
		}
		btn_left.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightButton=navigationBar.getBtn_right();
	    name_textview  = (TextView) this.findViewById(R.id.name_textview);
	    startTime_textview  = (TextView) this.findViewById(R.id.startTime_textview);
	    endTime_textview  = (TextView) this.findViewById(R.id.endTime_textview);
	    hourEt  = (EditText) this.findViewById(R.id.hour_et);
	    hourEt.setEnabled(false);
	    hourEt.setTextColor(getResources().getColor(R.color.text_color));
	    overTime_textview  = (TextView) this.findViewById(R.id.overTime_textview);
	    reasonEt  = (EditText) this.findViewById(R.id.reason_textview);
	    state_textview  = (TextView) this.findViewById(R.id.state_textview);
	    address_textview  = (TextView) this.findViewById(R.id.address_textview);
	    noteEt  = (EditText) this.findViewById(R.id.note_textview);
	    
		
	    this.intent = getIntent();
	    isFromMsg = getIntent().getBooleanExtra("isFromMsg", false);
		if(intent!=null){	
			// From a message only the record ID is known (0 when the extra is missing). A progress
			// dialog is shown, and the fetch thread later triggers onGetPageData through
			// MSG_GET_OVERTIME_RECORD. Otherwise the WorkBean extra is shown at once.
			if (isFromMsg) {
				int id = getIntent().getIntExtra("ID", 0);	
				dialog=UserDefineDialog.show(OvertimeDetailActivity.this, "", "请求中...");
				new queryOvertimeRecordById(id).start();
			} else {
				bean = (WorkBean) intent.getSerializableExtra("WorkBean");
				onGetPageData();
			}		    
		}
	}
	/**
	 * Picks the screen mode from the Type extra, then fills every view from bean, so bean must be
	 * set before this runs.
	 */
	private void onGetPageData() {
		    //判断是审批还是查看（1，2）
		int type= intent.getIntExtra("Type", -1);
		List<Integer> jurisdictionList = new ArrayList<Integer>();
		jurisdictionList.add(30110);
		// Without authority code 30110, a review request (type 1) is downgraded to read-only
		// viewing (type 2).
		boolean checkAuth = RoleAuthorityManger.getInstance().isAuthorized(OvertimeDetailActivity.this, jurisdictionList);	
		if (!checkAuth && type == 1) {
			type = 2;
		}
		if(type==1){
			// Review mode: the reason is locked and the note stays editable as the annotation. The
			// button opens the pass/reject popup only when the note is non-empty.
			reasonEt.setKeyListener(null);
			noteEt.setHint("请输入批注");
			rightButton.setText("审核");
			rightButton.setOnClickListener(new OnClickListener() {
	        	
				@Override
				public void onClick(View v) {
					Intent intent;
					InputMethodUtils.hide(OvertimeDetailActivity.this);
					if(StringUtils.isStrEmpty(noteEt.getText().toString()))
					{
						intent=new Intent(OvertimeDetailActivity.this, CustomAlterSureUpdate.class);
						intent.putExtra("title", "提示");
						intent.putExtra("message", "请填写批注");
						startActivity(intent);		
					}
					else {
						// The popup gets the shared listener, whose pass and reject branches start
						// UpdateStateThread.
						popWindow= new PopWindowReview(OvertimeDetailActivity.this,listener);
						popWindow.showAtLocation(OvertimeDetailActivity.this.findViewById(R.id.checkonlayout), Gravity.BOTTOM, 0, 0);
						popWindow.update();	
					}
				}
			});
           
		}
		else if(type==2){
			// View mode hides the button and locks both the reason and the note.
			rightButton.setVisibility(View.INVISIBLE);
			reasonEt.setKeyListener(null);
			noteEt.setKeyListener(null);
			
		}else if (type == 3) {
			// Edit mode: the button toggles on isSub between unlocking the fields and submitting
			// them. isSub starts false, so the first click only unlocks.
			reasonEt.setFocusableInTouchMode(false);
			noteEt.setKeyListener(null);
			// A statement of 0 hides the button, so such a record cannot be edited from here.
			if (bean.getStatement() == 0) {
				rightButton.setVisibility(View.INVISIBLE);
			}
			else if (bean.getStatement() == 1) {
				
			}else if (bean.getStatement() == 2) {
				
			}
			
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isSub) { 
						String startTimeString = startTime_textview.getText().toString();
						String endTimeString = endTime_textview.getText().toString();
						// The stamps are re-read from the labels, so the check and the request use
						// exactly what is on screen.
						startTime = TimerTool.GetTimeStampFromString2(startTimeString);
						endTime = TimerTool.GetTimeStampFromString2(endTimeString);
						if(TimerTool.GetTimeStampFromString2(endTimeString)<=TimerTool.GetTimeStampFromString2(startTimeString))
	    				{
	    					Intent intent;
	    					intent=new Intent(OvertimeDetailActivity.this, CustomAlterSureUpdate.class);
	    					intent.putExtra("title", "提示");
	    					intent.putExtra("message", "结束时间早于开始时间，请重新选择");
							startActivity(intent);
							return;
	    				}
					  if (StringUtils.isStrEmpty(hourEt.getText().toString()))
					  {
							CustomToast.makeText(OvertimeDetailActivity.this, "请输入加班时长", 1500).show();
							return;
					  }
					  else 
					  {
						try {	 
							// Entered hours may not exceed the span: with 9000 seconds, 2.5 passes
							// and 2.6 is refused. Non-numeric input throws NumberFormatException,
							// which the catch below turns into the number-format toast.
							if(Double.parseDouble(hourEt.getText().toString())>(endTime-startTime)/3600.0)
							{
								CustomToast.makeText(OvertimeDetailActivity.this, "加班时长大于加班起止时间！", 1500).show();	
								return;
							}
							else
							{
								if (StringUtils.isStrEmpty(reasonEt.getText().toString()))
								  {
										CustomToast.makeText(OvertimeDetailActivity.this, "请输入加班原因", 1500).show();
										return;
								  }				
								// Reaching this point means the reason is non-empty and the hours
								// fit the span.
								double workHour=Double.parseDouble(hourEt.getText().toString());							
								DecimalFormat hmdf=new DecimalFormat(".0");
								// The hours are sent reformatted to one decimal, so 3.14 is sent
								// as 3.1.
								String time = hmdf.format(workHour);
							    String reason = reasonEt.getText().toString();	
							    // The screen returns to view mode before the request starts, so
							    // the time labels cannot be changed while it runs.
							    isSub = false;
							    rightButton.setText("编辑");
							    hourEt.setBackgroundResource(R.drawable.transparent_bg);
							    startTime_textview.setOnClickListener(null);
							    endTime_textview.setOnClickListener(null);
								
							    // The dialog cannot be cancelled by the user; SubThread dismisses
							    // it on every outcome.
							    dialog = UserDefineDialog.show(OvertimeDetailActivity.this, "", "更新中...");
							    dialog.setCancelable(false);
							    
							    // ID and location are taken unchanged from bean; only times, hours
							    // and reason are edited here.
							    int id =bean.getOvertimeID();
							    double lat = bean.getOverWorkLat();
							    double lon = bean.getOverWorkLon();
							    String adress = bean.getAddress();
							    new SubThread(id, startTimeString, endTimeString, time, reason, lat, lon, adress).start();
							 }
							
						} catch (Exception e) {
							CustomToast.makeText(OvertimeDetailActivity.this, "请输入正确的数字", 1500).show();	
							return;
						}
						   
					  }
					} else {
						//编辑
						isSub = true;
						// Entering edit mode gives the time labels the shared listener, which
						// opens the picker, and makes hours and reason editable.
						rightButton.setText("提交");
						reasonEt.setTextColor(Color.GRAY);
						startTime_textview.setOnClickListener(listener);
						endTime_textview.setOnClickListener(listener);
						endTime_textview.setTextColor(getResources().getColor(R.color.text_color_1));
						startTime_textview.setTextColor(getResources().getColor(R.color.text_color_1));
						hourEt.setEnabled(true);
						hourEt.setBackgroundResource(R.drawable.edit_bg);
						reasonEt.setText(bean.getReason());
						reasonEt.setFocusableInTouchMode(true);
					}
				}
			});
		}
		// Runs for every mode after the mode setup. The title shows the name, while name_textview
		// shows the creation time, which the info window later reuses.
		navigationBar.getTv_title().setText(bean.getName());
		
		name_textview.setText(TimerTool.ConverTimeStamp4(bean.getCreateTime()));		
		startTime =bean.getStartTime();	
		startTime_textview.setText(TimerTool.ConverTimeStamp4(startTime));
		endTime = bean.getEndTime();
		endTime_textview.setText(TimerTool.ConverTimeStamp4(bean.getEndTime()));
		// Hours are shown with one decimal, so 2.25 appears as 2.3 or 2.2 depending on Formatter
		// rounding of the binary value.
		hourEt.setText(String.format("%.1f", bean.getWorkHour()));
		reasonEt.setText(bean.getReason());
		noteEt.setText(bean.getFeedback());
		int statement = bean.getStatement();
		String statementStr = "";
		// Only statements 0, 1 and 2 get a label; any other value leaves the status empty.
		if(statement == 0){
			statementStr = "已审核";
		}else if(statement == 1){
			statementStr = "驳回";
		}else if(statement == 2){
			statementStr = "待审核";
		}
		state_textview.setText(statementStr);
		address_textview.setText(bean.getAddress()); 
		
		// A latitude or longitude of exactly 200 or -200 hides the map, and no marker is added.
		if ((bean.getOverWorkLat() == 200) || (bean.getOverWorkLon() == 200) ||
			 (bean.getOverWorkLat() == -200) || (bean.getOverWorkLon() == -200)) {
			mMapView.setVisibility(View.GONE);
			
		} else {
			// The stored coordinates pass through Mars2Earth.transform_earth_2_mars. The marker
			// and the camera both use the converted point.
			GpsPointBean curBean = Mars2Earth.transform_earth_2_mars(bean.getOverWorkLat(), bean.getOverWorkLon());		
			// 添加标记点		
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(new LatLng(curBean.m_lat, curBean.m_lon));
			markerOption.title(bean.getAddress());
			markerOption.perspective(true);
			markerOption.anchor(0.5f, 0.5f);
			markerOption.draggable(true);
			markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green));
			
			m_newMarker = aMap.addMarker(markerOption);
			// Showing the info window right away makes the map call getInfoWindow for this marker.
			m_newMarker.showInfoWindow();
			
			CameraUpdate mCameraUpdate = CameraUpdateFactory.changeLatLng(new LatLng(curBean.m_lat, curBean.m_lon));
			aMap.moveCamera(mCameraUpdate);
		}
	}
	
    /**
     * Each lifecycle callback is forwarded to the MapView, which needs them to manage its own
     * state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
	
    /**
     * Returns the custom window only for the record's marker, labelled with the creation time from
     * name_textview; other markers get null.
     */
    @Override
	public View getInfoWindow(Marker marker) {
		if (marker.equals(m_newMarker)) {
			View view = getLayoutInflater().inflate(R.layout.marker_info_window, null);
	
			final TextView tv = (TextView) view.findViewById(R.id.marker_textView1);
			tv.setText(name_textview.getText());
			return view;
		}
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
	
		/**
		 * Current start and end stamps. onGetPageData seeds them from bean, the pickers and submit
		 * overwrite them, and the duration checks compare them.
		 */
		private int startTime;
		private int endTime;
		/**
		 * Edit-mode toggle for type 3: false means the next click unlocks the fields, true means
		 * it submits them.
		 */
		boolean isSub;
		
		/**
		 * Worker threads post here so the UI updates run on the main thread; super.handleMessage
		 * runs first for every message.
		 */
		BaseHandler handler = new BaseHandler(this) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == MSG_REVIEW_SUCCESS)
				{
					CustomToast.makeText(OvertimeDetailActivity.this, "审核成功", 1500).show();
					Intent intent = new Intent();
					// After a review or update succeeds, RESULT_OK is set and the button is
					// disabled so a second click cannot resend. The screen closes after 1500 ms,
					// the toast length.
					setResult(RESULT_OK,intent);
					rightButton.setEnabled(false);
					handler.postDelayed(new Runnable() {		
						@Override
						public void run() {
							finish();
						}
					}, 1500);
				}  
				else if(msg.what == MSG_SUB_SUCCESS){
					CustomToast.makeText(OvertimeDetailActivity.this, "修改成功", 1500).show();
					Intent intent = new Intent();
					setResult(RESULT_OK,intent);
					rightButton.setEnabled(false);
					handler.postDelayed(new Runnable() {		
						@Override
						public void run() {
							finish();
						}
					}, 1500);
				}
				else if (msg.what == MSG_GET_OVERTIME_RECORD) { // 消息记录跳转时请求成功
					// The fetch thread has already replaced bean, so the page can now be built
					// from it.
					onGetPageData();
				}
			};
		};
	  
		//审核弹窗及时间选择的点击处理
		View.OnClickListener listener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pass sends state 0 and reject sends state 1, the same values onGetPageData
				// labels. The note text becomes the Feedback.
				if(v.getId()== R.id.passbn_pop)
				{
					dialog=UserDefineDialog.show(OvertimeDetailActivity.this, "", "审核中...");
					
					if(bean!=null)
					new UpdateStateThread(noteEt.getText().toString(), 0, bean.getOvertimeID()).start();
					popWindow.dismiss();
				}
				else if(v.getId()== R.id.rejectbn_pop)
				{
					dialog=UserDefineDialog.show(OvertimeDetailActivity.this, "", "审核中...");
					
					if(bean!=null)
					new UpdateStateThread(noteEt.getText().toString(), 1, bean.getOvertimeID()).start();
					
					popWindow.dismiss();
				}
				else if(v.getId() == name_textview.getId()){
					
				}
				else if (v.getId() == startTime_textview.getId()) {
					// The current stamp is passed as the picker's initial value. The request code
					// tells onActivityResult which field to update.
					Intent i = new Intent();
					i.putExtra("time",startTime);
					i.setClass(OvertimeDetailActivity.this, SelectTimeDialogActivity.class);
					startActivityForResult(i, START_TIME_ACTIVITY);
				}
				else if (v.getId() == endTime_textview.getId()) {
					Intent i = new Intent();
					i.putExtra("time",endTime);
					i.setClass(OvertimeDetailActivity.this, SelectTimeDialogActivity.class);
					startActivityForResult(i, END_TIME_ACTIVITY);
				}
				
			}
		};
		
		//审核 
		class UpdateStateThread extends Thread{
			
			int id = 0;
			int state=0;
			String note="";
			public UpdateStateThread(String note ,int state,int id) {
				super();
				this.note=note;
				this.state=state;
				this.id=id;
			}

			@Override
			public void run() {
				// Posts UpdateOvertimeState with ID, state and feedback. An empty response is a
				// network error, and result 19 becomes MSG_DATA_RELEVANCE. Every path dismisses
				// the dialog before posting.
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("OvertimeID", id+""));
				parameters.add(new BasicNameValuePair("Statement", state+""));
				parameters.add(new BasicNameValuePair("Feedback", note+""));
				
				String responseString = VagiHttpPost.sendMessage("UpdateOvertimeState", parameters);
			
				
				if(responseString.isEmpty())
				{
					dialog.dismiss();
					handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
				}
				else
				{
					ActionResult result = new ActionResult(responseString);
					if(result.isActionSucess())
					{

						dialog.dismiss();
						Message msg=new Message();
						msg.what=MSG_REVIEW_SUCCESS;
						handler.sendMessage(msg);
						
					}
					else
					{
						if (result.getActionResult() == 19) {
							dialog.dismiss();
							handler.sendEmptyMessage(BaseHandler.MSG_DATA_RELEVANCE);
						} else {						
							dialog.dismiss();
							handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
						}
					}
					
				}
				
			}


		}
		
		//提交
		class SubThread extends Thread{
			/**
			 * The times are kept as the label strings and converted back to stamps only when the
			 * request is built.
			 */
			int id = -1;
			private String startTime;
			private String endTime;
			private String workTimeString;
			private String reason;
			private double Lat;
			private double Lon;
			private String address;

			public SubThread(int id, String startTime, String endTime, String workTimeString, String reason,
					 double Lat,double Lon,String address) {
				super();
				this.id = id;
				this.startTime = startTime;
				this.endTime = endTime;
				this.workTimeString = workTimeString;
				this.reason = reason;
				this.Lat = Lat;
				this.Lon = Lon;
				this.address=address;
			}

			public void run() {			
				    List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("OvertimeID", id+""));
					parameters.add(new BasicNameValuePair("StartTime", TimerTool.GetTimeStampFromString2(startTime)+""));
					parameters.add(new BasicNameValuePair("EndTime", TimerTool.GetTimeStampFromString2(endTime)+""));
					parameters.add(new BasicNameValuePair("Reason", reason+""));
					parameters.add(new BasicNameValuePair("WorkHour", workTimeString+""));
					parameters.add(new BasicNameValuePair("OverWorkLat", Lat+""));
					parameters.add(new BasicNameValuePair("OverWorkLon", Lon+""));
					parameters.add(new BasicNameValuePair("Address", address+""));
				   
					
					// Posts UpdateOvertimeRecord and maps the response the same way as
					// UpdateStateThread, except that success posts MSG_SUB_SUCCESS.
					String responseString = VagiHttpPost.sendMessage("UpdateOvertimeRecord", parameters);		
					if(responseString.isEmpty())
					{
						dialog.dismiss();
						handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
					}
					else
					{
						ActionResult result = new ActionResult(responseString);
						if(result.isActionSucess())
						{

							dialog.dismiss();
							Message msg=new Message();
							msg.what=MSG_SUB_SUCCESS;
							handler.sendMessage(msg);
						}
						else 
						{
							if (result.getActionResult() == 19) { 
								dialog.dismiss();
								handler.sendEmptyMessage(BaseHandler.MSG_DATA_RELEVANCE);
							} else {						
								dialog.dismiss();
								handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);

							}
						}
						
					}
					
				}	
		}
		
		/**
		 * Progress dialog shared by the fetch, review and update paths; each thread dismisses it
		 * when its request finishes.
		 */
		UserDefineDialog dialog;
		//请求加班记录
	    private class queryOvertimeRecordById extends Thread {
			private int id;
			

			public queryOvertimeRecordById(int id) {
				this.id = id;
			}


			/**
			 * Requests the record by ID and, on success, turns the overtimeRecord JSON into a
			 * WorkBean for onGetPageData.
			 */
			public void run() {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("overtimeRecord.overtimeId", "" + id));
				
				String responseString = VagiHttpPost.sendMessage("queryOvertimeRecordById", parameters);	
				LogUtils.log("请求参数查看" + responseString);	
				if(responseString.isEmpty())
				{
					dialog.dismiss();
					handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
				}
				else
				{
					// The dialog is closed before parsing, so it is gone on every non-empty
					// response, including failures.
					dialog.dismiss();
					ActionResult result = new ActionResult(responseString,"");				
					if(result.isActionSucess())
					{
						JSONObject object = result.getJsonObject();
						try {
							LogUtils.log("请求参数查看" + object);
							Gson gson = new Gson();
							Type type = new TypeToken<OvertimeRecord>() {}.getType();
							OvertimeRecord record = gson.fromJson(object.getString("overtimeRecord"), type);
						    
							// Copies each field into a WorkBean so onGetPageData handles both
							// entry paths with one type.
							WorkBean bean = new WorkBean();
							bean.setAddress(record.getAddress());
							bean.setCreateTime(record.getCreatetime());
							bean.setEndTime(record.getEndtime());
							bean.setFeedback(record.getFeedback());
							bean.setName(record.getName());
							bean.setOvertimeID(record.getOvertimeId());
							bean.setOverWorkLat(record.getLat());
							bean.setOverWorkLon(record.getLon());
							bean.setReason(record.getReason());
							bean.setStartTime(record.getStarttime());
							bean.setUserID(record.getUserId());
							bean.setWorkHour(record.getWorkhour());
							bean.setStatement(record.getStatement());
							
							// bean is replaced before the message is sent, so the main thread
							// reads the new record when it handles MSG_GET_OVERTIME_RECORD.
							OvertimeDetailActivity.this.bean = bean;
							handler.sendEmptyMessage(MSG_GET_OVERTIME_RECORD);							
						} catch (JSONException e) {
							e.printStackTrace();
							// A missing overtimeRecord key ends here as MSG_DATA_ERROR, and the
							// page stays unfilled.
							handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
				                    
						} 
						
					}
					else
					{
						// Result 30 shows the not-found toast on the UI thread; no page data is
						// filled.
						if (result.getActionResult() == 30) {
							//记录不存在					
							OvertimeDetailActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									CustomToast.makeText(OvertimeDetailActivity.this, "记录不存在", 1500).show();
								}
							});
						}
						else
						{
							handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
						}
					}
					
					
				}
		       
			}


	    }
}
