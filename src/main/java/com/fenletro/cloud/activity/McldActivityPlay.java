/*
 * Shows the live stream of one camera and drives the controls around it: PTZ by swipe, pinch and
 * double-tap zoom, snapshots, push-to-talk, local recording to an mp4, stream quality, volume,
 * cruise points and the settings pop-ups. The constructor only builds the Handlers, Runnables and
 * listeners. onCreate reads the style flags and intent extras and picks a layout; initView creates
 * the MediaEngine and, if the engine accepts its licence key, initBehindLicence looks up and wires
 * the views. onStart calls playVideo, which asks either the per-device local agent or mApp.mAgent
 * for a play URL; mAgentPlayHandler turns that URL into a MediaEngine channel and starts a
 * one-second statistics poll that feeds mSpeedHandler. The play, talk and local-record channel ids
 * are shared by all of this code, with 0 meaning no channel, and stopVideo runs before each new
 * play channel and again in onPause and onDestroy.
 */
package com.fenletro.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.mcld.mcld_cls_curise_point;
import com.fenletro.cloud.bean.mcld.mcld_cls_wifi;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.broadcast.MmqReceiver;
import com.fenletro.cloud.custom.view.BatteryView;
import com.fenletro.cloud.custom.view.MicProgressView;
import com.fenletro.cloud.custom.view.VerticalSeekBar;
import com.fenletro.cloud.custom.view.popup.McurisePopupWindow;
import com.fenletro.cloud.custom.view.popup.UbixuanPopupWindow;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.media.MediaEngine;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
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
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_cloud;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret_exsw_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ret_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ret_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_stock_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_get;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.cloud.custom.qrcode.view.DisplayUtils;
import com.fenletro.cloud.utils.NetCheckThread;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import com.fenletro.cloud.bean.mcld.mcld_ctx_stock_get;
import com.fenletro.cloud.custom.Constants;
import android.content.ComponentName;
import android.net.Uri;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.utils.Utils;
import android.graphics.drawable.Drawable;
import com.fenletro.cloud.bean.PlayInfo;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exsw_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_exsw_get;
import org.simple.eventbus.Subscriber;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ubx_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ctx_snapshot_get;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_get;
import java.util.HashMap;

/**
 * Implementing the SeekBar listener lets this activity itself be registered as the change listener
 * of a SeekBar.
 *
 * 播放界面
 *
 * 视频播放界面
 *
 * Live view screen for one device, chosen by mSerialNumber. The style flags (mStyleVimtag,
 * mStyleLux and others) decide which layout variant's views are looked up and wired, so many view
 * fields stay null under some styles.
 *
 * Live view for a single camera, selected by mSerialNumber. It handles PTZ, snapshots,
 * push-to-talk, recording stop, stream sharpness and volume.
 */
public class McldActivityPlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {
	/**
	 * mRelativeLayout is the video area (linearlayout_total): it gets the swipe and zoom touch
	 * listener and anchors both settings pop-ups. The other views are menu panels that the show
	 * and hide runnables toggle together.
	 */
	private View mRelativeLayout,mLayoutVoice,mLayoutSharpness,mLayoutSharpnessSet,mLayoutVideoTimer;
	private View mReLayoutSets;// 视频参数布局
	private Button audioDecButton;
	private Button audiaoIncButton;

	private TextView mSharpnessText;// 流畅
	private TextView mSharpnessText2;// 标清
	private TextView mSharpnessText3;// 高清
	private TextView mSharpnessText4;// 高清
	private TextView mSharpnessCurrent;//品质
	/**
	 * The style flags are Boolean objects. The constructor sets each one to false before onCreate
	 * reads the mcs_style_* string resources, so they are not null when the handlers unbox them.
	 */
	private Boolean mStyleLux;
	private Boolean mStyleEbit;
	private Boolean mStyleBosma;
	private Boolean mStyleVimtag;
	private Boolean mStyleAnyLook;

	private Boolean mStyleMipc;
	private Boolean mStyleOtherBoolean;

	/**
	 * Last Wi-Fi signal quality reported by the device, or 0 when no connected entry was found.
	 * mWifiQualityView turns it into one of five icons.
	 */
	private int mQuality;
	/**
	 * True until the first successful play channel. That play schedules the upgrade check 5 s
	 * later, so later replays (after a quality change or a retry) do not schedule it again.
	 */
	private Boolean isFristEnter;

	private TextView mRecordTimerText;// Text 视频录制时间
	/**
	 * Mirrors the app's "fullscreen" parameter. It only picks the render position passed to the
	 * engine: "fit" when true and "center" when false.
	 */
	private boolean iFullScreen = false;// 判断是否是全屏状态
	private ImageView full_screen_page;//全屏按钮
	/**
	 * Video height in pixels, taken from the engine's statistics query. It starts at 720 from the
	 * constructor and is passed to the snapshot screen.
	 */
	private long video_height;
	private ImageView mImageViewWifiStatus;//WIFI连接图标
	private ImageView mImageViewRecordStatus;//录制按钮
	private ImageView mImageViewRed;//录制按钮小红点
	private ImageView mImageWifiQuality;//WIFI强度等级图标
	/**
	 * The snapshot icon and its spinner swap visibility while a snapshot request is pending;
	 * mHandleSnapshotGet swaps them back.
	 */
	private BatteryView mBatteryView; // 电池图标
	private View mImageViewSnapshot;
	private View mProgressBarSnopShot;
	
	private TextView mPM25TextView;
	private TextView mPlaySpeedTextView;//播放速度
	private View mImageviewSetting;//APP 设置
	private View mImageviewCld;//云存储
	private View mMessage;
	/**
	 * mPlaySpeedTimer runs the play statistics poll and mMicVolumeTimer runs the mic level poll.
	 * Each is replaced with a new Timer when its poll starts, because a cancelled Timer cannot
	 * take new tasks.
	 */
	private Timer mPlaySpeedTimer ;
	private Timer mMicVolumeTimer ;
	/**
	 * Wall-clock start of the on-screen recording timer, in ms.
	 */
	private long startTime;
	private MicProgressView progress_talk_tip;
	private View mPlaysurface;
	private View mRelativeLayoutDiagnosisLayout;//诊断布局
	private ImageView mImageViewDiagnosisClose;//诊断关闭按钮
	private Button mButtonShowSettings;
	TextView mRelativeLayoutDiagnosisPrompt;//诊断提示
	
	/*视图区域*/
	private ToggleButton muteButton; 
	private View mButtonBack; 

	private ProgressBar mProgressPtz;//右侧转动的方向滚轮
	
	private ImageView mCloseTip;//初次试用，关闭提示
	private RelativeLayout mDownloadTipLayout;//点击查看下载提示页面
	
	private ImageButton mButtonSpray;//喷水按钮
	private ImageView mShopCarImageView;//购物车按钮
	
	private View mCheckBoxSwitcherLayout;//水管按钮ll
	private CheckBox mCheckBoxSwitcher;//水管控制按钮
	private CheckBox mCheckBoxSwitherAnylook;//翻转开关
	private CheckBox mCheckBoxSpeaker;//全屏时候的扬声器按钮
	private CheckBox mCheckBoxRecord;//全屏时候的录像按钮
	private CheckBox mCheckBoxMic;//全屏时候的麦克风按钮

    private String localDirectPath;//本地文件路径

	private View frist_play_tip_layout;

	private View frist_play_tip_btn;
	private View layout_cld;
	/**
	 * Motion, door and SOS alert badges. They exist only in the vimtag layout, and
	 * updateDeviceStatus acts only when all three were found.
	 */
	View play_sos_alert,play_move_alert,play_door_alert;
	private View layout_cld_hint,micphone_progress;
	private RelativeLayout layout_cloudstorage_try;
	Button see_my_file_btn;Button btn_first_talk_close;

	private TableLayout mCamTableLayout;

	private FileUtils fileUtils;
	
	private View mRelativeLayoutMenu ;
	private View mRelativeLayoutAdd;
	
	private Button mButtonUbxUp;
	private Button mButtonUbxDown;
	
	private TextView button_talk_tip;
	private View button_talk_tip_layout;
	private View firstTalkHint;
	private ImageView mImageViewUbxSetting;
	/**
	 * Saves local recordings and their thumbnails. It is built in initBehindLicence.
	 */
	private LocalVideoUtils mLocalVideoUtils;

	
	/**
	 * Last camera settings read for the AnyLook day/night switch. The switch copies brightness,
	 * contrast, saturation, sharpness, flip and flicker from it into each cam_set, so only
	 * day_night changes.
	 */
	private mcld_ret_cam_get ctx_cam_get_backup;
	
	private SnapReceiver mSnapReceiver;//广播接收器

	/**
	 * Wall-clock bounds of the current local recording in ms. Their difference is saved as the
	 * duration.
	 */
	private long LocalRecordStartTime,LocalRecordEndTime;

	/**
	 * Agent for a local device. onCreate fetches it only when isLocalDevOperation is true, and
	 * every local call sets its mIsLocalDev flag first.
	 */
	mcld_agent mAgent_Local;
	Button play_fail_btn ;
	Button play_fail_offline_btn ;
	TextView play_fail_title ;
	View play_fail_layout ;
	ImageView tip_img;
	TextView prompt_text;

	/**
	 * Main-thread handler for the menu show/hide, audio switch, push-talk and replay runnables.
	 * onPause and onDestroy remove the replay runnables from it.
	 */
	final Handler mHandler = new Handler();
	static final int mMoveMin = 10;
	/**
	 * Static, so every instance shares it. createRandomString is static synchronized, so its calls
	 * run one at a time.
	 */
	private static Random random = new Random();
	/**
	 * Delay between device Wi-Fi status queries. The constructor sets it to 60 * 1000 = 60000 ms.
	 */
	private final int QUERY_STATUS_INTERVAL;// 获取状态间隔
	private mcld_dev mDev;
	/**
	 * Set while a quality change is in flight. updateTextView ignores taps until mAgentPlayHandler
	 * clears it, on success or on failure.
	 */
	public Boolean isChangeSharpness;
	private String iWifiStat;
	/**
	 * Label for the 720p option. It holds the device's pixel string, "HD720p" when that string is
	 * empty, or the mcs_high_clear string when resolution strings are enabled.
	 */
	public String mPlayPixel;
	private Boolean isTryIt;
	/**
	 * Cruise points from the last alarm_curise_get reply. Only their index values are copied into
	 * the pop-up's list.
	 */
	private mcld_cls_curise_point[] cls_curise_points;
	public boolean isDisPlayString =false;

	/**
	 * 本地录像保存路径
	 */
	private String storageDirectory;
	private View mSetContainer;
	private View mSettings_main;
	
	private View mSetContainer1;
	private TextView mNickName;
	
    /**
     * Static, so every instance shares the click count. SnapReceiver sets it to 1 on a repeat
     * click, and the launch thread resets it.
     */
    public static int mClickTimes = 0;//点击次数
    private AudioManager audioManager;

	/**
	 * Render position for the play channel: "fit" or "center", taken from the fullscreen parameter
	 * in initView.
	 */
	private String iPosition;
	/**
	 * Chooses the transport for every request: true sends it through mAgent_Local, false through
	 * mApp.mAgent.
	 */
	private Boolean isLocalDevOperation;
	private Button mButtonVidioTop;
	private String mDate;
	private String mDuration;
	private String mFirmwareVersion;
	private String mImageToken;
	private IntentFilter mIntentFilter;
	/**
	 * Uptime carried by the first click event of the current SnapReceiver window. 0 means no
	 * window is open.
	 */
	int mLastUpTime;
	private mcld_dev mMcldDev;
	private MmqReceiver mMmqReceiver;
	private int mSdReady;
	private String mSsid;
	private Bitmap mThumbnail;
	/**
	 * Refreshes the recording timer label. It reposts itself on stepTimeHandler every second until
	 * it is removed.
	 */
	private Runnable mTicker;
	private String mTokenString;
	boolean mUnsupportCloudstorage;
	/**
	 * Camera settings pop-up. It is created on the first successful cam_get and reused after that,
	 * and its mShowing flag is what the back key checks.
	 */
	private McurisePopupWindow mcurisePopupWindow;
	private String nickName;
	private String resolute;
	int screenOrientation;
	private Handler stepTimeHandler;
	int stepXTest;
	/**
	 * UBX pop-up. It is created on the first successful ubx_get and reused after that.
	 */
	private UbixuanPopupWindow ubxPopupWindow;
	public Handler uploadLogHandler1;
	public Handler uploadLogHandler;
	/**
	 * The same List instance the cruise pop-up holds, assigned in getCuriseinfo. setCurise adds
	 * and removes indexes on it, so the pop-up sees the changes.
	 */
	List<Integer> points;
	Handler mHandlerQuery;
	McldLocalVideo localVideo;
	/**
	 * Talk mode from the "talk_model" preference. "talk" enables press-to-talk; "phone" opens the
	 * microphone as soon as the talk channel exists.
	 */
	String model;
	/**
	 * Maximum index of the music stream, used as the volume bar's range.
	 */
	int mVoiceNumCount;
	/**
	 * stepYTest and stepXTest keep the last swipe's PTZ steps, so that mAgentptzHandler can name
	 * the direction in its toast.
	 */
	int stepYTest;
	Handler mAgentUbxModeSetHandler;
	Handler mAgentUbxFanSetHandler;
	GestureDetector.OnGestureListener mOnGestureListener;
	Handler mAgentptzubxHandler;
	View.OnTouchListener mOnTouchListenerMenu;
	Handler mAgentRecordHandler;
	/**
	 * Picks the screen the diagnosis banner opens: the network error screen after an err.network
	 * failure, and the troubleshooting screen otherwise.
	 */
	boolean isNetError;
	Handler netFailHandler;
	/**
	 * Set once the upgrade dialog has been shown. After that, the time zone check waits for the
	 * dialog's negative button.
	 */
	boolean isShowIpcUpgrade;
	long talk_start_time;
	/**
	 * The phone's UTC offset in hours (plus 1 during daylight time) and the device's reported time
	 * zone. checkTimeZone compares the two.
	 */
	double zoneStr;
	double timezone;
	/**
	 * Set by onStart when it asks for device info before playing, so that the dev-info reply also
	 * saves the pixel label and starts playback. getTimeZone sends no request of its own while it
	 * is set.
	 */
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
	/**
	 * mSpeakerOn mirrors the speaker box and mMicOn the mic box. mPushTalkOn is true while the
	 * talk button is held, and mRecordOn while a local record channel is on.
	 */
	private boolean mSpeakerOn;
	private boolean mMicOn;
	private boolean mPushTalkOn;
	private boolean mRecordOn;
	/**
	 * Set in onDestroy. Once it is true, the Wi-Fi query runnable sends no more requests.
	 */
	private boolean mIsStop;
	private boolean mIsWifiConnected;
    /**
     * 设备序列号
     */
	private String mSerialNumber;
	Handler mVboxStockHandler;
	/**
	 * MediaEngine channel ids for play, talk (pub) and local record. A value of 0 or below means
	 * no channel, and each teardown path sets the id back to 0.
	 */
	private int mChannelIdPlay = 0;
	/**
	 * mPlayStopFlag is set when play stops or fails. mPubStopFlag is set by pushTalkDisable, so
	 * the close callback can tell a requested teardown of the talk channel from a dropped one.
	 */
	private boolean mPlayStopFlag;
	private boolean mPubStopFlag;
	private int mChannelIdPub;
	final Runnable mRunnableAudioSwitch;
	Handler mAgentPushTalkHandler;
	MediaEngine.Callback mMediaEngineCallback;
	private int mAllTime;
	Handler mAgentNetGetHandler;
	private boolean mEnableVideoTop;
	Handler mSpeedHandler;
	/**
	 * The device's spv_version string, "0" until a device record supplies it. "1" selects the
	 * box-video history screen.
	 */
	private String mSpv;
	final Runnable mRunnableMenuShow;
	private mcld_cls_wifi mWifiInfo;
	/**
	 * Last play reply. Its url is the source for a local recording, and no record channel is made
	 * while this is null.
	 */
	private mcld_ret_play mcld_ret_play_msg;
	private int mChannelIdLocalRecord = 0;
	Handler playFailLayoutshowHandler;
	private Handler mStopSprayHandler;
	private VerticalSeekBar verticalSeekBar;
	private volatile int volume;
	/**
	 * True while the user drags the volume bar, so external volume broadcasts do not move the
	 * thumb under the finger.
	 */
	private volatile boolean isScool;
	private volatile boolean isStop;
	private volatile boolean isRecording;
	/**
	 * Last progress of the volume bar. It is applied to the music stream only when the drag ends.
	 */
	private volatile int mVerticalSeekBarProgress;
	Handler mAgentCamModeGetHandler;
	McurisePopupWindow.OnCurisePopupWindowClickListener mOnCurisePopupWindowClickListener;
	View.OnClickListener mSprayOnClickListener;
	UbixuanPopupWindow.OnUbxCamSettingsClickListener OnUbxSettingsClickListener;
	Handler mAgentUbxGetHandler;
	final Runnable mRunnablePushTalk;
	View.OnClickListener mUbxSettingOnClickListener;
	View.OnClickListener onUbxZMotorSettingsListener;
	View.OnClickListener onSprayCtlListener;
	View.OnClickListener mMessageOnClickListener;
	Handler mAgentCamSetHandler;
	final Runnable mRunnableStopSpray;
	final Runnable mRunnableQueryDeviceWifiStatus;
	Handler mAgentRefreshHandler;
	Handler mAgentCamGetHandler;
	Handler mAgentCamResetHandler;
	Handler mAgentSystemGetHandler;
	Handler mHandleSnapshotGet;
	View.OnClickListener mOnClickListener;
	private Handler checkBoxRecordHandler;
	Handler mAgentPlayHandler;
	Runnable runnable;
	Runnable mFinishRunnable;
	McurisePopupWindow.OnCamSettingsClickListener mOnCamSettingsClickListener;
	Handler mAgentDevinfoHandler;
	final Runnable mRunnableMenuHide;
	public View.OnTouchListener mOnTouchListenerLayout;
	View.OnClickListener mSettingOnClickListener;
	/**
	 * Set after the download tip is first shown, so styles other than vimtag show it once per
	 * screen.
	 */
	private boolean isShowRecTip;
	private View.OnTouchListener mOnTouchListenerPushTalk;
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
	private BroadcastReceiver mVoiceChangeReceiver;
	/**
	 * Passed through from the intent to the cloud storage settings screen.
	 */
	private int s_ratio;
	View.OnClickListener mSettingMainOnClickListener;

