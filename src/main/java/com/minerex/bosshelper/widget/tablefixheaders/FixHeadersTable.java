/*
 * Lays out an adapter's rows as a header row above a vertically scrolling body, all inside one
 * horizontal scroll. Header and body therefore move sideways together, while only the body scrolls
 * up and down. setAdapter rebuilds every view on each call, and row asks the adapter for each cell
 * of one row.
 */
package com.minerex.bosshelper.widget.tablefixheaders;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.minerex.bosshelper.widget.tablefixheaders.adapter.FixedHeaderTableAdapter;

/**
 * 表头固定的表格：表头行不随上下滚动，整张表可左右滚动
 */
public class FixHeadersTable extends HorizontalScrollView {
	private final LinearLayout table;

	public FixHeadersTable(Context context) {
		super(context);
		table = new LinearLayout(context);
		table.setOrientation(LinearLayout.VERTICAL);
		addView(table, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(FixedHeaderTableAdapter adapter) {
		table.removeAllViews();
		if (adapter.getRowCount() == 0)
			return;
		// An adapter with a single row shows only the header above an empty body.
		table.addView(row(adapter, 0));
		ScrollView body = new ScrollView(getContext());
		LinearLayout rows = new LinearLayout(getContext());
		rows.setOrientation(LinearLayout.VERTICAL);
		for (int r = 1; r < adapter.getRowCount(); r++) {
			rows.addView(row(adapter, r));
		}
		body.addView(rows);
		// Height 0 with weight 1 makes the body fill the space under the header, so it scrolls
		// instead of growing.
		table.addView(body, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
	}

	private LinearLayout row(FixedHeaderTableAdapter adapter, int r) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int c = 0; c < adapter.getColumnCount(r); c++) {
			row.addView(adapter.getCell(r, c, row));
		}
		return row;
	}
}
