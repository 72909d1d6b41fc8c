/*
 * Work-manager job that logs a line, sends an explicit broadcast to AlarmTaskReceiver and then
 * enqueues a new one-off request for itself one minute later. This way the broadcast keeps
 * recurring for as long as each run completes. It always reports success.
 */
package com.minerex.bosshelper.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Result;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.meedoon.smartworker.jni.AlarmTaskReceiver;
import com.minerex.bosshelper.util.FileLog;

import java.util.concurrent.TimeUnit;

public class StartServiceWorker extends Worker{

    private Context context;

    public StartServiceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {

        FileLog.writeLog(context, "StartServiceWorker ======");
        Intent i = new Intent();
        i.setClass(context, AlarmTaskReceiver.class);
        context.sendBroadcast(i);

        // Every constraint is explicitly false, so the next run is not held back by charging,
        // battery, storage or, from API 23 on, device idle state.
        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiresCharging(false)
                .setRequiresBatteryNotLow(false)
                .setRequiresStorageNotLow(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            builder.setRequiresDeviceIdle(false);
        }

        Constraints constraints = builder.build();
        OneTimeWorkRequest.Builder builder2 = new OneTimeWorkRequest.Builder(StartServiceWorker.class);
        builder2.setInitialDelay(1L, TimeUnit.MINUTES);
        OneTimeWorkRequest request = builder2
                .setConstraints(constraints)
                .build();

        // Nothing here enqueues by name or replaces existing work, so each doWork call adds one
        // more request to the chain.
        WorkManager.getInstance().enqueue(request);

        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }
}
