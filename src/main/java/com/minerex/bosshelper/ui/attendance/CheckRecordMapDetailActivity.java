/*
 * Shows one check record: a marker at its position on an AMap map, and a single-page pager with
 * the record's details, whose photo is loaded afterwards. The page view is inflated once, filled
 * by CheckRecordTableActivity.bindRecord and handed to the pager. A thread then downloads the
 * photo from the record's address, and the handler puts it into that same page.
 */
package com.minerex.bosshelper.ui.attendance;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.CheckRecord;
import com.minerex.bosshelper.beans.GpsPointBean;
import com.minerex.bosshelper.network.NetPic;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.Mars2Earth;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * 打卡记录的地图详情：地图上为记录 "CheckRecord" 的标记，分页中为其时间、结果、地址与照片；遮罩由 CheckRecordMapDetailActivity_ViewBinding 绑定
 */
public class CheckRecordMapDetailActivity extends BaseActivity {
	private static final int MSG_GET_PHOTO = 1;
	@BindView(R.id.mapView)
	MapView mapView;
	@BindView(R.id.check_record_viewpager)
	ViewPager viewPager;
	@BindView(R.id.gray_container)
	RelativeLayout grayContainer;
	private CheckRecord record;
	private View page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_record_map_detail);
		ButterKnife.bind(this);
		// MapView needs the activity's lifecycle calls forwarded, starting with onCreate;
		// onDestroy below forwards the matching destroy.
		mapView.onCreate(savedInstanceState);
		initNavigationBar();
		record = (CheckRecord) getIntent().getSerializableExtra("CheckRecord");
		// Inflated with the pager as parent, which supplies layout params, but not attached to it;
		// instantiateItem attaches it.
		page = LayoutInflater.from(this).inflate(R.layout.check_record_page, viewPager, false);
		CheckRecordTableActivity.bindRecord(page, record);
		// A single fixed page, so getCount is 1 and the page view is itself the key object.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		// The record keeps the phone's WGS-84 position; the map shows GCJ-02.
		AMap aMap = mapView.getMap();
		GpsPointBean point = Mars2Earth.transform_earth_2_mars(record.getLat(), record.getLon());
		MarkerOptions markerOption = new MarkerOptions();
		// The converted point is used for both the marker and the camera, so the map opens centred
		// on the marker at zoom 16.
		markerOption.position(new LatLng(point.m_lat, point.m_lon));
		markerOption.title(record.getAddress());
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_green));
		aMap.addMarker(markerOption);
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.m_lat, point.m_lon), 16));

		new Thread() {
			@Override
			public void run() {
				// The download runs off the main thread. A null bitmap posts nothing, and the page
				// then stays without a photo.
				Bitmap bitmap = NetPic.returnBitMap(record.getPicUrl());
				if (bitmap != null)
					handler.sendMessage(handler.obtainMessage(MSG_GET_PHOTO, bitmap));
			}
		}.start();
	}

	BaseHandler handler = new BaseHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The photo view is looked up inside the page, which is the view the pager shows.
			if (msg.what == MSG_GET_PHOTO)
				((ImageView) page.findViewById(R.id.check_photo_iv)).setImageBitmap((Bitmap) msg.obj);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
