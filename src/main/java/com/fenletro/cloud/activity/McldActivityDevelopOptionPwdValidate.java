package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.util.MResource;

/**
 * Asks the developer password. The right one opens the developer options, and the About screen
 * shows their entry from then on (pref "already_set_develop_option").
 */
public class McldActivityDevelopOptionPwdValidate extends McldActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_develop_option_pwd"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_developer_options"));
		setActivityBackEvent();
		final EditText editText = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_password"));
		findViewById(MResource.getViewIdByName(this, "button_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = MResource.getStringValueByName(McldActivityDevelopOptionPwdValidate.this, "develop_option_password");
				if (password.length() > 0 && password.equals(editText.getText().toString())) {
					SharedPrefsUtils.setParam(mApp, "already_set_develop_option", Mboolean.yes);
					startActivity(createIntent(McldActivityDeveloper.class));
					finish();
				} else {
					showToast(MResource.getStringValueByName(McldActivityDevelopOptionPwdValidate.this, "mcs_password_error"));
				}
			}
		});
	}
}
