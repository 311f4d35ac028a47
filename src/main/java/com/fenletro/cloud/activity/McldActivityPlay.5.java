package com.fenletro.cloud.activity;
import android.content.BroadcastReceiver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.PlayInfo;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_curise_point;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_curise_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exsw_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_curise_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_exsw_get;
import com.fenletro.cloud.broadcast.MmqReceiver;
import com.fenletro.cloud.custom.view.popup.McurisePopupWindow;
import com.fenletro.cloud.custom.view.popup.UbixuanPopupWindow;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.SharedPrefsUtil;
import com.fenletro.media.MediaEngine;
import com.fenletro.util.MResource;
import java.util.List;
import java.util.Timer;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class McldActivityPlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {

    private String mSerialNumber;
    mcld_agent mAgent_Local;
    Runnable runnable;
    Runnable mFinishRunnable;
    private volatile boolean isRecording;
    private Timer mPlaySpeedTimer;
    private Handler stepTimeHandler;
    private Runnable mTicker;
    private BroadcastReceiver mVoiceChangeReceiver;
    private mcld_dev mDev;
    private int mChannelIdPlay = 0;
    private int mChannelIdLocalRecord = 0;
    private MediaEngine mMediaEngine;
    private CheckBox mCheckBoxRecord;
    private CheckBox mCheckBoxMic;
    private CheckBox mCheckBoxSwitcher;
    private Boolean mStyleVimtag;
    private boolean mIsStop;
    private View mCheckBoxSwitcherLayout;
    private View mLayoutVideoTimer;
    Handler mAgentPlayHandler;
    Handler mAgentDevinfoHandler;
    private Handler mStopSprayHandler;
    final Runnable mRunnableStopSpray;
    private boolean mPlayStopFlag;
    View.OnClickListener mOnClickListener;

    Handler mCheckBoxSwitcherHandler;

    public String mPlayPixel;
    private UbixuanPopupWindow ubxPopupWindow;

    private SnapReceiver mSnapReceiver;
    private MmqReceiver mMmqReceiver;

    private Boolean isLocalDevOperation;

    private View mRelativeLayoutDiagnosisLayout;
    TextView mRelativeLayoutDiagnosisPrompt;

    private McurisePopupWindow mcurisePopupWindow;

    public void getExswState() {
        if (mDev == null) {
            return;
        }

        if (mDev.exsw_status == null) {
            return;
        }
        // Extended switch state is fetched only when exsw_status is exactly "1"; null or any other
        // value leaves the switcher untouched.
        if ("1".equals(mDev.exsw_status))
        {
            mcld_ctx_exsw_get ctx_exsw_get = new mcld_ctx_exsw_get();
            ctx_exsw_get.sn = mSerialNumber;
            ctx_exsw_get.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    mcld_ret_exsw_get ret_exsw_get = (mcld_ret_exsw_get) msg.obj;
                    // A non-null result means the query failed. The switcher and its layout are
                    // then left unchanged and stay hidden if they were hidden. enable 1 checks the
                    // box and any other value unchecks it.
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

    View play_move_alert;
    View play_door_alert;
    View play_sos_alert;

    /**
     * Only reacts in Vimtag style and once all three alert views exist. A null event skips the
     * lookup and just redraws from the current mDev.
     */
    @Subscriber(tag = "playDeviceStatusUpdate")
    public void updateDeviceStatus(SubEvent event) {

        if (mStyleVimtag) {
            if (play_move_alert != null && play_door_alert != null && play_sos_alert != null) {
                if (null != event) {
                    // The device is looked up again in the local or the cloud list, matching
                    // isLocalDevOperation. The first entry with the same sn replaces mDev; with no
                    // match the previous mDev is kept and redrawn.
                    for (int i = 0; i < (isLocalDevOperation ? mApp.mLocalDevList.size() : mApp.mdevslist.size()); i++) {
                        if ((isLocalDevOperation ? mApp.mLocalDevList : mApp.mdevslist).get(i).sn
                                .equals(mSerialNumber)) {
                            mDev = (isLocalDevOperation ? mApp.mLocalDevList : mApp.mdevslist).get(i);
                            break;
                        }
                    }
                }

                if (mDev != null) {
                    // Only "start" shows and "stop" hides the motion alert. An empty or other
                    // value leaves the view as it was.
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

    TextView prompt_text;
    double zoneStr;
    double timezone;
    boolean isGetInfo;

    public void checkTimeZone() {

        // The two zones are compared as exact doubles, so any difference at all shows the prompt.
        // Tapping it opens the time-zone wizard for this device and hides the prompt.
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

        // isGetInfo is set in onStart when device info was already requested there, so no second
        // request is sent.
        if (isGetInfo) {
            return;
        }

        // The "don't remind" choice is stored per device under the serial number plus
        // "_don_t_remind".
        boolean isRemind = (boolean) SharedPrefsUtil.getParam(activity, mSerialNumber + "_don_t_remind", false);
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

    final Handler mHandler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
        displayLoadingDialog();
        if (mStyleVimtag) {
            // With a known pixel setting, playback starts at once. Otherwise device info is
            // requested first and playVideo is not called on this path.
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

                // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds
                // are set to its intrinsic minimum size first.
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

        // A channel id above 0 means the engine holds that channel and 0 means none. This makes
        // stopVideo harmless to call twice, since the second call destroys nothing.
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
        AppLogCollect.needSavePlay = true;
        AppLogCollect.getInstance().setContext(getApplicationContext(), (String) SharedPrefsUtils.getParam(getApplicationContext(), "user"), (String) SharedPrefsUtils.getParam(getApplicationContext(), "lid"), (String) SharedPrefsUtils.getParam(getApplicationContext(), "web_version"));
        AppLogCollect.getInstance().playInfo = new PlayInfo();
        AppLogCollect.getInstance().playInfo.mediaSrcType = "live";
        AppLogCollect.getInstance().playInfo.mediaDevId = mSerialNumber;
        AppLogCollect.getInstance().playInfo.mediaSrcId = mSerialNumber;
        AppLogCollect.getInstance().playInfo.mediaType = "live";
        AppLogCollect.getInstance().playInfo.mediaResolution = (String) mApp.GetParam("profile_token");


        // Any earlier play and local-record channels are destroyed and their ids reset to 0 before
        // a new play is requested, so calling playVideo again (as onStart does after onPause)
        // never leaves an old channel open.
        stopVideo();

        final mcld_ctx_play ctx_play = new mcld_ctx_play();
        ctx_play.sn = mSerialNumber;

        // profile_token must be set, because equals is called on it directly. "auto" is requested
        // as token "d1"; any other value is sent unchanged.
        if (mApp.GetParam("profile_token").equals("auto")) {
            ctx_play.token = "d1";
            // Each choice bumps its own usage counter: auto goes to p1, 720p to p0, cif to p2 and
            // qcif to p3. Other tokens are still played but not counted.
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
        // Only the literal "default" is mapped to "rtdp"; any other stored mode, null included, is
        // passed to the agent as it is.
        if ("default".equals(mProto)) {
            mProto = "rtdp";
        }
        ctx_play.protocol = mProto;

        ctx_play.handler = mAgentPlayHandler;
        // needSavePlay was set true at the top and playInfo was just created, so both request
        // timestamps share the same starting moment.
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

    private mcld_cls_curise_point[] cls_curise_points;
    List<Integer> points;

    /**
     * addpoints becomes the shared points list that setCurise later edits. Reply indices are
     * appended without clearing, so a list that already holds them gets duplicates. A reply is
     * ignored once the activity has stopped running.
     */
    private void getCuriseinfo(final List<Integer> addpoints) {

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

    /**
     * type is "store" or "delete"; a successful reply for any other type changes nothing on
     * screen.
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
                        // Cruise indices are 1-based against the popup buttons, so index 1 marks
                        // button[0]. A store appends the index even if it is already in points.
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

        // A null engine means nothing was set up to stop. Mic and record are unchecked before the
        // channels are destroyed.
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
        if (mDev != null) {
            // Leaving the page clears any alert still active on mDev. The list is told to refresh
            // only when one of the three flags was actually set.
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
        mCheckBoxSwitcherHandler.sendMessage(new Message());
        EventBus.getDefault().unregister(this);
        if (mLayoutVideoTimer != null) {
            mLayoutVideoTimer.setVisibility(View.INVISIBLE);
        }
        if (mStyleVimtag) {
            isRecording = false;
            unregisterReceiver(mVoiceChangeReceiver);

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

        unregisterReceiver(mMmqReceiver);
        unregisterReceiver(mSnapReceiver);
        if (mMediaEngine != null) {
            stopRecord();
            // The timer is cancelled, purged and nulled, so a repeated check here does nothing.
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

}
