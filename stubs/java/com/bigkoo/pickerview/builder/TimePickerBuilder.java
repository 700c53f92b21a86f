// Stand-in for Android-PickerView (com.bigkoo.pickerview): builds a TimePickerView. Shown fields, labels,
// title, text size, date and range are applied; the rest is accepted for the dialog.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {
    private final PickerOptions mOptions = new PickerOptions();

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        mOptions.context = context;
        mOptions.timeSelectListener = listener;
    }

    /** Year, month, day, hours, minutes, seconds: which wheels show. */
    public TimePickerBuilder setType(boolean[] type) {
        mOptions.type = type;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins,
                                      String seconds) {
        mOptions.labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    /** Every item carries its label here. */
    public TimePickerBuilder isCenterLabel(boolean centerLabel) {
        return this;
    }

    public TimePickerBuilder setTitleText(String text) {
        mOptions.textContentTitle = text;
        return this;
    }

    public TimePickerBuilder setContentTextSize(int size) {
        mOptions.textSizeContent = size;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        mOptions.date = date;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        mOptions.startDate = startDate;
        mOptions.endDate = endDate;
        return this;
    }

    /**
     * Ignored in this stub, unlike the library, which applies the multiplier to the wheels' line
     * spacing.
     */
    public TimePickerBuilder setLineSpacingMultiplier(float multiplier) {
        return this;
    }

    /** The picker shows as a dialog, not inside this view. */
    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(mOptions);
    }
}
