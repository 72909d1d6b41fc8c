/*
 * Lists WorkFragment.SHORTCUT_TITLES as multiple-choice rows and checks each title that is not in
 * the stored hidden set. Every tap rewrites that set at once, with no save step, so the stored
 * data names hidden titles rather than visible ones.
 */
package com.minerex.bosshelper.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.fragment.WorkFragment;
import com.minerex.bosshelper.ui.base.BaseActivity;

import java.util.Set;

/**
 * Chooses which shortcuts the Work tab shows: every shortcut with a check box; unchecking one
 * hides it on the Work tab. Extra "LeftText" labels the back button.
 */
public class ShortcutSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_setting);

        initNavigationBar();

        final ListView listView = (ListView) findViewById(R.id.shortcut_listview);
        // The empty view appears only if SHORTCUT_TITLES has no entries.
        listView.setEmptyView(findViewById(R.id.shortcut_empty_tv));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice,
                WorkFragment.SHORTCUT_TITLES));
        Set<String> hidden = WorkFragment.getHiddenShortcuts(this);
        for (int i = 0; i < WorkFragment.SHORTCUT_TITLES.length; i++) {
            // A checked row means shown; row i matches title i because the adapter uses the same
            // array.
            listView.setItemChecked(i, !hidden.contains(WorkFragment.SHORTCUT_TITLES[i]));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored set is re-read on every tap rather than kept from onCreate, so each
                // tap starts from the latest saved state.
                Set<String> hidden = WorkFragment.getHiddenShortcuts(ShortcutSettingActivity.this);
                String title = WorkFragment.SHORTCUT_TITLES[position];
                // In CHOICE_MODE_MULTIPLE the ListView toggles the row before calling this
                // listener, so isItemChecked already gives the new state.
                if (listView.isItemChecked(position)) {
                    hidden.remove(title);
                } else {
                    hidden.add(title);
                }
                // Entries are matched by title text, so renaming a title in SHORTCUT_TITLES makes
                // an older hidden entry stop matching and that shortcut shows again.
                WorkFragment.setHiddenShortcuts(ShortcutSettingActivity.this, hidden);
            }
        });
    }
}
