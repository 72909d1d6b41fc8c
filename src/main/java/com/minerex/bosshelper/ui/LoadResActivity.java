package com.minerex.bosshelper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.util.CustomApplication;
import com.minerex.bosshelper.util.StringUtils;

/**
 * Waiting screen of the ":mini" process. CustomApplication starts it while the main process waits
 * for the secondary dex files to be optimised: this screen installs MultiDex, then records the
 * digest with CustomApplication.installFinish, which ends the main process's wait. After a crash
 * CustomApplication starts it with a cleared task; then it restarts the app from the launcher
 * screen. It plainly extends Activity, as the secondary dex may not be loaded yet.
 */
public class LoadResActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_res);

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                MultiDex.install(getApplication());
                if (getApplication() instanceof CustomApplication) {
                    ((CustomApplication) getApplication()).installFinish(getApplication());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadFinished();
                    }
                });
            }
        }.start();
    }

    private void loadFinished() {
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            startActivity(new Intent(this, SplashScreenActivity.class));
        }
        finish();
        if (StringUtils.contains(CustomApplication.getCurProcessName(this), ":mini")) {
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
    }
}
