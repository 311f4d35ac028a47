/*
 * Signs in with the stored trial credentials in AgentUtils.t_a and t_p, then shows the trial
 * account's devices in a pull-to-refresh grid and opens a detail or playback screen for a tapped
 * device. sign() sends the sign-in request with mLoginHandler as callback. On success that handler
 * sets isTrySign and puts the grid into its refreshing state, and the grid's refresh listener
 * calls refreshAll, whose mAgentRefreshHandler copies the agent's devices into mApp.mdevslist and
 * refreshes the adapter. The login attempt is also recorded in the shared AppLogCollect singleton:
 * sign() creates the LoginInfo, mLoginHandler fills it and may upload it, and uploadLogHandler
 * clears it.
 */
package com.fenletro.cloud.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.IpcAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.LoginInfo;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class McldActivityTryIt extends McldActivity {
    private GridView mGridViewDev;
    private PullToRefreshGridView mPullRefreshGridView;
    private IpcAdapter mIpcAdapter;
    /**
     * Static, so it is shared by every instance and outlives the activity; it holds the grid
     * position of the last tapped device.
     */
    public static int mCurrentPosition = 0;
    private Activity activity;
    private List<String> msnList = new ArrayList<String>();
    public Notification notification;

    /**
     * Runs when the log upload started in mLoginHandler returns; msg.obj is expected to be an
     * mcld_ret_log_set.
     */
    public Handler uploadLogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
            // A null or empty result means the upload succeeded, which is only logged here; the
            // flags below are cleared whether or not it succeeded.
            if (ret.result == null || "".equals(ret.result)) {
                MLog.e("LOGUPLOAD", "McldActivityTryIt.java--LOG DATA UPLOAD RESULT_SUCCESS");
            }
            //只上传一次
            AppLogCollect.needSaveLogin = false;
            AppLogCollect.getInstance().loginInfo = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_try_it"));
        activity = this;
        // Only when both trial user and password are empty is the account check event posted;
        // finish() does not return from onCreate, so sign() and init() below still run.
        if (TextUtils.isEmpty(AgentUtils.t_a) && TextUtils.isEmpty(AgentUtils.t_p)){
            EventBus.getDefault().post(new SubEvent(),"checkTryItAccount");
            finish();
        }
        sign();

        init();
    }

    private void init() {
        findViewById(MResource.getViewIdByName(this, "button_back")).setOnClickListener(backOnClick);

        // The grid view is taken from the pull-to-refresh wrapper, so refresh gestures are handled
        // by the wrapper and items by mGridViewDev.
        mPullRefreshGridView = (PullToRefreshGridView) findViewById(MResource.getViewIdByName(McldActivityTryIt.this, "pull_refresh_grid"));
        mGridViewDev = mPullRefreshGridView.getRefreshableView();

        mPullRefreshGridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Before a successful sign-in there is nothing to refresh, so a pull stops
                        // the refresh animation and starts another sign-in instead.
                        if (isTrySign){
                            refreshAll();
                        }else {
                            mPullRefreshGridView.onRefreshComplete();
                            sign();
                        }
                    }
                });
        // The adapter shares mApp.mAgent.Lists with the click listener, so grid positions index
        // that same list; msnList is cleared on every refreshAll.
        mIpcAdapter = new IpcAdapter(McldActivityTryIt.this,
                mApp.mAgent.Lists, mApp.messageMap, mGridViewDev, mApp, msnList);
        mGridViewDev.setAdapter(mIpcAdapter);
        mGridViewDev.setOnItemClickListener(mItemClickListenerIpc);
    }

    /**
     * Set only by mLoginHandler: true after a sign-in with a null result, false after any error
     * result.
     */
    boolean isTrySign = false;

    @Override
    public void onDestroy() {
        // Marks the app as signed out and drops the cached device list before the base class tears
        // down.
        mApp.isLogin = false;
        mApp.mdevslist.clear();
        super.onDestroy();
    }

    View.OnClickListener backOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.finish();
        }
    };

    public void refreshAll() {
        msnList.clear();
        mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
        ctx_devs_refresh.filter = null;
        // The refresh result arrives on mAgentRefreshHandler rather than being returned here.
        ctx_devs_refresh.handler = mAgentRefreshHandler;
        mApp.mAgent.devs_refresh(ctx_devs_refresh);
    }

    Handler mAgentRefreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both the progress dialog and the refresh animation are ended first, so neither stays
            // visible on the error path.
            dismissProgressDialog();
            mPullRefreshGridView.onRefreshComplete();
            mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
            // A non-null result is an error code, mapped to a readable message through ErrorCode.
            if (ret.result != null) {
                showToast(ErrorCode.getErrorInfo(McldActivityTryIt.this,
                        ret.result));

            } else {
                int counts = mApp.mAgent.mDevs.get_dev_counts();
                MLog.e("count_devs=" + counts);
                // mdevslist is rebuilt from scratch on each successful refresh, so entries from an
                // earlier refresh never linger.
                mApp.mdevslist.clear();
                if (counts == 0) {
                    if (mApp != null) {
                        if (mIpcAdapter != null) {
                            mIpcAdapter.refresh(mApp.mAgent.Lists);
                            MLog.e("mIpcAdapter0 is empty:" + mIpcAdapter.isEmpty());
                        }
                    }
                    mPullRefreshGridView.onRefreshComplete();
                } else {
                    for (int i = 0; i < counts; i++) {
                        mApp.mdevslist.add(mApp.mAgent.mDevs.get_dev_by_index(i));
                    }
                    if (mApp != null) {
                        // If the adapter was never built, init() recreates the views and adapter
                        // before the list is refreshed.
                        if (mIpcAdapter == null) {
                            init();
                            MLog.e("mIpcAdapter1 is empty:" + mIpcAdapter.isEmpty());
                        }
                        mIpcAdapter.refresh(mApp.mAgent.Lists);
                    }
                    mPullRefreshGridView.onRefreshComplete();
                }
            }
        }
    };

    Handler mLoginHandler = new AgentHandler() {
        @Override
        public void handleMsg(Message msg) {
            mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
            // The login record is filled only while needSaveLogin is set by sign() and not yet
            // cleared by uploadLogHandler, which limits it to one record per sign-in.
            if (AppLogCollect.getInstance().loginInfo != null && AppLogCollect.needSaveLogin) {
                AppLogCollect.getInstance().loginInfo.setResult(ret.result);
                AppLogCollect.getInstance().loginInfo.beginReq = ret.start_time;
                AppLogCollect.getInstance().loginInfo.finishReq = ret.end_time;
                AppLogCollect.getInstance().loginInfo.area = AgentUtils.sc_area;

                // Uploading happens only when the stored server flag string contains
                // "log_app_login" or "all".
                if (SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("log_app_login") ||
                        SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")) {
                    mcld_ctx_log_set ctx = new mcld_ctx_log_set();
                    // With a stored user of "demo", the log group becomes "log.android.demo".
                    ctx.group = "log.android." + SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
                    ctx.handler = uploadLogHandler;
                    ctx.datas = mApp.getLogString("login_log");
                    mApp.mAgent.log_set(ctx);
                }
            }
            if (ret.result != null) {
                isTrySign = false;
                // Session or id errors are retried by signing in again; isTrySign stays false
                // until a retry succeeds.
                if ("accounts.lid.invalid".equals(ret.result)
                        || "InvalidSession".equals(ret.result) ||
                        "accounts.nid.invalid".equals(ret.result)) {
                    MLog.e("autoLogin result-->", ret.result);
                    sign();
                } else if ("accounts.pass.invalid".equals(ret.result) ||
                        "accounts.user.invalid".equals(ret.result) ||
                        "accounts.user.unknown".equals(ret.result)) {
                    // Password or user errors mean the trial account no longer works, so its
                    // stored credentials are removed, the account check event is posted and the
                    // screen closes.
                    dismissProgressDialog();
                    //试用账号过期
                    SharedPrefsUtils.remove(McldActivityTryIt.this,"t_a");
                    SharedPrefsUtils.remove(McldActivityTryIt.this,"t_p");
                    EventBus.getDefault().post(new SubEvent(),"checkTryItAccount");
                    finish();
                } else {
                    dismissProgressDialog();
                    showToast(ErrorCode.getErrorInfo(McldActivityTryIt.this, ret.result));
                    MLog.e("autoLogin result-->", ret.result);
                }
            } else {
                // A null result is success; the refreshing state leads to the device list load
                // through the grid's refresh listener.
                isTrySign = true;
                //刷新设备列表
                mPullRefreshGridView.setRefreshing();
            }
        }
    };


    private void sign() {
        // The progress dialog is created before the request goes out, so its cancel listener can
        // close the screen while sign-in is pending.
        Dialog dialog = createProgressDialog(getString(MResource.getStringIdByName(this, "mcs_sign_ining")), false);
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {//对话框取消事件
                @Override
                public void onCancel(DialogInterface dialog) {
                    mApp.mAgent.req_cancel(mCurrentRequestCtx);
                    // When no request id was recorded, the id is taken from the current request
                    // context so the cancelled request is still added to mCancelledReqList.
                    if (mRequestId == 0 && mCurrentRequestCtx != null) {
                        mRequestId = mCurrentRequestCtx.getId();
                    }
                    mCancelledReqList.add(mRequestId);
                    mRequestId = 0;
                    dismissProgressDialog();
                    finish();
                }
            });
        }

        // Set before the request goes out so mLoginHandler records this attempt.
        AppLogCollect.needSaveLogin = true;//本次是否记入登陆记录
        AppLogCollect.getInstance().setContext(getApplicationContext(),
                (String) SharedPrefsUtils.getParam(getApplicationContext(), "user"),
                (String) SharedPrefsUtils.getParam(getApplicationContext(), "lid"),
                (String) SharedPrefsUtils.getParam(getApplicationContext(), "web_version"));
        // A fresh LoginInfo replaces any earlier one for each sign-in; type "auto" marks it as not
        // typed in by the user.
        AppLogCollect.getInstance().loginInfo = new LoginInfo();
        AppLogCollect.getInstance().loginInfo.src = "McldActivityTryIt.java";
        AppLogCollect.getInstance().loginInfo.dst = "McldActivityTryIt.java";
        AppLogCollect.getInstance().loginInfo.type = "auto";
        mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
        ctx.user = AgentUtils.t_a;
        ctx.passwd = AgentUtils.t_p;
        ctx.handler = mLoginHandler;
        ctx.isTry = true;
        MLog.e("Loging--->", "try It");
        mApp.mAgent.sign_in(ctx);
        // The context and its id are recorded after sign_in so the cancel listener above can
        // cancel this request.
        setCurrentRequest(ctx);
        setRequestId(ctx.getId());
    }

    public AdapterView.OnItemClickListener mItemClickListenerIpc = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // The tapped position indexes mApp.mAgent.Lists, the same list the adapter shows.
            mCurrentPosition = position;
            mcld_dev dev = mApp.mAgent.Lists.get(mCurrentPosition).dev;
            // Status checks come before the type check, so a box device that is offline or has
            // invalid auth only shows a message and never opens a screen.
            if ("InvalidAuth".equalsIgnoreCase(dev.status)) {
                showToast(getString(MResource.getStringIdByName(activity, "mcs_password_expired")));
            } else if ("Offline".equalsIgnoreCase(dev.status)) {
                showToast(getString(MResource.getStringIdByName(activity, "mcs_device_offline")));
            } else if ("box".equalsIgnoreCase(dev.type)) {
                startActivity(createIntent(McldActivityBoxInfo.class).putExtra("SerialNumber", dev.sn).putExtra("isTryIt",true));
            } else {
                // Non-box devices open the eye player when isFHeye is set and the normal player
                // otherwise; every screen gets the serial number and isTryIt set to true.
                if (dev.isFHeye){
                    startActivity(createIntent(McldActivityEyePlay.class).putExtra("SerialNumber", dev.sn).putExtra("isTryIt",true));
                }else {
                    startActivity(createIntent(McldActivityPlay.class).putExtra("SerialNumber", dev.sn).putExtra("isTryIt",true));
                }
            }
        }
    };
}
