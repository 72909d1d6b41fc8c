/*
 * Hosts the four-tab main screen and runs a chain of start-up dialogs, background checks and
 * update flows around it. onCreate schedules background jobs, builds the tabs, then starts the
 * first dialogs and worker threads. Each dialog returns through onActivityResult, which sets one
 * of the static *Hidden flags and then calls showLocationReminder or goToReadOperationGuide to
 * move on. The operation guide opens only when every flag is true, so together the flags record
 * which start-up prompts are finished. Worker threads report back through the shared BaseHandler
 * or runOnUiThread, while onResume, a download receiver and a push callback handle app updates,
 * content patches and the push token.
 */
package com.minerex.bosshelper.ui;

import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.meedoon.smarttalk.ui.fragment.ChatFragment;
import com.meedoon.smartworker.jni.JniInterface;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.H5HotfixConfig;
import com.minerex.bosshelper.fragment.MineFragment;
import com.minerex.bosshelper.fragment.ReportFragment;
import com.minerex.bosshelper.fragment.WorkFragment;
import com.minerex.bosshelper.hotfix.UpdateHotfixVersionIntentService;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.service.HuaweiPushRevicer;
import com.minerex.bosshelper.service.LoginIntentService;
import com.minerex.bosshelper.service.MyJobService;
import com.minerex.bosshelper.service.SmartWorkService;
import com.minerex.bosshelper.service.StartServiceWorker;
import com.minerex.bosshelper.ui.base.CustomAlertActivity;
import com.minerex.bosshelper.ui.base.CustomAlterSureUpdate;
import com.minerex.bosshelper.ui.base.LocationBaseActivity;
import com.minerex.bosshelper.util.ApkToolHelper;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.BitmapCacheUtils;
import com.minerex.bosshelper.util.FileLog;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.RoleAuthorityManger;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.util.UnzipUtils;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.UserDefineDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity results, handler messages, the download receiver and push callbacks all land on this
 * instance. The public static fields below are shared by every instance in the process.
 */
public class TabMainActivity extends LocationBaseActivity implements HuaweiPushRevicer.IPushCallback {

    /**
     * Request codes 1 to 7 are distinct, so onActivityResult can tell each dialog's result apart.
     * MSG_GET_VERSION_SUCCESS is a Handler message code kept apart from them, even though it also
     * equals 1.
     */
    private static final int REQ_UPDATE_NEW_VERSION_CONFIRM = 1;
    private static final int REQ_OPEN_GPS = 2;
    private static final int REQ_CONFIG_COMPANY_SOFTWARE = 3;
    private static final int MSG_GET_VERSION_SUCCESS = 1;
    private static final int REQ_SHOW_UPDATE_CONTENT = 4;
    private static final int REQ_HOTFIX_CONFIRM = 5;

    private static final int REQ_SHOW_LOCATION_REMINDER = 6;
    /**
     * Static flags outlive a single activity instance in the process, which is why onCreate resets
     * each one to false before the start-up chain begins. A flag becomes true once its prompt has
     * been answered or found unnecessary.
     */
    public static boolean isLocationReminderHidden = false;

    private static final int REQ_SHOW_COMPANY_REMAINING_TIME = 7;
    public static boolean isCompanyRemainTimeHidden = false;
    public static boolean isNewVersionNotesHidden = false;
    public static boolean isLocationAuthHidden = false;
    public static boolean isUpdateNoticeHidden = false;
    public static boolean isSelectUserSoftwareTypeHidden = false;
    /**
     * Download URL taken from the version-check reply in the handler. It is read when the user
     * confirms the update; when null or empty, nothing is downloaded.
     */
    private String apkUriStr = null;
    private UserDefineDialog dialog;
    /**
     * Id returned by DownloadManager.enqueue. DownLoadCompleteReceiver installs only the download
     * whose id matches this value.
     */
    public long downloadApkId;
    private DownloadManager downloadManager;
    /**
     * Registered in onCreate and unregistered in onDestroy, so download completions that arrive
     * outside that window are not seen.
     */
    private DownLoadCompleteReceiver receiver = new DownLoadCompleteReceiver();
    private TabLayout tabLayout;
    /**
     * Unread badge view on the message tab. It is looked up lazily on the first
     * setUnreadMessageCnt call and reused after that.
     */
    private TextView msgUnreadTv;

