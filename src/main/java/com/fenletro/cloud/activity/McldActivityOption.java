/*
 * Settings screen that builds one of two layouts, chosen by the "mcs_style_vimtag" string
 * resource. The vimtag layout shows a list of setting rows that initData fills according to the
 * "mine_type" extra: "message" gives notification rows and "more" gives playback and mode rows.
 * The other layout has a buffer-time picker, a fullscreen switch and an optional email-binding
 * row. View clicks go through onClick, list rows through onItemClick, which matches rows by their
 * label text, and switch rows through check, which matches them by list position. onRestart
 * reloads the switch and ringtone rows from the app parameters so they show changes made on the
 * screens opened from here.
 */
package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.SettingAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SettingBase;
import com.fenletro.cloud.bean.SettingOther;
import com.fenletro.cloud.bean.SettingSwith;
import com.fenletro.cloud.bean.SettingType;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.ScrollListview;
import com.fenletro.cloud.custom.view.SwitcherButton;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.Date;

public class McldActivityOption extends McldActivity implements
		View.OnClickListener, SwitcherButton.onCheckChangeListener,AdapterView.OnItemClickListener,SettingAdapter.SwitchCallback {

	private String mUserName;
	private SwitcherButton mSwitcherButtonFullScreen;
	private TextView mTextViewBufferTime;
	private ViewGroup mViewGroupButterTime;
	private ViewGroup mViewGroupBindEmail;
	private String mButtonTimeArray[];

	private Button mButtonClearCache;

	long debugTime = 0; // 打开debug模式时间
	long debugCount = 0; // 连续点击count

	private ScrollListview mListview;
	private SettingAdapter mAdapter;
	/**
	 * Read from the "mine_type" extra only in the vimtag layout; in the other layout it stays
	 * null, so no title is set and the clear-cache button stays visible.
	 */
	private String type;
	// 当前缓冲时间序号
	private int mBufferTimeIndex = 0;
	private Boolean mStyleVimtag = false;
	private boolean isAutoPlay;
	
	/**
	 * Rows are kept in display order, and onRestart and check address them by fixed index, so
	 * inserting or reordering rows here shifts those indices.
	 */
	private ArrayList mData = new ArrayList<SettingBase>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The resource is read with "false" as its default, and only the exact text "true" turns
		// on the vimtag layout.
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false")
				.equals("true")) {
			mStyleVimtag = true;
		}

		if (mStyleVimtag) {
			// 使用VT的界面
			setContentView(MResource.getLayoutIdByName(this,
					"activity_setting_list_vimtag"));
			Intent intent = getIntent();
			if (intent != null) {
				type = intent.getStringExtra("mine_type");
			}
			mListview = (ScrollListview) findViewById(MResource
					.getViewIdByName(this, "setting_listview"));
			mListview.setOnItemClickListener(this);
			initData();
			
	    	isAutoPlay = (SharedPrefsUtils.getParam(this, "develop_option_is_auto_play") == Mboolean.yes);
	    	isAutoPlay = true;
	    	// For the "more" list an auto-play switch is inserted at index 1, right after the
	    	// play-title header, pushing the device-list row and the rows after it down by one;
	    	// check and onRestart rely on it being at 1.
	    	if("1".equals(AgentUtils.f_multi_screen)||isAutoPlay){
	    		if("more".equals(type)){
		        	mData.add(1, new SettingSwith(MResource.getStringValueByName(this, "mcs_auto_play"), (Boolean) mApp.GetParam("auto_play")));
	    		}
	    	}
			
			if (mData != null) {
				mAdapter = new SettingAdapter(this, mData, this);
				mListview.setAdapter(mAdapter);
			}
		} else {
			// 通用的界面
			setContentView(MResource.getLayoutIdByName(this,
					"activity_option"));
			if ("true".equals(MResource.getStringValueByName(this, "mcs_style_sereneviewer", "false"))) {
				mViewGroupBindEmail = (ViewGroup) findViewById(MResource
						.getViewIdByName(this, "email_viewgroup"));
				// On the serene-viewer style the email row is only clickable for account logins;
				// serial or IP logins hide both the row and its label.
				if (!(mApp.isLoginBySerial) && !(mApp.isLoginByIP)) {
					mViewGroupBindEmail.setOnClickListener(this);
				} else {
					mViewGroupBindEmail.setVisibility(View.GONE);
					findViewById(
							MResource.getViewIdByName(this, "text_email"))
							.setVisibility(View.GONE);
				}
			}
		}

		if ("message".equals(type)) {
			setActivityTitle(getString(MResource.getStringIdByName(this,
					"mcs_notification_center")));
		} else if ("more".equals(type)) {
			setActivityTitle(getString(MResource.getStringIdByName(this,
					"mcs_more_options")));
		}

		setActivityBackEvent();

		mButtonClearCache = (Button) findViewById(MResource.getViewIdByName(
				this, "cache_clear"));
		// The notification list has no clear-cache action, so the button is hidden for "message".
		if ("message".equals(type)) {
			mButtonClearCache.setVisibility(View.GONE);
		}
		mButtonClearCache.setOnClickListener(this);

		if (!mStyleVimtag) {
			mTextViewBufferTime = ((TextView) findViewById(MResource
					.getViewIdByName(this, "butter_time")));
			mSwitcherButtonFullScreen = (SwitcherButton) findViewById(MResource
					.getViewIdByName(this, "switcherButtonFullScreen"));
			mSwitcherButtonFullScreen.setOnCheckChangeListener(this);
		}

		mButtonTimeArray = getResources().getStringArray(
				MResource.getArrayIdByName(this, "video_butter_time"));
		// 将存储的缓冲时间换算为选项序号
		if (!mStyleVimtag) {
			int mButterTime = (Integer) mApp.GetParam("butter_time");
			// The stored buffer time in milliseconds becomes a dialog index by integer division:
			// 3000 gives 0, 5000 gives 1 and 10000 gives 2. This pairs with the write in onClick,
			// which stores 3000 for index 0 and which*5000 for the others.
			mBufferTimeIndex = mButterTime / 5000;
			mTextViewBufferTime.setText(mButtonTimeArray[mBufferTimeIndex]);
			mViewGroupButterTime = (ViewGroup) findViewById(MResource
					.getViewIdByName(this, "video_viewgroup"));
			mViewGroupButterTime.setOnClickListener(this);
			TextView view = (TextView) findViewById(MResource.getViewIdByName(
					this, "text_email"));
			ViewGroup group = (ViewGroup) findViewById(MResource.getViewIdByName(
					this, "email_viewgroup"));
		}

		if (!mStyleVimtag) {
			mSwitcherButtonFullScreen.setChecked((Boolean) mApp
					.GetParam("fullscreen"));
		}

	}

	private void initData() {
		if ("message".equals(type)) {
			// Message rows in order: 0 header, 1 sound switch, 2 vibration switch, 3 ringtone row;
			// onRestart and check use these indices.
			mData.add(new SettingType(MResource.getStringValueByName(this,
					"mcs_notification_center")));
			mData.add(new SettingSwith(MResource.getStringValueByName(this,
					"mcs_sound"), (Boolean) mApp
					.GetParam("notifycation_sound")));
			mData.add(new SettingSwith(MResource.getStringValueByName(this,
					"mcs_vibration"), (Boolean) mApp
					.GetParam("notifycation_vibrate")));
			mData.add(new SettingOther(MResource.getStringValueByName(this,
					"mcs_notify_tone"), mApp.GetParam("ringtone")
					+ ""));
		} else if ("more".equals(type)) {
			// "more" rows are a header, then options that onItemClick opens by matching their
			// label text.
			mData.add(new SettingType(MResource.getStringValueByName(this,
					"mcs_play_title")));
			
			mData.add(new SettingOther(MResource.getStringValueByName(this,
					"mcs_setting_device_list"), ""));
			
			mData.add(new SettingType(MResource.getStringValueByName(this,
					"mcs_mode")));
			mData.add(new SettingOther(MResource.getStringValueByName(this,
					"mcs_transport_protocol"), ""));
			mData.add(new SettingOther(MResource.getStringValueByName(this,
					"mcs_speak_mode"), ""));
			mData.add(new SettingOther(MResource.getStringValueByName(this,
					"mcs_fault_diagnosis"), ""));
		}
	}

	public void onStart() {
		super.onStart();
	}

	private void openDevelopOption() {
		findViewById(MResource.getViewIdByName(this, "ipc_version_viewgroup"))
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						long _time = (new Date()).getTime();
						if (_time - debugTime < 3000) {
							debugCount++;
						} else {
							debugCount = 0;
						}
						debugTime = _time;
						if (debugCount >= 2) {
							startActivity(createIntent(McldActivityDevelopOptionPwdValidate.class));
						}
						return true;
					}
				});
	}

	protected void onRestart() {
		super.onRestart();
		// mAdapter is only created in the vimtag layout, so the other layout skips this refresh.
		if (mData != null && mAdapter != null) {
			if ("message".equals(type)) {
				((SettingOther) mData.get(3)).setRing_tepe(mApp
						.GetParam("ringtone") + "");
				((SettingSwith) mData.get(1)).setSwitch((Boolean) mApp
						.GetParam("notifycation_sound"));
				((SettingSwith) mData.get(2)).setSwitch((Boolean) mApp
						.GetParam("notifycation_vibrate"));
			} else if ("more".equals(type)) {
				// Same condition as the insert in onCreate, so index 1 is only treated as the
				// auto-play switch when that row was added.
				if("1".equals(AgentUtils.f_multi_screen)||isAutoPlay){
					((SettingSwith) mData.get(1)).setSwitch((Boolean) mApp
							.GetParam("auto_play"));
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View view) {
		if (view == mViewGroupButterTime) {
			// The dialog opens on the current index, and a choice updates the label, the index and
			// the stored value together.
			new AlertDialog.Builder(this)
					.setTitle(
							MResource.getStringIdByName(this,
									"mcs_buffer_time"))
					.setSingleChoiceItems(mButtonTimeArray, mBufferTimeIndex,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mTextViewBufferTime
											.setText(mButtonTimeArray[which]);
									mBufferTimeIndex = which;
									// 设置存储值，由于不是1，2，3的问题
									// 需要特殊处理一下
									mApp.SetParam("butter_time",
											which == 0 ? 3000 : (which * 5000));
									dialog.dismiss();
								}
							}).create().show();
		} else if (view == mButtonClearCache) {
			// 区分两种样式
			if (mStyleVimtag) {
				createConfirmDialog(
						0,
						getString(MResource.getStringIdByName(this,
								"mcs_clear_cache_hint")),
						new OnConfirmDialogListener() {

							@Override
							public void positive(int id) {
								AppUtils.clearCache(mApp);
								showToast(
										true,
										getString(MResource.getStringIdByName(
												McldActivityOption.this,
												"mcs_successfully_cleared_cache")));

								
								if (!mStyleVimtag) {
									startActivity(new Intent(
											McldActivityOption.this,
											McldActivitySignIn.class).putExtra(
											"clear", true).setFlags(
											Intent.FLAG_ACTIVITY_CLEAR_TOP));
									finish();
								}
							}

							@Override
							public void negative(int id) {
							}
						});
			} else {
				// Generic style: confirming clears the cache and then returns to sign-in.
				createConfirmDialog(
						0,
						getString(MResource.getStringIdByName(this,
								"mcs_clear_cache_signout_hint")),
						new OnConfirmDialogListener() {

							@Override
							public void positive(int id) {
								AppUtils.clearCache(mApp);
								showToast(
										true,
										getString(MResource.getStringIdByName(
												McldActivityOption.this,
												"mcs_successfully_cleared_cache")));

								
								// mStyleVimtag is false in this branch, so sign-in is always
								// opened with the "clear" extra and CLEAR_TOP, and this screen
								// finishes.
								if (!mStyleVimtag) {
									startActivity(new Intent(
											McldActivityOption.this,
											McldActivitySignIn.class).putExtra(
											"clear", true).setFlags(
											Intent.FLAG_ACTIVITY_CLEAR_TOP));
									finish();
								}
							}

							@Override
							public void negative(int id) {
							}
						});
			}

		} else if (view == mViewGroupBindEmail) {
			startActivity(createIntent(McldActivityBindEmail.class)
					.putExtra("SerialNumber", mUserName));
		}
	}

	@Override
	public void OnChanged(SwitcherButton switcherButton, boolean isChecked) {
		if (switcherButton == mSwitcherButtonFullScreen) {
			mApp.SetParam("fullscreen", isChecked);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are told apart by their label text rather than by index, so inserting the auto-play
		// row does not break these branches; headers and switch rows match no branch and do
		// nothing.
		String type = ((SettingBase) mData.get(position)).getText();
		MLog.i("click position" + position + " type "+ type);
		// Ringtone
		if (type.equals(MResource.getStringValueByName(this, "mcs_notify_tone"))) {
			startActivity(new Intent(McldActivityOption.this,
					McldActivityRingtone.class));
		} else if (MResource.getStringValueByName(this, "mcs_setting_device_list").equals(type)){
			startActivity(createIntent(McldActivityNumColumns.class));
		} else if (MResource.getStringValueByName(this, "mcs_transport_protocol").equals(type)){
			startActivity(new Intent(McldActivityOption.this, McldActivityNetOther.class));
		} else if (MResource.getStringValueByName(this, "mcs_speak_mode").equals(type)){
			startActivity(createIntent(McldActivityTalkModel.class));
		} else if (MResource.getStringValueByName(this, "mcs_fault_diagnosis").equals(type)){
			startActivity(createIntent(McldActivityTroubleShooting.class));
		}
	}

	@Override
	public void check(View view, boolean isCheck) {
		// The row position comes from the view's tag and decides which parameter the toggled
		// switch writes.
		Integer position = (Integer) view.getTag();
		MLog.i("postion=" + position + " ischeck " + isCheck);
		switch (position) {
		// Position 1 is the sound switch in the message list and the auto-play switch in the
		// "more" list.
		case 1:
			if ("message".equals(type)) {
				mApp.SetParam("notifycation_sound", isCheck);
			} else if("more".equals(type)){
				if("1".equals(AgentUtils.f_multi_screen)||isAutoPlay)
					mApp.SetParam("auto_play", isCheck);
			}
			break;
		// Position 2 is the vibration switch of the message list.
		case 2:
			mApp.SetParam("notifycation_vibrate", isCheck);
			break;
		default:
			break;
		}
	}
}
