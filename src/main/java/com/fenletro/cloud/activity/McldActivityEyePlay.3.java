package com.fenletro.cloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_stock_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.custom.view.VerticalSeekBar;
import com.fenletro.cloud.eyemedia.bean.Circle;
import com.fenletro.cloud.eyemedia.fhlibs.FHSDK;
import com.fenletro.cloud.eyemedia.opengles.GLFrameRenderer;
import com.fenletro.cloud.eyemedia.opengles.GLFrameSurface;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import java.util.Timer;
import java.util.TimerTask;
import org.simple.eventbus.EventBus;

public class McldActivityEyePlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {
    mcld_agent mAgent_Local;

    private Timer checkTimer;
    private TimerTask checkTimerTask;

    private mcld_dev mDev;
    private TextView mNickName;
    private String nickName;
    private String mSerialNumber;
    private Boolean isLocalDevOperation;
    private String mFirmwareVersion;
    private ImageView full_screen_page;

    /**
     * This is static and created only when null, so one Circle is shared by every instance of this
     * screen and is kept after it closes.
     */
    public static Circle mCircle = null;
    public CheckDate[] checkDateArray;
    private int checkNum;

    public GLFrameSurface glSurface;
    public GLFrameRenderer mFrameRender;


    private int s_ratio;

    private Boolean isFHeye;
    /**
     * This is static and reassigned to the current layout on each onCreate.
     */
    protected static FrameLayout mLayout;
    private View mLayoutVoice;
    private View mRelativeLayoutDiagnosisLayout;
    private ImageView mImageViewDiagnosisClose;
    private LinearLayout eyeOptionLayout;
    private ImageView eyeTypeChoose;
    private ImageView eyeTypeFour;
    private ImageView eyeTypeOne;
    private ImageView eyeTypeAdjust;
    private ImageView eyeTypeTop;
    private ImageView eyeTypeWall;
    private ImageView eyeTypeCyomder;
    private ImageView eyeTypeMix;
    private TextView mRecordTimerText;
    int screenOrientation;

    Handler mVboxStockHandler;
    private Boolean mStyleVimtag;
    private Boolean mStyleEbit;
    private Boolean mStyleBosma;
    private Boolean mStyleMipc;
    private Boolean mStyleLux;
    private Boolean mStyleOtherBoolean;
    private Boolean isTryIt;

    TextView mRelativeLayoutDiagnosisPrompt;
    View play_fail_layout;
    Button play_fail_btn;
    Button play_fail_offline_btn;
    TextView play_fail_title;
    TextView prompt_text;
    private View mLayoutVideoTimer;
    String model;
    public boolean isDisPlayString;
    public String mPlayPixel;

    private TextView mSharpnessText;
    private TextView mSharpnessText2;
    private TextView mSharpnessText3;
    private TextView mSharpnessText4;
    private View mLayoutSharpness;

    private View mLayoutSharpnessSet;

    private TextView mSharpnessCurrent;
    int mVoiceNumCount;

    private VerticalSeekBar verticalSeekBar;// 音量调节.
    private volatile int volume;
    private String mSpv;
    private AudioManager audioManager;
    private CheckBox mCheckBoxSwitcher;
    View.OnTouchListener mOnTouchListenerMenu;
    View.OnClickListener mOnClickListener;
    public View.OnTouchListener mOnTouchListenerLayout;
    private BroadcastReceiver mVoiceChangeReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is kept on for as long as this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().register(this);

        if (MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true")) {
            mStyleVimtag = true;

        }
        // These two flags are always assigned either true or false.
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
        model = (String) SharedPrefsUtils.getParam(this, "talk_model");
        Intent intent = getIntent();
        mSerialNumber = intent.getStringExtra("SerialNumber");
        isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation", false);
        isTryIt = intent.getBooleanExtra("isTryIt", false);
        isFHeye = intent.getBooleanExtra("isFHeye", false);
        // A local agent is fetched only for devices reached over the local network.
        if (isLocalDevOperation) {
            mAgent_Local = mApp.getLocalAgent(mSerialNumber);
        }
        // A firmware version passed in the intent takes priority; the device's own ver is used
        // only when the extra is absent.
        mFirmwareVersion = intent.getStringExtra("FirmwareVersion");
        s_ratio = intent.getIntExtra("s_ratio", 0);
        screenOrientation = getResources().getConfiguration().orientation;

