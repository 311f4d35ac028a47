package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.util.MResource;

/**
 * Wizard step: enter the camera's password and add the camera to the account with dev_add; on
 * success the wizard finishes. Extras: "sn", "pass" (from a scanned code), "state" (a hint).
 */
public class McldActivityWizardAddDevPass extends McldActivity {

	private EditText mEditTextPass;
	private String mSn;

	private Handler mAgentAddHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_dev_add ret = (mcld_ret_dev_add) msg.obj;
			if (ret.result != null) {
				showErrFromSdk(ret.result);
				return;
			}
			mApp.mWizardAddDev = true;
			startActivity(createIntent(McldActivityWizardFinish.class).putExtra("sn", mSn));
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_add_dev_pass"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_add_device"));
		setActivityBackEvent();
		mSn = getIntent().getStringExtra("sn");
		String state = getIntent().getStringExtra("state");
		TextView mTextViewDevid = (TextView) findViewById(MResource.getViewIdByName(this, "textview_devid"));
		mTextViewDevid.setText(MResource.getStringValueByName(this, "mcs_device_id") + ": " + mSn);
		TextView mTextViewState = (TextView) findViewById(MResource.getViewIdByName(this, "textview_state"));
		if (state != null) {
			mTextViewState.setText(state);
		}
		mEditTextPass = (EditText) findViewById(MResource.getViewIdByName(this, "edit_pass"));
		String pass = getIntent().getStringExtra("pass");
		if (pass != null) {
			mEditTextPass.setText(pass);
		}
		findViewById(MResource.getViewIdByName(this, "button_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String iPass = mEditTextPass.getText().toString();
				if (iPass.length() == 0) {
					showToast(MResource.getStringValueByName(McldActivityWizardAddDevPass.this, "mcs_input_password"));
					return;
				}
				HideSoftKeyBoard(McldActivityWizardAddDevPass.this);
				mcld_ctx_dev_add ctx = new mcld_ctx_dev_add();
				ctx.sn = mSn;
				ctx.passwd = iPass;
				ctx.handler = mAgentAddHandler;
				setCurrentRequest(ctx);
				displayProgressDialog();
				mApp.mAgent.dev_add(ctx);
			}
		});
	}
}
