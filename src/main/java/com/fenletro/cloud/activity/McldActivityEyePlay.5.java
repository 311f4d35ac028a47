package com.fenletro.cloud.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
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
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import java.util.Timer;

/**
 * Live playback screen for one camera. Every view is looked up by resource name through MResource,
 * and the style flags decide which layout variant's ids are used and which controls exist at all.
 */
public class McldActivityEyePlay extends McldActivity implements  SeekBar.OnSeekBarChangeListener {

    Button btn_first_talk_close;
    private TextView button_talk_tip;
    private View button_talk_tip_layout;
    private FileUtils fileUtils;
    private View firstTalkHint;
    private View first_play_eye_tip_layout;
    private View first_play_eye_tip_ok;
    private View frist_play_tip_btn;
    private View frist_play_tip_layout;
    private boolean iFullScreen;
    private String iPosition;
    private Boolean isLocalDevOperation;
    private View layout_cld;
    private View layout_cld_hint;
    private RelativeLayout layout_cloudstorage_try;
    mcld_agent mAgent_Local;
    private BatteryView mBatteryView;
    private  View mButtonBack;
    private Button mButtonShowSettings;
    private ImageButton mButtonSpray;
    private Button mButtonUbxDown;
    private Button mButtonUbxUp;
    private TableLayout mCamTableLayout;
    private CheckBox mCheckBoxMic;
    private CheckBox mCheckBoxRecord;
    private CheckBox mCheckBoxSpeaker;
    private CheckBox mCheckBoxSwitcher;
    private CheckBox mCheckBoxSwitherAnylook;
    private ImageView mCloseTip;
    private mcld_dev mDev;
    private RelativeLayout mDownloadTipLayout;
    private String mFirmwareVersion;
    private ImageView mImageViewRecordStatus;
    private ImageView mImageViewRed;
    private View mImageViewSettingMore;
    private View mImageViewSettingSpreadClose;
    private  View mImageViewSnapshot;
    private ImageView mImageViewUbxSetting;
    private ImageView mImageViewWifiStatus;
    private ImageView mImageWifiQuality;
    private View mImageviewCld;
    private View mImageviewSetting;
    private View mImageviewSettingLand;
    private IntentFilter mIntentFilter;
    private View mLayoutSettingLand;
    private LocalVideoUtils mLocalVideoUtils;
    private View mMessage;
    private MmqReceiver mMmqReceiver;
    private TextView mPM25TextView;
    private TextView mPlaySpeedTextView;
    private Timer mPlaySpeedTimer;
    private View mPlaysurface;
    private View mProgressBarSnopShot;
    private View mReLayoutSets;
    private View mRelativeLayout;
    private View mRelativeLayoutAdd;
    private View mRelativeLayoutMenu;
    private View  mSetContainer;
    private View mSetContainer1;
    private View mSettings_main;
    private ImageView mShopCarImageView;
    private SnapReceiver mSnapReceiver;
    boolean mUnsupportCloudstorage;
    private View micphone_progress;
    View play_door_alert;
    View play_move_alert;
    View play_sos_alert;
    private MicProgressView progress_talk_tip;
    private String resolute;
    Button see_my_file_btn;
    private String storageDirectory;
    ImageView tip_img;
    final Handler mHandler = new Handler();
    Handler mHandlerQuery;
    String model;
    GestureDetector.OnGestureListener mOnGestureListener;
    View.OnTouchListener mOnTouchListenerMenu;
    View.OnClickListener mImageViewSpreadCloseClickListener;
    View.OnClickListener onShowSettingsListener;
    Handler mAgentHandlerDevAdd;
    private GestureDetector mGestureDetector;
    private Button mButtonPushTalk;
    private MediaEngine mMediaEngine;
    private boolean mSpeakerOn;
    private String mSerialNumber;
    MediaEngine.Callback mMediaEngineCallback;
    private int mQuality;
    private Boolean mStyleLux;
    private Boolean mStyleVimtag;
    private Boolean mStyleEbit;
    private Boolean mStyleAnyLook;
    private Boolean mStyleMipc;
    final Runnable mRunnableMenuShow;
    private Boolean mStyleOtherBoolean;
    View.OnClickListener mImageViewSettingMoreClickListener;
    private mcld_ret_cam_get ctx_cam_get_backup;
    Handler mAgentCamModeGetHandler;
    View.OnClickListener mUbxSettingOnClickListener;
    View.OnClickListener onUbxZMotorSettingsListener;
    View.OnClickListener onSprayCtlListener;
    View.OnClickListener mMessageOnClickListener;
    Handler mAgentCamSetHandler;
    final Runnable mRunnableQueryDeviceWifiStatus;
    Handler mAgentRefreshHandler;
    View.OnClickListener mOnClickListener;
    public View.OnTouchListener mOnTouchListenerLayout;
    View.OnClickListener mSettingOnClickListener;
    private View.OnTouchListener mOnTouchListenerPushTalk;
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    View.OnClickListener mSettingMainOnClickListener;

