package com.minerex.bosshelper.ui.saleorder;

import android.os.Bundle;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.widget.NavigationBar;

/**
 * 员工订单统计（订单管理中的入口）：没有可取的统计数据，只显示标题和"暂无数据"
 */
public class UserSaleOrderChartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_order_chart);
		NavigationBar navigationBar = initNavigationBar();
		navigationBar.getTv_title().setText("员工订单统计");
	}
}
