/*
 * Keeps entry to the app behind a stored agreement to the service terms and privacy policy, then
 * sends the user to either the guide page or the login screen. onCreate calls
 * showPrivacyTermsDialog, which opens the terms dialog for a result, or, when agreement is already
 * stored, runs initActivityInfo, the permission check and dealWithJump. The accepted-terms branch
 * of onActivityResult repeats that sequence, and the permission callback resumes it through
 * dealWithJump. All paths share TrayPreferencesUtil keys: agreeServicePrivacy, VersionCode,
 * WebVersion and the two hotfix counters.
 */
package com.minerex.bosshelper.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.umeng.analytics.MobclickAgent;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.CustomAlertActivity;
import com.minerex.bosshelper.ui.base.CustomDialogActivity;
import com.minerex.bosshelper.util.ApkToolHelper;
import com.minerex.bosshelper.util.CheckPermissionUtils;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.util.UnzipUtils;

import java.io.IOException;

public class SplashScreenActivity extends Activity {
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult to tell which
     * launched screen returned.
     */
    private static final int REQ_CONFIRM_HOOK = 0x1;
    private static final int REQ_SHOW_PRIVACY_TERMS = 0x2;

    private static final int REQ_CHECK_IMPORTANT_AUTHORITY = 15;
    /**
     * Created in dealWithJump on the calling thread, so runnables posted from the worker thread
     * run back on that thread's looper.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the stored agreement before super.onCreate, so the slide transition applies only
        // to launches after the terms were accepted, and not on MIUI devices.
        if(getAgreeServicePrivacyState() == 1 && !ApkToolHelper.isMIUI()){
            overridePendingTransition(R.anim.activity_slide_in_right,R.anim.activity_slide_out_left);
        }
        super.onCreate(savedInstanceState);

        showPrivacyTermsDialog();
    }

    /**
     * Runs on both the accepted-terms paths, before the permission check. Returns false when this
     * screen closed or showed the hook alert, so that no permission check or jump follows.
     */
    private boolean initActivityInfo() {
        // The preferences file is named after the current versionName, so the flag written below
        // is kept separately for each app version.
        SharedPreferences settings = getSharedPreferences(ApkToolHelper.getPackageInfo(this).versionName, Context.MODE_MULTI_PROCESS);
        // When the activity was brought to front from an existing task, the splash closes instead
        // of running its entry flow again.
        if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
            return false;
        }
        //检测是否被HOOK，如果检测到就不验证版本了
        boolean isHook = false;
        // Throwing and catching here only serves to capture the current call stack for inspection.
        try {
            throw new Exception("is hook");
        } catch (Exception e) {
            for(StackTraceElement stackMessage : e.getStackTrace()){
                String methodName = stackMessage.getMethodName();
                String className = stackMessage.getClassName();
                // A frame named callActivityOnCreate from any class other than
                // android.app.Instrumentation opens the one-button alert, whose result under
                // REQ_CONFIRM_HOOK ends the process.
                if("callActivityOnCreate".equals(methodName) && !"android.app.Instrumentation".equals(className)){
                    Intent intent = new Intent();
                    intent.setClass(this, CustomAlertActivity.class);
                    intent.putExtra("title", "消息");
                    intent.putExtra("message", "兄dei，被发现了吧！");
                    intent.putExtra("just_positive", true);
                    startActivityForResult(intent, REQ_CONFIRM_HOOK);
                    isHook = true;
                    break;
                }
            }
        }

        if (!isHook) {
            TrayPreferencesUtil tp = TrayPreferencesUtil.getInstance(this);
            int localVersion = tp.getInt("VersionCode", 0);
            int newVersion = GlobalConfig.getAppVersionCode(this);
            int hotfixVversion1 = tp.getInt("HotfixVersion1",0);
            int oldHotfixVersion1= 13;
            // Runs once per change of the constant: on first run the stored 0 differs from 13, so
            // 13 is stored and HotfixVersion2 becomes 0, and later runs read 13 and skip it;
            // dealWithJump reads both counters.
            if(oldHotfixVersion1 != hotfixVversion1){
                //(1)更新后
                tp.putInt("HotfixVersion1",oldHotfixVersion1);
                //(2)重新设置扩展版本为0
                tp.putInt("HotfixVersion2",0);
            }

            settings.edit().putBoolean("SPLASHSCREEN_NEED_WAIT", false).commit();
        }
        return !isHook;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result of the alert, including a cancel, ends the process.
        if (requestCode == REQ_CONFIRM_HOOK) {
            finish();
            System.exit(0);
        }else if (requestCode == REQ_CHECK_IMPORTANT_AUTHORITY){
            //检查权限
            if (resultCode == Activity.RESULT_OK){
                TrayPreferencesUtil tp = TrayPreferencesUtil.getInstance(this);
                int localVersion = tp.getInt("VersionCode", 0);
                int newVersion = GlobalConfig.getAppVersionCode(this);
                // VersionCode is stored only after the guide is started, so the guide shows once
                // per version increase: stored 5 and current 6 goes to the guide and writes 6, and
                // the next launch compares 6 with 6 and goes to login.
                if(newVersion > localVersion){
                    Intent intent = new Intent(SplashScreenActivity.this, GuidePageActivity.class);
                    startActivity(intent);
                    tp.putInt("VersionCode", newVersion);
                    finish();
                }else{
                    Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }else if (requestCode == REQ_SHOW_PRIVACY_TERMS){
            //进入应用界面的时候需要先判断服务条款和用户隐私协议
            if(resultCode == RESULT_OK){
                // isAgree defaults to false, so a result without that extra counts as refusal and
                // closes the screen.
                boolean isAgree = data.getBooleanExtra("isAgree",false);
                if (isAgree){
                    //(1)弹出进入应用的首个界面之前，要检测是否有重要权限
                    boolean goOn = initActivityInfo();
                    //(2)更新同意服务协议的状态
                    TrayPreferencesUtil tp = TrayPreferencesUtil.getInstance(this);
                    tp.putInt("agreeServicePrivacy", 1);
                    if (!goOn) {
                        return;
                    }
                    //已经同意服务协议和隐私政策，可以做进一步处理，是否跳到引导页或者登录页了
                    String[] importantAuthList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.CAMERA};
                    CheckPermissionUtils checkPermission = new CheckPermissionUtils(this,importantAuthList,1);
                    // A result of 1 means the three permissions are already held; otherwise the
                    // jump waits for the permission callback.
                    if (checkPermission.startCheck() == 1){
                        //已经授权了
                        dealWithJump();
                    }else {
                        //弹出需要授权的界面，请求授权
                        return;
                    }
                }else{
                    //用户不同意的情况下退出
                    finish();
                }
            }
        }
    }

