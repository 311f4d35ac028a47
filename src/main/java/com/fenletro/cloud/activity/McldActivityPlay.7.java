package com.fenletro.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.custom.qrcode.view.DisplayUtils;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MResource;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class McldActivityPlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {
	public static int mClickTimes;
	private View button_talk_tip_layout;
	private ImageView full_screen_page;
	private Boolean isLocalDevOperation;
	private View layout_cld;
	private String localDirectPath;
	mcld_agent mAgent_Local;
	private mcld_dev mDev;
	private String mImageToken;
	int mLastUpTime;
	private View mLayoutVideoTimer;
	private View mReLayoutSets;
	private View mRelativeLayoutMenu;
	private View mSetContainer;
	private View mSetContainer1;
	private String mTokenString;
	boolean mUnsupportCloudstorage;
	private String nickName;
	int screenOrientation;
	private String storageDirectory;
	private String mSerialNumber;
	private String mSpv;
	private Boolean mStyleVimtag;
	private Boolean mStyleEbit;
	private Boolean isTryIt;
	private volatile boolean isScool;
	Handler mAgentSystemGetHandler;

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// The flag is volatile so code on other threads sees a drag has begun.
		isScool = true;
	}

	private void getSysteminfo() {
		// In try-it mode no upgrade information is requested. isTryIt must be non-null for this
		// unboxing.
		if (!isTryIt){
			mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
			ctx_upgrade_get.sn = this.mSerialNumber;
			ctx_upgrade_get.handler = mAgentSystemGetHandler;

			// A local device sets mIsLocalDev on the local agent before the request. Otherwise the
			// app-wide agent is used, and either way the reply goes to mAgentSystemGetHandler.
			if (isLocalDevOperation == true) {
				mAgent_Local.mIsLocalDev = true;
				mAgent_Local.upgrade_get(ctx_upgrade_get);
			} else {
				mApp.mAgent.upgrade_get(ctx_upgrade_get);
			}
		}
	}


	@Override
	public void 
	onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// Portrait clears FLAG_FULLSCREEN and landscape sets it, so each turn undoes the
			// other.
			lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(lp);

			// mStyleVimtag and mStyleEbit are Boolean objects and are unboxed here, so they must
			// be non-null before a rotation.
			if (mStyleVimtag) {

				if (layout_cld != null) {

					TextView hint = (TextView) findViewById(MResource.getViewIdByName(
							this, "button_seize4"));
					// The cloud panel and its hint appear only when f_cld is "1", the device is
					// known and reports cloud_storage, and cloud storage is not flagged
					// unsupported.
					if ("1".equals(AgentUtils.f_cld) && mDev != null && mDev.cloud_storage  && !mUnsupportCloudstorage) {
						layout_cld.setVisibility(View.VISIBLE);
						if (hint != null) {
							hint.setVisibility(View.VISIBLE);
						}
					} else {
						layout_cld.setVisibility(View.GONE);
						if (hint != null) {
							hint.setVisibility(View.GONE);
						}
					}
				}
				if (mSetContainer != null) {
					mSetContainer
							.setBackgroundResource(MResource
									.getColorIdByNamecolor(this, "white"));
				}
				if (full_screen_page != null) {
					full_screen_page.setImageDrawable(getResources()
							.getDrawable(MResource.getDrawableIdByName(this, "full_screen")));
				}
				mRelativeLayoutMenu.setBackgroundResource(MResource
						.getColorIdByNamecolor(this, "vimtag"));

				// Each copy below keeps the view's current params but assumes the parent's type.
				// The set containers need a LinearLayout parent, and the talk tip and video timer
				// need a RelativeLayout parent.
				LinearLayout.LayoutParams paramSetContainer = new LinearLayout.LayoutParams(
						mSetContainer.getLayoutParams());
				paramSetContainer.width = LayoutParams.MATCH_PARENT;
				paramSetContainer.height = LayoutParams.WRAP_CONTENT;
				paramSetContainer.setMargins(DisplayUtils.dp2px(this, 0),
						DisplayUtils.dp2px(this, 2), DisplayUtils.dp2px(this, 0),
						DisplayUtils.dp2px(this, 0));
				mSetContainer.setLayoutParams(paramSetContainer);

				LinearLayout.LayoutParams paramSetContainer1 = new LinearLayout.LayoutParams(
						mSetContainer1.getLayoutParams());
				paramSetContainer1.width = LayoutParams.MATCH_PARENT;
				paramSetContainer1.height = LayoutParams.WRAP_CONTENT;
				paramSetContainer1.setMargins(DisplayUtils.dp2px(this, 0),
						DisplayUtils.dp2px(this, 2), DisplayUtils.dp2px(this, 0),
						DisplayUtils.dp2px(this, 0));
				mSetContainer1.setLayoutParams(paramSetContainer1);

				RelativeLayout.LayoutParams paramTalkLayout = new RelativeLayout.LayoutParams(
						button_talk_tip_layout.getLayoutParams());
				paramTalkLayout.width = LayoutParams.MATCH_PARENT;
				paramTalkLayout.height = LayoutParams.WRAP_CONTENT;
				paramTalkLayout.setMargins(DisplayUtils.dp2px(this, 10), 0,
						DisplayUtils.dp2px(this, 10), DisplayUtils.dp2px(this, 5));
				paramTalkLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
				paramTalkLayout.addRule(RelativeLayout.ABOVE, MResource.getViewIdByName(
						this, "sets"));
				button_talk_tip_layout.setLayoutParams(paramTalkLayout);

			} else {
				mRelativeLayoutMenu.setBackgroundResource(MResource
						.getColorIdByNamecolor(this, "white"));
				if(mStyleEbit)
					mReLayoutSets.setBackgroundResource(MResource
							.getColorIdByNamecolor(this, "white"));
				else
					mReLayoutSets.setBackgroundResource(MResource
							.getColorIdByNamecolor(this, "theme_color"));
				LinearLayout.LayoutParams paramSetContainer = new LinearLayout.LayoutParams(
						mSetContainer.getLayoutParams());
				paramSetContainer.width = LayoutParams.MATCH_PARENT;
				paramSetContainer.height = DisplayUtils.dp2px(this, 50);
				paramSetContainer.gravity = Gravity.CENTER_HORIZONTAL;
				mSetContainer.setLayoutParams(paramSetContainer);

				LinearLayout.LayoutParams paramSetContainer1 = new LinearLayout.LayoutParams(
						mSetContainer1.getLayoutParams());
				paramSetContainer1.width = LayoutParams.MATCH_PARENT;
				paramSetContainer1.height = DisplayUtils.dp2px(this, 50);
				paramSetContainer1.gravity = Gravity.CENTER_HORIZONTAL;
				mSetContainer1.setLayoutParams(paramSetContainer1);

				RelativeLayout.LayoutParams paramVideoTimerLayout = new RelativeLayout.LayoutParams(
						mLayoutVideoTimer.getLayoutParams());
				paramVideoTimerLayout.width = LayoutParams.MATCH_PARENT;
				paramVideoTimerLayout.height = DisplayUtils.dp2px(this, 25);
				paramVideoTimerLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
				paramVideoTimerLayout.addRule(RelativeLayout.ABOVE, MResource
						.getViewIdByName(this, "layout_menu"));
				mLayoutVideoTimer.setLayoutParams(paramVideoTimerLayout);

			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);

			if (mStyleVimtag) {

				TextView hint = (TextView) findViewById(MResource.getViewIdByName(
						this, "button_seize4"));

				if (layout_cld != null) {
					layout_cld.setVisibility(View.GONE);
					if (hint != null) {
						hint.setVisibility(View.GONE);
					}
				}
				if (mSetContainer != null) {
					mSetContainer
							.setBackgroundResource(MResource
									.getColorIdByNamecolor(this, "transparent"));
				}
				if (full_screen_page != null) {
					full_screen_page.setImageDrawable(getResources()
							.getDrawable(MResource.getDrawableIdByName(this, "recovery_screen")));
				}
				mRelativeLayoutMenu.setBackgroundResource(MResource
						.getColorIdByNamecolor(this, "transparent"));

				LinearLayout.LayoutParams paramSetContainer = new LinearLayout.LayoutParams(
						mSetContainer.getLayoutParams());
				// In landscape the bars shrink to a fixed 300 dp width so they sit centered over
				// the full-screen video.
				paramSetContainer.width = DisplayUtils.dp2px(this, 300);
				paramSetContainer.height = LayoutParams.WRAP_CONTENT;
				paramSetContainer.setMargins(0, DisplayUtils.dp2px(this, 2), 0,
						DisplayUtils.dp2px(this, 15));
				mSetContainer.setLayoutParams(paramSetContainer);

				LinearLayout.LayoutParams paramSetContainer1 = new LinearLayout.LayoutParams(
						mSetContainer1.getLayoutParams());
				paramSetContainer1.width = DisplayUtils.dp2px(this, 300);
				paramSetContainer1.height = LayoutParams.WRAP_CONTENT;
				paramSetContainer1.setMargins(0, DisplayUtils.dp2px(this, 2), 0,
						DisplayUtils.dp2px(this, 15));
				mSetContainer1.setLayoutParams(paramSetContainer1);

				RelativeLayout.LayoutParams paramTalkLayout = new RelativeLayout.LayoutParams(
						button_talk_tip_layout.getLayoutParams());
				paramTalkLayout.width = DisplayUtils.dp2px(this, 300);
				paramTalkLayout.height = LayoutParams.WRAP_CONTENT;
				paramTalkLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
				paramTalkLayout.addRule(RelativeLayout.ABOVE, MResource.getViewIdByName(
						this, "sets"));
				button_talk_tip_layout.setLayoutParams(paramTalkLayout);

			} else {
				mRelativeLayoutMenu.setBackgroundResource(MResource
						.getColorIdByNamecolor(this, "transparent"));
				mReLayoutSets.setBackgroundResource(MResource
						.getColorIdByNamecolor(this, "transparent"));
				LinearLayout.LayoutParams paramSetContainer = new LinearLayout.LayoutParams(
						mSetContainer.getLayoutParams());
				paramSetContainer.width = DisplayUtils.dp2px(this, 300);
				paramSetContainer.height = DisplayUtils.dp2px(this, 50);
				paramSetContainer.gravity = Gravity.CENTER_HORIZONTAL;
				mSetContainer.setLayoutParams(paramSetContainer);

				LinearLayout.LayoutParams paramSetContainer1 = new LinearLayout.LayoutParams(
						mSetContainer1.getLayoutParams());
				paramSetContainer1.width = DisplayUtils.dp2px(this, 300);
				paramSetContainer1.height = DisplayUtils.dp2px(this, 50);
				paramSetContainer1.gravity = Gravity.CENTER_HORIZONTAL;
				mSetContainer1.setLayoutParams(paramSetContainer1);

				RelativeLayout.LayoutParams paramVideoTimerLayout = new RelativeLayout.LayoutParams(
						mLayoutVideoTimer.getLayoutParams());
				paramVideoTimerLayout.width = DisplayUtils.dp2px(this, 300);
				paramVideoTimerLayout.height = DisplayUtils.dp2px(this, 25);
				paramVideoTimerLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
				paramVideoTimerLayout.addRule(RelativeLayout.ABOVE, MResource
						.getViewIdByName(this, "layout_menu"));
				mLayoutVideoTimer.setLayoutParams(paramVideoTimerLayout);

			}
		}
		 // This is recorded even for orientations other than portrait or landscape, where no
		 // layout was changed.
		 screenOrientation = newConfig.orientation;

	}

	private void initRecord() {
		McldLocalVideo localVideo = new McldLocalVideo();

		mImageToken = "p2_" + createRandomString(12);
		mTokenString = "LocalVideo";
		localVideo.nickName = nickName;
		localVideo.serialNumber = mSerialNumber;
		localVideo.picAddress = mImageToken;
		localVideo.videoAddress = mTokenString;

		// No separator goes between "LocalVideo" and the token. With storageDirectory
		// "/sdcard/rec", the path is "/sdcard/rec/LocalVideop2_" followed by the 12 generated
		// characters and ".mp4".
		localDirectPath = storageDirectory + File.separator + mTokenString
				+ mImageToken + ".mp4";

	}


	// Opens the click snapshot screen after the first click event of this device;
	// a second click within 2000 of the first uptime is counted as a repeat click.
	class SnapReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			List<McldAlarmMsg> msgg = null;
			// The "bundle" extra is taken to be a serializable List of McldAlarmMsg; the cast is
			// unchecked.
			msgg = (List<McldAlarmMsg>) intent
					.getExtras().getSerializable("bundle");
			if(msgg == null)
				return;
			McldAlarmMsg msg[] = msgg.toArray(new McldAlarmMsg[msgg.size()]);
			if(msg != null) {
				for (int temp = 0; temp < msg.length; temp++)
				{
					// Messages for another serial number, or whose code is not "event", are
					// skipped.
					if (!mSerialNumber.equalsIgnoreCase(msg[temp].getSn())
							|| !msg[temp].getCode().equalsIgnoreCase("event")) {
						continue;
					}

					HashMap<String,String> msgMap = msg[temp].getHashMap();
					// A message without a map ends the whole loop, so later messages in the same
					// broadcast are not looked at.
					if(msgMap == null)
						return;
					String click = msgMap.get("click");
					if(click != null)
					{
						if(click.equals("1"))
						{
							String uptime = msgMap.get("uptime");
							if(uptime != null)
							{
								// mClickTimes is static, so its value is shared by every instance
								// of this activity.
								if (mClickTimes == 0)
								{
									// A zero mLastUpTime means no click is pending, so this click
									// becomes the first one and schedules the delayed launch.
									if (mLastUpTime == 0)
									{
										// parseInt throws NumberFormatException if uptime is not a
										// decimal integer.
										mLastUpTime = Integer.parseInt(uptime);
										Thread thread = new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													// The 3000 ms wait leaves room for a second click to
													// set mClickTimes before the intent reads it. If the
													// sleep is interrupted, the launch still goes ahead.
													Thread.sleep(3000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												Intent intent = new Intent(McldActivityPlay.this,McldActivitySnapshot.class);
												intent.putExtra("SerialNumber", mSerialNumber);
												intent.putExtra("img_token","p0_xxxxxxxxxx");
												intent.putExtra("FileName", "snapshot_latest");
												intent.putExtra("type", 1);
												intent.putExtra("spv", mSpv);
												intent.putExtra("click_times", mClickTimes);
												// setClass replaces the McldActivitySnapshot target
												// given to the constructor, so
												// McldActivityClickSnapshot is what starts.
												intent.setClass(McldActivityPlay.this,McldActivityClickSnapshot.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
												startActivity(intent);
												// Clearing mLastUpTime after the launch lets the
												// next first click start a new window. Until then,
												// further clicks are compared against the old
												// uptime.
												mLastUpTime = 0;
											}
										});
										thread.start();
										return;
									} else if(Integer.parseInt(uptime) - mLastUpTime < 2000){
										mClickTimes = 1;
										return;
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
