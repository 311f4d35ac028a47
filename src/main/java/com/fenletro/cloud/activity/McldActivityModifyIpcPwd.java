/*
 * Changes a device's admin password: the form checks the old, new and confirmation fields, sends a
 * password-set request and then follows up according to how the app is logged in. onClick
 * validates the input and sends dev_passwd_set through either the local agent for the serial
 * number or the cloud agent, chosen by the isLocalDevOperation intent extra. mAgentPassHandler
 * receives the reply. On success it does one of three things: under a serial or IP login it signs
 * in again with the serial number and new password; for a local device it removes a cached local
 * credential and returns to the device list; otherwise it re-adds the device to the cloud account
 * with the new password. The shared field pass carries the new password from onClick to these
 * follow-ups, and progress carries the strength score from the text watcher to the submit check.
 */
package com.fenletro.cloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.LoginInfo;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_passwd_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.cloud.custom.view.PassStrengthView;
import com.fenletro.cloud.utils.PassWordStrengthUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import org.simple.eventbus.EventBus;

/**
 * 更改设备管理员密码
 */
public class McldActivityModifyIpcPwd extends McldActivity implements View.OnClickListener {
    /**
     * 密码文本框
     */

    private EditText mEditTextPassword;
    /**
     * 新密码
     */
    private EditText mEditTextNewPWD;
    /**
     * 确认密码
     */
    private EditText mEditTextConfirmpwd;
    /**
     * 确认更改按钮
     */
    private Button mButtonApply;

