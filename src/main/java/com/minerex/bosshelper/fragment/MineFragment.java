/*
 * Builds a settings screen for the signed-in user. It shows the user's name, company and picture,
 * attendance times and work week, location settings and cache size, plus rows that open other
 * screens or web pages. Picture download, cache counting and deletion, log upload and logout each
 * run on their own thread and report back through myHandler. The handler updates the views and
 * dismisses the progress dialog held in dialog. refreshCheckSettings writes checkSettingType,
 * checkTimeStr and checkDayStr, and refreshLocationConfig reads them, so the first must run before
 * the second.
 */
package com.minerex.bosshelper.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.meedoon.smarttalk.imservice.manager.IMLoginManager;
import com.meedoon.smarttalk.imservice.service.IMService;
import com.meedoon.smartworker.jni.JniInterface;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.CheckGroup;
import com.minerex.bosshelper.beans.FlexibleCheckWorktime;
import com.minerex.bosshelper.beans.LocationConfig;
import com.minerex.bosshelper.beans.LocationConfigLogPO;
import com.minerex.bosshelper.beans.LocationConfigTimePO;
import com.minerex.bosshelper.hotfix.UpdateHotfixVersionIntentService;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.NetPic;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.service.SmartWorkService;
import com.minerex.bosshelper.service.UploadExceptionLocationInfoIntentService;
import com.minerex.bosshelper.ui.CrossWalkWebActivity;
import com.minerex.bosshelper.ui.LoginActivity;
import com.minerex.bosshelper.ui.ShortcutSettingActivity;
import com.minerex.bosshelper.ui.TabMainActivity;
import com.minerex.bosshelper.ui.WebViewActivity;
import com.minerex.bosshelper.ui.base.CustomAlertActivity;
import com.minerex.bosshelper.ui.base.CustomAlterSureUpdate;
import com.minerex.bosshelper.ui.mine.AboutUsActivity;
import com.minerex.bosshelper.ui.mine.CheckSettingActivity;
import com.minerex.bosshelper.ui.mine.FeedBackActivity;
import com.minerex.bosshelper.ui.mine.MsgSettingsActivity;
import com.minerex.bosshelper.ui.mine.ServiceAgreementActivity;
import com.minerex.bosshelper.ui.mine.SystemSettingActivity;
import com.minerex.bosshelper.ui.mine.UploadLogActivity;
import com.minerex.bosshelper.ui.mine.UserInfoDetailActivity;
import com.minerex.bosshelper.util.ApkToolHelper;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.BitmapCacheUtils;
import com.minerex.bosshelper.util.FileLog;
import com.minerex.bosshelper.util.FileUtils;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.RoleAuthorityManger;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.util.UnzipUtils;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.UserDefineDialog;
import com.minerex.bosshelper.widget.actionsheet.ActionSheet;
import com.xdandroid.hellodaemon.IntentWrapper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Setup and teardown come in pairs. onCreateView registers moduleUpdateReceiver and starts the
 * picture download and the cache count. onDestroyView unregisters the receiver and drops the
 * shared picture, and onDestroy dismisses any progress dialog still held in dialog.
 */
public class MineFragment extends BaseFragment {

    /**
     * Shared by every instance of the class. It is set when a picture download arrives through the
     * handler, reapplied to userImg in onResume, and set back to null in onDestroyView, so the
     * next view shows only a picture its own download delivers.
     */
    public static Bitmap bitmap;

    /**
     * Request codes for the CustomAlertActivity confirmations; onActivityResult acts on each one
     * only with RESULT_OK. They reuse the values 1 to 3 of the MSG_ constants below, which is
     * harmless because request codes and handler message codes are compared in separate places.
     */
    private final int REQ_CLEAR_CACHE = 1;
    private final int REQ_UPLOAD_LOG = 2;
    private final int REQ_REVERT_CONFIRM = 3;


    /**
     * Created by initHandler at the start of onCreateView, before any worker thread starts. Every
     * worker below reports back through it with sendMessage, sendEmptyMessage or post.
     */
    private BaseHandler myHandler;

    private ImageView userImg;
    private TextView nameTv;
    private TextView companayNameTv;

    private RelativeLayout operationGuideContainer;
    private RelativeLayout workScheduleContainer;

    /**
     * Separator under the operation guide row; refreshCheckSettings shows and hides it together
     * with that row.
     */
    private View operationGuideContainerLne;

    /**
     * Message codes handled in initHandler. Workers send these so the view changes happen in the
     * handler rather than on the worker thread.
     */
    private final int MSG_COUNT_CACHE = 1;
    private final int MSG_DELETE_CACHE_SUCCESS = 2;
    private final int MSG_GET_PIC_SUCCESS = 3;

    private final int MSG_UPLOAD_SUCCESS = 4;
    private final int MSG_UPLOAD_FAILED = 5;

    /**
     * Total byte count found by OperateCacheThread type 0. The worker writes it, MSG_COUNT_CACHE
     * displays it, and the clear button offers clearing only when it is above zero. It stays 0
     * when external storage is not mounted, because the count then never runs.
     */
    private float cacheFilseSize = 0;
    private TextView cacheSizeTv;
    private LinearLayout shortcutSettingContainer;
    
    /**
     * Progress dialog shared by the cache clearing, log upload and logout flows. The handler or
     * the logout runnable dismisses it when the work ends, and onDestroy dismisses it if one is
     * still held. The reset flow uses its own local dialog instead.
     */
    private UserDefineDialog dialog;

    /**
     * Time of the last accepted tap on the operation guide row, used to ignore another tap within
     * 1000 ms.
     */
    private long operationGuideLastClickTime;

    private TextView timesetTextView;
    private TextView weeksetTextView;

    private LinearLayout systemSettingContainer;
    private LinearLayout checkSettingContainer;

    private LinearLayout weixinBindContainer;

