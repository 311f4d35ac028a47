/*
 * Runs a live fisheye camera view. A play request to the device agent returns a stream URL, and
 * the reply creates a MediaEngine play channel whose frames GLFrameRenderer draws through FHSDK on
 * a GLFrameSurface. Nearly all behaviour lives in Handler, Runnable and listener fields built in
 * the constructor; onCreate and initView look views up by resource name and attach them. Each
 * agent request carries a Handler that receives the reply in msg.obj, so replies chain the steps:
 * playVideo, mAgentPlayHandler, initEyePlay, engine create, initBehindLicence. A channel id of
 * zero means no channel; onPause stops the stream and onDestroy frees everything.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.fenletro.cloud.eyemedia.bean.Circle;
import com.fenletro.cloud.eyemedia.opengles.GLFrameRenderer;
import com.fenletro.cloud.eyemedia.opengles.GLFrameSurface;
import com.fenletro.cloud.eyemedia.view.PreviewView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.media.MediaEngine;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cloud;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exsw_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_cloud;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ret_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ret_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_stock_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_get;
import com.fenletro.cloud.custom.Constants;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.cloud.eyemedia.fhlibs.FHSDK;
import com.fenletro.cloud.utils.NetCheckThread;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.media.MediaEnginePack;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import com.fenletro.cloud.bean.mcld.mcld_ctx_stock_get;
import java.io.IOException;
import java.io.InputStream;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.net.Uri;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.utils.Utils;
import android.graphics.drawable.Drawable;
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
import android.view.KeyEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ubx_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ctx_snapshot_get;
import android.view.ViewGroup.LayoutParams;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_upgrade_get;
import com.fenletro.cloud.custom.qrcode.view.DisplayUtils;
import java.util.HashMap;

/**
 * As the SeekBar listener, this activity receives progress and touch-tracking callbacks from any
 * SeekBar that registers it.
 *
 * Player screen for fisheye cameras. It drives the MediaEngine play, talk and local-record
 * channels, the FHSDK circle calibration, and the per-device settings popups. Every agent call
 * goes through mAgent_Local when isLocalDevOperation is set, and otherwise through the app agent.
 *
 * Live playback screen for one camera. Every view is looked up by resource name through MResource,
 * and the style flags decide which layout variant's ids are used and which controls exist at all.
 *
 * 视频监控页面
 *
 * Live-view screen for the device named by mSerialNumber. Each device command goes either to
 * mAgent_Local or to mApp.mAgent, chosen by isLocalDevOperation.
 */
@SuppressWarnings("deprecation")
public class McldActivityEyePlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {

	// 用于 GL 检查的颜色数据
	public class CheckDate {
		/**
		 * Starts as a one-element array holding 0, not an empty one, so a CheckDate whose rgb was
		 * never replaced still reports length 1. CheckDate is an inner class, so each instance
		 * keeps a reference to the enclosing activity and can only be created through one.
		 * initCheckDateArray replaces the one-byte initial value with a 144-byte block.
		 */
		public byte[] rgb = {0};
	}


	private View mMessage;
	private View mSettings_main;
	private mcld_dev mDev;
	
	private LinearLayout eyeOptionLayout;
	private ImageView eyeTypeOne;
	private ImageView eyeTypeTop;
	private ImageView eyeTypeFour;
	private ImageView eyeTypeMix;
	private ImageView eyeTypeCyomder;
	private ImageView eyeTypeWall;
	private ImageView eyeTypeChoose;
	private ImageView eyeTypeAdjust;
	// 名称
	private TextView mNickName;
	
	private ImageView full_screen_page;
	/**
	 * Read from the app's "fullscreen" parameter in initView. True makes iPosition "fit" and false
	 * makes it "center"; iPosition then goes both to MediaEngine.create and to the play channel's
	 * picture position.
	 */
	private boolean iFullScreen = false;			//是否是全屏模式
	private View mImageViewSettingMore;
	private TableLayout mCamTableLayout;
	
	private CheckBox mCheckBoxSpeaker;				//喇叭
	private CheckBox mCheckBoxMic;					//麦克风
	private CheckBox mCheckBoxRecord;			//录像
	View.OnClickListener mUbxSettingOnClickListener;
	
	private View mRelativeLayoutAdd;
	private View mImageViewSnapshot;				//拍照的View
	
	/**
	 * Mirrors the microphone checkbox. The pushtalk reply reads it to decide whether to open the
	 * mic on the new pub channel or to tear that channel down, because the box was cleared while
	 * the request was pending.
	 */
	private boolean mMicOn = false;
	/**
	 * Mirrors the speaker checkbox and starts from the app "speaker" parameter in initView.
	 * mRunnableAudioSwitch reads it after a talk release to decide whether to unmute the play
	 * channel's speaker again.
	 */
	private boolean mSpeakerOn = false;
    // 录像状态
	private boolean mRecordOn = false;
	
	/*******************系统功能相关*********************/
	private Button mButtonUbxDown;
	private Button mButtonUbxUp;
	private ImageButton mButtonSpray;
	private Button mButtonShowSettings;
	private Button mButtonVidioTop;
	private ImageView mImageViewUbxSetting;
	private ImageView mImageWifiQuality;											//wifi质量
	
	/*******************diagnose*********************/
	private View mRelativeLayoutDiagnosisLayout;
	private ImageView mImageViewDiagnosisClose;
	private CheckBox mCheckBoxSwitcher;
	TextView mRelativeLayoutDiagnosisPrompt;
	/*****************************************************/
	private CheckBox mCheckBoxSwitherAnylook;
	private View mImageViewSettingSpreadClose;
	private View mReLayoutSets;
	
	private ImageView mImageViewRed;
	private TextView mRecordTimerText;
	private View mLayoutVideoTimer;
	private ImageView mImageViewRecordStatus;
	private TextView mPlaySpeedTextView;
	private ImageView mImageViewWifiStatus;
	private View mImageviewSetting;
	private View mImageviewCld;
	private View mProgressBarSnopShot;
	private View mLayoutVoice;
	private View mImageviewSettingLand;
	private View mLayoutSettingLand; //横屏情况下的设置栏
	private VerticalSeekBar verticalSeekBar; // 音量调节.

	private LocalVideoUtils mLocalVideoUtils;
	McldLocalVideo localVideo;
	
	private View mRelativeLayout;
	String model;

	TextView prompt_text;
	private View first_play_eye_tip_layout; //按钮处提示
	private View first_play_eye_tip_ok;
	View play_fail_layout;
	View play_door_alert;
	View play_move_alert;
	View play_sos_alert;

	private View mPlaysurface;
	View.OnClickListener mMessageOnClickListener;
	private View mSetContainer;
	private BatteryView mBatteryView;           // 电池View
	
	private View mSetContainer1;
	
	private View mRelativeLayoutMenu;
	
	private View mLayoutSharpnessSet;
	private View mLayoutSharpness;
	private ImageView mShopCarImageView;
	private View mButtonBack;
	private TextView mSharpnessCurrent;
	private TextView mSharpnessText;
	private TextView mSharpnessText2;
	private TextView mSharpnessText3;
	private TextView mSharpnessText4;
	private ToggleButton muteButton;
	private View frist_play_tip_layout;
	
	/**
	 * True until the first play channel is created. initBehindLicence then clears it and, for
	 * cloud devices only, schedules getSysteminfo 5 s later, so the upgrade check runs once per
	 * activity rather than on every replay.
	 */
	private Boolean isFristEnter;
	
	/*******************系统设置相关：待完善*********************/
	private PreviewView mPreviewView;
	private View button_talk_tip_layout; //对讲按钮上去找提示
	private TextView button_talk_tip;
	private MicProgressView progress_talk_tip;
	private View firstTalkHint;

	Button btn_first_talk_close;
	
	/*****************************************************/
	private int mSdReady;

	/*****************************************************/
	private Handler stepTimeHandler;
	
	private boolean mEnableVideoTop = false;
	/**
	 * The last play reply, stored by mAgentPlayHandler before its result is checked.
	 * initBehindLicence takes its URL for the play channel, and the record checkbox reuses the
	 * same URL as the source of the local record channel; while it is null, checking record only
	 * starts the on-screen timer.
	 */
	private mcld_ret_play mcld_ret_play_msg;

	private UbixuanPopupWindow ubxPopupWindow;
	private McurisePopupWindow mcurisePopupWindow;

	private SnapReceiver mSnapReceiver;
	private View.OnTouchListener mOnTouchListenerPushTalk;
	/*****************************************************/

	private Button mButtonPushTalk;
	private FileUtils fileUtils;
	/**
	 * Zero means no local record channel. stopVideo and the record checkbox destroy a positive id
	 * before zeroing it, and a new recording destroys any channel still held before creating its
	 * own.
	 */
	private int mChannelIdLocalRecord;			//本地录像相关的ChannelID
	
	/*****************************************************/
	private View frist_play_tip_btn;
	Button see_my_file_btn;
	Button play_fail_btn;
	private String mFirmwareVersion;
	
	/** 云视频试用提示布局 */
	private RelativeLayout layout_cloudstorage_try;
	TextView play_fail_title;
	Button play_fail_offline_btn ;
	private RelativeLayout mDownloadTipLayout;
	private View layout_cld;
	ImageView tip_img;

	/**
	 * Static, so the FrameLayout that hosts the GL surface is shared by every instance of this
	 * activity. onCreate sets it, initEyePlay adds a new surface to it and stopEyePlay removes the
	 * old one.
	 */
	static protected FrameLayout mLayout;

    /**
     * A Boolean that is unboxed in many branches, so it must be assigned before any method here
     * runs.
     */
    // 是否为本地设备操作
	private Boolean isLocalDevOperation; //是否局域网设备

	/**
	 * The first successful play reply skips stopEyePlay, because the GL surface and renderer that
	 * onCreate just built are still in place; each later reply tears them down and initEyePlay
	 * rebuilds them.
	 */
	private boolean isFirstPlay;

	/**
	 * Taken from the "s_ratio" intent extra, 0 when absent, and only forwarded to the cloud
	 * storage settings screen.
	 */
	private int s_ratio;

	private Boolean isFHeye;
	private Boolean isTryIt; //试用设备

	private Boolean mStyleEbit; //风格 视图标记
	private Boolean mStyleVimtag; //风格 视图标记
	private Boolean mStyleMipc;
	private Boolean mStyleAnyLook;
	private Boolean mStyleBosma;
	
	private Boolean mStyleLux;

	int mVoiceNumCount;
	private Timer mPlaySpeedTimer;
	private IntentFilter mIntentFilter;
	private BroadcastReceiver mVoiceChangeReceiver;
	private AudioManager audioManager;
	private String storageDirectory;
	private String localDirectPath;

	/**
	 * 声音大小
	 */
	private volatile int volume;
	/**
	 * 是否正在录像
	 */
	private volatile boolean isRecording = false;
	/**
	 * While it is true the volume broadcast receiver leaves the bar alone, so a system volume
	 * change cannot move the thumb under the user's finger; onStopTrackingTouch clears it again.
	 */
	private volatile boolean isScool = false; //seekbar是否拖动
    //----------------------------------------------------
    //音量调节 拖动时
	private volatile int mVerticalSeekBarProgress;
	/**
	 * Wall-clock start of the on-screen record timer; each ticker run formats currentTimeMillis
	 * minus this value with showTimeCount.
	 */
	private long startTime;
	/**
	 * Start and end of a local recording in milliseconds. The start divided by 1000 becomes the
	 * saved video's date in seconds, and the difference becomes its duration string, so a 65 s
	 * recording stores "65000".
	 */
	private long LocalRecordStartTime=0;
	private long LocalRecordEndTime=0;

	private View layout_cld_hint;
	
	private int count = 0;
	private Timer checkTimer;
	private TimerTask checkTimerTask;
	/**
	 * The whole checkDate.yuv asset as read by initCheckDateArray; checkDateArray holds 144-byte
	 * copies of its first 14400 bytes.
	 */
	public byte[] checkDateAll;
	/**
	 * Index of the next checkDateArray block for the check timer. The task uses blocks 0, 1 and 2
	 * in turn and goes back to 0 after the third, so only those three of the hundred blocks are
	 * passed to FHSDK.frameParse. stopEyePlay resets it to 0.
	 */
	private int checkNum = 0;

	private String mSpv;
	
	int  stepXTest=0;
	int  stepYTest=0;
	/**
	 * Latches true once FHSDK.adjustCircle succeeds on a frame; until then mecPackBack retries on
	 * every packet. onStop resets it, so the circle is searched for again when the activity comes
	 * back.
	 */
	public boolean adjustResult;
	public boolean setStandard;

	/**
	 * Set by updateTextView while a resolution switch is pending, so clicks on the other options
	 * are ignored. It is cleared when the next play channel is created in initBehindLicence, or
	 * when the play reply fails.
	 */
	public Boolean isChangeSharpness;

	/**
	 * One hundred CheckDate entries filled by initCheckDateArray; it stays null if reading the
	 * asset throws an IOException.
	 */
	public CheckDate checkDateArray[];

	/**
	 * Static and shared by every instance. mecPackBack passes it to FHSDK.adjustCircle to receive
	 * x, y and r, then hands those to setStandardCircle. stopEyePlay drops it and initEyePlay
	 * creates a fresh Circle before the pack callback is added again.
	 */
	static public Circle mCircle = null;

	/**
	 * Label of the highest resolution option. It starts as "HD720p", becomes the device's pixel
	 * value when that is non-empty, and is replaced by the localized mcs_high_clear string when
	 * isDisPlayString is set.
	 */
	public String mPlayPixel;

	public boolean isDisPlayString = false;
	/**
	 * Shared by all instances; createRandomString is static synchronized, so calls from different
	 * threads take turns on this generator.
	 */
	private static Random random = new Random();

	/**
	 * Indexes of stored cruise points. getCuriseinfo replaces this reference with the list it is
	 * given, normally the popup's addpoints, so the edits setCurise makes show up in the popup.
	 */
	List<Integer> points;
	final Handler mHandler = new Handler();

	/**
	 * Delay between wifi status polls: 60 * 1000 = 60000 ms. It is assigned in the constructor
	 * because the final field has no initializer.
	 */
	private final int QUERY_STATUS_INTERVAL;

	/**
	 * Static click state for SnapReceiver: 0 while no second click has arrived, 1 once a second
	 * click lands within 2000 of the first one's uptime. The delayed launch passes it as
	 * click_times and then resets it.
	 */
	public static int mClickTimes = 0;
	static final int mMoveMin = 10;
	private Button audiaoIncButton;
	private Button audioDecButton;
	private mcld_cls_curise_point[] cls_curise_points;
	public GLFrameSurface glSurface;
	private String iPosition;
	mcld_agent mAgent_Local; // 本地设备代理
	private ImageView mCloseTip;
	private String mDate;
	private String mDuration;
	public GLFrameRenderer mFrameRender;
	private String mImageToken;
	/**
	 * Uptime of the first click SnapReceiver is waiting on; 0 means none is pending. The delayed
	 * launch sets it back to 0.
	 */
	int mLastUpTime = 0;
	private mcld_dev mMcldDev;
	private MmqReceiver mMmqReceiver;
	private TextView mPM25TextView;
	private String mSsid;
	private Bitmap mThumbnail;
	private Runnable mTicker;
	private String mTokenString;
	boolean mUnsupportCloudstorage;
	private View micphone_progress;
	private String nickName;
	private String resolute;
	int screenOrientation;
	Handler mHandlerQuery;
	Handler mAgentUbxModeSetHandler;
	Handler mAgentUbxFanSetHandler;
	GestureDetector.OnGestureListener mOnGestureListener;
	Handler mAgentptzubxHandler;
	Handler mAgentptzHandler;
	View.OnTouchListener mOnTouchListenerMenu;
	Handler mAgentRecordHandler;
	boolean isNetError;
	Handler netFailHandler;
	boolean isShowIpcUpgrade;
	/**
	 * Time of the last push-to-talk press. On release, a hold of 500 ms or less unchecks the
	 * microphone box, which turns talk off entirely.
	 */
	long talk_start_time;
	/**
	 * Phone time zone offset in hours, computed in mAgentDevinfoHandler; checkTimeZone compares it
	 * with timezone, the value the device reported.
	 */
	double zoneStr;
	double timezone;
	/**
	 * Set by onStart when no resolution label is known, so the device info reply also starts
	 * playback; getTimeZone reads it too when deciding whether to ask for device info.
	 */
	boolean isGetInfo;
	MediaEngine.MecPackBack mecPackBack;
	View.OnClickListener mImageViewSpreadCloseClickListener;
	View.OnClickListener onShowSettingsListener;
	Handler cloudGetHandler;
	Handler mAgentHandlerDevAdd;
	private GestureDetector mGestureDetector;
	Handler mMicVolumHandler;
	private MediaEngine mMediaEngine;
	private Timer mMicVolumeTimer;
	private boolean mPushTalkOn;
    // 是否已停止
	private boolean mIsStop;
	private boolean mIsWifiConnected;
	private String mSerialNumber;
	Handler mVboxStockHandler;
	/**
	 * Id of the live play channel, 0 when none. The speed timer cancels itself once it sees 0, and
	 * every speaker and level command targets this id.
	 */
	private int mChannelIdPlay;
	/**
	 * Set by stopVideo and by a failed play reply, cleared once a play channel is created.
	 */
	private boolean mPlayStopFlag;
	/**
	 * True when talk was stopped on purpose. A close event for the pub channel unchecks the
	 * microphone only while this is false, that is when the channel dropped on its own.
	 * pushTalkEnable clears it before requesting a new channel.
	 */
	private boolean mPubStopFlag;
	/**
	 * Id of the microphone channel that sends audio to the device, 0 when none. pushTalkDisable
	 * destroys and zeros it, and the engine's close callback compares event ids against it.
	 */
	private int mChannelIdPub;
	final Runnable mRunnableAudioSwitch;
	Handler mAgentPushTalkHandler;
	MediaEngine.Callback mMediaEngineCallback;
	private int mAllTime;
	/**
	 * Wifi quality from the last net_get reply, 0 when no wifi entry reports connect == 1.
	 * mWifiQualityView maps it to one of five icons.
	 */
	private int mQuality;
	Handler mAgentNetGetHandler;
	Handler mSpeedHandler;
	private String iWifiStat;
	final Runnable mRunnableMenuShow;
	private Boolean mStyleOtherBoolean;
	View.OnClickListener mImageViewSettingMoreClickListener;
	private mcld_cls_wifi mWifiInfo;
	Handler playFailLayoutshowHandler;
	private Handler mStopSprayHandler;
	private volatile boolean isStop;
	/**
	 * Last camera settings reply kept by mAgentCamModeGetHandler. The day/night toggle copies
	 * brightness, contrast, saturation, sharpness, flip and flicker from it into each cam_set, so
	 * changing day/night resends those values unchanged; it starts as an empty reply.
	 */
	private mcld_ret_cam_get ctx_cam_get_backup;
	Handler mAgentCamModeGetHandler;
	McurisePopupWindow.OnCurisePopupWindowClickListener mOnCurisePopupWindowClickListener;
	View.OnClickListener mSprayOnClickListener;
	UbixuanPopupWindow.OnUbxCamSettingsClickListener OnUbxSettingsClickListener;
	Handler mAgentUbxGetHandler;
	final Runnable mRunnablePushTalk;
	View.OnClickListener onUbxZMotorSettingsListener;
	View.OnClickListener onSprayCtlListener;
	Handler mAgentCamSetHandler;
	final Runnable mRunnableStopSpray;
	final Runnable mRunnableQueryDeviceWifiStatus;
	Handler mAgentRefreshHandler;
	Handler mAgentCamGetHandler;
	Handler mAgentCamResetHandler;
	Handler mAgentSystemGetHandler;
	/**
	 * Height reported by the play channel's query, written every second on the speed timer thread;
	 * it is 720 until the first answer. The snapshot viewer receives it as video_height.
	 */
	private long video_height;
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
	private boolean isShowRecTip;
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
	View.OnClickListener mSettingMainOnClickListener;

