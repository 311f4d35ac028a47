/*
 * Acts as a routing screen for cloud storage of the device passed in the "dev" intent extra. init
 * compares the device's expiry time in epoch seconds with the current time, together with its
 * bound device, authority and status, and then chooses where to go. For an owner with a bound
 * device and unexpired storage, it starts an asynchronous cloud_get on the bound serial and waits.
 * The result reaches cloudGetHandler, which picks the restore or list screen. The other cases go
 * directly to the time-out, share or list screen, or only show a toast. initHandler must run
 * before init because the request carries the handler. Every navigation uses the same pair of
 * transition animations and finishes this activity, so Back skips it.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cloud;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_cloud;
import com.fenletro.util.MResource;

import java.util.Date;

public class McldActivityCloudStorageLoading extends McldActivity {

	private Handler cloudGetHandler;
	private mcld_dev dev;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_cloud_storage_loading"));
		setActivityBackEvent();
		dev = (mcld_dev) getIntent().getSerializableExtra("dev");
		initHandler();
		init();
	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the creating thread, here the main
		// thread, so handleMessage can safely start activities and touch dialogs.
		cloudGetHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_cloud ret_cloud = (mcld_ret_cloud) msg.obj;
				// Closes the progress dialog that init opened when it sent the request.
				dismissProgressDialog();
				// Only a null result with an empty clid goes to the restore screen. A null result
				// with a clid, or any non-null result, goes to the list screen with
				// ret_cloud.dev's fields.
				if (ret_cloud.result == null) {
					if (TextUtils.isEmpty(ret_cloud.clid)) {
						startActivity(createIntent(McldActivityCloudStorageRestore.class).putExtra(
								"SerialNumber", ret_cloud.dev.sn));
						overridePendingTransition(MResource.getAnimIdByName(McldActivityCloudStorageLoading.this,
								"cloud_storage_activity_out"), MResource.getAnimIdByName(
								McldActivityCloudStorageLoading.this, "cloud_storage_activity_in"));
						finish();
					} else {
						startActivity(createIntent(McldActivityCloudStorageList.class).putExtra(
								"SerialNumber", ret_cloud.dev.sn)
								.putExtra("s_ratio",ret_cloud.dev.s_ratio)
								.putExtra("bind_dev", ret_cloud.dev.bindDev)
								.putExtra("Authority", ret_cloud.dev.authority));
						overridePendingTransition(MResource.getAnimIdByName(McldActivityCloudStorageLoading.this,
								"cloud_storage_activity_out"), MResource.getAnimIdByName(
								McldActivityCloudStorageLoading.this, "cloud_storage_activity_in"));
						finish();
					}
				} else {
					startActivity(createIntent(McldActivityCloudStorageList.class).putExtra(
							"SerialNumber", ret_cloud.dev.sn)
							.putExtra("s_ratio",ret_cloud.dev.s_ratio)
							.putExtra("bind_dev", ret_cloud.dev.bindDev)
							.putExtra("Authority", ret_cloud.dev.authority));
					overridePendingTransition(MResource.getAnimIdByName(McldActivityCloudStorageLoading.this,
							"cloud_storage_activity_out"), MResource.getAnimIdByName(
							McldActivityCloudStorageLoading.this, "cloud_storage_activity_in"));
					finish();
				}
			}
		};
	}

	private void init() {
		// Without a device extra nothing is launched and the screen stays open.
		if (dev == null) return;
		// The expiry check is inclusive: with end = 1000 and a current time of 1000 s, storage
		// still counts as valid.
		if (!TextUtils.isEmpty(dev.bindDev) && dev.end >= (new Date().getTime()/1000)
				&& "owner".equals(dev.authority)) {
			mcld_ctx_cloud ctx_cloud = new mcld_ctx_cloud();
			ctx_cloud.sn = dev.bindDev;
			ctx_cloud.dev = dev;
			ctx_cloud.handler = cloudGetHandler;
			// The answer arrives later through ctx_cloud.handler, which is why the progress dialog
			// is shown instead of navigating here.
			mApp.mAgent.cloud_get(ctx_cloud);
			displayProgressDialog();
		} else if ("owner".equals(dev.authority)) {
			// This owner has either no bound device or expired storage, so an unexpired end means
			// the bound device is empty and the list screen opens.
			if (dev.end < (new Date().getTime()/1000)) {
				startActivity(createIntent(McldActivityCloudStorageTimeOut.class).putExtra(
						"sn", dev.sn));
				overridePendingTransition(MResource.getAnimIdByName(this,
						"cloud_storage_activity_out"), MResource.getAnimIdByName(this,
						"cloud_storage_activity_in"));
				finish();
			} else {
				startActivity(createIntent(McldActivityCloudStorageList.class).putExtra(
						"SerialNumber", dev.sn)
						.putExtra("s_ratio",dev.s_ratio)
						.putExtra("bind_dev", dev.bindDev)
						.putExtra("Authority", dev.authority));
				overridePendingTransition(MResource.getAnimIdByName(this,
						"cloud_storage_activity_out"), MResource.getAnimIdByName(this,
						"cloud_storage_activity_in"));
				finish();
			}
		} else if ("InvalidAuth".equals(dev.status)) {
			startActivity(createIntent(McldActivityCloudStorageShare.class).putExtra("vbox_sn",
					dev.sn));
			overridePendingTransition(MResource.getAnimIdByName(this,
					"cloud_storage_activity_out"), MResource.getAnimIdByName(this,
					"cloud_storage_activity_in"));
			finish();
		} else if (dev.end < (new Date().getTime()/1000)) {
			showToast(getString(MResource.getStringIdByName(this, "mcs_please_contact")));
		} else {
			startActivity(createIntent(McldActivityCloudStorageList.class).putExtra(
					"SerialNumber", dev.sn)
					.putExtra("s_ratio",dev.s_ratio)
					.putExtra("bind_dev", dev.bindDev)
					.putExtra("Authority", dev.authority));
			overridePendingTransition(MResource.getAnimIdByName(this,
					"cloud_storage_activity_out"), MResource.getAnimIdByName(this,
					"cloud_storage_activity_in"));
			finish();
		}
	}
}
