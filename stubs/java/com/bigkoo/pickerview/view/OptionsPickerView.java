// Stand-in for Android-PickerView (com.bigkoo.pickerview): a one- or two-level option picker; the second
// level lists the items of the first level's current choice.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<List<T>> mOptions2Items;
    private NumberPicker mWheel1;
    private NumberPicker mWheel2;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        mOptions2Items = options2Items;
        mContent.removeAllViews();
        mWheel1 = addWheel();
        fill(mWheel1, options1Items);
        mWheel2 = null;
        if (options2Items != null) {
            mWheel2 = addWheel();
            mWheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    fillSecond(newVal);
                }
            });
        }
        setSelectOptions(mPickerOptions.option1);
    }

    public void setSelectOptions(int option1) {
        mPickerOptions.option1 = option1;
        if (mWheel1 != null) {
            mWheel1.setValue(Math.max(0, Math.min(mWheel1.getMaxValue(), option1)));
            if (mWheel2 != null) {
                fillSecond(mWheel1.getValue());
            }
        }
    }

    private void fillSecond(int option1) {
        fill(mWheel2, option1 < mOptions2Items.size() ? mOptions2Items.get(option1) : null);
        mWheel2.setValue(0);
    }

    /** Shows the items' getPickerViewText() (IPickerViewData) when they have it, else their text. */
    private static void fill(NumberPicker wheel, List<?> items) {
        String[] texts = new String[items == null || items.isEmpty() ? 1 : items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items == null || items.isEmpty() ? "" : items.get(i);
            try {
                texts[i] = String.valueOf(item.getClass().getMethod("getPickerViewText").invoke(item));
            } catch (ReflectiveOperationException e) {
                texts[i] = String.valueOf(item);
            }
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
    }

    @Override
    protected void returnData(View v) {
        if (mPickerOptions.optionsSelectListener != null && mWheel1 != null) {
            // The third index is always 0 because this stub shows at most two levels; the library
            // can show and report a third.
            mPickerOptions.optionsSelectListener.onOptionsSelect(mWheel1.getValue(),
                    mWheel2 == null ? 0 : mWheel2.getValue(), 0, v);
        }
    }
}
