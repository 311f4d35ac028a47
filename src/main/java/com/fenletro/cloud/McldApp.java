package com.fenletro.cloud;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenletro.cloud.bean.LoginInfo;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.PlayInfo;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.service.PickService;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: the cloud agent, the per-device LAN agents, the device lists and the state
 * the screens share while the app runs.
 */
public class McldApp extends Application {

	private static McldApp mInstance;

	public mcld_agent mAgent;
	public Map<String, mcld_agent> mcld_agentHashMap = new HashMap<String, mcld_agent>();
	public List<mcld_dev> mdevslist = new ArrayList<mcld_dev>();
	public List<mcld_dev> mLocalDevList = new ArrayList<mcld_dev>();
	public HashMap<Integer, McldAlarmMsg> messageMap = new HashMap<Integer, McldAlarmMsg>();
	public HashMap<String, String> alarmDeviceCountsMap = new HashMap<String, String>();
	public String mBroadcastAction;
	public Settings settings = new Settings();

	public boolean isLogin, isLoginBySerial, isLoginBySsid, isLoginByIP, isSkipApp, isFirstCreateFrag,
			mDevListForceRefresh, mDisableAutoLogin, mExitAppManual, mIsUserPwdModified, isNoticeShow,
			isUpdateFeature, iMmqCreated, isTroubleShoot, isDebug, isShow;
	public boolean isEnterFirstTime = true;
	public String userName = "";
	public String problem = "";
	public String mVersionName = "";
	public String NOTIFICATION_URL = "";
	public int home_page_index;

	public String CACHE_PATH = "mcld_cache";
	public String LOCAL_VIDEO = "mcld_video";
	public String LOCAL_VIDEO_INFO = "mcld_video_info";
	public String LOCAL_VIDEO_PICTURE = "mcld_video_picture";
	public String LOCAL_BOX_VIDEO = "mcld_box_video";
	public String LOCAL_BOX_VIDEO_INFO = "mcld_box_video_info";
	public String LOCAL_BOX_VIDEO_PICTURE = "mcld_box_video_picture";
	public String LOCAL_VBOX_VIDEO = "mcld_vbox_video";
	public String LOCAL_VBOX_VIDEO_INFO = "mcld_vbox_video_info";
	public String LOCAL_VBOX_VIDEO_PICTURE = "mcld_vbox_video_picture";
	public String LOCAL_ADD_DEVICE_WEB_CODE = "mcld_add_device_web";

	public Map<String, Long> mDevLastAlertTime = new HashMap<String, Long>();
	public Map<String, String> mBatteryPercent = new HashMap<String, String>();
	public Map<String, String> mIsUbxCam = new HashMap<String, String>();
	public Map<String, String> mPM25Map = new HashMap<String, String>();
	public Map<String, String> mPurifymode = new HashMap<String, String>();
	public Map<String, String> mWindSpeed = new HashMap<String, String>();

	public boolean mSmartQr, mSmartVi, mSmartWifiCfg, mWizardAddDev, mWizardChangePass, mWizardConfigWifi;
	public int mTransMode, mVoiceHighFreq, mVoiceLowFreq, mWfcv;
	public String sncf, sncv, wfcnr;

	public double timezone;
	public int timezone_min;
	public List<mcld_cls_segs> spliced_data_today;
	public List<mcld_cls_segs> event_data_shortest_total;
	public long[] mDatesExist;
	public int mImageHeight;

	private Map<String, Object> mParams = new HashMap<String, Object>();
	private List<String> mSameNames = new ArrayList<String>();
	private List<Activity> mSameActivities = new ArrayList<Activity>();

	/** Screen restrictions ("1" turns one on) and the partner shop. */
	public static class Settings {
		public String disableAll = "0", disableHideDevlistContent = "0", disableHistory = "0",
				disableMicrophone = "0", disableOtherSetting = "0", disableOtherSettingCam = "0",
				disablePTZTurn = "0", disableSettings = "0", disableSnapshot = "0", disableVideo = "0",
				disableVideoRecord = "0", disableVoice = "0", method = "0";
		public String shopDownloadAddress = "0", shopPackageName = "0", shopStartActivity = "0";
		/** null: no partner shop, so the shop button does nothing. */
		public String shopitel;
	}

