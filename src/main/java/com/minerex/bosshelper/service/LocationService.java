/*
 * Handles one location round per start. A null intent or a disallowed time ends the start at once.
 * Otherwise a one-shot AMap fix arrives on a listener, which hands the work to a new thread; that
 * thread builds the point, uploads the local backlog and then the new point. Whatever happens, the
 * thread's finally block releases the wakeful intent and stops this start ID, and onDestroy
 * unregisters the proximity listener if one was registered.
 */
package com.minerex.bosshelper.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.minerex.bosshelper.beans.GpsPointBean;
import com.minerex.bosshelper.beans.LocationConfig;
import com.minerex.bosshelper.beans.LocationConfigTimePO;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.util.ApkToolHelper;
import com.minerex.bosshelper.util.DatabaseManagerUtils;
import com.minerex.bosshelper.util.FileLog;
import com.minerex.bosshelper.util.Mars2Earth;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 后台定位：MyWakefulReceiver 按上传间隔启动。定位设置允许时（isLocationTime）取一次位置，先补传本地保存的点，再上传这个点
 * （addLocationInfoRecord）；服务器连不上时把点存进本地数据库（state 1），下次再传。完成后结束唤醒锁。
 *
 * Extras: "IsLocationNow" (boolean, logged), "isRegisterProximitySensor" (boolean: the proximity sensor
 * sets ProximitySensorEventListener.isPhoneInPocket while the service runs), "isRegisterLightSensor"
 * (boolean; no light sensor listener here).
 */
public class LocationService extends Service {
	//一次最多补传的本地点数
	private static final int MAX_KEPT_POINTS = 50;

