package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ubx_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record;
import com.fenletro.cloud.bean.mcld.mcld_ctx_snapshot_get;
import com.fenletro.cloud.custom.view.popup.McurisePopupWindow;
import com.fenletro.cloud.custom.view.popup.UbixuanPopupWindow;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.media.MediaEngine;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import java.util.List;

/**
 * Live view for a single camera, selected by mSerialNumber. It handles PTZ, snapshots,
 * push-to-talk, recording stop, stream sharpness and volume.
 */
public class McldActivityPlay extends McldActivity implements SeekBar.OnSeekBarChangeListener{

	final Handler mHandler = new Handler();

	private ProgressBar mProgressPtz;
	
	private ImageView mImageWifiQuality;
	private View mRelativeLayoutMenu;
	private View mProgressBarSnopShot;
	private View mImageViewSnapshot;
	private Button mButtonPushTalk;
	private View mReLayoutSets;
	private RelativeLayout layout_cloudstorage_try;
	private RelativeLayout mDownloadTipLayout;


	private View mCheckBoxSwitcherLayout;
	private View mLayoutSharpness;
	private View mLayoutSharpnessSet;
	private View mLayoutVoice;
	private TextView mSharpnessCurrent;
	private TextView mSharpnessText;
	private TextView mSharpnessText2;
	private TextView mSharpnessText3;
	private TextView mSharpnessText4;

	private MediaEngine mMediaEngine;
	private boolean mRecordOn;
	private String mSerialNumber;
	private boolean mPubStopFlag;
	private int mChannelIdPub;

	private McurisePopupWindow mcurisePopupWindow;
	private UbixuanPopupWindow ubxPopupWindow;
	
	private AudioManager audioManager;

	private Boolean mStyleVimtag;
	private Boolean mStyleEbit;
	private Boolean mStyleMipc;
	public Boolean isChangeSharpness;
	private Boolean isLocalDevOperation;
	private volatile boolean isScool;
	private volatile int mVerticalSeekBarProgress ;

	mcld_agent mAgent_Local;

	public String mPlayPixel;

	public Handler uploadLogHandler;
	Handler mAgentptzHandler;
	Handler mAgentptzubxHandler;
	Handler mHandleSnapshotGet;
	final Runnable mRunnablePushTalk;
	Handler mAgentPushTalkHandler;
	Handler mAgentCamGetHandler;
	
	

	private void stopRecord() {
		if(mRecordOn) {
			mcld_ctx_record ctx_record_set = new mcld_ctx_record();
			ctx_record_set.sn = mSerialNumber;
			// The reply to the stop request goes to an empty handler, so its result is not acted
			// on here.
			ctx_record_set.handler = new Handler() {};
			ctx_record_set.keep_time = "stop";
			// The same routing is used in each device call below. A local device goes through
			// mAgent_Local with mIsLocalDev set just before the call. Otherwise the call goes
			// through the app's cloud agent. isLocalDevOperation is unboxed, so it must be
			// non-null.
			if(isLocalDevOperation) {
				mAgent_Local.mIsLocalDev = true;
				mAgent_Local.record(ctx_record_set);
			}else {
				mApp.mAgent.record(ctx_record_set);
			}
		}
	}
	
	private void ptzcontrol(int x, int y) {
		if (mProgressPtz!=null) {
			mProgressPtz.setVisibility(View.VISIBLE);
		}

		mcld_ctx_ptz_ctrl ctx_ptz_ctrl = new mcld_ctx_ptz_ctrl();
		ctx_ptz_ctrl.x = x;
		ctx_ptz_ctrl.y = y;
		ctx_ptz_ctrl.sn = mSerialNumber;
		ctx_ptz_ctrl.handler = mAgentptzHandler;
		// The progress indicator is shown before this check. When disablePTZTurn is "1", no
		// request is sent.
		if (!"1".equals(mApp.settings.disablePTZTurn)) {
			if(isLocalDevOperation) {
				mAgent_Local.mIsLocalDev = true;
				mAgent_Local.ptz_ctrl(ctx_ptz_ctrl);
			}else {
				mApp.mAgent.ptz_ctrl(ctx_ptz_ctrl);
			}
		}
	}
	
