package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_account_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_passwd_set;
import com.fenletro.util.MResource;

import org.simple.eventbus.EventBus;

/**
 * Changes the account's admin password (old, new, new again). The saved password is then stale,
 * so the session ends and the account signs in again with the new one.
 */
public class McldActivityModiyUserPwd extends McldActivity implements View.OnClickListener {
	private EditText mEditTextOld, mEditTextNew, mEditTextConfirm;
	private Button mButtonOk;
	/** 1: the guest password is set (McldActivityGuestPwd). */
	int mIsGuest = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_modify_user_pwd"));
		setActivityTitle(MResource.getStringValueByName(this, mIsGuest == 1 ? "mcs_user_guest_password" : "mcs_user_admin_password"));
		setActivityBackEvent();
		mEditTextOld = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_old_password"));
		mEditTextNew = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_new_password"));
		mEditTextConfirm = (EditText) findViewById(MResource.getViewIdByName(this, "edittext_confirm_password"));
		mButtonOk = (Button) findViewById(MResource.getViewIdByName(this, "button_ok"));
		mButtonOk.setOnClickListener(this);
		if (mIsGuest == 1) {
			mEditTextOld.setHint(MResource.getStringValueByName(this, "mcs_user_admin_password"));
		}
	}

	@Override
	public void onClick(View v) {
		String oldPass = mEditTextOld.getText().toString();
		String newPass = mEditTextNew.getText().toString();
		if (TextUtils.isEmpty(oldPass) || TextUtils.isEmpty(newPass)) {
			showToast(MResource.getStringValueByName(this, "mcs_input_password"));
			return;
		}
		if (!newPass.equals(mEditTextConfirm.getText().toString())) {
			showToast(MResource.getStringValueByName(this, "mcs_password_input_inconsistent"));
			return;
		}
		mcld_ctx_account_passwd_set ctx = new mcld_ctx_account_passwd_set();
		ctx.old_passwd = oldPass;
		ctx.new_passwd = newPass;
		ctx.is_guest = mIsGuest;
		ctx.handler = mPasswdHandler;
		displayProgressDialog();
		mApp.mAgent.account_passwd_set(ctx);
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}

	private AgentHandler mPasswdHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_account_passwd_set ret = (mcld_ret_account_passwd_set) msg.obj;
			if (ret.result != null) {
				showErrFromSdk(ret.result);
				return;
			}
			showToast(true, MResource.getStringValueByName(McldActivityModiyUserPwd.this, "mcs_password_modified"));
			if (mIsGuest == 0) {
				String user = mApp.userName;
				mApp.mIsUserPwdModified = true;
				SharedPrefsUtils.clearSign(mApp);
				EventBus.getDefault().post(new SubEvent(), "exitLoginRecycle");
				if (mStyleVimtag) {
					startActivity(createIntent(McldActivitySignIn.class).putExtra("user", user));
				}
			}
			finish();
		}
	};
}
