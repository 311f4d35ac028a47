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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_stock_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.custom.Constants;
import com.fenletro.cloud.custom.view.VerticalSeekBar;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 视频播放界面
 */
public class McldActivityPlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {

    mcld_agent mAgent_Local;
    /**
     * 设备序列号
     */
    private String mSerialNumber;
    private Boolean isLocalDevOperation;
    private mcld_dev mDev;
    String model;

    private Boolean mStyleOtherBoolean;

    private Boolean mStyleLux;
    private Boolean isTryIt;
    private String nickName;
    private TextView mNickName;
    private View mRelativeLayoutDiagnosisLayout;
    TextView mRelativeLayoutDiagnosisPrompt;
    private ImageView mImageViewDiagnosisClose;
    private View mLayoutVideoTimer;
    private TextView mRecordTimerText;
    View play_fail_layout;
    Button play_fail_btn,play_fail_offline_btn;
    TextView prompt_text;
    TextView play_fail_title;
    private MediaEngine mMediaEngine;
    private int mChannelIdPlay;
    private String mSpv;
    private View mLayoutSharpness;
    private View mLayoutSharpnessSet;
    private View mLayoutVoice;
    private TextView mSharpnessCurrent;
    private TextView mSharpnessText;
    private TextView mSharpnessText2;
    private TextView mSharpnessText3;
    private TextView mSharpnessText4;
    public String mPlayPixel;
    public boolean isDisPlayString;
    private int s_ratio;
    private ImageView full_screen_page;
    int screenOrientation;
    private VerticalSeekBar verticalSeekBar;
    private AudioManager audioManager;
    private volatile int volume;
    private BroadcastReceiver mVoiceChangeReceiver ;
    private Boolean mStyleEbit;
    private Boolean mStyleBosma;
    private Boolean mStyleVimtag;
    private View mCheckBoxSwitcherLayout;
    private Boolean mStyleMipc;

    private static Random random = new Random();

