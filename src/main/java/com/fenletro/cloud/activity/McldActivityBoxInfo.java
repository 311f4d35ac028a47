package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.fenletro.cloud.adapter.BoxInfoAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_ipcs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ipcs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ipcs_get;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * A box's information and the cameras it records, listed with ipcs_get. Tapping a camera opens
 * its recordings on the box. Extras: "SerialNumber" (the box), "FirmwareVersion",
 * "isLocalDevOperation" (the box is reached over the LAN through its own agent).
 */
public class McldActivityBoxInfo extends McldActivity {

	private String mSerialNumber;
	private String mFirmwareVersion;
	private boolean isLocalDevOperation;
	private GridView mGridView;
	private BoxInfoAdapter mAdapter;
	private mcld_cls_ipcs[] mIpcs;
	private List<String> mSnList = new ArrayList<String>();

	private Handler mAgentIpcsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_ipcs_get ret = (mcld_ret_ipcs_get) msg.obj;
			if (ret.result != null) {
				showErrFromSdk(ret.result);
				return;
			}
			mIpcs = ret.cls_ipcs;
			mAdapter.refreshBoxinfo(mIpcs);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_box_info"));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mFirmwareVersion = getIntent().getStringExtra("FirmwareVersion");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		setActivityTitle(MResource.getStringValueByName(this, "mcs_cloud_box"));

		TextView mTextViewInfo = (TextView) findViewById(MResource.getViewIdByName(this, "textview_box_info"));
		StringBuilder sb = new StringBuilder();
		sb.append(MResource.getStringValueByName(this, "mcs_device_id")).append(": ").append(mSerialNumber);
		if (mFirmwareVersion != null) {
			sb.append("\n").append(MResource.getStringValueByName(this, "mcs_firmware_version")).append(": ").append(mFirmwareVersion);
		}
		mTextViewInfo.setText(sb.toString());

		mGridView = (GridView) findViewById(MResource.getViewIdByName(this, "gridview_ipcs"));
		mAdapter = new BoxInfoAdapter(this, null, mApp, mSerialNumber, mGridView, isLocalDevOperation, mSnList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String ipcSn = mIpcs[position].sn;
				if (mStyleVimtag) {
					startActivity(createIntent(McldActivityBoxVideo.class).putExtra("SerialNumber", mSerialNumber)
							.putExtra("SerialNumber2", ipcSn)
							.putExtra("isLocalDevOperation", isLocalDevOperation)
							.putExtra("spv", "1"));
				} else {
					startActivity(createIntent(McldActivityTabVideo.class).putExtra("SerialNumber", mSerialNumber)
							.putExtra("SerialNumber2", ipcSn)
							.putExtra("isLocalDevOperation", isLocalDevOperation)
							.putExtra("fromBoxInfo", true));
				}
			}
		});

		mcld_ctx_ipcs_get ctx = new mcld_ctx_ipcs_get();
		ctx.sn = mSerialNumber;
		ctx.handler = mAgentIpcsHandler;
		setCurrentRequest(ctx);
		displayProgressDialog();
		if (isLocalDevOperation) {
			mApp.getLocalAgent(mSerialNumber).ipcs_get(ctx);
		} else {
			mApp.mAgent.ipcs_get(ctx);
		}
	}
}