    /**
     * Binds and configures all views. For Lux, several views are looked up twice: the Lux lookup
     * replaces the default one, and it must come before the listeners are attached so they land on
     * the Lux views. The Boolean style and mode flags are unboxed here, so they must be non-null
     * before this runs.
     */
    private void initView() {
        mRelativeLayoutAdd = findViewById(MResource.getViewIdByName(this,"tab_add"));
        if (mRelativeLayoutAdd!=null) {
            mcld_dev dev = mApp.getDevBySerialNumber(mSerialNumber);
            // The add tab appears only in local-device mode when this serial is not already in the
            // app's device list.
            if (isLocalDevOperation && dev==null) {
                mRelativeLayoutAdd.setVisibility(View.VISIBLE);
            }else{
                mRelativeLayoutAdd.setVisibility(View.GONE);
            }
            mRelativeLayoutAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String confirm = String.format(MResource.getStringValueByName(McldActivityEyePlay.this,"mcs_hint_local_dev_add_android"),mSerialNumber,mApp.userName);
                    createConfirmDialog(0,confirm , new OnConfirmDialogListener() {
                        @Override
                        public void positive(int id) {
                            // The stored value is decoded and re-encrypted with the agent's share
                            // key. isPasswdEncryp tells dev_add that the field already holds that
                            // encrypted form.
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
                            // The dialog is shown after the request is issued. The outcome arrives
                            // on mAgentHandlerDevAdd.
                            displayProgressDialog();
                        }

                        @Override
                        public void negative(int id) {
                        }
                    });
                }
            });
        }

        if (mStyleVimtag) {
            play_door_alert = findViewById(MResource.getViewIdByName(mApp, "play_door_alert"));
            play_sos_alert = findViewById(MResource.getViewIdByName(mApp, "play_sos_alert"));
            play_move_alert = findViewById(MResource.getViewIdByName(mApp, "play_move_alert"));
        }

        if (mStyleVimtag) {
            //云存储界面
            layout_cld_hint = findViewById(MResource.getViewIdByName(mApp, "cld_hint"));
            layout_cld = findViewById(MResource.getViewIdByName(mApp, "layout_cld"));
            // Only the exact resource string "true" disables cloud storage. A missing entry falls
            // back to "false".
            mUnsupportCloudstorage = "true".equals(MResource.getStringValueByName(mApp,"mcs_unspport_cloudstorage","false"));
            // All three conditions must hold for the cloud panel: the agent's f_cld flag is "1", a
            // known device reports cloud_storage, and the resource has not disabled it. A null
            // mDev hides the panel.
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
                // Clearing the flag keeps this tip from appearing on later visits. The eye tip's
                // button below does not touch the flag.
                SharedPrefsUtils.setParam(activity,"frist_enter_playpage",false);
            }
        });
        first_play_eye_tip_layout = findViewById(MResource.getViewIdByName(mApp,"eye_tip_layout"));
        first_play_eye_tip_ok = findViewById(MResource.getViewIdByName(mApp,"eye_tip_iknow"));
        boolean enter = (boolean) SharedPrefsUtils.getParam(activity, "frist_enter_playpage");
        if (enter){
            frist_play_tip_layout.setVisibility(View.VISIBLE);
            frist_play_tip_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The listener sits on the overlay, so v is never the button and every touch
                    // is consumed. Touches cannot fall through to the player underneath, while the
                    // button, as a child, still gets its own touches first.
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
        // Lux has no download-tip controls. Vimtag dismisses the tip by opening the local download
        // page, and other styles use a close icon.
        if(!mStyleLux){
            if (mStyleVimtag) {
                see_my_file_btn = (Button) findViewById(MResource.getViewIdByName(mApp, "see_my_file_btn"));
                see_my_file_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(createIntent(McldActivityMyLocalDownload.class));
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
        // The fullscreen setting maps to "fit", otherwise to "center".
        iPosition = (iFullScreen?"fit":"center");

        // A new engine is created on each call, and the callback is attached before any playback
        // is started from this method.
        mMediaEngine = new MediaEngine(this);
        mMediaEngine.addCallback(mMediaEngineCallback);

        mShopCarImageView = (ImageView) findViewById(MResource.getViewIdByName(this,"img_to_shop"));
        if (mStyleOtherBoolean) {
            mShopCarImageView.setVisibility(View.VISIBLE);
            mShopCarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mApp.settings.shopitel != null) {
                        // If the configured shop app is installed, start its activity by explicit
                        // component. Otherwise offer to open the download address. Nothing happens
                        // when shopitel is null.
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

        mRelativeLayout = findViewById(MResource.getViewIdByName(this, "linearlayout_total"));
        mRelativeLayout.setOnTouchListener(mOnTouchListenerLayout);
        // Without long-clickable, the layout would not keep receiving MOVE and UP events after
        // DOWN, and the touch listener would see only partial gestures.
        mRelativeLayout.setLongClickable(true);
        mGestureDetector = new GestureDetector(this, mOnGestureListener);

        // Push-to-talk is optional per layout. A 0 id means the name did not resolve, so the
        // button is skipped.
        if (MResource.getViewIdByName(this, "button_talk") != 0) {
            mButtonPushTalk = (Button) findViewById(MResource.getViewIdByName(this, "button_talk"));
            if (mStyleVimtag) {
                button_talk_tip_layout = findViewById(MResource.getViewIdByName(this,"button_talk_tip_layout"));
                button_talk_tip = (TextView) findViewById(MResource.getViewIdByName(this,"button_talk_tip"));
                progress_talk_tip = (MicProgressView) findViewById(MResource.getViewIdByName(this,"progress_talk_tip"));
                button_talk_tip_layout.setOnTouchListener(mOnTouchListenerPushTalk);
            }
            mButtonPushTalk.setOnTouchListener(mOnTouchListenerPushTalk);
            // ARGB translucent black: alpha 0x20 is 32/255, about 12% opacity.
            if(!mStyleVimtag) mButtonPushTalk.setBackgroundColor(0x20000000);
        }

        //本地视频管理
        fileUtils = FileUtils.getInstance(this, getFilesDir().getPath());
        mLocalVideoUtils = new LocalVideoUtils(fileUtils, mApp);
        storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);

        MLog.e("play:mDev="+mDev);
        // With no device object yet, request a device list refresh, which reports back on
        // mAgentRefreshHandler. In local mode, mIsLocalDev is set on the local agent before the
        // call.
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
            // Lux replaces the settings strip with a separate show-settings button.
            mReLayoutSets.setVisibility(View.GONE);
        }
        mImageViewSnapshot = findViewById(MResource.getViewIdByName(this, "imageview_snapshot"));
        mButtonBack = findViewById(MResource.getViewIdByName(this, "button_back"));
        if(mStyleLux){
            mImageViewSnapshot = findViewById(MResource.getViewIdByName(this, "imageview_snapshotlux"));
            mButtonBack = findViewById(MResource.getViewIdByName(this, "button_backlux"));
            mButtonBack.setVisibility(View.VISIBLE);
            // 0xcd is 205/255, about 80% opaque. The Lux back view must have a background
            // drawable.
            mButtonBack.getBackground().setAlpha(0xcd);
        }
        mImageViewSnapshot.setOnClickListener(mOnClickListener);
        mButtonBack.setOnClickListener(mOnClickListener);
        mPM25TextView = (TextView) findViewById(MResource.getViewIdByName(this, "textview_pm25"));
        mBatteryView = (BatteryView) findViewById(MResource.getViewIdByName(this, "view_battery"));
        mPlaySpeedTextView = (TextView) findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));
        // The timer is only created here. Nothing is scheduled on it in this method.
        mPlaySpeedTimer = new Timer();
        mCheckBoxSpeaker = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_speaker"));
        mCheckBoxMic = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_micphone"));
        if (mStyleVimtag) {
            // This runs on the default mic box, before any Lux rebinding at the end of the method.
            if (mCheckBoxMic!=null&&"phone".equals(model)){
                mCheckBoxMic.setBackground(getResources().getDrawable(
                        MResource.getDrawableIdByName(this,"micphone_phone_check_selector")));
            }
            micphone_progress = findViewById(MResource.getViewIdByName(this, "micphone_progress"));
        }
        mCheckBoxRecord = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_record"));
        // The record box starts disabled and is not enabled anywhere in this method.
        mCheckBoxRecord.setEnabled(false);

        // The external switch control appears only for these styles, when the device reports
        // exsw_status "1" and the resource enables it.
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

        // The resource can turn the AnyLook style on but never off.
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
            // The hint starts hidden. While shown, its touch listener swallows all touches so
            // nothing behind it reacts.
            firstTalkHint.setVisibility(View.GONE);
            firstTalkHint.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }

        if (mStyleAnyLook){
            mCheckBoxSwitherAnylook = (CheckBox)findViewById(MResource.getViewIdByName(this,"checkbox_switcher_new"));
            {
                // This reads the current camera settings, with the reply arriving on
                // mAgentCamModeGetHandler.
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
                    // Checked means night mode and unchecked means day mode.
                    if (isChecked){
                        ctx_cam_set.day_night="night";
                    }else {
                        ctx_cam_set.day_night="day";
                    }
                    ctx_cam_set.sn = mSerialNumber;
                    ctx_cam_set.handler = mAgentCamSetHandler;
                    // Every image field is copied from ctx_cam_get_backup so that only day_night
                    // changes. That backup must already hold a camera read when the box is
                    // toggled.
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

        // This is the Lux rebinding of the three checkboxes. It must precede the listener wiring
        // below. Lux also hides the separate record-status icon.
        if(mStyleLux){
            mCheckBoxSpeaker = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_speakerlux"));
            mCheckBoxMic = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_micphonelux"));
            mCheckBoxRecord = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_recordlux"));
            mImageViewRecordStatus.setVisibility(View.GONE);
        }

        PackageManager pm = getPackageManager();
        // On devices without a microphone the mic control is hidden. Later rules only ever hide it
        // further.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
            mCheckBoxMic.setVisibility(View.GONE);
        }

        // All three boxes share one listener, which tells them apart by view.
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

        mMmqReceiver = new MmqReceiver(mApp);
        // Both receivers listen for the same app broadcast action.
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

        // Lux swaps the settings view before the listener is attached. The landscape settings view
        // is optional.
        if(mStyleLux){
            mImageviewSetting = findViewById(MResource.getViewIdByName(this, "imageview_settinglux"));
        }
        mImageviewSetting.setOnClickListener(mSettingOnClickListener);
        if (mImageviewSettingLand!=null) mImageviewSettingLand.setOnClickListener(mSettingOnClickListener);

        mPlaysurface = findViewById(MResource.getViewIdByName(this, "playsurface"));

        mMessage = findViewById(MResource.getViewIdByName(this, "message"));
        mSettings_main = findViewById(MResource.getViewIdByName(this, "settings_main"));
        if(mStyleLux){
            mMessage = findViewById(MResource.getViewIdByName(this, "messagelux"));
            mSettings_main = findViewById(MResource.getViewIdByName(this, "settings_mainlux"));
            // Lux and Vimtag make the settings strip transparent. Other styles give the menu a
            // white background instead.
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
        // The speaker box is restored from the saved setting. Because the listener is already
        // attached, setChecked fires it whenever the saved value differs from the current state.
        // The mic always starts off.
        mSpeakerOn = (boolean) mApp.GetParam("speaker");

        mCheckBoxSpeaker.setChecked(mSpeakerOn);
        mCheckBoxMic.setChecked(false);

        mIntentFilter = new IntentFilter();
        // The system sends this action when the user presses Home or opens recent apps. This
        // method only builds the filter.
        mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (mStyleVimtag) {
            mImageViewWifiStatus = (ImageView) findViewById(MResource.getViewIdByName(this, "wifi_status"));
            mImageViewWifiStatus.setOnClickListener(mOnClickListener);
        }

        if(mStyleLux){
            mImageWifiQuality = (ImageView) findViewById(MResource.getViewIdByName(this, "wifi_quality"));
            mImageWifiQuality.setVisibility(View.VISIBLE);
            // Lux shows the current quality level at once and then starts the periodic status
            // query, so mHandlerQuery must exist.
            mWifiQualityView(mQuality);
            mHandlerQuery.post(mRunnableQueryDeviceWifiStatus);
        }

        // The firmware version gates features: no photo function hides the snapshot, and no
        // push-talk function hides the mic.
        if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.PHOTE)) {
            mImageViewSnapshot.setVisibility(View.GONE);
        }
        if (!Utils.hasFunction(mFirmwareVersion, Utils.Function.PUSHTASK)) {
            mCheckBoxMic.setVisibility(View.GONE);
        }
        mRelativeLayoutMenu.setOnTouchListener(mOnTouchListenerMenu);
        // The menu is shown 50 ms later, so it runs after initView returns rather than inside it.
        mHandler.postDelayed(mRunnableMenuShow, 50);

        if(mStyleEbit || mStyleMIPC){
            // In Ebit and MIPC layouts the whole row is the touch target. Toggling the box goes
            // through the same checked listener as a direct tap.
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

        // disableAll hides every control and also sets disablePTZTurn to "1" in the shared
        // settings, which affects anything that reads it later.
        if ("1".equals(mApp.settings.disableAll)){
            mReLayoutSets.setVisibility(View.GONE);
            mImageViewSnapshot.setVisibility(View.GONE);
            mCheckBoxSpeaker.setVisibility(View.GONE);
            mCheckBoxMic.setVisibility(View.GONE);
            mCheckBoxRecord.setVisibility(View.GONE);
            mImageviewSetting.setVisibility(View.GONE);
            mApp.settings.disablePTZTurn="1";
        }else {
            // Each flag is compared with equals on the field itself, so every one must be non-null
            // when disableAll is not "1".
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
        // Runs last, so that every view it may update is already bound.
        updateDeviceStatus(null);
    }

}
