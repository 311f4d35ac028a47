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

/**
 * Implementing the SeekBar listener lets this activity itself be registered as the change listener
 * of a SeekBar.
 */
public class McldActivityPlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {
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
	 * Boolean wrappers start as null, not false; unboxing one in a condition before it is assigned
	 * throws NullPointerException.
	 */
	private Boolean mStyleLux;
	private Boolean mStyleEbit;
	private Boolean mStyleBosma;
	private Boolean mStyleVimtag;
	private Boolean mStyleAnyLook;

	private Boolean mStyleMipc;
	private Boolean mStyleOtherBoolean;

	private int mQuality;
	/**
	 * Boolean wrapper that starts as null, so it must be assigned before any unboxing read.
	 */
	private Boolean isFristEnter;

	private TextView mRecordTimerText;// Text 视频录制时间
	/**
	 * Starts false, so a new instance always begins in the non-full-screen state.
	 */
	private boolean iFullScreen = false;// 判断是否是全屏状态
	private ImageView full_screen_page;//全屏按钮
	private long video_height;
	private ImageView mImageViewWifiStatus;//WIFI连接图标
	private ImageView mImageViewRecordStatus;//录制按钮
	private ImageView mImageViewRed;//录制按钮小红点
	private ImageView mImageWifiQuality;//WIFI强度等级图标
	private BatteryView mBatteryView; // 电池图标
	private View mImageViewSnapshot;
	private View mProgressBarSnopShot;
	
	private TextView mPM25TextView;
	private TextView mPlaySpeedTextView;//播放速度
	private View mImageviewSetting;//APP 设置
	private View mImageviewCld;//云存储
	private View mMessage;
	/**
	 * java.util.Timer runs its tasks on its own background thread, so view updates from these
	 * tasks have to be posted to a Handler on the UI thread.
	 */
	private Timer mPlaySpeedTimer ;
	private Timer mMicVolumeTimer ;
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
	private LocalVideoUtils mLocalVideoUtils;

	
	private mcld_ret_cam_get ctx_cam_get_backup;
	
	private SnapReceiver mSnapReceiver;//广播接收器

	private long LocalRecordStartTime,LocalRecordEndTime;

	mcld_agent mAgent_Local;
	Button play_fail_btn ;
	Button play_fail_offline_btn ;
	TextView play_fail_title ;
	View play_fail_layout ;
	ImageView tip_img;
	TextView prompt_text;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this activity
	 * instance, so posted work runs on that thread.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Compile-time constant shared by all instances.
	 */
	static final int mMoveMin = 10;
	/**
	 * Static, so one generator is shared by all instances of this activity.
	 */
	private static Random random = new Random();
	/**
	 * Final with no initializer, so every constructor must assign it exactly once before it
	 * returns, or the class does not compile.
	 */
	private final int QUERY_STATUS_INTERVAL;// 获取状态间隔
	private mcld_dev mDev;
	/**
	 * Public Boolean wrapper that starts as null; an outside caller that unboxes it before it is
	 * set gets a NullPointerException.
	 */
	public Boolean isChangeSharpness;
	private String iWifiStat;
	public String mPlayPixel;
	/**
	 * Boolean wrapper that starts as null until assigned.
	 */
	private Boolean isTryIt;
	private mcld_cls_curise_point[] cls_curise_points;
	/**
	 * Starts false until set by outside code.
	 */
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
     * Static, so one count is shared by every instance and is not reset when a new instance of
     * this activity is created in the same process.
     */
    public static int mClickTimes = 0;//点击次数
    private AudioManager audioManager;

	private String iPosition;
	/**
	 * Boolean wrapper that starts as null until assigned.
	 */
	private Boolean isLocalDevOperation;
	private Button mButtonVidioTop;
	private String mDate;
	private String mDuration;
	private String mFirmwareVersion;
	private String mImageToken;
	private IntentFilter mIntentFilter;
	int mLastUpTime;
	private mcld_dev mMcldDev;
	private MmqReceiver mMmqReceiver;
	private int mSdReady;
	private String mSsid;
	private Bitmap mThumbnail;
	private Runnable mTicker;
	private String mTokenString;
	boolean mUnsupportCloudstorage;
	private McurisePopupWindow mcurisePopupWindow;
	private String nickName;
	private String resolute;
	int screenOrientation;
	private Handler stepTimeHandler;
	int stepXTest;
	private UbixuanPopupWindow ubxPopupWindow;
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
	/**
	 * Final with no initializer, so every constructor must assign it once; it can be posted or
	 * removed repeatedly but never replaced.
	 */
	final Runnable mRunnableAudioSwitch;
	Handler mAgentPushTalkHandler;
	MediaEngine.Callback mMediaEngineCallback;
	private int mAllTime;
	Handler mAgentNetGetHandler;
	private boolean mEnableVideoTop;
	Handler mSpeedHandler;
	private String mSpv;
	final Runnable mRunnableMenuShow;
	private mcld_cls_wifi mWifiInfo;
	private mcld_ret_play mcld_ret_play_msg;
	private int mChannelIdLocalRecord;
	Handler playFailLayoutshowHandler;
	private Handler mStopSprayHandler;
	private VerticalSeekBar verticalSeekBar;
	/**
	 * Volatile makes a write from one thread visible to reads on other threads, but a compound
	 * update such as ++ or read-then-set is still not atomic.
	 */
	private volatile int volume;
	private volatile boolean isScool;
	private volatile boolean isStop;
	private volatile boolean isRecording;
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
	private boolean isShowRecTip;
	private View.OnTouchListener mOnTouchListenerPushTalk;
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
	private BroadcastReceiver mVoiceChangeReceiver;
	private int s_ratio;
	View.OnClickListener mSettingMainOnClickListener;

}
