package com.fenletro.cloud.custom.listener;

/**
 * Answer of a dialog with a single button.
 */
public interface OnSingleDialogListener {

    void dialogClick();
}
