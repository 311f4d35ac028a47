/*
 * Lists cameras found on the local network and lets the user sign in to one and open its viewing
 * screen. A pull-to-refresh runs getLocalDeviceInfo, which sends a multicast ProbeRequest. The
 * multicast callback turns each reply on the phone's own subnet into a device in the app-wide
 * mApp.mLocalDevList. Timed handlers end the refresh indicator after two seconds and release the
 * probe guard after ten, retrying while the grid stays empty. Tapping a device signs in with a
 * saved password or shows a dialog; mLoginHandler then calls getDevInfo, and mAgentDevinfoHandler
 * updates the list entry and starts the box, eye or play screen. The adapter, fragment manager and
 * tapped position are static so other classes can read them through getAdapter and getPosition.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.IpcAdapterForLocal;
import com.fenletro.cloud.base.BaseFragmentActivity;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.LoginInfo;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.fragment.VtDialogFragment;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 本地设备
 */
public class LocalDevlistActivity extends BaseFragmentActivity {

    /**
     * Fragment tag used when the password dialog is shown for a device with no saved password.
     */
    public static final String LOCAL_DEV_DIALOG = "LOCAL_DEV_DIALOG";
    /**
     * Set in onCreate and cleared in onDestroy only while it still belongs to this instance, so a
     * newer instance's manager is not lost.
     */
    private static FragmentManager mFragmentManager;
    /**
     * Device last tapped in the grid; the login and device-info handlers and the dialog callbacks
     * all read it and assume a tap has set it.
     */
    private mcld_dev currentDev;

    private Context mContext;

    /**
     * Index of the tapped device in mApp.mLocalDevList, matched by serial number ignoring case; if
     * several entries match, the last one wins.
     */
    public static int mCurrentPosition = 0;
    private static IpcAdapterForLocal mIpcAdapterForLocal;
    private PullToRefreshGridView mPullRefreshGridView;
    private GridView mGridViewDev;
    /**
     * Counts multicast replies, only for the log line at the end of the callback.
     */
    private static int test = 0;
    private RelativeLayout emptyLocalLayout;
    /**
     * True while a probe is within its ten-second window, so further refreshes do not send another
     * multicast.
     */
    boolean isCallbacking = false;

    public static int getPosition() {
        return mCurrentPosition;
    }

    public mcld_ctx mCurrentRequestCtx;

    public static IpcAdapterForLocal getAdapter() {
        return mIpcAdapterForLocal;
    }

