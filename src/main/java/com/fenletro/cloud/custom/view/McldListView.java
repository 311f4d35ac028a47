package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a menu dialog.
 */
public class McldListView extends ListView {

    public McldListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
