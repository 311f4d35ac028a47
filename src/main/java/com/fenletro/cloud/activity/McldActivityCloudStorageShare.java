package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_info_get;
import com.fenletro.util.MResource;

/**
 * A cloud storage shared with this account whose access is no longer valid ("vbox_sn"). Shows who
 * owns it and which camera records into it, read with vbox_info_get.
 */
public class McldActivityCloudStorageShare extends McldActivity {

	private TextView mTextViewInfo;
	private String mVboxSn;

	private Handler mAgentVboxInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_vbox_info_get ret = (mcld_ret_vbox_info_get) msg.obj;
			if (ret.result != null) {
				showErrFromSdk(ret.result);
				return;
			}
			mTextViewInfo.setText(MResource.getStringValueByName(McldActivityCloudStorageShare.this, "mcs_cloud_storage_share_invalid") + "\n"
					+ MResource.getStringValueByName(McldActivityCloudStorageShare.this, "mcs_cloud_storage") + ": " + mVboxSn + "\n"
					+ MResource.getStringValueByName(McldActivityCloudStorageShare.this, "mcs_owner") + ": " + ret.user + "\n"
					+ MResource.getStringValueByName(McldActivityCloudStorageShare.this, "mcs_device_id") + ": " + ret.dev_bind);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_cloud_storage_share"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_cloud_storage"));
		setActivityBackEvent();
		mVboxSn = getIntent().getStringExtra("vbox_sn");
		mTextViewInfo = (TextView) findViewById(MResource.getViewIdByName(this, "textview_share_info"));
		mcld_ctx_vbox_info_get ctx = new mcld_ctx_vbox_info_get();
		ctx.sn = mVboxSn;
		ctx.handler = mAgentVboxInfoHandler;
		setCurrentRequest(ctx);
		displayProgressDialog();
		mApp.mAgent.vbox_info_get(ctx);
	}
}
