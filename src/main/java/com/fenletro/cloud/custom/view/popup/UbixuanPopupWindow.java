package com.fenletro.cloud.custom.view.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.PopupWindow;

import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_get;
import com.fenletro.util.MResource;

/**
 * The air purifier panel of a purifier camera: the current purify mode and fan speed are
 * checked; tapping another asks the listener to set it on the camera. The values sent are the
 * tags of the buttons in popup_ubx.
 */
public class UbixuanPopupWindow extends PopupWindow {

    public interface OnUbxCamSettingsClickListener {
        void onPurifyModeClick(mcld_ctx_ubx_set ctx);

        void onFanClick(mcld_ctx_ubx_set ctx);

        void onCancelClick();
    }

    public boolean mShowing;

    private final RadioGroup mModeGroup;
    private final RadioGroup mFanGroup;
    private OnUbxCamSettingsClickListener mListener;

    public UbixuanPopupWindow(Activity context, mcld_ret_ubx_get ret, String serialNumber, String firmwareVersion) {
        super(context);
        View view = View.inflate(context, MResource.getLayoutIdByName(context, "popup_ubx"), null);
        mModeGroup = (RadioGroup) view.findViewById(MResource.getViewIdByName(context, "ubx_mode_group"));
        mFanGroup = (RadioGroup) view.findViewById(MResource.getViewIdByName(context, "ubx_fan_group"));
        View.OnClickListener onChoice = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener == null) {
                    return;
                }
                mcld_ctx_ubx_set ctx = new mcld_ctx_ubx_set();
                if (v.getParent() == mModeGroup) {
                    ctx.mode = (String) v.getTag();
                    mListener.onPurifyModeClick(ctx);
                } else {
                    ctx.wind_speed = (String) v.getTag();
                    mListener.onFanClick(ctx);
                }
            }
        };
        for (RadioGroup group : new RadioGroup[] { mModeGroup, mFanGroup }) {
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setOnClickListener(onChoice);
            }
        }
        view.findViewById(MResource.getViewIdByName(context, "ubx_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancelClick();
                }
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mShowing = false;
            }
        });
        initData(ret);
    }

    public void setOnUbxCamSettingsClickListener(OnUbxCamSettingsClickListener listener) {
        mListener = listener;
    }

    /** Checks the camera's current mode and fan speed. */
    public void initData(mcld_ret_ubx_get ret) {
        check(mModeGroup, ret.mode);
        check(mFanGroup, ret.wind_speed);
    }

    private static void check(RadioGroup group, String value) {
        group.clearCheck();
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getTag().equals(value)) {
                button.setChecked(true);
            }
        }
    }
}