	private void ptzDomeControl(int zoom) {
		mcld_ctx_ptz_ctrl ctx_ptz_ctrl = new mcld_ctx_ptz_ctrl();
		ctx_ptz_ctrl.zoom = zoom;
		ctx_ptz_ctrl.sn = mSerialNumber;
		// Dome zoom and ubx moves both report to mAgentptzubxHandler.
		ctx_ptz_ctrl.handler = mAgentptzubxHandler;
		if(isLocalDevOperation) {
			mAgent_Local.mIsLocalDev = true;
			mAgent_Local.ptz_dome_ctrl(ctx_ptz_ctrl);
		}else {
			mApp.mAgent.ptz_dome_ctrl(ctx_ptz_ctrl);
		}
	}

	private void ptzUbxControl(int z) {
		mcld_ctx_ptz_ubx_ctrl ctx_ptz_ctrl = new mcld_ctx_ptz_ubx_ctrl();
		ctx_ptz_ctrl.z = z;
		ctx_ptz_ctrl.sn = mSerialNumber;
		ctx_ptz_ctrl.handler = mAgentptzubxHandler;
		if(isLocalDevOperation) {
			mAgent_Local.mIsLocalDev = true;
			mAgent_Local.ptz_ubx_ctrl(ctx_ptz_ctrl);
		}else {
			mApp.mAgent.ptz_ubx_ctrl(ctx_ptz_ctrl);
		}
	}
	
	private void getSnapshot() {
		// The old snapshot stays hidden behind the progress view until mHandleSnapshotGet receives
		// the reply.
		mProgressBarSnopShot.setVisibility(View.VISIBLE);
		mImageViewSnapshot.setVisibility(View.GONE);
		mcld_ctx_snapshot_get ctx_snapshot_get = new mcld_ctx_snapshot_get();
		ctx_snapshot_get.token = "720p";
		ctx_snapshot_get.sn = mSerialNumber;
		ctx_snapshot_get.handler = mHandleSnapshotGet;
		if(isLocalDevOperation) {
			mAgent_Local.mIsLocalDev = true;
			mAgent_Local.snapshot_get(ctx_snapshot_get);
		}else {
			mApp.mAgent.snapshot_get(ctx_snapshot_get);	
		}
	
	}

	private void pushTalkEnable () {
		// Any pending push-talk runnable and any open channel are torn down before a new request
		// is made. pushTalkDisable sets mPubStopFlag to true, so the reset to false must come
		// after it.
		mHandler.removeCallbacks(mRunnablePushTalk);
		if (mChannelIdPub > 0) {
			pushTalkDisable();
		}

		mPubStopFlag = false;

		// The button takes focus unless both the Vimtag and Mipc styles are on.
		if(!((mStyleVimtag && mStyleMipc))){
			mButtonPushTalk.setFocusable(true);
			mButtonPushTalk.setFocusableInTouchMode(true); 
			mButtonPushTalk.requestFocus();   
			mButtonPushTalk.requestFocusFromTouch(); 
		}

		mcld_ctx_pushtalk ctx_pushtalk = new mcld_ctx_pushtalk();
		String mProto = (String) SharedPrefsUtils.getParam(mApp, "develop_option_playmode");
		// Only the literal "default" is mapped to "rtdp". Any other stored play mode is passed to
		// the agent as the protocol unchanged.
		if("default".equals(mProto)) {
			mProto = "rtdp";
		}
		ctx_pushtalk.sn = mSerialNumber;
		ctx_pushtalk.protocol = mProto;
		ctx_pushtalk.handler = mAgentPushTalkHandler;
		if(isLocalDevOperation) {
			mAgent_Local.mIsLocalDev = true;
			mAgent_Local.pushtalk(ctx_pushtalk);
		}else {
			mApp.mAgent.pushtalk(ctx_pushtalk);
		}
	}
	
	
	private void pushTalkDisable () {
		// The stop flag is raised before the runnable is cancelled. Channel id 0 means no channel,
		// so calling this again after a teardown destroys nothing.
		mPubStopFlag = true;
		mHandler.removeCallbacks(mRunnablePushTalk);

		if (mChannelIdPub > 0) {
			if (mMediaEngine != null)
				mMediaEngine.channelDestroy(mChannelIdPub);
			mChannelIdPub = 0;
		}	
	}

	@Override
	public Intent createIntent(Class<?> cls) {
		return super.createIntent(cls)
				.putExtra("SerialNumber", mSerialNumber);
	}