	/**
	 * Builds every callback object before onCreate runs, so they already exist when views are
	 * wired to them. A callback touches views only when a message or event reaches it, and the
	 * view fields it uses stay null under styles that never look them up.
	 */
	public McldActivityPlay() {
		QUERY_STATUS_INTERVAL = 60 * 1000;
		isChangeSharpness = false;
		mPlayPixel = "HD720P";
		isDisPlayString = false;
		// uploadLogHandler1 serves the back button and uploadLogHandler serves the back key. Both
		// drop the pending play record afterwards, whatever the upload result.
		uploadLogHandler1 = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
				if (ret.result == null || "".equals(ret.result)) {
					MLog.e("LOGUPLOAD", "McldActivityPlay.java--PLAY LOG DATA UPLOAD RESULT_SUCCESS");
				}
				// Cleared whatever the result, so a failed upload is not retried from here.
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
		// Both UBX set replies only close the progress dialog that the click opened; the result is
		// not shown.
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
		// Every callback returns false or does nothing.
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
		// Touching a menu panel cancels any pending auto-hide. Returning false lets the panel
		// handle the touch as usual.
		mOnTouchListenerMenu = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MLog.i("PushTalk touch action:" + event.getAction());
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
		// Shown when the network check thread reports code 5. It posts through this handler so the
		// toast runs on the main thread.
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
		// Lux-style menu button. It shows or hides the menu and the water switch together; when
		// the menu is INVISIBLE, nothing changes.
		onShowSettingsListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
			// A reply with no error and an empty clid shows the cloud hint. Any other reply leaves
			// the hint as it is.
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
			// On success, both device lists are asked to refresh through EventBus and the add
			// button is hidden. Only the invalid-password error is toasted; other errors end
			// silently once the dialog closes.
			public void handleMessage(Message msg) {
				mcld_ret_dev_add ret_dev_add = (mcld_ret_dev_add) msg.obj;
				MLog.e("add_result ", ret_dev_add.result);
				dismissProgressDialog();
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

				// The toast names the axis from the last swipe's steps, checking Y before X; a
				// reply with any error shows "swipe failed".
				mcld_ret_ptz_ctrl ret_ptz_ctrl = (mcld_ret_ptz_ctrl) msg.obj;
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
		// Posted from onDestroy. It re-enables the switch views and unchecks the switch;
		// unchecking fires mOnCheckedChangeListener, which sends exsw_set with enable 0.
		mCheckBoxSwitcherHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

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
				// On success with the switch now off, any pending message 0 on
				// mCheckBoxSwitcherHandler is removed. On failure the checkbox is flipped back,
				// and that setChecked fires mOnCheckedChangeListener again, which sends another
				// exsw_set with the restored state.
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
				// Runs on the main thread with the level ratio posted by the mic volume TimerTask.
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
				// Cloud details are asked for only when the stock request succeeded with at least
				// one item.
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
		// Second half of the push-to-talk switch, run 600 ms after a press or a release. While
		// talking it unmutes the mic on the talk channel; otherwise it unmutes the speaker, but
		// only if the user has it on. With the immediate mute in mOnTouchListenerPushTalk, each
		// press or release closes one side at once and opens the other only after the delay.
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
					// Success hides the diagnosis banner, which exists only in the vimtag layout.
					if ((!mApp.isTroubleShoot) && mStyleVimtag) {
						if (!TextUtils.isEmpty(AgentUtils.f_log)) {
							mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
						}
					}

					/* success */
					mChannelIdPub = mMediaEngine.channelCreate(McldActivityPlay.this,
							"{src:[{url:'mic://',type:'audio'}],dst:[{url:'" + ret_pushtalk.url + "'}]}");
					// The talk channel carries the phone microphone to the url in the reply. The
					// channel is created even when the mic box has been cleared meanwhile;
					// pushTalkDisable then destroys it at once.
					if (mChannelIdPub <= 0) {
					}
					// Still on: the talk button appears. "phone" mode unmutes the mic at once
					// (value 0), hides the button and starts the level meter instead; any other
					// mode keeps the mic muted (value 1) until a press.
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
						// The first-talk hint shows until the user closes it, which stores false
						// under is_first_talk.
						boolean isFirstTalk = (Boolean) SharedPrefsUtils.getParam(
								McldActivityPlay.this, "is_first_talk");
						if (isFirstTalk) {
							firstTalkHint.setVisibility(View.VISIBLE);
						}
					}
				} else {
					// Failure clears the mic box and tears down talk. Under vimtag with a
					// diagnosis log, err.timeout and err.network show the diagnosis banner in
					// place of the error toast.
					mCheckBoxMic.setChecked(false);
					showToast(getString(MResource.getStringIdByName(McldActivityPlay.this, "mcs_cannot_connect_micro")));
					pushTalkDisable();
					if (mStyleVimtag) {
						mCheckBoxMic.setChecked(false);
						mCheckBoxMic.setVisibility(View.VISIBLE);
						micphone_progress.setVisibility(View.GONE);
					}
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
				// Only close and license events are handled. Closing the talk channel unchecks the
				// mic unless pushTalkDisable asked for the close. Closing the play channel shows
				// the failure layout and retries through mFinishRunnable. Any other channel
				// produces an interruption toast.
				if (evt.type.equals("close")) {
					String iChlName = "" + evt.chl.id;

					if (evt.chl.id == mChannelIdPub) {
						iChlName = "pub";
						if (!mPubStopFlag) {
							MLog.e("callback", "talk break");
							mCheckBoxMic.setChecked(false);
							mCheckBoxMic.refreshDrawableState();
						}
					} else if (evt.chl.id == mChannelIdPlay) {
						iChlName = "play";
						MLog.e("callback", "play break,to replay");
						showTestToast(false, "play video failed");
						// mFinishRunnable replays 3000 ms later, but only if the device is listed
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
				// Finds the interface whose token is "ra0" (the last such entry wins) and takes
				// the quality of its connected Wi-Fi entry; with no wifi array the quality becomes
				// 0. The next query is scheduled only after a successful reply that found that
				// interface.
				if (ret_net_get.result != null) {
					showErrFromSdk(ret_net_get.result);
				} else {
					mcld_cls_network network = null;
					for (int i = 0; i < ret_net_get.networks.length; i++) {

						if (ret_net_get.networks[i].token.equals("ra0")) {
							network = ret_net_get.networks[i];
						}
					}
					if (network != null) {
						if (network.wifi != null) {
							for (mcld_cls_wifi wifi : network.wifi) {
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
						mHandlerQuery.postDelayed(mRunnableQueryDeviceWifiStatus, QUERY_STATUS_INTERVAL);
					}
				}
				}
			}
		};
		mEnableVideoTop = false;
		mSpeedHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Fed once a second by the play statistics TimerTask. It also refreshes the PM2.5
				// text, the battery view and the UBX and dome controls from the app-wide maps
				// keyed by serial, so those controls appear once the maps hold a value.
				if(checkActivityIsRun() && msg.obj != null){
				mPlaySpeedTextView.setText(msg.obj.toString());

				if (mApp.mPM25Map.get(mSerialNumber) != null && !"".equals(mApp.mPM25Map.get(mSerialNumber))) {
					mPM25TextView.setText("pm2.5: " + mApp.mPM25Map.get(mSerialNumber));
				}

				if (mApp.mBatteryPercent.get(mSerialNumber) != null) {
					// The battery percent is stored as a string and parsed here; a non-numeric
					// value throws NumberFormatException.
					mBatteryView.setBatteryPercent(Float.parseFloat(mApp.mBatteryPercent.get(mSerialNumber)));
					mBatteryView.setVisibility(View.VISIBLE);
				}

				// && binds tighter than ||, so the UBX controls show when mDev says isUbxCam "1",
				// or when the app map says "1" for this serial.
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
		playFailLayoutshowHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Shows the failure layout for a stopped stream. It always stops the video first,
				// and under vimtag outside troubleshooting it also starts a network check.
				// msg.what picks the text: -1 for a generic play failure, 0 for an offline device
				// (which swaps in the help button), 1 for a network failure.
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
									// Codes 0, 1 and 3 open the network error screen and close
									// this one. Code 5 posts a toast through netFailHandler. Any
									// other code is ignored.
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
							// Bitwise | on Booleans evaluates every flag. These styles have their
							// own title view; the other styles write the text on the retry button
							// and hide the title.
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
					// "auto" and "day" both clear the night switch, and only "night" checks it.
					// The reply is kept as the base for later day/night writes.
					if (ret_cam_get.result == null) {
						String mode = ret_cam_get.day_night;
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
				// The pop-up's list is emptied first, and the device's saved points are then
				// loaded into that same list.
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
				// The reply's mode and wind speed are replaced with the values the app caches per
				// serial before the pop-up uses them. The pop-up is built on the first success and
				// refreshed with initData after that.
				mcld_ret_ubx_get ret_ubx_get = (mcld_ret_ubx_get) msg.obj;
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
				// Hides every menu panel first, so none sits over the pop-up, then asks for the
				// UBX state; mAgentUbxGetHandler shows the pop-up.
				if (v == mImageViewUbxSetting) {
					displayProgressDialog();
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
				// Dome cameras get codes 6 and 7 through ptz_dome_ctrl; other cameras get a z step
				// of +1 or -1 through ptz_ubx_ctrl.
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
				// Asks for confirmation, then switches the external output on and schedules
				// mRunnableStopSpray 2000 ms later, so it is switched off again two seconds after
				// each confirmation. The dialog window is drawn at 0.6 alpha.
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
				lp.alpha = 0.6f;
				window.setAttributes(lp);
				builderSpray.show();
			}
		};
		mMessageOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks the history screen. Under vimtag, spv "1" opens the list screen when
				// sc_hisview is "v2" and the box video screen otherwise; any other spv opens the
				// list screen. Other styles open the tab video screen and pass spv. Under the "pv"
				// method the serial and firmware come from the fields; otherwise they come from
				// mDev when it is known.
				if (v == mMessage) {
						if (mApp.settings.method != null && mApp.settings.method.equals("pv")) {
							if (mStyleVimtag) {
								Intent intents = null;
								if ("1".equals(mSpv)) {
									intents = new Intent(McldActivityPlay.this,
											"v2".equals(AgentUtils.sc_hisview) ? McldActivityHistoryList.class
													: McldActivityBoxVideo.class);
								} else {
									intents = new Intent(McldActivityPlay.this, McldActivityHistoryList.class);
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
												: McldActivityHistoryList.class);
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
				// Under AnyLook the day/night state is read back after every write, so the switch
				// and the kept settings follow the device. The error text is toasted for every
				// reply.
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
				// Sends enable 0 with a throwaway handler. onDestroy removes it if it is still
				// pending.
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
				// Sends one net_get with force_scan "yes". The reply handler reposts this runnable
				// every 60 s, so the chain runs until mIsStop is set or a reply fails or lacks the
				// "ra0" interface.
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
				// Rebuilds the device list after the refresh that initBehindLicence asks for when
				// mDev is null, then finds this serial again and fills mFirmwareVersion and mSpv
				// if they were not set. The cloud list is cleared first, while the local branch
				// appends to mLocalDevList.
				dismissProgressDialog();
				mApp.mdevslist.clear();
				mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
				// Under vimtag, err.timeout (when a diagnosis log exists) and err.network show the
				// diagnosis banner; every other error is toasted.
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

				// The camera settings pop-up is created on the first successful read and refreshed
				// with initData after that. It is shown only if the activity is still running.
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
					if (mcurisePopupWindow == null) {
						mcurisePopupWindow = new McurisePopupWindow(McldActivityPlay.this, ret_cam_get, mSerialNumber,
								isLocalDevOperation, mFirmwareVersion, "McldActivityPlay");
						mcurisePopupWindow.setBackgroundDrawable(null);
						mcurisePopupWindow.setOnCamSettingsClickListener(mOnCamSettingsClickListener);
						mcurisePopupWindow.setOnCurisePopupWindowClickListener(mOnCurisePopupWindowClickListener);
						// This style has no cruise tab to load the saved points: they are loaded now, into
						// the popup's own list.
						if (mStyleVimtag) {
							mOnCurisePopupWindowClickListener.onGetCuriseClick(mcurisePopupWindow.addpoints);
						}
					} else {
						mcurisePopupWindow.initData(ret_cam_get);
					}
					if(checkActivityIsRun()){
					mcurisePopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
					mcurisePopupWindow.mShowing = true;
					}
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
					// After a reset succeeds, the settings are read again through
					// mAgentCamGetHandler, which refreshes and shows the pop-up again.
					if (ret_cam_set.result == null) {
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
				// Cleared first; it ends up true only when this reply reports a pending upgrade.
				mApp.isShow = false;
				if(checkActivityIsRun()){
				mcld_ret_upgrade_get ret_upgrade_get = (mcld_ret_upgrade_get) msg.obj;
				if (ret_upgrade_get.result == null) {
					String currentVersion = ret_upgrade_get.ver_current;
					String validVersion = ret_upgrade_get.ver_valid;
					String prj_ext = ret_upgrade_get.prj_ext;
					String hw_ext = ret_upgrade_get.hw_ext;
					// An upgrade is offered when both version strings are set and differ, or when
					// hw_ext is set and differs from prj_ext. For example, current "1.0" and valid
					// "1.1" qualify; equal versions with an empty hw_ext do not.
					if ((!TextUtils.isEmpty(currentVersion) && !TextUtils.isEmpty(validVersion)
							&& !currentVersion.equalsIgnoreCase(validVersion))
							|| ((!(TextUtils.isEmpty(hw_ext))) && (!hw_ext.equalsIgnoreCase(prj_ext)))) {
						mApp.isShow = true;
						if (!mStyleLux) {
							mImageViewRed.setVisibility(View.VISIBLE);
						}
						// The per-device "<sn>ipc_upgrade" flag is written by the don't-remind
						// checkbox. Once it is true the dialog is skipped, and the time zone check
						// runs at once.
						boolean isMinde = (Boolean) SharedPrefsUtils.GetParam(activity, mSerialNumber + "ipc_upgrade",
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
									SharedPrefsUtils.setParam(activity, mSerialNumber + "ipc_upgrade", isChecked);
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
											// Declining the upgrade moves on to the time zone
											// check; accepting opens the system screen and skips
											// it.
											getTimeZone();
										}
									});
						}
					} else {
						mApp.isShow = false;
					}
				}
				// isShowIpcUpgrade stays true once the dialog has been shown, so from then on the
				// time zone check is left to the dialog's negative button.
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
				// A successful reply opens the snapshot screen with the returned token and the
				// last video height. It also needs mDev: with no mDev the reply falls through to
				// the failure toast.
				if (ret_snapshot_get.result == null && mDev != null) {
					if ((!mApp.isTroubleShoot) && mStyleVimtag) {
						mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
					}

					String time;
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
				// Any click handled here cancels a pending menu hide first.
				mHandler.removeCallbacks(mRunnableMenuHide);
				if (v == mButtonBack) {

					// The back button marks the play record as a manual close and uploads the play
					// log when the server's f_log setting contains "log_play" or "all".
					// "server_local" is cleared either way.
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
					// Does nothing while troubleshooting is already running.
					if (!mApp.isTroubleShoot) {
						startActivity(createIntent(isNetError ? McldActivityNetWorkError.class : McldActivityTroubleShooting.class));
					}
				} else if (v == mImageViewDiagnosisClose) {
					// During troubleshooting, the close icon asks whether to end it and then opens
					// the result screen with flag -1. Otherwise it just hides the banner.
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
				// msg.what > 0 enables the record checkbox. The statistics poll sends 1 once data
				// flows and the video size is known.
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
				// Timing marks for the play log are written only while a play record is pending.
				if (AppLogCollect.needSavePlay && AppLogCollect.getInstance().playInfo != null) {
					AppLogCollect.getInstance().playInfo.durationTotalFinishReq = System.currentTimeMillis();
					AppLogCollect.getInstance().playInfo.playResultCode = ret_play.result;
					if (!TextUtils.isEmpty(ret_play.url)) {
						AppLogCollect.getInstance().playInfo.mediaUrl = ret_play.url;
						AppLogCollect.getInstance().playInfo.durationUrlFinishReq = System.currentTimeMillis();
					}
				}
				// Success hides the diagnosis banner and replaces any existing channel with one
				// that plays the returned url.
				if (ret_play.result == null) {
					if ((!mApp.isTroubleShoot) && mStyleVimtag) {
						mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
					}
					// stopVideo resets the three ids, and destroyAllChannel clears anything the
					// engine still holds, so the new id is the only live channel.
					stopVideo();
					mMediaEngine.destroyAllChannel();
					if (AppLogCollect.needSavePlay && AppLogCollect.getInstance().playInfo != null) {
						AppLogCollect.getInstance().playInfo.durationChannelBeginReq = System.currentTimeMillis();
					}
					// For example, with fullscreen false, butter_time 500 and the speaker
					// parameter true, the spec has pic position 'center', jitter max 500 and
					// speaker mute 0; a false speaker parameter gives mute 1.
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
					// An id of 0 or below means the engine refused the channel, and it is handled
					// like a stream failure.
					if (mChannelIdPlay <= 0) {
						dismissProgressDialog();
						MLog.e("play video failed", "play_json:" + json);
						showTestToast(false, "play video failed");
						playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler.obtainMessage(-1));
					} else {
						showTestToast(true, "play video successful");
						mPlayStopFlag = false;
						// The previous poll timer is cancelled, so only one TimerTask reads
						// statistics.
						if (mPlaySpeedTimer != null) {
							mPlaySpeedTimer.cancel();
							mPlaySpeedTimer.purge();
							mPlaySpeedTimer = null;
						}
						dismissProgressDialog();
						mPlaySpeedTimer = new Timer();
						/* poll play statistics every second */
						mPlaySpeedTimer.schedule(new TimerTask() {
							// State of this task: mTotalBytes is the byte count at the previous
							// tick, and playCount counts consecutive ticks that added less than
							// 1536 bytes.
							long mTotalBytes = 0;
							Message msg = null;
							int playCount = 0;

							@Override
							public void run() {
								// Stops itself once the play channel is gone; stopVideo and
								// mFinishRunnable both set the id to 0.
								if (mChannelIdPlay <= 0) {
									cancel();
								} else {
									MediaEngineEvent event = mMediaEngine.channelCtrl(mChannelIdPlay, "query", "{}");
									if (event != null && event.data != null) {
										try {
											JSONObject jsonEvent = new JSONObject(event.data);
											MLog.i("play mMediaEngine channelCtrl query --->", jsonEvent.toString());
											video_height = jsonEvent.optLong("video_height");
											long video_width = jsonEvent.optLong("video_width");
											long total_bytes = jsonEvent.optLong("total_bytes");
											long is_p2p = jsonEvent.optLong("p2ping");
											long buffer_percent = jsonEvent.optLong("buffer_percent");
											long is_buffering = jsonEvent.optLong("buffering");
											String unit;
											if (is_p2p > 0) {
												unit = "kB";
											} else {
												unit = "KB";
											}
											// With 1000 ms ticks, the byte delta / 1024 is roughly
											// kB per second. For example, 2,097,152 and then
											// 2,150,400 bytes give 53,248 / 1024 = 52, shown as
											// "52KB", "52kB" over p2p, or "(80%)52KB" while
											// buffering at 80%. The first tick uses a baseline of
											// 0, and a count below the last one skips the tick
											// without moving the baseline.
											if (total_bytes >= mTotalBytes) {
												long kbps = (total_bytes - mTotalBytes) / 1024;
												this.msg = mSpeedHandler.obtainMessage();
												this.msg.obj = (is_buffering > 0 ? "(" + buffer_percent + "%)" : "")
														+ kbps + unit;
												if (kbps > 0 && video_height > 0 && video_width > 0) {
													checkBoxRecordHandler.sendMessage(checkBoxRecordHandler.obtainMessage(1));
												}
												mSpeedHandler.sendMessage(this.msg);
												// 60 consecutive ticks under 1536 bytes, about a
												// minute, are treated as a failed stream. The
												// failure handler's stopVideo then sets the channel
												// id to 0, so a later tick cancels this task.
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
						// Only the first successful play of a cloud device schedules the upgrade
						// check, 5 s later.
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
					// Failure path. accounts.pass.invalid shows an alert whose button forces a
					// device list refresh and closes this screen. accounts.user.offline shows the
					// offline layout. err.network shows the network layout and returns. Other
					// codes show the generic layout, then either the diagnosis banner (vimtag) or
					// an error toast.
					dismissProgressDialog();
					mPlayStopFlag = true;
					isChangeSharpness = false;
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
						if ("accounts.user.offline".equals(ret_play.result)) {
							playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler.obtainMessage(0));
						} else {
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
				if (mMediaEngine != null) {
					mMediaEngine.channelDestroy(mChannelIdPlay);
					mChannelIdPlay = 0;
					pushTalkDisable();
				}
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
				// Settings writes carry the resolution from the last read. The day/night value is
				// copied into the kept read, so the AnyLook switch sends it the next time.
				ctx_cam_set.sn = mSerialNumber;
				ctx_cam_set.handler = mAgentCamSetHandler;
				ctx_cam_set.resolute = resolute;
				if (isLocalDevOperation) {
					mAgent_Local.mIsLocalDev = true;
					mAgent_Local.cam_set(ctx_cam_set);
				} else {
					mApp.mAgent.cam_set(ctx_cam_set);
				}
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
				// A ratio change restarts playback through playVideo behind a progress dialog.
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
			// Handles dev_info_get replies from onStart (while isGetInfo is set) and from
			// getTimeZone.
			if(checkActivityIsRun()){
				mcld_ret_dev_info_get ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
				dismissProgressDialog();
				if (ret_dev_info_get.result != null) {
					MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
					showToast(ErrorCode.getErrorInfo(McldActivityPlay.this, ret_dev_info_get.result));
				} else {
					// Only the onStart path saves the pixel label under "<sn>_pixel", refreshes
					// the quality labels and starts playback.
					if (isGetInfo) {
						SharedPrefsUtils.setParam(mApp, ret_dev_info_get.sn + "_pixel", ret_dev_info_get.pixel);
						if (!TextUtils.isEmpty(ret_dev_info_get.pixel)) {
							mPlayPixel = ret_dev_info_get.pixel;
						} else {
							mPlayPixel = "HD720p";
						}

						if(isDisPlayString){
					mPlayPixel = MResource.getStringValueByName(McldActivityPlay.this, "mcs_high_clear");
						}
						if (mStyleVimtag) {
							mInitSharpnessTextView();
						}
						playVideo();
					}
					// zoneStr is the phone's UTC offset in hours, plus 1 during daylight time. For
					// example, a raw offset of 28,800,000 ms / 3,600,000 = 8.0, or 9.0 with DST.
					// checkTimeZone shows the prompt when this differs from the device's timeZone.
					TimeZone zone = TimeZone.getDefault();
					timezone = ret_dev_info_get.timeZone;
					zoneStr = zone.getRawOffset() / 3600000.0d;
					if (mDev != null) {
						// The device's dome flag is copied onto mDev, which decides whether the z
						// buttons send dome codes.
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
				// Hides the menu and every panel that the menus open. Touching a menu panel
				// removes this runnable from the queue.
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
		// Touch handling for the video area: a tap toggles the menus, a quick second tap toggles
		// zoom, a swipe turns the camera, two fingers zoom and one finger pans a zoomed picture.
		// The fields keep state within one gesture and across gestures (the current scale, the
		// last tap time).
		mOnTouchListenerLayout = new View.OnTouchListener() {
			double mScaleCurrent = 1;
			double mScaleInit = 1;
			double mDistInit = 0;
			double mDistPrev = 0;
			double height = 0;
			boolean mIsZoomMove = false;
			boolean mIsMove = false;
			// Result of the last pan command from the engine. -1 lets a following swipe turn the
			// camera even while the picture is zoomed.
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

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Each new gesture resets the pinch distances and both move flags.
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
					// A gesture that pinched or panned does not also tap or turn the camera.
					if (mIsZoomMove || mIsMove) {
						break;
					}
					lastX = event.getRawX();
					lastY = event.getRawY();

					float firstCurrentSpan = Math.abs(lastX - mStartX);
					float secondCurrentSpan = Math.abs(lastY - mStartY);

					// Less than 10 px of travel on both axes counts as a tap.
					if (firstCurrentSpan < 10 && secondCurrentSpan < 10) {
						long newData = System.currentTimeMillis();
						// A second tap within 500 ms of the last menu tap switches the scale
						// between 1 and 2 and makes it the base for the next pinch. oldData is not
						// updated, so a third quick tap switches again.
						if (newData - oldData < 500) {
							/* double tap toggles zoom */
							mScaleCurrent = mScaleCurrent > 1 ? 1 : 2;

							mMediaEngine.channelCtrl(mChannelIdPlay, "render.zoom",
									"{ZoomValue:" + String.valueOf(mScaleCurrent) + "}");
							mScaleInit = mScaleCurrent;
							mDistInit = 0;
							mDistPrev = 0;

						} else {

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
	                             // The menu is not shown over an open settings or UBX pop-up.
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
						// This test reduces to isMoveY && status != -1; when it holds, a zoomed
						// picture does not turn the camera.
						if (isMoveY && !(isMoveY && status == -1)) {
							if (mScaleCurrent != 1) {
								break;
							}
						}
						// Only the larger axis is used, and horizontal travel is negated. For
						// example, on a width of 1080 a 540 px swipe to the left gives w = 540, x
						// = 540 * 50 / 1080 = 25 (integer division) and mStepX = (int)(3.11 * 25 /
						// 1) = 77. Horizontal swipes under 22 px on that width give x = 0.
						float tmpStepX = lastX - mStartX;
						float tmpStepY = lastY - mStartY;
						int w = 0;
						int h = 0;
						if (Math.abs(tmpStepX) > Math.abs(tmpStepY)) {
							w = (int) -tmpStepX;
						} else {
							h = (int) tmpStepY;
						}
						Integer width = mRelativeLayout.getWidth();
						Integer height = mRelativeLayout.getHeight();
						double x = w * 50 / width;
						// The vertical axis uses floating division. For example, on a height of
						// 600 a 300 px swipe down gives y = 300 * 28.125 / 600 = 14.0625 and
						// mStepY = (int)(1.6 * 14.0625) = 22. A larger scale shrinks both steps.
						double y = h * 28.125 / height;

						/* swipe distance to ptz steps */
						int mStepX = (int) (3.11 * x / mScaleCurrent);
						int mStepY = (int) (1.6 * y / mScaleCurrent);
						stepXTest = mStepX;
						stepYTest = mStepY;
						// The command is sent when the picture is not zoomed, when the engine last
						// reported -1, when there is a vertical step, or when vertical panning was
						// on.
						if (isMoveY || mStepY != 0 || (status == -1 || mScaleCurrent <= 1)) {
							ptzcontrol(mStepX, mStepY);
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					Point point = DisplayUtils.getScreenResolution(activity);
					// With two fingers, the scale is the current finger distance / the distance
					// when the pinch started, times the scale at that time. For example, 200 px at
					// scale 1 growing to 300 px gives 1.5. Moves within 40 px of the start or 20
					// px of the last applied distance are ignored, and the result is kept within
					// 1..4.
					if (event.getPointerCount() == 2) {
						mIsZoomMove = true;
						float x = event.getX(0) - event.getX(1);
						float y = event.getY(0) - event.getY(1);
						float mDist = (float) Math.sqrt(x * x + y * y);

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

								// Stores the zoomed height of a 16:9 picture across the screen
								// width (0.5625 = 9 / 16). Only a pinch that changes the scale
								// sets it, and the pan code compares it with the view height and
								// divides vertical moves by it.
								height = width * 0.5625 * mScaleCurrent;
								MLog.i("mScaleCurrent", mScaleCurrent + "");
								mMediaEngine.channelCtrl(mChannelIdPlay, "render.zoom",
										"{ZoomValue:" + String.valueOf(mScaleCurrent) + "}");
							}
						}
					} else {
						// One finger on a zoomed picture pans it. moveX is the finger's move as a
						// fraction of the screen width, divided by the scale; 100 px on a 1080 px
						// screen at scale 2 gives about 0.046. moveY is sent only in landscape or
						// when the zoomed height exceeds the view.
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
							// Status 0 marks the gesture as a pan, so ACTION_UP will not turn the
							// camera.
							if (mediaEngineEvent != null) {
								status = mediaEngineEvent.status;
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
				// Lifting a finger ends the pinch: the scale reached becomes the base for the next
				// one.
				if ((event.getAction() & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
					mScaleInit = mScaleCurrent;
					mDistInit = 0;
					mDistPrev = 0;
				}
				// Returning false lets the view's own onTouchEvent run. The view is
				// long-clickable, so it accepts ACTION_DOWN and the rest of the gesture still
				// reaches this listener.
				return false;
			}
		};
		mSettingOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Settings icon: refreshFrontSetting hides the menus and asks for the camera
				// settings; mAgentCamGetHandler then shows the pop-up.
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
				// A press (in "talk" mode only) mutes the speaker at once, records the press time
				// and starts the mic level meter. A release mutes the mic. Both then post
				// mRunnableAudioSwitch 600 ms later to open the other side, and every other action
				// is consumed and ignored.
				if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
					// Outside "talk" mode a press is consumed without starting talk, but a release
					// is still processed.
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

					String jsonParams = "{value:1}";
					// The press mutes the speaker on the play channel right away (value 1).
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

					String jsonParams = "{value:1}";
					// The release mutes the mic on the talk channel right away.
					mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
					// A press shorter than 500 ms clears the mic box, and the check listener then
					// tears down the talk channel.
					if ((System.currentTimeMillis() - talk_start_time) <= 500) {
						mCheckBoxMic.setChecked(false);
					}
					// Sends mic.volume with value 0 on the play channel, the counterpart of the
					// value 1 that the level poll sends, and stops that poll.
					mMediaEngine.channelCtrl(mChannelIdPlay, "mic.volume", "{value:" + 0 + "}");
					if (mMicVolumeTimer != null) {
						mMicVolumeTimer.cancel();
					}
				} else {
					return true;
				}

				mHandler.postDelayed(mRunnableAudioSwitch, 600);
				return true;
			}
		};
		/* CheckBox */
		mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			// One record context is reused for every change. It gets the serial and handler each
			// time but is not sent from this listener.
			mcld_ctx_record ctx_record = new mcld_ctx_record();

			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				mHandler.removeCallbacks(mRunnableMenuHide);
				ctx_record.sn = mSerialNumber;
				ctx_record.handler = mAgentRecordHandler;

				// Speaker: the state is stored in the app's "speaker" parameter, so the next play
				// channel starts with it. The mute value is the inverse: on gives "{value:0}", off
				// gives "{value:1}".
				if (v == mCheckBoxSpeaker) {
					mSpeakerOn = isChecked;
					mApp.SetParam("speaker", mSpeakerOn);
					String jsonParams = "{value:" + (!mSpeakerOn ? 1 : 0) + "}";
					mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute", jsonParams);
				} else if (v == mCheckBoxMic) {
					// Mic on posts mRunnablePushTalk with no delay, which asks for a talk URL; mic
					// off tears down the talk channel. Mipc and Bosma replace the checkbox with a
					// separate talk button while the mic is on.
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

						// Even with no delay the request is deferred until this listener has
						// returned.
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
				    // Styles other than vimtag show the download tip once per screen, the first
				    // time the record box is toggled.
				    if((!isShowRecTip)&&(!mStyleVimtag)){
				        mDownloadTipLayout.setVisibility(View.VISIBLE);
				        isShowRecTip = true;
				    }
					// The on-screen timer starts before the channel check below, so it runs even
					// when no play reply exists yet.
					if (isChecked) {
						isRecording = true;
						mLayoutVideoTimer.setVisibility(View.VISIBLE);
						mRecordTimerText.setText("00:00:00");
						stepTimeHandler = new Handler();
						startTime = System.currentTimeMillis();
						mTicker = new Runnable() {
							public void run() {
								String content = showTimeCount(System.currentTimeMillis() - startTime);
								mRecordTimerText.setText(content);
								long now = SystemClock.uptimeMillis();
								// Reschedules for the next whole second of uptime: now = 12,345
								// gives next = 12,345 + (1000 - 345) = 13,000, so the label
								// changes on second boundaries.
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
						// Without a play reply there is no source URL, so no record channel is
						// made.
						if (mcld_ret_play_msg == null) {
							return;
						}
						localVideo = new McldLocalVideo();
						// The file name joins "LocalVideo", "p2_" and 12 random characters, giving
						// storageDirectory/LocalVideop2_<12 chars>.mp4. The same token names the
						// thumbnail.
						mImageToken = "p2_" + createRandomString(12);
						mTokenString = "LocalVideo";

						localVideo.nickName = nickName;
						localVideo.serialNumber = mSerialNumber;
						localVideo.picAddress = mImageToken;
						localVideo.videoAddress = mTokenString;
						localDirectPath = storageDirectory + File.separator + mTokenString + mImageToken + ".mp4";

						// The record channel writes the play url to the file through a delay
						// buffer whose minimum is butter_time. The speaker field takes the app's
						// speaker parameter as a literal true or false.
						String jsonParams = "{" + "pic:{position:'fit'}," + "src:[{url:'" + mcld_ret_play_msg.url + "'}], "
								+ "dst:[{url:'file://" + localDirectPath + "'," + "thread:'istream'}],"
								+ " trans:[{flow_ctrl:'delay', thread:'istream'}]," + "thread:'istream',"
								+ " delay:{buf:{min:" + mApp.GetParam("butter_time") + "}},"
								+ " speaker:" + mApp.GetParam("speaker") + "}";

						// Any older record channel is destroyed first, so at most one exists.
						if (mChannelIdLocalRecord > 0) {
							mMediaEngine.channelDestroy(mChannelIdLocalRecord);
						}
						/* Duration */
						LocalRecordStartTime = System.currentTimeMillis();
						// The date is stored in whole seconds since the epoch; the duration saved
						// later is in ms.
						localVideo.date = String.valueOf(LocalRecordStartTime / 1000);
						mChannelIdLocalRecord = mMediaEngine.channelCreate(McldActivityPlay.this, jsonParams);
						mRecordOn = isChecked;
						// Vimtag saves the thumbnail when recording starts and shows it in the
						// download tip; the other styles save it when recording stops.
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
				// Water switch: sends enable 1 or 0. exswSetHandler puts the box back if the
				// device refuses.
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
					// The extra holds the new index of the stream that changed (0 if the extra is
					// absent). It is applied without checking which stream that was.
					int index = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
					verticalSeekBar.setProgress(index);
				}
			}
		};
		s_ratio = 0;
		mSettingMainOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Device settings. The web settings page is used when sc_web is empty or contains
				// "setting" or "all" and web_version_code is "2"; the page is set_main_page for
				// list views, set_new_main_page for grid views, and empty otherwise. Otherwise the
				// cloud storage settings screen opens with s_ratio.
				if (v == mSettings_main) {
					if (mApp.settings.method != null && mApp.settings.method.equals("pv")) {
						if ((TextUtils.isEmpty(AgentUtils.sc_web) || AgentUtils.sc_web.contains(
								"setting") || AgentUtils.sc_web.contains("all"))
								&& "2".equals(SharedPrefsUtils.getParam(getApplication(),
										"web_version_code"))) {
							String f_view = (String) SharedPrefsUtils.getParam(getApplication(),
									"getserver_f_view");
							String html_url = "";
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
							Intent intents = new Intent(McldActivityPlay.this, McldActivityCloudStorageSet.class);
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
						// Outside the "pv" method nothing opens until mDev is known.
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
								Intent intents = new Intent(McldActivityPlay.this, McldActivityCloudStorageSet.class);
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

    /**
     * Each character takes 6 bits of a random int as an index 0..63 into Constants.ch. The first
     * length % 5 characters come from one int, and each further group of 5 from a fresh int. For
     * example, length 12 gives 2 + 2 * 5 = 12 characters. Length 0 returns "", and a negative
     * length throws IllegalArgumentException.
     */
    public static synchronized String createRandomString(int length) {
        if (length > 0) {
            int index = 0;
            char[] temp = new char[length];
            int num = random.nextInt();
            int i;
            for (i = 0; i < length%5; i++) {
                temp[index++] = Constants.ch[num & 63];
                // The signed shift keeps the sign bits, but masking with 63 still yields 0..63.
                num >>= 6;
            }
            for (i = 0; i < length/5; i++) {
                num = random.nextInt();
                for (int j = 0; j < 5; j++) {
                    temp[index++] = Constants.ch[num & 63];
                    num >>= 6;
                }
            }
            return new String(temp, 0, length);
        } else if (length == 0) {
            return "";
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * resultFlag -1 is what the diagnosis close icon passes when the user ends troubleshooting.
     */
    public void startTroubleShootResultActivity(int resultFlag) {
        Intent intent = new Intent(activity, McldActivityResultOfTroubleShooting.class);
        intent.putExtra("resultFlag", resultFlag);
        startActivity(intent);
    }

    /**
     * Only the vimtag style polls the microphone level. Each call cancels the previous Timer and
     * starts a new one with its own reference maximum of 10000.
     */
    public void updateMicVolume() {
        if (mStyleVimtag) {
            if (mMicVolumeTimer != null)
                mMicVolumeTimer.cancel();
            mMicVolumeTimer = new Timer();
            mMicVolumeTimer.schedule(new TimerTask() {
                /**
                 * 麦克风音量的参考最大值，超出时随之抬高
                 */
                double maxPro = 10000;
                @Override
                public void run() {
                    // Each 50 ms tick, starting after 620 ms, queries the level through the play
                    // channel.
                    MediaEngineEvent mediaEngineEvent = mMediaEngine.channelCtrl(mChannelIdPlay,
                            "mic.volume", "{value:1}");
                    if (mediaEngineEvent != null && mediaEngineEvent.data != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(mediaEngineEvent.data);
                            MLog.i("mic_volume" + jsonObject.optInt("volume"));
                            double volume = jsonObject.optDouble("volume");
                            // For example, a reading of 12,000 raises the maximum to 12,600 and
                            // posts 12,000 / 12,600 ≈ 0.95. Readings below the maximum are posted
                            // as a plain ratio.
                            if (volume > maxPro) {
                                maxPro = volume + (0.05 * volume);
                            }
                            double pro = volume / maxPro;
                            MLog.i("volume" + volume);
                            //把进度值传到主线程去执行
                            mMicVolumHandler.obtainMessage(1, pro).sendToTarget();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, 620, 50);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the style flags, intent extras and device record, picks the layout, and wires the
        // views shared by all styles plus the vimtag-only ones; initView does the rest.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //register
        EventBus.getDefault().register(this);
        // Each style flag comes from a string resource that defaults to "false".
        if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")) {
            mStyleVimtag = true;
        }
        boolean mcs_style_ebit = "true".equals(MResource.getStringValueByName(this, "mcs_style_ebit", "false"));
        mStyleEbit = mcs_style_ebit;
        boolean mcs_style_bosma = "true".equals(MResource.getStringValueByName(this, "mcs_style_bosma", "false"));
        mStyleBosma = mcs_style_bosma;
        if (MResource.getStringValueByName(this, "mcs_style_mipc", "false").equals("true")) {
            mStyleMipc = true;
        }
        if (MResource.getStringValueByName(this, "mcs_style_luxcam", "false").equals("true")) {
            mStyleLux = true;
        }
        if (MResource.getStringValueByName(this, "mcs_style_otherplay", "false").equals("true")) {
            mStyleOtherBoolean = true;
        }
        //通话模式
        model = (String) SharedPrefsUtils.getParam(this, "talk_model");
        Intent intent = getIntent();
        // SerialNumber selects the device, isLocalDevOperation the agent, and isTryIt skips the
        // upgrade check. FirmwareVersion and s_ratio are optional.
        mSerialNumber = intent.getStringExtra("SerialNumber");
        isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation", false);
        isTryIt = intent.getBooleanExtra("isTryIt", false);
        if (isLocalDevOperation) {
            mAgent_Local = mApp.getLocalAgent(mSerialNumber);
        }

        mFirmwareVersion = intent.getStringExtra("FirmwareVersion");
        s_ratio = intent.getIntExtra("s_ratio", 0);
        screenOrientation = this.getResources().getConfiguration().orientation;
        if (isLocalDevOperation) {
            mDev = mApp.getLocalDevBySerialNumber(mSerialNumber);
        } else {
            mDev = mApp.getDevBySerialNumber(mSerialNumber);
        }
        if (mDev != null) {
            //设置当前设备的名字
            nickName = mDev.name;
            if (mFirmwareVersion == null) {
                mFirmwareVersion = mDev.ver;
            }
            mSpv = mDev.spv_version;
        }
        // Resolution labels are shown as strings when the resource enables it or the server's
        // sc_resolution is "string"; the 720p label then becomes mcs_high_clear.
        isDisPlayString = "true".equals(MResource.getStringValueByName(this, "mcs_enable_display_resolution_string", "false"));
        //是不是支持返回字符串过来 并且显示字符串  true:是
        if ("string".equals(AgentUtils.sc_resolution)) {
            isDisPlayString = true;
        }
        // When mDev is null, mPlayPixel keeps "HD720P" from the constructor, so under vimtag
        // onStart plays at once.
        if (mDev != null) {
            if(!TextUtils.isEmpty(mDev.pixel)){
                mPlayPixel = mDev.pixel;
            }else{
                mPlayPixel = "HD720p";
            }
            //是否需要显示字符串  true:是
            if (isDisPlayString) {
                mPlayPixel = MResource.getStringValueByName(this,"mcs_high_clear");
            }
        }
        MLog.e("mSpv--->", mSpv);
        if (!mStyleVimtag) {
            setContentView(MResource.getLayoutIdByName(this, "activity_play"));
        } else {
            setContentView(MResource.getLayoutIdByName(this, "activity_play_vimtag"));
            mNickName = (TextView) findViewById(MResource.getViewIdByName(this, "txt_devname"));
            if (mDev == null || mDev.name == null ||mDev.name.equals("")) {
                if (mStyleVimtag)
                    mNickName.setText(mSerialNumber);
            } else {
                if (mStyleVimtag)
                    mNickName.setText(mDev.name);
            }
            mRelativeLayoutDiagnosisLayout = findViewById(MResource.getViewIdByName(this, "diagnosis_layout"));
            mRelativeLayoutDiagnosisPrompt = (TextView) findViewById(MResource.getViewIdByName(this, "diagnosis_prompt"));
            mImageViewDiagnosisClose = (ImageView) findViewById(MResource.getViewIdByName(this, "diagnosis_close"));
            mImageViewDiagnosisClose.setOnClickListener(mOnClickListener);
            mLayoutVoice = findViewById(MResource.getViewIdByName(this, "voice_layout"));
            mLayoutVoice.setOnTouchListener(mOnTouchListenerMenu);
            verticalSeekBar = (VerticalSeekBar) findViewById(MResource.getViewIdByName(this, "verticalSeekBar"));
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The volume bar uses the music stream's own range, so its progress equals the
            // stream's volume index.
            int streamMaxVolume = audioManager.getStreamMaxVolume ( AudioManager.STREAM_MUSIC ) ;
            verticalSeekBar.setMax ( streamMaxVolume );
            mVoiceNumCount = streamMaxVolume;
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            verticalSeekBar.setProgress(volume);
            verticalSeekBar.setOnSeekBarChangeListener(this);
            IntentFilter voiceChangeActionFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            // Registered only in this branch, and onDestroy unregisters it only under the same
            // style.
            registerReceiver(mVoiceChangeReceiver , voiceChangeActionFilter ) ;
        }
        prompt_text = (TextView) findViewById(MResource.getViewIdByName(this, "prompt_text"));
        mLayoutVideoTimer = findViewById(MResource.getViewIdByName(this, "video_timer"));
        mRecordTimerText = (TextView) findViewById(MResource.getViewIdByName(this, "txt_video_timer"));
        play_fail_layout = findViewById(MResource.getViewIdByName(this, "play_fail_layout"));
        play_fail_btn = (Button) findViewById(MResource.getViewIdByName(this, "play_fail_btn"));
        play_fail_title = (TextView) findViewById(MResource.getViewIdByName(this, "play_fail_title"));
        // Retry hides the failure layout and plays again.
        play_fail_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McldActivityPlay.this.displayProgressDialog();
                playVideo();
                play_fail_layout.setVisibility(View.GONE);
            }
        });
        play_fail_offline_btn = (Button) findViewById(MResource.getViewIdByName(this, "play_fail_offline_btn"));
        play_fail_offline_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McldActivityPlay.this.startActivity(new Intent(McldActivityPlay.this,McldActivityHelp.class).putExtra("mSerialNumber",mSerialNumber).putExtra("isLocalDevOperation",isLocalDevOperation));
            }
        });
        // With cloud storage on server-wide and on this device, a stock query with a fixed model
        // key runs first; mVboxStockHandler then asks for the cloud details.
        if ("1".equals(AgentUtils.f_cld) && mDev != null && mDev.cloud_storage) {
            mcld_ctx_stock_get stock_get = new mcld_ctx_stock_get();
            stock_get.flag = 0;
            stock_get.model_key = "cpis.cpis.cpis.serial." + 48 + ".0";
            stock_get.handler = mVboxStockHandler;
            mApp.mAgent.vbox_stock_get(stock_get);
            setCurrentRequest(stock_get);
            setRequestId(stock_get.getId());
        }

        mLayoutSharpness = findViewById(MResource.getViewIdByName(this, "layout_sharpness"));
        mLayoutSharpness.setOnTouchListener(mOnTouchListenerMenu);
        mLayoutSharpnessSet = findViewById(MResource.getViewIdByName(this, "layout_sharpness2"));
        mSharpnessCurrent = (TextView) findViewById(MResource.getViewIdByName(this, "sharpness_current"));
        //设置全屏切换
        if (mStyleVimtag) {
            full_screen_page = (ImageView) findViewById(MResource.getViewIdByName(this, "full_screen_page"));
            full_screen_page.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The full-screen button forces sensor landscape or portrait and swaps its
                    // icon; onConfigurationChanged then adjusts the layout.
                    if (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        full_screen_page.setImageDrawable(getResources().getDrawable(MResource.getDrawableIdByName(McldActivityPlay.this, "recovery_screen")));
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        full_screen_page.setImageDrawable(getResources().getDrawable(MResource.getDrawableIdByName(McldActivityPlay.this, "full_screen")));
                    }
                    screenOrientation = getResources().getConfiguration().orientation;
                }
            });
        }
        mSharpnessCurrent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mcld_sharpness_mode_low = "720p";
                // When the stored quality is 720p, the first option is highlighted and both labels
                // show mPlayPixel. The tap then toggles the option list and the water switch
                // layout together.
                if ((mApp.GetParam("profile_token")).equals(mcld_sharpness_mode_low)) {
                    mSharpnessText.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(McldActivityPlay.this, mStyleVimtag
                            ? "vimtag" : mStyleEbit ? "theme_color" : "blue")));
                    mSharpnessCurrent.setText(mPlayPixel);
                    mSharpnessText.setText(mPlayPixel);
                }
                if (mLayoutSharpnessSet.getVisibility() == View.VISIBLE) {
                    mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
                    if (mCheckBoxSwitcherLayout != null) {
                        mCheckBoxSwitcherLayout.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mLayoutSharpnessSet.setVisibility(View.VISIBLE);
                    if (mCheckBoxSwitcherLayout != null) {
                        mCheckBoxSwitcherLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mSharpnessText = (TextView) findViewById(MResource.getViewIdByName(this, "txt_sharpness"));
        mSharpnessText2 = (TextView) findViewById(MResource.getViewIdByName(this, "txt_sharpness2"));
        mSharpnessText3 = (TextView) findViewById(MResource.getViewIdByName(this, "txt_sharpness3"));
        mSharpnessText4 = (TextView) findViewById(MResource.getViewIdByName(this, "txt_sharpness4"));
        //初始化清晰度

        if (mPlayPixel != null && !"".equals(mPlayPixel)) {
            mInitSharpnessTextView();
        }
        mSharpnessText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each option passes its tag, and updateTextView picks the token from the tag
                // (1..4 give 720p, d1, cif and auto), not from the label text.
                updateTextView(mSharpnessText.getText().toString(), 1);
            }
        });
        mSharpnessText2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateTextView(mSharpnessText2.getText().toString(), 2);

            }
        });
        mSharpnessText3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateTextView(mSharpnessText3.getText().toString(), 3);
            }

        });
        mSharpnessText4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateTextView(mSharpnessText4.getText().toString(), 4);
            }

        });
        initView();
    }

    private void initView() {
        // Finds the add-device button, alert badges, cloud and tip views, then creates the
        // MediaEngine. The rest of the wiring waits for the engine's licence check.
        mRelativeLayoutAdd = findViewById(MResource.getViewIdByName(McldActivityPlay.this, "tab_add"));
        if(mRelativeLayoutAdd != null){
            // A local device that is not in the cloud account's list gets the add button.
            mcld_dev mDev = mApp.getDevBySerialNumber(mSerialNumber);
            if(isLocalDevOperation && mDev == null){
                mRelativeLayoutAdd.setVisibility(View.VISIBLE);
            }else {
                mRelativeLayoutAdd.setVisibility(View.GONE);
            }

            mRelativeLayoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String message = String.format(MResource.getStringValueByName(
                            McldActivityPlay.this, "mcs_hint_local_dev_add_android"),
                            mSerialNumber, mApp.userName);

                    createConfirmDialog(0, message, new OnConfirmDialogListener() {
                        @Override
                        public void positive(int id) {
                            // The stored per-device value goes through basex_decode and is
                            // re-encrypted with the agent's share key, and dev_add is told the
                            // password is already encrypted.
                            String temp = (String)SharedPrefsUtils.GetParam(mApp,mSerialNumber + "_local_ipc_name_pass", "");

                            byte[] egg_in = mApp.mAgent.mMEncrypt.basex_decode(temp,0);
                            String pass = mApp.mAgent.mMEncrypt.mdes_enc_hex(egg_in, mApp.mAgent.mShareKey.getBytes());


                            mcld_ctx_dev_add ctx = new mcld_ctx_dev_add();
                            ctx.passwd = pass;
                            ctx.isPasswdEncryp = true;
                            ctx.sn = mSerialNumber;
                            ctx.handler = mAgentHandlerDevAdd;
                            mApp.mAgent.dev_add(ctx);
                            McldActivityPlay.this.displayProgressDialog();
                        }

                        @Override
                        public void negative(int id) {

                        }
                    });
                }
            });
        }


        if(mStyleVimtag){
            play_door_alert = (View) findViewById(MResource.getViewIdByName(mApp, "play_door_alert"));
            play_sos_alert = (View) findViewById(MResource.getViewIdByName(mApp, "play_sos_alert"));
            play_move_alert = (View) findViewById(MResource.getViewIdByName(mApp, "play_move_alert"));

        }

        if(mStyleVimtag){
            layout_cld_hint=(View)findViewById(MResource.getViewIdByName(mApp, "cld_hint"));
            layout_cld = findViewById(MResource.getViewIdByName(
                    mApp, "layout_cld"));
            mUnsupportCloudstorage = "true".equals(MResource.getStringValueByName(
                    mApp, "mcs_unspport_cloudstorage", "false"));
            // The cloud area shows only when cloud is on server-wide, the device has cloud storage
            // and the resource does not turn it off.
            if ("1".equals(AgentUtils.f_cld) && mDev != null && mDev.cloud_storage && !mUnsupportCloudstorage) {
                layout_cld.setVisibility(View.VISIBLE);
            } else {
                layout_cld.setVisibility(View.GONE);
            }
        }

        // 云储存试用
        if (mStyleVimtag || mStyleMIPC || mStyleEbit || mStyleVsmaHome) {
            layout_cloudstorage_try = (RelativeLayout) findViewById(MResource.getViewIdByName(mApp, "layout_cloudstorage_try"));
        }

        //第一次进入直播页面提示
        frist_play_tip_layout = findViewById(MResource.getViewIdByName(mApp, "frist_play_tip_layout"));
        frist_play_tip_btn = findViewById(MResource.getViewIdByName(mApp, "frist_play_tip_btn"));
        frist_play_tip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frist_play_tip_layout.setVisibility(View.GONE);
                SharedPrefsUtils.setParam(McldActivityPlay.this.activity, "frist_enter_playpage", false);
            }
        });

        // The first-play tip shows until its button stores false. While it shows, its touch
        // listener consumes the touches that reach the layout itself, so they do not pass to the
        // video beneath.
        boolean enter = (Boolean) SharedPrefsUtils.getParam(activity, "frist_enter_playpage");
        if(enter){
            frist_play_tip_layout.setVisibility(View.VISIBLE);
            frist_play_tip_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {


                    if(v != frist_play_tip_btn)
                        return true;
                    return false;
                }
            });
        }

        mDownloadTipLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(mApp, "local_download_tip_layout"));
        tip_img = (ImageView) findViewById(MResource.getViewIdByName(mApp, "tip_img"));
        if (!mStyleLux) {
            if(mStyleVimtag){
                see_my_file_btn = (Button) findViewById(MResource.getViewIdByName(mApp,"see_my_file_btn"));
                see_my_file_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(createIntent(McldActivityMyLocalDownloadGrid.class));
                        mDownloadTipLayout.setVisibility(View.GONE);
                    }
                });
            }else {
                mCloseTip = (ImageView)findViewById(MResource.getViewIdByName(mApp, "tip_close"));
                mCloseTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDownloadTipLayout.setVisibility(View.GONE);
                    }
                });
            }
        }

        // The "fullscreen" parameter picks the render position: true gives "fit", false gives
        // "center".
        iFullScreen = (Boolean) mApp.GetParam("fullscreen");//这个地方读到了视频显示的比例填充模式
        iPosition = iFullScreen ? "fit" : "center";
        mMediaEngine = ((MediaEngine) findViewById(MResource.getViewIdByName(this, "media_engine")));

        //创建媒体引擎
        int ret = mMediaEngine.create(
                "{key:'"
                        + getString(MResource.getStringIdByName(this,
                        "mcs_mme_key"))
                        + "', canvas:{fps:" + mApp.GetParam("fps") + "}"
                        + "}", iPosition);
        // create returns 0 when the engine rejects the key. Then only the licence error is shown,
        // and initBehindLicence, with all its listeners, is skipped.
        if (ret == 0) {
            this.showToast(ErrorCode.getErrorInfo(this,
                    "play invalid licence key"));
        } else {
            initBehindLicence();
        }
    }

    /** The rest of initView: it runs only once the media engine has accepted the licence key. */
    private void initBehindLicence() {
            //在这个方法里面会回调一个方法，将媒体数据传递出来
            mMediaEngine.addCallback(mMediaEngineCallback);
            //销毁所有通道
            mMediaEngine.destroyAllChannel();

            //获得到那个购物车
            mShopCarImageView = (ImageView) findViewById(MResource.getViewIdByName(this, "img_to_shop"));
            // The shop icon shows only for the other-play style. It launches the configured shop
            // app when it is installed, and otherwise offers its download address.
            if (mStyleOtherBoolean) {
                //将其变为可以访问，并添加上点击监听事件
                mShopCarImageView.setVisibility(View.VISIBLE);
                mShopCarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mApp.settings.shopitel != null) {

                            //如果安装了该购物程序则开始购物，否则提示下载了软件再进行购物
                            if (isMobile_kuaiyucameraExist(McldActivityPlay.this)) {
                                Intent intent = new Intent();
                                ComponentName comp = new ComponentName(mApp.settings.shopPackageName, mApp.settings.shopStartActivity);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("shopitel", mApp.settings.shopitel);
                                startActivity(intent.setComponent(comp));
                            } else {
                                createConfirmDialog(0, getString(MResource.getStringIdByName(McldActivityPlay.this,
                                        "mcs_client_download")) + "?", new OnConfirmDialogListener() {
                                    @Override
                                    public void positive(int id) {

                                        Uri uri = Uri.parse(mApp.settings.shopDownloadAddress);
                                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(it);
                                    }

                                    @Override
                                    public void negative(int id) {
                                    }
                                });

                            }
                        }
                    }
                });
            }

            mProgressPtz = (ProgressBar) findViewById(MResource
                    .getViewIdByName(this, "progress_ptz"));
            mRelativeLayout = findViewById(MResource.getViewIdByName(this,
                    "linearlayout_total"));
            // The video area gets the swipe and zoom listener. Being long-clickable lets it accept
            // ACTION_DOWN, so the rest of each gesture is delivered.
            mRelativeLayout.setOnTouchListener(mOnTouchListenerLayout);
            mRelativeLayout.setLongClickable(true);
            mGestureDetector = new GestureDetector(this, mOnGestureListener);
            // Wired only when getViewIdByName gives a non-zero id for button_talk.
            if (MResource.getViewIdByName(this, "button_talk") != 0) {
                mButtonPushTalk = (Button) findViewById(MResource
                        .getViewIdByName(this, "button_talk"));
                if (mStyleVimtag) {
                    button_talk_tip_layout = findViewById(MResource.getViewIdByName(this, "button_talk_tip_layout"));
                    button_talk_tip = (TextView) findViewById(MResource.getViewIdByName(this, "button_talk_tip"));
                    progress_talk_tip = (MicProgressView) findViewById(MResource.getViewIdByName(this, "progress_talk_tip"));
                    button_talk_tip_layout.setOnTouchListener(mOnTouchListenerPushTalk);
                }
                mButtonPushTalk.setOnTouchListener(mOnTouchListenerPushTalk);
                if (!mStyleVimtag) {
                    mButtonPushTalk.setBackgroundColor(0x20000000);
                }
            }

            // Local recordings go to the LOCAL_VIDEO directory under the app's files path.
            fileUtils = FileUtils.getInstance(this, getFilesDir().getPath());
            mLocalVideoUtils = new LocalVideoUtils(fileUtils, mApp);
            storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);


            //设备为空时重新刷新设备列表
            if (mDev == null) {
                // Without a device record, the list is refreshed; mAgentRefreshHandler then fills
                // mDev, mFirmwareVersion and mSpv.
                mcld_ctx_devs_refresh refresh = new mcld_ctx_devs_refresh();
                refresh.filter = null;
                refresh.handler = mAgentRefreshHandler;
                if (isLocalDevOperation) {
                    mAgent_Local.mIsLocalDev = true;
                    mAgent_Local.devs_refresh(refresh);
                } else {
                    mApp.mAgent.devs_refresh(refresh);
                }

            }

            if (mStyleLux) {
                mRelativeLayoutMenu = findViewById(MResource.getViewIdByName(
                        this, "layout_menulux"));
            } else {
                mRelativeLayoutMenu = findViewById(MResource.getViewIdByName(
                        this, "layout_menu"));
            }
            mReLayoutSets = findViewById(MResource.getViewIdByName(this, "sets"));
            mReLayoutSets.setOnTouchListener(mOnTouchListenerMenu);
            mSetContainer = findViewById(MResource.getViewIdByName(this, "lay_set"));
            mSetContainer1 = findViewById(MResource.getViewIdByName(this, "lay_set1"));
            mImageViewRecordStatus = (ImageView) findViewById(MResource.getViewIdByName(
                    this, "imageview_record_status"));
            // Lux swaps several views for its own variants. Listeners are attached after the
            // swaps, so they land on the views in use.
            if (mStyleLux) {
                mButtonShowSettings = (Button) findViewById(MResource
                        .getViewIdByName(this, "btn_settings_show"));
                mButtonShowSettings.setOnClickListener(onShowSettingsListener);
                mButtonShowSettings.setVisibility(View.VISIBLE);
                mReLayoutSets.setVisibility(View.GONE);
            }
            mImageViewSnapshot = findViewById(MResource.getViewIdByName(
                    this, "imageview_snapshot"));
            mButtonBack = findViewById(MResource.getViewIdByName(this, "button_back"));

            if (mStyleLux) {
                mImageViewSnapshot = findViewById(MResource.getViewIdByName(
                        this, "imageview_snapshotlux"));
                mButtonBack = findViewById(MResource.getViewIdByName(this,
                        "button_backlux"));
                mButtonBack.setVisibility(View.VISIBLE);
                mButtonBack.getBackground().setAlpha(205);

            }

            mImageViewSnapshot.setOnClickListener(mOnClickListener);
            mButtonBack.setOnClickListener(mOnClickListener);

            mPM25TextView = (TextView) findViewById(MResource.getViewIdByName(
                    this, "textview_pm25"));
            mBatteryView = (BatteryView) findViewById(MResource.getViewIdByName(
                    this, "view_battery"));
            mPlaySpeedTextView = (TextView) findViewById(MResource
                    .getViewIdByName(this, "text_downloadspeed"));
            // This first Timer has no task; mAgentPlayHandler replaces it on each successful play.
            mPlaySpeedTimer = new Timer();
            mCheckBoxSpeaker = (CheckBox) findViewById(MResource.getViewIdByName(this,
                    "checkbox_speaker"));
            mCheckBoxMic = (CheckBox) findViewById(MResource.getViewIdByName(this,
                    "checkbox_micphone"));

            if (mStyleVimtag) {
                if (mCheckBoxMic != null && "phone".equals(model))
                    mCheckBoxMic.setBackground(getResources().getDrawable(MResource.getDrawableIdByName(this, "micphone_phone_check_selector")));
                micphone_progress = (View) findViewById(MResource.getViewIdByName(this, "micphone_progress"));
            }

            mCheckBoxRecord = (CheckBox) findViewById(MResource.getViewIdByName(
                    this, "checkbox_record"));
            // Recording stays disabled until the statistics poll sees data and a known video size.
            mCheckBoxRecord.setEnabled(false);

            // The water switch is wired only for vimtag or mipc devices whose exsw_status is "1",
            // and only when mcs_enable_exsw is "true". Otherwise mCheckBoxSwitcher stays null, and
            // the code that uses it checks for null.
            if ((mStyleVimtag || mStyleMipc) && mDev != null && mDev.exsw_status != null && "1".equals(mDev.exsw_status)) {
                String enable = MResource.getStringValueByName(this,
                        "mcs_enable_exsw", "false");
                if ("true".equals(enable)) {
                    mCheckBoxSwitcherLayout = findViewById(MResource.getViewIdByName(this,
                            "checkbox_switcher_layout"));
                    mCheckBoxSwitcher = (CheckBox) findViewById(MResource.getViewIdByName(this,
                            "checkbox_switcher"));
                    mCheckBoxSwitcher.setOnCheckedChangeListener(mOnCheckedChangeListener);
                    mCheckBoxSwitcherLayout.setVisibility(View.VISIBLE);
                    mCheckBoxSwitcher.setVisibility(View.VISIBLE);
                    mCheckBoxSwitcherLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(mCheckBoxSwitcher.isChecked()){
                                mCheckBoxSwitcher.setChecked(false);
                            }else {
                                mCheckBoxSwitcher.setChecked(true);
                            }
                        }
                    });
                }
            }

            if (mStyleVimtag) {
                mButtonSpray = (ImageButton) findViewById(MResource
                        .getViewIdByName(this, "image_button_spray"));
                mButtonSpray.setOnClickListener(onSprayCtlListener);
            }

            // AnyLook is read here, not in onCreate, so it is still false while onCreate runs.
            String enable = MResource.getStringValueByName(this,
                    "mcs_style_anylook", "false");
            if (enable.equals("true")) {
                mStyleAnyLook = true;
            }

            if (mStyleVimtag) {
                firstTalkHint = findViewById(MResource.getViewIdByName(this, "first_talk"));
                TextView first_talk = (TextView) firstTalkHint.findViewById(MResource.getViewIdByName(this, "first_talk_text"));
                TextView first_phone = (TextView) firstTalkHint.findViewById(MResource.getViewIdByName(this, "first_phone_text"));
                first_talk.setText("\t\t\t" + MResource.getStringValueByName(this, "mcs_call_mode") + ":" + MResource.getStringValueByName(this, "mcs_call_mode_info"));
                first_phone.setText("\t\t\t" + MResource.getStringValueByName(this, "mcs_phone_mode") + ":" + MResource.getStringValueByName(this, "mcs_phone_mode_info"));

                btn_first_talk_close = (Button) firstTalkHint.findViewById(MResource.getViewIdByName(this, "btn_first_talk_close"));
                btn_first_talk_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        firstTalkHint.setVisibility(View.GONE);
                        SharedPrefsUtils.setParam(McldActivityPlay.this, "is_first_talk", false);
                    }
                });
                firstTalkHint.setVisibility(View.GONE);
                firstTalkHint.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
            }

            // AnyLook reads the day/night mode first. Its switch then writes day or night, with
            // the other image settings copied from the last read.
            if (mStyleAnyLook) {
                mCheckBoxSwitherAnylook = (CheckBox) findViewById(MResource.getViewIdByName(this,
                        "checkbox_switcher_new"));
                mcld_ctx_cam_get get = new mcld_ctx_cam_get();
                get.sn = mSerialNumber;
                get.handler = mAgentCamModeGetHandler;
                if(isLocalDevOperation){
                    mAgent_Local.mIsLocalDev = true;
                    mAgent_Local.cam_get(get);
                }else {
                    mApp.mAgent.cam_get(get);
                }

                mCheckBoxSwitherAnylook
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                mcld_ctx_cam_set ctx = new mcld_ctx_cam_set();
                                if (isChecked) {
                                    ctx.day_night = "night";
                                } else {
                                    ctx.day_night = "day";
                                }
                                ctx.sn = mSerialNumber;
                                ctx.handler = mAgentCamSetHandler;
                                ctx.brightness = ctx_cam_get_backup.brightness;
                                ctx.contrast = ctx_cam_get_backup.contrast;
                                ctx.color_saturation = ctx_cam_get_backup.color_saturation;
                                ctx.sharpness = ctx_cam_get_backup.sharpness;
                                ctx.flip = ctx_cam_get_backup.flip;
                                ctx.flicker_freq = ctx_cam_get_backup.flicker_freq;
                                ctx.resolute = resolute;
                                if(isLocalDevOperation){
                                    mAgent_Local.mIsLocalDev = true;
                                    mAgent_Local.cam_set(ctx);
                                }else {
                                    mApp.mAgent.cam_set(ctx);
                                }
                            }
                        });
            }

            if (mStyleLux) {
                mCheckBoxSpeaker = (CheckBox) findViewById(MResource
                        .getViewIdByName(this, "checkbox_speakerlux"));
                mCheckBoxMic = (CheckBox) findViewById(MResource
                        .getViewIdByName(this, "checkbox_micphonelux"));
                mCheckBoxRecord = (CheckBox) findViewById(MResource
                        .getViewIdByName(this, "checkbox_recordlux"));
                mImageViewRecordStatus.setVisibility(View.GONE);
            }

            // Hidden when the hardware has no microphone.
            if (!getPackageManager().hasSystemFeature("android.hardware.microphone")) {
                mCheckBoxMic.setVisibility(View.GONE);
            }
            mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mCheckBoxMic.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mCheckBoxRecord.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mCamTableLayout = (TableLayout) findViewById(MResource
                    .getViewIdByName(this, "layout_Cam"));
            mImageviewSetting = findViewById(MResource.getViewIdByName(this, "imageview_setting"));
            mImageviewCld = findViewById(MResource.getViewIdByName(this, "imageview_cld"));


            if(mImageviewCld != null) {
                mImageviewCld.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCldsPage();
                    }
                });
            }

            if (mStyleVimtag) {
                mImageViewUbxSetting = (ImageView) findViewById(MResource.getViewIdByName(this, "imageview_ubx_setting"));
                mImageViewUbxSetting.setOnClickListener(mUbxSettingOnClickListener);
            }

            // Both receivers share one filter on the app's broadcast action, and onDestroy
            // unregisters both.
            mMmqReceiver = new MmqReceiver(mApp);
            IntentFilter filter = new IntentFilter();
            filter.addAction(mApp.mBroadcastAction);
            this.registerReceiver(mMmqReceiver, filter);

            mSnapReceiver = new SnapReceiver();
            this.registerReceiver(mSnapReceiver, filter);


            if (mStyleVimtag) {
                mButtonUbxUp = (Button) findViewById(MResource
                        .getViewIdByName(this, "button_zmotor_up"));
                mButtonUbxDown = (Button) findViewById(MResource
                        .getViewIdByName(this, "button_zmotor_down"));
                mButtonUbxUp.setOnClickListener(onUbxZMotorSettingsListener);
                mButtonUbxDown.setOnClickListener(onUbxZMotorSettingsListener);
            }

            if (mStyleLux) {
                mImageviewSetting = findViewById(MResource
                        .getViewIdByName(this, "imageview_settinglux"));

            }
            mImageviewSetting.setOnClickListener(mSettingOnClickListener);
            mPlaysurface = findViewById(MResource.getViewIdByName(this, "playsurface"));
            mMessage = findViewById(MResource.getViewIdByName(this, "message"));
            mSettings_main = findViewById(MResource.getViewIdByName(this,
                    "settings_main"));

            if (mStyleLux) {
                mMessage = findViewById(MResource.getViewIdByName(this,
                        "messagelux"));
                mSettings_main = findViewById(MResource.getViewIdByName(this,
                        "settings_mainlux"));
                mReLayoutSets.setBackgroundResource(MResource
                        .getColorIdByNamecolor(this, "transparent"));
            } else if(mStyleVimtag) {
                mReLayoutSets.setBackgroundResource(MResource
                        .getColorIdByNamecolor(this, "transparent"));
                mImageViewRed = (ImageView) findViewById(MResource
                        .getViewIdByName(this, "imageViewRedRound"));
            }else{
                mRelativeLayoutMenu.setBackgroundResource(MResource.getColorIdByNamecolor(this, "white"));
                mImageViewRed = (ImageView) findViewById(MResource
                        .getViewIdByName(this, "imageViewRedRound"));
            }
            mSettings_main.setOnClickListener(mSettingMainOnClickListener);
            mMessage.setOnClickListener(mMessageOnClickListener);
            mProgressBarSnopShot = findViewById(MResource.getViewIdByName(this,
                    "photo_progress"));
            if (mStyleLux) {
                mProgressBarSnopShot = findViewById(MResource
                        .getViewIdByName(this, "photo_progresslux"));

            }

            // The speaker box starts from the saved parameter; each new play channel gets the same
            // mute state from that parameter.
            mSpeakerOn = (Boolean) mApp.GetParam("speaker");
            mCheckBoxSpeaker.setChecked(mSpeakerOn);
            mCheckBoxMic.setChecked(false);

            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            if (mStyleVimtag) {
                mImageViewWifiStatus = (ImageView) findViewById(MResource
                        .getViewIdByName(this, "wifi_status"));
                mImageViewWifiStatus.setOnClickListener(mOnClickListener);
            }
            // Only Lux shows the Wi-Fi quality icon, and only Lux starts the periodic Wi-Fi query.
            if (mStyleLux) {
                mImageWifiQuality = (ImageView) findViewById(MResource
                        .getViewIdByName(this, "wifi_quality"));

                mImageWifiQuality.setVisibility(View.VISIBLE);
                mWifiQualityView(mQuality);
                mHandlerQuery.post(mRunnableQueryDeviceWifiStatus);
            }
            // The snapshot and talk controls are hidden when the firmware version lacks those
            // functions.
            if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.PHOTE)) {
                mImageViewSnapshot.setVisibility(View.GONE);
            }
            if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.PUSHTASK)) {
                mCheckBoxMic.setVisibility(View.GONE);
            }

            mRelativeLayoutMenu.setOnTouchListener(mOnTouchListenerMenu);
            // The menu appears 50 ms later through mRunnableMenuShow.
            mHandler.postDelayed(mRunnableMenuShow, 50);//延迟50毫秒后，显示菜单

            if (mStyleEbit || mStyleMIPC) {
                findViewById(MResource.getViewIdByName(this, "record_layout")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCheckBoxRecord.setChecked(!mCheckBoxRecord.isChecked());
                    }
                });
                findViewById(MResource.getViewIdByName(this, "micphone_layout")).setOnTouchListener(mOnTouchListenerPushTalk);
                findViewById(MResource.getViewIdByName(this, "speaker_layout")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCheckBoxSpeaker.setChecked(!mCheckBoxSpeaker.isChecked());
                    }
                });
            }

            // disableAll hides every control and blocks PTZ through disablePTZTurn, which
            // ptzcontrol checks. Otherwise each disable flag equal to "1" hides one control.
            if ("1".equals(mApp.settings.disableAll)) {
                mReLayoutSets.setVisibility(View.GONE);
                mImageViewSnapshot.setVisibility(View.GONE);
                mCheckBoxSpeaker.setVisibility(View.GONE);
                mCheckBoxMic.setVisibility(View.GONE);
                mCheckBoxRecord.setVisibility(View.GONE);
                mImageviewSetting.setVisibility(View.GONE);
                mApp.settings.disablePTZTurn = "1";
            } else {

                if (mApp.settings.disableVoice.equals("1")) {
                    mCheckBoxSpeaker.setVisibility(View.GONE);
                }

                if (mApp.settings.disableMicrophone.equals("1")) {
                    mCheckBoxMic.setVisibility(View.GONE);
                }

                if (mApp.settings.disableSnapshot.equals("1")) {
                    mImageViewSnapshot.setVisibility(View.GONE);
                }

                if (mApp.settings.disableVideoRecord.equals("1")) {
                    mCheckBoxRecord.setVisibility(View.GONE);
                }

                if (mApp.settings.disableOtherSetting.equals("1")) {
                    mImageviewSetting.setVisibility(View.GONE);
                }

                if (mApp.settings.disableOtherSettingCam.equals("1")) {
                    mCamTableLayout.setVisibility(View.GONE);
                }

                if (mApp.settings.disableVideo.equals("1")) {
                    mPlaysurface.setVisibility(View.GONE);
                }

                if (mApp.settings.disableHistory.equals("1")) {
                    mMessage.setVisibility(View.GONE);
                }

                if (mApp.settings.disableSettings.equals("1")) {
                    mSettings_main.setVisibility(View.GONE);
                }
            }

            // Applies the current alert state of mDev without looking the device up in a list.
            updateDeviceStatus(null);//更新展示设置

    }

    public void getExswState() {
        // Reads the external switch only for devices that report exsw_status "1", then mirrors it
        // on the switch and shows the switch layout.
        if (mDev == null) {
            return;
        }

        if (mDev.exsw_status == null) {
            return;
        }
        if ("1".equals(mDev.exsw_status))
        {
            mcld_ctx_exsw_get ctx_exsw_get = new mcld_ctx_exsw_get();
            ctx_exsw_get.sn = mSerialNumber;
            ctx_exsw_get.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    mcld_ret_exsw_get ret_exsw_get = (mcld_ret_exsw_get) msg.obj;
                    if (ret_exsw_get.result == null) {
                        if (ret_exsw_get.enable == 1) {
                            if (mCheckBoxSwitcher != null) {
                                // setChecked fires mOnCheckedChangeListener when the state
                                // changes, so the value just read is also written back with
                                // exsw_set.
                                mCheckBoxSwitcher.setChecked(true);
                            }
                        } else {
                            if (mCheckBoxSwitcher != null) {
                                mCheckBoxSwitcher.setChecked(false);
                            }
                        }
                        if (mCheckBoxSwitcherLayout != null) {
                            mCheckBoxSwitcherLayout.setVisibility(View.VISIBLE);
                        }

                    }

                }
            };
            if (isLocalDevOperation) {
                mAgent_Local.mIsLocalDev = true;
                mAgent_Local.exsw_get(ctx_exsw_get);
            } else {
                mApp.mAgent.exsw_get(ctx_exsw_get);
            }

        }

    }

    /**
     * EventBus subscriber for "playDeviceStatusUpdate", also called directly with null from
     * initBehindLicence. With an event, mDev is looked up again by serial in the list for the
     * current agent; with null, the held mDev is used.
     */
    @Subscriber(tag = "playDeviceStatusUpdate")
    public void updateDeviceStatus(SubEvent event) {

        if (mStyleVimtag) {
            if (play_move_alert != null && play_door_alert != null && play_sos_alert != null) {
                if (null != event) {
                    for (int i = 0; i < (isLocalDevOperation ? mApp.mLocalDevList.size() : mApp.mdevslist.size()); i++) {
                        if ((isLocalDevOperation ? mApp.mLocalDevList : mApp.mdevslist).get(i).sn
                                .equals(mSerialNumber)) {
                            mDev = (isLocalDevOperation ? mApp.mLocalDevList : mApp.mdevslist).get(i);
                            break;
                        }
                    }
                }

                if (mDev != null) {
                    // alert "start" shows the motion badge and "stop" hides it; any other value
                    // leaves it as it is.
                    if (!TextUtils.isEmpty(mDev.alert) && "start".equals(mDev.alert)) {
                        play_move_alert.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(mDev.alert) && "stop".equals(mDev.alert)) {
                        play_move_alert.setVisibility(View.GONE);
                    }

                    //门磁
                    if (mDev.doorAlert) {
                        play_door_alert.setVisibility(View.VISIBLE);
                    } else {
                        play_door_alert.setVisibility(View.GONE);
                    }

                    //sos 紧急报警
                    if (mDev.sosAlert) {
                        play_sos_alert.setVisibility(View.VISIBLE);

                    } else {
                        play_sos_alert.setVisibility(View.GONE);
                    }

                }
            }
        }

    }

    public void checkTimeZone() {

        // Compared exactly as doubles: 8.0 against 8.5 shows the prompt. Tapping the prompt opens
        // the time zone wizard for this serial and hides the prompt.
        if (zoneStr != timezone) {
            prompt_text.setVisibility(View.VISIBLE);
            prompt_text.bringToFront();
            prompt_text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            prompt_text.requestFocus();
            prompt_text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(createIntent(McldActivityWizardSetTimeZone.class)
                            .putExtra("sn", mSerialNumber)
                            .putExtra("isAddIpc", false)
                    );
                    prompt_text.setVisibility(View.GONE);
                }
            });
        }

    }

    public void getTimeZone() {

        // Sends no request while onStart's device-info request is in charge, or when the user
        // chose not to be reminded for this serial. The local branch fetches the local agent again
        // instead of using mAgent_Local.
        if (isGetInfo) {
            return;
        }

        boolean isRemind = (boolean) SharedPrefsUtils.GetParam(activity, mSerialNumber + "_don_t_remind", false);
        if (isRemind) {
            return;
        }

        mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
        ctx_dev_info_get.sn = mSerialNumber;
        ctx_dev_info_get.handler = mAgentDevinfoHandler;
        if (isLocalDevOperation) {//本地设备操作,切换本地agent
            mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
            mAgent.dev_info_get(ctx_dev_info_get);
        } else {
            mApp.mAgent.dev_info_get(ctx_dev_info_get);
        }
    }

    @Override
    public void onStart() {
        // Starts playback each time the screen becomes visible; onPause stopped it. Under vimtag
        // with no pixel label it first asks for device info, and mAgentDevinfoHandler plays once
        // the label is known. The diagnosis banner is also set up for troubleshooting or for
        // normal use.
        super.onStart();
        displayLoadingDialog();
        if (mStyleVimtag) {
            if (mPlayPixel != null && !"".equals(mPlayPixel)) {
                playVideo();
            } else {
                isGetInfo = true;
                mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
                ctx_dev_info_get.sn = mSerialNumber;
                ctx_dev_info_get.handler = mAgentDevinfoHandler;
                if (isLocalDevOperation) {//本地设备操作,切换本地agent
                    mAgent_Local.mIsLocalDev = true;
                    mAgent_Local.dev_info_get(ctx_dev_info_get);
                } else {
                    mApp.mAgent.dev_info_get(ctx_dev_info_get);
                }
            }
            if (mApp.isTroubleShoot) {
                mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
                mRelativeLayoutDiagnosisLayout.bringToFront();
                mRelativeLayoutDiagnosisPrompt.setCompoundDrawables(null, null, null, null);
                mRelativeLayoutDiagnosisPrompt
                        .setText(MResource.getStringValueByName(activity, "mcs_detail_diagnosis_stop_prompt"));
            } else {

                Drawable drawable = getResources().getDrawable(
                        MResource.getDrawableIdByName(activity, "problem"));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                mRelativeLayoutDiagnosisPrompt.setCompoundDrawables(drawable, null, null, null);
                mRelativeLayoutDiagnosisPrompt
                        .setText(MResource.getStringValueByName(activity, "mcs_not_connection_server"));
                mRelativeLayoutDiagnosisLayout.setOnClickListener(mOnClickListener);
                mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);

            }

        } else {
            playVideo();
        }
    }

    private void stopVideo() {

        // Destroys the play and record channels, resets all three channel ids and tears down talk.
        // Calling it again finds ids of 0 and destroys nothing.
        if (mChannelIdPlay > 0) {
            mMediaEngine.channelDestroy(mChannelIdPlay);
        }

        if (mChannelIdLocalRecord > 0) {
            mMediaEngine.channelDestroy(mChannelIdLocalRecord);
        }
        mPlayStopFlag = true;
        mChannelIdPlay = 0;
        mChannelIdLocalRecord = 0;
        pushTalkDisable();
    }

    private void playVideo() {
        // Starts a new play log record, stops the current stream and asks the agent for a play
        // URL; the reply goes to mAgentPlayHandler.
        AppLogCollect.needSavePlay = true;
        AppLogCollect.getInstance().setContext(getApplicationContext(), (String) SharedPrefsUtils.getParam(getApplicationContext(), "user"), (String) SharedPrefsUtils.getParam(getApplicationContext(), "lid"), (String) SharedPrefsUtils.getParam(getApplicationContext(), "web_version"));
        AppLogCollect.getInstance().playInfo = new PlayInfo();
        AppLogCollect.getInstance().playInfo.mediaSrcType = "live";
        AppLogCollect.getInstance().playInfo.mediaDevId = mSerialNumber;
        AppLogCollect.getInstance().playInfo.mediaSrcId = mSerialNumber;
        AppLogCollect.getInstance().playInfo.mediaType = "live";
        AppLogCollect.getInstance().playInfo.mediaResolution = (String) mApp.GetParam("profile_token");


        stopVideo();

        final mcld_ctx_play ctx_play = new mcld_ctx_play();
        ctx_play.sn = mSerialNumber;

        // The stored profile_token is requested as it is, except "auto", which is sent as "d1".
        // Each token also increments its own usage counter.
        if (mApp.GetParam("profile_token").equals("auto")) {
            ctx_play.token = "d1";
            SharedPrefsUtils.setParamAddOne(this, "play_tokenp1_time");
        } else {
            ctx_play.token = (String) mApp.GetParam("profile_token");
            if (mApp.GetParam("profile_token").equals("720p")) {
                SharedPrefsUtils.setParamAddOne(this, "play_tokenp0_time");

            } else if (mApp.GetParam("profile_token").equals("cif")) {
                SharedPrefsUtils.setParamAddOne(this, "play_tokenp2_time");

            } else if (mApp.GetParam("profile_token").equals("qcif")) {
                SharedPrefsUtils.setParamAddOne(this, "play_tokenp3_time");
            }

        }
        // The protocol comes from a developer option: "default" is sent as "rtdp", and any other
        // value as stored.
        String mProto = (String) SharedPrefsUtils.getParam(mApp, "develop_option_playmode");
        if ("default".equals(mProto)) {
            mProto = "rtdp";
        }
        ctx_play.protocol = mProto;

        ctx_play.handler = mAgentPlayHandler;
        if (AppLogCollect.needSavePlay && AppLogCollect.getInstance().playInfo != null) {
            AppLogCollect.getInstance().playInfo.durationTotalBeginReq = System.currentTimeMillis();
            AppLogCollect.getInstance().playInfo.durationUrlBeginReq = System.currentTimeMillis();
        }
        if (isLocalDevOperation) {//本地设备操作,切换本地agent
            mAgent_Local.mIsLocalDev = true;
            mAgent_Local.play(ctx_play, null);

        } else {
            mApp.mAgent.play(ctx_play, null);
        }
    }

    private void getCuriseinfo(final List<Integer> addpoints) {

        // Loads the saved cruise points into addpoints and keeps that same list as points, so
        // setCurise edits what the pop-up shows. The pop-up is redrawn on success.
        displayProgressDialog();
        mcld_ctx_curise_get ctx_curise_get = new mcld_ctx_curise_get();
        ctx_curise_get.sn = mSerialNumber;

        points = addpoints;
        ctx_curise_get.handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (checkActivityIsRun()) {
                    dismissProgressDialog();
                    mcld_ret_curise_get ret_curise_get = (mcld_ret_curise_get) msg.obj;
                    if (ret_curise_get.result == null) {
                        cls_curise_points = ret_curise_get.cls_curise_points;

                        if (cls_curise_points != null) {
                            for (int i = 0; i < cls_curise_points.length; i++) {
                                addpoints.add(cls_curise_points[i].index);
                            }
                        }
                        mcurisePopupWindow.renewView();
                    } else {
                        showToast(ErrorCode.getErrorInfo(McldActivityPlay.this, ret_curise_get.result));
                    }
                }
            }
        };
        if (isLocalDevOperation) {//本地设备操作,切换本地agent
            mAgent_Local.mIsLocalDev = true;
            mAgent_Local.alarm_curise_get(ctx_curise_get);
        } else {
            mApp.mAgent.alarm_curise_get(ctx_curise_get);
        }
    }

    private void setCurise(final int index, final String type) {

        // Stores or deletes one cruise point. On a successful "store" the index is added and
        // button[index - 1] is marked, so indexes are 1-based. On a successful "delete" the
        // entries equal to index are removed and the view is redrawn.
        mcld_ctx_curise_set ctx_curise_set = new mcld_ctx_curise_set();
        ctx_curise_set.index = index;
        ctx_curise_set.type = type;
        ctx_curise_set.sn = mSerialNumber;
        ctx_curise_set.handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mcld_ret_curise_set ret_curise_set = (mcld_ret_curise_set) msg.obj;
                if (ret_curise_set.result == null) {
                    if (type.equals("store")) {
                        points.add(index);
                        mcurisePopupWindow.button[index - 1].setBackgroundResource(MResource.getDrawableIdByName(McldActivityPlay.this, "shutter_focus"));
                        mcurisePopupWindow.button_delete.setVisibility(View.VISIBLE);
                        showToast(true, MResource.getStringValueByName(McldActivityPlay.this, "mcs_set_successfully"));
                    }
                    if (type.equals("delete")) {
                        for (int i = 0; i < points.size(); i++) {
                            if (points.get(i) == index) {
                                points.remove(i);
                            }
                        }
                        mcurisePopupWindow.renewView();
                        showToast(true, MResource.getStringValueByName(McldActivityPlay.this, "mcs_set_successfully"));

                    }

                } else {
                    showToast(MResource.getStringValueByName(McldActivityPlay.this, "mcs_failed_to_set_the"));
                }
            }
        };
        if (isLocalDevOperation) {//本地设备操作,切换本地agent
            mAgent_Local.mIsLocalDev = true;
            mAgent_Local.alarm_curise_set(ctx_curise_set);
        } else {
            mApp.mAgent.alarm_curise_set(ctx_curise_set);
        }

    }

    private void startCldsPage() {
        // Opens the cloud storage web page for this device in push mode.
        String html_url = "&htmlName=add_device_html/cloud_storage.html&mode=push&leftButton=back&rightButton=default";

        startActivity(createIntent(McldActivityManageWeb.class)
                .putExtra("SerialNumber", mSerialNumber)
                .putExtra("isStartCld", true)
                .putExtra("html_url", html_url)
                .putExtra("isManage", false)
                .putExtra("isLocalDevOperation", isLocalDevOperation)
                .putExtra("status", "")
        );
    }

    @Override
    public void onPause() {
        super.onPause();

        // Turning the mic and record boxes off runs their listeners, which close talk and save any
        // local recording before stopVideo removes the play channel.
        if (mMediaEngine != null) {
            mCheckBoxMic.setChecked(false);
            mCheckBoxRecord.setChecked(false);
            stopVideo();
            mHandler.removeCallbacks(runnable);
            mHandler.removeCallbacks(mFinishRunnable);
            dismissProgressDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears any alert flags on the shared device record when the screen is hidden, and asks
        // the device list to redraw its badges.
        if (mDev != null) {
            if ("start".equals(mDev.alert) || mDev.sosAlert || mDev.doorAlert) {
                mDev.alert = "stop";
                mDev.sosAlert = false;
                mDev.doorAlert = false;

                //通知adpater根据状态判断是否展示alert
                EventBus.getDefault().post(new SubEvent("alert"), "onRefreshDevList");
            }
        }

    }

    @Override
    public void onDestroy() {
        // Through mCheckBoxSwitcherHandler, the water switch is unchecked, which sends an off
        // command if it was on.
        mCheckBoxSwitcherHandler.sendMessage(new Message());
        EventBus.getDefault().unregister(this);
        if (mLayoutVideoTimer != null) {
            mLayoutVideoTimer.setVisibility(View.INVISIBLE);
        }
        if (mStyleVimtag) {
            isRecording = false;
            unregisterReceiver(mVoiceChangeReceiver);

            // mTicker exists only after recording has started once, and stepTimeHandler is created
            // together with it.
            if (mTicker != null) {
                stepTimeHandler.removeCallbacks(mTicker);
            }
        }

        mHandler.removeCallbacks(runnable);
        mHandler.removeCallbacks(mFinishRunnable);
        mStopSprayHandler.removeCallbacks(mRunnableStopSpray);

        if (mcurisePopupWindow != null) {
            mcurisePopupWindow.dismiss();
        }

        if (ubxPopupWindow != null) {
            ubxPopupWindow.dismiss();
        }

        // Receivers are unregistered here; the volume receiver only under vimtag, matching where
        // onCreate registered it.
        unregisterReceiver(mMmqReceiver);
        unregisterReceiver(mSnapReceiver);
        if (mMediaEngine != null) {
            // A device-side recording is stopped, and the poll timer cancelled, before the
            // channels and the engine are released.
            stopRecord();
            if (mPlaySpeedTimer != null) {//取消定时器
                mPlaySpeedTimer.cancel();
                mPlaySpeedTimer.purge();
                mPlaySpeedTimer = null;
            }
            mIsStop = true;
            stopVideo();
            mMediaEngine.destroy();
            dismissProgressDialog();
            super.onDestroy();
        }

    }

	
	

	private void stopRecord() {
		// Sends record with keep_time "stop" while mRecordOn is set; the reply is not handled.
		if(mRecordOn) {
			mcld_ctx_record ctx_record_set = new mcld_ctx_record();
			ctx_record_set.sn = mSerialNumber;
			ctx_record_set.handler = new Handler() {};
			ctx_record_set.keep_time = "stop";
			if(isLocalDevOperation) {
				mAgent_Local.mIsLocalDev = true;
				mAgent_Local.record(ctx_record_set);
			}else {
				mApp.mAgent.record(ctx_record_set);
			}
		}
	}

	
	private void ptzcontrol(int x, int y) {
		// Shows the PTZ spinner and sends the x and y steps; mAgentptzHandler hides the spinner
		// when the reply arrives.
		if (mProgressPtz!=null) {
			mProgressPtz.setVisibility(View.VISIBLE);
		}

		mcld_ctx_ptz_ctrl ctx_ptz_ctrl = new mcld_ctx_ptz_ctrl();
		ctx_ptz_ctrl.x = x;
		ctx_ptz_ctrl.y = y;
		ctx_ptz_ctrl.sn = mSerialNumber;
		ctx_ptz_ctrl.handler = mAgentptzHandler;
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
		// Sends a dome zoom code; the reply handler does not look at the result.
		mcld_ctx_ptz_ctrl ctx_ptz_ctrl = new mcld_ctx_ptz_ctrl();
		ctx_ptz_ctrl.zoom = zoom;
		ctx_ptz_ctrl.sn = mSerialNumber;
		ctx_ptz_ctrl.handler = mAgentptzubxHandler;
		if(isLocalDevOperation) {
			mAgent_Local.mIsLocalDev = true;
			mAgent_Local.ptz_dome_ctrl(ctx_ptz_ctrl);
		}else {
			mApp.mAgent.ptz_dome_ctrl(ctx_ptz_ctrl);
		}
	}

	private void ptzUbxControl(int z) {
		// Sends a z step of +1 or -1 for the z motor buttons; the reply is not examined.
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
		// Swaps the snapshot icon for a spinner until mHandleSnapshotGet restores it. The snapshot
		// is always requested with token "720p".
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
		// Cancels any pending enable, tears down an existing talk channel, then clears
		// mPubStopFlag before asking for a new talk URL, so a later drop of the new channel is
		// reported by the close callback.
		mHandler.removeCallbacks(mRunnablePushTalk);
		if (mChannelIdPub > 0) {
			pushTalkDisable();
		}

		mPubStopFlag = false;

		// The focus request is skipped only when the vimtag and mipc flags are both set.
		if(!((mStyleVimtag && mStyleMipc))){
			mButtonPushTalk.setFocusable(true);
			mButtonPushTalk.setFocusableInTouchMode(true); 
			mButtonPushTalk.requestFocus();   
			mButtonPushTalk.requestFocusFromTouch(); 
		}

		mcld_ctx_pushtalk ctx_pushtalk = new mcld_ctx_pushtalk();
		String mProto = (String) SharedPrefsUtils.getParam(mApp, "develop_option_playmode");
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
		// The stop flag is raised before the runnable is cancelled, and the mic level poll stops.
		// Channel id 0 means no channel, so calling this again after a teardown destroys nothing.
		mPubStopFlag = true;
		mHandler.removeCallbacks(mRunnablePushTalk);
		if (mMicVolumeTimer != null)
			mMicVolumeTimer.cancel();

		if (mChannelIdPub > 0) {
			if (mMediaEngine != null)
				mMediaEngine.channelDestroy(mChannelIdPub);
			mChannelIdPub = 0;
		}	
	}

	@Override
	public Intent createIntent(Class<?> cls) {
		// Every intent built through createIntent carries this serial as SerialNumber.
		return super.createIntent(cls)
				.putExtra("SerialNumber", mSerialNumber);
	}

	private long refreshFrontSetting() {
		// Hides the menus and asks for the camera settings; mAgentCamGetHandler shows the pop-up.
		// It always returns 0.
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
		// Scans the installed packages for the configured shop package name, ignoring case.
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		boolean havapack = false;
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			if (mApp.settings.shopPackageName.equalsIgnoreCase(packageInfo.packageName)) {
				havapack = true;
				break;
			}
		}
		return havapack;
	}

	
	public void mWifiQualityView(int val) {
		// 1-25 shows one bar, 26-50 two, 51-75 three and 76-100 four; 0, negatives and values over
		// 100 get the none icon. For example, 60 shows three bars. mImageWifiQuality is looked up
		// only in the Lux layout.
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
		// Back first closes whichever pop-up is showing, the settings pop-up before the UBX one,
		// and returns true. With no pop-up showing, or none created, it clears "server_local" and
		// lets the activity close. Only the path where no pop-up was created uploads the play log,
		// when f_log contains "log_app_play" or "all".
		if(keyCode == KeyEvent.KEYCODE_BACK){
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
		// Highlights the option that matches profile_token and sets the current label. Only the
		// 720p option takes mPlayPixel as its text.
		mSharpnessText.setText(mPlayPixel);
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
		// Highlights the tapped option, stores its token in profile_token, counts the choice, and
		// restarts playback with it. Taps are ignored while isChangeSharpness is set.
		if (isChangeSharpness == false) {
			isChangeSharpness = true;
			displayProgressDialog();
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
		// Formats elapsed ms as HH:MM:SS, padding each part by keeping its last two digits. For
		// example, 3,725,000 ms gives 1 h, (3,725,000 - 3,600,000) / 60,000 = 2 min and (125,000 -
		// 120,000) / 1000 = 5 s, so "01:02:05". 100 hours (360,000,000 ms) or more shows
		// "00:00:00".
		String timeCount="";
		int MaxTime = 100*60*60*1000;
		if(time>=MaxTime){ 
			timeCount="00:00:00";
		}else{ 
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
		// Only records the position; the volume is applied when the drag ends.
		if (mVerticalSeekBarProgress != progress) {
			mVerticalSeekBarProgress = progress;
		}
	}

	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Applies the last progress to the music stream with the system volume UI, and lets
		// external volume broadcasts move the bar again.
		audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVerticalSeekBarProgress, 
			        AudioManager.FLAG_SHOW_UI);
		isScool=false;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isScool = true;
	}

	private void getSysteminfo() {
		// Asks for upgrade info unless the screen was opened in try-it mode;
		// mAgentSystemGetHandler may show the upgrade dialog and then runs the time zone check.
		if (!isTryIt){
			mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
			ctx_upgrade_get.sn = this.mSerialNumber;
			ctx_upgrade_get.handler = mAgentSystemGetHandler;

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

		// Handles rotation in place. Portrait clears the full-screen window flag and restores
		// full-width menus; landscape sets the flag and narrows the menus to 300 dp on a
		// transparent background. The new orientation is stored last, where the pan code reads it
		// for the moveY decision.
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(lp);

			if (mStyleVimtag) {

				if (layout_cld != null) {

					TextView hint = (TextView) findViewById(MResource.getViewIdByName(
							this, "button_seize4"));
					// The cloud area returns in portrait only under the same conditions as in
					// initView; landscape always hides it.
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
		 screenOrientation = newConfig.orientation;

	}

	private void initRecord() {
		McldLocalVideo localVideo = new McldLocalVideo();

		// Picks a new image token and file path the same way the record checkbox does; the
		// McldLocalVideo it fills is a local variable.
		mImageToken = "p2_" + createRandomString(12);
		mTokenString = "LocalVideo";
		localVideo.nickName = nickName;
		localVideo.serialNumber = mSerialNumber;
		localVideo.picAddress = mImageToken;
		localVideo.videoAddress = mTokenString;

		localDirectPath = storageDirectory + File.separator + mTokenString
				+ mImageToken + ".mp4";

	}


	// Opens the click snapshot screen after the first click event of this device;
	// a second click within 2000 of the first uptime is counted as a repeat click.
	class SnapReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			List<McldAlarmMsg> msgg = null;
			// A "bundle" extra that is absent gives null and ends here; an intent with no extras
			// at all throws NullPointerException.
			msgg = (List<McldAlarmMsg>) intent
					.getExtras().getSerializable("bundle");
			if(msgg == null)
				return;
			McldAlarmMsg msg[] = msgg.toArray(new McldAlarmMsg[msgg.size()]);
			if(msg != null) {
				for (int temp = 0; temp < msg.length; temp++)
				{
					// Only event messages for this serial are considered, and only those whose map
					// has click "1" and an uptime. A message with no map ends the whole batch.
					if (!mSerialNumber.equalsIgnoreCase(msg[temp].getSn())
							|| !msg[temp].getCode().equalsIgnoreCase("event")) {
						continue;
					}

					HashMap<String,String> msgMap = msg[temp].getHashMap();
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
								if (mClickTimes == 0)
								{
									// First click: its uptime is remembered, and a background
									// thread opens the snapshot screen 3000 ms later, passing
									// whatever mClickTimes holds by then. A non-numeric uptime
									// throws NumberFormatException.
									if (mLastUpTime == 0)
									{
										mLastUpTime = Integer.parseInt(uptime);
										Thread thread = new Thread(new Runnable() {
											@Override
											public void run() {
												try {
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
												// setClass names the same McldActivitySnapshot target
												// as the constructor.
												intent.setClass(McldActivityPlay.this,McldActivitySnapshot.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
												startActivity(intent);
												// Clearing mLastUpTime and mClickTimes after the
												// launch lets the next first click start a new
												// window. Until then, further clicks are compared
												// against the old uptime.
												mLastUpTime = 0;
												mClickTimes = 0;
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
