/*
 * Shows the signed-in user's cloud devices in a pull-to-refresh grid, and starts the screens for
 * sign-in, trials, diagnosis, adding devices and playback. When the view is created, a host intent
 * carrying "method" and a non-empty "sn" starts a refresh whose reply opens that device straight
 * away. Otherwise saved credentials may trigger an automatic sign-in, whose reply on mLoginHandler
 * switches the layout and starts a refresh. Refresh replies on mAgentRefreshHandler rebuild
 * mApp.mdevslist and push mApp.mAgent.Lists into the IpcAdapter. Most state is shared through
 * McldApp flags (isLogin, isEnterFirstTime, mDevListForceRefresh), and EventBus posts let other
 * screens trigger refreshes, removals and receiver changes.
 */
package com.fenletro.cloud.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.McldCallGetServer;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.WebPackage;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivityBoxInfo;
import com.fenletro.cloud.activity.McldActivityCapture;
import com.fenletro.cloud.activity.McldActivityCloudStorageLoading;
import com.fenletro.cloud.activity.McldActivityCloudStorageTimeOut;
import com.fenletro.cloud.activity.McldActivityEyePlay;
import com.fenletro.cloud.activity.McldActivityNetWorkError;
import com.fenletro.cloud.activity.McldActivityPlay;
import com.fenletro.cloud.activity.McldActivityRegist;
import com.fenletro.cloud.activity.McldActivityResultOfTroubleShooting;
import com.fenletro.cloud.activity.McldActivitySignIn;
import com.fenletro.cloud.activity.McldActivityTroubleShooting;
import com.fenletro.cloud.activity.McldActivityTryIt;
import com.fenletro.cloud.activity.McldActivityWebHybrid;
import com.fenletro.cloud.activity.McldActivityWizardAddDevSn;
import com.fenletro.cloud.adapter.IpcAdapter;
import com.fenletro.cloud.base.BaseFragment;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.broadcast.McldReceiver;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.cloud.utils.UpdateInfoService;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Fields such as mApp, mActivity, the mStyle* flags, mRequestId, mCurrentRequestCtx,
 * mCancelledReqList and the dialog and toast helpers are inherited from BaseFragment.
 */
public class CloudDevlistFragment extends BaseFragment implements View.OnClickListener {
	private Activity mContext;
	private View mBaseView;
	/**
	 * These handlers are created in initFunction and are passed to agent requests as their reply
	 * targets, so they must exist before any request is sent.
	 */
	private Handler mAgentRefreshHandler, getTryItHandler, mLoginHandler , uploadLogHandler, skipHandler;
	/**
	 * Limits the session-error retry in mLoginHandler to one per automatic sign-in; onCreateView
	 * resets it before calling autoLoging.
	 */
	private boolean mLoginRetried = false;
	private static final int DIALOG_ID_IPC = 1;
	private static final int DIALOG_ID_MOD_SUB_DEVICE = 3;
	private PullToRefreshGridView mPullRefreshGridView;
	/**
	 * Static so that other classes can read the last clicked or long-pressed grid position through
	 * getPosition.
	 */
	public static int mCurrentPosition = 0;
	private AdapterView.OnItemClickListener mItemClickListenerIpc;
	private AdapterView.OnItemLongClickListener mItemLongClickListenerIpc;
	private IpcAdapter mIpcAdapter;
	private GridView mGridViewDev;
	/**
	 * Static and registered at most once while isMcldReceiverRegistered is true; RegisterReceiver
	 * and mUnRegisterReceiver keep the two in step.
	 */
	private static McldReceiver mMcldReceiver;
	private Button i_know_btn,try_btn;
	private View frist_into_cloud_layout,mLayoutLogin;
	private RelativeLayout empty_device_layout,mTextViewRegister;
	private RelativeLayout  sign_wizard_layout , mRelativeLayoutDiagnosisLayout;
	private ImageView mImageViewDiagnosisClose;
	TextView mRelativeLayoutDiagnosisPrompt;
	/**
	 * Set by the login and refresh handlers on "err.network"; a tap on the diagnosis banner then
	 * opens McldActivityNetWorkError instead of McldActivityTroubleShooting.
	 */
	boolean isNetError = false;
	DeviceFragment deviceFragment;
	McldCallGetServer mcldCallGetServer;
	private mcld_dev mDev;
	private static final int DEVLIST_SIGIN_REQ_CODE = 10;
	/**
	 * True while an automatic sign-in is outstanding; onRefreshView skips displayDevlist(false)
	 * during that time so the login panel is not drawn over the pending result.
	 */
	private boolean mIsLoging = false;

	/**
	 * mMethod, mSn and mSsid come from the host activity's intent; mSrv is copied from the agent
	 * in onStart and passed to the hybrid add-device page.
	 */
	private String mMethod, mSn, mSrv,mSsid;
	/**
	 * Shared with IpcAdapter and cleared before each refresh request.
	 */
	private List<String> msnList = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initFunction runs before any request because autoLoging and skipWay hand its handlers to
		// the agent; findView must run before init, displayDevlist or any handler touches the
		// views.
		mContext = getActivity();
		mBaseView = inflater.inflate(MResource.getLayoutIdByName(mContext,"activity_clouddevlist"),container,false);
		initFunction();
		findView();
		// If the inherited application reference is still unset here, it is taken from the host
		// activity, because the credential check below reads mApp.
		if (mApp == null){
			mActivity = getActivity();
			mApp = (McldApp) mActivity.getApplicationContext();
		}
		// For non-Vimtag styles, a host intent with a non-null "method" and a non-empty "sn" is a
		// direct jump: skipWay refreshes, skipHandler opens that device, and automatic sign-in is
		// skipped.
		if (!mStyleVimtag){
			Intent intent=mContext.getIntent();
			mMethod=intent.getStringExtra("method");
			mSn=intent.getStringExtra("sn");
			mSsid=intent.getStringExtra("ssid");
			MLog.e("DevList_ssid="+mSsid);
			if (mMethod!=null&&mSn!=null&&!mSn.equals(""))
			{
				skipWay(mSn,skipHandler);
				return mBaseView;
			}
		}else{
			deviceFragment = (DeviceFragment) getParentFragment();
		}

