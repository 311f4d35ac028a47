/*
 * Shows one device's recordings as two tabs, a history or messages tab and a local-resources tab,
 * whose contents are child activities started from intents. onCreate loads the layout and reads
 * the style flags from string resources, then init reads the device extras. For an ordinary
 * device, init resolves the spv value from the extra or from the app's local or cloud device list,
 * and that value picks the history activity. The date and calendar buttons pass their clicks to
 * the current tab's activity when it is a McldActivityBoxVideo. The bottom buttons open the play
 * or cloud-storage screen and then close this one.
 */
package com.fenletro.cloud.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.Calendar;

public class McldActivityTabVideo extends TabActivity {
	private LinearLayout mSets;
	private LinearLayout mFilterLayout;
	LinearLayout mFilter;
	private View mLineView;
	private Calendar calendar;
	public RelativeLayout mTopLayout;
	private ImageView mViewBackButton;
	public McldApp mApp = null;
	/**
	 * Built when the activity object is constructed, so it is tied to the main thread's looper. A
	 * message with what 1 hides the filter layout and 0 shows it; any other value leaves it alone.
	 * mFilterLayout is assigned only in onCreate.
	 */
	public Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			int flag = msg.what;
			if (1 == flag) {
				mFilterLayout.setVisibility(View.GONE);
			} else if (flag == 0) {
				mFilterLayout.setVisibility(View.VISIBLE);
			}
		};

	};
	private static final int DATEPICKERDIALOG = 0;
	private ImageButton mDate;
	private ImageButton mCalendar;
	private String mSerialNumber = null;
	private String mSerialNumber2 = null;
	private Boolean isLocalDevOperation;
	public static final String action = "jason.broadcast.action";

	private String mFirmwareVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast gives init access to the app-wide device lists and settings flags.
		mApp = (McldApp) this.getApplicationContext();
		setContentView(MResource.getLayoutIdByName(this, "activity_mainvideo"));
		// Each style flag is set only when its resource string is exactly "true", compared
		// case-sensitively, so "True" leaves the flag false.
		if (MResource.getStringValueByName(this, "mcs_style_luxcam", "false")
				.equals("true")) {
			mStyleLux = true;
		}
		if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false")
				.equals("true")) {
			mStyleVimtag = true;
		}
		if (MResource.getStringValueByName(this, "mcs_style_mipc", "false")
				.equals("true")) {
			mStyleMipc = true;
		}
		mStyleEbit = "true".equals(MResource.getStringValueByName(this, "mcs_style_ebit", "false"));
		mSets = (LinearLayout) findViewById(MResource.getViewIdByName(this,
				"sets"));
		mFilterLayout = (LinearLayout) findViewById(MResource.getViewIdByName(
				this, "filter_layout"));
			mSets.setVisibility(View.VISIBLE);
			mSets.setVisibility(View.GONE);
             
		 // TabActivity's onContentChanged finds the android.R.id.tabhost view and prepares it to
		 // host activities. The intent-based tabs added in init depend on this.
		 onContentChanged();
         init();
	}

	/**
	 * Must run after setContentView, because every view here is looked up in the loaded layout. It
	 * builds the device-path tabs when fromBoxInfo is false and the box-path tabs otherwise.
	 */
	private void init() {
		// The vimtag style uses the img_forbutton image as its back control. Other styles use an
		// optional button_back, which is null-checked, so a layout without one just gets no back
		// handler.
		if (mStyleVimtag) {
			mTopLayout = (RelativeLayout) findViewById(MResource
					.getViewIdByName(this, "top_layout"));
			mViewBackButton=(ImageView) findViewById(MResource.getViewIdByName(this, "img_forbutton"));
			mViewBackButton.setVisibility(View.VISIBLE);
			mViewBackButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();				
				}
				
			});
		}else{
			View mButtonBack = findViewById(MResource.getViewIdByName(this,
					"button_back"));
			if (mButtonBack != null) {
				mButtonBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}

        isFromBoxInfo = getIntent().getBooleanExtra("fromBoxInfo", false);
		mSerialNumber = getIntent().getStringExtra("SerialNumber");
		mSerialNumber2 = getIntent().getStringExtra("SerialNumber2");
		isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
		mFirmwareVersion = getIntent().getStringExtra("FirmwareVersion");
		// A "1" extra is kept as it is. Any other value, including a missing extra (null), is
		// replaced by the spv_version of the first device, local or cloud list per
		// isLocalDevOperation, whose sn equals the serial number. With no match, mSpv keeps the
		// extra's value. Example: extra "0", local operation, and a local device with that sn and
		// spv_version "1" give mSpv "1".
		mSpv = getIntent().getStringExtra("spv");
		if (!"1".equalsIgnoreCase(mSpv)) {
			if (isLocalDevOperation) {
				for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
					mcld_dev device = mApp.mLocalDevList.get(i);
					if (mSerialNumber.equals(device.sn)) {
						mSpv = device.spv_version;
						MLog.e("SPV history local",mSpv);
						break;
					}
				}
			} else {
				for (int i = 0; i < mApp.mdevslist.size(); i++) {
					mcld_dev device = mApp.mdevslist.get(i);
					if (mSerialNumber.equals(device.sn)) {
						mSpv = device.spv_version;
						MLog.e("SPV history cloud",mSpv);
						break;
					}
				}
			}
		} else {
			mSpv = "1";
		}


        // Normal device path. The history tab shows McldActivityBoxVideo when spv is "1" and
        // McldActivityHistoryList otherwise.
        if (!isFromBoxInfo) {
            // Both tabs use inflated custom indicator views. The history label takes the
            // mcs_messages string and the local label takes mcs_local.
            LayoutInflater mInflater = LayoutInflater.from(this);
            View history = mInflater.inflate(MResource.getLayoutIdByName(this,
                    "tabmini_leftvideo"), null);
            TextView historyText = (TextView) history
                    .findViewById(MResource.getViewIdByName(this,
                            "tab_label_left"));
            historyText.setText(MResource.getStringIdByName(this, "mcs_messages"));
            View local = mInflater.inflate(MResource.getLayoutIdByName(this,
                    "tabmini_rightvideo"), null);
            TextView localText = (TextView) local
                    .findViewById(MResource.getViewIdByName(this,
                            "tab_label_right"));
            localText.setText(MResource.getStringIdByName(this, "mcs_local"));


            TabHost tabhost = (TabHost) findViewById(android.R.id.tabhost);
            tabhost.setup();

            Intent historyIntent = new Intent();
            historyIntent.putExtra("SerialNumber", mSerialNumber)
                    .putExtra("FirmwareVersion", mFirmwareVersion)
                    .putExtra("isLocalDevOperation", isLocalDevOperation)
                    .putExtra("type", "ipc")
                    .putExtra("spv", mSpv);
            historyIntent.setClass(this, "1".equals(mSpv) ? McldActivityBoxVideo.class : McldActivityHistoryList.class);
            // The local tab gets the serial number, firmware and local flag, but no spv.
            Intent localIntent = new Intent();
            localIntent.putExtra("SerialNumber", mSerialNumber).putExtra(
                    "FirmwareVersion", mFirmwareVersion).putExtra("isLocalDevOperation", isLocalDevOperation);
            localIntent.setClass(this, McldActivityLocalResource.class);
            tabhost.addTab(tabhost.newTabSpec("history").setIndicator(history)
                    .setContent(historyIntent));
            tabhost.addTab(tabhost.newTabSpec("local").setIndicator(local)
                    .setContent(localIntent));


            // These three bottom buttons are looked up only on the device path, so in the box path
            // they stay null and get no listeners. A settings flag equal to "1" hides its button;
            // any other value keeps the layout's visibility.
            mPlaysurface = (LinearLayout) findViewById(MResource.getViewIdByName(this, "playsurface"));
            mMessage = (LinearLayout) findViewById(MResource.getViewIdByName(this, "message"));
            mSettings_main = (LinearLayout) findViewById(MResource.getViewIdByName(this, "settings_main"));

          if (mApp.settings.disableVideo.equals("1")) {
              mPlaysurface.setVisibility(View.GONE);
          }
          if (mApp.settings.disableHistory.equals("1")) {
              mMessage.setVisibility(View.GONE);
          }
          if (mApp.settings.disableSettings.equals("1")) {
              mSettings_main.setVisibility(View.GONE);
          }
          mPlaysurface.setOnClickListener(msurfaceOnClickListener);
          mSettings_main.setOnClickListener(mManageOnClickListener);

			// Only an spv "1" device gets the date and calendar handlers. The date button is shown
			// and wired only in the vimtag style; otherwise it keeps its layout state.
			if ("1".equals(mSpv)) {
            mDate = (ImageButton) findViewById(MResource.getViewIdByName(this,
                    "button_date"));
            if (mStyleVimtag) {
                mDate.setVisibility(View.VISIBLE);
                mDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity currentActivity = getCurrentActivity();
						// Acts only when the current tab's activity is a McldActivityBoxVideo;
						// otherwise the click does nothing.
						if (currentActivity instanceof McldActivityBoxVideo){
                        	((McldActivityBoxVideo)currentActivity).mDateData();
						}
                    }
                });
            }

				// The calendar button is taken from this activity's own layout and shown. The tab
				// type is checked at click time; if it is not a McldActivityBoxVideo, the click does
				// nothing.
				mCalendar = (ImageButton) findViewById(MResource.getViewIdByName(this,
						"button_calendar"));
				mCalendar.setVisibility(View.VISIBLE);
				mCalendar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Activity currentActivity = getCurrentActivity();
						if (currentActivity instanceof McldActivityBoxVideo){
							((McldActivityBoxVideo)currentActivity).mCanlendarData();
						}
					}
				});
		}
        } else {
		    mSets.setVisibility(View.GONE);

            // With no second serial, both tabs fall back to the first one. Example: SerialNumber
            // "A" with no SerialNumber2 makes the local tab open with "A".
            if (mSerialNumber2 == null) {
                mSerialNumber2 = mSerialNumber;
            }

            LayoutInflater mInflater = LayoutInflater.from(this);
            View history = mInflater.inflate(MResource.getLayoutIdByName(this,
                    "tabmini_leftvideo"), null);
            TextView historyText = (TextView) history
                    .findViewById(MResource.getViewIdByName(this,
                            "tab_label_left"));
            historyText.setText(MResource.getStringIdByName(this, "mcs_messages"));
            View local = mInflater.inflate(MResource.getLayoutIdByName(this,
                    "tabmini_rightvideo"), null);
            TextView localText = (TextView) local
                    .findViewById(MResource.getViewIdByName(this,
                            "tab_label_right"));
            localText.setText(MResource.getStringIdByName(this, "mcs_local"));

            TabHost tabhost = (TabHost) findViewById(android.R.id.tabhost);

            Intent historyIntent = new Intent();
            // The history tab always runs McldActivityBoxVideo with spv forced to "1" and both
            // serials. The local tab gets the second serial and boxlocal true.
            historyIntent.putExtra("SerialNumber", mSerialNumber)
                    .putExtra("SerialNumber2", mSerialNumber2)
                    .putExtra("isLocalDevOperation", isLocalDevOperation)
                    .putExtra("spv", "1");
            historyIntent.setClass(this, McldActivityBoxVideo.class);
            Intent localIntent = new Intent();
            localIntent.putExtra("SerialNumber", mSerialNumber2)
                    .putExtra("boxlocal", true)
                    .putExtra("isLocalDevOperation", isLocalDevOperation);
            localIntent.setClass(this, McldActivityLocalResource.class);
            tabhost.addTab(tabhost.newTabSpec("history").setIndicator(history)
                    .setContent(historyIntent));
            tabhost.addTab(tabhost.newTabSpec("local").setIndicator(local)
                    .setContent(localIntent));

            // Same rule as the device path: the date button is shown and wired only in the vimtag
            // style.
            mDate = (ImageButton) findViewById(MResource.getViewIdByName(this,
                    "button_date"));
            if (mStyleVimtag) {
                mDate.setVisibility(View.VISIBLE);
                mDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity currentActivity = getCurrentActivity();
                        if (currentActivity instanceof McldActivityBoxVideo){
                            ((McldActivityBoxVideo)currentActivity).mDateData();
                        }
                    }
                });
            }

            // Like the spv "1" device path, this calendar button is taken from this activity's own
            // layout and always shown. The tab type is checked at click time.
            mCalendar = (ImageButton) findViewById(MResource.getViewIdByName(this,
                    "button_calendar"));
            mCalendar.setVisibility(View.VISIBLE);
            mCalendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity currentActivity = getCurrentActivity();
                    if (currentActivity instanceof McldActivityBoxVideo){
                        ((McldActivityBoxVideo)currentActivity).mCanlendarData();
                    }
                }
            });
        }
	}


	private LinearLayout mPlaysurface;
	private LinearLayout mMessage;
	private LinearLayout mSettings_main;

	/**
	 * Opens the play screen for the same serial and firmware. FLAG_ACTIVITY_CLEAR_TOP clears any
	 * activities above an existing McldActivityPlay in the task. finish() removes this screen, so
	 * Back does not return here.
	 */
	View.OnClickListener msurfaceOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mPlaysurface) {
				Intent intents = new Intent(McldActivityTabVideo.this,
						McldActivityPlay.class);
				intents.putExtra("SerialNumber", mSerialNumber).putExtra(
						"FirmwareVersion", mFirmwareVersion);

				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				McldActivityTabVideo.this.startActivity(intents);
				finish();
			}
		}
	};

	/**
	 * Opens the cloud-storage settings for the same device in the same way: clear-top flag, then
	 * this activity finishes.
	 */
	View.OnClickListener mManageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mSettings_main) {
				Intent intents = new Intent(McldActivityTabVideo.this,
						McldActivityCloudStorageSet.class);
				intents.putExtra("SerialNumber", mSerialNumber).putExtra(
						"FirmwareVersion", mFirmwareVersion);

				intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				McldActivityTabVideo.this.startActivity(intents);
				finish();
			}
		}
	};

	/**
	 * The "0" default lasts only until init, which overwrites it with the spv extra, possibly
	 * null.
	 */
	private String mSpv = "0";
	private Boolean mStyleLux = false;
	private Boolean mStyleVimtag = false;
	private Boolean mStyleEbit = false;
	private Boolean mStyleMipc = false;
	/**
	 * Set from the fromBoxInfo extra in init, where it chooses between the box path and the device
	 * path.
	 */
	private Boolean isFromBoxInfo = false;
}
