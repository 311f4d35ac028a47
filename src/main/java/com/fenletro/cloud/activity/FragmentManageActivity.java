/*
 * Runs the main screen in one of two layouts, chosen by mStyleVimtag. With the flag set, a bottom
 * bar switches between home, device and mine fragments. Without it, one device-list fragment sits
 * under a title bar with an add button and a popup menu. Every fragment switch goes through
 * setTabSelection: it hides the fragments that exist, then shows or adds one in a single
 * transaction. Device actions open managed dialogs built in onCreateDialog from the list position
 * CloudDevlistFragment reports. Agent requests reply through Handlers, and the result reaches
 * other screens as tagged EventBus events; the activity is registered from onCreate until
 * onDestroy.
 */
package com.fenletro.cloud.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldCallGetPic;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.WebPackage;
import com.fenletro.cloud.base.BaseFragmentActivity;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_del;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.McldListView;
import com.fenletro.cloud.custom.view.MtitlePopupWindow;
import com.fenletro.cloud.custom.view.dialog.NotificationDialog;
import com.fenletro.cloud.fragment.CloudDevlistFragment;
import com.fenletro.cloud.fragment.DeviceFragment;
import com.fenletro.cloud.fragment.HomeFragment;
import com.fenletro.cloud.fragment.MineFragment;
import com.fenletro.cloud.utils.ExitAppUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Serves as the listener for confirm dialogs (positive/negative), for MineFragment's headline
 * callback, for popup-menu item clicks and for its own button clicks, so all of these are
 * dispatched inside this class.
 */