    private LinearLayout userInfoContainer;

    /**
     * Attendance text built by refreshCheckSettings. When no location config is stored,
     * refreshLocationConfig copies both strings into the location rows, so it must run after
     * refreshCheckSettings.
     */
    private String checkTimeStr = "";
    private String checkDayStr = "";

    /**
     * 1 when the stored CheckGroup has group type 1, otherwise 0. refreshCheckSettings sets it,
     * and refreshLocationConfig reads it to hide the location rows in that mode.
     */
    private int checkSettingType;

    private LinearLayout fixCheckSettingsContainer;

    private LinearLayout locationConfigContainer;

    private LinearLayout locationWorkWeekContainer;

    private TextView locationTimeTv;

    private TextView locationWorkWeekTv;

    private ActionSheet actionSheet;

    /**
     * Registered at the end of onCreateView for the action com.minerex.moduleupdate and
     * unregistered in onDestroyView. Each broadcast rereads the stored check group and redraws the
     * attendance rows, but it does not refresh the location rows.
     */
    private BroadcastReceiver moduleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCheckSettings();
        }
    };

    /**
     * Picks the largest unit whose quotient is strictly above 1, trying TB, GB, MB and KB in turn.
     * For 5,242,880 bytes the TB and GB quotients are below 1 and the MB quotient is 5.0, giving
     * 5.00MB. Because the test is strict, exactly 1024 bytes gives a KB quotient of 1.0 and prints
     * as 1024B; zero prints as 0B.
     */
    private String getCacheSizeStr(float len) {
        double cacheLen = len;
        String lenStr = "";
        // The long literal keeps 1024 to the fourth power from overflowing int. The smaller
        // divisors below still fit in int; 1024 cubed is 1,073,741,824.
        cacheLen = cacheLen / (1024L * 1024 * 1024 * 1024);
        if (cacheLen > 1) {
            lenStr = String.format("%.2fTB", cacheLen);
        } else {
            // Each branch restarts from the raw length, so the next smaller divisor applies to the
            // original value and not to the previous quotient.
            cacheLen = len;
            cacheLen = cacheLen / (1024 * 1024 * 1024);
            if (cacheLen > 1) {
                lenStr = String.format("%.2fGB", cacheLen);
            } else {
                cacheLen = len;
                cacheLen = cacheLen / (1024 * 1024);
                if (cacheLen > 1) {
                    lenStr = String.format("%.2fMB", cacheLen);
                } else {
                    cacheLen = len;
                    cacheLen = cacheLen / 1024;
                    if (cacheLen > 1) {
                        lenStr = String.format("%.2fKB", cacheLen);
                    } else {
                        lenStr = String.format("%.0fB", len);
                    }
                }
            }
        }
        return lenStr;
    }

    /**
     * Builds the handler that turns worker results into view changes. Each message is handled
     * inside a try block, so an exception while updating views is printed and dropped instead of
     * reaching the message loop.
     */
    private void initHandler() {
        myHandler = new BaseHandler(getActivity()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                    if (msg.what == MSG_COUNT_CACHE) {
                        // The counting worker sets cacheFilseSize just before it sends this
                        // message.
                        cacheSizeTv.setText(getCacheSizeStr(cacheFilseSize));
                    } else if (msg.what == MSG_DELETE_CACHE_SUCCESS) {
                        // After deletion the label shows the formatted value of zero, 0B, without
                        // a recount.
                        cacheSizeTv.setText(getCacheSizeStr(0));
                        if(dialog != null) {
                            dialog.dismiss();
                        }

                    } else if (msg.what == MSG_GET_PIC_SUCCESS) {
                        // Keeping the picture in the static field lets onResume put it back on
                        // userImg later.
                        bitmap = (Bitmap) msg.obj;
                        if (bitmap != null) {
                            userImg.setImageBitmap(bitmap);
                        }
                    } else if (msg.what == MSG_UPLOAD_SUCCESS) {
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        CustomToast.makeText(getActivity(), "日志上传成功", 1500).show();
                    } else if (msg.what == MSG_UPLOAD_FAILED) {
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        CustomToast.makeText(getActivity(), "日志上传失败", 1500).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Reads SoftwareType and the CheckGroup JSON from TrayPreferencesUtil, then chooses between
     * the schedule row and the fixed time and week rows. Besides the views, it sets
     * checkSettingType, checkTimeStr and checkDayStr for refreshLocationConfig. It uses views
     * looked up in onCreateView, including operationGuideContainer, so it must run after they are
     * assigned.
     */
    private void refreshCheckSettings() {
        TrayPreferencesUtil trayPreferencesUtil = TrayPreferencesUtil.getInstance(getActivity());
        String checkGroupJson = trayPreferencesUtil.getString("CheckGroup", "");
        int softwareType = trayPreferencesUtil.getInt("SoftwareType", 0);
        // SoftwareType 0, which is also the default when nothing is stored, hides the operation
        // guide row, its separator and weixinBindContainer; any other value shows all three.
        if(softwareType == 0) {
            operationGuideContainer.setVisibility(View.GONE);
            operationGuideContainerLne.setVisibility(View.GONE);
            weixinBindContainer.setVisibility(View.GONE);
        }else {
            operationGuideContainer.setVisibility(View.VISIBLE);
            operationGuideContainerLne.setVisibility(View.VISIBLE);
            weixinBindContainer.setVisibility(View.VISIBLE);
        }
        CheckGroup group = null;
        // An empty or missing JSON string leaves group null; Gson is asked to parse only a
        // non-empty string.
        if(!StringUtils.isStrEmpty(checkGroupJson)) {
            Type type = new TypeToken<CheckGroup>(){}.getType();
            group = new Gson().fromJson(checkGroupJson, type);
        }
        // Group type 1 hides the fixed time and week rows and shows the schedule row, which opens
        // a web page. The attendance strings are not touched in this case.
        if(group != null && group.getGroupType() == 1) {
            checkSettingType = 1;
            fixCheckSettingsContainer.setVisibility(View.GONE);
            workScheduleContainer.setVisibility(View.VISIBLE);
            workScheduleContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The schedule page opens in CrossWalkWebActivity once the stored
                    // XWalkInitCompleted flag is true, otherwise in WebViewActivity. The web page
                    // rows in onCreateView make the same choice.
                    boolean XWalkInitCompleted = TrayPreferencesUtil.getInstance(getActivity()).getBoolean("XWalkInitCompleted", false);
                    if(XWalkInitCompleted){
                        intent.setClass(getActivity(), CrossWalkWebActivity.class);
                    }else{
                        intent.setClass(getActivity(), WebViewActivity.class);
                    }
                    intent.putExtra("ConfigInfoStr", "{\"backStr\": \"我的\"}");
                    intent.putExtra("Url", "/SuperVisit/ScheduleManagement.html");
                    startActivity(intent);
                }
            });
        }else {
            checkSettingType = 0;
            fixCheckSettingsContainer.setVisibility(View.VISIBLE);
            workScheduleContainer.setVisibility(View.GONE);
            // No stored group falls back to the on-duty and off-work minutes of
            // GlobalConfig.USERBEAN_INFO, when there is one.
            if(StringUtils.isStrEmpty(checkGroupJson) && GlobalConfig.USERBEAN_INFO != null) {
                int onDutyMins = GlobalConfig.USERBEAN_INFO.getOnduty();
                int offWorkMins = GlobalConfig.USERBEAN_INFO.getOffWork();
                checkTimeStr = TimerTool.getCheckTimeFormat(onDutyMins) + "-" + TimerTool.getCheckTimeFormat(offWorkMins);
                timesetTextView.setText(checkTimeStr);
            }else if (group != null){
                // Check type 0 means one on-duty to off-work range; any other check type reads the
                // list of flexible ranges.
                if(group.getCheckType() == 0) {
                    int onDutyMins = group.getOnduty();
                    int offWorkMins = group.getOffwork();
                    checkTimeStr = new StringBuffer().
                            append(TimerTool.getCheckTimeFormat(onDutyMins) + "-" + TimerTool.getCheckTimeFormat(offWorkMins)).toString();
                    timesetTextView.setText(checkTimeStr);
                }else {
                    List<FlexibleCheckWorktime> flexibleCheckWorktimes = group.getFlexibleCheckWorktimes();
                    // With a null or empty flexible list, neither the label nor checkTimeStr
                    // changes, so both keep whatever an earlier call set.
                    if(flexibleCheckWorktimes != null && flexibleCheckWorktimes.size() > 0) {
                        StringBuffer checkTimeStrBf = new StringBuffer();
                        // Ranges are joined with commas and no trailing comma, because the comma
                        // is skipped after the last index. For example, two ranges A-B and C-D
                        // become A-B,C-D.
                        for(int i = 0; i < flexibleCheckWorktimes.size(); i++) {
                            FlexibleCheckWorktime flexibleCheckWorktime = flexibleCheckWorktimes.get(i);
                            checkTimeStrBf.append(TimerTool.getCheckTimeFormat(flexibleCheckWorktime.getOnduty()) + "-" + TimerTool.getCheckTimeFormat(flexibleCheckWorktime.getOffwork()));
                            if(i != flexibleCheckWorktimes.size() - 1) {
                                checkTimeStrBf.append(",");
                            }
                        }
                        checkTimeStr = checkTimeStrBf.toString();
                        timesetTextView.setText(checkTimeStr);
                    }
                }
            }
            // The user bean's work week is the default, and a parsed group replaces it even when
            // the group's value is null. TimerTool turns the chosen value into display text, which
            // checkDayStr keeps for refreshLocationConfig.
            String workWeek = GlobalConfig.USERBEAN_INFO != null ? GlobalConfig.USERBEAN_INFO.getWorkWeek() : null;
            if(group != null) {
                workWeek = group.getWorkweek();
            }
            checkDayStr = TimerTool.getWorkWeekDisplayText(workWeek);
            weeksetTextView.setText(checkDayStr);
        }
    }

    /**
     * Shows the check and system setting rows only when the stored Authority value is 2. Any other
     * value, including the default of 1 when nothing is stored, hides both. It returns early until
     * onCreateView has looked up both rows.
     */
    private void refreshView(){
        try {
            if(checkSettingContainer == null || systemSettingContainer == null){
                return;
            }
            int authority = TrayPreferencesUtil.getInstance(getActivity()).getInt("Authority", 1);
            if(authority == 2){
                checkSettingContainer.setVisibility(View.VISIBLE);
                systemSettingContainer.setVisibility(View.VISIBLE);
            }else{
                checkSettingContainer.setVisibility(View.GONE);
                systemSettingContainer.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the location rows from the stored LocationConfig JSON or, when none is stored, from
     * the attendance text built by refreshCheckSettings. It reads checkSettingType, checkTimeStr
     * and checkDayStr, which is why onCreateView calls it right after refreshCheckSettings.
     */
    private void refreshLocationConfig() {
        TrayPreferencesUtil trayPreferencesUtil = TrayPreferencesUtil.getInstance(getActivity());
        int softwareType = trayPreferencesUtil.getInt("SoftwareType", 0);
        // SoftwareType 0 hides the whole location block and skips the rest of the method.
        if(softwareType == 0) {
            locationConfigContainer.setVisibility(View.GONE);
            return;
        }
        // A null or empty string counts as no stored location config and leads to the fallback
        // branch below.
        String locationConfigStr = trayPreferencesUtil.getString("LocationConfig", null);
        if(!StringUtils.isStrEmpty(locationConfigStr)) {
            Type type = new TypeToken<LocationConfig>(){}.getType();
            LocationConfig config = new Gson().fromJson(locationConfigStr, type);
            if(config != null) {
                LocationConfigLogPO mainConfig = config.getConfig();
                // The not-located type shows only the time row, with fixed text in place of times.
                if(mainConfig.getType() == LocationConfig.TYPE_NOT_LOCATION) {
                    locationConfigContainer.setVisibility(View.VISIBLE);
                    locationWorkWeekContainer.setVisibility(View.GONE);
                    locationTimeTv.setText("不定位");
                }else if(mainConfig.getType() == LocationConfig.TYPE_CUSTOM) {
                    locationConfigContainer.setVisibility(View.VISIBLE);
                    locationWorkWeekContainer.setVisibility(View.VISIBLE);
                    List<LocationConfigTimePO> configTimeList = config.getConfigTimeList();
                    if(configTimeList != null && configTimeList.size() > 0) {
                        StringBuffer checkTimeStrBf = new StringBuffer();
                        for(int i = 0; i < configTimeList.size(); i++) {
                            LocationConfigTimePO configTimePO = configTimeList.get(i);
                            checkTimeStrBf.append(TimerTool.getCheckTimeFormat(configTimePO.getOnduty()) + "-" + TimerTool.getCheckTimeFormat(configTimePO.getOffwork()));
                            if(i != configTimeList.size() - 1) {
                                checkTimeStrBf.append(",");
                            }
                        }
                        locationTimeTv.setText(checkTimeStrBf.toString());
                        String workWeekDisplayText = TimerTool.getWorkWeekDisplayText(mainConfig.getWorkweek());
                        locationWorkWeekTv.setText(workWeekDisplayText);
                    }
                }
            }
        }else {
            // Without a stored location config, checkSettingType 1 hides both location rows.
            // Otherwise the rows mirror the attendance times and work week already built.
            if(checkSettingType == 1) {
                locationConfigContainer.setVisibility(View.GONE);
                locationWorkWeekContainer.setVisibility(View.GONE);
            }else {
                locationConfigContainer.setVisibility(View.VISIBLE);
                locationWorkWeekContainer.setVisibility(View.VISIBLE);
                locationTimeTv.setText(checkTimeStr);
                locationWorkWeekTv.setText(checkDayStr);
            }

        }

    }

    /**
     * Inflates the layout, looks up the views, and starts the picture download and the cache
     * count. It then wires each row's click handler, hides the settings rows that
     * RoleAuthorityManger does not allow, and registers moduleUpdateReceiver. initHandler runs
     * first because both workers started here send to myHandler.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine, container,
                false);
        rootView.findViewById(R.id.back_icon).setVisibility(View.GONE);


        initHandler();
        userInfoContainer = (LinearLayout) rootView.findViewById(R.id.user_info_container);
        userImg = (ImageView) rootView.findViewById(R.id.user_img);
        nameTv = (TextView) rootView.findViewById(R.id.name_tv);
        companayNameTv = (TextView) rootView.findViewById(R.id.company_tv);
        timesetTextView = (TextView) rootView.findViewById(R.id.timeset);
        weeksetTextView = (TextView) rootView.findViewById(R.id.weekset);
        cacheSizeTv = (TextView) rootView.findViewById(R.id.cache_size_tv);
        weixinBindContainer = (LinearLayout) rootView.findViewById(R.id.bind_weixin_container);
        fixCheckSettingsContainer = (LinearLayout) rootView.findViewById(R.id.fix_check_settings_container);
        workScheduleContainer = (RelativeLayout) rootView.findViewById(R.id.work_schedule_container);
        locationConfigContainer = (LinearLayout) rootView.findViewById(R.id.location_config_container);
        locationWorkWeekContainer = (LinearLayout) rootView.findViewById(R.id.location_workweek_container);
        locationTimeTv = (TextView) rootView.findViewById(R.id.location_config_time_tv);
        locationWorkWeekTv = (TextView) rootView.findViewById(R.id.location_config_workweek);

        // Name, company and picture come from GlobalConfig.USERBEAN_INFO. Without a user bean the
        // labels keep their layout text and no download starts.
        if (GlobalConfig.USERBEAN_INFO != null) {
            nameTv.setText(GlobalConfig.USERBEAN_INFO.getName());
            companayNameTv.setText(GlobalConfig.USERBEAN_INFO.getCompanyNameString());
            DownloadUserImg downloadUserImg = new DownloadUserImg(GlobalConfig.USERBEAN_INFO.getUserPicUrlString());
            downloadUserImg.start();
        }
        // Type 0 counts the cache; the result reaches cacheSizeTv through MSG_COUNT_CACHE.
        OperateCacheThread operateCacheThread = new OperateCacheThread(0);
        operateCacheThread.start();

        userInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UserInfoDetailActivity.class);
                getActivity().startActivity(intent);
            }
        });

        weixinBindContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                boolean XWalkInitCompleted = TrayPreferencesUtil.getInstance(getActivity()).getBoolean("XWalkInitCompleted", false);
                if(XWalkInitCompleted){
                    intent.setClass(getActivity(), CrossWalkWebActivity.class);
                }else{
                    intent.setClass(getActivity(), WebViewActivity.class);
                }
                intent.putExtra("ConfigInfoStr", "{\"backStr\": \"我的\"}");
                intent.putExtra("Url", "/SuperVisit/WebchatBind.html");
                startActivity(intent);
            }
        });

        operationGuideLastClickTime = 0;
        operationGuideContainer = (RelativeLayout) rootView.findViewById(R.id.operation_guide);
        operationGuideContainerLne = rootView.findViewById(R.id.operation_guide_line);
        operationGuideContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce: a tap less than 1000 ms after the previous accepted tap is ignored, so
                // a quick double tap opens one page. The time is stored only for accepted taps.
                if(System.currentTimeMillis() - operationGuideLastClickTime < 1000) {
                    return;
                }
                operationGuideLastClickTime = System.currentTimeMillis();
                TrayPreferencesUtil trayPreferencesUtil = TrayPreferencesUtil.getInstance(getActivity());
                int softwareType = trayPreferencesUtil.getInt("SoftwareType", 0);
                // A non-zero SoftwareType opens the operation guide web page; type 0 shows an
                // alert with only a positive button instead.
                if(softwareType != 0) {
                    Intent intent = new Intent();
                    intent.putExtra("Url", "/SuperVisit/OperationGuide.html");
                    boolean XWalkInitCompleted = TrayPreferencesUtil.getInstance(getActivity()).getBoolean("XWalkInitCompleted", false);
                    if(XWalkInitCompleted){
                        intent.setClass(getActivity(), CrossWalkWebActivity.class);
                    }else{
                        intent.setClass(getActivity(), WebViewActivity.class);
                    }
                    startActivity(intent);
                }else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CustomAlertActivity.class);
                    intent.putExtra("title", "提示");
                    intent.putExtra("message", "标准版暂无常用演示功能");
                    intent.putExtra("just_positive", true);
                    // Request code -1 matches none of the branches in onActivityResult, so closing
                    // this alert triggers nothing here.
                    startActivityForResult(intent, -1);
                }
            }
        });

        // Both calls come after every view they touch has been assigned. Their order matters
        // because refreshLocationConfig reads state that refreshCheckSettings writes.
        refreshCheckSettings();
        refreshLocationConfig();

        RelativeLayout cleaarCahceButton = (RelativeLayout) rootView
                .findViewById(R.id.cleaar_cache_button);
        cleaarCahceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // cacheFilseSize is 0 until the counting worker reports, and stays 0 when external
                // storage is not mounted. In those cases a tap only shows a toast.
                if (cacheFilseSize > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CustomAlertActivity.class);
                    intent.putExtra("title", "消息");
                    intent.putExtra("message", "确定要清除缓存吗？");
                    intent.putExtra("positive", "确定");
                    intent.putExtra("negative", "取消");
                    // The answer returns to onActivityResult with REQ_CLEAR_CACHE, which starts
                    // the deleting worker on RESULT_OK.
                    startActivityForResult(intent, REQ_CLEAR_CACHE);
                } else {
                    CustomToast.makeText(getActivity(), "无缓存，无需清理", 1500).show();
                }
            }
        });

        //意见反馈
        RelativeLayout feedBack = (RelativeLayout) rootView
                .findViewById(R.id.feedback_button);
        feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), FeedBackActivity.class);
                intent.putExtra("LeftText", "我的");
                startActivity(intent);
            }
        });

        RelativeLayout uploadLog = (RelativeLayout) rootView
                .findViewById(R.id.upload_log_button);
        uploadLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UploadLogActivity.class);
                startActivity(intent);
            }
        });

        //服务协议
        RelativeLayout agreement = (RelativeLayout) rootView
                .findViewById(R.id.agreement_layout);
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ServiceAgreementActivity.class);
                intent.putExtra("LeftText", "我的");
                startActivity(intent);
            }
        });

        //关于我们
        RelativeLayout about = (RelativeLayout) rootView
                .findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AboutUsActivity.class);
                intent.putExtra("LeftText", "我的");
                startActivity(intent);
            }
        });

        //注销
        TextView logoutButton = (TextView) rootView
                .findViewById(R.id.logout_button);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.writeLog(getActivity(), "Logout");
                // The progress dialog goes into the shared field so the logout runnable can
                // dismiss it when the thread finishes.
                dialog = UserDefineDialog.show(getActivity(), "","注销中...");
                LogOutThread logoutThread = new LogOutThread();
                logoutThread.start();
            }
        });

        checkSettingContainer = (LinearLayout) rootView.findViewById(R.id.check_setting_container);
        systemSettingContainer = (LinearLayout) rootView.findViewById(R.id.system_setting_container);
        LinearLayout messageSettingContainer = (LinearLayout) rootView.findViewById(R.id.message_setting_container);
        LinearLayout remindSettingContainer = (LinearLayout) rootView.findViewById(R.id.remind_setting_container);
        RelativeLayout settingGuideContainer = (RelativeLayout) rootView.findViewById(R.id.setting_guide_container);
        shortcutSettingContainer = (LinearLayout) rootView.findViewById(R.id.shortcut_setting_container);

        //考勤设置访问权限配置
        List<Integer> roleIds = new ArrayList<>();
        // RoleAuthorityManger decides from this list of role ids whether the check settings row
        // stays visible; when it reports no authorization, the row is hidden. The system settings
        // row below gets the same check with its own, longer list.
        roleIds.add(30201);
        roleIds.add(30202);
        roleIds.add(40400);
        if(!RoleAuthorityManger.getInstance().isAuthorized(getActivity(), roleIds)){
            checkSettingContainer.setVisibility(View.GONE);
        }

        //系统设置访问权限配置
        roleIds = new ArrayList<>();
        roleIds.add(20100);
        roleIds.add(20500);
        roleIds.add(20200);
        roleIds.add(21000);
        roleIds.add(20400);
        roleIds.add(20602);
        roleIds.add(50304);
        roleIds.add(50207);
        roleIds.add(30203);
        roleIds.add(10307);
        roleIds.add(10308);
        roleIds.add(10310);
        roleIds.add(10309);
        roleIds.add(60100);
        roleIds.add(60201);
        roleIds.add(80100);
        roleIds.add(80200);
        roleIds.add(80300);
        if(!RoleAuthorityManger.getInstance().isAuthorized(getActivity(), roleIds)){
            systemSettingContainer.setVisibility(View.GONE);
        }

        checkSettingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CheckSettingActivity.class);
                startActivity(intent);
            }
        });

        systemSettingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SystemSettingActivity.class);
                startActivity(intent);
            }
        });
        messageSettingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MsgSettingsActivity.class);
                startActivity(intent);
            }
        });

        remindSettingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                boolean XWalkInitCompleted = TrayPreferencesUtil.getInstance(getActivity()).getBoolean("XWalkInitCompleted", false);
                if(XWalkInitCompleted){
                    intent.setClass(getActivity(), CrossWalkWebActivity.class);
                }else{
                    intent.setClass(getActivity(), WebViewActivity.class);
                }
                intent.putExtra("ConfigInfoStr", "{\"backStr\": \"我的\"}");
                intent.putExtra("Url", "/SuperVisit/MessageRemindSetting.html");
                startActivity(intent);
            }
        });

        settingGuideContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentWrapper.whiteListMatters(getActivity(),"");
            }
        });
        RelativeLayout revert = (RelativeLayout) rootView.findViewById(R.id.revert);
        revert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), CustomAlertActivity.class);
                intent.putExtra("title", "消息");
                intent.putExtra("message", "是否确定重置软件？");
                // The answer returns to onActivityResult with REQ_REVERT_CONFIRM, which starts the
                // reset thread on RESULT_OK.
                startActivityForResult(intent, REQ_REVERT_CONFIRM);
            }
        });

        shortcutSettingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShortcutSettingActivity.class);
                intent.putExtra("LeftText", "我的");
                startActivity(intent);
            }
        });

        // Paired with unregisterReceiver in onDestroyView. Registering on the host activity keeps
        // the receiver for the life of this view, not only while the fragment is resumed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.minerex.moduleupdate");
        getActivity().registerReceiver(moduleUpdateReceiver, intentFilter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies a picture that an earlier download stored in the static field. The two checks
        // make this do nothing when there is no picture or no image view.
        if (MineFragment.bitmap != null) {
            if (userImg != null) {
                userImg.setImageBitmap(MineFragment.bitmap);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the shared picture and unregistering the receiver undo what this view's
        // onCreateView set up.
        MineFragment.bitmap = null;
        getActivity().unregisterReceiver(moduleUpdateReceiver);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog, if any, that the last cache, upload or logout flow left
        // in the shared field.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Acts only on RESULT_OK answers to the three confirmation requests. Cache clearing and log
     * upload each put a progress dialog in the shared field and start a worker that reports
     * through myHandler. The reset runs on its own thread with its own dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CLEAR_CACHE && resultCode == Activity.RESULT_OK) {
            dialog = UserDefineDialog.show(getActivity(), "", "正在清除缓存");
            OperateCacheThread operateCacheThread = new OperateCacheThread(1);
            operateCacheThread.start();
        } else if (requestCode == REQ_UPLOAD_LOG && resultCode == Activity.RESULT_OK) {
            dialog = UserDefineDialog.show(getActivity(), "", "正在上传日志");
            UploadLogThread uploadLogThread = new UploadLogThread();
            uploadLogThread.start();
        }else if (requestCode == REQ_REVERT_CONFIRM && resultCode == Activity.RESULT_OK) {
            // The reset dialog is a final local so the worker thread can dismiss it. It is not
            // stored in the shared dialog field, so onDestroy does not dismiss it.
            final UserDefineDialog hotfixDialog = UserDefineDialog.show(getActivity(), "", "软件重置中...");
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        TrayPreferencesUtil trayPreferencesUtil = TrayPreferencesUtil.getInstance(getActivity());
                        // Unpacks the bundled Web.zip asset into the app's files directory, then
                        // writes fixed values for the three stored version keys. Because these
                        // steps run in order, an IOException from the unzip skips the version
                        // writes.
                        UnzipUtils.unZipAssets(getActivity(), "Web.zip", getActivity().getFilesDir().getAbsolutePath(), true);
                        trayPreferencesUtil.putInt("HotfixVersion1", 13);
                        trayPreferencesUtil.putInt("HotfixVersion2", 0);
                        trayPreferencesUtil.putInt("WebVersion", 734);
                        hotfixDialog.dismiss();
                        // A null handler ends the thread once the dialog is gone, with no
                        // follow-up service or message.
                        if(myHandler == null) {
                            return;
                        }
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the handler: starts UpdateHotfixVersionIntentService,
                                // then shows the completion notice.
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), UpdateHotfixVersionIntentService.class);
                                getActivity().startService(intent);
                                Intent intent2 = new Intent();
                                intent2.setClass(getActivity(), CustomAlterSureUpdate.class);
                                intent2.putExtra("title", "消息");
                                intent2.putExtra("message", "重置完成");
                                startActivity(intent2);
                            }
                        });
                    } catch (IOException e) {
                        // Only IOException is caught here. The dialog is dismissed and the user is
                        // offered a retry.
                        e.printStackTrace();
                        hotfixDialog.dismiss();
                        if(myHandler == null) {
                            return;
                        }
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), CustomAlertActivity.class);
                                intent.putExtra("title", "消息");
                                intent.putExtra("message", "重置失败，是否重试？");
                                // The retry reuses REQ_REVERT_CONFIRM, so a RESULT_OK answer
                                // re-enters the reset branch and runs the whole reset again.
                                startActivityForResult(intent, REQ_REVERT_CONFIRM);
                            }
                        });
                    }
                }
            };
            thread.start();
        }
    }

    /**
     * Fetches the user's picture with NetPic.returnBitMap off the UI thread and hands it to
     * myHandler as MSG_GET_PIC_SUCCESS. An empty address ends the thread before any request. A
     * null bitmap sends nothing, so userImg keeps its current image.
     */
    class DownloadUserImg extends Thread {
        private String userPicString;

        public DownloadUserImg(String userPicStr) {
            this.userPicString = userPicStr;
        }

        @Override
        public void run() {
            if (userPicString.isEmpty())
                return;
            Bitmap bitmap = NetPic.returnBitMap(userPicString);
            if (bitmap != null) {
                Message msg = new Message();
                msg.what = MSG_GET_PIC_SUCCESS;
                msg.obj = bitmap;
                myHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Logs out off the UI thread in a fixed order. It notifies the location upload service, calls
     * the UserLogout action, clears the stored login state, then posts the UI teardown to
     * myHandler. Any Exception or Error before that post is written to FileLog and ends the
     * thread, so the teardown and dialog dismissal do not happen.
     */
    class LogOutThread extends Thread {

        public LogOutThread() {
        }

        @SuppressWarnings("static-access")
        @Override
        public void run() {

            try {
                TrayPreferencesUtil sharedPreferences = TrayPreferencesUtil
                        .getInstance(getActivity());
                // The location upload service is started only when a main context exists. It gets
                // isLogout set and the stored UserID, or GlobalConfig.userID when none is stored.
                // Integer.parseInt throws on an id that is not a number, which ends the thread
                // through the catch below.
                if(GlobalConfig.MAIN_Context != null){
                    Intent traceLocationIntent = new Intent(GlobalConfig.MAIN_Context,
                            UploadExceptionLocationInfoIntentService.class);
                    traceLocationIntent.putExtra("isLogout", true);
                    traceLocationIntent.putExtra("userId", Integer.parseInt(sharedPreferences.getString("UserID", GlobalConfig.userID)));
                    GlobalConfig.MAIN_Context.startService(traceLocationIntent);
                }
                // The reply is parsed, but its success flag is not used. A null reply or a failed
                // server logout still goes on to clear the local state.
                String responseJson = VagiHttpPost.sendMessage("UserLogout", new ArrayList<>());
                if (responseJson != null) {
                    ActionResult logoutResult = new ActionResult(responseJson);
                    logoutResult.isActionSucess();
                }

                // Clears auto login, message notification, the stored user id and the login flag,
                // plus the global user id and user bean. This happens only while the fragment
                // still has an activity.
                if (getActivity() != null && sharedPreferences != null) {
                    sharedPreferences.putBoolean("AutoLogin",  false);
                    sharedPreferences.putBoolean("messageNotify", false);
                    sharedPreferences.putString("UserID",  "");
                    sharedPreferences.putBoolean("IsLogined", false);
                    GlobalConfig.userID = null;
                    GlobalConfig.USERBEAN_INFO = null;
                }

                // Posted to the handler because it dismisses the dialog, stops services and starts
                // LoginActivity. Its own try block prints any exception, so a failed step skips
                // the steps after it.
                myHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if(dialog != null){
                                dialog.dismiss();
                            }
                            IMLoginManager.instance().setKickout(false);
                            IMLoginManager.instance().logOut();
                            Intent imservice = new Intent();
                            imservice.setClass(getActivity(), IMService.class);
                            getActivity().stopService(imservice);
                            Intent smartWorkServiceIntent = new Intent();
                            smartWorkServiceIntent.setClass(getActivity(), SmartWorkService.class);
                            getActivity().stopService(smartWorkServiceIntent);
                            // LoginActivity is started with FLAG_ACTIVITY_CLEAR_TOP and the host
                            // activity is finished. The remaining steps clear the bitmap cache,
                            // log out the native layer and, where EMUI push is available, delete
                            // the push token.
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(getActivity(),
                                    LoginActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                            BitmapCacheUtils.clear();
                            JniInterface.Logout();
                            if(ApkToolHelper.isEMUICanPush()) {
                                deleteToken();
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                FileLog.writeLog(getActivity(), "Logout exception:" + LogUtils.getExceptionString(e));
                e.printStackTrace();
            } catch (Error e) {
                FileLog.writeLog(getActivity(), "Logout error:" + LogUtils.getErrorString(e));
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the HMS push token held in TabMainActivity.token; with no token nothing is sent. The
     * result code is only logged.
     */
    private void deleteToken() {
        if(TabMainActivity.token != null) {
            HMSAgent.Push.deleteToken(TabMainActivity.token, new DeleteTokenHandler() {
                @Override
                public void onResult(int rtnCode) {
                    LogUtils.log("deleteToken:end code=" + rtnCode);
                }
            });
        }
    }

    /**
     * Uploads the log file through FileLog.uploadLogFile and maps its boolean to
     * MSG_UPLOAD_SUCCESS or MSG_UPLOAD_FAILED. Both handlers dismiss the shared dialog and show a
     * toast.
     */
    private class UploadLogThread extends Thread {

        @Override
        public void run() {
            boolean result = FileLog.uploadLogFile();
            if (result) {
                myHandler.sendEmptyMessage(MSG_UPLOAD_SUCCESS);
            } else {
                myHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
            }
        }
    }

    /**
     * Works on the immediate children of two smartwork folders, one on external storage and one
     * under the app's files directory. Type 0 sums their sizes into cacheFilseSize and sends
     * MSG_COUNT_CACHE. Type 1 deletes them and sends MSG_DELETE_CACHE_SUCCESS. Any other type does
     * nothing and sends nothing.
     */
    class OperateCacheThread extends Thread {
        private int operateType = 0;//0-count cache lenth;1-delete cache
        // Taken on the UI thread: the fragment may be detached before the worker reads it.
        private final File filesDir = getActivity().getFilesDir();

        public OperateCacheThread(int type) {
            operateType = type;
        }

        @Override
        public void run() {
            if (operateType == 0) {
                // Counting runs only when external storage is mounted. Otherwise the internal
                // folder is not counted either, no message is sent, cacheSizeTv keeps its text and
                // cacheFilseSize keeps its previous value.
                if (Environment.MEDIA_MOUNTED.equals(Environment
                        .getExternalStorageState())) {
                    long totalFileSize = 0;
                    File smartWorkFile = new File(
                            Environment.getExternalStorageDirectory()
                                    + File.separator + "smartwork");
                    if (smartWorkFile.exists()) {
                        File[] tempFiles = smartWorkFile.listFiles();
                        if (tempFiles != null) {
                            for (int i = 0; i < tempFiles.length; i++) {
                                // Entries are skipped by substring match on the full path. A child
                                // whose path contains audio, database, Log.txt, token.txt or
                                // hotfix is left out of the total. For example, a child named
                                // hotfix_patch is skipped, while cache_img is counted.
                                if (tempFiles[i].getAbsolutePath().contains(
                                        "audio")) {
                                    continue;
                                }
                                if (tempFiles[i].getAbsolutePath().contains(
                                        "database")) {
                                    continue;
                                }
                                if (tempFiles[i].getAbsolutePath().contains(
                                        "Log.txt")) {
                                    continue;
                                }
                                if (tempFiles[i].getAbsolutePath().contains(
                                        "token.txt")) {
                                    continue;
                                }
                                if (tempFiles[i].getAbsolutePath().contains(
                                        "hotfix")) {
                                    continue;
                                }
                                // getFileSize is applied to each remaining child, file or folder
                                // alike, and the sizes from both roots add into one total.
                                totalFileSize += FileUtils
                                        .getFileSize(tempFiles[i]);
                            }
                        }
                    }
                    // The internal folder uses the same skip list except token.txt, so a token.txt
                    // there is counted.
                    smartWorkFile = new File(filesDir
                            + File.separator + "smartwork");
                    if (smartWorkFile.exists()) {
                        File[] tempFiles = smartWorkFile.listFiles();
                        if (tempFiles != null) {
                            for (int i = 0; i < tempFiles.length; i++) {
                                if (tempFiles[i].getAbsolutePath().contains(
                                        "audio")) {
                                    continue;
                                }
                                if (tempFiles[i].getAbsolutePath().contains(
                                        "database")) {
                                    continue;
                                }
                                if (tempFiles[i].getAbsolutePath().contains(
                                        "Log.txt")) {
                                    continue;
                                }
                                if (tempFiles[i].getAbsolutePath().contains(
                                        "hotfix")) {
                                    continue;
                                }
                                totalFileSize += FileUtils
                                        .getFileSize(tempFiles[i]);
                            }
                        }
                    }
                    // The total is stored before the message is sent, so the handler formats the
                    // new value.
                    cacheFilseSize = totalFileSize;
                    myHandler.sendEmptyMessage(MSG_COUNT_CACHE);
                }
            } else if (operateType == 1) {
                // Deletion does not check the external storage state. A missing folder or a null
                // listing just skips that root.
                File tempFile = new File(
                        Environment.getExternalStorageDirectory()
                                + File.separator + "smartwork");
                if (tempFile.exists()) {
                    File[] tempFilesArray = tempFile.listFiles();
                    if (tempFilesArray != null) {
                        for (int i = 0; i < tempFilesArray.length; i++) {
                            if (tempFilesArray[i].getAbsolutePath().contains(
                                    "audio")) {
                                continue;
                            }
                            if (tempFilesArray[i].getAbsolutePath().contains(
                                    "database")) {
                                continue;
                            }
                            if (tempFilesArray[i].getAbsolutePath().contains(
                                    "Log.txt")) {
                                continue;
                            }
                            if (tempFilesArray[i].getAbsolutePath().contains(
                                    "token.txt")) {
                                continue;
                            }
                            if (tempFilesArray[i].getAbsolutePath().contains(
                                    "hotfix")) {
                                continue;
                            }
                            LogUtils.log("AbsolutePath:"
                                    + tempFilesArray[i].getAbsolutePath());
                            // Files go through deleteFile and folders through delFolder; an entry
                            // that is neither is left alone.
                            if (tempFilesArray[i].isFile()) {
                                FileUtils.deleteFile(tempFilesArray[i]
                                        .getAbsolutePath());
                            } else if (tempFilesArray[i].isDirectory()) {
                                FileUtils.delFolder(tempFilesArray[i]
                                        .getAbsolutePath());
                            }
                        }
                    }
                }
                // This uses the same skip list as the internal count, again without token.txt, so
                // counting and deleting touch the same entries in each root.
                tempFile = new File(filesDir
                        + File.separator + "smartwork");
                if (tempFile.exists()) {
                    File[] tempFilesArray = tempFile.listFiles();
                    if (tempFilesArray != null) {
                        for (int i = 0; i < tempFilesArray.length; i++) {
                            if (tempFilesArray[i].getAbsolutePath().contains(
                                    "audio")) {
                                continue;
                            }
                            if (tempFilesArray[i].getAbsolutePath().contains(
                                    "database")) {
                                continue;
                            }
                            if (tempFilesArray[i].getAbsolutePath().contains(
                                    "Log.txt")) {
                                continue;
                            }
                            if (tempFilesArray[i].getAbsolutePath().contains(
                                    "hotfix")) {
                                continue;
                            }
                            LogUtils.log("AbsolutePath:"
                                    + tempFilesArray[i].getAbsolutePath());
                            if (tempFilesArray[i].isFile()) {
                                FileUtils.deleteFile(tempFilesArray[i]
                                        .getAbsolutePath());
                            } else if (tempFilesArray[i].isDirectory()) {
                                FileUtils.delFolder(tempFilesArray[i]
                                        .getAbsolutePath());
                            }

                        }
                    }
                }
                // Sent once both roots are processed, whether or not anything was deleted. The
                // handler then shows 0B and dismisses the progress dialog.
                myHandler.sendEmptyMessage(MSG_DELETE_CACHE_SUCCESS);
            }
        }
    }

}
