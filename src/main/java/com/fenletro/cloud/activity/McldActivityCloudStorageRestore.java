package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cloud_bind_dev;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cloud_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_cloud_bind_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_cloud_set;
import com.fenletro.util.MResource;

/**
 * Opened when the camera bound to a cloud storage ("SerialNumber", the vbox) no longer records
 * into it. Restoring binds the camera to the cloud storage again (cloud_bind_dev) and hands the
 * write token to the camera (cloud_set), then opens the recordings list.
 */
public class McldActivityCloudStorageRestore extends McldActivity {

	private mcld_dev mVbox;

	private Handler mAgentCloudSetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_cloud_set ret = (mcld_ret_cloud_set) msg.obj;
			if (ret.result != null) {
				showErrFromSdk(ret.result);
				return;
			}
			startActivity(createIntent(McldActivityCloudStorageList.class).putExtra("SerialNumber", mVbox.sn)
					.putExtra("s_ratio", mVbox.s_ratio)
					.putExtra("bind_dev", mVbox.bindDev)
					.putExtra("Authority", mVbox.authority));
			finish();
		}
	};

	private Handler mAgentBindHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_cloud_bind_dev ret = (mcld_ret_cloud_bind_dev) msg.obj;
			if (ret.result != null) {
				dismissProgressDialog();
				showErrFromSdk(ret.result);
				return;
			}
			mcld_ctx_cloud_set ctx = new mcld_ctx_cloud_set();
			ctx.dev_id = ret.dev_id;
			ctx.clid = ret.clid;
			ctx.token = ret.token;
			ctx.handler = mAgentCloudSetHandler;
			setCurrentRequest(ctx);
			mApp.mAgent.cloud_set(ctx);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_cloud_storage_restore"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_my_cloud_storage"));
		setActivityBackEvent();
		String sn = getIntent().getStringExtra("SerialNumber");
		for (mcld_dev dev : mApp.mAgent.lists[2]) {
			if (dev.sn.equals(sn)) {
				mVbox = dev;
			}
		}
		TextView mTextViewInfo = (TextView) findViewById(MResource.getViewIdByName(this, "textview_restore_info"));
		mTextViewInfo.setText(MResource.getStringValueByName(this, "mcs_cloud_storage_restore_hint") + "\n"
				+ MResource.getStringValueByName(this, "mcs_device_id") + ": " + mVbox.bindDev);
		findViewById(MResource.getViewIdByName(this, "button_restore")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcld_ctx_cloud_bind_dev ctx = new mcld_ctx_cloud_bind_dev();
				ctx.sn = mVbox.sn;
				ctx.dev_id = mVbox.bindDev;
				ctx.user = mApp.userName;
				ctx.handler = mAgentBindHandler;
				setCurrentRequest(ctx);
				displayProgressDialog();
				mApp.mAgent.cloud_bind_dev(ctx);
			}
		});
	}
}
