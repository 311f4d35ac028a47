/*
 * Wraps one SweetAlertDialog per instance, created in the constructor, and reconfigures that same
 * dialog for progress, message, error, success, warning, custom-view and list displays. Each
 * display method changes type, texts, buttons and listeners on the shared dialog, then calls show
 * only if the dialog isn't already showing. A display call made while the dialog is visible
 * therefore updates it in place. Any setting a method leaves untouched carries over from the
 * previous call. Back key presses on the dialog are forwarded to an optional OnkeyDown callback.
 */
package com.fenletro.cloud.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

public class DialogUtil {

	private static final int PROFRESS_HANDLER_MSG = 0;
	private static final int PROFRESS_HANDLER_RUNTIME = 800;

	/**
	 * Built once by initDialog and reused by every display method; nothing reassigns it
	 * afterwards.
	 */
	SweetAlertDialog alertDialog;
	Context context;
    private int dialogState = -1;
	
	public SweetAlertDialog getAlertDialog() {
		return alertDialog;
	}

	public DialogUtil(Context context) {
		this.context = context;
		initDialog();
	}
	
	/**
	 * Notified on back key presses; its Boolean result is not read.
	 */
	public interface OnkeyDown {
		Boolean onkeydown();
	}
	OnkeyDown onkeyDownListensr;
	
	public void setOnkeyDownListensr(OnkeyDown onkeyDownListensr) {
		this.onkeyDownListensr = onkeyDownListensr;
	}

