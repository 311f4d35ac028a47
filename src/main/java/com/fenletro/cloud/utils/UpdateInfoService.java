package com.fenletro.cloud.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.bean.mcld.mcld_ctx_update_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_update_info_get;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Asks the server for a newer version of this app ("ccvs_get_version_req", type "app_android")
 * and, when there is one, offers to open its download link. The time of the check is stored as
 * "lasttime", which the device list reads to check again after 7 days.
 */
public class UpdateInfoService {
	private static final String UPDATE_TYPE = "app_android";
	private Fragment mFragment;

	public UpdateInfoService(Fragment fragment) {
		mFragment = fragment;
	}

	public void getUpdateInfo() {
		Activity activity = mFragment.getActivity();
		if (activity == null) {
			return;
		}
		final McldApp app = (McldApp) activity.getApplicationContext();
		SharedPrefsUtils.setParam(activity, "lasttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		mcld_ctx_update_info_get ctx = new mcld_ctx_update_info_get();
		ctx.type = UPDATE_TYPE;
		ctx.version = app.mVersionName;
		ctx.sn = app.userName;
		ctx.lan = AppUtils.getLanguage(activity);
		ctx.status = "";
		ctx.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mcld_ret_update_info_get ret = (mcld_ret_update_info_get) msg.obj;
				MLog.i("update", "app version " + app.mVersionName + ", server " + ret.version);
				if (ret.result == null && !TextUtils.isEmpty(ret.version) && !TextUtils.isEmpty(ret.url)
						&& !ret.version.equals(app.mVersionName)) {
					showUpdate(ret);
				}
			}
		};
		app.mAgent.getUpdateInfo(ctx);
	}

	private void showUpdate(final mcld_ret_update_info_get ret) {
		final Activity activity = mFragment.getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		String message = String.format(MResource.getStringValueByName(activity, "mcs_app_new_version_download"), ret.version);
		if (!TextUtils.isEmpty(ret.text)) {
			message += "\n" + ret.text;
		}
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ret.url)));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
