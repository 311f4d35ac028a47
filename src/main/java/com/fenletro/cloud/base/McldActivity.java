/*
 * Abstract base activity that screens extend for shared lifecycle, dialog, toast and
 * request-cancel handling. onCreate registers the activity with ExitAppUtils, reads the style
 * flags from string resources and creates the cancelled-request list. The lifecycle callbacks keep
 * mIsPause and isTopStart current. Every dialog builder first calls dismissProgressDialog, then
 * goes one of two ways chosen by mStyleVimtag: a DialogUtil kept in dialogUtil, or platform
 * dialogs kept in mProgressDialog and alert. Cancelling a progress dialog cancels the current
 * request through mApp.mAgent and records its id, which AgentHandler then uses to drop replies.
 * Toasts go through AppMsg, and scanQRcode turns scanned text into an id and a password.
 */
package com.fenletro.cloud.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.listener.OnSingleDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;
import com.fenletro.cloud.utils.DialogUtil;
import com.fenletro.cloud.utils.ExitAppUtils;
import com.fenletro.cloud.utils.PermissionHelper;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements DialogUtil.OnkeyDown through onkeydown, which always returns false.
 */
public abstract class McldActivity extends AppCompatActivity implements DialogUtil.OnkeyDown {
    /**
     * Taken from the runtime class, so lifecycle logs carry the subclass name, not McldActivity.
     */
    public String mClassName = this.getClass().getSimpleName();
    public McldApp mApp = null;
    public ProgressDialog mProgressDialog = null;
    /**
     * The five style flags are set in onCreate; each is true only when its string resource is
     * exactly "true", and false when the resource is missing, since the lookup default is "false".
     */
    public boolean mStyleVimtag = false;
    public boolean mStyleVsmaHome = false;
    public boolean mStyleLux = false;
    public boolean mStyleEbit = false;
    public boolean mStyleMIPC = false;
    /**
     * True from onStart until onStop; checkActivityIsRun needs it as well as a non-finishing
     * activity.
     */
    public boolean isTopStart = true;
    /**
     * Holds the platform confirm, custom-view or list dialog in the non-Vimtag style.
     * dismissProgressDialog closes and clears it, and onCreateDialog returns it for ids it does
     * not build.
     */
    public AlertDialog alert = null;
    public AlertDialog.Builder builder = null;
    public Activity activity;
    public Toolbar toolbar;
    /**
     * Vimtag-style dialog holder. It is replaced on each progress, confirm, alert, custom-view or
     * list call and set to null by dismissProgressDialog.
     */
    public DialogUtil dialogUtil;
    /**
     * When false, onKeyDown consumes the back key. setToolbar also skips the navigation icon then.
     */
    public boolean isCanBack = true;
    /**
     * Static, so it is shared by every instance; dismissToast in any activity cancels the message
     * last shown by any of them.
     */
    public static AppMsg appMsg;
    /**
     * 测试工具新增消息提示
     */
    public static AppMsg appMsgTest;
    /**
     * The Current request is canceled Request list
     */
    public List<Long> mCancelledReqList;
    /**
     * Current Activity request ctx
     */
    public static mcld_ctx mCurrentRequestCtx;
    /**
     * ID of the current request
     */
    public static long mRequestId = 0;
    /**
     * App version
     */
    public String mVersionName;
    /**
     * A snapshot taken once in onCreate; call getDisplayMetrics for current values after a
     * rotation or resize.
     */
    public DisplayMetrics mDisplayMetrics;
    /**
     * Filled by setToolbar from the view named "title"; stays null if the layout has no toolbar.
     */
    TextView title_TextView;
    /**
     * Identifies whether Activity is paused
     */
    boolean mIsPause;

    //This is the dialog box id value you want to pop-up
    public final static int DIALOG_ID_NET_SETTING = 101;
    /**
     * onCreateDialog has a case only for DIALOG_ID_NET_SETTING; any other id, this one included,
     * returns whatever alert currently holds.
     */
    public final static int DIALOG_ID_NOTICE_GET = 102;


    /**
     * Handler that skips messages while paused or for cancelled requests
     */
    public class AgentHandler extends Handler {
        /**
         * Drops a message when the activity is paused, or when the current request id is in
         * mCancelledReqList; otherwise passes it to handleMsg.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // mIsPause starts false, so messages that arrive before the first onResume are still
            // handled.
            if (mIsPause) {
                return;
            } else {
                // The id that is checked is the activity's current mRequestId, not anything
                // carried in msg. With an empty list the loop does nothing and the message is
                // delivered.
                for (Long reqID : mCancelledReqList) {
                    // An id of 0 means none was set, so it is taken from the static request ctx.
                    // Example: list [7], mRequestId 0, ctx id 7 gives mRequestId 7, a match, and
                    // the message is dropped.
                    if (mRequestId == 0
                            && mCurrentRequestCtx != null) {
                        mRequestId = mCurrentRequestCtx
                                .getId();
                    }
                    // reqID is unboxed, so the ids are compared as numbers and not as Long
                    // references.
                    if (reqID == mRequestId) {
                        return;
                    }
                }
            }
            handleMsg(msg);
        }

        /**
         * Override point for subclasses; the default does nothing.
         */
        public void handleMsg(Message msg) {
        }
    }

