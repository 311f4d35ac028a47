/*
 * Builds the notification settings screen, which has sound and vibration switches, a ringtone row
 * and a notify_back row. onCreate looks up views by resource name and attaches this activity as
 * the listener for the rows and the switches. onStart then reads the saved sound and vibration
 * flags and the ringtone name from the app parameters. Tapping a row flips its switch, and
 * onCheckedChanged writes the new state back. Reading in onStart rather than onCreate means the
 * ringtone text is refreshed when the user comes back from the ringtone screen.
 */
package com.fenletro.cloud.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.ButtonBarLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

public class McldActivityMoreNotification extends McldActivity implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener  {

	/**
	 * These rows are the tap targets; the sound and vibration rows only flip their switch, and the
	 * other two open new screens.
	 */
	ButtonBarLayout sound, vibration, notify_tone, notify_back;
	TextView tone_text;
	SwitchCompat sound_switch, vibration_switch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_more_notification"));
		
		setActivityTitle(MResource.getStringValueByName(this, "mcs_notification_center"));
		setActivityBackEvent();
		
		tone_text = (TextView) findViewById(MResource.getViewIdByName(this, "tone_text"));

		sound = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "sound"));
		vibration = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "vibration"));
		notify_tone = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "notify_tone"));
		notify_back = (ButtonBarLayout) findViewById(MResource.getViewIdByName(this, "notify_back"));

		//Build.VERSION_CODES.M: api 23: android 6.0版本
		if (mStyleVimtag || Build.VERSION.SDK_INT < 23) notify_back.setVisibility(View.GONE);
		
		// notify_back may already be GONE here (Vimtag style or API below 23); it still gets a
		// listener but cannot be tapped.
		sound.setOnClickListener(this);
		vibration.setOnClickListener(this);
		notify_tone.setOnClickListener(this);
		notify_back.setOnClickListener(this);

		sound_switch = (SwitchCompat) findViewById(MResource.getViewIdByName(this, "sound_switch"));
		vibration_switch = (SwitchCompat) findViewById(MResource.getViewIdByName(this, "vibration_switch"));

		// The listeners are set before onStart runs, so the setChecked calls there also fire
		// onCheckedChanged and write the loaded value straight back.
		sound_switch.setOnCheckedChangeListener(this);
		vibration_switch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The cast unboxes the result, so GetParam must return a non-null Boolean for these keys
		// or this line throws.
		sound_switch.setChecked((boolean) mApp.GetParam("notifycation_sound"));
		vibration_switch.setChecked((boolean) mApp.GetParam("notifycation_vibrate"));
		// String.valueOf turns a null ringtone param into the text "null".
		tone_text.setText(String.valueOf(mApp.GetParam("ringtone")));
	}

	@Override
	public void onClick(View v) {
		if (v == sound) {
			// Only the switch is toggled here; the value is saved by onCheckedChanged, which fires
			// as a result.
			sound_switch.setChecked(sound_switch.isChecked()==true?false:true);
		} else if (v == vibration) {
			vibration_switch.setChecked(vibration_switch.isChecked()==true?false:true);
		} else if (v == notify_tone) {
			startActivity(createIntent(McldActivityRingtone.class));
		} else if (v == notify_back) {
			startActivity(createIntent(McldActivityNotifyBack.class));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton switcherButton, boolean isChecked) {
		if (switcherButton == sound_switch) {
			mApp.SetParam("notifycation_sound", isChecked);
		}else if(switcherButton == vibration_switch){
			mApp.SetParam("notifycation_vibrate", isChecked);
		}
	}

}
