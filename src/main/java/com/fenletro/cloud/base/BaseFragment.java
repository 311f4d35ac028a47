package com.fenletro.cloud.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;
import com.fenletro.cloud.utils.DialogUtil;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the app's fragments: the style flags, the application, and the progress, confirm and
 * message dialogs of the host screen, as McldActivity has them for activities.
 */
public abstract class BaseFragment extends Fragment {
	public McldApp mApp;
	public Activity mActivity;
	public boolean mStyleVimtag = false;
	public boolean mStyleEbit = false;
	public boolean mStyleMIPC = false;
	public boolean mStyleVsmaHome = false;
	public DialogUtil dialogUtil;
	public ProgressDialog mProgressDialog;
	public AlertDialog alert;
	public AppMsg appMsg;
	public AppMsg appMsgTest;
	Toast toast;
	/**
	 * Current request and its id; a request whose progress dialog was cancelled is listed in
	 * mCancelledReqList.
	 */
	public mcld_ctx mCurrentRequestCtx;
	public long mRequestId;
	public List<Long> mCancelledReqList = new ArrayList<Long>();

	private final static int LENGTH_SHORT = 3000;
	private final static int LENGTH_LONG = 5000;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = getActivity();
		mApp = (McldApp) context.getApplicationContext();
		mStyleVimtag = "true".equals(MResource.getStringValueByName(context, "mcs_style_vimtag", "false"));
		mStyleEbit = "true".equals(MResource.getStringValueByName(context, "mcs_style_ebit", "false"));
		mStyleMIPC = "true".equals(MResource.getStringValueByName(context, "mcs_style_mipc", "false"));
		mStyleVsmaHome = "true".equals(MResource.getStringValueByName(context, "mcs_style_vsmahome", "false"));
	}

	@Override
	public void onDestroyView() {
		dismissProgressDialog();
		dismissToast();
		super.onDestroyView();
	}

	private boolean checkActivity() {
		return getActivity() != null && !getActivity().isFinishing();
	}

	public void setCurrentRequest(mcld_ctx ctx) {
		mCurrentRequestCtx = ctx;
	}

	public void setRequestId(long requestId) {
		mRequestId = requestId;
	}

	public void displayProgressDialog() {
		createProgressDialog(MResource.getStringValueByName(mActivity, "mcs_loading"), false);
	}

	/**
	 * Shows the progress dialog; cancelling it cancels the current request, whose late reply is
	 * then dropped. Returns null when the screen is gone.
	 */
	public Dialog createProgressDialog(String msg, boolean isCanceledOnTouchOutside) {
		if (!checkActivity()) {
			return null;
		}
		dismissProgressDialog();
		Dialog dialog;
		if (mStyleVimtag) {
			dialogUtil = new DialogUtil(mActivity);
			dialogUtil.displayProgressDialog(msg);
			dialog = dialogUtil.getAlertDialog();
		} else {
			mProgressDialog = ProgressDialog.show(mActivity, null, msg, true);
			dialog = mProgressDialog;
		}
		dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mApp.mAgent.req_cancel(mCurrentRequestCtx);
				if (mRequestId == 0 && mCurrentRequestCtx != null) {
					mRequestId = mCurrentRequestCtx.getId();
				}
				mCancelledReqList.add(mRequestId);
				mRequestId = 0;
				dismissProgressDialog();
			}
		});
		return dialog;
	}

	public void dismissProgressDialog() {
		if (dialogUtil != null) {
			dialogUtil.dismissDialog();
		}
		dialogUtil = null;
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
		alert = null;
	}

	public Dialog createConfirmDialog(String message, OnConfirmDialogListener dialogListener) {
		return createConfirmDialog(0, message, dialogListener);
	}

	/** OK answers positive(markId), cancel negative(markId). */
	public Dialog createConfirmDialog(final int markId, String message, final OnConfirmDialogListener dialogListener) {
		if (!checkActivity()) {
			return null;
		}
		dismissProgressDialog();
		String title = MResource.getStringValueByName(mActivity, "mcs_prompt");
		String ok = MResource.getStringValueByName(mActivity, "mcs_ok");
		String cancel = MResource.getStringValueByName(mActivity, "mcs_cancel");
		if (mStyleVimtag) {
			dialogUtil = new DialogUtil(mActivity);
			dialogUtil.displayWarningDialog(title, message, ok, true, cancel,
					new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							dismissProgressDialog();
							dialogListener.negative(markId);
						}
					}, new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							dismissProgressDialog();
							dialogListener.positive(markId);
						}
					});
			return dialogUtil.getAlertDialog();
		}
		alert = new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialogListener.positive(markId);
					}
				}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialogListener.negative(markId);
					}
				}).show();
		return alert;
	}

	public void showToast(String msg) {
		showToast(msg, -1);
	}

	/** msgHeight: height of the message bar, below 0 the default. */
	public void showToast(String msg, int msgHeight) {
		showToastCustom(false, msg, LENGTH_SHORT, msgHeight);
	}

	public void showLongToast(String msg) {
		showToastCustom(false, msg, LENGTH_LONG, -1);
	}

	/** A message for the test tool only; nothing shows without it. */
	public void showTestToast(boolean isGoodMsg, String msg) {
		if (checkActivity() && !TextUtils.isEmpty(msg)) {
			appMsgTest = AppMsg.makeTestText(mActivity, msg, new AppMsg.Style(LENGTH_LONG, messageColor(isGoodMsg)), -1, mApp);
			if (appMsgTest != null) {
				appMsgTest.showTest();
			}
		}
	}

	private int messageColor(boolean isGoodMsg) {
		return MResource.getColorIdByNamecolor(mActivity, isGoodMsg ? "wizard_vt" : "alert_vt");
	}

	private void showToastCustom(boolean isGoodMsg, String msg, int length, int msgHeight) {
		if (!checkActivity() || TextUtils.isEmpty(msg)) {
			return;
		}
		dismissToast();
		if (mStyleVimtag || mStyleMIPC || mStyleEbit) {
			appMsg = AppMsg.makeText(mActivity, msg, new AppMsg.Style(length, messageColor(isGoodMsg)));
			if (msgHeight >= 0) {
				appMsg.setMsgHeight(msgHeight);
			}
			appMsg.show();
		} else {
			toast = Toast.makeText(mActivity, msg, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	public void dismissToast() {
		if (appMsg != null) {
			appMsg.cancel();
		}
		appMsg = null;
		if (appMsgTest != null) {
			appMsgTest.cancel();
		}
		appMsgTest = null;
		if (toast != null) {
			toast.cancel();
		}
		toast = null;
	}
}
