package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/**
 * First wizard step: enter or confirm the device's serial number, then go on to the password.
 * Extras: "sn" (prefilled), "fromdevlist" and "state" (a hint shown above the field, e.g. that
 * the saved password expired), both handed on to the password step.
 */
public class McldActivityWizardAddDevSn extends McldActivity {

	private EditText mEditTextSn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_wizard_add_dev_sn"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_add_device"));
		setActivityBackEvent();
		final String state = getIntent().getStringExtra("state");
		final boolean fromDevlist = getIntent().getBooleanExtra("fromdevlist", false);
		TextView mTextViewState = (TextView) findViewById(MResource.getViewIdByName(this, "textview_state"));
		if (state != null) {
			mTextViewState.setText(state);
		}
		mEditTextSn = (EditText) findViewById(MResource.getViewIdByName(this, "edit_sn"));
		String sn = getIntent().getStringExtra("sn");
		if (sn != null) {
			mEditTextSn.setText(sn);
		}
		findViewById(MResource.getViewIdByName(this, "button_next")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String iSn = mEditTextSn.getText().toString().trim();
				if (iSn.length() == 0) {
					showToast(MResource.getStringValueByName(McldActivityWizardAddDevSn.this, "mcs_input_device_id"));
					return;
				}
				HideSoftKeyBoard(McldActivityWizardAddDevSn.this);
				startActivity(createIntent(McldActivityWizardAddDevPass.class).putExtra("sn", iSn)
						.putExtra("fromdevlist", fromDevlist).putExtra("state", state));
				finish();
			}
		});
	}
}
