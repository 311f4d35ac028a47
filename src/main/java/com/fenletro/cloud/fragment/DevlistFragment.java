/*
 * Shows the cloud device list as a pull-to-refresh grid, or a sign-in button when the user is not
 * logged in. onCreateView calls findView and then displayDevlist. On the logged-in path, init
 * wires the adapter and click listeners and registers the broadcast receiver once, then refreshAll
 * asks mApp.mAgent to reload devices. The result comes back in mAgentRefreshHandler, which copies
 * the devices into mApp.mdevslist and refreshes the adapter from mApp.mAgent.Lists. A tap routes
 * by device status to the password wizard or dialog, the management screens, or the play or box
 * screens. State is shared through McldApp flags (isLogin, isEnterFirstTime, mDevListForceRefresh)
 * and is reconciled in onResume; onDestroy unregisters the receiver.
 */
package com.fenletro.cloud.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivityBoxInfo;
import com.fenletro.cloud.activity.McldActivityCapture;
import com.fenletro.cloud.activity.McldActivityCloudStorageSet;
import com.fenletro.cloud.activity.McldActivityManageWeb;
import com.fenletro.cloud.activity.McldActivityPlay;
import com.fenletro.cloud.activity.McldActivitySignIn;
import com.fenletro.cloud.activity.McldActivityWizardAddDevPass;
import com.fenletro.cloud.adapter.IpcAdapter;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.broadcast.McldReceiver;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.MtitlePopupWindow;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshBase;
import com.fenletro.cloud.custom.view.pull.library.PullToRefreshGridView;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 设备列表界面
 */
