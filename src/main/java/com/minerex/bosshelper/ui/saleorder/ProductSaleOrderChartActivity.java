/*
 * Shows this month's sale-order totals grouped by product. It sets the shared chart layout and
 * title first, because loadChart("product") looks up views in that layout.
 */
package com.minerex.bosshelper.ui.saleorder;

import android.os.Bundle;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.widget.NavigationBar;

/**
 * 产品订单统计（订单管理中的入口）：本月订单按产品汇总
 */
public class ProductSaleOrderChartActivity extends SaleOrderChartActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_order_chart);
		NavigationBar navigationBar = initNavigationBar();
		navigationBar.getTv_title().setText("产品订单统计");
		loadChart("product");
	}
}
