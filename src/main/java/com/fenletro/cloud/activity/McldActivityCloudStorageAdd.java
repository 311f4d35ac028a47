package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
 * Opened when the camera ("SerialNumber") records into a cloud storage ("vbox_sn") of another
 * account. Adding binds the camera to a cloud storage of this account that has no camera yet
 * (cloud_bind_dev) and hands the write token to the camera (cloud_set).
 */
public class McldActivityCloudStorageAdd extends McldActivity {

	private String mSerialNumber;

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
			showToast(MResource.getStringValueByName(McldActivityCloudStorageAdd.this, "mcs_saved_successfully"));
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
		setContentView(MResource.getLayoutIdByName(this, "activity_cloud_storage_add"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_my_cloud_storage"));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		TextView mTextViewInfo = (TextView) findViewById(MResource.getViewIdByName(this, "textview_add_info"));
		mTextViewInfo.setText(MResource.getStringValueByName(this, "mcs_cloud_storage_other_account") + "\n"
				+ MResource.getStringValueByName(this, "mcs_device_id") + ": " + mSerialNumber + "\n"
				+ MResource.getStringValueByName(this, "mcs_cloud_storage") + ": " + getIntent().getStringExtra("vbox_sn"));
		findViewById(MResource.getViewIdByName(this, "button_add")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mcld_dev iFreeVbox = null;
				for (mcld_dev dev : mApp.mAgent.lists[2]) {
					if ("owner".equals(dev.authority) && TextUtils.isEmpty(dev.bindDev)) {
						iFreeVbox = dev;
						break;
					}
				}
				if (iFreeVbox == null) {
					showToast(MResource.getStringValueByName(McldActivityCloudStorageAdd.this, "mcs_no_free_cloud_storage"));
					return;
				}
				mcld_ctx_cloud_bind_dev ctx = new mcld_ctx_cloud_bind_dev();
				ctx.sn = iFreeVbox.sn;
				ctx.dev_id = mSerialNumber;
				ctx.user = mApp.userName;
				ctx.handler = mAgentBindHandler;
				setCurrentRequest(ctx);
				displayProgressDialog();
				mApp.mAgent.cloud_bind_dev(ctx);
			}
		});
	}
}