@Deprecated
public class DevlistFragment extends DialogFragment
            implements OnConfirmDialogListener,  MtitlePopupWindow.OnPopupWindowClickListener,View.OnClickListener
{ 

	public McldApp mApp = null;
	private static final int PASSWORD_LENGTH_MIN = 6;
	
	private View mBaseView;

	private Context mContext;
	private FragmentManageActivity mActivity;
	private PullToRefreshGridView mPullRefreshGridView;

	private GridView mGridViewDev;
	private LinearLayout mLayoutLogin;
	private Button mBtnLoad;
	private Button mTestExitButton;
	

	private FrameLayout mDevlistLayout;
	private TextView mTextViewEmptyDev;
	private Dialog mDialogEmptyDevlist;
	
	
	private Button mAddDevice;
	private static final int ADD_DEVICE_CODE = 5;
	private static final int ACTIVITY_OPTION_CODE = 7;
	private static final int MOTIFY_PASSWORD = 2;
	private String mSn;
	private NetworkInfo networkInfo;
	public Notification notification;

	private ImageButton mImageButtonPopup;
	private MtitlePopupWindow mtitlePopupWindow;

	private IpcAdapter mIpcAdapter;

	/**
	 * Static, so the receiver reference is shared across instances, while registration is tracked
	 * per instance by isMcldReceiverRegistered.
	 */
	private static McldReceiver mMcldReceiver;
	
	/**
	 * Last grid position that was tapped or long-pressed; static so getPosition can read it
	 * without an instance.
	 */
	public static int mCurrentPosition = 0;
	private static final int DEVLIST_SIGIN_REQ_CODE = 10;
	
	private String mWifiName;
	
	private String mSsid;
	private String mWifiIp;
	private String mAddSerialNumber;
	private String mInvalidAddPassword;
	private String mMethod;
	private String mProfileToken;
	private Intent mPickIntent;
	private String items[];
	private String mDevice;
	
	private static final int DIALOG_ID_IPC = 1;
	private static final int DIALOG_ID_DELETE = 2;
    private static final int DIALOG_ID_MOD_SUB_DEVICE = 3;

    private static final int CONFIRM_EXIT = 1;
    
    /**
     * Durations in milliseconds: 3000 for short, 5000 for long; LENGTH_LONG_MAX equals
     * Integer.MAX_VALUE.
     */
    public final static int LENGTH_SHORT = 3 * 1000;
    public final static int LENGTH_LONG = 5 * 1000;
    public final static int LENGTH_LONG_MAX = 2147483647;
    public static AppMsg appMsg; 
    private Toast mToast;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		mApp = (McldApp) mContext.getApplicationContext();

		// Cleared here because the logged-in path of displayDevlist below already runs a full
		// refresh.
		mApp.mDevListForceRefresh = false;
		mBaseView = inflater.inflate(MResource.getLayoutIdByName(mContext, "activity_clouddevlist"), container, false);

		// findView must come first, because displayDevlist uses the views it looks up.
		findView();
		displayDevlist();
		return mBaseView;
	}
    
    
    private void init() {
		
		// The grid lives inside the pull-to-refresh wrapper; a pull gesture calls refreshAll.
		mGridViewDev = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshAll();
			}
		});
		
		// The adapter is given the app's shared Lists and messageMap, plus msnList, which
		// refreshAll clears on every refresh.
		mIpcAdapter = new IpcAdapter(getActivity(), mApp.mAgent.Lists,
				mApp.messageMap, mGridViewDev, mApp,msnList);
		mGridViewDev.setAdapter(mIpcAdapter);

		mGridViewDev.setOnItemClickListener(mItemClickListenerIpc);
		mGridViewDev.setOnItemLongClickListener(mItemLongClickListenerIpc);

		IntentFilter filter = new IntentFilter();
		filter.addAction(mApp.mBroadcastAction);
		// init can run from both onCreateView and onResume; the flag keeps this instance from
		// registering the receiver twice.
		if (!isMcldReceiverRegistered) {
			mMcldReceiver = new McldReceiver(mApp.messageMap, mApp.alarmDeviceCountsMap, mApp);
			mContext.registerReceiver(mMcldReceiver, filter);
			isMcldReceiverRegistered = true;
			MLog.e("McldReceiverRegistered");
		}
	}
    
    private boolean isMcldReceiverRegistered = false;
	private void findView() {
		mPullRefreshGridView = (PullToRefreshGridView) mBaseView
				.findViewById(MResource.getViewIdByName(mContext,
						"pull_refresh_grid"));
		
		mDevlistLayout = (FrameLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext, "fl_layout"));
		mLayoutLogin = (LinearLayout) mBaseView.findViewById(MResource.getViewIdByName(mContext, "fm_default"));
		mBtnLoad=(Button)mBaseView.findViewById(MResource.getViewIdByName(mContext, "btn_login"));
	}
	

	public static int getPosition(){
		return mCurrentPosition;
	}

	
    public void displayDevlist() {
		if (!mApp.isLogin) {
			mLayoutLogin.setVisibility(View.VISIBLE);// 显示云端账号登陆按钮
			mBtnLoad.setVisibility(View.VISIBLE);
			mBtnLoad.setOnClickListener(this);
            mPullRefreshGridView.setVisibility(View.GONE);
            
			// When the stored "manual" flag is false, the sign-in button is clicked on the user's
			// behalf, which opens sign-in through onClick.
			if (!(Boolean) mApp.GetParam("manual")) {
				mBtnLoad.performClick();
			}
		} else {
			mPullRefreshGridView.setVisibility(View.VISIBLE);
			mLayoutLogin.setVisibility(View.GONE);
			init();
			refreshAll();
		}
	}

    /**
     * Ends the pull-to-refresh animation on any message it receives.
     */
    Handler handleRefreshStop = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mPullRefreshGridView.onRefreshComplete();
				
		}
	
	};
	
	
	public void refreshAll() {
		// The list of serial numbers is emptied before the reload. A null filter and this
		// fragment's handler go into the request context, and the agent delivers its result to
		// mAgentRefreshHandler.
		msnList.clear();
		mcld_ctx_devs_refresh ctx = new mcld_ctx_devs_refresh();
		ctx.filter = null;
		ctx.handler = mAgentRefreshHandler;
		mApp.mAgent.devs_refresh(ctx);
	}
	
    /**
     * Does the same as onClick; the login button is wired to this fragment's onClick, not to this
     * field.
     */
    View.OnClickListener mLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), McldActivitySignIn.class);
			i.putExtra("dev", true);
			startActivity(i);
		}
		
	};
	
    private Boolean mStyleLux = false;
    private Boolean mStyleVimtag = false;
    private List<String> msnList=new ArrayList<String>();
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	private int mWifiQuality = 0;

	
	Handler mAgentRefreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The list is cleared first so it mirrors only the latest refresh; on an error result
			// it stays empty.
			mApp.mdevslist.clear();
			mPullRefreshGridView.onRefreshComplete();
			
			mcld_ret_devs_refresh devs = (mcld_ret_devs_refresh) msg.obj;
			// A non-null result is an error code, which ErrorCode turns into text for the toast.
			if (devs.result != null) {
				showToast(ErrorCode.getErrorInfo(mContext, devs.result));
				
			} else {
				int count_devs = mApp.mAgent.mDevs.get_dev_counts();
				MLog.e("count_devs=" + count_devs);
				// With zero devices the adapter is still refreshed, so items from the previous
				// refresh disappear.
				if (count_devs==0) {
					if (mApp != null && mIpcAdapter != null) {
						mIpcAdapter.refresh(mApp.mAgent.Lists);
						MLog.e("mIpcAdapter0 is empty:"+mIpcAdapter.isEmpty());
					}
					mPullRefreshGridView.onRefreshComplete();
				} else {
					// Copies devices by index from 0 to count_devs - 1; with 3 devices that is
					// indices 0, 1 and 2.
					for (int i = 0; i < count_devs; i++) {
						mApp.mdevslist.add(mApp.mAgent.mDevs.get_dev_by_index(i));
					}
					if (mApp != null && mIpcAdapter != null) {
						mIpcAdapter.refresh(mApp.mAgent.Lists);
						MLog.e("mIpcAdapter1 is empty:"+mIpcAdapter.isEmpty());
					}
					mPullRefreshGridView.onRefreshComplete();
				}
			}
		}
	};

	
	public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Only what == 0 triggers a refresh; every other code is ignored.
            switch (msg.what) {
                case 0:
                	refreshAll();
                    break;                
                default:
                    break;
            }
        };
    };
    
    
    public AdapterView.OnItemLongClickListener mItemLongClickListenerIpc = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			mCurrentPosition = position;
			// A position at or beyond the list size is ignored. Returning true still consumes the
			// long click, so no item click follows.
			if (mApp.mAgent.Lists.size() <= position) {
				return true;
			}
			GridItemDev item = mApp.mAgent.Lists.get(mCurrentPosition);
			final mcld_dev dev = item.dev;
			// The Activity builds the dialog from this id, using mCurrentPosition to know which
			// device was pressed.
			getActivity().showDialog(DIALOG_ID_IPC);
			return true;
		}
    };
	
   
	public AdapterView.OnItemClickListener mItemClickListenerIpc = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			mCurrentPosition = position;
			
			GridItemDev item = mApp.mAgent.Lists.get(mCurrentPosition);
			final mcld_dev dev = item.dev;
			// Statuses are compared case-insensitively. InvalidAuth leads to the wizard or the
			// edit dialog, depending on the login mode and the "mcs_enable_wizard" string resource
			// being "true".
			if ("InvalidAuth".equalsIgnoreCase(dev.status)) {
					if (!mApp.isLoginBySerial) {
						String iEnableWizard = MResource.getStringValueByName(mContext, "mcs_enable_wizard", "false");
						MLog.e("iEnableWizard=" + iEnableWizard);
						if (iEnableWizard.equals("true")) {
							startActivity(
								createIntent(McldActivityWizardAddDevPass.class)
							   .putExtra("sn",dev.sn)
							   .putExtra("fromdevlist", true)
							   .putExtra("state",getString(MResource.getStringIdByName(mContext, "mcs_hint_password_expired"))));
						} else {
							getActivity().showDialog(DIALOG_ID_MOD_SUB_DEVICE);
						}
					} else {
						showToast(getString(MResource.getStringIdByName(mContext,"mcs_password_expired")));
					}
			} else if ("Offline".equalsIgnoreCase(dev.status)) {
				showToast(getString(MResource.getStringIdByName(mContext,"mcs_device_offline")));
				startMipcaActivityManage(dev);
			} else {
					// Any other status opens the box info screen for type "box" and the player for
					// every other type.
					if (("box").equalsIgnoreCase(dev.type)){
						startActivity(createIntent(McldActivityBoxInfo.class).putExtra("SerialNumber", dev.sn));
					}else
						startActivity(createIntent(McldActivityPlay.class).putExtra("SerialNumber",dev.sn));
			}
		}
    };
    
    private void startMipcaActivityManage(mcld_dev dev) {
    	if(dev == null) {
    		MLog.e("device is null");
    		return;
    	}
	    // The web manager is chosen when sc_web is empty or contains "setting" or "all", and the
	    // stored web_version_code is "2"; otherwise the cloud storage settings screen opens.
	    if ((TextUtils.isEmpty(AgentUtils.sc_web)
	                || AgentUtils.sc_web.contains(("setting"))
	                || AgentUtils.sc_web.contains(("all")))
	                && (("2").equals(SharedPrefsUtils.getParam(getActivity(), "web_version_code")))) {
				 String html_url="";
		            String f_view = (String)SharedPrefsUtils.getParam(getActivity(),"getserver_f_view");
		            // f_view "list" or "listgrid" picks set_main_page.html, and "grid" or
		            // "gridlist" picks set_new_main_page.html. Any other value leaves html_url
		            // empty.
		            if (("list").equals(f_view)||("listgrid").equals(f_view)) {
		            	html_url ="htmlName=set_main_page.html";
		            } else if (("grid").equals(f_view)||("gridlist").equals(f_view)) {
		                html_url ="htmlName=set_new_main_page.html";
		            } 
				startActivity(createIntent(McldActivityManageWeb.class).
						putExtra("SerialNumber", dev.sn).
						putExtra("html_url", html_url).
						putExtra("isManage", true).
						putExtra("status", dev.status));
				} else {
					startActivity(createIntent(McldActivityCloudStorageSet.class).
							putExtra("SerialNumber", dev.sn).putExtra(
							"status", dev.status));
				}
    }
	
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}


	@Override
	public void onClick(View arg0) {
		// Wired as the login button's listener through setOnClickListener(this); opens sign-in
		// with "dev" set to true.
		Intent i = new Intent(getActivity(), McldActivitySignIn.class);
		i.putExtra("dev", true);
		startActivity(i);
	}

	public void onDialogDone(String tag, boolean cancelled, CharSequence message) {
		    String s = tag + " responds with: " + message;
            // A cancelled dialog replaces the response text. Both cases are shown as a good
            // message.
            if (cancelled) {
                s = tag + " was cancelled by the user";
            }			
			showToast(true, s);
	}

	@Override
	public void positive(int id) {
	}


	@Override
	public void negative(int id) {

	}

	
	 public Intent createIntent(Class<?> cls) {
		 // Uses mContext, which is set in onCreateView, so it only works once the view has been
		 // created. CLEAR_TOP reuses an existing instance of the target activity from the back
		 // stack.
		 return new Intent().setClass(mContext, cls).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	 }
	 
	 @Override
	 public void onAttach(Activity activity) {
		 super.onAttach(activity);
		 
	 }
	 
	 public void showToast(String msg) {
         showToast(false, msg);
     }
	 
	 public void showToast(boolean isGoodMsg, String msg){
	        // A null or empty message shows nothing.
	        if (TextUtils.isEmpty(msg == null ? "" : msg))
	            return;
	        
	        // Cancels any earlier AppMsg first, so only one static appMsg is on screen. The colour
	        // is the alert one unless isGoodMsg picks the wizard one.
	        if (mStyleVimtag) {
				int duration = LENGTH_SHORT;
				if (appMsg != null) {
					appMsg.cancel();
					appMsg = null;
				}
				int colorAlert = MResource.getColorIdByNamecolor(mActivity,"alert_vt");
				if(isGoodMsg) colorAlert = MResource.getColorIdByNamecolor(mActivity,"wizard_vt");
				appMsg = AppMsg.makeText(mActivity, msg,new AppMsg.Style(duration, colorAlert));
				appMsg.show();
			} else {
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
			}
	    }
	 
	public void addDevice() {
		String iEnableWizard = MResource.getStringValueByName(mContext,
				"mcs_enable_wizard", "false");
		// Opens the capture screen only when the resource flag is "true"; otherwise nothing
		// happens.
		if (iEnableWizard.equals("true")) {
			startActivity(createIntent(McldActivityCapture.class).putExtra("adddev", true));
		}
	}
	 

	
    @Override
    public void onResume() {
        super.onResume();
        // Asks subscribers of this tag, such as DeviceFragment, to update the add-device button on
        // every resume.
        EventBus.getDefault().post(new SubEvent(), "isShowDeviceTitleAddButton");

        if (mApp.isLogin) {
            // Clearing "manual" means that after a later logout, displayDevlist opens sign-in
            // automatically.
            mApp.SetParam("manual", false);
            findView();
            mBtnLoad.setVisibility(View.GONE);
            mLayoutLogin.setVisibility(View.GONE);
            mPullRefreshGridView.setVisibility(View.VISIBLE);
            // The first resume after entering does the full display (init and refresh) once; the
            // receiver guard keeps init from registering twice.
            if (mApp.isEnterFirstTime) {
                displayDevlist();
                mApp.isEnterFirstTime = false;
            } else {
                // Later resumes reload only when another screen has set the force flag, then
                // always update the adapter's message counts.
                if (mApp.mDevListForceRefresh) {
                	refreshAll();
                    mApp.mDevListForceRefresh = false;
                }
                if (mIpcAdapter != null)
                    mIpcAdapter.refreshNum(mApp.messageMap);
            }
        } else {
            mPullRefreshGridView.setVisibility(View.GONE);
            mLayoutLogin.setVisibility(View.VISIBLE);
            mBtnLoad.setVisibility(View.VISIBLE);
            mBtnLoad.setOnClickListener(this);
        }
    }

	@Override
	public void onPopupWindowItemClick(int position) {
		
	}
	
	private ProgressDialog mProgressDialog=null;

    @Override
    public void onDestroy() {
        // Skipped when this instance never registered, which avoids unregistering a receiver it
        // does not own.
        if (isMcldReceiverRegistered) {
            mUnRegisterReceiver();
        }
        super.onDestroy();
    }

    public void mUnRegisterReceiver() {
        if (mMcldReceiver != null) {
        	try {
        		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
        		// registered. That case is only logged, and the field and flag are left as they
        		// were.
        		mContext.unregisterReceiver(mMcldReceiver);
        		mMcldReceiver = null;
                isMcldReceiverRegistered = false;
        		MLog.e("mMcldReceiver is unregistered");
			} catch (IllegalArgumentException e) {
				MLog.e("unregistered mMcldReceiver exception");
			}
        }
    }
  
}
