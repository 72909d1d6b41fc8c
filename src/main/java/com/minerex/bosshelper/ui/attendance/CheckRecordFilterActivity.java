/*
 * Lets the user pick a start date, an end date and a check-in state for filtering attendance
 * records, then returns them to the caller. Picking is handed to SelectTimeDialogActivity and
 * SingleSelectDialogActivity through startActivityForResult. onActivityResult stores each answer
 * in a static field and updates the matching label. Because the three values are static, they
 * outlive this activity, so reopening the screen shows the previous filter until the right
 * navigation button resets it. Confirm checks the order of the two dates and sends all three
 * values back in the launching Intent.
 */
package com.minerex.bosshelper.ui.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.beans.SelectItem;
import com.minerex.bosshelper.ui.base.BaseActivity;
import com.minerex.bosshelper.ui.base.SelectTimeDialogActivity;
import com.minerex.bosshelper.ui.base.SingleSelectDialogActivity;
import com.minerex.bosshelper.util.TimerTool;
import com.minerex.bosshelper.widget.CustomToast;
import com.minerex.bosshelper.widget.NavigationBar;

import java.util.ArrayList;

public class CheckRecordFilterActivity extends BaseActivity {
    private Button leftBtn, rightBtn;
    /**
     * Request codes let onActivityResult tell which picker is answering, so they must stay
     * distinct.
     */
    private final int REQ_GET_START_TIME = 1;
    private final int REQ_GET_END_TIME = 2;
    private final int REQ_GET_SEARCH_TYPE = 3;
    /**
     * The launching Intent is reused in onConfirmClick as the result Intent, so any extras the
     * caller put in it are returned too.
     */
    private Intent intent;
    @BindView(R.id.start_time_container)
    LinearLayout startTimeContainer;
    @BindView(R.id.end_time_container)
    LinearLayout endTimeContainer;
    @BindView(R.id.check_state_container)
    LinearLayout checkStateContainer;
    @BindView(R.id.start_time_tv)
    TextView startTimeTv;
    @BindView(R.id.end_time_tv)
    TextView endTimeTv;
    @BindView(R.id.check_state_tv)
    TextView checkStateTv;
    @BindView(R.id.confirm_tv)
    TextView confirmTv;

    /**
     * -1 means no date has been chosen; otherwise the field holds the int time value from the
     * picker's "TimeInt" extra, shown through TimerTool. The field is static, so it is shared by
     * every instance and kept between visits.
     */
    public static int startTime = -1;
    public static int endTime = -1;
    //0：全部, 1:正常, 2：异常
    public static int searchType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_record_filter);
        ButterKnife.bind(this);

        intent = getIntent();

        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigation_bar);
        leftBtn = navigationBar.getBtn_left();
        rightBtn = navigationBar.getBtn_right();
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the labels and the shared filter values to their unset state; nothing is
                // returned to the caller until confirm is tapped.
                startTimeTv.setText("请选择开始时间");
                endTimeTv.setText("请选择结束时间");
                checkStateTv.setText("全部");

                startTime = -1;
                endTime = -1;
                searchType = 0;
            }
        });

        //已筛选过
        if (startTime != -1) {
            startTimeTv.setText(TimerTool.ConverTimeStamp5(startTime));
        }
        if (endTime != -1) {
            endTimeTv.setText(TimerTool.ConverTimeStamp5(endTime));
        }
        if (searchType == 0) {
            checkStateTv.setText("全部");
        } else if (searchType == 1) {
            checkStateTv.setText("正常");
        } else if (searchType == 2) {
            checkStateTv.setText("异常");
        }


    }

    @OnClick(R.id.start_time_container)
    public void onStartTimeContainerClick() {
        Intent intent = new Intent();
        // Passes the current start date so the picker can open on it; when no date is set, the
        // picker gets no "time" extra.
        if (startTime != -1) {
            intent.putExtra("time", startTime);
        }
        intent.putExtra("OnlyDate", true);
        intent.setClass(CheckRecordFilterActivity.this, SelectTimeDialogActivity.class);
        startActivityForResult(intent, REQ_GET_START_TIME);
    }

    @OnClick(R.id.end_time_container)
    public void onEndTimeContainerClick() {
        Intent intent = new Intent();
        if (endTime != -1) {
            intent.putExtra("time", endTime);
        }
        intent.putExtra("OnlyDate", true);
        intent.setClass(CheckRecordFilterActivity.this, SelectTimeDialogActivity.class);
        startActivityForResult(intent, REQ_GET_END_TIME);
    }

    @OnClick(R.id.check_state_container)
    public void onCheckStateContainerClick() {
        // Item ids 0, 1 and 2 must match the searchType codes, because the chosen item_id is
        // stored directly as searchType.
        ArrayList<SelectItem> items = new ArrayList<>();
        SelectItem item = new SelectItem();
        item.setItem_id(0);
        item.setItem_name("全部");
        items.add(item);

        SelectItem item1 = new SelectItem();
        item1.setItem_id(1);
        item1.setItem_name("正常");
        items.add(item1);

        SelectItem item2 = new SelectItem();
        item2.setItem_id(2);
        item2.setItem_name("异常");
        items.add(item2);


        Intent intent = new Intent();
        intent.putExtra("Title", "打卡状态");
        intent.putExtra("SelectItems", items);
        intent.setClass(CheckRecordFilterActivity.this, SingleSelectDialogActivity.class);
        startActivityForResult(intent, REQ_GET_SEARCH_TYPE);
    }

    @OnClick(R.id.confirm_tv)
    public void onConfirmClick() {
        // The order is checked only when both dates are positive, so a filter with just one date
        // passes. For example, a start of 200 and an end of 100 shows the toast and keeps the
        // screen open.
        if (startTime > 0 && endTime > 0) {
            if (startTime > endTime) {
                CustomToast.makeText(CheckRecordFilterActivity.this, "开始时间不能大于结束时间", 1500).show();
                return;
            }
        }

        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("searchType", searchType);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the previous values untouched. A missing "TimeInt" extra
        // stores -1, which counts as no date, and a missing item_id stores 0, the all state.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_GET_START_TIME) {
                startTime = data.getIntExtra("TimeInt", -1);
                startTimeTv.setText(TimerTool.ConverTimeStamp5(startTime));
            } else if (requestCode == REQ_GET_END_TIME) {
                endTime = data.getIntExtra("TimeInt", -1);
                endTimeTv.setText(TimerTool.ConverTimeStamp5(endTime));
            } else if (requestCode == REQ_GET_SEARCH_TYPE) {
                searchType = data.getIntExtra("item_id", 0);
                checkStateTv.setText(data.getStringExtra("item_name"));
            }


        }
    }
}