	/**
	 * All setting panels are hidden before the camera settings are requested again. This always
	 * returns 0.
	 */
	private long refreshFrontSetting() {
		displayProgressDialog();
		MLog.e(mApp.GetParam("profile_token").toString());
		mRelativeLayoutMenu.setVisibility(View.GONE);
		if(layout_cloudstorage_try != null) {
			layout_cloudstorage_try.setVisibility(View.GONE);
		}
		mReLayoutSets.setVisibility(View.GONE);
		mLayoutSharpness.setVisibility(View.GONE);
		mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
		mDownloadTipLayout.setVisibility(View.GONE);
		if (mCheckBoxSwitcherLayout!=null) {
			mCheckBoxSwitcherLayout.setVisibility(View.INVISIBLE);
		}
		// mStyleVimtag is unboxed here, so it must be set before this runs.
		if(mStyleVimtag) {
			mLayoutVoice.setVisibility(View.GONE);
		}
		mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
		ctx_cam_get.sn = mSerialNumber;
		ctx_cam_get.handler = mAgentCamGetHandler;
		if(isLocalDevOperation) {
			mAgent_Local.mIsLocalDev = true;
			mAgent_Local.cam_get(ctx_cam_get);
		}else {
			mApp.mAgent.cam_get(ctx_cam_get);
		}
		return 0;
	}