	public static McldApp getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mBroadcastAction = getPackageName() + ".alarm_msg";
		try {
			mVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		mParams.put("auto_play", false);
		mParams.put("manual", false);
		mParams.put("notifycation_sound", true);
		mParams.put("notifycation_vibrate", true);
		mParams.put("speaker", true);
		mParams.put("fullscreen", false);
		mParams.put("butter_time", 3000);
		mParams.put("fps", 25);
		mParams.put("ringtone", 0);
		mParams.put("profile_token", "auto");
		// the values SetParam saved before outlive the app
		for (Map.Entry<String, Object> param : mParams.entrySet()) {
			param.setValue(SharedPrefsUtils.GetParam(this, param.getKey(), param.getValue()));
		}
		mAgent = new mcld_agent(this);
		EventBus.getDefault().register(this);
	}

	/** Posted once signed in: the push service polls the account's alarm messages. */
	@Subscriber(tag = "startPickService")
	private void startPickService(SubEvent event) {
		startService(new Intent(this, PickService.class));
	}

	/** Posted by the push service when the saved password no longer signs in. */
	@Subscriber(tag = "stopPickService")
	private void stopPickService(SubEvent event) {
		stopService(new Intent(this, PickService.class));
	}

	/** An app setting; a key without one here reads the saved preference of that name. */
	public Object GetParam(String key) {
		return mParams.containsKey(key) ? mParams.get(key) : SharedPrefsUtils.getParam(this, key);
	}

	/** Sets an app setting and saves it, so the next start reads it back. */
	public void SetParam(String key, Object value) {
		mParams.put(key, value);
		SharedPrefsUtils.setParam(this, key, value);
	}

	/** The LAN agent of one device ("index": the one for the multicast search), made once. */
	public mcld_agent getLocalAgent(String sn) {
		mcld_agent agent = mcld_agentHashMap.get(sn);
		if (agent == null) {
			agent = new mcld_agent(this);
			mcld_agentHashMap.put(sn, agent);
		}
		return agent;
	}

	public mcld_dev getDevBySerialNumber(String sn) {
		return mAgent.mDevs.get_dev_by_sn(sn);
	}

	public mcld_dev getLocalDevBySerialNumber(String sn) {
		for (mcld_dev dev : mLocalDevList) {
			if (dev.sn != null && dev.sn.equalsIgnoreCase(sn)) {
				return dev;
			}
		}
		return null;
	}

	/** The text of the login, play or add-device log record being collected, or "". */
	public String getLogString(String type) {
		AppLogCollect log = AppLogCollect.getInstance();
		if (AppLogCollect.LOGIN_LOG.equals(type) && log.loginInfo != null) {
			LoginInfo info = log.loginInfo;
			info.duration = info.finishReq - info.beginReq;
			info.esDuration = info.esFinishReq - info.esBeginReq;
			info.signalDuration = info.signalFinishReq - info.signalBeginReq;
			return log.getLoginLogString(info);
		} else if (AppLogCollect.PLAY_LOG.equals(type) && log.playInfo != null) {
			PlayInfo info = log.playInfo;
			info.durationTotal = info.durationTotalFinishReq - info.durationTotalBeginReq;
			info.durationUrl = info.durationUrlFinishReq - info.durationUrlBeginReq;
			info.durationChannel = info.durationChannelFinishReq - info.durationChannelBeginReq;
			return log.getPlayLogString(info);
		} else if (AppLogCollect.ADD_DEVICE_LOG.equals(type) && log.addDevInfo != null) {
			return log.getAddDeviceLogString(log.addDevInfo);
		}
		return "";
	}

	public boolean checkNetworkStatus() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected();
	}

	public boolean checkNetworkIsWifi() {
		NetworkInfo info = getActiveNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private NetworkInfo getActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** Web pages open one screen each; name is the page the screen shows. */
	public void addSameActivity(String name, Activity activity) {
		mSameNames.add(name);
		mSameActivities.add(activity);
	}

	/** Before a page opens again: closes its open screen and those opened after it. */
	public void openSameActivity(String name) {
		int index = mSameNames.indexOf(name);
		while (index >= 0 && mSameNames.size() > index) {
			mSameNames.remove(index);
			mSameActivities.remove(index).finish();
		}
	}

	/** Back: closes the top page screen. */
	public void backSameActivity() {
		if (!mSameNames.isEmpty()) {
			mSameNames.remove(mSameNames.size() - 1);
			mSameActivities.remove(mSameActivities.size() - 1).finish();
		}
	}

	public void exitAllSameActivity() {
		for (Activity activity : mSameActivities) {
			activity.finish();
		}
		mSameNames.clear();
		mSameActivities.clear();
	}
}
