package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of segment buttons (the filters of the record lists); one is checked at a time.
 */
public class CommonRadioGroup extends RadioGroup {

    public CommonRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