	/**
	 * Set only when the proximity listener is registered, and used in onDestroy to unregister it.
	 */
	private SensorManager sensorManager;
	private ProximitySensorEventListener proximityListener;

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// Nothing to do without an intent, and no wakeful intent to release.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		FileLog.writeLog(this, "LocationService start IsLocationNow:" + intent.getBooleanExtra("IsLocationNow", false));
		if (!isLocationTime()) {
			// Releases the wake lock held for this start before stopping, because no location
			// callback will run to do it.
			WakefulBroadcastReceiver.completeWakefulIntent(intent);
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		if (intent.getBooleanExtra("isRegisterProximitySensor", false)) {
			// Stays registered until onDestroy, across the whole fix and upload.
			registerProximitySensor();
		}
		final AMapLocationClient client = new AMapLocationClient(this);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setOnceLocation(true);
		client.setLocationOption(option);
		client.setLocationListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(final AMapLocation location) {
				// Destroyed on the first callback, since a one-shot fix delivers nothing more.
				client.onDestroy();
				// Uploading does network I/O, so it runs on its own thread rather than the
				// listener's.
				new Thread() {
					@Override
					public void run() {
						try {
							if (location.getErrorCode() == 0) {
								record(location);
							} else {
								FileLog.writeLog(LocationService.this, "LocationService location failed:" + location.getErrorCode());
							}
						} catch (RuntimeException e) {
							FileLog.writeLog(LocationService.this, "LocationService record failed:" + e);
						} finally {
							// stopSelf(startId) ends the service only if no newer start has
							// arrived, so overlapping starts each finish their own round.
							WakefulBroadcastReceiver.completeWakefulIntent(intent);
							stopSelf(startId);
						}
					}
				}.start();
			}
		});
		client.startLocation();
		// Not restarted by the system if it is killed mid-round.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (proximityListener != null) {
			sensorManager.unregisterListener(proximityListener);
			proximityListener = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void registerProximitySensor() {
		// Prevents a second registration when several starts ask for the sensor.
		if (proximityListener != null) {
			return;
		}
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		if (sensor != null) {
			proximityListener = new ProximitySensorEventListener();
			sensorManager.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * 公司的定位设置（登录时存的 "LocationConfig"，"我的" 页显示的那份）是否允许现在定位：不定位时不允许；
	 * 自定义定位时间时，今天要是定位日（workweek），现在（服务器时间）要在某个定位时间段内。没有设置时不限。
	 */
	private boolean isLocationTime() {
		TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(this);
		String locationConfigStr = settings.getString("LocationConfig", null);
		LocationConfig config = StringUtils.isStrEmpty(locationConfigStr) ? null : new Gson().fromJson(locationConfigStr, LocationConfig.class);
		// No stored config, or one without a config part, allows locating.
		if (config == null || config.getConfig() == null) {
			return true;
		}
		if (config.getConfig().getType() == LocationConfig.TYPE_NOT_LOCATION) {
			return false;
		}
		if (config.getConfig().getType() != LocationConfig.TYPE_CUSTOM) {
			return true;
		}
		Calendar now = Calendar.getInstance();
		// Server time: the local TimerTool seconds plus the stored TimeDiff, converted to
		// milliseconds for Calendar.
		now.setTimeInMillis((TimerTool.GetCurrentTime() + settings.getInt("TimeDiff", 0)) * 1000L);
		// workweek 第一位是周一
		int day = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		String workweek = config.getConfig().getWorkweek();
		// A missing or too-short workweek, a character other than '0', or no time list means no
		// locating today.
		if (workweek == null || workweek.length() <= day || workweek.charAt(day) != '0' || config.getConfigTimeList() == null) {
			return false;
		}
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		for (LocationConfigTimePO time : config.getConfigTimeList()) {
			// Inclusive at both ends; e.g. 14:30 is 870 minutes and falls within 540–1080. A
			// period whose onduty is after its offwork, crossing midnight, never matches.
			if (minutes >= time.getOnduty() && minutes <= time.getOffwork()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 补传本地保存的点（按时间先后），都传完了再传这个点；没传出去的点存进本地数据库。
	 * 服务器认为位置数据有误（ActionResult.RESULT_GPS_INFO_ERROR）的点算作传完，不再保留。
	 */
	private void record(AMapLocation location) {
		TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(this);
		int userId;
		try {
			// Without a numeric UserID stored, nothing is uploaded or saved.
			userId = Integer.parseInt(settings.getString("UserID", ""));
		} catch (NumberFormatException e) {
			FileLog.writeLog(this, "LocationService no user");
			return;
		}
		// 高德定位为火星坐标，上传与保存的是 WGS-84
		GpsPointBean earth = Mars2Earth.transform_mars_2_earth(location.getLatitude(), location.getLongitude());
		HashMap<String, Object> point = new HashMap<String, Object>();
		point.put("UserID", userId);
		// Uses the same server-time offset as isLocationTime.
		point.put("TimeStamp", TimerTool.GetCurrentTime() + settings.getInt("TimeDiff", 0));
		point.put("Lat", earth.m_lat);
		point.put("Lng", earth.m_lon);
		point.put("Battery", Integer.valueOf(ApkToolHelper.getBatteryLevel(this)));
		point.put("GPSState", Integer.valueOf(ApkToolHelper.isGPSOpen(this) ? 1 : 0));
		point.put("NetworkState", Integer.valueOf(ApkToolHelper.isNetworkConnected(this) ? 1 : 0));
		// The accuracy is cut to a short, dropping the fraction.
		point.put("precision", Short.valueOf((short) location.getAccuracy()));
		// The point is saved with state 1 if it is kept locally; the fresh upload itself sends 0.
		point.put("state", Integer.valueOf(1));

		DatabaseManagerUtils database = new DatabaseManagerUtils(this);
		boolean allSent = true;
		ArrayList<HashMap<String, Object>> kept = database.getFromDatabase(MAX_KEPT_POINTS, userId);
		if (kept != null) {
			ArrayList<HashMap<String, Object>> done = new ArrayList<HashMap<String, Object>>();
			for (HashMap<String, Object> row : kept) {
				int result = upload(row.get("time"), row.get("lat"), row.get("lng"), row.get("battery"), row.get("gps_state"),
						row.get("network_state"), row.get("precision"), 1);
				// Stops at the first failed upload, so later points stay queued in order; only the
				// rows before it are deleted.
				if (result != 0 && result != ActionResult.RESULT_GPS_INFO_ERROR) {
					allSent = false;
					break;
				}
				done.add(row);
			}
			if (done.size() > 0) {
				database.deleteFromDatabase(done, 0);
			}
		}
		// The new point goes out only after the whole backlog has been sent. Otherwise -1 sends it
		// to the database behind the older points, keeping them in time order.
		int result = allSent ? upload(point.get("TimeStamp"), point.get("Lat"), point.get("Lng"), point.get("Battery"),
				point.get("GPSState"), point.get("NetworkState"), point.get("precision"), 0) : -1;
		// Any result other than 0 or the GPS-data error, including -1 for no connection, keeps the
		// point for a later round.
		if (result != 0 && result != ActionResult.RESULT_GPS_INFO_ERROR) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			list.add(point);
			FileLog.writeLog(this, "LocationService kept locally:" + database.saveToDatabase(list));
		}
		database.destroyDatabase();
	}

	/**
	 * @return 服务器的 ActionResult，连不上时为 -1
	 */
	private int upload(Object time, Object lat, Object lng, Object battery, Object gpsState, Object networkState,
			Object precision, int state) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("TimeStamp", String.valueOf(time)));
		params.add(new BasicNameValuePair("Lat", String.valueOf(lat)));
		params.add(new BasicNameValuePair("Lng", String.valueOf(lng)));
		params.add(new BasicNameValuePair("Battery", String.valueOf(battery)));
		params.add(new BasicNameValuePair("GPSState", String.valueOf(gpsState)));
		params.add(new BasicNameValuePair("NetworkState", String.valueOf(networkState)));
		params.add(new BasicNameValuePair("Precision", String.valueOf(precision)));
		// 1 for a point re-sent from the database, 0 for the fresh fix.
		params.add(new BasicNameValuePair("State", String.valueOf(state)));
		String result = VagiHttpPost.sendMessage("addLocationInfoRecord", params);
		// "" is VagiHttpPost's failure value and means no reply from the server; it is mapped to
		// -1, the no-connection result the callers test.
		if (result.isEmpty()) {
			return -1;
		}
		return new ActionResult(result, "").getActionResult();
	}
}
