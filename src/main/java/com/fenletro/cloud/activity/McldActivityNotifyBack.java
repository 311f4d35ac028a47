package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

/**
 * Notifications while the app is in the background: since Android 6 the system's battery
 * optimisation may hold back the alarm service; this screen says so and opens that setting.
 */
public class McldActivityNotifyBack extends McldActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_notify_back"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_notify_background"));
		setActivityBackEvent();
		findViewById(MResource.getViewIdByName(this, "button_settings")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
			}
		});
	}
}
