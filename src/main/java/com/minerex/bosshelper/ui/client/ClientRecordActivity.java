/*
 * Edits one client record across three tab pages and sends it to the server. LoadClientThread
 * fills the choice lists and the company's client list, and for an existing ID fetches the record
 * and its photos before posting MSG_LOADED, whose handling fills the form through showClient.
 * Contacts, the WGS-84 location and the photo list live in fields changed by the dialogs, the
 * geocoder search and the photo picker. save reads them and the form into parameters that
 * SaveClientThread sends after uploading any local photos. The threads report back only through
 * handler messages, which either toast or finish with RESULT_OK.
 */
package com.minerex.bosshelper.ui.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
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
import com.google.gson.Gson;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.GpsPointBean;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.NetPic;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.LocationBaseActivity;
import com.minerex.bosshelper.ui.mine.PhotoDirListActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.Mars2Earth;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.util.UploadUtil;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.UserDefineDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 客户档案：基本信息、联系人、位置三页（views 与回调由 ClientRecordActivity_ViewBinding 绑定）。
 * 类型、区域、级别、意向从服务器的列表（GetClientChoiceList）中选，经销商从公司的客户（GetClientRecordList）中选；
 * 联系人在本页添加和修改；位置可取本机定位或按地址搜索，显示在地图上；照片从相册（PhotoDirListActivity）选。
 * 带 "ClientID" 打开时显示该客户（GetClientRecordByID），可删除（DeleteClientRecord）；提交时先上传新照片
 * （UploadClientPic），再保存（UpdateClientRecord，新客户不带 ID）
 */
public class ClientRecordActivity extends LocationBaseActivity {
	/**
	 * Views are filled by ButterKnife.bind in onCreate and must not be used before that call.
	 */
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
	/**
	 * Display strings for contactAdapter, rebuilt from contacts by refreshContacts; the adapter
	 * holds this list, so it is cleared and refilled, never replaced.
	 */
	private final List<String> contactRows = new ArrayList<String>();
	private ArrayAdapter<String> contactAdapter;
	/**
	 * Geocoder hits that have coordinates, kept index-aligned with addressRows so a tapped row
	 * maps to its Address.
	 */
	private final List<Address> addresses = new ArrayList<Address>();
	private final List<String> addressRows = new ArrayList<String>();
	private ArrayAdapter<String> addressAdapter;
	/**
	 * Request code for the photo picker, checked in onActivityResult.
	 */
	private static final int REQ_PICK_PHOTO = 1;
	/**
	 * Folder argument passed to UploadUtil with every photo upload.
	 */
	private static final int CLIENT_PIC_FOLDER = 2;
	/**
	 * Codes for the worker threads' own outcomes; other codes the threads post get no handling
	 * here beyond super.handleMessage.
	 */
	private final int MSG_LOADED = 1;
	private final int MSG_SAVED = 2;
	private final int MSG_DELETED = 3;
	private final int MSG_NOT_EXIST = 4;
	/** 0 for a new client. */
	private int clientId;
	/** The client's place (WGS-84); 200 means none. */
	private double lat = 200;
	private double lon = 200;
	/**
	 * Company-client ID picked in the dealer dialog or loaded from DealerID; it is sent only while
	 * the dealer toggle is off.
	 */
	private int dealerId;
	/**
	 * Empty until loading finishes, so a choice dialog opened earlier shows no items;
	 * LoadClientThread swaps in new arrays.
	 */
	private String[] types = {};
	private String[] regions = {};
	private String[] levels = {};
	private String[] purposes = {};
	/** The company's clients as {ID, name}, for the dealer. */
	private List<String[]> companyClients = new ArrayList<String[]>();
	/**
	 * Set on the loader thread just before MSG_LOADED is posted; showClient reads it from the
	 * handler.
	 */
	private JSONObject client;
	/** Photos: local paths picked here, or URLs of saved ones. */
	private final List<String> photos = new ArrayList<String>();
	/**
	 * Bitmaps downloaded by LoadClientThread for each saved URL, so the grid can show them without
	 * fetching while drawing.
	 */
	private final Map<String, Bitmap> savedPhotoBitmaps = new HashMap<String, Bitmap>();
	private PhotoAdapter photoAdapter;
	/**
	 * Progress dialog for delete and save, dismissed by the thread doing the work.
	 */
	private UserDefineDialog dialog;

