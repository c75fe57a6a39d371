/*
 * Wraps an inflated date picker and time picker in one frame and turns their current selection
 * into epoch milliseconds in the default time zone. getDate combines the date and time fields,
 * while getDay uses the date alone, for callers that hide the time picker with
 * setTimepickerVisibility.
 */
package cn.solnetro.branch.common.view;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import cn.callalin.android.core.utils.LogUtils;
import cn.solnetro.branch.R;

import java.util.Calendar;

public class DateTimePickerView extends FrameLayout {
    private DatePicker datePicker;
    private TimePicker timePicker;

    public DateTimePickerView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.view_time_select_dialog, this);
        datePicker = ((DatePicker) view.findViewById(R.id.datepicker));
        timePicker = ((TimePicker) view.findViewById(R.id.timepicker));
    }

    /**
     * Picker months are zero-based, as Calendar.set expects, so they pass through unchanged.
     * Seconds and milliseconds are not set, so they keep the values from the moment getInstance
     * was called.
     */
    public long getDate() {
        int year, month, day, hour, min;
        year = datePicker.getYear();
        month = datePicker.getMonth();
        day = datePicker.getDayOfMonth();
        hour = timePicker.getCurrentHour();
        min = timePicker.getCurrentMinute();
        LogUtils.debug("time", "year:" + year + "/month:" + month + "/day:" + day + "/hour:" + hour + "/min:" + min);
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, min);
        return calendar.getTimeInMillis();
    }

    public void setTimepickerVisibility(boolean visibility) {
        if (visibility) {
            timePicker.setVisibility(VISIBLE);
        } else {
            timePicker.setVisibility(GONE);
        }
    }

    /**
     * Only year, month and day are set, so hour, minute and seconds stay those of the current time
     * rather than midnight.
     */
    public long getDay() {
        int year, month, day;
        year = datePicker.getYear();
        month = datePicker.getMonth();
        day = datePicker.getDayOfMonth();
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

}
