package com.minerex.bosshelper.ui.attendance;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RelativeLayout;

import com.amap.api.maps.MapView;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.ui.base.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * 打卡记录的地图详情：地图、记录分页与遮罩，由 CheckRecordMapDetailActivity_ViewBinding 绑定
 */
public class CheckRecordMapDetailActivity extends BaseActivity {
	@BindView(R.id.mapView)
	MapView mapView;
	@BindView(R.id.check_record_viewpager)
	ViewPager viewPager;
	@BindView(R.id.gray_container)
	RelativeLayout grayContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_record_map_detail);
		ButterKnife.bind(this);
		mapView.onCreate(savedInstanceState);
		initNavigationBar();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
