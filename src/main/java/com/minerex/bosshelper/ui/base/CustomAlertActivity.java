package com.minerex.bosshelper.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.util.StringUtils;

/**
 * Message dialog with a positive and a negative button. Extras: "title", "message", "positive"
 * and "negative" (button labels; defaults 确定 / 取消) and "just_positive" (hide the negative
 * button). The positive button returns RESULT_OK and the negative one RESULT_CANCELED, both with
 * the starting intent, so the caller gets its own extras (e.g. "HotfixConfig") back.
 */
public class CustomAlertActivity extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_alert);

        Intent intent = getIntent();
        TextView titleTv = (TextView) findViewById(R.id.custom_alert_title_tv);
        TextView messageTv = (TextView) findViewById(R.id.custom_alert_message_tv);
        Button positiveBtn = (Button) findViewById(R.id.custom_alert_positive_btn);
        Button negativeBtn = (Button) findViewById(R.id.custom_alert_negative_btn);

        String title = intent.getStringExtra("title");
        if (StringUtils.isStrEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        messageTv.setText(intent.getStringExtra("message"));

        String positive = intent.getStringExtra("positive");
        positiveBtn.setText(StringUtils.isStrEmpty(positive) ? getString(R.string.positive) : positive);
        String negative = intent.getStringExtra("negative");
        negativeBtn.setText(StringUtils.isStrEmpty(negative) ? getString(R.string.negative) : negative);
        if (intent.getBooleanExtra("just_positive", false)) {
            negativeBtn.setVisibility(View.GONE);
        }

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED, getIntent());
                finish();
            }
        });
    }
}
