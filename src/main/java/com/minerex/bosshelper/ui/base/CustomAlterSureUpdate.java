package com.minerex.bosshelper.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.util.StringUtils;

/**
 * Message that must be confirmed: "title" and "message" with a single confirm button, which
 * returns RESULT_OK with the starting intent (its extras, e.g. "HotfixConfig", go back to the
 * caller). Back does not close it, so a forced update cannot be skipped.
 */
public class CustomAlterSureUpdate extends BaseDialogActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_alter_sure_update);

        TextView titleTv = (TextView) findViewById(R.id.sure_update_title_tv);
        TextView messageTv = (TextView) findViewById(R.id.sure_update_message_tv);
        String title = getIntent().getStringExtra("title");
        if (StringUtils.isStrEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        messageTv.setText(getIntent().getStringExtra("message"));

        findViewById(R.id.sure_update_positive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
    }
}