    //权限请求结束后继续跳转
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Continues whatever the request code or grant results, so denied permissions still lead
        // to the next screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        dealWithJump();
    }

    //处理停靠几秒和页面跳转
    public void dealWithJump() {
        // Captured as finals before the thread starts, so the worker and the posted runnable
        // compare the same version numbers.
        final TrayPreferencesUtil tp = TrayPreferencesUtil.getInstance(this);
        final int localVersion = tp.getInt("VersionCode", 0);
        final int newVersion = GlobalConfig.getAppVersionCode(this);
        //处理停靠几秒和页面跳转
        handler = new Handler();
        new Thread() {
            @Override
            public void run() {
                long t0 = System.currentTimeMillis();
                int oldWebVersion = tp.getInt("WebVersion", 0);
                int hotfixVversion1 = tp.getInt("HotfixVersion1",0);
                int hotfixVversion2 = tp.getInt("HotfixVersion2",0);
                int newWebVersion = 734;
                // In debug builds with counters 13 and 0 the bundled Web.zip is unpacked on every
                // launch; otherwise only when the bundled web version 734 exceeds the stored one.
                if(LogUtils.isDebug && hotfixVversion1 == 13 && hotfixVversion2 == 0){
                    try {
                        //1.解压到files目录
                        UnzipUtils.unZipAssets(SplashScreenActivity.this, "Web.zip",getFilesDir().getAbsolutePath(), true);
                        // WebVersion is stored only after a successful unzip, so an IOException
                        // keeps the old value and the unzip is tried again next launch.
                        tp.putInt("WebVersion", newWebVersion);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if (newWebVersion > oldWebVersion) {//版本不一样，拷贝资源文件夹
                    try {
                        //1.解压到files目录
                        UnzipUtils.unZipAssets(SplashScreenActivity.this, "Web.zip",getFilesDir().getAbsolutePath(), true);
                        tp.putInt("WebVersion", newWebVersion);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                long t1 = System.currentTimeMillis();
                // Pads the splash to at least 1500 ms: an unzip taking 400 ms gives a delay of
                // 1100 ms, while one taking 2000 ms gives -500 and the jump is posted at once.
                long time = 1500 - (t1 - t0);
                if (time > 0) {
                    // The runnable runs on the handler's thread, so starting the next activity and
                    // finishing happen there rather than on the worker.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //判断版本
                            if (newVersion > localVersion) {
                                Intent intent = new Intent(SplashScreenActivity.this, GuidePageActivity.class);
                                startActivity(intent);
                                tp.putInt("VersionCode", newVersion);
                                finish();
                            } else {
                                Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, time);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //判断版本
                            if (newVersion > localVersion) {
                                Intent intent = new Intent(SplashScreenActivity.this, GuidePageActivity.class);
                                startActivity(intent);
                                tp.putInt("VersionCode", newVersion);
                                finish();
                            } else {
                                Intent intent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 功能描述: 获取是否同意服务条款和隐私政策 0:没有同意 1:已经同意
     * @return: int
    **/
    public int getAgreeServicePrivacyState(){
        TrayPreferencesUtil tp = TrayPreferencesUtil.getInstance(this);
        // Defaults to 0 when nothing is stored; this class only ever writes 1.
        return tp.getInt("agreeServicePrivacy", 0);
    }

    /**
     * 功能描述: 弹出风险告示和条款页面
     * @return: void
    **/
    public void showPrivacyTermsDialog(){
        // Without stored agreement the terms dialog opens and the flow continues in
        // onActivityResult under REQ_SHOW_PRIVACY_TERMS.
        if (getAgreeServicePrivacyState() == 0){
            //没有同意服务条款和隐私政策,弹出服务条款和隐私协议
            Intent intent = new Intent();
            intent.setClass(this, CustomDialogActivity.class);
            startActivityForResult(intent, REQ_SHOW_PRIVACY_TERMS);
        }else {
            //已经同意提示语，做进一步处理
            //(1)弹出进入应用的首个界面之前，要检测是否有重要权限
            if (!initActivityInfo()) {
                return;
            }
            //已经同意服务协议和隐私政策，可以做进一步处理，是否跳到引导页或者登录页了
            String[] importantAuthList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.CAMERA};
            //先进行一次具体的权限检查
            CheckPermissionUtils checkPermission = new CheckPermissionUtils(this,importantAuthList,1);
            // When startCheck does not return 1 nothing more happens here; the next screen is then
            // reached through onRequestPermissionsResult.
            if (checkPermission.startCheck() == 1){
                //已经授权了
              dealWithJump();
            }else {
                //弹出需要授权的界面，请求授权
            }
        }
    }
}
