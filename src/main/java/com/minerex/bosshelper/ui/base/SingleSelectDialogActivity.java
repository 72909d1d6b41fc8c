/*
 * Lists the names of the passed SelectItem list under the given title and returns the tapped
 * item's ID and name; leaving without a tap sets no result.
 */
package com.minerex.bosshelper.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.SelectItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 单选对话框：标题 "Title"，选项 "SelectItems"（ArrayList<SelectItem>）。点一项返回 RESULT_OK 与 "item_id"、"item_name"
 */
public class SingleSelectDialogActivity extends BaseDialogActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_select_dialog);
		((TextView) findViewById(R.id.single_select_title_tv)).setText(getIntent().getStringExtra("Title"));
		@SuppressWarnings("unchecked")
		final ArrayList<SelectItem> items = (ArrayList<SelectItem>) getIntent().getSerializableExtra("SelectItems");
		List<String> names = new ArrayList<String>();
		// A missing extra leaves the list empty, so no row can be tapped and items is never read
		// while null.
		if (items != null) {
			for (SelectItem item : items)
				names.add(item.getItem_name());
		}
		ListView listView = (ListView) findViewById(R.id.single_select_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// position indexes items directly because names was filled in the same order, one
				// entry per item.
				data.putExtra("item_id", items.get(position).getItem_id());
				data.putExtra("item_name", items.get(position).getItem_name());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
