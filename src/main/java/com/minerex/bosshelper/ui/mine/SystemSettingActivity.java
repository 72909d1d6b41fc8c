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
 * The system settings (shown to roles with system-setting rights): a list of setting screens.
 */
public class SystemSettingActivity extends BaseActivity {

    /** The settings: a title and the screen it opens, at the same index. */
    private static final String[] SETTING_TITLES = {};
    private static final Class<?>[] SETTING_SCREENS = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);

        initNavigationBar();

        ListView listView = (ListView) findViewById(R.id.system_setting_listview);
        listView.setEmptyView(findViewById(R.id.system_setting_empty_tv));
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, SETTING_TITLES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(SystemSettingActivity.this, SETTING_SCREENS[position]));
            }
        });
    }
}
