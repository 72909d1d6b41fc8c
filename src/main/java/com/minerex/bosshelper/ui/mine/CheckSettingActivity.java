/*
 * Lists the attendance setting screens and opens the one tapped; there is one entry, which leads
 * to CheckTimeSelectUserActivity.
 */
package com.minerex.bosshelper.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;

/**
 * The attendance settings (shown to roles with check-setting rights): a list of setting screens.
 */
public class CheckSettingActivity extends BaseActivity {

    /** The settings: a title and the screen it opens, at the same index. */
    private static final String[] SETTING_TITLES = {"员工考勤时间"};
    /**
     * Must have as many entries as SETTING_TITLES, since the clicked row's position indexes this
     * array.
     */
    private static final Class<?>[] SETTING_SCREENS = {CheckTimeSelectUserActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_setting);

        initNavigationBar();

        ListView listView = (ListView) findViewById(R.id.check_setting_listview);
        // The empty view shows only when SETTING_TITLES has no entries.
        listView.setEmptyView(findViewById(R.id.check_setting_empty_tv));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, SETTING_TITLES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position comes from the adapter over SETTING_TITLES and picks the screen
                // class at the same index.
                startActivity(new Intent(CheckSettingActivity.this, SETTING_SCREENS[position]));
            }
        });
    }
}
