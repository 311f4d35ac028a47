package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.util.MResource;

/**
 * Shows the information of the device named by the "SerialNumber" extra, read with dev_info_get.
 */
public class McldActivityDevinfo extends McldActivity {

	private TextView mTextViewInfo;
	private String mSerialNumber;

	private Handler mAgentInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_dev_info_get ret = (mcld_ret_dev_info_get) msg.obj;
			if (ret.result != null) {
				showErrFromSdk(ret.result);
				return;
			}
			StringBuilder sb = new StringBuilder();
			sb.append(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_device_id")).append(": ").append(ret.sn).append("\n");
			sb.append(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_nick")).append(": ").append(ret.name).append("\n");
			sb.append(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_model")).append(": ").append(ret.model).append("\n");
			sb.append(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_firmware_version")).append(": ").append(ret.ver).append("\n");
			sb.append(MResource.getStringValueByName(McldActivityDevinfo.this, "mcs_manufacturer")).append(": ").append(ret.mfc);
			mTextViewInfo.setText(sb.toString());
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_devinfo"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_device_info"));
		setActivityBackEvent();
		mTextViewInfo = (TextView) findViewById(MResource.getViewIdByName(this, "textview_devinfo"));
		mSerialNumber = getIntent().getStringExtra("SerialNumber");

		mcld_ctx_dev_info_get ctx = new mcld_ctx_dev_info_get();
		ctx.sn = mSerialNumber;
		ctx.handler = mAgentInfoHandler;
		setCurrentRequest(ctx);
		displayProgressDialog();
		mApp.mAgent.dev_info_get(ctx);
	}
}
