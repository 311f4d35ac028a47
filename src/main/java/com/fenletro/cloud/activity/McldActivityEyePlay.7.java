package com.fenletro.cloud.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ubx_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pushtalk;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record;
import com.fenletro.cloud.bean.mcld.mcld_ctx_snapshot_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.broadcast.MmqReceiver;
import com.fenletro.cloud.custom.view.popup.McurisePopupWindow;
import com.fenletro.cloud.custom.view.popup.UbixuanPopupWindow;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.media.MediaEngine;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import java.util.List;
import java.util.Timer;
import org.simple.eventbus.EventBus;

/**
 * Live-view screen for the device named by mSerialNumber. Each device command goes either to
 * mAgent_Local or to mApp.mAgent, chosen by isLocalDevOperation.
 */
public class McldActivityEyePlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {

    public String        mPlayPixel;
    public Boolean       isChangeSharpness;
    public boolean       adjustResult;
    private View         mReLayoutSets;

    private View         mLayoutSharpness;
    private View         mLayoutSharpnessSet;
    private TextView     mSharpnessText;
    private TextView     mSharpnessText2;
    private TextView     mSharpnessText3;
    private TextView     mSharpnessText4;
    private TextView     mSharpnessCurrent;
    private View         mLayoutVoice;
    private View         mRelativeLayoutMenu;
    private RelativeLayout mDownloadTipLayout;
    private RelativeLayout layout_cloudstorage_try;

    private UbixuanPopupWindow     ubxPopupWindow;

    private Button               mButtonPushTalk;
    private View                 mProgressBarSnopShot;
    private ImageView            mImageWifiQuality;
    private View                 mImageViewSnapshot;

    mcld_agent                            mAgent_Local;  // 本地设备代理
    private McurisePopupWindow             mcurisePopupWindow;
    
    private MmqReceiver                     mMmqReceiver;
    private SnapReceiver                   mSnapReceiver;
    
    private Boolean                        mStyleVimtag;
    private Boolean                        mStyleMipc;
    private Boolean                        mStyleEbit;
    private CheckBox                       mCheckBoxSwitcher;

    private MediaEngine                     mMediaEngine;
    private String                          mSerialNumber;

    private Timer                           mPlaySpeedTimer;

    private boolean                         mPubStopFlag;
    /**
     * 0 means no talk channel is open. A positive value is the MediaEngine channel id that
     * pushTalkDisable destroys.
     */
    private int                             mChannelIdPub;
    // 录像状态
    private boolean                         mRecordOn;
    // 是否已停止
    private boolean                         mIsStop;

    private View                             mLayoutVideoTimer;

    final Handler                           mHandler    = new Handler();
    private Runnable                        mTicker;
    private Handler                         stepTimeHandler;
    private BroadcastReceiver               mVoiceChangeReceiver;
    /**
     * The field is volatile so that a write on one thread, such as the clear in onDestroy, is seen
     * by other threads.
     */
    private volatile boolean                isRecording;
    
    private LinearLayout eyeOptionLayout;
    private View first_play_eye_tip_layout;
    private ImageView eyeTypeChoose;
    // 是否为本地设备操作
    private Boolean isLocalDevOperation;
    private mcld_dev mDev;
    
    @Override
    public void onStop() {
        super.onStop();
        // Alert state is cleared only when an alert is active. The refresh event under the
        // "onRefreshDevList" tag is therefore posted only when something changed.
        if (mDev != null &&("start".equals(mDev.alert) || mDev.sosAlert || mDev.doorAlert)){
            mDev.alert = "stop";
            mDev.sosAlert = false;
            mDev.doorAlert = false;
            EventBus.getDefault().post(new SubEvent("alert"), "onRefreshDevList");
        }
        adjustResult = false;
    }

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
        EventBus.getDefault().unregister(this);
        if (mLayoutVideoTimer != null) {
            mLayoutVideoTimer.setVisibility(View.INVISIBLE);

        }

        // mStyleVimtag is unboxed here, so it must be set before the activity can be destroyed. In
        // this style mVoiceChangeReceiver must also have been registered and mLayoutVideoTimer
        // must be non-null, because neither is checked.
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

        // Both receivers must have been registered by now, since unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(mMmqReceiver);
        unregisterReceiver(mSnapReceiver);

        // The stop-recording request goes out before video stops, and mMediaEngine is destroyed
        // last. mMediaEngine must be non-null at that point.
        stopEyePlay();
        stopRecord();

