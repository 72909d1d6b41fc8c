/*
 * Runs the attendance screen where the user checks in, checks out or makes a midway check. It
 * loads the user's check configuration and check places from the server and finds the device
 * position from the platform GPS provider and from the AMap or Baidu location clients. It then
 * looks up an address for that position and submits the check record. Network calls run on worker
 * threads and report back through the BaseHandler field, whose handleMessage updates the views,
 * the map and the ViewPager pages. Position state sits in two groups of fields, a GPS fix guarded
 * by onlyGPSLocationLock and a network fix guarded by bdLocationLock, while isLocaing blocks a
 * second location round. A check button classifies the attempt with getCheckIsNormalValue and
 * shows a confirmation activity; only onActivityResult builds the AddCheckRecordBean and posts it
 * or passes it to CheckExtraInfoActivity.
 */
package com.minerex.bosshelper.ui.attendance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.adapter.CheckViewPagerAdapter;
import com.minerex.bosshelper.beans.AddCheckRecordBean;
import com.minerex.bosshelper.beans.CheckEnable;
import com.minerex.bosshelper.beans.CheckPlace;
import com.minerex.bosshelper.beans.CheckRecord;
import com.minerex.bosshelper.beans.GpsPointBean;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.CrossWalkWebActivity;
import com.minerex.bosshelper.ui.WebViewActivity;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.base.CustomAlertActivity;
import com.minerex.bosshelper.util.ApkToolHelper;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.CheckPermissionUtils;
import com.minerex.bosshelper.util.EarthDistance;
import com.minerex.bosshelper.util.FileLog;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.Mars2Earth;
import com.minerex.bosshelper.util.RoleAuthorityManger;
import com.minerex.bosshelper.util.ScreenUtil;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.UserDefineDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The embedded MapView needs onCreate, onResume, onPause and onDestroy forwarded from the
 * activity, which the lifecycle methods below do. The three location sources are stopped again in
 * onDestroy so that no listener keeps running after the screen is gone.
 */
public class NewCheckOnActivity extends BaseActivity {
    private TextView addressTextView;
    private LinearLayout refreshImageView;

    private MapView mapView;
    private AMap aMap;
    private TextView presentTime;
    private Marker m_newMarker;

    private Timer timer;
    /**
     * These are the what codes for handler messages. handleMessage passes every message to
     * BaseHandler first and then tests msg.what against each of these in turn, so they must stay
     * distinct from each other and from the BaseHandler codes this class also sends.
     */
    private final int MSG_GET_SERVER_TIME = 1;
    private final int MSG_UPDATE_CHECKON = 2;
    private final int MSG_GET_ADDRESS = 3;
    private final int MSG_GET_CHECK_LOCATION_SUCCESS = 4;
    private final int MSG_NOT_IN_PLACE_IN = 5;
    private final int MSG_NOT_IN_PLACE_OUT = 6;
    private final int MSG_CHECK_RESULT = 7;
    private final int MSG_ADDRESS_FAILED = 8;
    private final int MSG_TIMER_TO_LOCATION = 9;
    private final int MSG_NOT_IN_PLACE_MIDWAY = 10;
    private final int MSG_ALREADY_CHECK_IN = 11;
    private final int MSG_ALREADY_CHECK_OUT = 12;
    private final int MSG_ALREADY_CHECK_MIDWAY = 13;
    private final int MSG_MODIFY_CHECK_RECORD_SUCCESS = 14;

    /**
     * These are the request codes for startActivityForResult, and onActivityResult dispatches on
     * them. REQ_CHECK_IN, REQ_CHECK_OUT and REQ_MIDWAY_CHECK are used both by the check buttons
     * and by the not-in-place retry prompt in handleMessage, so both prompts end in the same
     * onActivityResult branch.
     */
    private final int REQ_CHECK_IN = 1;
    private final int REQ_CHECK_OUT = 2;
    private final int REQ_EXPLAIN = 3;
    private final int REQ_MIDWAY_CHECK = 4;
    private final int REQ_FOR_EXTRA_IN = 5;
    private final int REQ_FOR_EXTRA_OUT = 6;
    private final int REQ_FOR_EXTRA_MIDWAY = 7;
    private final int REQ_FOR_EXTRA_EXPLAIN = 8;
    private final int REQ_CHECK_RECORD_TABLE = 9;
    private final int REQ_NO_LOCATION_AUTHORITY = 10;

    /**
     * These record types go to the server as RecordType and are compared with
     * CheckRecord.getRecordType() in the result branch. getCheckIsNormalValue and
     * getAddCheckRecordBean also branch on them.
     */
    private final int CHECK_TYPE_IN = 0;
    private final int CHECK_TYPE_OUT = 1;
    private final int CHECK_TYPE_MIDWAY = 2;

    /**
     * Each value is passed to CheckPermissionUtils as the request code, so
     * onRequestPermissionsResult can tell the request made on entry from one made by the refresh
     * button.
     */
    private final int CHECK_LOCATION_AUTHORITY_FOR_INIT = 1;// 进入页面授权
    private final int CHECK_LOCATION_AUTHORITY_FOR_REFRESH = 2;// 刷新地图授权

    /**
     * Holds the last accepted GPS fix in the earth frame that Mars2Earth converts from, with its
     * time in seconds, speed and accuracy. The platform GPS listener and Baidu results of locType
     * 61 write it under onlyGPSLocationLock. isInPlace, getAddCheckRecordBean and the
     * MSG_GET_ADDRESS branch read it and prefer it over the network fix.
     */
    private LatLng onlyGPGLocation;
    /**
     * The three success flags are cleared together before each refresh round, and the waiting
     * threads poll them once a second. getCheckIsNormalValue treats the location as good only when
     * getAddressSuccess and at least one of the two fix flags are set.
     */
    private boolean gpsLocationSuccess = false;
    private boolean networkLocationSuccess = false;
    private boolean getAddressSuccess = false;
    /**
     * Holds the formatted address from the last accepted reverse geocode. It is shown in
     * addressTextView and sent as Address. When a record carries an empty address,
     * AddCheckRecordThread leaves out the AddressReverse parameter.
     */
    private String addessStr = "";
    private String onlyGPSAddress = "";
    private int onlyGPSLocationTime;
    private float onlyGPSSpeed;
    private float onlyGPSPrecision;
    private Object onlyGPSLocationLock = new Object();

    /**
     * startBDLocation creates this client once and reuses it. stopBDLocation only unregisters the
     * listener and stops the client, whereas the AMap client is destroyed and set to null on stop.
     */
    private LocationClient bdLocationClient;

    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    /**
     * This is the coordinate type handed to the Baidu client. Results come back in this frame, and
     * bdLocationListener converts them with transform_mars_2_earth before storing them.
     */
    private String tempcoor = "gcj02";

    /**
     * Holds the last accepted network fix, also in the earth frame. Both the Baidu listener
     * (locType 161 or 66) and the AMap listener write it, so the network client that answered last
     * owns the value. The Baidu path writes it while holding bdLocationLock.
     */
    private LatLng bdLocation = null;
    private String bdAddress = null;
    private float bdSpeed = 0f;
    private float bdPrecision = 0f;
    private long bdLocationTime = 0l;
    private Object bdLocationLock = new Object();

    /**
     * Alternates between 0 and 1 on each refresh round. When it is 0, the next fallback uses the
     * Baidu client and the value flips to 1; when it is 1, the fallback uses AMap and the value
     * flips back. Three successive rounds therefore use Baidu, AMap, Baidu.
     */
    private int networkLocationClientType = 0;

    private GeocodeSearch geocodeSearch;
    /**
     * Holds the server clock in seconds. GetServerNowTime seeds it, and the timer started in the
     * MSG_GET_SERVER_TIME branch adds one each second. It becomes the TimeStamp of every record
     * built by getAddCheckRecordBean, so a check made before the server time arrives carries 0.
     */
    private int serverNowTime = 0;
    /**
     * checkDialog is shown while a record is being posted. locationDialog is shown during the
     * first location round and closed by the address branches of handleMessage or when that round
     * times out.
     */
    private UserDefineDialog checkDialog = null;
    private UserDefineDialog locationDialog = null;
    /**
     * The refresh button replaces this object on each click, so it always refers to the most
     * recent permission request.
     */
    CheckPermissionUtils checkAuthorityObj;

    private LocationManager lm;

    private LinearLayout checkOverTimeContainer;
    private LinearLayout checkForLeaveContainer;
    private LinearLayout checkTripContainer;
    private LinearLayout checkDailyContainer;

    /**
     * These lists keep the check-place markers and circles so that MSG_UPDATE_CHECKON can remove
     * the previous set before drawing the new one. Without the removal, each configuration reload
     * would stack another marker and circle on every place.
     */
    private ArrayList<Marker> checkPlaceMarkeList = new ArrayList<Marker>();
    private ArrayList<Circle> checkPlaceCircleList = new ArrayList<Circle>();
    /**
     * Holds the check places from queryCheckEnable. When it is null or empty, isInPlace reports
     * every position as in place.
     */
    private ArrayList<CheckPlace> checkLocation;
    /**
     * A flat list in which each ViewPager page owns two entries: index page*2 holds the check-in
     * config and page*2+1 the check-out config. Page 1 therefore reads entries 2 and 3.
     */
    private List<CheckEnable> checkEnableList;
    private CheckViewPagerAdapter adapter;
    private ViewPager checkViewPager;

    /**
     * True while a location round is running. The refresh button, the timer branch and the check
     * buttons read it, so a check cannot be classified from flags that a round has just reset.
     */
    private boolean isLocaing = true;

