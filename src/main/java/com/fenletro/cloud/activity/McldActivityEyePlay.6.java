package com.fenletro.cloud.activity;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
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
import com.fenletro.cloud.custom.view.popup.McurisePopupWindow;
import com.fenletro.cloud.eyemedia.bean.Circle;
import com.fenletro.cloud.eyemedia.fhlibs.FHSDK;
import com.fenletro.cloud.eyemedia.opengles.GLFrameRenderer;
import com.fenletro.cloud.eyemedia.opengles.GLFrameSurface;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.SharedPrefsUtil;
import com.fenletro.media.MediaEngine;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.simple.eventbus.Subscriber;

/**
 * 视频监控页面
 */

public class McldActivityEyePlay extends McldActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Static, so it is shared by every instance of this activity.
     */
    protected static FrameLayout mLayout;
    public GLFrameSurface glSurface;
    public GLFrameRenderer mFrameRender;
    public static Circle mCircle = null;
    public CheckDate[] checkDateArray;
    private Timer checkTimer;
    private TimerTask checkTimerTask;
    private CheckBox mCheckBoxSwitcher;
    public String mPlayPixel;
    List<Integer> points;
    double zoneStr, timezone;
    private View mRelativeLayoutDiagnosisLayout;
    /**
     * A Boolean that is unboxed in many branches, so it must be assigned before any method here
     * runs.
     */
    private Boolean isLocalDevOperation;
    TextView mRelativeLayoutDiagnosisPrompt;
    boolean isGetInfo;
    private Boolean mStyleVimtag;
    View play_move_alert;
    View play_door_alert;
    View play_sos_alert;
    TextView prompt_text;
    mcld_agent mAgent_Local;
    Handler mAgentPlayHandler;
    Handler mAgentDevinfoHandler;

    public void getExswState() {
        // The switch state is requested only when exsw_status is "1".
        if (mDev != null && mDev.exsw_status != null && "1".equals(mDev.exsw_status)) {
            mcld_ctx_exsw_get ctx_exsw_get = new mcld_ctx_exsw_get();
            ctx_exsw_get.sn = mSerialNumber;
            ctx_exsw_get.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    mcld_ret_exsw_get ret_exsw_get = (mcld_ret_exsw_get) msg.obj;
                    // A null result means success. Only then is the checkbox set and made visible.
                    // On failure its visibility is left as it was.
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
            // Local devices use mAgent_Local, with mIsLocalDev set to true before every call. All
            // other devices use the shared mApp.mAgent.
            if (isLocalDevOperation) {
                mAgent_Local.mIsLocalDev = true;
                mAgent_Local.exsw_get(ctx_exsw_get);
            } else {
                mApp.mAgent.exsw_get(ctx_exsw_get);
            }
        }
    }

    @Subscriber(tag = "playDeviceStatusUpdate")
    public void updateDeviceStatus(SubEvent subEvent) {
        // Acts only in Vimtag style, and only once all three alert views exist.
        if (mStyleVimtag && play_move_alert != null && play_door_alert != null && play_sos_alert != null) {

            // With an event, mDev is refreshed from the list that matches the current mode, looked
            // up by serial number. If no entry matches, the previous mDev stays.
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
                // Any alert value other than "start" or "stop" leaves the motion view unchanged.
                // The door and SOS views follow their flags directly.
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
        // The doubles are compared exactly, so any difference shows the prompt.
        if (zoneStr != timezone) {
            prompt_text.setVisibility(View.VISIBLE);
            prompt_text.bringToFront();
            prompt_text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // A marquee only scrolls while its view has focus.
            prompt_text.requestFocus();
            prompt_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the time-zone wizard for this device as an existing one, then hides
                    // the prompt.
                    startActivity(createIntent(McldActivityWizardSetTimeZone.class).putExtra("sn", mSerialNumber).putExtra("isAddIpc", false));
                    prompt_text.setVisibility(View.GONE);
                }
            });
        }
    }

    public void getTimeZone() {
        // In maxcam style this runs only if onStart has not already requested device info. In
        // Vimtag style it always runs. Either way it is skipped once the user has chosen not to be
        // reminded for this serial number.
        if ((!isGetInfo&&"true".equals(MResource.getStringValueByName(activity, "mcs_style_maxcam", "false"))) || mStyleVimtag) {
            boolean isRemind = (Boolean) SharedPrefsUtil.getParam(activity, mSerialNumber + "_don_t_remind", false);
            if (!isRemind) {
                mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
                ctx_dev_info_get.sn = mSerialNumber;
                ctx_dev_info_get.handler = mAgentDevinfoHandler;
                if (isLocalDevOperation) {
                    // This path takes the agent from mApp.getLocalAgent rather than mAgent_Local.
                    mcld_agent mAgent = mApp.getLocalAgent(mSerialNumber);
                    mAgent.dev_info_get(ctx_dev_info_get);
                } else {
                    mApp.mAgent.dev_info_get(ctx_dev_info_get);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        displayLoadingDialog();
        if (mStyleVimtag) {
            // With no known pixel setting, device info is fetched first. isGetInfo is set so
            // getTimeZone does not request it a second time in maxcam style.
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
            // While troubleshooting, the diagnosis bar is shown without an icon. Otherwise it gets
            // an icon and a click listener, and is hidden.
            if (mApp.isTroubleShoot) {
                mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
                mRelativeLayoutDiagnosisLayout.bringToFront();
                mRelativeLayoutDiagnosisPrompt.setCompoundDrawables(null, null, null, null);
                mRelativeLayoutDiagnosisPrompt.
                        setText(MResource.getStringValueByName(activity, "mcs_detail_diagnosis_stop_prompt"));
            } else {
                Drawable drawable = getResources().getDrawable(MResource.getDrawableIdByName(activity, "problem"));
                // setCompoundDrawables draws using the drawable's existing bounds, so the bounds
                // must be set first.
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

    final Handler mHandler = new Handler();
    Runnable runnable;
    private boolean mPlayStopFlag;
    private MediaEngine mMediaEngine;
    private String mSerialNumber;
    private int mChannelIdPlay;
    private McurisePopupWindow mcurisePopupWindow;
    private mcld_cls_curise_point[] cls_curise_points;
    private int mChannelIdLocalRecord;

    Runnable mFinishRunnable;

    private CheckBox mCheckBoxMic;
    private mcld_dev mDev;
    private CheckBox mCheckBoxRecord;
    private int checkNum;


    private void stopVideo() {
        // A channel id of 0 means no channel. Ids are zeroed afterwards, so calling stopVideo
        // twice destroys nothing the second time.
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

    private void stopEyePlay() {
        if (checkTimerTask != null) {
            checkTimerTask.cancel();
        }
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer.purge();
            // Resetting the counter makes the next check cycle start from the first entry of
            // checkDateArray.
            checkNum=0;
        }
        GLFrameRenderer.eyeMode = 0;
        // Mix mode owns four window/buffer pairs and single mode owns one. Each pair is unbound,
        // then its buffer and window are destroyed, and the handles are zeroed so no later call
        // reuses a destroyed handle.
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
        // Cleared after teardown, so the next start defaults to the single-window path.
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
        // Entry 14 of mRgbRes is reset to zero size.
        GLFrameRenderer.mRgbRes[14].width = 0;
        GLFrameRenderer.mRgbRes[14].height = 0;
    }

    private void playVideo() {
        // Destroys any previous play and record channels before a new play request is sent.
        stopVideo();
        mcld_ctx_play ctx_play = new mcld_ctx_play();
        ctx_play.sn = mSerialNumber;
        // count how often each play token is used
        if (mApp.GetParam("profile_token").equals("auto")) {
            // "auto" is sent as token "d1" and counted under the p1 key. 720p, cif and qcif count
            // under p0, p2 and p3. Any other token is sent but not counted.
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
        // Only "default" is rewritten to "rtdp". Any other stored value, including null, goes to
        // the agent unchanged.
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

    private void initEyePlay() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // The surface and renderer are created once and reused. The GLES 2 context version is set
        // before the renderer is attached.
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

        // Only one timer and task are created while checkTimer is null. A cancelled
        // java.util.Timer cannot accept new tasks.
        if(checkTimer==null){
            checkTimer = new Timer();
            checkTimerTask = new TimerTask() {

                @Override
                public void run() {
                   MLog.e("CheckResult2", "checkNum-->" + checkNum);
                    // Runs on the Timer thread, not the UI thread. checkNum cycles 0, 1, 2, so
                    // checkDateArray must hold at least three entries. After the third parse the
                    // renderer is flagged for re-creation and the cycle starts again from entry 0.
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
            // The first run is 25 s after scheduling, then every 25 s. The three runs land at 25,
            // 50 and 75 s, so reCreate is set about every 75 s.
            checkTimer.schedule(checkTimerTask, 25000, 25000);
        }
    }

    private void getCuriseinfo(List<Integer> points) {
        displayProgressDialog();
        mcld_ctx_curise_get ctx_curise_get = new mcld_ctx_curise_get();
        ctx_curise_get.sn = mSerialNumber;
        // The list is kept so that setCurise edits the same instance. Returned indexes are
        // appended; the list is not cleared first.
        this.points = points;
        ctx_curise_get.handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies that arrive after the activity has stopped running are ignored, and the
                // dialog is left as it is.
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
     * points must already be set by getCuriseinfo. The index is 1-based: index 1 maps to
     * button[0].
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
                            // points.get(i) returns an Integer, which is unboxed here, so the
                            // comparison is by value.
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

    View.OnClickListener mOnClickListener;

    @Override
    public void onResume() {
        super.onResume();
        if (glSurface != null) {
            glSurface.rigisterListener();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // All teardown depends on mMediaEngine being set. Mic and record are unchecked before the
        // channels are destroyed, and pending runnables are dropped.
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
}
