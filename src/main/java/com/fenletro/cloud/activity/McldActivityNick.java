package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_name_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_name_set;
import com.fenletro.util.MResource;

/**
 * Renames the device named by the "SerialNumber" extra with name_set.
 */
public class McldActivityNick extends McldActivity {

	private EditText mEditTextNick;
	private String mSerialNumber;
	private String mNewNick;

	private Handler mAgentNameSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_name_set ret = (mcld_ret_name_set) msg.obj;
			if (ret.result != null) {
				showErrFromSdk(ret.result);
				return;
			}
			// The device list shows the new name without waiting for a refresh.
			mcld_dev dev = mApp.getDevBySerialNumber(mSerialNumber);
			if (dev != null) {
				dev.name = mNewNick;
			}
			showToast(MResource.getStringValueByName(McldActivityNick.this, "mcs_saved_successfully"));
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_nick"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_nick"));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mEditTextNick = (EditText) findViewById(MResource.getViewIdByName(this, "edit_nick"));
		mcld_dev dev = mApp.getDevBySerialNumber(mSerialNumber);
		if (dev != null && dev.name != null) {
			mEditTextNick.setText(dev.name);
		}
		Button mButtonSave = (Button) findViewById(MResource.getViewIdByName(this, "button_save"));
		mButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNewNick = mEditTextNick.getText().toString().trim();
				if (mNewNick.length() == 0) {
					showToast(MResource.getStringValueByName(McldActivityNick.this, "mcs_input_nick"));
					return;
				}
				HideSoftKeyBoard(McldActivityNick.this);
				mcld_ctx_name_set ctx = new mcld_ctx_name_set();
				ctx.sn = mSerialNumber;
				ctx.name = mNewNick;
				ctx.handler = mAgentNameSetHandler;
				setCurrentRequest(ctx);
				displayProgressDialog();
				mApp.mAgent.name_set(ctx);
			}
		});
	}
}
