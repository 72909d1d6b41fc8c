/*
 * Shows the company's contacts grouped by department, lets the user search them and dial one after
 * a confirmation screen. onCreate wires the views, shows a loading dialog that cannot be cancelled
 * and starts GetContactListThread, which posts the company ID to the server, parses the
 * departments and their contacts, and hands the result to the UI thread. The adapter always
 * renders contactShowData, while allContactData holds the full download. Typing in the search box
 * runs ContactFilter over the full list, and its result replaces the contents of contactShowData.
 * The dial icon opens a confirmation activity whose OK result comes back to onActivityResult,
 * which opens the dialer.
 */
package com.minerex.bosshelper.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.ContactGroupBean;
import com.minerex.bosshelper.beans.ContactItemBean;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.base.CustomAlertActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.util.PinYin4j;
import com.minerex.bosshelper.util.StringUtils;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.UserDefineDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends BaseActivity {
	// 选中联系人后，从潜层对话框返回，点击确认后的请求码
	private final int REQ_DIAL_CONFIRM = 1;
	/**
	 * Results with these two codes trigger a full reload, though nothing in this class starts an
	 * activity with them.
	 */
	private final int REQ_ADD_CONTACT = 2;
	private final int REQ_MODIFY_CONTACT = 3;
	private ExpandableListView expandableListView;
	private EditText contactSearchEditText;
	private ContactExpandableListAdapter newAdapter;
	/**
	 * The adapter holds this same instance, so it is only cleared and refilled; assigning a new
	 * list here would leave the adapter rendering the old one.
	 */
	private LinkedList<ContactGroupBean> contactShowData;
	/**
	 * Full unfiltered groups from the last load; replaced wholesale on each reload.
	 */
	private LinkedList<ContactGroupBean> allContactData;
	/**
	 * Cached ContactFilter, built lazily by getFilter and dropped on reload.
	 */
	private Filter filter;
	/**
	 * Loading dialog, reassigned on every load and dismissed in onDestroy.
	 */
	private UserDefineDialog dialog;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK acts, so a cancelled confirmation or edit leaves everything as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_DIAL_CONFIRM) {
				// The confirmation activity returns the "number" extra the dial button put in;
				// ACTION_DIAL opens the dialer with it filled in rather than placing the call.
				String tel = data.getStringExtra("number");
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ tel)));
			} else if (requestCode == REQ_ADD_CONTACT
					|| requestCode == REQ_MODIFY_CONTACT) {// 新增联系人和修改联系人
				dialog = UserDefineDialog.show(this, "", "加载中");
				dialog.setCancelable(false);
				new GetContactListThread().start();
			}
		}
	}

	/**
	 * The worker thread sends its MSG_ error codes here and posts runnables through it so list
	 * changes happen on the main thread; handleMessage only defers to BaseHandler.
	 */
	private BaseHandler uiHandler = new BaseHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		allContactData = new LinkedList<ContactGroupBean>();
		contactShowData = new LinkedList<ContactGroupBean>();
		newAdapter = new ContactExpandableListAdapter(this, contactShowData);
		expandableListView = (ExpandableListView) this
				.findViewById(R.id.expandablelist);
		contactSearchEditText = (EditText) this
				.findViewById(R.id.contact_search_edittext);
		contactSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Each edit starts an asynchronous filter pass whose result arrives later in
			// publishResults.
			@Override
			public void afterTextChanged(Editable s) {
				Filter filter = newAdapter.getFilter();
				if (filter != null) {
					filter.filter(s);
				}
			}
		});

		expandableListView.setAdapter(newAdapter);
		// The default arrow is hidden because getGroupView draws its own up or down icon.
		expandableListView.setGroupIndicator(null);
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning false lets the list expand or collapse the tapped group itself.
				return false;

			}
		});
		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
		navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		navigationBar.getBtn_right().setVisibility(View.INVISIBLE);
		dialog = UserDefineDialog.show(this, "", "加载中");
		dialog.setCancelable(false);
		new GetContactListThread().start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loading dialog may still be showing if the activity is destroyed mid-load.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private class GetContactListThread extends Thread {
		public void run() {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("CompanyID", GlobalConfig.USERBEAN_INFO.getCompanyID()));
			String resultStr = VagiHttpPost.sendMessage("GetContactRecordList", params);
			// An empty response is treated as a network error and nothing is parsed.
			if (StringUtils.isStrEmpty(resultStr)) {
				dialog.dismiss();
				uiHandler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
				return;
			}
			ActionResult actionResult = new ActionResult(resultStr);
			if (actionResult.isActionSucess()) {
				dialog.dismiss();
				final LinkedList<ContactGroupBean> groups = new LinkedList<ContactGroupBean>();
				JSONObject jsonObject = actionResult.getJsonObject();
				try {
					// Without DepartmentRecord the group list stays empty; it is still swapped in
					// and the "no data" toast is shown.
					if (jsonObject.has("DepartmentRecord")) {
						JSONArray array = jsonObject.getJSONArray("DepartmentRecord");
						for (int i = 0; i < array.length(); i++) {
							ContactGroupBean bean = new ContactGroupBean();
							JSONObject departmentObject = array.getJSONObject(i);
							// Every key read here and below is required: getInt or getString
							// throws JSONException on a missing key, which abandons the whole
							// parse and leaves the previously shown data in place.
							bean.setCnt(departmentObject.getInt("Cnt"));
							bean.setDepartmentID(departmentObject.getInt("DepartmentID"));
							bean.setDepartmentName(departmentObject.getString("DepartmentName"));
							
							JSONArray contactArray = departmentObject.getJSONArray("DepartmentList");
							ArrayList<ContactItemBean> contactItemBeans = new ArrayList<ContactItemBean>();
							for (int j = 0; j < contactArray.length(); j++) {
								ContactItemBean contactItemBean = new ContactItemBean();
								JSONObject contactObject = contactArray.getJSONObject(j);
								contactItemBean.setID(contactObject.getInt("ID"));
								contactItemBean.setDepartmentID(contactObject.getInt("DepartmentID"));
								contactItemBean.setDepartmentName(contactObject.getString("DepartmentName"));
								contactItemBean.setName(contactObject.getString("Name"));
								contactItemBean.setMobile(contactObject.getString("Mobile"));
								contactItemBean.setTelephone(contactObject.getString("Telephone"));
								contactItemBean.setEmail(contactObject.getString("Email"));
								contactItemBean.setPositionID(contactObject.getInt("PositionID"));
								contactItemBean.setPositionName(contactObject.getString("PositionName"));
								contactItemBean.setNote(contactObject.getString("Note"));
								contactItemBeans.add(contactItemBean);
							}
							bean.setContactItemBeans(contactItemBeans);
							groups.add(bean);
						}
					}
					// The lists are swapped in on the UI thread, where the list view reads them. The
					// show list is refilled from the full list, so a search typed before the reload
					// is not reapplied. A fresh filter searches the new full list; one still running
					// keeps reading the old list, which nothing changes any more.
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							allContactData = groups;
							filter = null;
							contactShowData.clear();
							contactShowData.addAll(allContactData);
							if (contactShowData.size() <= 0) {
								CustomToast.makeText(ContactActivity.this, "没有数据", 1500).show();
							}
							newAdapter.notifyDataSetChanged();
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					// The loading dialog was already dismissed before parsing began, so only the
					// error message is sent.
					uiHandler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
					return;
				}
			} else {
				// The server answered but reported failure.
				uiHandler.sendEmptyMessage(BaseHandler.MSG_GET_DATA_FAILED);
				dialog.dismiss();
			}
		}

	}

	private class ContactExpandableListAdapter extends BaseExpandableListAdapter
			implements Filterable {
		private Context mContext;
		private LinkedList<ContactGroupBean> contactData;

		public ContactExpandableListAdapter(Context c,
				LinkedList<ContactGroupBean> listData) {
			this.mContext = c;
			this.contactData = listData;
		}

		@Override
		public int getGroupCount() {
			return contactData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Children come from the group's own contact list, which for filtered groups holds
			// only the matching contacts.
			return contactData.get(groupPosition).getContactItemBeans().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return contactData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// A null list yields a null child rather than an exception.
			return contactData != null ? contactData.get(groupPosition)
					.getContactItemBeans().get(childPosition) : null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which change whenever filtering drops groups, hence
			// hasStableIds returns false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Recycled views are reused as they are; child views are looked up again on each bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(ContactActivity.this)
						.inflate(R.layout.contact_group_layout, null);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.goin_image);
			TextView groupNameTv = (TextView) convertView
					.findViewById(R.id.groupname_string);
			if (isExpanded) {
				imageView.setImageResource(R.drawable.group_up);
			} else {
				imageView.setImageResource(R.drawable.group_down);
			}
			groupNameTv.setText(contactData.get(groupPosition).getDepartmentName());
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ContactActivity.this)
						.inflate(R.layout.contact_child_layout, null);
			}
			ImageView image = (ImageView) convertView
					.findViewById(R.id.user_img);
			TextView name = (TextView) convertView
					.findViewById(R.id.username_string);
			TextView tel = (TextView) convertView
					.findViewById(R.id.contacttel_string);
			TextView job = (TextView) convertView
					.findViewById(R.id.jobname_string);
			ImageView dial = (ImageView) convertView
					.findViewById(R.id.contacttel_dial);
			ContactItemBean bean = contactData.get(groupPosition)
					.getContactItemBeans().get(childPosition);
			name.setText(String.format("%s", bean.getName()));
			tel.setText(String.format("电话：%s", bean.getMobile()));
			// A literal "null" string, which is what org.json's getString returns for a JSON null,
			// is shown as a blank position.
			job.setText(String.format("%s", "null".equals(bean.getPositionName()) ? "" : bean.getPositionName()));
			// Copied into final locals for the listener; the listener is set again on every bind,
			// so a recycled row always dials the contact it currently shows.
			final String number = bean.getMobile();
			final String name2 = bean.getName();
			dial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, CustomAlertActivity.class);
					intent.putExtra("number", number);
					intent.putExtra("title", "提示");
					intent.putExtra("message", "现在呼叫" + name2 + "吗？");
					intent.putExtra("positive", "呼叫");
					intent.putExtra("negative", "取消");
					// Started from the activity so the result arrives in onActivityResult under
					// REQ_DIAL_CONFIRM.
					startActivityForResult(intent, REQ_DIAL_CONFIRM);

				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public Filter getFilter() {
			// The filter keeps a reference to allContactData. A reload replaces that list and drops
			// the filter, so the next search builds one over the new list.
			if (filter == null) {
				filter = new ContactFilter(allContactData);
			}
			return filter;
		}

		@SuppressWarnings("unchecked")
		private class ContactFilter extends Filter {
			private LinkedList<ContactGroupBean> original;

			public ContactFilter(LinkedList<ContactGroupBean> list) {
				original = list;
			}

			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				// An empty search returns the original list itself, so publishResults refills
				// contactShowData with every group.
				if (prefix == null || prefix.length() == 0) {
					results.values = original;
					results.count = original.size();
				} else {
					LinkedList<ContactGroupBean> values = new LinkedList<ContactGroupBean>();
					for (int i = 0; i < original.size(); i++) {
						ContactGroupBean groupBean = original.get(i);
						// Matching contacts go into new group copies, so the groups in the
						// original list are never altered.
						ArrayList<ContactItemBean> cItemBeans = new ArrayList<ContactItemBean>();
						ArrayList<ContactItemBean> cItemBeans2 = groupBean.getContactItemBeans();
						for (int j = 0; j < cItemBeans2.size(); j++) {
							ContactItemBean itemBean = cItemBeans2.get(j);
							String name = itemBean.getName();
							// 判断name，拼音，拼音首字母，是否包含过滤内容
							// 大小写都考虑
							StringBuffer sb = new StringBuffer();
							if (!StringUtils.isStrEmpty(name)) {
								String pinyin = PinYin4j.getPinYin(name);
								String pinyinHeadChar = PinYin4j
										.getPinYinHeadChar(name);
								sb.append("##");
								sb.append(name);
								sb.append("##");
								sb.append(pinyin.toLowerCase());
								sb.append("##");
								sb.append(pinyin.toUpperCase());
								sb.append("##");
								sb.append(pinyinHeadChar.toUpperCase());
								sb.append("##");
								sb.append(pinyinHeadChar.toLowerCase());
								sb.append("##");
							}
							// A contact with an empty name leaves sb empty, so it can never match
							// a non-empty search.
							if (sb.toString().contains(prefix)) {
								cItemBeans.add(itemBean);
							}
						}
						// 填充匹配的元素
						if (cItemBeans.size() > 0) {
							ContactGroupBean bean = new ContactGroupBean();
							bean.setChecked(groupBean.getChecked());
							bean.setCnt(groupBean.getCnt());
							bean.setDepartmentID(groupBean.getDepartmentID());
							bean.setDepartmentName(groupBean.getDepartmentName());
							bean.setContactItemBeans(cItemBeans);
							values.add(bean);
						}
					}
					results.values = values;
					results.count = values.size();
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Runs on the UI thread, so the shared list is changed where the list view reads
				// it.
				contactShowData.clear();
				contactShowData.addAll((LinkedList<ContactGroupBean>) results.values);
				// 设置group展开
				for (int i = 0; i < contactShowData.size(); i++) {
					expandableListView.expandGroup(i);
				}
				// 当search为空字符串时，group收起
				if (StringUtils.isStrEmpty(constraint.toString())) {
					for (int i = 0; i < contactShowData.size(); i++) {
						expandableListView.collapseGroup(i);
					}
				}
				newAdapter.notifyDataSetChanged();
			}

		}
	}
}