    /**
     * 短信提示
     */
    public final static int FLAG_MSG_LENGTH_SHORT = 0;

    /**
     * 长信息提示
     */
    public final static int FLAG_MSG_LENGTH_LONG = 1;
    /**
     * 一直显示
     */
    public final static int FLAG_MSG_LENGTH_LONG_MAX = 2;

    /**
     * 短信提示长度 3秒
     */
    private final static int LENGTH_SHORT = 3000;
    /**
     * 长信息提示长度 5秒
     */
    private final static int LENGTH_LONG = 5000;

    /**
     * 一直显示
     */
    private final static int LENGTH_LONG_MAX = Integer.MAX_VALUE;

    @Override
    public Boolean onkeydown() {
        // Fixed false return; the DialogUtil callback is answered without further action.
        MLog.e("onBackPressed", "onBackPressed0");
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the permission check starts before the activity is set
        // up.
        PermissionHelper.instance().checkPermissions(this);
        MLog.i(mClassName, "onCreate");
        super.onCreate(savedInstanceState);

        // Paired with delActivity in onDestroy.
        ExitAppUtils.getInstance().addActivity(this);
        // The application object must be a McldApp, or this cast throws ClassCastException.
        mApp = (McldApp) getApplicationContext();
        mStyleVimtag = "true".equals(MResource.getStringValueByName(this,
                "mcs_style_vimtag", "false"));
        mStyleLux = "true".equals(MResource.getStringValueByName(this,
                "mcs_style_luxcam", "false"));
        mStyleEbit = "true".equals(MResource.getStringValueByName(this, "mcs_style_ebit", "false"));
        mStyleMIPC = "true".equals(MResource.getStringValueByName(this, "mcs_style_mipc", "false"));
        mStyleVsmaHome = "true".equals(MResource.getStringValueByName(this, "mcs_style_vsmahome", "false"));
        activity = this;
        // Created here and nowhere else, so AgentHandler and the cancel listeners rely on onCreate
        // having run first.
        mCancelledReqList = new ArrayList<Long>();
        mDisplayMetrics = getDisplayMetrics();
        // Keeps the keyboard hidden when the window opens, even if a text field has focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A launch that brought an existing instance to the front finishes this new one at once.
        // mVersionName then stays null and the status-bar styling is skipped.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            mVersionName = mApp.mVersionName;
            if (mStyleEbit){
                // The light status-bar mode is applied only in the Ebit style.
                Utils.StatusBarLightMode(this);
            }
        }
    }

    /**
     * Does nothing beyond recording isCanBack when the layout has no view named "toolbar". The
     * title goes to the custom "title" TextView, so the action bar's own title is hidden below.
     */
    public void setToolbar(@NonNull String title, boolean isCanBack) {
        this.isCanBack = isCanBack;
        toolbar = (Toolbar) findViewById(MResource.getViewIdByName(this, "toolbar"));
        if (toolbar != null) {
            title_TextView = (TextView) findViewById(MResource.getViewIdByName(this, "title"));
            if (title_TextView != null) {
                title_TextView.setText(title);
            }
            setSupportActionBar(toolbar);
            if (isCanBack) {
                // Clicks on the navigation icon go through onBackPressed, as the hardware back key
                // does.
                toolbar.setNavigationIcon(MResource.getDrawableIdByName(this, "ic_action_mm_title_back_playvt"));
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
            }
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setElevation(10.0F);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        /*判断为：返回按钮，且isCanBack为false，不让事件继续往下传递：即：禁止掉返回键功能*/
        if (keyCode == KeyEvent.KEYCODE_BACK && !isCanBack) {
            // Returning true marks the event handled, so onBackPressed never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        MLog.i(mClassName, "onStart");
        super.onStart();
        isTopStart = true;
    }

    @Override
    public void onResume() {
        MLog.i(mClassName, "onResume");
        super.onResume();
        // Resumes normal delivery in AgentHandler.
        mIsPause = false;
    }

    @Override
    public void onPause() {
        MLog.i(mClassName, "onPause");
        super.onPause();
        mIsPause = true;
        // Cancelled ids are forgotten on pause. While paused, AgentHandler drops every message
        // anyway.
        if (mCancelledReqList != null) {
            mCancelledReqList.clear();
        }
    }

    @Override
    public void onStop() {
        MLog.i(mClassName, "onStop");
        super.onStop();
        isTopStart = false;
    }

    @Override
    public void onDestroy() {
        MLog.i(mClassName, "onDestroy");
        // Closes dialogs and toasts before the window goes, then removes the activity from
        // ExitAppUtils before the framework teardown.
        dismissProgressDialog();
        dismissToast();
        ExitAppUtils.getInstance().delActivity(this);
        super.onDestroy();
    }

    /**
     * Check Activity of life cycle
     *
     * @return false if the Activity is finishing
     */
    public boolean checkActivity() {
        // Only checks isFinishing, so it also returns true for a stopped activity that is still
        // alive.
        if (this.isFinishing()) {
            MLog.e("The current Activity destroyed");
            return false;
        }
        return true;
    }

    public boolean checkActivityIsRun() {
        // Also false once onStop has run, so it passes only for a started activity that is not
        // finishing.
        if (this.isFinishing() || !isTopStart) {
            return false;
        }
        return true;
    }

    /**
     * Set the current request
     *
     * @param ctx
     */
    public void setCurrentRequest(mcld_ctx ctx) {
        // The ctx is static and shared by all instances; the most recently set one is what a
        // cancel acts on.
        mCurrentRequestCtx = ctx;
    }

    /**
     * 0 means no id is set; the cancel paths and AgentHandler then take the id from
     * mCurrentRequestCtx.
     */
    public void setRequestId(long requestId) {
        mRequestId = requestId;
    }


    /**
     * The overloads down to the four-argument version all end there. Those without a touch-outside
     * flag pass false, and every one passes Cancelable true.
     */
    public void displayProgressDialog() {
        displayProgressDialog(false);
    }

    public void displayProgressDialog(boolean isCanceledOnTouchOutside) {
        displayProgressDialog(getString(MResource.getStringIdByName(this, "mcs_loading")), isCanceledOnTouchOutside);
    }

    /**
     * Same path as displayProgressDialog, only with the sign-in message resource.
     */
    public void displayLoginProgressDialog() {
        displayLoginProgressDialog(false);
    }

    public void displayLoginProgressDialog(boolean isCanceledOnTouchOutside) {
        displayProgressDialog(getString(MResource.getStringIdByName(this, "mcs_sign_ining")), isCanceledOnTouchOutside);
    }

    /**
     * Display loading dialog
     */
    public void displayLoadingDialog() {
        displayLoadingDialog(false);
    }

    public void displayLoadingDialog(boolean isCanceledOnTouchOutside) {
        displayProgressDialog(getString(MResource.getStringIdByName(this, "mcs_loading")), isCanceledOnTouchOutside);
    }

    public void displayLoadingDialog(boolean isCanceledOnTouchOutside, DialogUtil.OnkeyDown OnkeyDownListensr) {
        displayProgressDialog(getString(MResource.getStringIdByName(this, "mcs_loading")), isCanceledOnTouchOutside, OnkeyDownListensr);
    }

    public void displayProgressDialog(String msg) {
        displayProgressDialog(msg, false);
    }

    /**
     * @param msg                      Display information
     * @param isCanceledOnTouchOutside whether the dialog is canceled when touched outside
     */
    public void displayProgressDialog(String msg, boolean isCanceledOnTouchOutside) {
        displayProgressDialog(msg, isCanceledOnTouchOutside, true, null);
    }

    public void displayProgressDialog(String msg, boolean isCanceledOnTouchOutside, DialogUtil.OnkeyDown OnkeyDownListensr) {
        displayProgressDialog(msg, isCanceledOnTouchOutside, true, OnkeyDownListensr);
    }

    /**
     * Does nothing while the activity is finishing. Whichever dialog was open before is closed
     * first, so only one progress dialog is tracked.
     */
    public void displayProgressDialog(String msg, boolean isCanceledOnTouchOutside, boolean Cancelable, DialogUtil.OnkeyDown OnkeyDownListensr) {
        if (checkActivity()) {
            dismissProgressDialog();
            if (mStyleVimtag) {
                // dismissProgressDialog has just set dialogUtil to null, so each call builds a
                // fresh DialogUtil with this call's listener and flags.
                if (dialogUtil == null) {
                    dialogUtil = new DialogUtil(McldActivity.this);
                    // The key listener is attached before the dialog is displayed; the cancel
                    // flags are applied to the dialog after it exists.
                    dialogUtil.setOnkeyDownListensr(OnkeyDownListensr);
                    dialogUtil.displayProgressDialog(msg);
                    dialogUtil.getAlertDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside);
                    dialogUtil.getAlertDialog().setCancelable(Cancelable);
                    // The cancel listener is attached only when some cancel route is open; with
                    // both flags false the dialog can only be closed from code.
                    if (isCanceledOnTouchOutside || Cancelable) {
                        dialogUtil.getAlertDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancels the current ctx, records its id and resets mRequestId to
                                // 0. Example: id 0, ctx id 7 records 7; a later reply sees 0
                                // again, re-derives 7 from the ctx and is dropped by AgentHandler.
                                mApp.mAgent.req_cancel(mCurrentRequestCtx);
                                // With no ctx and no id set, 0 is recorded, and AgentHandler then
                                // drops messages for as long as mRequestId stays 0.
                                if (mRequestId == 0 && mCurrentRequestCtx != null) {
                                    mRequestId = mCurrentRequestCtx.getId();
                                }
                                mCancelledReqList.add(mRequestId);
                                mRequestId = 0;
                                dismissProgressDialog();
                            }
                        });
                    }
                } else {
                    dialogUtil.displayProgressDialog(msg);
                }
            } else {
                if (mProgressDialog == null) {
                    // ProgressDialog.show creates and displays the indeterminate dialog at once,
                    // so the flags set next apply to a dialog that is already visible.
                    mProgressDialog = ProgressDialog.show(McldActivity.this, null, msg, true);
                    mProgressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
                    mProgressDialog.setCancelable(Cancelable);
                    if (isCanceledOnTouchOutside || Cancelable) {
                        // Cancelling already dismisses a platform dialog, so this listener only
                        // records the cancelled request.
                        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mApp.mAgent.req_cancel(mCurrentRequestCtx);
                                if (mRequestId == 0 && mCurrentRequestCtx != null) {
                                    mRequestId = mCurrentRequestCtx.getId();
                                }
                                mCancelledReqList.add(mRequestId);
                                mRequestId = 0;
                            }
                        });
                    }
                } else {
                    mProgressDialog.setMessage(msg);
                }
                mProgressDialog.show();
            }
        }
    }


    /**
     * Create and display dialog
     *
     * @param msg
     * @param isCanceledOnTouchOutside
     */
    public Dialog createProgressDialog(String msg, boolean isCanceledOnTouchOutside) {
        // Cancelable defaults to true, as in displayProgressDialog.
        return createProgressDialog(msg, isCanceledOnTouchOutside, true);
    }

    /**
     * Same steps as displayProgressDialog, but the shown dialog is returned; it is null when the
     * activity is finishing. The platform path uses an empty title and cancels through
     * requestCancel.
     */
    public Dialog createProgressDialog(String msg, boolean isCanceledOnTouchOutside, boolean Cancelable) {
        Dialog dialog1 = null;
        if (checkActivity()) {
            dismissProgressDialog();
            if (mStyleVimtag) {
                if (dialogUtil == null) {
                    dialogUtil = new DialogUtil(McldActivity.this);
                    dialogUtil.displayProgressDialog(msg);
                    dialogUtil.getAlertDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside);
                    dialogUtil.getAlertDialog().setCancelable(Cancelable);
                    if (isCanceledOnTouchOutside || Cancelable) {
                        dialogUtil.getAlertDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mApp.mAgent.req_cancel(mCurrentRequestCtx);
                                if (mRequestId == 0 && mCurrentRequestCtx != null) {
                                    mRequestId = mCurrentRequestCtx.getId();
                                }
                                mCancelledReqList.add(mRequestId);
                                mRequestId = 0;
                                dismissProgressDialog();
                            }
                        });
                    }
                } else {
                    dialogUtil.displayProgressDialog(msg);
                }
                // The DialogUtil's dialog is returned, so the caller can add its own listeners to
                // the Vimtag dialog.
                dialog1 = dialogUtil.getAlertDialog();
            } else {
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog.show(McldActivity.this, "", msg, true);
                    mProgressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
                    mProgressDialog.setCancelable(Cancelable);
                    if (isCanceledOnTouchOutside || Cancelable) {
                        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                requestCancel();
                            }
                        });
                    }
                } else {
                    mProgressDialog.setMessage(msg);
                    mProgressDialog.show();
                }
                dialog1 = mProgressDialog;
            }
        }
        return dialog1;
    }

    /**
     * cancel mRequestId
     */
    public void requestCancel() {
        mApp.mAgent.req_cancel(mCurrentRequestCtx);
        if (mRequestId == 0 && mCurrentRequestCtx != null) {
            mRequestId = mCurrentRequestCtx.getId();
        }
        mCancelledReqList.add(mRequestId);
        mRequestId = 0;
    }

    /**
     * 隐藏对话框
     */
    public void dismissProgressDialog() {
        // Dialogs are dismissed while finishing too, so onDestroy releases them. In the Vimtag
        // style dialogUtil also holds confirm and alert dialogs, so those close too. In the other
        // style the shared alert field is dismissed and cleared along with the progress dialog.
        if (mStyleVimtag) {
            if (dialogUtil != null) {
                dialogUtil.dismissDialog();
            }
            // Cleared even when already null, so the next progress call starts from a new
            // DialogUtil.
            dialogUtil = null;
        } else {
            if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // With the field cleared, the next displayProgressDialog builds a new ProgressDialog
            // with that call's flags.
            mProgressDialog = null;
            if ((alert != null) && alert.isShowing()) {
                alert.dismiss();
            }
            alert = null;
        }
    }

    /**
     * 获取屏幕信息
     *
     * @return
     */
    public DisplayMetrics getDisplayMetrics() {
        // A new object is filled on each call; the local name hides the field, which is left
        // unchanged.
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        return mDisplayMetrics;
    }

    /**
     * 展示长信息
     *
     * @param msg
     * @param msgHeight 消息高度，小于0时不设置
     */
    public void showLongToast(String msg, int msgHeight) {
        // A msgHeight below 0 leaves AppMsg's height unset; the overloads without it pass -1.
        showToastCustom(false, msg, FLAG_MSG_LENGTH_LONG, msgHeight);
    }

    /**
     * 长时间消息提示
     *
     * @Title: showLongToast
     */
    public void showLongToast(String msg) {
        showToastCustom(false, msg, FLAG_MSG_LENGTH_LONG);
    }


    public void showLongToast(boolean isGoodMsg, String msg, int msgHeight) {
        showToastCustom(isGoodMsg, msg, FLAG_MSG_LENGTH_LONG, msgHeight);
    }

    public void showLongToast(boolean isGoodMsg, String msg) {
        showToastCustom(isGoodMsg, msg, FLAG_MSG_LENGTH_LONG);
    }

    /**
     * @param msg
     * @param msgHeight 消息高度，小于0时不设置
     */
    public void showToast(String msg, int msgHeight) {
        showToastCustom(false, msg, FLAG_MSG_LENGTH_SHORT, msgHeight);
    }


    /**
     * Always uses the long duration and touches only appMsgTest, leaving appMsg alone. The
     * green-style colour resource is used for good messages and the alert colour otherwise.
     */
    public void showTestToast(boolean isGoodMsg, String msg) {
        if (checkActivity()) {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            int color = MResource.getColorIdByNamecolor(this, "alert_vt");
            if (isGoodMsg) {
                color = MResource.getColorIdByNamecolor(this, "wizard_vt");
            }
            // makeTestText can return null, hence the check before showTest.
            appMsgTest = AppMsg.makeTestText(this, msg, new AppMsg.Style(LENGTH_LONG, color), -1, mApp);
            if (appMsgTest != null) {
                appMsgTest.showTest();
            }
        }
    }


    public void showToast(String msg) {
        showToastCustom(false, msg, FLAG_MSG_LENGTH_SHORT);
    }

    public void showToast(boolean isGoodMsg, String msg, int msgHeight) {
        showToastCustom(isGoodMsg, msg, FLAG_MSG_LENGTH_SHORT, msgHeight);
    }

    public void showToast(boolean isGoodMsg, String msg) {
        showToastCustom(isGoodMsg, msg, FLAG_MSG_LENGTH_SHORT);
    }

    /**
     * 自定义消息提示
     *
     * @Title: showToastCustom
     */
    public void showToastCustom(CharSequence msg, int flag, int msgHeight) {
        // The same as the four-argument form, with isGoodMsg false.
        showToastCustom(false, msg, flag, msgHeight);
    }



    /**
     * 自定义消息提示
     *
     * @param msg
     * @param flag #FLAG_MSG_LENGTH_SHORT,#FLAG_MSG_LENGTH_LONG
     */
    public void showToastCustom(CharSequence msg, int flag) {
        showToastCustom(false, msg, flag);
    }

    public void showToastCustom(boolean isGoodMsg, CharSequence msg, int flag) {
        // -1 keeps the default message height.
        showToastCustom(isGoodMsg, msg, flag, -1);

    }

    public void showToastCustom(boolean isGoodMsg, CharSequence msg, int flag, int msgHeight) {
        if (checkActivity()) {
            // Null or empty text shows nothing and leaves any current message in place.
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            // The previous message is cancelled first, so at most one pair of appMsg and
            // appMsgTest is shown.
            dismissToast();
            int length = LENGTH_SHORT;
            // Flag 0 maps to 3000 ms and flag 1 to 5000 ms. Any other value, such as 2 or 7, maps
            // to Integer.MAX_VALUE, which keeps the message up until it is cancelled.
            if (flag == FLAG_MSG_LENGTH_SHORT) {
                length = LENGTH_SHORT;
            } else if (FLAG_MSG_LENGTH_LONG == flag) {
                length = LENGTH_LONG;
            } else {
                length = LENGTH_LONG_MAX;
            }
            int color = MResource.getColorIdByNamecolor(this, "alert_vt");
            if (isGoodMsg) {
                color = MResource.getColorIdByNamecolor(this, "wizard_vt");
            }
            appMsg = AppMsg.makeText(this, msg, new AppMsg.Style(length, color));
            if (msgHeight >= 0) {
                appMsg.setMsgHeight(msgHeight);
            }
            appMsg.show();
            //测试工具toast增加显示通知
            appMsgTest = AppMsg.makeTestText(this, msg, new AppMsg.Style(length, color), -1, mApp);
            if (appMsgTest != null) {
                appMsgTest.showTest();
            }
        }
    }

    /**
     * 显示居中toast
     *
     * @param content
     */
    public void showCenterToast(String content) {
        // A platform Toast, so it skips checkActivity and is not cancelled by dismissToast.
        LayoutInflater inflater = this.getLayoutInflater();
        View layout = inflater.inflate(MResource.getLayoutIdByName(this, "toast_center"), null);
        TextView title = (TextView) layout.findViewById(MResource.getViewIdByName(this, "toast_center_msg"));
        title.setText(content);
        Toast toast = new Toast(this);
        // Centred with no offset, with the duration fixed at Toast.LENGTH_LONG.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    /**
     * 取消消息提示
     *
     * @Title: dismissToast
     */
    public void dismissToast() {
        // Both fields are static, so this cancels messages shown from any instance; onDestroy
        // relies on it.
        if (appMsg != null) {
            appMsg.cancel();
        }
        appMsg = null;
        //测试工具toast提醒关闭
        if (appMsgTest != null) {
            appMsgTest.cancel();
        }
        appMsgTest = null;
    }

    /**
     * 展示Sdk失败信息
     *
     * @param error Sdk错误信息
     */
    public void showErrFromSdk(String error) {
        // A null error shows nothing; any other value is turned into text by ErrorCode and shown
        // as a short error toast.
        if (error != null) {
            showToast(ErrorCode.getErrorInfo(this, error));
        }
    }

    /**
     * @Title: setActivityTitle
     * @Description: 设置标题
     */
    public void setActivityTitle(String title) {
        // Looks up "textview_title", not the "title" view used by setToolbar; silently does
        // nothing if it is absent.
        TextView mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
        if (mTextViewTitle != null) {
            mTextViewTitle.setText(title);
        }
    }

    /**
     * @Title: setActivityBackEvent
     * @Description: 注册返回按钮事件
     */
    public void setActivityBackEvent() {
        // The click calls finish directly, so onBackPressed, onKeyDown and isCanBack are not
        // consulted.
        View mButtonBack = (View) findViewById(MResource.getViewIdByName(this, "button_back"));
        if (mButtonBack != null) {
            mButtonBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only appMsg is cancelled here; appMsgTest is left as it is.
                    if ((appMsg != null) && appMsg.isShowing()) {
                        appMsg.cancel();
                    }
                    appMsg = null;
                    McldActivity.this.finish();
                }
            });
        }
    }

    public void hideActivityBack(boolean isHide) {
        View mButtonBack = (View) findViewById(MResource.getViewIdByName(this, "button_back"));
        if (mButtonBack != null) {
            if (isHide) {
                // GONE also frees the button's layout space, unlike INVISIBLE.
                mButtonBack.setVisibility(View.GONE);
            } else {
                mButtonBack.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 固定ListView的高度
     *
     * @param mcldListView
     */
    public void setListViewHeightBasedOnChildren(ListView mcldListView) {
        // Sets the ListView height to the sum of its item heights plus the dividers between them,
        // so it can sit inside a scrolling parent. Returns without change when there is no
        // adapter.
        ListAdapter listAdapter = mcldListView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, mcldListView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = mcldListView.getLayoutParams();
        // Example: 3 rows of 48 px with a 2 px divider gives 144 + 2 * 2 = 148 px.
        params.height = totalHeight + (mcldListView.getDividerHeight() * (listAdapter.getCount() - 1));
        mcldListView.setLayoutParams(params);
    }

    public Intent createIntent(Class<?> cls) {
        // setFlags replaces all flags. With CLEAR_TOP, an existing instance of cls in the task has
        // the activities above it finished.
        return new Intent().setClass(this, cls).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public int booleanToInteger(Boolean isValue) {
        int result = 0;
        // Unboxing means a null argument throws NullPointerException.
        if (isValue) {
            result = 1;
        }
        return result;
    }

    public boolean integerToBoolean(int value) {
        boolean result = false;
        // Only 1 gives true; 0, 2 and -1 all give false.
        if (value == 1) {
            result = true;
        }
        return result;
    }

    /**
     * 创建确认对话框（包含标记值）
     *
     * @param context        上下文
     * @param markId         标记Id
     * @param title          标题
     * @param message        提示
     * @param positive       按钮上的text
     * @param negative       按钮上的text
     * @param dialogListener
     */
    public Dialog createConfirmDialog(final Context context, final int markId, String title, String message,
                                      String positive, String negative, final OnConfirmDialogListener dialogListener) {
        // markId is handed back to the listener, so one listener can tell several dialogs apart.
        // Returns null when the activity is finishing.
        Dialog dialog1 = null;
        if (checkActivity()) {
            dismissProgressDialog();
            if (mStyleVimtag) {
                // The given context builds the Vimtag dialog, and the new DialogUtil replaces the
                // one dismissProgressDialog just cleared.
                dialogUtil = new DialogUtil(context);
                // The first click listener reports negative and the second reports positive; both
                // close the dialog before calling back.
                dialogUtil.displayWarningDialog(title, message, positive, true, negative,
                        new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                dialogUtil.dismissDialog();
                                dialogListener.negative(markId);

                            }
                        }, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                dialogUtil.dismissDialog();
                                dialogListener.positive(markId);
                            }
                        });
                dialog1 = dialogUtil.getAlertDialog();
            } else {
                // Keeping builder and alert in fields lets dismissProgressDialog close this dialog
                // later.
                builder = new AlertDialog.Builder(McldActivity.this);
                builder.setMessage(message).setCancelable(true)
                        .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dialogListener.positive(markId);
                            }
                        }).setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        dialogListener.negative(markId);
                    }
                });
                alert = builder.create();
                alert.show();
                dialog1 = alert;
            }
        }
        return dialog1;
    }

    public Dialog createConfirmDialog(String title, String positive, String negative,
                                      final OnConfirmDialogListener dialogListener) {
        // markId 0 with a null message.
        return createConfirmDialog(this, 0, title, null, positive, negative, dialogListener);
    }

    public Dialog createConfirmDialog(int markId, String title, String message, String positive, String negative,
                                      final OnConfirmDialogListener dialogListener) {
        return createConfirmDialog(this, markId, title, message, positive, negative, dialogListener);
    }

    public Dialog createConfirmDialog(int markId, String message, final OnConfirmDialogListener dialogListener) {
        // Title, OK and Cancel texts come from string resources.
        return createConfirmDialog(markId, MResource.getStringValueByName(this, "mcs_prompt"), message,
                MResource.getStringValueByName(this, "mcs_ok"), MResource.getStringValueByName(this, "mcs_cancel"),
                dialogListener);
    }

    public Dialog createConfirmDialog(String message, final OnConfirmDialogListener dialogListener) {
        return createConfirmDialog(0, MResource.getStringValueByName(this, "mcs_prompt"), message,
                MResource.getStringValueByName(this, "mcs_ok"), MResource.getStringValueByName(this, "mcs_cancel"),
                dialogListener);
    }


    public void createAlert(String message, final OnSingleDialogListener listener) {
        // Uses the prompt title and OK text from resources.
        createAlert(MResource.getStringValueByName(this, "mcs_prompt"), message,
                MResource.getStringValueByName(this, "mcs_ok"), listener);
    }

    public void createAlert(String title, String message, final OnSingleDialogListener listener) {
        createAlert(title, message, MResource.getStringValueByName(this, "mcs_ok"), listener);
    }

    /**
     * Does nothing while finishing. The one button closes the dialog, and then calls the listener
     * only if one was given.
     */
    public void createAlert(String title, String message, String btn_text, final OnSingleDialogListener listener) {
        if (checkActivity()) {
            dismissProgressDialog();
            if (mStyleVimtag) {
                dialogUtil = new DialogUtil(McldActivity.this);
                dialogUtil.displayMessgeDialog(title, message, btn_text, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialogUtil.dismissDialog();
                        if (listener != null) {
                            listener.dialogClick();
                        }
                    }
                });
            } else {
                AlertDialog.Builder build = new AlertDialog.Builder(McldActivity.this);
                build.setTitle(title).setMessage(message)
                        .setNegativeButton(btn_text, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (listener != null) {
                                    listener.dialogClick();
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * The Vimtag path shows content and contentView and honours cancelBtnVisible; the platform
     * path uses only title and contentView. Returns null when finishing.
     */
    public Dialog createCustomViewDialog(final int markId, String title, String content, View contentView,
                                         String positive, boolean cancelBtnVisible, String negative,
                                         final OnConfirmDialogListener dialogListener) {
        Dialog dialog1 = null;
        if (checkActivity()) {
            dismissProgressDialog();
            if (mStyleVimtag) {
                dialogUtil = new DialogUtil(McldActivity.this);
                dialogUtil.displayCustomViewDialog(title, content, contentView,
                        positive, cancelBtnVisible, negative,
                        new SweetAlertDialog.OnSweetClickListener() {

                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // Both buttons check dialogUtil before dismissing, then report
                                // markId to the listener.
                                if (dialogUtil != null) {
                                    dialogUtil.dismissDialog();
                                }
                                dialogListener.negative(markId);
                            }
                        }, new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                if (dialogUtil != null) {
                                    dialogUtil.dismissDialog();
                                }
                                dialogListener.positive(markId);
                            }
                        });
                dialog1 = dialogUtil.getAlertDialog();
            } else {
                builder = new AlertDialog.Builder(McldActivity.this);
                builder.setTitle(title).setCancelable(true).setView(contentView)
                        .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The buttons close the dialog through the alert field, which
                                // holds this dialog until another call replaces it.
                                if (alert != null) {
                                    alert.dismiss();
                                }
                                dialogListener.positive(markId);
                            }
                        }).setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (alert != null) {
                            alert.dismiss();
                        }
                        dialogListener.negative(markId);
                    }
                });
                alert = builder.create();
                alert.show();
                dialog1 = alert;
            }
        }
        return dialog1;
    }

    /**
     * Create List Dialog
     *
     * @param title
     * @param message
     * @param listView
     * @return
     */
    public Dialog createCustomListDialog(String title, String message, View listView) {
        // Shows listView in a dialog that can be cancelled by a touch outside or the back key.
        // Returns null when finishing, and message is used only in the Vimtag path.
        Dialog dialog1 = null;
        if (checkActivity()) {
            dismissProgressDialog();
            if (mStyleVimtag) {
                dialogUtil = new DialogUtil(McldActivity.this);
                // In the Vimtag path the cancel flags are set before the content is displayed.
                dialogUtil.getAlertDialog().setCanceledOnTouchOutside(true);
                dialogUtil.getAlertDialog().setCancelable(true);
                dialogUtil.displayCustomListDialog(title, message, listView);
                dialog1 = dialogUtil.getAlertDialog();
            } else {
                builder = new AlertDialog.Builder(McldActivity.this);
                builder.setTitle(title).setCancelable(true).setView(listView);
                alert = builder.create();
                alert.setCanceledOnTouchOutside(true);
                alert.setCancelable(true);
                alert.show();
                dialog1 = alert;
            }
        }
        return dialog1;
    }

    public void HideSoftKeyBoard(Activity activity) {

        // Returns when nothing has focus or the focused view has no window token, because hiding
        // the keyboard needs that token.
        if (activity.getCurrentFocus() == null || activity.getCurrentFocus().getWindowToken() == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS does not hide a keyboard the user opened explicitly.
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_ID_NET_SETTING:
                // The four-argument confirm overload: this text is the title, with no message and
                // markId 0.
                return createConfirmDialog(MResource.getStringValueByName(this, "mcs_available_netword"),
                        MResource.getStringValueByName(this, "mcs_settings"),
                        MResource.getStringValueByName(this, "mcs_cancel"), new OnConfirmDialogListener() {
                            public void positive(int id) {
                                // Opens the system wireless settings screen; Cancel does nothing.
                                startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }

                            public void negative(int id) {

                            }
                        });
            default:
                break;
        }
        return alert;
    }

    /**
     * Called with the id and the password, or with a single null when the text is not recognised.
     */
    public interface OnScanQRcodeListener { //返回值为设备ID和密码
        void scanComplete(String... ssid);
    }

    /**
     * 扫描二维码（包括所有格式）
     *
     * @param scanResult Scan the results
     */
    public void scanQRcode(String scanResult, OnScanQRcodeListener listener) {
        boolean isSuccess = false;
        // A null result is treated as empty text, so it falls through to the unrecognised branch.
        scanResult = scanResult == null ? "" : scanResult;
        // Lower-casing with a fixed English locale keeps case mapping the same whatever the device
        // locale, so "ID:" and "PASSWORD:" also match. Passwords are handed back in their original case.
        String lowerResult = scanResult.toLowerCase(new Locale("en", "US"));
        if (lowerResult.contains("id:") && lowerResult.contains("password:")) {
            // The id is exactly 13 word characters after "id:", and [\s\S]* lets line breaks sit
            // before "password:". Example: "ID:ABCDEFGHIJKLM\nPassword:abc123" gives
            // "abcdefghijklm" and "abc123".
            Pattern pattern = Pattern.compile("id:(\\w{13})[\\s\\S]*password:([a-zA-Z0-9]+).*", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(scanResult);
            // If no match is found here, the listener is not called at all.
            isSuccess = matcher.find();
            if (isSuccess) {
                listener.scanComplete(matcher.group(1).toLowerCase(new Locale("en", "US")), matcher.group(2));
            }
        } else if (lowerResult.contains("password:") && lowerResult.startsWith("1jfieg")
                || lowerResult.contains("password:") && scanResult.startsWith("1JFIEG")) {
            // There is no "id:" label here, so the first run of 13 word characters is taken as the
            // id; unlike the first branch, the password may contain underscores.
            Pattern pattern = Pattern.compile("(\\w{13})[\\s\\S]*password:([a-zA-Z0-9_]+).*", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(scanResult);
            isSuccess = matcher.find();
            if (isSuccess) {
                listener.scanComplete(matcher.group(1).toLowerCase(new Locale("en", "US")), matcher.group(2));
            }
        } else if (lowerResult.contains("itc,")) {
            // Matched against the lower-cased text, so the id is already lower case; the password
            // passed back is a fixed string.
            Pattern pattern = Pattern.compile("id:(\\w{13})");
            Matcher matcher = pattern.matcher(lowerResult);
            isSuccess = matcher.find();
            if (isSuccess) {
                listener.scanComplete(matcher.group(1), "admin");
            }
        } else {
            // The cast makes the varargs array hold one null element, rather than being a null
            // array.
            listener.scanComplete((String) null);
        }
    }


}
