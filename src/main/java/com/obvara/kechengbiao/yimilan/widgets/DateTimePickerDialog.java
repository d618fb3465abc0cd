/*
 * Shows a DateTimePickerLayout inside an AlertDialog whose title shows the selected date and time,
 * and reports the selection through OnDateTimeSetListener when the confirm button is pressed. Each
 * change from the picker is copied into mDate with seconds set to 0 before the title is
 * reformatted; the cancel button only closes the dialog.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialog extends AlertDialog implements
    DialogInterface.OnClickListener {
/**
 * Selected moment; starts at the date passed in and follows each picker change.
 */
private Calendar mDate = Calendar.getInstance();
private OnDateTimeSetListener mOnDateTimeSetListener;
private Context context;
private DateTimePickerLayout mDateTimePicker;

/**
 * Last hours value from the picker's change callback.
 */
private double hours;

public interface OnDateTimeSetListener {
    
    /**
     * time is the selection in epoch milliseconds; hours comes from the picker's getHours at
     * confirm time.
     */
    void OnDateTimeSet(AlertDialog dialog,long time,double hours);
}

public DateTimePickerDialog(Context context, Date date) {
    super(context);
    this.context = context;
    mDateTimePicker = new DateTimePickerLayout(context,date);
    setView(mDateTimePicker);
    mDateTimePicker
            .setOnDateTimeChangedListener(new DateTimePickerLayout.OnDateTimeChangedListener() {
                @Override
                public void onDateTimeChanged(DateTimePickerLayout view,
                        int year, int month, int day, int hour, int minute,double _hours) {
                    mDate.set(Calendar.YEAR, year);
                    // Passed to Calendar.MONTH unchanged, where January is 0.
                    mDate.set(Calendar.MONTH, month);
                    mDate.set(Calendar.DAY_OF_MONTH, day);
                    mDate.set(Calendar.HOUR_OF_DAY, hour);
                    mDate.set(Calendar.MINUTE, minute);
                    // Seconds are zeroed; milliseconds keep whatever the starting date had.
                    mDate.set(Calendar.SECOND, 0);
                    hours = _hours;
                    updateTitle(mDate.getTimeInMillis());

                }
            });
    setButton("确定", this);
    // Cancel has no listener, so it only dismisses the dialog and onClick runs only for confirm.
    setButton2("取消", (DialogInterface.OnClickListener) null);
    
    // set current time
    mDate.setTimeInMillis(date.getTime());
    updateTitle(mDate.getTimeInMillis());
}

public DateTimePickerLayout getmDateTimePicker() {
    return mDateTimePicker;
}

/**
 * Only swaps the field: the view shown stays the one set in the constructor, but onClick then
 * reads hours from the new one.
 */
public void setmDateTimePicker(DateTimePickerLayout mDateTimePicker) {
    this.mDateTimePicker = mDateTimePicker;
}

private void updateTitle(long date) {
    int flag =
            DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME;
    // Formats with year, date, weekday and time for the device locale.
    setTitle(DateUtils.formatDateTime(getContext(), date, flag));
}

public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
    mOnDateTimeSetListener = callBack;
}

@Override
public void onClick(DialogInterface arg0, int arg1) {
    // Without a listener, confirming just closes the dialog.
    if (mOnDateTimeSetListener != null) {
        mOnDateTimeSetListener.OnDateTimeSet(this, mDate.getTimeInMillis(),mDateTimePicker.getHours());
    }
}


}
