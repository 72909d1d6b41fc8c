package com.minerex.bosshelper.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meedoon.smarttalk.DB.sp.LoginSp;
import com.meedoon.smarttalk.DB.sp.SystemConfigSp;
import com.meedoon.smarttalk.config.UrlConstant;
import com.meedoon.smarttalk.imservice.event.LoginEvent;
import com.meedoon.smarttalk.imservice.event.SocketEvent;
import com.meedoon.smarttalk.imservice.manager.IMLoginManager;
import com.meedoon.smarttalk.imservice.service.IMService;
import com.meedoon.smarttalk.imservice.support.IMServiceConnector;
import com.meedoon.smarttalk.utils.IMUIHelper;
import com.meedoon.smartworker.jni.HotfixReceiver;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.CheckGroup;
import com.minerex.bosshelper.beans.FlexibleCheckWorktime;
import com.minerex.bosshelper.beans.LocationConfig;
import com.minerex.bosshelper.beans.LocationConfigLogPO;
import com.minerex.bosshelper.beans.ModuleBean;
import com.minerex.bosshelper.beans.RootMatchPackage;
import com.minerex.bosshelper.beans.UserBean;
import com.minerex.bosshelper.hotfix.UpdateHotfixVersionIntentService;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.NetPic;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.service.CheckNotificationReceiver;
import com.minerex.bosshelper.service.QueryServerTimeIntentService;
import com.minerex.bosshelper.service.SmartWorkService;
import com.minerex.bosshelper.service.UploadLogIntentService;
import com.minerex.bosshelper.ui.base.CustomAlertActivity;
import com.minerex.bosshelper.ui.mine.PrivacyTermsActivity;
import com.minerex.bosshelper.ui.register.NewCompanyRegActivity;
import com.minerex.bosshelper.util.ApkToolHelper;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.BitmapCacheUtils;
import com.minerex.bosshelper.util.BitmapUtils;
import com.minerex.bosshelper.util.FileLog;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.LogUtils;
import com.minerex.bosshelper.util.MD5;
import com.minerex.bosshelper.util.RoleAuthorityManger;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.util.VAGIUUID;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.UserDefineDialog;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 */
public class LoginActivity extends Activity {
    /**
     * Becomes true once the IM layer reports LOGIN_OK or LOCAL_LOGIN_SUCCESS through
     * onEventMainThread; from then on, later IM auth and socket failure events are ignored.
     * Nothing in this class sets it back to false.
     */
    private boolean loginSuccess;

    /**
     * Message codes for the handler: worker threads send these what values and handleMessage picks
     * its branch by them. They share one numbering space with MSG_Virtual_On and the other codes
     * below, so a new code must not reuse any value already listed.
     */
    public static final int MSG_FIRST_LOGIN = 0x0004;
    public static final int MSG_LOGIN_OK = 0;
    public static final int MSG_LOGIN_FAIL = 1;
    public static final int MSG_EMPTY = 2;
    /**
     * Request codes for startActivityForResult, by which onActivityResult tells the returning
     * screen apart. They are compared only with requestCode, so sharing a value with a handler
     * message code does not clash.
     */
    private final int REQ_COMPANY_REG = 1;
    private final int REQ_CONTACT_US = 2;
    private final int REQ_AGREE_PRIVACY_TERMS = 3;
    private static final int MSG_UNMATCH = 0x0003;
    private static final int MSG_HAVEUSE = 0x0006;
    private static final int MSG_ENABLE_LOGIN_BTN = 0xb;
    private static final int MSG_DISABLE_LOGIN_BTN = 0xc;
    private static final int MSG_GET_COMPANY_IP_SUCCESS = 0x000A;
    /**
     * Used as the request code for the expired-use, trial-limit and low-balance alerts; its value
     * 8 is the literal that onActivityResult checks first, so a confirmed alert leads to the
     * dialer.
     */
    private static final int TRY_TIME = 0x0008;
    private static final int MSG_TOTAL_POINT_NOT_ENOUGH = 0x000d;
    private static final int MSG_NOT_ALLOW_ROOT_DEVICE_LOGIN = 0x000e;
    public static final int MSG_LOGIN_FAIL_MULTI_LINE = 0x000f;

    /**
     * Handler codes for the expired-use and trial-user-limit alerts, which NewLoginThread sends
     * for server results 45 and 43.
     */
    private static final int MSG_OPEN_CALL = 0x0007;
    private static final int MSG_OPEN_STRAFF = 0x0009;

    /**
     * Request codes of the fourteen reminder PendingIntents that configCheckAlarm cancels on each
     * run, one check-in and one check-out code for each of days 1 to 7. New alarms take codes
     * counting up from 100001, so the first new check-in alarm gets the same value as
     * CHECK_IN_DAY_1.
     */
    private final int CHECK_IN_DAY_1 = 100001;
    private final int CHECK_IN_DAY_2 = 100002;
    private final int CHECK_IN_DAY_3 = 100003;
    private final int CHECK_IN_DAY_4 = 100004;
    private final int CHECK_IN_DAY_5 = 100005;
    private final int CHECK_IN_DAY_6 = 100006;
    private final int CHECK_IN_DAY_7 = 100007;
    private final int CHECK_OUT_DAY_1 = 200001;
    private final int CHECK_OUT_DAY_2 = 200002;
    private final int CHECK_OUT_DAY_3 = 200003;
    private final int CHECK_OUT_DAY_4 = 200004;
    private final int CHECK_OUT_DAY_5 = 200005;
    private final int CHECK_OUT_DAY_6 = 200006;
    private final int CHECK_OUT_DAY_7 = 200007;
    /**
     * Handler code for the alert that asks the user to turn off mock locations before logging in,
     * with the steps to do so.
     */
    public static final int MSG_Virtual_On = 103;

    private EditText companyTokenEt = null;
    private EditText userNameEdit = null;
    private EditText passwordEdit = null;
    private Button loginButton = null;

    private UserDefineDialog dialog;
    private boolean autoLogin = true;
    private ImageView companyTokenClearImg = null;
    private ImageView user_clearimg = null;
    private ImageView password_clearimg = null;

    /**
     * Screen density from DisplayMetrics, read in onCreate. NewLoginThread maps it to the
     * DeviceInfo prefix (above 2.0 gives "Android:xxh", above 1.5 gives "Android:xh", else
     * "Android:h", so exactly 2.0 still counts as "xh") and stores it under "density" after a
     * successful login.
     */
    private float density = 1.0f;
    /**
     * Copy of the "AutoLogin" preference. NewLoginThread writes true there after a successful
     * login, so the next onCreate signs in with the saved credentials without waiting for the
     * button.
     */
    boolean autoLoginFlag;

    /**
     * IM service handed over by imServiceConnector once bound. It stays null until
     * onIMServiceConnected runs, and the MSG_LOGIN_OK branch skips the IM login while it is null.
     */
    private IMService imService;
    private View decorView;
    /**
     * Minimum change in visible window height, in pixels, that the layout listener treats as the
     * soft keyboard appearing or disappearing; smaller changes are ignored.
     */
    final int MIN_KEYBOARD_HEIGHT_PX = 150;

    /**
     * Default input method id read from the secure system settings in initSoftInputMethod.
     */
    private String currentInputMethod;

