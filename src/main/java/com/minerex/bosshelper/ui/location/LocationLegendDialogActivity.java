/*
 * Shows the activity_location_legend_dialog layout and closes the screen when
 * track_legend_detail_img is tapped.
 */
package com.minerex.bosshelper.ui.location;

import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseDialogActivity;

/**
 * 轨迹图上方标识内容
 * */
public class LocationLegendDialogActivity extends BaseDialogActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_legend_dialog);
        // Binding has to follow setContentView, because the image it looks up only exists once the
        // layout is set.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.track_legend_detail_img)
    public void onClick() {
        finish();
    }
}
