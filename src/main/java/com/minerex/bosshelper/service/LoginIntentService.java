/*
 * Re-logs the saved user in to the server and copies the returned profile into a UserBean, which
 * is published as GlobalConfig.USERBEAN_INFO, and into many TrayPreferences keys. After a
 * successful login it also fetches the custom form menu list and brings the Base64 print-picture
 * cache in "printPicObj" in line with the company config. It then reloads role authority,
 * broadcasts a module update, and downloads any missing module icons into files/icons within a
 * 30-second budget. Everything runs on the IntentService worker thread, so the blocking network
 * calls are made in sequence. Failures are logged and end that step or the whole run.
 */
package com.minerex.bosshelper.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.beans.LocationConfig;
import com.minerex.bosshelper.beans.LocationConfigLogPO;
import com.minerex.bosshelper.beans.ModuleBean;
import com.minerex.bosshelper.beans.UserBean;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.NetPic;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.util.ApkToolHelper;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginIntentService extends IntentService {
    /**
     * Tag passed to LogUtils for the failure messages in the login result branches.
     */
    private String TAG = LoginIntentService.class.getSimpleName();


    /**
     * IntentService uses the name for its worker thread.
     */
    public LoginIntentService(String name) {
        super(name);
    }

    /**
     * A public no-argument constructor lets the system create the service from the manifest; the
     * worker thread gets an empty name.
     */
    public LoginIntentService() {
        this("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(LoginIntentService.this);

        // A missing or empty UserID means nobody is logged in, so the run stops before any network
        // call.
        String userIDStr = settings.getString("UserID",null);
        if(userIDStr==null || userIDStr.length()<=0){
            FileLog.writeLog(LoginIntentService.this, "userIDStr == null Logoutee\r\n");
            return;
        }
            // The defaults are "", so these strings are not null here, and the length checks below
            // are what stop the run.
            String UserName = settings.getString("UserName", "");
            String Password = settings.getString("Password", "");
            String CompanyToken = settings.getString("CompanyToken", "");

            if ((UserName == null || UserName.length() == 0)) {
                FileLog.writeLog(LoginIntentService.this, "service UserName == null || UserName.length() == 0\r\n");
                return;
            }
            if ((Password == null || Password.length() == 0)) {
                FileLog.writeLog(LoginIntentService.this, "service UserName == null || UserName.length() == 0\r\n");
                return;
            }
            // Form fields for UserLoginWithCompany, in the order they are sent.
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("Telephone", UserName));
            // Only the MD5 hash of the password is sent; the stored plain value is still copied
            // into the UserBean below.
            String PwpasswordMD5 = MD5.getMD5(Password);
            params1.add(new BasicNameValuePair("Password", PwpasswordMD5));
            params1.add(new BasicNameValuePair("OSType", "1"));
            String strClientVersion = GlobalConfig.getAppVersion(LoginIntentService.this);
            params1.add(new BasicNameValuePair("ClientVersion", strClientVersion));
            params1.add(new BasicNameValuePair("DeviceToken", VAGIUUID.getDeviceToken(LoginIntentService.this)));
            params1.add(new BasicNameValuePair("CompanyToken", CompanyToken));

            // DeviceInfo is a density prefix followed by the collected device details. For
            // example, density 3.0 gives "Android:xxh", 2.0 gives "Android:xh", and 1.5 or an
            // unset value (0) gives "Android:h".
            StringBuffer sb = new StringBuffer();
            // collectDeviceInfo runs before anything is appended, so if it throws an Exception or
            // an Error, DeviceInfo is sent empty and the login still goes ahead.
            try {
                String sDeviceInfo = ApkToolHelper.collectDeviceInfo(LoginIntentService.this);
                    float Density = settings.getFloat("density", 0);
                    if (Density > 2) {
                        sb.append("Android:xxh");
                    } else if (Density > 1.5) {
                        sb.append("Android:xh");
                    } else {
                        sb.append("Android:h");
                    }
                    FileLog.writeLog(LoginIntentService.this, "LoginService density：" + Density);
                    sb.append(sDeviceInfo);
                    LogUtils.log("DeviceInfo:" + sb.toString());
            }catch (Exception e) {
                e.printStackTrace();
            }catch (Error e){
                e.printStackTrace();
            }
            params1.add(new BasicNameValuePair("DeviceInfo", sb.toString()));


            String urlString = "UserLoginWithCompany";
            // An empty response is treated as a network error, and no stored setting changes.
            String responseString = VagiHttpPost.sendMessageWithRetry(urlString, params1);
            LogUtils.log("LoginNowThread responseString" + responseString);
            if (responseString.isEmpty()) {
                LogUtils.log(TAG, "Login service error:network error.");
                FileLog.writeLog(LoginIntentService.this, "service Login network error.\r\n");
            } else {
                ActionResult result = new ActionResult(responseString);
                // The first-login result is handled exactly like a success.
                if (result.isActionSucess() || result.getActionResult() == ActionResult.AR_FIRST_LOGIN) {
                    UserBean userbean = new UserBean();
                    JSONObject jsonObject = result.getJsonObject();
                    // A missing or mistyped required field throws JSONException to the handler at
                    // the end of this block, which skips all later steps; settings written before
                    // the throw stay written.
                    try {
                        String UserID = jsonObject.getString("UserID");
                        String Name = jsonObject.getString("Name");
                        String Telephone = jsonObject.getString("Telephone");
                        String CompanyToken1 = jsonObject.getString("CompanyToken");
                        String UserPic = jsonObject.getString("UserPic");
                        String CompanyName = jsonObject.getString("CompanyName");
                        int Authority = jsonObject.getInt("Authority");
                        // The nickname is read from the same "Name" key as the name.
                        String NickName = jsonObject.getString("Name");
                        String CompanyID = jsonObject.getString("CompanyID");
                        userbean.setUserId(UserID);
                        userbean.setPasswordString(Password);
                        userbean.setTelephone(Telephone);
                        userbean.setNickNameString(NickName);
                        userbean.setName(Name);
                        userbean.setCompanyToken(CompanyToken1);
                        userbean.setUserPicUrlString(UserPic);
                        userbean.setCompanyNameString(CompanyName);
                        userbean.setAuthority(Authority);
                        userbean.setCompanyID(CompanyID);
                        userbean.setOnduty(jsonObject.getInt("Onduty"));
                        userbean.setOffWork(jsonObject.getInt("OffWork"));
                        userbean.setWorkWeek(jsonObject.getString("WorkWeek"));
                        // The bean is published globally before the optional fields below are set
                        // on it, so readers may briefly see it incomplete.
                        GlobalConfig.USERBEAN_INFO = userbean;
                        // Period is the default upload interval; a LocationConfig with a config
                        // entry overwrites it further down.
                        settings.putInt("GPSUploadInterval", jsonObject.getInt("Period"));

                        // The value is written only when it changed; the "" and -1 defaults make
                        // sure the first login writes it.
                        String st = settings.getString("workweek", "");
                        if (!st.equals(jsonObject.getString("WorkWeek"))) {
                            settings.putString("workweek", jsonObject.getString("WorkWeek"));
                        }
                        int dutyTime = settings.getInt("dutyTime", -1);
                        if (dutyTime != jsonObject.getInt("Onduty")) {
                            settings.putInt("dutyTime", jsonObject.getInt("Onduty"));
                        }
                        int offTime = settings.getInt("offTime", -1);
                        if (offTime != jsonObject.getInt("OffWork")) {
                            settings.putInt("offTime", jsonObject.getInt("OffWork"));
                        }
                        // Optional keys are written only when present, so an absent key leaves the
                        // previous login's value. isReadMobileOperationGuide and HolidayRecordList
                        // are the exceptions: they reset to 0 and "".
                        if (jsonObject.has("isDepManager")) {
                            userbean.setIsDepManager(jsonObject.getInt("isDepManager"));
                            settings.putInt("isDepManager", jsonObject.getInt("isDepManager"));
                        }
                        if (jsonObject.has("DepartmentId")) {
                            settings.putInt("DepartmentId", jsonObject.getInt("DepartmentId"));
                            userbean.setDepartmentID(jsonObject.getInt("DepartmentId"));
                        }
                        if (jsonObject.has("isGuideMobileRead")) {
                            settings.putInt("isReadMobileOperationGuide", jsonObject.getInt("isGuideMobileRead"));
                            userbean.setIsGuideMobileRead(jsonObject.getInt("isGuideMobileRead"));
                        } else {
                            settings.putInt("isReadMobileOperationGuide", 0);
                            userbean.setIsGuideMobileRead(0);
                        }
                        if (jsonObject.has("SoftwareType")) {
                            settings.putInt("SoftwareType", jsonObject.getInt("SoftwareType"));
                            // Only the bean setter is guarded; the getInt on the line above
                            // already throws JSONException to the outer handler if the value is
                            // not a number.
                            try {
                                userbean.setSoftwareType(jsonObject.getInt("SoftwareType"));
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

                        // The holiday list is kept as raw JSON text, and an empty list clears the
                        // stored value.
                        if (jsonObject.has("companyHolidayList") && jsonObject.get("companyHolidayList") != null
                                && !StringUtils.isStrEmpty(jsonObject.get("companyHolidayList").toString())) {
                            String holidayRecordList = jsonObject.get("companyHolidayList").toString();
                            settings.putString("HolidayRecordList", holidayRecordList);
                        } else {
                            settings.putString("HolidayRecordList", "");
                        }

                        if (jsonObject.has("teamTalkUserId")) {
                            // A teamTalkUserId that is not an int is stored as -1 in both settings
                            // and the bean instead of failing the login.
                            try {
                                int smartTalkId = jsonObject.getInt("teamTalkUserId");
                                settings.putInt("SmartTalkID", smartTalkId);
                                userbean.setSmartTalkID(smartTalkId);

                            } catch (Exception e) {
                                e.printStackTrace();
                                settings.putInt("SmartTalkID", -1);
                                userbean.setSmartTalkID(-1);
                            }
                        }


                        settings.putInt("Authority", Authority);
                        settings.putString("UserID", UserID);
                        // IsLogined is set only after every required field has parsed.
                        settings.putBoolean("IsLogined", true);
                        // Appending "" stores a null name as the text "null" rather than null.
                        settings.putString("Name", userbean.getName() + "");
                        settings.putString("CompanyName", userbean.getCompanyNameString() + "");

                        if (jsonObject.has("Modules")) {
                            String modules = jsonObject.getString("Modules");
                            settings.putString("Modules", modules);
                        }

                        if (jsonObject.has("CompanyConfig")) {
                            String companyConfigStr = jsonObject.getString("CompanyConfig");
                            settings.putString("CompanyConfig", companyConfigStr);
                        }

                        if (jsonObject.has("RoleAuthorityList")) {
                            String RoleAuthorityList = jsonObject.getString("RoleAuthorityList");
                            settings.putString("RoleAuthorityList", RoleAuthorityList);
                        }


                        //配置GPSInterval
                        if (jsonObject.has("LocationConfig")) {
                            // The raw text is stored even when empty. A parsed config with a
                            // non-null config entry overrides GPSUploadInterval with its
                            // LocInterval.
                            String locationConfigStr = jsonObject.getString("LocationConfig");
                            settings.putString("LocationConfig", locationConfigStr);
                            if (!StringUtils.isStrEmpty(locationConfigStr)) {
                                Type type = new TypeToken<LocationConfig>() {
                                }.getType();
                                Gson gson = new Gson();
                                LocationConfig locationConfig = gson.fromJson(locationConfigStr, type);
                                if (locationConfig != null) {
                                    LocationConfigLogPO configLogPO = locationConfig.getConfig();
                                    if (configLogPO != null) {
                                        settings.putInt("GPSUploadInterval", configLogPO.getLocInterval());
                                    }
                                }
                            }
                        }

                        try {
                            // The menu fetch has its own catch, so a failure keeps the previously
                            // stored list and the login work goes on. An actionResult of "0" is
                            // the only case that stores a new list.
                            String modulesResult = VagiHttpPost.sendMessage("queryCustomFormMenuList", new ArrayList<NameValuePair>());
                            if (!StringUtils.isStrEmpty(modulesResult)) {
                                try {
                                    JSONObject jsObject = new JSONObject(modulesResult);
                                    String ar = jsObject.getString("actionResult");
                                    if ("0".equals(ar)) {
                                        settings.putString("customFormMenuList", jsObject.getString("customFormMenuList"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // without a company config or its printPictureUrl, only the print pictures are skipped
                        JSONObject companyConfig = new JSONObject(settings.getString("CompanyConfig", "{}"));
                        if(companyConfig.optString("printPictureUrl", null) != null){
                            // The config value is a comma-separated list of URLs; "a.png,b.png"
                            // yields two entries, and empty entries are skipped in the download
                            // loop.
                            List picList = Arrays.asList(companyConfig.getString("printPictureUrl").split(","));
                            String picObjString = settings.getString("printPicObj", "");
                            JSONObject picObj;
                            // picObj maps each picture URL to its Base64 PNG. Cached keys no
                            // longer in the list are collected first and then removed, because
                            // removing during the keys() iteration would break the iterator.
                            if(!picObjString.equals("")) {
                                picObj = new JSONObject(picObjString);

                                Iterator<String> keys = picObj.keys();
                                ArrayList rmList = new ArrayList();
                                while (keys.hasNext()) {
                                    String currentKey = keys.next();
                                    if (!picList.contains(currentKey)) {
                                        rmList.add(currentKey);
                                    }
                                }
                                for (int i = 0; i < rmList.size(); i++) {
                                    picObj.remove((String) rmList.get(i));
                                }
                            }else{
                                picObj = new JSONObject();
                            }
                            for(int i=0; i< picList.size(); i++){
                                // Only URLs that are not cached yet are downloaded. A failed
                                // download leaves its key absent, so it is tried again on the next
                                // login.
                                if((!picObj.has((String) picList.get(i))) &&(!((String)picList.get(i)).equals(""))){
                                    Bitmap bitmap = NetPic.returnBitMap(picList.get(i).toString());
                                    if(bitmap != null){
                                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                        // PNG is lossless, so the quality argument has no effect;
                                        // Base64.DEFAULT inserts line breaks into the stored text.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                                        String temp = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
                                        picObj.put((String) picList.get(i), temp);
                                    }
                                }
                            }

                            // The object is saved even when nothing was added or removed.
                            settings.putString("printPicObj", picObj.toString());
                        }


                        //重新加载业务权限信息
                        RoleAuthorityManger.getInstance();
                        // This runs after RoleAuthorityList and Modules have been stored in
                        // settings.
                        RoleAuthorityManger.reloadRoleAuthority(LoginIntentService.this);
                        //通知模块更新
                        sendBroadcast(new Intent("com.minerex.moduleupdate"));
                        // Icon handling has two phases: first collect modules whose icon file is
                        // missing, then download only those.
                        List<ModuleBean> updateModuleList = new ArrayList<>();
                        boolean needDownload = false;
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<ModuleBean>>() {
                            }.getType();
                            String modulesResult = VagiHttpPost.sendMessage("queryCompanyModules", new ArrayList<NameValuePair>());
                            if (!StringUtils.isStrEmpty(modulesResult)) {
                                try {
                                    JSONObject jsObject = new JSONObject(modulesResult);
                                    String ar = jsObject.getString("actionResult");
                                    if ("0".equals(ar)) {
                                        String jsModules = jsObject.getString("modules");
                                        ArrayList<ModuleBean> moduleArr = gson.fromJson(jsModules, type);
                                        if (moduleArr != null) {
                                            for (int i = 0; i < moduleArr.size(); i++) {
                                                ModuleBean module = moduleArr.get(i);
                                                String iconUrl = module.getIcon();
                                                if (!StringUtils.isStrEmpty(iconUrl)) {
                                                    File iconPath = new File(LoginIntentService.this.getFilesDir(), "icons");
                                                    if (!iconPath.exists()) {
                                                        iconPath.mkdirs();
                                                    }
                                                    //搜索系统目录下的图标文件是否存在
                                                    String fileName = iconUrl.substring(iconUrl.lastIndexOf(File.separator) + 1);
                                                    if (!StringUtils.isStrEmpty(fileName)) {
                                                        File f = new File(iconPath, fileName);
                                                        if (!f.exists()) {
                                                            updateModuleList.add(module);
                                                            needDownload = true;
                                                        }
                                                    }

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

                        // Start of the download time budget, measured across all icons.
                        long oldTime = System.currentTimeMillis();
                        if (needDownload) {
                            try {
                                for (int i = 0; i < updateModuleList.size(); i++) {
                                    ModuleBean module = updateModuleList.get(i);
                                    String iconUrl = module.getIcon();
                                    if (!StringUtils.isStrEmpty(iconUrl)) {
                                        String fileName = iconUrl.substring(iconUrl.lastIndexOf(File.separator) + 1);
                                        //通过网络下载到内存中
                                        Bitmap iconBitmap = NetPic.returnBitMap(module.getIcon());
                                        if (iconBitmap != null) {
                                            //写入缓存
                                            BitmapCacheUtils.getInstance().addBitmapToMemoryCache(fileName, iconBitmap);
                                            //写入磁盘
                                            File iconPath = new File(LoginIntentService.this.getFilesDir(), "icons");
                                            if (!iconPath.exists()) {
                                                iconPath.mkdirs();
                                            }
                                            // The icon is saved under the same name that the
                                            // existence check looks for, so the next login skips
                                            // it.
                                            BitmapUtils.saveIcon(iconBitmap, (new File(iconPath, fileName)).getAbsolutePath());
                                        }
                                    }
                                    //限制下载时长
                                    long needTime = System.currentTimeMillis() - oldTime;
                                    // The budget is checked only after each icon finishes, so one
                                    // slow download can run past 30 s; the icons left over are
                                    // fetched on a later login.
                                    if (needTime > 30 * 1000) {//30s
                                        LogUtils.log("break download icon" + System.currentTimeMillis());
                                        break;
                                    }
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors from the profile, the optional fields or the print-picture
                        // config end the run here.
                        e.printStackTrace();
                        FileLog.writeLog(LoginIntentService.this, "service Login JSON Error\r\n");
                    }
                } else {
                    // The wrong user or password and other server errors only write different log
                    // lines; the stored credentials are kept.
                    int actionresult = result.getActionResult();
                    if (actionresult == ActionResult.AR_E_USERPASSERRROR) {
                        LogUtils.log(TAG, "Login service error:username or password error.");
                        FileLog.writeLog(LoginIntentService.this, "uploadAfterLogin login AR_E_USERPASSERRROR\r\n");
                    } else {
                        LogUtils.log(TAG, "Login service error:server return error.");
                        FileLog.writeLog(LoginIntentService.this, "uploadAfterLogin Login service error:server return error. ActionResult = " + actionresult + " ; \r\n");
                    }
                }
            }
    }


}
