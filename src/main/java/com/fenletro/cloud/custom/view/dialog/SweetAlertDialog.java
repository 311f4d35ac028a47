package com.fenletro.cloud.custom.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenletro.util.MResource;

/**
 * The app's alert: a title, an optional message, an icon or a spinner for its type, an optional
 * view of the caller's, and a confirm and an optional cancel button. A button without a listener
 * closes the dialog. The setters return the dialog, so calls can be chained.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    private static final int ERROR_TYPE = 1;
    private static final int SUCCESS_TYPE = 2;
    private static final int WARNING_TYPE = 3;
    private static final int PROGRESS_TYPE = 5;
    private static final int CUSTOM_VIEW_TYPE = 6;
    private static final int LIST_TYPE = 7;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView mTitleTextView;
    private final TextView mContentTextView;
    private final ImageView mIconView;
    private final ProgressBar mProgressBar;
    private final FrameLayout mCustomLayout;
    private final View mButtonsLayout;
    private final Button mConfirmButton;
    private final Button mCancelButton;
    private OnSweetClickListener mConfirmClickListener;
    private OnSweetClickListener mCancelClickListener;

    public SweetAlertDialog(Context context) {
        super(context, MResource.getStyleIdByName(context, "sweet_alert_dialog"));
        setContentView(MResource.getLayoutIdByName(context, "sweet_alert_dialog"));
        mTitleTextView = (TextView) findViewById(MResource.getViewIdByName(context, "sweet_title"));
        mContentTextView = (TextView) findViewById(MResource.getViewIdByName(context, "sweet_content"));
        mIconView = (ImageView) findViewById(MResource.getViewIdByName(context, "sweet_icon"));
        mProgressBar = (ProgressBar) findViewById(MResource.getViewIdByName(context, "sweet_progress"));
        mCustomLayout = (FrameLayout) findViewById(MResource.getViewIdByName(context, "sweet_custom_layout"));
        mButtonsLayout = findViewById(MResource.getViewIdByName(context, "sweet_buttons"));
        mConfirmButton = (Button) findViewById(MResource.getViewIdByName(context, "sweet_confirm_button"));
        mCancelButton = (Button) findViewById(MResource.getViewIdByName(context, "sweet_cancel_button"));
        mConfirmButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    /**
     * 1 error, 2 success, 3 warning (each with its icon), 5 progress (spinner, no buttons),
     * 6 custom view, 7 list (custom view, no buttons); anything else is a plain alert.
     */
    public void changeAlertType(int alertType) {
        String icon = alertType == ERROR_TYPE ? "sweet_icon_error"
                : alertType == SUCCESS_TYPE ? "sweet_icon_success"
                : alertType == WARNING_TYPE ? "sweet_icon_warning" : null;
        if (icon != null) {
            mIconView.setImageResource(MResource.getDrawableIdByName(getContext(), icon));
        }
        mIconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        mProgressBar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        mCustomLayout.setVisibility(alertType == CUSTOM_VIEW_TYPE || alertType == LIST_TYPE ? View.VISIBLE : View.GONE);
        mButtonsLayout.setVisibility(alertType == PROGRESS_TYPE || alertType == LIST_TYPE ? View.GONE : View.VISIBLE);
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleTextView.setText(text);
        mTitleTextView.setVisibility(View.VISIBLE);
        return this;
    }

    public SweetAlertDialog hideTitleText() {
        mTitleTextView.setVisibility(View.GONE);
        return this;
    }

    /** Sets the message and shows it (a null text is ignored). */
    public SweetAlertDialog setContentText(String text) {
        if (text != null) {
            mContentTextView.setText(text);
            showContentText(true);
        }
        return this;
    }

    public SweetAlertDialog showContentText(boolean show) {
        mContentTextView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancelButton.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        mCancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCustomView(View view) {
        mCustomLayout.addView(view);
        return this;
    }

    public SweetAlertDialog clearCustomView() {
        mCustomLayout.removeAllViews();
        return this;
    }

    @Override
    public void onClick(View v) {
        OnSweetClickListener listener = v == mConfirmButton ? mConfirmClickListener : mCancelClickListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismiss();
        }
    }
}
