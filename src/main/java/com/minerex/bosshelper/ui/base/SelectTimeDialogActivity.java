/*
 * Shows a date picker and a 24-hour time picker preset from the incoming seconds timestamp. On
 * confirm it rebuilds a timestamp from the pickers and returns it with its formatted text; cancel
 * just closes.
 */
package com.minerex.bosshelper.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.minerex.bosshelper.R;
import com.minerex.bosshelper.util.TimerTool;

import java.util.Calendar;

/**
 * 选择日期时间的对话框。传入 "time"（时间戳，秒；没有时为现在）、"OnlyDate"（只选日期）。
 * 确定时返回 RESULT_OK 与 "TimeInt"（时间戳；只选日期时为当天零点）和 "time"（文字：yyyy-MM-dd HH:mm，只选日期时为 yyyy-MM-dd）
 */
public class SelectTimeDialogActivity extends BaseDialogActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_time_dialog);
		final boolean onlyDate = getIntent().getBooleanExtra("OnlyDate", false);
		int time = getIntent().getIntExtra("time", TimerTool.GetCurrentTime());
		final Calendar calendar = Calendar.getInstance();
		// Seconds become milliseconds in long arithmetic. At 1,700,000,000 seconds the product is
		// 1.7e12, far past the int range, so the L suffix is what keeps the value right.
		calendar.setTimeInMillis(time * 1000L);

		final DatePicker datePicker = (DatePicker) findViewById(R.id.select_time_date_picker);
		final TimePicker timePicker = (TimePicker) findViewById(R.id.select_time_time_picker);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24HourView(true);
		timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(calendar.get(Calendar.MINUTE));
		// Only the picker is hidden; its preset hour and minute are simply not read on confirm in
		// date-only mode.
		if (onlyDate)
			timePicker.setVisibility(View.GONE);

		findViewById(R.id.select_time_confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar chosen = Calendar.getInstance();
				// clear() wipes the current time, so seconds and milliseconds are zero. In
				// date-only mode the hour and minute stay zero too, giving midnight in the default
				// time zone.
				chosen.clear();
				if (onlyDate)
					chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				else
					chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
							timePicker.getHour(), timePicker.getMinute());
				// Milliseconds go back to seconds, truncated into an int like the incoming extra.
				int timeInt = (int) (chosen.getTimeInMillis() / 1000);
				Intent data = new Intent();
				data.putExtra("TimeInt", timeInt);
				data.putExtra("time", onlyDate ? TimerTool.ConverTimeStamp5(timeInt) : TimerTool.ConverTimeStamp4(timeInt));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.select_time_cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult here, so the caller gets the default canceled result.
				finish();
			}
		});
	}
}
