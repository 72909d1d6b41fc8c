package com.minerex.bosshelper.ui.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.GpsPointBean;
import com.minerex.bosshelper.ui.base.LocationBaseActivity;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.Mars2Earth;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 客户档案：基本信息、联系人、位置三页（views 与回调由 ClientRecordActivity_ViewBinding 绑定）。
 * 类型、区域、级别、意向从列表中选；联系人在本页添加和修改；位置可取本机定位或按地址搜索，显示在地图上
 */
public class ClientRecordActivity extends LocationBaseActivity {
	TextView baseInfoTv;
	TextView contactTv;
	TextView locationTv;
	ScrollView baseInfoContainer;
	LinearLayout contactContainer;
	RelativeLayout locationContainer;
	EditText clientNameEt;
	EditText clientCodeEt;
	TextView clientTypeTv;
	TextView clientRegionTv;
	TextView clientLevelTv;
	TextView purposeTv;
	TextView clientManagerTv;
	EditText clientAddressEt;
	TextView createTimeTv;
	EditText noteEt;
	Button deleteClientBtn;
	TextView noneContactTv;
	ListView contactListView;
	Button addContactBtn;
	MapView locationMap;
	TextView useMyLocationTv;
	TextView photoCountTv;
	GridView customGridView;
	LinearLayout operatorContainer;
	EditText searchEditText;
	Button searchButton;
	ListView addressListView;
	LinearLayout dealerContainer;
	TextView dealerClientTv;
	TextView isDealerTv;
	ToggleButton isDealerToggleBtn;
	ImageView clientTypeNextImg;
	ImageView clientLevelNextImg;
	ImageView clientRegionNextImg;
	ImageView purposeTypeNextImg;
	ImageView dealerClientNextImg;

