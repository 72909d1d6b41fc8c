/*
 * Shows one staff member's location track for a single day on an AMap map, with a date button to
 * switch days. onCreate reads the user from the intent and starts GetStaffTrack for today's
 * window. That worker thread posts the query, parses the timeline with Gson into pointInfoList,
 * and runs processTrackPoint to split the points into normal, offline and off-work segments. It
 * then messages the handler, which on the main thread calls drawTrackLine to place markers from
 * pointInfoList and polylines from the three draw lists, and to fit the camera. processTrackPoint
 * finishes before the success message is sent, so the draw lists are complete when drawTrackLine
 * reads them.
 */
package com.minerex.bosshelper.ui.location;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.GpsPointBean;
import com.minerex.bosshelper.beans.TrackAnalysisBean;
import com.minerex.bosshelper.beans.TrackTimelineInfo;
import com.minerex.bosshelper.beans.TrackTimelinePointInfo;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.SelectTimeDialogActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.Mars2Earth;
import com.minerex.bosshelper.util.ScreenUtil;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.UserDefineDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own info-window adapter and its own listener for marker, info-window and map
 * clicks; setUpMap registers it with the map.
 */
public class LocationTrackActivity extends FragmentActivity implements AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener{

	/**
	 * Message codes read by handler; GetStaffTrack sends MSG_GET_LOCATION_LIST_SUCCESS on success
	 * and BaseHandler's own codes on failure.
	 */
	private final int MSG_UPDATE_LIST_SUCCESS = 1;
	private final int MSG_UPDATE_LIST_FAILED = 2;
	private final int NO_DATA = 3;
	private final int MSG_NETWORKERROR = 4;
	private final int DATA_FORMAT = 5;
	private final int DRAW_LINE = 6;
	private final int MSG_GET_LOCATION_LIST_SUCCESS = 7;

	/**
	 * Points the MSG_UPDATE_LIST_SUCCESS branch turns into markers, with icons picked by the FLAG_
	 * constants below.
	 */
	private ArrayList<TrackAnalysisBean> staffLocationList = new ArrayList<>();
	private AMap aMap;
	private UserDefineDialog dialog;
	private Marker showMarker = null;
	private Context context;
	private int userID;
	private String userName;
	/**
	 * Rebuilt by the MSG_UPDATE_LIST_SUCCESS branch with each point inserted at index 0, so it
	 * holds the points in reverse order.
	 */
	private ArrayList<LatLng> latlngList = new ArrayList<>();
	private ArrayList<LatLng> latlngList_path = new ArrayList<>();
	private int currentPoint = 0;
	/**
	 * Polylines added by the current drawing; drawTrackLine empties it together with the map.
	 */
	private ArrayList<Polyline> polylines = new ArrayList<>();
	private ArrayList<Marker> markerList = new ArrayList<>();
	private ArrayList<Marker> directionMarkerList = new ArrayList<>();
	private LinearLayout operateContainer;
	/**
	 * Tracks whether operateContainer is visible; the right navigation button flips this flag and
	 * its own label together.
	 */
	private boolean isContainerShow = true;

	private TextView addressInfoTv;
	private TextView stateInfoTv;
	private LinearLayout info_container;

	private Button searchDateBtn;
	/**
	 * Bounds of the queried day: endTime1 is always set 60*60*24 after startTime1, e.g. a start of
	 * 1000 gives an end of 87400, and both are sent as the query range.
	 */
	private int startTime1;
	private int endTime1;
	/**
	 * Request code for the date picker; onActivityResult reloads only for this code with
	 * RESULT_OK.
	 */
	private static int REQ_SEARCH_DATE = 1;
	private static int END_TIME_ACTIVITY = 2;

	/**
	 * Values of TrackAnalysisBean.getFlag() that choose the marker icon in the
	 * MSG_UPDATE_LIST_SUCCESS branch; any other flag leaves the map's default icon.
	 */
	private static final int FLAG_NORMAL_POINT = 0;
	private static final int FLAG_START_POINT = 1;
	private static final int FLAG_END_POINT = 2;
	private static final int FLAG_REMAIN_POINT = 3;

	private Object lockObject = new Object();
	private boolean infoContainerShowed = false;
	/**
	 * Raw timeline points from the server, before coordinate conversion; written by GetStaffTrack,
	 * segmented by processTrackPoint and used for markers by drawTrackLine.
	 */
	private List<TrackTimelinePointInfo> pointInfoList;
	private List<LatLng> drawList;

	/**
	 * Segments of converted points built by processTrackPoint; each LineList entry yields at most
	 * one entry in the matching DrawList.
	 */
	private List<List<TrackTimelinePointInfo>> normalLineList;
	/**
	 * Polyline point lists per segment kind; only lists of two or more points are kept, so a
	 * non-empty DrawList always has a drawable line.
	 */
	private List<List<LatLng>> normalDrawList;
	private List<List<TrackTimelinePointInfo>> offlineLineList;
	private List<List<LatLng>> offlineDrawList;
	private List<List<TrackTimelinePointInfo>> offworkLineList;
	private List<List<LatLng>> offworkDrawList;
	private TrackTimelineInfo trackTimelineInfo;