        // The device list is chosen by isLocalDevOperation, and the first entry with a matching
        // serial wins. If nothing matches, mDev stays null and nickName, mSpv and mPlayPixel are
        // left unset.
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
        // The resolution is shown as a string when either the resource flag is "true" or
        // AgentUtils.sc_resolution equals "string", ignoring case.
        isDisPlayString = "true".equals(MResource.getStringValueByName(this, "mcs_enable_display_resolution_string", "false"));
        if ("string".equalsIgnoreCase(AgentUtils.sc_resolution)) {
            isDisPlayString = true;
        }
        // The play pixel is the device's pixel, or "HD720p" when that is empty. In string display
        // mode, it is replaced by the mcs_high_clear resource text.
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
        // Only the vimtag layout has the name label, the diagnosis panel and the volume bar, so
        // those fields are set only in this branch.
        if (!mStyleVimtag) {
            setContentView(MResource.getLayoutIdByName(this, "activity_eye_play"));
        } else {
            setContentView(MResource.getLayoutIdByName(this, "activity_eye_play_vimtag"));
            mNickName = (TextView) findViewById(MResource.getViewIdByName(this, "txt_devname"));
            // The serial number is shown instead of the name when no device matched or its name is
            // null or empty.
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
            verticalSeekBar = (VerticalSeekBar) this.findViewById(MResource.getViewIdByName(this, "verticalSeekBar"));
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            // The volume bar's range is 0 to the music stream's maximum. Its starting position is
            // the current system volume, so the bar opens at the system level.
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            verticalSeekBar.setMax(maxVolume);
            mVoiceNumCount = maxVolume;

            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            verticalSeekBar.setProgress(volume);
            verticalSeekBar.setOnSeekBarChangeListener(this);

            // This listens for system volume changes made outside the seek bar.
            IntentFilter voiceChangeActionFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            registerReceiver(mVoiceChangeReceiver, voiceChangeActionFilter);

        }
        prompt_text = (TextView) findViewById(MResource.getViewIdByName(this, "prompt_text"));
        mLayoutVideoTimer = findViewById(MResource.getViewIdByName(this, "video_timer"));
        mRecordTimerText = (TextView) findViewById(MResource.getViewIdByName(this, "txt_video_timer"));
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // The surface is created in code and added to the layout. The client version is set before
        // setRenderer, which is the order GLSurfaceView requires.
        glSurface = new GLFrameSurface(this);
        glSurface.setEGLContextClientVersion(2);
        mFrameRender = new GLFrameRenderer(getApplicationContext(), glSurface, dm);
        glSurface.setRenderer(mFrameRender);
        // GLFrameRenderer keeps its mode fields in statics that outlive a previous screen, so the
        // eye mode is reset here for each new activity.
        GLFrameRenderer.eyeMode = 0;
        mLayout = (FrameLayout) findViewById(MResource.getViewIdByName(this, "layout_fheye_play"));
        mLayout.addView(glSurface);
        glSurface.setOnTouchListener(mOnTouchListenerLayout);
        // checkDateArray must be filled before the timer task below reads it; the task first
        // indexes it 25 s after scheduling.
        initCheckDateArray(this);
        if (mCircle == null) {
            mCircle = new Circle();
        }
        // Every 25 s, starting 25 s after creation, this runs on the Timer's own thread rather
        // than the UI thread. It checks the current renderer buffer against one entry of
        // checkDateArray. checkNum cycles 0, 1, 2, so the array needs at least three entries. For
        // example, checks run at 25 s, 50 s and 75 s; after the 75 s check, checkNum reaches 3,
        // reCreate is set and the index wraps to 0, so reCreate is set once every 75 s.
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

        // This toggles the mode panel. Outside the vimtag style, it also swaps the chooser's own
        // icon to match.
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

        // Every mode button follows the same order. It clears the other icons, leaves mix mode,
        // sets imaging type 0, zeroes eyeMode, both angles and the offset, and sets depth to the
        // window's maximum Z depth. Only then does it set the mode-specific displayMode, highlight
        // its own icon, update the chooser icon and hide the panel.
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
                // eyeMode 2 is set after the common reset to 0. It is what tells the four-view
                // apart from the top view, because both use displayMode 0.
                GLFrameRenderer.eyeMode = 2;
                // The four views face headings a quarter turn apart: 0, 90, 180 and 270 degrees.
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

        // Mix mode sets bMixMode both before and after the common reset and also sets isChooseMix.
        // It leaves displayMode unchanged, so the previously chosen displayMode stays in effect.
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
        // Retrying shows the progress dialog before restarting playback and then hides the failure
        // panel.
        play_fail_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayProgressDialog();
                playVideo();
                play_fail_layout.setVisibility(View.GONE);
            }
        });
        // The offline-help button is looked up and wired only for these styles. In every other
        // style, play_fail_offline_btn stays null.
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

        // The cloud-storage stock query is sent only when f_cld is "1" and the device has cloud
        // storage. The reply goes to mVboxStockHandler, and the request is recorded as the current
        // one with its id.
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
        if (mStyleVimtag) {
            full_screen_page = (ImageView) findViewById(MResource.getViewIdByName(this, "full_screen_page"));
            full_screen_page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button switches to sensor landscape from portrait and to sensor portrait
                    // otherwise. Its icon then shows the action that switches back.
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
        // When profile_token is "720p", the first option and the current label are reset to
        // mPlayPixel. The first option is tinted with the style colour: vimtag, theme_color for
        // ebit, otherwise blue. The click then toggles the option panel, together with the
        // switcher checkbox when that checkbox exists.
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
        // These views are looked up after the sharpness-current listener above is attached. That
        // listener reads mSharpnessText only when clicked, so the later lookup is still in time.
        mSharpnessText = (TextView) findViewById(MResource.getViewIdByName(this, "txt_sharpness"));
        mSharpnessText2 = (TextView) findViewById(MResource.getViewIdByName(this, "txt_sharpness2"));
        mSharpnessText3 = (TextView) findViewById(MResource.getViewIdByName(this, "txt_sharpness3"));
        mSharpnessText4 = (TextView) findViewById(MResource.getViewIdByName(this, "txt_sharpness4"));
        // The sharpness labels are initialised only when a play pixel is known. It stays null when
        // no device matched the serial.
        if (mPlayPixel != null && !"".equals(mPlayPixel)) {
            mInitSharpnessTextView();
        }
        // Each option passes its own label and its 1-based position, 1 to 4, to updateTextView.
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
        // initView runs last, after every view above has been found.
        initView();
    }

}
