/*
 * Holds the table text as a list of rows and builds one cell view per call. Each cell inflates
 * cellLayout, writes its text into textViewId, and sets its width from the dp sizes. Rows may
 * differ in length, because the column count is asked for each row.
 */
package com.minerex.bosshelper.widget.tablefixheaders.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minerex.bosshelper.util.ScreenUtil;

import java.util.List;

/**
 * FixHeadersTable 的数据：第 0 行为表头，第 0 列为行名（如日期）。每格用 cellLayout 中 textViewId 的 TextView 显示；
 * 普通列宽 cellWidthDp，第 0 列宽 firstColumnWidthDp
 */
public class FixedHeaderTableAdapter {
	private final Context context;
	/**
	 * The list is kept as given, not copied, so changes to it show up the next time the table is
	 * rebuilt.
	 */
	private final List<List<String>> data;
	private final int cellLayout;
	private final int textViewId;
	private final int cellWidthDp;
	private final int firstColumnWidthDp;

	public FixedHeaderTableAdapter(Context context, List<List<String>> data, int cellLayout, int textViewId,
								   int cellWidthDp, int firstColumnWidthDp) {
		this.context = context;
		this.data = data;
		this.cellLayout = cellLayout;
		this.textViewId = textViewId;
		this.cellWidthDp = cellWidthDp;
		this.firstColumnWidthDp = firstColumnWidthDp;
	}

	public int getRowCount() {
		return data.size();
	}

	public int getColumnCount(int row) {
		return data.get(row).size();
	}

	public View getCell(int row, int column, ViewGroup parent) {
		// Inflating against the parent without attaching gives the cell its layout params, and the
		// width is then set on them below.
		View cell = LayoutInflater.from(context).inflate(cellLayout, parent, false);
		((TextView) cell.findViewById(textViewId)).setText(data.get(row).get(column));
		ViewGroup.LayoutParams params = cell.getLayoutParams();
		params.width = ScreenUtil.dip2px(context, column == 0 ? firstColumnWidthDp : cellWidthDp);
		cell.setLayoutParams(params);
		return cell;
	}
}
