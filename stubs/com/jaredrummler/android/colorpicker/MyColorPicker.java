package com.jaredrummler.android.colorpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the app's own MyColorPicker in the jaredrummler colour picker's package (not part
 * of that library): the served ColorPickerView, inflated from the dlg_color_picker layout.
 */
public class MyColorPicker extends ColorPickerView {

    public MyColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