    /**
     * Dispatches each dialog's outcome by request code. Most branches mark their prompt as
     * finished, then hand over to showLocationReminder or goToReadOperationGuide so the next step
     * of the start-up chain runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_UPDATE_NEW_VERSION_CONFIRM) {
            if (resultCode == RESULT_OK) {
                // When the version check gave no URL, nothing is downloaded, but the flag and
                // guide check below still run.
                if (!StringUtils.isStrEmpty(apkUriStr)) {
                    Uri uri = Uri.parse(apkUriStr);
                    // 安卓3.0以下版本的系统直接打开下载链接
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        // From API 11 the system DownloadManager fetches the package in the
                        // background, and DownLoadCompleteReceiver picks it up when it finishes.
                        downloadManager = (DownloadManager) getSystemService(android.content.Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setTitle("朗拓营销");
                        request.setDescription("朗拓营销正在更新...");
                        // The target path on external storage is fixed. Parent folders are
                        // created, and any copy left from an earlier download is deleted before
                        // the new request points at the same file.
                        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                                + "/smartwork/download/smartwork.apk");
                        File dir = file.getParentFile();
                        if (dir != null) {
                            if (!dir.exists()) {
                                dir.mkdirs(); // 如果文件夹不存在，则创建文件夹
                            }
                        }
                        if (file.exists()) { // 如果文件存在，则删除文件
                            file.delete();
                        }
                        Uri fileUri = Uri.fromFile(file);
                        request.setVisibleInDownloadsUi(true);
                        request.setAllowedOverRoaming(false);
                        request.setDestinationUri(fileUri);
                        // Keeping the enqueue id lets the receiver ignore completion broadcasts
                        // for any other download.
                        downloadApkId = downloadManager.enqueue(request);
                        CustomToast.makeText(TabMainActivity.this, "朗拓营销开始更新", 1500).show();
                    }

                }
                // Accepting the update goes straight to the guide check. Declining goes on to the
                // privacy reminder instead.
                isNewVersionNotesHidden = true;
                goToReadOperationGuide();
            } else {
                isNewVersionNotesHidden = true;
                showLocationReminder();
            }

        } else if (requestCode == REQ_OPEN_GPS) {
            // Either answer counts as having handled the GPS prompt. A positive answer also opens
            // the system location-source settings screen.
            isLocationAuthHidden = true;
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                goToReadOperationGuide();
            } else {
                showLocationReminder();
            }
        } else if (requestCode == REQ_CONFIG_COMPANY_SOFTWARE) {
            // This result ends the first-time configuration path, in which onCreate skipped the
            // release-notes, remaining-time, version and GPS checks. All of those flags are
            // therefore set here before the privacy reminder is shown. A positive result also
            // starts LoginIntentService.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.setClass(this, LoginIntentService.class);
                startService(intent);
            }
            isSelectUserSoftwareTypeHidden = true;
            isCompanyRemainTimeHidden = true;
            isUpdateNoticeHidden = true;
            isLocationAuthHidden = true;
            isNewVersionNotesHidden = true;
            showLocationReminder();
        } else if (requestCode == REQ_SHOW_UPDATE_CONTENT) {
            // Resets the stored marker to 0. onCreate shows the release-notes dialog only while
            // this value is negative, so the dialog does not appear again.
            TrayPreferencesUtil.getInstance(TabMainActivity.this).putInt("UpdateContentVersion", 0);
            isUpdateNoticeHidden = true;
            showLocationReminder();
        } else if (requestCode == REQ_HOTFIX_CONFIRM) {
            // data is read only on RESULT_OK. Its HotfixConfig extra is the JSON string the
            // confirm dialog was started with, and Gson turns it back into H5HotfixConfig.
            if (resultCode == RESULT_OK) {
                String hotfixConfigStr = data.getStringExtra("HotfixConfig");
                Gson gson = new Gson();
                H5HotfixConfig h5HotfixConfig = gson.fromJson(hotfixConfigStr, new TypeToken<H5HotfixConfig>() {
                }.getType());
                TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(TabMainActivity.this);
                if (h5HotfixConfig != null) {
                    // Unzipping runs on a plain thread behind a progress dialog. h5HotfixConfig
                    // and hotfixConfigStr are captured by the thread and its runnables, so they
                    // must stay effectively final.
                    final UserDefineDialog dialog = UserDefineDialog.show(TabMainActivity.this, "", "内容更新中...");
                    Thread thread = new Thread() {
                        public void run() {
                            try {
                                // Extracts the patch archive into the app's files directory, then
                                // deletes the archive. The version pair is stored only after
                                // extraction returns, because an exception jumps to the retry
                                // branch first.
                                UnzipUtils.unZipFile(TabMainActivity.this, h5HotfixConfig.getLocalPath(), getFilesDir().getAbsolutePath(), true);
                                File zipFile = new File(h5HotfixConfig.getLocalPath());
                                zipFile.delete();
                                settings.putInt("HotfixVersion1", h5HotfixConfig.getVersion1());
                                settings.putInt("HotfixVersion2", h5HotfixConfig.getVersion2());
                                settings.putInt("WebVersion", 734);
                                // Replaces the stored patch config after a successful apply, so
                                // the pending record no longer holds this patch.
                                settings.putString("HotfixConfig", "");
                                dialog.dismiss();
                                // Starting the hotfix version service and the update-notes screen
                                // is posted back to the UI thread, carrying the patch's update
                                // text.
                                TabMainActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Intent intent1 = new Intent();
                                        intent1.setClass(TabMainActivity.this, UpdateHotfixVersionIntentService.class);
                                        TabMainActivity.this.startService(intent1);
                                        Intent intent = new Intent();
                                        intent.setClass(TabMainActivity.this, UpdateContentDialogActivity.class);
                                        intent.putExtra("UpdateContent", h5HotfixConfig.getUpdateContent());
                                        startActivity(intent);
                                    }
                                });
                            } catch (Exception e) {
                                // On any failure, the same config string is offered again under
                                // REQ_HOTFIX_CONFIRM. A confirmed retry therefore re-enters this
                                // branch and unzips again.
                                e.printStackTrace();
                                dialog.dismiss();
                                TabMainActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.setClass(TabMainActivity.this, CustomAlertActivity.class);
                                        intent.putExtra("title", "消息");
                                        intent.putExtra("message", "更新失败，是否重试？");
                                        intent.putExtra("HotfixConfig", hotfixConfigStr);
                                        startActivityForResult(intent, REQ_HOTFIX_CONFIRM);
                                    }
                                });
                            }
                        }
                    };
                    thread.start();
                }
            }
            // These two lines run right away on every hotfix result, whatever it was, without
            // waiting for the unzip thread to finish.
            isNewVersionNotesHidden = true;
            goToReadOperationGuide();
        } else if (requestCode == REQ_SHOW_LOCATION_REMINDER) {
            // Handles privacy consent. Agreeing is persisted, so showLocationReminder skips the
            // dialog next time. RESULT_CANCELED starts a logout on LogOutThread behind a progress
            // dialog kept in the dialog field, which that thread dismisses later.
            TrayPreferencesUtil preferences = TrayPreferencesUtil.getInstance(this);
            if (resultCode == RESULT_OK) {
                preferences.putBoolean("isShowLocationReminder", true);
                isLocationReminderHidden = true;
                goToReadOperationGuide();
            } else if (resultCode == RESULT_CANCELED) {
                dialog = UserDefineDialog.show(TabMainActivity.this, "", "注销中...");
                LogOutThread thread = new LogOutThread();
                thread.start();
            }

        } else if (requestCode == REQ_SHOW_COMPANY_REMAINING_TIME) {
            // The remaining-time notice is started with a single button, so any result just marks
            // it done and moves on to the reminder.
            isCompanyRemainTimeHidden = true;
            showLocationReminder();
        }
    }

    /**
     * Filled lazily and indexed by tab position: 0 work, 1 chat, 2 report, 3 mine.
     * setFragmentIndicator creates the entries and switches between them.
     */
    private Fragment[] mFragments = new Fragment[4];


