package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_bind_email;
import com.fenletro.cloud.bean.mcld.mcld_ret_bind_email;
import com.fenletro.util.MResource;

import java.util.Locale;

/**
 * Binds an e-mail address to the account. Right after sign-up the extras "user" and "pass" (as
 * typed) name the account; otherwise it is the signed-in one, with its saved password.
 */
public class McldActivityBindEmail extends McldActivity implements View.OnClickListener {
	private EditText mEditTextEmail;
	private Button mButtonOk;
	private String mUser, mPass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_bind_email"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_bind_email"));
		setActivityBackEvent();
		mEditTextEmail = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_email"));
		mButtonOk = (Button) findViewById(MResource.getViewIdByName(this, "button_ok"));
		mButtonOk.setOnClickListener(this);
		mUser = getIntent().getStringExtra("user");
		mPass = getIntent().getStringExtra("pass");
	}

	@Override
	public void onClick(View v) {
		String email = mEditTextEmail.getText().toString().trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			showToast(MResource.getStringValueByName(this, "mcs_input_email"));
			return;
		}
		mcld_ctx_bind_email ctx = new mcld_ctx_bind_email();
		if (TextUtils.isEmpty(mUser)) {
			ctx.user = mApp.userName;
			ctx.pass = (String) SharedPrefsUtils.getParam(mApp, "pass");
			ctx.isMD5Pwd = (Integer) SharedPrefsUtils.getParam(mApp, "encrypted") == 1;
		} else {
			ctx.user = mUser;
			ctx.pass = mPass;
		}
		ctx.email = email;
		ctx.lang = Locale.getDefault().getLanguage();
		ctx.handler = mBindHandler;
		displayProgressDialog();
		mApp.mAgent.use_bind_email(ctx);
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}

	private AgentHandler mBindHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_bind_email ret = (mcld_ret_bind_email) msg.obj;
			if (ret.result != null) {
				showErrFromSdk(ret.result);
				return;
			}
			showToast(true, MResource.getStringValueByName(McldActivityBindEmail.this, "mcs_bind_email_success"));
			finish();
		}
	};
}
