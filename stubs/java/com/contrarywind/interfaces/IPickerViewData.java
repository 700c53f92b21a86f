// Stand-in for the WheelView library's IPickerViewData (com.contrarywind, used by Android-PickerView):
// an item that gives the text a picker shows for it.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