    public static synchronized String createRandomString(int length) {
        if (length > 0) {
            int index = 0;
            char[] temp = new char[length];
            int num = random.nextInt();
            int i;
            // Leftover length%5 characters come first, from the low 6-bit groups of one random
            // int; each full group of five then takes a fresh int. With length 12 that is 2
            // leading characters plus two groups of five, filling exactly 12 slots.
            for (i = 0; i < length%5; i++) {
                // The index is num & 63, so it runs from 0 to 63 and Constants.ch must hold at
                // least 64 entries.
                temp[index++] = Constants.ch[num & 63];
                num >>= 6;
            }
            for (i = 0; i < length/5; i++) {
                num = random.nextInt();
                // Five 6-bit groups use the low 30 bits of each int, so the sign bit never reaches
                // the index.
                for (int j = 0; j < 5; j++) {
                    temp[index++] = Constants.ch[num & 63];
                    num >>= 6;
                }
            }
            return new String(temp, 0, length);
        } else if (length == 0) {
            return "";
        } else {
            // Negative lengths are rejected, while zero returns an empty string without touching
            // the random source.
            throw new IllegalArgumentException();
        }
    }
    public void startTroubleShootResultActivity(int resultFlag) {
        Intent intent = new Intent(activity, McldActivityResultOfTroubleShooting.class);
        intent.putExtra("resultFlag", resultFlag);
        startActivity(intent);
    }
    private Timer mMicVolumeTimer;
    Handler mMicVolumHandler;
    int mVoiceNumCount;
    /**
     * Only the vimtag style polls the microphone level. Each call starts a new Timer with its own
     * reference maximum of 10000.
     */
    public void updateMicVolume() {
        if (mStyleVimtag) {
            mMicVolumeTimer = new Timer();
            mMicVolumeTimer.schedule(new TimerTask() {
                /**
                 * 麦克风音量的参考最大值，超出时随之抬高
                 */
                double maxPro = 10000;
                @Override
                public void run() {
                    MediaEngineEvent mediaEngineEvent = mMediaEngine.channelCtrl(mChannelIdPlay,
                            "mic.volume", "{value:1}");
                    if (mediaEngineEvent != null && mediaEngineEvent.data != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(mediaEngineEvent.data);
                            MLog.i("mic_volume" + jsonObject.optInt("volume"));
                            // optDouble yields NaN when "volume" is absent, so the comparison
                            // above fails and NaN is posted as the ratio.
                            double volume = jsonObject.optDouble("volume");
                            // The reference maximum only ever rises, to 5% above the loudest
                            // reading. With a reading of 20000 it becomes 21000 and that reading
                            // maps to about 0.952, so later ratios stay below 1 until a louder
                            // value arrives.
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
    Handler mVboxStockHandler;
    View.OnTouchListener mOnTouchListenerMenu;
    View.OnClickListener mOnClickListener;
    private String mFirmwareVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //register
        EventBus.getDefault().register(this);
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
        mSerialNumber = intent.getStringExtra("SerialNumber");
        isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation", false);
        isTryIt = intent.getBooleanExtra("isTryIt", false);
        if (isLocalDevOperation) {
            mAgent_Local = mApp.getLocalAgent(mSerialNumber);
        }

        // A firmware version passed in the intent wins, and the device record's version is used
        // only when none was given.
        mFirmwareVersion = intent.getStringExtra("FirmwareVersion");
        s_ratio = intent.getIntExtra("s_ratio", 0);
        screenOrientation = this.getResources().getConfiguration().orientation;
        // The device lookup must follow the isLocalDevOperation read, since local and remote
        // devices live in separate lists.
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
        isDisPlayString = "true".equals(MResource.getStringValueByName(this, "mcs_enable_display_resolution_string", "false"));
        //是不是支持返回字符串过来 并且显示字符串  true:是
        if ("string".equals(AgentUtils.sc_resolution)) {
            isDisPlayString = true;
        }
        // mPlayPixel stays null when no device record is found, which skips the sharpness
        // initialisation further down.
        if (mDev != null) {
            if(!TextUtils.isEmpty(mDev.pixel)){
                mPlayPixel = mDev.pixel;
            }else{
                mPlayPixel = "HD720p";
            }
            //是否需要显示字符串  true:是
            if (isDisPlayString) {
                // When resolution strings are displayed, the device's pixel value is replaced by
                // the localized high-clarity label.
                mPlayPixel = MResource.getStringValueByName(this,"mcs_high_clear");
            }
        }
        MLog.e("mSpv--->", mSpv);
        if (!mStyleVimtag) {
            setContentView(MResource.getLayoutIdByName(this, "activity_play"));
        } else {
            setContentView(MResource.getLayoutIdByName(this, "activity_play_vimtag"));
            mNickName = (TextView) findViewById(MResource.getViewIdByName(this, "txt_devname"));
            // The serial number stands in for the name when the device is missing or has an empty
            // name.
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
            int streamMaxVolume = audioManager.getStreamMaxVolume ( AudioManager.STREAM_MUSIC ) ;
            // The slider spans exactly the music stream's volume steps, so each progress value
            // maps to one system volume level.
            verticalSeekBar.setMax ( streamMaxVolume );
            mVoiceNumCount = streamMaxVolume;
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            verticalSeekBar.setProgress(volume);
            verticalSeekBar.setOnSeekBarChangeListener(this);
            IntentFilter voiceChangeActionFilter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            registerReceiver(mVoiceChangeReceiver , voiceChangeActionFilter ) ;
        }
        prompt_text = (TextView) findViewById(MResource.getViewIdByName(this, "prompt_text"));
        mLayoutVideoTimer = findViewById(MResource.getViewIdByName(this, "video_timer"));
        mRecordTimerText = (TextView) findViewById(MResource.getViewIdByName(this, "txt_video_timer"));
        play_fail_layout = findViewById(MResource.getViewIdByName(this, "play_fail_layout"));
        play_fail_btn = (Button) findViewById(MResource.getViewIdByName(this, "play_fail_btn"));
        play_fail_title = (TextView) findViewById(MResource.getViewIdByName(this, "play_fail_title"));
        // Retry shows the progress dialog, restarts playback and hides the failure panel.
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
        // Cloud stock is requested only when the agent reports f_cld as "1" and this device has
        // cloud storage. The reply goes to mVboxStockHandler, and the request is recorded as the
        // current one.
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
        // This listener refers to mSharpnessText, which is only looked up further down. That works
        // because a click cannot arrive before onCreate has returned.
        mSharpnessCurrent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mcld_sharpness_mode_low = "720p";
                // When the active profile token is "720p", the first option is highlighted and
                // both labels show the current pixel string.
                if ((mApp.GetParam("profile_token")).equals(mcld_sharpness_mode_low)) {
                    mSharpnessText.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(McldActivityPlay.this, mStyleVimtag
                            ? "vimtag" : mStyleEbit ? "theme_color" : "blue")));
                    mSharpnessCurrent.setText(mPlayPixel);
                    mSharpnessText.setText(mPlayPixel);
                }
                // The option panel and the optional switcher are always shown or hidden together.
                // INVISIBLE keeps their layout space.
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
                // The second argument is the option's position, from 1 to 4, passed along with its
                // displayed text.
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
        // Runs last, after every view above has been looked up and wired.
        initView();
    }

}