        // A cancelled Timer can never schedule again, so the field is cleared to keep it from
        // being reused. purge drops the cancelled tasks from its queue.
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
        // The request is sent only while mRecordOn is true, and the flag itself is left unchanged.
        if (mRecordOn) {
            mcld_ctx_record ctx_record_set = new mcld_ctx_record();
            ctx_record_set.sn = mSerialNumber;
            // The empty handler has no handleMessage of its own, so any reply to the stop request
            // is dropped.
            ctx_record_set.handler = new Handler() {};
            ctx_record_set.keep_time = "stop";
            // isLocalDevOperation is unboxed and must be non-null. Local commands go through
            // mAgent_Local with mIsLocalDev set before each call, and all others go through
            // mApp.mAgent.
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
        mcld_ctx_ptz_ctrl ctx_ptz_ctrl = new mcld_ctx_ptz_ctrl();
        ctx_ptz_ctrl.x = x;
        ctx_ptz_ctrl.y = y;
        ctx_ptz_ctrl.sn = mSerialNumber;
        ctx_ptz_ctrl.handler = mAgentptzHandler;
        // When disablePTZTurn is "1", the move is dropped without any callback. A null setting
        // counts as enabled.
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
     * Unlike ptzcontrol, this request is sent regardless of disablePTZTurn.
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
        mProgressBarSnopShot.setVisibility(View.VISIBLE);
        mImageViewSnapshot.setVisibility(View.GONE);
        mcld_ctx_snapshot_get ctx_snapshot_get = new mcld_ctx_snapshot_get();
        // The snapshot is always requested at "720p", whatever quality the player is using.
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
        mHandler.removeCallbacks(mRunnablePushTalk);
        // A positive mChannelIdPub means a talk channel is still open. It is destroyed first so
        // that only one channel exists at a time.
        if (mChannelIdPub > 0) {
            pushTalkDisable();
        }
        // This is cleared after pushTalkDisable, which sets it to true, so these two steps must
        // stay in this order.
        mPubStopFlag = false;

        if (!mStyleVimtag || !mStyleMipc) {
            mButtonPushTalk.setFocusable(true);
            mButtonPushTalk.setFocusableInTouchMode(true);
            mButtonPushTalk.requestFocus();
            mButtonPushTalk.requestFocusFromTouch();
        }

        mcld_ctx_pushtalk ctx_pushtalk = new mcld_ctx_pushtalk();
        // The stored play-mode option picks the talk protocol. "default" maps to "rtdp", and any
        // other value, null included, is passed through unchanged.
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
        // Repeated calls only reset the flag again, because mChannelIdPub is zeroed once its
        // channel is destroyed.
        mPubStopFlag = true;
        mHandler.removeCallbacks(mRunnablePushTalk);
        if (mChannelIdPub > 0) {
            if (mMediaEngine != null) {
                mMediaEngine.channelDestroy(mChannelIdPub);
            }
            mChannelIdPub = 0;
        }
    }

    @Override
    public Intent createIntent(Class<?> cls) {
        // Every intent built here carries SerialNumber, so each screen started from this one
        // receives the current device.
        return super.createIntent(cls).putExtra("SerialNumber", mSerialNumber);
    }

    /**
     * 隐藏操作界面并获取摄像头参数
     */
    private long refreshFrontSetting() {
        displayProgressDialog();
        // toString() requires a stored profile_token. A missing one throws before any view is
        // touched.
        MLog.e(mApp.GetParam("profile_token").toString());

        mRelativeLayoutMenu.setVisibility(View.GONE);
        if (layout_cloudstorage_try != null) {
            layout_cloudstorage_try.setVisibility(View.GONE);
        }

        mReLayoutSets.setVisibility(View.GONE);

        mLayoutSharpness.setVisibility(View.GONE);
        // This uses INVISIBLE rather than GONE, so the panel keeps its layout space while hidden.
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
        // Always returns 0.
        return 0;
    }

    /**
     * 检查商店应用是否已安装
     */
    public boolean isMobile_kuaiyucameraExist(Context context) {
        boolean isExist = false;

        PackageManager pckMan = context.getPackageManager();
        List<PackageInfo> packageInfo = pckMan.getInstalledPackages(0);

        // The whole installed-package list is scanned, and shopPackageName is matched
        // case-insensitively. shopPackageName must be non-null, and an empty list yields false.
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
        // 1–25 uses wifi_quality_one, 26–50 two, 51–75 three and 76–100 four. 0, negative values
        // and anything above 100 use wifi_quality_none. For example, 50 gives two and 51 gives
        // three.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtv = true;

        if  (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back clears server_local and leaves the screen when no popup was ever created or
            // none is showing. When a popup is showing, back only dismisses it and the key is
            // consumed.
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
            isChangeSharpness = true;

            displayProgressDialog();

            // Positions map 1 to "720p", 2 to "d1", 3 to "cif" and 4 to "auto". Any other position
            // still sets the busy flag, shows the dialog and replays with the current token.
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

    Handler                             mAgentCamGetHandler;
    private Handler                     mStopSprayHandler;
    final Runnable                      mRunnableStopSpray;
    final Runnable                      mRunnablePushTalk;
    Handler                             mAgentptzubxHandler;
    Handler                             mAgentPushTalkHandler;
    Handler                             mAgentptzHandler;
    Handler                             mHandleSnapshotGet;

    Runnable                            runnable;

    Runnable                            mFinishRunnable;

    
}
