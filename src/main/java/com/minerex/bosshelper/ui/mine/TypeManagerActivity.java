/*
 * Lets the user pick a type from a list and returns it to the caller. onCreate puts an adapter
 * over typeNames and, for the addVacation choice, starts a thread that fetches the types. The
 * handler, running on the main thread, appends the IDs and names to two parallel lists and
 * refreshes the adapter. A tap returns the ID and name at that position. For any other ChooseType
 * value the list stays empty.
 */
package com.minerex.bosshelper.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.BaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择类型："ChooseType" 为 "addVacation" 时列出服务器的请假类型（GetVacationTypeList）。点一项返回 RESULT_OK 与
 * "SelectedItem"（类型号）、"SelectName"（类型名）。"LeftText" 为返回按钮文字
 */
public class TypeManagerActivity extends BaseActivity {
	private static final int MSG_GET_TYPES = 1;
	/**
	 * typeIds and typeNames grow together in handleMessage, so one index gives both a type's ID
	 * and its shown name.
	 */
	private final List<Integer> typeIds = new ArrayList<Integer>();
	private final List<String> typeNames = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type_manager);
		initNavigationBar();
		ListView listView = (ListView) findViewById(R.id.type_manager_listview);
		// The adapter is built on typeNames itself, so appending to that list and calling
		// notifyDataSetChanged updates the rows.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, typeNames);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("SelectedItem", typeIds.get(position));
				data.putExtra("SelectName", typeNames.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		if ("addVacation".equals(getIntent().getStringExtra("ChooseType")))
			new GetVacationTypeThread().start();
	}

	BaseHandler handler = new BaseHandler(this) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_GET_TYPES) {
				JSONArray list = (JSONArray) msg.obj;
				// An entry with a missing field gets 0 or an empty name through optInt and
				// optString.
				for (int i = 0; i < list.length(); i++) {
					typeIds.add(list.optJSONObject(i).optInt("typeId"));
					typeNames.add(list.optJSONObject(i).optString("typeName"));
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	/** Loads the company's leave types: "vacationTypeList" of typeId / typeName. */
	private class GetVacationTypeThread extends Thread {
		@Override
		public void run() {
			// The request has no parameters; an empty response counts as a network error.
			String result = VagiHttpPost.sendMessage("GetVacationTypeList", new ArrayList<BasicNameValuePair>());
			if (result.isEmpty()) {
				handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
				return;
			}
			ActionResult ret = new ActionResult(result, "");
			if (ret.isActionSucess()) {
				try {
					// A missing or non-array vacationTypeList throws JSONException and becomes
					// MSG_DATA_ERROR; otherwise the array reaches the handler as msg.obj.
					handler.obtainMessage(MSG_GET_TYPES, ret.getJsonObject().getJSONArray("vacationTypeList")).sendToTarget();
				} catch (JSONException e) {
					handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
				}
			} else {
				handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
			}
		}
	}
}
