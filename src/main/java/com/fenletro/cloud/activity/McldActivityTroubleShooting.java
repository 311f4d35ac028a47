/*
 * Collects a problem category, login failure, playback failure or other, and starts
 * McldActivityDoingTroubleShoot with it as a problemFlag extra. "Other" is checked by default and
 * needs a text description before the diagnosis can start. Starting the diagnosis also closes this
 * screen.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenletro.cloud.base.McldActivity;
import com.fenletro.util.MResource;

public class McldActivityTroubleShooting extends McldActivity implements
		View.OnClickListener {
	private AppCompatRadioButton mLoginFail;
	private AppCompatRadioButton mPlayFail;
	private AppCompatRadioButton mOther;
	private EditText mProblemDescribe;
	private Button mButtonDiagnosticNetwork;
	View affix_layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_trouble_shooting"));
		setActivityTitle(MResource.getStringValueByName(this, "mcs_fault_diagnosis"));
		setActivityBackEvent();
		findView();
		init();
	}
	public void findView() {
		mLoginFail = (AppCompatRadioButton) findViewById(MResource.getViewIdByName(this,
				"login_fail_checkbox"));
		mPlayFail = (AppCompatRadioButton) findViewById(MResource.getViewIdByName(this,
				"play_fail_checkbox"));
		mOther = (AppCompatRadioButton) findViewById(MResource.getViewIdByName(this,
				"other_checkbox"));
		mProblemDescribe = (EditText) findViewById(MResource.getViewIdByName(this,
				"problem_describe"));
		mButtonDiagnosticNetwork = (Button) findViewById(MResource.getViewIdByName(this,
				"button_diagnostic_network"));
		affix_layout=(View)findViewById(MResource.getViewIdByName(this,
				"affix_layout"));
		// The box is checked before its listener is set, so the listener does not run for this
		// starting state. affix_layout's first visibility comes from the layout.
		mOther.setChecked(true);
		mOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// INVISIBLE hides the attachment area but keeps its space, so the layout does not
				// shift when the choice changes.
				affix_layout.setVisibility(isChecked?View.VISIBLE:View.INVISIBLE);
			
			}
			
		});
	}
	public void init() {
		mButtonDiagnosticNetwork.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
			// The checks run in order: 0 for login, 1 for playback, 2 for other. If more than one
			// box is checked, the last one wins. If none is checked, no problemFlag is sent.
			if (v == mButtonDiagnosticNetwork) {
			Intent intent = createIntent(McldActivityDoingTroubleShoot.class);
			
			if (mLoginFail.isChecked()) {
				intent.putExtra("problemFlag", 0);
			}
			if (mPlayFail.isChecked()) {
				intent.putExtra("problemFlag", 1);
			}
			if (mOther.isChecked()) {
				intent.putExtra("problemFlag", 2);
				// Emptiness is tested on the trimmed text, but the extra carries the untrimmed
				// text. Example: "  no sound " passes the test and is sent with its spaces. Blank
				// text shows a toast and returns, so the screen stays open.
				String describe=mProblemDescribe.getText().toString().trim();
				if(TextUtils.isEmpty(describe)){
					showToast(MResource.getStringValueByName(this, "mcs_encounterer_problems"));
					return;
				}
				intent.putExtra("problem", mProblemDescribe.getText().toString().toString());
			}
			startActivity(intent);
			finish();
		}
	}
}