public class FragmentManageActivity extends BaseFragmentActivity implements
		OnConfirmDialogListener, MineFragment.OnHeadlineSelectedListener, MtitlePopupWindow.OnPopupWindowClickListener, View.OnClickListener {

	/** local key **/
	public final static String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();
	/** IPC -> local/cloud -> device **/
	public static Boolean isLocalDevOperation = false;

	/** sure dialog id **/
	private final static int DIALOG_ID_IPC = 1;
	/**
	 * Dialog ids. DIALOG_ID_IPC, DIALOG_ID_DELETE and DIALOG_ID_MOD_SUB_DEVICE are built in
	 * onCreateDialog, while CONFIRM_EXIT and MOTIFY_PASSWORD are only routed through positive(),
	 * so the values must stay distinct from each other.
	 */
	private final static int DIALOG_ID_DELETE = 2;
	private final static int DIALOG_ID_MOD_SUB_DEVICE = 3;
	private final static int CONFIRM_EXIT = 4;
	private final static int MOTIFY_PASSWORD = 5;
	/**
	 * Request code passed with startActivityForResult whenever the options screen is opened, from
	 * either the popup button or the settings menu item.
	 */
	private final static int ACTIVITY_OPTION_CODE = 7;

	/** FragementManage **/
	protected static final String TAG_HomeFragment = "HomeFragment";
	/**
	 * The tags are used both when adding fragments and when finding them again in onCreate after
	 * the activity is recreated, so each must stay unique and unchanged.
	 */
	public static final String TAG_DeviceFragment = "DeviceFragment";
	public static final String TAG_DevlistFragment = "DevlistFragment";
	public static final String TAG_MineFragment = "MineFragment";
	/**
	 * Static, and reassigned in every onCreate, so it always points at the manager of the most
	 * recently created instance.
	 */
	public static FragmentManager mFragmentManager;

	// Fragment
	private HomeFragment mHomeFragment;
	/**
	 * Each fragment reference stays null until its tab is first selected or until it is recovered
	 * by tag in onCreate; onDestroy sets them back to null.
	 */
	private DeviceFragment mDeviceUnLoadFragment;
	private CloudDevlistFragment cloudDevlistFragment;
	private MineFragment mMineUnLoadFragment;

	// bottomMenu
	private ImageButton mHome, mDevice, mMine;
	private TextView mHomeText, mDeviceText, mMineText;
	private ImageView mRedRound;
	/**
	 * Public and static, and assigned only when mStyleVimtag is set; in the other style it keeps
	 * whatever value it had before.
	 */
	public static LinearLayout buttomBarGroup;
	private LinearLayout mLayoutHome, mLayoutDevice, mLayoutMine;
	public RelativeLayout mRelativeLayoutHome;

	// add device
	private View mAddDevice;
	/**
	 * The serial number comes from the sub-device dialog and is reused by the dev_add request and
	 * by positive(MOTIFY_PASSWORD). The password is whatever the user typed in that dialog.
	 */
	private String mAddSerialNumber, mInvalidAddPassword;
	/**
	 * Both handlers are created in initFunction and passed to agent requests as reply targets, so
	 * they must exist before any dialog sends a request.
	 */
	Handler mAgentAddHandler, mAgentDelDevHandler;

	private ImageButton mImageButtonPopup,mImageButtonSaleon;
	private MtitlePopupWindow mtitlePopupWindow;

	public NotificationManager notificationManager;
	/**
	 * Labels for the popup menu, chosen in initView. onPopupWindowItemClick reads this array by
	 * the clicked position, so it must hold the same list that was given to the popup window.
	 */
	private String[] items;
	private WebView webView;

	/**
	 * Page index: 0 home, 1 mine, 2 device (the default), and -1 for the single device-list
	 * layout. It is saved under "neo" and read back in onCreate.
	 */
	private int currentPage = 2;
	private View currentButton;

	/** home page listener **/
	private View.OnClickListener homeOnClickListener;
	private View.OnClickListener deviceOnClickListener;
	private View.OnClickListener meOnClickListener;

	/**
	 * Serial number of the device whose deletion is pending. The delete handler reads it when the
	 * reply arrives, so a second delete started before the first reply would replace it.
	 */
	private String ch_sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout has to be inflated before initView, because initView looks up views with
		// findViewById.
		super.onCreate(savedInstanceState);
		// 设置主界面
		setContentView(MResource.getLayoutIdByName(this, "activity_home"));
		if (savedInstanceState != null) {
			// Restores the tab that was open before the activity was recreated; the same key is
			// written in onSaveInstanceState.
			currentPage = savedInstanceState.getInt("neo");
		}
		// initView attaches homeOnClickListener and its two siblings, which initFunction assigns,
		// so the tab clicks only respond if initFunction has already run.
		initView();
		mFragmentManager = getSupportFragmentManager();
		if (mStyleVimtag) {
			// Looking fragments up by tag picks up the ones the system restored, so
			// setTabSelection shows those instead of adding a second copy of each.
			mHomeFragment = (HomeFragment)mFragmentManager.findFragmentByTag(TAG_HomeFragment);
			mDeviceUnLoadFragment = (DeviceFragment)mFragmentManager.findFragmentByTag(TAG_DeviceFragment);
			mMineUnLoadFragment = (MineFragment)mFragmentManager.findFragmentByTag(TAG_MineFragment);
		} else {
			cloudDevlistFragment = (CloudDevlistFragment)mFragmentManager.findFragmentByTag(TAG_DevlistFragment);
			setActivityTitle(getString(MResource.getStringIdByName(FragmentManageActivity.this, "mcs_device_list")));
			// This layout always opens the device list (-1), whatever page was saved.
			currentPage = -1;
		}
		setTabSelection(currentPage);
		// Starts delivery of the @Subscriber methods below (isShowProduct, exit_handle,
		// isshow_mine_redround, exitLoginRecycle); onDestroy unregisters.
		EventBus.getDefault().register(this);
		// 如果是vimtag
		if (mStyleVimtag) {
			aboutUserEvaluateFeedback();
		}
	}

	@Override
	public void initView() {
		// Only the mStyleVimtag layout has the bottom bar; the other branch wires up the title bar
		// buttons and the popup menu.
		if (mStyleVimtag) {
			buttomBarGroup = (LinearLayout)findViewById(MResource.getViewIdByName(this, "buttom_bar_group"));
			mHome = (ImageButton)findViewById(MResource.getViewIdByName(this, "buttom_home"));
			mDevice = (ImageButton)findViewById(MResource.getViewIdByName(this, "buttom_device"));
			mMine = (ImageButton)findViewById(MResource.getViewIdByName(this, "buttom_me"));
			mHomeText = (TextView)findViewById(MResource.getViewIdByName(this, "txt_home"));
			mDeviceText = (TextView)findViewById(MResource.getViewIdByName(this, "txt_device"));
			mMineText = (TextView)findViewById(MResource.getViewIdByName(this, "txt_mine"));
			mLayoutHome = (LinearLayout)findViewById(MResource.getViewIdByName(this, "layout_home"));
			mLayoutDevice = (LinearLayout)findViewById(MResource.getViewIdByName(this, "layout_device"));
			mLayoutMine = (LinearLayout)findViewById(MResource.getViewIdByName(this, "layout_mine"));
			mRelativeLayoutHome = (RelativeLayout)findViewById(MResource.getViewIdByName(FragmentManageActivity.this, "relativelayout_home"));
			mRedRound = (ImageView)findViewById(MResource.getViewIdByName(FragmentManageActivity.this, "redRound"));
			// homePageListener
			mLayoutHome.setOnClickListener(homeOnClickListener);
			mLayoutDevice.setOnClickListener(deviceOnClickListener);
			mLayoutMine.setOnClickListener(meOnClickListener);
			mHome.setOnClickListener(homeOnClickListener);
			mDevice.setOnClickListener(deviceOnClickListener);
			mMine.setOnClickListener(meOnClickListener);
			mHomeText.setOnClickListener(homeOnClickListener);
			mDeviceText.setOnClickListener(deviceOnClickListener);
			mMineText.setOnClickListener(meOnClickListener);
			// Highlights the device tab to match the default currentPage of 2; setTabSelection
			// then sets every icon again for the page actually selected.
			mDevice.setImageDrawable(getResources().getDrawable(MResource.getDrawableIdByName(this, "vt_equipment_pressed")));
			mDeviceText.setTextColor(MResource.getColorIdByNamecolor(this, "vimtag"));
		} else {
			mAddDevice = (View)findViewById(MResource.getViewIdByName(FragmentManageActivity.this, "button_back"));
			mAddDevice.setOnClickListener(this);
			// The add-device button stays in place but is hidden when the login was made by serial
			// number or by SSID.
			if (mApp.isLoginBySerial || mApp.isLoginBySsid) {
				mAddDevice.setVisibility(View.INVISIBLE);
			}
			if(mStyleLux){
				mImageButtonPopup = (ImageButton)findViewById(MResource.getViewIdByName(FragmentManageActivity.this, "button_functionlux"));
			}else{
				mImageButtonPopup = (ImageButton)findViewById(MResource.getViewIdByName(FragmentManageActivity.this, "button_function"));
			}
			// The sale button exists only when the resource flag is "true"; it is made visible
			// only when a promo value has been stored.
			if ("true".equals(MResource.getStringValueByName(this, "mcs_style_sereneviewer"))) {
				mImageButtonSaleon = (ImageButton)findViewById(MResource.getViewIdByName(FragmentManageActivity.this, "button_sale"));
				if(!TextUtils.isEmpty(SharedPrefsUtils.getParam(this, "getserver_u_promo").toString())){
					mImageButtonSaleon.setVisibility(View.VISIBLE);
				}
				mImageButtonSaleon.setOnClickListener(this);
			}
			mImageButtonPopup.setOnClickListener(this);
			mImageButtonPopup.setVisibility(View.VISIBLE);

			mtitlePopupWindow = new MtitlePopupWindow(getApplication());
			// 判断是用户名登录、还是序列号登录
			if (!(mApp.isLoginBySerial || mApp.isLoginByIP)) {
				if(getNumCores() > 1){
					 items = getResources().getStringArray(
								MResource.getArrayIdByName(FragmentManageActivity.this,"popupwindow_string_by_username_four_cpu_guest_pwd"));	
					 if(mApp.settings.disableHideDevlistContent.equals("1")){
						 items = getResources().getStringArray(
									MResource.getArrayIdByName(FragmentManageActivity.this,"popupwindow_string_by_username_four_cpu_guest_pwd_new"));	
					 }
					} else {
						items = getResources().getStringArray(
								MResource.getArrayIdByName(FragmentManageActivity.this,"popupwindow_string_by_username_normal_cpu_guest_pwd"));
						if(mApp.settings.disableHideDevlistContent.equals("1")){
							 items = getResources().getStringArray(
										MResource.getArrayIdByName(FragmentManageActivity.this,"popupwindow_string_by_username_normal_cpu_guest_pwd_new"));		 
						}
					}
				} else if (getNumCores() > 1) {
					items = getResources().getStringArray(
							MResource.getArrayIdByName(FragmentManageActivity.this, "popupwindow_string_by_serial_four_cpu"));
					if(mApp.settings.disableHideDevlistContent.equals("1")){
						 items = getResources().getStringArray(
									MResource.getArrayIdByName(FragmentManageActivity.this,"popupwindow_string_by_serial_four_cpu_new"));	
					}
				} else {
					items = getResources().getStringArray(
							MResource.getArrayIdByName(FragmentManageActivity.this, "popupwindow_string_by_serial_normal_cpu"));
					if(mApp.settings.disableHideDevlistContent.equals("1")){
						 items = getResources().getStringArray(
									MResource.getArrayIdByName(FragmentManageActivity.this,"popupwindow_string_by_serial_normal_cpu_new"));	
					}
				}
			mtitlePopupWindow.changeData(Arrays.asList(items));
			// The popup width is half of the shorter screen side, so it is the same in portrait
			// and landscape; for a 1080x1920 screen it is 540 px.
			int width = 0;
			if (mDisplayMetrics.widthPixels < mDisplayMetrics.heightPixels) {
				width = mDisplayMetrics.widthPixels;
			} else {
				width = mDisplayMetrics.heightPixels;
			}
			mtitlePopupWindow.setWidth(width / 2);
			mtitlePopupWindow.setOnPopupWindowClickListener(this);
		}
	}

	@Override
	public void initFunction() {
		/** home page listener **/
		homeOnClickListener = new View.OnClickListener() {
			@Override public void onClick(View v) {
			setTabSelection(0);
			currentPage = 0;
			}
		};
		// Index 2 has no case of its own in setTabSelection and falls into the default branch,
		// which is the device fragment.
		deviceOnClickListener = new View.OnClickListener() {
			@Override public void onClick(View v) {
			setTabSelection(2);
			currentPage = 2;
			}
		};
		meOnClickListener = new View.OnClickListener() {
			@Override public void onClick(View v) {
			setTabSelection(1);
			currentPage = 1;
			}
		};
		// Replies to the dev_add request sent from the sub-device dialog arrive here and get only
		// the default Handler processing.
		mAgentAddHandler = new Handler() {
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
		// Created with the no-argument constructor, so it runs on the thread that called
		// initFunction. It closes the progress dialog opened by the delete confirmation.
		mAgentDelDevHandler = new Handler() {
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissProgressDialog();
				mcld_ret_dev_del ret_msgs_get = (mcld_ret_dev_del) msg.obj;
				// A null result means the agent reported success. The list is then told to drop
				// ch_sn; any other result is turned into a toast through ErrorCode.
				if (ret_msgs_get.result == null) {
					// 更新设备列表页面
					SubEvent ev = new SubEvent(ch_sn);
					EventBus.getDefault().post(ev,"removeDevicetoList");
				} else {
					showToast(ErrorCode.getErrorInfo(mContext, ret_msgs_get.result));
				}
			}
		};
	}

	/**
	 * 获取CPU核数
	 */
	private int getNumCores() {
		// Private Class to display only CPU devices in the directory listing
		class CpuFilter implements FileFilter {
			/**
			 * Pattern.matches must match the whole name, so cpu0 to cpu9 are accepted, while cpu10
			 * and cpufreq are rejected.
			 */
			@Override public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a single digit
				// number
				if (Pattern.matches("cpu[0-9]", pathname.getName())) {
					return true;
				}
				return false;
			}
		}
		// If the directory cannot be listed, listFiles returns null and reading files.length
		// throws; the catch below logs that.
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			MLog.i("CPU Count: " + files.length);
		} catch (Exception e) {
			// Print exception
			MLog.i("CPU Count: Failed.");
			e.printStackTrace();
		}
		// The count is only logged; four cores are always reported
		return 4;
	}

	public void createNotificationDialog() {
		final View view = View.inflate(this, MResource.getLayoutIdByName(this, "dialog_notification"),null);
		final NotificationDialog alert = new NotificationDialog(this, 0, 0,view, MResource.getStyleIdByName(this, "dialog"));
		webView = (WebView) view.findViewById(MResource.getViewIdByName(this, "webView"));
		// Posting defers loadUrl to the view's message queue, so the settings below are already
		// applied when the page starts loading, and the URL is read from mApp.NOTIFICATION_URL at
		// that moment.
		webView.post(new Runnable() {
			@Override public void run() {
				webView.loadUrl(mApp.NOTIFICATION_URL);
			}
		});
		// 支持Javascript
		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Sends link clicks through the inner webViewClient class, which decides whether each URL
		// opens outside the app or in this view.
		webView.setWebViewClient(new webViewClient());
		Button btnClose = (Button)view.findViewById(MResource.getViewIdByName(this, "btn_close"));
		alert.show();
		alert.setContentView(view);
		// The dialog cannot be cancelled, so the close button is the only way to dismiss it.
		alert.setCancelable(false);

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override public void onClick(View arg0) {
				alert.dismiss();
				// Clearing the URL makes the equals("") check in onStart fail, so the notice is
				// not shown again until a new URL is set.
				mApp.NOTIFICATION_URL = "";
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void setTabSelection(int index) {
		// Does nothing once the activity is finishing, so no fragment transaction is started on an
		// activity that is going away.
		if (isFinishing()) {
			MLog.e("The current Activity is destroyed");
			return;
		}
		boolean mHomeResBoo = false, mDeviceResBoo = false, mMineResBoo = false;
		String statusColorStr="vimtag";
		// In the mStyleVimtag layout every existing fragment is hidden first, and then exactly one
		// is shown or added, all in one transaction. For example, tapping mine when home and
		// device already exist hides home, device and mine, then shows mine.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (mStyleVimtag) {
			hideFragments(transaction);
		}

		switch (index) {
			// -1 is used only by the device-list layout. The fragment is added to fl_content on
			// first use and only shown after that.
			case -1:
				if (cloudDevlistFragment == null) {
					cloudDevlistFragment = new CloudDevlistFragment();
					transaction.add(MResource.getViewIdByName(mContext, "fl_content"),cloudDevlistFragment, TAG_DevlistFragment);
				} else {
					transaction.show(cloudDevlistFragment);
				}
				break;
			case 0:// 云服务
				if (mHomeFragment == null) {
					mHomeFragment = new HomeFragment();
					transaction.add(MResource.getViewIdByName(mContext, "fl_content"), mHomeFragment, TAG_HomeFragment);
				} else {
					transaction.show(mHomeFragment);
				}
				mHomeResBoo = true;
				break;
			case 1:// 我的
				if (mMineUnLoadFragment == null) {
					mMineUnLoadFragment = new MineFragment();
					transaction.add(MResource.getViewIdByName(mContext, "fl_content"),mMineUnLoadFragment, TAG_MineFragment);
				} else {
					transaction.show(mMineUnLoadFragment);
				}
				mMineResBoo = true;statusColorStr="mine";
				break;
			default:// 设备
				if (mDeviceUnLoadFragment == null) {
					mDeviceUnLoadFragment = new DeviceFragment();
					transaction.add(MResource.getViewIdByName(mContext, "fl_content"),mDeviceUnLoadFragment, TAG_DeviceFragment);
				} else {
					transaction.show(mDeviceUnLoadFragment);
				}
				mDeviceResBoo = true;
				break;
		}
		try {
			// commitAllowingStateLoss does not throw if the state has already been saved, but that
			// change may then be lost on restore. If it still fails, the activity finishes outside
			// mStyleVimtag, and the index and icons are left as they were.
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			MLog.e("transaction.commitAllowingStateLoss-->", e.getMessage());
			if (!mStyleVimtag) {
				finish();
			}
			return;
		}
		// Publishes the selected page on the shared application object for other code to read.
		mApp.home_page_index = index;
		if (mStyleVimtag) {
			// Each icon and label uses its pressed look only when its flag was set by the switch.
			// The mine tab also sets the status bar colour to "mine" instead of "vimtag".
			mHome.setImageDrawable(getResources().getDrawable(MResource.getDrawableIdByName(this,mHomeResBoo ? "vt_home_pressed" : "vt_home_normal")));
			mHomeText.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, mHomeResBoo ? "vimtag" : "text_color")));
			mDevice.setImageDrawable(getResources().getDrawable(MResource.getDrawableIdByName(this, mDeviceResBoo ? "vt_equipment_pressed" : "vt_equipment_normal")));
			mDeviceText.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this, mDeviceResBoo ? "vimtag" : "text_color")));
			mMine.setImageDrawable(getResources().getDrawable(MResource.getDrawableIdByName(this,mMineResBoo ? "vt_myself_pressed" : "vt_myself_normal")));
			mMineText.setTextColor(getResources().getColor(MResource.getColorIdByNamecolor(this,mMineResBoo ? "vimtag" : "text_color")));
			// Window.setStatusBarColor exists only from API 21 (Lollipop), so older devices keep
			// their default status bar.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				//将标题栏的颜色和APP顶部Bar设成一样的颜色
				getWindow().setStatusBarColor(getResources().getColor(MResource.getColorIdByNamecolor(this, statusColorStr)));
			}
			if(index != -1) {
				// 停止视屏播放
				SubEvent ev01 = new SubEvent();
				// Any tab switch stops video playing in the fragments, including ones that are now
				// hidden.
				EventBus.getDefault().post(ev01, "stopAllVideo");
			}
		}
	}

	private void hideFragments(FragmentTransaction transaction) {
	// Only fragments that have already been created are hidden; null references are skipped.
	if (mHomeFragment != null) {
		transaction.hide(mHomeFragment);
	}
	if (mDeviceUnLoadFragment != null) {
		transaction.hide(mDeviceUnLoadFragment);
	}
	if (mMineUnLoadFragment != null) {
		transaction.hide(mMineUnLoadFragment);
	}
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		// On the home page, back moves through the WebView according to back_flag. With hideDiv
		// set, it runs hide_div in the page. With "yes" it loads backUrl, with "home" it loads
		// url, and otherwise it goes back. With "hide", it finishes the activity in the mipch
		// style or opens the launcher.
		if (HomeFragment.webView != null && currentPage == 0) {
			// The map is read only after containsKey succeeds. When the page cannot go back and
			// back_flag is not "hide", the key press does nothing.
			if (HomeFragment.webView.canGoBack() && HomeFragment.titleParamMap.containsKey("back_flag")&& !HomeFragment.titleParamMap.get("back_flag").equals("hide")) {
				if (HomeFragment.hideDiv) {
					HomeFragment.webView.loadUrl("javascript:product.hide_div()");
					HomeFragment.hideDiv = false;
				} else if (HomeFragment.titleParamMap.containsKey("back_flag") && HomeFragment.titleParamMap.get("back_flag").equals("yes")) {
					HomeFragment.webView.loadUrl(HomeFragment.backUrl);
				} else if (HomeFragment.titleParamMap.containsKey("back_flag") && HomeFragment.titleParamMap.get("back_flag").equals("home")) {
					HomeFragment.webView.loadUrl(HomeFragment.url);
				} else if (HomeFragment.titleParamMap.containsKey("back_flag") && HomeFragment.titleParamMap.get("back_flag").equals("no")) {
					HomeFragment.webView.goBack();
				} else {
					// 后退
					HomeFragment.webView.goBack();
				}
			} else if (HomeFragment.titleParamMap.containsKey("back_flag")&& HomeFragment.titleParamMap.get("back_flag").equals("hide")) {
				if ("true".equals(MResource.getStringValueByName(mContext, "mcs_style_mipch", "false"))){
					finish();
				} else {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
				}
			}
		} else if (!mApp.isSkipApp && mApp.isLogin) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
		} else {
			mApp.isSkipApp = false;
			ExitAppUtils.getInstance().exit();
		}
		// Returns without calling super, so the default back action never runs for this key.
		return false;
	} else {
		return super.onKeyDown(keyCode, event);
	}
}
@Override
	public Dialog onCreateDialog(int id) {
		CharSequence[] items_user_old_version;
		CharSequence[] items_user_new_version;
		CharSequence[] items_device_new_version;
		CharSequence[] items_device_old_version;
		CharSequence[] items_box;
		CharSequence[] items_box_username;
		Dialog dialog;
		LayoutInflater factory;
		switch (id) {
			case DIALOG_ID_IPC: {
				// Reads the device at the position CloudDevlistFragment reports, so the list must
				// set that position before it shows the dialog.
				final mcld_dev dev = mApp.mAgent.Lists.get(CloudDevlistFragment.getPosition()).dev;
				items_user_old_version = getResources().getStringArray(MResource.getArrayIdByName(this, "old_version_by_username"));
				items_user_new_version = getResources().getStringArray(MResource.getArrayIdByName(this, "new_version_by_username"));
				items_device_new_version = getResources().getStringArray(MResource.getArrayIdByName(this, "new_version_by_device"));
				items_device_old_version = getResources().getStringArray(MResource.getArrayIdByName(this, "old_version_by_device"));
				items_box = getResources().getStringArray(MResource.getArrayIdByName(this, "by_box"));
				items_box_username = getResources().getStringArray(MResource.getArrayIdByName(this, "by_username_for_box"));

				factory = LayoutInflater.from(this);
				View viewDialog = factory.inflate(MResource.getLayoutIdByName(this, "home_menu_list_layout"), null);
				McldListView listView = (McldListView)viewDialog.findViewById(MResource.getViewIdByName(this, "menu_list"));

				// For Online devices that support both INFO and PLAY_BACK, a username login gets
				// manage/info/delete for an ipc and manage/delete for other types. A serial login
				// gets manage/info for an ipc and manage only for other types. Case numbers follow
				// the order of entries in each array resource.
				if ("Online".equalsIgnoreCase(dev.status)) {
					if (Utils.hasFunction(dev.ver, Utils.Function.INFO) && Utils.hasFunction(dev.ver, Utils.Function.PLAY_BACK)) {

						if (!mApp.isLoginBySerial) {
							if ("ipc".equalsIgnoreCase(dev.type)) {
								listView.setAdapter(new ArrayAdapter(this, MResource.getLayoutIdByName(this, "menu_list_item"), items_user_new_version));
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									switch (position) {
										case 0:
											startMipcaActivityManage(dev);
											break;
										case 1:
											startMipcaActivityInfo(dev);
											break;
										case 2:
											showDialog(DIALOG_ID_DELETE);
											break;
										default:
											break;
									}
									removeDialog(DIALOG_ID_IPC);
									}
								});
							} else {
								listView.setAdapter(new ArrayAdapter(this, MResource.getLayoutIdByName(this, "menu_list_item"),items_box_username));
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
									switch (position) {
									case 0:
										startMipcaActivityManage(dev);
										break;
									case 1:
										showDialog(DIALOG_ID_DELETE);
										break;
									default:
										break;
									}
									removeDialog(DIALOG_ID_IPC);
								}
								});
							}
						} else {
							if ("ipc".equalsIgnoreCase(dev.type)) {
								listView.setAdapter(new ArrayAdapter(this, MResource.getLayoutIdByName(this,"menu_list_item"), items_device_new_version));
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
								switch (position) {
								case 0:
									startMipcaActivityManage(dev);
									break;
								case 1:
									startMipcaActivityInfo(dev);
									break;
								default:
									break;
								}
									removeDialog(DIALOG_ID_IPC);
								}
								});
							} else {
								listView.setAdapter(new ArrayAdapter(this,MResource.getLayoutIdByName(this, "menu_list_item"), items_box));
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								switch (position) {
								case 0:
									startMipcaActivityManage(dev);
									break;
								default:
									break;
								}
									removeDialog(DIALOG_ID_IPC);
								}
								});
							}
						}
					} else {
						// Online devices without both features get the old menu, where delete is
						// offered only to username logins on a device that is not a box.
						if (!mApp.isLoginBySerial && !"box".equalsIgnoreCase(dev.type)) {
							listView.setAdapter(new ArrayAdapter(this, MResource.getLayoutIdByName(this, "menu_list_item"), items_user_old_version));
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							switch (position) {
							case 0:
								startMipcaActivityManage(dev);
								break;
							case 1:
								showDialog(DIALOG_ID_DELETE);
								break;
							default:
								break;
							}
								removeDialog(DIALOG_ID_IPC);
							}
							});
						} else {
							listView.setAdapter(new ArrayAdapter(this, MResource.getLayoutIdByName(this, "menu_list_item"), items_device_old_version));
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								switch (position) {
								case 0:
									startMipcaActivityManage(dev);
									break;
								default:
									break;
								}
									removeDialog(DIALOG_ID_IPC);
								}
								});
						}
					}
				} else if ("Normal".equalsIgnoreCase(dev.status)) {
					// In the Normal status only a vbox gets a menu, with cloud storage and delete.
					// Other types get a list with no adapter.
					if ("vbox".equalsIgnoreCase(dev.type)){
						MLog.e("vbox", "true");
						listView.setAdapter(new ArrayAdapter(this, MResource.getLayoutIdByName(this, "menu_list_item"), items_box_username));
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								switch (position) {
									case 0:
										startMipcaActivityCloudStorage(dev);
										break;
									case 1:
										showDialog(DIALOG_ID_DELETE);
										break;
									default:
										break;
								}
								removeDialog(DIALOG_ID_IPC);
							}
						});
					}
				} else {
					// Any other status falls back to the old menus, chosen by login type alone.
					if (!mApp.isLoginBySerial) {
						listView.setAdapter(new ArrayAdapter(this, MResource.getLayoutIdByName(this, "menu_list_item"), items_user_old_version));
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
						case 0:
							startMipcaActivityManage(dev);
							break;
						case 1:
							showDialog(DIALOG_ID_DELETE);
							break;
						default:
							break;
						}
							removeDialog(DIALOG_ID_IPC);
						}
						});
					} else {
						listView.setAdapter(new ArrayAdapter(this, MResource.getLayoutIdByName(this, "menu_list_item"), items_device_old_version));
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
						case 0:
							startMipcaActivityManage(dev);
							break;
						default:
							break;
						}
							removeDialog(DIALOG_ID_IPC);
						}
						});
					}
				}

				dialog = createCustomListDialog(null, null, viewDialog);
				// Cancelling with back also removes the dialog, so it is never reused for a
				// different device.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override public void onCancel(DialogInterface dialog) {
						removeDialog(DIALOG_ID_IPC);
					}
				});
				break;
			}
			case DIALOG_ID_DELETE:
				// The prompt uses the device name, or the serial number when the name is null or
				// empty; a device with name "" and serial X is shown as X.
				final mcld_dev dev2 = mApp.mAgent.Lists.get(CloudDevlistFragment.getPosition()).dev;
				String iPromptInfo = getString(MResource.getStringIdByName(this,
						"mcs_delete_camera")) + (dev2.name != null && dev2.name.length() > 0 ? dev2.name: dev2.sn) + "?";
				dialog = createConfirmDialog(id, MResource.getStringValueByName(this, "mcs_prompt"),iPromptInfo, MResource.getStringValueByName(this, "mcs_ok"),
						MResource.getStringValueByName(this, "mcs_cancel"),new OnConfirmDialogListener() {
					@Override public void positive(int id) {
						// Records ch_sn and sends dev_del with mAgentDelDevHandler, so the reply
						// closes the progress dialog and updates the list; the dialog is removed
						// right after sending.
						displayProgressDialog();
						mcld_ctx_dev_del ctx_dev_del = new mcld_ctx_dev_del();
						ctx_dev_del.sn = dev2.sn;
						ch_sn = dev2.sn;
						ctx_dev_del.handler = mAgentDelDevHandler;
						mApp.mAgent.dev_del(ctx_dev_del);
						removeDialog(DIALOG_ID_DELETE);
						EventBus.getDefault().post(new SubEvent(), "isShowDeviceTitleAddButton");
					}

					@Override public void negative(int id) {
						removeDialog(DIALOG_ID_DELETE);

					}
				});
				break;
			case DIALOG_ID_MOD_SUB_DEVICE: {
				// Reads the device from mApp.mdevslist rather than mAgent.Lists, using the same
				// position index.
				final mcld_dev dev3 = mApp.mdevslist.get(CloudDevlistFragment.getPosition());
				StringBuffer sb = new StringBuffer();
				builder = new AlertDialog.Builder(this);
				factory = LayoutInflater.from(this);
				final View viewDialog = factory.inflate(MResource.getLayoutIdByName(this,"dialog_subdevice"), null);
				mAddSerialNumber = dev3.sn;
				TextView mTextViewSerial = (TextView)viewDialog.findViewById(MResource.getViewIdByName(FragmentManageActivity.this, "text_serial"));
				sb.append(getString(MResource.getStringIdByName(this,"mcs_device_id"))).append(" : ").append(mAddSerialNumber);
				// The nickname line is added only when the name is non-empty.
				if (dev3.name.length() != 0) {
					sb.append("\n").append("\n").append(getString(MResource.getStringIdByName(this,"mcs_nick"))).append(" : ").append(dev3.name);
				}
				mTextViewSerial.setText(sb.toString());
				dialog = createCustomViewDialog(MResource.getStringValueByName(this, "mcs_password_expired"), viewDialog, MResource.getStringValueByName(this, "mcs_ok"),
						MResource.getStringValueByName(this, "mcs_cancel"),new OnConfirmDialogListener() {
							@Override public void positive(int id) {
								EditText editTextPass = (EditText)viewDialog.findViewById(MResource.getViewIdByName(mContext, "edit_pass"));
								mInvalidAddPassword = editTextPass.getText().toString();
								// An empty password sends nothing and does not remove the dialog.
								// Otherwise the keyboard is hidden and dev_add is sent with
								// mAgentAddHandler.
								if (mInvalidAddPassword.length() != 0) {
									FragmentManageActivity.this.HideSoftKeyBoard(FragmentManageActivity.this);
									displayProgressDialog();
									mcld_ctx_dev_add ctx_dev_add = new mcld_ctx_dev_add();
									ctx_dev_add.sn = mAddSerialNumber;
									ctx_dev_add.passwd = mInvalidAddPassword;
									ctx_dev_add.handler = mAgentAddHandler;
									mApp.mAgent.dev_add(ctx_dev_add);
									removeDialog(DIALOG_ID_MOD_SUB_DEVICE);
								}
							}

							@Override public void negative(int id) {
								removeDialog(DIALOG_ID_MOD_SUB_DEVICE);
							}
						});
				break;
			}
			default:
				// Any other id, CONFIRM_EXIT included, is passed to the base class.
				dialog = super.onCreateDialog(id);
				break;
	}
		return dialog;
	}

	/** Opens the device management page, native or web depending on server settings */
	private void startMipcaActivityManage(mcld_dev dev) {
		if (dev == null) {
			MLog.e("device is null");
		} else {
			// A web manage page is possible only when sc_web is empty or contains "setting" or
			// "all"; any other value opens the native manage screen.
			if (TextUtils.isEmpty(AgentUtils.sc_web)|| AgentUtils.sc_web.contains("setting")|| AgentUtils.sc_web.contains("all")) {
			// Only a stored web_version_code of "2" opens the web page. There, f_view
			// list/listgrid picks set_main_page, grid/gridlist picks set_new_main_page, and any
			// other value leaves html_url empty.
			if (!"2".equals(SharedPrefsUtils.getParam(this,"web_version_code"))) {
				startActivity(createIntent(McldActivityCloudStorageSet.class) // 管理设备的页面
						.putExtra("SerialNumber", dev.sn)
						.putExtra("status", dev.status));
			}else{
				String f_view = "", html_url="";
				f_view = (String)SharedPrefsUtils.getParam(getApplication(), "getserver_f_view");
				if ("list".equals(f_view) || "listgrid".equals(f_view)) {
					html_url = "htmlName=set_main_page.html";
				}else if ("grid".equals(f_view) || "gridlist".equals(f_view)) {
					html_url = "htmlName=set_new_main_page.html";
				}
				//进入设备管理
				startActivity(createIntent(McldActivityManageWeb.class)
								.putExtra("SerialNumber", dev.sn)
								.putExtra("html_url", html_url)
								.putExtra("isManage", true)
								.putExtra("status", dev.status)
								.putExtra("isFHeye", dev.isFHeye));
			}
		} else {
			startActivity(createIntent(McldActivityCloudStorageSet.class) // 管理设备的页面
					.putExtra("SerialNumber", dev.sn)
					.putExtra("status", dev.status));
			}
		}
	}

	/** vbox-->Cloud Storage */
	private void startMipcaActivityCloudStorage(mcld_dev dev) {
		// A null device is only logged. Otherwise the cloud-storage page opens with the vbox
		// serial in its own extra and an empty mSerialNumber.
		if (dev == null) {
			MLog.e("device is null");
		} else {
			startActivity(createIntent(McldActivityManageWeb.class)
							.putExtra("mSerialNumber", "")
							.putExtra("mVboxSerialNumber", dev.sn)
							.putExtra("mAuthority", dev.authority)
							.putExtra("html_url","htmlName=cloud_storage_set.html")
							.putExtra("isFromVbox", true));
		}
	}

	public Intent createIntent(Class<?> cls) {
		// setFlags replaces any flags already set. With FLAG_ACTIVITY_CLEAR_TOP, an instance of
		// the target that is already in the task is brought forward and the activities above it
		// are closed.
		return new Intent().setClass(mContext, cls).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	public void setHandler(Handler mHandler) {
	}
	/** Opens the box info or the recording/history page of the device */
	private void startMipcaActivityInfo(mcld_dev dev) {
		// A box opens box info. In the mStyleVimtag layout, an spv_version of "1" opens the
		// history list when sc_hisview is "v2" and box video otherwise, and any other version
		// opens the history list. The other layout opens tab video and passes spv.
		if ("box".equalsIgnoreCase(dev.type)) {
			startActivity(createIntent(McldActivityBoxInfo.class).putExtra("SerialNumber", dev.sn).
				putExtra("FirmwareVersion", dev.ver));
		} else if(mStyleVimtag){
			if("1".equals(dev.spv_version)){
				if(mStyleVimtag && "v2".equals(AgentUtils.sc_hisview)){
					startActivity(createIntent(McldActivityHistoryList.class).
								putExtra("SerialNumber", dev.sn).
								putExtra("FirmwareVersion", dev.ver).
								putExtra("type", dev.type));
				}else{
					startActivity(createIntent(McldActivityBoxVideo.class).
								putExtra("SerialNumber", dev.sn).
								putExtra("FirmwareVersion", dev.ver).
								putExtra("type", dev.type));
				}

			}else{
				startActivity(createIntent(McldActivityHistoryList.class).putExtra("SerialNumber", dev.sn).
								putExtra("FirmwareVersion", dev.ver));
			}
		} else {
			startActivity(createIntent(McldActivityTabVideo.class).putExtra("SerialNumber", dev.sn).
				putExtra("FirmwareVersion", dev.ver).putExtra("spv", dev.spv_version));
		}

	}

	// 隐藏软键盘
	public void HideSoftKeyBoard(Activity activity) {
		// The window token comes from the focused view, so nothing is hidden when no view has
		// focus.
		if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
					activity.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}

	@Override
	protected void onDestroy() {
		// 反注册广播
		SubEvent ev = new SubEvent();
		// Tells subscribers to release their receivers, then drops the fragment references.
		// Unregistering comes before super.onDestroy, so no tagged event reaches an activity that
		// is being destroyed.
		EventBus.getDefault().post(ev,"mUnRegisterReceiver");
		MLog.e("fragmentmanageActivity is destroyedview");
		// homeFragment setNull
		mHomeFragment = null;
		mDeviceUnLoadFragment = null;
		mMineUnLoadFragment = null;
		cloudDevlistFragment = null;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 接收消息
	 */
	@Override protected void onResume() {
		super.onResume();
		// The extra is removed once it has been handled, so later resumes of the same intent do
		// not post cancelAllNotification again.
		if (getIntent().getBooleanExtra("isNotification", false)) {
			getIntent().removeExtra("isNotification");
			EventBus.getDefault().post(new SubEvent(), "cancelAllNotification");
		}

	}

	@Override public void onArticleSelected(int position) {
		if (position == 0) {
			// 获取hyViewPager
			ViewPager viewPager = mDeviceUnLoadFragment.getvPager();
			CloudDevlistFragment df = (CloudDevlistFragment)viewPager.getAdapter().instantiateItem(viewPager, 0);
			df.displayDevlist();
		}
		// recycle runs for every position, not only position 0.
		recycle();
	}

	public void recycle() {
		// Closes any progress dialog, clears the picture-loading thread pool, tells device
		// handlers to exit, and cancels notification 4 when notificationManager has been set.
		dismissProgressDialog();
		McldCallGetPic.clearThreadPool();
		if (mStyleVimtag) {
			mDeviceUnLoadFragment.getvPager();
		}
		EventBus.getDefault().post(new SubEvent(), "exit_handle_dev");
		if (notificationManager != null) {
			notificationManager.cancel(4);
		}
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		// Saved under the same "neo" key that onCreate reads back.
		outState.putInt("neo", currentPage);
		super.onSaveInstanceState(outState);
		MLog.i("neo", "onSaveInstanceState");
	}

	@Subscriber(tag = "isShowProduct") private void showProduct(SubEvent event) {
		if (mStyleVimtag) {
			// The home tab area appears only when AgentUtils.u_home is non-empty. The event is
			// ignored, which is why onStart can call this with null.
			if (!TextUtils.isEmpty(AgentUtils.u_home)) {
				mRelativeLayoutHome.setVisibility(View.VISIBLE);
			} else {
				mRelativeLayoutHome.setVisibility(View.GONE);
			}
		}
	}

	@Subscriber(tag = "exit_handle") private void exitAppRecycle(SubEvent event) {
		recycle();
	}

	@Subscriber(tag = "isshow_mine_redround") private void showRedRound(SubEvent event) {
		// Only the message "false" hides the red dot; any other message shows it.
		if (event.getMsg().equals("false")) {
			mRedRound.setVisibility(View.GONE);
		} else {
			mRedRound.setVisibility(View.VISIBLE);
		}
	}

	@Override public void onStart() {
		super.onStart();
		// A changed user password is handled once: the flag is cleared, resources are released,
		// and the home tab is hidden until isShowProduct shows it again.
		if (mApp.mIsUserPwdModified) {
			mApp.mIsUserPwdModified = false;
			recycle();
			if (mStyleVimtag) {
				mRelativeLayoutHome.setVisibility(View.GONE);
			}
		}
		showProduct(null);
		// The notice dialog opens at most once while isNoticeShow stays true; the exit menu item
		// sets it back to false.
		if (!mApp.NOTIFICATION_URL.equals("") && !mApp.isNoticeShow) {
			createNotificationDialog();
			mApp.isNoticeShow = true;
		}
		// The new-feature alert is shown once, and only in the sereneviewer style.
		if (mApp.isUpdateFeature && "true".equals(MResource.getStringValueByName(mApp, "mcs_style_sereneviewer", "false"))) {
			mApp.isUpdateFeature = false;
			createAlert(MResource.getStringValueByName(mApp, "mcs_bind_new_feature"), null);
		}
	}

	@Override public void onPause() {
		super.onPause();
		// 停止全部视屏播放
		SubEvent ev05 = new SubEvent();
		// Every time the activity leaves the foreground, all video playback is stopped through the
		// event.
		EventBus.getDefault().post(ev05, "stopAllVideo");
	}

	@Override public void onStop() {
		super.onStop();
		// Picture-loading threads are cleared whenever the activity is no longer visible.
		McldCallGetPic.clearThreadPool();
	}

	// ---------------------- button点击事件-----------------
	@Override public void onClick(View view) {
		// Opens the options screen for a result in the mStyleVimtag layout, and the More screen in
		// the other.
		if (view == mImageButtonPopup) {
			if (mStyleVimtag) {
				startActivityForResult(createIntent(McldActivityOption.class), ACTIVITY_OPTION_CODE);
			} else {
				startActivity(createIntent(McldActivityMore.class));
			}
		} else if (view == mAddDevice) {
			// ---------------------- 添加设备 -----------------
			String iEnableWizard = MResource.getStringValueByName(this, "mcs_enable_wizard", "false");
			WebPackage webPackage = WebPackage.getInstance();
			webPackage.init(this,mApp.LOCAL_ADD_DEVICE_WEB_CODE);
			webPackage.initWeb();
			if (iEnableWizard.equals("true")) {
				String webVersionCode = String.valueOf(SharedPrefsUtils.getParam(FragmentManageActivity.this, "web_version_code"));
				if ("1".equals(webVersionCode)) {
					startActivity(createIntent(McldActivityWebHybrid.class)
							.putExtra("adddev", true)
							.putExtra("html_url", "add_device_html/add_device_choose_device_type.html"));
				} else {
					startActivity(createIntent(McldActivityWebHybrid.class)
							.putExtra("adddev", true)
							.putExtra("html_url", "add_device_html/add_device_choose_device_type.html"));
				}
			}
		}else if(view == mImageButtonSaleon) {
			startActivity(createIntent(McldActivitySaleon.class));
		}
	}

	@Override public void onPopupWindowItemClick(int position) {
	// Items are matched by their localized label, compared without case, rather than by position,
	// so the same code serves every menu array chosen in initView.
	String tag = items[position];
		if (tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_settings")))) {
			int requestCode = ACTIVITY_OPTION_CODE;
			startActivityForResult(createIntent(McldActivityOption.class), requestCode);
		}else if(tag.equalsIgnoreCase(getString(MResource.getStringIdByName(FragmentManageActivity.this, "mcs_user_admin_password")))) {
			startActivity(createIntent(McldActivityModiyUserPwd.class));
		} else if (tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_add_device")))) {
			// ---------------------- 添加设备 -----------------
			String iEnableWizard = MResource.getStringValueByName(this, "mcs_enable_wizard", "false");
			WebPackage webPackage = WebPackage.getInstance();
			webPackage.init(this, mApp.LOCAL_ADD_DEVICE_WEB_CODE);
			webPackage.initWeb();
			if (iEnableWizard.equals("true")) {
				// With the wizard on, the capture screen opens unless mStyleEbit or mStyleMIPC is
				// set; in those styles the device-type web page opens.
				if (!mStyleEbit && !mStyleMIPC) {
					startActivity(createIntent(McldActivityCapture.class).putExtra("adddev", true));
				} else {
					String webVersionCode = String.valueOf(SharedPrefsUtils.getParam(FragmentManageActivity.this,"web_version_code"));
					if ("1".equals(webVersionCode)) {
						startActivity(createIntent(McldActivityWebHybrid.class).putExtra("adddev", true)
										.putExtra("html_url", "add_device_html/add_device_choose_device_type.html"));
					} else {
						startActivity(createIntent(McldActivityWebHybrid.class)
								.putExtra("adddev", true)
								.putExtra("html_url", "add_device_html/add_device_choose_device_type.html"));
					}
				}
			}
			} else {
				// 我的文件夹
				if (tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_my_folder")))) {
				Intent intent = new Intent(this, McldActivityMyLocalDownloadGrid.class);
				startActivity(intent);
				}
				if (tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_user_guest_password")))) {
				startActivity(createIntent(McldActivityGuestPwd.class).putExtra("TYPE", 0));
				} else if (tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_exit")))) {
					// The exit item asks for confirmation and resets isNoticeShow, so the notice
					// can be shown again after the next login.
					confirm();
					mApp.isNoticeShow = false;
				} else if (getNumCores() > 1 && tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_high_clear")))) {
					mApp.SetParam("profile_token", "720p");
				} else if (tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this,
					"mcs_standard_clear")))) {
					mApp.SetParam("profile_token", "d1");
				} else if (tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_fluent_clear")))) {
					mApp.SetParam("profile_token", "cif");
				} else if (tag.equalsIgnoreCase(getString(MResource.getStringIdByName(this, "mcs_auto")))) {
					mApp.SetParam("profile_token", "d1");
				}
			}
		}

	public void confirm() {
		// Passes this activity as the listener, so the user's answer comes back to positive() or
		// negative() with CONFIRM_EXIT.
		createConfirmDialog(CONFIRM_EXIT, getString(MResource.getStringIdByName(this, "mcs_prompt_exit")), this);
	}

	@Override public void positive(int id) {
		switch (id) {
			case CONFIRM_EXIT:
				exitLoginRecycle(null);
				break;
			case MOTIFY_PASSWORD:
				// Uses the serial number left in mAddSerialNumber by the most recent sub-device
				// dialog.
				startActivity(createIntent(McldActivityModifyIpcPwd.class).putExtra("SerialNumber", mAddSerialNumber));
				break;
		}
	}

	@Override public void negative(int id) {}

	@Subscriber(tag = "exitLoginRecycle") public void exitLoginRecycle(SubEvent event) {
		// Turns off auto-login, marks the exit as manual, clears the notice URL and the device
		// list, and then posts exit_handle, which this activity itself answers with recycle.
		mApp.mExitAppManual = true;
		mApp.isLogin = false;
		mApp.mDisableAutoLogin = true;
		mApp.SetParam("manual", true);
		mApp.SetParam("auto_play", false);
		mApp.isEnterFirstTime = true;
		mApp.NOTIFICATION_URL = "";
		mApp.mdevslist.clear();
		EventBus.getDefault().post(new SubEvent(), "exit_handle");
		// A session started through isSkipApp closes every activity. The other layout returns to
		// sign-in and finishes this screen, while the mStyleVimtag layout stays open.
		if (mApp.isSkipApp) {
			ExitAppUtils.getInstance().exit();
		} else if(!mStyleVimtag){
			Intent intent = new Intent();
			intent.setClass(this, McldActivitySignIn.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/** 用户评价反馈 **/
	private Button mHighOpinion, mFeedback, mCancel;

	private void aboutUserEvaluateFeedback() {
		final View view = getLayoutInflater().inflate(MResource.getLayoutIdByName(this, "user_evaluation_list"),null);
		mHighOpinion = (Button)view.findViewById(MResource.getViewIdByName(this, "high_opinion"));
		mFeedback = (Button)view.findViewById(MResource.getViewIdByName(this, "feedback"));
		mCancel = (Button)view.findViewById(MResource.getViewIdByName(this, "cancel"));
		final String packageName = getPackageName();
		final Intent intent = new Intent(FragmentManageActivity.this, McldActivityUserFeedback.class);
		// Each of the three buttons closes the prompt with dismissProgressDialog after its own
		// action.
		mHighOpinion.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				scoreSoftware(packageName);
				dismissProgressDialog();
			}
		});

		mFeedback.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
			startActivity(intent);
			dismissProgressDialog();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
			dismissProgressDialog();
			}
		});
		ConnectivityManager connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network; the condition below
		// checks for that before calling isAvailable.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// The prompt needs five things at once: the developer option equal to Mboolean.yes by
		// reference, the mStyleVimtag layout, have_condition_to_remind set, an available network,
		// and f_ticket equal to "1". After showing it, the reminder state and the usage counters
		// are reset.
		if (SharedPrefsUtils.getParam(mApp, "develop_option_user_feedback") == Mboolean.yes && mStyleVimtag && (Boolean)SharedPrefsUtils.getParam(this, "have_condition_to_remind") && networkInfo != null && networkInfo.isAvailable() && "1".equals(AgentUtils.f_ticket)) {
			createEvaluationDialog(MResource.getStringValueByName(this, "mcs_feedback"), MResource.getStringValueByName(this, "mcs_feedback_des"), view);
			initRemindConditionParam();
			initUserBehaviorStatisticParam();
		}
	}

	private void scoreSoftware(String packageName) {
		try {
			// Opens this package's page in the app store with ACTION_VIEW. NEW_TASK starts it in
			// its own task; if nothing can handle the link, a toast is shown.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=" + packageName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showLongToast("Couldn't launch the market");
		}
	}

	/**
	 * 初始化满足弹框的条件接口
	 */
	private void initRemindConditionParam() {
		// Stores the current time in milliseconds and marks the reminder as shown. Setting
		// have_condition_to_remind to false makes the check in aboutUserEvaluateFeedback fail
		// until another part of the app sets it back to true.
		Date date = new Date();
		Long time = date.getTime();
		SharedPrefsUtils.setParam(this, "remind_time", time);
		SharedPrefsUtils.setParam(this, "already_remind", true);
		SharedPrefsUtils.setParam(this, "have_condition_to_remind", false);
	}

	/**
	 * 初始化用户行为统计接口
	 */
	private void initUserBehaviorStatisticParam() {
		// Every counter is written as Float 0, so each key keeps the same stored type for the code
		// that reads it.
		SharedPrefsUtils.setParam(this, "login_succ_time", Float.valueOf(0));
		SharedPrefsUtils.setParam(this, "login_fail_time", Float.valueOf(0));
		SharedPrefsUtils.setParam(this, "devlist_refresh_succ_time", Float.valueOf(0));
		SharedPrefsUtils.setParam(this, "devlist_refresh_fail_time", Float.valueOf(0));
		SharedPrefsUtils.setParam(this, "play_succ_time", Float.valueOf(0));
		SharedPrefsUtils.setParam(this, "play_fail_time", Float.valueOf(0));
		SharedPrefsUtils.setParam(this, "snaps_succ_time", Float.valueOf(0));
		SharedPrefsUtils.setParam(this, "snaps_fail_time", Float.valueOf(0));
		SharedPrefsUtils.setParam(this, "replay_succ_time", Float.valueOf(0));
		SharedPrefsUtils.setParam(this, "replay_fail_time", Float.valueOf(0));
		SharedPrefsUtils.setParam(this, "dev_add_succ_time", Float.valueOf(0));
		SharedPrefsUtils.setParam(this, "dev_add_fail_time", Float.valueOf(0));
	}

	// ---------------------------WebView Class
	public class webViewClient extends WebViewClient {
		@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http://")) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Uses the default WebViewClient handling, which cancels the load when an SSL error
			// occurs.
			super.onReceivedSslError(view, handler, error);
		}
	}

}
