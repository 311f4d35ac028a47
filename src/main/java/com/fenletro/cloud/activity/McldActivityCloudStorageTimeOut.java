/*
 * Shows the cloud storage validity period of one device, chosen by the "sn" intent extra, and
 * opens the cloud storage settings web page when the fee text is tapped. onCreate finds the device
 * among the agent's list entries that have a non-null dev, and then findView fills the period text
 * and sets up the click. The period reads "start - end", or only the end date when start is 0.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.util.MResource;

import java.text.SimpleDateFormat;

public class McldActivityCloudStorageTimeOut extends McldActivity {

	private TextView text_time_out, text_fee;

	private String vbox_sn;
	private mcld_dev dev;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_cloud_storage_timeout"));
		setActivityBackEvent();
		setActivityTitle(MResource.getStringValueByName(this,
				"mcs_my_cloud_storage"));

		vbox_sn = getIntent().getStringExtra("sn");

		// The loop never breaks, so if several entries share the serial the last match wins; if
		// none match, dev stays null.
		for (int i = 0; i < mApp.mAgent.Lists.size(); i++) {
			if (mApp.mAgent.Lists.get(i).dev != null) {
				if (mApp.mAgent.Lists.get(i).dev.sn.equals(vbox_sn)) {
					dev = mApp.mAgent.Lists.get(i).dev;
				}
			}
		}
		findView();

	}

	public void findView() {
		text_time_out = (TextView) findViewById(MResource.getViewIdByName(this,
				"text_cloud_storage_timeout_time"));

		StringBuilder validPeriod = new StringBuilder();
		// A start of 0 means there is no start date, so only the end date is shown, e.g.
		// "2024.05.01" instead of "2023.05.01 - 2024.05.01".
		if (dev.start != 0)
			validPeriod.append(formatTime(dev.start)).append(" - ");
		validPeriod.append(formatTime(dev.end));
		text_time_out.setText(validPeriod.toString());

		text_fee = (TextView) findViewById(MResource.getViewIdByName(this,
				"text_cloud_storage_fee"));
		text_fee.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Passes the device serial and authority to the web management screen, then
				// finishes so that Back does not return to this screen.
				startActivity(createIntent(McldActivityManageWeb.class)
						.putExtra("SerialNumber", "")
						.putExtra("mVboxSerialNumber", vbox_sn)
						.putExtra("mAuthority", dev.authority)
						.putExtra("html_url", "htmlName=cloud_storage_set.html")
						.putExtra("isFromVbox", true));
				finish();
			}
		});
	}

	/**
	 * A 10-digit value is taken as seconds and scaled to milliseconds, e.g. 1700000000 becomes
	 * 1700000000000; any other length is formatted as milliseconds as it is. SimpleDateFormat uses
	 * the default locale and time zone.
	 */
	private String formatTime(Long time) {
		// Timestamps in seconds are converted to milliseconds
		if (String.valueOf(time).length() == 10)
			time = time * 1000;

		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy.MM.dd");
		return mSimpleDateFormat.format(time);
	}
}