    /**
     * Receives the result of the login-log upload; a null or empty result is only logged as
     * success, and the pending login log is cleared whatever the outcome.
     */
    Handler mLogUploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
            if (ret.result == null || "".equals(ret.result)) {
                MLog.e("LOGUPLOAD", "LocalDevlistActivity.java--LOGIN LOG DATA UPLOAD RESULT_SUCCESS");
            }
            AppLogCollect.needSaveLogin = false;
            AppLogCollect.getInstance().loginInfo = null;
        }
    };


    /**
     * A null result means success: the entry with the tapped serial gets the returned fields, is
     * marked signed in, and a screen is chosen: "box" opens the box info screen, an isFHeye device
     * opens the eye player, and anything else opens the normal player. On error the message is
     * shown as a toast.
     */
    Handler mAgentDevinfoHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            mcld_ret_dev_info_get ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;

            // Ends the progress dialog that the tap put up, both on success and on error.
            dismissProgressDialog();

            if (ret_dev_info_get.result == null) {
                // Refresh device list.
                refreshIpcAdapterForLocal(null);
                // Stays -1 if the device has left the list, for example because a new probe
                // cleared it, and then no screen is opened.
                int pos = -1;
                for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
                    if (mApp.mLocalDevList.get(i).sn.equalsIgnoreCase(currentDev.sn)) {
                        pos = i;
                    }
                }
                if (pos >= 0) {
                    mCurrentPosition = pos;
                    mcld_dev dev = mApp.mLocalDevList.get(pos);
                    dev.model = ret_dev_info_get.model;
                    dev.ver = ret_dev_info_get.ver;
                    dev.mfc = ret_dev_info_get.mfc;
                    dev.logo = ret_dev_info_get.logo;
                    dev.pixel = ret_dev_info_get.pixel;
                    dev.spv_version = ret_dev_info_get.spvVersion;
                    MLog.e("SPV", dev.spv_version);
                    dev.hasexdev = ret_dev_info_get.hasexdev;
                    dev.rffreq = ret_dev_info_get.rffreq;
                    dev.onset = ret_dev_info_get.onset;
                    dev.isFHeye = ret_dev_info_get.isFHeye;
                    dev.isWhiteLight = ret_dev_info_get.isWhiteLight;
                    dev.spv_version = ret_dev_info_get.spvVersion;
                    // Only "ipc" devices take the name from the reply; other types keep their
                    // current name.
                    if (currentDev.type.equalsIgnoreCase("ipc")) {
                        dev.name = ret_dev_info_get.name;
                    }
                    dev.dome = ret_dev_info_get.dome;
                    dev.isLoginIn = true;
                    // dev is the same object already held at pos, so this writes back the entry
                    // just changed.
                    mApp.mLocalDevList.set(pos, dev);

                    // 本地登录成功之后跳转到相应界面
                    if ("box".equalsIgnoreCase(currentDev.type)) {
                        startActivity(
                                createIntent(McldActivityBoxInfo.class).putExtra("isLocalDevOperation", true).putExtra(
                                        "SerialNumber", currentDev.sn));
                    } else {
                        // This branch passes the serial from the reply, while the other two pass
                        // currentDev.sn.
                        if (dev.isFHeye) {
                            startActivity(
                                    createIntent(McldActivityEyePlay.class).putExtra("FirmwareVersion", ret_dev_info_get.ver).putExtra("SerialNumber",
                                            ret_dev_info_get.sn).putExtra("isLocalDevOperation", true).putExtra(
                                            "isLocalDevlistPlay", true).putExtra("s_ratio",ret_dev_info_get.s_ratio));
                        } else {
                            startActivity(
                                    createIntent(McldActivityPlay.class).putExtra("SerialNumber", currentDev.sn).putExtra("FirmwareVersion",
                                            ret_dev_info_get.ver).putExtra("isLocalDevOperation", true).putExtra("s_ratio",ret_dev_info_get.s_ratio).putExtra(
                                            "isLocalDevlistPlay", true));
                        }
                    }
                }
            } else {
                // These four account errors mean the device refused the stored password, so it is
                // removed and the next tap shows the dialog instead of signing in automatically.
                if ("accounts.pass.invalid".equals(ret_dev_info_get.result) ||
                        "accounts.user.unknown".equals(ret_dev_info_get.result) ||
                        "accounts.user.invalid".equals(ret_dev_info_get.result) ||
                        "accounts.system".equals(ret_dev_info_get.result)) {
                    localDevEncryptPasswdRemove(currentDev.sn);
                }
                MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
                showToast(ErrorCode.getErrorInfo(mContext, ret_dev_info_get.result));
            }

        }
    };

    /**
     * When a login log was started by the tap, it is filled with the result, times and area. It is
     * uploaded only when the "getserver_f_log" setting contains "log_app_login" or "all". A null
     * result means the sign-in succeeded.
     */
    Handler mLoginHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;

            if (AppLogCollect.needSaveLogin && AppLogCollect.getInstance().loginInfo != null) {
                AppLogCollect.getInstance().loginInfo.setResult(ret.result);
                AppLogCollect.getInstance().loginInfo.beginReq = ret.start_time;
                AppLogCollect.getInstance().loginInfo.finishReq = ret.end_time;
                AppLogCollect.getInstance().loginInfo.area = AgentUtils.sc_area;
                if (SharedPrefsUtils.getParam(LocalDevlistActivity.this.getApplicationContext(), "getserver_f_log").toString().contains("log_app_login") ||
                        SharedPrefsUtils.getParam(LocalDevlistActivity.this.getApplicationContext(), "getserver_f_log").toString().contains("all")) {
                    mcld_ctx_log_set ctx = new mcld_ctx_log_set();
                    // The log group name is built from the signed-in user, for example
                    // "log.android." followed by the "user" setting.
                    ctx.group = "log.android." + SharedPrefsUtils.getParam(LocalDevlistActivity.this.getApplicationContext(), "user").toString();
                    ctx.handler = mLogUploadHandler;
                    ctx.datas = mApp.getLogString("login_log");
                    mApp.mAgent.log_set(ctx);
                }
            }
            // Failure path; on success the progress dialog is left up until mAgentDevinfoHandler
            // dismisses it.
            if (ret.result != null) {
                dismissProgressDialog();
                if ("accounts.pass.invalid".equals(ret.result) ||
                        "accounts.user.unknown".equals(ret.result) ||
                        "accounts.user.invalid".equals(ret.result) ||
                        "accounts.system".equals(ret.result)) {
                    localDevEncryptPasswdRemove(currentDev.sn);
                }
                showToast(ErrorCode.getErrorInfo(mContext, ret.result));
                MLog.e("Local Click login result", ret.result);
            } else {
                // Marks the device signed in before asking for its details; the dialog callbacks
                // use this flag to reload the image.
                currentDev.isLoginIn = true;
                getDevInfo();
            }
        }
    };

    /**
     * Saves the device address as "server_local", then asks that device's own local agent for its
     * details; the reply goes to mAgentDevinfoHandler.
     */
    private void getDevInfo() {
        SharedPrefsUtils.setParam(mContext, "server_local", currentDev.localDevIp);
        mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
        ctx_dev_info_get.sn = currentDev.sn;
        ctx_dev_info_get.handler = mAgentDevinfoHandler;
        mcld_agent mAgent = mApp.getLocalAgent(currentDev.sn);
        mAgent.mIsLocalDev = true;
        mAgent.dev_info_get(ctx_dev_info_get);
    }

    /**
     * Deletes the saved password kept under "<sn>_local_ipc_name_pass" and redraws the grid so the
     * change shows.
     */
    public void localDevEncryptPasswdRemove(String sn) {
        SharedPrefsUtils.remove(mApp, sn + "_local_ipc_name_pass");
        refreshIpcAdapterForLocal(null);
    }

    /**
     * Resolves the tapped grid item to its device, records its list position and requests its
     * image. It then signs in with the saved password if there is one, or else opens the password
     * dialog.
     */
    public AdapterView.OnItemClickListener mItemClickListenerIpc = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v,
                                final int position, long id) {
            // Ignores taps at positions that the adapter's item list does not cover.
            if (mIpcAdapterForLocal.getItems().size() != 0 && mIpcAdapterForLocal.getItems().size() > position) {
                currentDev = ((GridItemDev) mIpcAdapterForLocal.getItems().get(position)).dev;
                for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
                    if (mApp.mLocalDevList.get(i).sn.equalsIgnoreCase(currentDev.sn)) {
                        mCurrentPosition = i;
                    }
                }
                mIpcAdapterForLocal.getImage(currentDev.sn);

                // The empty default means no password was saved for this serial.
                String pass = (String) SharedPrefsUtils.GetParam(mApp, currentDev.sn + "_local_ipc_name_pass", "");
                if (!TextUtils.isEmpty(pass)) {
                    displayProgressDialog();
                    AppLogCollect.needSaveLogin = true;
                    AppLogCollect.getInstance().setContext(
                            getApplicationContext(),
                            (String) SharedPrefsUtils.getParam(getApplicationContext(), "user"),
                            (String) SharedPrefsUtils.getParam(getApplicationContext(), "lid"),
                            (String) SharedPrefsUtils.getParam(getApplicationContext(), "web_version"));
                    // A fresh LoginInfo for each automatic sign-in; mLoginHandler fills in the
                    // result and mLogUploadHandler clears it.
                    AppLogCollect.getInstance().loginInfo = new LoginInfo();
                    AppLogCollect.getInstance().loginInfo.src = "LocalDevlistActivity.java";
                    AppLogCollect.getInstance().loginInfo.dst = "LocalDevlistActivity.java";
                    AppLogCollect.getInstance().loginInfo.type = "auto";
                    AppLogCollect.getInstance().loginInfo.signalUrl = currentDev.localDevIp;
                    AppLogCollect.getInstance().loginInfo.signalOption = "es";
                    Login(currentDev.sn, pass, currentDev.localDevIp, mLoginHandler);
                } else {
                    // The dialog is built on the same per-device local agent that Login and
                    // getDevInfo use.
                    VtDialogFragment dialog = new VtDialogFragment(mApp,
                            mApp.getLocalAgent(currentDev.sn));
                    dialog.show(mFragmentManager, LOCAL_DEV_DIALOG);
                    // Cancel and dismiss do the same work: redraw the grid, and reload the image
                    // if the dialog signed the device in.
                    dialog.onDismiss(new DialogInterface() {
                        @Override
                        public void cancel() {
                            //Refresh after dialog has dismissed.
                            mIpcAdapterForLocal.notifyDataSetChanged();
                            if (currentDev.isLoginIn)
                                mIpcAdapterForLocal.getImage(currentDev.sn);
                        }

                        @Override
                        public void dismiss() {
                            //Refresh after dialog has dismissed.
                            mIpcAdapterForLocal.notifyDataSetChanged();
                            if (currentDev.isLoginIn)
                                mIpcAdapterForLocal.getImage(currentDev.sn);
                        }
                    });
                }
            }
        }
    };

    /**
     * Called through EventBus with this tag and directly with null. It does nothing when the app,
     * the list or the adapter is missing, for instance after onDestroy has released the adapter.
     */
    @Subscriber(tag = "refreshIpcAdapterForLocal")
    public void refreshIpcAdapterForLocal(SubEvent event) {
        if (mApp != null && mApp.mLocalDevList != null && mIpcAdapterForLocal != null) {
            mIpcAdapterForLocal.refresh(mApp.mLocalDevList);
            isDeviceEmpty();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the device list is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(MResource.getLayoutIdByName(this, "activity_localdevlist"));
        // Needed for the refreshIpcAdapterForLocal subscriber; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Set before initView, which looks up view ids through mContext.
        mContext = this;
        mFragmentManager = this.getSupportFragmentManager();

        initView();
    }

    /**
     * 获取局域网中设备ip
     */
    public void getLocalDeviceInfo() {
        // While a probe is in flight no new multicast is sent, but the two-second stop below is
        // still scheduled so every pull ends its refresh indicator.
        if (!isCallbacking) {
            // isStartCall makes the first reply, or the two-second refresh, clear the old list;
            // isCallback lets that refresh redraw.
            isCallback = true;
            isStartCall = true;
            isCallbacking = true;
            MLog.i("getLocalDeviceInfo");
            // The "index" agent carries the multicast traffic; onDestroy removes the callback from
            // this same agent.
            mcld_agent mAgent = mApp.getLocalAgent("index");
            mAgent.mMEncrypt.set_multicast_callback(callback);
            mAgent.mMEncrypt.msg_send_multicast("ProbeRequest", getMsg());
            // After ten seconds handleStopCallbacking releases the guard and may probe again.
            handleStopCallbacking.sendMessageDelayed(handleStopCallbacking.obtainMessage(), 10 * 1000);
            MLog.i("handleStopCallbacking" + isCallbacking);
        }
        handleRefreshStop.sendMessageDelayed(handleRefreshStop.obtainMessage(), 2 * 1000);
    }

    /**
     * The adapter shows the app-wide list directly, so changes to mApp.mLocalDevList appear after
     * refresh.
     */
    private void setLocalDevlistAdapter() {
        mIpcAdapterForLocal = new IpcAdapterForLocal(this, mApp.mLocalDevList, mGridViewDev, mApp);
        mGridViewDev.setAdapter(mIpcAdapterForLocal);
    }

    /**
     * Builds the probe header as JSON with fixed values; it returns null if building the JSON
     * throws.
     */
    private String getMsg() {
        JSONObject mJsonObj = new JSONObject();
        String s = null;
        try {
            mJsonObj.put("version", 0);
            mJsonObj.put("flag", 0);
            mJsonObj.put("age", 0);
            mJsonObj.put("size", 112);
            mJsonObj.put("check_sum", 0);
            mJsonObj.put("flag_ex", 0);
            mJsonObj.put("from", 0);
            mJsonObj.put("to", 0);
            mJsonObj.put("from_handle", 0);
            mJsonObj.put("to_handle", 0);
            mJsonObj.put("data_base_addr", 0);
            mJsonObj.put("type_magic", 0);
            s = mJsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Shows the empty-list layout when the grid has no items and hides it otherwise; it does
     * nothing before the grid exists.
     */
    public void isDeviceEmpty() {
        if (mGridViewDev != null) {
            if (mGridViewDev.getCount() <= 0) {
                emptyLocalLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLocalLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires the pull gesture to getLocalDeviceInfo and taps to mItemClickListenerIpc, then
     * attaches the adapter.
     */
    public void initView() {
        setActivityTitle(MResource.getStringValueByName(this, "mcs_local_search"));
        setActivityBackEvent();
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(MResource
                .getViewIdByName(mContext, "pull_refresh_grid"));
        mGridViewDev = mPullRefreshGridView.getRefreshableView();
        emptyLocalLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(mContext, "empty_local_layout"));
        mGridViewDev.setOnItemClickListener(mItemClickListenerIpc);

        mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLocalDeviceInfo();
            }
        });
        setLocalDevlistAdapter();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target screen and closes the
     * screens above it.
     */
    public Intent createIntent(Class<?> cls) {
        return new Intent().setClass(mContext, cls).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Puts the grid into its refreshing state every time the activity starts, the same state a
        // pull gesture leads to.
        mPullRefreshGridView.setRefreshing();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the app-wide device list for a forced refresh and stops any video the grid is
        // playing.
        mApp.mDevListForceRefresh = true;
        if (mIpcAdapterForLocal != null) {
            mIpcAdapterForLocal.stopAllVideo();
        }
    }

    @Override
    public void initFunction() {

    }

    /**
     * Signs in to one device: the serial is the user name, the device address is the server, and
     * the reply goes to mHandleLogin. The request is then recorded as current through
     * setCurrentRequest and setRequestId.
     */
    private void Login(final String mUsername, final String mPasswd, final String mServer, final Handler mHandleLogin) {

        mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
        ctx.user = mUsername;
        ctx.passwd = mPasswd;
        ctx.srv = mServer;
        // The saved password is passed on as it is and flagged as already encrypted.
        ctx.is_encrypted = 1;
        ctx.handler = mHandleLogin;
        ctx.isLocal = true;
        mcld_agent mAgent = mApp.getLocalAgent(currentDev.sn);
        mAgent.mSrv = mServer;
        MLog.e("LocalLoging--->");
        mAgent.sign_in(ctx);
        setCurrentRequest(ctx);
        setRequestId(ctx.getId());
    }

    MEncrypt.Callback callback = new MEncrypt.Callback() {
        @Override
        public int on_msg_multicast(String from, String json) {
            MLog.e("Json localDevlist in CallBack", json);
            try {
                JSONObject content = new JSONObject(json);
                final String sn = content.optString("sn");
                if (sn.equals("") || sn.length() == 0) {
                    return 0;
                }
                String type = content.optString("type");
                if (!content.has("ProbeMatch") || mApp == null || mApp.mLocalDevList == null) {
                    return 0;
                }

                // Clears the results of the previous probe only once, on its first reply.
                if (isStartCall) {
                    mApp.mLocalDevList.clear();
                    isCallback = true;
                    refreshIpcListForLocal.sendMessage(refreshIpcListForLocal.obtainMessage());

                    isStartCall = false;
                }

                JSONArray subArray = content.getJSONArray("ProbeMatch");
                JSONObject subObject = subArray.getJSONObject(0);
                String devip = subObject.optString("XAddrs");
                String ipcSegment = devip.substring(0, devip.lastIndexOf("."));
                String phIp = AppUtils.getLocalIp(LocalDevlistActivity.this);
                // Without a phone address the reply cannot be placed on the subnet, so it is
                // ignored.
                if (TextUtils.isEmpty(phIp)) {
                    return 0;
                }
                String phSegment = phIp.substring(0, phIp.lastIndexOf("."));

                //限制必须只局域网搜索
                if (!TextUtils.isEmpty(phSegment) && !phSegment.equals(ipcSegment)) {
                    MLog.i(ipcSegment + ":" + phSegment);
                    return 0;
                }
                // The serial check here is case-sensitive, so a serial already in the list is not
                // added twice.
                for (int i = 0; i < mApp.mLocalDevList.size(); i++) {
                    if (sn.equals(mApp.mLocalDevList.get(i).sn)) {
                        return 0;
                    }
                }
                isCallback = true;
                mcld_dev newLocalDev = new mcld_dev();
                newLocalDev.sn = sn;
                newLocalDev.type = type;
                // This address is later used as the sign-in server and stored as "server_local".
                newLocalDev.localDevIp = "http://" + devip;
                newLocalDev.status = "Online";
                mApp.mLocalDevList.add(newLocalDev);
                refreshIpcListForLocal.sendMessage(refreshIpcListForLocal.obtainMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MLog.e("test" + test++);
            return 0;
        }

    };
    /**
     * True from sending a probe until its first reply or the first list refresh; while true, that
     * event clears the old list.
     */
    private boolean isStartCall = false;

    /**
     * Ten seconds after a probe, releases the guard. If the grid is still empty it probes again,
     * up to refreshTotal times. Starting at 5, that gives five automatic retries; when the count
     * reaches 0, or a device appears, it resets to 5 for the next pull.
     */
    public Handler handleStopCallbacking = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isCallbacking = false;
            if (mGridViewDev.getCount() <= 0 && refreshTotal > 0) {
                getLocalDeviceInfo();
                refreshTotal--;
            } else {
                refreshTotal = 5;
            }
            MLog.i("handleStopCallbacking" + isCallbacking);
        }
    };
    private int refreshTotal = 5;
    /**
     * Two seconds after each getLocalDeviceInfo call, forces a list refresh and ends the
     * pull-to-refresh indicator.
     */
    public Handler handleRefreshStop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshIpcListForLocal.sendMessage(refreshIpcListForLocal.obtainMessage());
            if (mPullRefreshGridView != null) {
                mPullRefreshGridView.onRefreshComplete();
            }
        }
    };
    /**
     * Set whenever there is something new to show; refreshIpcListForLocal redraws only while it is
     * set and then clears it.
     */
    private boolean isCallback = true;

    /**
     * Redraws the grid from mApp.mLocalDevList. If no reply came before this runs, isStartCall is
     * still true and the old list is cleared here, so devices that stopped answering disappear.
     */
    public Handler refreshIpcListForLocal = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isCallback) {
                isCallback = false;
                if (isStartCall) {
                    if (mApp != null && mApp.mLocalDevList != null) {
                        mApp.mLocalDevList.clear();
                    }
                    isStartCall = false;
                }
                refreshIpcAdapterForLocal(null);
                isDeviceEmpty();
            }
        }
    };

    /**
     * Hands every message to handleMsg, which the device-info and login handlers override; the
     * default does nothing.
     */
    class AgentHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleMsg(msg);
        }

        public void handleMsg(Message msg) {
        }
    }

    @Override
    public void onDestroy() {
        // The delayed messages come from obtainMessage(), whose what is 0, so removing what 0
        // cancels the pending retry and refresh-stop.
        handleStopCallbacking.removeMessages(handleStopCallbacking.obtainMessage().what);
        handleRefreshStop.removeMessages(handleRefreshStop.obtainMessage().what);
        EventBus.getDefault().unregister(this);
        MLog.e("clouddevlist is destroyedview");
        // Stops multicast replies from reaching this destroyed activity.
        mApp.getLocalAgent("index").mMEncrypt.set_multicast_callback(null);
        mIpcAdapterForLocal.onDestroy();
        // Clears the static adapter only if it is still the one this grid uses, so a newer
        // instance's adapter stays in place.
        if (mGridViewDev.getAdapter() == mIpcAdapterForLocal) {
            mIpcAdapterForLocal = null;
        }
        if (mFragmentManager == getSupportFragmentManager()) {
            mFragmentManager = null;
        }
        super.onDestroy();
    }

}
