/*
 * Offers one button that starts UploadLogIntentService to send the app's log. It then shows a
 * short notice that the upload began and closes the screen, while the upload itself runs in the
 * service.
 */
package com.minerex.bosshelper.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.service.UploadLogIntentService;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.widget.CustomToast;

/**
 * Sends the app's log file to the server: the button starts UploadLogIntentService.
 */
public class UploadLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_log);

        initNavigationBar();

        findViewById(R.id.upload_log_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen finishes right after starting the service, because a started service
                // keeps running on its own once the activity is gone.
                startService(new Intent(UploadLogActivity.this, UploadLogIntentService.class));
                CustomToast.makeText(UploadLogActivity.this, getString(R.string.upload_log_started), 1500).show();
                finish();
            }
        });
    }
}