	private Unbinder unbinder;
	private AMap aMap;
	/** Contacts as {name, phone}. */
	private final List<String[]> contacts = new ArrayList<String[]>();
	private final List<String> contactRows = new ArrayList<String>();
	private ArrayAdapter<String> contactAdapter;
	private final List<Address> addresses = new ArrayList<Address>();
	private final List<String> addressRows = new ArrayList<String>();
	private ArrayAdapter<String> addressAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_record);
		unbinder = ButterKnife.bind(this);
		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		locationMap.onCreate(savedInstanceState);
		aMap = locationMap.getMap();
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

		createTimeTv.setText(TimerTool.ConverTimeStamp(TimerTool.GetCurrentTime()));
		if (GlobalConfig.USERBEAN_INFO != null) {
			clientManagerTv.setText(GlobalConfig.USERBEAN_INFO.getName());
		}
		// A new record: nothing to delete yet.
		deleteClientBtn.setVisibility(View.GONE);

		contactAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, contactRows);
		contactListView.setAdapter(contactAdapter);
		addressAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, addressRows);
		addressListView.setAdapter(addressAdapter);
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Address address = addresses.get(position);
				setLocation(new LatLng(address.getLatitude(), address.getLongitude()), addressRows.get(position));
			}
		});
		searchButton.setEnabled(false);
		refreshContacts();
		onBaseInfoTvClick();
	}

	void onBaseInfoTvClick() {
		showPage(baseInfoTv, baseInfoContainer);
	}

	void onContactTvClick() {
		showPage(contactTv, contactContainer);
	}

	void onLocationTvClick() {
		showPage(locationTv, locationContainer);
	}

	private void showPage(TextView tab, View page) {
		TextView[] tabs = {baseInfoTv, contactTv, locationTv};
		View[] pages = {baseInfoContainer, contactContainer, locationContainer};
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(tabs[i] == tab);
			pages[i].setVisibility(pages[i] == page ? View.VISIBLE : View.GONE);
		}
	}

	void onClientTypeClick() {
		pick("客户类型", R.array.i6_client_types, clientTypeTv);
	}

	void onClientRegionTvClick() {
		pick("客户区域", R.array.i6_client_regions, clientRegionTv);
	}

	void onClientLevelTvClick() {
		pick("客户级别", R.array.i6_client_levels, clientLevelTv);
	}

	void onPurposeTvClick() {
		pick("购买意向", R.array.i6_client_purposes, purposeTv);
	}

	private void pick(String title, int arrayId, final TextView target) {
		final String[] items = getResources().getStringArray(arrayId);
		new AlertDialog.Builder(this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				target.setText(items[which]);
			}
		}).show();
	}

	void onItemClick(AdapterView<?> parent, int position) {
		editContact(position);
	}

	void onAddContactBtnClick() {
		editContact(-1);
	}

	/** Adds a contact (position -1) or changes the one at position. */
	private void editContact(final int position) {
		View view = getLayoutInflater().inflate(R.layout.dialog_client_contact, null);
		final EditText nameEt = (EditText) view.findViewById(R.id.contact_name_et);
		final EditText phoneEt = (EditText) view.findViewById(R.id.contact_phone_et);
		if (position >= 0) {
			nameEt.setText(contacts.get(position)[0]);
			phoneEt.setText(contacts.get(position)[1]);
		}
		new AlertDialog.Builder(this).setTitle(position >= 0 ? "修改联系人" : "添加联系人").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameEt.getText().toString().trim();
						if (StringUtils.isStrEmpty(name)) {
							CustomToast.makeText(ClientRecordActivity.this, "请输入联系人姓名", 1500).show();
							return;
						}
						String[] contact = {name, phoneEt.getText().toString().trim()};
						if (position >= 0) {
							contacts.set(position, contact);
						} else {
							contacts.add(contact);
						}
						refreshContacts();
					}
				}).setNegativeButton("取消", null).show();
	}

	private void refreshContacts() {
		contactRows.clear();
		for (String[] contact : contacts) {
			contactRows.add(contact[0] + "  " + contact[1]);
		}
		contactAdapter.notifyDataSetChanged();
		noneContactTv.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	void onUseMyLocationClick() {
		setLocationCallback(new LocationResultCallback() {
			@Override
			public void onLocationSuccess(LatLng latLng, String address, int resultCode, float rate, float direction) {
				setLocation(latLng, address);
			}

			@Override
			public void onLocationFail() {
				CustomToast.makeText(ClientRecordActivity.this, "定位失败", 1500).show();
			}
		});
		startLocation();
	}

	/** The client's address and its marker (the map shows GCJ-02, as the AMap screens do). */
	private void setLocation(LatLng earthLatLng, String address) {
		if (!StringUtils.isStrEmpty(address)) {
			clientAddressEt.setText(address);
		}
		GpsPointBean mars = Mars2Earth.transform_earth_2_mars(earthLatLng.latitude, earthLatLng.longitude);
		LatLng latLng = new LatLng(mars.m_lat, mars.m_lon);
		aMap.addMarker(new MarkerOptions().position(latLng).title(address));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
	}

	void onSearchTextChange(Editable s) {
		searchButton.setEnabled(s.toString().trim().length() > 0);
	}

	void onAddressSearchClick() {
		final String text = searchEditText.getText().toString().trim();
		if (text.isEmpty()) {
			return;
		}
		if (!Geocoder.isPresent()) {
			showAddresses(new ArrayList<Address>());
			return;
		}
		final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			geocoder.getFromLocationName(text, 10, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> found) {
					postAddresses(found);
				}

				@Override
				public void onError(String errorMessage) {
					postAddresses(null);
				}
			});
			return;
		}
		new Thread() {
			@Override
			public void run() {
				List<Address> found = null;
				try {
					found = geocoder.getFromLocationName(text, 10);
				} catch (Exception e) {
					e.printStackTrace();
				}
				postAddresses(found);
			}
		}.start();
	}

	private void postAddresses(final List<Address> found) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAddresses(found == null ? new ArrayList<Address>() : found);
			}
		});
	}

	private void showAddresses(List<Address> found) {
		addresses.clear();
		addressRows.clear();
		for (Address address : found) {
			if (address.hasLatitude() && address.hasLongitude()) {
				addresses.add(address);
				addressRows.add(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName());
			}
		}
		addressAdapter.notifyDataSetChanged();
		if (addresses.isEmpty()) {
			CustomToast.makeText(this, "没有找到该地址", 1500).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		locationMap.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		locationMap.onPause();
	}

	@Override
	protected void onDestroy() {
		locationMap.onDestroy();
		unbinder.unbind();
		super.onDestroy();
	}
}
