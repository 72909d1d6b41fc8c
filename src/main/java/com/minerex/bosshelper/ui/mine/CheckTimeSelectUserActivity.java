/*
 * Shows the users the server returns for the current company with their working hours and rest
 * days, lets rows be ticked, and passes the ticked users on to a time-settings screen. A GetUser
 * thread posts the company ID to the GetAllUserWorkTime action, parses the record list with Gson
 * and signals the handler, which builds a fresh UserTimeAdapter on the UI thread. Taps toggle
 * entries in mSelectMap, keyed by row position. The right navigation button turns the ticked
 * positions into user IDs in the static idList and opens the settings screen for a result, and a
 * RESULT_OK from that screen reloads the list.
 */
package com.minerex.bosshelper.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.UserTimeBean;
import com.minerex.bosshelper.network.ActionResult;
import com.minerex.bosshelper.network.VagiHttpPost;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.util.BaseHandler;
import com.minerex.bosshelper.util.GlobalConfig;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;
import com.minerex.bosshelper.widget.UserDefineDialog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckTimeSelectUserActivity extends BaseActivity {
    /**
     * Message codes the loading thread sends; NO_DATA shares the success path in the handler.
     */
    private static final int GET_USER_SUCCESS = 1;
	private static final int NO_DATA = 2;
    private UserDefineDialog dialog;
    private ListView list;
    private UserTimeAdapter adapter;
	private LinkedList<UserTimeBean> userTimeBeanList;
    /**
     * User IDs of ticked rows, rebuilt on each press of the right button; being public and static,
     * it is reachable from other classes without going into the intent.
     */
    public static ArrayList idList;
	private ArrayList<Boolean> listbn;
	/**
	 * Maps weekday numbers 1 to 7 onto the day character used in the rest-day text, with 7 for
	 * Sunday.
	 */
	private Map weekdayNames;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the screen opened with this request code triggers a
        // reload; a cancel keeps the current rows and ticks.
        if (requestCode == UPDATE_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                dialog = UserDefineDialog.show(CheckTimeSelectUserActivity.this, "", "载入中...");
                dialog.setCancelable(false);
                new GetUser().start();
            }
        }
    }

    /**
     * Request code matched in onActivityResult.
     */
    private int UPDATE_ACTIVITY = 3;
    /**
     * Row position to ticked state; a position that is absent or mapped to false shows as
     * unticked. Entries stay after being toggled off, so only true values count as selected.
     */
    private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();
    private BaseHandler handler = new BaseHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes other than these two get nothing here beyond the base class call.
            switch (msg.what) {
                // NO_DATA falls through: the thread leaves userTimeBeanList as the empty list it
                // created, so the toast shows and the rows clear.
                case NO_DATA:
                case GET_USER_SUCCESS:
                    if (userTimeBeanList != null) {
						if(userTimeBeanList.size()<=0){
							CustomToast.makeText(CheckTimeSelectUserActivity.this,"没有数据",1500).show();
						}
                        // An empty list still gets an adapter, which clears any rows shown before,
                        // and the selected positions, which named those rows.
                        mSelectMap.clear();
                        adapter = new UserTimeAdapter(CheckTimeSelectUserActivity.this, userTimeBeanList);
                        list.setAdapter(adapter);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_time_select_user);
		weekdayNames = new HashMap();
		weekdayNames.put(1,"一");
		weekdayNames.put(2,"二");
		weekdayNames.put(3,"三");
		weekdayNames.put(4,"四");
		weekdayNames.put(5,"五");
		weekdayNames.put(6,"六");
		weekdayNames.put(7,"日");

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
                // Cleared first so IDs from an earlier press are not sent twice; IDs are added in
                // HashMap iteration order, which need not match row order.
                idList.clear();
                for (Map.Entry<Integer, Boolean> entry : mSelectMap.entrySet()) {
                    if (entry.getValue()) {
                        // The key is a row position, so it is used to look up the row's user in
                        // the list shown.
                        idList.add(((UserTimeBean) adapter.getItem(entry.getKey())).getUserID());
                    }
                    System.out.println(entry.getKey());
                    System.out.println(entry.getValue());
                }
                // With no true entry the screen stays open and asks for a selection.
                if (idList.size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(CheckTimeSelectUserActivity.this,UserCheckTimeSettingActivity.class);
                    intent.putExtra("LeftText", "员工考勤时间");
                    startActivityForResult(intent, UPDATE_ACTIVITY);
                } else {
                    CustomToast.makeText(CheckTimeSelectUserActivity.this,"请先选择要设置的人员",1500).show();
                }
            }
        });
        list = (ListView) findViewById(R.id.ChooseTypeListView);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first tap on a position ticks it, and later taps flip the stored value, so
                // three taps give tick, untick, tick.
                if (!mSelectMap.containsKey(position)) {
                    mSelectMap.put(position, true);
                } else {
                    mSelectMap.put(position, !mSelectMap.get(position));

                }
                // adapter is null until the first load finishes, so taps before that only change
                // the map.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The lists are created before the thread starts, since run clears idList and listbn
        // straight away.
        idList = new ArrayList();
		listbn = new ArrayList();
        userTimeBeanList = new LinkedList<UserTimeBean>();
        // Not cancelable, so the list cannot be used until a branch of the thread dismisses it.
        dialog = UserDefineDialog.show(this, "", "载入中...");
        dialog.setCancelable(false);
        new GetUser().start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing if the screen closes while loading.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Runs the request off the UI thread; results reach the views only through handler messages.
     */
    private class GetUser extends Thread {
        @Override
        public void run() {
			// A new list is filled, so the rows shown keep theirs until the handler swaps in the
			// new adapter; a failed reload leaves them as they are.
			userTimeBeanList = new LinkedList<UserTimeBean>();
			listbn.clear();
			idList.clear();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The request is scoped to the company ID held in the user bean in GlobalConfig.
            params.add(new BasicNameValuePair("CompanyID", GlobalConfig.USERBEAN_INFO.getCompanyID()));
            String result = VagiHttpPost.sendMessage("GetAllUserWorkTime", params);
			// An empty reply is reported as a network error and nothing is parsed.
			if(result.isEmpty()){
				handler.sendEmptyMessage(BaseHandler.MSG_NETWORK_ERROR);
				dialog.dismiss();
			}else{
				ActionResult actionResult = new ActionResult(result);
				if(actionResult.isActionSucess()){
					try {
						JSONObject jsonObject = actionResult.getJsonObject();
						int totalCount = jsonObject.getInt("TotalCount");
						// A zero count returns before RecordList is read, leaving the empty list
						// created above for the handler.
						if(totalCount==0){
							Message message = new Message();
							message.what=NO_DATA;
							handler.sendMessage(message);
							dialog.dismiss();
							return;
						}
						String recordlist = jsonObject.getString("RecordList");
						Gson gson = new Gson();
						// The TypeToken subclass keeps the element type, so Gson builds
						// UserTimeBean objects rather than maps.
						Type type = new TypeToken<LinkedList<UserTimeBean>>() {
						}.getType();
						userTimeBeanList = gson.fromJson(recordlist, type);

						Message message = new Message();
						message.what = GET_USER_SUCCESS;
						handler.sendMessage(message);
						dialog.dismiss();
					} catch (JSONException e) {
						handler.sendEmptyMessage(BaseHandler.MSG_DATA_ERROR);
						dialog.dismiss();
						return;
					}
				}else{
					// A reply that ActionResult marks as unsuccessful is reported as a failed
					// action.
					handler.sendEmptyMessage(BaseHandler.MSG_ACTION_FAILED);
					dialog.dismiss();
				}
			}
		}
    }

    /**
     * Holds the list it is given and draws each row from it; positions serve as item IDs and as
     * the mSelectMap keys.
     */
    class UserTimeAdapter extends BaseAdapter {
        private Context context;

        private LinkedList<UserTimeBean> userBeanList;

        public UserTimeAdapter(Context context, LinkedList<UserTimeBean> userBeanList) {
            this.context = context;
            this.userBeanList = userBeanList;
        }

        @Override
        public int getCount() {
            return userBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return userBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Each call inflates a new row; the view passed in for reuse is not read.
            View v = LayoutInflater.from(context).inflate(R.layout.set_user_time_item, null);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) v.findViewById(R.id.imageview);
            holder.name = (TextView) v.findViewById(R.id.textview);
            holder.time = (TextView) v.findViewById(R.id.time2);
			holder.week = (TextView) v.findViewById(R.id.week);
            v.setTag(holder);
			// Each digit of the work week flags one weekday; the days flagged 0 are listed
			String weekforwork = userBeanList.get(position).getWorkWeek();
			// For "1111100" the loop appends the Saturday and Sunday entries, giving "周六 周日 ";
			// days flagged 1 add nothing, as do digits other than 0 and 1.
			int weekDigits[] = new int[weekforwork.length()];
			String weeks = "";
			for(int x=0;x<weekDigits.length;x++){
				String str = ""+weekforwork.charAt(x);
				weekDigits[x] = Integer.parseInt(str);
				if(weekDigits[x]==1){

				}else if(weekDigits[x]==0){
					weeks=weeks+"周"+weekdayNames.get(x+1)+" ";
				}
			}
			holder.week.setText(weeks);

			int onDutyMins = userBeanList.get(position).getOnduty();
            int offWorkMins = userBeanList.get(position).getOffWork();
            // Times are minutes since midnight: 510 gives 510/60 = 8 and 510%60 = 30, shown as
            // 08:30, with the pattern padding each part to two digits.
            DecimalFormat df = new DecimalFormat("00");
            String onDutyTime = df.format(onDutyMins/60)+":"+df.format(onDutyMins%60);
            String offWorkTime = df.format(offWorkMins/60)+":"+df.format(offWorkMins%60);
            holder.time.setText(onDutyTime+"~"+offWorkTime);

            holder.name.setText(userBeanList.get(position).getName());
            // The ticked state comes from mSelectMap, so notifyDataSetChanged after a tap redraws
            // the icons.
            if (mSelectMap.containsKey(position)) {
                if (mSelectMap.get(position)) {
                    holder.imageView.setImageResource(R.drawable.done);
                } else {
                    holder.imageView.setImageResource(R.drawable.undone);
                }
            } else {
                holder.imageView.setImageResource(R.drawable.undone);
            }

            return v;
        }

        /**
         * Groups the row's views; it is stored as the row's tag.
         */
        class ViewHolder {
            ImageView imageView;
            TextView name;
            TextView time;
			TextView week;
        }
    }
}
