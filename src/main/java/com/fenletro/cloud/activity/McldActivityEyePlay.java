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

/**
 * As the SeekBar listener, this activity receives progress and touch-tracking callbacks from any
 * SeekBar that registers it.
 */
public class McldActivityEyePlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {

	// 用于 GL 检查的颜色数据
	public class CheckDate {
		/**
		 * Starts as a one-element array holding 0, not an empty one, so a CheckDate whose rgb was
		 * never replaced still reports length 1. CheckDate is an inner class, so each instance
		 * keeps a reference to the enclosing activity and can only be created through one.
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
	private boolean iFullScreen = false;			//是否是全屏模式
	private View mImageViewSettingMore;
	private TableLayout mCamTableLayout;
	
	private CheckBox mCheckBoxSpeaker;				//喇叭
	private CheckBox mCheckBoxMic;					//麦克风
	private CheckBox mCheckBoxRecord;			//录像
	View.OnClickListener mUbxSettingOnClickListener;
	
	private View mRelativeLayoutAdd;
	private View mImageViewSnapshot;				//拍照的View
	
	private boolean mMicOn = false;
	private boolean mSpeakerOn = false;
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
	private View mLayoutSettingLand;
	private VerticalSeekBar verticalSeekBar;

	private LocalVideoUtils mLocalVideoUtils;
	McldLocalVideo localVideo;
	
	private View mRelativeLayout;
	String model;

	TextView prompt_text;
	private View first_play_eye_tip_layout;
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
	 * Boolean wrapper, not boolean: it is null until assigned, and testing it in an if or with !
	 * before then throws NullPointerException. The same holds for every Boolean field in this
	 * class.
	 */
	private Boolean isFristEnter;
	
	/*******************系统设置相关：待完善*********************/
	private PreviewView mPreviewView;
	private View button_talk_tip_layout;
	private TextView button_talk_tip;
	private MicProgressView progress_talk_tip;
	private View firstTalkHint;

	Button btn_first_talk_close;
	
	/*****************************************************/
	private int mSdReady;

	/*****************************************************/
	private Handler stepTimeHandler;
	
	private boolean mEnableVideoTop = false;
	private mcld_ret_play mcld_ret_play_msg;

	private UbixuanPopupWindow ubxPopupWindow;
	private McurisePopupWindow mcurisePopupWindow;

	private SnapReceiver mSnapReceiver;
	private View.OnTouchListener mOnTouchListenerPushTalk;
	/*****************************************************/

	private Button mButtonPushTalk;
	private FileUtils fileUtils;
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
	 * Static, so one layout reference is shared by every instance of this activity. It stays set
	 * after the activity that assigned it has finished, until another instance overwrites it.
	 */
	static protected FrameLayout mLayout;

	private Boolean isLocalDevOperation;

	private boolean isFirstPlay;

	private int s_ratio;

	private Boolean isFHeye;
	private Boolean isTryIt;

	private Boolean mStyleEbit;
	private Boolean mStyleVimtag;
	private Boolean mStyleMipc;
	private Boolean mStyleAnyLook;
	private Boolean mStyleBosma;
	
	private Boolean mStyleLux;

	int mVoiceNumCount;
	/**
	 * java.util.Timer runs its tasks on its own background thread, not the UI thread. Once
	 * cancelled it cannot be scheduled again and must be replaced with a new Timer.
	 */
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
	private volatile boolean isScool = false;
	private volatile int mVerticalSeekBarProgress;
	private long startTime;
	private long LocalRecordStartTime=0;
	private long LocalRecordEndTime=0;

	private View layout_cld_hint;
	
	private int count = 0;
	/**
	 * Same Timer rule applies: tasks run off the UI thread, and a cancelled timer has to be
	 * recreated before it is used again.
	 */
	private Timer checkTimer;
	private TimerTask checkTimerTask;
	/**
	 * Null until assigned, so readers must check before indexing.
	 */
	public byte[] checkDateAll;
	private int checkNum = 0;

	private String mSpv;
	
	int  stepXTest=0;
	int  stepYTest=0;
	public boolean adjustResult;
	public boolean setStandard;

	public Boolean isChangeSharpness;

	/**
	 * Null until allocated. After allocation its slots are null until each CheckDate is created.
	 */
	public CheckDate checkDateArray[];

	/**
	 * Static and shared by all instances. It starts null, so readers must handle the case where no
	 * instance has assigned it yet.
	 */
	static public Circle mCircle = null;

	public String mPlayPixel;

	public boolean isDisPlayString = false;
	/**
	 * One Random is shared by all instances. java.util.Random may be used from several threads at
	 * once.
	 */
	private static Random random = new Random();

	List<Integer> points;
	/**
	 * Created while the activity is constructed, which Android does on the main thread, so this
	 * handler is bound to the main looper and its posted runnables may touch views.
	 */
	final Handler mHandler = new Handler();

	/**
	 * Blank final: every constructor must assign this exactly once before it returns, or the class
	 * does not compile. The same rule holds for the final Runnables declared without a value
	 * below.
	 */
	private final int QUERY_STATUS_INTERVAL;

	/**
	 * Static counter shared by all instances, and it is not reset when the activity is recreated.
	 */
	public static int mClickTimes;
	static final int mMoveMin = 10;
	private Button audiaoIncButton;
	private Button audioDecButton;
	private mcld_cls_curise_point[] cls_curise_points;
	public GLFrameSurface glSurface;
	private String iPosition;
	mcld_agent mAgent_Local;
	private ImageView mCloseTip;
	private String mDate;
	private String mDuration;
	public GLFrameRenderer mFrameRender;
	private String mImageToken;
	int mLastUpTime;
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
	long talk_start_time;
	double zoneStr;
	double timezone;
	boolean isGetInfo;
	MediaEngine.MecPackBack mecPackBack;
	View.OnClickListener mImageViewSpreadCloseClickListener;
	View.OnClickListener onShowSettingsListener;
	Handler cloudGetHandler;
	Handler mAgentHandlerDevAdd;
	private GestureDetector mGestureDetector;
	Handler mMicVolumHandler;
	private MediaEngine mMediaEngine;
	/**
	 * Same Timer rule: view updates from its tasks must go through a main-thread handler.
	 */
	private Timer mMicVolumeTimer;
	private boolean mPushTalkOn;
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
	Handler mSpeedHandler;
	private String iWifiStat;
	final Runnable mRunnableMenuShow;
	private Boolean mStyleOtherBoolean;
	View.OnClickListener mImageViewSettingMoreClickListener;
	private mcld_cls_wifi mWifiInfo;
	Handler playFailLayoutshowHandler;
	private Handler mStopSprayHandler;
	private volatile boolean isStop;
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
}
