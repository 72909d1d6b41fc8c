/*
 * Runs runtime permission checks for one activity. startCheck passes each listed permission
 * through checkSinglePermission, which chooses its check by the app's target SDK, records the
 * missing ones and asks the system for them under flagVal. The answer arrives later in the
 * activity's permission callback with that request code. The caller can then read
 * getCurrentNoAuthorityList, turn it into a message with getNoAuthorityTip and show the settings
 * hint with showHint.
 */
package com.minerex.bosshelper.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Checks one set of permissions for an activity and requests the missing ones, with flagVal as the
 * request code. Each startCheck refills currentNoAuthorityList with the permissions still missing.
 */
public class CheckPermissionUtils {
    private Activity currentActivity;
    private String [] permissionsList;
    private int flagVal;
    /**
     * Refilled by startCheck on API 23 and above; below that it keeps whatever it held, which
     * starts out empty.
     */
    private ArrayList<String> currentNoAuthorityList = new ArrayList<String>();

    /**
     * getNoAuthorityTip adds these group arrays in declaration order, so group j's name is
     * tipList[j].
     */
    private String [] calendarList  = {Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR};
    private String [] cameraList  = {Manifest.permission.CAMERA};
    private String [] contactsList  = {Manifest.permission.READ_CONTACTS,Manifest.permission.WRITE_CONTACTS,Manifest.permission.GET_ACCOUNTS};
    private String [] locationList  = {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
    private String [] microphoneList  = {Manifest.permission.RECORD_AUDIO};
    private String [] phoneList  = {Manifest.permission.READ_PHONE_STATE,Manifest.permission.CALL_PHONE,Manifest.permission.READ_CALL_LOG,Manifest.permission.WRITE_CALL_LOG,Manifest.permission.ADD_VOICEMAIL,Manifest.permission.USE_SIP,Manifest.permission.PROCESS_OUTGOING_CALLS};
    private String [] sensorsList  = {Manifest.permission.BODY_SENSORS};
    private String [] smsList  = {Manifest.permission.SEND_SMS,Manifest.permission.RECEIVE_SMS,Manifest.permission.READ_SMS,Manifest.permission.RECEIVE_WAP_PUSH,Manifest.permission.RECEIVE_MMS};
    private String [] storageList  = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Group names in the same order as the arrays above, calendar through storage.
     */
    private String [] tipList = {"日历权限" ,"相机权限" , "联系人权限" ,"定位权限" ,"录音权限"
    ,"电话状态权限" ,"传感器权限" ,"短信权限" ,"存储权限"};

    public CheckPermissionUtils(Activity currentActivity, String [] permissionsList, int flagVal) {
        this.currentActivity = currentActivity;
        this.permissionsList = permissionsList;
        this.flagVal = flagVal;
    }

    /**
     * 启动权限检查
     * @return
     * 0 - 没有权限 ； 1 - 权限已获取
     */
    public int startCheck(){
        // Below API 23 permissions are granted at install, so 1 is returned without checking
        // anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList permissionList = new ArrayList();
            currentNoAuthorityList.clear();
            for (int i = 0; i < permissionsList.length; i++) {
                if(!CheckPermissionUtils.checkSinglePermission(currentActivity,permissionsList[i])){
                    permissionList.add(permissionsList[i]);
                    currentNoAuthorityList.add(permissionsList[i]);
                }
            }
            if (permissionList.isEmpty()) {//权限开启
                return 1;
            } else {//请求权限
                String[] permissions = (String[]) permissionList.toArray(new String[permissionList.size()]);
                // The request is asynchronous: 0 means the system prompt was started, and the
                // result will reach the activity with request code flagVal.
                ActivityCompat.requestPermissions(currentActivity, permissions, flagVal);
                return 0;
            }
        } else {//小于23直接允许
            return 1;
        }
    }

    /**
     * Apps targeting 23 or later use the plain granted check. Older targets go through
     * PermissionChecker, which also looks at app-op state, so a permission the user turned off in
     * settings counts as missing.
     */
    public static boolean checkSinglePermission(Activity context,String permissionName){
        int target = getTargetSdkVersion(context);
        boolean granted;
        if(target>=Build.VERSION_CODES.M){
            granted = (ContextCompat.checkSelfPermission(context,
                    permissionName) == PackageManager.PERMISSION_GRANTED);
        }else{
            granted = (PermissionChecker.checkSelfPermission(context,
                    permissionName) == PackageManager.PERMISSION_GRANTED);
        }
        return granted;
    }


    /**
     * Returns 0 if the application info can't be read, which sends checkSinglePermission to the
     * PermissionChecker branch.
     */
    public static int getTargetSdkVersion(Activity context){
        int target = 0;
        try{
            target = context.getApplicationInfo().targetSdkVersion;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return  target;
    }

    public void showHint(){
        new AlertDialog.Builder(currentActivity)
                .setTitle("授权失败")
                .setMessage("请点击“设置”-“权限”-打开所需权限")
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * Returns the field itself, so a later startCheck changes the list a caller already holds.
     */
    public ArrayList<String> getCurrentNoAuthorityList(){
        return currentNoAuthorityList;
    }

    /**
     * Returns an empty string for a null or empty list. Each permission maps to the first group
     * that contains it, and the map collapses duplicates, so missing READ and WRITE_CALENDAR yield
     * a single calendar name. Names are joined in HashMap iteration order, not group order.
     */
    public String getNoAuthorityTip(ArrayList<String> permissions){
        String result = "";
        if(permissions!=null && permissions.size()>0){
            ArrayList<String[]> permissionList = new ArrayList<String[]>();
            permissionList.add(calendarList);
            permissionList.add(cameraList);
            permissionList.add(contactsList);
            permissionList.add(locationList);
            permissionList.add(microphoneList);
            permissionList.add(phoneList);
            permissionList.add(sensorsList);
            permissionList.add(smsList);
            permissionList.add(storageList);
            HashMap<String ,Integer> tipMap = new HashMap<>(); //提示语对应缺少权限的集合
            for(int i=0;i<permissions.size();i++){
                String permissionUint = permissions.get(i);
                for(int j=0;j<permissionList.size();j++){
                    String []list =  permissionList.get(j);
                    boolean match = false;
                    for(int k=0;k<list.length;k++){
                        if(list[k].equals(permissionUint)){
                            match = true;
                            break;
                        }
                    }
                    if(match){ //设置缺少的权限
                        tipMap.put(tipList[j],1);
                        break;
                    }
                }
            }

            if(tipMap.size()>0){
                StringBuilder tipBuild = new StringBuilder();
                Set<Map.Entry<String, Integer>> entrySet = tipMap.entrySet();
                for(Map.Entry<String, Integer> entry : entrySet) {
                    String tipName = entry.getKey();
                    if(tipBuild.length() > 0){
                        tipName = "、"+tipName;
                    }
                    tipBuild.append(tipName);
                }
                result = "未获取到"+tipBuild.toString();
            }else{
                // Permissions outside all nine groups still produce this generic
                // missing-permission text.
                result = "未获取到相应权限";
            }
        }

        return result;
    }
}
