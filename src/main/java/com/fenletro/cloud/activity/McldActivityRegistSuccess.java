/*
 * Registration success screen: it receives the new user name and password from the registration
 * screen and offers either binding an email or signing in, and both paths pass the same
 * credentials on. The email prompt and bind button are hidden when the name is already an email
 * address, or in OEM style when AgentUtils.sc_email is not "1".
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/**
 * 
 * 注册成功界面
 *
 */
public class McldActivityRegistSuccess extends McldActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_regist_success"));
		findViewById(MResource.getViewIdByName(this, "button_back")).setVisibility(View.GONE);
		setActivityTitle(MResource.getStringValueByName(this, "mcs_successful_sign_up"));
		Intent intent = getIntent();
		user = intent.getStringExtra("user");
		pass = intent.getStringExtra("pass");
		initView();
	}

	private void initView() {
		prompt = (TextView) findViewById(MResource.getViewIdByName(this, "forget_password_tip_step_two"));
		bind_email = (Button) findViewById(MResource.getViewIdByName(this, "register_success_bind_email"));
		login = (Button) findViewById(MResource.getViewIdByName(this, "register_success_login"));
		// Uses the same email pattern as the registration check; such a name shows the
		// confirmation prompt instead, and the sign-in button takes the primary style.
		if (!TextUtils.isEmpty(user) && user.matches("([a-zA-Z0-9]+[_|\\-|\\.]*)*[a-zA-Z0-9]+@([a-zA-Z0-9]+[_|\\-|\\.]*)*[a-zA-Z0-9]+\\.*[a-zA-Z]")) {
			prompt.setText(getString(MResource.getStringIdByName(this, "mcs_sign_up_confirmation")));
			bind_email.setVisibility(View.GONE);
			login.setBackgroundResource(MResource.getDrawableIdByName(this, "btn_style_one"));
			login.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(McldActivityRegistSuccess.this, "white")));
		}

		if ("true".equals(MResource.getStringValueByName(this, "mcs_style_oem"))) {
			if (!"1".equals(AgentUtils.sc_email)) {
				prompt.setVisibility(View.GONE);
				bind_email.setVisibility(View.GONE);
				login.setBackgroundResource(MResource.getDrawableIdByName(this, "btn_style_one"));
				login.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(McldActivityRegistSuccess.this, "white")));
			}
		}

	}

	/**
	 * Opens email binding with the credentials and finishes this screen, so going back does not
	 * return to it.
	 */
	public void bindEmail_btn(View view) {
		startActivity(createIntent(McldActivityBindEmail.class).putExtra("user", user).putExtra("pass", pass));
		finish();
	}

	public void sign_btn(View view) {
		startActivity(createIntent(McldActivitySignIn.class).putExtra("user", user).putExtra("pass", pass));
		finish();
	}

	TextView prompt;
	Button bind_email, login;
	String user, pass;
}
