package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_set;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MResource;

/**
 * A camera's firmware ("SerialNumber", "isLocalDevOperation"): its version and the one
 * available, and the upgrade, whose progress is asked every 3 seconds until the camera runs the
 * new version.
 */
public class McldActivitySystem extends McldActivity implements View.OnClickListener {
	private static final int CHECK_INTERVAL = 3000;
	private String mSerialNumber;
	private mcld_agent mAgent;
	private TextView mTextViewVersion;
	private Button mButtonUpgrade;
	private boolean isUpgrading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_system"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_firmware_upgrade"));
		setActivityBackEvent();
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		if (getIntent().getBooleanExtra("isLocalDevOperation", false)) {
			mAgent = mApp.getLocalAgent(mSerialNumber);
			mAgent.mIsLocalDev = true;
		} else {
			mAgent = mApp.mAgent;
		}
		mTextViewVersion = (TextView) findViewById(MResource.getViewIdByName(this, "textview_version"));
		mButtonUpgrade = (Button) findViewById(MResource.getViewIdByName(this, "button_upgrade"));
		mButtonUpgrade.setOnClickListener(this);
		mButtonUpgrade.setEnabled(false);
		displayProgressDialog();
		upgradeGet();
	}

	private void upgradeGet() {
		mcld_ctx_upgrade_get ctx = new mcld_ctx_upgrade_get();
		ctx.sn = mSerialNumber;
		ctx.handler = mUpgradeGetHandler;
		mAgent.upgrade_get(ctx);
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}

	@Override
	public void onClick(View v) {
		mButtonUpgrade.setEnabled(false);
		displayProgressDialog();
		mcld_ctx_upgrade_set ctx = new mcld_ctx_upgrade_set();
		ctx.sn = mSerialNumber;
		ctx.handler = mUpgradeSetHandler;
		mAgent.upgrade_set(ctx);
		setCurrentRequest(ctx);
		setRequestId(ctx.getId());
	}

	private AgentHandler mUpgradeGetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			if (isFinishing()) {
				return;
			}
			dismissProgressDialog();
			mcld_ret_upgrade_get ret = (mcld_ret_upgrade_get) msg.obj;
			if (ret.result != null) {
				isUpgrading = false;
				showErrFromSdk(ret.result);
				return;
			}
			boolean isNewer = !TextUtils.isEmpty(ret.ver_valid) && !ret.ver_valid.equalsIgnoreCase(ret.ver_current);
			String text = MResource.getStringValueByName(McldActivitySystem.this, "mcs_firmware_version") + ": " + ret.ver_current;
			if (isNewer) {
				text += "\n" + MResource.getStringValueByName(McldActivitySystem.this, "mcs_new_version") + ": " + ret.ver_valid;
			}
			if (isUpgrading && isNewer) {
				text += "\n" + MResource.getStringValueByName(McldActivitySystem.this, "mcs_upgrading") + " " + ret.progress + "%";
				mTextViewVersion.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							upgradeGet();
						}
					}
				}, CHECK_INTERVAL);
			} else {
				isUpgrading = false;
				mButtonUpgrade.setEnabled(isNewer);
			}
			mTextViewVersion.setText(text);
		}
	};

	private AgentHandler mUpgradeSetHandler = new AgentHandler() {
		@Override
		public void handleMsg(Message msg) {
			dismissProgressDialog();
			mcld_ret_upgrade_set ret = (mcld_ret_upgrade_set) msg.obj;
			if (ret.result != null) {
				mButtonUpgrade.setEnabled(true);
				showErrFromSdk(ret.result);
				return;
			}
			isUpgrading = true;
			upgradeGet();
		}
	};
}