	private void initDialog() {
		// The null guard makes repeated calls do nothing; the constructor is the only caller.
		if (alertDialog == null) {
			alertDialog = new SweetAlertDialog(context);
			 alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
	                @Override  
	                public boolean onKey(DialogInterface myDialog, int keyCode,  
	                        KeyEvent event) {  
	                    // There is no check on the event action, so the callback runs for both the
	                    // down and the up event of one back press.
	                    if (keyCode == KeyEvent.KEYCODE_BACK) {
	                    	MLog.e("onBackPressed", "onkey");
							if (onkeyDownListensr!=null) {
								onkeyDownListensr.onkeydown();
							}
							
						}else{
							MLog.e("onBackPressed", "onkey1");
						}
	                    // Returning false lets the dialog go on handling the key in its usual way
	                    // after the callback.
	                    return false; // 默认返回 false  
	                }  
	            });
			
		}

	}

	public void displayProgressDialog(String Label) {
		// Content text and the cancel button are hidden, so text left from an earlier message
		// doesn't appear under the progress title.
		alertDialog.showContentText(false);
		alertDialog.showCancelButton(false);
		alertDialog.changeAlertType(5);
		// A null or empty label falls back to the mcs_loading string; for example
		// displayProgressDialog("") shows the same title as displayLoaddingDialog.
		if(Label!=null && !"".equals(Label)){
			alertDialog.setTitleText(Label);
		}else{
			alertDialog.setTitleText(MResource.getStringValueByName(context,"mcs_loading"));
		}
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	public void displayLoaddingDialog(){
		displayProgressDialog(MResource.getStringValueByName(context,"mcs_loading"));
	}
	
	/**
	 * Behaves the same as displayLoaddingDialog.
	 */
	public void showRequestDialog(){
		displayProgressDialog(MResource.getStringValueByName(context,"mcs_loading"));
	}

	public void displayMessgeDialog(String title, String messges,
			String btnText, SweetAlertDialog.OnSweetClickListener  onConfirmClickListener) {
		// The alert type is not changed here, so the dialog keeps the type set by the previous
		// call; a null title or message keeps the earlier text, while btnText and the listener are
		// applied as given, null included.
		if (title != null)
			alertDialog.setTitleText(title);
		if (messges != null)
			alertDialog.setContentText(messges);
		alertDialog.showCancelButton(false);
		alertDialog.setConfirmText(btnText);
		alertDialog.setConfirmClickListener(onConfirmClickListener);
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}

	/**
	 * 展现错误（Error）提示
	 *
	 * @param Title
	 * @param contentText
	 */
	public void displayErrorAlert(String Title,String contentText) {
		// Clears both listeners, so callbacks left from an earlier warning or message dialog no
		// longer fire on confirm.
		alertDialog.setTitleText(Title)
				.setContentText(contentText)
				.setConfirmText(MResource.getStringValueByName(context,"mcs_action_ok"))
				.showCancelButton(false)
				.setCancelClickListener(null)
				.setConfirmClickListener(null)
				.changeAlertType(1);
		
		if (!alertDialog.isShowing()) {
			alertDialog.show();
        }
	}

	/**
	 * 展现成功（Success）提示
	 */
	public void displaySuccessAlert() {
		dialogState = -1;
		// No content text is set here, so that from the previous dialog remains.
		alertDialog.setTitleText(MResource.getStringValueByName(context,"mcs_state_success"))
				.setConfirmText(MResource.getStringValueByName(context,"mcs_action_ok"))
				.showCancelButton(false)
				.setCancelClickListener(null)
				.setConfirmClickListener(null)
				.changeAlertType(2);
		if (!alertDialog.isShowing()) {
			alertDialog.show();
        }
	}
	
	/**
     * 警告提示框
     * @param title
     * @param contentText
     * @param ConfirmText
     * @param showCancelBtn
     * @param CancelText
     * @param cancelClickListener
     * @param confirmClickListener
     */
	public void displayWarningDialog(String title,String contentText,String ConfirmText,boolean showCancelBtn,String CancelText,
			SweetAlertDialog.OnSweetClickListener  cancelClickListener, SweetAlertDialog.OnSweetClickListener  confirmClickListener){
		alertDialog.changeAlertType(3);
		alertDialog.setTitleText(title);
        // A null contentText keeps the previous content.
        if (contentText != null) alertDialog.setContentText(contentText);
        
        // Cancel text is set only when the cancel button is shown; a null CancelText or
        // ConfirmText falls back to the mcs_action_cancel or mcs_action_ok string.
        if (showCancelBtn) {
        	if (CancelText==null) {
        		alertDialog.setCancelText(MResource.getStringValueByName(context,"mcs_action_cancel"));
				
			}else {
				alertDialog.setCancelText(CancelText);
			}
		}
        
        alertDialog.showCancelButton(showCancelBtn);
        if (ConfirmText==null) {
        	alertDialog.setConfirmText(MResource.getStringValueByName(context,"mcs_action_ok"));
		}else {
			alertDialog.setConfirmText(ConfirmText);
		}
        
        // Listeners are assigned even when null, replacing any left from a previous call.
        alertDialog.setCancelClickListener(cancelClickListener);
        alertDialog.setConfirmClickListener(confirmClickListener);
        if (!alertDialog.isShowing()) {
			alertDialog.show();
        }
	}
	
	
	//传入自定义view的弹出框
	public void displayCustomViewDialog(String title,String contentText,
			View customView, String ConfirmText,boolean showCancelBtn,String CancelText,
			SweetAlertDialog.OnSweetClickListener  cancelClickListener, SweetAlertDialog.OnSweetClickListener  confirmClickListener){
		alertDialog.changeAlertType(6);
		// The previous custom view is cleared first so views from earlier calls don't pile up; a
		// null customView leaves the dialog without one.
		alertDialog.setTitleText(title).clearCustomView();
        if (contentText != null) alertDialog.setContentText(contentText);
        if (customView != null) alertDialog.setCustomView(customView);
        
        if (showCancelBtn) {
        	if (CancelText==null) {
        		alertDialog.setCancelText(MResource.getStringValueByName(context,"mcs_action_cancel"));
				
			}else {
				alertDialog.setCancelText(CancelText);
			}
		}
        
        alertDialog.showCancelButton(showCancelBtn);
        if (ConfirmText==null) {
        	alertDialog.setConfirmText(MResource.getStringValueByName(context,"mcs_action_ok"));
		}else {
			alertDialog.setConfirmText(ConfirmText);
		}
        alertDialog.setCancelClickListener(cancelClickListener);
        alertDialog.setConfirmClickListener(confirmClickListener);
        if (!alertDialog.isShowing()) {
			alertDialog.show();
        }
	}
	
	//创建一个list的弹出框
	public void displayCustomListDialog(String title,String contentText,View customList){
		alertDialog.changeAlertType(7);
		// A null title hides the title area instead of keeping old text.
		if (title == null) {
			alertDialog.hideTitleText();
		} else {
			alertDialog.setTitleText(title);
		}

		// Buttons, their texts and their listeners are not touched in this method, so they stay as
		// the previous call left them.
		alertDialog.clearCustomView();
        if (contentText != null) alertDialog.setContentText(contentText);
        if (customList != null) alertDialog.setCustomView(customList);
        if(!alertDialog.isShowing()){
        	alertDialog.show();
        }
	}
	
	
	public void dismissDialog(){
		// Dismisses only while visible, so calling it repeatedly or before any display has no
		// effect.
		if (alertDialog.isShowing()) {
			dialogState = -1;
			alertDialog.dismiss();
		}
		
	}

}
