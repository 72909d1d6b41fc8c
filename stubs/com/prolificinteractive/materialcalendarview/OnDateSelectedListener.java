/*
 * Stand-in for the material-calendarview library's OnDateSelectedListener (not served as a jar).
 */
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
