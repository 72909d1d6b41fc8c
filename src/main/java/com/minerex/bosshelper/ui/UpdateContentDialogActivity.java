/*
 * Shows the text of the "UpdateContent" extra in a dialog-style activity. Tapping the close image
 * returns RESULT_OK and finishes.
 */
package com.minerex.bosshelper.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseDialogActivity;

/**
 * Shows what is new in this version (extra "UpdateContent"); the close image closes it.
 */
public class UpdateContentDialogActivity extends BaseDialogActivity {

    TextView updateContentTv;
    ImageView closeImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_content_dialog);
        ButterKnife.bind(this);

        // A missing extra yields null, which the TextView shows as no text.
        updateContentTv.setText(getIntent().getStringExtra("UpdateContent"));
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller gets back the same intent that launched this screen as its result
                // data.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }
}
