/*
 * Builds the Report tab as a plain list whose rows open report screens. Titles and target
 * activities are kept in two parallel arrays. The list shows the titles through a stock
 * ArrayAdapter, and a tap uses the row's position to pick the activity to start.
 */
package com.minerex.bosshelper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.location.LocationOfflineCountActivity;
import com.minerex.bosshelper.widget.NavigationBar;

/**
 * The Report tab: a list of the report screens.
 */
public class ReportFragment extends BaseFragment {

    /** The reports: a title and the screen it opens, at the same index. */
    private static final String[] REPORT_TITLES = {"离线统计"};
    /**
     * Must match REPORT_TITLES in length and order, because the click handler indexes this array
     * with the list position; a title without a screen would throw ArrayIndexOutOfBoundsException
     * when tapped.
     */
    private static final Class<?>[] REPORT_SCREENS = {LocationOfflineCountActivity.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_report, container, false);
        NavigationBar navigationBar = (NavigationBar) rootView.findViewById(R.id.navigation_bar);
        navigationBar.getBtn_left().setVisibility(View.GONE);

        ListView listView = (ListView) rootView.findViewById(R.id.report_listview);
        // The empty view appears only when the adapter has no rows, that is, if REPORT_TITLES is
        // emptied.
        listView.setEmptyView(rootView.findViewById(R.id.report_empty_tv));
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, REPORT_TITLES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(getActivity(), REPORT_SCREENS[position]));
            }
        });
        return rootView;
    }
}