	public boolean isMobile_kuaiyucameraExist(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		boolean havapack = false;
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			// The comparison ignores case. shopPackageName is dereferenced, so it must be
			// non-null.
			if (mApp.settings.shopPackageName.equalsIgnoreCase(packageInfo.packageName)) {
				havapack = true;
				break;
			}
		}
		return havapack;
	}
	
	public void mWifiQualityView(int val) {
		// Buckets are 1-25, 26-50, 51-75 and 76-100. Zero, negative values and values above 100
		// show the "none" icon.
		if (val > 0 && val <= 25){
			mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(this, "wifi_quality_one"));
		}else if (val > 25 && val <= 50){
			mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(this, "wifi_quality_two"));
		}else if (val > 50 && val <= 75){
			mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(this, "wifi_quality_three"));
		}else if (val > 75 && val <= 100){
			mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(this, "wifi_quality_four"));
		}else{
			mImageWifiQuality.setBackgroundResource(MResource.getDrawableIdByName(this, "wifi_quality_none"));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back first closes whichever popup is showing and consumes the key. Only when no
			// popup is showing does it fall through to the default back handling. Every exit path
			// clears "server_local" first.
			if(mcurisePopupWindow != null || ubxPopupWindow !=null){
				if(mcurisePopupWindow != null && mcurisePopupWindow.mShowing){
					mcurisePopupWindow.dismiss();
 				}else if(ubxPopupWindow !=null && ubxPopupWindow.mShowing){
					ubxPopupWindow.dismiss();
				}else{
					SharedPrefsUtils.setParam(mApp, "server_local", "");
					return super.onKeyDown(keyCode, event);
				}
			}else{
				// The play log is marked "manual_close". It is uploaded only when the server log
				// filter contains "log_app_play" or "all".
				if(AppLogCollect.needSavePlay && AppLogCollect.getInstance().playInfo != null) {
					AppLogCollect.getInstance().playInfo.playResultDesc = "manual_close";
					if(SharedPrefsUtils.getParam(this, "getserver_f_log").toString().contains("log_app_play")
							||SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")) {
						mcld_ctx_log_set ctx = new mcld_ctx_log_set();
						ctx.group = "log.android."+SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
						ctx.handler = uploadLogHandler;
						ctx.datas = mApp.getLogString("play_log");
						mApp.mAgent.log_set(ctx);
					}
				}
				SharedPrefsUtils.setParam(mApp, "server_local", "");
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void mInitSharpnessTextView() {
		mSharpnessText.setText(mPlayPixel);
		// Only the option matching profile_token is highlighted. An unknown token leaves every
		// colour and the current label unchanged.
		if (mApp.GetParam("profile_token").equals("720p")) {
			mSharpnessText.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, mStyleVimtag?"vimtag":mStyleEbit?"theme_color":"blue")));
			mSharpnessCurrent.setText(mPlayPixel);
		} else if (mApp.GetParam("profile_token").equals("d1")) {
			mSharpnessText2.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, mStyleVimtag?"vimtag":mStyleEbit?"theme_color":"blue")));
			mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_standard_clear"));				
		} else if (mApp.GetParam("profile_token").equals("cif")) {
			mSharpnessText3.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, mStyleVimtag?"vimtag":mStyleEbit?"theme_color":"blue")));
			mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_smooth"));				
		} else if (mApp.GetParam("profile_token").equals("auto")) {
			mSharpnessText4.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, mStyleVimtag?"vimtag":mStyleEbit?"theme_color":"blue")));
			mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_auto"));				
		}
	}


	private void updateTextView(String token,int tag) {
		// Unboxes the Boolean, so isChangeSharpness must be non-null. While it is true, further
		// taps are ignored until something sets it back to false.
		if (isChangeSharpness == false) {
			isChangeSharpness = true;
			displayProgressDialog();
			// Tags 1 to 4 select "720p", "d1", "cif" and "auto". Any other tag still shows the
			// dialog and calls playVideo with profile_token unchanged.
			if (tag == 1) {
				mSharpnessText.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, mStyleVimtag?"vimtag":mStyleEbit?"theme_color":"blue")));
				mSharpnessText2.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText3.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText4.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessCurrent.setText(mPlayPixel);
				mSharpnessText.setText(mPlayPixel);
				
				mApp.SetParam("profile_token", "720p");
				//App监测参数改动
				SharedPrefsUtils.setParamAddOne(this,"play_tokenp0_time");//点击720P的次数
			} else if (tag == 2) {
				mSharpnessText.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText2.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, mStyleVimtag?"vimtag":mStyleEbit?"theme_color":"blue")));
				mSharpnessText3.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText4.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
				mApp.SetParam("profile_token", "d1");
				mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_standard_clear"));
				//App监测参数改动
				SharedPrefsUtils.setParamAddOne(this,"play_tokenp1_time");//点击480P的次数
			} else if (tag == 3) {
				mSharpnessText.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText2.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText3.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, mStyleVimtag?"vimtag":mStyleEbit?"theme_color":"blue")));
				mSharpnessText4.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_smooth"));
				mApp.SetParam("profile_token", "cif");
				//App监测参数改动
				SharedPrefsUtils.setParamAddOne(this,"play_tokenp2_time");//点击CIF的次数
			} else if (tag == 4) {
				mSharpnessText.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText2.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText3.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
				mSharpnessText4.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, mStyleVimtag?"vimtag":mStyleEbit?"theme_color":"blue")));
				mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_auto"));
				mApp.SetParam("profile_token", "auto");
				//App监测参数改动
				SharedPrefsUtils.setParamAddOne(this,"play_tokenp1_time");//点击Auto的次数
			}
			playVideo();
		}	
	}


	public String showTimeCount(long time){ 
		String timeCount="";
		// 100 hours in milliseconds (360,000,000). The hour field has only two digits, so any time
		// at or above this shows as "00:00:00" instead of wrapping.
		int MaxTime = 100*60*60*1000;
		if(time>=MaxTime){ 
			timeCount="00:00:00";
		}else{ 
			// Each field keeps only the last two characters of "0" + value, so 5 becomes "05" and
			// 12 becomes "12". Example: 3,725,000 ms gives 1 h, 2 min, 5 s, shown as "01:02:05".
			long hourc = time/3600000; 
			String hour = "0" + hourc; 
			hour = hour.substring(hour.length()-2, hour.length()); 

			long minuec = (time - hourc*3600000)/(60000); 
			String minue = "0" + minuec; 
			minue = minue.substring(minue.length()-2, minue.length()); 

			long secc = (time - hourc*3600000 - minuec*60000)/1000; 
			String sec = "0" + secc; 
			sec = sec.substring(sec.length()-2, sec.length()); 
			timeCount = hour+":"+minue+":"+sec; 
		} 
		return timeCount; 
	}
	
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only the latest position is stored during a drag. The volume is applied once, when the
		// touch ends.
		if (mVerticalSeekBarProgress != progress) {
			mVerticalSeekBarProgress = progress;
		}
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The seek bar position is used directly as the STREAM_MUSIC volume index. FLAG_SHOW_UI
		// also shows the system volume panel.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVerticalSeekBarProgress, 
			        AudioManager.FLAG_SHOW_UI);
		isScool=false;
	}
}
