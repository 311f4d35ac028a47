package com.fenletro.cloud.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MResource;

import java.util.Map;

/**
 * Asks the password of a camera found on the local network and signs in to it with the camera's
 * own agent. Once signed in, the password is kept (pref "sn_local_ipc_name_pass") and the camera
 * is marked signed in.
 */
@SuppressLint("ValidFragment")
public class VtDialogFragment extends DialogFragment implements View.OnClickListener {
	private McldApp mApp;
	private mcld_agent mAgent;
	private mcld_dev mDev;
	private EditText mEditTextPass;
	private TextView mTextViewPrompt;
	private Button mButtonOk, mButtonCancel;
	private mcld_ctx_sign_in mCtx;
	/** What the screen wants done once this dialog is gone (it hands it in through onDismiss). */
	private DialogInterface mAfterDismiss;

	public VtDialogFragment(McldApp app, mcld_agent agent) {
		mApp = app;
		mAgent = agent;
		for (Map.Entry<String, mcld_agent> entry : app.mcld_agentHashMap.entrySet()) {
			if (entry.getValue() == agent) {
				mDev = app.getLocalDevBySerialNumber(entry.getKey());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(mDev == null ? "" : mDev.sn);
		View view = inflater.inflate(MResource.getLayoutIdByName(mApp, "dialog_local_dev_pass"), container, false);
		mEditTextPass = (EditText) view.findViewById(MResource.getViewIdByName(mApp, "edittext_password"));
		mTextViewPrompt = (TextView) view.findViewById(MResource.getViewIdByName(mApp, "textview_prompt"));
		mButtonOk = (Button) view.findViewById(MResource.getViewIdByName(mApp, "button_ok"));
		mButtonCancel = (Button) view.findViewById(MResource.getViewIdByName(mApp, "button_cancel"));
		mButtonOk.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v == mButtonCancel) {
			dismiss();
		} else if (v == mButtonOk && mCtx == null) {
			String pass = mEditTextPass.getText().toString();
			if (TextUtils.isEmpty(pass)) {
				mTextViewPrompt.setText(MResource.getStringValueByName(mApp, "mcs_input_password"));
				return;
			}
			mTextViewPrompt.setText(MResource.getStringValueByName(mApp, "mcs_sign_ining"));
			mCtx = new mcld_ctx_sign_in();
			mCtx.user = mDev.sn;
			mCtx.passwd = pass;
			mCtx.srv = mDev.localDevIp;
			mCtx.isLocal = true;
			mCtx.handler = mSignInHandler;
			mAgent.mSrv = mDev.localDevIp;
			mAgent.sign_in(mCtx);
		}
	}

	private Handler mSignInHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
			if (ret.result == null) {
				// The agent has encrypted the password in the request; that form signs in later.
				SharedPrefsUtils.setParam(mApp, mDev.sn + "_local_ipc_name_pass", mCtx.passwd);
				mDev.isLoginIn = true;
				if (isAdded()) {
					dismiss();
				}
			} else if (isAdded()) {
				String err = ErrorCode.getErrorInfo(mApp, ret.result);
				mTextViewPrompt.setText(err == null ? ret.result : err);
			}
			mCtx = null;
		}
	};

	/**
	 * The screen calls this right after show() with what to do once the dialog is gone, so that
	 * call must not close it; the dialog's own dismissal then runs it.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dialog != getDialog()) {
			mAfterDismiss = dialog;
			return;
		}
		super.onDismiss(dialog);
		if (mAfterDismiss != null) {
			mAfterDismiss.dismiss();
		}
	}
}
