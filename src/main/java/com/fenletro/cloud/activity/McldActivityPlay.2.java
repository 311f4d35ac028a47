package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_cls_wifi;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cloud;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exsw_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_set;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_cloud;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret_exsw_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.bean.mcld.mcld_ret_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ret_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ret_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_stock_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_get;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.cloud.custom.qrcode.view.DisplayUtils;
import com.fenletro.cloud.custom.view.BatteryView;
import com.fenletro.cloud.custom.view.MicProgressView;
import com.fenletro.cloud.custom.view.popup.McurisePopupWindow;
import com.fenletro.cloud.custom.view.popup.UbixuanPopupWindow;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.cloud.utils.NetCheckThread;
import com.fenletro.cloud.utils.SharedPrefsUtil;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/*
 * 播放界面
 */
public class McldActivityPlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {
	private long LocalRecordEndTime;
	private long LocalRecordStartTime;
	private TextView button_talk_tip;
	private View button_talk_tip_layout;
	private View firstTalkHint;
	private String iPosition;
	private Boolean isLocalDevOperation;
	private View layout_cld_hint;
	private RelativeLayout layout_cloudstorage_try;
	private String localDirectPath;
	mcld_agent mAgent_Local;
	private BatteryView mBatteryView;
	private View mButtonBack;
	private Button mButtonUbxDown;
	private Button mButtonUbxUp;
	private CheckBox mCheckBoxMic;
	private CheckBox mCheckBoxRecord;
	private CheckBox mCheckBoxSpeaker;
	private CheckBox mCheckBoxSwitcher;
	private View mCheckBoxSwitcherLayout;
	private CheckBox mCheckBoxSwitherAnylook;
	private mcld_dev mDev;
	private RelativeLayout mDownloadTipLayout;
	private String mDuration;
	private String mFirmwareVersion;
	private String mImageToken;
	private ImageView mImageViewDiagnosisClose;
	private ImageView mImageViewRed;
	private View mImageViewSnapshot;
	private ImageView mImageViewUbxSetting;
	private ImageView mImageViewWifiStatus;
	private View mImageviewSetting;
	private View mLayoutSharpness;
	private View mLayoutSharpnessSet;
	private View mLayoutVideoTimer;
	private View mLayoutVoice;
	private LocalVideoUtils mLocalVideoUtils;
	private View mMessage;
	private TextView mPM25TextView;
	private TextView mPlaySpeedTextView;
	private Timer mPlaySpeedTimer;
	private View mProgressBarSnopShot;
	private ProgressBar mProgressPtz;
	private View mReLayoutSets;
	private TextView mRecordTimerText;
	private View mRelativeLayout;
	private View mRelativeLayoutAdd;
	private View mRelativeLayoutDiagnosisLayout;
	private View mRelativeLayoutMenu;
	private View mSettings_main;
	private Bitmap mThumbnail;
	private Runnable mTicker;
	private String mTokenString;
	private McurisePopupWindow mcurisePopupWindow;
	private View micphone_progress;
	private String nickName;
	Button play_fail_btn;
	View play_fail_layout;
	Button play_fail_offline_btn;
	TextView play_fail_title;
	private MicProgressView progress_talk_tip;
	private String resolute;
	int screenOrientation;
	private Handler stepTimeHandler;
	int stepXTest;
	private String storageDirectory;
	ImageView tip_img;
	private UbixuanPopupWindow ubxPopupWindow;
	final Handler mHandler = new Handler();
	private final int QUERY_STATUS_INTERVAL;
	public Boolean isChangeSharpness;
	public String mPlayPixel;
	public boolean isDisPlayString;
	public Handler uploadLogHandler1;
	public Handler uploadLogHandler;
	List<Integer> points;
	Handler mHandlerQuery;
	McldLocalVideo localVideo;
	String model;
	int mVoiceNumCount;
	int stepYTest;
	Handler mAgentUbxModeSetHandler;
	Handler mAgentUbxFanSetHandler;
	GestureDetector.OnGestureListener mOnGestureListener;
	Handler mAgentptzubxHandler;
	View.OnTouchListener mOnTouchListenerMenu;
	Handler mAgentRecordHandler;
	boolean isNetError;
	Handler netFailHandler;
	boolean isShowIpcUpgrade;
	long talk_start_time;
	double zoneStr;
	double timezone;
	boolean isGetInfo;
	View.OnClickListener onShowSettingsListener;
	Handler cloudGetHandler;
	Handler mAgentHandlerDevAdd;
	Handler mAgentptzHandler;
	Handler mCheckBoxSwitcherHandler;
	Handler exswSetHandler;
	private GestureDetector mGestureDetector;
	private Button mButtonPushTalk;
	Handler mMicVolumHandler;
	private MediaEngine mMediaEngine;
	private Timer mMicVolumeTimer;
	private boolean mSpeakerOn;
	private boolean mMicOn;
	private boolean mPushTalkOn;
	private boolean mRecordOn;
	private boolean mIsStop;
	private boolean mIsWifiConnected;
	private String mSerialNumber;
	Handler mVboxStockHandler;
	private int mChannelIdPlay;
	private boolean mPlayStopFlag;
	private boolean mPubStopFlag;
	private int mChannelIdPub;
	final Runnable mRunnableAudioSwitch;
	Handler mAgentPushTalkHandler;
	MediaEngine.Callback mMediaEngineCallback;
	private int mAllTime;
	private int mQuality;
	Handler mAgentNetGetHandler;
	private boolean mEnableVideoTop;
	Handler mSpeedHandler;
	private String iWifiStat;
	private String mSpv;
	private Boolean mStyleLux;
	private Boolean mStyleVimtag;
	private Boolean mStyleEbit;
	private Boolean mStyleAnyLook;
	private Boolean mStyleMipc;
	private Boolean mStyleBosma;

