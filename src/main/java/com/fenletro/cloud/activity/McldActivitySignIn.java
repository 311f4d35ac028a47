package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MResource;

import org.simple.eventbus.EventBus;

/**
 * Account sign-in. Extras: "user" and "pass" fill the fields (after sign-up), "clear" leaves the
 * password empty, "isMallOption" returns to the mall's pending cart action. Signed in, the session
 * starts as the automatic sign-in of the device list starts it.
 */
public class McldActivitySignIn extends McldActivity implements View.OnClickListener {
	private EditText mEditTextUser, mEditTextPass;
	private Button mButtonSignIn;
	private boolean isMallOption;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_sign_in"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_sign_in"));
		setActivityBackEvent();
		mEditTextUser = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_user"));
		mEditTextPass = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_password"));
		mButtonSignIn = (Button) findViewById(MResource.getViewIdByName(this, "button_sign_in"));
		mButtonSignIn.setOnClickListener(this);

		Intent intent = getIntent();
		isMallOption = intent.getBooleanExtra("isMallOption", false);
		String user = intent.getStringExtra("user");
		if (user == null && !"admin".equals(SharedPrefsUtils.getParam(this, "user"))) {
			user = (String) SharedPrefsUtils.getParam(this, "user");
		}
		mEditTextUser.setText(user);
		if (!intent.getBooleanExtra("clear", false)) {
			mEditTextPass.setText(intent.getStringExtra("pass"));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonSignIn) {
			String user = mEditTextUser.getText().toString().trim();
			String pass = mEditTextPass.getText().toString();
			if (TextUtils.isEmpty(user)) {
				showToast(MResource.getStringValueByName(this, "mcs_input_username"));
				return;
			}
			if (TextUtils.isEmpty(pass)) {
				showToast(MResource.getStringValueByName(this, "mcs_input_password"));
				return;
			}
			HideSoftKeyBoard(this);
			displayLoginProgressDialog();
			mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
			ctx.user = user;
			ctx.passwd = pass;
			ctx.is_encrypted = 0;
			ctx.handler = mSignInHandler;
			mApp.mAgent.sign_in(ctx);
			setCurrentRequest(ctx);
			setRequestId(ctx.getId());
		}
	}

	private AgentHandler mSignInHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
			if (ret.result != null) {
				showErrFromSdk(ret.result);
				return;
			}
			// The agent has saved user, pass (encrypted) and encrypted; the mall pages sign in with
			// the password as typed.
			String user = mEditTextUser.getText().toString().trim();
			SharedPrefsUtils.setParam(mApp, "pass_mall", mEditTextPass.getText().toString());
			mApp.SetParam("manual", false);
			mApp.isLogin = true;
			mApp.userName = user;
			mApp.isLoginBySerial = user.toLowerCase().startsWith("1jfieg") && user.length() == 13;
			mApp.isLoginBySsid = Utils.isLoginBySsid(McldActivitySignIn.this, user);
			mApp.mDevListForceRefresh = true;
			EventBus.getDefault().post(new SubEvent(), "startPickService");
			EventBus.getDefault().post(new SubEvent(), "onRefreshView");
			EventBus.getDefault().post(new SubEvent(), "isShowDeviceTitleAddButton");
			if (isMallOption) {
				EventBus.getDefault().post(new SubEvent(), "mallAddBuyCartJump");
			}
			if (!mStyleVimtag) {
				startActivity(createIntent(FragmentManageActivity.class));
			}
			finish();
		}
	};
}