    /**
     * Builds every Handler, Runnable and listener field before onCreate runs. The Handlers use the
     * no-argument constructor, which binds them to the looper of the thread creating the activity,
     * the main thread, so their handleMessage bodies run there even when a Timer thread sends the
     * message.
     */
    public McldActivityEyePlay() {
        // One minute between wifi quality polls.
        QUERY_STATUS_INTERVAL = 60 * 1000;
        adjustResult = false;
        setStandard = false;
        isChangeSharpness = false;
        mPlayPixel = "HD720p";
        isDisPlayString = false;
        points = new ArrayList<Integer>();
        mHandlerQuery = new Handler();
        localVideo = null;
        model = "";
        mVoiceNumCount = 0;
        stepYTest = 0;

        // Closes the progress dialog that onPurifyModeClick opened. The reply's result is not
        // read, and nothing happens once the activity has stopped running.
        mAgentUbxModeSetHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (checkActivityIsRun()) {
                    dismissProgressDialog();
                }
            }
        };

        // Same as the purify mode handler, for the fan request sent by onFanClick.
        mAgentUbxFanSetHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (checkActivityIsRun()) {
                    dismissProgressDialog();
                }
            }
        };

        // Every callback returns false or does nothing, so a GestureDetector built on this
        // listener consumes no gesture.
        mOnGestureListener = new GestureDetector.OnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                   float velocityY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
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

        // Reply target for ptzUbxControl; replies are received and dropped.
        mAgentptzubxHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        // Reply for ptzcontrol. A null result counts as success, and the toast names a direction
        // from the stepYTest and stepXTest fields, checking Y first: stepYTest 0 with stepXTest -1
        // gives "right", while stepYTest 2 gives "down" whatever X holds. With both zero a success
        // shows nothing.
        mAgentptzHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mcld_ret_ptz_ctrl ret = (mcld_ret_ptz_ctrl) msg.obj;
                if (null == ret.result) {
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

        // Attached to the menu panels. Touching them cancels any pending mRunnableMenuHide, and
        // returning false leaves the touch to the views themselves.
        mOnTouchListenerMenu = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                MLog.i("PushTalk touch action:" + e.getAction());
                mHandler.removeCallbacks(mRunnableMenuHide);
                return false;
            }
        };

        // Reply target for record requests built in mOnCheckedChangeListener; replies are dropped.
        mAgentRecordHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        isNetError = false;

        // Reached when NetCheckThread reports error code 5. Sending a message instead of showing
        // the toast directly puts the toast on this handler's thread, whatever thread the check
        // callback runs on.
        netFailHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                showToast(MResource.getStringValueByName(McldActivityEyePlay.this,
                        "mcs_diagnosis_server"));
            }
        };

        isShowIpcUpgrade = false;
        talk_start_time = 0L;
        zoneStr = 0;
        timezone = 0;
        isGetInfo = false;

        // Receives packets the media engine hands back after addMecPackBack. Each packet's bytes
        // and video size go into slot 14 of GLFrameRenderer.mRgbRes; the second assignment
        // replaces the array allocated just before it. Until adjustResult is true every packet
        // goes to FHSDK.adjustCircle with 100 as the fourth argument, and the circle it fills is
        // registered on the renderer window through setStandardCircle.
        mecPackBack = new MediaEngine.MecPackBack() {

            @Override
            public void onMecPackBack(MediaEnginePack pack) {
                GLFrameRenderer.mRgbRes[14].rgb = new byte[pack.data.length];
                GLFrameRenderer.mRgbRes[14].rgb = pack.data;
                GLFrameRenderer.mRgbRes[14].height = pack.type.video.height;
                GLFrameRenderer.mRgbRes[14].width = pack.type.video.width;

                // mCircle has to be non-null here; mAgentPlayHandler runs initEyePlay, which
                // recreates it, before it adds this callback.
                if (!adjustResult) {
                    adjustResult = FHSDK.adjustCircle(GLFrameRenderer.mRgbRes[14].rgb,
                            GLFrameRenderer.mRgbRes[14].width,
                            GLFrameRenderer.mRgbRes[14].height, 100, mCircle);
                    setStandard = FHSDK.setStandardCircle(GLFrameRenderer.hWin, mCircle.x, mCircle.y, mCircle.r);
                }
            }
        };

        isFirstPlay = true;
        checkNum = 0;
        count = 0;

        // Swaps back from the second control row to the first and, if the eye mode options are
        // open, closes them and gives the chooser its idle image.
        mImageViewSpreadCloseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetContainer.setVisibility(View.VISIBLE);
                mSetContainer1.setVisibility(View.GONE);
                if (eyeOptionLayout.getVisibility() == View.VISIBLE) {
                    eyeOptionLayout.setVisibility(View.GONE);
                    turnShowImageGray();
                }
            }
        };

        // Toggles the bottom menu and the optional switcher with it. initView attaches it only to
        // the settings button of the mStyleLux layout.
        onShowSettingsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRelativeLayoutMenu.getVisibility() == View.GONE) {
                    mRelativeLayoutMenu.setVisibility(View.VISIBLE);
                    if (mCheckBoxSwitcher != null)
                        mCheckBoxSwitcher.setVisibility(View.VISIBLE);
                } else if (mRelativeLayoutMenu.getVisibility() == View.VISIBLE) {
                    mRelativeLayoutMenu.setVisibility(View.GONE);
                    if (mCheckBoxSwitcher != null)
                        mCheckBoxSwitcher.setVisibility(View.GONE);
                }
            }
        };

        // Reply for the cloud_get request that mVboxStockHandler sends. On success with an empty
        // clid the cloud hint is shown; errors and a non-empty clid leave the view unchanged.
        cloudGetHandler = new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mcld_ret_cloud ret = (mcld_ret_cloud) msg.obj;
                if (ret.result == null) {
                    if (TextUtils.isEmpty(ret.clid)) {
                        if (layout_cld_hint != null)
                            layout_cld_hint.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        // Reply for the dev_add started from the add button. Success posts two EventBus events so
        // the device lists refresh, then hides the add button; an invalid password shows a toast,
        // and any other error is only logged.
        mAgentHandlerDevAdd = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mcld_ret_dev_add ctx = (mcld_ret_dev_add) msg.obj;
                MLog.e("add_result ", ctx.result);
                dismissProgressDialog();
                if (ctx.result == null) {
                    EventBus.getDefault().post(new SubEvent(),
                            "onRefreshAllDevice");
                    EventBus.getDefault().post(new SubEvent(), "onRefreshDevList");
                    if (mRelativeLayoutAdd != null) {
                        mRelativeLayoutAdd.setVisibility(View.GONE);
                    }
                } else if (ctx.result.equals("accounts.pass.invalid")) {
                    showToast(ErrorCode.getErrorInfo(McldActivityEyePlay.this,
                            ctx.result));
                }
            }
        };

        mGestureDetector = null;
        mButtonPushTalk = null;

        // Moves the talk level bar; msg.obj is the Double ratio that the updateMicVolume timer
        // computes on its own thread.
        mMicVolumHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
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

        // Reply for the vbox_stock_get sent in onCreate. Only a success with a positive stock_num
        // asks for the device's cloud state, and that request always goes through the app agent,
        // even for local devices.
        mVboxStockHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mcld_ret_stock_get ctx = (mcld_ret_stock_get) msg.obj;
                MLog.e("cloud_storage_stock", "mcld_ret_stock_get-->"
                        + ctx.toString());
                if (ctx.result == null && ctx.stock_num > 0) {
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

        // Second half of the talk/listen switch, run 600 ms after a push-talk press or release.
        // After a press mPushTalkOn is true and the mic is unmuted with value 0; after a release,
        // if the speaker box is on, the play channel's speaker is unmuted. The delay separates the
        // immediate mute in the touch handler from this unmute.
        mRunnableAudioSwitch = new Runnable() {
            @Override
            public void run() {
                if (!checkActivityIsRun())
                    return;
                String jsonParams;
                if (mPushTalkOn) {
                    jsonParams = "{value:" + 0 + "}";
                    mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute",
                            jsonParams);
                } else if (mSpeakerOn) {
                    jsonParams = "{value:" + 0 + "}";
                    mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute",
                            jsonParams);
                }
                // A press followed by a release within 600 ms queues two copies; the first one to
                // run removes the other.
                mHandler.removeCallbacks(McldActivityEyePlay.this.mRunnableAudioSwitch);
            }
        };

        mAgentPushTalkHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (!checkActivityIsRun()) {
                    return;
                }
                mcld_ret_pushtalk ctx = (mcld_ret_pushtalk) msg.obj;
                if (ctx.result == null) {
                    if (!mApp.isTroubleShoot && mStyleVimtag) {
                        if (!TextUtils.isEmpty(AgentUtils.f_log)) {
                            mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
                        }
                    }
                    mChannelIdPub = mMediaEngine.channelCreate(
                            McldActivityEyePlay.this,
                            "{src:[{url:'mic://',type:'audio'}],dst:[{url:'"
                                    + ctx.url + "'}]}");
                    if (mChannelIdPub <= 0) {
                    }
                    // The box may have been cleared while the request was pending, and then
                    // pushTalkDisable destroys the new channel at once. Otherwise the mic starts
                    // muted with value 1 and opens only while the talk button is held, except in
                    // the "phone" talk model, which unmutes it at once for continuous talk.
                    if (mMicOn) {
                        String jsonParams;
                        jsonParams = "{value:" + 1 + "}";
                        if ("phone".equals(model)) {
                            jsonParams = "{value:" + 0 + "}";
                        }
                        mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute",
                                jsonParams);
                        mButtonPushTalk.setVisibility(View.VISIBLE);
                        if (mStyleVimtag) {
                            button_talk_tip.setVisibility(View.VISIBLE);
                            button_talk_tip_layout.setVisibility(View.VISIBLE);
                            // Phone model replaces the press button with the level bar, switches
                            // the speaker box on and starts level polling, because talk stays open
                            // without a press.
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

                        // The first successful talk in mStyleVimtag shows the talk mode hint until
                        // its close button stores is_first_talk as false.
                        boolean is_first_talk = (Boolean) SharedPrefsUtils
                                .getParam(McldActivityEyePlay.this, "is_first_talk");
                        if (is_first_talk) {
                            firstTalkHint.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    mCheckBoxMic.setChecked(false);
                    showToast(getString(MResource.getStringIdByName(
                            McldActivityEyePlay.this, "mcs_cannot_connect_micro")));
                    pushTalkDisable();
                    if (mStyleVimtag) {
                        mCheckBoxMic.setChecked(false);
                        mCheckBoxMic.setVisibility(View.VISIBLE);
                        micphone_progress.setVisibility(View.GONE);
                    }
                    // The diagnosis bar only appears outside troubleshooting mode and when
                    // AgentUtils.f_log is non-empty; the two early returns skip the generic error
                    // toast below.
                    if (!mApp.isTroubleShoot && mStyleVimtag
                            && !TextUtils.isEmpty(AgentUtils.f_log)) {
                        isNetError = false;
                        if (ctx.result.equals("err.timeout")) {
                            mRelativeLayoutDiagnosisLayout
                                    .setVisibility(View.VISIBLE);
                            mRelativeLayoutDiagnosisLayout.bringToFront();
                            return;
                        }
                        if (ctx.result.equals("err.network")) {
                            isNetError = true;
                            mRelativeLayoutDiagnosisLayout
                                    .setVisibility(View.VISIBLE);
                            mRelativeLayoutDiagnosisLayout.bringToFront();
                            return;
                        }
                    }
                    showToast(ErrorCode.getErrorInfo(McldActivityEyePlay.this,
                            ctx.result));
                }
            }
        };

        // Engine events. For "close", the channel id decides the reaction: an unexpected pub close
        // clears the microphone box, a play close shows the failure layout and schedules
        // mFinishRunnable 3 s later to try again, and any other channel, a local record channel
        // for one, shows a connection interrupted toast. A "license.invalid" code shows a licence
        // toast. The return value is always 0.
        mMediaEngineCallback = new MediaEngine.Callback() {
            @Override
            public int onMediaEngineEvent(MediaEngineEvent evt) {
                if (evt.type.equals("close")) {
                    String iChlName = "" + evt.chl.id;
                    // mPubStopFlag separates a close caused by pushTalkDisable, which sets the
                    // flag first, from a talk connection that dropped.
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
                        // The failure layout gets what -1, the generic failure text;
                        // mFinishRunnable then replays only if the device is online.
                        mHandler.postDelayed(mFinishRunnable, 3000);
                        playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler
                                .obtainMessage(-1));
                    } else {
                        showToast(MResource.getStringValueByName(
                                McldActivityEyePlay.this,
                                "mcs_connection_is_interrupted"));
                    }

                    MLog.i("channel(" + iChlName + ") destroy");

                } else if (evt.type.equals("license")) {

                    if (evt.code.equals("license.invalid"))
                        showToast(ErrorCode.getErrorInfo(McldActivityEyePlay.this,
                                "Invalid mme license"));
                }
                return 0;
            }
        };

        mAllTime = 0;
        mQuality = 0;

        // Reply for net_get. The last network whose token is "ra0" is used, and among its wifi
        // entries the last with connect == 1 supplies mQuality; a missing wifi array gives 0, and
        // so does no connected entry as long as no earlier poll set mIsWifiConnected. The icon is
        // refreshed and the next poll queued 60 s later; an error or no "ra0" network ends the
        // polling.
        mAgentNetGetHandler = new Handler() {
            public void handleMessage(Message msg) {
                dismissProgressDialog();
                if (checkActivityIsRun()) {
                    mcld_ret_net_get ctx = (mcld_ret_net_get) msg.obj;
                    if (ctx.result != null) {
                        showErrFromSdk(ctx.result);
                    } else {
                        mcld_cls_network eth0n = null;
                        for (int i = 0; i < ctx.networks.length; i++) {
                            if (ctx.networks[i].token.equals("ra0")) {
                                eth0n = ctx.networks[i];
                            }
                        }

                        if (eth0n != null) {
                            if (eth0n.wifi != null) {
                                for (mcld_cls_wifi wifi : eth0n.wifi) {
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

                            mWifiQualityView(mQuality);
                            mHandlerQuery.postDelayed(
                                    mRunnableQueryDeviceWifiStatus,
                                    QUERY_STATUS_INTERVAL);
                        }
                    }
                }
            }
        };

        mEnableVideoTop = false;

        // Runs once a second with the speed text sent by the speed timer. The same tick refreshes
        // values the app keeps per serial number: the PM2.5 reading, the battery percent, which
        // has to parse as a float, and whether the device is a ubx camera, which reveals the ubx
        // setting and z motor buttons.
        mSpeedHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (!checkActivityIsRun())
                    return;

                if (msg.obj != null) {
                    mPlaySpeedTextView.setText((String) msg.obj);
                    if (mApp.mPM25Map.get(mSerialNumber) != null
                            && mApp.mPM25Map.get(mSerialNumber) != "") {
                        mPM25TextView.setText("pm2.5: "
                                + mApp.mPM25Map.get(mSerialNumber));
                    }
                    if (mApp.mBatteryPercent.get(mSerialNumber) != null) {
                        mBatteryView.setBatteryPercent(Float.parseFloat(mApp.mBatteryPercent.get(mSerialNumber)));
                        mBatteryView.setVisibility(View.VISIBLE);
                    }
                    if ((mDev != null && "1".equals(mDev.isUbxCam))
                            || (mApp.mIsUbxCam.get(mSerialNumber) != null
                            && mApp.mIsUbxCam.get(mSerialNumber).equals("1"))) {
                        mImageViewUbxSetting.setVisibility(View.VISIBLE);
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
        isFHeye = false;

        // Shows the menu panels; initView posts it 50 ms after setting up the views. mReLayoutSets
        // stays hidden in the mStyleLux layout, which opens it from its own button.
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

        // Switches to the second control row. A running talk is stopped first, since the talk
        // controls sit in the row being hidden; clearing the box already calls pushTalkDisable
        // through the checkbox listener, so the explicit call after it only repeats the stop. Any
        // camera settings popup is closed.
        mImageViewSettingMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetContainer.setVisibility(View.GONE);
                mSetContainer1.setVisibility(View.VISIBLE);

                if (mCheckBoxMic.isChecked()) {
                    mCheckBoxMic.setChecked(false);
                    mButtonPushTalk.setVisibility(View.GONE);
                    if (mStyleVimtag) {
                        button_talk_tip_layout.setVisibility(View.GONE);
                    }
                    if (mStyleMipc || mStyleBosma) {
                        findViewById(MResource.getViewIdByName(McldActivityEyePlay.this, "micphone_btn")).setVisibility(View.GONE);
                        mCheckBoxMic.setVisibility(View.VISIBLE);
                    }
                    pushTalkDisable();
                }

                if (mcurisePopupWindow != null) {
                    mcurisePopupWindow.dismiss();
                }
            }
        };

        mWifiInfo = new mcld_cls_wifi();
        mcld_ret_play_msg = null;
        mChannelIdLocalRecord = 0;

        // Shows the failure overlay, with msg.what choosing the text: -1 generic play failure, 0
        // device offline, 1 network failure. The stream is stopped first. In mStyleVimtag outside
        // troubleshooting a NetCheckThread probes the network: codes 0, 1 and 3 replace this
        // screen with the network error page, 5 posts the server toast, and other codes do
        // nothing.
        playFailLayoutshowHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                stopVideo();
                if (!mApp.isTroubleShoot && mStyleVimtag) {
                    NetCheckThread netChek = new NetCheckThread(
                            McldActivityEyePlay.this, "play", mSerialNumber,
                            new NetCheckThread.NetCheckCallback() {

                                @Override
                                public void checkNetSuccess() {
                                }

                                @Override
                                public void checkNetFail(int errCode) {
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
                                        default:
                                            break;
                                    }
                                }
                            });
                    netChek.start();
                }

                if (play_fail_layout != null) {
                    play_fail_layout.setVisibility(View.VISIBLE);
                    if (play_fail_btn != null) {
                        if (msg.what == -1) {
                            // The | operator on these Boolean fields unboxes and evaluates all
                            // four; the constructor assigns each of them, so none is null here.
                            // The four styles have a separate title view and an offline button;
                            // other layouts put the message on the retry button and hide the
                            // title.
                            if (mStyleVimtag | mStyleEbit | mStyleMipc | mStyleBosma) {
                                play_fail_title
                                        .setText(MResource
                                                .getStringValueByName(mApp,
                                                        "mcs_video_play_fail"));
                            } else {
                                play_fail_btn.setText(MResource
                                        .getStringValueByName(mApp,
                                                "mcs_video_play_fail"));
                                if (play_fail_title != null) {
                                    play_fail_title.setVisibility(View.GONE);
                                }
                            }

                        } else if (msg.what == 0) {
                            if (mStyleVimtag | mStyleEbit | mStyleMipc | mStyleBosma) {
                                play_fail_title
                                        .setText(MResource
                                                .getStringValueByName(mApp,
                                                        "mcs_video_play_offline"));
                                // For an offline device the retry button gives way to the help
                                // button that onCreate wired for these styles.
                                play_fail_btn.setVisibility(View.GONE);
                                play_fail_offline_btn.setVisibility(View.VISIBLE);
                            } else {
                                play_fail_btn.setText(MResource
                                        .getStringValueByName(mApp,
                                                "mcs_video_play_offline"));
                                if (play_fail_title != null) {
                                    play_fail_title.setVisibility(View.GONE);
                                }
                            }
                        } else if (msg.what == 1) {
                            if (mStyleVimtag | mStyleEbit | mStyleMipc | mStyleBosma) {
                                play_fail_title
                                        .setText(MResource
                                                .getStringValueByName(mApp,
                                                        "mcs_video_play_network_fail"));
                            } else {
                                play_fail_btn.setText(MResource
                                        .getStringValueByName(mApp,
                                                "mcs_video_play_network_fail"));
                                if (play_fail_title != null) {
                                    play_fail_title.setVisibility(View.GONE);
                                }
                            }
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
        startTime = 0L;
        ctx_cam_get_backup = new mcld_ret_cam_get();

        // Reply for the day/night read used by the mStyleAnyLook switch. "night" checks the box,
        // "auto" and "day" clear it, and other values leave it as it is. Only a successful reply
        // replaces resolute and the backup that later cam_set calls copy from.
        mAgentCamModeGetHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (checkActivityIsRun()) {
                    dismissProgressDialog();
                    mcld_ret_cam_get ctx = (mcld_ret_cam_get) msg.obj;
                    if (ctx.result == null) {
                        String mode = ctx.day_night;
                        if (mode.equalsIgnoreCase("auto")) {
                            // setChecked calls the switch's listener only when the state changes,
                            // so confirming the state the box already has sends no further
                            // cam_set.
                            mCheckBoxSwitherAnylook.setChecked(false);
                        } else if (mode.equalsIgnoreCase("day")) {
                            mCheckBoxSwitherAnylook.setChecked(false);
                        } else if (mode.equalsIgnoreCase("night")) {
                            mCheckBoxSwitherAnylook.setChecked(true);
                        }
                        resolute = ctx.resolute;
                        ctx_cam_get_backup = ctx;
                    }
                }
            }
        };

        // Connects the cruise popup to this activity: item clicks become setCurise calls, and a
        // fetch request clears the popup's list before getCuriseinfo fills it again.
        mOnCurisePopupWindowClickListener = new McurisePopupWindow.OnCurisePopupWindowClickListener() {
            @Override
            public void onPopupWindowItemClick(int keyCode, String type) {
                setCurise(keyCode, type);
            }

            @Override
            public void onGetCuriseClick(List<Integer> addpoints) {
                addpoints.clear();
                getCuriseinfo(addpoints);
            }
        };

        // Sends spray_ctl for this serial number with no reply handler, through the local agent
        // when isLocalDevOperation is set.
        mSprayOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Callbacks of the ubx popup. Both set requests fill in the serial number and their own
        // reply handler, which only closes the progress dialog opened here.
        OnUbxSettingsClickListener = new UbixuanPopupWindow.OnUbxCamSettingsClickListener() {
            @Override
            public void onCancelClick() {
                ubxPopupWindow.dismiss();
            }

            @Override
            public void onPurifyModeClick(mcld_ctx_ubx_set ctx) {
                displayProgressDialog();
                ctx.sn = mSerialNumber;
                ctx.handler = mAgentUbxModeSetHandler;

                if (isLocalDevOperation) {
                    mAgent_Local.mIsLocalDev = true;
                    mAgent_Local.ubx_purify_mode_set(ctx);
                } else {
                    mApp.mAgent.ubx_purify_mode_set(ctx);
                }
            }

            @Override
            public void onFanClick(mcld_ctx_ubx_set ctx) {
                displayProgressDialog();
                ctx.sn = mSerialNumber;
                ctx.handler = mAgentUbxFanSetHandler;

                if (isLocalDevOperation) {
                    mAgent_Local.mIsLocalDev = true;
                    mAgent_Local.ubx_fan_set(ctx);
                } else {
                    mApp.mAgent.ubx_fan_set(ctx);
                }
            }
        };

        // Reply for ubx_get. The mode and wind_speed in the reply are overwritten with the values
        // the app keeps per serial number before the popup sees them. The popup is created on the
        // first success and reused afterwards through initData; errors only close the dialog.
        mAgentUbxGetHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (checkActivityIsRun()) {
                    mcld_ret_ubx_get ret = (mcld_ret_ubx_get) msg.obj;
                    ret.mode = mApp.mPurifymode.get(mSerialNumber);
                    ret.wind_speed = mApp.mWindSpeed.get(mSerialNumber);
                    dismissProgressDialog();
                    if (ret.result == null) {
                        if (ubxPopupWindow == null) {
                            ubxPopupWindow = new UbixuanPopupWindow(McldActivityEyePlay.this,
                                    ret, mSerialNumber, mFirmwareVersion);
                            ubxPopupWindow.setBackgroundDrawable(null);
                            ubxPopupWindow.setOnUbxCamSettingsClickListener(OnUbxSettingsClickListener);
                            ubxPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
                        } else {
                            ubxPopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
                            ubxPopupWindow.initData(ret);
                        }
                        ubxPopupWindow.mShowing = true;
                    }
                }
            }
        };

        // Posted with no delay when the microphone box is checked, so pushTalkEnable runs after
        // the checkbox callback has returned; pushTalkEnable and pushTalkDisable both remove a
        // copy still waiting.
        mRunnablePushTalk = new Runnable() {
            public void run() {
                pushTalkEnable();
            }
        };

        // Opens ubx settings: hides the menu overlays much as refreshFrontSetting does, then
        // requests ubx_get; the popup appears in mAgentUbxGetHandler. Clicks from any other view
        // are ignored.
        mUbxSettingOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                    mcld_ctx_ubx_get ctx = new mcld_ctx_ubx_get();
                    ctx.sn = mSerialNumber;
                    ctx.handler = mAgentUbxGetHandler;
                    if (isLocalDevOperation) {
                        mAgent_Local.mIsLocalDev = true;
                        mAgent_Local.ubx_get(ctx);
                    } else {
                        mApp.mAgent.ubx_get(ctx);
                    }
                }
            }
        };

        // Z motor buttons: up sends z = 1 and down sends z = -1 through ptzUbxControl.
        onUbxZMotorSettingsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mButtonUbxUp) {
                    ptzUbxControl(1);
                } else if (v == mButtonUbxDown) {
                    ptzUbxControl(-1);
                }
            }
        };

        // Asks for confirmation, then sprays: exsw_set with enable 1 now, and mRunnableStopSpray
        // with enable 0 2000 ms later. Both requests carry an empty Handler, so their replies are
        // ignored. The dialog window is drawn at alpha 0.6.
        onSprayCtlListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog builderSpray = new AlertDialog.Builder(McldActivityEyePlay.this)
                        .setTitle(MResource.getStringValueByName(McldActivityEyePlay.this, "mcs_prompt"))
                        .setMessage(MResource.getStringValueByName(McldActivityEyePlay.this, "mcs_start_spray"))
                        .setPositiveButton(MResource.getStringValueByName(McldActivityEyePlay.this, "mcs_ok"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        MLog.e("Start spray!");
                                        mcld_ctx_exsw_set ctx_exsw = new mcld_ctx_exsw_set();
                                        ctx_exsw.enable = 1;
                                        ctx_exsw.handler = new Handler();
                                        ctx_exsw.sn = mSerialNumber;
                                        if (isLocalDevOperation) {
                                            mAgent_Local.mIsLocalDev = true;
                                            mAgent_Local.exsw_set(ctx_exsw);
                                        } else {
                                            mApp.mAgent.exsw_set(ctx_exsw);
                                        }
                                        mStopSprayHandler.postDelayed(mRunnableStopSpray, 2000);
                                    }
                                })
                        .setNegativeButton(MResource.getStringValueByName(McldActivityEyePlay.this, "mcs_action_cancel"),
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

        // Opens recorded video. With settings.method "pv", mStyleVimtag opens
        // McldActivityHistoryList unless mSpv is "1" and sc_hisview is not "v2", which picks
        // McldActivityBoxVideo, and closes this screen; other styles open McldActivityTabVideo
        // with spv. Without "pv" the same choice is made, identity comes from mDev when it is
        // known, and this screen stays open.
        mMessageOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == mMessage) {
                    if (mApp.settings.method != null
                            && mApp.settings.method.equals("pv")) {
                        Intent intent_history;
                        if (mStyleVimtag) {
                            if ("1".equals(mSpv)) {
                                if ("v2".equals(AgentUtils.sc_hisview)) {
                                    intent_history = new Intent(
                                            McldActivityEyePlay.this,
                                            McldActivityHistoryList.class);
                                } else {
                                    intent_history = new Intent(
                                            McldActivityEyePlay.this,
                                            McldActivityBoxVideo.class);
                                }
                            } else {
                                intent_history = new Intent(
                                        McldActivityEyePlay.this,
                                        McldActivityHistoryList.class);
                            }

                            intent_history
                                    .putExtra("SerialNumber", mSerialNumber)
                                    .putExtra("FirmwareVersion", mFirmwareVersion)
                                    .putExtra("isLocalDevOperation",
                                            isLocalDevOperation);
                            // FLAG_ACTIVITY_CLEAR_TOP brings back an instance of the target
                            // already in the task and closes the activities above it.
                            intent_history.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent_history);
                            if (mStyleVimtag) {
                                finish();
                            }
                        } else {
                            intent_history = new Intent(McldActivityEyePlay.this,
                                    McldActivityTabVideo.class);

                            intent_history
                                    .putExtra("SerialNumber", mSerialNumber)
                                    .putExtra("FirmwareVersion", mFirmwareVersion)
                                    .putExtra("isLocalDevOperation",
                                            isLocalDevOperation).putExtra("spv", mSpv);
                            intent_history.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent_history);
                            if (mStyleVimtag) {
                                finish();
                            }
                        }
                    } else if (mStyleVimtag) {
                        Intent intent_history;
                        if ("1".equals(mSpv)) {
                            if ("v2".equals(AgentUtils.sc_hisview)) {
                                intent_history = new Intent(
                                        McldActivityEyePlay.this,
                                        McldActivityHistoryList.class);
                            } else {
                                intent_history = new Intent(
                                        McldActivityEyePlay.this,
                                        McldActivityBoxVideo.class);
                            }
                        } else {
                            intent_history = new Intent(McldActivityEyePlay.this,
                                    McldActivityHistoryList.class);
                        }
                        if (mDev != null) {
                            intent_history
                                    .putExtra("SerialNumber", mDev.sn)
                                    .putExtra("FirmwareVersion", mDev.ver)
                                    .putExtra("isLocalDevOperation",
                                            isLocalDevOperation);
                        } else {
                            intent_history
                                    .putExtra("SerialNumber", mSerialNumber)
                                    .putExtra("FirmwareVersion", mFirmwareVersion)
                                    .putExtra("isLocalDevOperation",
                                            isLocalDevOperation);
                        }

                        intent_history.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent_history);
                    } else {

                        Intent intent_history = new Intent(McldActivityEyePlay.this,
                                McldActivityTabVideo.class);
                        if (mDev != null) {
                            intent_history
                                    .putExtra("SerialNumber", mDev.sn)
                                    .putExtra("FirmwareVersion", mDev.ver)
                                    .putExtra("isLocalDevOperation",
                                            isLocalDevOperation)
                                    .putExtra("spv", mSpv);
                        } else {
                            intent_history
                                    .putExtra("SerialNumber", mSerialNumber)
                                    .putExtra("FirmwareVersion", mFirmwareVersion)
                                    .putExtra("isLocalDevOperation",
                                            isLocalDevOperation).putExtra("spv", mSpv);
                        }

                        intent_history.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent_history);
                    }
                }
            }
        };

        // Reply for cam_set from the popup or the mStyleAnyLook switch. In mStyleAnyLook the
        // settings are read back so the switch matches the device. The toast text comes from
        // ErrorCode.getErrorInfo for whatever result holds, null included.
        mAgentCamSetHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_cam_set ctx = (mcld_ret_cam_set) msg.obj;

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
                MLog.e("ret_cam_get:" + ctx.result);
                showToast(ErrorCode.getErrorInfo(
                        McldActivityEyePlay.this, ctx.result));
            }
        };

        // Turns the spray off again 2000 ms after the confirm; onDestroy removes it if it is still
        // pending.
        mRunnableStopSpray = new Runnable() {

            @Override
            public void run() {
                MLog.e("Stop spray!");
                mcld_ctx_exsw_set ctx_exsw = new mcld_ctx_exsw_set();
                ctx_exsw.enable = 0;
                ctx_exsw.handler = new Handler();
                ctx_exsw.sn = mSerialNumber;
                if (isLocalDevOperation) {
                    mAgent_Local.mIsLocalDev = true;
                    mAgent_Local.exsw_set(ctx_exsw);
                } else {
                    mApp.mAgent.exsw_set(ctx_exsw);
                }
            }
        };

        // One wifi status poll with force_scan "yes". It does nothing once onDestroy has set
        // mIsStop; initView starts it only in the mStyleLux layout, and mAgentNetGetHandler queues
        // each following run.
        mRunnableQueryDeviceWifiStatus = new Runnable() {

            @Override
            public void run() {
                if (!mIsStop) {
                    mcld_ctx_net_get ctx = new mcld_ctx_net_get();
                    ctx.sn = mSerialNumber;
                    ctx.handler = mAgentNetGetHandler;
                    ctx.force_scan = "yes";

                    if (isLocalDevOperation) {
                        mAgent_Local.mIsLocalDev = true;
                        mAgent_Local.net_get(ctx);
                    } else {
                        mApp.mAgent.net_get(ctx);
                    }
                }
            }
        };

        // Reply for devs_refresh, sent from initView when mDev was not found. mApp.mdevslist is
        // cleared before the result is checked, for local devices and on error too, while the
        // local list is appended to. On success mDev is looked up by serial; firmware version and
        // spv come from it only if no firmware version arrived with the intent.
        mAgentRefreshHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismissProgressDialog();
                mApp.mdevslist.clear();
                mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
                if (ret.result != null) {
                    if (!mApp.isTroubleShoot && mStyleVimtag) {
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
                    showToast(ErrorCode.getErrorInfo(McldActivityEyePlay.this, ret.result));
                } else {
                    if (!mApp.isTroubleShoot && mStyleVimtag) {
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

        // Reply for cam_get from refreshFrontSetting or after a reset. Success syncs the
        // mStyleAnyLook switch, creates the settings popup once or refreshes it through initData,
        // shows it centred and keeps resolute for later cam_set calls. Failure may open the
        // diagnosis bar; otherwise it shows an error toast.
        mAgentCamGetHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (checkActivityIsRun()) {
                    dismissProgressDialog();
                    mcld_ret_cam_get ctx = (mcld_ret_cam_get) msg.obj;
                    if (ctx.result == null) {
                        if (!mApp.isTroubleShoot && mStyleVimtag) {
                            mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
                        }
                        if (mStyleAnyLook) {
                            if (ctx.day_night.equalsIgnoreCase("night")) {
                                mCheckBoxSwitherAnylook.setChecked(true);
                            } else {
                                mCheckBoxSwitherAnylook.setChecked(false);
                            }
                        }
                        if (mcurisePopupWindow == null) {
                            mcurisePopupWindow = new McurisePopupWindow(McldActivityEyePlay.this,
                                    ctx, mSerialNumber, isLocalDevOperation,
                                    mFirmwareVersion, "McldActivityEyePlay");
                            mcurisePopupWindow.setBackgroundDrawable(null);
                            mcurisePopupWindow.setOnCamSettingsClickListener(mOnCamSettingsClickListener);
                            mcurisePopupWindow.setOnCurisePopupWindowClickListener(mOnCurisePopupWindowClickListener);
                            // This style has no cruise tab to load the saved points: they are loaded now, into
                            // the popup's own list.
                            if (mStyleVimtag) {
                                mOnCurisePopupWindowClickListener.onGetCuriseClick(mcurisePopupWindow.addpoints);
                            }
                        } else {
                            mcurisePopupWindow.initData(ctx);
                        }
                        // Checked again right before showAtLocation, which needs the activity's
                        // window.
                        if (checkActivityIsRun()) {
                            mcurisePopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
                            mcurisePopupWindow.mShowing = true;
                        }
                        resolute = ctx.resolute;
                    } else {
                        if (!mApp.isTroubleShoot && mStyleVimtag) {
                            isNetError = false;
                            if (ctx.result.equals("err.timeout") && !TextUtils.isEmpty(AgentUtils.f_log)) {
                                mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
                                mRelativeLayoutDiagnosisLayout.bringToFront();
                                return;
                            }
                            if (ctx.result.equals("err.network")) {
                                isNetError = true;
                                mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
                                mRelativeLayoutDiagnosisLayout.bringToFront();
                                return;
                            }
                        }
                        showToast(ErrorCode.getErrorInfo(activity, ctx.result));
                    }
                }
            }
        };

        // After a reset succeeds the settings are read again through mAgentCamGetHandler, so the
        // popup shows the values the device now holds.
        mAgentCamResetHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (checkActivityIsRun()) {
                    dismissProgressDialog();
                    mcld_ret_cam_set ctx = (mcld_ret_cam_set) msg.obj;
                    if (ctx.result == null) {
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
                        MLog.e("ret_cam_get:" + ctx.result);
                        showToast(ErrorCode.getErrorInfo(McldActivityEyePlay.this, ctx.result));
                    }
                }
            }
        };

        // Reply for getSysteminfo. An update counts as available when ver_current and ver_valid
        // are both non-empty and differ ignoring case, or hw_ext is non-empty and differs from
        // prj_ext: "1.2" against "1.3" qualifies, while an empty ver_valid with no hw_ext does
        // not. The prompt appears unless "do not remind" was stored for this serial.
        mAgentSystemGetHandler = new Handler() {
            public void handleMessage(Message msg) {
                // mApp.isShow is cleared first and set again only when an update is found; it is
                // cleared even when the activity has already stopped.
                mApp.isShow = false;
                if (!checkActivityIsRun())
                    return;

                mcld_ret_upgrade_get ctx = (mcld_ret_upgrade_get) msg.obj;

                if (ctx.result == null) {
                    String currentVersion = ctx.ver_current;
                    String validVersion = ctx.ver_valid;
                    String prj_ext = ctx.prj_ext;
                    String hw_ext = ctx.hw_ext;

                    if ((!TextUtils.isEmpty(currentVersion)
                            && !TextUtils.isEmpty(validVersion) && !currentVersion
                            .equalsIgnoreCase(validVersion))
                            || (!TextUtils.isEmpty(hw_ext) && !hw_ext
                            .equalsIgnoreCase(prj_ext))) {
                        mApp.isShow = true;
                        if (!mStyleLux) {
                            mImageViewRed.setVisibility(View.VISIBLE);
                        }
                        Boolean isMinde = (Boolean) SharedPrefsUtils.GetParam(
                                activity, mSerialNumber + "ipc_upgrade", false);
                        // The do-not-remind box writes the key serial + "ipc_upgrade" on every
                        // change, so unchecking it again brings the prompt back next time.
                        if (!isMinde) {
                            isShowIpcUpgrade = true;
                            LayoutInflater factory = LayoutInflater.from(activity);
                            View viewDialog = factory.inflate(MResource
                                    .getLayoutIdByName(activity, "dialog_system"), null);
                            TextView message = (TextView) viewDialog
                                    .findViewById(MResource.getViewIdByName(activity,
                                            "message"));
                            message.setText(MResource.getStringValueByName(activity,
                                    "mcs_camera_found_new_version_y_n_upgrade"));
                            CheckBox mCheckBoxNetwork = (CheckBox) viewDialog
                                    .findViewById(MResource.getViewIdByName(activity,
                                            "network"));

                            mCheckBoxNetwork
                                    .setText(MResource.getStringValueByName(activity,
                                            "mcs_donot_remind"));
                            mCheckBoxNetwork.setChecked(false);
                            mCheckBoxNetwork
                                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                                        @Override
                                        public void onCheckedChanged(
                                                CompoundButton buttonView,
                                                boolean isChecked) {
                                            SharedPrefsUtils.setParam(activity,
                                                    mSerialNumber + "ipc_upgrade",
                                                    isChecked);
                                        }
                                    });
                            createCustomViewDialog(
                                    0,
                                    MResource.getStringValueByName(activity,
                                            "mcs_prompt"), null, viewDialog,
                                    MResource.getStringValueByName(activity,
                                            "mcs_yes_verif"), true,
                                    MResource.getStringValueByName(activity,
                                            "mcs_no_verif"),
                                    new OnConfirmDialogListener() {
                                        @Override
                                        public void positive(int id) {
                                            Intent intent = createIntent(McldActivitySystem.class);
                                            intent.putExtra("SerialNumber",
                                                    mSerialNumber);
                                            intent.putExtra("isLocalDevOperation",
                                                    isLocalDevOperation);
                                            if (mDev != null)
                                                intent.putExtra("spvVersion",
                                                        mDev.spv_version);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void negative(int id) {
                                            // Declining the upgrade still runs the time zone
                                            // check, which the end of this handler skips while
                                            // isShowIpcUpgrade is true; accepting opens the system
                                            // page without it.
                                            getTimeZone();
                                        }
                                    });
                        }

                    } else {
                        mApp.isShow = false;
                    }
                }
                // Also reached for failed replies, so the time zone check runs unless an upgrade
                // prompt took over.
                if (!isShowIpcUpgrade) {
                    getTimeZone();
                }
            }
        };

        video_height = 720L;

        // Reply for getSnapshot. The snapshot button comes back in every case while the activity
        // runs. Success also needs mDev and opens McldActivitySnapshot with the image token, the
        // current time as yyyy-MM-dd HH:mm:ss, spv and the last video_height; a failure may open
        // the diagnosis bar, otherwise a snapshot failed toast.
        mHandleSnapshotGet = new Handler() {
            public void handleMessage(Message msg) {
                if (checkActivityIsRun()) {
                    mProgressBarSnopShot.setVisibility(View.GONE);
                    mImageViewSnapshot.setVisibility(View.VISIBLE);
                    mcld_ret_snapshot_get ctx = (mcld_ret_snapshot_get) msg.obj;
                    if (ctx.result == null && null != mDev) {
                        if (!mApp.isTroubleShoot && mStyleVimtag) {
                            mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
                        }
                        SimpleDateFormat df = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        String time = df.format(new Date());
                        Intent intent = new Intent(McldActivityEyePlay.this,
                                McldActivitySnapshot.class);
                        intent.putExtra("time", time);
                        intent.putExtra("SerialNumber", mSerialNumber);
                        intent.putExtra("what", "isIpc");
                        intent.putExtra("img_token", ctx.token);
                        intent.putExtra("FileName", "snapshot_latest");
                        intent.putExtra("type", 1);
                        intent.putExtra("spv", mSpv);
                        intent.putExtra("video_height", video_height);
                        intent.putExtra("isLocalDevOperation", isLocalDevOperation);
                        intent.setClass(McldActivityEyePlay.this,
                                McldActivitySnapshot.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        if (!mApp.isTroubleShoot && mStyleVimtag) {
                            isNetError = false;
                            if (ctx.result.equals("err.timeout")) {
                                if (!TextUtils.isEmpty(AgentUtils.f_log)) {
                                    mRelativeLayoutDiagnosisLayout
                                            .setVisibility(View.VISIBLE);
                                    mRelativeLayoutDiagnosisLayout.bringToFront();
                                    return;
                                }
                            } else if (ctx.result.equals("err.network")) {
                                isNetError = true;
                                mRelativeLayoutDiagnosisLayout
                                        .setVisibility(View.VISIBLE);
                                mRelativeLayoutDiagnosisLayout.bringToFront();
                                return;
                            }
                        }
                        showToast(MResource.getStringValueByName(
                                McldActivityEyePlay.this, "mcs_snapshot_failed"));
                    }
                }
            }
        };

        // Click handler shared by back, snapshot, wifi status and the diagnosis views; each click
        // first cancels a pending menu hide. Back clears the "server_local" preference before
        // finishing. The diagnosis bar opens the network error page when the last error was
        // err.network and troubleshooting otherwise; its close button ends detailed diagnosis
        // after a confirm, or just hides the bar.
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacks(mRunnableMenuHide);

                if (v == mButtonBack) {
                    SharedPrefsUtils.setParam(mApp, "server_local", "");
                    finish();
                } else if (v == mImageViewSnapshot) {
                    getSnapshot();
                } else if (v == mImageViewWifiStatus) {
                    startActivity(createIntent(McldActivityNetworkTab.class)
                            .putExtra("interface", "wifi"));
                } else if (v == mRelativeLayoutDiagnosisLayout) {
                    if (!mApp.isTroubleShoot) {
                        startActivity(createIntent(isNetError ? McldActivityNetWorkError.class
                                : McldActivityTroubleShooting.class));
                    }
                } else if (v == mImageViewDiagnosisClose) {
                    if (mApp.isTroubleShoot) {
                        createConfirmDialog(
                                MResource.getStringValueByName(activity,
                                        "mcs_exit_detail_diagnosis"),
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

        // Enables the record box once the stream carries video; the speed timer thread sends what
        // 1 when the bitrate and both video dimensions are positive. A what of 0 or less would
        // disable it.
        checkBoxRecordHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mCheckBoxRecord.setEnabled(msg.what > 0);
            }
        };

        isFristEnter = true;

        // Reply for playVideo and the centre of the play path. On success it stops the running
        // stream, rebuilds the GL side, destroys all engine channels, registers mecPackBack and
        // creates the engine with the licence key and a yuv/420p fisheye canvas; a return of 0
        // means the key was refused. On failure the failure layout shows the matching text and,
        // except for a network error, a toast or the diagnosis bar follows.
        mAgentPlayHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_play ctx = (mcld_ret_play) msg.obj;
                mcld_ret_play_msg = ctx;
                if (ctx.result == null) {
                    if (!mApp.isTroubleShoot && mStyleVimtag) {
                        mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
                    }
                    stopVideo();
                    // The first reply keeps the GL objects onCreate built; later replies free the
                    // FHSDK windows and the surface with stopEyePlay before initEyePlay recreates
                    // them.
                    if (isFirstPlay) {
                        isFirstPlay = false;
                    } else {
                        stopEyePlay();
                    }
                    // destroyAllChannel clears whatever the engine still holds; the ids of the
                    // play, record and pub channels were already zeroed by stopVideo just above.
                    mMediaEngine.destroyAllChannel();
                    initEyePlay();
                    // Added after initEyePlay, so mCircle exists when the first packet reaches
                    // adjustCircle.
                    mMediaEngine.addMecPackBack(mecPackBack);
                    int iRet = mMediaEngine
                            .create("{key:'"
                                    + getString(MResource.getStringIdByName(
                                    McldActivityEyePlay.this, "mcs_mme_key"))
                                    + "',canvas:{type:'yuv/420p',fheye:true,"
                                    + "vertical_reverse:1,"
                                    + "padding:{align:8}"
                                    + "}}", iPosition);
                    if (iRet == 0) {
                        Toast.makeText(
                                McldActivityEyePlay.this,
                                ErrorCode.getErrorInfo(McldActivityEyePlay.this,
                                        "play invalid licence key"),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    initBehindLicence();
                } else {
                    dismissProgressDialog();
                    mPlayStopFlag = true;
                    isChangeSharpness = false;
                    // A wrong device password forces a device list refresh, posts onRefreshView
                    // and closes the screen once the alert is dismissed.
                    if ("accounts.pass.invalid".equals(ctx.result)) {
                        createAlert(
                                MResource.getStringValueByName(McldActivityEyePlay.this,
                                        "mcs_device")
                                        + MResource
                                        .getStringValueByName(
                                                McldActivityEyePlay.this,
                                                "mcs_invalid_password"),
                                new OnSingleDialogListener() {
                                    @Override
                                    public void dialogClick() {
                                        mApp.mDevListForceRefresh = true;
                                        EventBus.getDefault().post(new SubEvent(),
                                                "onRefreshView");
                                        finish();
                                    }
                                });
                    } else {
                        // "accounts.user.offline" shows the offline text with what 0,
                        // "err.network" shows the network text with what 1 and returns, and
                        // anything else shows the generic text with what -1.
                        if ("accounts.user.offline".equals(ctx.result)) {
                            playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler.obtainMessage(0));
                        } else if ("err.network".equals(ctx.result)) {
                            playFailLayoutshowHandler
                                    .sendMessage(playFailLayoutshowHandler
                                            .obtainMessage(1));
                            return;
                        } else {
                            playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler.obtainMessage(-1));
                        }

                        if (!mApp.isTroubleShoot && mStyleVimtag) {

                            isNetError = false;
                            if (ctx.result.equals("err.timeout")) {
                                if (!TextUtils.isEmpty(AgentUtils.f_log)) {
                                    mRelativeLayoutDiagnosisLayout
                                            .setVisibility(View.VISIBLE);
                                    mRelativeLayoutDiagnosisLayout.bringToFront();
                                    return;
                                }
                            } else if (ctx.result.equals("err.network")) {
                                isNetError = true;
                                mRelativeLayoutDiagnosisLayout
                                        .setVisibility(View.VISIBLE);
                                mRelativeLayoutDiagnosisLayout.bringToFront();
                                return;
                            }
                        }
                        showToast(ErrorCode.getErrorInfo(McldActivityEyePlay.this,
                                ctx.result));
                    }
                }
            }
        };

        // Replays the stream; onPause and onDestroy remove any copy still pending.
        runnable = new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        };

        // Scheduled 3 s after the play channel closes. It frees the channel id and stops talk,
        // then replays only when the device's entry in the current list has status "online";
        // otherwise the failure overlay stays up.
        mFinishRunnable = new Runnable() {
            @Override
            public void run() {
                if (mMediaEngine != null) {
                    mMediaEngine.channelDestroy(mChannelIdPlay);
                    mChannelIdPlay = 0;
                    pushTalkDisable();
                }
                // replay only when the device is still online
                if (isLocalDevOperation) {
                    // Local devices are looked up in mApp.mLocalDevList and cloud devices in
                    // mApp.mdevslist; the first entry with this serial decides, and a missing
                    // entry means no replay.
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

        // Settings popup callbacks. Every cam_set gets the serial number, a reply handler and the
        // resolute kept from the last cam_get. onRatioClick restarts playback; a normal set also
        // copies day_night into the backup so the mStyleAnyLook switch keeps the latest value in
        // later requests.
        mOnCamSettingsClickListener = new McurisePopupWindow.OnCamSettingsClickListener() {
            @Override
            public void onRatioClick() {
                displayProgressDialog();
                playVideo();
            }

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
                ctx_cam_get_backup.day_night = ctx_cam_set.day_night;
            }

            @Override
            public void onCloseClick() {
                mcurisePopupWindow.dismiss();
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
        };

        // Device info reply, from onStart when the resolution label is unknown or from
        // getTimeZone. Only while isGetInfo is set does it store the pixel under serial +
        // "_pixel", set the label and start playback. Every success also records the device time
        // zone and the phone's offset and runs checkTimeZone.
        mAgentDevinfoHandler = new McldActivity.AgentHandler() {
            @Override
            public void handleMsg(Message msg) {
                if (McldActivityEyePlay.this.checkActivityIsRun()) {
                    mcld_ret_dev_info_get ret = (mcld_ret_dev_info_get) msg.obj;
                    McldActivityEyePlay.this.dismissProgressDialog();
                    if (ret.result != null) {
                        MLog.e("ret_dev_info_get return " + ret.result);
                        McldActivityEyePlay.this.showToast(ErrorCode.getErrorInfo(McldActivityEyePlay.this,
                                ret.result));
                    } else {
                        if (McldActivityEyePlay.this.isGetInfo) {
                            SharedPrefsUtils.setParam(McldActivityEyePlay.this.mApp, ret.sn + "_pixel",
                                    ret.pixel);
                            if (!TextUtils.isEmpty(ret.pixel)) {
                                McldActivityEyePlay.this.mPlayPixel = ret.pixel;
                            } else {
                                McldActivityEyePlay.this.mPlayPixel = "HD720p";
                            }
                            if (McldActivityEyePlay.this.isDisPlayString) {
                                McldActivityEyePlay.this.mPlayPixel = MResource.getStringValueByName(McldActivityEyePlay.this,
                                        "mcs_high_clear");
                            }
                            if (McldActivityEyePlay.this.mStyleVimtag) {
                                McldActivityEyePlay.this.mInitSharpnessTextView();
                            }
                            McldActivityEyePlay.this.playVideo();
                        }
                        TimeZone zone = TimeZone.getDefault();
                        McldActivityEyePlay.this.timezone = ret.timeZone;
                        // raw offset in hours
                        McldActivityEyePlay.this.zoneStr = zone.getRawOffset() / 3600000.0;
                        // A zone that uses daylight saving at all gets one hour more, whether or
                        // not saving is in force now: a raw offset of 3600000 ms gives 1.0, and
                        // 2.0 for such a zone.
                        if (zone.useDaylightTime()) {
                            McldActivityEyePlay.this.zoneStr += 1.0;
                        }
                        McldActivityEyePlay.this.checkTimeZone();
                    }
                }
            }
        };

        // Hides every overlay that the tap toggle opens and gives the chooser icon its idle image;
        // the last line drops any further queued copy.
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
                eyeTypeChoose.setVisibility(View.GONE);
                eyeOptionLayout.setVisibility(View.GONE);
                first_play_eye_tip_layout.setVisibility(View.GONE);
                mDownloadTipLayout.setVisibility(View.GONE);
                turnShowImageGray();
                if (mCheckBoxSwitcher != null) {
                    mCheckBoxSwitcher.setVisibility(View.INVISIBLE);
                }
                if (mStyleVimtag) {
                    mLayoutVoice.setVisibility(View.GONE);
                }
                mHandler.removeCallbacks(mRunnableMenuHide);
            }
        };

        // Touch handler of the GL surface and the root layout. A touch counts as a tap unless it
        // moves more than 10 px on both axes: a 50 px horizontal swipe with 5 px vertical drift is
        // still a tap. A tap toggles the overlays. Every event also goes to glSurface.onTouchView,
        // and returning true keeps the gesture coming to this listener.
        mOnTouchListenerLayout = new View.OnTouchListener() {
            double mScaleCurrent = 1.0;
            double mScaleInit = 1.0;
            double mDistInit = 0.0;
            double mDistPrev = 0.0;
            double height = 0.0;
            boolean mIsZoomMove = false;
            boolean mIsMove = false;
            int status = 0;
            boolean isMoveY = false;
            long oldData = 0L;
            private float mStartX = 0.0f;
            private float mStartY = 0.0f;
            private float mStartMoveX = -1.0f;
            private float mStartMoveY = -1.0f;
            private float mLastX = 0.0f;
            private float mLastY = 0.0f;

            @Override
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {
                MLog.e("onTouch", "onTouchLayout");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mIsMove = false;
                        mStartX = event.getRawX();
                        mStartY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!mIsMove) {
                            // On opening, the panels appear only outside mStyleLux, the record
                            // timer only while recording, and the menu bar only if neither the
                            // settings popup nor the ubx popup is showing.
                            if (mRelativeLayoutMenu.getVisibility() == View.GONE) {
                                if (!mStyleLux) {
                                    mReLayoutSets.setVisibility(View.VISIBLE);
                                    mLayoutSharpness.setVisibility(View.VISIBLE);
                                    eyeTypeChoose.setVisibility(View.VISIBLE);
                                    if (mCheckBoxSwitcher != null) {
                                        mCheckBoxSwitcher.setVisibility(View.VISIBLE);
                                    }
                                    if (mLayoutVideoTimer != null && isRecording) {
                                        mLayoutVideoTimer.setVisibility(View.VISIBLE);
                                    }
                                    if (mStyleVimtag) {
                                        mLayoutVoice.setVisibility(View.VISIBLE);
                                        // The talk tip reappears only while the microphone box is
                                        // checked.
                                        if (mCheckBoxMic.isChecked()) {
                                            button_talk_tip_layout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                if (!(mcurisePopupWindow != null && mcurisePopupWindow.isShowing()
                                        || ubxPopupWindow != null && ubxPopupWindow.isShowing())) {
                                    mRelativeLayoutMenu.setVisibility(View.VISIBLE);
                                    if (layout_cloudstorage_try != null) {
                                        layout_cloudstorage_try.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // Closing hides the same views mRunnableMenuHide hides, plus the
                                // record timer and the talk tip.
                                mRelativeLayoutMenu.setVisibility(View.GONE);
                                if (layout_cloudstorage_try != null) {
                                    layout_cloudstorage_try.setVisibility(View.GONE);
                                }
                                mReLayoutSets.setVisibility(View.GONE);
                                mLayoutSharpness.setVisibility(View.GONE);
                                mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
                                eyeTypeChoose.setVisibility(View.GONE);
                                eyeOptionLayout.setVisibility(View.GONE);
                                first_play_eye_tip_layout.setVisibility(View.GONE);
                                mDownloadTipLayout.setVisibility(View.GONE);
                                turnShowImageGray();
                                if (mLayoutVideoTimer != null) {
                                    mLayoutVideoTimer.setVisibility(View.INVISIBLE);
                                }
                                if (mCheckBoxSwitcher != null) {
                                    mCheckBoxSwitcher.setVisibility(View.INVISIBLE);
                                }
                                if (mStyleVimtag) {
                                    mLayoutVoice.setVisibility(View.GONE);
                                    button_talk_tip_layout.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getRawX() - mStartX) > 10.0f
                                && Math.abs(event.getRawY() - mStartY) > 10.0f) {
                            mIsMove = true;
                        }
                        break;
                    default:
                        break;
                }
                // Forwarded after the tap logic, so the surface sees taps and drags alike;
                // glSurface has to be non-null, which holds from initEyePlay until the next
                // stopEyePlay.
                glSurface.onTouchView(v, event);
                return true;
            }
        };

        // Both the portrait and the landscape setting button open the camera settings through
        // refreshFrontSetting.
        mSettingOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mImageviewSetting || v == mImageviewSettingLand) {
                    refreshFrontSetting();
                }
            }
        };

        isShowRecTip = false;

        // Push-to-talk touch. A press in the "talk" model sets mPushTalkOn, mutes the play speaker
        // at once, starts level polling and leaves mRunnableAudioSwitch to unmute the mic 600 ms
        // later. A release, in any model, mutes the mic at once and lets the switch restore the
        // speaker. Any other action returns without queuing the switch.
        mOnTouchListenerPushTalk = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {

                MLog.i("PushTalk touch action:" + e.getAction());

                if (e.getAction() == MotionEvent.ACTION_DOWN
                        && "talk".equals(model)) {

                    mPushTalkOn = true;
                    if (mStyleVimtag) {
                        button_talk_tip.setText(MResource.getStringIdByName(
                                McldActivityEyePlay.this,
                                "mcs_release_stop_talk"));
                        button_talk_tip.setVisibility(View.GONE);
                        progress_talk_tip.setVisibility(View.VISIBLE);
                    } else {
                        mButtonPushTalk.setText(MResource.getStringIdByName(
                                McldActivityEyePlay.this,
                                "mcs_release_stop_talk"));
                    }

                    if (!mStyleVimtag) {
                        // setBackgroundColor takes ARGB, so 0x60000000 is black at alpha 0x60
                        // while held and 0x20000000 black at alpha 0x20 at rest.
                        mButtonPushTalk.setBackgroundColor(0x60000000);
                    }
                    String jsonParams = "{value:" + 1 + "}";
                    mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute",
                            jsonParams);
                    talk_start_time = System.currentTimeMillis();
                    updateMicVolume();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    mPushTalkOn = false;
                    if (mStyleVimtag) {
                        if ("phone".equals(model)) {
                            button_talk_tip.setVisibility(View.GONE);
                            progress_talk_tip.setVisibility(View.GONE);
                            mCheckBoxMic.setChecked(false);
                        } else {
                            button_talk_tip.setText(MResource.getStringIdByName(McldActivityEyePlay.this, "mcs_press_talk"));
                            button_talk_tip.setVisibility(View.VISIBLE);
                            progress_talk_tip.setVisibility(View.GONE);
                        }

                    } else {
                        mButtonPushTalk.setText(MResource.getStringIdByName(
                                McldActivityEyePlay.this, "mcs_press_start_talk"));
                    }

                    if (!mStyleVimtag) {
                        mButtonPushTalk.setBackgroundColor(0x20000000);
                    }

                    String jsonParams = "{value:" + 1 + "}";
                    mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
                    long lasting_time = System.currentTimeMillis()
                            - talk_start_time;
                    // A hold of 500 ms or less is read as a tap and turns talk off by unchecking
                    // the box, which runs pushTalkDisable through the checkbox listener.
                    if (lasting_time <= 500) {
                        mCheckBoxMic.setChecked(false);
                    }
                    // Sends mic.volume with value 0 to the play channel as level polling stops.
                    mMediaEngine.channelCtrl(mChannelIdPlay, "mic.volume",
                            "{value:0}");
                    if (mMicVolumeTimer != null)
                        mMicVolumeTimer.cancel();

                } else {
                    return true;
                }

                mHandler.postDelayed(mRunnableAudioSwitch, 600);
                return true;
            }
        };

        // Shared by the speaker, microphone, record and switcher boxes; v decides the branch. The
        // ctx field is one record request object reused across calls, and only its serial number
        // and handler are set here.
        mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            mcld_ctx_record ctx = new mcld_ctx_record();

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                mHandler.removeCallbacks(mRunnableMenuHide);

                ctx.sn = mSerialNumber;
                ctx.handler = mAgentRecordHandler;
                if (v == mCheckBoxSpeaker) {
                    mSpeakerOn = isChecked;
                    mApp.SetParam("speaker", mSpeakerOn);
                    // speaker.mute takes 0 to unmute and 1 to mute, so a checked box sends
                    // {value:0}. The state is also stored as the app "speaker" parameter that
                    // later play channels read.
                    String jsonParams = "{value:" + (mSpeakerOn ? 0 : 1) + "}";
                    mMediaEngine.channelCtrl(mChannelIdPlay, "speaker.mute",
                            jsonParams);
                } else if (v == mCheckBoxMic) {
                    mMicOn = isChecked;
                    if (mMicOn) {
                        if (mStyleVimtag) {
                            mCheckBoxMic.setVisibility(View.GONE);
                            micphone_progress.setVisibility(View.VISIBLE);
                        }
                        if (mStyleMipc || mStyleBosma) {
                            mCheckBoxMic.setVisibility(View.GONE);
                            findViewById(MResource.getViewIdByName(McldActivityEyePlay.this, "micphone_btn")).setVisibility(View.VISIBLE);
                            findViewById(MResource.getViewIdByName(McldActivityEyePlay.this, "micphone_btn")).setOnTouchListener(mOnTouchListenerPushTalk);
                        }
                        // Posted instead of called, so the pushtalk request starts after this
                        // callback returns.
                        mHandler.postDelayed(mRunnablePushTalk, 0);
                    } else {
                        mButtonPushTalk.setVisibility(View.GONE);
                        if (mStyleVimtag) {
                            button_talk_tip_layout.setVisibility(View.GONE);
                        }
                        if (mStyleMipc || mStyleBosma) {
                            findViewById(MResource.getViewIdByName(McldActivityEyePlay.this, "micphone_btn")).setVisibility(View.GONE);
                            mCheckBoxMic.setVisibility(View.VISIBLE);
                        }

                        pushTalkDisable();
                    }
                } else if (v == mCheckBoxRecord) {
                    // Outside mStyleVimtag the download tip appears only on the first record
                    // toggle of this activity.
                    if (!isShowRecTip && !mStyleVimtag) {
                        mDownloadTipLayout.setVisibility(View.VISIBLE);
                        isShowRecTip = true;
                    }
                    if (isChecked) {

                        isRecording = true;

                        mLayoutVideoTimer.setVisibility(View.VISIBLE);
                        mRecordTimerText.setText("00:00:00");
                        // A fresh Handler and ticker for each recording. The ticker reschedules
                        // itself at the next whole second of uptime: at 12345 ms it posts for
                        // 13000, at exactly 13000 for 14000. Unchecking removes the ticker from
                        // stepTimeHandler.
                        stepTimeHandler = new Handler();
                        startTime = System.currentTimeMillis();
                        mTicker = new Runnable() {

                            public void run() {
                                String content = showTimeCount(System
                                        .currentTimeMillis()
                                        - startTime);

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
                    if (isChecked) {
                        // No play reply yet means no URL to record; the timer is already running
                        // but no file is created.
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
                        // The path is the storage directory, then "LocalVideo", "p2_" and 12
                        // random characters, then ".mp4". The same p2_ token names the thumbnail
                        // through picAddress.
                        localDirectPath = storageDirectory + File.separator
                                + mTokenString + mImageToken + ".mp4";
                        // Record channel spec: the play URL again as source, an mp4 file as
                        // destination on the istream thread, delay flow control with a minimum
                        // buffer taken from "butter_time", and the speaker parameter.
                        String jsonParams = "{pic:{position:'fit'},"
                                + "src:[{url:'"
                                + mcld_ret_play_msg.url
                                + "'}],"
                                + " dst:[{url:'file://"
                                + localDirectPath
                                + "',thread:'istream'}],"
                                + " trans:[{flow_ctrl:'delay', thread:'istream'}],thread:'istream', delay:{buf:{min:"
                                + mApp.GetParam("butter_time") + "}}, speaker:"
                                + mApp.GetParam("speaker") + "}";
                        // A record channel still held is destroyed first, so at most one record
                        // channel id is kept.
                        if (mChannelIdLocalRecord > 0) {
                            mMediaEngine.channelDestroy(mChannelIdLocalRecord);
                        }
                        LocalRecordStartTime = System.currentTimeMillis();
                        // The date is the start in whole seconds: 1234567 ms becomes "1234".
                        localVideo.date = String.valueOf(LocalRecordStartTime / 1000);
                        mChannelIdLocalRecord = mMediaEngine.channelCreate(
                                McldActivityEyePlay.this, jsonParams);
                        mRecordOn = isChecked;
                        // mStyleVimtag saves the thumbnail at the start and shows it in the
                        // download tip; other styles save it when recording stops.
                        if (mStyleVimtag) {
                            mLocalVideoUtils.savePictureToLocal(localVideo,
                                    mThumbnail,
                                    new LocalVideoUtils.CallBack_Img() {

                                        @Override
                                        public void callback(Bitmap bitmap) {
                                            if (checkActivityIsRun())
                                                tip_img.setImageBitmap(bitmap);
                                        }
                                    });
                        }
                    } else {
                        if (mStyleVimtag) {
                            mDownloadTipLayout.setVisibility(View.VISIBLE);
                        } else {
                            mDownloadTipLayout.setVisibility(View.GONE);
                        }
                        // Duration is end minus start in milliseconds as a string. The video entry
                        // is saved only when a start created localVideo, and the record channel is
                        // destroyed after the entry is saved.
                        LocalRecordEndTime = System.currentTimeMillis();
                        mDuration = String.valueOf(LocalRecordEndTime
                                - LocalRecordStartTime);
                        if (localVideo != null) {
                            localVideo.duration = mDuration;
                            mLocalVideoUtils.saveVideo(localVideo);
                            if (!mStyleVimtag) {
                                mLocalVideoUtils.savePictureToLocal(localVideo,
                                        mThumbnail, null);
                            }
                        }
                        if (mChannelIdLocalRecord > 0) {
                            mMediaEngine.channelDestroy(mChannelIdLocalRecord);
                            mChannelIdLocalRecord = 0;
                        }
                        mRecordOn = isChecked;
                    }
                }
                // The switcher sends exsw_set with enable 1 or 0 to match the box; replies go to
                // an empty Handler.
                if (v == mCheckBoxSwitcher) {
                    if (isChecked) {
                        mcld_ctx_exsw_set ctx_exsw = new mcld_ctx_exsw_set();
                        ctx_exsw.enable = 1;
                        ctx_exsw.handler = new Handler();
                        ctx_exsw.sn = mSerialNumber;
                        if (isLocalDevOperation) {
                            mAgent_Local.mIsLocalDev = true;
                            mAgent_Local.exsw_set(ctx_exsw);
                        } else {
                            mApp.mAgent.exsw_set(ctx_exsw);
                        }
                    } else {
                        mcld_ctx_exsw_set ctx_exsw = new mcld_ctx_exsw_set();
                        ctx_exsw.enable = 0;
                        ctx_exsw.handler = new Handler();
                        ctx_exsw.sn = mSerialNumber;
                        if (isLocalDevOperation) {
                            mAgent_Local.mIsLocalDev = true;
                            mAgent_Local.exsw_set(ctx_exsw);
                        } else {
                            mApp.mAgent.exsw_set(ctx_exsw);
                        }
                    }
                }
            }
        };

        // Follows system volume changes while the bar is not being dragged. It takes
        // EXTRA_VOLUME_STREAM_VALUE of whichever stream the broadcast reports, 0 if the extra is
        // missing. It is registered and unregistered only in mStyleVimtag, the only style with
        // verticalSeekBar.
        mVoiceChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                    if (!isScool) {
                        int index = intent.getIntExtra(
                                "android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                        verticalSeekBar.setProgress(index);
                    }
                }
            }
        };

        s_ratio = 0;

        // Opens device settings. The native McldActivityCloudStorageSet page is used when sc_web
        // is non-empty and contains neither "setting" nor "all", or when the stored
        // web_version_code is not "2"; && binds before ||. Otherwise a web page opens whose html
        // name follows getserver_f_view: "list" or "listgrid" gives set_main_page, "grid" or
        // "gridlist" set_new_main_page, anything else an empty name.
        mSettingMainOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mSettings_main) {
                    if (mApp.settings.method != null
                            && mApp.settings.method.equals("pv")) {
                        // With sc_web empty and web_version_code "2" both sides of the || are
                        // false, so the web page is used.
                        if (!TextUtils.isEmpty(AgentUtils.sc_web) && !AgentUtils.sc_web.contains("setting")
                                && !AgentUtils.sc_web.contains("all")
                                || !"2".equals(SharedPrefsUtils.getParam(getApplication(), "web_version_code"))) {
                            Intent intents = new Intent(McldActivityEyePlay.this, McldActivityCloudStorageSet.class);
                            intents.putExtra("SerialNumber", mSerialNumber)
                                    .putExtra("FirmwareVersion", mFirmwareVersion)
                                    .putExtra("s_ratio", s_ratio)
                                    .putExtra("isLocalDevOperation", isLocalDevOperation);
                            intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intents);
                        } else {
                            String html_url = "";
                            String f_view = (String) SharedPrefsUtils.getParam(getApplication(),
                                    "getserver_f_view");
                            if (!"list".equals(f_view) && !"listgrid".equals(f_view)) {
                                if ("grid".equals(f_view) || "gridlist".equals(f_view)) {
                                    html_url = "htmlName=set_new_main_page.html";
                                }
                            } else {
                                html_url = "htmlName=set_main_page.html";
                            }
                            startActivity(createIntent(McldActivityManageWeb.class)
                                    .putExtra("SerialNumber", mSerialNumber)
                                    .putExtra("html_url", html_url).putExtra("isManage", true).putExtra("status", "")
                                    .putExtra("isFHeye", isFHeye));
                        }
                        if (mStyleVimtag) {
                            finish();
                        }
                    } else if (mDev != null) {
                        if (!TextUtils.isEmpty(AgentUtils.sc_web) && !AgentUtils.sc_web.contains("setting")
                                && !AgentUtils.sc_web.contains("all")
                                || !"2".equals(SharedPrefsUtils.getParam(getApplication(), "web_version_code"))) {
                            Intent intents = new Intent(McldActivityEyePlay.this, McldActivityCloudStorageSet.class);
                            intents.putExtra("SerialNumber", mDev.sn)
                                    .putExtra("FirmwareVersion", mDev.ver)
                                    .putExtra("s_ratio", s_ratio)
                                    .putExtra("isLocalDevOperation", isLocalDevOperation);
                            intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intents);
                        } else {
                            String html_url = "";
                            String f_view = (String) SharedPrefsUtils.getParam(getApplication(),
                                    "getserver_f_view");
                            if (!"list".equals(f_view) && !"listgrid".equals(f_view)) {
                                if ("grid".equals(f_view) || "gridlist".equals(f_view)) {
                                    html_url = "htmlName=set_new_main_page.html";
                                }
                            } else {
                                html_url = "htmlName=set_main_page.html";
                            }
                            startActivity(createIntent(McldActivityManageWeb.class)
                                    .putExtra("SerialNumber", mSerialNumber)
                                    .putExtra("html_url", html_url).putExtra("isManage", true).putExtra("status", "")
                                    .putExtra("isFHeye", isFHeye));
                        }
                    }
                }
            }
        };
    }

    /** The rest of the play reply: it runs only once the media engine has accepted the licence key. */
    private void initBehindLicence() {
        // Builds the play channel spec: picture position from iPosition, the play URL as source,
        // decoded output to data:/ on the istream thread, jitter flow control capped by the
        // "butter_time" parameter, and the speaker muted with 1 unless the "speaker" parameter is
        // true.
        mcld_ret_play ctx = mcld_ret_play_msg;
                    MLog.e("CREATE ENGINE-->", mApp.GetParam("fps").toString());
                    String play_json = "{pic:{position:'" + iPosition
                            + "'},src:[{url:'" + ctx.url
                            + "'}], dst:[{url:'data:/',thread:'istream'}],"
                            + "trans:[{flow_ctrl:'jitter', jitter:{max:"
                            + mApp.GetParam("butter_time")
                            + "},thread:'istream'}],thread:'channel', speaker:{mute:"
                            + (((Boolean) mApp.GetParam("speaker")) ? "0" : "1")
                            + "}}";

                    MLog.e("HHHHH--->" + play_json);
                    mChannelIdPlay = mMediaEngine.channelCreate(
                            McldActivityEyePlay.this, play_json);
                    isChangeSharpness = false;

                    MLog.e("play mChannelIdPlay", String.valueOf(mChannelIdPlay));
                    // A non-positive id means the channel could not be created; the failure layout
                    // offers a retry.
                    if (mChannelIdPlay <= 0) {
                        dismissProgressDialog();
                        MLog.e("play video failed", "play_json:" + play_json);
                        showTestToast(false, "play video failed");
                        playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler.obtainMessage(-1));
                    } else {
                        showTestToast(true, "play video successful");
                        mPlayStopFlag = false;
                        // The previous speed timer is cancelled so only one query loop runs
                        // against the play channel.
                        if (mPlaySpeedTimer != null) {
                            mPlaySpeedTimer.cancel();
                            mPlaySpeedTimer.purge();
                            mPlaySpeedTimer = null;
                        }
                        dismissProgressDialog();
                        // play speed timer
                        mPlaySpeedTimer = new Timer();
                        // Polls the play channel every 1000 ms, starting after 20 ms, on the Timer
                        // thread; views are touched only through the handlers it messages. It
                        // cancels itself once mChannelIdPlay is 0. The unit label is "kB" for p2p
                        // and "KB" otherwise, the number being computed the same way.
                        mPlaySpeedTimer.schedule(new TimerTask() {
                            long mTotalBytes = 0;
                            Message msg = null;
                            int playCount = 0;

                            @Override
                            public void run() {
                                if (mChannelIdPlay <= 0) {
                                    cancel();
                                    return;
                                }
                                MediaEngineEvent evt;
                                evt = mMediaEngine.channelCtrl(mChannelIdPlay,
                                        "query", "{}");
                                if (null != evt && null != evt.data) {
                                    try {
                                        JSONObject o = new JSONObject(evt.data);
                                        MLog.i(
                                                "play mMediaEngine channelCtrl query --->",
                                                o.toString());
                                        // video_height is written here on the timer thread and
                                        // read later on the main thread by mHandleSnapshotGet.
                                        video_height = o.optLong("video_height");
                                        long video_width = o.optLong("video_width");
                                        long total_bytes = o.optLong("total_bytes");
                                        long is_p2p = o.optLong("p2ping");
                                        long buffer_percent = o
                                                .optLong("buffer_percent");
                                        long is_buffering = o.optLong("buffering");
                                        String unit;
                                        if (is_p2p > 0) {
                                            unit = "kB";
                                        } else {
                                            unit = "KB";
                                        }
                                        // Bitrate is the byte growth since the last tick divided
                                        // by 1024: totals of 204800 then 307200 give 100. A tick
                                        // whose total is below the previous one is skipped
                                        // entirely, mTotalBytes included.
                                        if (total_bytes >= mTotalBytes) {
                                            long bitrate = (total_bytes - mTotalBytes) / 1024;
                                            msg = mSpeedHandler.obtainMessage();
                                            msg.obj = (is_buffering > 0 ? "("
                                                    + buffer_percent + "%)" : "")
                                                    + bitrate + unit;
                                            if (bitrate > 0 && video_height > 0
                                                    && video_width > 0) {
                                                checkBoxRecordHandler.sendMessage(checkBoxRecordHandler
                                                        .obtainMessage(1));
                                            }
                                            mSpeedHandler.sendMessage(msg);
                                            // a stalled stream counts up until playback is reported as failed
                                            if ((total_bytes - mTotalBytes) >= 1536) {
                                                playCount = 0;
                                            } else {
                                                playCount++;
                                            }

                                            // 60 consecutive ticks with fewer than 1536 new bytes,
                                            // about one minute of stall, show the failure layout;
                                            // one tick of 1536 bytes or more resets the count to
                                            // 0.
                                            if (playCount >= 60) {
                                                showTestToast(false, "play video failed");
                                                playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler.obtainMessage(-1));
                                            }

                                            mTotalBytes = total_bytes;

                                            MLog.e("playCount--->",
                                                    String.valueOf(playCount));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }, 20L, 1000L);

                        // Runs once per activity and only for cloud devices: the upgrade check 5 s
                        // after the first successful play.
                        if (isFristEnter && !isLocalDevOperation) {
                            isFristEnter = false;
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    getSysteminfo();
                                }
                            }, 5000);
                        }

                        // Reads the external switch state after every successful play when the
                        // device reports exsw_status "1".
                        getExswState();
                    }
    }

    /**
     * Builds length characters from Constants.ch using six bits of a random int per character, so
     * ch needs at least 64 entries. The first length % 5 characters come from one int and every
     * further group of five from a new int: 12 gives 2 characters from the first int and two
     * groups of 5. Zero returns an empty string and a negative length throws
     * IllegalArgumentException.
     */
    public static synchronized String createRandomString(int length) {
        if (length > 0) {
            int index = 0;
            char[] temp = new char[length];
            int num = random.nextInt();
            for (int i = 0; i < length % 5; i++) {
                temp[index++] = Constants.ch[num & 0x3F];
                num >>= 6;
            }
            for (int i = 0; i < length / 5; i++) {
                num = random.nextInt();
                for (int j = 0; j < 5; j++) {
                    temp[index++] = Constants.ch[num & 0x3F];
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
     * Opens the troubleshooting result page; the diagnosis close path passes -1.
     */
    public void startTroubleShootResultActivity(int resultFlag) {
        Intent intent = new Intent(activity,
                McldActivityResultOfTroubleShooting.class);
        intent.putExtra("resultFlag", resultFlag);
        startActivity(intent);
    }

    /**
     * Polls the mic level every 50 ms, starting 620 ms after the call. That is just after the 600
     * ms audio switch has opened the mic. It runs only in the Vimtag style. Each call cancels the
     * previous Timer and creates a new one; the release handler and pushTalkDisable cancel
     * whichever one mMicVolumeTimer holds at that time.
     */
    public void updateMicVolume() {
        if (mStyleVimtag) {
            if (mMicVolumeTimer != null)
                mMicVolumeTimer.cancel();
            mMicVolumeTimer = new Timer();
            mMicVolumeTimer.schedule(new TimerTask() {

                // maxPro starts at 10000 and grows to 1.05 times any louder reading, so after
                // growth the ratio stays below 1: a reading of 20000 sets maxPro to 21000 and
                // gives about 0.952.
                double maxPro = 10000;

                @Override
                public void run() {
                    String jsonParams;
                    MediaEngineEvent evt;
                    // The level is read from the play channel by sending mic.volume with value 1;
                    // the JSON answer carries "volume".
                    jsonParams = "{value:" + 1 + "}";
                    evt = mMediaEngine.channelCtrl(mChannelIdPlay, "mic.volume",
                            jsonParams);
                    if (null != evt && null != evt.data) {
                        try {
                            JSONObject o = new JSONObject(evt.data);
                            MLog.i("mic_volume" + o.optInt("volume"));
                            double volume = o.optDouble("volume");

                            if (volume > maxPro) {
                                maxPro = volume + volume * 0.05;
                            }
                            double pro = volume / maxPro;

                            MLog.i("volume" + volume);

                            mMicVolumHandler
                                    .obtainMessage(1, Double.valueOf(pro))
                                    .sendToTarget();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 20L + 600, 50L);
        }
    }


    /**
     * Reads the style flags, intent extras and the current device, sets the layout for the style,
     * builds the GL surface and check timer, wires the eye mode and resolution controls, then
     * calls initView. Playback itself starts later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registers the EventBus subscriber methods such as updateDeviceStatus; onDestroy
        // unregisters them.
        EventBus.getDefault().register(this);

        // Each style flag is on only when its string resource equals "true"; "false" is passed as
        // the fallback value.
        if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")) {
            mStyleVimtag = true;

        }
        mStyleEbit = "true".equals(MResource.getStringValueByName(this, "mcs_style_ebit", "false"));
        mStyleBosma = "true".equals(MResource.getStringValueByName(this, "mcs_style_bosma", "false"));
        if (MResource.getStringValueByName(this, "mcs_style_mipc", "false").equals("true")) {
            mStyleMipc = true;
        }

        if (MResource.getStringValueByName(this, "mcs_style_luxcam", "false").equals("true")) {
            mStyleLux = true;
        }

        if (MResource.getStringValueByName(this, "mcs_style_otherplay", "false").equals("true")) {
            mStyleOtherBoolean = true;
        }
        // talk_model selects push-to-talk with "talk" or continuous talk with "phone"; a press
        // starts talking only in the "talk" model.
        model = (String) SharedPrefsUtils.getParam(this, "talk_model");
        Intent intent = getIntent();
        mSerialNumber = intent.getStringExtra("SerialNumber");
        // isLocalDevOperation has to be set before any agent call, since every call site unboxes
        // it; the local agent for this serial is fetched right after.
        isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation", false);
        isTryIt = intent.getBooleanExtra("isTryIt", false);
        isFHeye = intent.getBooleanExtra("isFHeye", false);
        if (isLocalDevOperation) {
            mAgent_Local = mApp.getLocalAgent(mSerialNumber);
        }
        mFirmwareVersion = intent.getStringExtra("FirmwareVersion");
        s_ratio = intent.getIntExtra("s_ratio", 0);
        screenOrientation = getResources().getConfiguration().orientation;

        // Looks up the device by serial in the local or cloud list; the first match supplies the
        // nickname, spv and, when no firmware version came with the intent, the firmware version.
        for (int i = 0; i < (isLocalDevOperation ? mApp.mLocalDevList.size() : mApp.mdevslist.size()); i++) {
            if (((isLocalDevOperation ? mApp.mLocalDevList : mApp.mdevslist).get(i).sn.equals(mSerialNumber))) { // SN与当前操作SN相等
                mDev = (isLocalDevOperation ? mApp.mLocalDevList : mApp.mdevslist).get(i);
                if (mDev != null) {
                    nickName = mDev.name;
                    if (mFirmwareVersion == null) {
                        mFirmwareVersion = mDev.ver;
                    }
                    mSpv = mDev.spv_version;
                }
                break;
            }
        }
        // A resolution label string is shown instead of the device pixel value when the resource
        // flag is set or the server's sc_resolution is "string".
        isDisPlayString = "true".equals(MResource.getStringValueByName(this, "mcs_enable_display_resolution_string", "false"));
        if ("string".equalsIgnoreCase(AgentUtils.sc_resolution)) {
            isDisPlayString = true;
        }
        if (mDev != null) {
            if (!TextUtils.isEmpty(mDev.pixel)) {
                mPlayPixel = mDev.pixel;
            } else {
                mPlayPixel = "HD720p";
            }
            if (isDisPlayString)
                mPlayPixel = MResource.getStringValueByName(this, "mcs_high_clear");
        }
        MLog.e("mSpv--->", mSpv);
        // mStyleVimtag uses its own layout, and only that branch sets up the device name, the
        // diagnosis bar and the volume bar.
        if (!mStyleVimtag) {
            setContentView(MResource.getLayoutIdByName(this, "activity_eye_play"));
        } else {
            setContentView(MResource.getLayoutIdByName(this, "activity_eye_play_vimtag"));
            mNickName = (TextView) findViewById(MResource.getViewIdByName(this, "txt_devname"));
            if (mDev == null || mDev.name == null || mDev.name.equals("")) {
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
            // The volume bar runs from 0 to the music stream's maximum and starts at its current
            // volume; this activity is its change listener.
            verticalSeekBar = (VerticalSeekBar) this.findViewById(MResource.getViewIdByName(this, "verticalSeekBar"));
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            verticalSeekBar.setMax(maxVolume);
            mVoiceNumCount = maxVolume;

            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            verticalSeekBar.setProgress(volume);
            verticalSeekBar.setOnSeekBarChangeListener(this);

            IntentFilter voiceChangeActionFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            registerReceiver(mVoiceChangeReceiver, voiceChangeActionFilter);

        }
        prompt_text = (TextView) findViewById(MResource.getViewIdByName(this, "prompt_text"));
        mLayoutVideoTimer = findViewById(MResource.getViewIdByName(this, "video_timer"));
        mRecordTimerText = (TextView) findViewById(MResource.getViewIdByName(this, "txt_video_timer"));
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // A GLES 2.0 surface with a GLFrameRenderer, added to layout_fheye_play. It gets the same
        // touch listener as the root layout, so taps on the video toggle the menu.
        glSurface = new GLFrameSurface(this);
        glSurface.setEGLContextClientVersion(2);
        mFrameRender = new GLFrameRenderer(getApplicationContext(), glSurface, dm);
        glSurface.setRenderer(mFrameRender);
        GLFrameRenderer.eyeMode = 0;
        mLayout = (FrameLayout) findViewById(MResource.getViewIdByName(this, "layout_fheye_play"));
        mLayout.addView(glSurface);
        glSurface.setOnTouchListener(mOnTouchListenerLayout);
        // Has to run before the check timer's first tick 25 s later, which reads checkDateArray.
        initCheckDateArray(this);
        if (mCircle == null) {
            mCircle = new Circle();
        }
        // Every 25 s, after a first wait of 25 s, the next block goes to FHSDK.frameParse with the
        // renderer's buffer handle. After the third block GLFrameRenderer.reCreate is set and the
        // cycle starts over, so reCreate is raised every 75 s.
        checkTimer = new Timer();
        checkTimerTask = new TimerTask() {
            @Override
            public void run() {
                MLog.e("CheckResult2", "checkNum-->" + checkNum);
                boolean checkResult = FHSDK.frameParse(GLFrameRenderer.hBuffer, checkDateArray[checkNum].rgb, 144);
                MLog.e("PARAM", "BUFFER-->" + GLFrameRenderer.hBuffer + "---Date-length-->" + checkDateArray[checkNum].rgb.length);
                MLog.e("CheckResult2", "CheckResult2-->" + checkResult);
                checkNum++;
                if (checkNum == 3) {
                    GLFrameRenderer.reCreate = true;
                    checkNum = 0;
                }
            }
        };
        checkTimer.schedule(checkTimerTask, 25000, 25000);
        eyeOptionLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "eye_choose_option_layout"));
        eyeTypeChoose = (ImageView) findViewById(MResource.getViewIdByName(this, "choose_eye_type"));
        eyeTypeFour = (ImageView) findViewById(MResource.getViewIdByName(this, "eye_four_type"));
        eyeTypeOne = (ImageView) findViewById(MResource.getViewIdByName(this, "eye_one_type"));
        eyeTypeAdjust = (ImageView) findViewById(MResource.getViewIdByName(this, "eye_adjust_type"));
        eyeTypeTop = (ImageView) findViewById(MResource.getViewIdByName(this, "eye_top_type"));
        eyeTypeWall = (ImageView) findViewById(MResource.getViewIdByName(this, "eye_wall_type"));
        eyeTypeCyomder = (ImageView) findViewById(MResource.getViewIdByName(this, "eye_cyomder_type"));
        eyeTypeMix = (ImageView) findViewById(MResource.getViewIdByName(this, "eye_mix_type"));

        // Opens or closes the eye mode options; outside mStyleVimtag the chooser icon also
        // switches between the on and off image of the current mode.
        eyeTypeChoose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (eyeOptionLayout.getVisibility() == View.GONE) {
                    eyeOptionLayout.setVisibility(View.VISIBLE);
                    if (!mStyleVimtag)
                        changeEyeShowImage(true);
                } else {
                    eyeOptionLayout.setVisibility(View.GONE);
                    if (!mStyleVimtag)
                        changeEyeShowImage(false);
                }
            }
        });

        // Each mode button follows the same order: setUnChoosePic with the new mode, while the
        // renderer still holds the old one, turns the old option's icon off; then the renderer is
        // reset to imaging type 0, zero angles and offset and the maximum depth, the new mode is
        // set and the new icon is marked. Four-way view keeps displayMode 0 and sets eyeMode 2
        // with headings 0, 90, 180 and 270 degrees.
        eyeTypeFour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setUnChoosePic(0, 2, false);
                GLFrameRenderer.bMixMode = false;
                FHSDK.setImagingType(GLFrameRenderer.hWin, 0);
                GLFrameRenderer.eyeMode = 0;
                GLFrameRenderer.vDegrees = 0.0f;
                GLFrameRenderer.hDegrees = 0.0f;
                GLFrameRenderer.hOffset = 0.0f;
                GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hWin);
                GLFrameRenderer.displayMode = 0;
                GLFrameRenderer.eyeMode = 2;
                GLFrameRenderer.hEyeDegrees[0] = 0.0f;
                GLFrameRenderer.hEyeDegrees[1] = 90.0f;
                GLFrameRenderer.hEyeDegrees[2] = 180.0f;
                GLFrameRenderer.hEyeDegrees[3] = 270.0f;
                eyeTypeFour.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_choice_four_on"));
                if (mStyleVimtag) {
                    eyeTypeChoose.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_four_select"));
                } else
                    eyeTypeChoose.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_show_four_on"));
                eyeOptionLayout.setVisibility(View.GONE);
            }
        });
        // Single view sets displayMode 3 with eyeMode 0 and, like the other buttons, closes the
        // option row afterwards.
        eyeTypeOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUnChoosePic(3, 0, false);
                GLFrameRenderer.bMixMode = false;
                FHSDK.setImagingType(GLFrameRenderer.hWin, 0);
                GLFrameRenderer.eyeMode = 0;
                GLFrameRenderer.vDegrees = 0.0f;
                GLFrameRenderer.hDegrees = 0.0f;
                GLFrameRenderer.hOffset = 0.0f;
                GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hWin);
                GLFrameRenderer.displayMode = 3;
                eyeTypeOne.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_choice_one_on"));
                if (mStyleVimtag) {
                    eyeTypeChoose.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_one_select"));
                } else
                    eyeTypeChoose.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_show_one_on"));
                eyeOptionLayout.setVisibility(View.GONE);
            }
        });

        // Adjust view sets displayMode 7 with eyeMode 0.
        eyeTypeAdjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUnChoosePic(7, 0, false);
                GLFrameRenderer.bMixMode = false;
                FHSDK.setImagingType(GLFrameRenderer.hWin, 0);
                GLFrameRenderer.eyeMode = 0;
                GLFrameRenderer.vDegrees = 0.0f;
                GLFrameRenderer.hDegrees = 0.0f;
                GLFrameRenderer.hOffset = 0.0f;
                GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hWin);
                GLFrameRenderer.displayMode = 7;
                eyeTypeAdjust.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_choice_adjust_on"));
                if (mStyleVimtag) {
                    eyeTypeChoose.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_adjust_select"));
                } else
                    eyeTypeChoose.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_show_adjust_on"));
                eyeOptionLayout.setVisibility(View.GONE);
            }
        });
        // Top view sets displayMode 0 with eyeMode 0, the same displayMode that four-way and mix
        // keep, which is why setUnChoosePic treats the top icon separately.
        eyeTypeTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUnChoosePic(0, 0, false);
                GLFrameRenderer.bMixMode = false;
                FHSDK.setImagingType(GLFrameRenderer.hWin, 0);
                GLFrameRenderer.eyeMode = 0;
                GLFrameRenderer.vDegrees = 0.0f;
                GLFrameRenderer.hDegrees = 0.0f;
                GLFrameRenderer.hOffset = 0.0f;
                GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hWin);
                GLFrameRenderer.displayMode = 0;
                eyeTypeTop.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_choice_top_on"));
                if (mStyleVimtag) {
                    eyeTypeChoose.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_top_select"));
                } else
                    eyeTypeChoose.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_show_top_on"));
                eyeOptionLayout.setVisibility(View.GONE);
            }
        });
        // Wall view sets displayMode 6 with eyeMode 0.
        eyeTypeWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUnChoosePic(6, 0, false);
                GLFrameRenderer.bMixMode = false;
                FHSDK.setImagingType(GLFrameRenderer.hWin, 0);
                GLFrameRenderer.eyeMode = 0;
                GLFrameRenderer.vDegrees = 0.0f;
                GLFrameRenderer.hDegrees = 0.0f;
                GLFrameRenderer.hOffset = 0.0f;
                GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hWin);
                GLFrameRenderer.displayMode = 6;
                eyeTypeWall.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_choice_wall_on"));
                if (mStyleVimtag) {
                    eyeTypeChoose.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_wall_select"));
                } else
                    eyeTypeChoose.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_show_wall_on"));
                eyeOptionLayout.setVisibility(View.GONE);
            }
        });

        // Cyomder view sets displayMode 5 with eyeMode 0.
        eyeTypeCyomder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUnChoosePic(5, 0, false);
                GLFrameRenderer.bMixMode = false;
                FHSDK.setImagingType(GLFrameRenderer.hWin, 0);
                GLFrameRenderer.eyeMode = 0;
                GLFrameRenderer.vDegrees = 0.0f;
                GLFrameRenderer.hDegrees = 0.0f;
                GLFrameRenderer.hOffset = 0.0f;
                GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hWin);
                GLFrameRenderer.displayMode = 5;
                eyeTypeCyomder.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_choice_cyomder_on"));
                if (mStyleVimtag) {
                    eyeTypeChoose.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_cyomder_select"));
                } else
                    eyeTypeChoose.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_show_cyomder_on"));
                eyeOptionLayout.setVisibility(View.GONE);
            }
        });

        // Mix mode leaves displayMode as it was and raises bMixMode and isChooseMix; the icon
        // checks test bMixMode before any display mode, so the mix image wins over the kept
        // display mode.
        eyeTypeMix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setUnChoosePic(0, 0, true);
                GLFrameRenderer.bMixMode = true;
                GLFrameRenderer.isChooseMix = true;
                FHSDK.setImagingType(GLFrameRenderer.hWin, 0);
                GLFrameRenderer.eyeMode = 0;
                GLFrameRenderer.vDegrees = 0.0f;
                GLFrameRenderer.hDegrees = 0.0f;
                GLFrameRenderer.hOffset = 0.0f;
                GLFrameRenderer.depth = FHSDK.getMaxZDepth(GLFrameRenderer.hWin);
                GLFrameRenderer.bMixMode = true;
                eyeTypeMix.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_choice_mix_on"));
                if (mStyleVimtag) {
                    eyeTypeChoose.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_mix_select"));
                } else
                    eyeTypeChoose.setImageResource(MResource.getDrawableIdByName(getApplication(), "eye_show_mix_on"));
                eyeOptionLayout.setVisibility(View.GONE);
            }
        });
        // 以上展示的操作选择样式
        play_fail_layout = findViewById(MResource.getViewIdByName(this, "play_fail_layout"));
        play_fail_btn = (Button) findViewById(MResource.getViewIdByName(this, "play_fail_btn"));
        play_fail_title = (TextView) findViewById(MResource.getViewIdByName(this, "play_fail_title"));
        play_fail_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayProgressDialog();
                playVideo();
                play_fail_layout.setVisibility(View.GONE);
            }
        });
        // Only these four styles have the offline help button that the offline failure text
        // reveals.
        if (mStyleVimtag | mStyleEbit | mStyleMipc | mStyleBosma) {
            play_fail_offline_btn = (Button) findViewById(MResource.getViewIdByName(this, "play_fail_offline_btn"));
            play_fail_offline_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(McldActivityEyePlay.this, McldActivityHelp.class).putExtra("mSerialNumber", mSerialNumber)
                            .putExtra("isLocalDevOperation", isLocalDevOperation));
                }
            });
        }

        // Cloud stock is requested only with f_cld "1", in the listed styles and for a device with
        // cloud_storage. The request is registered with setCurrentRequest and setRequestId, and
        // its reply chains on to cloud_get.
        if ((mStyleVimtag || mStyleMIPC || mStyleEbit || (mStyleVsmaHome)) && ("1".equals(AgentUtils.f_cld))) {
            if (mDev.cloud_storage) {
                mcld_ctx_stock_get mcld_ctx_stock_get1 = new mcld_ctx_stock_get();
                mcld_ctx_stock_get1.flag = 0;
                mcld_ctx_stock_get1.model_key = "cpis.cpis.cpis.serial.48.0";
                mcld_ctx_stock_get1.handler = mVboxStockHandler;
                mApp.mAgent.vbox_stock_get(mcld_ctx_stock_get1);
                setCurrentRequest(mcld_ctx_stock_get1);
                setRequestId(mcld_ctx_stock_get1.getId());
            }
        }
        mLayoutSharpness = findViewById(MResource.getViewIdByName(this, "layout_sharpness"));
        mLayoutSharpness.setOnTouchListener(mOnTouchListenerMenu);
        mLayoutSharpnessSet = findViewById(MResource.getViewIdByName(this, "layout_sharpness2"));
        mSharpnessCurrent = (TextView) findViewById(MResource.getViewIdByName(this, "sharpness_current"));
        // Full-screen button: portrait requests sensor landscape and landscape requests sensor
        // portrait. screenOrientation is read right after the request, before the change has been
        // applied, and onConfigurationChanged stores the new value later.
        if (mStyleVimtag) {
            full_screen_page = (ImageView) findViewById(MResource.getViewIdByName(this, "full_screen_page"));
            full_screen_page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏,横屏.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        full_screen_page.setImageDrawable(getResources().getDrawable(MResource.getDrawableIdByName(McldActivityEyePlay.this, "recovery_screen")));
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        full_screen_page.setImageDrawable(getResources().getDrawable(MResource.getDrawableIdByName(McldActivityEyePlay.this, "full_screen")));
                    }
                    screenOrientation = getResources().getConfiguration().orientation;
                }
            });
        }
        // The current resolution label toggles the option panel; with token "720p" it also
        // refreshes the first option's colour and text from mPlayPixel, which device info may have
        // changed.
        mSharpnessCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApp.GetParam("profile_token").equals("720p")) {
                    mSharpnessText.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(McldActivityEyePlay.this, mStyleVimtag ? "vimtag" : (mStyleEbit ? "theme_color" : "blue"))));
                    mSharpnessCurrent.setText(mPlayPixel);
                    mSharpnessText.setText(mPlayPixel);
                }
                if (mLayoutSharpnessSet.getVisibility() == View.VISIBLE) {
                    mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
                    if (mCheckBoxSwitcher != null)
                        mCheckBoxSwitcher.setVisibility(View.INVISIBLE);
                } else {
                    mLayoutSharpnessSet.setVisibility(View.VISIBLE);
                    if (mCheckBoxSwitcher != null)
                        mCheckBoxSwitcher.setVisibility(View.VISIBLE);
                }
            }
        });
        mSharpnessText = (TextView) findViewById(MResource.getViewIdByName(this, "txt_sharpness"));
        mSharpnessText2 = (TextView) findViewById(MResource.getViewIdByName(this, "txt_sharpness2"));
        mSharpnessText3 = (TextView) findViewById(MResource.getViewIdByName(this, "txt_sharpness3"));
        mSharpnessText4 = (TextView) findViewById(MResource.getViewIdByName(this, "txt_sharpness4"));
        // The option labels are filled now only when a resolution label is known.
        if (mPlayPixel != null && !"".equals(mPlayPixel)) {
            mInitSharpnessTextView();
        }
        // Each option passes its position, 1 to 4, to updateTextView.
        mSharpnessText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // initView comes last because its listeners and lookups rely on the flags, mDev and views
        // set above.
        initView();
    }

	
	/**
	 * Puts the idle image of the current mode on the chooser. The checks run in the order mix,
	 * eyeMode 2, displayMode, so a four-way view, which keeps displayMode 0, gets the four image
	 * rather than the top one. mStyleVimtag uses images ending in _select and other styles ones
	 * ending in _off. A displayMode outside 0, 3, 5, 6 and 7 leaves the image unchanged.
	 */
	private void turnShowImageGray() {
		int tmpDisplayMode = GLFrameRenderer.displayMode;
		int tmpEyeMode = GLFrameRenderer.eyeMode;
		boolean tmpMixMode = GLFrameRenderer.bMixMode;
		if (mStyleVimtag) {
			if (tmpMixMode) {
				int imageId = MResource.getDrawableIdByName(
						this.getApplication(), "eye_mix_select");
				eyeTypeChoose.setImageResource(imageId);
			} else {
				if (tmpEyeMode == 2) {
					int imageId = MResource.getDrawableIdByName(
							this.getApplication(), "eye_four_select");
					eyeTypeChoose.setImageResource(imageId);
				} else {
					if (tmpDisplayMode == 0) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_top_select");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 3) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_one_select");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 5) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_cyomder_select");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 6) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_wall_select");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 7) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_adjust_select");
						eyeTypeChoose.setImageResource(imageId);
					}
				}
			}
		} else {
			if (tmpMixMode) {
				int imageId = MResource.getDrawableIdByName(
						this.getApplication(), "eye_show_mix_off");
				eyeTypeChoose.setImageResource(imageId);
			} else {
				if (tmpEyeMode == 2) {
					int imageId = MResource.getDrawableIdByName(
							this.getApplication(), "eye_show_four_off");
					eyeTypeChoose.setImageResource(imageId);
				} else {
					if (tmpDisplayMode == 0) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_top_off");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 3) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_one_off");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 5) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_cyomder_off");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 6) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_wall_off");
						eyeTypeChoose.setImageResource(imageId);
					} else if (tmpDisplayMode == 7) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_adjust_off");
						eyeTypeChoose.setImageResource(imageId);
					}
				}
			}
		}
	}

	
	/**
	 * Outside mStyleVimtag, switches the chooser between the on and off image of the current mode,
	 * checking mix, four-way and display mode in the same order as turnShowImageGray.
	 */
	public void changeEyeShowImage(boolean isOnState) {
		int tmpDisplayMode = GLFrameRenderer.displayMode;
		int tmpEyeMode = GLFrameRenderer.eyeMode;
		boolean tmpMixMode = GLFrameRenderer.bMixMode;
		if (tmpMixMode) {
			if (isOnState) {
				int imageId = MResource.getDrawableIdByName(
						this.getApplication(), "eye_show_mix_on");
				eyeTypeChoose.setImageResource(imageId);
			} else {
				int imageId = MResource.getDrawableIdByName(
						this.getApplication(), "eye_show_mix_off");
				eyeTypeChoose.setImageResource(imageId);
			}
		} else {
			if (tmpEyeMode == 2) {
				if (isOnState) {
					int imageId = MResource.getDrawableIdByName(
							this.getApplication(), "eye_show_four_on");
					eyeTypeChoose.setImageResource(imageId);
				} else {
					int imageId = MResource.getDrawableIdByName(
							this.getApplication(), "eye_show_four_off");
					eyeTypeChoose.setImageResource(imageId);
				}
			} else {
				if (tmpDisplayMode == 0) {
					if (isOnState) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_top_on");
						eyeTypeChoose.setImageResource(imageId);
					} else {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_top_off");
						eyeTypeChoose.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 3) {
					if (isOnState) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_one_on");
						eyeTypeChoose.setImageResource(imageId);
					} else {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_one_off");
						eyeTypeChoose.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 5) {
					if (isOnState) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_cyomder_on");
						eyeTypeChoose.setImageResource(imageId);
					} else {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_cyomder_off");
						eyeTypeChoose.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 6) {
					if (isOnState) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_wall_on");
						eyeTypeChoose.setImageResource(imageId);
					} else {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_wall_off");
						eyeTypeChoose.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 7) {
					if (isOnState) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_adjust_on");
						eyeTypeChoose.setImageResource(imageId);
					} else {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_show_adjust_off");
						eyeTypeChoose.setImageResource(imageId);
					}
				}

			}
		}
	}

	
	/**
	 * Called before a mode button changes the renderer, so GLFrameRenderer still holds the old
	 * mode while the arguments hold the new one. The old mode's icon is turned off only if it
	 * differs from the new one: going from top (0, 0, false) to single (3, 0, false) turns the top
	 * icon off, while choosing top again changes nothing.
	 */
	public void setUnChoosePic(int oldDisplayMode, int oldEyeMode,
			boolean oldMixMode) {
		int tmpDisplayMode = GLFrameRenderer.displayMode;
		int tmpEyeMode = GLFrameRenderer.eyeMode;
		boolean tmpMixMode = GLFrameRenderer.bMixMode;
		if (tmpMixMode) {
			if (!oldMixMode) {
				int imageId = MResource.getDrawableIdByName(
						this.getApplication(), "eye_choice_mix_off");
				eyeTypeMix.setImageResource(imageId);
			}
		} else {
			if (tmpEyeMode == 2) {
				if (oldEyeMode != 2) {
					int imageId = MResource.getDrawableIdByName(
							this.getApplication(), "eye_choice_four_off");
					eyeTypeFour.setImageResource(imageId);
				}
			} else {
				if (tmpDisplayMode == 0) {
					// Top, four-way and mix can all have displayMode 0, so leaving top for
					// four-way (0, 2, false) or for mix (0, 0, true) must turn the top icon off as
					// well.
					if ( (oldDisplayMode != 0) || (oldEyeMode == 2) || (oldMixMode == true) ) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_choice_top_off");
						eyeTypeTop.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 3) {
					if (oldDisplayMode != 3) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_choice_one_off");
						eyeTypeOne.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 5) {
					if (oldDisplayMode != 5) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_choice_cyomder_off");
						eyeTypeCyomder.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 6) {
					if (oldDisplayMode != 6) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_choice_wall_off");
						eyeTypeWall.setImageResource(imageId);
					}
				} else if (tmpDisplayMode == 7) {
					if (oldDisplayMode != 7) {
						int imageId = MResource.getDrawableIdByName(
								this.getApplication(), "eye_choice_adjust_off");
						eyeTypeAdjust.setImageResource(imageId);
					}
				}
			}
		}
	}

	
	// Loads the check data asset and splits it into 100 blocks of 144 bytes.
	public void initCheckDateArray(Context activity)
	{
		// checkDate.yuv has to hold at least 100 * 144 = 14400 bytes; a shorter file makes
		// arraycopy throw an exception that the IOException catch does not cover. The file is read
		// in one call sized by available().
		try 
		{
			InputStream inStream = activity.getAssets().open("checkDate.yuv");
			
			int maxInSize = inStream.available();
			checkDateAll = new byte[maxInSize];
			MLog.e("DATE-LENGTH---->" + maxInSize);
			inStream.read(checkDateAll);
			inStream.close();
			checkDateArray = new CheckDate[100];
			for(int i = 0; i < checkDateArray.length; i ++)
			{
				checkDateArray[i] = new CheckDate();
				checkDateArray[i].rgb = new byte[144];
				// Block i starts at byte i * 144: block 2 covers bytes 288 to 431.
				System.arraycopy(checkDateAll ,  i * 144 + 0, checkDateArray[i].rgb, 0, 144);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			MLog.e("CCCCC---->INITDATA-RESULT_FAIL");
		}
	}

    /**
     * Looks up the remaining views by style, attaches the listeners built in the constructor,
     * creates the MediaEngine and local video helpers, registers the broadcast receivers and
     * applies the app's disable flags. Views that exist in only some layouts are looked up only
     * for those styles.
     */
    private void initView() {
        mRelativeLayoutAdd = findViewById(MResource.getViewIdByName(this,"tab_add"));
        // The add button is shown only for a local device that is not yet in the account, that is
        // when getDevBySerialNumber finds nothing.
        if (mRelativeLayoutAdd!=null) {
            mcld_dev dev = mApp.getDevBySerialNumber(mSerialNumber);
            if (isLocalDevOperation && dev==null) {
                mRelativeLayoutAdd.setVisibility(View.VISIBLE);
            }else{
                mRelativeLayoutAdd.setVisibility(View.GONE);
            }
            mRelativeLayoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored local password is basex-decoded and encrypted again with the
                    // agent's share key before dev_add, which always goes through the cloud agent
                    // and is marked as already encrypted.
                    String confirm = String.format(MResource.getStringValueByName(McldActivityEyePlay.this,"mcs_hint_local_dev_add_android"),mSerialNumber,mApp.userName);
                    createConfirmDialog(0,confirm , new OnConfirmDialogListener() {
                        @Override
                        public void positive(int id) {
                            String pass= (String) SharedPrefsUtils.GetParam(mApp, mSerialNumber + "_local_ipc_name_pass", "");
                            byte[] passMd5Byte = mApp.mAgent.mMEncrypt.basex_decode(pass,0);
                            pass = mApp.mAgent.mMEncrypt.mdes_enc_hex(passMd5Byte,mApp.mAgent.mShareKey.getBytes());
                            {
                                mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
                                ctx_dev_add.passwd = pass;
                                ctx_dev_add.isPasswdEncryp = true;
                                ctx_dev_add.sn = mSerialNumber;
                                ctx_dev_add.handler = mAgentHandlerDevAdd;
                                mApp.mAgent.dev_add(ctx_dev_add);
                            }
                            displayProgressDialog();
                        }

                        @Override
                        public void negative(int id) {
                        }
                    });
                }
            });
        }

        // The alert badges exist only in the mStyleVimtag layout; updateDeviceStatus does nothing
        // while any of them is null.
        if (mStyleVimtag) {
            play_door_alert = findViewById(MResource.getViewIdByName(mApp, "play_door_alert"));
            play_sos_alert = findViewById(MResource.getViewIdByName(mApp, "play_sos_alert"));
            play_move_alert = findViewById(MResource.getViewIdByName(mApp, "play_move_alert"));
        }

        if (mStyleVimtag) {
            //云存储界面
            layout_cld_hint = findViewById(MResource.getViewIdByName(mApp, "cld_hint"));
            layout_cld = findViewById(MResource.getViewIdByName(mApp, "layout_cld"));
            // The cloud entry is shown when f_cld is "1", the device is known and has cloud
            // storage, and the resource does not mark cloud storage as unsupported.
            mUnsupportCloudstorage = "true".equals(MResource.getStringValueByName(mApp,"mcs_unspport_cloudstorage","false"));
            if("1".equals(AgentUtils.f_cld)&&mDev!=null&&mDev.cloud_storage&&!mUnsupportCloudstorage){
                layout_cld.setVisibility(View.VISIBLE);
            }else {
                layout_cld.setVisibility(View.GONE);
            }

        }
        if (mStyleVimtag || mStyleMIPC || mStyleEbit || mStyleVsmaHome){
            layout_cloudstorage_try = (RelativeLayout)findViewById(MResource.getViewIdByName(mApp,"layout_cloudstorage_try"));
        }

        frist_play_tip_layout = findViewById(MResource.getViewIdByName(mApp,"frist_play_tip_layout"));
        frist_play_tip_btn = findViewById(MResource.getViewIdByName(mApp,"frist_play_tip_btn"));
        frist_play_tip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frist_play_tip_layout.setVisibility(View.GONE);
                SharedPrefsUtils.setParam(activity,"frist_enter_playpage",false);
            }
        });
        first_play_eye_tip_layout = findViewById(MResource.getViewIdByName(mApp,"eye_tip_layout"));
        first_play_eye_tip_ok = findViewById(MResource.getViewIdByName(mApp,"eye_tip_iknow"));
        // A first visit shows both tips until frist_play_tip_btn stores frist_enter_playpage as
        // false. The layout's touch listener returns true for any view other than that button, so
        // touches reaching the layout do not pass on to the video below.
        boolean enter = (boolean) SharedPrefsUtils.getParam(activity, "frist_enter_playpage");
        if (enter){
            frist_play_tip_layout.setVisibility(View.VISIBLE);
            frist_play_tip_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return v != frist_play_tip_btn ;
                }
            });
            first_play_eye_tip_layout.setVisibility(View.VISIBLE);
        }
        first_play_eye_tip_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first_play_eye_tip_layout.setVisibility(View.GONE);
            }
        });

        mDownloadTipLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(mApp,"local_download_tip_layout"));
        tip_img = (ImageView) findViewById(MResource.getViewIdByName(mApp,"tip_img"));
        if(!mStyleLux){
            if (mStyleVimtag) {
                see_my_file_btn = (Button) findViewById(MResource.getViewIdByName(mApp, "see_my_file_btn"));
                see_my_file_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(createIntent(McldActivityMyLocalDownloadGrid.class));
                        mDownloadTipLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                mCloseTip = (ImageView) findViewById(MResource.getViewIdByName(mApp, "tip_close"));
                mCloseTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mDownloadTipLayout.setVisibility(View.GONE);
                    }
                });
            }
        }

        /**
         * 是否为全屏播放
         */
        iFullScreen = (Boolean)mApp.GetParam("fullscreen");
        // iPosition is used in MediaEngine.create and as the play channel's picture position.
        iPosition = (iFullScreen?"fit":"center");

        // One engine for the lifetime of the activity; play, talk and record channels are created
        // and destroyed on it, and onDestroy destroys it last.
        mMediaEngine = new MediaEngine(this);
        mMediaEngine.addCallback(mMediaEngineCallback);

        mShopCarImageView = (ImageView) findViewById(MResource.getViewIdByName(this,"img_to_shop"));
        if (mStyleOtherBoolean) {
            mShopCarImageView.setVisibility(View.VISIBLE);
            mShopCarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the configured shop app when its package is installed, passing
                    // shopitel; otherwise offers to open shopDownloadAddress. Nothing happens
                    // while shopitel is null.
                    if (mApp.settings.shopitel != null) {
                        if (isMobile_kuaiyucameraExist(McldActivityEyePlay.this)) {
                            Intent intent = new Intent();
                            ComponentName cn = new ComponentName(mApp.settings.shopPackageName, mApp.settings.shopStartActivity);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("shopitel", mApp.settings.shopitel);
                            startActivity(intent.setComponent(cn));
                        } else {com.fenletro.cloud.custom.listener.OnConfirmDialogListener dialogListener = new com.fenletro.cloud.custom.listener.OnConfirmDialogListener (){
                            @Override
                            public void positive(int id) {
                                Uri uri = Uri.parse(mApp.settings.shopDownloadAddress);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity((intent));
                            }

                            @Override
                            public void negative(int id) {
                            }
                        };
                            createConfirmDialog(0, getString(MResource.getStringIdByName(McldActivityEyePlay.this, "mcs_client_download")) + "?", dialogListener);
                        }
                    }
                }
            });
        }

        // The root layout gets the same tap toggle as the GL surface.
        mRelativeLayout = findViewById(MResource.getViewIdByName(this, "linearlayout_total"));
        mRelativeLayout.setOnTouchListener(mOnTouchListenerLayout);
        mRelativeLayout.setLongClickable(true);
        mGestureDetector = new GestureDetector(this, mOnGestureListener);

        // getViewIdByName gives 0 when the layout defines no button_talk, and the button then
        // stays null.
        if (MResource.getViewIdByName(this, "button_talk") != 0) {
            mButtonPushTalk = (Button) findViewById(MResource.getViewIdByName(this, "button_talk"));
            if (mStyleVimtag) {
                button_talk_tip_layout = findViewById(MResource.getViewIdByName(this,"button_talk_tip_layout"));
                button_talk_tip = (TextView) findViewById(MResource.getViewIdByName(this,"button_talk_tip"));
                progress_talk_tip = (MicProgressView) findViewById(MResource.getViewIdByName(this,"progress_talk_tip"));
                button_talk_tip_layout.setOnTouchListener(mOnTouchListenerPushTalk);
            }
            mButtonPushTalk.setOnTouchListener(mOnTouchListenerPushTalk);
            if(!mStyleVimtag) mButtonPushTalk.setBackgroundColor(0x20000000);
        }

        //本地视频管理
        fileUtils = FileUtils.getInstance(this, getFilesDir().getPath());
        mLocalVideoUtils = new LocalVideoUtils(fileUtils, mApp);
        storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);

        MLog.e("play:mDev="+mDev);
        // Without a known device the list is refreshed, and mAgentRefreshHandler sets mDev when
        // the reply arrives.
        if (null == mDev) {
            mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
            ctx_devs_refresh.filter = null;
            ctx_devs_refresh.handler = mAgentRefreshHandler;
            if (isLocalDevOperation) {
                mAgent_Local.mIsLocalDev = true;
                mAgent_Local.devs_refresh(ctx_devs_refresh);
            } else mApp.mAgent.devs_refresh(ctx_devs_refresh);
        }

        if(mStyleLux)
            mRelativeLayoutMenu = findViewById(MResource.getViewIdByName(this, "layout_menulux"));
        else
            mRelativeLayoutMenu = findViewById(MResource.getViewIdByName(this, "layout_menu"));

        mReLayoutSets = findViewById(MResource.getViewIdByName(this, "sets"));
        mReLayoutSets.setOnTouchListener(mOnTouchListenerMenu);

        mSetContainer = findViewById(MResource.getViewIdByName(this, "lay_set"));
        mSetContainer1 = findViewById(MResource.getViewIdByName(this, "lay_set1"));
        mLayoutSettingLand = findViewById(MResource.getViewIdByName(this, "layout_setting_land"));

        mImageViewRecordStatus = (ImageView) findViewById(MResource.getViewIdByName(this, "imageview_record_status"));
        if(mStyleLux){
            mButtonShowSettings = (Button) findViewById(MResource.getViewIdByName(this, "btn_settings_show"));
            mButtonShowSettings.setOnClickListener(onShowSettingsListener);
            mButtonShowSettings.setVisibility(View.VISIBLE);
            mReLayoutSets.setVisibility(View.GONE);
        }
        mImageViewSnapshot = findViewById(MResource.getViewIdByName(this, "imageview_snapshot"));
        mButtonBack = findViewById(MResource.getViewIdByName(this, "button_back"));
        if(mStyleLux){
            mImageViewSnapshot = findViewById(MResource.getViewIdByName(this, "imageview_snapshotlux"));
            mButtonBack = findViewById(MResource.getViewIdByName(this, "button_backlux"));
            mButtonBack.setVisibility(View.VISIBLE);
            mButtonBack.getBackground().setAlpha(0xcd);
        }
        mImageViewSnapshot.setOnClickListener(mOnClickListener);
        mButtonBack.setOnClickListener(mOnClickListener);
        mPM25TextView = (TextView) findViewById(MResource.getViewIdByName(this, "textview_pm25"));
        mBatteryView = (BatteryView) findViewById(MResource.getViewIdByName(this, "view_battery"));
        mPlaySpeedTextView = (TextView) findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));
        mPlaySpeedTimer = new Timer();
        // These boxes are replaced by the lux variants further down when mStyleLux is set; the
        // checked-change listener is attached only after that, so it lands on the boxes actually
        // shown.
        mCheckBoxSpeaker = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_speaker"));
        mCheckBoxMic = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_micphone"));
        if (mStyleVimtag) {
            if (mCheckBoxMic!=null&&"phone".equals(model)){
                mCheckBoxMic.setBackground(getResources().getDrawable(
                        MResource.getDrawableIdByName(this,"micphone_phone_check_selector")));
            }
            micphone_progress = findViewById(MResource.getViewIdByName(this, "micphone_progress"));
        }
        mCheckBoxRecord = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_record"));
        // Recording stays disabled until the speed timer reports a stream with data and a picture
        // size.
        mCheckBoxRecord.setEnabled(false);

        // The external switch box is wired only in mStyleVimtag or mStyleMipc, for a device
        // reporting exsw_status "1", with mcs_enable_exsw "true"; otherwise mCheckBoxSwitcher
        // stays null and every use checks for that.
        if ((mStyleVimtag||mStyleMipc) && mDev!=null && mDev.exsw_status!=null &&
                "1".equals(mDev.exsw_status) &&
                "true".equals(MResource.getStringValueByName(this, "mcs_enable_exsw","false"))) {
            mCheckBoxSwitcher = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_switcher"));
            mCheckBoxSwitcher.setOnCheckedChangeListener(mOnCheckedChangeListener);
            mCheckBoxSwitcher.setVisibility(View.VISIBLE);
        }

        if (mStyleVimtag) {
            mButtonSpray = (ImageButton) findViewById(MResource.getViewIdByName(this, "image_button_spray"));
            mButtonSpray.setOnClickListener(onSprayCtlListener);
        }

        if(MResource.getStringValueByName(this,"mcs_style_anylook","false").equals("true")){
            mStyleAnyLook=true;
        }

        if(mStyleVimtag) {
            firstTalkHint = findViewById(MResource.getViewIdByName(this, "first_talk"));
            TextView first_talk = (TextView) firstTalkHint.findViewById(MResource.getViewIdByName(this, "first_talk_text"));
            TextView first_phone = (TextView) firstTalkHint.findViewById(MResource.getViewIdByName(this, "first_phone_text"));
            first_talk.setText("\t\t\t"+MResource.getStringValueByName(this, "mcs_call_mode")+":"+MResource.getStringValueByName(this, "mcs_call_mode_info"));
            first_phone.setText("\t\t\t"+MResource.getStringValueByName(this, "mcs_phone_mode")+":"+MResource.getStringValueByName(this, "mcs_phone_mode_info"));
            btn_first_talk_close = (Button) firstTalkHint.findViewById(MResource.getViewIdByName(this,"btn_first_talk_close"));
            btn_first_talk_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    firstTalkHint.setVisibility(View.GONE);
                    SharedPrefsUtils.setParam(McldActivityEyePlay.this,"is_first_talk",false);
                }
            });
            // The talk hint stays hidden until the first successful talk; its touch listener
            // consumes every touch so the video below does not react.
            firstTalkHint.setVisibility(View.GONE);
            firstTalkHint.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

        // The switch is first synced from the device with cam_get. Each toggle sends cam_set with
        // day_night "night" or "day" and the other picture values copied from ctx_cam_get_backup,
        // so they are resent unchanged.
        if (mStyleAnyLook){
            mCheckBoxSwitherAnylook = (CheckBox)findViewById(MResource.getViewIdByName(this,"checkbox_switcher_new"));
            {
                mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
                ctx_cam_get.sn = mSerialNumber;
                ctx_cam_get.handler = mAgentCamModeGetHandler;
                if(isLocalDevOperation){
                    mAgent_Local.mIsLocalDev=true;
                    mAgent_Local.cam_get(ctx_cam_get);
                }else mApp.mAgent.cam_get(ctx_cam_get);
            }

            mCheckBoxSwitherAnylook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mcld_ctx_cam_set ctx_cam_set = new mcld_ctx_cam_set();
                    if (isChecked){
                        ctx_cam_set.day_night="night";
                    }else {
                        ctx_cam_set.day_night="day";
                    }
                    ctx_cam_set.sn = mSerialNumber;
                    ctx_cam_set.handler = mAgentCamSetHandler;
                    ctx_cam_set.brightness=ctx_cam_get_backup.brightness;
                    ctx_cam_set.contrast=ctx_cam_get_backup.contrast;
                    ctx_cam_set.color_saturation=ctx_cam_get_backup.color_saturation;
                    ctx_cam_set.sharpness=ctx_cam_get_backup.sharpness;
                    ctx_cam_set.flip=ctx_cam_get_backup.flip;
                    ctx_cam_set.flicker_freq=ctx_cam_get_backup.flicker_freq;
                    ctx_cam_set.resolute=resolute;
                    if(isLocalDevOperation){
                        mAgent_Local.mIsLocalDev=true;
                        mAgent_Local.cam_set(ctx_cam_set);
                    }
                    else mApp.mAgent.cam_set(ctx_cam_set);
                }
            });
        }

        if(mStyleLux){
            mCheckBoxSpeaker = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_speakerlux"));
            mCheckBoxMic = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_micphonelux"));
            mCheckBoxRecord = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_recordlux"));
            mImageViewRecordStatus.setVisibility(View.GONE);
        }

        // Devices without a microphone lose the talk box.
        PackageManager pm = getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            mCheckBoxMic.setVisibility(View.GONE);
        }

        mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mCheckBoxMic.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mCheckBoxRecord.setOnCheckedChangeListener(mOnCheckedChangeListener);

        mCamTableLayout = (TableLayout) findViewById(MResource.getViewIdByName(this, "layout_Cam"));

        mImageviewSetting = findViewById(MResource.getViewIdByName(this, "imageview_setting"));
        mImageviewSettingLand = findViewById(MResource.getViewIdByName(this, "imageview_setting_land"));
        mImageviewCld = findViewById(MResource.getViewIdByName(this, "imageview_cld"));
        if (mImageviewCld!=null){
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

        mImageViewSettingMore = findViewById(MResource.getViewIdByName(this, "imageview_more_setting"));
        mImageViewSettingMore.setOnClickListener(mImageViewSettingMoreClickListener);

        mImageViewSettingSpreadClose = findViewById(MResource.getViewIdByName(this, "spread_close"));
        mImageViewSettingSpreadClose.setOnClickListener(mImageViewSpreadCloseClickListener);

        // Both receivers listen for mApp.mBroadcastAction; SnapReceiver reacts to click events for
        // this serial. onDestroy unregisters both.
        mMmqReceiver = new MmqReceiver(mApp);
        IntentFilter filter = new IntentFilter();
        filter.addAction(mApp.mBroadcastAction);
        registerReceiver(mMmqReceiver, filter);

        mSnapReceiver =new SnapReceiver();
        registerReceiver(mSnapReceiver,filter);

        if (mStyleVimtag) {
            mButtonUbxUp = (Button) findViewById(MResource.getViewIdByName(this, "button_zmotor_up"));
            mButtonUbxDown = (Button) findViewById(MResource.getViewIdByName(this, "button_zmotor_down"));
            mButtonUbxUp.setOnClickListener(onUbxZMotorSettingsListener);
            mButtonUbxDown.setOnClickListener(onUbxZMotorSettingsListener);
        }

        if(mStyleLux){
            mImageviewSetting = findViewById(MResource.getViewIdByName(this, "imageview_settinglux"));
        }
        // mImageviewSettingLand is optional and gets the listener only when the layout has it.
        mImageviewSetting.setOnClickListener(mSettingOnClickListener);
        if (mImageviewSettingLand!=null) mImageviewSettingLand.setOnClickListener(mSettingOnClickListener);

        mPlaysurface = findViewById(MResource.getViewIdByName(this, "playsurface"));

        mMessage = findViewById(MResource.getViewIdByName(this, "message"));
        mSettings_main = findViewById(MResource.getViewIdByName(this, "settings_main"));
        if(mStyleLux){
            mMessage = findViewById(MResource.getViewIdByName(this, "messagelux"));
            mSettings_main = findViewById(MResource.getViewIdByName(this, "settings_mainlux"));
            mReLayoutSets.setBackgroundResource(MResource.getColorIdByNamecolor(this,"transparent"));
        }else if(mStyleVimtag) {
            mReLayoutSets.setBackgroundResource(MResource.getColorIdByNamecolor(this, "transparent"));
            mImageViewRed = (ImageView) findViewById(MResource.getViewIdByName(this, "imageViewRedRound"));
        }else{
            mRelativeLayoutMenu.setBackgroundResource(MResource.getColorIdByNamecolor(this,"white"));
            mImageViewRed = (ImageView) findViewById(MResource.getViewIdByName(this, "imageViewRedRound"));
        }
        mSettings_main.setOnClickListener(mSettingMainOnClickListener);
        mMessage.setOnClickListener(mMessageOnClickListener);
        mProgressBarSnopShot = findViewById(MResource.getViewIdByName(this, "photo_progress"));
        if (mStyleLux) mProgressBarSnopShot=findViewById(MResource.getViewIdByName(this, "photo_progresslux"));
        // Restores the speaker choice from the app parameter; the listener is already attached, so
        // a change of state here runs its speaker branch.
        mSpeakerOn = (boolean) mApp.GetParam("speaker");

        mCheckBoxSpeaker.setChecked(mSpeakerOn);
        mCheckBoxMic.setChecked(false);

        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (mStyleVimtag) {
            mImageViewWifiStatus = (ImageView) findViewById(MResource.getViewIdByName(this, "wifi_status"));
            mImageViewWifiStatus.setOnClickListener(mOnClickListener);
        }

        // Only mStyleLux shows wifi quality: the icon starts from quality 0 and the first poll is
        // posted at once.
        if(mStyleLux){
            mImageWifiQuality = (ImageView) findViewById(MResource.getViewIdByName(this, "wifi_quality"));
            mImageWifiQuality.setVisibility(View.VISIBLE);
            mWifiQualityView(mQuality);
            mHandlerQuery.post(mRunnableQueryDeviceWifiStatus);
        }

        // Firmware without the PHOTE or PUSHTASK function hides the snapshot button or the talk
        // box.
        if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.PHOTE)) {
            mImageViewSnapshot.setVisibility(View.GONE);
        }
        if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.PUSHTASK)) {
            mCheckBoxMic.setVisibility(View.GONE);
        }
        mRelativeLayoutMenu.setOnTouchListener(mOnTouchListenerMenu);
        // mRunnableMenuShow shows the menu 50 ms after this setup.
        mHandler.postDelayed(mRunnableMenuShow, 50);

        // In these layouts the whole record and speaker cells toggle their boxes, and the
        // microphone cell takes push-to-talk touches directly.
        if(mStyleEbit || mStyleMIPC){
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

        // disableAll hides every control and sets disablePTZTurn to "1", which ptzcontrol checks
        // before sending; otherwise each flag set to "1" hides only its own control.
        if ("1".equals(mApp.settings.disableAll)){
            mReLayoutSets.setVisibility(View.GONE);
            mImageViewSnapshot.setVisibility(View.GONE);
            mCheckBoxSpeaker.setVisibility(View.GONE);
            mCheckBoxMic.setVisibility(View.GONE);
            mCheckBoxRecord.setVisibility(View.GONE);
            mImageviewSetting.setVisibility(View.GONE);
            mApp.settings.disablePTZTurn="1";
        }else {
            if (mApp.settings.disableVoice.equals("1")) mCheckBoxSpeaker.setVisibility(View.GONE);
            if (mApp.settings.disableMicrophone.equals("1")) mCheckBoxMic.setVisibility(View.GONE);
            if (mApp.settings.disableSnapshot.equals("1")) mImageViewSnapshot.setVisibility(View.GONE);
            if (mApp.settings.disableVideoRecord.equals("1")) mCheckBoxRecord.setVisibility(View.GONE);
            if (mApp.settings.disableOtherSetting.equals("1")) mImageviewSetting.setVisibility(View.GONE);
            if (mApp.settings.disableOtherSettingCam.equals("1")) mCamTableLayout.setVisibility(View.GONE);
            if (mApp.settings.disableVideo.equals("1")) mPlaysurface.setVisibility(View.GONE);
            if (mApp.settings.disableHistory.equals("1")) mMessage.setVisibility(View.GONE);
            if (mApp.settings.disableSettings.equals("1")) mSettings_main.setVisibility(View.GONE);
        }
        // A null event keeps the current mDev and only refreshes the alert badges.
        updateDeviceStatus(null);
    }

    /**
     * Reads the external switch only for devices with exsw_status "1". The reply sets the box to
     * enable == 1 and shows it; setChecked calls mOnCheckedChangeListener when the state changes,
     * which sends exsw_set back with the same value.
     */
    public void getExswState() {
        if (mDev != null && mDev.exsw_status != null && "1".equals(mDev.exsw_status)) {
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
                                mCheckBoxSwitcher.setChecked(true);
                            }
                        } else {
                            if (mCheckBoxSwitcher != null) {
                                mCheckBoxSwitcher.setChecked(false);
                            }
                        }
                        if (mCheckBoxSwitcher != null) {
                            mCheckBoxSwitcher.setVisibility(View.VISIBLE);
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
     * EventBus subscriber for the "playDeviceStatusUpdate" tag, also called with null from
     * initView. With an event, mDev is looked up again by serial first. Alert "start" shows the
     * motion badge and "stop" hides it, while an empty or other value leaves it; the door and SOS
     * badges follow their boolean flags.
     */
    @Subscriber(tag = "playDeviceStatusUpdate")
    public void updateDeviceStatus(SubEvent subEvent) {
        if (mStyleVimtag && play_move_alert != null && play_door_alert != null && play_sos_alert != null) {

            if (subEvent != null) {
                for (int i = 0; i < (isLocalDevOperation ? mApp.mLocalDevList : mApp.mdevslist).size(); i++) {
                    if ((isLocalDevOperation ? mApp.mLocalDevList :
                            mApp.mdevslist).get(i).sn.equals(mSerialNumber)) {
                        mDev = (isLocalDevOperation ? mApp.mLocalDevList :
                                mApp.mdevslist).get(i);
                        break;
                    }
                }
            }

            if (mDev != null) {
                if (!TextUtils.isEmpty(mDev.alert) && "start".equals(mDev.alert)) {
                    //移动侦测
                    play_move_alert.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(mDev.alert) && "stop".equals(mDev.alert)) {
                    play_move_alert.setVisibility(View.GONE);
                }
                if (mDev.doorAlert) {
                    //门磁
                    play_door_alert.setVisibility(View.VISIBLE);
                } else {
                    play_door_alert.setVisibility(View.GONE);
                }
                if (mDev.sosAlert) {
                    //SOS报警
                    play_sos_alert.setVisibility(View.VISIBLE);
                } else {
                    play_sos_alert.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 显示时区提示
     */
    public void checkTimeZone() {
        // Compares the hour offsets exactly: 8.0 against 8.0 shows nothing, while 8.0 against 9.0
        // shows a scrolling prompt that opens the time zone wizard and hides itself when tapped.
        if (zoneStr != timezone) {
            prompt_text.setVisibility(View.VISIBLE);
            prompt_text.bringToFront();
            prompt_text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            prompt_text.requestFocus();
            prompt_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(createIntent(McldActivityWizardSetTimeZone.class).putExtra("sn", mSerialNumber).putExtra("isAddIpc", false));
                    prompt_text.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Requests device info for the time zone check in mStyleVimtag, or in the maxcam style while
     * isGetInfo is false, unless serial + "_don_t_remind" is stored as true. For local devices it
     * asks the app for the agent again instead of using mAgent_Local.
     */
    public void getTimeZone() {
        if ((!isGetInfo&&"true".equals(MResource.getStringValueByName(activity, "mcs_style_maxcam", "false"))) || mStyleVimtag) {
            boolean isRemind = (Boolean) SharedPrefsUtils.GetParam(activity, mSerialNumber + "_don_t_remind", false);
            if (!isRemind) {
                mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
                ctx_dev_info_get.sn = mSerialNumber;
                ctx_dev_info_get.handler = mAgentDevinfoHandler;
                if (isLocalDevOperation) {
                    mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
                    mAgent.dev_info_get(ctx_dev_info_get);
                } else {
                    mApp.mAgent.dev_info_get(ctx_dev_info_get);
                }
            }
        }
    }

    /**
     * Runs each time the screen becomes visible, after onCreate or after onPause stopped the
     * stream, and restarts playback. mStyleVimtag without a resolution label fetches device info
     * first and plays from its reply. The diagnosis bar shows a stop prompt during
     * troubleshooting; otherwise it is prepared hidden for the error handlers.
     */
    @Override
    public void onStart() {
        super.onStart();
        displayLoadingDialog();
        if (mStyleVimtag) {
            if (mPlayPixel == null || "".equals(mPlayPixel)) {
                isGetInfo = true;
                mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
                ctx_dev_info_get.sn = mSerialNumber;
                ctx_dev_info_get.handler = mAgentDevinfoHandler;
                if (isLocalDevOperation) {
                    mAgent_Local.mIsLocalDev = true;
                    mAgent_Local.dev_info_get(ctx_dev_info_get);
                } else {
                    mApp.mAgent.dev_info_get(ctx_dev_info_get);
                }
            } else {
                playVideo();
            }
            if (mApp.isTroubleShoot) {
                mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
                mRelativeLayoutDiagnosisLayout.bringToFront();
                mRelativeLayoutDiagnosisPrompt.setCompoundDrawables(null, null, null, null);
                mRelativeLayoutDiagnosisPrompt.
                        setText(MResource.getStringValueByName(activity, "mcs_detail_diagnosis_stop_prompt"));
            } else {
                Drawable drawable = getResources().getDrawable(MResource.getDrawableIdByName(activity, "problem"));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mRelativeLayoutDiagnosisPrompt.setCompoundDrawables(drawable, null, null, null);
                mRelativeLayoutDiagnosisPrompt.
                        setText(MResource.getStringValueByName(activity, "mcs_not_connection_server"));
                mRelativeLayoutDiagnosisLayout.setOnClickListener(mOnClickListener);
                mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);

            }
        } else {
            playVideo();
        }

    }


    /**
     * Destroys the play and record channels when present, zeros both ids and stops talk; calling
     * it again destroys nothing further. It does not touch the record box or timer, so onPause
     * unchecks the record box before calling it and the recording is saved first.
     */
    private void stopVideo() {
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

    /**
     * Frees the GL side: cancels the check timer, releases the FHSDK window and buffer, four of
     * each in mix mode, stops the renderer, removes the surface from mLayout and drops mCircle.
     * glSurface and mFrameRender stay null afterwards until initEyePlay.
     */
    private void stopEyePlay() {
        if (checkTimerTask != null) {
            checkTimerTask.cancel();
        }
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer.purge();
            checkNum=0;
        }
        GLFrameRenderer.eyeMode = 0;
        // Mix mode owns four windows and buffers in hWinMixMode and hBufferMixMode instead of the
        // single pair; each handle is zeroed after release.
        if (!GLFrameRenderer.bMixMode) {
            FHSDK.unbind(GLFrameRenderer.hWin);
            FHSDK.destroyBuffer(GLFrameRenderer.hBuffer);
            FHSDK.destroyWindow(GLFrameRenderer.hWin);
            GLFrameRenderer.hWin = 0;
            GLFrameRenderer.hBuffer = 0;
        } else {
            for (int i = 0; i < 4; i++) {
                FHSDK.unbind(GLFrameRenderer.hWinMixMode[i]);
                FHSDK.destroyBuffer(GLFrameRenderer.hBufferMixMode[i]);
                FHSDK.destroyWindow(GLFrameRenderer.hWinMixMode[i]);
                GLFrameRenderer.hWinMixMode[i] = 0;
                GLFrameRenderer.hBufferMixMode[i] = 0;
            }
        }
        GLFrameRenderer.bMixMode = false;

        GLFrameRenderer.stopRenderer();
        if (mFrameRender != null) {
            mFrameRender = null;
        }
        if (glSurface != null) {
            mLayout.removeView(glSurface);
            glSurface = null;
        }

        if (mCircle != null) {
            mCircle = null;
        }
        GLFrameRenderer.mRgbRes[14].width = 0;
        GLFrameRenderer.mRgbRes[14].height = 0;
    }

    /**
     * Stops the current stream and asks the agent for a new play URL; mAgentPlayHandler does the
     * rest. The "auto" token is sent as "d1". The protocol comes from the develop_option_playmode
     * preference, with "default" mapped to "rtdp".
     */
    private void playVideo() {
        stopVideo();
        mcld_ctx_play ctx_play = new mcld_ctx_play();
        ctx_play.sn = mSerialNumber;
        // count how often each play token is used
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
        String mProto = (String) SharedPrefsUtils.getParam(mApp, "develop_option_playmode");
        if ("default".equals(mProto)) {
            mProto = "rtdp";
        }
        ctx_play.protocol = mProto;
        ctx_play.handler = mAgentPlayHandler;
        if (isLocalDevOperation) {
            mAgent_Local.mIsLocalDev = true;
            mAgent_Local.play(ctx_play, null);

        } else {
            mApp.mAgent.play(ctx_play, null);
        }
    }

    /**
     * Recreates what stopEyePlay removed: a new GLES 2.0 surface in mLayout, a renderer when none
     * exists, and a new mCircle. The check timer is made only while checkTimer is null.
     */
    private void initEyePlay() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        if (glSurface == null) {
            glSurface = new GLFrameSurface(this);
            glSurface.setEGLContextClientVersion(2);
            if (mFrameRender == null) {
                mFrameRender = new GLFrameRenderer(getApplicationContext(), glSurface, dm);
                glSurface.setRenderer(mFrameRender);
            }
            GLFrameRenderer.eyeMode = 0;
            mLayout.addView(glSurface);
        }
        if (mCircle == null) {
            mCircle = new Circle();
        }

        if(checkTimer==null){
            checkTimer = new Timer();
            checkTimerTask = new TimerTask() {

                @Override
                public void run() {
                   MLog.e("CheckResult2", "checkNum-->" + checkNum);
                    boolean result = FHSDK.frameParse(GLFrameRenderer.hBuffer, checkDateArray[checkNum].rgb, 144);
                    MLog.e("PARAM", "BUFFER-->" + GLFrameRenderer.hBuffer + "---Date-length-->" + checkDateArray[checkNum].rgb.length);
                    MLog.e("CheckResult2", "CheckResult2-->" + result);
                    checkNum++;
                    if (checkNum == 3) {
                        GLFrameRenderer.reCreate = true;
                        checkNum = 0;
                    }

                }

            };
            checkTimer.schedule(checkTimerTask, 25000, 25000);
        }
    }

    /**
     * Fetches the stored cruise points and appends each index to the given list, which also
     * becomes this.points, then redraws the popup. The progress dialog closes on any reply while
     * the activity runs.
     */
    private void getCuriseinfo(List<Integer> points) {
        displayProgressDialog();
        mcld_ctx_curise_get ctx_curise_get = new mcld_ctx_curise_get();
        ctx_curise_get.sn = mSerialNumber;
        this.points = points;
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
                                points.add(cls_curise_points[i].index);
                            }
                        }
                        mcurisePopupWindow.renewView();
                    } else {
                        showToast(ErrorCode.getErrorInfo(McldActivityEyePlay.this, ret_curise_get.result));
                    }
                }
            }
        };
        if (isLocalDevOperation) {
            mAgent_Local.mIsLocalDev = true;
            mAgent_Local.alarm_curise_get(ctx_curise_get);
        } else {
            mApp.mAgent.alarm_curise_get(ctx_curise_get);
        }
    }

    /**
     * Stores or deletes the cruise point at index. On success "store" appends the index,
     * highlights button[index - 1], so indexes start at 1, and shows the delete button, while
     * "delete" removes matching entries and redraws. A failure shows a toast.
     */
    private void setCurise(final int index, final String type) {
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
                        mcurisePopupWindow.button[index - 1].setBackgroundResource(MResource.getDrawableIdByName(McldActivityEyePlay.this,
                                "shutter_focus"));
                        mcurisePopupWindow.button_delete.setVisibility(View.VISIBLE);
                        showToast(true, MResource.getStringValueByName(McldActivityEyePlay.this, "mcs_set_successfully"));
                    }
                    if (type.equals("delete")) {
                        for (int i = 0; i < points.size(); i++) {
                            // points holds Integer values and index is an int, so == unboxes and
                            // compares the values.
                            if (points.get(i) == index) {
                                points.remove(i);
                            }
                        }
                        mcurisePopupWindow.renewView();
                        showToast(true, MResource.getStringValueByName(McldActivityEyePlay.this, "mcs_set_successfully"));
                    }
                } else {
                    showToast(MResource.getStringValueByName(McldActivityEyePlay.this, "mcs_failed_to_set_the"));
                }
            }
        };
        if (isLocalDevOperation) {
            mAgent_Local.mIsLocalDev = true;
            mAgent_Local.alarm_curise_set(ctx_curise_set);
        }else {
            mApp.mAgent.alarm_curise_set(ctx_curise_set);
        }
    }

    /**
     * Pairs with unRigisterListener in onPause; after stopEyePlay glSurface can be null, hence the
     * check.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (glSurface != null) {
            glSurface.rigisterListener();
        }
    }

    /**
     * Unchecking the mic and record boxes runs their listener branches first, so talk stops and
     * the recording is saved and its channel destroyed before stopVideo ends the stream. Pending
     * replay runnables are removed, and onStart plays again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMediaEngine != null) {

            if (glSurface != null) {
                glSurface.unRigisterListener();
            }
            mCheckBoxMic.setChecked(false);
            mCheckBoxRecord.setChecked(false);
            stopVideo();
            mHandler.removeCallbacks(runnable);
            mHandler.removeCallbacks(mFinishRunnable);
            dismissProgressDialog();
        }
    }

    
    /**
     * Clears the device's motion, SOS and door alert flags when leaving the screen and tells the
     * device list to refresh with an "alert" event. adjustResult goes back to false so circle
     * detection runs again on the next stream.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mDev != null &&("start".equals(mDev.alert) || mDev.sosAlert || mDev.doorAlert)){
            mDev.alert = "stop";
            mDev.sosAlert = false;
            mDev.doorAlert = false;
            EventBus.getDefault().post(new SubEvent("alert"), "onRefreshDevList");
        }
        adjustResult = false;
    }

    /**
     * Opens the cloud storage web page for this device with fixed html parameters.
     */
    private void startCldsPage() {
        String html_url = "&htmlName=add_device_html/cloud_storage.html&mode=push&leftButton=back&rightButton=default";
        startActivity(createIntent(McldActivityManageWeb.class).putExtra("SerialNumber", mSerialNumber)
                .putExtra("isStartCld", true).putExtra("html_url", html_url).putExtra("isManage", false)
                .putExtra("isLocalDevOperation", isLocalDevOperation).putExtra("status", ""));
    }

    /**
     * 销毁Activity
     */
    @Override
    public void onDestroy() {
        // The order is receivers and runnables first, then the GL side and recording, then the
        // speed timer; mIsStop ends wifi polling, and the engine is destroyed only after stopVideo
        // has used it.
        EventBus.getDefault().unregister(this);
        if (mLayoutVideoTimer != null) {
            mLayoutVideoTimer.setVisibility(View.INVISIBLE);

        }

        // mVoiceChangeReceiver was registered only in this style, so it is unregistered only here.
        if (mStyleVimtag) {
            isRecording = false;
            unregisterReceiver(mVoiceChangeReceiver);
            mLayoutVideoTimer.setVisibility(View.INVISIBLE);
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

        if (ubxPopupWindow != null){
            ubxPopupWindow.dismiss();
        }

        unregisterReceiver(mMmqReceiver);
        unregisterReceiver(mSnapReceiver);

        stopEyePlay();
        stopRecord();

        if (mPlaySpeedTimer != null) {
            mPlaySpeedTimer.cancel();
            mPlaySpeedTimer.purge();
            mPlaySpeedTimer = null;
        }
        mIsStop = true;
        stopVideo();
        mMediaEngine.destroy();

        MLog.e("Result", "result-->onDestroy");
        super.onDestroy();
    }

    /**
     * 停止录像
     */
    private void stopRecord() {
        // Sends a device record request with keep_time "stop" when mRecordOn is set; the reply
        // goes to an empty Handler.
        if (mRecordOn) {
            mcld_ctx_record ctx_record_set = new mcld_ctx_record();
            ctx_record_set.sn = mSerialNumber;
            ctx_record_set.handler = new Handler() {};
            ctx_record_set.keep_time = "stop";
            if (isLocalDevOperation) {
                mAgent_Local.mIsLocalDev = true;
                mAgent_Local.record(ctx_record_set);
            } else {
                mApp.mAgent.record(ctx_record_set);
            }
        }
    }

    /**
     * 上下左右操作摄像头
     */
    private void ptzcontrol(int x, int y) {
        // Sends a pan/tilt step of x and y unless disablePTZTurn is "1"; the toast in
        // mAgentptzHandler reads stepXTest and stepYTest, not these arguments.
        mcld_ctx_ptz_ctrl ctx_ptz_ctrl = new mcld_ctx_ptz_ctrl();
        ctx_ptz_ctrl.x = x;
        ctx_ptz_ctrl.y = y;
        ctx_ptz_ctrl.sn = mSerialNumber;
        ctx_ptz_ctrl.handler = mAgentptzHandler;
        if(!"1".equals(mApp.settings.disablePTZTurn)){
            if (isLocalDevOperation) 
            {
                mAgent_Local.mIsLocalDev = true;
                mAgent_Local.ptz_ctrl(ctx_ptz_ctrl);
            } 
            else
            {
                mApp.mAgent.ptz_ctrl(ctx_ptz_ctrl);
            }
        }
    }

    
    /**
     * z is 1 for up and -1 for down, from the z motor buttons; replies are dropped.
     */
    private void ptzUbxControl(int z) {
         mcld_ctx_ptz_ubx_ctrl ctx_ptz_ctrl = new mcld_ctx_ptz_ubx_ctrl();
         ctx_ptz_ctrl.z = z;
         ctx_ptz_ctrl.sn = mSerialNumber;
         ctx_ptz_ctrl.handler = mAgentptzubxHandler;
     
         if (isLocalDevOperation) {
             mAgent_Local.mIsLocalDev = true;
             mAgent_Local.ptz_ubx_ctrl(ctx_ptz_ctrl);
         } else
             mApp.mAgent.ptz_ubx_ctrl(ctx_ptz_ctrl);
    }

    /**
     * 获取摄像头截图
     */
    private void getSnapshot() {
        // Replaces the snapshot button with a progress bar until mHandleSnapshotGet answers; the
        // request always asks for the "720p" token.
        mProgressBarSnopShot.setVisibility(View.VISIBLE);
        mImageViewSnapshot.setVisibility(View.GONE);
        mcld_ctx_snapshot_get ctx_snapshot_get = new mcld_ctx_snapshot_get();
        ctx_snapshot_get.token = "720p";
        ctx_snapshot_get.sn = mSerialNumber;
        ctx_snapshot_get.handler = mHandleSnapshotGet;
        if (isLocalDevOperation) 
        {
            
            mAgent_Local.mIsLocalDev = true;
            mAgent_Local.snapshot_get(ctx_snapshot_get);
        } 
        else
        {
            
            mApp.mAgent.snapshot_get(ctx_snapshot_get);
        }
    }

    /**
     * 打开对讲
     */
    private void pushTalkEnable() {
        // Removes a pending copy of itself and tears down any existing pub channel before asking
        // for a new one, so at most one talk channel id is held. Clearing mPubStopFlag here makes
        // a later close of the new channel count as a drop. The reply goes to
        // mAgentPushTalkHandler.
        mHandler.removeCallbacks(mRunnablePushTalk);
        if (mChannelIdPub > 0) {
            pushTalkDisable();
        }
        mPubStopFlag = false;

        if (!mStyleVimtag || !mStyleMipc) {
            mButtonPushTalk.setFocusable(true);
            mButtonPushTalk.setFocusableInTouchMode(true);
            mButtonPushTalk.requestFocus();
            mButtonPushTalk.requestFocusFromTouch();
        }

        mcld_ctx_pushtalk ctx_pushtalk = new mcld_ctx_pushtalk();
        String mProto = (String) SharedPrefsUtils.getParam(mApp, "develop_option_playmode");
        if ("default".equals(mProto)) {
            mProto = "rtdp";
        }
        ctx_pushtalk.sn = mSerialNumber;
        ctx_pushtalk.protocol = mProto;
        ctx_pushtalk.handler = mAgentPushTalkHandler;
        if (isLocalDevOperation) 
        {
            
            mAgent_Local.mIsLocalDev = true;
            mAgent_Local.pushtalk(ctx_pushtalk);
        } 
        else 
        {
            
            mApp.mAgent.pushtalk(ctx_pushtalk);
        }
    }

    /**
     * 停止对讲
     */
    private void pushTalkDisable() {
        // The mic level poll stops with the talk. Repeated calls only reset the flag again,
        // because mChannelIdPub is zeroed once its channel is destroyed.
        mPubStopFlag = true;
        mHandler.removeCallbacks(mRunnablePushTalk);
        if (mMicVolumeTimer != null)
            mMicVolumeTimer.cancel();
        if (mChannelIdPub > 0) {
            // mMediaEngine is null until initView creates it.
            if (mMediaEngine != null) {
                mMediaEngine.channelDestroy(mChannelIdPub);
            }
            mChannelIdPub = 0;
        }
    }

    /**
     * Every intent built through createIntent carries this screen's serial number.
     */
    @Override
    public Intent createIntent(Class<?> cls) {
        return super.createIntent(cls).putExtra("SerialNumber", mSerialNumber);
    }

    /**
     * 隐藏操作界面并获取摄像头参数
     */
    private long refreshFrontSetting() {
        // Hides the overlays, much as mRunnableMenuHide does, and requests camera settings;
        // mAgentCamGetHandler opens the popup. It always returns 0.
        displayProgressDialog();
        MLog.e(mApp.GetParam("profile_token").toString());

        mRelativeLayoutMenu.setVisibility(View.GONE);
        if (layout_cloudstorage_try != null) {
            layout_cloudstorage_try.setVisibility(View.GONE);
        }

        mReLayoutSets.setVisibility(View.GONE);

        mLayoutSharpness.setVisibility(View.GONE);
        mLayoutSharpnessSet.setVisibility(View.INVISIBLE);
        eyeTypeChoose.setVisibility(View.GONE);
        eyeOptionLayout.setVisibility(View.GONE);
        first_play_eye_tip_layout.setVisibility(View.GONE);

        mDownloadTipLayout.setVisibility(View.GONE);

        turnShowImageGray();

        if (mCheckBoxSwitcher != null) {
            mCheckBoxSwitcher.setVisibility(View.INVISIBLE);
        }

        if (mStyleVimtag) {
            mLayoutVoice.setVisibility(View.GONE);
        }

        mcld_ctx_cam_get ctx_cam_get = new mcld_ctx_cam_get();
        ctx_cam_get.sn = mSerialNumber;
        ctx_cam_get.handler = mAgentCamGetHandler;
        if (isLocalDevOperation) {

            mAgent_Local.mIsLocalDev = true;
            mAgent_Local.cam_get(ctx_cam_get);
        } else {

            mApp.mAgent.cam_get(ctx_cam_get);
        }
        return 0;
    }

    /**
     * 检查商店应用是否已安装
     */
    public boolean isMobile_kuaiyucameraExist(Context context) {
        // Scans the installed packages for settings.shopPackageName, ignoring case; true on the
        // first match.
        boolean isExist = false;

        PackageManager pckMan = context.getPackageManager();
        List<PackageInfo> packageInfo = pckMan.getInstalledPackages(0);

        for (int i = 0; i < packageInfo.size(); i++) {
            PackageInfo pInfo = packageInfo.get(i);
            if (mApp.settings.shopPackageName.equalsIgnoreCase(pInfo.packageName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    // 根据信号强度显示wifi质量图标
    public void mWifiQualityView(int quality) {
        // Quality bands: 1 to 25 gives one bar, 26 to 50 two, 51 to 75 three, 76 to 100 four; 0,
        // negative values and values above 100 show none. mImageWifiQuality exists only in
        // mStyleLux, the only style that polls.
        if (quality > 0 && quality <= 25) {
            mImageWifiQuality
                    .setBackgroundResource(MResource.getDrawableIdByName(McldActivityEyePlay.this, "wifi_quality_one"));
        } else if (quality > 25 && quality <= 50) {
            mImageWifiQuality
                    .setBackgroundResource(MResource.getDrawableIdByName(McldActivityEyePlay.this, "wifi_quality_two"));
        } else if (quality > 50 && quality <= 75) {
            mImageWifiQuality.setBackgroundResource(
                    MResource.getDrawableIdByName(McldActivityEyePlay.this, "wifi_quality_three"));
        } else if (quality > 75 && quality <= 100) {
            mImageWifiQuality
                    .setBackgroundResource(MResource.getDrawableIdByName(McldActivityEyePlay.this, "wifi_quality_four"));
        } else {
            mImageWifiQuality
                    .setBackgroundResource(MResource.getDrawableIdByName(McldActivityEyePlay.this, "wifi_quality_none"));
        }
    }

    /**
     * Back closes a settings or ubx popup that reports mShowing and consumes the key. When neither
     * popup was ever created, or no created popup reports mShowing, it clears "server_local" and
     * leaves the default back handling to close the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtv = true;

        if  (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mcurisePopupWindow == null && ubxPopupWindow == null) {
                SharedPrefsUtils.setParam(mApp, "server_local", "");
                rtv = super.onKeyDown(keyCode, event);
            }
            else if (mcurisePopupWindow != null && mcurisePopupWindow.mShowing) 
            {
                
                mcurisePopupWindow.dismiss();
            }
            else if (ubxPopupWindow != null && ubxPopupWindow.mShowing) 
            {
                ubxPopupWindow.dismiss();
            } 
            else
            {
               SharedPrefsUtils.setParam(mApp, "server_local", "");
               rtv = super.onKeyDown(keyCode, event);
            }
        } else {
            rtv = super.onKeyDown(keyCode, event);
        }

        return rtv;
    }

    /**
     * Highlights the option matching the profile_token parameter: "720p" the first, "d1" the
     * second, "cif" the third, "auto" the fourth, and writes its label in the current field. Other
     * tokens change nothing.
     */
    private void mInitSharpnessTextView() {
        mSharpnessText.setText(mPlayPixel);
        // 根据当前画质高亮对应选项
        if (mApp.GetParam("profile_token").equals("720p")) {
            mSharpnessText.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(McldActivityEyePlay.this,
                    mStyleVimtag ? "vimtag" : mStyleEbit ? "theme_color" : "blue")));
            mSharpnessCurrent.setText(mPlayPixel);
        } else if (mApp.GetParam("profile_token").equals("d1")) {
            mSharpnessText2.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(McldActivityEyePlay.this,
                    mStyleVimtag ? "vimtag" : mStyleEbit ? "theme_color" : "blue")));
            mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_standard_clear"));
        } else if (mApp.GetParam("profile_token").equals("cif")) {
            mSharpnessText3.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(McldActivityEyePlay.this,
                    mStyleVimtag ? "vimtag" : mStyleEbit ? "theme_color" : "blue")));
            mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_smooth"));
        } else if (mApp.GetParam("profile_token").equals("auto")) {
            mSharpnessText4.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(McldActivityEyePlay.this,
                    mStyleVimtag ? "vimtag" : mStyleEbit ? "theme_color" : "blue")));
            mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_auto"));
        }
    }

    private void updateTextView(String pixel, int position) {
        // 正在切换到其他的分辨率时，重新点击采取无效操作
        if (!isChangeSharpness) {
            // Position 1 to 4 picks the token 720p, d1, cif or auto, recolours the options, bumps
            // a usage counter and replays. playVideo counts some tokens again: position 1 adds to
            // play_tokenp0_time twice and position 4 to play_tokenp1_time twice, while position 2
            // ("d1") is counted only here.
            isChangeSharpness = true;

            displayProgressDialog();

            if (position == 1) {
                mSharpnessText.setTextColor(getResources()
                        .getColor(MResource.getColorIdByNamecolor(McldActivityEyePlay.this,
                                mStyleVimtag ? "vimtag" : mStyleEbit ? "theme_color" : "blue")));
                mSharpnessText2.setTextColor(
                        getResources().getColor(MResource.getColorIdByNamecolor(McldActivityEyePlay.this, "white")));
                mSharpnessText3.setTextColor(
                        getResources().getColor(MResource.getColorIdByNamecolor(McldActivityEyePlay.this, "white")));
                mSharpnessText4.setTextColor(
                        getResources().getColor(MResource.getColorIdByNamecolor(McldActivityEyePlay.this, "white")));
                mSharpnessCurrent.setText(mPlayPixel);
                mSharpnessText.setText(mPlayPixel);
                mApp.SetParam("profile_token", "720p");

                
                SharedPrefsUtils.setParamAddOne(this, "play_tokenp0_time");
            } else if (position == 2) {
                mSharpnessText
                        .setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
                mSharpnessText2.setTextColor(getResources()
                        .getColor(MResource.getColorIdByNamecolor(this, mStyleVimtag ? "vimtag" : mStyleEbit ? "theme_color" : "blue")));
                mSharpnessText3
                        .setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
                mSharpnessText4
                        .setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
                mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_standard_clear"));
                mApp.SetParam("profile_token", "d1");

                SharedPrefsUtils.setParamAddOne(this, "play_tokenp1_time");
            } else if (position == 3) {
                mSharpnessText.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
                mSharpnessText2.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
                mSharpnessText3.setTextColor(getResources()
                        .getColor(MResource.getColorIdByNamecolor(this, mStyleVimtag ? "vimtag" : mStyleEbit ? "theme_color" : "blue")));
                mSharpnessText4
                        .setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
                mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_smooth"));
                mApp.SetParam("profile_token", "cif");

                SharedPrefsUtils.setParamAddOne(this, "play_tokenp2_time");
            } else if (position == 4) {
                mSharpnessText
                        .setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
                mSharpnessText2
                        .setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
                mSharpnessText3
                        .setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, "white")));
                mSharpnessText4.setTextColor(getResources()
                        .getColor(MResource.getColorIdByNamecolor(this, mStyleVimtag ? "vimtag" : mStyleEbit ? "theme_color" : "blue")));
                mSharpnessCurrent.setText(MResource.getStringValueByName(this, "mcs_auto"));
                mApp.SetParam("profile_token", "auto");

                SharedPrefsUtils.setParamAddOne(this, "play_tokenp1_time");
            }
            
            
            playVideo();
        }
    }

	
    /**
     * Formats milliseconds as hh:mm:ss with two digits each; 360000000 ms, 100 hours, or more
     * gives 00:00:00. Example: 3723000 ms is 1 h, 2 min and 3 s, so "01:02:03".
     */
    public String showTimeCount(long time)
    { 
      if(time>=360000000){ 
        return "00:00:00"; 
      } 
      String timeCount=""; 
      long hourc=time/3600000; 
      String hour="0"+hourc; 
      hour=hour.substring(hour.length()-2, hour.length()); 
       
      long minuec=(time-hourc*3600000)/(60000); 
      String minue="0"+minuec; 
      minue=minue.substring(minue.length()-2, minue.length()); 
      long secc=(time-hourc*3600000-minuec*60000)/1000; 
      String sec="0"+secc; 
      sec=sec.substring(sec.length()-2, sec.length()); 
      return timeCount= hour+":"+minue+":"+sec;
    }

  
    //改变音量大小后会触发 SeekBar  progress变化
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
	    					  boolean fromUser) {
    	
    	// Only remembers the progress; the stream volume changes when the drag ends.
    	if(mVerticalSeekBarProgress != progress){
    		
    		mVerticalSeekBarProgress = progress;
    		
    	}
    	
    }

    //start 拖动
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    	
    	// Holds off updates from the volume broadcast while dragging.
    	isScool = true;
    	
    }

    
    //拖动结束 do sth
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    	
    	//当前音量值
        int mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        // Applies the remembered progress to the music stream and shows the system volume UI;
        // audioManager exists only in mStyleVimtag, the only style that registers this listener.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 
        		mVerticalSeekBarProgress, AudioManager.FLAG_SHOW_UI);
        
        isScool = false;
        
    }

    //----------------------------------------------------
    
    //获取版本信息
    private void getSysteminfo() 
    {
    	//试用设备 不getsyst
        if(!isTryIt){
    	 	
        	// Upgrade check, skipped for trial devices; the reply goes to mAgentSystemGetHandler.
        	mcld_ctx_upgrade_get ctx_upgrade_get = new mcld_ctx_upgrade_get();
        	ctx_upgrade_get.sn = mSerialNumber;
        	ctx_upgrade_get.handler = this.mAgentSystemGetHandler;
        	
        	if(isLocalDevOperation)
        	{
        		mAgent_Local.mIsLocalDev = true;
        		mAgent_Local.upgrade_get(ctx_upgrade_get);
        	}
        	else
        		mApp.mAgent.upgrade_get(ctx_upgrade_get);
        	
        }           
    }  

   
    //大小屏切换 界面变动
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Portrait clears FLAG_FULLSCREEN and landscape sets it. mStyleVimtag resizes the control
		// rows, eye options and talk tip: full width in portrait, 300 dp in landscape, with the
		// landscape bar and hint shown only in landscape. Other styles switch backgrounds and use
		// 50 dp high rows and a 25 dp record timer. The eye tip is closed either way, and the
		// orientation is stored last.
		super.onConfigurationChanged(newConfig);
		  int orientation = newConfig.orientation;    // 获取屏幕方向  
	   if(orientation == Configuration.ORIENTATION_PORTRAIT){
		// 如果支持全屏--需要去掉全屏标志
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		// &= with the inverted flag clears only the full-screen bit and keeps the other window
		// flags.
		lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(lp);
		if(mStyleVimtag){
		//全屏按钮	
			//横屏切竖屏
			if (null != mLayoutSettingLand) {

				mLayoutSettingLand.setVisibility(View.GONE);
					//文字提示
				TextView hint = (TextView) findViewById(MResource.getViewIdByName(this,"button_seize4"));
				if(hint!=null){
					hint.setVisibility(View.GONE);
				}
			}
			full_screen_page.setImageDrawable(//直接 设置 resource
					getResources().getDrawable(MResource.getDrawableIdByName(this,"full_screen"))
					);
			
			//设置按钮
			mSetContainer1.setVisibility(View.VISIBLE);
			
			//布局变化
			mSetContainer.setBackgroundResource(MResource.getColorIdByNamecolor(this,"white"));
			mRelativeLayoutMenu.setBackgroundResource(MResource.getColorIdByNamecolor(this,"vimtag"));
			
			LinearLayout.LayoutParams paramSetContainer = new 
					LinearLayout.LayoutParams(mSetContainer.getLayoutParams());
			paramSetContainer.width = LayoutParams.MATCH_PARENT;
			paramSetContainer.height = LayoutParams.WRAP_CONTENT; 
			paramSetContainer.setMargins(DisplayUtils.dp2px(this, 0f),
					DisplayUtils.dp2px(this, 2f), DisplayUtils.dp2px(this, 0f),
					DisplayUtils.dp2px(this, 0f)); 
			mSetContainer.setLayoutParams(paramSetContainer);
			
			LinearLayout.LayoutParams paramSetContainer1 = new 
					LinearLayout.LayoutParams(mSetContainer1.getLayoutParams());
			paramSetContainer1.width = LayoutParams.MATCH_PARENT;
			paramSetContainer1.height = LayoutParams.WRAP_CONTENT; 
			paramSetContainer1.setMargins(0, 0,0,0); 
			mSetContainer1.setLayoutParams(paramSetContainer1);
			
			RelativeLayout.LayoutParams paramEyeOptionLayout = new 
					RelativeLayout.LayoutParams(eyeOptionLayout.getLayoutParams());
			
			paramEyeOptionLayout.width = LayoutParams.MATCH_PARENT;
			paramEyeOptionLayout.height = LayoutParams.WRAP_CONTENT; 
			paramEyeOptionLayout.setMargins(0, DisplayUtils.dp2px(this, 2f), 0,0);
			paramEyeOptionLayout.addRule(RelativeLayout.ABOVE,
					MResource.getViewIdByName(this,"sets") );
			eyeOptionLayout.setLayoutParams(paramEyeOptionLayout);
			
			// button_talk_tip_layout is looked up only when the layout has button_talk, and this
			// branch reads its layout parameters.
			RelativeLayout.LayoutParams paramTalkLayout = new 
					RelativeLayout.LayoutParams(button_talk_tip_layout.getLayoutParams());
			paramTalkLayout.width = LayoutParams.MATCH_PARENT;
			paramTalkLayout.height = LayoutParams.WRAP_CONTENT; 
			paramTalkLayout.setMargins(DisplayUtils.dp2px(this, 10f), 0,
					DisplayUtils.dp2px(this, 10f),
					DisplayUtils.dp2px(this, 5f));
			paramTalkLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramTalkLayout.addRule(RelativeLayout.ABOVE,
					MResource.getViewIdByName(this,"sets"));
			button_talk_tip_layout.setLayoutParams(paramTalkLayout);
			
			
			if(first_play_eye_tip_layout.getVisibility()==View.VISIBLE){
				first_play_eye_tip_layout.setVisibility(View.GONE);
			}
		}else{
			
			//布局变化
			mRelativeLayoutMenu.setBackgroundResource(MResource.getColorIdByNamecolor(this,"white"));
			if(mStyleEbit){
				mReLayoutSets.setBackgroundResource(MResource.getColorIdByNamecolor(this,"white"));	
			}else{
				mReLayoutSets.setBackgroundResource(MResource.getColorIdByNamecolor(this,"theme_color"));
			}
			
			LinearLayout.LayoutParams paramSetContainer = new 
					LinearLayout.LayoutParams(mSetContainer.getLayoutParams());
			paramSetContainer.width = LayoutParams.MATCH_PARENT;
			paramSetContainer.height = DisplayUtils.dp2px(this, 50f);
			paramSetContainer.gravity = Gravity.CENTER_HORIZONTAL;
			mSetContainer.setLayoutParams(paramSetContainer);
			
			LinearLayout.LayoutParams paramSetContainer1 = new 
					LinearLayout.LayoutParams(mSetContainer1.getLayoutParams());
			paramSetContainer1.width = LayoutParams.MATCH_PARENT;
			paramSetContainer1.height = DisplayUtils.dp2px(this, 50f);
			paramSetContainer1.gravity = Gravity.CENTER_HORIZONTAL;
			mSetContainer1.setLayoutParams(paramSetContainer1);
			
			if(first_play_eye_tip_layout.getVisibility()==View.VISIBLE){
				first_play_eye_tip_layout.setVisibility(View.GONE);
			}
			RelativeLayout.LayoutParams paramVideoTimerLayout = new 
					RelativeLayout.LayoutParams(mLayoutVideoTimer.getLayoutParams());
			paramVideoTimerLayout.width = LayoutParams.MATCH_PARENT ;
			paramVideoTimerLayout.height = DisplayUtils.dp2px(this, 25f);
			paramVideoTimerLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramVideoTimerLayout.addRule(RelativeLayout.ABOVE,
					MResource.getViewIdByName(this,"layout_menu")); 
			mLayoutVideoTimer.setLayoutParams(paramVideoTimerLayout);
		}
		
	   }else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			// 如果支持全屏--需要 加全屏标志
			WindowManager.LayoutParams lp = getWindow().getAttributes(); 
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
		if(mStyleVimtag){
			//全屏按钮
			if (null != mLayoutSettingLand) {

				mLayoutSettingLand.setVisibility(View.VISIBLE);
				//文字提示 
				 TextView hint = (TextView) findViewById(MResource.getViewIdByName(this,"button_seize4"));
				 if(hint!=null){
					 hint.setVisibility(View.VISIBLE);
				 }
			}
			full_screen_page.setImageDrawable(getResources().getDrawable(
					MResource.getDrawableIdByName(this,"recovery_screen")));
			
			mSetContainer1.setVisibility(View.GONE);
			
			mSetContainer.setBackgroundResource(MResource.getColorIdByNamecolor(this,"transparent"));

			mRelativeLayoutMenu.setBackgroundResource(
						MResource.getColorIdByNamecolor(this,"transparent"));

			LinearLayout.LayoutParams paramSetContainer = new 
					LinearLayout.LayoutParams(mSetContainer.getLayoutParams());
			// Landscape rows are 300 dp wide; dp2px converts to pixels for the current screen
			// density.
			paramSetContainer.width = DisplayUtils.dp2px(this, 300f);
			paramSetContainer.height = LayoutParams.WRAP_CONTENT;
			paramSetContainer.setMargins(0,
					DisplayUtils.dp2px(this, 2f), 0, DisplayUtils.dp2px(this, 0f));
			mSetContainer.setLayoutParams(paramSetContainer);
			
			LinearLayout.LayoutParams paramSetContainer1 = new 
					LinearLayout.LayoutParams(mSetContainer1.getLayoutParams());
			paramSetContainer1.width = DisplayUtils.dp2px(this, 300f);
			paramSetContainer1.height = LayoutParams.WRAP_CONTENT;
			paramSetContainer1.setMargins(0, 0, 0, 0);
			mSetContainer1.setLayoutParams(paramSetContainer1);
			
			RelativeLayout.LayoutParams paramEyeOptionLayout = new 
					RelativeLayout.LayoutParams(eyeOptionLayout.getLayoutParams());
			paramEyeOptionLayout.width = DisplayUtils.dp2px(this, 300f);
			paramEyeOptionLayout.height = LayoutParams.WRAP_CONTENT;
			paramEyeOptionLayout.setMargins(0, DisplayUtils.dp2px(this, 2f),
					0, DisplayUtils.dp2px(this, 0f));
			paramEyeOptionLayout.addRule(RelativeLayout.ABOVE,
					MResource.getViewIdByName(this,"sets"));
			paramEyeOptionLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			eyeOptionLayout.setLayoutParams(paramEyeOptionLayout);
			
			RelativeLayout.LayoutParams paramTalkLayout = new 
					RelativeLayout.LayoutParams(button_talk_tip_layout.getLayoutParams());
			paramTalkLayout.width = DisplayUtils.dp2px(this, 300f);
			paramTalkLayout.height = LayoutParams.WRAP_CONTENT; 
			paramTalkLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramTalkLayout.addRule(RelativeLayout.ABOVE,
					MResource.getViewIdByName(this,"sets"));
			button_talk_tip_layout.setLayoutParams(paramTalkLayout);
			
		
			if(first_play_eye_tip_layout.getVisibility()==View.VISIBLE){
				first_play_eye_tip_layout.setVisibility(View.GONE);
			}
		}else{
			
			//布局变化
			mRelativeLayoutMenu.setBackgroundResource(
					MResource.getColorIdByNamecolor(this,"transparent"));
			mReLayoutSets.setBackgroundResource(
					MResource.getColorIdByNamecolor(this,"transparent"));
			
			LinearLayout.LayoutParams paramSetContainer = new 
					LinearLayout.LayoutParams(mSetContainer.getLayoutParams());
			paramSetContainer.width = DisplayUtils.dp2px(this, 300f);
			paramSetContainer.height = DisplayUtils.dp2px(this, 50f);
			paramSetContainer.gravity = Gravity.CENTER_HORIZONTAL;
			mSetContainer.setLayoutParams(paramSetContainer);
			
			LinearLayout.LayoutParams paramSetContainer1 = new 
					LinearLayout.LayoutParams(mSetContainer1.getLayoutParams());
			paramSetContainer1.width = DisplayUtils.dp2px(this, 300f);
			paramSetContainer1.height = DisplayUtils.dp2px(this, 50f);
			paramSetContainer1.gravity = Gravity.CENTER_HORIZONTAL;
			mSetContainer1.setLayoutParams(paramSetContainer1);
			
			RelativeLayout.LayoutParams paramEyeOptionLayout = new 
					RelativeLayout.LayoutParams(eyeOptionLayout.getLayoutParams());
			paramEyeOptionLayout.width = DisplayUtils.dp2px(this, 300f);
			paramEyeOptionLayout.height = LayoutParams.WRAP_CONTENT;
			paramEyeOptionLayout.setMargins(0, DisplayUtils.dp2px(this, 2f),
					0, DisplayUtils.dp2px(this, 15f));
			paramEyeOptionLayout.addRule(RelativeLayout.ABOVE,
					MResource.getViewIdByName(this,"layout_menu"));
			paramEyeOptionLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			eyeOptionLayout.setLayoutParams(paramEyeOptionLayout);
			
		
			if(first_play_eye_tip_layout.getVisibility()==View.VISIBLE){
				first_play_eye_tip_layout.setVisibility(View.GONE);
			}
			RelativeLayout.LayoutParams paramVideoTimerLayout = new 
					RelativeLayout.LayoutParams(mLayoutVideoTimer.getLayoutParams());
			paramVideoTimerLayout.width = DisplayUtils.dp2px(this, 300f);
			paramVideoTimerLayout.height = DisplayUtils.dp2px(this, 25f);
			paramVideoTimerLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
			paramVideoTimerLayout.addRule(RelativeLayout.ABOVE,
					MResource.getViewIdByName(this,"layout_menu")); 
			mLayoutVideoTimer.setLayoutParams(paramVideoTimerLayout);
		}
	 }
		// Stored for both orientations, including values other than portrait and landscape.
		screenOrientation = orientation; //记录flag
	}

    
    /**
     * 初始化图片token
     */
	private void initRecord() {
		// Sets the image token, video token and file path the way a recording start does; the
		// McldLocalVideo built here is a local variable dropped at return, so only those three
		// fields persist.
		McldLocalVideo localVideo = new McldLocalVideo();

	    mImageToken = "p2_" + createRandomString(12);// p2_
		mTokenString="LocalVideo";
		
		
		localVideo.nickName = nickName;
	    localVideo.serialNumber = mSerialNumber;
	    localVideo.picAddress = mImageToken;
		localVideo.videoAddress = mTokenString;
		localDirectPath = storageDirectory + File.separator + mTokenString + mImageToken + ".mp4";
	}

    /**
     * Handles alarm message lists for this serial with code "event", click "1" and an uptime. The
     * first click stores its uptime and starts a thread that opens McldActivitySnapshot 3 s later;
     * a second click whose uptime is less than 2000 past the first sets mClickTimes to 1, which
     * the launch passes as click_times. Example: 5000 then 6500 differ by 1500, so click_times is
     * 1.
     */
    class SnapReceiver extends BroadcastReceiver {
        @SuppressWarnings ({ "deprecation", "unchecked"})
        @Override
        public void onReceive(Context context, Intent intent) {
        int temp;
        // The extras carry the list under "bundle"; a missing list ends handling.
        List<McldAlarmMsg> msgg = (List<McldAlarmMsg>)intent.getExtras().getSerializable("bundle");
        if(msgg == null) return;
        McldAlarmMsg msg [] = (McldAlarmMsg[])msgg.toArray(new McldAlarmMsg[msgg.size()]);
        if(msg == null) return;

            for (temp = 0; temp < msg.length; temp++) {

                // Serial numbers match ignoring case, and only messages with code "event" are
                // looked at.
                if (mSerialNumber.equalsIgnoreCase(msg[temp].getSn())
                         && msg[temp].getCode().equalsIgnoreCase("event")) {

           HashMap<String, String> msgMap = msg[temp].getHashMap();
		   // A message without a map ends the whole scan, not just this message.
		   if(msgMap == null) break;
		   String click = msgMap.get("click");
		   if(click == null || !click.equals("1"))
			   continue;

           String uptime = msgMap.get("uptime");
		   if(uptime == null)
			   continue;

		   // Once mClickTimes is nonzero, this receiver ignores further clicks until the pending
		   // launch sets it back to 0.
		   if(mClickTimes == 0)
		   {
		   		// mLastUpTime 0 means no click is waiting; the break after starting the thread
		   		// ignores the rest of this batch.
		   		if(mLastUpTime == 0)
		   		{
		   			mLastUpTime = Integer.parseInt(uptime);
	   				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
					try {
							// startActivity runs on this background thread after the 3 s wait,
							// which gives a second click time to arrive first.
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(McldActivityEyePlay.this,McldActivitySnapshot.class);
						intent.putExtra("SerialNumber", mSerialNumber);
						intent.putExtra("img_token", "p0_xxxxxxxxxx");
						intent.putExtra("FileName", "snapshot_latest");
						intent.putExtra("type", 1);
						intent.putExtra("spv", mSpv);
						intent.putExtra("click_times", mClickTimes);
						// This names the same class as the constructor: McldActivitySnapshot opens.
						intent.setClass(McldActivityEyePlay.this, McldActivitySnapshot.class);

						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						mLastUpTime = 0;
						mClickTimes = 0;
					}
					});
					thread.start();
		   			break;
		   		}
	   			// Within 2000 of the pending click, in the unit of the uptime field, the double
	   			// click is recorded; a later click is ignored while the launch is pending.
	   			if( (Integer.parseInt(uptime) - mLastUpTime) < 2000)
        		{
	       			mClickTimes = 1;
	       			break;
        		}
		   }
           }
          }
        }
    }
}