    /**
     * Order matters here. Background scheduling first, then tabs and the first fragment, then the
     * download receiver, then the start-up dialogs and threads, then location, then push setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drops the saved state stored under this key before the superclass reads the bundle.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_main);
        LogUtils.log("TabMainActivity onCreate");

        // JobScheduler exists only from API 21, so older devices rely on the WorkManager request
        // below alone.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 初始化Job
            ComponentName mServiceComponent = new ComponentName(this.getPackageName(), MyJobService.class.getName());
            // Job id 1 is fixed, so scheduling again on each onCreate replaces the earlier job
            // instead of adding one. On API 24 and later the platform raises a 60-second period to
            // its own minimum interval.
            JobInfo.Builder builder = new JobInfo.Builder(1, mServiceComponent);
            // 间隔1分钟执行一次Job
            builder.setPeriodic(60 * 1000);
            // 执行网络条件, 不需要，有网没网都要执行
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            // 取消设备充电条件
            builder.setRequiresCharging(false);
            // 取消设备空闲的条件
            builder.setRequiresDeviceIdle(false);
            // 设置设备重启之后是否执行Job
            builder.setPersisted(true);
            // 当JobScheduler执行Job失败时, 要如何重试
            builder.setBackoffCriteria(10 * 1000, JobInfo.BACKOFF_POLICY_LINEAR);
            // 初始化任务
            JobScheduler mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // 注册Job Service, 会回调到MyJobService中的onStartJob方法
            mJobScheduler.schedule(builder.build());
        }


        //启动后台拉起后台服务
        Constraints.Builder builder = new Constraints.Builder();
        // No charging, battery or storage constraint is set, so the StartServiceWorker request can
        // run at once. A new one-time request is enqueued on every onCreate.
        builder.setRequiresCharging(false)
                .setRequiresBatteryNotLow(false)
                .setRequiresStorageNotLow(false);
        // The device-idle constraint setter is available only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setRequiresDeviceIdle(false);
        }
        Constraints constraints = builder.build();
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(StartServiceWorker.class).setConstraints(constraints).build();
        WorkManager.getInstance().enqueue(oneTimeWorkRequest);


        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // The tabs must exist before setFragmentIndicator runs, because it reads each tab's custom
        // view by position.
        setupTabIcons();
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Fragments are switched first, so isMineFragment already reflects the new tab
                // when refreshCheckInfo checks it.
                setFragmentIndicator(tab.getPosition());
                refreshCheckInfo();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Resets the shared start-up flags and the refresh switch, which may still hold values
        // from an earlier instance in this process.
        isCompanyRemainTimeHidden = false;
        isLocationAuthHidden = false;
        isLocationReminderHidden = false;
        isNewVersionNotesHidden = false;
        isUpdateNoticeHidden = false;
        isSelectUserSoftwareTypeHidden = false;
        isRefreshCheckConfig = false;
        // Shows the work tab first. The chat fragment is also created and added in the same call.
        setFragmentIndicator(0);
        // Listens for both download actions, although DownLoadCompleteReceiver acts only on
        // completion.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(receiver, intentFilter);
        boolean isNotUpdateContentVersion = false;
        // IsRegConfig defaults to 1, and only a stored 0 sends the user to the company software
        // type selection. That branch skips every other start-up check until its result arrives.
        int regConfig = TrayPreferencesUtil.getInstance(this).getInt("IsRegConfig", 1);
        boolean isRegConfig = regConfig == 0;
        if (isRegConfig) {

            Intent intent = new Intent();
            intent.setClass(this, SelectCompanySoftwareTypeDialogActivity.class);
            startActivityForResult(intent, REQ_CONFIG_COMPANY_SOFTWARE);

        } else {
            isSelectUserSoftwareTypeHidden = true;
            // A negative stored value means release notes are waiting. The text is chosen by the
            // user's software type; types outside 0 to 5 start the dialog with no UpdateContent
            // extra.
            int updateContentVersion = TrayPreferencesUtil.getInstance(TabMainActivity.this).getInt("UpdateContentVersion", 0);
            if (updateContentVersion < 0) {
                Intent intent1 = new Intent();
                intent1.setClass(TabMainActivity.this, UpdateContentDialogActivity.class);
                if (GlobalConfig.USERBEAN_INFO.getSoftwareType() == 0) {
                    intent1.putExtra("UpdateContent", "1-新增非工作时间不接收业务消息提醒的设置项\n" +
                            "2-员工详情增加APP软件版本号显示\n" +
                            "3-登录页面优化\n");
                } else if (GlobalConfig.USERBEAN_INFO.getSoftwareType() == 1) {
                    intent1.putExtra("UpdateContent", "1-新增微信离线提醒功能\n" +
                            "2-新增非工作时间不接收业务消息提醒的设置项\n" +
                            "3-员工详情增加APP软件版本号显示\n" +
                            "4-登录页面优化\n");
                }else if(GlobalConfig.USERBEAN_INFO.getSoftwareType()==2){
                    intent1.putExtra("UpdateContent", "1-新增微信离线提醒功能\n" +
                            "2-新增非工作时间不接收业务消息提醒的设置项\n" +
                            "3-车销功能模块优化\n" +
                            "4-拜访步骤管理新增排序功能\n" +
                            "5-员工详情增加APP软件版本号显示\n" +
                            "6-终端拜访选择客户列表优化\n" +
                            "7-登录页面优化\n");
                }else if(GlobalConfig.USERBEAN_INFO.getSoftwareType()==3){
                    intent1.putExtra("UpdateContent", "1-新增微信离线提醒功能\n" +
                            "2-新增非工作时间不接收业务消息提醒的设置项\n" +
                            "3-员工详情增加APP软件版本号显示\n" +
                            "4-登录页面优化\n");
                }else if(GlobalConfig.USERBEAN_INFO.getSoftwareType()==4){
                    intent1.putExtra("UpdateContent", "1-新增微信离线提醒功能\n" +
                            "2-新增非工作时间不接收业务消息提醒的设置项\n" +
                            "3-拜访步骤管理新增排序功能\n" +
                            "4-员工详情增加APP软件版本号显示\n" +
                            "5-终端拜访选择客户列表优化\n" +
                            "6-登录页面优化\n");
                }else if(GlobalConfig.USERBEAN_INFO.getSoftwareType()==5){
                    intent1.putExtra("UpdateContent", "1-新增微信离线提醒功能\n" +
                            "2-新增非工作时间不接收业务消息提醒的设置项\n" +
                            "3-车销功能模块优化\n" +
                            "4-拜访步骤管理新增排序功能\n" +
                            "5-员工详情增加APP软件版本号显示\n" +
                            "6-终端拜访选择客户列表优化\n" +
                            "7-登录页面优化\n");
                }
                startActivityForResult(intent1, REQ_SHOW_UPDATE_CONTENT);
            } else {
                // isNotUpdateContentVersion decides at the end of onCreate whether the privacy
                // reminder is shown right away or left to a later dialog result.
                isNotUpdateContentVersion=true;
                isUpdateNoticeHidden = true;
            }
            // Only users whom RoleAuthorityManger approves for the id list holding 20700 get the
            // remaining-time query. Everyone else has that prompt marked done, and their reminder
            // is shown at the end of onCreate, even if the release-notes dialog was also started.
            List<Integer> tmpFuncIDList = new ArrayList<Integer>();
            tmpFuncIDList.add(20700);
            boolean isAuthorized = RoleAuthorityManger.getInstance().isAuthorized(TabMainActivity.this, tmpFuncIDList);
            if (isAuthorized) {
                QueryCompanyRemainingTime thread = new QueryCompanyRemainingTime();
                thread.start();
            } else {
                isCompanyRemainTimeHidden = true;
                isNotUpdateContentVersion=true;
            }
            // The version check and the GPS check run on every normal start. Their answers arrive
            // later through the handler or onActivityResult.
            GetClientVersion getClientVersion = new GetClientVersion();
            getClientVersion.start();
            checkGPSStatu();

        }
        // Location results go to callback, which copies them into the shared location fields.
        setLocationCallback(callback);
        startLocation();
        // isNotUpdateContentVersion stays false only on the configuration path, or when both the
        // release-notes dialog and the remaining-time query are pending. In those cases the
        // reminder is left to their results. Setting isLocationReminderHidden here only lets the
        // guide check pass for now.
        if(isNotUpdateContentVersion) {
            showLocationReminder();
        }else{
            isLocationReminderHidden = true;
            goToReadOperationGuide();
        }
        // Push setup runs only when ApkToolHelper reports push support. The callback registered
        // here is removed in onDestroy under the same check.
        if (ApkToolHelper.isEMUICanPush()) {
            HMSAgent.connect(this, new ConnectHandler() {
                @Override
                public void onConnect(int rst) {
                    Log.e("", "HMS connect end:" + rst);
                }
            });
            getToken();
            registerBroadcast();
        }


    }

    /**
     * Requests a push token; the returned code is only logged. onReceive reads the token value
     * from an action.updateToken broadcast.
     */
    private void getToken() {
        // 获取token
        Log.e("", "get token: begin");
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                Log.e("", "get token onResult: " + rtnCode);
            }
        });
    }

    /**
     * Last push token received. It is static so deleteToken can still reach it at logout, and it
     * stays null until a token broadcast arrives.
     */
    public static String token = null;

    private void registerBroadcast() {
        HuaweiPushRevicer.registerPushCallback(this);
    }

    /**
     * The HTTP post runs synchronously on whichever thread delivers this callback. A token update
     * is sent to the server as pushToken, and the result only affects a log line. action.updateUI
     * just logs its log extra.
     */
    @Override
    public void onReceive(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if (bundle != null && "action.updateToken".equals(action)) {
                token = bundle.getString("action.updateToken");
                if (token != null) {
                    Log.e("token", token);
                    List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    postParameters.add(new BasicNameValuePair("pushToken", token));
                    String resultstr = VagiHttpPost.sendMessage("addDevicePushToken", postParameters);
                    ActionResult actionResult = new ActionResult(resultstr, "");
                    if (actionResult.isActionSucess()) {
                        LogUtils.log("提交成功");
                    }
                }
            } else if (bundle != null && "action.updateUI".equals(action)) {
                Log.e("", bundle.getString("log"));
            }
        }
    }

    /**
     * Repeats the Mine tab refresh broadcast. At most once every five minutes across instances, it
     * also checks for a downloaded content patch waiting to be applied.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.log("TabMainActivity onResume");
        refreshCheckInfo();
        TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(TabMainActivity.this);

        // A null value means no patch is pending, and the whole check is skipped.
        String HotfixConfigStr = settings.getString("HotfixConfig", null);
        // Throttle example: with the last check at 0 ms, a resume at 240000 ms (four minutes) is
        // skipped. At 360000 ms the difference is above 300000, so the check runs and resets the
        // timestamp.
        if (HotfixConfigStr != null && (System.currentTimeMillis() - lastCheckLocalHotfix) > (5 * 60 * 1000)) {
            lastCheckLocalHotfix = System.currentTimeMillis();
            Gson gson = new Gson();
            H5HotfixConfig h5HotfixConfig = gson.fromJson(HotfixConfigStr, new TypeToken<H5HotfixConfig>() {
            }.getType());
            if (h5HotfixConfig != null) {
                int version1 = settings.getInt("HotfixVersion1", 0);
                int version2 = settings.getInt("HotfixVersion2", 0);
                // Offers the patch only over an installed base (version1 > 0), with an equal
                // version1, a higher version2 and a local archive path. Installed 3/5 with config
                // 3/6 prompts; config 4/0 or 3/5 does not.
                if (version1 > 0 && h5HotfixConfig.getVersion1() == version1 && h5HotfixConfig.getVersion2() > version2 && h5HotfixConfig.getLocalPath() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "消息");
                    intent.putExtra("HotfixConfig", HotfixConfigStr);
                    // IsForce 1 picks CustomAlterSureUpdate with the immediate-update message, and
                    // any other value picks CustomAlertActivity. Both return through
                    // REQ_HOTFIX_CONFIRM with the config string attached.
                    if (h5HotfixConfig.getIsForce() == 1) {
                        intent.putExtra("message", "软件有更新内容需要立即更新");
                        intent.setClass(this, CustomAlterSureUpdate.class);
                    } else {
                        intent.putExtra("message", "软件有更新内容，是否更新？");
                        intent.setClass(this, CustomAlertActivity.class);
                    }

                    startActivityForResult(intent, REQ_HOTFIX_CONFIRM);
                }
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver and push-callback registrations made in onCreate, using the same
        // push-support check.
        super.onDestroy();
        unregisterReceiver(receiver);
        if (ApkToolHelper.isEMUICanPush()) {
            HuaweiPushRevicer.unRegisterPushCallback(this);
        }

    }

    /**
     * Queries the company's remaining days in the background. Below 7, it shows a notice whose
     * result marks the prompt done; otherwise it marks it done directly. Network, parse and action
     * failures go to the handler and leave isCompanyRemainTimeHidden false, so
     * goToReadOperationGuide's condition stays unmet for this instance.
     */
    private class QueryCompanyRemainingTime extends Thread {
        public void run() {
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("company.companyId", GlobalConfig.USERBEAN_INFO.getCompanyID()));
            String resultstr = VagiHttpPost.sendMessage("queryCompanyRemainingTime", postParameters);
            FileLog.writeLog(TabMainActivity.this, "queryCompanyRemainingTime : " + resultstr);
            // An empty reply is reported as a network error rather than parsed.
            if (resultstr.isEmpty()) {
                handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
            } else {

                ActionResult actionResult = new ActionResult(resultstr, "");
                if (actionResult.isActionSucess()) {
                    JSONObject jsonObject = actionResult.getJsonObject();
                    try {
                        int remainingTime = jsonObject.getInt("remainingTime");
                        // Example: 6 shows the notice with 6 in its text, while 7 or more skips
                        // it.
                        if (remainingTime < 7) {
                            final int remain = remainingTime;
                            TabMainActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setClass(TabMainActivity.this, CustomAlertActivity.class);
                                    intent.putExtra("message",
                                            "预计剩余使用时间为" + remain + "天，\n请联系客户经理充值。");
                                    intent.putExtra("title", "消息");
                                    intent.putExtra("positive", "知道了");
                                    intent.putExtra("just_positive", true);
                                    startActivityForResult(intent, REQ_SHOW_COMPANY_REMAINING_TIME);
                                }
                            });


                        } else {
                            isCompanyRemainTimeHidden = true;
                            goToReadOperationGuide();
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
                    }
                } else {
                    handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
                }
            }
        }
    }

    /**
     * The total shown is the given count plus GlobalConfig.unreadAnnouncementCount. For example, 3
     * + 2 puts "5" on the message tab and a launcher badge of 5, while a total of 0 hides the tab
     * badge and passes 0 to ShortcutBadger. The tabs from onCreate must exist, because the view is
     * found in tab 1's custom view.
     */
    public void setUnreadMessageCnt(int unread) {
        unread = unread + GlobalConfig.unreadAnnouncementCount;
        LogUtils.log("未读信息数" + unread);
        if (msgUnreadTv == null) {
            if (tabLayout != null) {
                msgUnreadTv = (TextView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.msg_unread_tv);
            }
        }
        if (unread > 0) {
            msgUnreadTv.setText(unread + "");
            msgUnreadTv.setVisibility(View.VISIBLE);
        } else {
            msgUnreadTv.setVisibility(View.INVISIBLE);
        }
        ShortcutBadger.applyCount(TabMainActivity.this, unread);
        LogUtils.log("setUnreadMessageCnt========");
    }


    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the activity and its fragments
        // stay alive.
        moveTaskToBack(true);
    }


    /**
     * whichIsDefault must be 0 to 3, the tab positions. Each fragment is created and added to
     * R.id.container the first time it is needed, then one transaction hides every existing
     * fragment and shows the chosen one.
     */
    public void setFragmentIndicator(int whichIsDefault) {
        FragmentManager fragmentManager = getFragmentManager();
        if (mFragments[whichIsDefault] == null) {
            if (whichIsDefault == 0) {
                mFragments[0] = new WorkFragment();
                fragmentManager.beginTransaction().add(R.id.container, mFragments[0], "").commitAllowingStateLoss();
            } else if (whichIsDefault == 1) {
                mFragments[1] = new ChatFragment();
                fragmentManager.beginTransaction().add(R.id.container, mFragments[1], "").commitAllowingStateLoss();
            } else if (whichIsDefault == 2) {
                mFragments[2] = new ReportFragment();
                fragmentManager.beginTransaction().add(R.id.container, mFragments[2], "").commitAllowingStateLoss();
            } else if (whichIsDefault == 3) {
                mFragments[3] = new MineFragment();
                fragmentManager.beginTransaction().add(R.id.container, mFragments[3], "").commitAllowingStateLoss();
            }
        }
        // The chat fragment at index 1 is created whatever tab is asked for, so it exists after
        // the first call.
        if (mFragments[1] == null) {
            mFragments[1] = new ChatFragment();
            fragmentManager.beginTransaction().add(R.id.container, mFragments[1], "").commitAllowingStateLoss();
        }

        // commitAllowingStateLoss lets these transactions run even after state has been saved, but
        // the change is then not kept in that saved state.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (mFragments[0] != null) {
            ft.hide(mFragments[0]);
        }
        if (mFragments[1] != null) {
            ft.hide(mFragments[1]);
        }
        if (mFragments[2] != null) {
            ft.hide(mFragments[2]);
        }
        if (mFragments[3] != null) {
            ft.hide(mFragments[3]);
        }


        ft.show(mFragments[whichIsDefault]).commitAllowingStateLoss();
        // Tab views are read by position, matching the order in setupTabIcons: 0 work, 1 message,
        // 2 report, 3 mine. The chosen tab gets the red icon and text color, and the rest get
        // gray.
        TextView Working_textView = (TextView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.textview);
        TextView Report_textView = (TextView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.textview);
        TextView Message_textView = (TextView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.textview);
        TextView Mine_textView = (TextView) tabLayout.getTabAt(3).getCustomView().findViewById(R.id.textview);

        if (whichIsDefault == 0) {
            // isMineFragment is true only for tab 3, and it gates refreshCheckInfo.
            isMineFragment = false;
            Working_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shortcut_red, 0, 0);
            Working_textView.setTextColor(getResources().getColor(R.color.tab_red_text_color));

            Report_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.report_gray, 0, 0);
            Report_textView.setTextColor(getResources().getColor(R.color.tab_gray_text_color));

            Message_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_gray, 0, 0);
            Message_textView.setTextColor(getResources().getColor(R.color.tab_gray_text_color));

            Mine_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mine_gray, 0, 0);
            Mine_textView.setTextColor(getResources().getColor(R.color.tab_gray_text_color));
        } else if (whichIsDefault == 1) {
            isMineFragment = false;
            Working_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shortcut_gray, 0, 0);
            Working_textView.setTextColor(getResources().getColor(R.color.tab_gray_text_color));

            Report_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.report_gray, 0, 0);
            Report_textView.setTextColor(getResources().getColor(R.color.tab_gray_text_color));

            Message_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_red, 0, 0);
            Message_textView.setTextColor(getResources().getColor(R.color.tab_red_text_color));


            Mine_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mine_gray, 0, 0);
            Mine_textView.setTextColor(getResources().getColor(R.color.tab_gray_text_color));
        } else if (whichIsDefault == 2) {
            isMineFragment = false;
            Working_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shortcut_gray, 0, 0);
            Working_textView.setTextColor(getResources().getColor(R.color.tab_gray_text_color));

            Report_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.report_red, 0, 0);
            Report_textView.setTextColor(getResources().getColor(R.color.tab_red_text_color));

            Message_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_gray, 0, 0);
            Message_textView.setTextColor(getResources().getColor(R.color.tab_gray_text_color));

            Mine_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mine_gray, 0, 0);
            Mine_textView.setTextColor(getResources().getColor(R.color.tab_gray_text_color));
        } else if (whichIsDefault == 3) {
            isMineFragment = true;
            Working_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shortcut_gray, 0, 0);
            Working_textView.setTextColor(getResources().getColor(R.color.tab_gray_text_color));

            Report_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.report_gray, 0, 0);
            Report_textView.setTextColor(getResources().getColor(R.color.tab_gray_text_color));

            Message_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_gray, 0, 0);
            Message_textView.setTextColor(getResources().getColor(R.color.tab_gray_text_color));

            Mine_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mine_red, 0, 0);
            Mine_textView.setTextColor(getResources().getColor(R.color.tab_red_text_color));
        }
    }

    /**
     * Inflates one custom_tab layout per tab and adds the tabs in position order, which
     * setFragmentIndicator and setUnreadMessageCnt depend on. Every icon starts gray until
     * setFragmentIndicator colors the selected one.
     */
    private void setupTabIcons() {
        RelativeLayout Working_relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        //设置布局
        TextView Working_textView = (TextView) Working_relativeLayout.findViewById(R.id.textview);
        Working_textView.setGravity(Gravity.CENTER);
        Working_textView.setText("工作");
        Working_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shortcut_gray, 0, 0);
        TabLayout.Tab Working_tab = tabLayout.newTab().setCustomView(Working_relativeLayout);

        tabLayout.addTab(Working_tab);

        RelativeLayout Message_relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
