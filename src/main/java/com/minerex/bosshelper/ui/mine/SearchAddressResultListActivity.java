/*
 * Lists the address strings of the beans passed in the "ResultList" extra. When a row is tapped,
 * it returns that row's SearchAddressResultBean as "SearchResultAddressBean" with RESULT_OK and
 * closes. Rows and beans are matched purely by position.
 */
package com.minerex.bosshelper.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.SearchAddressResultBean;
import com.minerex.bosshelper.ui.base.BaseDialogActivity;

import java.util.ArrayList;

public class SearchAddressResultListActivity extends BaseDialogActivity {
    private Intent intent;
    private ListView listView;
    private ArrayList<SearchAddressResultBean> resultBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_address_result_list);
        intent = getIntent();
        // Unchecked cast; the caller must pass an ArrayList of SearchAddressResultBean under this
        // key.
        resultBeans = (ArrayList<SearchAddressResultBean>)intent.getSerializableExtra("ResultList");
        ArrayList<String> dataSource = new ArrayList<String>();
        // One string per bean, in the same order, so a list position indexes straight back into
        // resultBeans.
        for(int i = 0; i < resultBeans.size(); i++){
            dataSource.add(resultBeans.get(i).getAddress());
        }
        listView = findViewById(R.id.ChooseTypeListView);
        // Each row inflates list_search_address_item and shows its string in that layout's
        // textview.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_search_address_item, R.id.textview, dataSource);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent.putExtra("SearchResultAddressBean", resultBeans.get(position));
                // The starting intent is returned with the chosen bean added.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
