/*
 * Shows, for one day at a time, how many times each user went offline, and opens that user's
 * offline records on tap. onCreate sets the window to today and starts GetOfflineCountListThread;
 * picking a date in SelectTimeDialogActivity resets the window and starts the thread again. The
 * thread posts the window to the GetLowerOffLineRecord action, replaces staffOfflineRecordBeans
 * with the parsed RecordList and sends UPDATE_LIST, and the handler then builds the list rows.
 * startTime1, endTime1 and staffOfflineRecordBeans are shared by the thread, the handler and the
 * row click listener.
 */
package com.minerex.bosshelper.ui.location;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.StaffOfflineRecordBean;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.base.SelectTimeDialogActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.UserDefineDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationOfflineCountActivity extends BaseActivity {

    /**
     * Request code for the date picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static int REQ_SEARCH_DATE=0x0002;
    private static int END_TIME_ACTIVITY=0x0003;
    private Button searchDateBtn;
    private ListView listView;
    private int startTime1;
    private int endTime1;
    /**
     * The message code the worker sends after a successful parse, and the only code the handler's
     * switch acts on.
     */
    private final int UPDATE_LIST=1;

    /**
     * Replaced rather than refilled by each successful load; the list rows and the click positions
     * both index into whatever list is current.
     */
    private ArrayList<StaffOfflineRecordBean>staffOfflineRecordBeans=new ArrayList<>();
    private SimpleAdapter adapter;
    private UserDefineDialog dialog;
    /**
     * Receives the worker thread's messages; the super call comes first, so the error codes the
     * worker sends are left to BaseHandler, and only UPDATE_LIST is handled here.
     */
    private BaseHandler handler=new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPDATE_LIST:
                    // An empty result shows a toast and drops the old rows, whose records are gone.
                    if (staffOfflineRecordBeans!=null&&staffOfflineRecordBeans.size()==0){
                        listView.setAdapter(null);
                        CustomToast.makeText(LocationOfflineCountActivity.this,"没有离线记录",1500).show();
                        return;
                    }
                    // Rows are built from the current list in order, one per bean, so row position
                    // N matches index N of staffOfflineRecordBeans in the click listener below.
                    ArrayList<HashMap<String,Object>> arrayList=convertData(staffOfflineRecordBeans);
                    adapter=new SimpleAdapter(LocationOfflineCountActivity.this, arrayList, R.layout.staff_offline_count_list_item,
                            new String[]{"name","count"},
                            new int[]{R.id.user_name_textview,R.id.count_textview});
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Only a user with at least one offline record opens
                            // LocationOfflineRecordActivity; the window is passed as decimal
                            // strings, for example StartTime "172800" and EndTime "259200".
                            if (staffOfflineRecordBeans.get(position).getOffLineCnt()>0){
                                Intent intent=new Intent();
                                intent.putExtra("UserID",staffOfflineRecordBeans.get(position).getUserID());
                                intent.putExtra("StartTime",""+startTime1);
                                intent.putExtra("EndTime",""+endTime1);
                                intent.setClass(LocationOfflineCountActivity.this,LocationOfflineRecordActivity.class);
                                startActivity(intent);
                            }else {
                                CustomToast.makeText(LocationOfflineCountActivity.this,"无离线记录",1500).show();
                            }
                        }
                    });
                    break;
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the date picker's result is handled; a cancelled pick leaves the current window and
        // list unchanged.
        if (requestCode==REQ_SEARCH_DATE){
            if (resultCode==RESULT_OK){
                // The picked TimeInt extra goes through TimerTool.getDate, and startTime1 is
                // overwritten only after the check below passes.
                int startTime = TimerTool.getDate(data.getExtras().getInt("TimeInt"));
                // A date later than now is rejected before any request is made or the date is kept.
                if (startTime > TimerTool.GetCurrentTime()) {
                    CustomToast.makeText(this, "统计日期不能大于今天", 1500)
                            .show();
                    return;
                }
                startTime1 = startTime;
                // The window always spans 86400 from its start; for example, a start of 172800
                // gives an end of 259200.
                endTime1=startTime1+86400;
                searchDateBtn.setText(TimerTool.ConverTimeStamp5(startTime1));
                dialog = UserDefineDialog.show(this, "","获取离线统计...");
                // The progress dialog can't be cancelled by the user; each reporting branch of the
                // worker dismisses it.
                dialog.setCancelable(false);
                new GetOfflineCountListThread().start();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_offline_count);
        listView=(ListView)findViewById(R.id.stay_count_listview);
        NavigationBar navigationBar=(NavigationBar)findViewById(R.id.navigation_bar);
        navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchDateBtn=(Button)findViewById(R.id.search_date_btn);
        // The first load covers today: the window starts at TimerTool.GetTodayBegin() and ends
        // 86400 later.
        startTime1= TimerTool.GetTodayBegin();
        endTime1=startTime1+86400;
        searchDateBtn.setText(TimerTool.ConverTimeStamp5(startTime1));
        searchDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                // The picker opens at the current start, and the flag asks it for a date only.
                intent.putExtra("time",startTime1);
                intent.putExtra("OnlyDate",true);
                intent.setClass(LocationOfflineCountActivity.this,SelectTimeDialogActivity.class);
                startActivityForResult(intent,REQ_SEARCH_DATE);
            }
        });
        dialog = UserDefineDialog.show(this, "","获取离线统计...");
        dialog.setCancelable(false);
        new GetOfflineCountListThread().start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that is still showing when the screen closes, such as while
        // a load is in flight.
        if (dialog!=null){
            dialog.dismiss();
        }
    }

    /**
     * Turns each bean into a row whose keys match the adapter's from array: name holds the user
     * name, and count holds text such as 离线3次 for an offline count of 3; an empty list gives no
     * rows.
     */
    public ArrayList<HashMap<String,Object>> convertData(ArrayList<StaffOfflineRecordBean>list){
        ArrayList<HashMap<String,Object>> rows = new ArrayList<HashMap<String,Object>>();
        for (int i=0;i<list.size();i++) {
            HashMap<String, Object> map=new HashMap<String, Object>();
            String name=list.get(i).getUserName();
            int count=list.get(i).getOffLineCnt();
            map.put("name", name);
            map.put("count", "离线"+count+"次");
            rows.add(map);
        }
        return rows;
    }

    /**
     * Reads startTime1 and endTime1 only when it runs, so it loads whatever window was set just
     * before start().
     */
    class GetOfflineCountListThread extends Thread{
        @Override
        public void run() {
            List<NameValuePair> keyValues = new ArrayList<NameValuePair>();
            keyValues.add(new BasicNameValuePair("StartTime", "" + startTime1));
            keyValues.add(new BasicNameValuePair("EndTime", "" + endTime1));
            String result = VagiHttpPost.sendMessage(
                    "GetLowerOffLineRecord", keyValues);
            // An empty response string counts as a network failure and ends with
            // MSG_NETWORK_ERROR.
            if (result.isEmpty()) {
                dialog.dismiss();
                handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
            }
            else{
                ActionResult actionResult = new ActionResult(result);

                if (actionResult.isActionSucess()) {
                    JSONObject jsonObject = actionResult.getJsonObject();
                    try {
                        // The old list is emptied, and then the field is pointed at the new list
                        // Gson builds from the RecordList text.
                        staffOfflineRecordBeans.clear();
                        String jsondata = jsonObject.getString("RecordList");
                        Type listtype=new TypeToken<ArrayList<StaffOfflineRecordBean>>(){}.getType();
                        Gson gson=new Gson();
                        staffOfflineRecordBeans=gson.fromJson(jsondata,listtype);
                        // UPDATE_LIST is sent before the dialog is dismissed; the handler reads
                        // the newly assigned list.
                        Message message=new Message();
                        message.what=UPDATE_LIST;
                        handler.sendMessage(message);
                        dialog.dismiss();
                    } catch (JSONException e) {
                        dialog.dismiss();
                        handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
                        return;
                    }
                }
                else {
                    // A response that ActionResult reports as unsuccessful ends with
                    // MSG_ACTION_FAILED and leaves the list untouched.
                    dialog.dismiss();
                    handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
                }
            }
        }
    }
}