		String user_str = (String) SharedPrefsUtils.getParam(mContext, "user");
		String pass_str = (String) SharedPrefsUtils.getParam(mContext, "pass");
		// Automatic sign-in needs all of the following: not already signed in, the "manual" flag
		// false, neither the saved user nor the saved password equal to "admin", and both
		// non-empty.
		if(!mApp.isLogin&&!(Boolean)mApp.GetParam("manual")&&!"admin".equals(user_str)&&!"admin".equals(pass_str)&&
				!TextUtils.isEmpty(user_str)&&!TextUtils.isEmpty(pass_str)){
			mLoginRetried = false;
			autoLoging();
			mIsLoging = true;
			// Serial login requires the user name to start with the fixed prefix in either of the
			// two spellings and to be exactly 13 characters after trimming; a 14-character name
			// with the prefix does not qualify.
			mApp.isLoginBySerial = (user_str.startsWith("1jfieg") || user_str.startsWith("1JFIEG")) && user_str.trim().length() == 13 ;
			mApp.isLoginBySsid = Utils.isLoginBySsid(getActivity(), user_str);
		}
		return mBaseView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Registration lets the @Subscriber methods receive tagged posts; onDestroyView undoes it.
        EventBus.getDefault().register(this);
		mGridViewDev = mPullRefreshGridView.getRefreshableView();
		// The column count is stored as an Integer preference and is applied again in isHidden
		// each time the fragment becomes visible.
		int numColumns = (Integer) SharedPrefsUtils.getParam(getActivity(),"num_columns");
		mGridViewDev.setNumColumns(numColumns);
		// init attaches the adapter and listeners before onRefreshView decides between the login
		// panel and the grid.
		init();
		onRefreshView(null);
		RegisterReceiver(null);
	}

	@Override
	public void onStart() {
		super.onStart();

		// In Vimtag style the diagnosis banner is updated on each start. During troubleshooting it
		// stays visible with the stop prompt and no icon; otherwise it gets the problem icon and
		// text, is hidden, and is shown again only by the handlers on timeout or network errors.
		if (mStyleVimtag) {
	        if (mApp.isTroubleShoot) {
	            mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
	            mRelativeLayoutDiagnosisPrompt.setCompoundDrawables(null, null, null, null);
	            mRelativeLayoutDiagnosisPrompt.setText(MResource.getStringValueByName(mContext, "mcs_detail_diagnosis_stop_prompt"));
	        } else {
	        	Drawable drawable = getResources().getDrawable(MResource.getDrawableIdByName(mContext, "problem"));
	        	// setCompoundDrawables draws nothing without bounds, so the bounds are set to the
	        	// drawable's minimum size first.
	        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mRelativeLayoutDiagnosisPrompt.setCompoundDrawables(drawable, null, null, null);
				mRelativeLayoutDiagnosisPrompt.setText(MResource.getStringValueByName(mContext, "mcs_not_connection_server"));
	            mRelativeLayoutDiagnosisLayout.setOnClickListener(this);
	            mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
	        }
		}

		// The developer option has three states: Mboolean.nomal (unset) gives false, and otherwise
		// only Mboolean.yes gives true.
		if(SharedPrefsUtils.getParam(mApp, "develop_option_web_mobile_origin") != Mboolean.nomal){
			isWebMobileOrigin  =  (SharedPrefsUtils.getParam(mApp, "develop_option_web_mobile_origin") == Mboolean.yes) ? true : false;
		}else{
			isWebMobileOrigin = false;
		}
        mSrv = mApp.mAgent.mSrv;
	}

	/**
	 * Collects the files in MLog.dirPath whose names contain the app package name. If the last run
	 * already sent them ("is_send_log_email" true), it deletes the logs and clears the flag.
	 * Otherwise it asks the user: yes emails the paths and sets the flag, so the files are deleted
	 * at the next successful sign-in; no deletes them now.
	 */
	private void uploadLogByEmail() {
		 File dir = new File(MLog.dirPath);
		 final boolean isSendLogEmail = (Boolean)SharedPrefsUtils.getParam(getActivity(), "is_send_log_email");
		 if (dir.exists() && dir.isDirectory()) {
	            File[] temps = dir.listFiles();
	            ArrayList<File> lists = new ArrayList<File>();
	            if (temps != null) {
		            for (int i = 0; i < temps.length; i++) {
		            	File logFile = temps[i];
		            	if (logFile.exists() && logFile.isFile() && logFile.getName().contains(getActivity().getPackageName())) {
		            		lists.add(logFile);
		            	}
		            }
		            final File[] files =  lists.toArray(new File[0]);
		            if (files.length > 0) {
		            	if (isSendLogEmail) {
		            		MLog.deleteLogFile();
		            		SharedPrefsUtils.setParam(getActivity(), "is_send_log_email", false);
		            	} else {
		            		createConfirmDialog(1, getString(MResource.getStringIdByName(getActivity(), "mcs_whether_send_diagnosis_result")),new OnConfirmDialogListener() {
								@Override
								public void positive(int id) {
									 // A file that vanished between the listing and the dialog
									 // leaves a null entry at its index in filesPath.
									 String filesPath[] = new String[files.length];
									 for(int i=0; i<files.length; i++){
										 File logFile = files[i];
										 if (logFile.exists() && logFile.isFile()) {
											 filesPath[i] = logFile.getPath();
										 }
									 }
									 AppUtils.sendEmail_parcelableArrayList(CloudDevlistFragment.this.getActivity(), "NetWorkDiagnosis", filesPath);
									 SharedPrefsUtils.setParam(CloudDevlistFragment.this.getActivity(), "is_send_log_email", true);

								}

								@Override
								public void negative(int id) {
									 MLog.deleteLogFile();
								}
	 						 });
		            	}
		            }
                }
	        }
	}

	/**
	 * Called directly with null from onActivityCreated, or through the "onRefreshView" tag with an
	 * event whose message can select a direct refresh.
	 */
	@Subscriber(tag = "onRefreshView")
	public void onRefreshView(SubEvent event) {
		MLog.e("SubEvent.EVENT_TAG_onRefreshView");
		if (mStyleVimtag)
			EventBus.getDefault().post(new SubEvent(), "isShowDeviceTitleAddButton");
		// Skipped while automatic sign-in is pending; mLoginHandler calls displayDevlist itself
		// when the reply arrives.
		if (!mIsLoging) {
			displayDevlist(false);
		}
		// On the first entry after sign-in, displayDevlist starts the pull refresh. On later calls
		// a refresh happens only when mDevListForceRefresh is set: an event message "mmq" calls
		// refreshAll directly, and anything else starts the pull view's refreshing state. The flag
		// is then cleared.
		if (mApp.isLogin || mApp.isLoginBySerial) {
				mApp.SetParam("manual", false);
				mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						refreshAll(null);
					}
				});
				if(mApp.isEnterFirstTime){
					displayDevlist();
					mApp.isEnterFirstTime=false;
				}
				else if (mApp.mDevListForceRefresh) {
					if (event != null && "mmq".equals(event.getMsg())) {
						refreshAll(null);
					} else {
						mPullRefreshGridView.setRefreshing();
					}
					mApp.mDevListForceRefresh = false;
				}
		}

    	// The notification dialog is shown at most once while isNoticeShow stays true; the host
    	// must be a FragmentManageActivity.
    	if(!mApp.NOTIFICATION_URL.equals("") && !mApp.isNoticeShow){
			((FragmentManageActivity)getActivity()).createNotificationDialog();
			mApp.isNoticeShow=true;
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHidden(hidden);
	}

	/**
	 * When signed in, this refreshes from the server on both hide and show. On show it also
	 * reapplies the auto-play setting and the column count and redraws from mApp.mAgent.Lists.
	 */
	public void isHidden(boolean hidden){
		MLog.i("isHidden  "+hidden);
		if (mApp != null && mApp.isLogin) {

			refreshAll(null);

			boolean isAutoPlay = (Boolean) mApp.GetParam("auto_play");
			if (!hidden && mIpcAdapter != null) {
				mIpcAdapter.setIsAutoPlay(isAutoPlay);
				MLog.i("isHidden");
				mApp.mAgent.toGridItemMain();
				int num = (Integer) SharedPrefsUtils.getParam(mApp, "num_columns");
				mGridViewDev.setNumColumns(num);
				mIpcAdapter.refresh(mApp.mAgent.Lists);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds a new IpcAdapter over the shared Lists, messageMap and msnList on every call. It is
	 * called from onActivityCreated and displayDevlist, and from the refresh handler when the
	 * adapter was dropped in onDestroyView.
	 */
	private void init(){
		mIpcAdapter = new IpcAdapter(mContext,mApp.mAgent.Lists, mApp.messageMap,mGridViewDev,mApp,msnList);
		mGridViewDev.setOnItemClickListener(mItemClickListenerIpc);
		mGridViewDev.setOnItemLongClickListener(mItemLongClickListenerIpc);
		mGridViewDev.setAdapter(mIpcAdapter);
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshAll(null);
			}
		});
	}

	public void onRefreshDevList() {
		onRefreshDevList(null);
	}

	/**
	 * toGridItemMain is called before reading Lists. An event together with auto-play uses
	 * updateView; other calls use a full refresh.
	 */
	@Subscriber(tag = "onRefreshDevList")
	public void onRefreshDevList(SubEvent event) {
		mApp.mAgent.toGridItemMain();
		if (event != null&&mIpcAdapter.getIsAutoPlay()) {
			mIpcAdapter.updateView(mApp.mAgent.Lists, event);
		}else{
		mIpcAdapter.refresh(mApp.mAgent.Lists);
		}
		// The update check runs only when signed in, in Vimtag style, with AgentUtils.f_ota equal
		// to "1": right away if no "lasttime" is stored, otherwise once whole days since it reach
		// 7.
		if (mApp.isLogin && mStyleVimtag) {
			if ("1".equals(AgentUtils.f_ota)) {
				String lasttime = (String) SharedPrefsUtils.getParam(mContext, "lasttime");
				MLog.e("update", "lasttime is "+lasttime);
				if (TextUtils.isEmpty(lasttime)) {
					UpdateInfoService update = new UpdateInfoService(this);
					update.getUpdateInfo();
				} else {
					SimpleDateFormat SD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date nowDate = Calendar.getInstance().getTime();
					MLog.e("update", "nowdate is "+nowDate);
					Date d = new Date();
		            try {
		            	d = SD.parse(lasttime);
		            } catch (Exception e) {
		            	MLog.e("e: "+e);
		            }
					// Integer division by 86,400,000 ms truncates, so 6.9 days gives 6 and no
					// check, while 7.2 gives 7 and a check. An unparsable "lasttime" leaves d at
					// the current time, so days is 0.
					long days =(nowDate.getTime() -d.getTime())/(1000*60*60*24);
					MLog.e("update", "days is "+days);

					if (days >= 7L) {
						UpdateInfoService update = new UpdateInfoService(this);
						update.getUpdateInfo();
					}
				}
			}
        }

		// Only direct calls, with a null event, post the add-button update; tagged posts rely on
		// their sender.
		if(event==null)
			EventBus.getDefault().post(new SubEvent(), "isShowDeviceTitleAddButton");
	}

	/**
	 * Removes only the first entry in mApp.mdevslist whose sn matches. A null or empty sn does
	 * nothing; a sn with no match still redraws the grid.
	 */
	@Subscriber(tag = "removeDevicetoList")
	public void removeDevicetoList(SubEvent event){
		String sn= event.getMsg();
		if(!(sn==null||"".equals(sn))){
			List<mcld_dev> mdevslist = mApp.mdevslist;
			for(int i=0 ;i<mdevslist.size();i++){
				mcld_dev dev = mdevslist.get(i);
				if(sn.equals(dev.sn)){
					mApp.mdevslist.remove(i);
					showTestToast(true, "delete successful");
					break;
				}
			}
			onRefreshDevList(null);
		}
	}

	/**
	 * The sign-in, register, try-it and diagnosis views are looked up only in Vimtag style, so
	 * those fields stay null in other styles, and code that uses them is guarded by mStyleVimtag.
	 */
	private void findView() {
		mPullRefreshGridView = (PullToRefreshGridView) mBaseView.findViewById(MResource.getViewIdByName(mContext, "pull_refresh_grid"));
		if (mStyleVimtag) {
			mLayoutLogin = mBaseView.findViewById(MResource.getViewIdByName(mContext, "un_sign_layout"));
			mTextViewRegister = (RelativeLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext, "register_wizard_layout"));
			sign_wizard_layout = (RelativeLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext, "sign_wizard_layout"));
			try_btn = (Button) mBaseView.findViewById(MResource.getViewIdByName(mContext, "try_btn"));
		    mRelativeLayoutDiagnosisLayout = (RelativeLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext, "diagnosis_layout"));
		    mRelativeLayoutDiagnosisPrompt = (TextView) mBaseView.findViewById(MResource.getViewIdByName(mContext, "diagnosis_prompt"));
		    mImageViewDiagnosisClose  = (ImageView) mBaseView.findViewById(MResource.getViewIdByName(mContext, "diagnosis_close"));
		    // Keeps the diagnosis banner drawn above the grid.
		    mRelativeLayoutDiagnosisLayout.bringToFront();
		    mImageViewDiagnosisClose.setOnClickListener(this);
		}
		frist_into_cloud_layout = mBaseView.findViewById(MResource.getViewIdByName(mContext, "frist_into_cloud_layout"));
		i_know_btn = (Button)mBaseView.findViewById(MResource.getViewIdByName(mContext, "i_know_btn"));
		empty_device_layout = (RelativeLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext, "empty_cloud_layout"));
	}

	/**
	 * Acts only when signed in and the agent's device set exists. With zero devices it shows the
	 * first-launch guide if "frist_enter_app" is true and the style is neither MIPC nor Ebit, and
	 * otherwise the empty layout. With one or more devices it hides the empty layout.
	 */
	public void displayEmptyDevice(){
		if (mApp != null && mApp.isLogin && mApp.mAgent != null&&mApp.mAgent.mDevs != null) {
			if(mApp.mAgent.mDevs.get_dev_counts() <= 0){
				if((Boolean) SharedPrefsUtils.getParam(mContext, "frist_enter_app") == true && !mStyleMIPC && !mStyleEbit){
					frist_into_cloud_layout.setVisibility(View.VISIBLE);
					// Returning true consumes every touch, so the grid below cannot be used until
					// i_know_btn hides the guide.
					frist_into_cloud_layout.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					i_know_btn.setOnClickListener(this);
				}else{
					frist_into_cloud_layout.setVisibility(View.GONE);
					empty_device_layout.setVisibility(View.VISIBLE);
				}
			}else{
				MLog.i("device_list_dize" + mApp.mdevslist.size());
				empty_device_layout.setVisibility(View.GONE);
			}
		}
	}

	public void displayDevlist() {
		displayDevlist(true);
	}

	/**
	 * In Vimtag style with no sign-in, this shows the login panel, hides the grid and empty
	 * layouts, wires the sign-in and register clicks, checks for a trial account, and stops.
	 * Otherwise it shows the grid, rebuilds the adapter and, when isRefreshList is true, starts
	 * the pull refresh.
	 */
	public void displayDevlist(boolean isRefreshList) {
		if (mStyleVimtag) {
			if (!mApp.isLogin) {
				mLayoutLogin.setVisibility(View.VISIBLE);
				mPullRefreshGridView.setVisibility(View.GONE);
				empty_device_layout.setVisibility(View.GONE);
				frist_into_cloud_layout.setVisibility(View.GONE);
				sign_wizard_layout.setOnClickListener(this);
				mTextViewRegister.setOnClickListener(this);
				checkTryItAccount(null);
				return;
			} else {
				mLayoutLogin.setVisibility(View.GONE);
			}
		}
		empty_device_layout.setVisibility(View.GONE);
		mPullRefreshGridView.setVisibility(View.VISIBLE);
		init();
		if (isRefreshList) {
			mPullRefreshGridView.setRefreshing();
		}
	}

    /**
     * Sends a sign-in with the saved user, password and "encrypted" flag; the reply goes to
     * mLoginHandler. The progress dialog is created only while the fragment is attached, but the
     * request is sent either way.
     */
    public void autoLoging() {
        if (isAdded()) {
			createProgressDialog(getString(MResource.getStringIdByName(mActivity, "mcs_sign_ining")), false).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mApp.mAgent.req_cancel(mCurrentRequestCtx);
					// If no request id has been recorded yet, the id is taken from the current
					// context. That id is added to mCancelledReqList and mRequestId is reset to 0.
					if(mRequestId == 0 && mCurrentRequestCtx!=null) {
						mRequestId = mCurrentRequestCtx.getId();
					}
					mCancelledReqList.add(mRequestId);
					mRequestId = 0;
					displayDevlist();
					dismissProgressDialog();
				}
			});
		}
        mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
        ctx.user = (String) SharedPrefsUtils.getParam(mContext, "user");
        ctx.passwd = (String) SharedPrefsUtils.getParam(mContext, "pass");
        ctx.is_encrypted = (Integer)SharedPrefsUtils.getParam(mContext, "encrypted");
        ctx.handler = mLoginHandler;
    	MLog.e("autoLoging--->");
        mApp.mAgent.sign_in(ctx);
		// The request is recorded after sending so the cancel listener can find its context and
		// id.
		setCurrentRequest(ctx);
        setRequestId(ctx.getId());
    }

	/**
	 * Asks the agent for a device refresh with a null filter, with mAgentRefreshHandler as the
	 * reply handler. This is reached from the pull listener, the "onRefreshAllDevice" tag and
	 * several internal paths.
	 */
	@Subscriber(tag = "onRefreshAllDevice")
	public void refreshAll(SubEvent event) {
		msnList.clear();
		mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
		ctx_devs_refresh.filter = null;
		ctx_devs_refresh.handler = mAgentRefreshHandler;
		mApp.mAgent.devs_refresh(ctx_devs_refresh);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Views are matched by identity; in non-Vimtag styles the Vimtag-only fields are null and
	 * never match.
	 */
	@Override
	public void onClick(View view) {
		if (view == sign_wizard_layout) {
			Intent intent = new Intent(getActivity(), McldActivitySignIn.class);
			intent.putExtra("dev", true);
			startActivity(intent);
		} else if (view == mTextViewRegister) {
			Intent intent = new Intent(getActivity(), McldActivityRegist.class);
			intent.putExtra("dev", true);
			startActivity(intent);
		} else if (view == try_btn) {
			dismissToast();
			Intent intent1 = new Intent();
			intent1.setClass(getActivity(), McldActivityTryIt.class);
			startActivity(intent1);
		}else if (view == i_know_btn) {
			SharedPrefsUtils.setParam(mContext,"frist_enter_app",false);
			frist_into_cloud_layout.setVisibility(View.GONE);
		} else if (view == mRelativeLayoutDiagnosisLayout) {
			// A banner tap starts diagnosis only when none is running; isNetError picks the
			// network-error screen or the troubleshooting screen.
			if (!mApp.isTroubleShoot) {
				startActivity(createIntent(isNetError ? McldActivityNetWorkError.class : McldActivityTroubleShooting.class));
			}
		} else if (view == mImageViewDiagnosisClose) {
			// During troubleshooting the close icon asks for confirmation, then clears
			// isTroubleShoot and opens the result screen with flag -1. Otherwise it simply hides
			// the banner.
			if (mApp.isTroubleShoot) {
				createConfirmDialog(MResource.getStringValueByName(mContext, "mcs_exit_detail_diagnosis"), new OnConfirmDialogListener() {
					@Override
					public void positive(int id) {
						mApp.isTroubleShoot = false;
						startTroubleShootResultActivity(-1);
					}
					@Override
					public void negative(int id) {

					}
				});
			} else {
				mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target back and removes the
	 * activities above it in the task.
	 */
	public Intent createIntent(Class<?> cls) {
    	return new Intent().setClass(mContext, cls).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

	public void startTroubleShootResultActivity(int resultFlag) {
		Intent intent = new Intent(mContext, McldActivityResultOfTroubleShooting.class);
	    intent.putExtra("resultFlag", resultFlag);
	    startActivity(intent);
    }

	/**
	 * Sets the support Fragment's private mChildFragmentManager to null by reflection; if the
	 * field is missing or inaccessible, the exception is rethrown unchecked.
	 */
	@Override
	public void onDetach() {
	    super.onDetach();
	    try {
	        Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	        childFragmentManager.setAccessible(true);
	        childFragmentManager.set(this, null);
	    } catch (NoSuchFieldException e) {
	        throw new RuntimeException(e);
	    } catch (IllegalAccessException e) {
	        throw new RuntimeException(e);
		}
	}

	/**
	 * The web package is prepared on every call, but a device screen opens only when the
	 * "mcs_enable_wizard" resource string is "true".
	 */
	@Subscriber(tag = "addDeviceBtn")
	public void addDevice(SubEvent event){
		String iEnableWizard = MResource.getStringValueByName(mContext,"mcs_enable_wizard", "false");
		WebPackage webPackage =  WebPackage.getInstance();
		webPackage.init(getActivity(), mApp.LOCAL_ADD_DEVICE_WEB_CODE);
		webPackage.initWeb();

		if (iEnableWizard.equals("true") ) {
			boolean isWebMode;
			// Web mode uses the same three-state developer option; when it is unset,
			// AgentUtils.f_web equal to "1" selects the hybrid page and any other value selects
			// the native capture screen.
			if(SharedPrefsUtils.getParam(mApp, "develop_option_web_mode") != Mboolean.nomal){
				isWebMode  =  (SharedPrefsUtils.getParam(mApp, "develop_option_web_mode") == Mboolean.yes) ? true : false;
			}else{
				isWebMode = "1".equals(AgentUtils.f_web);
			}
				if (!isWebMode) {
					startActivity(createIntent(McldActivityCapture.class).putExtra("adddev", true).putExtra("isHybrid", false));
				}
				else {
					String webVersionCode = String.valueOf(SharedPrefsUtils.getParam(getActivity(), "web_version_code"));
					// Both web_version_code branches open the same hybrid activity.
					if ("1".equals(webVersionCode)) {
					    startActivity(createIntent(McldActivityWebHybrid.class).putExtra("adddev", true)
					    .putExtra("html_url", "add_device_html/add_device_choose_device_type.html").putExtra("mSrv", mSrv));
					} else {
					    startActivity(createIntent(McldActivityWebHybrid.class).putExtra("adddev", true)
					    .putExtra("html_url", "add_device_html/add_device_choose_device_type.html").putExtra("mSrv", mSrv));
				    }
				}
		}
	}

	/**
	 * Same request as refreshAll, with a progress dialog and skipHandler as the reply handler;
	 * that handler looks up the device by the field mSn.
	 */
	private void skipWay(String mSn,Handler skipHandler){
		MLog.e("display","true");
		displayProgressDialog();
		msnList.clear();
		mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
		ctx_devs_refresh.filter = null;
		ctx_devs_refresh.handler = skipHandler;
		mApp.mAgent.devs_refresh(ctx_devs_refresh);
	}


	/**
	 * The receiver is unregistered before the fragment is destroyed, and only if this instance
	 * registered it.
	 */
	@Override
	public void onDestroy() {
		if (isMcldReceiverRegistered) {
			mUnRegisterReceiver(null);
		}
		super.onDestroy();
		MLog.e("clouddevlist is destroyed");
	}

	/**
	 * Dropping the adapter means a refresh reply that arrives after this point makes
	 * mAgentRefreshHandler build a new one through init.
	 */
	@Override
	public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        mIpcAdapter = null;
		MLog.e("clouddevlist is destroyedview");
		super.onDestroyView();
	}

	/**
	 * Filters on mApp.mBroadcastAction. The receiver shares the app's message and alarm-count maps
	 * and is registered on the host activity.
	 */
	@Subscriber(tag = "RegisterReceiver_DevList")
	public void RegisterReceiver(SubEvent event) {
		// broadcast receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(mApp.mBroadcastAction);
		if (!isMcldReceiverRegistered) {
			mMcldReceiver = new McldReceiver(mApp.messageMap, mApp.alarmDeviceCountsMap, mApp);
			mContext.registerReceiver(mMcldReceiver, filter);
			isMcldReceiverRegistered = true;
			MLog.e("McldReceiverRegistered");
		}
	}
    private boolean isMcldReceiverRegistered = false;

	/**
	 * An IllegalArgumentException, thrown when the receiver is not registered with this context,
	 * is only logged, and the flag is left unchanged.
	 */
	@Subscriber(tag = "mUnRegisterReceiver")
	public void mUnRegisterReceiver(SubEvent event) {
		if (mMcldReceiver != null) {
			try {
				mContext.unregisterReceiver(mMcldReceiver);
				isMcldReceiverRegistered = false;
				MLog.e("mMcldReceiver is unregistered");
			} catch (IllegalArgumentException e) {
				MLog.e("unregistered mMcldReceiver exception");
			}
		}
	}

    /**
     * Acts only when not signed in. The server lookup runs only when both AgentUtils.t_a and
     * AgentUtils.t_p are empty; if just one is empty the button is shown at once.
     */
    @Subscriber(tag = "checkTryItAccount")
    public void checkTryItAccount(SubEvent event) {
    	if (!mApp.isLogin) {
	    	if (TextUtils.isEmpty(AgentUtils.t_a) && TextUtils.isEmpty(AgentUtils.t_p)) {
	    		try_btn.setVisibility(View.INVISIBLE);
		  		mcld_ctx_send_msg ctx = new mcld_ctx_send_msg();
		        ctx.refer = new mcld_agent(getActivity().getApplication());
		        ctx.handler =getTryItHandler;
		        // The lookup is marked as a trial request, and its reply target is
		        // getTryItHandler.
		        mcldCallGetServer = new McldCallGetServer(ctx);
		        mcldCallGetServer.isTryIt = true;
		  	} else {
		  		try_btn.setVisibility(View.VISIBLE);
		  		try_btn.setOnClickListener(this);
		  	}
        }
    }

    /**
     * The "cloud_dev" tag redraws the grid from the agent's current lists.
     */
    @Subscriber(tag = "cloud_dev")
	private void updateUserAsync(SubEvent event){
    	onRefreshDevList();
	}

	/**
	 * The "exit_handle_dev" tag unregisters the broadcast receiver.
	 */
	@Subscriber(tag = "exit_handle_dev")
	private void exitAppRecycle(SubEvent event){
		mUnRegisterReceiver(null);
    }

	private boolean isWebMobileOrigin = false;

	public static int getPosition(){
		return mCurrentPosition;
	}

    /**
     * Builds every handler and grid listener; it must run before findView and before any request
     * that uses a handler.
     */
    private void initFunction() {
		// If the user is still signed out, the reply shows the try button when both trial values
		// are now set, and hides it with GONE otherwise. The call object is released either way.
		getTryItHandler = new Handler() {
        	@Override
            public void handleMessage(Message msg) {
            	super.handleMessage(msg);
            	if (!mApp.isLogin) {
            		if (!TextUtils.isEmpty(AgentUtils.t_a) && !TextUtils.isEmpty(AgentUtils.t_p)) {
            			try_btn.setVisibility(View.VISIBLE);
            			try_btn.setOnClickListener(CloudDevlistFragment.this);
            		} else {
            			try_btn.setVisibility(View.GONE);
            		}
            	}
            	CloudDevlistFragment.this.mcldCallGetServer=null;
            }
        };

		// A null or empty result is logged as success. Either way login logging is switched off
		// and loginInfo is cleared, so the same record is not sent twice.
		uploadLogHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
				if (ret.result == null || "".equals(ret.result)) {
					MLog.e("LOGUPLOAD","CloudStoragelistFragment.java--LOGIN LOG DATA UPLOAD RESULT_SUCCESS");
				}
				AppLogCollect.needSaveLogin = false;
				AppLogCollect.getInstance().loginInfo = null;
			}
		};

		// A null result means the sign-in succeeded; any other value is an error code handled
		// below.
		mLoginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mIsLoging = false;
				mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
				// The login record is completed and uploaded only when collection is on and the
				// "getserver_f_log" preference contains "log_app_login" or "all". The upload group
				// is named after the saved user.
				if(AppLogCollect.needSaveLogin && AppLogCollect.getInstance().loginInfo != null){
					AppLogCollect.getInstance().loginInfo.setResult(ret.result);
					AppLogCollect.getInstance().loginInfo.beginReq = ret.start_time;
					AppLogCollect.getInstance().loginInfo.finishReq = ret.end_time;
					AppLogCollect.getInstance().loginInfo.area = AgentUtils.sc_area;
					if(SharedPrefsUtils.getParam(getActivity(), "getserver_f_log").toString().contains("log_app_login")||
			    			SharedPrefsUtils.getParam(getActivity(), "getserver_f_log").toString().contains("all")){

						mcld_ctx_log_set ctx = new mcld_ctx_log_set();
						ctx.group = "log.android."+SharedPrefsUtils.getParam(CloudDevlistFragment.this.getActivity(), "user").
								toString();
						ctx.handler = uploadLogHandler;
						ctx.datas = mApp.getLogString("login_log");
						mApp.mAgent.log_set(ctx);
					}
				}

				if (ret.result != null) {
					// Session-type errors trigger one more sign-in with the saved credentials; a
					// second one is shown like any other error.
					if(!mLoginRetried && ("accounts.lid.invalid".equals(ret.result) || "InvalidSession".equals(ret.result)
							||"accounts.nid.invalid".equals(ret.result))){
						MLog.e("autoLogin result-->",ret.result);
						mLoginRetried = true;
						autoLoging();
					}else if("accounts.pass.invalid".equals(ret.result) || "accounts.user.invalid".equals(ret.result)
							|| "accounts.user.unknown".equals(ret.result)){
						// Credential errors clear the saved sign-in, tell other screens through
						// "exitLoginRecycle", show the error and redraw the signed-out layout.
						dismissProgressDialog();
						SharedPrefsUtils.clearSign(mApp);
						EventBus.getDefault().post(new SubEvent(),"exitLoginRecycle");
						showToast(ErrorCode.getErrorInfo(mContext, ret.result));
						displayDevlist();
					}else{
						// In Vimtag style with no troubleshooting running, "err.timeout" (when
						// AgentUtils.f_log is non-empty) or "err.network" shows the diagnosis
						// banner instead of a toast.
						dismissProgressDialog();
						MLog.e("autoLogin result-->",ret.result);
						displayDevlist();
						if (!mApp.isTroubleShoot && mStyleVimtag) {
				            isNetError = false;
				            if (ret.result.equals("err.timeout") && !TextUtils.isEmpty(AgentUtils.f_log)) {
								mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
								return;
				            } else if (ret.result.equals("err.network")) {
								isNetError = true;
								mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
				            	return;
				            }
						}
						showToast(ErrorCode.getErrorInfo(mContext, ret.result));
					}
				} else {
					dismissProgressDialog();
					if (!mApp.isTroubleShoot && mStyleVimtag) {
						mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
					}
					// Success marks the session signed in and sets mDevListForceRefresh so that a
					// refresh follows.
					mApp.SetParam("manual", false);
					mApp.isLogin = true;
					mApp.isFirstCreateFrag = true;
					mApp.userName = (String) SharedPrefsUtils.getParam(mContext,"user");
					mApp.mDevListForceRefresh = true;
					if(mLayoutLogin!=null)
					    mLayoutLogin.setVisibility(View.GONE);
					mPullRefreshGridView.setVisibility(View.VISIBLE);
					mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
						@Override
						public void onRefresh() {
							refreshAll(null);
						}
					});
					// On the first entry, displayDevlist starts the refresh and
					// mDevListForceRefresh stays set, so a later onRefreshView starts one more.
					// Otherwise the flag was just set, so the pull refresh starts at once, and
					// onRefreshDevList draws the lists the agent already holds.
					if(mApp.isEnterFirstTime){
						displayDevlist();
						mApp.isEnterFirstTime=false;
					}else{
						if(mApp.mDevListForceRefresh){
							mPullRefreshGridView.setRefreshing();
							mApp.mDevListForceRefresh = false;
						}
						onRefreshDevList();
					}
					// Other screens are told to update their add button and to start the pick
					// service; Vimtag then offers to email the diagnosis logs.
					EventBus.getDefault().post(new SubEvent(), "isShowDeviceTitleAddButton");

					EventBus.getDefault().post(new SubEvent(), "startPickService");
					if (mStyleVimtag)
					     uploadLogByEmail();
				}
			}
		};

		// The reply is ignored once the host activity is gone or finishing, because the views and
		// preferences below need it.
		mAgentRefreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Activity activity=getActivity();
				if (activity != null && !activity.isFinishing()) {
					mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
					// Rebuilds overdue_list from mApp.mAgent.lists[2]: a device is added when
					// Utils.equation of the current seconds and its end time gives a value
					// strictly between 0 and 7.
					if (mApp.mAgent.lists[2] != null) {
						if (mApp.mAgent.overdue_list != null) {
							mApp.mAgent.overdue_list.clear();
						}
						for (mcld_dev dev : mApp.mAgent.lists[2]) {
							if (dev != null) {
								MLog.i("Interval days" + Utils.equation(dev.end.longValue(), System.currentTimeMillis() / 1000));
								float days = Utils.equation(System.currentTimeMillis() / 1000, dev.end);
								if (days > 0 && days < 7) {
									mApp.mAgent.overdue_list.add(dev);
								}
							}
						}
						// A stored read time that Utils.IsToday does not report as today clears
						// the read flag and the time, so the badge can show again.
						if (!SharedPrefsUtils.getParam(getActivity(), "read_overduemessage_time").equals("")
								&& !Utils.IsToday((String) SharedPrefsUtils.getParam(getActivity(), "read_overduemessage_time"))) {
							SharedPrefsUtils.setParam(getActivity(), "isread_overduemessage", false);
							SharedPrefsUtils.setParam(getActivity(), "read_overduemessage_time", "");
						}
						// The badge is on when any device is in overdue_list and the overdue
						// message has not been read.
						if (mApp.mAgent.overdue_list != null && mApp.mAgent.overdue_list.size() > 0
								&& !(Boolean) SharedPrefsUtils.getParam(getActivity(), "isread_overduemessage")) {
							EventBus.getDefault().post(new SubEvent("true"), "isshow_mine_redround");
						} else {
							EventBus.getDefault().post(new SubEvent("false"), "isshow_mine_redround");
						}
					}
					// Completing the pull refresh before the result is checked stops the spinner
					// on errors as well.
					mPullRefreshGridView.onRefreshComplete();
					// Errors follow the same banner-or-toast rule as mLoginHandler.
					if (ret.result != null) {
						if (!mApp.isTroubleShoot && mStyleVimtag) {
							isNetError = false;
							if (ret.result.equals("err.timeout") && !TextUtils.isEmpty(AgentUtils.f_log)) {
								mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
								return;
							} else if (ret.result.equals("err.network")) {
								isNetError = true;
								mRelativeLayoutDiagnosisLayout.setVisibility(View.VISIBLE);
								return;
							}
						}
						showToast(ErrorCode.getErrorInfo(mContext, ret.result));
					} else {
						if (!mApp.isTroubleShoot && mStyleVimtag) {
							mRelativeLayoutDiagnosisLayout.setVisibility(View.GONE);
						}
						// mdevslist is cleared and refilled in index order from the agent, so with
						// 3 devices it holds indices 0, 1 and 2.
						int counts = mApp.mAgent.mDevs.get_dev_counts();
						displayEmptyDevice();
						mApp.mdevslist.clear();

						if (counts >= 0) {
							for (int i = 0; i < counts; i++) {
								mcld_dev dev = mApp.mAgent.mDevs.get_dev_by_index(i);
								mApp.mdevslist.add(dev);
								// A non-empty pixel value is saved under the key "<sn>_pixel", for
								// example "ABC_pixel" for sn "ABC".
								if (dev.pixel != null && !"".equals(dev.pixel)) {
									SharedPrefsUtils.setParam(mApp, dev.sn + "_pixel", dev.pixel);
								}
							}
							if (mApp != null) {
								// The adapter is recreated when onDestroyView dropped it.
								if (mIpcAdapter == null) {
									init();
								}
								onRefreshDevList();
							}
							mPullRefreshGridView.onRefreshComplete();
							showTestToast(true, "refresh successful");
						}
					}
				}
			}
		};

		// Checks run in a fixed order: type "vbox", then status "InvalidAuth", then status
		// "Overdue", then type "box", then type "ipc"; any other device is ignored. A "box" device
		// with status "Overdue" therefore opens the timeout screen.
		mItemClickListenerIpc = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				mCurrentPosition = position;
				GridItemDev gridItemDev = mApp.mAgent.Lists.get(mCurrentPosition);
				mcld_dev dev = gridItemDev.dev;

				if (dev != null) {
					if ("vbox".equalsIgnoreCase(dev.type)) {
					    startActivity(createIntent(McldActivityCloudStorageLoading.class).putExtra("dev", dev));
					} else if ("InvalidAuth".equalsIgnoreCase(dev.status)) {
						// Serial-login users only get a message for an expired password. Other
						// users get the add-by-sn wizard when "mcs_enable_wizard" is "true", and
						// otherwise the host's sub-device dialog.
						if (!mApp.isLoginBySerial) {
							String iEnableWizard = MResource.getStringValueByName(mContext,"mcs_enable_wizard", "false");
							MLog.e("iEnableWizard="+iEnableWizard);
							if (iEnableWizard.equals("true")) {
								startActivity(createIntent(McldActivityWizardAddDevSn.class).putExtra("sn", dev.sn)
								.putExtra("fromdevlist",true)
								.putExtra("state",getString(MResource.getStringIdByName(mContext, "mcs_hint_password_expired"))));
							} else {
								getActivity().showDialog(DIALOG_ID_MOD_SUB_DEVICE);
							}
						} else {
							showToast(getString(MResource.getStringIdByName(mContext, "mcs_password_expired")));
						}
					} else if ("Overdue".equalsIgnoreCase(dev.status)) {
						startActivity(createIntent(McldActivityCloudStorageTimeOut.class).putExtra("sn", dev.sn));
					} else if ("box".equalsIgnoreCase(dev.type)) {
						startActivity(createIntent(McldActivityBoxInfo.class).putExtra("SerialNumber", dev.sn));

					} else if ("ipc".equalsIgnoreCase(dev.type)) {
						MLog.e("SerialNumber", "SerialNumber " + dev.sn);
						if(dev.isFHeye) {
							startActivity(createIntent(McldActivityEyePlay.class).putExtra("SerialNumber", dev.sn).putExtra("s_ratio", dev.s_ratio).putExtra("isFHeye", true));
						}else {
							startActivity(createIntent(McldActivityPlay.class).putExtra("SerialNumber", dev.sn).putExtra("s_ratio", dev.s_ratio));
						}
					}
				}
			}
		};

		// Long press is disabled when the "mcs_style_mipch" resource string is "true". Otherwise
		// it records the position and, if it lies inside Lists, opens the host's device dialog.
		mItemLongClickListenerIpc = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {
				if (!"true".equals(MResource.getStringValueByName(mContext, "mcs_style_mipch", "false"))) {
				mCurrentPosition = position;
				if (mApp.mAgent.Lists.size() > position) {
					GridItemDev gridItemDev = mApp.mAgent.Lists.get(mCurrentPosition);
					mcld_dev dev = gridItemDev.dev;
					getActivity().showDialog(DIALOG_ID_IPC);
				}
				}
				// Returning true consumes the long press, so no item click follows.
				return true;
			}
		};

		// Handles the reply to the refresh started by skipWay. Errors are shown as a toast. A
		// missing device, or one with "InvalidAuth" status, opens the add-by-sn wizard. "Offline"
		// shows a dialog whose OK closes the host; "Online" opens playback. Any other status only
		// removes the progress dialog.
		skipHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				// The list is cleared even on success and is not refilled here, unlike in
				// mAgentRefreshHandler.
				mApp.mdevslist.clear();
				mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
				if (ret.result != null) {
					showToast(ErrorCode.getErrorInfo(mContext,ret.result), 1);
				} else {
				int count_devs=mApp.mAgent.mDevs.get_dev_counts();
				MLog.e("count_devs12="+count_devs);
				mDev=mApp.mAgent.mDevs.get_dev_by_sn(mSn);
				if(mDev!=null&&!"InvalidAuth".equalsIgnoreCase(mDev.status)){
					if ("Offline".equalsIgnoreCase(mDev.status)) {
						Dialog dialog = new AlertDialog.Builder(mContext)
								.setTitle(MResource.getStringValueByName(mContext, "mcs_prompt"))
								.setMessage(MResource.getStringValueByName(mContext, "mcs_device_offline")+" , "+MResource.getStringValueByName(mContext, "mcs_back")+"  my App")
								.setPositiveButton(MResource.getStringValueByName(mContext, "mcs_ok"),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												mContext.finish();
											}
										}).create();
						dialog.show();
					} else if ("Online".equalsIgnoreCase(mDev.status)) {
						startActivity(createIntent(McldActivityPlay.class).putExtra("SerialNumber", mSn));
						mContext.finish();
					}
				}else{
					 startActivity(createIntent(McldActivityWizardAddDevSn.class).putExtra("sn",mSn));
					 mContext.finish();
               	 }
			   }
		  }
		};

    }
}
