/*
 * Intent service that logs the request and uploads the log file on its worker thread, once per
 * intent it receives.
 */
package com.minerex.bosshelper.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.minerex.bosshelper.util.FileLog;
import com.minerex.bosshelper.util.LogUtils;

public class UploadLogIntentService extends IntentService{

    public UploadLogIntentService() {
        this("");
    }

    public UploadLogIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        LogUtils.log("onHandleIntent upload log");
        FileLog.uploadLogFile();
    }
}
