/*
 * Shows one task's details: text fields, a map marker at the task's location and a record button
 * whose label and target depend on who is viewing and on the task state. The task comes either
 * from a serialized "MissionDetail" extra or, when "isFromMsg" is true, from
 * QueryTaskRecordByIDThread. That thread posts "GetTaskRecordByID", stores the Gson-parsed reply
 * in taskMission, then signals the handler, which redraws through onGetPageData. Returning from
 * the record-editing screen with RESULT_OK re-queries by the returned record ID. The activity
 * forwards its lifecycle calls to the MapView and acts as the map's info-window adapter.
 */
package com.minerex.bosshelper.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.minerex.bosshelper.beans.MissionBean;
import com.minerex.bosshelper.beans.MissionRecordBean;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.Mars2Earth;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.UserDefineDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TaskDetailActivity extends BaseActivity implements AMap.InfoWindowAdapter {
    private AMap aMap;
    private UiSettings mUiSettings;
    private Button visitRecord;
    private TextView addressTextView;
    private TextView visitTimeTextView;
    private TextView clientNameTextView;
    private TextView assignNameTextView;
    private TextView workNameTextView;
    private TextView taskTextView;
    private Intent intent;
    private MissionBean taskMission;
    private MapView mMapView;
    /**
     * Marker for the task location; getInfoWindow compares against it, and onGetPageData removes
     * the previous one before adding a new one.
     */
    private Marker m_newMarker;
    private LinearLayout mapContainerLayout;
    /**
     * Progress dialog shown before each query thread starts and dismissed by that thread once a
     * response string arrives.
     */
    private UserDefineDialog dialog;
    /**
     * Only this code is handled here. The failure codes the worker thread sends (MSG_NETWORK_ERROR, MSG_ACTION_FAILED)
     * reach only the base handler.
     */
    private final int MSG_GET_TASK_RECORD = 1;
    /**
     * When true, the task is fetched from the server by the "ID" extra instead of being read from
     * "MissionDetail".
     */
    private boolean isFromMsg = false;
    /**
     * Only forwarded to UpdateTaskRecordActivity in the state-1 branch of onGetPageData.
     */
    private boolean isFromUnfinished = false;

    /**
     * super runs first so the base handler can react to the failure codes; the worker thread
     * assigns taskMission before sending MSG_GET_TASK_RECORD, so onGetPageData renders the freshly
     * fetched task.
     */
    private BaseHandler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_GET_TASK_RECORD) {
                onGetPageData();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes re-fetch the task using the ID from the returned MissionRecordBean;
        // Integer.parseInt throws NumberFormatException if that ID is not numeric. For code 2,
        // results other than RESULT_OK fall through the switch and leave the screen unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            MissionRecordBean missionRecordBean = (MissionRecordBean) data.getSerializableExtra("MissionRecordBean");
            dialog = UserDefineDialog.show(TaskDetailActivity.this, "", "请求中...");
            new QueryTaskRecordByIDThread(Integer.parseInt(missionRecordBean.getID())).start();
        } else if (requestCode == 2) {
            switch (resultCode) {
                case RESULT_OK:
                    MissionRecordBean missionRecordBean = (MissionRecordBean) data.getSerializableExtra("MissionRecordBean");
                    dialog = UserDefineDialog.show(TaskDetailActivity.this, "", "请求中...");
                    new QueryTaskRecordByIDThread(Integer.parseInt(missionRecordBean.getID())).start();
            }
        }

    }

    /**
     * The null check makes this configuration run once: zoom level 16, tilt and rotate gestures
     * off, and this activity as the info-window adapter, so getInfoWindow builds the marker's
     * popup.
     */
    private void init() {
        if (aMap == null) {
            aMap = mMapView.getMap();
            mUiSettings = aMap.getUiSettings();
            //显示放大缩小按钮
            mUiSettings.setZoomControlsEnabled(true);
            // 设置倾斜度的改变手势 默认状态下，地图是可以通过用户手势进行倾斜的。
            mUiSettings.setTiltGesturesEnabled(false);
            // 设置旋转手势的改变手势 默认状态下，地图是可以通过用户手势进行旋转的。
            mUiSettings.setRotateGesturesEnabled(false);
            CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(16);
            aMap.moveCamera(cameraUpdate);
            aMap.setInfoWindowAdapter(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        mMapView = (MapView) findViewById(R.id.location_map);
        // The MapView must receive onCreate with the saved state before init asks it for its map.
        mMapView.onCreate(savedInstanceState);
        init();
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        //  设置返回按钮的事件监听
        Button btn_left = navigationBar.getBtn_left();
        // The "LeftText" extra replaces the back button's label only when it is non-empty.
        String lefText = getIntent().getStringExtra("LeftText");
        if (!StringUtils.isStrEmpty(lefText)) {
            btn_left.setText(lefText);
        }
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The back button always reports RESULT_OK with an empty intent, so the caller
                // sees success whether or not anything changed here.
                TaskDetailActivity.this.setResult(RESULT_OK, intent);//表示页面操作成功
                TaskDetailActivity.this.finish();
            }
        });
        clientNameTextView = (TextView) findViewById(R.id.clien_name_textview);
        visitTimeTextView = (TextView) findViewById(R.id.visit_time_textview);
        addressTextView = (TextView) findViewById(R.id.client_address_textview);
        visitRecord = (Button) findViewById(R.id.visit_record_textview);
        assignNameTextView = (TextView) findViewById(R.id.assign_name_textview);
        workNameTextView = (TextView) findViewById(R.id.work_name_textview);
        taskTextView = (TextView) findViewById(R.id.task_content_textview);
        mapContainerLayout = (LinearLayout) findViewById(R.id.map_container);

        intent = getIntent();
        if (intent != null) {
            isFromUnfinished = intent.getBooleanExtra("IsFromUnfinish", false);
            isFromMsg = getIntent().getBooleanExtra("isFromMsg", false);
            if (isFromMsg) {
                // A missing "ID" extra defaults to 0, and the query is still sent with that value.
                int id = getIntent().getIntExtra("ID", 0);
                dialog = UserDefineDialog.show(TaskDetailActivity.this, "", "请求中...");
                new QueryTaskRecordByIDThread(id).start();
            } else {
                // In this branch the page is filled synchronously from the passed bean, with no
                // network request.
                taskMission = (MissionBean) intent.getSerializableExtra("MissionDetail");
                onGetPageData();
            }
        }

    }

    /**
     * Fills every view from taskMission; it runs from onCreate or from the handler after each
     * fetch, so taskMission must already be set.
     */
    private void onGetPageData() {
        clientNameTextView.setText(taskMission.getTaskType());
        visitTimeTextView.setText(TimerTool.ConverTimeStamp(taskMission.getAssignTime()));
        addressTextView.setText(taskMission.getAddress());

        // 非执行人只能查看任务记录
        if (!GlobalConfig.USERBEAN_INFO.getUserId().equals(taskMission.getWorkID() + "")) {
            visitRecord.setText("点击查看任务记录");
            final MissionBean mission = taskMission;
            visitRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bunlder = new Bundle();
                    bunlder.putSerializable("MissionDetail", mission);
                    intent.putExtras(bunlder);
                    intent.putExtra("LeftText", "任务信息");
                    intent.setClass(TaskDetailActivity.this, TaskRecordInfoActivity.class);
                    startActivity(intent);
                }
            });
        } else if (taskMission.getState() == 0) {
            visitRecord.setText("点击编辑任务记录");
            final MissionBean visitPlan = taskMission;
            visitRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bunlder = new Bundle();
                    bunlder.putSerializable("MissionDetail", visitPlan);
                    intent.putExtras(bunlder);
                    intent.setClass(TaskDetailActivity.this, UpdateTaskRecordActivity.class);
                    intent.putExtra("LeftText", "任务信息");
                    // Request code 2 routes the returned record into the reload path of
                    // onActivityResult.
                    startActivityForResult(intent, 2);
                }

            });
        } else if (taskMission.getState() == 1) {
            visitRecord.setText("点击填写任务记录");
            final MissionBean missionBean = taskMission;
            visitRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    Bundle bunlder = new Bundle();
                    bunlder.putSerializable("MissionDetail", missionBean);
                    intent.putExtras(bunlder);
                    intent.putExtra("IsFromUnfinish", isFromUnfinished);
                    intent.setClass(TaskDetailActivity.this, UpdateTaskRecordActivity.class);
                    intent.putExtra("LeftText", "任务信息");
                    startActivityForResult(intent, 2);
                }
            });
        }

        // 坐标为200表示无位置信息
        if (taskMission.getState() == 0 && taskMission.getLat() != 200 && taskMission.getLon() != 200) {
            // The stored coordinates pass through Mars2Earth.transform_earth_2_mars, and the
            // returned point is used for both the marker and the camera.
            GpsPointBean gaodeGps = Mars2Earth.transform_earth_2_mars(taskMission.getLat(), taskMission.getLon());
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(gaodeGps.m_lat, gaodeGps.m_lon));
            markerOption.title(taskMission.getAddress());
            markerOption.perspective(true);
            // Anchoring at (0.5, 0.5) puts the icon's centre, rather than its bottom edge, on the
            // point.
            markerOption.anchor(0.5f, 0.5f);
            markerOption.draggable(true);
            markerOption.icon(BitmapDescriptorFactory
                    .fromResource(R.drawable.marker_green));
            // A reload after the edit screen replaces the marker of the earlier load.
            if (m_newMarker != null) {
                m_newMarker.remove();
            }
            m_newMarker = aMap.addMarker(markerOption);
            // Showing the info window makes the map call getInfoWindow, which copies the
            // client-name text into the popup.
            m_newMarker.showInfoWindow();
            // changeLatLng only moves the centre, so the zoom level set in init is kept.
            CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(new LatLng(gaodeGps.m_lat, gaodeGps.m_lon));
            aMap.moveCamera(cameraUpdate);
        } else {
            // The whole map container is hidden when the task is not in state 0 or has no
            // location.
            mapContainerLayout.setVisibility(View.GONE);
        }

        assignNameTextView.setText(taskMission.getAssignName());
        workNameTextView.setText(taskMission.getWorkName());
        taskTextView.setText(taskMission.getTask());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView has to receive each activity lifecycle call to start, pause and release its
        // rendering.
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
        // The map's state is saved into the same bundle that onCreate later hands back to
        // mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Only the task marker gets the custom layout; returning null for any other marker leaves
        // the map to use getInfoContents, which also returns null, so the default window is shown.
        if (marker.equals(m_newMarker)) { // 如果是任务位置的marker
            View infoWindow = this.getLayoutInflater().inflate(
                    R.layout.marker_info_window, null);
            TextView tvText = (TextView) infoWindow
                    .findViewById(R.id.marker_textView1);
            // The popup repeats whatever clientNameTextView shows, which onGetPageData sets to the
            // task type.
            tvText.setText(clientNameTextView.getText());
            return infoWindow;
        } else {
            return null;
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Runs one blocking query for a task record off the UI thread; the result reaches the screen
     * only through taskMission and handler messages.
     */
    private class QueryTaskRecordByIDThread extends Thread {
        private int id;

        public QueryTaskRecordByIDThread(int id) {
            this.id = id;
        }

        @Override
        public void run() {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ID", id + ""));
            // An empty result string is treated as a network failure below.
            String result = VagiHttpPost.sendMessage("GetTaskRecordByID", params);

            LogUtils.log("请求参数查看" + result);
            if (result.isEmpty()) {
                // The dialog is dismissed on both the error path and the success path before the
                // reply is parsed.
                dialog.dismiss();
                handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
                return;
            }
            dialog.dismiss();
            // ActionResult reads the success flag and result code out of the raw reply.
            ActionResult actionResult = new ActionResult(result, "");

            if (actionResult.isActionSucess()) {
                LogUtils.log("请求参数查看" + actionResult.getJsonObject());
                Gson gson = new Gson();
                // The whole reply is deserialized as a MissionBean and replaces taskMission before
                // the handler is signalled.
                taskMission = gson.fromJson(result, new TypeToken<MissionBean>() {
                }.getType());
                handler.sendEmptyMessage(MSG_GET_TASK_RECORD);
            } else {
                // Result 30 shows "记录不存在" on the UI thread. Any other failure is passed to the
                // handler as MSG_ACTION_FAILED.
                if (30 == actionResult.getActionResult()) {
                    // The toast is a view operation, and this code runs on the worker thread, so
                    // it is posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast.makeText(TaskDetailActivity.this, "记录不存在", 1500).show();
                        }
                    });
                } else {
                    handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
                }
            }
        }
    }
}
