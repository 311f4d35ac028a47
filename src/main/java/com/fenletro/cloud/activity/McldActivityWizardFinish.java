/*
 * Ends the device setup wizard with a numbered list of the actions done and the device serial,
 * then routes the user onward when OK is pressed. The list reads three one-shot flags on mApp,
 * clearing each after showing it, plus an isChangeTimeZone extra; the intent also supplies the
 * serial, SSID and IP. OK posts startPickService. It then either opens the player for the serial,
 * when the login is by serial and the device list is skipped, or returns to FragmentManageActivity
 * with a forced list refresh, and finishes. The back key is swallowed, so it cannot leave this
 * page.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.util.MResource;

import org.simple.eventbus.EventBus;

/**
 * 配置完成
 */
public class McldActivityWizardFinish extends McldActivity {
    private TextView mTextViewAction1, mTextViewAction2, mTextViewAction3, mTextViewAction4;
    private TextView mTextViewHint;
    private TextView mTextViewDevid;
    private LinearLayout mLinearLayoutAction1, mLinearLayoutAction2, mLinearLayoutAction3, mLinearLayoutAction4;
    private Button mButtonOk;
    private String mSn, mSsid, mIp;
    /**
     * Read from the intent extra of the same name; unlike the mApp flags it is not cleared after
     * use.
     */
    boolean isChangeTimeZone = false;

    View.OnClickListener mClickListenerOk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Posted before any branch, so it fires whichever page opens next.
            EventBus.getDefault().post(new SubEvent(), "startPickService");
            //单设备模式   跳转到播放页面
            if (mApp.isLoginBySerial) {
                mApp.mDevListForceRefresh = true;
                // This branch finishes this page before returning, so it does not stay in the back
                // stack under the player.
                if (MResource.getStringValueByName(McldActivityWizardFinish.this, "mcs_ingore_devlist", "false").equals("true")) {
                    startActivity(createIntent(McldActivityPlay.class)
                            .putExtra("SerialNumber", mSn)
                            .putExtra("FirmwareVersion", "13.11.11.11.11"));
                    finish();
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.setClass(McldActivityWizardFinish.this, FragmentManageActivity.class);
                    mApp.mDevListForceRefresh = true;
                    EventBus.getDefault().post(new SubEvent(), "onRefreshView");
                    // With CLEAR_TOP, when FragmentManageActivity is already in the task,
                    // everything stacked above it, this page included, is closed.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Only the serial-login path passes the network name and address on.
                    intent.putExtra("ssid", mSsid);
                    intent.putExtra("ip", mIp);
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(McldActivityWizardFinish.this, FragmentManageActivity.class);
                mApp.mDevListForceRefresh = true;
                EventBus.getDefault().post(new SubEvent(), "onRefreshView");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // Reached by both FragmentManageActivity branches; the player branch has already
            // finished and returned.
            finish();
        }
    };
    /**
     * Set from the "mcs_style_vimtag" resource string in onCreate; only the exact value "true"
     * turns it on.
     */
    private Boolean mStyleVimtag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_wizard_finish"));

        if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")) {
            mStyleVimtag = true;
        }
        Intent intent = getIntent();
        mSn = intent.getStringExtra("sn");
        mSsid = intent.getStringExtra("ssid");
        mIp = intent.getStringExtra("ip");
        isChangeTimeZone = intent.getBooleanExtra("isChangeTimeZone", false);

        mTextViewDevid = (TextView) findViewById(MResource.getViewIdByName(this, "textview_devid"));
        mButtonOk = (Button) findViewById(MResource.getViewIdByName(this, "button_ok"));

        mLinearLayoutAction1 = (LinearLayout) findViewById(MResource.getViewIdByName(this, "layout_action_1"));
        mLinearLayoutAction2 = (LinearLayout) findViewById(MResource.getViewIdByName(this, "layout_action_2"));
        mLinearLayoutAction3 = (LinearLayout) findViewById(MResource.getViewIdByName(this, "layout_action_3"));
        mLinearLayoutAction4 = (LinearLayout) findViewById(MResource.getViewIdByName(this, "layout_action_4"));
        mTextViewHint = (TextView) findViewById(MResource.getViewIdByName(this, "textview_hint"));
        mTextViewAction1 = (TextView) findViewById(MResource.getViewIdByName(this, "textview_action_1"));
        mTextViewAction2 = (TextView) findViewById(MResource.getViewIdByName(this, "textview_action_2"));
        mTextViewAction3 = (TextView) findViewById(MResource.getViewIdByName(this, "textview_action_3"));
        mTextViewAction4 = (TextView) findViewById(MResource.getViewIdByName(this, "textview_action_4"));

        // Numbers only the actions that are shown, so the numbers stay consecutive: with just the
        // password and Wi-Fi flags set, the list reads "1." password then "2." Wi-Fi, and the
        // first row stays hidden.
        int iIndex = 0;
        if (mApp.mWizardAddDev) {
            iIndex++;
            mTextViewAction1.setText(iIndex + ". " + MResource.getStringValueByName(this, "mcs_action_add_device"));
            mLinearLayoutAction1.setVisibility(View.VISIBLE);
            // Each mApp flag is reset once it is shown, so a later wizard run starts without it.
            mApp.mWizardAddDev = false;
        }
        if (mApp.mWizardChangePass) {
            iIndex++;
            mTextViewAction2.setText(iIndex + ". " + MResource.getStringValueByName(this, "mcs_action_modify_password"));
            mLinearLayoutAction2.setVisibility(View.VISIBLE);
            mApp.mWizardChangePass = false;
        }
        if (mApp.mWizardConfigWifi) {
            iIndex++;
            mTextViewAction3.setText(iIndex + ". " + MResource.getStringValueByName(this, "mcs_action_config_wifi"));
            mLinearLayoutAction3.setVisibility(View.VISIBLE);
            // The extra hint appears only when the Wi-Fi configuration step is listed.
            mTextViewHint.setVisibility(View.VISIBLE);
            mApp.mWizardConfigWifi = false;
        }
        if (isChangeTimeZone) {
            iIndex++;
            mTextViewAction4.setText(iIndex + ". " + MResource.getStringValueByName(this, "mcs_timezone_change"));
            mLinearLayoutAction4.setVisibility(View.VISIBLE);
        }

        mTextViewDevid.setText(MResource.getStringValueByName(this, "mcs_device_id") + ": " + mSn);

        mButtonOk.setOnClickListener(mClickListenerOk);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so this page cannot be left with it; the OK button
        // moves on instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
