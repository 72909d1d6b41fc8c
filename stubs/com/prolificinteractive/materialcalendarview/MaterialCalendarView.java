/*
 * Stand-in for the material-calendarview library's MaterialCalendarView (not served as a jar): the
 * members this app calls, handing on to the framework's CalendarView. A day the user picks is
 * reported to the OnDateSelectedListener.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.FrameLayout;

import java.util.Date;

public class MaterialCalendarView extends FrameLayout {
    private final CalendarView calendar;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendar = new CalendarView(context);
        addView(calendar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setSelectedDate(Date date) {
        calendar.setDate(date.getTime(), false, true);
    }

    public void setOnDateChangedListener(final OnDateSelectedListener listener) {
        calendar.setOnDateChangeListener(listener == null ? null : new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                listener.onDateSelected(MaterialCalendarView.this, CalendarDay.from(year, month, dayOfMonth), true);
            }
        });
    }
}
