/*
 * Base class for fragment-hosting screens that gives subclasses shared setup, loading indicators,
 * short messages and confirm or alert dialogs. onCreate checks permissions, registers the activity
 * with ExitAppUtils, reads four style flags from string resources, caches the application and the
 * screen metrics, then hands off to the subclass through initFunction. Each display helper picks
 * DialogUtil or AppMsg when a style flag is set, and the platform ProgressDialog, AlertDialog or
 * Toast otherwise, keeping the live instance in a shared field and dismissing the previous one
 * first. Cancelling a progress dialog aborts mCurrentRequestCtx through mApp.mAgent and records
 * the request id in mCancelledReqList, which onPause empties.
 */
package com.fenletro.cloud.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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

public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * Static, so every instance shares it; each onCreate reassigns it from the application
     * context.
     */
    public static McldApp mApp = null;
    /**
     * Display times in milliseconds for AppMsg; showToastCustom maps flag 0 to 3000, flag 1 to
     * 5000, and any other flag value to Integer.MAX_VALUE.
     */
    private static final int LENGTH_SHORT = 3000;
    private static final int LENGTH_LONG = 5000;
    private static final int LENGTH_LONG_MAX = Integer.MAX_VALUE;
    public static final int FLAG_MSG_LENGTH_SHORT = 0;
    public static final int FLAG_MSG_LENGTH_LONG = 1;
    public static final int FLAG_MSG_LENGTH_LONG_MAX = 2;
    public Context mContext;
    /**
     * Each style flag is true only when its resource string equals "true" exactly; a missing
     * resource falls back to "false". The boxed Booleans are unboxed in every if test.
     */
    public Boolean mStyleLux = false;
    public Boolean mStyleVimtag = false;
    public Boolean mStyleEbit = false;
    public Boolean mStyleMIPC = false;
    /**
     * Request that a progress-dialog cancel aborts; mRequestId of 0 means no id was set, and the
     * cancel handler then takes the id from this context.
     */
    public mcld_ctx mCurrentRequestCtx;
    public long mRequestId;
    public ProgressDialog mProgressDialog = null;
    public DisplayMetrics mDisplayMetrics;
    /**
     * True from onStart until onStop, and already true before the first onStart.
     */
    public boolean isTopStart = true;

    /**
     * Ids of requests the user cancelled through a progress dialog; duplicates and a 0 id can be
     * added, and onPause empties it.
     */
    public List<Long> mCancelledReqList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permission check runs before any setup, so it starts even if a later step fails.
        PermissionHelper.instance().checkPermissions(this);
        ExitAppUtils.getInstance().addActivity(this);
        this.mContext = this;
        this.mStyleVimtag = "true".equals(MResource.getStringValueByName(this, "mcs_style_vimtag", "false"));
        this.mStyleLux = "true".equals(MResource.getStringValueByName(this, "mcs_style_luxcam", "false"));
        this.mStyleMIPC = "true".equals(MResource.getStringValueByName(this, "mcs_style_mipc", "false"));
        this.mStyleEbit = "true".equals(MResource.getStringValueByName(this, "mcs_style_ebit", "false"));

        // The cast requires the application class to be McldApp, otherwise it throws
        // ClassCastException.
        mApp = (McldApp) getApplicationContext();
        // The list and metrics are created before initFunction so subclass setup can already use
        // them.
        mCancelledReqList = new ArrayList<Long>();
        mDisplayMetrics = getDisplayMetrics();
        initFunction();

        if (mStyleEbit) {
            // Runs after initFunction, so it applies after the subclass has done its setup.
            Utils.StatusBarLightMode(this);  //状态栏浅色风格
        }

    }

    public abstract void initFunction();

    public abstract void initView();

    /**
     * Returns a new DisplayMetrics filled from the default display on each call, not the cached
     * field.
     */
    public DisplayMetrics getDisplayMetrics() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        return mDisplayMetrics;
    }

    public void setActivityBackEvent() {
        // Looks the back button up by resource name; if the current layout has none, no listener
        // is set and nothing happens, so call this after the content view is in place.
        View mButtonBack = findViewById(MResource.getViewIdByName(this, "button_back"));
        if (null != mButtonBack) {
            mButtonBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != appMsg) {
                        // The AppMsg is cancelled before finish so the message does not stay on
                        // screen after the activity closes.
                        if (appMsg.isShowing())
                            appMsg.cancel();
                    }
                    appMsg = null;
                    finish();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isTopStart = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isTopStart = false;
    }

    @Override
    protected void onDestroy() {
        // Dismisses every dialog and message field directly, regardless of style, before
        // unregistering from ExitAppUtils and calling super.
        dismissProgressDialog();
        dismissToast();
        // checkActivity() is false once finishing, so the calls above skip their work here.
        if (dialogUtil != null)
            dialogUtil.dismissDialog();
        dialogUtil = null;
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        mProgressDialog = null;
        if (null != alert && alert.isShowing())
            alert.dismiss();
        alert = null;
        if (appMsg != null)
            appMsg.cancel();
        appMsg = null;
        if (toast != null)
            toast.cancel();
        toast = null;
        ExitAppUtils.getInstance().delActivity(this);
        super.onDestroy();
    }

    public void setActivityTitle(String title) {
        // Requires the layout to contain a TextView named textview_title; otherwise findViewById
        // returns null and setText throws.
        TextView mTextViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
        mTextViewTitle.setText(title);
    }

    public boolean checkActivity() {
        // Every display and dismiss helper is gated on this, so once the activity is finishing
        // they do nothing, and the create methods return null.
        if (isFinishing()) {
            MLog.e("The current Activity destroyed");
            return false;
        }
        return true;
    }

    public void setCurrentRequest(mcld_ctx ctx) {
        mCurrentRequestCtx = ctx;
    }

    public void setRequestId(long id) {
        mRequestId = id;
    }

    public void displayProgressDialog() {
        // The overloads fill in defaults: the mcs_loading text, no cancel on an outside touch, and
        // cancelable by back.
        displayProgressDialog(false);
    }

    public void displayProgressDialog(boolean isCanceledOnTouchOutside) {
        displayProgressDialog(getString(MResource.getStringIdByName(this, "mcs_loading")), isCanceledOnTouchOutside);
    }

    /**
     * Same behaviour as displayProgressDialog; both resolve to the three-argument form.
     */
    public void displayLoadingDialog() {
        displayLoadingDialog(false);
    }

    public void displayLoadingDialog(boolean isCanceledOnTouchOutside) {
        displayProgressDialog(getString(MResource.getStringIdByName(this, "mcs_loading")), isCanceledOnTouchOutside);
    }

    public void displayProgressDialog(String msg) {
        displayProgressDialog(msg, false);
    }

    public void displayProgressDialog(String msg, boolean isCanceledOnTouchOutside) {
        displayProgressDialog(msg, isCanceledOnTouchOutside, true);
    }

    public void displayProgressDialog(String msg, boolean isCanceledOnTouchOutside, boolean Cancelable) {
        // Closes any current progress dialog or platform alert before showing a new indicator, so
        // only one is visible.
        if (checkActivity()) {
            dismissProgressDialog();
            if (mStyleVimtag) {
                if (dialogUtil == null) {
                    dialogUtil = new DialogUtil(this);
                    dialogUtil.displayProgressDialog(msg);
                    dialogUtil.getAlertDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside);
                    dialogUtil.getAlertDialog().setCancelable(Cancelable);

                    // A cancel handler is attached only when some cancel path is enabled; for
                    // example, the default displayProgressDialog() passes false and true, so
                    // pressing back aborts the current request.
                    if (isCanceledOnTouchOutside || Cancelable) {
                        dialogUtil.getAlertDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                //abort the current request
                                mApp.mAgent.req_cancel(mCurrentRequestCtx);
                                // An explicit id from setRequestId wins; when it is 0 and a
                                // context exists, the context's own id is used, and with neither,
                                // 0 is added to the list.
                                if (0 == mRequestId && null != mCurrentRequestCtx) {
                                    mRequestId = mCurrentRequestCtx.getId();
                                }
                                mCancelledReqList.add(mRequestId);
                                // Resets the id so the next cancel reads a fresh one rather than
                                // reusing this request's id.
                                mRequestId = 0;
                                // Clears dialogUtil so the next display in this style builds a new
                                // DialogUtil.
                                dismissProgressDialog();
                            }
                        });
                    }
                } else {
                    dialogUtil.displayProgressDialog(msg);
                }
            } else {
                if (null == mProgressDialog) {
                    // Shows at once with an empty title and an indeterminate spinner.
                    mProgressDialog = ProgressDialog.show(this, "", msg, true);
                    mProgressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
                    mProgressDialog.setCancelable(Cancelable);

                    if (isCanceledOnTouchOutside || Cancelable) {
                        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                //abort the current request
                                mApp.mAgent.req_cancel(mCurrentRequestCtx);
                                if (0 == mRequestId && null != mCurrentRequestCtx) {
                                    mRequestId = mCurrentRequestCtx.getId();
                                }
                                mCancelledReqList.add(mRequestId);
                                mRequestId = 0;
                            }
                        });
                    }
                } else {
                    // Reuses the existing dialog, changing only the message; the cancel settings
                    // from its creation stay in force.
                    mProgressDialog.setMessage(msg);
                    mProgressDialog.show();
                }
            }
        }
    }

    public Dialog createProgressDialog(String msg, boolean isCanceledOnTouchOutside) {
        return createProgressDialog(msg, isCanceledOnTouchOutside, true);
    }

    /**
     * Same steps as displayProgressDialog, but it returns the dialog shown, or null when the
     * activity is finishing.
     */
    public Dialog createProgressDialog(String msg, boolean isCanceledOnTouchOutside, boolean Cancelable) {
        if (!checkActivity())
            return null;

        dismissProgressDialog();
        if (mStyleVimtag) {
            if (dialogUtil == null) {
                dialogUtil = new DialogUtil(this);
                dialogUtil.displayProgressDialog(msg);
                dialogUtil.getAlertDialog().setCanceledOnTouchOutside(isCanceledOnTouchOutside);
                dialogUtil.getAlertDialog().setCancelable(Cancelable);

                if (isCanceledOnTouchOutside || Cancelable) {
                    dialogUtil.getAlertDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            //abort the current request
                            mApp.mAgent.req_cancel(mCurrentRequestCtx);
                            if (0 == mRequestId && null != mCurrentRequestCtx) {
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
            // In this style the returned dialog is the one DialogUtil wraps.
            return dialogUtil.getAlertDialog();
        } else {
            if (null == mProgressDialog) {
                mProgressDialog = ProgressDialog.show(this, "", msg, true);
                mProgressDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
                mProgressDialog.setCancelable(Cancelable);

                if (isCanceledOnTouchOutside || Cancelable) {
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            //abort the current request
                            mApp.mAgent.req_cancel(mCurrentRequestCtx);
                            if (0 == mRequestId && null != mCurrentRequestCtx) {
                                mRequestId = mCurrentRequestCtx.getId();
                            }
                            mCancelledReqList.add(mRequestId);
                            mRequestId = 0;
                        }
                    });
                }
            } else {
                mProgressDialog.setMessage(msg);
                mProgressDialog.show();
            }

            return mProgressDialog;
        }
    }

    /**
     * In the Vimtag style only dialogUtil is cleared; in the other styles both the progress dialog
     * and the confirm or list alert are closed, so opening any helper dialog also closes the
     * previous alert.
     */
    public void dismissProgressDialog() {
        if (checkActivity()) {
            if (mStyleVimtag) {
                if (dialogUtil != null)
                    dialogUtil.dismissDialog();
                dialogUtil = null;
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing())
                    mProgressDialog.dismiss();
                mProgressDialog = null;
                if (null != alert && alert.isShowing())
                    alert.dismiss();
                alert = null;
            }
        }
    }

    /**
     * 长时Toast
     */
    public void showLongToast(String msg, int msgHeight) {
        // Overloads default isGoodMsg to false; the forms without msgHeight pass -1, which keeps
        // the AppMsg default height.
        showToastCustom(false, msg, FLAG_MSG_LENGTH_LONG, msgHeight);
    }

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
     * 短时Toast
     */
    public void showToast(String msg, int msgHeight) {
        showToastCustom(false, msg, FLAG_MSG_LENGTH_SHORT, msgHeight);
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

    public void showToastCustom(CharSequence msg, int flag, int msgHeight) {
        showToastCustom(false, msg, flag, msgHeight);
    }

    public void showToastCustom(CharSequence msg, int flag) {
        showToastCustom(false, msg, flag);
    }

    public void showToastCustom(boolean isGoodMsg, CharSequence msg, int flag) {
        showToastCustom(isGoodMsg, msg, flag, -1);
    }

    /**
     * Holds the platform toast currently shown; appMsg holds the styled message, and each new
     * message replaces the previous one.
     */
    Toast toast;
    public AppMsg appMsg;

    public void showToastCustom(boolean isGoodMsg, CharSequence msg, int flag, int msgHeight) {
        if (checkActivity()) {
            // A null or empty message returns before dismissToast, so a message already on screen
            // stays.
            if (TextUtils.isEmpty(msg == null ? "" : msg))
                return;
            dismissToast();
            if (mStyleVimtag || mStyleMIPC || mStyleEbit) {
                int duration = LENGTH_SHORT;
                if (flag == FLAG_MSG_LENGTH_SHORT)
                    duration = LENGTH_SHORT;
                else if (FLAG_MSG_LENGTH_LONG == flag)
                    duration = LENGTH_LONG;
                else
                    duration = LENGTH_LONG_MAX;
                // Error colour by default; good messages switch to the wizard colour.
                int ColorId = MResource.getColorIdByNamecolor(this, "alert_vt");
                if (isGoodMsg)
                    ColorId = MResource.getColorIdByNamecolor(this, "wizard_vt");
                appMsg = AppMsg.makeText(this, msg, new AppMsg.Style(duration, ColorId));
                // Any height of zero or more is applied; only negative values keep the default.
                if (msgHeight >= 0)
                    appMsg.setMsgHeight(msgHeight);
                appMsg.show();
            } else {
                // The platform branch always uses LENGTH_LONG and ignores flag, isGoodMsg and
                // msgHeight.
                toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * appMsg is cancelled here only in the Vimtag, MIPC and Ebit styles. Otherwise only the
     * platform Toast is cancelled.
     */
    public void dismissToast() {
        if (checkActivity()) {
            if (mStyleVimtag || mStyleMIPC || mStyleEbit) {
                if (appMsg != null)
                    appMsg.cancel();
                appMsg = null;
            } else {
                if (toast != null)
                    toast.cancel();
                toast = null;
            }

        }
    }

    /*
    * 普通Dialog
    * */
    public AlertDialog.Builder builder = null;
    /**
     * alert holds the last platform dialog built by the confirm, custom-view and list helpers,
     * while dialogUtil is shared by the progress and Vimtag dialogs, so opening one replaces the
     * handle of another.
     */
    public AlertDialog alert = null;
    public DialogUtil dialogUtil;

    /**
     * The context argument is used only for the Vimtag DialogUtil; the platform builder always
     * uses this activity. markId is passed back to the listener so one listener can tell several
     * dialogs apart, and dialogListener must be non-null because both buttons call it.
     */
    public Dialog createConfirmDialog(Context context, final int markId, String title, String message, String positive, String negative, final OnConfirmDialogListener dialogListener) {
        if (!checkActivity())
            return null;
        dismissProgressDialog();
        if (mStyleVimtag) {
            dialogUtil = new DialogUtil(context);
            dialogUtil.displayWarningDialog(title, message, positive, true, negative, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // Each button dismisses before calling the listener; the first listener passed
                    // reports negative(markId) and the second reports positive(markId).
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
            return dialogUtil.getAlertDialog();
        } else {
            builder = new AlertDialog.Builder(this);
            // Cancelable by back; cancelling this way calls neither listener method.
            builder.setTitle(title).setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            dialogListener.positive(markId);
                        }
                    })
                    .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            dialogListener.negative(markId);
                        }
                    });
            // Stored in alert so dismissProgressDialog can close it in the non-Vimtag styles.
            alert = builder.create();
            alert.show();
            return alert;
        }
    }

    public Dialog createConfirmDialog(String title, String positive, String negative, final OnConfirmDialogListener dialogListener) {
        // Title-only form: the message is null and markId is 0.
        return createConfirmDialog(this, 0, title, null, positive, negative, dialogListener);
    }

    public Dialog createConfirmDialog(final int markId, String title, String message, String positive, String negative, final OnConfirmDialogListener dialogListener) {
        return createConfirmDialog(this, markId, title, message, positive, negative, dialogListener);
    }

    public Dialog createConfirmDialog(final int id, final String message, final OnConfirmDialogListener dialogListener) {
        // Uses the mcs_prompt, mcs_ok and mcs_cancel resource strings for the title and buttons.
        return createConfirmDialog(id, MResource.getStringValueByName(this, "mcs_prompt"), message, MResource.getStringValueByName(this, "mcs_ok"), MResource.getStringValueByName(this, "mcs_cancel"), dialogListener);
    }

    public Dialog createConfirmDialog(final String message, final OnConfirmDialogListener dialogListener) {
        return createConfirmDialog(0, MResource.getStringValueByName(this, "mcs_prompt"), message, MResource.getStringValueByName(this, "mcs_ok"), MResource.getStringValueByName(this, "mcs_cancel"), dialogListener);
    }

    /**
     * Single-button notice that back cannot cancel; listener may be null, in which case the button
     * only closes the dialog.
     */
    public void createAlert(String message, final OnSingleDialogListener listener) {
        if (checkActivity()) {
            if (mStyleVimtag) {
                dismissProgressDialog();
                dialogUtil = new DialogUtil(this);
                // Cancel settings are applied to the DialogUtil dialog before its content is
                // displayed.
                dialogUtil.getAlertDialog().setCanceledOnTouchOutside(false);
                dialogUtil.getAlertDialog().setCancelable(false);
                dialogUtil.displayMessgeDialog(
                        MResource.getStringValueByName(this, "mcs_prompt"),
                        message,
                        MResource.getStringValueByName(this, "mcs_ok"),
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                dialogUtil.dismissDialog();
                                if (null != listener) {
                                    listener.dialogClick();
                                }
                            }
                        });

            } else {
                // Unlike the Vimtag branch, this one does not close the progress dialog first and
                // does not store the dialog in alert, so dismissProgressDialog cannot close it.
                new AlertDialog.Builder(this)
                        .setTitle(MResource.getStringValueByName(this, "mcs_prompt"))
                        .setMessage(message)
                        .setCancelable(false)
                        .setNegativeButton(MResource.getStringIdByName(this, "mcs_ok"),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (null != listener) {
                                            listener.dialogClick();
                                        }
                                    }
                                }
                        )
                        .show();
            }
        }
    }


    /**
     * The Vimtag branch passes every argument to DialogUtil; the platform branch uses only the
     * title, the custom view and the two button texts, ignoring contentText and showCancelBtn.
     */
    public Dialog createCustomViewDialog(final int markId, String title, String contentText, View customView, String confirmText, boolean showCancelBtn, String cancelText, final OnConfirmDialogListener dialogListener) {
        if (!checkActivity())
            return null;
        dismissProgressDialog();
        if (mStyleVimtag) {
            dialogUtil = new DialogUtil(this);
            dialogUtil.displayCustomViewDialog(title, contentText, customView, confirmText, showCancelBtn, cancelText, new SweetAlertDialog.OnSweetClickListener() {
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
            return dialogUtil.getAlertDialog();
        } else {
            builder = new AlertDialog.Builder(this);
            builder.setTitle(title).setCancelable(true).setView(customView)
                    .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Closes the dialog through the shared alert field, which is set below
                            // to the dialog built here.
                            alert.dismiss();
                            dialogListener.positive(markId);
                        }
                    })
                    .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            alert.dismiss();
                            dialogListener.negative(markId);
                        }
                    });
            alert = builder.create();
            alert.show();
            return alert;
        }
    }

    public Dialog createCustomViewDialog(String title, View customView, String confirmText, String cancelText, final OnConfirmDialogListener dialogListener) {
        // Uses markId 0, no content text and a visible cancel button.
        return createCustomViewDialog(0, title, null, customView, confirmText, true, cancelText, dialogListener);
    }


    /**
     * Dialog with no buttons, content supplied by customList, closed by back or an outside touch
     * in both branches; the platform branch does not use contentText.
     */
    public Dialog createCustomListDialog(String title, String contentText, View customList) {
        if (!checkActivity())
            return null;
        dismissProgressDialog();

        if (mStyleVimtag) {
            dialogUtil = new DialogUtil(this);
            dialogUtil.getAlertDialog().setCanceledOnTouchOutside(true);
            dialogUtil.getAlertDialog().setCancelable(true);
            dialogUtil.displayCustomListDialog(title, contentText, customList);
            return dialogUtil.getAlertDialog();
        } else {
            builder = new AlertDialog.Builder(this);
            builder.setTitle(title).setCancelable(true).setView(customList);
            alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.setCancelable(true);
            alert.show();
            return alert;
        }
    }


    /**
     * Same as createCustomListDialog except that in the Vimtag style an outside touch does not
     * close it, while back still does.
     */
    public Dialog createEvaluationDialog(String title, String contentText, View customList) {
        if (!checkActivity())
            return null;
        dismissProgressDialog();
        if (mStyleVimtag) {
            dialogUtil = new DialogUtil(this);
            dialogUtil.getAlertDialog().setCanceledOnTouchOutside(false);
            dialogUtil.getAlertDialog().setCancelable(true);
            dialogUtil.displayCustomListDialog(title, contentText, customList);
            return dialogUtil.getAlertDialog();

        } else {
            builder = new AlertDialog.Builder(this);
            builder.setTitle(title).setCancelable(true).setView(customList);
            alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.setCancelable(true);
            alert.show();
            return alert;
        }
    }
    /*
    * 普通Dialog end
    * */

    @Override
    public void onPause() {
        super.onPause();
        // Cancelled ids are kept only while the activity stays in the foreground; each pause
        // forgets them.
        if (null != mCancelledReqList)
            mCancelledReqList.clear();
    }
}
