package com.fenletro.cloud.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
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

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_get;
import com.fenletro.cloud.broadcast.MmqReceiver;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.BatteryView;
import com.fenletro.cloud.custom.view.MicProgressView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.media.MediaEngine;
import com.fenletro.util.MResource;
import java.util.Timer;

/**
 * Live view screen for one device, chosen by mSerialNumber. The style flags (mStyleVimtag,
 * mStyleLux and others) decide which layout variant's views are looked up and wired, so many view
 * fields stay null under some styles.
 */
public class McldActivityPlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Handler used to post the delayed menu-show runnable from initView.
     */
    final Handler mHandler = new Handler();
    private int mQuality;
    private boolean iFullScreen;
    private String iPosition;
    private String mFirmwareVersion;
    private MediaEngine mMediaEngine;
    private mcld_dev mDev;
    Button btn_first_talk_close;
    private View layout_cld;
    private View layout_cld_hint;
    private RelativeLayout layout_cloudstorage_try;
    private boolean mSpeakerOn;
    private View mImageviewSetting;
    private View mImageviewCld;
    private View mProgressBarSnopShot;
    private CheckBox mCheckBoxSpeaker, mCheckBoxMic, mCheckBoxRecord;
    private CheckBox mCheckBoxSwitcher;
    private View mCheckBoxSwitcherLayout;
    private CheckBox mCheckBoxSwitherAnylook;
    private ImageView mImageViewWifiStatus;
    private ImageView mImageWifiQuality;
    private TableLayout mCamTableLayout;
    private ImageView mImageViewUbxSetting;
    private Button mButtonUbxUp,mButtonUbxDown;
    private IntentFilter mIntentFilter;
    private ImageView mImageViewRecordStatus;

    private String resolute;
    private TextView mPlaySpeedTextView;
    private Timer mPlaySpeedTimer;

    private RelativeLayout mDownloadTipLayout;
    private ImageView mShopCarImageView;

    private Button mButtonPushTalk;
    private View button_talk_tip_layout;
    private TextView button_talk_tip;
    private MicProgressView progress_talk_tip;
    private View micphone_progress;
    private View firstTalkHint;
    private View frist_play_tip_layout;
    private View frist_play_tip_btn;
    private View mRelativeLayoutAdd;
    private View mPlaysurface;
    private Boolean isLocalDevOperation;
    mcld_agent mAgent_Local;
    String model;

    Handler mAgentHandlerDevAdd;
    Handler mHandlerQuery;
    Handler mAgentCamModeGetHandler;
    Handler mAgentCamSetHandler;
    Handler mAgentRefreshHandler;
    private mcld_ret_cam_get ctx_cam_get_backup;
    MediaEngine.Callback mMediaEngineCallback;
    final Runnable mRunnableMenuShow;
    final Runnable mRunnableQueryDeviceWifiStatus;
    private GestureDetector mGestureDetector;
    GestureDetector.OnGestureListener mOnGestureListener;
    View.OnTouchListener mOnTouchListenerMenu;
    public View.OnTouchListener mOnTouchListenerLayout;
    private View.OnTouchListener mOnTouchListenerPushTalk;
    View.OnClickListener onShowSettingsListener;
    View.OnClickListener mMessageOnClickListener;
    View.OnClickListener mOnClickListener;
    View.OnClickListener mSettingOnClickListener;
    View.OnClickListener mSettingMainOnClickListener;
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;


    View play_door_alert, play_sos_alert, play_move_alert;
    Button see_my_file_btn;
    ImageView tip_img;

    private FileUtils fileUtils;
    private LocalVideoUtils mLocalVideoUtils;
    private String storageDirectory;
    private ImageView mCloseTip;
    private ImageView mImageViewRed;
    private String mSerialNumber;
    private Boolean mStyleVimtag,
            mStyleMipc, mStyleEbit, mStyleAnyLook,
            mStyleLux, mStyleOtherBoolean;

    private ImageButton mButtonSpray;
    private TextView mPM25TextView;

    boolean mUnsupportCloudstorage;

    private View mSetContainer, mSetContainer1;
    private ProgressBar mProgressPtz;
    private Button mButtonShowSettings;
    private View mReLayoutSets;
    private View mRelativeLayout;
    private View mRelativeLayoutMenu;

    private MmqReceiver mMmqReceiver;
    private View mButtonBack;
    private View mImageViewSnapshot;
    private SnapReceiver mSnapReceiver;
    private BatteryView mBatteryView;
    private View mMessage;
    private View mSettings_main;

    View.OnClickListener mUbxSettingOnClickListener;

    View.OnClickListener onUbxZMotorSettingsListener;

    View.OnClickListener onSprayCtlListener;

    /**
     * Looks up and wires every control on the play page. Nearly all wiring sits inside the
     * successful-create branch of the media engine. If the licence key is rejected, only the add
     * tab, cloud hint, first-play tip and download tip are set up.
     */
    private void initView() {
        mRelativeLayoutAdd = findViewById(MResource.getViewIdByName(McldActivityPlay.this, "tab_add"));
        if(mRelativeLayoutAdd != null){
            // This local lookup only decides whether the add tab is shown. The later checks in
            // this method read the field mDev, not this local.
            mcld_dev mDev = mApp.getDevBySerialNumber(mSerialNumber);
            // The add tab appears only for a local-device session whose serial is not yet among
            // the app's devices.
            if(isLocalDevOperation && mDev == null){
                mRelativeLayoutAdd.setVisibility(View.VISIBLE);
            }else {
                mRelativeLayoutAdd.setVisibility(View.GONE);
            }

            mRelativeLayoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation text is filled with the serial number and then the current
                    // user name, in that order.
                    final String message = String.format(MResource.getStringValueByName(
                            McldActivityPlay.this, "mcs_hint_local_dev_add_android"),
                            mSerialNumber, mApp.userName);

                    createConfirmDialog(0, message, new OnConfirmDialogListener() {
                        @Override
                        public void positive(int id) {
                            String temp = (String)SharedPrefsUtils.GetParam(mApp,mSerialNumber + "_local_ipc_name_pass", "");

                            // The stored local credential is decoded, then re-encrypted as hex
                            // with the agent's share key. isPasswdEncryp marks ctx.passwd as
                            // already encrypted for dev_add.
                            byte[] egg_in = mApp.mAgent.mMEncrypt.basex_decode(temp,0);
                            String pass = mApp.mAgent.mMEncrypt.mdes_enc_hex(egg_in, mApp.mAgent.mShareKey.getBytes());


                            mcld_ctx_dev_add ctx = new mcld_ctx_dev_add();
                            ctx.passwd = pass;
                            ctx.isPasswdEncryp = true;
                            ctx.sn = mSerialNumber;
                            // The result of the add arrives on mAgentHandlerDevAdd. The progress
                            // dialog shown next stays up until that reply is handled.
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
            // Only the exact string "true" marks cloud storage as unsupported. A missing resource
            // falls back to "false".
            mUnsupportCloudstorage = "true".equals(MResource.getStringValueByName(
                    mApp, "mcs_unspport_cloudstorage", "false"));
            // The cloud entry shows only when all four hold: the agent flag is "1", the device is
            // known, it reports cloud storage, and cloud storage is not marked unsupported.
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
                // Storing false here keeps the first-play tip from showing on later visits.
                SharedPrefsUtils.setParam(McldActivityPlay.this.activity, "frist_enter_playpage", false);
            }
        });

        // The tip shows only while the stored flag is still true.
        boolean enter = (Boolean) SharedPrefsUtils.getParam(activity, "frist_enter_playpage");
        if(enter){
            frist_play_tip_layout.setVisibility(View.VISIBLE);
            frist_play_tip_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {


                    // Returning true consumes the touch, so while the tip overlay is up, the
                    // controls beneath it receive no input.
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

        iFullScreen = (Boolean) mApp.GetParam("fullscreen");//这个地方读到了视频显示的比例填充模式
        // A stored fullscreen flag of true maps to "fit", otherwise to "center". This string is
        // passed to the engine's create call as the display mode.
        iPosition = iFullScreen ? "fit" : "center";
        mMediaEngine = ((MediaEngine) findViewById(MResource.getViewIdByName(this, "media_engine")));

        //创建媒体引擎
        int ret = mMediaEngine.create(
                "{key:'"
                        + getString(MResource.getStringIdByName(this,
                        "mcs_mme_key"))
                        + "', canvas:{fps:" + mApp.GetParam("fps") + "}"
                        + "}", iPosition);
        // A return of 0 means the licence key was refused. The rest of the page is then left
        // unwired.
        if (ret == 0) {
            this.showToast(ErrorCode.getErrorInfo(this,
                    "play invalid licence key"));
        } else {
            //在这个方法里面会回调一个方法，将媒体数据传递出来
            mMediaEngine.addCallback(mMediaEngineCallback);
            //销毁所有通道
            mMediaEngine.destroyAllChannel();

            //获得到那个购物车
            mShopCarImageView = (ImageView) findViewById(MResource.getViewIdByName(this, "img_to_shop"));
            if (mStyleOtherBoolean) {
                //将其变为可以访问，并添加上点击监听事件
                mShopCarImageView.setVisibility(View.VISIBLE);
                mShopCarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shop button does nothing unless shopitel is set. If the shop app is
                        // installed, it is started through an explicit component with NEW_TASK;
                        // otherwise the user is offered its download address.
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
            mRelativeLayout.setOnTouchListener(mOnTouchListenerLayout);
            mRelativeLayout.setLongClickable(true);
            mGestureDetector = new GestureDetector(this, mOnGestureListener);
            // getViewIdByName returns 0 when the layout has no such view, so talk wiring is
            // skipped for layouts without a talk button.
            if (MResource.getViewIdByName(this, "button_talk") != 0) {
                mButtonPushTalk = (Button) findViewById(MResource
                        .getViewIdByName(this, "button_talk"));
                if (mStyleVimtag) {
                    button_talk_tip_layout = findViewById(MResource.getViewIdByName(this, "button_talk_tip_layout"));
                    button_talk_tip = (TextView) findViewById(MResource.getViewIdByName(this, "button_talk_tip"));
                    progress_talk_tip = (MicProgressView) findViewById(MResource.getViewIdByName(this, "progress_talk_tip"));
                    // Under Vimtag the tip overlay shares the push-to-talk listener, so pressing
                    // on the tip behaves like pressing the button.
                    button_talk_tip_layout.setOnTouchListener(mOnTouchListenerPushTalk);
                }
                mButtonPushTalk.setOnTouchListener(mOnTouchListenerPushTalk);
                if (!mStyleVimtag) {
                    // 0x20000000 is ARGB black with alpha 0x20, about 12.5% opacity.
                    mButtonPushTalk.setBackgroundColor(0x20000000);
                }
            }

            fileUtils = FileUtils.getInstance(this, getFilesDir().getPath());
            mLocalVideoUtils = new LocalVideoUtils(fileUtils, mApp);
            storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);


            //设备为空时重新刷新设备列表
            if (mDev == null) {
                mcld_ctx_devs_refresh refresh = new mcld_ctx_devs_refresh();
                refresh.filter = null;
                refresh.handler = mAgentRefreshHandler;
                if (isLocalDevOperation) {
                    // mIsLocalDev is set again before every call on mAgent_Local, here and in the
                    // camera get/set paths.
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
            // Lux replaces the settings strip with a separate show-settings button and hides the
            // strip.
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

            // Lux overrides the snapshot and back views after the default lookups. The listeners
            // attached below therefore land on the lux variants only.
            if (mStyleLux) {
                mImageViewSnapshot = findViewById(MResource.getViewIdByName(
                        this, "imageview_snapshotlux"));
                mButtonBack = findViewById(MResource.getViewIdByName(this,
                        "button_backlux"));
                mButtonBack.setVisibility(View.VISIBLE);
                // Alpha 205 of 255 leaves the back button's background about 80% opaque.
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
            // Recording starts disabled. Nothing in this method enables it.
            mCheckBoxRecord.setEnabled(false);

            // The external switch appears only for a device reporting exsw_status "1" and a build
            // whose mcs_enable_exsw resource is "true".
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
                            // Tapping anywhere on the row flips the checkbox, which fires
                            // mOnCheckedChangeListener just as a direct tap would.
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

            String enable = MResource.getStringValueByName(this,
                    "mcs_style_anylook", "false");
            // The resource can only turn the Anylook style on here. A false or missing value
            // leaves mStyleAnyLook unchanged.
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

            if (mStyleAnyLook) {
                mCheckBoxSwitherAnylook = (CheckBox) findViewById(MResource.getViewIdByName(this,
                        "checkbox_switcher_new"));
                // The current camera settings are requested first. The toggle below copies
                // brightness, contrast and the other values from ctx_cam_get_backup, so it relies
                // on that reply having arrived before the user taps.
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
                                // Checked sends "night" and unchecked sends "day". Every other
                                // field is resent unchanged from the last fetched values so that
                                // only day/night changes.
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

            // Lux swaps in its own speaker, mic and record checkboxes. The listeners and initial
            // states set below apply to these, not to the default ones looked up earlier.
            if (mStyleLux) {
                mCheckBoxSpeaker = (CheckBox) findViewById(MResource
                        .getViewIdByName(this, "checkbox_speakerlux"));
                mCheckBoxMic = (CheckBox) findViewById(MResource
                        .getViewIdByName(this, "checkbox_micphonelux"));
                mCheckBoxRecord = (CheckBox) findViewById(MResource
                        .getViewIdByName(this, "checkbox_recordlux"));
                mImageViewRecordStatus.setVisibility(View.GONE);
            }

            // Devices without a microphone never show the mic control.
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

            // Both receivers are registered with the same filter, so each one gets every
            // mApp.mBroadcastAction broadcast.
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
            // Attached after the Lux override, so under Lux only the lux settings view gets the
            // listener.
            mImageviewSetting.setOnClickListener(mSettingOnClickListener);
            mPlaysurface = findViewById(MResource.getViewIdByName(this, "playsurface"));
            mMessage = findViewById(MResource.getViewIdByName(this, "message"));
            mSettings_main = findViewById(MResource.getViewIdByName(this,
                    "settings_main"));

            // The background for the settings strip or menu depends on style: transparent for Lux
            // and Vimtag, white on the menu for all others.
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
            // Bound after the Lux swap, so these listeners reach the lux message and settings
            // views under that style.
            mSettings_main.setOnClickListener(mSettingMainOnClickListener);
            mMessage.setOnClickListener(mMessageOnClickListener);
            mProgressBarSnopShot = findViewById(MResource.getViewIdByName(this,
                    "photo_progress"));
            if (mStyleLux) {
                mProgressBarSnopShot = findViewById(MResource
                        .getViewIdByName(this, "photo_progresslux"));

            }

            // The speaker restores its last stored state. The mic always starts unchecked.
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
            if (mStyleLux) {
                mImageWifiQuality = (ImageView) findViewById(MResource
                        .getViewIdByName(this, "wifi_quality"));

                mImageWifiQuality.setVisibility(View.VISIBLE);
                // Only Lux shows the Wi-Fi quality icon. It draws the current mQuality at once and
                // then starts the status query runnable.
                mWifiQualityView(mQuality);
                mHandlerQuery.post(mRunnableQueryDeviceWifiStatus);
            }
            // Firmware without photo support hides snapshot, and firmware without push-talk
            // support hides the mic. The settings flags further down can only hide controls, never
            // bring these back.
            if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.PHOTE)) {
                mImageViewSnapshot.setVisibility(View.GONE);
            }
            if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.PUSHTASK)) {
                mCheckBoxMic.setVisibility(View.GONE);
            }

            mRelativeLayoutMenu.setOnTouchListener(mOnTouchListenerMenu);
            // The menu is shown 50 ms after wiring rather than right away.
            mHandler.postDelayed(mRunnableMenuShow, 50);//延迟50毫秒后，显示菜单

            // For these styles the whole record and speaker rows toggle their checkboxes. The mic
            // row uses the push-to-talk touch listener.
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

            // disableAll "1" hides the main controls and also forces disablePTZTurn to "1". The
            // individual disable flags are checked only when disableAll is not "1".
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

            // Passing null refreshes the displayed device status after all controls exist.
            updateDeviceStatus(null);//更新展示设置

        }
    }

}