    /**
     * Handles the results of the screens this activity starts for a result, keyed by request code.
     * Every branch acts only on RESULT_OK, so a cancelled dialog leaves everything unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 8 is TRY_TIME, used by the expired-use, trial-limit and low-balance alerts;
        // confirming any of them opens the phone dialer prefilled with the support number instead
        // of placing a call.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                //打电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "400-0000000"));
                startActivity(intent);

            }
        } else if (requestCode == REQ_COMPANY_REG) {
            // Registration result: the new account's telephone, company token and password fill
            // the three fields, but no login is started, so the user still has to press the login
            // button.
            if (resultCode == Activity.RESULT_OK) {
                String autoLoginTelephone = data.getStringExtra("Telephone");
                String autoLoginCompanyToken = data.getStringExtra("CompanyToken");
                String autoLoginPassword = data.getStringExtra("Password");
                userNameEdit.setText(autoLoginTelephone);
                companyTokenEt.setText(autoLoginCompanyToken);
                passwordEdit.setText(autoLoginPassword);
            }
        } else if (requestCode == REQ_CONTACT_US) {
            // The contact-us confirmation was accepted, so the dialer opens prefilled with the
            // support number.
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + "400-0000000")));
            }
        } else if (requestCode == 10) {
            // Request code 10 comes from the company token clear icon. The base URL is emptied and
            // the preference store is wiped, so the next login finds no "GetNewIp" value (it reads
            // as -1) and goes back through GetNewPortThread to look up the company server again.
            if (resultCode == Activity.RESULT_OK) {
                companyTokenEt.setText("");

                VagiHttpPost.HttpUrlBase = "";
                // Four values survive the wipe: the update-content version, the privacy terms
                // version, the service-privacy agreement flag and the location reminder flag. They
                // must be read before clear() and written back after it; reading them after the
                // clear would return only the defaults.
                TrayPreferencesUtil settings = TrayPreferencesUtil
                        .getInstance(this);
                int version = settings.getInt("UpdateContentVersion", 0);
                int privaceTermsVersion = settings.getInt("PrivacyTermsVersion", 0);
                int firstAgree = settings.getInt("agreeServicePrivacy", 0);
                boolean isShowLocationReminder = settings.getBoolean("isShowLocationReminder", false);
                TrayPreferencesUtil.getInstance(this).clear();
                settings.putInt("UpdateContentVersion", version);
                settings.putInt("PrivacyTermsVersion", privaceTermsVersion);
                settings.putInt("agreeServicePrivacy", firstAgree);
                settings.putBoolean("isShowLocationReminder", isShowLocationReminder);
            }
        }else if(requestCode == REQ_AGREE_PRIVACY_TERMS){
            // Privacy terms result: when the user agreed, the accepted version (1 if the extra is
            // missing) is stored as "PrivacyTermsVersion" and the main tab screen opens; a refusal
            // leaves the stored version as it was and the user stays here.
            if(resultCode == RESULT_OK){
                boolean isAgree = data.getBooleanExtra("isAgree",false);
                int currentVersion = data.getIntExtra("currentVersion",1);
                if(isAgree){
                    TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(LoginActivity.this);
                    settings.putInt("PrivacyTermsVersion",currentVersion);
                    LogUtils.log("Agree Privacy Terms");
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this,
                            TabMainActivity.class);
                    startActivity(intent);
                    loginButton.setEnabled(true);
                    LogUtils.log("LoginActivity start TabMainActivity");
                }
            }
        }
    }

    /**
     * A font scale other than 1 first calls getResources, which resets the resources to the
     * default configuration before the framework applies the change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Keeps text at the default size whatever font scale the system uses: whenever the current
     * configuration has a fontScale other than 1, a default Configuration (fontScale 1) is pushed
     * into these resources with updateConfiguration. For example, a user setting of 1.3 is reset
     * to 1.0 the next time resources are fetched. setToDefaults resets every field of the new
     * configuration, not only fontScale.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1)//非默认值
        {
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//置为默认配置
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
            // On API 17 and later createConfigurationContext is also called with the default
            // configuration; on older versions updateConfiguration is applied a second time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                createConfigurationContext(newConfig);
            else
                res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Builds the screen, connects to the IM service and EventBus, wires the field and link
     * listeners, prefills the saved credentials and, if auto login is on, starts the same login
     * route the button uses. It ends by handling kick-out extras and registering the IWXAPI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The slide-in transition is skipped when ApkToolHelper.isMIUI() returns true; finish()
        // makes the same check for the exit transition.
        if (!ApkToolHelper.isMIUI()) {


            overridePendingTransition(R.anim.activity_slide_in_right,
                    R.anim.activity_slide_out_left);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.navigation_bg_color), true);

        //标记不需要init xwalk core了
        TrayPreferencesUtil.getInstance(LoginActivity.this).putBoolean("XWalkInitCompleted", true);

        // Density has to be read here, before any login thread starts, because NewLoginThread uses
        // it for the DeviceInfo parameter.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;

        // SystemConfigSp must be initialised before it is read. The login server entry is filled
        // with UrlConstant.ACCESS_MSG_ADDRESS only when it is empty, so a value already saved is
        // kept.
        SystemConfigSp.instance().init(getApplicationContext());
        if (TextUtils.isEmpty(SystemConfigSp.instance().getStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER))){
            SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER,UrlConstant.ACCESS_MSG_ADDRESS);
        }

        // The connect here and the EventBus registration are undone in onDestroy; the registration
        // is what lets the onEventMainThread methods receive LoginEvent and SocketEvent.
        boolean connected = imServiceConnector.connect(this);
        EventBus.getDefault().register(this);
        LogUtils.log("imServiceConnector.connect " + connected);

        initSoftInputMethod();

        decorView = getWindow().getDecorView();
        // Watches the visible window height to log keyboard show and hide. The first callback only
        // records a baseline because lastVisibleDecorViewHeight starts at 0. Example: a drop from
        // 1800 to 1000 px exceeds 1000 + 150, so it counts as shown, and the keyboard height is
        // the decor view height minus the visible frame's bottom; a rise from 1000 back to 1800
        // counts as hidden.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect windowVisibleDisplayFrame = new Rect();
            private int lastVisibleDecorViewHeight;
            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                final int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                if (lastVisibleDecorViewHeight != 0) {
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX) {
                        // 计算出键盘高度
                        int currentKeyboardHeight = decorView.getHeight() - windowVisibleDisplayFrame.bottom;
                        LogUtils.log("onKeyboardShown and heigth:"+ currentKeyboardHeight);
                    }
                    // 当前可视区域，相对于整个窗口位置变化了
                    else if (lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX < visibleDecorViewHeight) {
                        LogUtils.log("onKeyboardHidden");
                    }
                }
                // The height is remembered after every layout pass, so each comparison is against
                // the previous pass, not against the first one.
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });

        // Touching empty space on the root layout closes the keyboard. With no focused view,
        // getCurrentFocus() returns null; the resulting exception is caught and written to
        // FileLog, and the listener then returns true.
        RelativeLayout mainLoginRel = (RelativeLayout) findViewById(R.id.activity_main_login);
        mainLoginRel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏键盘
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    return imm.hideSoftInputFromWindow(
                            getCurrentFocus().getWindowToken(), 0);

                } catch (Exception e) {
                    e.printStackTrace();
                    FileLog.writeLog(LoginActivity.this, e.toString());
                }catch (Error es){
                    es.printStackTrace();
                    FileLog.writeLog(LoginActivity.this, es.toString());
                }

                return true;
            }
        });

        // A crash report saved under "UncaughtException" is sent on a background thread.
        // UploadErrorThread clears it only after the server accepts it, so a failed upload is
        // tried again on the next onCreate.
        String UncaughtException = TrayPreferencesUtil
                .getInstance(LoginActivity.this).getString(
                        "UncaughtException", "");
        if (!UncaughtException.isEmpty()) {
            UploadErrorThread uploadErrorThread = new UploadErrorThread(
                    UncaughtException);
            uploadErrorThread.start();
        }

        final TrayPreferencesUtil settings = TrayPreferencesUtil
                .getInstance(LoginActivity.this);

        companyTokenClearImg = (ImageView) findViewById(R.id.company_code_clear);
        user_clearimg = (ImageView) findViewById(R.id.username_clear);
        password_clearimg = (ImageView) findViewById(R.id.password_clear);

        companyTokenEt = (EditText) findViewById(R.id.company_token_edit);
        // Each field shows its clear icon only while it has focus, and hides it with INVISIBLE,
        // which keeps its space in the layout, once focus moves away.
        companyTokenEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    companyTokenClearImg.setVisibility(View.VISIBLE);
                } else {
                    companyTokenClearImg.setVisibility(View.INVISIBLE);
                }
            }
        });

        userNameEdit = (EditText) findViewById(R.id.username_edit);
        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    user_clearimg.setVisibility(View.VISIBLE);
                } else {
                    user_clearimg.setVisibility(View.INVISIBLE);
                }
            }
        });

        passwordEdit = (EditText) findViewById(R.id.password_edit);
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    password_clearimg.setVisibility(View.VISIBLE);
                } else {
                    password_clearimg.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Clearing the company token goes through a confirmation screen with request code 10,
        // because confirming also wipes the saved server and login settings in onActivityResult.
        companyTokenClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        CustomAlertActivity.class);
                intent.putExtra("title", "提示");
                intent.putExtra("message", "确定要清空配置信息吗？");
                intent.putExtra("positive", "确定");
                intent.putExtra("negative", "取消");

                startActivityForResult(intent, 10);
            }
        });

        // Clearing the account also clears the password, whereas the password icon clears only the
        // password.
        user_clearimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userNameEdit.setText("");
                passwordEdit.setText("");
            }
        });

        password_clearimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.setText("");
            }
        });

        // 登录
        loginButton = (Button) findViewById(R.id.login_button);
        // Manual login: the three fields are trimmed and checked in order (company token, account,
        // password). The first empty one gets its own toast and the click ends there, so the
        // button stays enabled and no dialog is shown.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String companyTokenString = companyTokenEt.getText()
                        .toString().trim();
                String usernameString = userNameEdit.getText().toString()
                        .trim();
                String passwordString = passwordEdit.getText().toString()
                        .trim();

              if (companyTokenString == null
                        || companyTokenString.isEmpty()) {
                    CustomToast.makeText(LoginActivity.this, "请输入企业账号",
                            1500).show();
                    return;
                } else if (usernameString == null
                        || usernameString.isEmpty())
                    {
                    CustomToast.makeText(LoginActivity.this, "请输入个人账号",
                            1500).show();
                    return;
                } else if (passwordString == null
                        || passwordString.isEmpty())
                    {
                    CustomToast.makeText(LoginActivity.this, "请输入密码",
                            1500).show();
                    return;
                }

                // Only these three values go into the bean; the auto-login path below also sets
                // the bean's autoLogin flag.
                UserBean user = new UserBean();
                user.setCompanyToken(companyTokenString);
                user.setTelephone(usernameString);
                user.setPasswordString(passwordString);

                // Disabling goes through the handler, so it takes effect on a later main-thread
                // pass. It is undone by MSG_ENABLE_LOGIN_BTN at the end of the login threads, or
                // directly by the handler's IP-parse error branch.
                handler.sendEmptyMessage(MSG_DISABLE_LOGIN_BTN);

                // Chooses the route. "GetNewIp" becomes 1 only after the handler has stored a
                // company server from a lookup, so the first login (value -1) and any login after
                // the settings wipe go through GetNewPortThread. A saved server address containing
                // the particular host name below forces the lookup even when the flag is 1.
                int getNewIp = settings.getInt("GetNewIp", -1);
                String hostName = settings.getString("ServerAddress", null);
                if((!StringUtils.isStrEmpty(hostName) && hostName.contains("login.vendor.example") )) {
                    getNewIp = 0;
                }
                // The dialog is kept in a field because the worker threads, the handler and
                // onDestroy all dismiss it.
                dialog = UserDefineDialog.show(
                        LoginActivity.this, "", "登录中...");
                if (getNewIp == 1) {
                    NewLoginThread newLoginThread = new NewLoginThread(user);
                    newLoginThread.start();
                } else {
                    GetNewPortThread getNewPortThread = new GetNewPortThread(user);
                    getNewPortThread.start();
                }
            }
        });

        // 快速注册
        LinearLayout registerLinearLayout = (LinearLayout) findViewById(R.id.quickregister);
        // Registration returns through REQ_COMPANY_REG, which prefills the fields with the new
        // account.
        registerLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, NewCompanyRegActivity.class);
                startActivityForResult(intent, REQ_COMPANY_REG);
            }
        });

        // 联系我们
        LinearLayout contactUsLinearLayout = (LinearLayout) findViewById(R.id.contact_us_container);
        // A yes/no confirmation returns through REQ_CONTACT_US; only a yes opens the dialer.
        contactUsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, CustomAlertActivity.class);
                intent.putExtra("title", "消息");
                intent.putExtra("message", "是否拨打客服400-0000000？");
                intent.putExtra("positive", "是");
                intent.putExtra("negative", "否");

                startActivityForResult(intent, REQ_CONTACT_US);
            }
        });

        LinearLayout help_linearLayout = (LinearLayout) findViewById(R.id.lost_password);
        // Lost password shows a single-button alert started without a result, so nothing comes
        // back to onActivityResult.
        help_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, CustomAlertActivity.class);
                intent.putExtra("title", "消息");
                intent.putExtra("message", "请联系您的管理员");
                intent.putExtra("positive", "知道了");
                intent.putExtra("just_positive", true);

                startActivity(intent);

            }
        });

        // 默认设置用户名和密码
        String companyTokenOld = settings.getString("CompanyToken", "");
        // The saved values are the ones NewLoginThread writes after a successful login; on a first
        // run they are empty strings, so a fresh install starts with blank fields.
        String usernameOld = settings.getString("UserName", "");
        String passwordOld = settings.getString("Password", "");
        FileLog.writeLog(LoginActivity.this, "CompanyToken:"+companyTokenOld);

        companyTokenEt.setText(companyTokenOld);
        userNameEdit.setText(usernameOld);
        passwordEdit.setText(passwordOld);

        // Auto login skips the empty-field checks and the trimming the button applies, and passes
        // the saved values straight to the same route choice.
        autoLoginFlag = settings.getBoolean("AutoLogin", false);
        if (autoLoginFlag) {
            handler.sendEmptyMessage(MSG_DISABLE_LOGIN_BTN);

            UserBean user = new UserBean();
            user.setCompanyToken(companyTokenOld);
            user.setTelephone(usernameOld);
            user.setPasswordString(passwordOld);
            user.setAutoLogin(true);

            dialog = UserDefineDialog.show(
                    LoginActivity.this, "", "登录中...");

            // Same route rule as the button: "GetNewIp" equal to 1 goes straight to NewLoginThread
            // unless the saved server address contains the particular host name.
            int getNewIp = settings.getInt("GetNewIp", -1);
            String hostName = settings.getString("ServerAddress", null);
            if((!StringUtils.isStrEmpty(hostName) && hostName.contains("login.vendor.example") )) {
                getNewIp = 0;
            }
            if (getNewIp == 1) {
                NewLoginThread newLoginThread = new NewLoginThread(user);
                newLoginThread.start();
            } else {
                GetNewPortThread getNewPortThread = new GetNewPortThread(user);
                getNewPortThread.start();
            }

        }

        // onKickOut runs on every onCreate and again from onNewIntent, so the kick-out alerts show
        // whether the activity is newly created or reused.
        onKickOut();
        registerToWx();
    }
    /**
     * Public and static, so it is reachable as LoginActivity.weiXinApi; each onCreate replaces it
     * with a newly created instance.
     */
    public static IWXAPI weiXinApi;
    /**
     * Creates the IWXAPI through WXAPIFactory with its check flag set to true, then registers the
     * same app id with it.
     */
    private void registerToWx(){
        weiXinApi = WXAPIFactory.createWXAPI(LoginActivity.this,"WX_APP_ID_PLACEHOLDER",true);
        weiXinApi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    /**
     * setIntent must come before onKickOut, which reads getIntent(); without it the extras of the
     * original launch intent would be checked again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        onKickOut();
    }
    /**
     * Back sends the whole task to the background instead of finishing the login screen.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * 被踢下线
     */
    private void onKickOut() {
        // Two independent extras: KickOut for an account logged in on another device, and
        // KickUserOut for expired use time. If both are true, both alerts are started one after
        // the other.
        if (getIntent().getBooleanExtra("KickOut", false)) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, CustomAlertActivity.class);
            intent.putExtra("just_positive", true);
            intent.putExtra("title", "提示");
            intent.putExtra("message", "您的账号已经登录了其他设备，点击确定后重新登录，并联系贵公司管理员进行账号绑定哦。");
            intent.putExtra("positive", "确定");

            startActivity(intent);
        }
        if (getIntent().getBooleanExtra("KickUserOut", false)) {
            Intent intent = new Intent();
            intent.setClass(LoginActivity.this, CustomAlertActivity.class);
            intent.putExtra("just_positive", true);
            intent.putExtra("title", "提示");
            intent.putExtra("message", "您的使用时间已到");
            intent.putExtra("positive", "知道了");

            startActivity(intent);
        }
    }

    /**
     * MobclickAgent.onResume and onPause are called as a pair for each activity to record
     * sessions.
     */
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
    protected void onDestroy() {
        super.onDestroy();
        imServiceConnector.disconnect(this);
        EventBus.getDefault().unregister(this);
        // The progress dialog is dismissed here as well, since a login thread may still be running
        // when the activity goes away.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // 退出动画
    @Override
    public void finish() {
        // The exit slide mirrors the entry slide and is likewise skipped when isMIUI() returns
        // true.
        super.finish();
        if (!ApkToolHelper.isMIUI()) {
            overridePendingTransition(R.anim.activity_slide_in_left,
                    R.anim.activity_slide_out_right);
        }
    }

    /**
     * Main-thread handler through which the worker threads report every outcome. Each branch below
     * handles one message code, and super.handleMessage runs first for every message.
     */
    private BaseHandler handler = new BaseHandler(LoginActivity.this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The server login succeeded. The account name comes from the "UserName" preference
            // that NewLoginThread just wrote, with the field text only as a fallback. The IM login
            // uses account@companyID taken from GlobalConfig.USERBEAN_INFO, so account 5551234 in
            // company 42 logs in as "5551234@42", together with the MD5.getMD5 value of the
            // password field.
            if (msg.what == MSG_LOGIN_OK) {
                LogUtils.log("handleMessage  MSG_LOGIN_OK");

                TrayPreferencesUtil settings = TrayPreferencesUtil
                        .getInstance(LoginActivity.this);

                String usernameStr = settings.getString("UserName",
                        userNameEdit.getText().toString().trim());
                String passwordStr = passwordEdit.getText().toString();

                LogUtils.log("imService != null" + (imService != null));
                // The IM login is skipped when the service is not yet bound or either value is
                // empty; the HTTP login has already succeeded, so the rest of this branch still
                // runs.
                if (imService != null && !StringUtils.isStrEmpty(usernameStr) && !StringUtils.isStrEmpty(passwordStr)) {
                    imService.getLoginManager().login(usernameStr+"@"+ GlobalConfig.USERBEAN_INFO.getCompanyID(), MD5.getMD5(passwordStr));
                    LogUtils.log("imService  login");
                }

                // Must run after NewLoginThread has stored CheckGroup, dutyTime, offTime and
                // workweek. That order holds because this class sends MSG_LOGIN_OK only after
                // those writes.
                configCheckAlarm();
                //更新HotfixVersion 的数据
                Intent queryHotfixVersionIntentService = new Intent();
                // After each successful login, the hotfix version service is started and
                // HotfixReceiver is notified by an explicit broadcast.
                queryHotfixVersionIntentService.setClass(LoginActivity.this,UpdateHotfixVersionIntentService.class);
                startService(queryHotfixVersionIntentService);
                settings.getString("HotfixConfig", "");
                Intent hotfixUpdateBroadcast = new Intent();
                hotfixUpdateBroadcast.setClass(LoginActivity.this, HotfixReceiver.class);
                sendBroadcast(hotfixUpdateBroadcast);
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The main tab screen is opened without finishing this activity, so the login
                // screen stays beneath TabMainActivity in the task.
                loginButton.setEnabled(true);
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this,
                        TabMainActivity.class);
                startActivity(intent);
                loginButton.setEnabled(true);
                LogUtils.log("LoginActivity start TabMainActivity");
            } else if (msg.what == MSG_LOGIN_FAIL) {
                // The error text travels in the message bundle under "ERRORDESC"; appending ""
                // turns a missing text into the word "null".
                String result = msg.getData().getString("ERRORDESC");
                CustomToast.makeText(LoginActivity.this, result + "",
                        1500).show();
            } else if (msg.what == MSG_LOGIN_FAIL_MULTI_LINE) {
                // Same as MSG_LOGIN_FAIL but shown with show2, which NewLoginThread uses for the
                // long wrong-password text.
                String result = msg.getData().getString("ERRORDESC");
                CustomToast.makeText(LoginActivity.this, result + "",
                        1500).show2();
            } else if (msg.what == MSG_EMPTY) {
                CustomToast.makeText(LoginActivity.this,
                        "请输入帐号密码！", 1500).show();

            } else if (msg.what == MSG_Virtual_On) {
                // Opens a one-button alert with the mock location instructions; it is
                // informational and returns no result.
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, CustomAlertActivity.class);
                intent.putExtra("title", "消息");
                intent.putExtra("message", "请关闭模拟位置再登陆。"
                        + "1,在Android系统设置里找到并点击“开发人员选项“，再找到”允许模拟位置“，关闭改选项。"
                        + "2，如果找不到“开发人员选项”，则在Android系统设置中找到并点击“关于手机”，再找到并点击“版本号”，点击多次，直到系统提示“已进入开发者模式”，然后按步骤1操作。");
                intent.putExtra("positive", "知道了");
                intent.putExtra("just_positive",true);
                startActivity(intent);
            } else if (msg.what == MSG_UNMATCH) {
                // Sent for ActionResult.RESULT_TOKEN_NOT_MATCH; shown as a multi-line toast.
                CustomToast.makeText(LoginActivity.this, "此帐号已经绑定了其他的登录设备，联系贵公司管理员给您解除绑定哦", 1500).show2();
            } else if (msg.what == MSG_HAVEUSE) {
                // The alert text is the server's errContent, carried in msg.obj; if reading it
                // failed, obj stays null and the alert shows "null".
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, CustomAlertActivity.class);
                intent.putExtra("title", "消息");
                intent.putExtra("message", "" + msg.obj);
                intent.putExtra("positive", "知道了");
                intent.putExtra("just_positive",true);
                startActivity(intent);
            } else if (msg.what == MSG_FIRST_LOGIN) {
                CustomToast.makeText(
                        LoginActivity.this,
                        "初次登陆，请录入信息",
                        1500).show();
            } else if (msg.what == MSG_OPEN_CALL) {
                // The expired-use, trial-limit and low-balance alerts are started with TRY_TIME,
                // so their positive button leads to the dialer through onActivityResult.
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, CustomAlertActivity.class);
                intent.putExtra("title", "提醒");
                intent.putExtra("message", "您的使用时间已过，如需继续使用请联系贵公司管理员或者我们的官方客服：400-0000000");
                startActivityForResult(intent, TRY_TIME);
            } else if (msg.what == MSG_OPEN_STRAFF) {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, CustomAlertActivity.class);
                intent.putExtra("title", "提醒");
                intent.putExtra("message", "您的试用用户已超出最大数量，如需继续试用或购买请联系我们,400-0000000");
                startActivityForResult(intent, TRY_TIME);
            } else if (msg.what == MSG_TOTAL_POINT_NOT_ENOUGH) {
                // Low-balance alert: same TRY_TIME flow, with the positive button relabelled to
                // contact support.
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, CustomAlertActivity.class);
                intent.putExtra("title", "提醒");
                intent.putExtra("message", "您的余额不足，如需充值请联系我们：400-0000000");
                intent.putExtra("positive", "联系客服");
                startActivityForResult(intent, TRY_TIME);

            }else if (msg.what == MSG_NOT_ALLOW_ROOT_DEVICE_LOGIN){
                // Sent for ActionResult.errNotAllowRootDeviceLogin.
                CustomToast.makeText(
                        LoginActivity.this,
                        "此账号不允许在root设备上登录",
                        1500).show();

            } else if (msg.what == MSG_GET_COMPANY_IP_SUCCESS) {
                JSONObject companyIp = (JSONObject) msg.obj;
                String httpType = new String();
                String ip = new String();
                int httpPort = -1;
                int tcpPort = -1;
                int type = 0;

                try {
                    ip = companyIp.getString("ip");
                    tcpPort = companyIp.getInt("tcpPort");
                    type = companyIp.getInt("httpType");
                    if (type == 0) {
                        httpType = "http://";
                        httpPort = companyIp.getInt("httpPort");
                    } else if (type == 1) {
                        httpType = "https://";
                        httpPort = companyIp.getInt("httpsPort");
                    }
                } catch (JSONException e) {
                    // A missing key ends the login here: the dialog is dismissed and the button
                    // re-enabled directly, because no NewLoginThread will run to do it.
                    CustomToast
                            .makeText(LoginActivity.this, "数据解析失败，请重试！", 1500)
                            .show();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    loginButton.setEnabled(true);
                    return;
                }
                // Debug builds ignore the ports from the lookup and use VagiHttpPost's own port
                // fields, while keeping the looked-up ip.
                if (LogUtils.isDebug){
                    httpPort = type == 0 ? VagiHttpPost.serverPort : VagiHttpPost.httpsServerPort;
                    tcpPort = VagiHttpPost.tcpPort;
                }

                // 保存ip
                VagiHttpPost.HttpUrlBase = httpType + ip + ":" + httpPort + "/SmartWork/";
                // The base URL is stored as "CompanyIp", and the port under the key of the chosen
                // scheme, so a previously saved port for the other scheme is left untouched.
                TrayPreferencesUtil settings = TrayPreferencesUtil
                        .getInstance(LoginActivity.this);
                settings.putString("CompanyIp", VagiHttpPost.HttpUrlBase);
                if(type == 0){
                    settings.putInt("HttpPort", httpPort);
                }else if(type == 1){
                    settings.putInt("HttpsPort", httpPort);
                }
                settings.putString("ServerAddress", ip);
                settings.putInt("ServerSocketPort", tcpPort);
                // Setting "GetNewIp" to 1 lets later logins skip the lookup and go straight to
                // NewLoginThread.
                settings.putInt("GetNewIp", 1);

                // The login bean is rebuilt from the current field text rather than carried over
                // from GetNewPortThread. An auto login therefore continues here without its
                // autoLogin flag, using the saved values onCreate put in the fields unless the
                // user changed them.
                String companyTokenString = companyTokenEt.getText().toString().trim();
                String usernameString = userNameEdit.getText().toString().trim();
                String passwordString = passwordEdit.getText().toString().trim();

                UserBean user = new UserBean();
                user.setCompanyToken(companyTokenString);
                user.setTelephone(usernameString);
                user.setPasswordString(passwordString);

                NewLoginThread newLoginThread = new NewLoginThread(user);
                newLoginThread.start();

            } else if (msg.what == MSG_ENABLE_LOGIN_BTN) {
                // Both button messages tolerate a null button; enabling is the last step of each
                // login thread run.
                if (loginButton != null) {
                    loginButton.setEnabled(true);
                }
            } else if (msg.what == MSG_DISABLE_LOGIN_BTN) {
                if (loginButton != null) {
                    loginButton.setEnabled(false);
                }
            }
        }
    };


    /**
     * Performs the company login over HTTP on a worker thread. It detects root, builds the request
     * and maps the result code to a handler message; on success it stores the user profile,
     * restarts services, and caches module icons and print pictures before MSG_LOGIN_OK is sent.
     */
    class NewLoginThread extends Thread {
        UserBean m_loginUserBean;

        public NewLoginThread(UserBean user) {

            this.m_loginUserBean = user;
        }

        @Override
        public void run() {

            // A null bean ends the run on the main thread with a toast and a re-enabled button;
            // the early return skips the common dismiss-and-enable tail at the end of run().
            if (m_loginUserBean == null) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CustomToast.makeText(
                                LoginActivity.this,
                                "请输入登录信息",
                                1500).show();

                        handler.sendEmptyMessage(MSG_ENABLE_LOGIN_BTN);
                    }
                });

                return;
            }

            // The package list used for root detection is fetched from the server first; any
            // failure or an empty reply leaves it null, and isDeviceRooted receives null.
            List<RootMatchPackage> rootMatchPackageList = null;
            try {
                String rootPackageResult = VagiHttpPost.sendMessageWithRetry("queryRootMatchPackageList", new ArrayList<NameValuePair>());
                if (!StringUtils.isStrEmpty(rootPackageResult)) {
                    JSONObject rootPackageObject = new JSONObject(rootPackageResult);
                    String rootPackageStr = rootPackageObject.getString("rootMatchPackageList");
                    Gson gson = new Gson();
                    Type rootPackageType = new TypeToken<ArrayList<RootMatchPackage>>() {
                    }.getType();
                    rootMatchPackageList = gson.fromJson(rootPackageStr, rootPackageType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean isRoot = ApkToolHelper.isDeviceRooted(LoginActivity.this,rootMatchPackageList);


            int code = 0;
            try {
                code = LoginActivity.this.getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // Request parameters for UserLoginWithCompany: the telephone, the hashed password, a
            // constant OSType "1", the app version and the VAGIUUID device token, followed by the
            // device info, the optional company token and the root flag.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("Telephone",
                    m_loginUserBean.getTelephone()));

            // The password goes to the server as its MD5.getMD5 value, not as typed.
            String md5Pwd = MD5.getMD5(m_loginUserBean.getPasswordString());
            nameValuePairs.add(new BasicNameValuePair("Password", md5Pwd));

            nameValuePairs.add(new BasicNameValuePair("OSType", "1"));
            nameValuePairs.add(new BasicNameValuePair("ClientVersion",
                    GlobalConfig.getAppVersion(LoginActivity.this)));
            nameValuePairs.add(new BasicNameValuePair("DeviceToken",
                    VAGIUUID.getDeviceToken(LoginActivity.this)));
            // DeviceInfo is the density bucket, then "  isRooted:" with the root flag, then the
            // ApkToolHelper.collectDeviceInfo text. For example, density 3.0 on a non-rooted phone
            // starts "Android:xxh  isRooted:false". An exception or error while collecting ends
            // the string early and it is sent as it stands.
            StringBuffer sb = new StringBuffer();
            try {
                String deviceInfo = ApkToolHelper.collectDeviceInfo(LoginActivity.this);
                if (density > 2.0) {
                    sb.append("Android:xxh");
                } else if (density > 1.5) {
                    sb.append("Android:xh");
                }
                else {
                    sb.append("Android:h");
                }
                sb.append("  isRooted:" + isRoot);
                sb.append(deviceInfo);
                FileLog.writeLog(LoginActivity.this, "LoginActivity density：" + density);
                LogUtils.log("DeviceInfo:" + sb.toString());
            } catch (Exception ex){
                ex.printStackTrace();
            }catch (Error er){
                er.printStackTrace();
            }
            nameValuePairs.add(new BasicNameValuePair("DeviceInfo",
                    sb.toString()));

            // CompanyToken is added only when non-empty, and isRoot only on rooted devices, so
            // otherwise the server receives no isRoot field at all.
            if (!m_loginUserBean.getCompanyToken().equals("")) {
                nameValuePairs.add(new BasicNameValuePair("CompanyToken",
                        m_loginUserBean.getCompanyToken()));
            }
            if (isRoot){
                nameValuePairs.add(new BasicNameValuePair("isRoot",
                        "1"));
            }

            LogUtils.log("DeviceInfo", Build.MODEL + ":"
                    + Build.VERSION.RELEASE);

            String response = VagiHttpPost.sendMessageWithRetry("UserLoginWithCompany",
                    nameValuePairs);
            LogUtils.log("周日16：05",response);

            // An empty reply is treated as a network failure: the dialog is dismissed on the main
            // thread and MSG_LOGIN_FAIL carries the no-network text.
            if (response.isEmpty()) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                Message message = new Message();
                message.what = MSG_LOGIN_FAIL;
                Bundle bundle = new Bundle();
                bundle.putString("ERRORDESC", "登录失败！网络不通请稍后再试！");
                message.setData(bundle);
                handler.sendMessage(message);

            } else {

                // ActionResult parses the reply; ordinary success and AR_FIRST_LOGIN both take the
                // success branch, so a first login is handled like any other.
                ActionResult result = new ActionResult(response);
                if (result.isActionSucess() || result.getActionResult() == ActionResult.AR_FIRST_LOGIN) {
                    JSONObject json = result.getJsonObject();

                    // 重置未读公告数量
                    GlobalConfig.unreadAnnouncementCount = 0;
                    // CompanyToken, Name and Telephone from the reply replace the typed values in
                    // the bean, so the server's values are what get saved. All three are read
                    // before any is set, so if one is missing none is replaced.
                    try {
                        String companyToken = json.getString("CompanyToken");
                        String name = json.getString("Name");
                        String telephone = json.getString("Telephone");


                        m_loginUserBean.setCompanyToken(companyToken);
                        m_loginUserBean.setName(name);
                        m_loginUserBean.setTelephone(telephone);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }

                    // Credentials and the AutoLogin flag are saved before the profile is parsed,
                    // so they persist even if the parsing below fails.
                    TrayPreferencesUtil settings = TrayPreferencesUtil
                            .getInstance(LoginActivity.this);

                    settings.putString("UserName",
                            m_loginUserBean.getTelephone());
                    settings.putString("Password",
                            m_loginUserBean.getPasswordString());
                    settings.putString("CompanyToken",
                            m_loginUserBean.getCompanyToken());
                    settings.putBoolean("AutoLogin", true);
                    settings.putBoolean("messageNotify", true);
                    settings.putFloat("density", density);

                    // WorkWeek, Onduty, OffWork, UserID, Name, UserPic, Authority and CompanyID
                    // are required. A missing one throws JSONException, skips the rest of this
                    // block and sends BaseHandler.MSG_DATA_ERROR instead of MSG_LOGIN_OK, while
                    // preferences written before that point remain.
                    try {
                        JSONObject jsonObject = result.getJsonObject();

                        // Schedule values are written only when they differ from the stored ones.
                        // Onduty and OffWork are minutes after midnight, which is how
                        // configCheckAlarm reads them; for example, 540 is 09:00.
                        if (!settings.getString("workweek", "").equals(
                                jsonObject.getString("WorkWeek"))) {
                            settings.putString("workweek",
                                    jsonObject.getString("WorkWeek"));

                        }
                        if (settings.getInt("dutyTime", -1) != jsonObject
                                .getInt("Onduty")) {
                            settings.putInt("dutyTime",
                                    jsonObject.getInt("Onduty"));

                        }
                        if (settings.getInt("offTime", -1) != jsonObject
                                .getInt("OffWork")) {
                            settings.putInt("offTime",
                                    jsonObject.getInt("OffWork"));

                        }

                        String userId = jsonObject.getString("UserID");
                        String username = jsonObject.getString("Name");
                        String userPicUrlString = jsonObject
                                .getString("UserPic");

                        // CompanyName is optional. When it is absent the bean's company name is
                        // not set here, and the value saved under "CompanyName" below is built
                        // from whatever the bean holds.
                        if (jsonObject.has("CompanyName")) {
                            String companyName = jsonObject
                                    .getString("CompanyName");
                            m_loginUserBean.setCompanyNameString(companyName);
                        }

                        int auth = jsonObject.getInt("Authority");
                        String companyId = jsonObject.getString("CompanyID");

                        // IsUpload defaults to 0; only the value 1 starts UploadLogIntentService
                        // further down.
                        int isUpload = 0;
                        if (jsonObject.has("IsUpload")) {
                            isUpload = jsonObject.getInt("IsUpload");
                        }

                        if (jsonObject.has("Modules")) {
                            String modules = jsonObject.getString("Modules");
                            settings.putString("Modules", modules);
                        }

                        m_loginUserBean.setUserId(userId);
                        m_loginUserBean.setNickNameString(username);
                        m_loginUserBean.setName(username);
                        m_loginUserBean.setUserPicUrlString(userPicUrlString);

                        m_loginUserBean.setAuthority(auth);
                        m_loginUserBean.setCompanyID(companyId);
                        m_loginUserBean.setFirstLogin(false);
                        m_loginUserBean.setOnduty(jsonObject.getInt("Onduty"));
                        m_loginUserBean.setOffWork(jsonObject.getInt("OffWork"));
                        m_loginUserBean.setWorkWeek(jsonObject.getString("WorkWeek"));
                        if (jsonObject.has("isDepManager")) {
                            m_loginUserBean.setIsDepManager(jsonObject.getInt("isDepManager"));
                            settings.putInt("isDepManager", jsonObject.getInt("isDepManager"));
                        }
                        if (jsonObject.has("DepartmentId")) {
                            settings.putInt("DepartmentId", jsonObject.getInt("DepartmentId"));
                            m_loginUserBean.setDepartmentID(jsonObject.getInt("DepartmentId"));
                        }
                        // When the reply lacks isGuideMobileRead, the guide is recorded as unread
                        // (0) in both the preference and the bean.
                        if (jsonObject.has("isGuideMobileRead")) {
                            settings.putInt("isReadMobileOperationGuide", jsonObject.getInt("isGuideMobileRead"));
                            m_loginUserBean.setIsGuideMobileRead(jsonObject.getInt("isGuideMobileRead"));
                        } else {
                            settings.putInt("isReadMobileOperationGuide", 0);
                            m_loginUserBean.setIsGuideMobileRead(0);
                        }
                        if (jsonObject.has("SoftwareType")) {
                            settings.putInt("SoftwareType", jsonObject.getInt("SoftwareType"));
                            try {
                                int softWareType = jsonObject.getInt("SoftwareType");
                                m_loginUserBean.setSoftwareType(softWareType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if (jsonObject.has("CompanySoftwareType")) {
                            settings.putInt("CompanySoftwareType", jsonObject.getInt("CompanySoftwareType"));
                        }

                        if (jsonObject.has("CheckGroup")) {
                            settings.putString("CheckGroup", jsonObject.getString("CheckGroup"));

                        }

                        // The holiday list is stored as its JSON text, or as an empty string when
                        // it is absent or blank, so an old list is always overwritten at login.
                        if (jsonObject.has("companyHolidayList") && jsonObject.get("companyHolidayList") != null && !StringUtils.isStrEmpty(jsonObject.get("companyHolidayList").toString()) ) {
                            settings.putString("HolidayRecordList", jsonObject.get("companyHolidayList").toString());
                        } else {
                            settings.putString("HolidayRecordList", "");
                        }


                        //获取ID到TalkTalk平台上登录
                        if (jsonObject.has("teamTalkUserId")) {
                            // The IM user id. If it is present but not an int, -1 is saved and set
                            // on the bean; if it is absent, the previously saved value stays.
                            try {
                                int smartTalkId = jsonObject.getInt("teamTalkUserId");
                                settings.putInt("SmartTalkID", smartTalkId);
                                m_loginUserBean.setSmartTalkID(smartTalkId);
                            } catch (Exception e) {
                                e.printStackTrace();
                                settings.putInt("SmartTalkID", -1);
                                m_loginUserBean.setSmartTalkID(-1);

                            }
                        }
                        if (jsonObject.has("IsRegConfig")) {
                            settings.putInt("IsRegConfig", jsonObject.getInt("IsRegConfig"));
                        }
                        if (jsonObject.has("CompanyConfig")) {
                            settings.putString("CompanyConfig", jsonObject.getString("CompanyConfig"));
                        }
                        if (jsonObject.has("RoleAuthorityList")) {
                            settings.putString("RoleAuthorityList", jsonObject.getString("RoleAuthorityList"));
                        }

                        // LocationConfig is stored as received. When non-empty, it is parsed with
                        // Gson and the nested config's location interval becomes
                        // "GPSUploadInterval"; a null config or nested config leaves the previous
                        // interval.
                        if (jsonObject.has("LocationConfig")){
                            String locationConfigStr = jsonObject.getString("LocationConfig");
                            settings.putString("LocationConfig", locationConfigStr);

                            if(!StringUtils.isStrEmpty(locationConfigStr)) {

                                Gson gson = new Gson();
                                Type type = new TypeToken<LocationConfig>() {
                                }.getType();
                                LocationConfig locationConfig = gson.fromJson(locationConfigStr, type);


                                if (locationConfig != null) {
                                    LocationConfigLogPO locationConfigLogPO = locationConfig.getConfig();
                                    if (locationConfigLogPO != null) {
                                        settings.putInt("GPSUploadInterval", locationConfigLogPO.getLocInterval());
                                    }

                                }
                            }


                        }

                        // The bean becomes the app-wide user before MSG_LOGIN_OK is sent, because
                        // the handler reads its company ID for the IM login.
                        GlobalConfig.USERBEAN_INFO = m_loginUserBean;

                        settings.putInt("Authority", auth);

                        settings.putString("UserID", userId);
                        settings.putBoolean("IsLogined", true);

                        settings.putString("Name",
                                m_loginUserBean.getName() + "");
                        settings.putString("CompanyName",
                                m_loginUserBean.getCompanyNameString() + "");
                        GlobalConfig.userID = userId;

                        FileLog.writeLog(LoginActivity.this, "UserID:"+userId);

                        // SmartWorkService is stopped and then started with FromNativeLocation and
                        // SynServerTime set, so it restarts after the new user's preferences are
                        // written; QueryServerTimeIntentService then fetches the server time. A
                        // failure to start is logged and the login continues.
                        Intent intent = new Intent();
                        intent.setClass(LoginActivity.this,
                                SmartWorkService.class);
                        stopService(intent);
                        try {
                            intent.putExtra("FromNativeLocation", true);
                            intent.putExtra("SynServerTime", true);
                            startService(intent);
                            //获取服务器时间
                            Intent getServerTimeIntent = new Intent();
                            getServerTimeIntent.setClass(LoginActivity.this, QueryServerTimeIntentService.class);
                            startService(getServerTimeIntent);
                        }catch (Exception e){
                            e.printStackTrace();
                            FileLog.writeLog(LoginActivity.this, "startService" + e.toString());
                        }

                        // Two blocking requests follow. The custom form menu list is stored as
                        // returned when actionResult is "0", and then the company module list is
                        // scanned for icons missing from files/icons. Errors in either are logged
                        // and skipped, so neither can fail the login.
                        ArrayList<ModuleBean> needDownloadModules = new ArrayList<ModuleBean>();
                        boolean needDownload = false;

                        try {
                            String moduleResult = VagiHttpPost.sendMessage("queryCustomFormMenuList",
                                    new ArrayList<NameValuePair>());
                            if (!StringUtils.isStrEmpty(moduleResult)) {
                                try {
                                    JSONObject mJsonObject = new JSONObject(moduleResult);
                                    String actionResultS = mJsonObject.getString("actionResult");
                                    if ("0".equals(actionResultS)) {
                                        String moduleListStr = mJsonObject.getString("customFormMenuList");
                                        settings.putString("customFormMenuList", moduleListStr);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                        try {


                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<ModuleBean>>() {
                            }.getType();
                            String moduleResult = VagiHttpPost.sendMessage("queryCompanyModules",
                                    new ArrayList<NameValuePair>());
                            if (!StringUtils.isStrEmpty(moduleResult)) {

                                try {
                                    JSONObject mJsonObject = new JSONObject(moduleResult);
                                    String actionResultS = mJsonObject.getString("actionResult");
                                    if ("0".equals(actionResultS)) {
                                        String moduleListStr = mJsonObject.getString("modules");
                                        ArrayList<ModuleBean> moduleList = gson.fromJson(moduleListStr, type);

                                        if (moduleList != null) {
                                            ModuleBean tempModule = null;
                                            String icon = "";
                                            for (int i = 0; i < moduleList.size(); i++) {
                                                tempModule = moduleList.get(i);
                                                icon = tempModule.getIcon();
                                                if (StringUtils.isStrEmpty(icon)) {
                                                    continue;
                                                }
                                                File iconDir = new File(getFilesDir(), "icons");
                                                if (!iconDir.exists()) {
                                                    iconDir.mkdirs();
                                                }
                                                // The file name is the text after the last
                                                // separator, so "img/mod/clock.png" gives
                                                // "clock.png"; a path ending in a separator gives an
                                                // empty name and is skipped.
                                                icon = icon.substring(icon.lastIndexOf(File.separator) + 1);
                                                if (StringUtils.isStrEmpty(icon)) {
                                                    continue;
                                                }
                                                File file = new File(iconDir, icon);
                                                // A module needs downloading only when its icon file
                                                // is not yet in files/icons, so icons fetched on an
                                                // earlier login are not requested again.
                                                if (!file.exists()) {
                                                    needDownloadModules.add(tempModule);
                                                    needDownload = true;
                                                }
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Downloads share a 30-second budget, counted from here and checked after
                        // each icon. If 31 s have passed after the third icon, the rest are
                        // skipped; because their files are still missing, they are queued again on
                        // the next login.
                        long startDownTime = System.currentTimeMillis();
                        if (needDownload) {
                            ModuleBean tempModule = null;
                            String icon = "";
                            Bitmap bm = null;
                            try {
                                for (int i = 0; i < needDownloadModules.size(); i++) {
                                    tempModule = needDownloadModules.get(i);
                                    icon = tempModule.getIcon();
                                    if (!StringUtils.isStrEmpty(icon)) {
                                        icon = icon.substring(icon.lastIndexOf(File.separator) + 1);

                                        // Each downloaded bitmap is put in the memory cache under
                                        // its file name and saved to files/icons; a null bitmap is
                                        // skipped.
                                        bm = NetPic.returnBitMap(tempModule.getIcon());
                                        if (bm != null) {
                                            BitmapCacheUtils.getInstance().addBitmapToMemoryCache(icon, bm);
                                            File iconFile = new File(getFilesDir(), "icons");
                                            if (!iconFile.exists()) {
                                                iconFile.mkdirs();

                                            }

                                            BitmapUtils.saveIcon(bm, new File(iconFile, icon).getAbsolutePath());
                                        }
                                    }
                                    long endDownTime = System.currentTimeMillis();
                                    if (endDownTime - startDownTime > 30000) {
                                        LogUtils.log("break download icon" + endDownTime);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                        // The log upload service is started through the handler, so the start
                        // happens on the main thread.
                        if (isUpload == 1) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.setClass(LoginActivity.this,
                                            UploadLogIntentService.class);
                                    startService(intent);
                                }
                            });

                        }
                        // Print pictures: CompanyConfig's "printPictureUrl" is a comma-separated
                        // list of URLs, and "printPicObj" caches a JSON map from URL to Base64
                        // PNG. Cached entries whose URL is no longer listed are dropped, and
                        // listed URLs not yet cached are downloaded. Example: the list "u1,u2"
                        // with a cache holding u1 and u3 drops u3, downloads u2 and keeps u1. If
                        // CompanyConfig is not valid JSON, the JSONException ends the success path
                        // with MSG_DATA_ERROR.
                        String picObj = settings.getString("CompanyConfig","{}");
                        JSONObject jsonPicObj = new JSONObject(picObj);
                        if (jsonPicObj.optString("printPictureUrl", null)!=null){

                            List<String> picUrlList = Arrays.asList(jsonPicObj.getString("printPictureUrl").split(","));
                            String printPicObj = settings.getString("printPicObj","");
                            JSONObject printPicJsObj = null;
                            // Keys to drop are collected first and removed after the loop, so the
                            // map is not changed while its key iterator is in use.
                            if (!printPicObj.equals("")) {
                                 printPicJsObj = new JSONObject(printPicObj);
                                Iterator<String> iterator = printPicJsObj.keys();
                                List<String> keyList = new ArrayList<String>();
                                while (iterator.hasNext()){
                                    String key = iterator.next();
                                    if (!picUrlList.contains(key)){
                                        keyList.add(key);
                                    }
                                }
                                for (int i = 0; i < keyList.size(); i++) {
                                    printPicJsObj.remove(keyList.get(i));
                                }

                            }
                            else {
                                printPicJsObj = new JSONObject();
                            }
                               // Empty entries, as from "u1,,u2", and failed downloads are
                               // skipped; the map is saved even when nothing changed.
                               for (int i = 0; i < picUrlList.size(); i++) {
                                   if (!printPicJsObj.has(picUrlList.get(i)) && !picUrlList.get(i).equals("")) {
                                       Bitmap picture = NetPic.returnBitMap(picUrlList.get(i));
                                       if (picture != null) {
                                           ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                           // The bitmap is compressed as PNG, which ignores the
                                           // quality value of 100, and then encoded with
                                           // Base64.DEFAULT, which inserts line breaks into the
                                           // text.
                                           picture.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                           byte[] bMapArray = baos.toByteArray();
                                           String pictureBase64 = Base64.encodeToString(bMapArray, Base64.DEFAULT);
                                           printPicJsObj.put(picUrlList.get(i), pictureBase64);
                                       }
                                   }
                               }
                               settings.putString("printPicObj", printPicJsObj.toString());
                        }

                        // Role authority is reloaded after the new preferences are written, and
                        // only then is MSG_LOGIN_OK sent.
                        RoleAuthorityManger.getInstance();
                        RoleAuthorityManger.reloadRoleAuthority(LoginActivity.this);
                        Message message = new Message();
                        message.what = MSG_LOGIN_OK;
                        handler.sendMessage(message);

                    } catch (JSONException e) {
                        // A missing required field ends up here: the handler gets
                        // BaseHandler.MSG_DATA_ERROR, and the common tail below still dismisses
                        // the dialog and re-enables the button.
                        e.printStackTrace();
                        handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
                    }

                } else if (result.getActionResult() == ActionResult.RESULT_USER_IS_INACTIVE) {
                    // A disabled account gets its own toast on the main thread.
                    handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            CustomToast.makeText(
                                    LoginActivity.this,
                                    "此账号已被禁用", 1500).show();
                        }
                    });

                } else {
                    // Result codes map to messages. A wrong password gets the long multi-line
                    // text; an unknown account, an unknown company token or an account/password
                    // mismatch get MSG_LOGIN_FAIL texts; the device-binding results get their
                    // alerts; and 45, 43 and 77 map to expired use, trial user limit and low
                    // balance. Any other code is shown with its number, for example "登录失败！错误码：12".
                    int actionResultInt = result.getActionResult();
                    if (actionResultInt == ActionResult.RESULT_ACCOUNT_USER_PASSWORD_ERROR){
                        Message message = new Message();
                        message.what = MSG_LOGIN_FAIL_MULTI_LINE;
                        Bundle bundle = new Bundle();
                        bundle.putString("ERRORDESC", "登录失败，您的密码有误！如果忘记密码可以联系贵公司管理员给您重置密码哦，初始密码是123456。");
                        message.setData(bundle);
                        handler.sendMessage(message);

                    }else if (actionResultInt == ActionResult.RESULT_ACCOUNT_USER_ACCOUNT_NOT_EXIT)
                    {
                        Message message = new Message();
                        message.what = MSG_LOGIN_FAIL;
                        Bundle bundle = new Bundle();
                        bundle.putString("ERRORDESC", "登录失败，该个人账号不存在。");
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else if (actionResultInt == ActionResult.RESULT_ACCOUNT_COMPANY_TOKEN_NOT_EXIT)
                    {
                        Message message = new Message();
                        message.what = MSG_LOGIN_FAIL;
                        Bundle bundle = new Bundle();
                        bundle.putString("ERRORDESC", "登录失败，该企业账号不存在。");
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }else if (actionResultInt == ActionResult.RESULT_ACCOUNT_PASSWORD_ERROR)
                    {
                        Message message = new Message();
                        message.what = MSG_LOGIN_FAIL;
                        Bundle bundle = new Bundle();
                        bundle.putString("ERRORDESC", "登录失败，帐号或密码有误！");
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }else if (actionResultInt == ActionResult.RESULT_TOKEN_NOT_MATCH) {
                        Message message = new Message();
                        message.what = MSG_UNMATCH;
                        handler.sendMessage(message);
                    } else if (actionResultInt == ActionResult.RESULT_TOKEN_BIND_OTHER_DEVICE) {
                        Message message = new Message();
                        // errContent is optional for the device-binding result; without it,
                        // msg.obj stays null.
                        try {
                            JSONObject jsonObject = result.getJsonObject();
                            String errContent = jsonObject.getString("errContent");
                            message.obj = errContent;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        message.what = MSG_HAVEUSE;
                        handler.sendMessage(message);
                    } else if (actionResultInt == 45){
                        Message message = new Message();
                        message.what = MSG_OPEN_CALL;
                        handler.sendMessage(message);
                    }else if (actionResultInt == 43){
                        Message message = new Message();
                        message.what = MSG_OPEN_STRAFF;
                        handler.sendMessage(message);
                    }else if (actionResultInt == 77){
                        Message message = new Message();
                        message.what = MSG_TOTAL_POINT_NOT_ENOUGH;
                        handler.sendMessage(message);
                    } else if (actionResultInt == ActionResult.errNotAllowRootDeviceLogin){
                        Message message = new Message();
                        message.what = MSG_NOT_ALLOW_ROOT_DEVICE_LOGIN;
                        handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = MSG_LOGIN_FAIL;
                        Bundle bundle = new Bundle();
                        bundle.putString("ERRORDESC", "登录失败！错误码：" + result.getActionResult());
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }
                }
            }

            // Common tail for every path that reaches the end of run(): the dialog is dismissed
            // and MSG_ENABLE_LOGIN_BTN re-enables the button, after MSG_LOGIN_OK when the login
            // succeeded.
            if (dialog != null) {
                dialog.dismiss();
            }
            handler.sendEmptyMessage(MSG_ENABLE_LOGIN_BTN);
        }
    }

    /**
     * Fetches the current privacy policy version and URL and compares the version with
     * "PrivacyTermsVersion". A stored version at least as high as the server's opens
     * TabMainActivity, while no stored version (-1) or an older one opens PrivacyTermsActivity
     * with REQ_AGREE_PRIVACY_TERMS, whose result onActivityResult records. Example: stored 2 and
     * server 3 shows the terms; stored 3 goes straight on.
     */
    class CheckPrivacyTerms extends Thread{
        @Override
        public void run() {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            String result = VagiHttpPost.sendMessage("queryPrivacyPolicy",nameValuePairs);
            LogUtils.log("queryPrivacyPolicy : " + result);
            if (dialog != null) {
                dialog.dismiss();
            }
            if(result.isEmpty()){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast
                                .makeText(LoginActivity.this, "请求网络失败", 1500)
                                .show();
                    }
                });
            } else {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    String actionResult = jsonObject.getString("actionResult");
                    if(actionResult.equals("0")){
                        TrayPreferencesUtil settings = TrayPreferencesUtil
                                .getInstance(LoginActivity.this);
                        int privacyTermsVersion = settings.getInt("PrivacyTermsVersion",-1);

                        String privacyTermsVersionServerStr = jsonObject.getString("privacyPolicyVersions");
                        String privacyTermsUrl = jsonObject.getString("privacyPolicyUrl");
                        int privacyTermsVersionServer = Integer.parseInt(privacyTermsVersionServerStr);
                        if(privacyTermsVersion!= -1 && privacyTermsVersion >= privacyTermsVersionServer){
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this,
                                    TabMainActivity.class);
                            startActivity(intent);
                            loginButton.setEnabled(true);
                            LogUtils.log("LoginActivity start TabMainActivity");
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("privacyTermsUrl",privacyTermsUrl);
                            intent.putExtra("currentVersion",privacyTermsVersionServer);
                            intent.setClass(LoginActivity.this, PrivacyTermsActivity.class);
                            startActivityForResult(intent,REQ_AGREE_PRIVACY_TERMS);
                            loginButton.setEnabled(true);
                        }
                   } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                CustomToast
                                        .makeText(LoginActivity.this, "获取隐私条款失败", 1500)
                                        .show();
                            }
                        });

                   }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CustomToast
                                    .makeText(LoginActivity.this, "获取隐私条款出错", 1500)
                                    .show();
                        }
                    });
                }

            }


        }
    }

    /**
     * Sends a saved crash report to AddErrorReport on a worker thread. Only a successful
     * ActionResult clears "UncaughtException", so any other outcome keeps the report for the next
     * launch.
     */
    class UploadErrorThread extends Thread {
        private String m_errorString = null;

        public UploadErrorThread(String errorString) {
            m_errorString = errorString;
        }

        @Override
        public void run() {

            TrayPreferencesUtil settings = TrayPreferencesUtil
                    .getInstance(LoginActivity.this);
            StringBuffer strBuf = new StringBuffer();

            // Debug builds prefix the report with a marker line.
            if (LogUtils.isDebug) {
                strBuf.append("===developError\r\n");
            }

            try {
                // 获取当前version
                PackageInfo info = LoginActivity.this.getPackageManager()
                        .getPackageInfo(getPackageName(),
                                PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    String appVersionPre = (null == info.versionName) ? "null"
                            : info.versionName;
                    String appVersionSuf = "" + info.versionCode;
                    strBuf.append("VersionName:").append(appVersionPre)
                            .append("===VersionCode:").append(appVersionSuf);
                }
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

            // The report is the version line, then the saved UserID and Name with no separators
            // between these fields, a line break, and the crash text.
            strBuf.append("UserId=" + settings.getString("UserID", ""));
            strBuf.append("Name=" + settings.getString("Name", ""));
            strBuf.append("\r\n");
            strBuf.append(m_errorString);

            String content = strBuf.toString();

            // Reports over 9000 characters are cut to the first 9000 with "content too long"
            // appended, so a 12000-character report is sent as 9016 characters.
            try {
                if (content != null) {
                    if (content.length() > 9000) {
                        content = content.substring(0, 9000) + "content too long";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("OsType", "1"));
            nameValuePairs.add(new BasicNameValuePair("ClientVersion",
                    GlobalConfig.getAppVersion(LoginActivity.this)));

            nameValuePairs.add(new BasicNameValuePair("DeviceToken",
                    VAGIUUID.getDeviceToken(LoginActivity.this)));

            nameValuePairs.add(new BasicNameValuePair("Content", content));

            String response = VagiHttpPost.sendMessage("AddErrorReport",
                    nameValuePairs);

            if (!StringUtils.isStrEmpty(response)) {
                ActionResult result = new ActionResult(response);
                if (result.isActionSucess()) {
                    TrayPreferencesUtil.getInstance(LoginActivity.this)
                            .putString("UncaughtException", "");
                }
            }
        }
    }

    /**
     * Looks up the company's server for the company token through the central server. On success
     * it hands the "companyIp" object to the handler as MSG_GET_COMPANY_IP_SUCCESS; the handler
     * stores it and starts NewLoginThread.
     */
    class GetNewPortThread extends Thread {
        UserBean m_loginUserBean;

        public GetNewPortThread(UserBean user) {

            this.m_loginUserBean = user;
        }

        @Override
        public void run() {

            if (m_loginUserBean == null) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CustomToast.makeText(
                                LoginActivity.this,
                                "请输入登录信息",
                                1500).show();

                        handler.sendEmptyMessage(MSG_ENABLE_LOGIN_BTN);
                    }
                });

                return;
            }

            // The central query carries the single parameter "companyIp.companyToken"; the elapsed
            // time is logged together with the reply.
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("companyIp.companyToken",
                    m_loginUserBean.getCompanyToken()));
            long beginTime = System.currentTimeMillis();
            String result = VagiHttpPost.sendMessageToCentral("queryIpWithToken",
                    values);

            long endTime = System.currentTimeMillis();
            Log.e("queryIpWithToken", result + (endTime - beginTime));
            // An empty reply counts as a network error: a toast is shown, and the common tail then
            // re-enables the button.
            if (StringUtils.isStrEmpty(result)) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CustomToast.makeText(
                                LoginActivity.this,
                                "网络出错，请重新登录。",
                                1500).show();
                    }
                });


            } else {
                // This reply is parsed with ActionResult's "suc" variant, unlike the
                // company-server replies in NewLoginThread; a non-success result is reported as an
                // unknown company token.
                ActionResult actionResult = new ActionResult(result, "suc");
                if (actionResult.isActionSucess()) {

                    JSONObject jsonObject = actionResult.getJsonObject();
                    try {
                        JSONObject companyIp = jsonObject
                                .getJSONObject("companyIp");


                        Message message = new Message();
                        message.what = MSG_GET_COMPANY_IP_SUCCESS;
                        message.obj = companyIp;
                        handler.sendMessage(message);


                        // Returning skips the tail, so the dialog stays up and the button disabled
                        // while the handler parses the address and NewLoginThread runs; that
                        // thread's own tail ends the flow.
                        return;
                    } catch (JSONException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        handler.sendEmptyMessage(BaseHandler.MSG_GET_DATA_FAILED);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            CustomToast.makeText(LoginActivity.this,
                                    "登录失败，该企业账号不存在。",
                                    1500).show();
                        }
                    });
                }
            }

            // Reached after an empty reply, a failed lookup or a missing "companyIp"; the dialog
            // is closed and the button re-enabled.
            if (dialog != null) {
                dialog.dismiss();
            }
            handler.sendEmptyMessage(MSG_ENABLE_LOGIN_BTN);
        }
    }

    /**
     * Rebuilds the weekly check-in and check-out reminders from the stored schedule. It first
     * cancels the alarms it may have set before: the fourteen fixed CHECK_IN and CHECK_OUT codes
     * and the codes listed in "AlarmIdList". The schedule then comes from "CheckGroup" or, when
     * that is absent, from dutyTime, offTime and workweek (defaults 08:00, 17:00 and "1111111").
     * Each day marked '0' gets a check-in alarm five minutes before duty and a check-out alarm one
     * minute after work ends, and the new request codes are saved back to "AlarmIdList".
     */
    public void configCheckAlarm() {
        TrayPreferencesUtil settings = TrayPreferencesUtil
                .getInstance(LoginActivity.this);

        // Every PendingIntent here wraps the same intent for CheckNotificationReceiver, so they
        // differ only by request code, which together with the intent is what cancel matches on.
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this,
                CheckNotificationReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(LoginActivity.this,
                CHECK_IN_DAY_1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi2 = PendingIntent.getBroadcast(LoginActivity.this,
                CHECK_OUT_DAY_1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.cancel(pi);
        am.cancel(pi2);

        PendingIntent pi3 = PendingIntent.getBroadcast(LoginActivity.this,
                CHECK_IN_DAY_2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi4 = PendingIntent.getBroadcast(LoginActivity.this,
                CHECK_OUT_DAY_2, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.cancel(pi3);
        am.cancel(pi4);

        PendingIntent pi5 = PendingIntent.getBroadcast(LoginActivity.this,
                CHECK_IN_DAY_3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi6 = PendingIntent.getBroadcast(LoginActivity.this,
                CHECK_OUT_DAY_3, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.cancel(pi5);
        am.cancel(pi6);

        PendingIntent pi7 = PendingIntent.getBroadcast(LoginActivity.this,
                CHECK_IN_DAY_4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi8 = PendingIntent.getBroadcast(LoginActivity.this,
                CHECK_OUT_DAY_4, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.cancel(pi7);
        am.cancel(pi8);

        PendingIntent pi9 = PendingIntent.getBroadcast(LoginActivity.this,
                CHECK_IN_DAY_5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi10 = PendingIntent.getBroadcast(LoginActivity.this,
                CHECK_OUT_DAY_5, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.cancel(pi9);
        am.cancel(pi10);

        PendingIntent pi11 = PendingIntent.getBroadcast(LoginActivity.this,
                CHECK_IN_DAY_6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi12 = PendingIntent.getBroadcast(LoginActivity.this,
                CHECK_OUT_DAY_6, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.cancel(pi11);
        am.cancel(pi12);

        PendingIntent pi13 = PendingIntent.getBroadcast(LoginActivity.this,
                CHECK_IN_DAY_7, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pi14 = PendingIntent.getBroadcast(LoginActivity.this,
                CHECK_OUT_DAY_7, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        am.cancel(pi13);
        am.cancel(pi14);


        // The same Integer list type is used both to read and to write "AlarmIdList".
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<Integer>>() {
        }.getType();
        String alarmIdListStr = settings.getString("AlarmIdList", "");

        // Codes saved by the previous run are cancelled one by one; an empty string, or a list
        // that parses to null or empty, skips this step.
        if (!StringUtils.isStrEmpty(alarmIdListStr)) {
            List<Integer> alarmIdList = new ArrayList<Integer>();
            alarmIdList = gson.fromJson(alarmIdListStr, type);
            if (alarmIdList != null && alarmIdList.size() > 0) {
                for (int i = 0; i < alarmIdList.size(); i++) {
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(LoginActivity.this,
                            alarmIdList.get(i), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    am.cancel(pendingIntent);
                }
            }
        }

        String CheckGroupStr = settings.getString("CheckGroup", "");

        List<Integer> alarmIdList = new ArrayList<Integer>();
        // Request codes for new alarms start after 100000; each alarm adds 1 before use, so the
        // first gets 100001.
        int alarmRequestCode = 100000;
        List<HashMap> timeAndWeekList = new ArrayList<HashMap>();

        // Without a CheckGroup, the single schedule from the stored dutyTime, offTime and workweek
        // is used; the defaults apply only to keys that were never written.
        if (StringUtils.isStrEmpty(CheckGroupStr)) {

            int dutyTime = settings.getInt("dutyTime", 8 * 60);
            int offTime = settings.getInt("offTime", 17 * 60);
            String workweek = settings.getString("workweek", "1111111");
            HashMap hashMap = new HashMap();
            hashMap.put("dutyTime", dutyTime);
            hashMap.put("offTime", offTime);
            hashMap.put("workweek", workweek);
            timeAndWeekList.add(hashMap);
        } else {

            Type checkGroupType = new TypeToken<CheckGroup>() {
            }.getType();
            // CheckType 0 is a fixed schedule with one duty/off pair; 1 is flexible and gives one
            // entry per FlexibleCheckWorktime, all sharing the group's workweek. Any other type
            // adds nothing, so no alarms are set. A missing workweek is treated as "1111111".
            CheckGroup checkGroup = gson.fromJson(CheckGroupStr, checkGroupType);
            if (checkGroup != null) {
                String workweek = checkGroup.getWorkweek();
                if (StringUtils.isStrEmpty(workweek)) {
                    workweek = "1111111";
                }
                if (checkGroup.getCheckType().intValue() == 0) {
                    //固定时间

                    int dutyTime = checkGroup.getOnduty();
                    int offTime = checkGroup.getOffwork();

                    HashMap hashMap = new HashMap();
                    hashMap.put("dutyTime", dutyTime);
                    hashMap.put("offTime", offTime);
                    hashMap.put("workweek", workweek);
                    timeAndWeekList.add(hashMap);
                } else if (checkGroup.getCheckType().intValue() == 1) {
                    //弹性时间
                    List<FlexibleCheckWorktime> flexibleCheckWorktimeList = checkGroup.getFlexibleCheckWorktimes();
                    if (flexibleCheckWorktimeList != null && flexibleCheckWorktimeList.size() > 0) {
                        FlexibleCheckWorktime flexibleCheckWorktime = null;
                        for (int i = 0; i < flexibleCheckWorktimeList.size(); i++) {
                            flexibleCheckWorktime = flexibleCheckWorktimeList.get(i);
                            int dutyTime = flexibleCheckWorktime.getOnduty();
                            int offTime = flexibleCheckWorktime.getOffwork();
                            HashMap hashMap = new HashMap();
                            hashMap.put("dutyTime", dutyTime);
                            hashMap.put("offTime", offTime);
                            hashMap.put("workweek", workweek);
                            timeAndWeekList.add(hashMap);
                        }
                    }

                }
            }
        }

        if (timeAndWeekList.size() > 0) {
            HashMap hashMap = null;
            for (int i = 0; i < timeAndWeekList.size(); i++) {
                hashMap = timeAndWeekList.get(i);
                Integer dutyTimeObj = (Integer) hashMap.get("dutyTime");
                Integer offTimeObj = (Integer) hashMap.get("offTime");
                String workweek = (String) hashMap.get("workweek");
                int dutyTime = dutyTimeObj.intValue();
                int offTime = offTimeObj.intValue();
                // Worked times: dutyTime 540 gives a check-in at 535 minutes, which is 8 h 55 min;
                // offTime 1080 gives a check-out at 1081 minutes, which is 18 h 01 min.
                int checkInHour = (dutyTime - 5) / 60;
                int checkInMinute = (dutyTime - 5) % 60;
                int checkOutHour = (offTime + 1) / 60;
                int checkOutMinute = (offTime + 1) % 60;
                // workweek is read as bytes, one per day from day 1 at its first character; per
                // the comment below, a '0' means that day gets reminders. So "0000011" sets 10
                // alarms with codes 100001 to 100010, check-in then check-out for each day.
                byte[] weekDays = workweek.getBytes();
                // 每一位对应一天，'0' 表示当天需要提醒
                if (weekDays[0] == '0') {
                    // As passed here, setAlarm's last two arguments are the day number (1 to 7)
                    // and 0 for check-in or 1 for check-out. Each request code is recorded so that
                    // the next run can cancel it.
                    alarmRequestCode += 1;
                    CheckNotificationReceiver.setAlarm(LoginActivity.this, 2, checkInHour, checkInMinute, alarmRequestCode, 1, 0);
                    alarmIdList.add(alarmRequestCode);

                    alarmRequestCode += 1;
                    CheckNotificationReceiver.setAlarm(LoginActivity.this, 2, checkOutHour, checkOutMinute, alarmRequestCode, 1, 1);
                    alarmIdList.add(alarmRequestCode);
                }
                if (weekDays[1] == '0') {
                    alarmRequestCode += 1;
                    CheckNotificationReceiver.setAlarm(LoginActivity.this, 2, checkInHour, checkInMinute, alarmRequestCode, 2, 0);
                    alarmIdList.add(alarmRequestCode);

                    alarmRequestCode += 1;
                    CheckNotificationReceiver.setAlarm(LoginActivity.this, 2, checkOutHour, checkOutMinute, alarmRequestCode, 2, 1);
                    alarmIdList.add(alarmRequestCode);
                }
                if (weekDays[2] == '0') {
                    alarmRequestCode += 1;
                    CheckNotificationReceiver.setAlarm(LoginActivity.this, 2, checkInHour, checkInMinute, alarmRequestCode, 3, 0);
                    alarmIdList.add(alarmRequestCode);

                    alarmRequestCode += 1;
                    CheckNotificationReceiver.setAlarm(LoginActivity.this, 2, checkOutHour, checkOutMinute, alarmRequestCode, 3, 1);
                    alarmIdList.add(alarmRequestCode);
                }
                if (weekDays[3] == '0') {
                    alarmRequestCode += 1;
                    CheckNotificationReceiver.setAlarm(LoginActivity.this, 2, checkInHour, checkInMinute, alarmRequestCode, 4, 0);
                    alarmIdList.add(alarmRequestCode);

                    alarmRequestCode += 1;
                    CheckNotificationReceiver.setAlarm(LoginActivity.this, 2, checkOutHour, checkOutMinute, alarmRequestCode, 4, 1);
                    alarmIdList.add(alarmRequestCode);
                }
                if (weekDays[4] == '0') {
                    alarmRequestCode += 1;
                    CheckNotificationReceiver.setAlarm(LoginActivity.this, 2, checkInHour, checkInMinute, alarmRequestCode, 5, 0);
                    alarmIdList.add(alarmRequestCode);

                    alarmRequestCode += 1;
                    CheckNotificationReceiver.setAlarm(LoginActivity.this, 2, checkOutHour, checkOutMinute, alarmRequestCode, 5, 1);
                    alarmIdList.add(alarmRequestCode);

                }
                if (weekDays[5] == '0') {
                    alarmRequestCode += 1;
                    CheckNotificationReceiver.setAlarm(LoginActivity.this, 2, checkInHour, checkInMinute, alarmRequestCode, 6, 0);
                    alarmIdList.add(alarmRequestCode);

                    alarmRequestCode += 1;
                    CheckNotificationReceiver.setAlarm(LoginActivity.this, 2, checkOutHour, checkOutMinute, alarmRequestCode, 6, 1);
                    alarmIdList.add(alarmRequestCode);
                }
                if (weekDays[6] == '0') {
                    alarmRequestCode += 1;
                    CheckNotificationReceiver.setAlarm(LoginActivity.this, 2, checkInHour, checkInMinute, alarmRequestCode, 7, 0);
                    alarmIdList.add(alarmRequestCode);

                    alarmRequestCode += 1;
                    CheckNotificationReceiver.setAlarm(LoginActivity.this, 2, checkOutHour, checkOutMinute, alarmRequestCode, 7, 1);
                    alarmIdList.add(alarmRequestCode);
                }
            }
        }

        // The list is saved only when at least one alarm was set; if the new schedule sets none,
        // the stored list keeps the old codes, which have already been cancelled above.
        if (alarmIdList.size() > 0) {
            settings.putString("AlarmIdList", gson.toJson(alarmIdList, type));
        }
    }

    /**
     * Receives the IM service binding started in onCreate. onIMServiceConnected keeps the service
     * in imService for the MSG_LOGIN_OK branch, and an exception while checking the stored login
     * identity is only logged.
     */
    private IMServiceConnector imServiceConnector = new IMServiceConnector() {
        @Override
        public void onIMServiceConnected() {
            LogUtils.log("login#onIMServiceConnected");
            imService = imServiceConnector.getIMService();
            try {
                if (imService != null) {
                    IMLoginManager imLoginMgr = imService.getLoginManager();
                    LoginSp instance = imService.getLoginSp();
                    if (imLoginMgr != null && instance != null
                            && instance.getLoginIdentity() != null) {
                        return;
                    }
                }
            } catch (Exception ex) {
                LogUtils.log("loadIdentity failed");
            }
        }

        @Override
        public void onServiceDisconnected() {
        }
    };

    /**
     * EventBus delivers this on the main thread. A local or server IM login success sets
     * loginSuccess; auth and inner failures reach onLoginFailure only while loginSuccess is still
     * false.
     */
    public void onEventMainThread(LoginEvent event) {
        switch (event) {
            case LOCAL_LOGIN_SUCCESS:
            case LOGIN_OK:
                onLoginSuccess();
                break;
            case LOGIN_AUTH_FAILED:
            case LOGIN_INNER_FAILED:
                if(!loginSuccess) {
                    LogUtils.log("login#LoginEvent onLoginFailure");
                    onLoginFailure(event);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Message-server connection failures and address-request failures are passed on only before
     * the IM login has succeeded; other socket events are ignored.
     */
    public void onEventMainThread(SocketEvent event) {
        switch (event) {
            case CONNECT_MSG_SERVER_FAILED:
            case REQ_MSG_SERVER_ADDRS_FAILED:
                if(!loginSuccess) {
                    LogUtils.log("login#SocketEvent onSocketFailure");
                    onSocketFailure(event);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only records the success; no UI changes here.
     */
    private void onLoginSuccess() {
        LogUtils.log("login#onLoginSuccess");
        loginSuccess = true;
    }

    /**
     * Looks up the string resource that IMUIHelper gives for the event and logs it; nothing is
     * shown to the user.
     */
    private void onLoginFailure(LoginEvent event) {
        LogUtils.log("login#onLoginError -> errorCode:%s", event.name());
        String errorTip = getString(IMUIHelper.getLoginErrorTip(event));
        LogUtils.log("login#errorTip:%s", errorTip);
    }

    /**
     * Same as onLoginFailure, but with the socket error tip.
     */
    private void onSocketFailure(SocketEvent event) {
        LogUtils.log("login#onLoginError -> errorCode:%s,", event.name());
        String errorTip = getString(IMUIHelper.getSocketErrorTip(event));
        LogUtils.log("login#errorTip:%s", errorTip);
    }

    /**
     * SystemConfigSp is initialised again, this time with the activity as context, before the
     * default input method is read.
     */
    private void initSoftInputMethod() {
        SystemConfigSp.instance().init(this);
        currentInputMethod = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
    }

}
