/*
 * Asks the server for its current time in seconds and stores the offset from local time as
 * "TimeDiff". It then broadcasts "com.smartwork.timediff" so listeners can pick up the new value.
 * Every failure is caught and logged, and nothing is stored in that case.
 */
package com.minerex.bosshelper.service;

import android.app.IntentService;
import android.content.Intent;

import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.util.TrayPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class QueryServerTimeIntentService extends IntentService {
    public QueryServerTimeIntentService() {
        this("");
    }
    public QueryServerTimeIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //query the current time from server
        try {
            TrayPreferencesUtil settings = TrayPreferencesUtil.getInstance(QueryServerTimeIntentService.this);
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            // An empty response skips the update and keeps the old TimeDiff.
            String jsonstr = VagiHttpPost.sendMessage("queryTimeStamp", params1);
            if (!jsonstr.isEmpty()) {
                ActionResult result = new ActionResult(jsonstr,"");
                if (result.isActionSucess()) {
                    try {
                        JSONObject jsonObject = result.getJsonObject();
                        int currentTime = jsonObject.getInt("currentTime");//秒
                        // The offset is server time minus local time; a server time of 1000 with a
                        // local time of 990 stores 10.
                        int newTimeDiff = currentTime - TimerTool.GetTimeStamp();
                        TimerTool.ConverTimeStamp(currentTime);
                        settings.putInt("TimeDiff", newTimeDiff);

                        // The broadcast is sent after TimeDiff is saved, so receivers read the new
                        // value.
                        sendBroadcast(new Intent("com.smartwork.timediff"));
                    }catch ( Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
