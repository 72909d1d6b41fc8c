/*
 * Takes feedback text, adds it to the app log prefixed with "FeedBack: ", starts the log upload
 * service and closes the screen.
 */
package com.minerex.bosshelper.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.service.UploadLogIntentService;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.FileLog;
import com.minerex.bosshelper.widget.CustomToast;

/**
 * Feedback form. The text is written to the app log, which is then uploaded with
 * UploadLogIntentService (there is no separate feedback request). Extra "LeftText" labels the back
 * button.
 */
public class FeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        initNavigationBar();

        final EditText contentEt = (EditText) findViewById(R.id.feedback_content_et);
        findViewById(R.id.feedback_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEt.getText().toString().trim();
                // Input of only whitespace counts as empty and keeps the screen open.
                if (content.isEmpty()) {
                    CustomToast.makeText(FeedBackActivity.this, getString(R.string.feedback_empty), 1500).show();
                    return;
                }
                // The entry goes into the log before the upload service starts.
                FileLog.writeLog(FeedBackActivity.this, "FeedBack: " + content);
                startService(new Intent(FeedBackActivity.this, UploadLogIntentService.class));
                CustomToast.makeText(FeedBackActivity.this, getString(R.string.feedback_sent), 1500).show();
                // The screen closes right after the service starts; the toast only means the
                // upload was started, not that it finished.
                finish();
            }
        });
    }
}