    /**
     * Used both as the minimum length given to the strength check and as the limit in the length
     * test on submit.
     */
    private static final int PASSWORD_MIN_LENGTH = 8;
    private PassStrengthView passStrengthView;
    private TextView passStrength;
    /**
     * Set in onClick to the old password first, then overwritten with the new one, which is the
     * value the sign-in and dev_add follow-ups send.
     */
    String pass;
    /**
     * Receives the reply to the login log upload; whatever the result, it clears needSaveLogin and
     * the pending loginInfo, so a later sign-in reply uploads nothing unless a new login record is
     * set up.
     */
    public Handler uploadLogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
            // A null or empty result counts as success and is only logged.
            if (ret.result == null || "".equals(ret.result)) {
                MLog.e("LOGUPLOAD", "LOGIN LOG DATA UPLOAD RESULT_SUCCESS");
            }
            AppLogCollect.needSaveLogin = false;
            AppLogCollect.getInstance().loginInfo = null;

        }
    };


    /**
     * Handles the dev_add reply sent after a password change under a cloud account login: a null
     * result shows the success toast, anything else is turned into a message through ErrorCode.
     */
    Handler mAgentDevAddHandler = new AgentHandler() {

        @Override
        public void handleMessage(final Message msg) {
            dismissProgressDialog();
            mcld_ret_dev_add ret_dev_add = (mcld_ret_dev_add) msg.obj;
            if (ret_dev_add.result == null) {
                showToast(true, MResource.getStringValueByName(McldActivityModifyIpcPwd.this, "mcs_change_password_succeed"));
            } else {
                showToast(ErrorCode.getErrorInfo(McldActivityModifyIpcPwd.this, ret_dev_add.result));
                return;
            }
        }
    };

    /**
     * Handles the reply to the sign-in that mAgentPassHandler sends after a password change under
     * a serial or IP login.
     */
    Handler mAgentSignHandler = new AgentHandler() {

        @Override
        public void handleMsg(Message msg) {

            dismissProgressDialog();
            mcld_ret_sign_in ret_sign_in = (mcld_ret_sign_in) msg.obj;
            /**
             * 记录登陆日志
             *
             */
            if (AppLogCollect.needSaveLogin) {
                // needSaveLogin was set true just before that sign-in was sent, so this fills the
                // loginInfo created there with the result, the request start and end times and the
                // area.
                if (AppLogCollect.getInstance().loginInfo != null) {
                    AppLogCollect.getInstance().loginInfo.setResult(ret_sign_in.result);
                    AppLogCollect.getInstance().loginInfo.beginReq = ret_sign_in.start_time;
                    AppLogCollect.getInstance().loginInfo.finishReq = ret_sign_in.end_time;
                    AppLogCollect.getInstance().loginInfo.area = AgentUtils.sc_area;
                    // Uploads only when the stored server log flags contain "log_app_login" or
                    // "all"; the group is "log.android." followed by the stored user value.
                    if ((SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("log_app_login")
                            || SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all"))
                            ) {

                        mcld_ctx_log_set ctx = new mcld_ctx_log_set();
                        ctx.group = "log.android." + SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
                        ctx.handler = uploadLogHandler;
                        ctx.datas = mApp.getLogString("login_log");
                        mApp.mAgent.log_set(ctx);
                    }
                }
            }
            // The toast follows the logging step, so the login record is filled whether the
            // sign-in succeeded or failed.
            if (ret_sign_in.result == null) {

                showToast(true, MResource.getStringValueByName(McldActivityModifyIpcPwd.this, "mcs_change_password_succeed"));

            } else {
                showToast(ErrorCode.getErrorInfo(McldActivityModifyIpcPwd.this, ret_sign_in.result));
            }

        }

    };

    /**
     * Read from the "SerialNumber" intent extra; sent as the device sn in every request and as the
     * user for the follow-up sign-in.
     */
    private String mSerialNumber = null;

    /**
     * When true, requests go to the local agent for mSerialNumber instead of the cloud agent
     * mApp.mAgent; read from the intent in init.
     */
    private Boolean isLocalDevOperation = false;

    /**
     * Receives the dev_passwd_set reply; a null result means the change succeeded, and the
     * follow-up then depends on the login mode.
     */
    Handler mAgentPassHandler = new AgentHandler() {

        @Override
        public void handleMsg(Message msg) {

            mcld_ret_passwd_set ret_passwd_set = (mcld_ret_passwd_set) msg.obj;
            if (ret_passwd_set.result == null) {
                // Serial or IP login: the app signs in again with the serial number as user and
                // the new password, through the same agent that made the change.
                if(mApp.isLoginBySerial||mApp.isLoginByIP){
                    try {
                        // Any exception here is caught and printed, so the sign-in below still
                        // runs.
                        SharedPrefsUtils.GetParam(mApp, "pass", mEditTextConfirmpwd.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Set before sign_in so mAgentSignHandler records this login; src, dst and
                    // type mark it as an automatic login from this screen.
                    AppLogCollect.needSaveLogin = true;
                    AppLogCollect.getInstance().setContext(getApplicationContext(),
                            (String) SharedPrefsUtils.getParam(getApplicationContext(), "user"),
                            (String) SharedPrefsUtils.getParam(getApplicationContext(), "lid"),
                            (String) SharedPrefsUtils.getParam(getApplicationContext(), "web_version"));
                    AppLogCollect.getInstance().loginInfo = new LoginInfo();
                    AppLogCollect.getInstance().loginInfo.src = "McldActivityModifyIpcPwd.java";
                    AppLogCollect.getInstance().loginInfo.dst = "McldActivityModifyIpcPwd.java";
                    AppLogCollect.getInstance().loginInfo.type = "auto";
                    mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
                    ctx.user = mSerialNumber;
                    ctx.passwd = pass;
                    ctx.handler = mAgentSignHandler;
                    if (isLocalDevOperation) {
                        mApp.getLocalAgent(mSerialNumber).sign_in(ctx);
                    } else {
                        mApp.mAgent.sign_in(ctx);
                    }
                    MLog.e("Login--->", "isLocalDevOperation=" + String.valueOf(isLocalDevOperation));
                    setCurrentRequest(ctx);



                }else{
                    if (isLocalDevOperation) {
                        dismissProgressDialog();
                        // Drops the stored preference under the serial's "_local_ipc_name_pass"
                        // key, then shows an alert whose button opens FragmentManageActivity on
                        // item 1, posts refreshIpcAdapterForLocal and closes this screen.
                        SharedPrefsUtils.remove(mApp, mSerialNumber + "_local_ipc_name_pass");
                        createAlert(getString(MResource.getStringIdByName(McldActivityModifyIpcPwd.this, "mcs_change_password_succeed")),
                                new OnSingleDialogListener() {
                                    @Override
                                    public void dialogClick() {
                                        startActivity(createIntent(FragmentManageActivity.class).putExtra("currentItem", 1));
                                        EventBus.getDefault().post(new SubEvent(), "refreshIpcAdapterForLocal");
                                        finish();
                                    }
                                });
                    }else{
                        // Cloud account login: the device is added again with the new password,
                        // and mAgentDevAddHandler dismisses the dialog and reports the outcome.
                        mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
                        ctx_dev_add.sn = mSerialNumber;
                        ctx_dev_add.passwd = pass;
                        ctx_dev_add.handler = mAgentDevAddHandler;
                        mApp.mAgent.dev_add(ctx_dev_add);
                        setCurrentRequest(ctx_dev_add);
                    }

                }

            } else {
                // The failure path dismisses the progress dialog here and the local device path
                // above. The sign-in and dev_add replies dismiss it on the other paths.
                dismissProgressDialog();
                MLog.e("ret_passwd_set return " + ret_passwd_set.result);
                showToast(ErrorCode.getErrorInfo(McldActivityModifyIpcPwd.this, ret_passwd_set.result));
            }

        }
    };

    /**
     * Latest strength score from the text watcher; it stays 0 until the new password field is
     * typed into, and 0 is rejected on submit because it is at most 25.
     */
    private int progress = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置视图
        setContentView(MResource.getLayoutIdByName(this, "activity_modify_ipcpwd"));
        // 初始化页面控件
        init();
    }

    /**
     * 初始化页面
     */
    private void init() {
        setActivityTitle(MResource.getStringValueByName(this, "mcs_device_admin_password"));
        setActivityBackEvent();
        // A missing extra gives false, so the cloud agent is used.
        isLocalDevOperation = getIntent().getBooleanExtra("isLocalDevOperation", false);
        mSerialNumber = getIntent().getStringExtra("SerialNumber");
        mEditTextPassword = (EditText) findViewById(MResource.getViewIdByName(this, "pwd"));
        mEditTextNewPWD = (EditText) findViewById(MResource.getViewIdByName(this, "newpwd"));
        mEditTextConfirmpwd = (EditText) findViewById(MResource.getViewIdByName(this, "confirmpwd"));
        mButtonApply = (Button) findViewById(MResource.getViewIdByName(this, "button_apply"));
        mButtonApply.setOnClickListener(this);
        passStrengthView = (PassStrengthView) findViewById(MResource.getViewIdByName(this, "activity_register_passstrengthview"));
        passStrength = (TextView) findViewById(MResource.getViewIdByName(this, "textView_passstrength"));
        passStrength.setVisibility(View.GONE);

        // Only the new password field is scored; the confirmation gets no score of its own and
        // only has to match on submit.
        mEditTextNewPWD.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //显示密码强度
                progress = PassWordStrengthUtils.checkPassword(s.toString(), PASSWORD_MIN_LENGTH);
                passStrengthView.setProgress(progress);
                if (TextUtils.isEmpty(s.toString())) {
                    passStrength.setVisibility(View.GONE);
                } else {
                    passStrength.setVisibility(View.VISIBLE);
                }
                // Scores 25 give weak, 50 middle, 75 and 100 strong; any other value, 0 included,
                // is labelled weak, and the label is hidden while the field is empty.
                if (progress == 25) {
                    passStrength.setText(MResource.getStringValueByName(activity, "mcs_weak"));
                } else if (progress == 50) {
                    passStrength.setText(MResource.getStringValueByName(activity, "mcs_middle"));
                } else if (progress == 75) {
                    passStrength.setText(MResource.getStringValueByName(activity, "mcs_Strong"));
                } else if (progress == 100) {
                    passStrength.setText(MResource.getStringValueByName(activity, "mcs_Strong"));
                } else {
                    passStrength.setText(MResource.getStringValueByName(activity, "mcs_weak"));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v == mButtonApply) {

            // Checks run in this order: blank field, length under 8, weak score, mismatch; the
            // first failure shows a toast and returns without sending anything.
            if (TextUtils.isEmpty(mEditTextNewPWD.getText()) ||
                    TextUtils.isEmpty(mEditTextConfirmpwd.getText()) ||
                    TextUtils.isEmpty(mEditTextPassword.getText())) {
                showToast(MResource.getStringValueByName(this, "mcs_blank_password"));
                return;
            } else if (mEditTextNewPWD.getText().length() < PASSWORD_MIN_LENGTH ||
                    mEditTextConfirmpwd.getText().length() < PASSWORD_MIN_LENGTH) {
                showToast(MResource.getStringValueByName(this, "mcs_password_range_hint"));
                return;
            } else if (progress <= 25) {
                // For example, a score of 25 (labelled weak) blocks the change, while 50 lets it
                // through.
                showToast(MResource.getStringValueByName(this, "mcs_password_too_simple_hint"));
                return;
            } else if (!mEditTextNewPWD.getText().toString().equals(mEditTextConfirmpwd.getText().toString())) {
                showToast(MResource.getStringValueByName(this, "mcs_password_input_inconsistent"));
                return;
            }
            pass = mEditTextPassword.getText().toString();

            mcld_ctx_passwd_set ctx_passwd_set = new mcld_ctx_passwd_set();

            ctx_passwd_set.old_passwd = pass;
            // An old password typed as "amdin" is replaced by "admin" in both the field and the
            // request; any other old password is sent as typed.
            if ((pass.equals("amdin"))) {
                mEditTextPassword.setText("admin");
                ctx_passwd_set.old_passwd = "admin";
            }
            // From here on pass holds the new password, which mAgentPassHandler reads later.
            pass = mEditTextNewPWD.getText().toString();
            ctx_passwd_set.new_passwd = pass;
            ctx_passwd_set.is_guest = 0;
            ctx_passwd_set.sn = mSerialNumber;
            ctx_passwd_set.handler = mAgentPassHandler;
            // Uses the same agent choice as the follow-up sign-in in mAgentPassHandler.
            if (isLocalDevOperation) {
                mApp.getLocalAgent(mSerialNumber).dev_passwd_set(ctx_passwd_set);
            } else {
                mApp.mAgent.dev_passwd_set(ctx_passwd_set);
            }
            // The dialog is shown after the request is sent, and the reply handler that ends the
            // flow dismisses it.
            displayProgressDialog();
            setCurrentRequest(ctx_passwd_set);
            setRequestId(ctx_passwd_set.getId());

        }
    }


}
