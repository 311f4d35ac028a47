package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.AgentUtils;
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
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.bean.mcld.mcld_ret_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ret_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ret_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_stock_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_upgrade_get;
import com.fenletro.cloud.custom.Constants;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.cloud.custom.view.BatteryView;
import com.fenletro.cloud.custom.view.MicProgressView;
import com.fenletro.cloud.custom.view.popup.McurisePopupWindow;
import com.fenletro.cloud.custom.view.popup.UbixuanPopupWindow;
import com.fenletro.cloud.eyemedia.bean.Circle;
import com.fenletro.cloud.eyemedia.fhlibs.FHSDK;
import com.fenletro.cloud.eyemedia.opengles.GLFrameRenderer;
import com.fenletro.cloud.eyemedia.opengles.GLFrameSurface;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.cloud.utils.NetCheckThread;
import com.fenletro.cloud.utils.SharedPrefsUtil;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.media.MediaEnginePack;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Player screen for fisheye cameras. It drives the MediaEngine play, talk and local-record
 * channels, the FHSDK circle calibration, and the per-device settings popups. Every agent call
 * goes through mAgent_Local when isLocalDevOperation is set, and otherwise through the app agent.
 */
public class McldActivityEyePlay extends McldActivity implements
        SeekBar.OnSeekBarChangeListener {
    public static Circle mCircle = null;
    private static Random random = new Random();
    private long LocalRecordEndTime;
    private long LocalRecordStartTime;
    private TextView button_talk_tip;
    private View button_talk_tip_layout;
    private LinearLayout eyeOptionLayout;
    private ImageView eyeTypeChoose;
    private View firstTalkHint;
    private View first_play_eye_tip_layout;
    public GLFrameSurface glSurface;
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
    private View mImageviewSettingLand;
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
    private View mReLayoutSets;
    private TextView mRecordTimerText;
    private View mRelativeLayout;
    private View mRelativeLayoutAdd;
    private View mRelativeLayoutDiagnosisLayout;
    private View mRelativeLayoutMenu;
    private View mSetContainer;
    private View mSetContainer1;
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
    private Handler stepTimeHandler;
    int stepXTest;
    private String storageDirectory;
    ImageView tip_img;
    private UbixuanPopupWindow ubxPopupWindow;
    final Handler mHandler = new Handler();
    private final int QUERY_STATUS_INTERVAL;
    public boolean adjustResult;
    public boolean setStandard;
    public Boolean isChangeSharpness;
    public String mPlayPixel;
    public boolean isDisPlayString;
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
    private boolean isFirstPlay;
    private int checkNum;
    private int count;
    View.OnClickListener mImageViewSpreadCloseClickListener;
    View.OnClickListener onShowSettingsListener;
    Handler cloudGetHandler;
    Handler mAgentHandlerDevAdd;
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
    private Boolean mStyleVimtag;
    private volatile int volume;

    /**
     * The agent reply handlers are created here, so they deliver on the thread that constructs the
     * activity, which is the main thread. Agent replies and Timer results can therefore touch
     * views through them.
     */
    public McldActivityEyePlay() {
        // 60 * 1000 = 60000 ms between Wi-Fi status polls.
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

        mAgentUbxModeSetHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (checkActivityIsRun()) {
                    dismissProgressDialog();
                }
            }
        };

        mAgentUbxFanSetHandler = new Handler() {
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

        mAgentptzubxHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        mAgentptzHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mcld_ret_ptz_ctrl ret = (mcld_ret_ptz_ctrl) msg.obj;
                if (null == ret.result) {
                    // The Y step is tested before X, so only one direction is reported. Positive Y
                    // is "down" and negative X is "right".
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

        mOnTouchListenerMenu = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                MLog.i("PushTalk touch action:" + e.getAction());
                // Any touch on the menu cancels a pending auto-hide. Returning false lets the view
                // handle the touch as usual.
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

        mecPackBack = new MediaEngine.MecPackBack() {

            @Override
            public void onMecPackBack(MediaEnginePack pack) {
                // Every video pack is copied into renderer slot 14 together with its frame size,
                // which FHSDK then reads.
                GLFrameRenderer.mRgbRes[14].rgb = new byte[pack.data.length];
                GLFrameRenderer.mRgbRes[14].rgb = pack.data;
                GLFrameRenderer.mRgbRes[14].height = pack.type.video.height;
                GLFrameRenderer.mRgbRes[14].width = pack.type.video.width;

                // Circle detection runs on every pack until adjustCircle reports success. After
                // that neither adjustCircle nor setStandardCircle runs again, because nothing here
                // resets adjustResult.
                if (!adjustResult) {
                    adjustResult = FHSDK.adjustCircle(GLFrameRenderer.mRgbRes[14].rgb,
                            GLFrameRenderer.mRgbRes[14].width,
                            GLFrameRenderer.mRgbRes[14].height, 100, mCircle);
                    // mCircle is static and is read right after adjustCircle, so it must be
                    // assigned before the first pack arrives or this line throws.
                    setStandard = FHSDK.setStandardCircle(GLFrameRenderer.hWin, mCircle.x, mCircle.y, mCircle.r);
                }
            }
        };

        isFirstPlay = true;
        checkNum = 0;
        count = 0;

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

        cloudGetHandler = new Handler() {

            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mcld_ret_cloud ret = (mcld_ret_cloud) msg.obj;
                if (ret.result == null) {
                    // The cloud hint appears only when the query succeeded but the device has no
                    // cloud id.
                    if (TextUtils.isEmpty(ret.clid)) {
                        if (layout_cld_hint != null)
                            layout_cld_hint.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        mAgentHandlerDevAdd = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mcld_ret_dev_add ctx = (mcld_ret_dev_add) msg.obj;
                MLog.e("add_result ", ctx.result);
                dismissProgressDialog();
                // On success both device lists are told to refresh and the add bar is hidden. Only
                // "accounts.pass.invalid" produces a message; other errors pass silently.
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

        mVboxStockHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mcld_ret_stock_get ctx = (mcld_ret_stock_get) msg.obj;
                MLog.e("cloud_storage_stock", "mcld_ret_stock_get-->"
                        + ctx.toString());
                // Cloud status is queried only when the stock query succeeded and reports at least
                // one item.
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

        // Second half of the half-duplex switch. The touch handler mutes one direction at once and
        // posts this runnable 600 ms later to open the other one. While the push-talk button is
        // held the mic is unmuted; after release the speaker is unmuted again, but only if the
        // speaker switch is on. If neither holds, nothing is opened.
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
                // Drops any other pending copies of this runnable so that a burst of touches
                // leaves no stale switch queued.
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
                    // The talk channel streams the phone mic to the url returned by the device.
                    mChannelIdPub = mMediaEngine.channelCreate(
                            McldActivityEyePlay.this,
                            "{src:[{url:'mic://',type:'audio'}],dst:[{url:'"
                                    + ctx.url + "'}]}");
                    if (mChannelIdPub <= 0) {
                    }
                    if (mMicOn) {
                        String jsonParams;
                        // Value 1 starts the mic muted for hold-to-talk. "phone" mode starts it
                        // open (0) and turns the speaker on for a two-way call.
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

                        // The stored "is_first_talk" value must be a Boolean, or this cast fails.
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

        mMediaEngineCallback = new MediaEngine.Callback() {
            @Override
            public int onMediaEngineEvent(MediaEngineEvent evt) {
                if (evt.type.equals("close")) {
                    String iChlName = "" + evt.chl.id;
                    if (evt.chl.id == mChannelIdPub) {
                        iChlName = "pub";
                        // mPubStopFlag tells a deliberate stop apart from a dropped talk channel.
                        // Only a drop clears the mic switch here.
                        if (!mPubStopFlag) {
                            MLog.e("callback", "talk break");
                            mCheckBoxMic.setChecked(false);
                            mCheckBoxMic.refreshDrawableState();
                        }
                    } else if (evt.chl.id == mChannelIdPlay) {
                        iChlName = "play";
                        MLog.e("callback", "play break,to replay");
                        showTestToast(false, "play video failed");
                        // When the play channel closes, the failure layout is shown at once and
                        // mFinishRunnable tries a replay 3 seconds later.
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
                            // If several entries share the token "ra0", the last one wins.
                            if (ctx.networks[i].token.equals("ra0")) {
                                eth0n = ctx.networks[i];
                            }
                        }

                        if (eth0n != null) {
                            if (eth0n.wifi != null) {
                                for (mcld_cls_wifi wifi : eth0n.wifi) {
                                    // mIsWifiConnected is only ever set to true here. Once a
                                    // connected entry has been seen, a later reply without one
                                    // keeps the last quality value.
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

                            // The next poll is scheduled only after a successful reply that
                            // contains an "ra0" interface. An error reply, or no such interface,
                            // ends the 60 second polling.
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

        mSpeedHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (!checkActivityIsRun())
                    return;

                if (msg.obj != null) {
                    mPlaySpeedTextView.setText((String) msg.obj);
                    // The PM2.5, battery and UBX controls refresh with every speed tick. The
                    // stored battery value must parse as a float, or parseFloat throws.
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
                // Removing itself also drops any other pending copies of this runnable.
                mHandler.removeCallbacks(mRunnableMenuShow);
            }
        };

        mStyleOtherBoolean = false;

        mImageViewSettingMoreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetContainer.setVisibility(View.GONE);
                mSetContainer1.setVisibility(View.VISIBLE);

                // Opening the second settings panel switches the mic off and tears down push talk.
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
                                    // Codes 0, 1 and 3 replace this screen with the network error
                                    // screen. Code 5 only shows a server toast. Other codes are
                                    // ignored.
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
                            // Four of the styles write the reason into the title. The others write
                            // it onto the button and hide the title. msg.what is -1 for a play
                            // failure, 0 for an offline device and 1 for a network failure.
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

        mAgentCamModeGetHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (checkActivityIsRun()) {
                    dismissProgressDialog();
                    mcld_ret_cam_get ctx = (mcld_ret_cam_get) msg.obj;
                    if (ctx.result == null) {
                        String mode = ctx.day_night;
                        // "auto" and "day" both clear the switch; only "night" sets it. Any other
                        // value leaves the switch unchanged. The result is kept as the last
                        // successful reading.
                        if (mode.equalsIgnoreCase("auto")) {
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

        mOnCurisePopupWindowClickListener = new McurisePopupWindow.OnCurisePopupWindowClickListener() {
            @Override
            public void onPopupWindowItemClick(int keyCode, String type) {
                setCurise(keyCode, type);
            }

            @Override
            public void onGetCuriseClick(List<Integer> addpoints) {
                // The list passed in is emptied before getCuriseinfo fills it.
                addpoints.clear();
                getCuriseinfo(addpoints);
            }
        };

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

        mAgentUbxGetHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (checkActivityIsRun()) {
                    mcld_ret_ubx_get ret = (mcld_ret_ubx_get) msg.obj;
                    // Mode and wind speed are replaced by the app's cached values for this device
                    // before the reply is shown.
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

        mRunnablePushTalk = new Runnable() {
            public void run() {
                pushTalkEnable();
            }
        };

        mUbxSettingOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mImageViewUbxSetting) {
                    displayProgressDialog();
                    // The menu and overlays are hidden so the UBX popup stands alone.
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

        onUbxZMotorSettingsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mButtonUbxUp) {
                    // +1 moves the UBX motor up and -1 moves it down.
                    ptzUbxControl(1);
                } else if (v == mButtonUbxDown) {
                    ptzUbxControl(-1);
                }
            }
        };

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
                                        // A Handler with no handleMessage, so the device's answer
                                        // to the switch is ignored.
                                        ctx_exsw.handler = new Handler();
                                        ctx_exsw.sn = mSerialNumber;
                                        if (isLocalDevOperation) {
                                            mAgent_Local.mIsLocalDev = true;
                                            mAgent_Local.exsw_set(ctx_exsw);
                                        } else {
                                            mApp.mAgent.exsw_set(ctx_exsw);
                                        }
                                        // Spraying is switched off again automatically after 2000
                                        // ms.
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
                // The spray confirmation dialog is drawn at 60% opacity.
                lp.alpha = 0.6f;
                window.setAttributes(lp);
                builderSpray.show();
            }
        };

        mMessageOnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == mMessage) {
                    if (mApp.settings.method != null
                            && mApp.settings.method.equals("pv")) {
                        Intent intent_history;
                        if (mStyleVimtag) {
                            // spv "1" devices use the box history: the list view when sc_hisview
                            // is "v2", the box video screen otherwise. Other devices use the plain
                            // history screen.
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
                                        McldActivityHistory.class);
                            }

                            intent_history
                                    .putExtra("SerialNumber", mSerialNumber)
                                    .putExtra("FirmwareVersion", mFirmwareVersion)
                                    .putExtra("isLocalDevOperation",
                                            isLocalDevOperation);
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
                                    McldActivityHistory.class);
                        }
                        // The loaded device record is preferred over the serial and version passed
                        // in at launch.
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

        mAgentCamSetHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_cam_set ctx = (mcld_ret_cam_set) msg.obj;

                // In the AnyLook style the day/night mode is read back after every set, so the
                // switch reflects what the device actually applied. The toast runs for every
                // result, including success.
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

        mRunnableQueryDeviceWifiStatus = new Runnable() {

            @Override
            public void run() {
                // After mIsStop is set, a queued poll does nothing and does not reschedule itself.
                if (!mIsStop) {
                    mcld_ctx_net_get ctx = new mcld_ctx_net_get();
                    ctx.sn = mSerialNumber;
                    ctx.handler = mAgentNetGetHandler;
                    // Each poll asks the device to rescan with force_scan, so the reported quality
                    // is fresh.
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

        mAgentRefreshHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismissProgressDialog();
                // The cloud device list is cleared before the result is checked, so it stays empty
                // after a failed refresh. The local list is appended to without being cleared.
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
                                    // Firmware version and spv are copied from the device only
                                    // when no firmware version was passed in.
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
                        // The popup is built once and refilled with initData on later replies.
                        // Activity state is checked again right before showing it.
                        if (mcurisePopupWindow == null) {
                            mcurisePopupWindow = new McurisePopupWindow(McldActivityEyePlay.this,
                                    ctx, mSerialNumber, isLocalDevOperation,
                                    mFirmwareVersion, "McldActivityEyePlay");
                            mcurisePopupWindow.setBackgroundDrawable(null);
                            mcurisePopupWindow.setOnCamSettingsClickListener(mOnCamSettingsClickListener);
                            mcurisePopupWindow.setOnCurisePopupWindowClickListener(mOnCurisePopupWindowClickListener);
                        } else {
                            mcurisePopupWindow.initData(ctx);
                        }
                        if (checkActivityIsRun()) {
                            mcurisePopupWindow.showAtLocation(mRelativeLayout, Gravity.CENTER, 0, 0);
                            mcurisePopupWindow.mShowing = true;
                        }
                        resolute = ctx.resolute;
                    } else {
                        // In the Vimtag style outside troubleshooting, err.timeout opens the
                        // diagnosis panel only when AgentUtils.f_log is set, and err.network
                        // always opens it and marks isNetError. Both return before the toast.
                        // isNetError later chooses which screen the panel opens.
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

        mAgentCamResetHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (checkActivityIsRun()) {
                    dismissProgressDialog();
                    mcld_ret_cam_set ctx = (mcld_ret_cam_set) msg.obj;
                    // After a successful reset the settings are read again through
                    // mAgentCamGetHandler, which refreshes and reopens the popup.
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

        mAgentSystemGetHandler = new Handler() {
            public void handleMessage(Message msg) {
                // isShow is cleared before the activity check, so a reply that arrives after the
                // activity has closed still resets it.
                mApp.isShow = false;
                if (!checkActivityIsRun())
                    return;

                mcld_ret_upgrade_get ctx = (mcld_ret_upgrade_get) msg.obj;

                if (ctx.result == null) {
                    String currentVersion = ctx.ver_current;
                    String validVersion = ctx.ver_valid;
                    String prj_ext = ctx.prj_ext;
                    String hw_ext = ctx.hw_ext;

                    // An upgrade is offered when both version strings are present and differ
                    // (ignoring case), or when hw_ext is present and differs from prj_ext.
                    if ((!TextUtils.isEmpty(currentVersion)
                            && !TextUtils.isEmpty(validVersion) && !currentVersion
                            .equalsIgnoreCase(validVersion))
                            || (!TextUtils.isEmpty(hw_ext) && !hw_ext
                            .equalsIgnoreCase(prj_ext))) {
                        mApp.isShow = true;
                        if (!mStyleLux) {
                            mImageViewRed.setVisibility(View.VISIBLE);
                        }
                        // "Do not remind" is stored per device under "<sn>ipc_upgrade". It must be
                        // a Boolean, and it defaults to false.
                        Boolean isMinde = (Boolean) SharedPrefsUtil.getParam(
                                activity, mSerialNumber + "ipc_upgrade", false);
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
                                            SharedPrefsUtil.setParam(activity,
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
                                            getTimeZone();
                                        }
                                    });
                        }

                    } else {
                        mApp.isShow = false;
                    }
                }
                // The time zone check runs here only when no upgrade dialog was shown. Otherwise
                // it runs from the dialog's negative button. The positive button opens the system
                // screen without it. isShowIpcUpgrade is never cleared here.
                if (!isShowIpcUpgrade) {
                    getTimeZone();
                }
            }
        };

        video_height = 720L;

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

        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeCallbacks(mRunnableMenuHide);

                if (v == mButtonBack) {
                    // The local server preference is cleared before leaving the player.
                    SharedPrefsUtils.setParam(mApp, "server_local", "");
                    finish();
                } else if (v == mImageViewSnapshot) {
                    getSnapshot();
                } else if (v == mImageViewWifiStatus) {
                    startActivity(createIntent(McldActivityNetworkTab.class)
                            .putExtra("interface", "wifi"));
                } else if (v == mRelativeLayoutDiagnosisLayout) {
                    if (!mApp.isTroubleShoot) {
                        // The panel leads to the network error screen after an err.network
                        // failure, and to troubleshooting otherwise.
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
                                        // -1 is the result flag passed when the user leaves
                                        // detailed diagnosis from here.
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
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Enabled for a positive what, which the speed timer sends as 1 once frames are
                // flowing. Disabled otherwise.
                mCheckBoxRecord.setEnabled(msg.what > 0);
            }
        };

        isFristEnter = true;

        mAgentPlayHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_play ctx = (mcld_ret_play) msg.obj;
                mcld_ret_play_msg = ctx;
                if (ctx.result == null) {
                    if (!mApp.isTroubleShoot && mStyleVimtag) {
                        mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
                    }
                    // Order matters here. The previous video is stopped, and the eye renderer is
                    // torn down only on later plays because the first play has nothing to release.
                    // All engine channels are destroyed, the renderer is set up, and the pack
                    // callback is registered before create, so the first frames already reach it.
                    stopVideo();
                    if (isFirstPlay) {
                        isFirstPlay = false;
                    } else {
                        stopEyePlay();
                    }
                    mMediaEngine.destroyAllChannel();
                    initEyePlay();
                    mMediaEngine.addMecPackBack(mecPackBack);
                    int iRet = mMediaEngine
                            .create("{key:'"
                                    + getString(MResource.getStringIdByName(
                                    McldActivityEyePlay.this, "mcs_mme_key"))
                                    + "',canvas:{type:'yuv/420p',fheye:true,"
                                    + "vertical_reverse:1,"
                                    + "padding:{align:8}"
                                    + "}}", iPosition);
                    // A zero return from create means the engine refused the key. No channel is
                    // created and the progress dialog stays up.
                    if (iRet == 0) {
                        Toast.makeText(
                                McldActivityEyePlay.this,
                                ErrorCode.getErrorInfo(McldActivityEyePlay.this,
                                        "play invalid licence key"),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    MLog.e("CREATE ENGINE-->", mApp.GetParam("fps").toString());
                    // The jitter buffer maximum comes from the "butter_time" setting. The speaker
                    // starts muted ("1") unless the stored "speaker" flag is true. The "speaker"
                    // parameter must hold a Boolean or the cast throws.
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
                    if (mChannelIdPlay <= 0) {
                        dismissProgressDialog();
                        MLog.e("play video failed", "play_json:" + play_json);
                        showTestToast(false, "play video failed");
                        playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler.obtainMessage(-1));
                    } else {
                        showTestToast(true, "play video successful");
                        mPlayStopFlag = false;
                        if (mPlaySpeedTimer != null) {
                            mPlaySpeedTimer.cancel();
                            mPlaySpeedTimer.purge();
                            mPlaySpeedTimer = null;
                        }
                        dismissProgressDialog();
                        // play speed timer
                        mPlaySpeedTimer = new Timer();
                        // This runs on the Timer's own thread, not the UI thread. UI changes
                        // therefore go through mSpeedHandler and checkBoxRecordHandler, which were
                        // created on the thread that built the activity. The first run is 20 ms
                        // after scheduling and later runs follow every 1000 ms.
                        mPlaySpeedTimer.schedule(new TimerTask() {
                            long mTotalBytes = 0;
                            Message msg = null;
                            int playCount = 0;

                            @Override
                            public void run() {
                                // mFinishRunnable sets mChannelIdPlay to 0 after destroying the
                                // channel, and the task then cancels itself here instead of
                                // querying a dead channel.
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
                                        // video_height is kept in the field because the snapshot
                                        // screen receives it later. It stays at 720 until the
                                        // first query succeeds, and becomes 0 if the key is
                                        // missing.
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
                                        // When total_bytes falls below the last value, this tick
                                        // reports nothing and mTotalBytes keeps the old, higher
                                        // value.
                                        if (total_bytes >= mTotalBytes) {
                                            // The task runs once a second, so the byte delta is
                                            // the rate per second and /1024 turns it into
                                            // kilobytes. For example, 300000 then 402400 gives
                                            // 102400 / 1024 = 100, shown as "100KB", or "100kB"
                                            // while p2ping is set. Integer division turns a delta
                                            // below 1024 into 0.
                                            long bitrate = (total_bytes - mTotalBytes) / 1024;
                                            msg = mSpeedHandler.obtainMessage();
                                            msg.obj = (is_buffering > 0 ? "("
                                                    + buffer_percent + "%)" : "")
                                                    + bitrate + unit;
                                            // The record checkbox is enabled only once data is
                                            // flowing and the stream reports a non-zero frame
                                            // size, so recording cannot start before the first
                                            // decoded frame.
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

                                            // With one tick per second, 60 consecutive ticks that
                                            // each gained under 1536 bytes is about one minute of
                                            // stall. playCount is not reset here, so every further
                                            // stalled tick reports the failure again.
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

                        // System info is requested once per activity instance, 5 seconds after the
                        // first successful play, and never for local devices.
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
                    // A wrong device password forces a device list refresh and closes the player
                    // once the alert is dismissed, instead of showing the failure layout.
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
                        if ("accounts.user.offline".equals(ctx.result)) {
                            playFailLayoutshowHandler.sendMessage(playFailLayoutshowHandler.obtainMessage(0));
                        } else if ("err.network".equals(ctx.result)) {
                            // Returns before the diagnosis branch below, so when the play request
                            // fails with err.network the diagnosis panel is not shown.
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

        runnable = new Runnable() {
            @Override
            public void run() {
                playVideo();
            }
        };

        mFinishRunnable = new Runnable() {
            @Override
            public void run() {
                // The play channel is destroyed and its id cleared first. That id going to 0 is
                // what stops the speed timer, and push talk is shut down along with it.
                if (mMediaEngine != null) {
                    mMediaEngine.channelDestroy(mChannelIdPlay);
                    mChannelIdPlay = 0;
                    pushTalkDisable();
                }
                // replay only when the device is still online
                if (isLocalDevOperation) {
                    for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
                        if (TextUtils.equals(mSerialNumber, mApp.mLocalDevList.get(i).sn)) {
                            mcld_dev dev = mApp.mLocalDevList.get(i);
                            // A replay needs an exact serial match whose status is "online". Any
                            // other status, or no match at all, leaves playback stopped. status
                            // must not be null here.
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
                // The backup takes the requested day/night mode before the device answers, and
                // keeps it even if the set fails.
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
                        // Only a pending isGetInfo request restarts playback with the new pixel
                        // setting. A plain info reply only updates the time zone.
                        if (McldActivityEyePlay.this.isGetInfo) {
                            // The pixel value is stored per device under the key "<sn>_pixel", and
                            // it is stored even when empty. When empty, the player falls back to
                            // "HD720p".
                            SharedPrefsUtils.setParam(McldActivityEyePlay.this.mApp, ret.sn + "_pixel",
                                    ret.pixel);
                            if (!TextUtils.isEmpty(ret.pixel)) {
                                McldActivityEyePlay.this.mPlayPixel = ret.pixel;
                            } else {
                                McldActivityEyePlay.this.mPlayPixel = "HD720p";
                            }
                            // isDisPlayString overrides the device value with the localized
                            // high-clear label.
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
                        // useDaylightTime reports whether the zone has daylight saving rules at
                        // all, not whether they apply today, so the extra hour is added all year.
                        // UTC+8 without DST gives 8.0. A +1 zone with DST gives 2.0 even in
                        // winter.
                        if (zone.useDaylightTime()) {
                            McldActivityEyePlay.this.zoneStr += 1.0;
                        }
                        McldActivityEyePlay.this.checkTimeZone();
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
                                        if (mCheckBoxMic.isChecked()) {
                                            button_talk_tip_layout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                // The menu stays hidden while the camera or UBX settings popup is
                                // showing.
                                if (!(mcurisePopupWindow != null && mcurisePopupWindow.isShowing()
                                        || ubxPopupWindow != null && ubxPopupWindow.isShowing())) {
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
                        // A gesture counts as a move only when both axes pass 10 px. A drag of 50
                        // px sideways and 5 px down is still treated as a tap and toggles the
                        // menu.
                        if (Math.abs(event.getRawX() - mStartX) > 10.0f
                                && Math.abs(event.getRawY() - mStartY) > 10.0f) {
                            mIsMove = true;
                        }
                        break;
                    default:
                        break;
                }
                // Every event is passed on to the GL surface for its own gestures. Returning true
                // keeps the rest of the gesture arriving here.
                glSurface.onTouchView(v, event);
                return true;
            }
        };

        mSettingOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mImageviewSetting || v == mImageviewSettingLand) {
                    refreshFrontSetting();
                }
            }
        };

        isShowRecTip = false;

        mOnTouchListenerPushTalk = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {

                MLog.i("PushTalk touch action:" + e.getAction());

                // ACTION_DOWN is acted on only when model is "talk", but ACTION_UP is handled for
                // every model. In "phone" mode a release therefore still mutes the mic and clears
                // the checkbox.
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
                        mButtonPushTalk.setBackgroundColor(0x60000000);
                    }
                    // Value 1 means muted. The play channel's speaker is silenced before talking
                    // so the phone does not play back the camera audio while the mic is open. The
                    // mic itself is opened by mRunnableAudioSwitch 600 ms later.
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

                    // The mic is muted immediately on release, while the speaker waits for the
                    // delayed switch, so both directions are never open together.
                    String jsonParams = "{value:" + 1 + "}";
                    mMediaEngine.channelCtrl(mChannelIdPub, "mic.mute", jsonParams);
                    long lasting_time = System.currentTimeMillis()
                            - talk_start_time;
                    // A press of 500 ms or less counts as a tap, not a talk, and turns the mic
                    // switch off.
                    if (lasting_time <= 500) {
                        mCheckBoxMic.setChecked(false);
                    }
                    mMediaEngine.channelCtrl(mChannelIdPlay, "mic.volume",
                            "{value:0}");
                    if (mMicVolumeTimer != null)
                        mMicVolumeTimer.cancel();

                } else {
                    // MOVE, CANCEL and other actions are consumed without scheduling an audio
                    // switch, so only press and release change the mute state.
                    return true;
                }

                // Shared by press and release. The 600 ms gap gives the previous direction time to
                // go quiet before the other one opens.
                mHandler.postDelayed(mRunnableAudioSwitch, 600);
                return true;
            }
        };

        mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            // One record context is shared by every change event; sn and handler are overwritten
            // on each call.
            mcld_ctx_record ctx = new mcld_ctx_record();

            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                mHandler.removeCallbacks(mRunnableMenuHide);

                ctx.sn = mSerialNumber;
                ctx.handler = mAgentRecordHandler;
                if (v == mCheckBoxSpeaker) {
                    mSpeakerOn = isChecked;
                    mApp.SetParam("speaker", mSpeakerOn);
                    // Value 0 means unmuted. The choice is also saved as the "speaker" parameter,
                    // which later play and record channels read.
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
                        // A delay of 0 still defers pushTalkEnable until after the current event
                        // has been handled on the main queue.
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
                    if (!isShowRecTip && !mStyleVimtag) {
                        mDownloadTipLayout.setVisibility(View.VISIBLE);
                        isShowRecTip = true;
                    }
                    if (isChecked) {

                        isRecording = true;

                        mLayoutVideoTimer.setVisibility(View.VISIBLE);
                        mRecordTimerText.setText("00:00:00");
                        stepTimeHandler = new Handler();
                        startTime = System.currentTimeMillis();
                        mTicker = new Runnable() {

                            public void run() {
                                String content = showTimeCount(System
                                        .currentTimeMillis()
                                        - startTime);

                                mRecordTimerText.setText(content);
                                long now = SystemClock.uptimeMillis();
                                // Aligns the next tick to the next whole second of uptime. For
                                // example, now = 12345 gives next = 13000, and now = 12000 gives
                                // 13000. The displayed elapsed time itself comes from the wall
                                // clock.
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
                        // Without a play result there is no source url, so no record channel is
                        // created. The timer and recording flag set above stay active in that
                        // case.
                        if (mcld_ret_play_msg == null) {
                            return;
                        }
                        localVideo = new McldLocalVideo();
                        // The file name joins the token prefix and a random token. For example,
                        // storageDirectory "/x" gives "/x/LocalVideop2_" followed by 12 random
                        // characters and ".mp4".
                        mImageToken = "p2_" + createRandomString(12);
                        mTokenString = "LocalVideo";
                        localVideo.nickName = nickName;
                        localVideo.serialNumber = mSerialNumber;
                        localVideo.picAddress = mImageToken;
                        localVideo.videoAddress = mTokenString;
                        localDirectPath = storageDirectory + File.separator
                                + mTokenString + mImageToken + ".mp4";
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
                        // An existing record channel is destroyed first, so at most one recording
                        // is written at a time.
                        if (mChannelIdLocalRecord > 0) {
                            mMediaEngine.channelDestroy(mChannelIdLocalRecord);
                        }
                        LocalRecordStartTime = System.currentTimeMillis();
                        // date is stored in whole seconds, while duration (set when recording
                        // stops) is stored in milliseconds.
                        localVideo.date = String.valueOf(LocalRecordStartTime / 1000);
                        mChannelIdLocalRecord = mMediaEngine.channelCreate(
                                McldActivityEyePlay.this, jsonParams);
                        mRecordOn = isChecked;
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
                // This is checked with a separate if, not an else-if, so the switcher is tested
                // even after one of the branches above has run.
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

        mVoiceChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                    if (!isScool) {
                        // The system volume for the changed stream is mirrored on the seek bar,
                        // except while isScool is set.
                        int index = intent.getIntExtra(
                                "android.media.EXTRA_VOLUME_STREAM_VALUE", 0);
                        verticalSeekBar.setProgress(index);
                    }
                }
            }
        };

        s_ratio = 0;

        mSettingMainOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mSettings_main) {
                    if (mApp.settings.method != null
                            && mApp.settings.method.equals("pv")) {
                        // && binds tighter than ||. The native settings screen opens when sc_web
                        // is non-empty and contains neither "setting" nor "all", or when the
                        // stored web version code is not "2". Otherwise the web settings page
                        // opens.
                        if (!TextUtils.isEmpty(AgentUtils.sc_web) && !AgentUtils.sc_web.contains("setting")
                                && !AgentUtils.sc_web.contains("all")
                                || !"2".equals(SharedPrefsUtils.getParam(getApplication(), "web_version_code"))) {
                            Intent intents = new Intent(McldActivityEyePlay.this, McldActivityManage.class);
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
                            // "list" and "listgrid" map to set_main_page, and "grid" and
                            // "gridlist" map to set_new_main_page. Any other value leaves html_url
                            // empty.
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
                            Intent intents = new Intent(McldActivityEyePlay.this, McldActivityManage.class);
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

    /**
     * Builds a random string from Constants.ch, taking 6 bits per character (num & 0x3F, index
     * 0..63), so Constants.ch needs at least 64 entries. One int gives at most 5 characters (30 of
     * its 32 bits). A length of 0 returns an empty string and a negative length throws
     * IllegalArgumentException. The method is synchronized on the class, so concurrent callers
     * take turns on the shared Random.
     */
    public static synchronized String createRandomString(int length) {
        if (length > 0) {
            int index = 0;
            char[] temp = new char[length];
            int num = random.nextInt();
            // The first int covers the remainder and each later int covers a full group of 5. For
            // length 12 this gives 12 % 5 = 2 characters from the first int, then 12 / 5 = 2
            // groups of 5, so index ends at exactly 12.
            for (int i = 0; i < length % 5; i++) {
                temp[index++] = Constants.ch[num & 0x3F];
                // The shift is arithmetic, so a negative num keeps its sign bits. The 0x3F mask
                // still keeps every index in 0..63.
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

    public void startTroubleShootResultActivity(int resultFlag) {
        Intent intent = new Intent(activity,
                McldActivityResultOfTroubleShooting.class);
        intent.putExtra("resultFlag", resultFlag);
        startActivity(intent);
    }

    /**
     * Polls the mic level every 50 ms, starting 620 ms after the call. That is just after the 600
     * ms audio switch has opened the mic. It runs only in the Vimtag style. Each call creates a
     * new Timer; the release handler cancels whichever one mMicVolumeTimer holds at that time.
     */
    public void updateMicVolume() {
        if (mStyleVimtag) {
            mMicVolumeTimer = new Timer();
            mMicVolumeTimer.schedule(new TimerTask() {

                double maxPro = 10000;

                @Override
                public void run() {
                    String jsonParams;
                    MediaEngineEvent evt;
                    jsonParams = "{value:" + 1 + "}";
                    evt = mMediaEngine.channelCtrl(mChannelIdPlay, "mic.volume",
                            jsonParams);
                    if (null != evt && null != evt.data) {
                        try {
                            JSONObject o = new JSONObject(evt.data);
                            MLog.i("mic_volume" + o.optInt("volume"));
                            // optDouble returns NaN when "volume" is absent, and NaN is then
                            // passed on as the progress value.
                            double volume = o.optDouble("volume");

                            // The scale starts at 10000 and grows to 5% above any larger reading.
                            // A volume of 5000 gives 0.5. A volume of 20000 lifts maxPro to 21000
                            // and gives about 0.952, so the bar never reaches full once the scale
                            // has grown.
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
}
