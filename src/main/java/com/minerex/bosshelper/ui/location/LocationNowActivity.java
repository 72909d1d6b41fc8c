/*
 * Shows on a map where the device, or a chosen staff member, was on one day, along with that
 * person's track analysis and the clients nearby. onCreate binds the views, sets dayStart to the
 * start of today, and starts both the staff load and the device location. Each server request runs
 * on its own thread and posts its result through the main-looper handler, which drops the result
 * once the activity is destroyed. Picking a person sets selectedUser, and after that every date
 * change fetches that person's timeline again for the new dayStart. selectedPoint is set either by
 * a device fix or by a person's last point, and the nearby-client query is centred on it.
 */
package com.minerex.bosshelper.ui.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.GpsPointBean;
import com.minerex.bosshelper.beans.StaffOfflineRecordBean;
import com.minerex.bosshelper.beans.TrackAnalysisBean;
import com.minerex.bosshelper.beans.TrackTimelineInfo;
import com.minerex.bosshelper.beans.TrackTimelinePointInfo;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.LocationBaseActivity;
import com.minerex.bosshelper.ui.client.ClientRecordActivity;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.Mars2Earth;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 实时位置：打开时定位本机并在地图上标出；人员列表为自己与下属（GetLowerOffLineRecord 的人员），选中一人后标出他所选
 * 日期的最新位置（queryUserTimelineGPSInfoRecordList 的最后一个点），可看他的轨迹（LocationTrackActivity）与轨迹分析
 * （起点、终点、停留点）；按姓名搜索人员；日期可前后一天、今天或从日历选；图例见 LocationLegendDialogActivity；
 * 附近客户为所选位置（本机或选中人员的位置）周围的客户（GetNearbyClientList），点一行打开该客户（ClientRecordActivity）。
 * 视图与点击由 LocationNowActivity_ViewBinding 绑定。
 */
public class LocationNowActivity extends LocationBaseActivity implements LocationBaseActivity.LocationResultCallback {

	/**
	 * These fields are filled by the ButterKnife bind call in onCreate, so they are null until
	 * that call has run.
	 */
	LinearLayout selectContainer;
	LinearLayout maskContainer;
	MapView mMapView;
	EditText searchEt;
	LinearLayout cancelOrSearchContainer;
	TextView cancelOrSearchTv;
	LinearLayout depUserContainer;
	ListView userListView;
	ListView searchResultListView;
	LinearLayout searchResultContainer;
	LinearLayout backPreStepContainer;
	ImageView clearInputImg;
	TextView trackTv;
	TextView locationNowTv;
	TextView trackAnalysisTv;
	ImageView predayImg;
	ImageView nextdayImg;
	TextView todayTv;
	LinearLayout selectDateContainer;
	TextView dateTv;
	ImageView selectDateImg;
	MaterialCalendarView materialcalendarview;
	ListView localClientListView;
	View localClientListContainer;

	/**
	 * One day in seconds (86,400). dayStart is in Unix seconds, so a day's request window runs
	 * from dayStart to dayStart + DAY.
	 */
	private static final int DAY = 24 * 60 * 60;

	private Unbinder unbinder;
	private AMap aMap;
	private NavigationBar navigationBar;
	/**
	 * Worker threads post their results here, so lists, adapters and the map are only changed on
	 * the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Start of the shown day in Unix seconds. loadStaff and loadTimeline copy it when they start,
	 * so each request keeps the day it was made for.
	 */
	private int dayStart;
	/** 自己与下属，及搜索结果 */
	private final List<StaffOfflineRecordBean> staffList = new ArrayList<>();
	/**
	 * Rebuilt by onSearchTextChange; its indexes match the rows of searchResultListView.
	 */
	private final List<StaffOfflineRecordBean> searchResults = new ArrayList<>();
	/**
	 * Null while the staff list is showing; in that state the track and analysis actions ask the
	 * user to pick someone first.
	 */
	private StaffOfflineRecordBean selectedUser;
	/** 本机或选中人员的位置（WGS-84），附近客户以它为中心 */
	private LatLng selectedPoint;
	/**
	 * Radius in metres, sent as Distance to GetNearbyClientList.
	 */
	private static final int NEARBY_DISTANCE = 5000;
	/**
	 * Client IDs in the same order as the nearby-client rows, so a clicked position maps straight
	 * to its ID.
	 */
	private final List<Integer> nearbyClientIds = new ArrayList<>();