	private BaseHandler handler = new BaseHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_LOADED && client != null) {
				showClient();
			} else if (msg.what == MSG_SAVED) {
				// Saving and deleting both end the screen with RESULT_OK; a not-found result only
				// toasts and keeps it open.
				CustomToast.makeText(ClientRecordActivity.this, "保存成功", 1500).show();
				setResult(RESULT_OK);
				finish();
			} else if (msg.what == MSG_DELETED) {
				setResult(RESULT_OK);
				finish();
			} else if (msg.what == MSG_NOT_EXIST) {
				CustomToast.makeText(ClientRecordActivity.this, "记录不存在", 1500).show();
			}
		}
	};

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
		navigationBar.getBtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		// The MapView needs onCreate with the saved state before getMap; its resume, pause and
		// destroy are forwarded in the lifecycle methods below.
		locationMap.onCreate(savedInstanceState);
		aMap = locationMap.getMap();
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

		// Defaults for a new record; showClient overwrites both when a record loads.
		createTimeTv.setText(TimerTool.ConverTimeStamp(TimerTool.GetCurrentTime()));
		if (GlobalConfig.USERBEAN_INFO != null) {
			clientManagerTv.setText(GlobalConfig.USERBEAN_INFO.getName());
		}
		// 0 marks a new client: no ID is sent on save and no record is fetched.
		clientId = getIntent().getIntExtra("ClientID", 0);
		// A new record: nothing to delete yet.
		deleteClientBtn.setVisibility(clientId == 0 ? View.GONE : View.VISIBLE);
		operatorContainer.setVisibility(clientId == 0 ? View.GONE : View.VISIBLE);
		deleteClientBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = UserDefineDialog.show(ClientRecordActivity.this, "", "请求中...");
				new DeleteClientThread().start();
			}
		});
		// A dealer has no dealer of its own.
		isDealerToggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				dealerContainer.setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
		});
		dealerClientTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Names are rebuilt on every tap from whatever LoadClientThread last stored, so
				// before it finishes the dialog is empty.
				final String[] names = new String[companyClients.size()];
				for (int i = 0; i < names.length; i++) {
					names[i] = companyClients.get(i)[1];
				}
				new AlertDialog.Builder(ClientRecordActivity.this).setTitle("经销商").setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The tapped index maps back to the same entry; its ID string must be
						// numeric or parseInt throws.
						dealerId = Integer.parseInt(companyClients.get(which)[0]);
						dealerClientTv.setText(names[which]);
					}
				}).show();
			}
		});
		photoAdapter = new PhotoAdapter();
		customGridView.setAdapter(photoAdapter);
		customGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last cell adds a photo.
				if (position == photos.size()) {
					Intent intent = new Intent(ClientRecordActivity.this, PhotoDirListActivity.class);
					intent.putExtra("CropImage", false);
					intent.putExtra("LeftText", "客户档案");
					startActivityForResult(intent, REQ_PICK_PHOTO);
				}
			}
		});
		refreshPhotos();
		new LoadClientThread().start();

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
		// Disabled until onSearchTextChange sees non-blank text.
		searchButton.setEnabled(false);
		// Shows the empty-list hint for a new record; this needs contactAdapter from just above.
		refreshContacts();
		// The screen opens on the base-info page.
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

	/**
	 * Selects the matching tab and shows only its page; passing contactTv and contactContainer
	 * selects the second tab and hides the other two pages.
	 */
	private void showPage(TextView tab, View page) {
		TextView[] tabs = {baseInfoTv, contactTv, locationTv};
		View[] pages = {baseInfoContainer, contactContainer, locationContainer};
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(tabs[i] == tab);
			pages[i].setVisibility(pages[i] == page ? View.VISIBLE : View.GONE);
		}
	}

	void onClientTypeClick() {
		pick("客户类型", types, clientTypeTv);
	}

	void onClientRegionTvClick() {
		pick("客户区域", regions, clientRegionTv);
	}

	void onClientLevelTvClick() {
		pick("客户级别", levels, clientLevelTv);
	}

	void onPurposeTvClick() {
		pick("购买意向", purposes, purposeTv);
	}

	/**
	 * The chosen string goes straight into target, and save later reads the value back from that
	 * TextView's text.
	 */
	private void pick(String title, final String[] items, final TextView target) {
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
						// A blank name leaves the list unchanged, but the dialog still closes
						// because an AlertDialog button dismisses it.
						String name = nameEt.getText().toString().trim();
						if (StringUtils.isStrEmpty(name)) {
							CustomToast.makeText(ClientRecordActivity.this, "请输入联系人姓名", 1500).show();
							return;
						}
						// A new array is stored, so an edit swaps the entry instead of changing
						// the old array.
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
			// Two spaces separate name and phone, so {"A", "123"} shows as "A  123".
			contactRows.add(contact[0] + "  " + contact[1]);
		}
		contactAdapter.notifyDataSetChanged();
		noneContactTv.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
	}

	void onUseMyLocationClick() {
		// A fix goes through setLocation, which fills the address and marks the map; a failure
		// only shows a toast.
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
		// The WGS-84 values are kept for saving; only the marker uses the converted point.
		lat = earthLatLng.latitude;
		lon = earthLatLng.longitude;
		// A null or empty address keeps whatever is already in the address field.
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
		// Without a geocoder backend the list is cleared and the not-found toast shows.
		if (!Geocoder.isPresent()) {
			showAddresses(new ArrayList<Address>());
			return;
		}
		final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		// On API 33 and later the listener form answers asynchronously; older versions use the
		// blocking call on a worker thread below. Both ask for at most 10 results.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			geocoder.getFromLocationName(text, 10, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> found) {
					postAddresses(found);
				}

				@Override
				public void onError(String errorMessage) {
					// An error is handled like an empty result.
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
				// An exception leaves found null, which postAddresses turns into an empty list.
				postAddresses(found);
			}
		}.start();
	}

	private void postAddresses(final List<Address> found) {
		// Both search paths can deliver off the UI thread, so the list and adapter are changed on
		// it.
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
			// Only entries with both coordinates are kept, so a tapped row can always place a
			// marker.
			if (address.hasLatitude() && address.hasLongitude()) {
				addresses.add(address);
				// Uses the first address line, falling back to the feature name when the Address
				// has no lines (max index -1).
				addressRows.add(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName());
			}
		}
		addressAdapter.notifyDataSetChanged();
		if (addresses.isEmpty()) {
			CustomToast.makeText(this, "没有找到该地址", 1500).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// OutputPath is the picked file's local path; a missing or blank one is ignored.
		if (requestCode == REQ_PICK_PHOTO && resultCode == RESULT_OK && data != null
				&& !StringUtils.isStrEmpty(data.getStringExtra("OutputPath"))) {
			photos.add(data.getStringExtra("OutputPath"));
			refreshPhotos();
		}
	}

	private void refreshPhotos() {
		photoAdapter.notifyDataSetChanged();
		photoCountTv.setText(photos.size() + "张");
	}

	/** The photos, then a cell that adds one. */
	private class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra cell for adding: with 2 photos getCount is 3 and position 2 is the add
			// cell, matching the click check in onCreate.
			return photos.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < photos.size() ? photos.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh ImageView is made on every call, and a local photo is decoded from disk each
			// time.
			ImageView image = new ImageView(ClientRecordActivity.this);
			int size = getResources().getDimensionPixelSize(R.dimen.client_photo_size);
			image.setLayoutParams(new GridView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (position == photos.size()) {
				image.setImageResource(R.drawable.client_add_photo);
			} else {
				String photo = photos.get(position);
				// URL entries use the bitmaps preloaded by LoadClientThread; a URL with no stored
				// bitmap shows as blank.
				image.setImageBitmap(photo.startsWith("http") ? savedPhotoBitmaps.get(photo) : BitmapFactory.decodeFile(photo));
			}
			return image;
		}
	}

	private static String[] strings(JSONArray array) {
		// A missing array gives an empty String[] rather than null, so the choice dialogs need no
		// null check.
		String[] items = new String[array == null ? 0 : array.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = array.optString(i);
		}
		return items;
	}

	/** Shows the client the server sent. */
	private void showClient() {
		clientNameEt.setText(client.optString("Name"));
		clientCodeEt.setText(client.optString("Code"));
		clientTypeTv.setText(client.optString("Type"));
		clientRegionTv.setText(client.optString("Region"));
		clientLevelTv.setText(client.optString("Level"));
		purposeTv.setText(client.optString("Purpose"));
		clientManagerTv.setText(client.optString("ManagerName"));
		clientAddressEt.setText(client.optString("Address"));
		createTimeTv.setText(TimerTool.ConverTimeStamp(client.optInt("CreateTime")));
		noteEt.setText(client.optString("Note"));
		// A value of 1 means dealer; a change of state runs the toggle listener set in onCreate,
		// which shows or hides the dealer row.
		isDealerToggleBtn.setChecked(client.optInt("IsDealer") == 1);
		dealerId = client.optInt("DealerID");
		dealerClientTv.setText(client.optString("DealerName"));
		JSONArray list = client.optJSONArray("ContactList");
		contacts.clear();
		for (int i = 0; list != null && i < list.length(); i++) {
			contacts.add(new String[]{list.optJSONObject(i).optString("Name"), list.optJSONObject(i).optString("Phone")});
		}
		refreshContacts();
		// 坐标为200表示无位置信息
		if (client.optDouble("Lat", 200) != 200 && client.optDouble("Lon", 200) != 200) {
			// The stored coordinates are treated as WGS-84 and go through setLocation, which also
			// fills the address and marks the map.
			setLocation(new LatLng(client.optDouble("Lat"), client.optDouble("Lon")), client.optString("Address"));
		}
		photos.clear();
		// PicUrls is comma-separated: "a,b" gives two photos, while "" splits to a single empty
		// string, which the check below drops.
		for (String url : client.optString("PicUrls").split(",")) {
			if (!url.isEmpty()) {
				photos.add(url);
			}
		}
		refreshPhotos();
	}

	private void save() {
		String name = clientNameEt.getText().toString().trim();
		if (StringUtils.isStrEmpty(name)) {
			CustomToast.makeText(this, "请输入客户名称", 1500).show();
			return;
		}
		// Contacts travel as one "Contacts" parameter holding a JSON array of {Name, Phone}
		// objects.
		List<Map<String, String>> contactList = new ArrayList<Map<String, String>>();
		for (String[] contact : contacts) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("Name", contact[0]);
			item.put("Phone", contact[1]);
			contactList.add(item);
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only an existing record carries ID.
		if (clientId != 0) {
			params.add(new BasicNameValuePair("ID", clientId + ""));
		}
		params.add(new BasicNameValuePair("Name", name));
		params.add(new BasicNameValuePair("Code", clientCodeEt.getText().toString().trim()));
		params.add(new BasicNameValuePair("Type", clientTypeTv.getText().toString()));
		params.add(new BasicNameValuePair("Region", clientRegionTv.getText().toString()));
		params.add(new BasicNameValuePair("Level", clientLevelTv.getText().toString()));
		params.add(new BasicNameValuePair("Purpose", purposeTv.getText().toString()));
		params.add(new BasicNameValuePair("Address", clientAddressEt.getText().toString().trim()));
		params.add(new BasicNameValuePair("Note", noteEt.getText().toString().trim()));
		// Lat and Lon stay 200 when no place was set, matching the value showClient treats as no
		// location.
		params.add(new BasicNameValuePair("Lat", String.valueOf(lat)));
		params.add(new BasicNameValuePair("Lon", String.valueOf(lon)));
		params.add(new BasicNameValuePair("IsDealer", isDealerToggleBtn.isChecked() ? "1" : "0"));
		// When the toggle is on, DealerID is 0 whatever was picked before.
		params.add(new BasicNameValuePair("DealerID", isDealerToggleBtn.isChecked() ? "0" : dealerId + ""));
		params.add(new BasicNameValuePair("Contacts", new Gson().toJson(contactList)));
		dialog = UserDefineDialog.show(this, "", "提交中...");
		// The photo list is copied, so the thread works on a snapshot even if more photos are
		// added meanwhile.
		new SaveClientThread(params, new ArrayList<String>(photos)).start();
	}

	/** The choice lists, the company's clients and, when one is opened, the client. */
	private class LoadClientThread extends Thread {
		@Override
		public void run() {
			// An empty response counts as a network error and stops everything, including the
			// record fetch.
			String result = VagiHttpPost.sendMessage("GetClientChoiceList", new ArrayList<NameValuePair>());
			if (result.isEmpty()) {
				handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
				return;
			}
			ActionResult actionResult = new ActionResult(result, "");
			// A failed choice-list or client-list call is not reported; the fields keep their
			// previous values.
			if (actionResult.isActionSucess()) {
				JSONObject json = actionResult.getJsonObject();
				types = strings(json.optJSONArray("TypeList"));
				regions = strings(json.optJSONArray("RegionList"));
				levels = strings(json.optJSONArray("LevelList"));
				purposes = strings(json.optJSONArray("PurposeList"));
			}
			actionResult = new ActionResult(VagiHttpPost.sendMessage("GetClientRecordList", new ArrayList<NameValuePair>()), "");
			if (actionResult.isActionSucess()) {
				JSONArray list = actionResult.getJsonObject().optJSONArray("ClientList");
				List<String[]> clients = new ArrayList<String[]>();
				for (int i = 0; list != null && i < list.length(); i++) {
					clients.add(new String[]{list.optJSONObject(i).optString("ID"), list.optJSONObject(i).optString("Name")});
				}
				// A whole new list is assigned, so the dealer dialog never reads a half-filled
				// one.
				companyClients = clients;
			}
			// A new record stops here without posting any message.
			if (clientId == 0) {
				return;
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ID", clientId + ""));
			actionResult = new ActionResult(VagiHttpPost.sendMessage("GetClientRecordByID", params), "");
			if (actionResult.isActionSucess()) {
				// Photos are downloaded on this thread before client is set, so the grid has its
				// bitmaps by the time showClient runs.
				for (String url : actionResult.getJsonObject().optString("PicUrls").split(",")) {
					if (!url.isEmpty()) {
						savedPhotoBitmaps.put(url, NetPic.returnBitMap(url));
					}
				}
				client = actionResult.getJsonObject();
				handler.sendEmptyMessage(MSG_LOADED);
			} else if (30 == actionResult.getActionResult()) {
				handler.sendEmptyMessage(MSG_NOT_EXIST);
			} else {
				handler.sendEmptyMessage(BaseHandler.MSG_GET_DATA_FAILED);
			}
		}
	}

	/** Uploads the photos picked here, then saves the client with the URLs of all its photos. */
	private class SaveClientThread extends Thread {
		private List<NameValuePair> params;
		private List<String> photoList;

		public SaveClientThread(List<NameValuePair> params, List<String> photoList) {
			this.params = params;
			this.photoList = photoList;
		}

		@Override
		public void run() {
			List<String> urls = new ArrayList<String>();
			for (String photo : photoList) {
				// Saved photos keep their URL and only local paths are uploaded, in list order, so
				// PicUrls follows the grid order.
				if (photo.startsWith("http")) {
					urls.add(photo);
					continue;
				}
				String[] uploaded = UploadUtil.uploadFileForFull(new File(photo), VagiHttpPost.HttpUrlBase + "UploadClientPic", CLIENT_PIC_FOLDER);
				// One failed upload stops the save; UpdateClientRecord is not called.
				if (uploaded == null) {
					dialog.dismiss();
					handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
					return;
				}
				// The first element of the upload result is used as the new photo's URL.
				urls.add(uploaded[0]);
			}
			// URLs [u1, u2] become "u1,u2", the same format showClient splits.
			params.add(new BasicNameValuePair("PicUrls", TextUtils.join(",", urls)));
			String result = VagiHttpPost.sendMessage("UpdateClientRecord", params);
			dialog.dismiss();
			if (result.isEmpty()) {
				handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
			} else if (new ActionResult(result, "").isActionSucess()) {
				handler.sendEmptyMessage(MSG_SAVED);
			} else {
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}

	private class DeleteClientThread extends Thread {
		@Override
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ID", clientId + ""));
			String result = VagiHttpPost.sendMessage("DeleteClientRecord", params);
			dialog.dismiss();
			if (result.isEmpty()) {
				handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
				return;
			}
			ActionResult actionResult = new ActionResult(result, "");
			if (actionResult.isActionSucess()) {
				handler.sendEmptyMessage(MSG_DELETED);
			} else if (30 == actionResult.getActionResult()) {
				handler.sendEmptyMessage(MSG_NOT_EXIST);
			} else {
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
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
		// The map is destroyed before unbind, because unbind clears the bound locationMap field.
		locationMap.onDestroy();
		unbinder.unbind();
		super.onDestroy();
	}
}
