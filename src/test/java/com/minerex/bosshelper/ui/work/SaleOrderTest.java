/*
 * Tests the order-management screen: where each of its entries leads and what the three sales
 * charts show for the seeded orders. openFromWorkTab hosts the Work tab fragment in a bare
 * activity, taps a shortcut by title and returns the intent it started; the contact tests reuse
 * it. Web entries are checked by target class plus their Url and ConfigInfoStr extras, and chart
 * screens are started with the intents their entries produce. Only the chart test needs data, so
 * it starts and stops its own server.
 */
package com.minerex.bosshelper.ui.work;

import static com.minerex.bosshelper.Screens.className;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.Screens;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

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

		// Each web entry passes its title as backStr; the right-hand button also adds allState 1.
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
		// Started without an intent, since the Work tab path is already covered by the first test.
		SaleOrderManagerActivity a = Robolectric.buildActivity(SaleOrderManagerActivity.class).setup().get();
		// Once this flag is set, web entries open in CrossWalkWebActivity; without it, as in the
		// first test, they open in WebViewActivity.
		TrayPreferencesUtil.getInstance(a).putBoolean("XWalkInitCompleted", true);
		assertWeb(CrossWalkWebActivity.class, "/SuperVisit/SaleOrder.html", "{\"backStr\": \"订单管理\"}",
				click(a, R.id.no_process_order_layout));
	}

	/** The rows a chart shows, its name and figures. */
	private static List<String> rows(Activity chart) throws InterruptedException {
		ListView list = chart.findViewById(R.id.sale_order_chart_listview);
		// The adapter is set only after the chart's load returns, so reading earlier would find no
		// adapter.
		BehindLogin.until(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(Screens.texts(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim());
		return rows;
	}

	@Test
	public void eachChartSumsThisMonthsOrdersByProductClientOrStaff() throws Exception {
		// the seed's orders but the last one are placed in this month
		StandInServer server = StandInServer.start();
		try {
			BehindLogin.as(server, "13800000001");
			SaleOrderManagerActivity a = Robolectric.buildActivity(SaleOrderManagerActivity.class).setup().get();
			Activity product = Robolectric.buildActivity(ProductSaleOrderChartActivity.class, click(a, R.id.product_order_layout)).setup().get();
			// Product and client totals both come to 5300 across three orders, so every chart
			// groups the same orders, larger entry first.
			assertEquals(Arrays.asList("电钻 2单 4500.00元", "角磨机 1单 800.00元"), rows(product));
			ListView list = product.findViewById(R.id.sale_order_chart_listview);
			View bar = list.getAdapter().getView(1, null, list).findViewById(R.id.sale_order_bar);
			// The second row's bar weight is its total over the first row's: 800 / 4500 ≈ 0.1778,
			// within 1e-4.
			assertEquals(800f / 4500, ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight, 1e-4);
			Activity client = Robolectric.buildActivity(ClientSaleOrderChartActivity.class, click(a, R.id.client_order_layout)).setup().get();
			assertEquals(Arrays.asList("黄浦五金批发部 2单 3800.00元", "浦东建材商行 1单 1500.00元"), rows(client));
			Activity staff = Robolectric.buildActivity(UserSaleOrderChartActivity.class, click(a, R.id.staff_order_layout)).setup().get();
			assertEquals(Arrays.asList("李明 2单 3800.00元", "赵强 1单 1500.00元"), rows(staff));
		} finally {
			server.stop();
		}
	}
}