	/**
	 * All map changes go through this handler; the base handleMessage runs first for every
	 * message.
	 */
	private BaseHandler handler = new BaseHandler(this)
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_UPDATE_LIST_SUCCESS)
			{
				// Redraws from staffLocationList and drawList: each accepted point becomes a
				// marker titled with its index, then drawList becomes one textured polyline.
				aMap.clear();
				markerList.clear();
				latlngList.clear();
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				List<LatLng> latLngList = new ArrayList<>();
				boolean flag = false;

				for (int j=0; j<staffLocationList.size(); j++)
				{
					TrackAnalysisBean staffLocationInfo = staffLocationList.get(j);
					if (staffLocationInfo != null)
					{

						// Points rejected by Mars2Earth.isInChina are only logged and skipped, so
						// they get no marker and do not widen the camera bounds.
						if (!Mars2Earth.isInChina(staffLocationInfo.getLat(), staffLocationInfo.getLon()))
						{
							LogUtils.log("Point","======================================");
							LogUtils.log("Lat Lon", staffLocationInfo.getLat()+"++++++++++"+staffLocationInfo.getLon());
							continue;
						}
						// Server coordinates pass through transform_earth_2_mars before building
						// the LatLng; the marker and bounds use the converted position.
						GpsPointBean point = Mars2Earth.transform_earth_2_mars(staffLocationInfo.getLat(), staffLocationInfo.getLon());
						LatLng latLng = new LatLng(point.m_lat, point.m_lon);
						latlngList.add(0, latLng);
						flag = true;

						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.position(latLng);
						markerOptions.anchor(0.5f, 0.5f);
						markerOptions.title(null).snippet(null);
						markerOptions.title(j+"").snippet(j+"");
						if(staffLocationInfo.getFlag() == FLAG_NORMAL_POINT){
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_white));
						}else if (staffLocationInfo.getFlag() == FLAG_START_POINT)
						{
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_start_point));
						}else if(staffLocationInfo.getFlag() == FLAG_END_POINT){
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_end_point));
						}else if(staffLocationInfo.getFlag() == FLAG_REMAIN_POINT){
							markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_stay_point));
						}

						Marker marker = aMap.addMarker(markerOptions);
						// The marker carries its bean; getInfoWindow fills text only for
						// TrackTimelinePointInfo objects, so these markers show the bare layout.
						marker.setObject(staffLocationInfo);
						markerList.add(marker);
						builder.include(marker.getPosition());

						latLngList.add(marker.getPosition());

					}
				}
				// With no drawList the branch toasts "no data" and returns before any polyline or
				// camera move, leaving the markers already added on the map.
				if(drawList != null && drawList.size() > 0){

				} else {
					CustomToast.makeText(LocationTrackActivity.this, "没有数据", 1500).show();
					return;
				}
				if (drawList != null)
				{
					for(int i=0; i<drawList.size(); i++){
						builder.include(drawList.get(i));
						latLngList.add(drawList.get(i));
						flag = true;
					}
				}
				PolylineOptions polylineOptions = new PolylineOptions();
				polylineOptions.addAll(drawList);
				polylineOptions.width(20.0f);
				polylineOptions.setUseTexture(true);
				polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.track_texture));
				polylines.add(aMap.addPolyline(polylineOptions));
				// flag is set by any marker or drawList point, so the bounds builder is only built
				// when it holds at least one point.
				if (flag){
					LatLngBounds latLngBounds = builder.build();
					LatLng latLngNorthEast = latLngBounds.northeast;
					LatLng latLngSouthWest = latLngBounds.southwest;
					// If a corner is missing, the camera centres on the first collected point at
					// zoom 14; otherwise it fits all points with 100 px padding.
					if (latLngNorthEast == null
							|| latLngSouthWest == null)
					{

						if (latLngList.size() > 0)
						{
							LatLng origin = latLngList.get(0);
							CameraUpdate update = CameraUpdateFactory.newLatLngZoom(origin, 14);
							aMap.moveCamera(update);
						}
					}else{

						aMap.moveCamera(CameraUpdateFactory
								.newLatLngBounds(latLngBounds, 100));
					}

				}


			}
			else if(msg.what == MSG_UPDATE_LIST_FAILED){
				CustomToast.makeText(LocationTrackActivity.this, "获取轨迹信息失败", 1500).show();//获取轨迹信息失败
			} else if (msg.what == NO_DATA){

				CustomToast.makeText(LocationTrackActivity.this, "没有数据", 1500).show();

			} else if(msg.what == MSG_NETWORKERROR){

				CustomToast.makeText(LocationTrackActivity.this, "网络错误", 1500).show();

			} else if(msg.what == DATA_FORMAT){

			} else if (msg.what == DRAW_LINE){

			} else if (msg.what == MSG_GET_LOCATION_LIST_SUCCESS){

				// Success of GetStaffTrack: the map is cleared, then drawn only if at least one of
				// the three draw lists has a segment; otherwise "no data" is shown over a blank
				// map.
				aMap.clear();
				markerList.clear();
				if(normalDrawList != null && normalDrawList.size() > 0 || (offlineDrawList != null) && (offlineDrawList.size() > 0) ||
						(offworkDrawList != null && offworkDrawList.size() > 0)){
					drawTrackLine();
				} else {
					CustomToast.makeText(LocationTrackActivity.this, "没有数据", 1500).show();
					return;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_track);

		final NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LocationTrackActivity.this.finish();
			}
		});
		navigationBar.getBtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Switches the operate panel between INVISIBLE and VISIBLE; INVISIBLE keeps its
				// layout space, and the label shows what the next tap will do.
				if (isContainerShow){
					operateContainer.setVisibility(View.INVISIBLE);
					((Button)view).setText("显示");
					isContainerShow = false;
				} else {
					operateContainer.setVisibility(View.VISIBLE);
					((Button)view).setText("隐藏");
					isContainerShow = true;
				}
			}
		});
		info_container = (LinearLayout) findViewById(R.id.info_container);
		stateInfoTv = (TextView) findViewById(R.id.state_info_tv);
		addressInfoTv = (TextView) findViewById(R.id.address_info_tv);
		staffLocationList = new ArrayList<>();
		context = this;
		latlngList = new ArrayList<>();
		latlngList_path = new ArrayList<>();
		// The map comes from the SupportMapFragment in the layout; it must be set before setUpMap
		// and before any handler message touches aMap.
		if (aMap == null){
			if (aMap == null)
			{
				aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			}
		}

		Intent intent = getIntent();
		// A missing UserID extra becomes -1, and that value is still sent to the server.
		userID = intent.getIntExtra("UserID", -1);
		userName = intent.getStringExtra("UserName");
		// The title is replaced only when a non-empty name is passed.
		if (userName != null && userName.length() != 0 ){
			navigationBar.getTv_title().setText(userName+"轨迹");
		}
		operateContainer = (LinearLayout) findViewById(R.id.operate_container);

		searchDateBtn = (Button) findViewById(R.id.search_date_btn);
		// The default window is today, from TimerTool.GetTodayBegin to one day later.
		startTime1 = TimerTool.GetTodayBegin();
		endTime1 = startTime1 + (60 * 60 * 24);
		searchDateBtn.setText(TimerTool.ConverTimeStamp5(startTime1));
		// Opens SelectTimeDialogActivity in date-only mode, preset to the current start; the
		// choice returns through onActivityResult.
		searchDateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.putExtra("time", startTime1);
				intent.putExtra("OnlyDate", true);
				intent.setClass(LocationTrackActivity.this, SelectTimeDialogActivity.class);
				startActivityForResult(intent, REQ_SEARCH_DATE);
			}
		});
		setUpMap();

		// Non-cancelable loading dialog; each branch of GetStaffTrack.run dismisses it.
		dialog = UserDefineDialog.show(this, null, "轨迹载入中...");
		dialog.setCancelable(false);
		// Loads the track on a worker thread; results come back through handler.
		new GetStaffTrack(userID, startTime1, endTime1).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed result from the date picker is handled; cancelling keeps the current
		// day and track.
		if (requestCode == REQ_SEARCH_DATE && resultCode == RESULT_OK){
			Bundle bundle = data.getExtras();
			// The picked value goes through TimerTool.getDate and is compared with
			// TimerTool.GetCurrentTime; a day starting after now is refused with a toast and
			// nothing reloads.
			int startTime = TimerTool.getDate(bundle.getInt("TimeInt"));
			int currWeekStart= TimerTool.GetCurrentTime();
			if(startTime > currWeekStart){
				CustomToast.makeText(this, "不能查看今天之后的轨迹", 1500).show();
			}else{
				// An accepted day replaces the window, relabels the button and starts a fresh load
				// behind a new loading dialog.
				startTime1 = startTime;
				endTime1 = startTime1 + (60 * 60 * 24);
				searchDateBtn.setText(TimerTool.ConverTimeStamp5(startTime1));
				dialog = UserDefineDialog.show(this, null, "轨迹载入中...");
				dialog.setCancelable(false);
				(new GetStaffTrack(userID, startTime1, endTime1)).start();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the loading dialog in case a load is still running when the activity closes.
		if (dialog != null){
			dialog.dismiss();
		}

	}

	private void setUpMap(){
		// Enables scale and zoom controls, turns off tilt, and routes marker, info-window and map
		// clicks here; nothing is set if the map was not obtained.
		if (aMap != null){
			aMap.getUiSettings().setScaleControlsEnabled(true);
			UiSettings settings = aMap.getUiSettings();
			settings.setZoomControlsEnabled(true);
			settings.setTiltGesturesEnabled(false);
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.setOnInfoWindowClickListener(this);
			aMap.setOnMapClickListener(this);
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// Tapping an open info window closes it.
		if (marker.isInfoWindowShown()){
			marker.hideInfoWindow();
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returns null because getInfoWindow supplies the whole window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Builds the full window from location_mark_info for the tapped marker; objects other than
		// TrackTimelinePointInfo get the layout with no text set.
		Object object = marker.getObject();
		View infoWindow = getLayoutInflater().inflate(R.layout.location_mark_info, null);
		TextView timeTv = (TextView) infoWindow.findViewById(R.id.time_tv);
		TextView extraTv = (TextView) infoWindow.findViewById(R.id.extra_info_tv);
		TextView addressTv = (TextView) infoWindow.findViewById(R.id.address_tv);
		if (object instanceof TrackTimelinePointInfo) {
			TrackTimelinePointInfo locationInfo = (TrackTimelinePointInfo) object;
			StringBuffer sb = new StringBuffer();
			// Type 4 describes a move: start~end with the elapsed time, then the mileage, with the
			// address line hidden.
			if (locationInfo.getType() == 4){
				int endTime = locationInfo.getEndtime();
				int startTime = locationInfo.getStarttime();
				sb.append(TimerTool.ConverTimeStamp11(startTime));
				sb.append("~");
				sb.append(TimerTool.ConverTimeStamp11(endTime));
				sb.append("(共移动");
				sb.append(TimerTool.GetTimePeriod(endTime - startTime));
				sb.append(")");
				timeTv.setText(sb.toString());
				sb = new StringBuffer();
				float mileage = locationInfo.getMileage();
				// Mileage at or below 1 is shown in metres with two decimals, e.g. 0.35 becomes
				// 350.00米; above 1 it stays in kilometres with four decimals, e.g. 2.5 becomes
				// 2.5000千米.
				if (mileage <= 1){
					float metres = mileage * 1000;
					String metresText = String.format(("%.2f"), metres);
					sb.append("里程数：");
					sb.append(metresText);
					sb.append("米");
				} else {
					sb.append("里程数：");
					sb.append(String.format(("%.4f"), mileage));
					sb.append("千米");
				}
				extraTv.setText(sb.toString());
				addressTv.setVisibility(View.GONE);
			} else {
				// Type 3 (stay) shows start~end with the stay duration; every other type shows its
				// single timestamp.
				if (locationInfo.getType() == 3){
					int endTime = locationInfo.getEndtime();
					int startTime = locationInfo.getStarttime();
					sb.append(TimerTool.ConverTimeStamp11(startTime));
					sb.append("~");
					sb.append(TimerTool.ConverTimeStamp11(endTime));
					sb.append("(共停留");
					sb.append(TimerTool.GetTimePeriod(endTime - startTime));
					sb.append(")");
				} else {
					sb.append(TimerTool.ConverTimeStamp9(locationInfo.getTimestamp()));
				}
				// Battery percentage plus GPS on or off, where only gpsState 1 counts as on.
				StringBuffer sb1 = new StringBuffer();
				sb1.append("电量");
				sb1.append(locationInfo.getBattery());
				sb1.append("%");
				if (locationInfo.getGpsState() == 1){
					sb1.append("  ");
					sb1.append("GPS开启");
				} else {
					sb1.append("  ");
					sb1.append("GPS关闭");
				}
				extraTv.setText(sb1.toString());
				timeTv.setText(sb.toString());

				String add = locationInfo.getAddress();
				// An empty address is replaced by a placeholder so the line is never blank.
				if (StringUtils.isStrEmpty(add)){
					add = "暂无地址信息";
				}
				addressTv.setText(add);
				addressTv.setVisibility(View.VISIBLE);

			}
		}
		return infoWindow;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Remembers the marker whose window was opened so onMapClick can close it; returning false
		// lets the map also run its default marker handling.
		marker.showInfoWindow();
		showMarker = marker;
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Closes the last opened info window when the map itself is tapped.
		if (showMarker != null && showMarker.getPosition() != latLng){
			showMarker.hideInfoWindow();
		}
	}

	/**
	 * Worker thread for one load; it captures user and window at creation, so a later date change
	 * starts a new thread instead of altering a running one.
	 */
	private class GetStaffTrack extends Thread{

		private int userID;
		private int startTime;
		private int endTime;

		public GetStaffTrack(int userID, int startTime, int endTime) {
			this.userID = userID;
			this.startTime = startTime;
			this.endTime = endTime;
		}

		@Override
		public void run() {
			List<NameValuePair> list = new ArrayList<>();
			list.add(new BasicNameValuePair("userID", String.valueOf(userID)));
			list.add(new BasicNameValuePair("startTime", startTime+""));
			list.add(new BasicNameValuePair("endTime", endTime+""));
			// Blocking POST of userID, startTime and endTime; an empty reply is treated as a
			// network error.
			String jsonStr = VagiHttpPost.sendMessage("queryUserTimelineGPSInfoRecordList", list);
			if (jsonStr.isEmpty()){

				dialog.dismiss();
				handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);

			}else{

				ActionResult ar = new ActionResult(jsonStr,"");
				if (ar.isActionSucess()) {

					JSONObject json = ar.getJsonObject();
					try {
						// getString throws JSONException when the "trackTimeLineInfo" key is
						// missing, which lands in the data-error branch.
						String historyTrackList = json.getString("trackTimeLineInfo");
						Gson gson = new Gson();
						Type type = new TypeToken<TrackTimelineInfo>() {
						}.getType();
						// A null parse result leaves pointInfoList null, which processTrackPoint
						// turns into empty lists, so the handler shows "no data".
						trackTimelineInfo = gson.fromJson(historyTrackList, type);
						if (trackTimelineInfo != null){
							pointInfoList = trackTimelineInfo.getTrackTimelineList();
						} else {
							pointInfoList = null;
						}
						// Segmenting runs here on the worker thread, before the success message,
						// so the draw lists are ready when the handler calls drawTrackLine.
						processTrackPoint();
						dialog.dismiss();
						Message msg = new Message();
						msg.what = MSG_GET_LOCATION_LIST_SUCCESS;
						handler.sendMessage(msg);

					} catch (JSONException e) {

						dialog.dismiss();
						handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
						return;
					}


				} else if (ar.getActionResult() == 30) {

					// Result code 30 is reported with a toast posted to the handler's thread
					// rather than a message code.
					dialog.dismiss();
					handler.post(new Runnable()
					{

						@Override
						public void run()
						{

							CustomToast.makeText(LocationTrackActivity.this, "没有该员工轨迹", 1500).show();
						}
					});

				} else {

					dialog.dismiss();
					// Any other failed result is sent as a get-data failure.
					handler.sendEmptyMessage(BaseHandler.MSG_GET_DATA_FAILED);
				}
			}
		}
	}

	private void drawTrackLine(){

		// Rebuilds the map from scratch: markers come from the raw pointInfoList, polylines from
		// the three draw lists, and the camera fits only polyline points.
		if (aMap != null)
		{
			aMap.clear();
		}
		markerList.clear();
		polylines.clear();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		boolean flag = false;
		List<LatLng> latLngList = new ArrayList<>();
		if(pointInfoList != null){

			// normal points first, so the special markers are drawn above them
			for (int j = 0; j < pointInfoList.size(); j++) {
				TrackTimelinePointInfo pointInfo = pointInfoList.get(j);
				if(pointInfo != null){
					// Each marker pass repeats the isInChina filter and the transform
					// processTrackPoint applies to line points, so markers and lines share one
					// coordinate system.
					if (!Mars2Earth.isInChina(pointInfo.getLat(), pointInfo.getLon())){
						LogUtils.log("Point", "======================================");
						LogUtils.log("Lat Lon", pointInfo.getLat() + "++++++++++" + pointInfo.getLon());
						continue;
					}

					GpsPointBean point = Mars2Earth.transform_earth_2_mars(pointInfo.getLat(), pointInfo.getLon());
					LatLng latLng = new LatLng(point.m_lat, point.m_lon);

					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(latLng);
					markerOptions.title(null).snippet(null);
					markerOptions.title(j+"").snippet(j+"");
					markerOptions.anchor(0.5f, 0.5f);
					// The first pass draws only type 2 points, with the white location icon.
					if(pointInfo.getType() == 2){
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_white));
						Marker marker = aMap.addMarker(markerOptions);
						marker.setObject(pointInfo);
						markerList.add(marker);
					}
				}
			}

			for (int j = 0; j < pointInfoList.size(); j++) {
				TrackTimelinePointInfo pointInfo = pointInfoList.get(j);
				if(pointInfo != null){
					if (!Mars2Earth.isInChina(pointInfo.getLat(), pointInfo.getLon())){
						LogUtils.log("Point", "======================================");
						LogUtils.log("Lat Lon", pointInfo.getLat() + "++++++++++" + pointInfo.getLon());
						continue;
					}

					GpsPointBean point = Mars2Earth.transform_earth_2_mars(pointInfo.getLat(), pointInfo.getLon());
					LatLng latLng = new LatLng(point.m_lat, point.m_lon);

					MarkerOptions markerOptions = new MarkerOptions();
					markerOptions.position(latLng);
					markerOptions.anchor(0.5f, 0.5f);
					markerOptions.title(null).snippet(null);
					markerOptions.title(j+"").snippet(j+"");
					// Second pass: type 5 check, 0 start, 1 end, 8 offline, 9 online and 3 stay
					// points get their own icons; every other type, including 2, is skipped here.
					if(pointInfo.getType() == 5){
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_check_point));
					} else if(pointInfo.getType() == 0){
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_start_point));
					} else if(pointInfo.getType() == 1){
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_end_point));
					} else if (pointInfo.getType() == 8){
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_offline_point));//离线点
					} else if (pointInfo.getType() == 9){
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_online_point));//在线点
					} else if(pointInfo.getType() == 3){
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_stay_point));//停留点
					} else {
						continue;
					}
					Marker marker = aMap.addMarker(markerOptions);
					marker.setObject(pointInfo);
					markerList.add(marker);
				}
			}

		}

		// Normal segments use track_texture; the offline and off-work loops below use their own
		// textures, all 10 dp wide.
		if (normalDrawList != null)
		{
			if (normalDrawList != null)
			{
				for (int i = 0; i < normalDrawList.size(); i++)
				{
					List<LatLng> latLngList1 = normalDrawList.get(i);
					if (latLngList1 != null)
					{
						for (int j = 0; j < latLngList1.size(); j++)
						{
							// Every polyline point widens the bounds and is kept in latLngList as
							// the fallback camera target.
							builder.include(latLngList1.get(j));
							latLngList.add(latLngList1.get(j));
							flag = true;
						}
					}
					if (latLngList1 != null && latLngList1.size() > 0)
					{
						PolylineOptions polylineOptions = new PolylineOptions();
						polylineOptions.addAll(latLngList1);
						polylineOptions.width(ScreenUtil.dip2px(this, 10));
						polylineOptions.setUseTexture(true);
						polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.track_texture));
						polylines.add(aMap.addPolyline(polylineOptions));
					}
				}
			}
		}

		if (offlineDrawList != null){
			if (offlineDrawList != null)
			{
				for (int i = 0; i < offlineDrawList.size(); i++)
				{
					List<LatLng> latLngList1 = offlineDrawList.get(i);
					if (latLngList1 != null)
					{
						for (int j = 0; j < latLngList1.size(); j++)
						{
							builder.include(latLngList1.get(j));
							latLngList.add(latLngList1.get(j));
							flag = true;
						}
					}
					if (latLngList1 != null && latLngList1.size() > 0)
					{
						PolylineOptions polylineOptions = new PolylineOptions();
						polylineOptions.addAll(latLngList1);
						polylineOptions.width(ScreenUtil.dip2px(this, 10));
						polylineOptions.setUseTexture(true);
						polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.track_offline_texture));
						polylines.add(aMap.addPolyline(polylineOptions));
					}
				}
			}
		}

		if (offworkDrawList != null){
			if (offworkDrawList != null)
			{
				for (int i = 0; i < offworkDrawList.size(); i++)
				{
					List<LatLng> latLngList1 = offworkDrawList.get(i);
					if (latLngList1 != null)
					{
						for (int j = 0; j < latLngList1.size(); j++)
						{
							builder.include(latLngList1.get(j));
							latLngList.add(latLngList1.get(j));
							flag = true;
						}
					}
					if (latLngList1 != null && latLngList1.size() > 0)
					{
						PolylineOptions polylineOptions = new PolylineOptions();
						polylineOptions.addAll(latLngList1);
						polylineOptions.width(ScreenUtil.dip2px(this, 10));
						polylineOptions.setUseTexture(true);
						polylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.track_offwork_texture));
						polylines.add(aMap.addPolyline(polylineOptions));
					}
				}
			}
		}

		// Bounds hold polyline points only, so markers beyond them can fall outside the view; a
		// null corner makes the camera zoom to 14 on the first point.
		if (flag){
			LatLngBounds latLngBounds = builder.build();
			LatLng latLngNorthEast = latLngBounds.northeast;
			LatLng latLngSouthWest = latLngBounds.southwest;
			if (latLngNorthEast == null
					|| latLngSouthWest == null)
			{

				if (latLngList.size() > 0)
				{
					LatLng origin = latLngList.get(0);
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(origin, 14);
					aMap.moveCamera(update);
				}
			}else{

				aMap.moveCamera(CameraUpdateFactory
						.newLatLngBounds(latLngBounds, 100));
			}
		}
	}

	private void processTrackPoint(){
		// Check points (type 5) are dropped, the rest copied with converted coordinates, then one
		// pass cuts normal, offline and off-work runs by point type, and each run becomes a LatLng
		// list.
		normalDrawList = new ArrayList<>();
		offlineDrawList = new ArrayList<>();
		offworkDrawList = new ArrayList<>();
		normalLineList = new ArrayList<>();
		offlineLineList = new ArrayList<>();
		offworkLineList = new ArrayList<>();
		List<TrackTimelinePointInfo> pointInfoList2 = new ArrayList<>();
		if(pointInfoList != null){
			for (int j = 0; j < pointInfoList.size(); j++){
				TrackTimelinePointInfo pointInfo = pointInfoList.get(j);
				if (pointInfo != null && pointInfo.getType() != 5){
					GpsPointBean point = Mars2Earth.transform_earth_2_mars(pointInfo.getLat(), pointInfo.getLon());
					// The copy keeps only coordinates, type, times and mileage; battery, GPS state
					// and address stay behind, since markers are built from pointInfoList, not
					// these copies.
					TrackTimelinePointInfo pointInfo1 = new TrackTimelinePointInfo();
					pointInfo1.setLat(point.m_lat);
					pointInfo1.setLon(point.m_lon);
					pointInfo1.setType(pointInfo.getType());
					pointInfo1.setTimestamp(pointInfo.getTimestamp());
					pointInfo1.setTime(pointInfo.getTime());
					pointInfo1.setStarttime(pointInfo.getStarttime());
					pointInfo1.setEndtime(pointInfo.getEndtime());
					pointInfo1.setMileage(pointInfo.getMileage());
					pointInfoList2.add(pointInfo1);
				}

			}
		}
		if (pointInfoList2.size() > 0){
			List<TrackTimelinePointInfo> subList = null;
			// startIndex marks where the open normal run begins; offlineState is true right after
			// a type 8 point until a type that resets it.
			int startIndex = 0;
			TrackTimelinePointInfo pointInfo;
			boolean offlineState = false;
			// Trace for types 0,2,2,8,2,2,1: the 8 at index 3 stores normal p0..p3, the 2 at index
			// 4 stores offline [p3,p4], the 1 stores normal [p5,p6], and the tail adds normal
			// p4..p6.
			for (int i = 0; i < pointInfoList2.size(); i++){
				pointInfo = pointInfoList2.get(i);
				int state = pointInfo.getType();

				if(state != 0){

					// End point (type 1): pairs it with the nearest earlier point not of type 5, 6
					// or 7 as a two-point normal segment without moving startIndex; at index 0
					// nothing is added.
					if(state == 1){

						subList = new ArrayList<>();
						int m = i-1;
						for(int n=m; n >= 0; n--){
							int previousType = pointInfoList2.get(n).getType();
							if(previousType != 5 &&
									previousType != 6 &&
									previousType != 7){
								subList.add(pointInfoList2.get(n));
								subList.add(pointInfoList2.get(i));
								normalLineList.add(subList);
								break;
							}

						}
					} else if(state == 2){
						// A normal point right after type 8 closes the gap as a two-point offline
						// segment and restarts the normal run here.
						if (offlineState){
							int m = i-1;
							if (m >= 0){
								TrackTimelinePointInfo previousPointInfo = pointInfoList2.get(m);
								if (previousPointInfo.getType() == 8){
									subList = new ArrayList<>();
									subList.add(previousPointInfo);
									subList.add(pointInfo);
									offlineLineList.add(subList);
									startIndex = i;
								}
							}
						}
					} else if (state == 3){
						// A stay point either closes an offline gap like type 2, or ends the
						// normal run including itself, e.g. startIndex 2 and i 5 give points 2 to
						// 5; as the last point the run stops before it.
						if (offlineState) {
							int m = i-1;
							if (m >= 0){
								TrackTimelinePointInfo previousPointInfo = pointInfoList2.get(m);
								if (previousPointInfo.getType() == 8){
									subList = new ArrayList<>();
									subList.add(previousPointInfo);
									subList.add(pointInfo);
									offlineLineList.add(subList);
									startIndex = i;
								}
							}
						} else {
							int m = i+1;
							if (m >= pointInfoList2.size()){
								m = i;
							}
							// subList returns views backed by pointInfoList2, so that list must
							// not be resized once segmenting starts.
							subList = pointInfoList2.subList(startIndex, m);
							if (subList != null){
								normalLineList.add(subList);
								startIndex = i;
							}
						}
					} else if (state == 6){
						// Type 6 directly followed by type 7 is ignored; otherwise it completes
						// the latest off-work segment with the first later point not of type 5, 6
						// or 7, and does nothing if none was opened.
						TrackTimelinePointInfo nextPointInfo = null;
						int nextIndex = i+1;
						if (nextIndex < pointInfoList2.size()){
							nextPointInfo = pointInfoList2.get(nextIndex);
						}
						if (nextPointInfo != null && nextPointInfo.getType() == 7){
							continue;
						}

						if (offworkLineList.size() > 0){
							subList = offworkLineList.get(offworkLineList.size()-1);
							for (int l=i; l<pointInfoList2.size(); l++){
								int nextType = pointInfoList2.get(l).getType();
								if (nextType != 5 && nextType != 6 && nextType != 7){
									subList.add(pointInfoList2.get(l));
									break;
								}
							}
						}
						continue;

					} else if (state == 7){
						// Type 7 right after type 6 is ignored; otherwise the normal run is cut
						// just before it and a new off-work segment opens with the nearest earlier
						// point not of type 5, 6 or 7.
						int previousIndex = i-1;
						if (previousIndex >= 0 && pointInfoList2.get(previousIndex).getType() == 6){
							continue;
						}
						subList = pointInfoList2.subList(startIndex, i);
						if (subList != null){
							normalLineList.add(subList);
							startIndex = i;
						}
						// Trace for types 2,2,7,6,2: normal [p0,p1], off-work [p1,p4] completed by
						// the type 6, and a final normal run p2..p4.
						subList = new ArrayList<>();
						int m = i;
						for(int n=m; n >= 0; n--){
							int state1 = pointInfoList2.get(n).getType();

							if (state1 != 5 &&
									state1 != 6 &&
									state1 != 7){
								subList.add(pointInfoList2.get(n));
								offworkLineList.add(subList);
								break;
							}

						}
						continue;
					} else if (state == 8){
						// An offline point ends the normal run including itself and sets
						// offlineState; its continue skips the reset below so the next point sees
						// the flag.
						offlineState = true;
						int m = i+1;
						if (m >= pointInfoList2.size()){
							m = i;
						}
						subList = pointInfoList2.subList(startIndex, m);
						if (subList != null){
							normalLineList.add(subList);
							startIndex = i;
						}
						continue;

					} else if (state == 9){
						// An online point after type 8 makes a two-point offline segment;
						// otherwise the run from startIndex through this point is stored as
						// offline.
						if (offlineState){
							int m = i-1;
							if (m >= 0){
								TrackTimelinePointInfo previousPointInfo = pointInfoList2.get(m);
								if (previousPointInfo.getType() == 8){
									subList = new ArrayList<>();
									subList.add(previousPointInfo);
									subList.add(pointInfo);
									offlineLineList.add(subList);
									startIndex = i;
								}
							}
						} else {
							int m = i+1;
							if (m >= pointInfoList2.size()){
								m = i;
							}
							subList = pointInfoList2.subList(startIndex, m);
							if (subList != null){
								offlineLineList.add(subList);
								startIndex = i;
							}
						}
					} else if (state != 4){
						// Unknown types are skipped without clearing offlineState, while type 4
						// falls through to the reset.
						continue;
					}
				}
				// types 0, 1, 2, 3, 4 and 9 end the offline state
				offlineState = false;

			}
			// The remaining run is always added: the whole list if startIndex never moved, even
			// when two-point segments were already taken from it, otherwise the tail from
			// startIndex.
			if (startIndex == 0){
				normalLineList.add(pointInfoList2);
			} else if (startIndex > 0){
				normalLineList.add(pointInfoList2.subList(startIndex, pointInfoList2.size()));
			}
		}
		if(normalLineList != null){

			for(int j = 0; j < normalLineList.size(); j++){
				List<TrackTimelinePointInfo> listLatLng = normalLineList.get(j);
				// Runs of four or more points go through LocationUtils.getContrailPoint before
				// conversion; shorter runs are used as they are.
				if(listLatLng.size() >= 4){
					listLatLng = LocationUtils.getContrailPoint(listLatLng);
				}

				if(listLatLng != null){

					List<LatLng> list = new ArrayList<>();
					for(int i=0; i<listLatLng.size(); i++){
						TrackTimelinePointInfo pointInfo = listLatLng.get(i);
						if (Mars2Earth.isInChina(pointInfo.getLat(), pointInfo.getLon()))
						{
							// Inserting at index 0 reverses the run, e.g. A, B, C becomes C, B, A,
							// which leaves the drawn line unchanged; runs left with fewer than two
							// points are dropped.
							list.add(0, new LatLng(pointInfo.getLat(), pointInfo.getLon()));
						}
					}
					if(list.size()>1){
						normalDrawList.add(list);
					}
				}
			}
		}

		// Offline runs get the same four-point processing, filter, reversal and two-point minimum.
		if (offlineLineList != null){
			for(int j = 0; j < offlineLineList.size(); j++){
				List<TrackTimelinePointInfo> listLatLng = offlineLineList.get(j);
				if(listLatLng.size() >= 4){
					listLatLng = LocationUtils.getContrailPoint(listLatLng);
				}

				if(listLatLng != null){

					List<LatLng> list = new ArrayList<>();
					for(int i=0; i<listLatLng.size(); i++){
						TrackTimelinePointInfo pointInfo = listLatLng.get(i);
						if (Mars2Earth.isInChina(pointInfo.getLat(), pointInfo.getLon())){
							list.add(0, new LatLng(pointInfo.getLat(), pointInfo.getLon()));
						}
					}
					if(list.size()>1){
						offlineDrawList.add(list);
					}
				}
			}
		}

		// Off-work runs are converted the same way into offworkDrawList.
		if (offworkLineList != null){
			for(int j = 0; j < offworkLineList.size(); j++){
				List<TrackTimelinePointInfo> listLatLng = offworkLineList.get(j);
				if(listLatLng.size() >= 4){
					listLatLng = LocationUtils.getContrailPoint(listLatLng);
				}

				if(listLatLng != null){

					List<LatLng> list = new ArrayList<>();
					for(int i=0; i<listLatLng.size(); i++){
						TrackTimelinePointInfo pointInfo = listLatLng.get(i);
						if (Mars2Earth.isInChina(pointInfo.getLat(), pointInfo.getLon())){
							list.add(0, new LatLng(pointInfo.getLat(), pointInfo.getLon()));
						}
					}
					if(list.size()>1){
						offworkDrawList.add(list);
					}
				}
			}
		}

	}

}