//设置布局
        TextView Message_textView = (TextView) Message_relativeLayout.findViewById(R.id.textview);
        Message_textView.setGravity(Gravity.CENTER);
        Message_textView.setText("消息");
        Message_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.message_gray, 0, 0);
        TabLayout.Tab Message_tab = tabLayout.newTab().setCustomView(Message_relativeLayout);

        tabLayout.addTab(Message_tab);

        RelativeLayout Report_relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
//设置布局
        TextView Report_textView = (TextView) Report_relativeLayout.findViewById(R.id.textview);
        Report_textView.setGravity(Gravity.CENTER);
        Report_textView.setText("报表");
        Report_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.report_gray, 0, 0);
        TabLayout.Tab Report_tab = tabLayout.newTab().setCustomView(Report_relativeLayout);
        tabLayout.addTab(Report_tab);


        RelativeLayout Mine_relativeLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
//设置布局
        TextView Mine_textView = (TextView) Mine_relativeLayout.findViewById(R.id.textview);
        Mine_textView.setGravity(Gravity.CENTER);
        Mine_textView.setText("我的");
        Mine_textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mine_gray, 0, 0);
        TabLayout.Tab Mine_tab = tabLayout.newTab().setCustomView(Mine_relativeLayout);
        tabLayout.addTab(Mine_tab);


    }

    /**
     * Time of the last local patch check in onResume, in currentTimeMillis. Starting at 0 lets the
     * first resume check right away.
     */
    public static long lastCheckLocalHotfix = 0;
    /**
     * Switch for the Mine tab refresh broadcast. onCreate resets it to false, and refreshCheckInfo
     * reads it.
     */
    public static boolean isRefreshCheckConfig = false;
    private boolean isMineFragment = false;

    /**
     * Sends the com.minerex.moduleupdate broadcast only while the Mine tab is showing and
     * isRefreshCheckConfig is set. It is called on tab selection and on every resume.
     */
    private void refreshCheckInfo() {
        if (isMineFragment && isRefreshCheckConfig) {
            Intent intent = new Intent();
            intent.setAction("com.minerex.moduleupdate");
            TabMainActivity.this.sendBroadcast(intent);
        }
    }

    /**
     * Posts the installed app version to the server. NeedUpdate 1 hands the reply to the handler
     * on the main thread. 0 marks the notes done and tries the guide. Any other value only marks
     * them done. Failures go to the handler as BaseHandler codes.
     */
    private class GetClientVersion extends Thread {
        public GetClientVersion() {
        }

        public void run() {
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            postParameters.add(new BasicNameValuePair("OSType", "1"));
            postParameters.add(new BasicNameValuePair("Type", "1"));
            postParameters.add(new BasicNameValuePair("Version", GlobalConfig.getAppVersion(TabMainActivity.this)));
            String resultstr = VagiHttpPost.sendMessage("GetClientVersionRecord", postParameters);
            FileLog.writeLog(TabMainActivity.this, "GetClientVersionRecord : " + resultstr);
            if (resultstr.isEmpty()) {
                handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
            } else {

                ActionResult actionResult = new ActionResult(resultstr);
                if (actionResult.isActionSucess()) {
                    JSONObject jsonObject = actionResult.getJsonObject();
                    try {
                        int NeedUpdate = jsonObject.getInt("NeedUpdate");
                        if (NeedUpdate == 1) {
                            int OSType = jsonObject.getInt("OSType");
                            String Version = jsonObject.getString("Version");
                            int Level = jsonObject.getInt("Level");
                            String Content = jsonObject.getString("Content");
                            String Url = jsonObject.getString("Url");

                            Bundle bundle = new Bundle();
                            bundle.putInt("OSType", OSType);
                            bundle.putString("Version", Version);
                            bundle.putInt("Level", Level);
                            bundle.putString("Content", Content);
                            bundle.putString("Url", Url);
                            // The reply travels in a Bundle because the update dialog has to be
                            // started from the handler on the main thread.
                            Message message = new Message();
                            message.what = MSG_GET_VERSION_SUCCESS;
                            message.setData(bundle);
                            handler.sendMessage(message);

                        } else if (NeedUpdate == 0) {
                            isNewVersionNotesHidden = true;
                            goToReadOperationGuide();
                        } else {
                            isNewVersionNotesHidden = true;
                        }
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
                    }
                } else {
                    handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
                }
            }
        }
    }

    /**
     * Copies each successful fix into earthLocation and the static address fields of
     * LocationBaseActivity, where other code can read them. A failed fix changes nothing.
     */
    private LocationBaseActivity.LocationResultCallback callback = new LocationBaseActivity.LocationResultCallback() {
        @Override
        public void onLocationSuccess(LatLng cloudLocation, String locationAddressStr, int locationAddressTime, float accuracy, float cloudType) {
            earthLocation = cloudLocation;
            LocationBaseActivity.locationAddressStr = locationAddressStr;
            LocationBaseActivity.locationAddressTime = locationAddressTime;


        }

        @Override
        public void onLocationFail() {

        }
    };

    /**
     * Matches the finished download against downloadApkId, where -1 means the intent carried no
     * id. It then launches the package installer on the content URI DownloadManager gives for that
     * download.
     */
    private class DownLoadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downId != -1 && downId == downloadApkId) {
                    try {
                        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(manager.getUriForDownloadedFile(downId),
                                "application/vnd.android.package-archive");
                        // Starting an activity from a receiver context needs NEW_TASK. From API
                        // 24, the installer is also granted read permission on the URI.
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        context.startActivity(install);
                    } catch (Exception e) {
                        FileLog.writeLog(context, e.toString());
                        CustomToast.makeText(TabMainActivity.this, "升级新版本失败", 1500).show();
                    }
                }
            }
        }
    }

    /**
     * super.handleMessage runs first for every message. Only MSG_GET_VERSION_SUCCESS is acted on
     * here, using the fields GetClientVersion put in the Bundle.
     */
    private BaseHandler handler = new BaseHandler(TabMainActivity.this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_GET_VERSION_SUCCESS) {
                Bundle bundle = msg.getData();
                int OSType = bundle.getInt("OSType");
                String Version = bundle.getString("Version");
                int Level = bundle.getInt("Level");
                String Content = bundle.getString("Content");
                if (!StringUtils.isStrEmpty(Content)) {
                    // Turns each two-character backslash-n sequence in the server text into a real
                    // line break before it is shown.
                    Content = Content.replaceAll("\\\\n", "\n");
                }
                // Stored before the dialog opens, so onActivityResult can start the download when
                // the user confirms.
                apkUriStr = bundle.getString("Url");
                // Level 0 or 1 uses CustomAlertActivity, and Level 2 uses CustomAlterSureUpdate.
                // Any other level shows nothing and leaves isNewVersionNotesHidden false.
                if (Level == 0 || Level == 1) {
                    Intent intent = new Intent();
                    intent.setClass(TabMainActivity.this, CustomAlertActivity.class);
                    intent.putExtra("title", "升级提醒 V" + Version);
                    intent.putExtra("message", Content);
                    startActivityForResult(intent, REQ_UPDATE_NEW_VERSION_CONFIRM);
                } else if (Level == 2) {
                    Intent intent = new Intent();
                    intent.setClass(TabMainActivity.this, CustomAlterSureUpdate.class);
                    intent.putExtra("title", "升级提醒 V" + Version);
                    intent.putExtra("message", Content);
                    startActivityForResult(intent, REQ_UPDATE_NEW_VERSION_CONFIRM);
                }
            }
        }
    };

    /**
     * Marks the GPS prompt done when location is in high-accuracy mode (API 19+) or GPS is on
     * (older APIs). Otherwise it asks the user, through REQ_OPEN_GPS, to open settings. On API
     * 19+, both the off mode and any mode other than high accuracy trigger the prompt, each with
     * its own message.
     */
    private void checkGPSStatu() {

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                try {
                    int locationMode = android.provider.Settings.Secure.getInt(getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE);
                    if (locationMode == android.provider.Settings.Secure.LOCATION_MODE_OFF) {
                        Intent intent = new Intent();
                        intent.setClass(this, CustomAlertActivity.class);
                        intent.putExtra("title", "消息");
                        intent.putExtra("message", "GPS未开将影响朗拓营销的使用，\r\n请选择高精度模式，是否去设置？");
                        intent.putExtra("positive", "设置");
                        intent.putExtra("negative", "取消");
                        startActivityForResult(intent, REQ_OPEN_GPS);
                    } else if (locationMode == android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                        isLocationAuthHidden = true;
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(this, CustomAlertActivity.class);
                        intent.putExtra("title", "消息");
                        intent.putExtra("message", "GPS定位未选择高精度模式，是否去设置？");
                        intent.putExtra("positive", "设置");
                        intent.putExtra("negative", "取消");
                        startActivityForResult(intent, REQ_OPEN_GPS);
                    }
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Below API 19, ApkToolHelper.getGpsStatu decides whether to prompt.
                boolean result = ApkToolHelper.getGpsStatu(this);
                if (!result) {
                    Intent intent = new Intent();
                    intent.setClass(this, CustomAlertActivity.class);
                    intent.putExtra("title", "消息");
                    intent.putExtra("message", "GPS未开将影响朗拓营销的使用，是否去设置？");
                    intent.putExtra("positive", "设置");
                    intent.putExtra("negative", "取消");
                    startActivityForResult(intent, REQ_OPEN_GPS);
                } else {
                    isLocationAuthHidden = true;
                }
            }
        } catch (SecurityException e) {
            isLocationAuthHidden = true;
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
            isLocationAuthHidden = true;
        }
    }

    /**
     * Shows the privacy consent dialog until consent is stored under isShowLocationReminder. After
     * that, it only marks the reminder done and tries the guide.
     */
    private void showLocationReminder() {

        TrayPreferencesUtil pref = TrayPreferencesUtil.getInstance(TabMainActivity.this);
        boolean isShowLocationReminder = pref.getBoolean("isShowLocationReminder", false);

        if (!isShowLocationReminder) {
            Intent intent = new Intent(TabMainActivity.this, CustomAlertActivity.class);
            intent.putExtra("title", "温馨提示");
            intent.putExtra("message", "  您正在使用的产品/服务及其他功能将会收集、存储和使用您的相关信息，" +
                    "包括但不限于您的GPS定位、设备信息等，您将受到《服务协议》和《隐私政策》的约束。您点击“同意”按钮后，即表示您充分理解隐私政策等内容以及上述描述，" +
                    "并已同意授权平台按照隐私政策合法收集、存储您的GPS定位、设备信息等信息。\n您可以在“关于我们”中的《服务协议》和《隐私政策》了解详情。");
            intent.putExtra("positive", "同意");
            intent.putExtra("negative", "不同意");
            startActivityForResult(intent, REQ_SHOW_LOCATION_REMINDER);
        } else {

            isLocationReminderHidden = true;
            goToReadOperationGuide();
        }

    }

    /**
     * Posts one location sample as string parameters. A null address is sent as the text "null"
     * because of the string concatenation. Success is silent, and failures go to the handler.
     */
    private class AddLocationInfoThread extends Thread {
        private float lat;
        private float lon;
        private int timestamp;
        private int battery;
        private float accuracy;
        private String address;
        private int gpsstate;

        public AddLocationInfoThread(float lat, float lon, int timestamp, int battery, float accuracy, String address, int gpsstate) {
            this.lat = lat;
            this.lon = lon;
            this.timestamp = timestamp;
            this.battery = battery;
            this.accuracy = accuracy;
            this.address = address;
            this.gpsstate = gpsstate;
        }

        @Override
        public void run() {
            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();

            postParameters.add(new BasicNameValuePair("lat", "" + lat));
            postParameters.add(new BasicNameValuePair("lon", "" + lon));
            postParameters.add(new BasicNameValuePair("timestamp", "" + timestamp));
            postParameters.add(new BasicNameValuePair("battery", "" + battery));
            postParameters.add(new BasicNameValuePair("accuracy", "" + accuracy));
            postParameters.add(new BasicNameValuePair("address", "" + address));
            postParameters.add(new BasicNameValuePair("gpsstate", "" + gpsstate));
            String resultstr = VagiHttpPost.sendMessage("addLocationInfoRecord", postParameters);
            if (resultstr.isEmpty()) {
                handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
            } else {
                ActionResult actionResult = new ActionResult(resultstr, "");
                if (!actionResult.isActionSucess()) {
                    handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
                }
            }
        }
    }

    /**
     * Opens the operation guide only while isReadMobileOperationGuide is 0, the stored
     * SoftwareType is non-zero and all six start-up flags are true. The read marker is written
     * before the activity starts, so later calls do nothing. Example: with every flag true except
     * isCompanyRemainTimeHidden, nothing opens until that flag turns true and this is called
     * again.
     */
    private void goToReadOperationGuide() {
        try {
            TrayPreferencesUtil pref = TrayPreferencesUtil.getInstance(this);
            int softwareType = pref.getInt("SoftwareType", 0);
            int isReadMobileOperationGuide = pref.getInt("isReadMobileOperationGuide", 0);
            if (softwareType != 0 && isReadMobileOperationGuide == 0
                    && isLocationAuthHidden && isLocationReminderHidden && isSelectUserSoftwareTypeHidden && isUpdateNoticeHidden && isCompanyRemainTimeHidden
                    && isNewVersionNotesHidden) {
                pref.putInt("isReadMobileOperationGuide", 1);
                Intent intent = new Intent();
                intent.putExtra("Url", "/SuperVisit/OperationGuide.html");
                // The page opens in CrossWalkWebActivity once XWalkInitCompleted is stored as
                // true, and in WebViewActivity otherwise.
                if (pref.getBoolean("XWalkInitCompleted", false)) {
                    intent.setClass(TabMainActivity.this, CrossWalkWebActivity.class);
                } else {
                    intent.setClass(TabMainActivity.this, WebViewActivity.class);
                }
                startActivity(intent);
            }

        } catch (Exception e) {
            // Any exception here is printed and otherwise ignored, so the caller's flow goes on.
            e.printStackTrace();
        }

    }

    /**
     * Asks the push service to drop the token kept in the static field. Does nothing when no token
     * was received in this process.
     */
    private void deleteToken() {
        if (token != null) {
            HMSAgent.Push.deleteToken(token, new DeleteTokenHandler() {
                @Override
                public void onResult(int rtnCode) {
                    LogUtils.log("deleteToken:end code=" + rtnCode);
                }
            });
        }
    }

    /**
     * Logs out in three steps. First a server call whose result is ignored, then clearing login
     * preferences and global user state on this thread, then UI work posted through handler.
     */
    class LogOutThread extends Thread {
        public LogOutThread() {
        }

        public void run() {
            try {
                // The server call has its own try block, so the local logout below still happens
                // when it throws.
                try {


                    List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                    String resultstr = VagiHttpPost.sendMessage("UserLogout", postParameters);
                    if (resultstr != null) {
                        ActionResult actionResult = new ActionResult(resultstr);
                        actionResult.isActionSucess();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (TabMainActivity.this != null) {
                        TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(TabMainActivity.this);
                        if (settings != null) {
                            // Once these keys and globals are cleared, later code sees no
                            // logged-in user. GlobalConfig.USERBEAN_INFO is null from here on.
                            settings.putBoolean("AutoLogin", false);
                            settings.putBoolean("messageNotify", false);
                            settings.putString("UserID", "");
                            settings.putBoolean("IsLogined", false);
                            GlobalConfig.userID = null;
                            GlobalConfig.USERBEAN_INFO = null;
                        }
                    }

                    // Posted to the main thread, where it dismisses the progress dialog, stops
                    // SmartWorkService, starts LoginActivity and finishes this activity.
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                Intent intent = new Intent();
                                intent.setClass(TabMainActivity.this, SmartWorkService.class);
                                stopService(intent);
                                intent = new Intent();
                                // CLEAR_TOP removes any activities above an existing LoginActivity
                                // in the task before it is brought forward.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setClass(TabMainActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                                // The bitmap cache, the native session and the push token are
                                // released after finish has been requested.
                                BitmapCacheUtils.clear();
                                JniInterface.Logout();
                                if (ApkToolHelper.isEMUICanPush()) {
                                    deleteToken();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    FileLog.writeLog(TabMainActivity.this, "Logout exception:" + LogUtils.getExceptionString(e));
                    e.printStackTrace();
                }
            } catch (Error e) {
                FileLog.writeLog(TabMainActivity.this, "Logout error:" + LogUtils.getErrorString(e));
                e.printStackTrace();
            }
        }
    }
}
