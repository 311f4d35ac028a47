package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * An account form row holding one ClearEditText; enabling the row enables its field.
 */
public class AccountEditView extends LinearLayout {

    private final ClearEditText mTextControl;

    public AccountEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextControl = new ClearEditText(context);
        addView(mTextControl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ClearEditText getTextControl() {
        return mTextControl;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mTextControl.setEnabled(enabled);
    }
}