	/**
	 * The activity is created on the main thread, so every Handler built here runs its messages
	 * there and may touch views. The stats timer and engine callbacks reach the UI only through
	 * these handlers.
	 */
	public McldActivityPlay() {
		QUERY_STATUS_INTERVAL = 60 * 1000;
		isChangeSharpness = false;
		mPlayPixel = "HD720P";
		isDisPlayString = false;
		uploadLogHandler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
				// A null or empty result counts as success. The pending play log is dropped in
				// either case.
				if (ret.result == null || "".equals(ret.result)) {
					MLog.e("LOGUPLOAD", "McldActivityPlay.java--PLAY LOG DATA UPLOAD RESULT_SUCCESS");
				}
				AppLogCollect.needSavePlay = false;
				AppLogCollect.getInstance().playInfo = null;
			}
		};
		uploadLogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
				if (ret.result == null || "".equals(ret.result)) {
					MLog.e("LOGUPLOAD", "McldActivityPlay.java--PLAY LOG DATA UPLOAD RESULT_SUCCESS");
				}
				AppLogCollect.needSavePlay = false;
				AppLogCollect.getInstance().playInfo = null;
			}
		};
		points = new ArrayList<Integer>();
		mHandlerQuery = new Handler();
		localVideo = null;
		model = "";
		mVoiceNumCount = 0;
		stepYTest = 0;
		mAgentUbxModeSetHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (checkActivityIsRun()) {
					dismissProgressDialog();
				}
			}
		};
		mAgentUbxFanSetHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (checkActivityIsRun()) {
					dismissProgressDialog();
				}
			}
		};
		mOnGestureListener = new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return false;
			}

			@Override
			public void onLongPress(MotionEvent e) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			@Override
			public void onShowPress(MotionEvent e) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
		};
		mAgentptzubxHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		mOnTouchListenerMenu = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MLog.i("PushTalk touch action:" + event.getAction());
				// Touching the menu cancels its pending auto-hide. Returning false lets the touch
				// continue to the controls.
				mHandler.removeCallbacks(mRunnableMenuHide);
				return false;
			}
		};
		mAgentRecordHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		isNetError = false;
		netFailHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showToast(MResource.getStringValueByName(McldActivityPlay.this, "mcs_diagnosis_server"));
			}
		};
		isShowIpcUpgrade = false;
		talk_start_time = 0;
		zoneStr = 0;
		timezone = 0;
		isGetInfo = false;
		onShowSettingsListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu and the switcher are shown or hidden together; a menu that is INVISIBLE
				// is left unchanged.
				if (mRelativeLayoutMenu.getVisibility() == View.GONE) {
					mRelativeLayoutMenu.setVisibility(View.VISIBLE);

					if (mCheckBoxSwitcher != null) {
						mCheckBoxSwitcher.setVisibility(View.VISIBLE);
					}
				} else if (mRelativeLayoutMenu.getVisibility() == View.VISIBLE) {
					mRelativeLayoutMenu.setVisibility(View.GONE);

					if (mCheckBoxSwitcher != null) {
						mCheckBoxSwitcher.setVisibility(View.GONE);
					}
				}
			}
		};
		/* cloud get */
		cloudGetHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_cloud ret_cloud = (mcld_ret_cloud) msg.obj;

				if (ret_cloud.result == null && TextUtils.isEmpty(ret_cloud.clid)) {
					if (layout_cld_hint != null) {
						layout_cld_hint.setVisibility(View.VISIBLE);
					}
				}

			}
		};
		/* add camera to system */
		mAgentHandlerDevAdd = new Handler() {
			public void handleMessage(Message msg) {
				mcld_ret_dev_add ret_dev_add = (mcld_ret_dev_add) msg.obj;
				MLog.e("add_result ", ret_dev_add.result);
				dismissProgressDialog();
				// On success both device lists are refreshed through EventBus and the add prompt
				// is hidden. Of the errors, only an invalid password is reported.
				if (ret_dev_add.result == null) {
					EventBus.getDefault().post(new SubEvent(), "onRefreshAllDevice");
					EventBus.getDefault().post(new SubEvent(), "onRefreshDevList");
					if (mRelativeLayoutAdd != null) {
						mRelativeLayoutAdd.setVisibility(View.GONE);
					}
				} else if (ret_dev_add.result.equals("accounts.pass.invalid")) {
					showToast(ErrorCode.getErrorInfo(McldActivityPlay.this, ret_dev_add.result));
				}
			}
		};
		mAgentptzHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (mProgressPtz != null) {
					mProgressPtz.setVisibility(View.GONE);
				}

				mcld_ret_ptz_ctrl ret_ptz_ctrl = (mcld_ret_ptz_ctrl) msg.obj;
				// The toast follows the last swipe's steps, checking Y before X. Only one of the
				// two is non-zero, and a positive X step reads as "left".
				if (ret_ptz_ctrl.result == null) {
					if (stepYTest > 0) {
						showTestToast(true, "down");
					} else if (stepYTest < 0) {

						showTestToast(true, "up");
					} else if (stepXTest > 0) {

						showTestToast(true, "left");

					} else if (stepXTest < 0) {

						showTestToast(true, "right");

					}

				} else {
					showTestToast(false, "swipe failed");
				}
			}
		};
		mCheckBoxSwitcherHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// This restores clicks on the switcher and unchecks it. exswSetHandler removes
				// message 0 to cancel this reset.
				if (mCheckBoxSwitcher !=null) {
					mCheckBoxSwitcher.setClickable(true);
				}

				if (mCheckBoxSwitcherLayout !=null) {
					mCheckBoxSwitcherLayout.setClickable(true);
				}

				if ((mCheckBoxSwitcher !=null)&&mCheckBoxSwitcher.isChecked()) {
					mCheckBoxSwitcher.setChecked(false);
				}

			}
		};
		exswSetHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_exsw_set ret_exsw_set = (mcld_ret_exsw_set) msg.obj;
				// On failure the box is flipped back. setChecked also notifies any change listener
				// registered on the box.
				if (ret_exsw_set.result == null) {
					/* set success */
					if (!mCheckBoxSwitcher.isChecked()) {
						/* stop spray */
						mCheckBoxSwitcherHandler.removeMessages(0);
					}
				} else {
					/* spray failed */
					if (mCheckBoxSwitcher.isChecked()) {
						mCheckBoxSwitcher.setChecked(false);
					} else {
						mCheckBoxSwitcher.setChecked(true);
					}
				}
			}
		};
		mGestureDetector = null;
		mButtonPushTalk = null;
		mMicVolumHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.obj must be a Double.
				progress_talk_tip.setProgress((Double) msg.obj);

			}
		};
		mMediaEngine = null;
		mMicVolumeTimer = null;
		mSpeakerOn = false;
		mMicOn = false;
		mPushTalkOn = false;
		mRecordOn = false;
		mIsStop = false;
		mIsWifiConnected = false;
		mSerialNumber = null;
		mVboxStockHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_stock_get ret_stock_get = (mcld_ret_stock_get) msg.obj;
				MLog.e("cloud_storage_stock", "mcld_ret_stock_get-->" + msg.toString());
				// Cloud info is requested only when the device reports stock. cloudGetHandler then
				// shows the hint when no clid comes back.
				if (ret_stock_get.result == null && ret_stock_get.stock_num > 0) {
					mcld_ctx_cloud ctx_cloud = new mcld_ctx_cloud();
					ctx_cloud.sn = mSerialNumber;
					ctx_cloud.handler = cloudGetHandler;
					mApp.mAgent.cloud_get(ctx_cloud);
				}
			}
		};
		mChannelIdPlay = 0;
		mPlayStopFlag = false;
		mPubStopFlag = false;
		mChannelIdPub = 0;
		// This applies the delayed half of a press or release. While talking it unmutes the mic;
		// otherwise it unmutes the speaker if the user has it on. It does nothing once the
		// activity is no longer running.
		mRunnableAudioSwitch = new Runnable() {
			public void run() {
				if(checkActivityIsRun()){
				if (mPushTalkOn) {
					String jsonParams = "{value:0}";
					mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
				} else {
					if (mSpeakerOn) {
						String jsonParams = "{value:0}";
						mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute", jsonParams);
					}
				}
				mHandler.removeCallbacks(McldActivityPlay.this.mRunnableAudioSwitch);
			}
			}
		};
		mAgentPushTalkHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if(checkActivityIsRun()){
				mcld_ret_pushtalk ret_pushtalk = (mcld_ret_pushtalk) msg.obj;
				if (ret_pushtalk.result == null) {
					if ((!mApp.isTroubleShoot) && mStyleVimtag) {
						if (!TextUtils.isEmpty(AgentUtils.f_log)) {
							mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
						}
					}

					/* success */
					mChannelIdPub = mMediaEngine.channelCreate(McldActivityPlay.this,
							"{src:[{url:'mic://',type:'audio'}],dst:[{url:'" + ret_pushtalk.url + "'}]}");
					if (mChannelIdPub <= 0) {
					}
					// The talk channel carries the phone mic to the url the server returned.
					// Normally the mic starts muted (value 1) and opens only while the talk button
					// is held. The "phone" model opens it at once (value 0) and, for Vimtag,
					// switches the speaker on.
					if (mMicOn) {
						String jsonParams = "{value:1}";
						if ("phone".equals(model)) {
							jsonParams = "{value:0}";
						}
						mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
						mButtonPushTalk.setVisibility(View.VISIBLE);
						if (mStyleVimtag) {
							button_talk_tip.setVisibility(View.VISIBLE);
							button_talk_tip_layout.setVisibility(View.VISIBLE);
							if ("phone".equals(model)) {
								button_talk_tip.setVisibility(View.GONE);
								progress_talk_tip.setVisibility(View.VISIBLE);
								mButtonPushTalk.setVisibility(View.GONE);
								mCheckBoxSpeaker.setChecked(true);
								updateMicVolume();
							}
						}
					} else {
						pushTalkDisable();
					}
					if (mStyleVimtag) {
						mCheckBoxMic.setVisibility(View.VISIBLE);
						micphone_progress.setVisibility(View.GONE);
						// The cast and unboxing require a Boolean to be stored under
						// "is_first_talk".
						boolean isFirstTalk = (Boolean) SharedPrefsUtils.getParam(
								McldActivityPlay.this, "is_first_talk");
						if (isFirstTalk) {
							firstTalkHint.setVisibility(View.VISIBLE);
						}
					}
				} else {
					mCheckBoxMic.setChecked(false);
					showToast(getString(MResource.getStringIdByName(McldActivityPlay.this, "mcs_cannot_connect_micro")));
					pushTalkDisable();
					if (mStyleVimtag) {
						mCheckBoxMic.setChecked(false);
						mCheckBoxMic.setVisibility(View.VISIBLE);
						micphone_progress.setVisibility(View.GONE);
					}
					// Timeout and network errors open the diagnosis panel instead of the general
					// error toast. isNetError decides which screen a tap on that panel opens.
					if ((!mApp.isTroubleShoot) && mStyleVimtag && !TextUtils.isEmpty(AgentUtils.f_log)) {
						isNetError = false;
						if (ret_pushtalk.result.equals("err.timeout")) {
							mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
							mRelativeLayoutDiagnosisLayout.bringToFront();
							return;
						} else if (ret_pushtalk.result.equals("err.network")) {
							isNetError = true;
							mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
							mRelativeLayoutDiagnosisLayout.bringToFront();
							return;
						}
					}

					/* error */
					showToast(ErrorCode.getErrorInfo(McldActivityPlay.this, ret_pushtalk.result));
				}
				}
			}
		};
		mMediaEngineCallback = new MediaEngine.Callback() {
			@Override
			public int onMediaEngineEvent(MediaEngineEvent evt) {
				// The engine calls this when a channel closes or reports a license problem. The
				// closing id is compared with the current talk and play ids; closing any other
				// channel only shows a toast.
				if (evt.type.equals("close")) {
					String iChlName = "" + evt.chl.id;

					if (evt.chl.id == mChannelIdPub) {
						iChlName = "pub";
						// mPubStopFlag tells a talk channel the app stopped itself apart from one
						// that dropped. Unchecking the mic box fires its change listener, which
						// turns push-to-talk off.
						if (!mPubStopFlag) {
							MLog.e("callback", "talk break");
							mCheckBoxMic.setChecked(false);
							mCheckBoxMic.refreshDrawableState();
						}
					} else if (evt.chl.id == mChannelIdPlay) {
						iChlName = "play";
						MLog.e("callback", "play break,to replay");
						showTestToast(false, "play video failed");
						// The failure layout is shown at once. Three seconds later,
						// mFinishRunnable destroys the channel and replays if the device is listed
						// as online.
						mHandler.postDelayed(mFinishRunnable, 3000);
						playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler.obtainMessage(-1));
					} else {
						showToast(MResource.getStringValueByName(McldActivityPlay.this,
								"mcs_connection_is_interrupted"));
					}
					MLog.i("channel(" + iChlName + ") destroy");
				} else if (evt.type.equals("license")) {
					if (evt.code.equals("license.invalid")) {
						showToast(ErrorCode.getErrorInfo(McldActivityPlay.this, "Invalid mme license"));
					}
				}
				return 0;
			}
		};
		mAllTime = 0;
		mQuality = 0;
		mAgentNetGetHandler = new Handler() {
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				if(checkActivityIsRun()){
				mcld_ret_net_get ret_net_get = (mcld_ret_net_get) msg.obj;
				if (ret_net_get.result != null) {
					showErrFromSdk(ret_net_get.result);
				} else {
					mcld_cls_network network = null;
					// Of the listed interfaces, only the one with token "ra0" is used; if several
					// match, the last one wins.
					for (int i = 0; i < ret_net_get.networks.length; i++) {

						if (ret_net_get.networks[i].token.equals("ra0")) {
							network = ret_net_get.networks[i];
						}
					}
					if (network != null) {
						if (network.wifi != null) {
							for (mcld_cls_wifi wifi : network.wifi) {
								// Quality comes from the entry with connect == 1. If none is
								// connected, it falls back to 0.
								if (wifi.connect == 1) {
									mIsWifiConnected = true;
									mQuality = wifi.quality;
								}
							}
							if (!mIsWifiConnected) {
								mQuality = 0;
							}
						} else {
							mQuality = 0;
						}

						/* show */

						mWifiQualityView(mQuality);
						// The next query is scheduled 60 s later, but only when an "ra0" interface
						// was reported. An error reply or a missing interface ends the polling.
						mHandlerQuery.postDelayed(mRunnableQueryDeviceWifiStatus, QUERY_STATUS_INTERVAL);
					}
				}
				}
			}
		};
		mEnableVideoTop = false;
		// This runs once per stats tick. Besides the speed, it refreshes pm2.5, the battery level
		// and the up/down controls from app-wide maps keyed by serial.
		mSpeedHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(checkActivityIsRun() && msg.obj != null){
				mPlaySpeedTextView.setText(msg.obj.toString());

				if (mApp.mPM25Map.get(mSerialNumber) != null && !"".equals(mApp.mPM25Map.get(mSerialNumber))) {
					mPM25TextView.setText("pm2.5: " + mApp.mPM25Map.get(mSerialNumber));
				}

				if (mApp.mBatteryPercent.get(mSerialNumber) != null) {
					mBatteryView.setBatteryPercent(Float.parseFloat(mApp.mBatteryPercent.get(mSerialNumber)));
					mBatteryView.setVisibility(View.VISIBLE);
				}

				// && binds tighter than ||, so the controls show when mDev reports isUbxCam "1" or
				// the app map holds "1".
				if (mDev != null && "1".equals(mDev.isUbxCam) || (mApp.mIsUbxCam.get(mSerialNumber) != null && mApp.mIsUbxCam.get(mSerialNumber).equals("1"))) {
					mImageViewUbxSetting.setVisibility(View.VISIBLE);
					mButtonUbxUp.setVisibility(View.VISIBLE);
					mButtonUbxDown.setVisibility(View.VISIBLE);

				}
				if(mDev != null && "1".equals(mDev.dome)){
					 mButtonUbxUp.setVisibility(View.VISIBLE);
					 mButtonUbxDown.setVisibility(View.VISIBLE);
				}
				}

			}
		};
		iWifiStat = null;
		mSpv = "0";
		mStyleLux = false;
		mStyleVimtag = false;
		mStyleEbit = false;
		mStyleAnyLook = false;
		mStyleMipc = false;
		mStyleBosma = false;
		isTryIt = false;
		mRunnableMenuShow = new Runnable() {
			@Override
			public void run() {

				// The Lux style never shows the settings row, and the voice row is shown only for
				// Vimtag.
				if (!mStyleLux) {
					mReLayoutSets.setVisibility(View.VISIBLE);
				}
				mLayoutSharpness.setVisibility(View.VISIBLE);
				if (mStyleVimtag) {
					mLayoutVoice.setVisibility(View.VISIBLE);
				}
				mRelativeLayoutMenu.setVisibility(View.VISIBLE);
				mHandler.removeCallbacks(mRunnableMenuShow);
			}
		};
		mStyleOtherBoolean = false;
		mWifiInfo = new mcld_cls_wifi();
		mcld_ret_play_msg = null;
		mChannelIdLocalRecord = 0;
		// what selects the failure text: -1 for a general play failure, 0 for a device that is
		// offline, 1 for a network failure. Playback is stopped first in every case.
		playFailLayoutshowHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				stopVideo();
				if ((!mApp.isTroubleShoot) && mStyleVimtag) {
					NetCheckThread netCheckThread = new NetCheckThread(McldActivityPlay.this, "play", mSerialNumber,
							new NetCheckThread.NetCheckCallback() {
								@Override
								public void checkNetSuccess() {
								}

								@Override
								public void checkNetFail(int errCode) {
									// Codes 0, 1 and 3 replace this screen with the network error
									// screen. Code 5 shows a toast through netFailHandler. Any
									// other code does nothing.
									switch (errCode) {
									case 0:
										startActivity(createIntent(McldActivityNetWorkError.class));
										finish();
										break;
									case 1:
										startActivity(createIntent(McldActivityNetWorkError.class));
										finish();
										break;
									case 3:
										startActivity(createIntent(McldActivityNetWorkError.class));
										finish();
										break;
									case 5:

										// The toast goes through a handler created with the
										// activity, so it runs on that handler's looper whatever
										// thread calls this callback.
										netFailHandler.sendEmptyMessage(1);
										break;
									}
								}
							});
					netCheckThread.start();
				}
				if (play_fail_layout != null) {
					play_fail_layout.setVisibility(View.VISIBLE);
					if (play_fail_btn != null) {
						if (msg.what == -1) {
							// The bitwise | on booleans evaluates all four operands; the result is
							// the same as ||.
							if (mStyleVimtag | mStyleEbit | mStyleMipc | mStyleBosma) {
								play_fail_title.setText(MResource.getStringValueByName(mApp, "mcs_video_play_fail"));
							} else {
								play_fail_btn
										.setText(MResource.getStringValueByName(mApp, "mcs_video_play_fail"));
								if (play_fail_title != null) {
									play_fail_title.setVisibility(View.GONE);
								}
							}
						} else if (msg.what == 0) {
							// In the offline case the retry button is replaced by the offline
							// button.
							play_fail_title.setText(MResource.getStringValueByName(mApp, "mcs_video_play_offline"));
							play_fail_btn.setVisibility(View.GONE);
							play_fail_offline_btn.setVisibility(View.VISIBLE);
						} else if (msg.what == 1) {
							play_fail_title.setText(MResource.getStringValueByName(mApp, "mcs_video_play_network_fail"));
						}
					}
				}
			}
		};
		mStopSprayHandler = new Handler();
		verticalSeekBar = null;
		volume = 0;
		isScool = false;
		isStop = false;
		isRecording = false;
		mVerticalSeekBarProgress = 0;
		startTime = 0;
		ctx_cam_get_backup = new mcld_ret_cam_get();
		mAgentCamModeGetHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (checkActivityIsRun()) {
					dismissProgressDialog();
					mcld_ret_cam_get ret_cam_get = (mcld_ret_cam_get) msg.obj;
					if (ret_cam_get.result == null) {
						String mode = ret_cam_get.day_night;
						// Both "auto" and "day" leave the switch off; only "night" turns it on.
						if (mode.equalsIgnoreCase("auto")) {
							mCheckBoxSwitherAnylook.setChecked(false);
						} else if (mode.equalsIgnoreCase("day")) {
							mCheckBoxSwitherAnylook.setChecked(false);
						} else if (mode.equalsIgnoreCase("night")) {
							mCheckBoxSwitherAnylook.setChecked(true);
						}
						resolute = ret_cam_get.resolute;
						ctx_cam_get_backup = ret_cam_get;
					}
				}
			}
		};
		/* CuriseSettings */
		mOnCurisePopupWindowClickListener = new McurisePopupWindow.OnCurisePopupWindowClickListener() {

			@Override
			public void onPopupWindowItemClick(int index, String type) {
				setCurise(index, type);
			}

			@Override
			public void onGetCuriseClick(List<Integer> addpoints) {
				// The caller's list is emptied before getCuriseinfo fills it.
				addpoints.clear();
				getCuriseinfo(addpoints);
			}

		};
		mSprayOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* spray change */
				mcld_ctx ctx = new mcld_ctx();
				ctx.sn = mSerialNumber;
				if (isLocalDevOperation) {
					mAgent_Local.mIsLocalDev = true;
					mAgent_Local.spray_ctl(ctx);
				} else {
					mApp.mAgent.spray_ctl(ctx);
				}
			}
		};
		OnUbxSettingsClickListener = new UbixuanPopupWindow.OnUbxCamSettingsClickListener() {
			@Override
			public void onPurifyModeClick(mcld_ctx_ubx_set ctx_ubx_set) {
				displayProgressDialog();
				ctx_ubx_set.sn = mSerialNumber;
				ctx_ubx_set.handler = mAgentUbxModeSetHandler;
				if (isLocalDevOperation) {
					mAgent_Local.mIsLocalDev = true;
					mAgent_Local.ubx_purify_mode_set(ctx_ubx_set);
				} else {
					mApp.mAgent.ubx_purify_mode_set(ctx_ubx_set);
				}
			}

			@Override
			public void onFanClick(mcld_ctx_ubx_set ctx_ubx_set) {
				displayProgressDialog();
				ctx_ubx_set.sn = mSerialNumber;
				ctx_ubx_set.handler = mAgentUbxFanSetHandler;
				if (isLocalDevOperation) {
					mAgent_Local.mIsLocalDev = true;
					mAgent_Local.ubx_fan_set(ctx_ubx_set);
				} else {
					mApp.mAgent.ubx_fan_set(ctx_ubx_set);
				}
			}

			@Override
			public void onCancelClick() {
				ubxPopupWindow.dismiss();
			}
		};
		mAgentUbxGetHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(checkActivityIsRun()){
				mcld_ret_ubx_get ret_ubx_get = (mcld_ret_ubx_get) msg.obj;
				// The mode and wind speed from the app maps replace whatever the device reply
				// carried.
				ret_ubx_get.mode = mApp.mPurifymode.get(mSerialNumber);
				ret_ubx_get.wind_speed = mApp.mWindSpeed.get(mSerialNumber);
				dismissProgressDialog();
				if (ret_ubx_get.result == null) {
					if (ubxPopupWindow == null) {
						ubxPopupWindow = new UbixuanPopupWindow(McldActivityPlay.this, ret_ubx_get,
								mSerialNumber, mFirmwareVersion);
						ubxPopupWindow.setBackgroundDrawable(null);
						ubxPopupWindow.setOnUbxCamSettingsClickListener(OnUbxSettingsClickListener);
						ubxPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
					} else {
						ubxPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
						ubxPopupWindow.initData(ret_ubx_get);

					}
					ubxPopupWindow.mShowing = true;
				}
				}
			}
		};
		mRunnablePushTalk = new Runnable() {
			@Override
			public void run() {
				pushTalkEnable();
			}
		};
		mUbxSettingOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == mImageViewUbxSetting) {
					displayProgressDialog();
					// The play menu is hidden the same way mRunnableMenuHide does it, and then the
					// ubx state is requested.
					mRelativeLayoutMenu.setVisibility(View.GONE);
					if (layout_cloudstorage_try != null) {
						layout_cloudstorage_try.setVisibility(View.GONE);
					}
					mReLayoutSets.setVisibility(View.GONE);
					mLayoutSharpness.setVisibility(View.GONE);
					mLayoutSharpnessSet.setVisibility(View.INVISIBLE);

					if (mCheckBoxSwitcher != null) {
						mCheckBoxSwitcher.setVisibility(View.INVISIBLE);
					}
					if (mStyleVimtag) {
						mLayoutVoice.setVisibility(View.GONE);
					}
					mcld_ctx_ubx_get ctx_ubx_get = new mcld_ctx_ubx_get();
					ctx_ubx_get.sn = mSerialNumber;
					ctx_ubx_get.handler = mAgentUbxGetHandler;
					if (isLocalDevOperation) {
						mAgent_Local.mIsLocalDev = true;
						mAgent_Local.ubx_get(ctx_ubx_get);
					} else {
						mApp.mAgent.ubx_get(ctx_ubx_get);
					}
				}
			}
		};
		onUbxZMotorSettingsListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dome cameras use ptzDomeControl. Others move the ubx motor one step, +1 up and
				// -1 down.
				if (v == mButtonUbxUp) {
					if(mDev !=null &&"1".equals(mDev.dome)){
						ptzDomeControl(6);
					}else{
					ptzUbxControl(1);
					}
				} else if (v == mButtonUbxDown) {
					if(mDev !=null &&"1".equals(mDev.dome)){
						ptzDomeControl(7);
					}else{
					ptzUbxControl(-1);
					}
				}
			}
		};
		onSprayCtlListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog builderSpray = new AlertDialog.Builder(McldActivityPlay.this)
						.setTitle(MResource.getStringValueByName(McldActivityPlay.this, "mcs_prompt"))
						.setMessage(
								MResource.getStringValueByName(McldActivityPlay.this, "mcs_start_spray"))
						.setPositiveButton(
								MResource.getStringValueByName(McldActivityPlay.this, "mcs_ok"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										/* start spray */
										MLog.e("Start spray!");
										mcld_ctx_exsw_set ctx_exsw_set = new mcld_ctx_exsw_set();
										ctx_exsw_set.enable = 1;
										ctx_exsw_set.handler = new Handler();
										ctx_exsw_set.sn = mSerialNumber;
										if (isLocalDevOperation) {
											mAgent_Local.mIsLocalDev = true;
											mAgent_Local.exsw_set(ctx_exsw_set);
										} else {
											mApp.mAgent.exsw_set(ctx_exsw_set);
										}

										// The spray is a 2 s pulse: enable 1 now and enable 0 from
										// mRunnableStopSpray after 2000 ms. Each request gets a
										// new Handler whose replies are not handled here.
										mStopSprayHandler.postDelayed(mRunnableStopSpray, 2000);
									}
								})
						.setNegativeButton(
								MResource.getStringValueByName(McldActivityPlay.this, "mcs_action_cancel"),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				Window window = builderSpray.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// An alpha of 0.6 makes the whole dialog window translucent.
				lp.alpha = 0.6f;
				window.setAttributes(lp);
				builderSpray.show();
			}
		};
		mMessageOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == mMessage) {
						// With method "pv" in the Vimtag style, spv "1" selects the history list
						// (when sc_hisview is "v2") or the box video screen; otherwise the classic
						// history screen opens. Other styles use the tab video screen. Vimtag
						// closes this screen afterwards only in this branch.
						if (mApp.settings.method != null && mApp.settings.method.equals("pv")) {
							if (mStyleVimtag) {
								Intent intents = null;
								if ("1".equals(mSpv)) {
									intents = new Intent(McldActivityPlay.this,
											"v2".equals(AgentUtils.sc_hisview) ? McldActivityHistoryList.class
													: McldActivityBoxVideo.class);
								} else {
									intents = new Intent(McldActivityPlay.this, McldActivityHistory.class);
								}

								intents.putExtra("SerialNumber", mSerialNumber).putExtra("FirmwareVersion", mFirmwareVersion)
										.putExtra("isLocalDevOperation", isLocalDevOperation);
								intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intents);
								if (mStyleVimtag) {
									finish();
								}
							} else {
								Intent intents = new Intent(McldActivityPlay.this, McldActivityTabVideo.class);
								intents.putExtra("SerialNumber", mSerialNumber)
										.putExtra("FirmwareVersion", mFirmwareVersion)
										.putExtra("isLocalDevOperation", isLocalDevOperation).putExtra("spv", mSpv);
								intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intents);
								if (mStyleVimtag) {
									finish();
								}
							}
						} else {
							if (mStyleVimtag) {
								Intent intents = new Intent(McldActivityPlay.this,
										"1".equals(mSpv)?
												("v2".equals(AgentUtils.sc_hisview)?
														McldActivityHistoryList.class : McldActivityBoxVideo.class)
												: McldActivityHistory.class);
								// Outside "pv", the device record supplies the serial and firmware
								// when it is known.
								if (mDev != null) {
									intents.putExtra("SerialNumber", mDev.sn).putExtra("FirmwareVersion", mDev.ver)
											.putExtra("isLocalDevOperation", isLocalDevOperation);
								} else {
									intents.putExtra("SerialNumber", mSerialNumber)
											.putExtra("FirmwareVersion", mFirmwareVersion)
											.putExtra("isLocalDevOperation", isLocalDevOperation);
								}
								intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intents);
							} else {
								Intent intents = new Intent(McldActivityPlay.this, McldActivityTabVideo.class);
								if (mDev != null) {
									intents.putExtra("SerialNumber", mDev.sn).putExtra("FirmwareVersion", mDev.ver)
											.putExtra("isLocalDevOperation", isLocalDevOperation).putExtra("spv", mSpv);
								} else {
									intents.putExtra("SerialNumber", mSerialNumber)
											.putExtra("FirmwareVersion", mFirmwareVersion)
											.putExtra("isLocalDevOperation", isLocalDevOperation).putExtra("spv", mSpv);
								}
								intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intents);
							}
						}
					}
				}
		};
		mAgentCamSetHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_cam_set ret_cam_set = (mcld_ret_cam_set) msg.obj;
				// For AnyLook, day/night is read again after every set so that the switch follows
				// the device.
				if (mStyleAnyLook) {
					mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
					ctx_cam_get.sn = mSerialNumber;
					ctx_cam_get.handler = mAgentCamModeGetHandler;
					if (isLocalDevOperation) {
						mAgent_Local.mIsLocalDev = true;
						mAgent_Local.cam_get(ctx_cam_get);
					} else {
						mApp.mAgent.cam_get(ctx_cam_get);
					}
				}
				MLog.e("ret_cam_get:" + ret_cam_set.result);
				showToast(ErrorCode.getErrorInfo(McldActivityPlay.this, ret_cam_set.result));
			}
		};
		mRunnableStopSpray = new Runnable() {
			@Override
			public void run() {
				/* stop spray */
				MLog.e("Stop spray!");
				mcld_ctx_exsw_set ctx_exsw_set = new mcld_ctx_exsw_set();
				ctx_exsw_set.enable = 0;
				ctx_exsw_set.handler = new Handler();
				ctx_exsw_set.sn = mSerialNumber;
				if (isLocalDevOperation) {
					mAgent_Local.mIsLocalDev = true;
					mAgent_Local.exsw_set(ctx_exsw_set);
				} else {
					mApp.mAgent.exsw_set(ctx_exsw_set);
				}
			}
		};
		mRunnableQueryDeviceWifiStatus = new Runnable() {
			@Override
			public void run() {
				// mIsStop stops the 60 s polling even when a post is still pending.
				if (!mIsStop) {
					mcld_ctx_net_get ctx_net_get = new mcld_ctx_net_get();
					ctx_net_get.sn = mSerialNumber;
					ctx_net_get.handler = mAgentNetGetHandler;
					ctx_net_get.force_scan = "yes";
					if (isLocalDevOperation) {
						mAgent_Local.mIsLocalDev = true;
						mAgent_Local.net_get(ctx_net_get);
					} else {
						mApp.mAgent.net_get(ctx_net_get);
					}
				}
			}
		};
		mAgentRefreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissProgressDialog();
				// The remote list is cleared before the result is checked, so an error reply
				// leaves it empty.
				mApp.mdevslist.clear();
				mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
				if (ret.result != null) {
					if ((!mApp.isTroubleShoot) && mStyleVimtag) {
						isNetError = false;
						if (ret.result.equals("err.timeout") && !TextUtils.isEmpty(AgentUtils.f_log)) {
							mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
							mRelativeLayoutDiagnosisLayout.bringToFront();
							return;
						}
						if (ret.result.equals("err.network")) {
							isNetError = true;
							mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
							mRelativeLayoutDiagnosisLayout.bringToFront();
							return;
						}
					}
					showToast(ErrorCode.getErrorInfo(McldActivityPlay.this, ret.result));
				} else {
					if ((!mApp.isTroubleShoot) && mStyleVimtag) {
						mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
					}
					int counts;
					if (isLocalDevOperation) {
						mAgent_Local.mIsLocalDev = true;
						counts = mAgent_Local.mDevs.get_dev_counts();
					} else {
						counts = mApp.mAgent.mDevs.get_dev_counts();
					}
					MLog.e("count_devs=" + counts);
					if (counts != 0) {
						for (int i = 0; i < counts; i++) {
							if (isLocalDevOperation) {
								mAgent_Local.mIsLocalDev = true;
								mApp.mLocalDevList.add(mAgent_Local.mDevs.get_dev_by_index(i));
							} else {
								mApp.mdevslist.add(mApp.mAgent.mDevs.get_dev_by_index(i));
							}
						}
						if (isLocalDevOperation) {
							for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
								if (mApp.mLocalDevList.get(i).sn.equals(mSerialNumber)) {
									mDev = mApp.mLocalDevList.get(i);
									// Firmware and spv are taken from the list only when no
									// firmware version was known yet.
									if (mFirmwareVersion == null && mDev != null) {
										mFirmwareVersion = mDev.ver;
										mSpv = mDev.spv_version;
									}
									break;
								}
							}
						} else {
							for (int i = 0; i < mApp.mdevslist.size(); i++) {
								if (mApp.mdevslist.get(i).sn.equals(mSerialNumber)) {
									mDev = mApp.mdevslist.get(i);
									if (mFirmwareVersion == null && mDev != null) {
										mFirmwareVersion = mDev.ver;
										mSpv = mDev.spv_version;
									}
									break;
								}
							}
						}
						MLog.e("play_mDev:" + String.valueOf(mDev));
					}
				}
			}
		};
		/* CamGetSettings */
		mAgentCamGetHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(checkActivityIsRun()){
				dismissProgressDialog();
				mcld_ret_cam_get ret_cam_get = (mcld_ret_cam_get) msg.obj;

				if (ret_cam_get.result == null) {

					if ((!mApp.isTroubleShoot) && mStyleVimtag) {
						mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
					}
					if (mStyleAnyLook) {
						String mode = ret_cam_get.day_night;
						if (mode.equalsIgnoreCase("night")) {
							mCheckBoxSwitherAnylook.setChecked(true);
						} else {
							mCheckBoxSwitherAnylook.setChecked(false);
						}
					}
					// The settings popup is built once and reused; later replies only refresh its
					// data.
					if (mcurisePopupWindow == null) {
						mcurisePopupWindow = new McurisePopupWindow(McldActivityPlay.this, ret_cam_get, mSerialNumber,
								isLocalDevOperation, mFirmwareVersion, "McldActivityPlay");
						mcurisePopupWindow.setBackgroundDrawable(null);
						mcurisePopupWindow.setOnCamSettingsClickListener(mOnCamSettingsClickListener);
						mcurisePopupWindow.setOnCurisePopupWindowClickListener(mOnCurisePopupWindowClickListener);
					} else {
						mcurisePopupWindow.initData(ret_cam_get);
					}
					if(checkActivityIsRun()){
					mcurisePopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
					mcurisePopupWindow.mShowing = true;
					}
					// resolute is remembered so that later cam_set requests send it back
					// unchanged.
					resolute = ret_cam_get.resolute;

				} else {
					/* camera get faile */
					if ((!mApp.isTroubleShoot) && mStyleVimtag) {
						isNetError = false;
						if (ret_cam_get.result.equals("err.timeout")) {
							if (!TextUtils.isEmpty(AgentUtils.f_log)) {
								mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
								mRelativeLayoutDiagnosisLayout.bringToFront();
								return;
							}
						} else if (ret_cam_get.result.equals("err.network")) {
							isNetError = true;
							mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
							mRelativeLayoutDiagnosisLayout.bringToFront();
							return;
						}
					}
					showToast(ErrorCode.getErrorInfo(activity, ret_cam_get.result));
				}
				}
			}
		};
		mAgentCamResetHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (checkActivityIsRun()) {
					dismissProgressDialog();
					mcld_ret_cam_set ret_cam_set = (mcld_ret_cam_set) msg.obj;
					if (ret_cam_set.result == null) {
						// After a successful reset the settings are read again, so the popup shows
						// the device's values.
						mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
						ctx_cam_get.sn = mSerialNumber;
						ctx_cam_get.handler = mAgentCamGetHandler;
						if (isLocalDevOperation) {
							mAgent_Local.mIsLocalDev = true;
							mAgent_Local.cam_get(ctx_cam_get);
						} else {
							mApp.mAgent.cam_get(ctx_cam_get);
						}
					} else {
						MLog.e("ret_cam_get:" + ret_cam_set.result);
						showToast(ErrorCode.getErrorInfo(McldActivityPlay.this, ret_cam_set.result));
					}
				}
			}
		};
		mAgentSystemGetHandler = new Handler() {
			public void handleMessage(Message msg) {
				// isShow is cleared on every reply and set again only when an upgrade is found.
				mApp.isShow = false;
				if(checkActivityIsRun()){
				mcld_ret_upgrade_get ret_upgrade_get = (mcld_ret_upgrade_get) msg.obj;
				if (ret_upgrade_get.result == null) {
					String currentVersion = ret_upgrade_get.ver_current;
					String validVersion = ret_upgrade_get.ver_valid;
					String prj_ext = ret_upgrade_get.prj_ext;
					String hw_ext = ret_upgrade_get.hw_ext;
					// An upgrade is offered when the current and valid versions are both set and
					// differ (ignoring case), or when hw_ext is set and differs from prj_ext.
					if ((!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(validVersion)
							&& !currentVersion.equalsIgnoreCase(validVersion))
							|| ((!(TextUtils.isEmpty(hw_ext))) && (!hw_ext.equalsIgnoreCase(prj_ext)))) {
						mApp.isShow = true;
						if (!mStyleLux) {
							mImageViewRed.setVisibility(View.VISIBLE);
						}
						// The "do not remind" choice is stored per device under the serial plus
						// "ipc_upgrade". It is saved the moment the box changes, before either
						// button is pressed.
						boolean isMinde = (Boolean) SharedPrefsUtil.getParam(activity, mSerialNumber + "ipc_upgrade",
								false);
						if (!isMinde) {
							isShowIpcUpgrade = true;
							LayoutInflater factory = LayoutInflater.from(activity);
							final View viewDialog = factory.inflate(
									MResource.getLayoutIdByName(activity, "dialog_system"), null);
							TextView message = (TextView) viewDialog
									.findViewById(MResource.getViewIdByName(activity, "message"));
							message.setText(MResource.getStringValueByName(activity,
									"mcs_camera_found_new_version_y_n_upgrade"));
							final CheckBox mCheckBoxNetwork = (CheckBox) viewDialog
									.findViewById(MResource.getViewIdByName(activity, "network"));
							mCheckBoxNetwork
									.setText(MResource.getStringValueByName(activity, "mcs_donot_remind"));
							mCheckBoxNetwork.setChecked(false);
							mCheckBoxNetwork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
									SharedPrefsUtil.setParam(activity, mSerialNumber + "ipc_upgrade", isChecked);
								}
							});
							createCustomViewDialog(0, MResource.getStringValueByName(activity, "mcs_prompt"),
									null, viewDialog,
									MResource.getStringValueByName(activity, "mcs_yes_verif"), true,
									MResource.getStringValueByName(activity, "mcs_no_verif"),
									new OnConfirmDialogListener() {
										@Override
										public void positive(int id) {
											Intent intent = createIntent(McldActivitySystem.class);
											intent.putExtra("SerialNumber", mSerialNumber);
											intent.putExtra("isLocalDevOperation", isLocalDevOperation);
											if (mDev != null) {
												intent.putExtra("spvVersion", mDev.spv_version);
											}
											startActivity(intent);
										}

										@Override
										public void negative(int id) {
											getTimeZone();
										}
									});
						}
					} else {
						mApp.isShow = false;
					}
				}
				// getTimeZone runs here unless the upgrade dialog was shown. In that case only the
				// negative button runs it, and choosing to upgrade skips it.
				if (!isShowIpcUpgrade) {
					getTimeZone();
				}
				}
			}
		};
		video_height = 720;
		mHandleSnapshotGet = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if(checkActivityIsRun()){
				mProgressBarSnopShot.setVisibility(View.GONE);
				mImageViewSnapshot.setVisibility(View.VISIBLE);

				mcld_ret_snapshot_get ret_snapshot_get = (mcld_ret_snapshot_get) msg.obj;
				// A successful reply still takes the failure path when mDev is unknown, and the
				// snapshot-failed toast is shown.
				if (ret_snapshot_get.result == null && mDev != null) {
					if ((!mApp.isTroubleShoot) && mStyleVimtag) {
						mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
					}

					String time;
					// The time passed on is the phone's local time when the reply arrives.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					time = df.format(new Date());
					Intent intent = new Intent(McldActivityPlay.this, McldActivitySnapshot.class);
					intent.putExtra("time", time);

					intent.putExtra("SerialNumber", mSerialNumber);
					intent.putExtra("what", "isIpc");
					intent.putExtra("img_token", ret_snapshot_get.token);
					intent.putExtra("FileName", "snapshot_latest");
					intent.putExtra("type", 1);
					intent.putExtra("spv", mSpv);
					intent.putExtra("video_height", video_height);
					intent.putExtra("isLocalDevOperation", isLocalDevOperation);
					String s = mSerialNumber;
					String s1 = mSpv;
					Boolean b = isLocalDevOperation;
					intent.setClass(McldActivityPlay.this, McldActivitySnapshot.class);

					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				else{
					/* snapshot get faile */

					if ((!mApp.isTroubleShoot) && mStyleVimtag) {
						isNetError = false;
						// equals is called on the constant because result may be null here.
						if ("err.timeout".equals(ret_snapshot_get.result)) {
							if (!TextUtils.isEmpty(AgentUtils.f_log)) {
								mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
								mRelativeLayoutDiagnosisLayout.bringToFront();
								return;
							}
						} else if ("err.network".equals(ret_snapshot_get.result)) {
							isNetError = true;
							mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
							mRelativeLayoutDiagnosisLayout.bringToFront();
							return;
						}
					}
					showToast(MResource.getStringValueByName(McldActivityPlay.this, "mcs_snapshot_failed"));
				}
				}
			}

		};
		/* OnClickListener */
		mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.removeCallbacks(mRunnableMenuHide);
				if (v == mButtonBack) {

					// The play log is uploaded only when a play record exists and the server
					// setting in getserver_f_log contains "log_play" or "all". uploadLogHandler1
					// clears the pending record after the reply.
					if (AppLogCollect.needSavePlay&&AppLogCollect.getInstance().playInfo != null) {
						AppLogCollect.getInstance().playInfo.playResultDesc = "manual_close";
						if(SharedPrefsUtils.getParam(getApplication(), "getserver_f_log").toString().contains("log_play") || (SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all"))){
							mcld_ctx_log_set ctx = new mcld_ctx_log_set();
							ctx.group ="log.android."+SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
							ctx.handler = uploadLogHandler1;
							ctx.datas = mApp.getLogString("play_log");
							mApp.mAgent.log_set(ctx);
						}
					}

					SharedPrefsUtils.setParam(mApp, "server_local", "");
					finish();
				} else if (v == mImageViewSnapshot) {

					McldActivityPlay.this.getSnapshot();

				} else if (v == mImageViewWifiStatus) {
					Intent intent123 = createIntent(McldActivityNetworkTab.class).putExtra("interface", "wifi");
					startActivity(intent123);
				} else if (v == mRelativeLayoutDiagnosisLayout) {
					// isNetError, set by the last failed request, chooses between the network
					// error screen and the troubleshooting screen.
					if (!mApp.isTroubleShoot) {
						startActivity(createIntent(isNetError ? McldActivityNetWorkError.class : McldActivityTroubleShooting.class));
					}
				} else if (v == mImageViewDiagnosisClose) {
					// While a troubleshooting run is active, closing the panel asks first and ends
					// the run.
					if (mApp.isTroubleShoot) {
						createConfirmDialog(MResource.getStringValueByName(activity, "mcs_exit_detail_diagnosis"),
								new OnConfirmDialogListener() {
									@Override
									public void positive(int id) {
										mApp.isTroubleShoot = false;
										startTroubleShootResultActivity(-1);
									}

									@Override
									public void negative(int id) {
									}
								});
					} else {
						mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
					}
				}
			}
		};
		checkBoxRecordHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A positive what enables recording and zero or below disables it; the stats timer
				// only ever sends 1.
				if (msg.what > 0) {
					mCheckBoxRecord.setEnabled(true);
				} else {
					mCheckBoxRecord.setEnabled(false);
				}
			}
		};
		isFristEnter = true;
		mAgentPlayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_play ret_play = (mcld_ret_play) msg.obj;
				mcld_ret_play_msg = ret_play;
				if (AppLogCollect.needSavePlay && AppLogCollect.getInstance().playInfo != null) {
					AppLogCollect.getInstance().playInfo.durationTotalFinishReq = System.currentTimeMillis();
					AppLogCollect.getInstance().playInfo.playResultCode = ret_play.result;
					if (!TextUtils.isEmpty(ret_play.url)) {
						AppLogCollect.getInstance().playInfo.mediaUrl = ret_play.url;
						AppLogCollect.getInstance().playInfo.durationUrlFinishReq = System.currentTimeMillis();
					}
				}
				// A null result means the server returned a playable url.
				if (ret_play.result == null) {
					if ((!mApp.isTroubleShoot) && mStyleVimtag) {
						mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
					}
					// Existing channels are torn down before the new one is created, so only one
					// play channel exists and mChannelIdPlay is simply overwritten.
					stopVideo();
					mMediaEngine.destroyAllChannel();
					if (AppLogCollect.needSavePlay && AppLogCollect.getInstance().playInfo != null) {
						AppLogCollect.getInstance().playInfo.durationChannelBeginReq = System.currentTimeMillis();
					}
					// The jitter maximum and the speaker state come from app params. Mute is the
					// inverse of the saved speaker flag, so a saved true sends mute 0.
					String json = "{pic:{position:'" + iPosition + "'},src:[{url:'" + ret_play.url
							+ "'}], dst:[{url:'data:/',thread:'istream'}],trans:[{flow_ctrl:'jitter', thread:'istream'}],thread:'istream', jitter:{max:"
							+ mApp.GetParam("butter_time") + "}, speaker:{mute:"
							+ (((Boolean) mApp.GetParam("speaker")) ? 0 : 1) + "}}";
					mChannelIdPlay = mMediaEngine.channelCreate(McldActivityPlay.this, json);
					if (AppLogCollect.getInstance().playInfo != null) {
						AppLogCollect.getInstance().playInfo.durationChannelFinishReq = System.currentTimeMillis();
					}
					isChangeSharpness = false;
					MLog.e("play mChannelIdPlay", String.valueOf(mChannelIdPlay));
					// channelCreate returns a positive id on success; zero or less is handled as a
					// play failure.
					if (mChannelIdPlay <= 0) {
						dismissProgressDialog();
						MLog.e("play video failed", "play_json:" + json);
						showTestToast(false, "play video failed");
						playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler.obtainMessage(-1));
					} else {
						showTestToast(true, "play video successful");
						mPlayStopFlag = false;
						// Only one stats timer runs at a time: the previous one is cancelled
						// before the new channel's timer is scheduled.
						if (mPlaySpeedTimer != null) {
							mPlaySpeedTimer.cancel();
							mPlaySpeedTimer.purge();
							mPlaySpeedTimer = null;
						}
						dismissProgressDialog();
						mPlaySpeedTimer = new Timer();
						/* poll play statistics every second */
						mPlaySpeedTimer.schedule(new TimerTask() {
							long mTotalBytes = 0;
							Message msg = null;
							int playCount = 0;

							@Override
							public void run() {
								// Setting mChannelIdPlay to 0, as mFinishRunnable does, makes this
								// task cancel itself on its next tick.
								if (mChannelIdPlay <= 0) {
									cancel();
								} else {
									MediaEngineEvent event = mMediaEngine.channelCtrl(mChannelIdPlay, "query", "{}");
									if (event != null && event.data != null) {
										try {
											JSONObject jsonEvent = new JSONObject(event.data);
											MLog.i("play mMediaEngine channelCtrl query --->", jsonEvent.toString());
											// video_height is kept in a field so that the snapshot
											// screen receives the most recent frame height.
											video_height = jsonEvent.optLong("video_height");
											long video_width = jsonEvent.optLong("video_width");
											long total_bytes = jsonEvent.optLong("total_bytes");
											long is_p2p = jsonEvent.optLong("p2ping");
											long buffer_percent = jsonEvent.optLong("buffer_percent");
											long is_buffering = jsonEvent.optLong("buffering");
											String unit;
											// Lower-case "kB" marks a p2p stream; the number is
											// computed the same way in both cases.
											if (is_p2p > 0) {
												unit = "kB";
											} else {
												unit = "KB";
											}
											// This runs on the Timer thread once per second, so
											// each delta is bytes per second. For example, going
											// from 102400 to 204800 gives 100, shown as "100KB",
											// or "(45%)100KB" while buffering. If the counter goes
											// backwards, the tick is skipped and the old baseline
											// is kept.
											if (total_bytes >= mTotalBytes) {
												long kbps = (total_bytes - mTotalBytes) / 1024;
												this.msg = mSpeedHandler.obtainMessage();
												this.msg.obj = (is_buffering > 0 ? "(" + buffer_percent + "%)" : "")
														+ kbps + unit;
												// Recording is enabled only once data is flowing and
												// the stream has reported both frame dimensions.
												if (kbps > 0 && video_height > 0 && video_width > 0) {
													checkBoxRecordHandler.sendMessage(checkBoxRecordHandler.obtainMessage(1));
												}
												mSpeedHandler.sendMessage(this.msg);
												// A second with fewer than 1536 new bytes counts
												// toward a stall, and any second at or above that
												// resets the count. After 60 slow ticks in a row,
												// about a minute, the failure layout is shown.
												if (total_bytes - mTotalBytes >= 1536.0) {
													playCount = 0;
												} else {
													playCount++;
												}
												if (playCount >= 60) {
													showTestToast(false, "play video failed");
													playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler.obtainMessage(-1));
												}
												mTotalBytes = total_bytes;
												MLog.e("playCount--->", String.valueOf(playCount));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}, 20, 1000);
						// System info is fetched once per activity instance, 5 s after the first
						// successful play. Local devices never fetch it here.
						if (isFristEnter && !isLocalDevOperation) {
							isFristEnter = false;
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									getSysteminfo();
								}
							}, 5000);
						}
						getExswState();
					}
				} else {
					dismissProgressDialog();
					mPlayStopFlag = true;
					isChangeSharpness = false;
					// An invalid password closes this screen and forces the device list to
					// refresh.
					if ("accounts.pass.invalid".equals(ret_play.result)) {
						createAlert(MResource.getStringValueByName(McldActivityPlay.this, "mcs_device")
								+ MResource.getStringValueByName(McldActivityPlay.this, "mcs_invalid_password"),
								new OnSingleDialogListener() {
									@Override
									public void dialogClick() {
										mApp.mDevListForceRefresh = true;
										EventBus.getDefault().post(new SubEvent(), "onRefreshView");
										finish();
									}
								});
					} else {
						// what 0 shows the offline layout. Other failures use what -1, except
						// err.network, which uses what 1.
						if ("accounts.user.offline".equals(ret_play.result)) {
							playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler.obtainMessage(0));
						} else {
							// For err.network, handling stops here after the network-failure
							// layout is requested, and no toast follows.
							if ("err.network".equals(ret_play.result)) {
								playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler.obtainMessage(1));
								return;
							}
							playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler.obtainMessage(-1));
						}
						if ((!mApp.isTroubleShoot) && mStyleVimtag) {
							isNetError = false;
							if (ret_play.result.equals("err.timeout") && !TextUtils.isEmpty(AgentUtils.f_log)) {
								mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
								mRelativeLayoutDiagnosisLayout.bringToFront();
								return;
							}
							if (ret_play.result.equals("err.network")) {
								isNetError = true;
								mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
								mRelativeLayoutDiagnosisLayout.bringToFront();
								return;
							}
						}
						showToast(ErrorCode.getErrorInfo(McldActivityPlay.this, ret_play.result));
					}
				}
			}
		};
		runnable = new Runnable() {
			@Override
			public void run() {
				playVideo();
			}
		};
		mFinishRunnable = new Runnable() {
			@Override
			public void run() {
				// Setting mChannelIdPlay to zero also makes the stats timer cancel itself.
				if (mMediaEngine != null) {
					mMediaEngine.channelDestroy(mChannelIdPlay);
					mChannelIdPlay = 0;
					pushTalkDisable();
				}
				// Playback restarts only when the device for mSerialNumber is in the matching list
				// with status "online". Otherwise the failure layout stays.
				if (isLocalDevOperation) {
					for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
						if (TextUtils.equals(mSerialNumber, mApp.mLocalDevList.get(i).sn)) {
							mcld_dev dev = mApp.mLocalDevList.get(i);
							if (dev.status.equals("online")) {
								displayProgressDialog();
								playVideo();
								return;
							}
						}
					}
				} else {
					for (int i = 0; i < mApp.mdevslist.size(); i++) {
						if (TextUtils.equals(mSerialNumber, mApp.mdevslist.get(i).sn)) {
							mcld_dev dev = mApp.mdevslist.get(i);
							if (dev.status.equals("online")) {
								displayProgressDialog();
								playVideo();
								return;
							}
						}
					}
				}

			}
		};
		/* CameraSettings */
		mOnCamSettingsClickListener = new McurisePopupWindow.OnCamSettingsClickListener() {
			@Override
			public void onCamSettingsClick(mcld_ctx_cam_set ctx_cam_set) {
				ctx_cam_set.sn = mSerialNumber;
				ctx_cam_set.handler = mAgentCamSetHandler;
				ctx_cam_set.resolute = resolute;
				if (isLocalDevOperation) {
					mAgent_Local.mIsLocalDev = true;
					mAgent_Local.cam_set(ctx_cam_set);
				} else {
					mApp.mAgent.cam_set(ctx_cam_set);
				}
				// The backup takes the requested day/night mode before the device has confirmed
				// it.
				ctx_cam_get_backup.day_night = ctx_cam_set.day_night;
			}

			@Override
			public void onCamResettingsClick(mcld_ctx_cam_set ctx_cam_set) {
				displayProgressDialog();
				ctx_cam_set.sn = mSerialNumber;
				ctx_cam_set.handler = mAgentCamResetHandler;
				ctx_cam_set.resolute = resolute;
				if (isLocalDevOperation) {
					mAgent_Local.mIsLocalDev = true;
					mAgent_Local.cam_set(ctx_cam_set);
				} else {
					mApp.mAgent.cam_set(ctx_cam_set);
				}
			}

			@Override
			public void onRatioClick() {
				displayProgressDialog();
				playVideo();
			}

			@Override
			public void onCloseClick() {
				mcurisePopupWindow.dismiss();
			}
		};
		mAgentDevinfoHandler = new AgentHandler() {
			public void handleMsg(Message msg) {
			if(checkActivityIsRun()){
				mcld_ret_dev_info_get ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
				dismissProgressDialog();
				if (ret_dev_info_get.result != null) {
					MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
					showToast(ErrorCode.getErrorInfo(McldActivityPlay.this, ret_dev_info_get.result));
				} else {
					// Only when isGetInfo is set does this reply change the resolution and restart
					// playback. The time zone part always runs.
					if (isGetInfo) {
						// The pixel value is stored per device under the serial plus "_pixel",
						// even when it is empty.
						SharedPrefsUtils.setParam(mApp, ret_dev_info_get.sn + "_pixel", ret_dev_info_get.pixel);
						if (!TextUtils.isEmpty(ret_dev_info_get.pixel)) {
							mPlayPixel = ret_dev_info_get.pixel;
						} else {
							mPlayPixel = "HD720p";
						}

						// isDisPlayString replaces the raw pixel value with the localized label.
						if(isDisPlayString){
					mPlayPixel = MResource.getStringValueByName(McldActivityPlay.this, "mcs_high_clear");
						}
						if (mStyleVimtag) {
							mInitSharpnessTextView();
						}
						playVideo();
					}
					TimeZone zone = TimeZone.getDefault();
					timezone = ret_dev_info_get.timeZone;
					// zoneStr is the phone's offset in hours, plus 1 during daylight time:
					// 28800000 ms gives 8.0 and 19800000 ms gives 5.5. It and the device's
					// timeZone are left in fields for checkTimeZone.
					zoneStr = zone.getRawOffset() / 3600000.0d;
					if (mDev != null) {
						mDev.dome = ret_dev_info_get.dome;
					}
					if (zone.inDaylightTime(new Date())) {
						zoneStr = zoneStr + 1;
					}
					checkTimeZone();
				}
			}
			}
		};
		mRunnableMenuHide = new Runnable() {
			@Override
			public void run() {
				mRelativeLayoutMenu.setVisibility(View.GONE);
				if (layout_cloudstorage_try != null) {
					layout_cloudstorage_try.setVisibility(View.GONE);
				}

				mReLayoutSets.setVisibility(View.GONE);
				mLayoutSharpness.setVisibility(View.GONE);
				mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
				mDownloadTipLayout.setVisibility(View.GONE);

				if (mCheckBoxSwitcher != null) {
					mCheckBoxSwitcher.setVisibility(View.INVISIBLE);
				}
				if (mStyleVimtag) {
					mLayoutVoice.setVisibility(View.GONE);
				}
				mHandler.removeCallbacks(mRunnableMenuHide);
			}
		};
		mOnTouchListenerLayout = new View.OnTouchListener() {
			double mScaleCurrent = 1;
			double mScaleInit = 1;
			double mDistInit = 0;
			double mDistPrev = 0;
			double height = 0;
			boolean mIsZoomMove = false;
			boolean mIsMove = false;
			int status = 0;
			boolean isMoveY = false;
			long oldData = 0;

			private float mStartX = 0;
			private float mStartY = 0;
			private float mStartMoveX = -1;
			private float mStartMoveY = -1;

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				float lastX = 0;
				float lastY = 0;

				// getAction() is not masked, so pointer down and up events for a second finger
				// match no case. Only the check after the switch reacts to them.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDistInit = 0;
					mDistPrev = 0;
					mIsZoomMove = false;
					mIsMove = false;
					mStartX = event.getRawX();
					mStartY = event.getRawY();
					mStartMoveX = mStartX;
					mStartMoveY = mStartY;
					break;
				case MotionEvent.ACTION_UP:
					// A pinch or an accepted pan has already handled this gesture, so the release
					// neither changes the menu nor moves the camera.
					if (mIsZoomMove || mIsMove) {
						break;
					}
					lastX = event.getRawX();
					lastY = event.getRawY();

					float firstCurrentSpan = Math.abs(lastX - mStartX);
					float secondCurrentSpan = Math.abs(lastY - mStartY);

					// A release within 10 px of the press on both axes counts as a tap. Two taps
					// less than 500 ms apart switch zoom between 1 and 2. Any other tap shows or
					// hides the menu.
					if (firstCurrentSpan < 10 && secondCurrentSpan < 10) {
						long newData = System.currentTimeMillis();
						if (newData - oldData < 500) {
							/* double tap toggles zoom */
							mScaleCurrent = mScaleCurrent > 1 ? 1 : 2;

							mMediaEngine.channelCtrl(mChannelIdPlay, "render.zoom",
									"{ZoomValue:" + String.valueOf(mScaleCurrent) + "}");
							mScaleInit = mScaleCurrent;
							mDistInit = 0;
							mDistPrev = 0;

						} else {

							// oldData is updated only here and not after a double tap. A further
							// tap still within 500 ms of the stored tap therefore switches zoom
							// again.
							oldData = newData;
							if (mRelativeLayoutMenu.getVisibility() == View.GONE) {

								if (!mStyleLux) {
									mReLayoutSets.setVisibility(View.VISIBLE);
									mLayoutSharpness.setVisibility(View.VISIBLE);
									if (mCheckBoxSwitcher != null) {
										mCheckBoxSwitcher.setVisibility(View.VISIBLE);
									}
									if (mLayoutVideoTimer != null) {
										if (isRecording) {
											mLayoutVideoTimer.setVisibility(View.VISIBLE);
										}
									}
									if (mStyleVimtag) {
										mLayoutVoice.setVisibility(View.VISIBLE);
										if (mCheckBoxMic.isChecked()) {
											button_talk_tip_layout.setVisibility(View.VISIBLE);
										}
									}
								}
	                             if(mcurisePopupWindow != null && mcurisePopupWindow.isShowing() || ubxPopupWindow != null && ubxPopupWindow.isShowing()){

	                             }else{
									mRelativeLayoutMenu.setVisibility(View.VISIBLE);
									if (layout_cloudstorage_try != null) {
										layout_cloudstorage_try.setVisibility(View.GONE);
									}
	                             }
							} else {

								mRelativeLayoutMenu.setVisibility(View.GONE);
								if (layout_cloudstorage_try != null) {
									layout_cloudstorage_try.setVisibility(View.GONE);
								}
								mReLayoutSets.setVisibility(View.GONE);
								mLayoutSharpness.setVisibility(View.GONE);
								mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
								mDownloadTipLayout.setVisibility(View.GONE);
								if (mCheckBoxSwitcher != null) {
									mCheckBoxSwitcher.setVisibility(View.INVISIBLE);
								}
								if (mLayoutVideoTimer != null) {

									mLayoutVideoTimer.setVisibility(View.INVISIBLE);
								}
								if (mStyleVimtag) {
									mLayoutVoice.setVisibility(View.GONE);
									button_talk_tip_layout.setVisibility(View.GONE);
								}
							}
						}
					} else {
						// This condition reduces to isMoveY with status other than -1. When it
						// holds, a zoomed view that can pan vertically uses up the swipe instead
						// of moving the camera.
						if (isMoveY && !(isMoveY && status == -1)) {
							if (mScaleCurrent != 1) {
								break;
							}
						}
						float tmpStepX = lastX - mStartX;
						float tmpStepY = lastY - mStartY;
						int w = 0;
						int h = 0;
						// Only the dominant axis is sent, and the other step stays 0. The
						// horizontal sign is flipped, so dragging right gives a negative X step
						// and dragging left gives a positive one.
						if (Math.abs(tmpStepX) > Math.abs(tmpStepY)) {
							w = (int) -tmpStepX;
						} else {
							h = (int) tmpStepY;
						}
						Integer width = mRelativeLayout.getWidth();
						Integer height = mRelativeLayout.getHeight();
						// w * 50 / width is worked out in int arithmetic before it becomes a
						// double, so x is always whole. For example, w = 300 on a 1080 px wide
						// view gives 15000 / 1080 = 13, and mStepX = (int)(3.11 * 13 / 1) = 40.
						// The y value divides by a double instead: h = 200 on a 600 px high view
						// gives 9.375, so mStepY = (int)(1.6 * 9.375) = 15.
						double x = w * 50 / width;
						double y = h * 28.125 / height;

						/* swipe distance to ptz steps */
						int mStepX = (int) (3.11 * x / mScaleCurrent);
						int mStepY = (int) (1.6 * y / mScaleCurrent);
						stepXTest = mStepX;
						stepYTest = mStepY;
						// At scale 1, mScaleCurrent <= 1 holds, so every swipe is sent to the
						// camera.
						if (isMoveY || mStepY != 0 || (status == -1 || mScaleCurrent <= 1)) {
							ptzcontrol(mStepX, mStepY);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					Point point = DisplayUtils.getScreenResolution(activity);
					if (event.getPointerCount() == 2) {
						mIsZoomMove = true;
						float x = event.getX(0) - event.getX(1);
						float y = event.getY(0) - event.getY(1);
						float mDist = (float) Math.sqrt(x * x + y * y);

						// The first two-finger move only records the starting spread. Later moves
						// are ignored until the spread differs by at least 40 px from the start
						// and by more than 20 px from the last applied value, so small finger
						// jitter does not change the zoom.
						if (mDistInit == 0) {
							mDistInit = mDist;
							mDistPrev = mDist;
						} else {
							if (Math.abs(mDist - mDistInit) < 40) {
								break;
							}
							if (Math.abs(mDist - mDistPrev) <= 20) {
								break;
							}
							mDistPrev = mDist;

							// Scale is relative to the scale at the start of the pinch and is
							// clamped to 1..4. For example, a start spread of 200 px, a current
							// spread of 300 px and mScaleInit 1.5 give 2.25.
							double mTemp = mDist / mDistInit;
							mTemp *= mScaleInit;

							if (mScaleInit > 1) {
								if (mTemp < 1)
									mTemp = 1;
							} else if (mScaleInit < 1) {
								if (mTemp > 1)
									mTemp = 1;
							}
							if (mTemp > 4) {
								mTemp = 4;
							}
							if (mTemp < 1) {
								mTemp = 1;
							}
							if (mTemp != mScaleCurrent) {
								mScaleCurrent = mTemp;
								int width;
								width = point.x;

								// This height is the listener's own field, not a view height;
								// ACTION_UP declares a local height that shadows it. It is screen
								// width × 0.5625 × scale, so 1080 × 0.5625 × 2 = 1215. The pan
								// branch compares it with the layout height to decide whether
								// moveY is sent.
								height = width * 0.5625 * mScaleCurrent;
								MLog.i("mScaleCurrent", mScaleCurrent + "");
								mMediaEngine.channelCtrl(mChannelIdPlay, "render.zoom",
										"{ZoomValue:" + String.valueOf(mScaleCurrent) + "}");
							}
						}
					} else {
						// Panning only happens while zoomed and outside a pinch. Offsets are
						// fractions of screen width, or of the computed height, divided by scale:
						// a 108 px drag on a 1080 px screen at scale 2 sends moveX 0.05. The start
						// point moves forward after each send, so each offset is relative to the
						// previous move.
						if (mScaleCurrent > 1 && !mIsZoomMove && event.getRawX() != mStartMoveX) {
							isMoveY = screenOrientation == Configuration.ORIENTATION_LANDSCAPE
									|| height > mRelativeLayout.getHeight();
							MediaEngineEvent mediaEngineEvent = mMediaEngine.channelCtrl(mChannelIdPlay, "render.zoom",
									"{ZoomValue:" + String.valueOf(mScaleCurrent) + ",moveX:"
											+ (((event.getRawX() - mStartMoveX) / point.x) / mScaleCurrent) + ","
											+ (isMoveY ? "moveY:"
													+ (((event.getRawY() - mStartMoveY) / height) / mScaleCurrent) + "," : "")
											+ "screenOrientation:"
											+ (screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0)
											+ "}");
							if (mediaEngineEvent != null) {
								status = mediaEngineEvent.status;
								// Status 0 from the engine marks the gesture as a pan, so
								// ACTION_UP treats it as neither a tap nor a swipe.
								if (status == 0) {
									mIsMove = true;
								}
							}
							mStartMoveX = event.getRawX();
							mStartMoveY = event.getRawY();
						}
					}
					break;
				}
				// When a finger lifts, the current scale becomes the base for the next pinch and
				// the spread is measured again from scratch.
				if ((event.getAction() & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
					mScaleInit = mScaleCurrent;
					mDistInit = 0;
					mDistPrev = 0;
				}
				// Returning false leaves the event to the view's own handling. Later events of the
				// same gesture arrive only if that handling consumes the down event.
				return false;
			}
		};
		mSettingOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == mImageviewSetting) {
					refreshFrontSetting();

				}
			}
		};
		isShowRecTip = false;
		mOnTouchListenerPushTalk = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MLog.i("PushTalk touch action:" + event.getAction());
				// Only the "talk" model reacts to presses. Other models consume the touch without
				// acting on it.
				if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
					if (!"talk".equals(model)) {
						return true;
					}
					mPushTalkOn = true;
					if (mStyleVimtag) {
						button_talk_tip.setText(MResource.getStringIdByName(McldActivityPlay.this,
								"mcs_release_stop_talk"));
						button_talk_tip.setVisibility(View.GONE);
						progress_talk_tip.setVisibility(View.VISIBLE);
					} else {
						mButtonPushTalk
								.setText(MResource.getStringIdByName(McldActivityPlay.this, "mcs_release_stop_talk"));
					}
					if (!mStyleVimtag) {
						mButtonPushTalk.setBackgroundColor(0x60000000);
					}

					// A press mutes the camera speaker immediately. The mic is unmuted 600 ms
					// later by mRunnableAudioSwitch.
					String jsonParams = "{value:1}";
					mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute", jsonParams);
					talk_start_time = System.currentTimeMillis();
					updateMicVolume();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mPushTalkOn = false;
					if (mStyleVimtag) {
						if ("phone".equals(model)) {
							button_talk_tip.setVisibility(View.GONE);
							progress_talk_tip.setVisibility(View.GONE);
							mCheckBoxMic.setChecked(false);
						} else {
							button_talk_tip
									.setText(MResource.getStringIdByName(McldActivityPlay.this, "mcs_press_talk"));
							button_talk_tip.setVisibility(View.VISIBLE);
							progress_talk_tip.setVisibility(View.GONE);
						}
					} else {
						mButtonPushTalk.setText(
								MResource.getStringIdByName(McldActivityPlay.this, "mcs_press_start_talk"));
					}
					if (!mStyleVimtag) {
						mButtonPushTalk.setBackgroundColor(0x20000000);
					}

					// A release mutes the mic at once, and the speaker comes back 600 ms later if
					// it was on. A hold of 500 ms or less unchecks the mic box, which ends the
					// talk session.
					String jsonParams = "{value:1}";
					mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
					if ((System.currentTimeMillis() - talk_start_time) <= 500) {
						mCheckBoxMic.setChecked(false);
					}
					mMediaEngine.channelCtrl(mChannelIdPlay, "mic.volume", "{value:" + 0 + "}");
					if (mMicVolumeTimer != null) {
						mMicVolumeTimer.cancel();
					}
				} else {
					// Moves and other actions are consumed without scheduling the audio switch.
					return true;
				}

				// A new post does not cancel an earlier one. Each run reads mPushTalkOn at that
				// moment, so after a quick press and release both runs unmute the speaker.
				mHandler.postDelayed(mRunnableAudioSwitch, 600);
				return true;
			}
		};
		/* CheckBox */
		mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			mcld_ctx_record ctx_record = new mcld_ctx_record();

			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				mHandler.removeCallbacks(mRunnableMenuHide);
				ctx_record.sn = mSerialNumber;
				ctx_record.handler = mAgentRecordHandler;

				if (v == mCheckBoxSpeaker) {
					// The choice is saved in app params and read when the next play channel is
					// built. Mute is the inverse, so turning the speaker on sends 0.
					mSpeakerOn = isChecked;
					mApp.SetParam("speaker", mSpeakerOn);
					String jsonParams = "{value:" + (!mSpeakerOn ? 1 : 0) + "}";
					mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute", jsonParams);
				} else if (v == mCheckBoxMic) {
					mMicOn = isChecked;
					if (mMicOn) {
						if (mStyleVimtag) {
							mCheckBoxMic.setVisibility(View.GONE);

							micphone_progress.setVisibility(View.VISIBLE);
						}
						if (mStyleMipc || mStyleBosma) {
							mCheckBoxMic.setVisibility(View.GONE);
							findViewById(MResource.getViewIdByName(McldActivityPlay.this, "micphone_btn"))
									.setVisibility(View.VISIBLE);
							findViewById(MResource.getViewIdByName(McldActivityPlay.this, "micphone_btn"))
									.setOnTouchListener(mOnTouchListenerPushTalk);
						}

						// The call is posted rather than made directly, so pushTalkEnable runs
						// after this change callback returns.
						mHandler.postDelayed(mRunnablePushTalk, 0);
					} else {
						mButtonPushTalk.setVisibility(View.GONE);
						if (mStyleVimtag) {
							button_talk_tip_layout.setVisibility(View.GONE);
						}
						if (mStyleMipc || mStyleBosma) {
							findViewById(MResource.getViewIdByName(McldActivityPlay.this, "micphone_btn"))
									.setVisibility(View.GONE);
							mCheckBoxMic.setVisibility(View.VISIBLE);
						}
						pushTalkDisable();
					}
				} else if (v == mCheckBoxRecord) {
				    // For non-Vimtag styles the download tip appears at most once per activity
				    // instance.
				    if((!isShowRecTip)&&(!mStyleVimtag)){
				        mDownloadTipLayout.setVisibility(View.VISIBLE);
				        isShowRecTip = true;
				    }
					if (isChecked) {
						isRecording = true;
						mLayoutVideoTimer.setVisibility(View.VISIBLE);
						mRecordTimerText.setText("00:00:00");
						// The ticker reschedules itself on the next whole second of uptime: now =
						// 12345 ms gives next = 13000. The elapsed text is measured in wall-clock
						// time from startTime.
						stepTimeHandler = new Handler();
						startTime = System.currentTimeMillis();
						mTicker = new Runnable() {
							public void run() {
								String content = showTimeCount(System.currentTimeMillis() - startTime);
								mRecordTimerText.setText(content);
								long now = SystemClock.uptimeMillis();
								long next = now + (1000 - now % 1000);
								stepTimeHandler.postAtTime(mTicker, next);
							}
						};
						mTicker.run();
					} else {
						isRecording = false;
						mLayoutVideoTimer.setVisibility(View.INVISIBLE);
						stepTimeHandler.removeCallbacks(mTicker);
					}

					/* Local record */
					if (isChecked) {
						// Without a play result there is no url to record from. The timer and
						// isRecording set above are left as they are.
						if (mcld_ret_play_msg == null) {
							return;
						}
						localVideo = new McldLocalVideo();
						mImageToken = "p2_" + createRandomString(12);
						mTokenString = "LocalVideo";

						localVideo.nickName = nickName;
						localVideo.serialNumber = mSerialNumber;
						localVideo.picAddress = mImageToken;
						localVideo.videoAddress = mTokenString;
						// The path joins the fixed token and the random image token, giving a file
						// named LocalVideop2_ followed by 12 characters and .mp4. picAddress holds
						// the same image token.
						localDirectPath = storageDirectory + File.separator + mTokenString + mImageToken + ".mp4";

						String jsonParams = "{" + "pic:{position:'fit'}," + "src:[{url:'" + mcld_ret_play_msg.url + "'}], "
								+ "dst:[{url:'file://" + localDirectPath + "'," + "thread:'istream'}],"
								+ " trans:[{flow_ctrl:'delay', thread:'istream'}]," + "thread:'istream',"
								+ " delay:{buf:{min:" + mApp.GetParam("butter_time") + "}},"
								+ " speaker:" + mApp.GetParam("speaker") + "}";

						// Only one local record channel is kept; any leftover one is destroyed
						// first.
						if (mChannelIdLocalRecord > 0) {
							mMediaEngine.channelDestroy(mChannelIdLocalRecord);
						}
						/* Duration */
						LocalRecordStartTime = System.currentTimeMillis();
						// date is whole seconds since the epoch. duration, set on stop, is in
						// milliseconds, so 12.5 s is stored as "12500".
						localVideo.date = String.valueOf(LocalRecordStartTime / 1000);
						mChannelIdLocalRecord = mMediaEngine.channelCreate(McldActivityPlay.this, jsonParams);
						mRecordOn = isChecked;
						if (mStyleVimtag) {
							mLocalVideoUtils.savePictureToLocal(localVideo, mThumbnail, new LocalVideoUtils.CallBack_Img() {
								@Override
								public void callback(Bitmap bitmap) {
									if(checkActivityIsRun()){
									tip_img.setImageBitmap(bitmap);
									}
								}
							});
						}

					} else {
					    if(mStyleVimtag){
						mDownloadTipLayout.setVisibility(View.VISIBLE);
					    }else{
						mDownloadTipLayout.setVisibility(View.GONE);
					    }
						/* Duration */
						LocalRecordEndTime = System.currentTimeMillis();
						mDuration = String.valueOf(LocalRecordEndTime - LocalRecordStartTime);
						if (localVideo != null) {
							localVideo.duration = mDuration;
							/* save database */
							mLocalVideoUtils.saveVideo(localVideo);
							if (!mStyleVimtag) {
								mLocalVideoUtils.savePictureToLocal(localVideo, mThumbnail, null);
							}
						}
						if (mChannelIdLocalRecord > 0) {
							mMediaEngine.channelDestroy(mChannelIdLocalRecord);
							mChannelIdLocalRecord = 0;
						}
						mRecordOn = isChecked;
					}
				}
				// The new switch state is sent to the device, and exswSetHandler flips the box
				// back if the device rejects it.
				if (v == mCheckBoxSwitcher) {
					if (isChecked) {
						mcld_ctx_exsw_set ctx_exsw_set = new mcld_ctx_exsw_set();
						ctx_exsw_set.enable = 1;
						ctx_exsw_set.handler = exswSetHandler;
						ctx_exsw_set.sn = mSerialNumber;
						if (isLocalDevOperation) {
							mAgent_Local.mIsLocalDev = true;
							mAgent_Local.exsw_set(ctx_exsw_set);
						} else {
							mApp.mAgent.exsw_set(ctx_exsw_set);
						}
					} else {
						mcld_ctx_exsw_set ctx_exsw_set = new mcld_ctx_exsw_set();
						ctx_exsw_set.enable = 0;
						ctx_exsw_set.handler = exswSetHandler;
						ctx_exsw_set.sn = mSerialNumber;
						if (isLocalDevOperation) {
							mAgent_Local.mIsLocalDev = true;
							mAgent_Local.exsw_set(ctx_exsw_set);
						} else {
							mApp.mAgent.exsw_set(ctx_exsw_set);
						}
					}
				}
			}
		};
		mVoiceChangeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// keep the volume bar in sync with external volume changes
				if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction()) && !isScool) {
					// The stream value falls back to 0 when the extra is missing.
					int index = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
					verticalSeekBar.setProgress(index);
				}
			}
		};
		s_ratio = 0;
		mSettingMainOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == mSettings_main) {
					if (mApp.settings.method != null && mApp.settings.method.equals("pv")) {
						// The web settings page opens when sc_web is empty or contains "setting"
						// or "all", and web_version_code is "2". Otherwise the native manage
						// screen opens.
						if ((TextUtils.isEmpty(AgentUtils.sc_web) || AgentUtils.sc_web.contains(
								"setting") || AgentUtils.sc_web.contains("all"))
								&& "2".equals(SharedPrefsUtils.getParam(getApplication(),
										"web_version_code"))) {
							String f_view = (String) SharedPrefsUtils.getParam(getApplication(),
									"getserver_f_view");
							String html_url = "";
							// Any other view mode leaves html_url empty.
							if ("list".equals(f_view) || "listgrid".equals(f_view)) {
								html_url = "htmlName=set_main_page.html";

							} else if ("grid".equals(f_view) || "gridlist".equals(f_view)) {
								html_url = "htmlName=set_new_main_page.html";

							}

							startActivity(createIntent(McldActivityManageWeb.class).putExtra("SerialNumber", mSerialNumber)
									.putExtra("html_url", html_url).putExtra("isManage", true)
									.putExtra("isLocalDevOperation", isLocalDevOperation)
									.putExtra("status", ""));
						} else {
							Intent intents = new Intent(McldActivityPlay.this, McldActivityManage.class);
							intents.putExtra("SerialNumber", mSerialNumber).putExtra("FirmwareVersion", mFirmwareVersion)
									.putExtra("s_ratio", s_ratio)
									.putExtra("isLocalDevOperation", isLocalDevOperation);
							intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intents);
						}
						if (mStyleVimtag) {
							finish();
						}
					} else {
						// Outside "pv", nothing opens until mDev is known.
						if (mDev != null) {
							String param = (String) SharedPrefsUtils.getParam(getApplication(),
									"web_version_code");
							if ((TextUtils.isEmpty(AgentUtils.sc_web) || AgentUtils.sc_web.contains(
									"setting") || AgentUtils.sc_web.contains("all"))
									&& "2".equals(SharedPrefsUtils.getParam(getApplication(),
											"web_version_code"))) {
								String f_view = (String) SharedPrefsUtils.getParam(getApplication(), "getserver_f_view");
								String html_url = "";
								if ("list".equals(f_view) || "listgrid".equals(f_view)) {
									html_url = "htmlName=set_main_page.html";

								} else if ("grid".equals(f_view) || "gridlist".equals(f_view)) {
									html_url = "htmlName=set_new_main_page.html";

								}
								startActivity(createIntent(McldActivityManageWeb.class).putExtra("SerialNumber", mDev.sn)
										.putExtra("html_url", html_url).putExtra("isManage", true)
										.putExtra("isLocalDevOperation", isLocalDevOperation)
										.putExtra("status", mDev.status));
							} else {
								Intent intents = new Intent(McldActivityPlay.this, McldActivityManage.class);
								intents.putExtra("SerialNumber", mDev.sn).putExtra("FirmwareVersion", mDev.ver)
										.putExtra("s_ratio", s_ratio).putExtra("isLocalDevOperation", isLocalDevOperation);
								intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intents);
							}
						}
					}
				}
			}
		};
	}
}
