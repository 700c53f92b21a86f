// Stand-in for Android-PickerView (com.bigkoo.pickerview): a date/time picker with one wheel per shown
// field (year, month, day, hours, minutes, seconds), each kept inside the range.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] mWheels = new NumberPicker[6];
    private final Calendar mDate = Calendar.getInstance();
    private final Calendar mStart = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options);
        mStart.set(1900, 0, 1, 0, 0, 0);
        mEnd.set(2100, 11, 31, 23, 59, 59);
        // The range applies only when both ends are given, so a single end leaves 1900 to 2100 in
        // force, while the library also honours a start or end alone.
        if (options.startDate != null && options.endDate != null) {
            mStart.setTimeInMillis(options.startDate.getTimeInMillis());
            mEnd.setTimeInMillis(options.endDate.getTimeInMillis());
        }
        if (options.date != null) {
            mDate.setTimeInMillis(options.date.getTimeInMillis());
        }
        mDate.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 6; i++) {
            if (!options.type[i]) {
                if (i >= 3) {
                    mDate.set(FIELDS[i], 0);
                }
                continue;
            }
            final int field = i;
            final String label = options.labels[i] == null ? "" : options.labels[i];
            mWheels[i] = addWheel();
            mWheels[i].setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (field == 1 ? value + 1 : value) + label;
                }
            });
            mWheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (field == 2) {
                        mDate.set(Calendar.DAY_OF_MONTH, newVal);
                    } else {
                        // Year and month change with the day kept in the new month.
                        int day = mDate.get(Calendar.DAY_OF_MONTH);
                        mDate.set(Calendar.DAY_OF_MONTH, 1);
                        mDate.set(FIELDS[field], newVal);
                        mDate.set(Calendar.DAY_OF_MONTH, Math.min(day, mDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    }
                    refresh();
                }
            });
        }
        refresh();
    }

    /** Clamps the date into the range field by field and sets each wheel's bounds and value. */
    private void refresh() {
        int day = mDate.get(Calendar.DAY_OF_MONTH);
        mDate.set(Calendar.DAY_OF_MONTH, 1);
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 6; i++) {
            int f = FIELDS[i];
            int min = atStart ? mStart.get(f) : mDate.getActualMinimum(f);
            int max = atEnd ? mEnd.get(f) : mDate.getActualMaximum(f);
            int value = Math.max(min, Math.min(max, i == 2 ? day : mDate.get(f)));
            mDate.set(f, value);
            atStart &= value == mStart.get(f);
            atEnd &= value == mEnd.get(f);
            if (mWheels[i] != null) {
                mWheels[i].setMinValue(min);
                mWheels[i].setMaxValue(max);
                mWheels[i].setValue(value);
            }
        }
    }

    @Override
    protected void returnData(View v) {
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(mDate.getTime(), v);
        }
    }
}
