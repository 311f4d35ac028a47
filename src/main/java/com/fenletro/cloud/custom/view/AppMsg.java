package com.fenletro.cloud.custom.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.bean.Mboolean;

/**
 * An in-screen message bar: the text on a coloured band across the top of the activity's
 * content, hidden again after its style's duration or by cancel. Test messages (developer option
 * "Open AutoTest") show the same way at the bottom.
 */
public class AppMsg {

    /**
     * Distance in px from the top of the content at which new messages show; below 0 they show
     * at the top.
     */
    public static int msgHeight = -1;

    public static class Style {
        private final int duration;
        private final int background;

        /**
         * @param duration how long the message shows, ms
         * @param resId colour resource of the band
         */
        public Style(int duration, int resId) {
            this.duration = duration;
            this.background = resId;
        }
    }

    private final Activity mActivity;
    private final TextView mView;
    private final Style mStyle;
    private int mMsgHeight = msgHeight;
    private boolean mShowing;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    private AppMsg(Activity activity, CharSequence text, Style style) {
        mActivity = activity;
        mStyle = style;
        mView = new TextView(activity);
        mView.setText(text);
        mView.setTextColor(0xFFFFFFFF);
        mView.setGravity(Gravity.CENTER);
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        mView.setPadding(padding, padding, padding, padding);
        mView.setBackgroundColor(activity.getResources().getColor(style.background));
    }

    public static AppMsg makeText(Activity activity, CharSequence text, Style style) {
        return new AppMsg(activity, text, style);
    }

    /**
     * A test message, or null while the developer option "Open AutoTest" is off.
     *
     * @param msgHeight distance in px from the bottom; below 0 at the bottom
     */
    public static AppMsg makeTestText(Activity activity, CharSequence text, Style style, int msgHeight, McldApp app) {
        if (SharedPrefsUtils.getParam(app, "develop_option_autotest") != Mboolean.yes) {
            return null;
        }
        AppMsg appMsg = new AppMsg(activity, text, style);
        appMsg.mMsgHeight = msgHeight;
        return appMsg;
    }

    public void setMsgHeight(int msgHeight) {
        mMsgHeight = msgHeight;
    }

    public void show() {
        show(Gravity.TOP);
    }

    public void showTest() {
        show(Gravity.BOTTOM);
    }

    private void show(int gravity) {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (content == null || mShowing) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        if (gravity == Gravity.TOP) {
            params.topMargin = Math.max(0, mMsgHeight);
        } else {
            params.bottomMargin = Math.max(0, mMsgHeight);
        }
        content.addView(mView, params);
        mShowing = true;
        mHandler.postDelayed(mHide, mStyle.duration);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void cancel() {
        mHandler.removeCallbacks(mHide);
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mShowing = false;
    }
}
