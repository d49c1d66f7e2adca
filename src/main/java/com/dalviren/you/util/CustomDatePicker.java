/*
 * Shows a bottom dialog of NumberPicker wheels for year, month, day and optionally hour and
 * minute, and keeps the chosen moment between the start and end times parsed in the constructor.
 * Every wheel change rebuilds a Calendar from all five wheels in getSelected and writes it back
 * through setSelected. setSelected clamps it to the range, shrinks the day wheel to the month's
 * length and reapplies the wrap flags. show seeds the wheels from a string and opens the dialog;
 * confirm formats the current wheels with mFormat and passes the text to the handler.
 */
package com.dalviren.you.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalviren.you.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 底部弹出的日期时间选择：年、月、日（可选时、分）滚轮，范围限定在开始与结束时间之间，
 * 确定后以 "yyyy-MM-dd HH:mm" 回调
 */
public class CustomDatePicker {

    /**
     * Receives the confirmed time as yyyy-MM-dd HH:mm text, including hour and minute even when
     * those wheels are hidden.
     */
    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * One pattern serves both parsing input and formatting the confirm result, so the handler gets
     * text in the same form that show accepts.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Dialog mDialog;
    private final NumberPicker vYear, vMonth, vDay, vHour, vMinute;
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    /**
     * The setters only store these flags; applyLoop copies them to the wheels at the end of each
     * setSelected, so a change takes effect at the next show or wheel move.
     */
    private boolean mIsLoop = true, mMonIsLoop = true, mDayIsLoop = true;

    public CustomDatePicker(Context context, String title, final ResultHandler handler, String startTime, String endTime) {
        // A null or unparsable start or end falls back to the current time, which narrows the
        // range accordingly.
        mStart.setTime(parse(startTime));
        mEnd.setTime(parse(endTime));
        mDialog = new Dialog(context, R.style.MyDialogStyleBottom);
        mDialog.setContentView(R.layout.dialog_date_picker);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((TextView) mDialog.findViewById(R.id.tv_title)).setText(title);
        // Only the year wheel is bounded by the range here; the other wheels get their full spans,
        // and setSelected clamps the combined value.
        vYear = initPicker(R.id.np_year, mStart.get(Calendar.YEAR), mEnd.get(Calendar.YEAR));
        vMonth = initPicker(R.id.np_month, 1, 12);
        vDay = initPicker(R.id.np_day, 1, 31);
        vHour = initPicker(R.id.np_hour, 0, 23);
        vMinute = initPicker(R.id.np_minute, 0, 59);
        mDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The wheels already hold an in-range value, because show and every wheel change
                // pass through setSelected.
                handler.handle(mFormat.format(getSelected().getTime()));
            }
        });
    }

    private NumberPicker initPicker(int id, int min, int max) {
        NumberPicker picker = (NumberPicker) mDialog.findViewById(id);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Round-trips through a Calendar; e.g. moving the month from the 31st of March to
                // April makes getSelected give April 30, and setSelected then sets the day wheel's
                // max to 30 and its value to 30.
                setSelected(getSelected());
            }
        });
        return picker;
    }

    /**
     * 日期不带时分时取 00:00；无法解析时取现在
     */
    private Date parse(String time) {
        try {
            // Text longer than 10 characters is parsed as a full date-time; shorter text such as
            // yyyy-MM-dd gets " 00:00" appended. A null time throws at length() and is caught.
            return time.length() > 10 ? mFormat.parse(time) : mFormat.parse(time + " 00:00");
        } catch (ParseException | NullPointerException e) {
            return new Date();
        }
    }

    private Calendar getSelected() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current seconds and milliseconds, so comparisons with mStart and mEnd,
        // which are parsed to the minute, are exact.
        calendar.clear();
        // The day is set to 1 first so getActualMaximum measures the chosen year and month; the
        // next step caps the day, e.g. day 29 in February of a non-leap year becomes 28.
        calendar.set(vYear.getValue(), vMonth.getValue() - 1, 1, vHour.getValue(), vMinute.getValue());
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(vDay.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar;
    }

    /**
     * 超出范围的取范围的端点；日的上限随年月变化
     */
    private void setSelected(Calendar calendar) {
        // An out-of-range value is replaced by a clone of an endpoint, so mStart and mEnd
        // themselves are never changed.
        if (calendar.before(mStart)) {
            calendar = (Calendar) mStart.clone();
        } else if (calendar.after(mEnd)) {
            calendar = (Calendar) mEnd.clone();
        }
        // The day max is set before the day value so that a day such as 31 is not clamped by a
        // smaller max left from the previous month.
        vDay.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        vYear.setValue(calendar.get(Calendar.YEAR));
        vMonth.setValue(calendar.get(Calendar.MONTH) + 1);
        vDay.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        vHour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        vMinute.setValue(calendar.get(Calendar.MINUTE));
        applyLoop();
    }

    /**
     * 设置范围会重置滚轮的循环，故每次重新应用
     */
    private void applyLoop() {
        vYear.setWrapSelectorWheel(mIsLoop);
        vHour.setWrapSelectorWheel(mIsLoop);
        vMinute.setWrapSelectorWheel(mIsLoop);
        vMonth.setWrapSelectorWheel(mMonIsLoop);
        vDay.setWrapSelectorWheel(mDayIsLoop);
    }

    /**
     * Only hides the hour and minute wheels; their values still feed getSelected, so the result
     * keeps whatever time show set.
     */
    public void showSpecificTime(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        vHour.setVisibility(visibility);
        vMinute.setVisibility(visibility);
    }

    /**
     * 所有滚轮是否循环；之后的 setMonIsLoop / setDayIsLoop 单独改月、日
     */
    public void setIsLoop(boolean isLoop) {
        mIsLoop = mMonIsLoop = mDayIsLoop = isLoop;
    }

    public void setMonIsLoop(boolean isLoop) {
        mMonIsLoop = isLoop;
    }

    public void setDayIsLoop(boolean isLoop) {
        mDayIsLoop = isLoop;
    }

    /**
     * 以 time（"yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm"）为初始选中值弹出
     */
    public void show(String time) {
        // A null or unparsable time opens the dialog on the current time, clamped into the range
        // by setSelected.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(time));
        setSelected(calendar);
        mDialog.show();
    }
}
