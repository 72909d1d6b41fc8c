/*
 * Base class for the product, client and employee order charts: a subclass sets the layout and
 * then calls loadChart with its group key. loadChart works out the current month as two
 * epoch-second bounds, shows the period, and fetches GetSaleOrderStatistics on a background
 * thread. The rows reach the handler, which installs a ChartAdapter. The adapter sizes each row's
 * bar against the largest amount, and the list's empty view is shown when there are no rows.
 */
package com.minerex.bosshelper.ui.saleorder;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.BaseHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 订单统计（产品、客户、员工三页共用）：本月的订单按一项汇总（GetSaleOrderStatistics），每行一个名称、一条按金额
 * 比例的条和"n单 金额元"；没有订单时显示"暂无数据"
 */
public abstract class SaleOrderChartActivity extends BaseActivity {
	/**
	 * Code for the message carrying the parsed rows; errors use BaseHandler's codes instead.
	 */
	private final int MSG_GET_STATISTICS = 1;
	private ListView listView;

	private BaseHandler handler = new BaseHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_GET_STATISTICS) {
				// msg.obj is the List<JSONObject> built in loadChart, so this unchecked cast
				// holds.
				listView.setAdapter(new ChartAdapter((List<JSONObject>) msg.obj));
			}
		}
	};

	/** Shows this month's orders summed by groupBy: "product", "client" or "user". */
	protected void loadChart(final String groupBy) {
		// Moves today back to the first of the month at 00:00:00.000 local time, which starts the
		// period.
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		((TextView) findViewById(R.id.sale_order_period_tv)).setText(new SimpleDateFormat("yyyy年M月", Locale.CHINA).format(month.getTime()));
		// The bounds are Unix seconds, and the end is the first instant of next month. For
		// example, a March period runs from 1 March 00:00 to 1 April 00:00, and December rolls
		// over into January of the next year.
		final int start = (int) (month.getTimeInMillis() / 1000);
		month.add(Calendar.MONTH, 1);
		final int end = (int) (month.getTimeInMillis() / 1000);
		// These views are looked up here, so the subclass must call setContentView before
		// loadChart.
		listView = (ListView) findViewById(R.id.sale_order_chart_listview);
		// With zero rows, the list shows this empty text view instead.
		listView.setEmptyView(findViewById(R.id.sale_order_chart_empty_tv));
		new Thread() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("GroupBy", groupBy));
				params.add(new BasicNameValuePair("StartTime", start + ""));
				params.add(new BasicNameValuePair("EndTime", end + ""));
				String result = VagiHttpPost.sendMessage("GetSaleOrderStatistics", params);
				// An empty reply means the request failed, and BaseHandler shows the network
				// error.
				if (result.isEmpty()) {
					handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
					return;
				}
				ActionResult actionResult = new ActionResult(result, "");
				if (!actionResult.isActionSucess()) {
					handler.sendEmptyMessage(BaseHandler.MSG_GET_DATA_FAILED);
					return;
				}
				JSONArray list = actionResult.getJsonObject().optJSONArray("StatisticsList");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				// A missing "StatisticsList" gives an empty row list, so the screen shows its
				// empty view instead of failing.
				for (int i = 0; list != null && i < list.length(); i++) {
					rows.add(list.optJSONObject(i));
				}
				handler.obtainMessage(MSG_GET_STATISTICS, rows).sendToTarget();
			}
		}.start();
	}

	/** A row a name: its bar is as long, of the row's width, as its amount is of the largest. */
	private class ChartAdapter extends BaseAdapter {
		private List<JSONObject> rows;
		/**
		 * Largest amount among the rows, found once in the constructor; it starts at 0.
		 */
		private double max;

		ChartAdapter(List<JSONObject> rows) {
			this.rows = rows;
			// Scanning every row up front gives getView a fixed scale for all bars.
			for (JSONObject row : rows) {
				max = Math.max(max, row.optDouble("Amount"));
			}
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused safely because every field below is rewritten, so no old
			// values remain.
			View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.item_sale_order_chart, parent, false);
			JSONObject row = rows.get(position);
			// Fraction of the largest amount: 500 of a maximum of 2000 gives 0.25, so the bar gets
			// weight 0.25 and the rest 0.75, a quarter of the row. When the maximum is 0, every
			// bar is empty.
			float share = max > 0 ? (float) (row.optDouble("Amount") / max) : 0;
			((TextView) view.findViewById(R.id.sale_order_name_tv)).setText(row.optString("Name"));
			((TextView) view.findViewById(R.id.sale_order_value_tv)).setText(
					String.format(Locale.CHINA, "%d单 %.2f元", row.optInt("OrderCount"), row.optDouble("Amount")));
			((LinearLayout.LayoutParams) view.findViewById(R.id.sale_order_bar).getLayoutParams()).weight = share;
			((LinearLayout.LayoutParams) view.findViewById(R.id.sale_order_bar_rest).getLayoutParams()).weight = 1 - share;
			return view;
		}
	}
}