    private Timer locationTimer;
    /**
     * Runs on the Timer thread and only posts MSG_TIMER_TO_LOCATION, so the location work itself
     * runs on the handler's thread.
     */
    private TimerTask lcationTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(MSG_TIMER_TO_LOCATION);

        }
    };
    /**
     * 5 * 60 * 1000 = 300000 ms. It serves both as the period of locationTimer and as the age
     * after which onResume asks for a new location round.
     */
    private final int TIME_REFRESH_LOCATION_INTERVAL = 5 * 60 * 1000;// 5分钟未定位到自动刷新定位
    /**
     * Wall-clock milliseconds of the last round that got a fix. It stays 0 until a round succeeds,
     * and onResume treats 0 as no fix yet and skips its age check.
     */
    private long lastLocationTime = 0;
    /**
     * The index of the selected ViewPager page. The check and explanation listeners use it to pick
     * the pair of entries in checkEnableList, and MSG_UPDATE_CHECKON restores it after rebuilding
     * the adapter.
     */
    private int currentPageIndex = 0;

    /**
     * Holds the record returned by the last AddCheckRecord call and is cleared when each call
     * starts. The MSG_CHECK_RESULT branch reads it, and the REQ_EXPLAIN flow passes it on to
     * CheckExtraInfoActivity.
     */
    private CheckRecord checkRecordResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_check_on);
        // The location manager and the geocoder are created inside a try, so a failure leaves them
        // null. startGPSLocation and getAddress both check for null and then skip their work.
        try {
            lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(onGeocodeSearchListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        presentTime = (TextView) findViewById(R.id.now_time);
        addressTextView = (TextView) findViewById(R.id.mylocations);
        refreshImageView = (LinearLayout) findViewById(R.id.refresh);
        mapView = (MapView) findViewById(R.id.mapview_checkon);
        // The MapView must receive onCreate with the saved state before getMap is called. The
        // camera and UI settings below act on the map it returns.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // Zoom 14 is set once here. Later camera moves in the MSG_GET_ADDRESS branch only change
        // the center, so this zoom stays until the user pinches.
        CameraUpdate update = CameraUpdateFactory.zoomTo(14);
        aMap.moveCamera(update);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);

        checkOverTimeContainer = (LinearLayout) findViewById(R.id.check_over_time_ll);
        checkForLeaveContainer = (LinearLayout) findViewById(R.id.check_for_leave_ll);
        checkTripContainer = (LinearLayout) findViewById(R.id.check_trip_ll);
        checkDailyContainer = (LinearLayout) findViewById(R.id.check_daily_ll);

        checkViewPager = (ViewPager) findViewById(R.id.check_viewpager);
        checkViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Only pages the ViewPager holds as children are restyled; with an offscreen limit of
            // 3 these are the selected page and up to three on each side. Each child's tag is read
            // as its page index because child order need not match page order. For example,
            // selecting page 2 gives the child tagged 2 the dark background and the others the
            // light one.
            @Override
            public void onPageSelected(int position) {
                // The check buttons read this field to pick their pair of checkEnableList entries,
                // so it must be updated before any of them is tapped on the new page.
                currentPageIndex = position;
                if (adapter != null) {
                    for (int idx = 0; idx < adapter.getCount(); idx++) {
                        View view = checkViewPager.getChildAt(idx);
                        if (view == null) {
                            continue;
                        }
                        int viewIdx = (Integer) view.getTag();
                        LinearLayout container = (LinearLayout) view
                                .findViewById(R.id.check_page_item_container);

                        if (position == viewIdx) {
                            adapter.setViewIdx(position);
                            container.setBackgroundResource(R.drawable.corner_check_title_dark_bg);
                        } else {
                            container.setBackgroundResource(R.drawable.corner_check_title_light_bg);
                        }
                    }
                }
            }
        });

        // Each of the four shortcuts checks one role permission id first and shows the
        // no-authority dialog instead of navigating when that permission is missing. Otherwise the
        // web page opens in CrossWalkWebActivity if the stored XWalkInitCompleted flag is true,
        // and in WebViewActivity if not, with the module path in the Url extra.
        this.checkOverTimeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> authorityIds = new ArrayList<Integer>();
                authorityIds.add(30113);
                if (!RoleAuthorityManger.getInstance().isAuthorized(
                        NewCheckOnActivity.this, authorityIds)) {
                    RoleAuthorityManger.getInstance().showNoAuthorityDialog(
                            NewCheckOnActivity.this);
                    return;
                }
                Intent intent = new Intent();
                if (TrayPreferencesUtil.getInstance(NewCheckOnActivity.this).getBoolean(
                        "XWalkInitCompleted", false)) {
                    intent.setClass(NewCheckOnActivity.this, CrossWalkWebActivity.class);
                } else {
                    intent.setClass(NewCheckOnActivity.this, WebViewActivity.class);
                }

                intent.putExtra("ConfigInfoStr", "{\"backStr\": \"考勤\"}");// 返回按钮的标题
                intent.putExtra("Url", "/SuperVisit/OvertimeManagement.html");// 模块访问地址
                startActivity(intent);
            }
        });
        this.checkForLeaveContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> authorityIds = new ArrayList<Integer>();
                authorityIds.add(30112);
                if (!RoleAuthorityManger.getInstance().isAuthorized(
                        NewCheckOnActivity.this, authorityIds)) {
                    RoleAuthorityManger.getInstance().showNoAuthorityDialog(
                            NewCheckOnActivity.this);
                    return;
                }
                Intent intent = new Intent();
                if (TrayPreferencesUtil.getInstance(NewCheckOnActivity.this).getBoolean(
                        "XWalkInitCompleted", false)) {
                    intent.setClass(NewCheckOnActivity.this, CrossWalkWebActivity.class);
                } else {
                    intent.setClass(NewCheckOnActivity.this, WebViewActivity.class);
                }

                intent.putExtra("ConfigInfoStr", "{\"backStr\": \"考勤\"}");// 返回按钮的标题
                intent.putExtra("Url", "/SuperVisit/VacationManagement.html");// 模块访问地址
                startActivity(intent);
            }
        });
        this.checkTripContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> authorityIds = new ArrayList<Integer>();
                authorityIds.add(30111);
                if (!RoleAuthorityManger.getInstance().isAuthorized(
                        NewCheckOnActivity.this, authorityIds)) {
                    RoleAuthorityManger.getInstance().showNoAuthorityDialog(
                            NewCheckOnActivity.this);
                    return;
                }
                Intent intent = new Intent();
                if (TrayPreferencesUtil.getInstance(NewCheckOnActivity.this).getBoolean(
                        "XWalkInitCompleted", false)) {
                    intent.setClass(NewCheckOnActivity.this, CrossWalkWebActivity.class);
                } else {
                    intent.setClass(NewCheckOnActivity.this, WebViewActivity.class);
                }

                intent.putExtra("ConfigInfoStr", "{\"backStr\": \"考勤\"}");// 返回按钮的标题
                intent.putExtra("Url", "/SuperVisit/TripManagement.html");// 模块访问地址
                startActivity(intent);
            }
        });
        this.checkDailyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> authorityIds = new ArrayList<Integer>();
                authorityIds.add(50101);
                if (!RoleAuthorityManger.getInstance().isAuthorized(
                        NewCheckOnActivity.this, authorityIds)) {
                    RoleAuthorityManger.getInstance().showNoAuthorityDialog(
                            NewCheckOnActivity.this);
                    return;
                }

                Intent intent = new Intent();
                if (TrayPreferencesUtil.getInstance(NewCheckOnActivity.this).getBoolean(
                        "XWalkInitCompleted", false)) {
                    intent.setClass(NewCheckOnActivity.this, CrossWalkWebActivity.class);
                } else {
                    intent.setClass(NewCheckOnActivity.this, WebViewActivity.class);
                }

                intent.putExtra("ConfigInfoStr", "{\"backStr\": \"考勤\"}");// 返回按钮的标题
                // The daily page has a second variant chosen by the user's company token. When
                // USERBEAN_INFO is null, the default page is opened.
                if (GlobalConfig.USERBEAN_INFO != null
                        && "SZJJSP".equalsIgnoreCase(GlobalConfig.USERBEAN_INFO.getCompanyToken())) {
                    intent.putExtra("Url", "/SuperVisit/DiaryManagementWithVisitation.html");// 模块访问地址
                } else {
                    intent.putExtra("Url", "/SuperVisit/DiaryManagement.html");// 模块访问地址
                }

                startActivity(intent);
            }
        });

        // Page padding together with setClipToPadding(false) lets the neighbouring pages show 15
        // dp at each edge, with a 5 dp gap between pages. The offscreen limit of 3 keeps those
        // neighbours built.
        checkViewPager.setPageMargin(ScreenUtil.dip2px(this, 5));
        checkViewPager.setOffscreenPageLimit(3);
        checkViewPager.setClipToPadding(false);
        checkViewPager.setPadding(ScreenUtil.dip2px(this, 15), 0,
                ScreenUtil.dip2px(this, 15), 0);

        // The caller may pass LeftText to label the back button. A null or empty value keeps the
        // button's default text.
        String leftTitleStr = getIntent().getStringExtra("LeftText");
        NavigationBar checkBar = (NavigationBar) this.findViewById(R.id.navigation_bar);
        Button leftButton = checkBar.getBtn_left();
        if (leftTitleStr != null && leftTitleStr.length() > 0) {
            leftButton.setText(leftTitleStr);
        }
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button rightButton = checkBar.getBtn_right();
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("IsSelfRecord", true);
                intent.setClass(NewCheckOnActivity.this, CheckRecordTableActivity.class);

                // On return from the record table, onActivityResult restarts
                // QueryCheckEnableThread for any result code, so changes made there show on the
                // pages.
                startActivityForResult(intent, REQ_CHECK_RECORD_TABLE);
            }
        });

        // Without role permission 30101 the record-table button is hidden. INVISIBLE keeps its
        // place in the navigation bar's layout.
        List<Integer> authorityIds = new ArrayList<Integer>();
        authorityIds.add(30101);
        if (!RoleAuthorityManger.getInstance().isAuthorized(this, authorityIds)) {
            rightButton.setVisibility(View.INVISIBLE);
        }

        // The configuration query and the server-time query run in parallel on their own threads.
        // Each reports back through handler, and neither waits for location.
        new QueryCheckEnableThread().start();

        new GetServerNowTime().start();

        // The GPS and AMap clients start before the permission check, so a fix can already arrive
        // while the check runs. Without the permission, the start fails inside these methods,
        // which catch the SecurityException; a grant in onRequestPermissionsResult starts them again.
        startGPSLocation();
        startGDLocation();
        // isLocaing is cleared here so the refresh button and the timer are free, unless the
        // permission block below takes over and sets it again.
        isLocaing = false;

        String[] permissionsArray = new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        checkAuthorityObj = new CheckPermissionUtils(this, permissionsArray, CHECK_LOCATION_AUTHORITY_FOR_INIT);

        // A return of 1 starts the same 30-second wait that a grant starts in
        // onRequestPermissionsResult. Any other return leaves the wait and the five-minute timer
        // to that callback.
        if (checkAuthorityObj.startCheck() == 1) {
            locationDialog = UserDefineDialog.show(NewCheckOnActivity.this, "", "定位中...");
            isLocaing = true;
            new Thread() {
                @Override
                public void run() {
                    // Polls the success flags once a second, up to 30 times. The first fix from
                    // any source ends the wait and sets lastLocationTime, which onResume later
                    // compares with the five-minute interval.
                    for (int idx = 0; idx < 30; idx++) {
                        try {
                            Thread.sleep(1000);

                        } catch (InterruptedException ex) {
                            ex.printStackTrace();

                        }

                        if (gpsLocationSuccess || networkLocationSuccess) {
                            lastLocationTime = System.currentTimeMillis();
                            isLocaing = false;
                            break;
                        }
                    }

                    // If no fix arrives within 30 polls, the dialog is closed here. On success it
                    // is closed by the MSG_GET_ADDRESS or MSG_ADDRESS_FAILED branch once reverse
                    // geocoding answers.
                    if (!gpsLocationSuccess && !networkLocationSuccess) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (locationDialog != null) {
                                    locationDialog.dismiss();
                                }

                                CustomToast.makeText(NewCheckOnActivity.this,
                                        "无法获取当前位置，请检查\r\n是否允许定位权限、GPS是否打开", 1500).show2();
                            }
                        });
                    }

                    // GPS and AMap are stopped on the UI thread whether or not a fix came. Each
                    // listener also stops its own source after its first accepted fix, so this
                    // step also ends the sources that never answered.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopGPSLocation();
                            stopGDLocation();
                        }
                    });
                    isLocaing = false;
                }
            }.start();

            // First run after five minutes and then every five minutes. Each run posts
            // MSG_TIMER_TO_LOCATION, which reloads the configuration and starts a location round
            // unless one is already running.
            locationTimer = new Timer();
            locationTimer.scheduleAtFixedRate(lcationTask, TIME_REFRESH_LOCATION_INTERVAL,
                    TIME_REFRESH_LOCATION_INTERVAL);
        }

        refreshImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] permissionsArray1 = new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION
                };
                checkAuthorityObj = new CheckPermissionUtils(NewCheckOnActivity.this,
                        permissionsArray1, CHECK_LOCATION_AUTHORITY_FOR_REFRESH);
                // The permission is checked again on every tap. A grant that arrives later takes
                // the CHECK_LOCATION_AUTHORITY_FOR_REFRESH branch of onRequestPermissionsResult,
                // which runs this same round.
                if (checkAuthorityObj.startCheck() == 1) {
                    // While a round is running, the tap does nothing beyond the permission check
                    // above.
                    if (isLocaing) {
                        return;
                    }

                    isLocaing = true;
                    // The flags are cleared before the restart so that the polling below only sees
                    // fixes from this round. The old position marker is removed for the same
                    // reason.
                    gpsLocationSuccess = false;
                    networkLocationSuccess = false;
                    getAddressSuccess = false;

                    // Only GPS starts at once. A network client is added after 15 seconds if GPS
                    // has not produced a fix by then.
                    startGPSLocation();

                    if (m_newMarker != null) {
                        m_newMarker.remove();
                    }

                    // Spins the refresh control about its center at one turn per second. The
                    // animation repeats until clearAnimation runs at the end of the round.
                    RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    LinearInterpolator lin = new LinearInterpolator();
                    rotateAnimation.setInterpolator(lin);
                    rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
                    rotateAnimation.setFillAfter(true);
                    rotateAnimation.setDuration(1 * 1000);
                    refreshImageView.startAnimation(rotateAnimation);

                    new Thread() {
                        @Override
                        public void run() {
                            // Waits up to 15 one-second polls for a GPS fix that already has an
                            // address. A fix without an address does not end the wait early.
                            for (int index = 0; index < 15; index++) {
                                try {
                                    Thread.sleep(1 * 1000);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                if (gpsLocationSuccess
                                        && onlyGPGLocation != null
                                        && getAddressSuccess) {
                                    // 终端检测到上一次定位距离现在的时间超过5分钟时，重新定位
                                    lastLocationTime = System.currentTimeMillis();
                                    break;
                                }
                            }

                            // networkLocationClientType chooses the network client that backs up
                            // GPS and flips on each round. For example, with GPS silent, a round
                            // lasts 15 s of GPS polling plus up to 25 s with the network client,
                            // about 40 s in all.
                            if (networkLocationClientType == 0) {
                                networkLocationClientType = 1;
                                if (!gpsLocationSuccess
                                        || (onlyGPGLocation == null && getAddressSuccess)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            startBDLocation();
                                        }
                                    });

                                    // The second wait ends early only when a network fix has been
                                    // stored in bdLocation. A Baidu result of locType 61 sets the
                                    // GPS fields instead, so it runs the loop to its end.
                                    for (int index1 = 0; index1 < 25; index1++) {
                                        try {
                                            Thread.sleep(1 * 1000);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        if (networkLocationSuccess && bdLocation != null) {
                                            // 终端检测到上一次定位距离现在的时间超过5分钟时，重新定位
                                            lastLocationTime = System.currentTimeMillis();
                                            break;
                                        }
                                    }
                                }
                                isLocaing = false;
                                // Stopping GPS and the network client and ending the animation run
                                // on the handler's thread. The toast shows only when neither
                                // source produced a fix in this round.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopGPSLocation();
                                        stopBDLocation();
                                        refreshImageView.clearAnimation();

                                        if (!gpsLocationSuccess
                                                && !networkLocationSuccess) {
                                            CustomToast.makeText(NewCheckOnActivity.this,
                                                    "无法获取当前位置", 1500).show();
                                        }
                                    }
                                });
                            } else {
                                // Runs the same sequence with the AMap client instead of Baidu.
                                // The AMap listener also writes bdLocation and
                                // networkLocationSuccess, so the same wait condition applies.
                                networkLocationClientType = 0;
                                if (!gpsLocationSuccess
                                        || (onlyGPGLocation == null && getAddressSuccess)) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            startGDLocation();
                                        }
                                    });
                                    for (int index2 = 0; index2 < 25; index2++) {
                                        try {
                                            Thread.sleep(1 * 1000);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                        if (networkLocationSuccess && bdLocation != null) {
                                            // 终端检测到上一次定位距离现在的时间超过5分钟时，重新定位
                                            lastLocationTime = System.currentTimeMillis();
                                            break;
                                        }
                                    }
                                }
                                isLocaing = false;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopGPSLocation();
                                        stopGDLocation();
                                        refreshImageView.clearAnimation();

                                        if (!gpsLocationSuccess
                                                && !networkLocationSuccess) {
                                            CustomToast.makeText(NewCheckOnActivity.this,
                                                    "无法获取当前位置", 1500).show();
                                        }
                                    }
                                });
                            }
                        }
                    }.start();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }

        // For example, a fix at 10:00 and a return to the screen at 10:06 gives 360000 ms, more
        // than the 300000 ms interval, so a round is requested at once instead of waiting for the
        // timer. While lastLocationTime is 0 this check is skipped.
        if (lastLocationTime != 0
                && System.currentTimeMillis() - lastLocationTime > TIME_REFRESH_LOCATION_INTERVAL) {
            handler.sendEmptyMessage(MSG_TIMER_TO_LOCATION);
        }

        // Redrawing the pages on return lets the adapter show state that changed while another
        // screen was on top.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the clock timer and the location timer keeps either of them from posting to
        // the handler after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }

        if (locationTimer != null) {
            locationTimer.cancel();
            lcationTask = null;
        }

        if (mapView != null) {
            mapView.onDestroy();
        }

        // All three sources are stopped here. Each stop method checks for a missing client or
        // manager and then does nothing.
        stopBDLocation();
        stopGPSLocation();
        stopGDLocation();
    }

    /**
     * Decides whether the current position lies inside any check place. The GPS fix is used when
     * present, otherwise the network fix, and each is copied under its own lock. With no places
     * configured the answer is true; with places but no fix it is false. For example, a place with
     * radius 300 and a fix 250 m away is in place, but at 350 m it is not, unless another place
     * covers it.
     */
    private boolean isInPlace() {
        LatLng tempLatLng = null;
        boolean tempLocationSuccess = false;

        synchronized (onlyGPSLocationLock) {
            if (gpsLocationSuccess && onlyGPGLocation != null) {
                tempLatLng = new LatLng(onlyGPGLocation.latitude, onlyGPGLocation.longitude);
                tempLocationSuccess = true;
            }
        }

        if (!tempLocationSuccess) {
            synchronized (bdLocationLock) {
                if (networkLocationSuccess && bdLocation != null) {
                    tempLatLng = new LatLng(bdLocation.latitude, bdLocation.longitude);
                }
            }
        }

        if (checkLocation != null && checkLocation.size() > 0) {
            boolean isInPlace = false;
            if (checkLocation != null && tempLatLng != null) {
                for (CheckPlace place : checkLocation) {
                    // GetDistance takes longitude before latitude for both points. The result is
                    // compared directly with the same checkradius that sizes the map circle, and
                    // the first place within range ends the loop.
                    double disatance = EarthDistance.GetDistance(place.getLon(), place.getLat(),
                            tempLatLng.longitude, tempLatLng.latitude);

                    if (disatance <= place.getCheckradius()) {
                        isInPlace = true;
                        break;
                    }
                }
            }

            return isInPlace;
        } else {
            return true;
        }
    }

    // 返回值：0 正常，1 迟到，-1 早退，4 GPS异常，5 迟到且GPS异常，6 早退且GPS异常，
    // 7 不在考勤地点，8 迟到且不在考勤地点，9 早退且不在考勤地点
    private int getCheckIsNormalValue(int recordType, int viewIdx) {
        // Both configs are read for every record type, midway included, so checkEnableList must
        // hold entries viewIdx*2 and viewIdx*2+1 before any check button can be used.
        CheckEnable checkInConfig = checkEnableList.get(viewIdx * 2);
        CheckEnable checkOutConfig = checkEnableList.get(viewIdx * 2 + 1);

        int isNormal = 0;
        boolean isInPlace = isInPlace();
        // A position counts only when reverse geocoding also succeeded. A fix that has no address
        // yet therefore produces a GPS-exception code (4, 5 or 6).
        boolean isLocationSuccess = getAddressSuccess
                && (networkLocationSuccess || gpsLocationSuccess);

        // now_time is the current TimerTool timestamp minus the timestamp of today's date, divided
        // by 60. TimerTool timestamps here are seconds, as serverNowTime and
        // location.getTime()/1000 show, so this gives minutes since midnight. At 09:05, 32700 s
        // gives 545.
        int day_time = TimerTool.GetTimeStampFromString3(TimerTool.GetTimeString3());
        int now_time = (TimerTool.GetCurrentTime() - day_time) / 60;

        if (recordType == CHECK_TYPE_IN) {
            int checkInTime = checkInConfig.getTime();
            // Late means past the configured minute. A config time of -1 turns the late test off,
            // which leaves only the location codes. For example, with a check-in time of 540
            // (09:00) and a good in-place fix, 545 gives code 1 and 535 gives 0.
            boolean isBeyoundCheckInTime = now_time > checkInTime && checkInTime > -1;

            // The five branches cover every mix of late, location success and in place except
            // on-time, located and in place, which keeps 0. Check-in can thus yield 0, 1, 4, 5, 7
            // or 8.
            if (isBeyoundCheckInTime && isLocationSuccess && !isInPlace) {
                isNormal = 8;
            } else if (isBeyoundCheckInTime && !isLocationSuccess) {
                isNormal = 5;
            } else if (!isBeyoundCheckInTime && isLocationSuccess && !isInPlace) {
                isNormal = 7;
            } else if (!isBeyoundCheckInTime && !isLocationSuccess) {
                isNormal = 4;
            } else if (isBeyoundCheckInTime && isLocationSuccess && isInPlace) {
                isNormal = 1;
            }
        } else if (recordType == CHECK_TYPE_OUT) {
            int checkOutTime = checkOutConfig.getTime();
            // For check-out the time test is reversed: leaving before the configured minute is
            // early. For example, with a check-out time of 1080 (18:00) and an in-place fix, 1075
            // gives -1 and 1085 gives 0; -1 again turns the test off.
            boolean isBeyoundCheckOutTime = now_time < checkOutTime && checkOutTime > -1;

            if (isBeyoundCheckOutTime && isLocationSuccess && isInPlace) {
                isNormal = -1;
            } else if (!isBeyoundCheckOutTime && !isLocationSuccess) {
                isNormal = 4;
            } else if (!isBeyoundCheckOutTime && isLocationSuccess && !isInPlace) {
                isNormal = 7;
            } else if (isBeyoundCheckOutTime && !isLocationSuccess) {
                isNormal = 6;
            } else if (isBeyoundCheckOutTime && isLocationSuccess && !isInPlace) {
                isNormal = 9;
            }
        } else if (recordType == CHECK_TYPE_MIDWAY) {
            // Midway checks have no time rule, so only 0, 4 and 7 can come out. A failed location
            // takes precedence over being outside a place.
            if (!isLocationSuccess) {
                isNormal = 4;
            } else if (!isInPlace) {
                isNormal = 7;
            }
        }

        return isNormal;
    }

    /**
     * Turns a code from getCheckIsNormalValue into the request bean. Codes 4 to 6 set the GPS
     * exception flag and IsConfirm 1 with an empty address and coordinates of 200. Codes 7 to 9
     * send the address and fix with IsConfirm 1, and other codes send IsConfirm 0. For example,
     * code 8 gives GPS 0 and IsConfirm 1 with the real coordinates.
     */
    private AddCheckRecordBean getAddCheckRecordBean(int isNormal, int recordType) {
        AddCheckRecordBean checkInFormBean = new AddCheckRecordBean();

        int gpsException = 0;
        int isReview = 0;

        // 4/5/6：GPS异常
        if (isNormal == 4 || isNormal == 6 || isNormal == 5) {
            gpsException = 1;
        }

        // 7/8/9：不在考勤地点
        if (isNormal == 7 || isNormal == 9 || isNormal == 8) {
            isReview = 1;
        }

        // The fix fields are read again here, not taken from the earlier classification. The
        // coordinates sent are those present when the bean is built, which for the extra-info
        // paths is when onActivityResult runs.
        if (gpsException == 0) {
            checkInFormBean.setAddress(addessStr);
            checkInFormBean.setTimeStamp(serverNowTime);
            checkInFormBean.setGpsException(0);
            checkInFormBean.setIsConfirm(isReview);
            boolean locationSuccess = false;
            synchronized (onlyGPSLocationLock) {
                if (gpsLocationSuccess && onlyGPGLocation != null) {
                    checkInFormBean.setLat((float) onlyGPGLocation.latitude);
                    checkInFormBean.setLng((float) onlyGPGLocation.longitude);
                    locationSuccess = true;
                }
            }

            // The network fix is used only when the GPS fix is missing, matching the order used by
            // isInPlace.
            if (!locationSuccess) {
                synchronized (bdLocationLock) {
                    if (networkLocationSuccess && bdLocation != null) {
                        checkInFormBean.setLat((float) bdLocation.latitude);
                        checkInFormBean.setLng((float) bdLocation.longitude);
                    } else {
                        // If neither fix is present now, both coordinates are written as 200,
                        // outside any valid latitude, and the GPS exception flag is set even
                        // though the code was not 4 to 6.
                        checkInFormBean.setLat(200f);
                        checkInFormBean.setLng(200f);
                        checkInFormBean.setGpsException(1);
                    }
                }
            }
            checkInFormBean.setRecordType(recordType);
            // GlobalConfig.USERBEAN_INFO is read without a null check, so it must be set before
            // any check bean is built.
            checkInFormBean.setUserID(GlobalConfig.USERBEAN_INFO.getUserId());

        } else {
            checkInFormBean.setAddress("");
            checkInFormBean.setTimeStamp(serverNowTime);
            checkInFormBean.setGpsException(gpsException);
            checkInFormBean.setIsConfirm(1);
            checkInFormBean.setLat(200f);
            checkInFormBean.setLng(200f);
            checkInFormBean.setRecordType(recordType);
            checkInFormBean.setUserID(GlobalConfig.USERBEAN_INFO.getUserId());
        }

        return checkInFormBean;
    }

    /**
     * Logs the submission, shows the blocking dialog and starts the post. AddCheckRecordThread
     * dismisses the dialog on each outcome it reports. Only onActivityResult calls this, for
     * records that need no extra information.
     */
    private void addCheckRecord(int isNormal, int recordType, int photoAttended) {
        FileLog.writeLog(NewCheckOnActivity.this, "addCheckRecord 打卡点击提交" + isNormal
                + "==" + recordType + "==" + photoAttended);

        checkDialog = UserDefineDialog.show(NewCheckOnActivity.this, "", "打卡中...");

        AddCheckRecordBean checkRecord = getAddCheckRecordBean(isNormal, recordType);
        new AddCheckRecordThread(checkRecord, photoAttended).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The confirmation screen echoes photoType and isNormal back. A photoType of 0, or of 1
        // with code 0, posts at once. Any other mix opens CheckExtraInfoActivity with a prebuilt
        // bean and requires a reason when the code is not 0. For example, photoType 1 with code 1
        // goes to the extra-info screen with MustReason.
        if (requestCode == REQ_CHECK_IN && resultCode == Activity.RESULT_OK) {
            int photoAttended = data.getIntExtra("photoType", 0);
            int isNormal = data.getIntExtra("isNormal", 0);

            if (photoAttended == 0 || (photoAttended == 1 && isNormal == 0)) {
                addCheckRecord(isNormal, CHECK_TYPE_IN, photoAttended);
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("PhotoType", photoAttended);
                if (isNormal != 0) {
                    resultIntent.putExtra("MustReason", true);
                }

                resultIntent.putExtra("AddCheckRecordBean",
                        getAddCheckRecordBean(isNormal, CHECK_TYPE_IN));
                resultIntent.setClass(NewCheckOnActivity.this,
                        CheckExtraInfoActivity.class);
                startActivityForResult(resultIntent,
                        REQ_FOR_EXTRA_IN);
            }

        } else if (requestCode == REQ_CHECK_OUT && resultCode == Activity.RESULT_OK) {
            int photoAttended = data.getIntExtra("photoType", 0);
            int isNormal = data.getIntExtra("isNormal", 0);

            if (photoAttended == 0 || (photoAttended == 1 && isNormal == 0)) {
                addCheckRecord(isNormal, CHECK_TYPE_OUT, photoAttended);
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("PhotoType", photoAttended);
                if (isNormal != 0) {
                    resultIntent.putExtra("MustReason", true);
                }
                resultIntent.putExtra("AddCheckRecordBean",
                        getAddCheckRecordBean(isNormal, CHECK_TYPE_OUT));
                resultIntent.setClass(NewCheckOnActivity.this,
                        CheckExtraInfoActivity.class);
                startActivityForResult(resultIntent,
                        REQ_FOR_EXTRA_OUT);
            }
        } else if (requestCode == REQ_MIDWAY_CHECK && resultCode == Activity.RESULT_OK) {
            // Midway checks always pass through the extra-info screen. A reason is required only
            // for codes 4 and 7, the two non-zero codes that getCheckIsNormalValue returns for
            // midway.
            int isNormal = data.getIntExtra("isNormal", 0);

            Intent resultIntent = new Intent();
            if (isNormal == 7 || isNormal == 4) {
                resultIntent.putExtra("MustReason", true);
                resultIntent.putExtra("IsRequired", true);
            } else {
                resultIntent.putExtra("IsRequired", false);
            }
            resultIntent.putExtra("AddCheckRecordBean",
                    getAddCheckRecordBean(isNormal, CHECK_TYPE_MIDWAY));
            resultIntent.setClass(NewCheckOnActivity.this, CheckExtraInfoActivity.class);

            startActivityForResult(resultIntent, REQ_FOR_EXTRA_MIDWAY);
        } else if (requestCode == REQ_EXPLAIN && resultCode == Activity.RESULT_OK) {
            // REQ_EXPLAIN comes from the prompt raised in the MSG_CHECK_RESULT branch, which
            // carries the record id. On OK the explanation screen opens with checkRecordResult,
            // and a missing id (-1) ends the flow here.
            int checkRecordId = data.getIntExtra("CheckRecordId", -1);
            if (checkRecordId != -1) {
                Intent resultIntent = new Intent();
                resultIntent.setClass(NewCheckOnActivity.this, CheckExtraInfoActivity.class);

                resultIntent.putExtra("CheckRecordId", checkRecordId);
                resultIntent.putExtra("IsExplain", true);
                resultIntent.putExtra("MustReason", true);
                resultIntent.putExtra("IsFirstExplain", true);
                resultIntent.putExtra("CheckRecord", checkRecordResult);
                startActivityForResult(resultIntent, REQ_FOR_EXTRA_EXPLAIN);
            }
        } else if ((requestCode == REQ_FOR_EXTRA_IN
                || requestCode == REQ_FOR_EXTRA_OUT
                || requestCode == REQ_FOR_EXTRA_MIDWAY)
                && resultCode == Activity.RESULT_OK) {
            // A completed extra-info submission reloads the configuration so the pages show the
            // new record state.
            new QueryCheckEnableThread().start();
        } else if (requestCode == REQ_FOR_EXTRA_EXPLAIN && resultCode == Activity.RESULT_OK) {
            new QueryCheckEnableThread().start();
        } else if (requestCode == REQ_CHECK_RECORD_TABLE) {
            // The record table reloads the configuration for any result code, cancel included.
            new QueryCheckEnableThread().start();
        }
    }

    /**
     * Posts one AddCheckRecordBean to the AddCheckRecord action and turns the reply into a handler
     * message. photoAttended travels in arg1 so the result branch knows whether to offer an
     * explanation.
     */
    private class AddCheckRecordThread extends Thread {
        private AddCheckRecordBean addCheckRecordBean;
        private int photoAttended = 0;

        public AddCheckRecordThread(AddCheckRecordBean addCheckRecordBean,
                                    int photoAttended) {
            this.addCheckRecordBean = addCheckRecordBean;
            this.photoAttended = photoAttended;

        }

        public void run() {
            // Cleared first, so a parse failure cannot leave a record from an earlier call for the
            // result branch to show.
            checkRecordResult = null;

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("UserID", addCheckRecordBean
                    .getUserID() + ""));
            params.add(new BasicNameValuePair("TimeStamp", addCheckRecordBean
                    .getTimeStamp() + ""));
            params.add(new BasicNameValuePair("Lat", String
                    .valueOf(addCheckRecordBean.getLat())));
            params.add(new BasicNameValuePair("Lon", String
                    .valueOf(addCheckRecordBean.getLng())));
            params.add(new BasicNameValuePair("RecordType", addCheckRecordBean
                    .getRecordType() + ""));
            params.add(new BasicNameValuePair("GPS", addCheckRecordBean
                    .getGpsException() + ""));
            params.add(new BasicNameValuePair("Address", addCheckRecordBean
                    .getAddress() + ""));
            params.add(new BasicNameValuePair("IsConfirm", addCheckRecordBean
                    .getIsConfirm() + ""));
            params.add(new BasicNameValuePair("PicUrl", addCheckRecordBean
                    .getPicUrls()));
            params.add(new BasicNameValuePair("Reason", addCheckRecordBean
                    .getReason()));
            params.add(new BasicNameValuePair("isReview", addCheckRecordBean
                    .getIsReview() + ""));
            //是否录入GPS打开状态
            params.add(new BasicNameValuePair("GPSState", ApkToolHelper.isGPSOpen(NewCheckOnActivity.this) ? "1" : "0"));
            //获取电量
            int batteryLevel = 0;
            int batteryScale = 0;
            TrayPreferencesUtil tray = TrayPreferencesUtil.getInstance(NewCheckOnActivity.this);
            batteryLevel = tray.getInt("level", 0);
            batteryScale = tray.getInt("scale", 0);
            int soc = 0;
            // The battery percentage comes from the level and scale last stored in preferences,
            // and a scale of 0 keeps 0 instead of dividing. For example, level 45 and scale 50
            // give 45*100/50 = 90; integer division drops fractions, so 1 of 3 gives 33.
            if (batteryScale != 0) {
                soc = (batteryLevel * 100 / batteryScale);
            }
            params.add(new BasicNameValuePair("Battery", soc + ""));

            // AddressReverse=1 is sent only with a non-empty address, which is the case when the
            // bean carries the reverse-geocoded text.
            if (!StringUtils.isStrEmpty(addCheckRecordBean.getAddress())) {
                params.add(new BasicNameValuePair("AddressReverse", "1"));
            }

            FileLog.writeLog(NewCheckOnActivity.this,
                    "NewCheckOnActivity 增加一条打卡记录");

            String result = VagiHttpPost.sendMessage(
                    "AddCheckRecord", params);

            // An empty reply is reported as MSG_NETWORK_ERROR, which BaseHandler handles. No
            // record is stored.
            if (result.isEmpty()) {
                if (checkDialog != null) {
                    checkDialog.dismiss();
                }
                Message msg = new Message();
                msg.what = BaseHandler.MSG_NETWORK_ERROR;
                handler.sendMessage(msg);
            } else {
                ActionResult actionResult = new ActionResult(result);
                FileLog.writeLog(NewCheckOnActivity.this,
                        "NewCheckOnActivity 增加一条打卡记录"
                                + actionResult.getActionResult());

                if (actionResult.isActionSucess()) {
                    JSONObject jsonObject = actionResult.getJsonObject();
                    CheckRecord checkRecord = null;
                    int isNormal = -1;
                    try {
                        // A missing IsNormal or CheckRecord key throws JSONException and ends in
                        // MSG_DATA_ERROR. The status shown to the user is the isNormal inside the
                        // parsed CheckRecord, read later in the result branch.
                        isNormal = jsonObject.getInt("IsNormal");
                        String checkRecordString = jsonObject.getString("CheckRecord");
                        Gson gson = new Gson();

                        Type type = new TypeToken<CheckRecord>() {
                        }.getType();
                        checkRecord = gson.fromJson(checkRecordString, type);

                        isNormal = checkRecord.getIsNormal();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.log(LogUtils.getExceptionString(e));
                        if (checkDialog != null) {
                            checkDialog.dismiss();
                        }
                        handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
                        return;
                    }
                    if (checkDialog != null) {
                        checkDialog.dismiss();
                    }

                    LogUtils.log(addCheckRecordBean.toString());

                    Message msg = Message.obtain(handler);
                    msg.what = MSG_CHECK_RESULT;
                    msg.arg1 = photoAttended;
                    // checkRecordResult is assigned before the message is sent, so the
                    // MSG_CHECK_RESULT branch finds it when the message runs.
                    checkRecordResult = checkRecord;
                    handler.sendMessage(msg);
                } else if (actionResult.getActionResult() == 40) {
                    if (checkDialog != null) {
                        checkDialog.dismiss();
                    }
                    if (addCheckRecordBean.getRecordType() == CHECK_TYPE_IN
                            && addCheckRecordBean.getIsConfirm() == 0) {
                        handler.sendEmptyMessage(MSG_NOT_IN_PLACE_IN);
                    }

                    if (addCheckRecordBean.getRecordType() == CHECK_TYPE_OUT
                            && addCheckRecordBean.getIsConfirm() == 0) {
                        handler.sendEmptyMessage(MSG_NOT_IN_PLACE_OUT);
                    }

                    if (addCheckRecordBean.getRecordType() == CHECK_TYPE_MIDWAY
                            && addCheckRecordBean.getIsConfirm() == 0) {
                        handler.sendEmptyMessage(MSG_NOT_IN_PLACE_MIDWAY);
                    }
                } else if (actionResult.getActionResult() == 20) {
                    if (checkDialog != null) {
                        checkDialog.dismiss();
                    }
                    if (addCheckRecordBean.getRecordType() == CHECK_TYPE_IN) {
                        handler.sendEmptyMessage(MSG_ALREADY_CHECK_IN);
                    }

                    if (addCheckRecordBean.getRecordType() == CHECK_TYPE_OUT) {
                        handler.sendEmptyMessage(MSG_ALREADY_CHECK_OUT);
                    }

                    if (addCheckRecordBean.getRecordType() == CHECK_TYPE_MIDWAY) {
                        handler.sendEmptyMessage(MSG_ALREADY_CHECK_MIDWAY);
                    }

                } else {
                    // Any other action result becomes MSG_ACTION_FAILED for BaseHandler.
                    if (checkDialog != null) {
                        checkDialog.dismiss();
                    }
                    handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
                }
            }
        }
    }

    /**
     * Fetches the server timestamp once. On success, arg1 carries it to MSG_GET_SERVER_TIME, which
     * starts the on-screen clock; on failure the BaseHandler codes are sent and serverNowTime
     * stays 0.
     */
    private class GetServerNowTime extends Thread {
        @Override
        public void run() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            String result = VagiHttpPost.sendMessage(
                    "queryTimeStamp", params);
            LogUtils.log("queryTimeStamp" + result);

            if (result.isEmpty()) {
                handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
            } else {
                ActionResult actionResult = new ActionResult(result, "");
                if (actionResult.isActionSucess()) {
                    try {
                        JSONObject jsonObject = actionResult.getJsonObject();
                        int currentTime = jsonObject.getInt("currentTime");

                        Message msg = new Message();
                        msg.what = MSG_GET_SERVER_TIME;
                        msg.arg1 = currentTime;

                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
                        return;
                    }
                } else {
                    handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
                }
            }
        }
    }

    /**
     * Loads checkList into checkEnableList and checkPlaceList into checkLocation, replacing both
     * fields from this worker thread, then asks the handler to rebuild the pages and map overlays.
     * It runs on entry, after each accepted check, on return from the extra-info and record
     * screens, and on each MSG_TIMER_TO_LOCATION.
     */
    private class QueryCheckEnableThread extends Thread {

        @Override
        public void run() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userId", GlobalConfig.USERBEAN_INFO
                    .getUserId()));

            String result = VagiHttpPost.sendMessage("queryCheckEnable", params);

            if (result.isEmpty()) {
                handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
            } else {
                ActionResult actionResult = new ActionResult(result, "");
                if (actionResult.isActionSucess()) {
                    JSONObject jsonObject = actionResult.getJsonObject();
                    String checkConFigString = null;
                    try {
                        Gson gson = new Gson();

                        Type listType = new TypeToken<ArrayList<CheckEnable>>() {
                        }.getType();
                        checkConFigString = jsonObject.getString("checkList");
                        checkEnableList = gson.fromJson(checkConFigString, listType);

                        // When checkList parses but checkPlaceList is missing, checkEnableList is
                        // already replaced as JSONException ends the thread. No MSG_UPDATE_CHECKON
                        // is sent, so the pages keep their previous adapter.
                        checkConFigString = jsonObject.getString("checkPlaceList");
                        listType = new TypeToken<ArrayList<CheckPlace>>() {
                        }.getType();
                        checkLocation = gson.fromJson(checkConFigString, listType);
                        handler.sendEmptyMessage(MSG_UPDATE_CHECKON);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
                        return;
                    }
                } else {
                    // A failed action shows a toast and keeps both previous lists.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.makeText(NewCheckOnActivity.this,
                                    "获取考勤状态失败", 1500).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * handleMessage passes every message to BaseHandler first, then each branch below handles one
     * MSG_ code of this class on the handler's thread.
     */
    private BaseHandler handler = new BaseHandler(this) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_GET_SERVER_TIME) {
                // serverNowTime is seeded from arg1. Each second the timer's task posts a tick
                // that shows the time and then adds one, so the clock follows server time, not the
                // device clock. For example, seed 1000 shows 1000 at once and 1001 a second later.
                serverNowTime = msg.arg1;
                timer = new Timer();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {

                        handler.post(new Runnable() { // 这里必须是handler.post()方法，否则抛异常
                            @Override
                            public void run() {
                                String datatime = TimerTool.ConverTimeStamp9(serverNowTime);
                                presentTime.setText(datatime);
                                serverNowTime++;
                            }
                        });
                    }
                };

                timer.scheduleAtFixedRate(task, new Date(), 1 * 1000);
            } else if (msg.what == MSG_UPDATE_CHECKON) {
                if (checkEnableList != null) {
                    // A new adapter is built on each update. The three listeners are attached
                    // before setAdapter, so every page the ViewPager builds gets them.
                    adapter = new CheckViewPagerAdapter(NewCheckOnActivity.this, checkEnableList);

                    CheckViewPagerAdapter.OnCheckInClickListener onCheckInClickListener = new CheckViewPagerAdapter.OnCheckInClickListener() {
                        // lastClickTime is kept per listener, so check-in and its explanation
                        // button share one 1000 ms debounce, separate from midway and check-out.
                        // For example, a tap at t and another at t+600 ms ignores the second.
                        private long lastClickTime = 0L;

                        @Override
                        public void onCheckInClick() {
                            if (System.currentTimeMillis() - lastClickTime < 1000) {
                                return;
                            }

                            lastClickTime = System.currentTimeMillis();

                            // Below API 23 the mock-location setting is read directly and blocks
                            // the check. From API 23 this test is skipped, and the GPS listener
                            // drops fixes that isFromMockProvider flags instead.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                    && Settings.Secure.getInt(getContentResolver(),
                                    Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0) {
                                CustomToast.makeText(NewCheckOnActivity.this,
                                        "请关闭模拟位置再签到", 1500).show();
                                return;
                            }

                            if (isLocaing) {
                                CustomToast.makeText(NewCheckOnActivity.this,
                                        "正在刷新当前位置，请稍后再试", 1500).show();
                                return;
                            }

                            // The code chooses the prompt text. The same code and the config's
                            // photoType are passed to CustomAlertActivity and come back to the
                            // REQ_CHECK_IN branch of onActivityResult.
                            int checkNormalValue = getCheckIsNormalValue(CHECK_TYPE_IN, currentPageIndex);
                            CheckEnable checkInConfig = checkEnableList.get(currentPageIndex * 2);
                            int photoAttended = checkInConfig.getPhotoType();

                            Intent intent = new Intent();
                            intent.setClass(NewCheckOnActivity.this, CustomAlertActivity.class);
                            intent.putExtra("photoType", photoAttended);
                            intent.putExtra("isNormal", checkNormalValue);

                            // Every code check-in can produce has a prompt here: 0, 1, 4, 5, 7 and
                            // 8.
                            if (checkNormalValue == 0) {
                                intent.putExtra("title", "签到");
                                intent.putExtra("message", "是否签到？");
                                startActivityForResult(intent, REQ_CHECK_IN);
                            } else if (checkNormalValue == 4) {
                                intent.putExtra("title", "提醒");
                                intent.putExtra("message", "GPS异常，是否继续？");
                                startActivityForResult(intent, REQ_CHECK_IN);
                            } else if (checkNormalValue == 7) {
                                intent.putExtra("title", "提醒");
                                intent.putExtra("message", "不在考勤地点内，是否继续？");
                                startActivityForResult(intent, REQ_CHECK_IN);
                            } else if (checkNormalValue == 1) {
                                intent.putExtra("title", "提醒");
                                intent.putExtra("message", "您已迟到，是否继续？");
                                startActivityForResult(intent, REQ_CHECK_IN);
                            } else if (checkNormalValue == 5) {
                                intent.putExtra("title", "提醒");
                                intent.putExtra("message", "迟到且GPS异常，是否继续？");
                                startActivityForResult(intent, REQ_CHECK_IN);
                            } else if (checkNormalValue == 8) {
                                intent.putExtra("title", "提醒");
                                intent.putExtra("message", "迟到且不在考勤地点，是否继续？");
                                startActivityForResult(intent, REQ_CHECK_IN);
                            }
                        }

                        @Override
                        public void OnCheckInExceptionClick() {
                            if (System.currentTimeMillis() - lastClickTime < 1000) {
                                return;
                            }

                            lastClickTime = System.currentTimeMillis();

                            // The explanation button opens the check-in record of the current page
                            // directly with a required reason, without the confirmation screen.
                            CheckEnable checkInConfig = checkEnableList.get(currentPageIndex * 2);
                            CheckEnable checkOutConfig = checkEnableList.get(currentPageIndex * 2 + 1);

                            Intent intent = new Intent();
                            intent.setClass(NewCheckOnActivity.this, CheckExtraInfoActivity.class);
                            intent.putExtra("IsExplain", true);
                            intent.putExtra("MustReason", true);
                            intent.putExtra("CheckRecord", checkInConfig.getCheckRecord());
                            startActivityForResult(intent, REQ_FOR_EXTRA_EXPLAIN);
                        }
                    };

                    CheckViewPagerAdapter.OnMidwayCheckClickListener onMidwayCheckClickListener = new CheckViewPagerAdapter.OnMidwayCheckClickListener() {
                        private long lastClickTime = 0L;

                        @Override
                        public void onMidwayCheckClick() {
                            if (System.currentTimeMillis() - lastClickTime < 1000) {
                                return;
                            }

                            lastClickTime = System.currentTimeMillis();

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                    && Settings.Secure.getInt(getContentResolver(),
                                    Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0) {
                                CustomToast.makeText(NewCheckOnActivity.this,
                                        "请关闭模拟位置再签到", 1500).show();
                                return;
                            }

                            if (isLocaing) {
                                CustomToast.makeText(NewCheckOnActivity.this,
                                        "正在刷新当前位置，请稍后再试", 1500).show();
                                return;
                            }

                            int checkNormalValue = getCheckIsNormalValue(CHECK_TYPE_MIDWAY, currentPageIndex);
                            // photoType 1 is passed only for the confirmation screen. The
                            // REQ_MIDWAY_CHECK branch ignores it and goes to the extra-info screen
                            // in every case.
                            int photoAttended = 1;

                            Intent intent = new Intent();
                            intent.setClass(NewCheckOnActivity.this, CustomAlertActivity.class);
                            intent.putExtra("photoType", photoAttended);
                            intent.putExtra("isNormal", checkNormalValue);

                            if (checkNormalValue == 0) {
                                intent.putExtra("title", "中途打卡");
                                intent.putExtra("message", "是否打卡？");
                                startActivityForResult(intent, REQ_MIDWAY_CHECK);
                            } else if (checkNormalValue == 4) {
                                intent.putExtra("title", "提醒");
                                intent.putExtra("message", "GPS异常，是否继续？");
                                startActivityForResult(intent, REQ_MIDWAY_CHECK);
                            } else if (checkNormalValue == 7) {
                                intent.putExtra("title", "提醒");
                                intent.putExtra("message", "不在考勤地点内，是否继续？");
                                startActivityForResult(intent, REQ_MIDWAY_CHECK);
                            }
                        }
                    };

                    CheckViewPagerAdapter.OnCheckOutClickListener onCheckoutClickListener = new CheckViewPagerAdapter.OnCheckOutClickListener() {
                        private long lastClickTime = 0L;

                        @Override
                        public void onCheckOutClick() {
                            if (System.currentTimeMillis() - lastClickTime < 1000) {
                                return;
                            }

                            lastClickTime = System.currentTimeMillis();

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                    && Settings.Secure.getInt(getContentResolver(),
                                    Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0) {
                                CustomToast.makeText(NewCheckOnActivity.this,
                                        "请关闭模拟位置再签退", 1500).show();
                                return;
                            }

                            if (isLocaing) {
                                CustomToast.makeText(NewCheckOnActivity.this,
                                        "正在刷新当前位置，请稍后再试", 1500).show();
                                return;
                            }

                            // Check-out can produce 0, -1, 4, 6, 7 or 9, and each has its own
                            // prompt below.
                            int checkNormalValue = getCheckIsNormalValue(CHECK_TYPE_OUT, currentPageIndex);

                            CheckEnable checkOutConfig = checkEnableList.get(currentPageIndex * 2 + 1);
                            int photoAttended = checkOutConfig.getPhotoType();

                            Intent intent = new Intent();
                            intent.setClass(NewCheckOnActivity.this, CustomAlertActivity.class);
                            intent.putExtra("photoType", photoAttended);
                            intent.putExtra("isNormal", checkNormalValue);

                            if (checkNormalValue == 0) {
                                intent.putExtra("title", "签退");
                                intent.putExtra("message", "是否签退？");
                                startActivityForResult(intent, REQ_CHECK_OUT);
                            } else if (checkNormalValue == 4) {
                                intent.putExtra("title", "提醒");
                                intent.putExtra("message", "GPS异常，是否继续？");
                                startActivityForResult(intent, REQ_CHECK_OUT);
                            } else if (checkNormalValue == 7) {
                                intent.putExtra("title", "提醒");
                                intent.putExtra("message", "不在考勤地点内，是否继续？");
                                startActivityForResult(intent, REQ_CHECK_OUT);
                            } else if (checkNormalValue == -1) {
                                intent.putExtra("title", "提醒");
                                intent.putExtra("message", "早退，是否继续？");
                                startActivityForResult(intent, REQ_CHECK_OUT);
                            } else if (checkNormalValue == 6) {
                                intent.putExtra("title", "提醒");
                                intent.putExtra("message", "早退且GPS异常，是否继续？");
                                startActivityForResult(intent, REQ_CHECK_OUT);
                            } else if (checkNormalValue == 9) {
                                intent.putExtra("title", "提醒");
                                intent.putExtra("message", "早退且不在考勤地点，是否继续？");
                                startActivityForResult(intent, REQ_CHECK_OUT);
                            }
                        }

                        @Override
                        public void OnCheckOutExceptionClick() {
                            if (System.currentTimeMillis() - lastClickTime < 1000) {
                                return;
                            }

                            lastClickTime = System.currentTimeMillis();

                            // Works like the check-in explanation, but with the check-out record
                            // of the current page.
                            CheckEnable checkInConfig = checkEnableList.get(currentPageIndex * 2);
                            final CheckEnable checkOutConfig = checkEnableList.get(currentPageIndex * 2 + 1);

                            Intent intent = new Intent();
                            intent.setClass(NewCheckOnActivity.this, CheckExtraInfoActivity.class);
                            intent.putExtra("IsExplain", true);
                            intent.putExtra("MustReason", true);
                            intent.putExtra("CheckRecord", checkOutConfig.getCheckRecord());
                            startActivityForResult(intent, REQ_FOR_EXTRA_EXPLAIN);
                        }
                    };

                    adapter.setCheckInClickListener(onCheckInClickListener);
                    adapter.setMidwayCheckClickListener(onMidwayCheckClickListener);
                    adapter.setCheckOutClickListener(onCheckoutClickListener);

                    checkViewPager.setAdapter(adapter);
                    // setCurrentItem restores the page the user was on after the adapter has been
                    // replaced.
                    checkViewPager.setCurrentItem(currentPageIndex, true);

                    // Applies the same highlighting as onPageSelected directly after the adapter
                    // change. Children that the ViewPager has not created yet, or that lack the
                    // container, are skipped, and the try block keeps a failed tag cast from
                    // ending the update.
                    if (adapter != null) {
                        try {
                            for (int idx = 0; idx < adapter.getCount(); idx++) {
                                View view = checkViewPager.getChildAt(idx);
                                if (view == null) {
                                    continue;
                                }
                                int viewIdx = (Integer) view.getTag();
                                LinearLayout container = (LinearLayout) view
                                        .findViewById(R.id.check_page_item_container);
                                if (container == null) {
                                    continue;
                                }
                                if (currentPageIndex == viewIdx) {
                                    adapter.setViewIdx(currentPageIndex);
                                    container.setBackgroundResource(R.drawable.corner_check_title_dark_bg);
                                } else {
                                    container.setBackgroundResource(R.drawable.corner_check_title_light_bg);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // Old place overlays are removed before redrawing, but only when the new list has
                // places; an empty list leaves the old ones on the map. Place coordinates are
                // converted with transform_earth_2_mars because the map draws in the converted
                // frame.
                if (checkLocation != null && checkLocation.size() > 0) {
                    if (checkPlaceMarkeList != null && checkPlaceMarkeList.size() > 0) {
                        for (int idx = 0; idx < checkPlaceMarkeList.size(); idx++) {
                            checkPlaceMarkeList.get(idx).remove();
                        }
                    }

                    if (checkPlaceCircleList != null && checkPlaceCircleList.size() > 0) {
                        for (int idx = 0; idx < checkPlaceCircleList.size(); idx++) {
                            checkPlaceCircleList.get(idx).remove();
                        }
                    }

                    for (int placeIndex = 0; placeIndex < checkLocation.size(); placeIndex++) {
                        CheckPlace place = checkLocation.get(placeIndex);

                        double placeLat = place.getLat();
                        double placeLon = place.getLon();
                        LatLng latLng = new LatLng(placeLat, placeLon);
                        GpsPointBean marsPoint = Mars2Earth.transform_earth_2_mars(
                                latLng.latitude, latLng.longitude);

                        Marker newMarker = aMap
                                .addMarker(new MarkerOptions()
                                        .anchor(0.5f, 0.5f)
                                        .position(
                                                new LatLng(marsPoint.m_lat,
                                                        marsPoint.m_lon))
                                        .title(
                                                StringUtils.getDisplayStr(place.getName()))
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.drawable.check_marker_icon))
                                        .visible(true).setFlat(true).perspective(true)
                                        .draggable(false));

                        checkPlaceMarkeList.add(newMarker);
                        // The circle radius is the same checkradius that isInPlace compares
                        // against, so the drawn circle matches the in-place test.
                        Circle newCircle = aMap
                                .addCircle(new CircleOptions()
                                        .center(new LatLng(marsPoint.m_lat,
                                                marsPoint.m_lon))
                                        .radius(place.getCheckradius())
                                        .strokeColor(Color.rgb(255, 51, 0))
                                        .fillColor(Color.argb(30, 255, 51, 0))
                                        .strokeWidth(2));

                        checkPlaceCircleList.add(newCircle);
                    }
                }
            } else if (msg.what == MSG_GET_ADDRESS) {
                // Shows the new address and redraws the one position marker: the old one is
                // removed, then the GPS fix is drawn if present, else the network fix, converted
                // to the map frame. The camera recenters without a zoom change, and the
                // first-entry dialog closes.
                addressTextView.setText(addessStr);

                if (m_newMarker != null) {
                    m_newMarker.remove();
                }

                GpsPointBean marsPoint = null;
                if (gpsLocationSuccess && onlyGPGLocation != null) {
                    marsPoint = Mars2Earth.transform_earth_2_mars(
                            onlyGPGLocation.latitude, onlyGPGLocation.longitude);
                    m_newMarker = aMap
                            .addMarker(new MarkerOptions()
                                    .anchor(0.5f, 0.5f)
                                    .position(
                                            new LatLng(marsPoint.m_lat, marsPoint.m_lon))
                                    .title(addessStr)
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.marker_green)));
                } else if (networkLocationSuccess && bdLocation != null) {
                    marsPoint = Mars2Earth.transform_earth_2_mars(bdLocation.latitude,
                            bdLocation.longitude);
                    m_newMarker = aMap
                            .addMarker(new MarkerOptions()
                                    .anchor(0.5f, 0.5f)
                                    .position(
                                            new LatLng(marsPoint.m_lat, marsPoint.m_lon))
                                    .title(addessStr)
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.marker_green)));
                }

                if (marsPoint != null) {
                    CameraUpdate update = CameraUpdateFactory.changeLatLng(new LatLng(
                            marsPoint.m_lat, marsPoint.m_lon));
                    aMap.moveCamera(update);
                }

                if (locationDialog != null) {
                    locationDialog.dismiss();
                }
            } else if (msg.what == MSG_GET_CHECK_LOCATION_SUCCESS) {
                // Draws the check places as MSG_UPDATE_CHECKON does, but with empty titles and
                // without removing earlier overlays. The new overlays go into the same lists, so a
                // later MSG_UPDATE_CHECKON removes them too.
                if (checkLocation != null && checkLocation.size() > 0) {
                    for (int placeIndex = 0; placeIndex < checkLocation.size(); placeIndex++) {
                        CheckPlace currentPlace = checkLocation.get(placeIndex);
                        double placeLat = currentPlace.getLat();
                        double placeLon = currentPlace.getLon();
                        LatLng checkLatLng = new LatLng(placeLat, placeLon);
                        GpsPointBean marsPoint = Mars2Earth.transform_earth_2_mars(
                                checkLatLng.latitude, checkLatLng.longitude);
                        Marker newMarker = aMap
                                .addMarker(new MarkerOptions()
                                        .anchor(0.5f, 0.5f)
                                        .position(
                                                new LatLng(marsPoint.m_lat,
                                                        marsPoint.m_lon))
                                        .title("")
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.drawable.check_marker_icon))
                                        .visible(true).perspective(true)
                                        .draggable(false));

                        checkPlaceMarkeList.add(newMarker);

                        Circle newCircle = aMap
                                .addCircle(new CircleOptions()
                                        .center(new LatLng(marsPoint.m_lat,
                                                marsPoint.m_lon))
                                        .radius(currentPlace.getCheckradius())
                                        .strokeColor(Color.rgb(255, 51, 0))
                                        .fillColor(Color.argb(30, 255, 51, 0))
                                        .strokeWidth(2));

                        checkPlaceCircleList.add(newCircle);
                    }
                }
            } else if (msg.what == MSG_NOT_IN_PLACE_IN || msg.what == MSG_NOT_IN_PLACE_OUT
                    || msg.what == MSG_NOT_IN_PLACE_MIDWAY) {
                // The server found the position outside every check place: ask as the check
                // buttons do for code 7, and an OK sends the record again confirmed.
                Intent intent = new Intent(NewCheckOnActivity.this, CustomAlertActivity.class);
                // photoType is 1 for midway; otherwise it comes from the current page's check-in
                // or check-out entry, at offset 0 or 1. For example, a rejected check-out on page
                // 1 reads entry 3, and the OK comes back with code 7 for a bean with IsConfirm 1.
                intent.putExtra("photoType", msg.what == MSG_NOT_IN_PLACE_MIDWAY ? 1 : checkEnableList.get(
                        currentPageIndex * 2 + (msg.what == MSG_NOT_IN_PLACE_OUT ? 1 : 0)).getPhotoType());
                intent.putExtra("isNormal", 7);
                intent.putExtra("title", "提醒");
                intent.putExtra("message", "不在考勤地点内，是否继续？");
                startActivityForResult(intent, msg.what == MSG_NOT_IN_PLACE_IN ? REQ_CHECK_IN
                        : msg.what == MSG_NOT_IN_PLACE_OUT ? REQ_CHECK_OUT : REQ_MIDWAY_CHECK);
            } else if (msg.what == MSG_ALREADY_CHECK_IN) {
                CustomToast.makeText(NewCheckOnActivity.this, "已经签到了", 1500).show();
            } else if (msg.what == MSG_ALREADY_CHECK_OUT) {
                CustomToast.makeText(NewCheckOnActivity.this, "已经签退了", 1500).show();
            } else if (msg.what == MSG_ALREADY_CHECK_MIDWAY) {
                CustomToast.makeText(NewCheckOnActivity.this, "已经中途打卡了", 1500).show();
            } else if (msg.what == MSG_CHECK_RESULT) {
                // A null record means the reply stored none. The toast reports failure, and no
                // reload or prompt follows.
                if (checkRecordResult == null) {
                    CustomToast.makeText(NewCheckOnActivity.this, "打卡失败", 1500).show();
                    return;
                }

                int recordType = checkRecordResult.getRecordType();
                int isNormal = checkRecordResult.getIsNormal();
                int photoAttended = msg.arg1;
                // The configuration reload starts before any toast or prompt, so the pages pick up
                // the new record.
                new QueryCheckEnableThread().start();

                String resultStr = "";
                if (isNormal == 0) {
                    if (recordType == CHECK_TYPE_IN) {
                        resultStr = "按时上班，签到成功！";
                        CustomToast.makeText(NewCheckOnActivity.this, resultStr, 1500).show();
                    }
                    if (recordType == CHECK_TYPE_OUT) {
                        resultStr = "按时下班，下班快乐！";
                        CustomToast.makeText(NewCheckOnActivity.this, resultStr, 1500).show();
                    } else if (recordType == CHECK_TYPE_MIDWAY) {
                        resultStr = "中途打卡成功！";
                        CustomToast.makeText(NewCheckOnActivity.this, resultStr, 1500).show();
                    }
                } else {
                    // Non-zero codes share one toast. Only records posted without the extra-info
                    // screen (photoAttended 0) that are not midway then offer an explanation, with
                    // the record id and record passed on to REQ_EXPLAIN.
                    if (isNormal == 1) {
                        resultStr = "打卡成功，您已迟到";
                    } else if (isNormal == -1) {
                        resultStr = "打卡成功，您已早退";
                    } else if (isNormal == 5) {
                        resultStr = "打卡成功，迟到且GPS异常";
                    } else if (isNormal == 6) {
                        resultStr = "打卡成功，早退且GPS异常";
                    } else if (isNormal == 8) {
                        resultStr = "打卡成功，迟到且不在考勤地点";
                    } else if (isNormal == 9) {
                        resultStr = "打卡成功，早退且不在考勤地点";
                    } else if (isNormal == 4) {
                        if (recordType == CHECK_TYPE_IN) {
                            resultStr = "打卡成功，签到且GPS异常";
                        } else if (recordType == CHECK_TYPE_OUT) {
                            resultStr = "打卡成功，签退且GPS异常";
                        } else if (recordType == CHECK_TYPE_MIDWAY) {
                            resultStr = "打卡成功，中途打卡且GPS异常";
                        } else {
                            resultStr = "打卡成功";
                        }
                    } else if (isNormal == 7) {
                        if (recordType == CHECK_TYPE_IN) {
                            resultStr = "打卡成功，签到且不在考勤地点";
                        } else if (recordType == CHECK_TYPE_OUT) {
                            resultStr = "打卡成功，签退且不在考勤地点";
                        } else if (recordType == CHECK_TYPE_MIDWAY) {
                            resultStr = "打卡成功，中途打卡且不在考勤地点";
                        } else {
                            resultStr = "打卡成功";
                        }
                    } else {
                        resultStr = "打卡成功";
                    }

                    CustomToast.makeText(NewCheckOnActivity.this, resultStr, 1500).show();
                    if (photoAttended == 0 && recordType != CHECK_TYPE_MIDWAY) {
                        resultStr += "，是否解释？";
                        Intent intent = new Intent();
                        intent.setClass(NewCheckOnActivity.this, CustomAlertActivity.class);
                        intent.putExtra("title", "提醒");
                        intent.putExtra("message", resultStr);
                        intent.putExtra("CheckRecordId", checkRecordResult.getId());
                        intent.putExtra("CheckRecord", checkRecordResult);
                        startActivityForResult(intent, REQ_EXPLAIN);
                    }
                }
            } else if (msg.what == MSG_ADDRESS_FAILED) {
                // Clears the address and closes the first-entry dialog. The fix flags are kept,
                // but while getAddressSuccess is false getCheckIsNormalValue returns a
                // GPS-exception code.
                CustomToast.makeText(NewCheckOnActivity.this, "获取地址失败", 1500).show();
                addressTextView.setText("");
                if (locationDialog != null) {
                    locationDialog.dismiss();
                }
            } else if (msg.what == MSG_TIMER_TO_LOCATION) {
                new QueryCheckEnableThread().start();// 刷新签到地点和考勤状态

                LogUtils.log("MSG_TIMER_TO_LOCATION");
                FileLog.writeLog(NewCheckOnActivity.this, "MSG_TIMER_TO_LOCATION");
                // The configuration reload above runs even when a round is already going. Only the
                // location part is skipped.
                if (isLocaing) {
                    return;
                }

                isLocaing = true;
                gpsLocationSuccess = false;
                networkLocationSuccess = false;
                getAddressSuccess = false;

                if (m_newMarker != null) {
                    m_newMarker.remove();
                }

                RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                LinearInterpolator lin = new LinearInterpolator();
                rotateAnimation.setInterpolator(lin);
                rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(1 * 1000);
                refreshImageView.startAnimation(rotateAnimation);

                // Timer rounds start GPS and Baidu together instead of GPS first, and poll for up
                // to 30 seconds for either fix.
                startGPSLocation();
                startBDLocation();
                isLocaing = true;
                new Thread() {
                    @Override
                    public void run() {
                        for (int index = 0; index < 30; index++) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (gpsLocationSuccess || networkLocationSuccess) {
                                LogUtils.log("MSG_TIMER_TO_LOCATION" + gpsLocationSuccess
                                        + "==" + networkLocationSuccess);
                                FileLog.writeLog(NewCheckOnActivity.this, "MSG_TIMER_TO_LOCATION"
                                        + gpsLocationSuccess + "==" + networkLocationSuccess);
                                lastLocationTime = System.currentTimeMillis();
                                break;
                            }
                        }

                        // Baidu and GPS are stopped and the spinner ends when the round finishes.
                        // This round does not start the AMap client.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopBDLocation();
                                stopGPSLocation();
                                refreshImageView.clearAnimation();
                            }
                        });

                        isLocaing = false;
                    }
                }.start();
            } else if (msg.what == MSG_MODIFY_CHECK_RECORD_SUCCESS) {
                CustomToast.makeText(NewCheckOnActivity.this, "提交解释成功", 1500).show();
            }
        }
    };

    /**
     * Asks for a reverse geocode of a fix in the earth frame. The parameter hides the
     * onlyGPGLocation field and is replaced by the transform_earth_2_mars point; the field is
     * unchanged. The query has a 200 m radius and the coordinate type autonavi, and the answer
     * comes to onGeocodeSearchListener. A thrown Exception or Error only shows a toast.
     */
    protected void getAddress(LatLonPoint onlyGPGLocation) {
        try {
            if (null != geocodeSearch && null != onlyGPGLocation) {
                if (null != onlyGPGLocation) {
                    GpsPointBean marsPoint = Mars2Earth.transform_earth_2_mars(
                            onlyGPGLocation.getLatitude(), onlyGPGLocation.getLongitude());

                    onlyGPGLocation = new LatLonPoint(marsPoint.m_lat,
                            marsPoint.m_lon);
                }

                RegeocodeQuery query = new RegeocodeQuery(onlyGPGLocation, 200, "autonavi");
                geocodeSearch.getFromLocationAsyn(query);
            }
        } catch (Exception ex) {
            ex.printStackTrace();

            runOnUiThread(new Runnable() {
                public void run() {
                    CustomToast.makeText(NewCheckOnActivity.this, "获取地址失败", 1500).show();
                }
            });

        } catch (Error err) {
            err.printStackTrace();

            runOnUiThread(new Runnable() {
                public void run() {
                    CustomToast.makeText(NewCheckOnActivity.this, "获取地址失败", 1500).show();
                }
            });

        }
    }

    private GeocodeSearch.OnGeocodeSearchListener onGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
            // Only result code 1000 with a non-null formatted address is accepted. Other codes
            // raise MSG_ADDRESS_FAILED, while 1000 with no address sends nothing.
            if (resultCode == 1000) {
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null &&
                        regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                    // The address and the flag are written under the GPS lock whichever fix asked
                    // for them, so the reply that arrives last sets addessStr.
                    synchronized (onlyGPSLocationLock) {
                        addessStr = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                        getAddressSuccess = true;

                        LogUtils.log("高德反编码", addessStr);
                        handler.sendEmptyMessage(MSG_GET_ADDRESS);
                    }
                }
            } else {
                handler.sendEmptyMessage(MSG_ADDRESS_FAILED);
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
        }
    };

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            // Accepts one platform GPS fix. Mock fixes are dropped, through isFromMockProvider
            // from API 18 and the mock-location setting below it. Points that Mars2Earth.isInChina
            // rejects are ignored and GPS keeps running. An accepted fix is stored, stops GPS
            // updates and starts reverse geocoding.
            synchronized (onlyGPSLocationLock) {
                if (location != null) {
                    // 模拟位置检测
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (location.isFromMockProvider()) {
                            FileLog.writeLog(NewCheckOnActivity.this, "NewCheckOnActivity isMockLocation");
                            return;
                        }
                    } else if (Settings.Secure.getInt(getContentResolver(),
                            Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0) {
                        FileLog.writeLog(NewCheckOnActivity.this, "NewCheckOnActivity ALLOW_MOCK_LOCATION");
                        return;
                    }

                    // Speed and accuracy fall back to 0 when the fix lacks them. Accuracy above
                    // 500 is only logged, not rejected.
                    if (location.hasSpeed()) {
                        onlyGPSSpeed = location.getSpeed();
                        FileLog.writeLog(NewCheckOnActivity.this,
                                "NewCheckOnActivity GPS speed is ===="
                                        + onlyGPSSpeed + "\r\n");
                    } else {
                        onlyGPSSpeed = 0;
                    }

                    if (location.hasAccuracy()) {
                        onlyGPSPrecision = location.getAccuracy();
                        if (location.getAccuracy() > 500) {
                            FileLog.writeLog(NewCheckOnActivity.this,
                                    "NewCheckOnActivity GPS location.getAccuracy() > 500 \r\n");
                        }
                    } else {
                        onlyGPSPrecision = 0;
                    }

                    if (Mars2Earth.isInChina(location.getLatitude(),
                            location.getLongitude())) {
                        // The fix time is kept in seconds, to match the TimerTool timestamps used
                        // for logging.
                        onlyGPSLocationTime = (int) (location.getTime() / 1000);
                        onlyGPGLocation = new LatLng(location.getLatitude(),
                                location.getLongitude());

                        LatLonPoint point = new LatLonPoint(onlyGPGLocation.latitude,
                                onlyGPGLocation.longitude);

                        // Updates stop before the flag is set, so later fixes in the same round
                        // cannot replace the stored one.
                        stopGPSLocation();

                        gpsLocationSuccess = true;
                        getAddress(point);

                        try {
                            FileLog.writeLog(NewCheckOnActivity.this,
                                    "NewCheckOnActivity GPS定位成功"
                                            + location.getLongitude() + "=="
                                            + location.getLatitude() + "==="
                                            + location.getTime() + "\r\n");
                            FileLog.writeLog(NewCheckOnActivity.this,
                                    "NewCheckOnActivity GPS定位成功"
                                            + location.getLongitude() + "=="
                                            + location.getLatitude() + "==="
                                            + location.getTime() + "\r\n");

                            FileLog.writeLog(NewCheckOnActivity.this,
                                    "NewCheckOnActivity GPS定位时间 定位时间"
                                            + location.getTime()
                                            + "+++"
                                            + TimerTool
                                            .ConverTimeStamp4((int) (location
                                                    .getTime() / 1000))
                                            + "\r\n");

                            FileLog.writeLog(NewCheckOnActivity.this,
                                    "NewCheckOnActivity GPS定位时间 本地时间"
                                            + onlyGPSLocationTime
                                            + "+++"
                                            + TimerTool
                                            .ConverTimeStamp4(onlyGPSLocationTime)
                                            + "\r\n");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Asks for GPS updates every 5000 ms or every 1 m of movement. Requesting again with the same
     * listener replaces the earlier request. A missing permission raises SecurityException, which
     * is logged, and the call returns normally.
     */
    protected void startGPSLocation() {

        if (lm != null) {
            try {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 1,
                        locationListener);

            } catch (SecurityException ex) {
                FileLog.writeLog(NewCheckOnActivity.this, "NewCheckOnActivity" + ex.toString());
                ex.printStackTrace();
            } catch (Exception ex) {
                FileLog.writeLog(NewCheckOnActivity.this, "NewCheckOnActivity" + ex.toString());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Removing the listener also works when no updates were requested, so callers run this whether
     * or not a round started GPS. Failures are logged.
     */
    protected void stopGPSLocation() {
        if (lm != null) {
            try {
                lm.removeUpdates(locationListener);
                FileLog.writeLog(NewCheckOnActivity.this, "stopGPSLocation removeUpdates(locationListener)");
            } catch (SecurityException ex) {
                ex.printStackTrace();
                FileLog.writeLog(NewCheckOnActivity.this, "stopGPSLocation SecurityException"
                        + LogUtils.getExceptionString(ex));
            } catch (Exception ex) {
                ex.printStackTrace();
                FileLog.writeLog(NewCheckOnActivity.this, "stopGPSLocation exception"
                        + LogUtils.getExceptionString(ex));
            }
        }
    }

    private BDLocationListener bdLocationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                try {
                    int locType = location.getLocType();
                    String networkLocationType = location.getNetworkLocationType();
                    FileLog.writeLog(NewCheckOnActivity.this,
                            "New Check networkLocationType："
                                    + networkLocationType + " locType："
                                    + locType);

                    if (((locType == 161) || (locType == 66))
                            && Mars2Earth.isInChina(location.getLatitude(),
                            location.getLongitude())) {
                        synchronized (bdLocationLock) {
                            GpsPointBean earthPoint = Mars2Earth.transform_mars_2_earth(
                                    location.getLatitude(), location.getLongitude());

                            bdLocation = new LatLng(earthPoint.m_lat, earthPoint.m_lon);

                            stopBDLocation();

                            networkLocationSuccess = true;
                            getAddress(new LatLonPoint(earthPoint.m_lat, earthPoint.m_lon));
                        }
                    } else if (locType == 61
                            && Mars2Earth.isInChina(location.getLatitude(),
                            location.getLongitude())) {
                        synchronized (onlyGPSLocationLock) {
                            GpsPointBean earthPoint = Mars2Earth.transform_mars_2_earth(
                                    location.getLatitude(), location.getLongitude());

                            onlyGPGLocation = new LatLng(earthPoint.m_lat, earthPoint.m_lon);

                            stopBDLocation();

                            gpsLocationSuccess = true;
                            getAddress(new LatLonPoint(earthPoint.m_lat, earthPoint.m_lon));
                        }
                    }
                } catch (Exception ex) {
                    FileLog.writeLog(NewCheckOnActivity.this, "baidu exception"
                            + LogUtils.getExceptionString(ex));
                    ex.printStackTrace();

                    // Any exception stops both Baidu and GPS on the UI thread, which ends those
                    // sources for the rest of the round.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopBDLocation();
                            stopGPSLocation();
                        }
                    });
                }
            }
        }

    };

    /**
     * Builds the client on first use with Battery_Saving mode, the tempcoor frame, a 1000 ms scan
     * span, and GPS, address and POI data turned off. Later calls register the listener again,
     * because stopBDLocation removed it, and restart the same client with its stored options.
     */
    private void startBDLocation() {
        if (bdLocationClient == null) {
            bdLocationClient = new LocationClient(getApplicationContext());
            bdLocationClient.registerLocationListener(bdLocationListener);
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            option.setCoorType(tempcoor);
            option.setScanSpan(1000);
            option.setIsNeedAddress(false);
            option.setOpenGps(false);
            option.setLocationNotify(false);
            option.setIsNeedLocationDescribe(false);
            option.setIsNeedLocationPoiList(false);
            option.setIgnoreKillProcess(false);
            option.SetIgnoreCacheException(false);
            option.setEnableSimulateGps(false);
            bdLocationClient.setLocOption(option);
            bdLocationClient.start();
        } else {
            bdLocationClient.registerLocationListener(bdLocationListener);
            bdLocationClient.start();
        }
    }


    /**
     * The listener is unregistered and the client stopped but kept, which is why startBDLocation
     * registers the listener again. Failures are logged.
     */
    private void stopBDLocation() {
        try {
            if (bdLocationClient != null) {
                bdLocationClient.unRegisterLocationListener(bdLocationListener);
                bdLocationClient.stop();
            }
        } catch (Exception ex) {
            FileLog.writeLog(NewCheckOnActivity.this, "stopBDLocation exception:"
                    + LogUtils.getExceptionString(ex));
        }
    }

    private AMapLocationClient amapLocationClient;

    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aLocation) {
            if (aLocation != null) {
                LogUtils.log("AMapLocation aLocation",
                        "NewCheckOnActivity AMapLocation aLocation err code "
                                + aLocation.getErrorCode());
                FileLog.writeLog(
                        NewCheckOnActivity.this,
                        "NewCheckOnActivity Service Loc err code:"
                                + aLocation.getErrorCode());
            }
            if (aLocation != null && aLocation.getErrorCode() == 0) {
                if (aLocation.hasAccuracy()) {
                    LogUtils.log("", "gaode Accuracy" + aLocation.getAccuracy());
                    FileLog.writeLog(NewCheckOnActivity.this,
                            "NewCheckOnActivity gaode Accuracy"
                                    + aLocation.getAccuracy());
                }
                int ltype = aLocation.getLocationType();
                FileLog.writeLog(NewCheckOnActivity.this,
                        "NewCheckOnActivity 高德地图定位结果类型" + ltype);

                switch (ltype) {
                    case 5:
                        FileLog.writeLog(NewCheckOnActivity.this,
                                "定位结果类型为WIFI定位");
                        break;
                    case 6:
                        FileLog.writeLog(NewCheckOnActivity.this,
                                "定位结果类型为基站定位");
                        break;
                    case 4:
                        FileLog.writeLog(NewCheckOnActivity.this,
                                "定位结果类型为缓存定位结果");
                        break;
                    case 1:
                        FileLog.writeLog(NewCheckOnActivity.this,
                                "定位结果类型为GPS定位结果");
                        break;
                    case 8:
                        FileLog.writeLog(NewCheckOnActivity.this,
                                "定位结果类型为离线定位结果");
                        break;
                    case 2:
                        FileLog.writeLog(NewCheckOnActivity.this,
                                "定位结果类型为传感器计算结果");
                        break;
                }

                CoordinateConverter converter = new CoordinateConverter(
                        NewCheckOnActivity.this);

                if ((ltype == 5 || ltype == 1 || ltype == 4 || ltype == 6 || ltype == 2)
                        && converter.isAMapDataAvailable(aLocation.getLatitude(),
                        aLocation.getLongitude())) {
                    GpsPointBean earthPoint = Mars2Earth.transform_mars_2_earth(
                            aLocation.getLatitude(), aLocation.getLongitude());

                    bdLocation = new LatLng(earthPoint.m_lat, earthPoint.m_lon);

                    stopGDLocation();

                    networkLocationSuccess = true;
                    getAddress(new LatLonPoint(earthPoint.m_lat, earthPoint.m_lon));
                }
            }
        }
    };

    /**
     * Creates the client only when none exists, because stopGDLocation destroys it and sets it to
     * null. The options ask for repeated 1000 ms updates with Wi-Fi scans, sensors, no cache and
     * no mock locations, for the sign-in purpose. A SecurityException is logged, so
     * onRequestPermissionsResult calls this again after a grant.
     */
    public void startGDLocation() {
        try {
            if (amapLocationClient == null) {
                amapLocationClient = new AMapLocationClient(this);
                amapLocationClient.setLocationListener(aMapLocationListener);
                AMapLocationClientOption clientOption = new AMapLocationClientOption();
                clientOption
                        .setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);// 设置定位模式
                clientOption.setNeedAddress(false);
                clientOption.setOnceLocation(false);
                clientOption.setWifiActiveScan(true);// 设置是否强制刷新WIFI
                clientOption.setWifiScan(true);// 设置是否开启wifi扫描
                clientOption.setMockEnable(false);
                clientOption.setInterval(1000);
                clientOption.setLocationCacheEnable(false);
                clientOption.setGpsFirst(false);
                clientOption.setKillProcess(false);
                clientOption.setWifiScan(true);
                clientOption.setSensorEnable(true);
                clientOption.setLocationCacheEnable(false);// 设置是否开启缓存
                clientOption
                        .setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);// 设置定位场景为签到
                amapLocationClient.setLocationOption(clientOption);
            }

            FileLog.writeLog(NewCheckOnActivity.this, "AMap StartLocation");
            amapLocationClient.startLocation();
        } catch (SecurityException ex) {
            FileLog.writeLog(NewCheckOnActivity.this, ex.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Stops and destroys the client and drops the reference, so the next start builds a new client
     * with fresh options.
     */
    public void stopGDLocation() {
        try {
            if (amapLocationClient != null) {
                amapLocationClient.stopLocation();
                amapLocationClient.onDestroy();
                amapLocationClient = null;
                FileLog.writeLog(NewCheckOnActivity.this, "AMap StopLocation");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any denied entry makes granted false, and an empty grantResults array leaves it true.
        boolean granted = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        // After a grant, the init code repeats onCreate's start-and-wait sequence, and the refresh
        // code repeats the refresh button's round. A denial of either shows a one-button alert
        // under REQ_NO_LOCATION_AUTHORITY, which onActivityResult has no branch for.
        if (requestCode == CHECK_LOCATION_AUTHORITY_FOR_INIT) {
            if (granted) {
                // The starts in onCreate failed without the permission, so both clients start again.
                startGPSLocation();
                startGDLocation();
                locationDialog = UserDefineDialog.show(NewCheckOnActivity.this, "", "定位中...");
                isLocaing = true;
                new Thread() {
                    @Override
                    public void run() {
                        for (int idx = 0; idx < 30; idx++) {
                            try {
                                Thread.sleep(1000);

                            } catch (InterruptedException ex) {
                                ex.printStackTrace();

                            }

                            if (gpsLocationSuccess || networkLocationSuccess) {
                                lastLocationTime = System.currentTimeMillis();
                                isLocaing = false;
                                break;
                            }
                        }

                        if (!gpsLocationSuccess && !networkLocationSuccess) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (locationDialog != null) {
                                        locationDialog.dismiss();
                                    }

                                    CustomToast.makeText(NewCheckOnActivity.this,
                                            "无法获取当前位置，请检查\r\n是否允许定位权限、GPS是否打开", 1500).show2();
                                }
                            });
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopGPSLocation();
                                stopGDLocation();
                            }
                        });
                        isLocaing = false;
                    }
                }.start();

                // For the init grant, the five-minute timer is scheduled here with the same
                // lcationTask as in onCreate.
                locationTimer = new Timer();
                locationTimer.scheduleAtFixedRate(lcationTask, TIME_REFRESH_LOCATION_INTERVAL,
                        TIME_REFRESH_LOCATION_INTERVAL);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, CustomAlertActivity.class);
                intent.putExtra("title", "提示");
                intent.putExtra("message", "未获取到定位权限");
                intent.putExtra("just_positive", true);

                startActivityForResult(intent, REQ_NO_LOCATION_AUTHORITY);
            }


        } else if (requestCode == CHECK_LOCATION_AUTHORITY_FOR_REFRESH) {
            if (granted) {
                // Uses the same guard as the refresh button: a round already running means the
                // grant starts nothing.
                if (isLocaing) {
                    return;
                }

                isLocaing = true;
                gpsLocationSuccess = false;
                networkLocationSuccess = false;
                getAddressSuccess = false;

                startGPSLocation();

                if (m_newMarker != null) {
                    m_newMarker.remove();
                }

                RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                LinearInterpolator lin = new LinearInterpolator();
                rotateAnimation.setInterpolator(lin);
                rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setDuration(1 * 1000);
                refreshImageView.startAnimation(rotateAnimation);

                new Thread() {
                    @Override
                    public void run() {
                        for (int index = 0; index < 15; index++) {
                            try {
                                Thread.sleep(1 * 1000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (gpsLocationSuccess && onlyGPGLocation != null
                                    && getAddressSuccess) {
                                // 终端检测到上一次定位距离现在的时间超过5分钟时，重新定位
                                lastLocationTime = System.currentTimeMillis();
                                break;
                            }
                        }

                        // networkLocationClientType is shared with the refresh button, so the
                        // switching between Baidu and AMap continues across both entry points.
                        if (networkLocationClientType == 0) {
                            networkLocationClientType = 1;
                            if (!gpsLocationSuccess || (onlyGPGLocation == null && getAddressSuccess)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startBDLocation();
                                    }
                                });

                                for (int index1 = 0; index1 < 25; index1++) {
                                    try {
                                        Thread.sleep(1 * 1000);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    if (networkLocationSuccess && bdLocation != null) {
                                        // 终端检测到上一次定位距离现在的时间超过5分钟时，重新定位
                                        lastLocationTime = System.currentTimeMillis();
                                        break;
                                    }
                                }
                            }
                            isLocaing = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopGPSLocation();
                                    stopBDLocation();
                                    refreshImageView.clearAnimation();

                                    if (!gpsLocationSuccess && !networkLocationSuccess) {
                                        CustomToast.makeText(NewCheckOnActivity.this, "无法获取当前位置", 1500).show();
                                    }
                                }
                            });
                        } else {
                            networkLocationClientType = 0;
                            if (!gpsLocationSuccess || (onlyGPGLocation == null && getAddressSuccess)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        startGDLocation();
                                    }
                                });

                                for (int index2 = 0; index2 < 25; index2++) {
                                    try {
                                        Thread.sleep(1 * 1000);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    if (networkLocationSuccess && bdLocation != null) {
                                        // 终端检测到上一次定位距离现在的时间超过5分钟时，重新定位
                                        lastLocationTime = System.currentTimeMillis();
                                        break;
                                    }
                                }
                            }
                            isLocaing = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    stopGPSLocation();
                                    stopGDLocation();
                                    refreshImageView.clearAnimation();

                                    if (!gpsLocationSuccess && !networkLocationSuccess) {
                                        CustomToast.makeText(NewCheckOnActivity.this, "无法获取当前位置", 1500).show();
                                    }
                                }
                            });
                        }
                    }
                }.start();
            } else {
                Intent intent = new Intent();
                intent.setClass(this, CustomAlertActivity.class);
                intent.putExtra("title", "提示");
                intent.putExtra("message", "未获取到定位权限");
                intent.putExtra("just_positive", true);

                startActivityForResult(intent, REQ_NO_LOCATION_AUTHORITY);
            }
        }
    }

}
