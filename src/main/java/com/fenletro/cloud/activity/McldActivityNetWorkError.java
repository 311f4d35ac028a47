package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/**
 * Help for a phone without a working network: what to check, and a way to its network settings.
 */
public class McldActivityNetWorkError extends McldActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_network_error"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_network_diagnostic"));
		setActivityBackEvent();
		findViewById(MResource.getViewIdByName(this, "button_settings")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		});
	}
}
