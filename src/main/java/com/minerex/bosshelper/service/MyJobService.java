/*
 * Turns a scheduled job into a broadcast to AlarmTaskReceiver. onStartJob hands the JobParameters
 * to a Handler, and the handler marks the job finished and then sends the broadcast. onStopJob
 * drops any message still waiting, so a stopped job sends no broadcast.
 */
package com.minerex.bosshelper.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.meedoon.smartworker.jni.AlarmTaskReceiver;
import com.minerex.bosshelper.util.FileLog;
import com.minerex.bosshelper.util.LogUtils;

@TargetApi(21)
public class MyJobService extends JobService {
    /**
     * The Handler is bound to the looper of the thread that creates the service, so the job work
     * runs there after onStartJob returns.
     */
    private Handler handler= new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            FileLog.writeLog(getApplicationContext(),"MyJobService handleMessage");
            LogUtils.log("MyJobService handleMessage");
            JobParameters jobParameters=(JobParameters)msg.obj;
            // false asks the scheduler not to reschedule this run.
            jobFinished(jobParameters,false);
            Intent locationIntent =new Intent(getApplicationContext(), AlarmTaskReceiver.class);
            sendBroadcast(locationIntent);
            return false;
        }
    });

    @Override
    public boolean onStartJob(JobParameters params) {
        FileLog.writeLog(getApplicationContext(),"MyJobService onStartJob");
        LogUtils.log("MyJobService onStartJob");
        // The params travel in msg.obj so the handler can pass them to jobFinished.
        Message message=Message.obtain();
        message.obj=params;
        handler.sendMessage(message);

        return true;//需要jobFinished去销毁定时任务
    }



    @Override
    public boolean onStopJob(JobParameters params) {
        FileLog.writeLog(getApplicationContext(),"MyJobService onStopJob");
        LogUtils.log("MyJobService onStopJob");
        // Removing every pending message means jobFinished and the broadcast are not run after the
        // system has stopped the job.
        handler.removeCallbacksAndMessages(null);
        return false;//不需要重新执行
    }
}
