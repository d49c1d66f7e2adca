/*
 * A drop-down month calendar that allows no date after today. It reports each date tap, together
 * with the window, to the listener and leaves dismissal to the caller. The listener also receives
 * the panel's open and close animation events.
 */
package com.dalviren.you.widget;

import android.content.Context;

import com.dalviren.you.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

/**
 * 选日期的弹窗：月历（最晚到今天），点一天回调该日期，由调用者关闭
 */
public class CalendarSelectPopWindow extends DropDownPopWindow {

    public interface OnDateClickListener extends OnAnimationListener {
        void onClick(CalendarSelectPopWindow window, CalendarDay date);
    }

    public CalendarSelectPopWindow(Context context, final OnDateClickListener listener) {
        super(context, R.layout.popup_calendar, listener);
        MaterialCalendarView vCalendar = (MaterialCalendarView) getContentView().findViewById(R.id.calendar_view);
        vCalendar.state().edit().setMaximumDate(CalendarDay.today()).commit();
        vCalendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                // Fires for every selection change, whether the date became selected or
                // unselected.
                listener.onClick(CalendarSelectPopWindow.this, date);
            }
        });
    }
}