	/** 在主线程收到一个人一天的轨迹点；取不到时为 null */
	private interface TimelineCallback {
		void onTimeline(List<TrackTimelinePointInfo> points);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_now);
		// Binding must come before any use of the injected views below, starting with mMapView.
		unbinder = ButterKnife.bind(this);
		navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The MapView gets this call and the matching onResume, onPause, onSaveInstanceState and
		// onDestroy calls below; getMap is only called after it.
		mMapView.onCreate(savedInstanceState);
		aMap = mMapView.getMap();
		aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
		dayStart = TimerTool.GetTodayBegin();
		dateTv.setText(TimerTool.ConverTimeStamp5(dayStart));
		materialcalendarview.setOnDateChangedListener(new OnDateSelectedListener() {
			@Override
			public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
				onMaskContainerClick();
				// The picked calendar date becomes Unix seconds and goes through TimerTool.getDate
				// before it is used as the new dayStart.
				setDay(TimerTool.getDate((int) (date.getDate().getTime() / 1000)));
			}
		});
		localClientListView.setEmptyView(findViewById(R.id.local_client_empty_tv));
		// The staff load and the device location run at the same time, and either one may finish
		// first.
		loadStaff();
		// The callback is registered before startLocation so that the first fix reaches
		// onLocationSuccess.
		setLocationCallback(this);
		startLocation();
	}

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
		mMapView.onDestroy();
		unbinder.unbind();
		super.onDestroy();
	}

	@Override
	public void onLocationSuccess(LatLng latLng, String address, int resultCode, float accuracy, float direction) {
		// The raw fix is kept as the nearby-client centre; only the marker and the camera get the
		// converted point.
		selectedPoint = latLng;
		LatLng mars = mars(latLng.latitude, latLng.longitude);
		// A null or empty address falls back to a fixed title.
		aMap.addMarker(new MarkerOptions().position(mars).title(address == null || address.isEmpty() ? "我的位置" : address)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_white)));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(mars));
	}

	@Override
	public void onLocationFail() {
		CustomToast.makeText(this, "定位失败，请检查定位权限与定位服务", 1500).show();
	}

	void onMaskContainerClick() {
		maskContainer.setVisibility(View.GONE);
		materialcalendarview.setVisibility(View.GONE);
	}

	void onSearchTextChange(Editable text) {
		// Search is a plain substring match of the trimmed text against staffList names, and a
		// staff member with a null name never matches. The results panel shows only for non-empty
		// trimmed text, but the clear icon follows the raw text, so typing only spaces shows the
		// icon with no panel.
		String key = text.toString().trim();
		searchResults.clear();
		if (key.length() > 0) {
			for (StaffOfflineRecordBean staff : staffList) {
				if (staff.getUserName() != null && staff.getUserName().contains(key)) {
					searchResults.add(staff);
				}
			}
		}
		searchResultListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names(searchResults)));
		searchResultContainer.setVisibility(key.length() > 0 ? View.VISIBLE : View.GONE);
		clearInputImg.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
	}

	void onUserListItemClick(int position) {
		// The position indexes staffList, which has the same order as the names adapter built in
		// loadStaff.
		select(staffList.get(position));
	}

	void onSearchResultListItemClick(int position) {
		StaffOfflineRecordBean staff = searchResults.get(position);
		searchEt.setText("");
		select(staff);
	}

	void onPreStateContainerClick() {
		// Goes back to the staff list. The map keeps its markers and selectedPoint is not reset,
		// so nearby clients stay centred on the last shown position.
		selectedUser = null;
		navigationBar.getTv_title().setText("实时位置");
		depUserContainer.setVisibility(View.VISIBLE);
		backPreStepContainer.setVisibility(View.GONE);
	}

	void onClearInputClick() {
		searchEt.setText("");
	}

	void onTrackClick() {
		if (selectedUser == null) {
			CustomToast.makeText(this, "请先选择人员", 1500).show();
			return;
		}
		Intent intent = new Intent(this, LocationTrackActivity.class);
		// The track screen gets only the person's ID and name, not the day shown here.
		intent.putExtra("UserID", selectedUser.getUserID());
		intent.putExtra("UserName", selectedUser.getUserName());
		startActivity(intent);
	}

	void onLocationNowClick() {
		// If the fix succeeds it replaces selectedPoint, so nearby clients centre on the device
		// again even while a person is selected.
		startLocation();
	}

	void onTrackAnalysisClick() {
		if (selectedUser == null) {
			CustomToast.makeText(this, "请先选择人员", 1500).show();
			return;
		}
		// The timeline is fetched for the dayStart in effect at the time of the click.
		loadTimeline(selectedUser.getUserID(), new TimelineCallback() {
			@Override
			public void onTimeline(List<TrackTimelinePointInfo> points) {
				List<TrackAnalysisBean> analysis = new ArrayList<>();
				if (points != null) {
					for (TrackTimelinePointInfo point : points) {
						// 起点 1，终点 2，停留点 3
						int flag = point.getType() == 0 ? 1 : point.getType() == 1 ? 2 : point.getType() == 3 ? 3 : 0;
						if (flag != 0) {
							analysis.add(new TrackAnalysisBean(point.getLat(), point.getLon(), flag));
						}
					}
				}
				if (analysis.isEmpty()) {
					CustomToast.makeText(LocationNowActivity.this, "没有数据", 1500).show();
					return;
				}
				// Clearing also removes the device and position markers, so it runs only once
				// there is something to draw.
				aMap.clear();
				int[] icons = {0, R.drawable.gps_start_point, R.drawable.gps_end_point, R.drawable.gps_stay_point};
				String[] titles = {"", "起点", "终点", "停留点"};
				for (TrackAnalysisBean bean : analysis) {
					aMap.addMarker(new MarkerOptions().position(mars(bean.getLat(), bean.getLon())).anchor(0.5f, 0.5f)
							.title(titles[bean.getFlag()]).icon(BitmapDescriptorFactory.fromResource(icons[bean.getFlag()])));
				}
				// The camera moves to the first kept point, in the order the server sent the
				// points.
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(mars(analysis.get(0).getLat(), analysis.get(0).getLon())));
			}
		});
	}

	void onPredayClick() {
		// Stepping back one day has no lower limit.
		setDay(dayStart - DAY);
	}

	void onNextdayClick() {
		// Stepping forward is refused when the next day would start after
		// TimerTool.GetCurrentTime(). For example, when today is shown, dayStart + DAY is the
		// coming midnight, which has not arrived yet.
		if (dayStart + DAY > TimerTool.GetCurrentTime()) {
			CustomToast.makeText(this, "不能查看今天之后的位置", 1500).show();
			return;
		}
		setDay(dayStart + DAY);
	}

	void onTodayClick() {
		setDay(TimerTool.GetTodayBegin());
	}

	void onSelectDateClick() {
		// Each click toggles the calendar: it either opens it on the current dayStart together
		// with the mask, or hides both. Picking a date also hides them through
		// onMaskContainerClick.
		boolean show = materialcalendarview.getVisibility() != View.VISIBLE;
		if (show) {
			materialcalendarview.setSelectedDate(new Date(dayStart * 1000L));
		}
		materialcalendarview.setVisibility(show ? View.VISIBLE : View.GONE);
		maskContainer.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void onLocalClientListItemClick(int position) {
		localClientListContainer.setVisibility(View.GONE);
		Intent intent = new Intent(this, ClientRecordActivity.class);
		// nearbyClientIds is replaced in the same main-thread step as the adapter, so position
		// points at the ID of the row that was clicked.
		intent.putExtra("ClientID", nearbyClientIds.get(position));
		startActivity(intent);
	}

	void onLegendImgClick() {
		startActivity(new Intent(this, LocationLegendDialogActivity.class));
	}

	void onLocalClientClick() {
		// Toggles the panel. A load starts only when the panel opens and a location is already
		// known; otherwise the list keeps its last rows or shows the empty view.
		localClientListContainer.setVisibility(localClientListContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		if (localClientListContainer.getVisibility() == View.VISIBLE && selectedPoint != null) {
			loadNearbyClients(selectedPoint);
		}
	}

	/** 距 point NEARBY_DISTANCE 米内的客户，近的在前，每行"名称  距离米" */
	private void loadNearbyClients(final LatLng point) {
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> list = new ArrayList<>();
				list.add(new BasicNameValuePair("Lat", String.valueOf(point.latitude)));
				list.add(new BasicNameValuePair("Lon", String.valueOf(point.longitude)));
				list.add(new BasicNameValuePair("Distance", String.valueOf(NEARBY_DISTANCE)));
				// Blocks this worker thread. An empty response leaves both lists empty, so the
				// empty view shows.
				String result = VagiHttpPost.sendMessage("GetNearbyClientList", list);
				final List<Integer> ids = new ArrayList<>();
				final List<String> rows = new ArrayList<>();
				if (!result.isEmpty()) {
					ActionResult ar = new ActionResult(result, "");
					// A failed action or a missing ClientList also results in an empty list.
					JSONArray clients = ar.isActionSucess() ? ar.getJsonObject().optJSONArray("ClientList") : null;
					for (int i = 0; clients != null && i < clients.length(); i++) {
						// ids and rows are built side by side, so each index refers to the same
						// client in both lists.
						ids.add(clients.optJSONObject(i).optInt("ID"));
						rows.add(clients.optJSONObject(i).optString("Name") + "  " + clients.optJSONObject(i).optInt("Distance") + "米");
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isDestroyed()) {
							return;
						}
						nearbyClientIds.clear();
						nearbyClientIds.addAll(ids);
						localClientListView.setAdapter(new ArrayAdapter<>(LocationNowActivity.this, android.R.layout.simple_list_item_1, rows));
					}
				});
			}
		}.start();
	}

	private void setDay(int day) {
		// Only a selected person's position is reloaded; the device marker and the staff list stay
		// as they are.
		dayStart = day;
		dateTv.setText(TimerTool.ConverTimeStamp5(dayStart));
		if (selectedUser != null) {
			showPosition();
		}
	}

	private void select(StaffOfflineRecordBean staff) {
		// Switches from the list to the person view, then loads that person's latest point for
		// dayStart.
		selectedUser = staff;
		navigationBar.getTv_title().setText(staff.getUserName());
		depUserContainer.setVisibility(View.GONE);
		backPreStepContainer.setVisibility(View.VISIBLE);
		showPosition();
	}

	/** 选中人员所选日期的最后一个位置 */
	private void showPosition() {
		// The person is captured now, so the marker title names the person the request was made
		// for even if the selection changes before it returns.
		final StaffOfflineRecordBean staff = selectedUser;
		loadTimeline(staff.getUserID(), new TimelineCallback() {
			@Override
			public void onTimeline(List<TrackTimelinePointInfo> points) {
				// With no points, the map and selectedPoint stay unchanged.
				if (points == null || points.isEmpty()) {
					CustomToast.makeText(LocationNowActivity.this, "没有位置信息", 1500).show();
					return;
				}
				TrackTimelinePointInfo last = points.get(points.size() - 1);
				// The raw point becomes the nearby-client centre; only the marker uses the
				// converted point.
				selectedPoint = new LatLng(last.getLat(), last.getLon());
				LatLng position = mars(last.getLat(), last.getLon());
				aMap.clear();
				// The info window opens at once, so the name and the point's time show without a
				// tap.
				aMap.addMarker(new MarkerOptions().position(position).anchor(0.5f, 0.5f)
						.title(staff.getUserName() + " " + TimerTool.ConverTimeStamp4(last.getTimestamp()))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_end_point))).showInfoWindow();
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(position));
			}
		});
	}

	/** 自己排在最前，后面是下属 */
	private void loadStaff() {
		// The staff list uses the day shown when the screen opened; later date changes do not
		// reload it.
		final int day = dayStart;
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> list = new ArrayList<>();
				list.add(new BasicNameValuePair("StartTime", "" + day));
				list.add(new BasicNameValuePair("EndTime", "" + (day + DAY)));
				String result = VagiHttpPost.sendMessage("GetLowerOffLineRecord", list);
				final List<StaffOfflineRecordBean> lower = new ArrayList<>();
				if (!result.isEmpty()) {
					ActionResult ar = new ActionResult(result);
					if (ar.isActionSucess() && ar.getJsonObject().has("RecordList")) {
						// RecordList is turned back into a string and parsed by Gson into beans; a
						// null parse adds nothing.
						List<StaffOfflineRecordBean> records = new Gson().fromJson(ar.getJsonObject().opt("RecordList").toString(),
								new TypeToken<ArrayList<StaffOfflineRecordBean>>() {
								}.getType());
						if (records != null) {
							lower.addAll(records);
						}
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isDestroyed()) {
							return;
						}
						staffList.clear();
						// When the signed-in user is known, they go first, with their user id
						// string parsed to an int for the bean.
						if (GlobalConfig.USERBEAN_INFO != null) {
							staffList.add(new StaffOfflineRecordBean(Integer.parseInt(GlobalConfig.USERBEAN_INFO.getUserId()),
									GlobalConfig.USERBEAN_INFO.getName()));
						}
						staffList.addAll(lower);
						// Adapter rows follow staffList order, which onUserListItemClick relies
						// on.
						userListView.setAdapter(new ArrayAdapter<>(LocationNowActivity.this, android.R.layout.simple_list_item_1, names(staffList)));
					}
				});
			}
		}.start();
	}

	/**
	 * Fetches one person's points for the dayStart in effect at the call, in server order. The
	 * callback gets null for an empty response, a failed action, a missing trackTimeLineInfo or a
	 * null parse. The callback does not run if the activity was destroyed in the meantime.
	 */
	private void loadTimeline(final int userID, final TimelineCallback callback) {
		final int day = dayStart;
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> list = new ArrayList<>();
				list.add(new BasicNameValuePair("userID", String.valueOf(userID)));
				list.add(new BasicNameValuePair("startTime", "" + day));
				list.add(new BasicNameValuePair("endTime", "" + (day + DAY)));
				String result = VagiHttpPost.sendMessage("queryUserTimelineGPSInfoRecordList", list);
				List<TrackTimelinePointInfo> points = null;
				if (!result.isEmpty()) {
					ActionResult ar = new ActionResult(result, "");
					if (ar.isActionSucess() && ar.getJsonObject().has("trackTimeLineInfo")) {
						TrackTimelineInfo info = new Gson().fromJson(ar.getJsonObject().opt("trackTimeLineInfo").toString(), TrackTimelineInfo.class);
						points = info == null ? null : info.getTrackTimelineList();
					}
				}
				final List<TrackTimelinePointInfo> answer = points;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isDestroyed()) {
							callback.onTimeline(answer);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Converts a WGS-84 point with Mars2Earth.transform_earth_2_mars for markers and the camera.
	 * Points stored in selectedPoint or sent to the server stay unconverted.
	 */
	private static LatLng mars(double lat, double lon) {
		GpsPointBean point = Mars2Earth.transform_earth_2_mars(lat, lon);
		return new LatLng(point.m_lat, point.m_lon);
	}

	/**
	 * One name per bean, in list order, so list positions map back to the beans.
	 */
	private static List<String> names(List<StaffOfflineRecordBean> list) {
		List<String> names = new ArrayList<>();
		for (StaffOfflineRecordBean staff : list) {
			names.add(staff.getUserName());
		}
		return names;
	}
}
