/*
 * Inflates view_date_time_picker and keeps one Calendar, mPicked, that both wheels write into. The
 * date listener sets year, month and day, and the time listener sets hour and minute; each then
 * calls onChanged to report the whole value. getHours measures mPicked against the millisecond
 * time of the constructor's date, so every report carries the offset from that starting moment.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import com.obvara.kechengbiao.yimilan.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and time wheels (24-hour) starting at the given date. Each change is reported with the
 * picked fields and getHours(), the hours from the starting date to the picked time.
 */
public class DateTimePickerLayout extends FrameLayout {

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(DateTimePickerLayout view, int year, int month, int day, int hour,
                               int minute, double hours);
    }

    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    /**
     * mStart keeps the given date's seconds and milliseconds, while mPicked drops them. So with an
     * untouched pick starting at 10:15:30, getHours returns −30/3600, about −0.0083.
     */
    private final long mStart;
    private final Calendar mPicked = Calendar.getInstance();
    private OnDateTimeChangedListener mListener;

    public DateTimePickerLayout(Context context, Date date) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_date_time_picker, this);
        mDatePicker = (DatePicker) findViewById(R.id.dp_date);
        mTimePicker = (TimePicker) findViewById(R.id.tp_time);
        mStart = date.getTime();
        mPicked.setTime(date);
        // Zeroing seconds and milliseconds puts the pick on a whole minute, which is all the
        // wheels can show.
        mPicked.set(Calendar.SECOND, 0);
        mPicked.set(Calendar.MILLISECOND, 0);

        // DatePicker months are zero-based like Calendar.MONTH, so the values pass between them
        // unchanged.
        mDatePicker.init(mPicked.get(Calendar.YEAR), mPicked.get(Calendar.MONTH),
                mPicked.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        // Setting year, month and day leaves the hour and minute as last picked.
                        mPicked.set(year, month, day);
                        onChanged();
                    }
                });
        mTimePicker.setIs24HourView(true);
        // In the 24-hour view the wheel takes 0 to 23, the same range as HOUR_OF_DAY.
        mTimePicker.setCurrentHour(mPicked.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(mPicked.get(Calendar.MINUTE));
        // The listener is attached after the initial hour and minute are set, so setup reports no
        // change.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                mPicked.set(Calendar.HOUR_OF_DAY, hour);
                mPicked.set(Calendar.MINUTE, minute);
                onChanged();
            }
        });
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        mListener = listener;
    }

    public double getHours() {
        // For example, a start of 08:00 and a pick of 10:30 on the same day give 9,000,000 ms /
        // 3,600,000 = 2.5. A pick before the start gives a negative value.
        return (mPicked.getTimeInMillis() - mStart) / 3600000.0;
    }

    private void onChanged() {
        // Without a listener, changes still update mPicked, so getHours stays current.
        if (mListener != null) {
            mListener.onDateTimeChanged(this, mPicked.get(Calendar.YEAR), mPicked.get(Calendar.MONTH),
                    mPicked.get(Calendar.DAY_OF_MONTH), mPicked.get(Calendar.HOUR_OF_DAY),
                    mPicked.get(Calendar.MINUTE), getHours());
        }
    }
}
