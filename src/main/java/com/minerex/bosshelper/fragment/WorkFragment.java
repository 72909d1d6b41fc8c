/*
 * Shows the Work tab as a list of shortcuts to work screens, leaving out those the user has
 * hidden. The hidden set is stored as one newline-joined string in TrayPreferencesUtil through the
 * two public static helpers. Each time the tab comes into view, refreshShortcuts rebuilds the
 * visible titles and shownIndexes together. The click handler then maps a list position back
 * through shownIndexes to the matching screen.
 */
package com.minerex.bosshelper.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.attendance.CheckManagerActivity;
import com.minerex.bosshelper.ui.client.ClientRecordActivity;
import com.minerex.bosshelper.ui.contact.ContactActivity;
import com.minerex.bosshelper.ui.saleorder.SaleOrderManagerActivity;
import com.minerex.bosshelper.ui.location.LocationNowActivity;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.widget.NavigationBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Work tab: a list of shortcuts to the work screens. The user can hide shortcuts in
 * ShortcutSettingActivity; hidden ones are stored under PREF_HIDDEN_SHORTCUTS.
 */
public class WorkFragment extends BaseFragment {

    /** Titles of the hidden shortcuts, joined by '\n'. */
    public static final String PREF_HIDDEN_SHORTCUTS = "HiddenShortcuts";

    /** The shortcuts: a title and the screen it opens, at the same index. */
    public static final String[] SHORTCUT_TITLES = {"考勤管理", "通讯录", "订单管理", "客户档案", "实时位置"};
    /**
     * Parallel to SHORTCUT_TITLES, with the same length and order, since a title's index selects
     * its screen here.
     */
    private static final Class<?>[] SHORTCUT_SCREENS = {CheckManagerActivity.class, ContactActivity.class,
            SaleOrderManagerActivity.class, ClientRecordActivity.class, LocationNowActivity.class};

    private ListView listView;
    /**
     * Maps a list position to an index into the shortcut arrays; rebuilt on every refresh.
     */
    private final List<Integer> shownIndexes = new ArrayList<>();

    /**
     * An empty or missing stored value gives an empty set, so every shortcut is shown; otherwise
     * e.g. "通讯录\n订单管理" yields those two titles. A title that contains '\n' therefore could not
     * round-trip.
     */
    public static Set<String> getHiddenShortcuts(Context context) {
        String hidden = TrayPreferencesUtil.getInstance(context).getString(PREF_HIDDEN_SHORTCUTS, "");
        Set<String> set = new HashSet<>();
        if (hidden != null && !hidden.isEmpty()) {
            set.addAll(Arrays.asList(hidden.split("\n")));
        }
        return set;
    }

    /**
     * Joins the titles with '\n' in the set's iteration order. The order does not matter because
     * reading splits them back into a set. An empty set stores "", which reads back as nothing
     * hidden.
     */
    public static void setHiddenShortcuts(Context context, Set<String> hidden) {
        StringBuilder sb = new StringBuilder();
        for (String title : hidden) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(title);
        }
        TrayPreferencesUtil.getInstance(context).putString(PREF_HIDDEN_SHORTCUTS, sb.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_work, container, false);
        NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigation_bar);
        navigationBar.getBtn_left().setVisibility(View.GONE);

        listView = (ListView) rootView.findViewById(R.id.work_listview);
        listView.setEmptyView(rootView.findViewById(R.id.work_empty_tv));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with 通讯录 hidden, shownIndexes is [0, 2, 3, 4], so position 1 maps to
                // index 2 and opens SaleOrderManagerActivity.
                startActivity(new Intent(getActivity(), SHORTCUT_SCREENS[shownIndexes.get(position)]));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        // Refreshing here picks up changes made in another activity when the user returns to this
        // tab.
        super.onResume();
        refreshShortcuts();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Tabs switched by hiding and showing fragments get no onResume, so the list is rebuilt
        // when this one becomes visible again.
        if (!hidden) {
            refreshShortcuts();
        }
    }

    private void refreshShortcuts() {
        // Skips calls made before onCreateView has set listView, or while the fragment is detached
        // from an activity.
        if (listView == null || getActivity() == null) {
            return;
        }
        Set<String> hidden = getHiddenShortcuts(getActivity());
        // Cleared and refilled in the same pass as titles, so each row position matches its entry
        // in shownIndexes.
        shownIndexes.clear();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < SHORTCUT_TITLES.length; i++) {
            if (!hidden.contains(SHORTCUT_TITLES[i])) {
                shownIndexes.add(i);
                titles.add(SHORTCUT_TITLES[i]);
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
    }
}
