package com.minerex.bosshelper.ui.work;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.fragment.WorkFragment;
import com.minerex.bosshelper.ui.CrossWalkWebActivity;
import com.minerex.bosshelper.ui.WebViewActivity;
import com.minerex.bosshelper.ui.saleorder.ClientSaleOrderChartActivity;
import com.minerex.bosshelper.ui.saleorder.ProductSaleOrderChartActivity;
import com.minerex.bosshelper.ui.saleorder.SaleOrderManagerActivity;
import com.minerex.bosshelper.ui.saleorder.UserSaleOrderChartActivity;
import com.minerex.bosshelper.util.TrayPreferencesUtil;
import com.minerex.bosshelper.widget.NavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SaleOrderTest {

	/** The Work tab as TabMainActivity shows it; taps the shortcut with this title and returns what it starts. */
	static Intent openFromWorkTab(String title) {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, new WorkFragment()).commitNow();
		ListView list = host.findViewById(R.id.work_listview);
		int position = Arrays.asList(WorkFragment.SHORTCUT_TITLES).indexOf(title);
		assertEquals(title, list.getAdapter().getItem(position));
		list.performItemClick(list, position, position);
		return shadowOf(host).getNextStartedActivity();
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertWeb(Class<?> web, String url, String config, Intent intent) {
		assertEquals(web.getName(), className(intent));
		assertEquals(url, intent.getStringExtra("Url"));
		assertEquals(config, intent.getStringExtra("ConfigInfoStr"));
	}

	@Test
	public void eachEntryOpensItsWebPageOrChart() {
		Intent open = openFromWorkTab("订单管理");
		assertEquals(SaleOrderManagerActivity.class.getName(), className(open));
		SaleOrderManagerActivity a = Robolectric.buildActivity(SaleOrderManagerActivity.class, open).setup().get();

		String back = "{\"backStr\": \"订单管理\"}";
		((NavigationBar) a.findViewById(R.id.navigation_bar)).getBtn_right().performClick();
		assertWeb(WebViewActivity.class, "/SuperVisit/OrderCheck.html", "{\"backStr\": \"订单管理\",\"allState\": 1}",
				shadowOf(a).getNextStartedActivity());
		assertWeb(WebViewActivity.class, "/SuperVisit/SaleOrder.html", back, click(a, R.id.no_process_order_layout));
		assertWeb(WebViewActivity.class, "/SuperVisit/DepartmentOrderManagement.html", back,
				click(a, R.id.department_order_layout));
		assertEquals(ProductSaleOrderChartActivity.class.getName(), className(click(a, R.id.product_order_layout)));
		assertEquals(ClientSaleOrderChartActivity.class.getName(), className(click(a, R.id.client_order_layout)));
		assertEquals(UserSaleOrderChartActivity.class.getName(), className(click(a, R.id.staff_order_layout)));
	}

	@Test
	public void webPagesOpenInCrosswalkOnceItIsReady() {
		SaleOrderManagerActivity a = Robolectric.buildActivity(SaleOrderManagerActivity.class).setup().get();
		TrayPreferencesUtil.getInstance(a).putBoolean("XWalkInitCompleted", true);
		assertWeb(CrossWalkWebActivity.class, "/SuperVisit/SaleOrder.html", "{\"backStr\": \"订单管理\"}",
				click(a, R.id.no_process_order_layout));
	}
}
