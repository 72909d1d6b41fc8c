/*
 * Runs two tests that use no server. The first builds the address result list from a list of
 * serialized beans, taps a row, and checks that the chosen bean comes back as the result, with the
 * caller's "From" extra echoed. The second registers map apps in Robolectric's package manager. It
 * checks that NaviUtils returns false when those apps are missing, and that once they are
 * installed it starts view intents whose data carries the route.
 */
package com.minerex.bosshelper.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.GpsPointBean;
import com.minerex.bosshelper.beans.SearchAddressResultBean;
import com.minerex.bosshelper.ui.mine.SearchAddressResultListActivity;
import com.minerex.bosshelper.util.NaviUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Address search results (SearchAddressResultListActivity) and handing a route to a map app (NaviUtils). */
@RunWith(RobolectricTestRunner.class)
public class SearchAddressAndNaviTest {

	/**
	 * Only the address is set; the bean's other fields keep their defaults.
	 */
	private static SearchAddressResultBean address(String text) {
		SearchAddressResultBean bean = new SearchAddressResultBean();
		bean.setAddress(text);
		return bean;
	}

	@Test
	public void theResultListReturnsTheChosenAddressToTheCaller() {
		ArrayList<SearchAddressResultBean> found = new ArrayList<>();
		found.add(address("上海市黄浦区人民大道200号"));
		found.add(address("上海市黄浦区南京东路1号"));
		// "From" is not used by the list itself and must come back unchanged in the result.
		Intent intent = new Intent().putExtra("ResultList", found).putExtra("From", "caller");
		SearchAddressResultListActivity a = Robolectric.buildActivity(SearchAddressResultListActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.ChooseTypeListView);
		assertEquals(2, list.getAdapter().getCount());
		// The adapter's items are the address strings, not the beans.
		assertEquals("上海市黄浦区南京东路1号", list.getAdapter().getItem(1));

		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("上海市黄浦区南京东路1号", ((SearchAddressResultBean) result.getSerializableExtra("SearchResultAddressBean")).getAddress());
		assertEquals("caller", result.getStringExtra("From"));
	}

	/** Installs a map app that takes the given scheme. */
	private static void install(String pkg, String scheme) {
		// A component is registered first, then a VIEW intent filter with the DEFAULT category and
		// the given scheme, so an implicit intent with that scheme resolves to this activity.
		ComponentName component = new ComponentName(pkg, pkg + ".RouteActivity");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	@Test
	public void aRouteGoesToTheInstalledBaiduOrAmapAppAndWithoutThemTheUserIsTold() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// With checkActivities on, starting an activity that nothing can handle throws instead of
		// silently recording the intent, so the calls before install must fail.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		GpsPointBean from = new GpsPointBean(31.2304, 121.4737);
		GpsPointBean to = new GpsPointBean(31.2397, 121.4998);

		// Baidu's failure shows no toast, while Gaode's shows one; that order is why the toast
		// check after Gaode sees its text.
		assertFalse(NaviUtils.NaviByBaidu(a, from, to));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(NaviUtils.NaviByGaode(a, from, to));
		assertEquals("导航出现问题，无法进行导航", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		install("com.baidu.BaiduMap", "bdapp");
		install("com.autonavi.minimap", "androidamap");
		// With both apps installed, each call returns true and leaves its intent as the next
		// started activity; they are read in the same order.
		assertTrue(NaviUtils.NaviByBaidu(a, from, to));
		Intent baidu = shadowOf(a).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", baidu.getPackage());
		assertTrue(baidu.getDataString(), baidu.getDataString().startsWith("bdapp://map/direction?origin=latlng:31.2304,121.4737|name:起点&destination=latlng:31.2397,121.4998|name:终点&mode=driving"));
		assertTrue(NaviUtils.NaviByGaode(a, from, to));
		Intent amap = shadowOf(a).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", amap.getPackage());
		assertEquals("androidamap", amap.getData().getScheme());
		// dlat is the destination latitude and slon the origin longitude, which proves the two
		// points are not swapped.
		assertEquals("31.2397", amap.getData().getQueryParameter("dlat"));
		assertEquals("121.4737", amap.getData().getQueryParameter("slon"));
	}
}
