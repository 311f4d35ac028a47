/*
 * Keeps a background loop that pulls cloud messages and turns alerts into one status-bar
 * notification. handleMmqTask asks mApp.mAgent to create a message queue. mAgentmmqCreateHandler
 * then starts start_mmq_pickHandler, whose msg_watch replies reach mAgentPickHandler, which sends
 * the next watch and so closes the loop. Session errors go through handleSiginTask and
 * handleSigninAck to sign in again before the queue is recreated; other failures retry, some with
 * growing delays, and failures while offline set isNormalStatus false so the connectivity receiver
 * can restart the loop. Separately, mHandler and mHandlerGetWebEdition look for a newer web
 * package and download it, and EventBus tags trigger notification clearing, web checks and delay
 * resets.
 */
package com.fenletro.cloud.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.WebPackage;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.bean.LoginInfo;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.WebZipFile;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_mmq_create;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msg_watch;
import com.fenletro.cloud.bean.mcld.mcld_ctx_notice_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ctx_update_info_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_mmq_create;
import com.fenletro.cloud.bean.mcld.mcld_ret_msg_watch;
import com.fenletro.cloud.bean.mcld.mcld_ret_notice;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_update_info_get;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PickService extends Service {
	/**
	 * Message what for pick requests. Message.obtain() also has what 0, so removeMessages on this
	 * value in mAgentPickHandler drops both immediate and delayed pending picks.
	 */
	private final static int start_mmq_pickHandler_MessgeWhat = 0;
	/**
	 * Extra key that showNotifycation sets to true on the intent that opens
	 * FragmentManageActivity.
	 */
	public static final String INTENT_EXTRA_ISNOTICATION = "isNotification";
	/**
	 * Gate for start_mmq_pickHandler: msg_watch is issued only while this is true. onCreate sets
	 * it and onDestroy clears it.
	 */
	private boolean isPause;
	/**
	 * Text of every event notified since the last cancelAllNotification, oldest first;
	 * showNotifycation lists them newest first.
	 */
	private ArrayList<String> messges;
	/**
	 * Alerts already notified, keyed by msg_id, so a message seen again in a later watch reply is
	 * not notified twice. Its size is the count shown in the notification, and only
	 * cancelAllNotification clears it.
	 */
	private HashMap<Integer, McldAlarmMsg> mMessagesMap;
	/**
	 * Scratch results of parseObjectArray and parseObject; each call replaces them.
	 */
	private McldAlarmMsg[] alarmMsgsArray;
	private McldAlarmMsg alarmMsg;
	private String mNotificationEventText;// 通知内容
	private String mNotificationInfo;// 告警事件
	private String mNotificationSn;// 告警设备名称
	private String mNotificationTickerText;// 新消息状态栏提示
	private String mNotificationEventTitle;
	private NotificationManager mNotificationManager;
	/** The webPackage. */
	private WebPackage webPackage;
	/** The udpate web version. */
	private final int udpateWebVersion = 60;
	/** The latest version *. */
	public mcld_ctx_update_info_get ctx_update_info_get = new mcld_ctx_update_info_get();
	/** latest version infor*/
	public mcld_ret_update_info_get ret_update = new mcld_ret_update_info_get();
	/**
	 * True until the first successful queue creation, which then triggers a one-time device-list
	 * refresh.
	 */
	boolean isLogin = true;
	/**
	 * Application object, set in onCreate; the handlers use its agent, network check and settings
	 * when they run.
	 */
	McldApp mApp = null;
	boolean mAlreadyAlter = false;
	/**
	 * Toggled on each notification to alternate a trailing space on the ticker text, so two
	 * successive tickers for the same device and event are different strings.
	 */
	boolean mOdd = true;
	// Downloads the web package when the server version differs or the local web folder is missing
	Handler mHandlerGetWebEdition = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply replaces the public ret_update field. A non-null result means the request
			// failed, and nothing is downloaded.
			ret_update = (mcld_ret_update_info_get) msg.obj;
			if (ret_update.result == null ) {
				// Both versions go through StringFilterCustom with the pattern [^0-9] before
				// Long.valueOf, so a filtered value that is empty or not numeric throws
				// NumberFormatException here. If the server sends no version, web_v stays 0.
				long v =  Long.valueOf(com.fenletro.cloud.AgentUtils.StringFilterCustom("[^0-9]",String.valueOf(SharedPrefsUtils.getParam(mApp,"web_version"))));
				long web_v = 0;
				if (!TextUtils.isEmpty(ret_update.version)) {
					web_v = Long.valueOf(com.fenletro.cloud.AgentUtils.StringFilterCustom("[^0-9]",ret_update.version));
				}
				MLog.e("appVersion:" + v, "webVersion:" + web_v);
				// Example: local 123 and server 124 downloads. When local and server are both 124,
				// it downloads only if the web_folderP_exists flag is false. A missing server
				// version (0) with a nonzero local version does nothing.
				if (web_v != 0 && web_v != v) {
					MLog.e("request-mHandlerGetWebEditionSize",""+ret_update.fileSize);
					MLog.e("load-web-file");
					WebZipFile webZipFile = new WebZipFile();
					webZipFile.setCheckSum(ret_update.checksum);
					webZipFile.setFileSize(ret_update.fileSize);
					webZipFile.setVersion(ret_update.version);
					webPackage.downFile(ret_update.url, webZipFile);
				} else if (web_v == v && !((Boolean)SharedPrefsUtils.getParam(mApp, "web_folderP_exists"))) {
					WebZipFile webZipFile = new WebZipFile();
					webZipFile.setCheckSum(ret_update.checksum);
					webZipFile.setFileSize(ret_update.fileSize);
					webZipFile.setVersion(ret_update.version);
					webPackage.downFile(ret_update.url, webZipFile);
				}
			}
		}
	};
	private boolean isWebMode = false;
	private Boolean mStyleVimtag = false;
	private Boolean mStyleMipc = false;
	private Boolean mStyleEbit = false;
	private Boolean mStyleVsmaHome = false;
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Web mode is decided first: a developer option other than Mboolean.nomal forces it on
			// or off; otherwise AgentUtils.f_web equal to "1" turns it on.
			case udpateWebVersion:
				if (SharedPrefsUtils.getParam(mApp, "develop_option_web_mode") != Mboolean.nomal) {
					isWebMode = SharedPrefsUtils.getParam(mApp, "develop_option_web_mode") == Mboolean.yes;
				} else {
					isWebMode = "1".equals(com.fenletro.cloud.AgentUtils.f_web);
				}
				/** if is web mode，then check web update **/
				if (isWebMode) {
					MLog.e("request-load-zip");
					String status = String.valueOf(SharedPrefsUtils.getParam(mApp, "default"));
					// The package type is web_mobile plus a style suffix, checked in this order:
					// vimtag adds nothing, ebit adds _ebit, vsmahome adds _vsmahome, and anything
					// else adds _mipc. An ebit build asks for web_mobile_ebit. The reply goes to
					// mHandlerGetWebEdition.
					ctx_update_info_get.type = "web"+"_mobile"+(mStyleVimtag?"":(mStyleEbit?"_ebit":(mStyleVsmaHome?"_vsmahome":"_mipc")));
					ctx_update_info_get.version = String.valueOf(SharedPrefsUtils.getParam(mApp, "web_version"));
					ctx_update_info_get.sn = mApp.userName;
					ctx_update_info_get.status = status;
					ctx_update_info_get.handler = mHandlerGetWebEdition;
					mApp.mAgent.getUpdateInfo(ctx_update_info_get);
				}
				break;
			}
			MLog.e("Web_Version-->", ctx_update_info_get.version);
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder, but every binder hands back this same service instance.
		return new PickBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// initFunction must run first: it creates every handler and the connectivity receiver that
		// registerNetReceiver and the handleMmqTask message below use. The handlers read mApp only
		// when a message is handled, by which time it has been set a few lines down.
		initFunction();
		EventBus.getDefault().register(this);
		MLog.e("PickService oncreate");
		mAlreadyAlter = false;
		mApp = (McldApp) getApplicationContext();
		isPause = true;
		webPackage = WebPackage.getInstance();
		webPackage.init(mApp, mApp.LOCAL_ADD_DEVICE_WEB_CODE);
		// Each style flag is true only when its string resource reads "true", so with none of
		// these resources the web package type ends in _mipc.
		mStyleEbit = "true".equals(MResource.getStringValueByName(
				mApp, "mcs_style_ebit", "false"));
		mStyleVimtag = "true".equals(MResource.getStringValueByName(
				this, "mcs_style_vimtag", "false"));
		mStyleMipc = "true".equals(MResource.getStringValueByName(
				this, "mcs_style_mipc", "false"));
		mStyleVsmaHome = "true".equals(MResource.getStringValueByName(
				this, "mStyleVsmaHome", "false"));
		mMessagesMap = new HashMap<Integer, McldAlarmMsg>();
		messges = new ArrayList<String>();
		mNotificationManager = (NotificationManager) mApp
				.getSystemService(Context.NOTIFICATION_SERVICE);
		registerNetReceiver();
		// Starts the loop at once by requesting queue creation; the web-version check follows
		// after 60 s.
		handleMmqTask.sendMessage(Message.obtain());

		mHandler.sendEmptyMessageDelayed(udpateWebVersion, 60 * 1000);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; onCreate then
		// restarts the whole loop.
		return START_STICKY;
	}

	private final List<SubEvent> mForwardedExdevEvents = new ArrayList<SubEvent>();

	@Subscriber(tag = "ExdevAddReturn")
	private void ExdevAddReturn(SubEvent event) {
		// Re-posting under the same tag also delivers the copy back to this subscriber. The copy
		// is remembered in mForwardedExdevEvents and dropped here, which stops an endless repost.
		// Matching uses SubEvent equality through List.remove.
		if (mForwardedExdevEvents.remove(event)) {
			return;
		}
		mcld_ret_exdev_add ret_exdev_add = (mcld_ret_exdev_add) event
				.getObject();
		MLog.e("exdev", "exdevpicservice");
		// Forwards the payload in a fresh SubEvent under the same tag, so other ExdevAddReturn
		// subscribers receive it again from this service.
		SubEvent forwarded = new SubEvent("ExdevAddReturn", ret_exdev_add);
		mForwardedExdevEvents.add(forwarded);
		EventBus.getDefault().post(
				forwarded,
				"ExdevAddReturn");
	}

	public class PickBinder extends Binder {
		public PickService getServiceInstance() {
			return PickService.this;
		}
	}

	@Override
	public void onDestroy() {
		// Clears notifications and the seen-message map, and removes a pending web check, before
		// unregistering from EventBus and the connectivity broadcast.
		cancelAllNotification(null);
		mHandler.removeMessages(udpateWebVersion);
		MLog.e("PickService destroy");
		EventBus.getDefault().unregister(this);
		unRegisterNetReceiver();
		// With isPause false, start_mmq_pickHandler issues no further msg_watch calls even if a
		// pick message is still queued.
		isPause = false;
		super.onDestroy();
	}

	private McldAlarmMsg parseObject(mcld_msg msg) {
		// Copies the fields of one mcld_msg into a new McldAlarmMsg; the numeric date becomes a
		// string through concatenation.
		alarmMsg = new McldAlarmMsg();
		int msg_id = msg.msg_id;
		String sn = msg.sn;
		String code = msg.code;
		String type = msg.type;
		String date = "" + msg.date;
		String user = msg.user;
		HashMap fields = msg.fields;
		alarmMsg.setMsg_id(msg_id);
		alarmMsg.setSn(sn);
		alarmMsg.setCode(code);
		alarmMsg.setDate(date);
		alarmMsg.setType(type);
		alarmMsg.setUser(user);
		alarmMsg.setHashMap(fields);
		return alarmMsg;
	}

	private McldAlarmMsg[] parseObjectArray(mcld_msg[] msg) {
		// A null array gives null and an empty one gives an empty array. Each element is copied
		// the same way parseObject copies one message.
		if (msg == null) {
			return null;
		} else {
			alarmMsgsArray = new McldAlarmMsg[msg.length];
			for (int i = 0; i < msg.length; i++) {
				alarmMsgsArray[i] = new McldAlarmMsg();
				int msg_id = msg[i].msg_id;
				String sn = msg[i].sn;
				String code = msg[i].code;
				String type = msg[i].type;
				String date = "" + msg[i].date;
				String user = msg[i].user;
				HashMap fields = msg[i].fields;
				alarmMsgsArray[i].setMsg_id(msg_id);
				alarmMsgsArray[i].setSn(sn);
				alarmMsgsArray[i].setCode(code);
				alarmMsgsArray[i].setDate(date);
				alarmMsgsArray[i].setType(type);
				alarmMsgsArray[i].setUser(user);
				alarmMsgsArray[i].setHashMap(fields);

			}
			return alarmMsgsArray;
		}
	}

	@Subscriber(tag = "ReSetWiteTime_service")
	public void reSetWiteTime(SubEvent event) {
		// Resets both retry delays to the starting 2500 ms, so the next failed sign-in or queue
		// creation waits 5000 ms instead of a grown delay.
		autoLoginTime = 2500;
		mmqCreateTime = 2500;
	}
	@Deprecated
	private void restartApplication() {
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private mcld_dev getIpcCbById(String id) {
		// Looks up a device in mApp.mdevslist by serial, ignoring case, and returns the first
		// match or null. The list itself must not be null.
		if (!mApp.mdevslist.isEmpty()) {
			for (mcld_dev mcldDev : mApp.mdevslist) {
				if (mcldDev.sn.equalsIgnoreCase(id)) {
					return mcldDev;
				}
			}
		}
		return null;
	}

	@Subscriber(tag = "check_web")
	private void checkWeb(SubEvent event) {
		// Runs the same web-version check as at startup, after 600 ms.
		mHandler.sendEmptyMessageDelayed(udpateWebVersion,600);
	}
	private long lastTime = 0;

	@Subscriber(tag = "web_resources_err")
	private void webResourcesErr(SubEvent event) {
		long currentTime = System.currentTimeMillis();
		// Limits repair to one run per 60000 ms. Because lastTime starts at 0, the first event
		// runs; a second event 30 s later is ignored, and one at 61 s runs.
		if ((currentTime - lastTime) < 60000) {
			MLog.i("webResourcesErr", "return");
			return;
		}
		lastTime = currentTime;
		// The repair runs on a new thread off the main thread, creating and initialising
		// webPackage first if it is missing.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (webPackage == null) {
					webPackage = WebPackage.getInstance();
					webPackage.init(mApp, mApp.LOCAL_ADD_DEVICE_WEB_CODE);
				}
				webPackage.onWebResourcesErr();
			}
		}).start();
	}

	private void getNotice() {
		// The notice reply is handled by mNoticeGetHandler, which shows the first notice in a
		// dialog.
		mcld_ctx_notice_get ctx_notice_get = new mcld_ctx_notice_get();
		ctx_notice_get.user = mApp.userName;
		ctx_notice_get.handler = mNoticeGetHandler;
		mApp.mAgent.notice_get(ctx_notice_get);
	}

	Handler mNoticeGetHandler;
	/**
	 * False when the loop stopped because the network was down; the connectivity receiver restarts
	 * the loop only while this is false, and a successful watch sets it back to true. It is also
	 * set false during the 330 s duplicate-pick wait, so a connectivity change can restart picking
	 * sooner.
	 */
	private boolean isNormalStatus = true;

	/** Retry delay for auto sign-in, doubled after each failure. */
	private int autoLoginTime = 2500;

	/** Retry delay for mmq creation, doubled after each failure. */
	private int mmqCreateTime = 2500;

	/**
	 * Message chain: handleMmqTask, then mAgentmmqCreateHandler, then start_mmq_pickHandler and
	 * mAgentPickHandler in turn. For expired sessions the chain runs handleSiginTask, then
	 * handleSigninAck, then handleMmqTask. All are built in initFunction, and uploadLogHandler
	 * receives the login-log upload reply.
	 */
	Handler start_mmq_pickHandler;
	Handler uploadLogHandler;
	Handler handleSigninAck;
	Handler handleSiginTask;
	Handler mAgentmmqCreateHandler;
	Handler handleMmqTask;
	/**
	 * The mAgentPickHandler.
	 */
	Handler mAgentPickHandler;

	/**
	 * Returns the device in the agent's list whose sn matches id, ignoring case. Returns null, and
	 * logs it, when mApp, mDevs or its list is null or nothing matches.
	 */
	private mcld_dev getIpcObjById(String id) {
		if (mApp != null) {
			if (mApp.mAgent.mDevs != null) {
				if (mApp.mAgent.mDevs.getDevs() != null) {
					for (mcld_dev mcldDev : mApp.mAgent.mDevs.getDevs()) {
						if (mcldDev.sn.equalsIgnoreCase(id)) {
							return mcldDev;
						}
					}
				}
			}
		}
		MLog.e("mcld dev null");
		return null;
	}

	/**
	 * Builds the text for one alert from msgCode and adds it to the notification. The caller must
	 * set mNotificationSn to the message's serial first; it is replaced by the device name when a
	 * named device is found. Codes not handled here, or accessory codes without a fields map,
	 * leave the text null and post nothing.
	 */
	private synchronized void showNotify(String msgCode, int msgId, McldAlarmMsg mcldCBMsg) {
		String exdevNickName = "";// 配件昵称
		String exdevSn = "";// 配件sn
		mNotificationEventText = null;
		mcld_dev mcld_cb = getIpcObjById(mNotificationSn);
		if (mcld_cb != null && !"".equals(mcld_cb.name))
			mNotificationSn = mcld_cb.name;
		String largeIconResStr = "ic_launcher";
		// Codes are compared ignoring case. motion_alert and io_alert need only the device; door,
		// sos, sound_detect and face_alert read the fields map.
		if (msgCode.equalsIgnoreCase("motion_alert")) {
			mAlreadyAlter = false;
			mNotificationInfo = MResource.getStringValueByName(mApp, "mcs_mtalt");
			mNotificationEventText = mNotificationSn + mNotificationInfo;
			if (mStyleVimtag) {
				largeIconResStr = "vt_play_move";
			}
		} else if (msgCode.equalsIgnoreCase("io_alert")) {
			mAlreadyAlter = false;
			mNotificationInfo = MResource.getStringValueByName(mApp, "mcs_ioalt");
			mNotificationEventText = mNotificationSn + mNotificationInfo;
		} else {
			if (mcldCBMsg.getHashMap() != null) {
				exdevNickName = mcldCBMsg.getHashMap().get("exnick") == null ? "" : String.valueOf(mcldCBMsg.getHashMap().get(
						"exnick"));
				exdevSn = String.valueOf(mcldCBMsg.getHashMap().get("sn"));
				String.valueOf(mcldCBMsg.getHashMap().get("event"));
				// Example: device Cam1 with status open and exnick Front gives Cam1, then the
				// mcs_dooralt string, then (Front). With no exnick the accessory sn goes in the
				// brackets, and any status other than open uses mcs_doorcls.
				if (msgCode.equalsIgnoreCase("door") ) {
					MLog.e("exdev", "DOOR");
					String doorState = String.valueOf(mcldCBMsg.getHashMap()
									.get("status"));
					if (doorState != null) {
						mAlreadyAlter = false;
						boolean isOpen = doorState.equals("open");
						mNotificationInfo = isOpen ? MResource.getStringValueByName(mApp, "mcs_dooralt")
								: MResource.getStringValueByName(mApp, "mcs_doorcls");
						mNotificationEventText = !TextUtils.isEmpty(exdevNickName) ? mNotificationSn
								+ mNotificationInfo
								+ "("
								+ exdevNickName
								+ ")"
								: mNotificationSn
										+ mNotificationInfo
										+ "("
										+ exdevSn
										+ ")";
					}
					if (mStyleVimtag) {
						largeIconResStr = "vt_play_door";
					}
				} else if (msgCode.equalsIgnoreCase("sos")) {
					MLog.e("exdev", "sos");
					MLog.e("msgid", "msgid is" + msgId);
					mNotificationInfo = MResource.getStringValueByName(mApp, "mcs_sosalt");
					mNotificationEventText = !"".equals(exdevNickName) ? mNotificationSn
							+ mNotificationInfo
							+ "("
							+ exdevNickName
							+ ")"
							: mNotificationSn
									+ mNotificationInfo
									+ "("
									+ exdevSn
									+ ")";
					// In vimtag style, sos, sound_detect and face_alert all use the vt_play_sos
					// large icon.
					if (mStyleVimtag) {
						largeIconResStr = "vt_play_sos";
					}
				} else if (msgCode.equalsIgnoreCase("sound_detect")) {
					MLog.e("exdev", "sound detect");
					MLog.e("msgid", "msgid is" + msgId);
					mNotificationInfo = MResource.getStringValueByName(mApp, "mcs_sound_detection");
					mNotificationEventText = mNotificationSn
							+ mNotificationInfo;
					if (mStyleVimtag) {
						largeIconResStr = "vt_play_sos";
					}
				} else if (msgCode.equalsIgnoreCase("face_alert")) {
					MLog.e("exdev", "face alert");
					MLog.e("msgid", "msgid is" + msgId);
					mNotificationInfo = MResource.getStringValueByName(mApp, "mcs_face_detection");
					mNotificationEventText = mNotificationSn
							+ mNotificationInfo;
					if (mStyleVimtag) {
						largeIconResStr = "vt_play_sos";
					}
				}
			}
		}
		// Only a recognised code produces text. The ticker shows the name and event, the title
		// comes from mcs_app_name, and the text is appended to messges before the whole
		// notification is rebuilt with the sound and vibrate settings from mApp.GetParam.
		if (!TextUtils.isEmpty(mNotificationEventText)) {
			mNotificationTickerText = mNotificationSn + mNotificationInfo + (mOdd?" ":"");
			mNotificationEventTitle = MResource.getStringValueByName(mApp, "mcs_app_name");
			mOdd = !mOdd;
			messges.add(mNotificationEventText);
			MLog.e("notification start");
			showNotifycation(mApp,
					(Boolean) mApp.GetParam("notifycation_sound"),
					(Boolean) mApp.GetParam("notifycation_vibrate"),largeIconResStr);
			mAlreadyAlter = true;
		}// notification end

	}

	private synchronized void showNotifycation(Context context, boolean sound,
			boolean vibrate,String largeIconResStr) {
		// Every call replaces the single notification with id 4 rather than adding another, so one
		// status-bar entry shows all pending alerts.
		long when = System.currentTimeMillis();
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.putExtra(INTENT_EXTRA_ISNOTICATION, true);
		intent.addCategory("android.intent.category.LAUNCHER");
		intent.setClass(context, FragmentManageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// FLAG_ONE_SHOT lets the tap intent fire only once.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				0, intent, PendingIntent.FLAG_ONE_SHOT);
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		// The title and badge number count distinct alert ids in mMessagesMap. An id is stored
		// even when its code yields no text, so this can exceed the number of lines in messges.
		inboxStyle.setBigContentTitle(mMessagesMap.size()
				+ " "
				+ MResource.getStringValueByName(mApp, "mcs_new_messge"));
		// Lines are added newest first: messges A, B, C shows C, B, A.
		for (int i = messges.size() - 1; i >= 0; i--) {
			inboxStyle.addLine(messges.get(i));
		}
		// The large icon is the mipmap named by largeIconResStr. The sound is the raw resource
		// named msg plus the ringtone setting, or none when sound is off.
		NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(
				context)
				.setStyle(inboxStyle)
				.setContentTitle(mNotificationEventTitle)
				.setContentText(mNotificationEventText)
				.setContentIntent(contentIntent)
				.setTicker(mNotificationTickerText)
				.setSmallIcon(
						MResource.getDrawableIdByName(context,
								"icon_notification_small"))
				.setLargeIcon(
						BitmapFactory.decodeResource(mApp.getResources(),
								MResource.getMipmapIdByName(context, largeIconResStr)))
				.setAutoCancel(true)
				.setWhen(when)
				.setSound(
						sound ? Uri.parse("android.resource://"
								+ context.getPackageName()
								+ "/"
								+ MResource.getRawIdByName(context, "msg"
										+ mApp.GetParam("ringtone")))
								: null)
				.setDefaults(vibrate ? Notification.DEFAULT_VIBRATE : 100)
				.setPriority(Notification.PRIORITY_MAX).setNumber(mMessagesMap.size());
		Notification notification = mbuilder.build();
		mNotificationManager.notify(4, notification);
	}

	/**
	 * in method name:cancelAllNotification Description：取消所有通知
	 */
	@Subscriber(tag = "cancelAllNotification")
	public void cancelAllNotification(SubEvent event) {
		// The null check skips clearing before onCreate has created the manager; onDestroy calls
		// this with null. Clearing mMessagesMap lets the same alert ids be notified again.
		if (null != mNotificationManager) {
			mNotificationManager.cancelAll();
			mMessagesMap.clear();
			messges.clear();
		}
	}

	/**
	 * method name:initFunction Description：初始化所有处理器
	 */
	private void initFunction() {
		start_mmq_pickHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Issues one msg_watch per message, and its reply goes to mAgentPickHandler, which
				// sends the next. With no network nothing is requested, and isNormalStatus false
				// leaves the restart to the connectivity receiver.
				if (isPause) {
					if (mApp.checkNetworkStatus()) {
						MLog.i("mApp.checkNetworkStatus() : "
								+ mApp.checkNetworkStatus());
						mcld_ctx_msg_watch ctx_msg_watch = new mcld_ctx_msg_watch();
						ctx_msg_watch.handler = mAgentPickHandler;
						mApp.mAgent.msg_watch(ctx_msg_watch);
						MLog.e("PickService start msg_watch!");
					} else {
						MLog.i("mApp.checkNetworkStatus() : "
								+ mApp.checkNetworkStatus());
						isNormalStatus = false;
						MLog.e("isNormalStatus--->:", String.valueOf(isNormalStatus));
					}
				}
			}
		};

		uploadLogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
				// A null or empty result counts as a successful upload, but the login-log flag and
				// info are cleared whatever the result.
				if (ret.result == null || "".equals(ret.result)) {
					MLog.e("LOGUPLOAD", "PickService.java--LOGIN LOG DATA UPLOAD RESULT_SUCCESS");
				}
				AppLogCollect.needSaveLogin = false;
				AppLogCollect.getInstance().loginInfo = null;
			}
		};

		handleSigninAck = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_sign_in ret_sign_in = (mcld_ret_sign_in) msg.obj;
				// The sign-in outcome and timing are recorded only while the login log started by
				// handleSiginTask is still pending. The log is uploaded when the server log
				// setting contains log_app_login or all.
				if (ret_sign_in != null && AppLogCollect.needSaveLogin && AppLogCollect.getInstance().loginInfo != null) {
					AppLogCollect.getInstance().loginInfo.setResult(ret_sign_in.result);
					AppLogCollect.getInstance().loginInfo.beginReq = ret_sign_in.start_time;
					AppLogCollect.getInstance().loginInfo.finishReq = ret_sign_in.end_time;
					AppLogCollect.getInstance().loginInfo.area = AgentUtils.sc_area;
					if (SharedPrefsUtils
							.getParam(getApplicationContext(), "getserver_f_log").toString().contains("log_app_login")
							|| SharedPrefsUtils
									.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")) {
						mcld_ctx_log_set ctx = new mcld_ctx_log_set();
						ctx.group = "log.android."
								+ SharedPrefsUtils.getParam(getApplicationContext(), "user")
										.toString();
						ctx.handler = uploadLogHandler;
						ctx.datas = mApp.getLogString("login_log");
						mApp.mAgent.log_set(ctx);
					}
				}
				// A null result means success: the sign-in delay restarts at 5000 and queue
				// creation begins again. The three account errors end the service, while a null
				// reply or any other error retries.
				if (ret_sign_in != null && ret_sign_in.result == null) {
					autoLoginTime = 5000;
					MLog.e("mmq restart");
					handleMmqTask.sendMessage(Message.obtain());
				} else if (ret_sign_in != null
						&& (ret_sign_in.result.equals("accounts.user.unknown")
								|| ret_sign_in.result.equals("accounts.pass.invalid") || ret_sign_in.result
									.equals("accounts.user.invalid"))) {
					stopServiceSelf();
				} else {
					if (mApp.checkNetworkStatus()) {
						// The delay doubles before it is used and stops growing once it reaches
						// 300000. From 2500 the waits are 5000, 10000, 20000, 40000, 80000 and
						// 160000, then 320000 every time.
						handleSiginTask.sendMessageDelayed(Message.obtain(),
								autoLoginTime = autoLoginTime >= 300000 ? autoLoginTime
										: autoLoginTime * 2);
					} else {
						isNormalStatus = false;
						MLog.e("isNormalStatus--->:", String.valueOf(isNormalStatus));
					}
					MLog.e("re_sign_in fail" + (ret_sign_in != null ? ret_sign_in.result
							: null) + "--->",
							"handleSiginTask.sendMessageDelayed_reSign witeTime:"
									+ autoLoginTime);
				}
			}
		};

		handleSiginTask = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Starts a fresh login log of type auto before signing in, which handleSigninAck
				// fills in and uploads.
				AppLogCollect.needSaveLogin = true;
				AppLogCollect.getInstance().setContext(
						getApplicationContext(),
						(String) SharedPrefsUtils.getParam(getApplicationContext(), "user"),
						(String) SharedPrefsUtils.getParam(getApplicationContext(), "lid"),
						(String) SharedPrefsUtils.getParam(getApplicationContext(), "web_version"));
				AppLogCollect.getInstance().loginInfo = new LoginInfo();
				AppLogCollect.getInstance().loginInfo.type = "auto";
				mcld_ctx_sign_in ctx_sign_in = new mcld_ctx_sign_in();
				ctx_sign_in.user = (String) SharedPrefsUtils.getParam(mApp, "user");
				ctx_sign_in.passwd = (String) SharedPrefsUtils.getParam(mApp, "pass");
				ctx_sign_in.is_encrypted = (Integer) SharedPrefsUtils.getParam(mApp, "encrypted");
				ctx_sign_in.handler = handleSigninAck;
				// Sign-in is tried only when the stored user and password are both non-empty and
				// neither is admin; otherwise the service stops.
				if (!"".equals(ctx_sign_in.user)
						&& !"admin".equals(ctx_sign_in.user)
						&& !"".equals(ctx_sign_in.passwd)
						&& !"admin".equals(ctx_sign_in.passwd)) {

					mApp.mAgent.sign_in(ctx_sign_in);
					MLog.e("pick signin again!");
				} else {
					stopServiceSelf();
				}

			}
		};

		mAgentmmqCreateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				final mcld_ret_mmq_create ret_mmq_create = (mcld_ret_mmq_create) msg.obj;
				// A null result is success. The first success after start sets
				// mDevListForceRefresh and, 2 s later, posts onRefreshView; later successes skip
				// that.
				if (ret_mmq_create != null && ret_mmq_create.result == null) {

					if (isLogin) {
						isLogin = false;
						// delay load ipcs complete after app init
						mApp.mDevListForceRefresh = true;
						mAgentmmqCreateHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								EventBus.getDefault().post(new SubEvent("mmq"),
										"onRefreshView");
							}
						}, 2000);

					}
					// Success resets the creation delay to 5000, so the next failure waits 10000.
					// It also marks the queue as created for the connectivity receiver and starts
					// picking.
					mmqCreateTime = 5000;
					mApp.iMmqCreated = true;
					MLog.e("mAgentmmqCreateHandler finished--->",
							"start_mmq_pick()");
					start_mmq_pickHandler.sendMessage(Message.obtain());
				} else {
					mApp.iMmqCreated = false;
					// && binds tighter than ||, so this is true for a null reply or for a result
					// that is none of the four session errors. Those cases retry creation with the
					// doubling delay, while the session errors sign in again.
					if (ret_mmq_create == null || !ret_mmq_create.result
							.equals("accounts.sid.invalid")
							&& !ret_mmq_create.result
									.equals("ccms.session.invalid")
									&& !ret_mmq_create.result
											.equals("accounts.nid.invalid")
											&& !ret_mmq_create.result
													.equals("accounts.lid.invalid")) {
						if (mApp.checkNetworkStatus()) {
							handleMmqTask.sendMessageDelayed(Message.obtain(),
									mmqCreateTime = mmqCreateTime >= 300000 ? mmqCreateTime
											: mmqCreateTime * 2);
							MLog.e("handleMmqTask.sendMessageDelayed_wite_mmqCreateTime=--->:",
									String.valueOf(mmqCreateTime));
						} else {
							isNormalStatus = false;
							MLog.e("isNormalStatus--->:",
									String.valueOf(isNormalStatus));
						}
					} else {
						MLog.e("auto Login Handler run. max = 30000!");
						if (mApp.checkNetworkStatus()) {
							MLog.e("mmq pick fail=" + ret_mmq_create.result
									+ "--->", "handleSiginTask_reSign");
							handleSiginTask.sendMessage(Message.obtain());
							MLog.e("msghandleSiginTask");
						} else {
							isNormalStatus = false;
							MLog.e("isNormalStatus--->:",
									String.valueOf(isNormalStatus));
						}
					}
				}
			}
		};
		handleMmqTask = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (mApp.checkNetworkStatus()) {
					MLog.e("handleMmqTask run createMmq");
					mcld_ctx_mmq_create ctx_mmq_create = new mcld_ctx_mmq_create();
					ctx_mmq_create.handler = mAgentmmqCreateHandler;
					mApp.mAgent.mmq_create(ctx_mmq_create);
				} else {
					mApp.iMmqCreated = false;
					isNormalStatus = false;
					MLog.e("isNormalStatus--->:", String.valueOf(isNormalStatus));
				}
			}
		};

		mAgentPickHandler = new Handler() {

			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_msg_watch ret_msg_watch = (mcld_ret_msg_watch) msg.obj;
				// Any queued pick, including the 330 s one set for a duplicate pick, is dropped
				// before this reply decides what to send, so a delayed pick does not run alongside
				// the one sent below.
				start_mmq_pickHandler
						.removeMessages(start_mmq_pickHandler_MessgeWhat);
				if (ret_msg_watch == null) {
					MLog.e("ret_msg_watch=null--->", "start_mmq_pick()");
					start_mmq_pickHandler.sendMessage(Message.obtain());
				} else if (ret_msg_watch.result == null) {
					isNormalStatus = true;
					MLog.e("isNormalStatus--->:", String.valueOf(isNormalStatus));
					MLog.e("ret_msg_watch.result=null--->", "start_mmq_pick()");
					start_mmq_pickHandler.sendMessage(Message.obtain());
					try {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						List<McldAlarmMsg> data_bundle;
						if (ret_msg_watch.msgs != null) {
							McldAlarmMsg[] alarmMsgs = parseObjectArray(ret_msg_watch.msgs);
							for (int i = 0; i < alarmMsgs.length; i++) {
								String msgCode = alarmMsgs[i].getCode();
								String msgType = alarmMsgs[i].getType();
								String msgSn = alarmMsgs[i].getSn();
								int msgId = alarmMsgs[i].getMsg_id();

								// Only alert-type messages whose msg_id is new and whose event
								// field is not stop are notified; a repeated msg_id or event stop
								// is skipped. The broadcast below still carries every parsed
								// message, of every type.
								if (msgType.equalsIgnoreCase("alert")
										&& !mMessagesMap.containsKey(msgId)) {
									String event = null;
									HashMap<String, String> msgMap = alarmMsgs[i]
											.getHashMap();
									if (msgMap != null
											&& msgMap.containsKey("event")) {
										event = msgMap.get("event");
									}
									if (!"stop".equals(event)) {
										mNotificationSn = msgSn;
										mMessagesMap.put(msgId,
												alarmMsgs[i]);
										showNotify(msgCode, msgId,
												alarmMsgs[i]);
									}

								}
							}
							if (bundle != null) {
								// Arrays.asList returns a Serializable list, so the whole array
								// goes out as one extra named bundle, sent with
								// mApp.mBroadcastAction.
								data_bundle = Arrays.asList(alarmMsgs);
								bundle.putSerializable("bundle",
										(Serializable) data_bundle);
								intent.putExtras(bundle);
								intent.setAction(mApp.mBroadcastAction);
								sendBroadcast(intent);
							}
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
				} else {
					MLog.e("mmq pick fail", ret_msg_watch.result);
					// Session errors trigger a new sign-in; network, invalid queue and timeout
					// errors recreate the queue; a duplicate pick waits 330 s; any other error
					// picks again at once. Without network the loop pauses with isNormalStatus
					// false.
					if (ret_msg_watch.result.equals("accounts.sid.invalid")
							|| ret_msg_watch.result
									.equals("ccms.session.invalid")
							|| ret_msg_watch.result
									.equals("accounts.nid.invalid")
							|| ret_msg_watch.result
									.equals("accounts.lid.invalid")) {
						MLog.e("auto Login Handler run. max = 30000!");
						if (mApp.checkNetworkStatus()) {
							MLog.e("mmq pick fail=" + ret_msg_watch.result
									+ "--->", "handleSiginTask_reSign");
							handleSiginTask.sendMessage(Message.obtain());
							MLog.e("msghandleSiginTask");
						} else {
							isNormalStatus = false;
							MLog.e("isNormalStatus--->:",
									String.valueOf(isNormalStatus));
						}
					} else if (ret_msg_watch.result.equals("err.network")
							|| ret_msg_watch.result
									.equals("err.mmq.qid.invalid")
							|| ret_msg_watch.result.equals("err.timeout")) {
						if (mApp.checkNetworkStatus()) {
							MLog.e("ret_msg_watch.result=" + ret_msg_watch.result,
									"handleMmqTask_sendMessge");
							handleMmqTask.sendMessage(Message.obtain());
						} else {
							isNormalStatus = false;
							MLog.e("isNormalStatus--->:",
									String.valueOf(isNormalStatus));
						}
					} else if (ret_msg_watch.result
							.equals("err.mmq.pick.duplicate")) {
						isNormalStatus = false;
						MLog.e("ret_msg_watch.result=" + ret_msg_watch.result
								+ "_wite_330000--->", "start_mmq_pick()");
						// During this wait isNormalStatus is false, so a connectivity change can
						// restart picking sooner.
						start_mmq_pickHandler.sendEmptyMessageDelayed(0, 330 * 1000);
					} else {
						MLog.e("ret_msg_watch.result=" + ret_msg_watch.result
								+ "--->", "start_mmq_pick()");
						start_mmq_pickHandler.sendMessage(Message.obtain());
					}

				}
			}
		};

		mNoticeGetHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				final mcld_ret_notice mcld_notice_ret = (mcld_ret_notice) msg.obj;
				MLog.e("mcld_notice_ret return " + mcld_notice_ret.result);
				// Only the first notice is shown. The dialog stays hidden until onPageFinished, so
				// it appears only after the page has loaded.
				if (mcld_notice_ret.notices != null
						&& mcld_notice_ret.notices.length != 0) {
					final Dialog dialog = new Dialog(PickService.this
							.getApplicationContext(), MResource
							.getStyleIdByName(
									getApplicationContext(),
									"dialog"));
					WebView mWebView = new WebView(PickService.this
							.getApplicationContext());

					RelativeLayout web_rel = new RelativeLayout(PickService.this.getApplicationContext());
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					ImageView btn_close = new ImageView(
							PickService.this.getApplicationContext());
					btn_close.setLayoutParams(params);
					// The close button sits at the top right, 40 px in from each edge, and
					// dismisses the dialog.
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.rightMargin = 40;
					params.topMargin = 40;

					btn_close.setImageResource(MResource.getDrawableIdByName(
							getApplicationContext(),
							"ic_action_close_icon"));
					btn_close.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					});

					web_rel.addView(mWebView);
					web_rel.addView(btn_close,params);
					dialog.setContentView(web_rel);
					// A service has no activity window, so the dialog uses the system alert window
					// type in order to be shown from the application context.
					dialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					WebSettings mWebSettings = mWebView.getSettings();
					mWebSettings.setDomStorageEnabled(true);
					mWebSettings.setJavaScriptEnabled(true);
					mWebSettings.setAllowFileAccess(true);
					mWebSettings.setBuiltInZoomControls(false);

					mWebView.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(
								WebView view, String url) {

							// Any link tapped in the notice opens in an external viewer and closes
							// the dialog; returning true stops the WebView from loading it itself.
							Intent intent = new Intent(
									Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(Uri.parse(url));
							startActivity(intent);
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							return true;
						}
						@Override
						public void onReceivedSslError(
								WebView view, SslErrorHandler handler,
								SslError error) {
							// Defers to WebViewClient's default, which cancels the load on an SSL
							// error.
							super.onReceivedSslError(view, handler, error);
						}

						@Override
						public void onPageFinished(WebView view,
								String url) {
							dialog.show();
						}
					});
					mWebView.loadUrl(mcld_notice_ret.notices[0].url);
				} else {
					// With no notices, the stored notice URL is cleared.
					mApp.NOTIFICATION_URL = "";
				}

			}
		};

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Acts only when the network is up and the loop was interrupted: it recreates the
                // queue if none exists, otherwise it resumes picking.
                if (mApp.checkNetworkStatus() && !isNormalStatus) {
                    isNormalStatus = true;
                    if (!mApp.iMmqCreated) {
                        handleMmqTask.sendMessage(Message.obtain());
                        MLog.e("BroadcastReceiver_checkNetworkStatus() && !isNormalStatus--->", isNormalStatus + "; handleMmqTask");
                    } else {
                        start_mmq_pickHandler.sendMessage(Message.obtain());
                        MLog.e("BroadcastReceiver_checkNetworkStatus() && !isNormalStatus--->", isNormalStatus + "; start_mmq_pickHandler");
                    }
                }
            }
        };

	}

    /**
     * 注册广播接收器：检查网络的变化
     */
    public void registerNetReceiver() {
        IntentFilter mFilter = new IntentFilter();
        // CONNECTIVITY_ACTION fires on network changes; receiver must already exist from
        // initFunction.
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(receiver, mFilter);
    }

    /**
     * 取消广播接收器
     */
    public void unRegisterNetReceiver() {
        // Called from onDestroy; it pairs with registerNetReceiver in onCreate.
        unregisterReceiver(receiver);
    }

	private void stopServiceSelf() {
		// Posts stopPickService on EventBus and then stops the service. It is reached on the
		// account errors and on an empty or admin stored login.
		EventBus.getDefault().post(new SubEvent(), "stopPickService");
		stopSelf();
		System.gc();
	}

	/**
	 * Created in initFunction, registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver;

}
