/*
 * Hosts the mall home page in a WebView and links that page to native title-bar controls, login
 * prompts and two payment SDKs. onCreateView reuses one inflated layout, findView binds views and
 * listeners, and init picks the start URL, sets up the WebView, exposes the "JsCallAndroid" bridge
 * and registers the WeChat API before loading the page. Page scripts call the bridge on a WebView
 * thread, and each call posts a Message to mHandler, which updates views on the UI thread and
 * answers through "javascript:product." calls. Page settings parsed from key=value strings pile up
 * in the static titleParamMap, which the back button, onHiddenChanged and the handler all read.
 * Login-gated actions set a flag before showing a login prompt, and shoppingCartJump consumes that
 * flag when the "mallAddBuyCartJump" event arrives.
 */
package com.fenletro.cloud.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.activity.McldActivityAliPayResult;
import com.fenletro.cloud.activity.McldActivitySignIn;
import com.fenletro.cloud.base.BaseFragment;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.custom.view.SwipeRefreshLayoutForWebview;
import com.fenletro.cloud.custom.view.dialog.SweetAlertDialog;
import com.fenletro.cloud.utils.DialogUtil;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class HomeFragment extends BaseFragment{

	private View mBaseView;
	private Context mContext;
	/**
	 * Static so other classes can reach the page; onDestroy sets it to null, and mHandler drops
	 * messages once it is null.
	 */
	public static WebView webView;
	private View mRefreshFaq;
	private ProgressBar progressBar;
	private View mBack;
	private TextView mTextView;
	/**
	 * Set true only after a WeChat pay request has been sent; nothing in this class resets it.
	 */
	public static Boolean isHomeFragmentPay=false;
	/**
	 * Static start URL, also used by webViewClient as the reference host that decides which links
	 * stay inside the WebView.
	 */
	public static String url = "";
	/**
	 * Set by the page through isHideDiv; the next back press calls product.hide_div() instead of
	 * navigating, then clears it.
	 */
	public static Boolean hideDiv = false;
	private ImageView mShoppingCart;
	View network_err_layout , reload_layout;
	/**
	 * True when init found no network, so nothing was ever loaded and reload() would have no page
	 * to repeat.
	 */
	boolean isFristLoad_net_err = false; // 第一次加载则调用loadurl，否则调用reload
	
	/**
	 * What-codes for mHandler; bridge methods and worker threads each post one, and handleMessage
	 * switches on it.
	 */
	private static final int WX_NOT_INSTALL_FLAG 	  = 1;
	private static final int WX_VERSION_NOT_SUPPORT_FLAG = 2;
	private static final int ALI_PAY_FLAG 	  = 3;
	private static final int SET_TITLE_FLAG 	  = 4;
	private static final int RETURE_WEB_PARAM = 5;
	private static final int SET_IMAGE_SRC	  = 6;
	private static final int GET_PAGE_PARAM = 7;
	/**
	 * Defaults that init may replace by app style; a WeChat order from the page overrides them
	 * only when it carries different values.
	 */
	private String appID = "YOUR_WECHAT_APP_ID_1";
	private String partnerid = "YOUR_WECHAT_PARTNER_ID_1";
	private String packageValue = "Sign=WXPay";
	
	/**
	 * Synchronized because analyzeParam writes it from both the UI thread (handler) and the JS
	 * bridge thread (sendImageSrc); keys are never removed, so a setting from an earlier page
	 * holds until a later page overwrites it.
	 */
	public static Map<String,String> titleParamMap = Collections.synchronizedMap(new HashMap<String,String>());
	public static String backUrl = "";
	private PayReq req;
	private IWXAPI iwxapi;
	private PayTask aliPay;

	/**
	 * JSON text with user name, password and page name, escaped by mcld_agent.quoteValue so it
	 * fits inside a single-quoted JS argument.
	 */
	private String nativeParam;
	/**
	 * Last page name sent by getNativeParam, kept so the post-login path in shoppingCartJump can
	 * send it again.
	 */
	private String loadWebpage = "";
	private SwipeRefreshLayoutForWebview swipeRefreshLayout;
	/**
	 * Built by sendImageSrc, e.g. cart_button=openCart gives "openCart()", which is appended to
	 * "javascript:product.".
	 */
	private String buttonClickMethod = "";
	private String buttonImageUrl = "";
	private Bitmap buttonImageBitmap = null;
	/**
	 * Two pending-action flags: each is set when a login prompt is shown and cleared by
	 * shoppingCartJump once the user is logged in.
	 */
	private boolean isCartJumpAfterLogin = false;
	private boolean isAddCartOrBuyJump = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated once and cached; detaching it from its previous parent is needed
		// because a View can have only one parent, and adding it to the new container would
		// otherwise throw. findView and init still run on every call, so listeners are rebound and
		// the page is loaded again.
		mContext = getActivity();
		if (mBaseView == null){
			mBaseView = inflater.inflate(MResource.getLayoutIdByName(mContext,  "fragment_home"), null);  
		}

		ViewGroup parent = (ViewGroup) mBaseView.getParent();
		if (parent != null) {
			parent.removeView(mBaseView);
		}
		findView();
		init();
		return mBaseView;
	}


	/**
	 * Registration here is matched by unregister in onDestroyView; registering twice without that
	 * would fail in EventBus.
	 */
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On becoming visible again, reload if the stored user switch flag is set, then reapply
		// the last page's settings: bottom bar visible when bottom_bar is absent or "show", hidden
		// for any other value; back button hidden when back_flag is absent or "hide", shown
		// otherwise.
		if (!hidden) {
			if ((boolean)(SharedPrefsUtils.getParam(getActivity(),"flag_cahnge_user"))) {   //切换用户，重新加载url
				webView.loadUrl(url);
				SharedPrefsUtils.setParam(getActivity(),"flag_cahnge_user",false);
			}

			if(titleParamMap.containsKey("bottom_bar") && titleParamMap.get("bottom_bar").equals("show")){
				FragmentManageActivity.buttomBarGroup.setVisibility(View.VISIBLE);
			}else if(!titleParamMap.containsKey("bottom_bar")) {
				FragmentManageActivity.buttomBarGroup.setVisibility(View.VISIBLE);
			}else{
				FragmentManageActivity.buttomBarGroup.setVisibility(View.GONE);
			}

			if(titleParamMap.containsKey("back_flag") && titleParamMap.get("back_flag").toString().equals("hide")){
				mBack.setVisibility(View.GONE);
			}else if(!titleParamMap.containsKey("back_flag")){
				mBack.setVisibility(View.GONE);
			}else{
				mBack.setVisibility(View.VISIBLE);
			}


		}

	}

	private void init() {
		// Resets the bar and back button to their defaults before the page has reported any
		// settings.
		FragmentManageActivity.buttomBarGroup.setVisibility(View.VISIBLE);
		mBack.setVisibility(View.GONE);
		String dev_url = String.valueOf(SharedPrefsUtils.getParam(mApp,"develop_option_store_home_url"));
			// "" 或者 "default" 加载AgentUtils默认地址    其他加载设置地址
		if("default".equals(dev_url)||TextUtils.isEmpty(dev_url)){  
			MLog.e("Mall_Url_NO_Develop-->",AgentUtils.u_home);
			url = AgentUtils.u_home;
		}else {
			url = dev_url;
			MLog.e("Mall_Url_Develop-->",dev_url);
		}
		if(!url.startsWith("http")){
			url = "http://" + url;
		}
		MLog.e("home-->url:",url);
		// 获取WebView设置属性对象
		WebSettings webSettings = webView.getSettings();
		// 设置启用DOM存储API功能。默认为禁用。
		webSettings.setDomStorageEnabled(true);
		// 设置启用JavaScript脚本。
		webSettings.setJavaScriptEnabled(true);
		// 设置允许访问文件。
		webSettings.setAllowFileAccess(true);
		// 设置是否支持变焦
		webSettings.setBuiltInZoomControls(false);
		// Sets whether the application caches.
		webSettings.setAppCacheEnabled(true);

		// Overrides the way the cache is used.默认
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setAllowFileAccess(true);

		// 设置WebView配合页面内容
		webView.setWebViewClient(new webViewClient());
		// 控制WebView的行为
		webView.setWebChromeClient(new webChromeClient());
		// 向JavaScript暴露接口
		webView.addJavascriptInterface(new JsInterfaceForPayAction(getActivity()),"JsCallAndroid");
		// Style flags come from BaseFragment; if none is set, the field defaults stay in force.
		if (mStyleVimtag){
			appID = "YOUR_WECHAT_APP_ID_1";
			partnerid = "YOUR_WECHAT_PARTNER_ID_1";
		} else if (mStyleEbit){
			appID = "YOUR_WECHAT_APP_ID_2";
			partnerid = "YOUR_WECHAT_PARTNER_ID_2";
		} else if (mStyleMIPC){
			appID = "YOUR_WECHAT_APP_ID_3";
			partnerid = "YOUR_WECHAT_PARTNER_ID_3";
		} else if (mStyleVsmaHome){
			appID = "YOUR_WECHAT_APP_ID_4";
			partnerid = "YOUR_WECHAT_PARTNER_ID_4";
		}
		// 微信支付
		req = new PayReq();
		// 向微信注册
		iwxapi = WXAPIFactory.createWXAPI(getActivity(), appID, true);
		// Registration must precede sendReq in getOrderParamForWeiXin, which relies on this same
		// iwxapi.
		iwxapi.registerApp(appID);
		// 支付宝支付
		aliPay = new PayTask(getActivity());
		//检查网络
		if(isNetWorkAvailable()){
			webView.loadUrl(url);
		}else{
			network_err_layout.setVisibility(View.VISIBLE);
			isFristLoad_net_err = true;
		}

	}

	private void findView() {
		network_err_layout = mBaseView.findViewById(MResource.getViewIdByName(mContext,"network_err_layout"));
		reload_layout =  mBaseView.findViewById(MResource.getViewIdByName(mContext, "reload_layout"));
		reload_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { // 刷新点击
				// While still offline the click does nothing and the panel stays up.
				if(isNetWorkAvailable()){
					network_err_layout.setVisibility(View.GONE);
					if(!isFristLoad_net_err){
						webView.reload();// 刷新操作
					}else{
						webView.loadUrl(url);
						isFristLoad_net_err =false;
					}
				}
			}
		});

		progressBar = (ProgressBar) mBaseView.findViewById(MResource.getViewIdByName(mContext, "progressBar"));
		webView = (WebView) mBaseView.findViewById(MResource.getViewIdByName(mContext,"webView"));
		mRefreshFaq = mBaseView.findViewById(MResource.getViewIdByName(mContext,"btn_refresh"));
		mBack = mBaseView.findViewById(MResource.getViewIdByName(mContext, "btn_back"));
		mTextView = (TextView) mBaseView.findViewById(MResource.getViewIdByName(mContext, "textview_title"));
		mShoppingCart = (ImageView)mBaseView.findViewById(MResource.getViewIdByName(mContext, "shopping_cart"));
		swipeRefreshLayout = (SwipeRefreshLayoutForWebview)mBaseView.findViewById(MResource.getViewIdByName(mContext, "swipe_contain"));
		// Pull-to-refresh reloads only when online; its spinner is cleared in onPageStarted rather
		// than here.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(isNetWorkAvailable()){
					webView.reload();
				}else{
					network_err_layout.setVisibility(View.VISIBLE);
				}

			}
		});
		swipeRefreshLayout.setColorSchemeResources(
				MResource.getColorIdByNamecolor(mContext, "black"),
				MResource.getColorIdByNamecolor(mContext,  "blue_line"),
				MResource.getColorIdByNamecolor(mContext, "talk_room_tv_green"),
				MResource.getColorIdByNamecolor(mContext, "orange"));

		mRefreshFaq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});

		mShoppingCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shoppingCartJump(null);
			}
		});

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when the WebView has history, so on the first page the button does
				// nothing. A pending hideDiv wins first; otherwise back_flag "yes" loads backUrl,
				// "home" loads the start URL, and any other value or no value steps back in
				// history.
				if (webView.canGoBack()) {
					if (hideDiv){
						webView.loadUrl("javascript:product.hide_div()");
						hideDiv = false;
					}else{
						if (titleParamMap.containsKey("back_flag") && titleParamMap.get("back_flag").equals("yes")){
							webView.loadUrl(backUrl);
						}else if (titleParamMap.containsKey("back_flag") && titleParamMap.get("back_flag").equals("home")){
							webView.loadUrl(url);
						}else if (titleParamMap.containsKey("back_flag") && titleParamMap.get("back_flag").equals("no")){
							webView.goBack();
						}else {
							webView.goBack();
						}
					}
				}
			}
		});

	} // end of find view

	/**
	 * Setting isCartJumpAfterLogin first makes the next shoppingCartJump after login replay
	 * buttonClickMethod; the sign-in screen is opened with isMallOption so it can report back.
	 */
	public void showLoginPromptDialogForShoppingCart(){
		isCartJumpAfterLogin = true;
		dialogUtil = new DialogUtil(mContext);
		dialogUtil.displayWarningDialog(MResource.getStringValueByName(mContext,"mcs_prompt"),
				MResource.getStringValueByName(mContext,"mcs_not_login_prompt"),
				MResource.getStringValueByName(mContext,"mcs_ok"),
				true,
				MResource.getStringValueByName(mContext,"mcs_cancel"),
				new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						dialogUtil.dismissDialog();
					}
				},new SweetAlertDialog.OnSweetClickListener(){
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						Intent intent = new Intent(getActivity(), McldActivitySignIn.class);
						intent.putExtra("isMallOption",true);
						startActivity(intent);
						dialogUtil.dismissDialog();
					}}
		);
	}

	/**
	 * Same prompt as the cart version, but marks that the page's add-to-cart or buy data must be
	 * sent after login.
	 */
	public void showLoginPromptDialogForBuyAndAddCart(){
		isAddCartOrBuyJump = true;
		dialogUtil = new DialogUtil(mContext);
		dialogUtil.displayWarningDialog(MResource.getStringValueByName(mContext,"mcs_prompt"),
				MResource.getStringValueByName(mContext,"mcs_not_login_prompt"),
				MResource.getStringValueByName(mContext,"mcs_ok"),
				true,
				MResource.getStringValueByName(mContext,"mcs_cancel"),
				new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						dialogUtil.dismissDialog();
					}
				},new SweetAlertDialog.OnSweetClickListener(){
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						Intent intent = new Intent(getActivity(), McldActivitySignIn.class);
						intent.putExtra("isMallOption",true);
						startActivity(intent);
						dialogUtil.dismissDialog();
					}}
		);
	}

	private boolean isNetWorkAvailable() {
		ConnectivityManager  cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo   ni = cm.getActiveNetworkInfo();
		// No active network gives false, so every check here treats that case as offline.
		return ni != null ? ni.isAvailable() : false; // 判断网络是否可用 true 可用
	}

	@Subscriber(tag = "mallAddBuyCartJump")
	public void shoppingCartJump(SubEvent event) {
		// Called directly by the cart button with a null event and by EventBus. When logged in,
		// the cart flag is checked before the add/buy flag, and each is cleared after use; with
		// neither set the cart button method is simply run. When not logged in, the prompt sets
		// the cart flag for the next call.
		if (mApp.isLogin){
			if (isCartJumpAfterLogin){
				webView.loadUrl("javascript:product."+ buttonClickMethod);
				MLog.e("clickMethod",buttonClickMethod);
				isCartJumpAfterLogin = false;
			}else if (isAddCartOrBuyJump){
				MLog.e("mall_param",  "user:"+SharedPrefsUtils.getParam(mApp, "user"));
				nativeParam ="{\"username\":\""+SharedPrefsUtils.getParam(mApp, "user") +"\",\"password\":\""+SharedPrefsUtils.getParam(mApp, "pass_mall")+"\",\"loadweb\":\""+loadWebpage+"\"}";
				webView.loadUrl("javascript:product.get_native_param('"+mcld_agent.quoteValue(nativeParam)+"')");
				isAddCartOrBuyJump = false;
			}else{
				webView.loadUrl("javascript:product."+ buttonClickMethod);
				MLog.e("clickMethod",buttonClickMethod);
			}

		}else{
			showLoginPromptDialogForShoppingCart();
		}
	}


	/**
	 * Created on the UI thread with the fragment, so handleMessage runs there and may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Worker threads can post after onDestroy has cleared webView; those late messages are
			// dropped here.
			if (webView == null) return;
			switch (msg.what) {

			case WX_NOT_INSTALL_FLAG:
				showLongToast(MResource.getStringValueByName(getActivity(),"mcs_please_install_wechat"));
				break;
			case WX_VERSION_NOT_SUPPORT_FLAG:
				showLongToast(MResource.getStringValueByName(getActivity(),"mcs_wechat_not_support"));
				break;

			case ALI_PAY_FLAG:
				// Parses the raw pay result and passes only its status string to the page's
				// product.get_alipay_mark.
				McldActivityAliPayResult aliResult = new McldActivityAliPayResult((String) msg.obj);
				String resultStatus = aliResult.getResultStatus();
				MLog.e("AliResult-->", resultStatus);
				webView.loadUrl("javascript:product.get_alipay_mark('"+resultStatus+"')");
				break;
			case SET_TITLE_FLAG: // 设置顶部标题栏
				String param = msg.obj.toString();
				analyzeParam(param);

				if (titleParamMap.containsKey("title")){
					mTextView.setText(titleParamMap.get("title"));
				}
				break;
			// Logged-in users get their server address, credentials and page name sent at once;
			// otherwise the prompt sets isAddCartOrBuyJump and shoppingCartJump sends them,
			// without the server address, after login.
			case RETURE_WEB_PARAM:
				loadWebpage = (String) msg.obj;
				if (mApp.isLogin) {
					MLog.e("mall_param",  "user:"+SharedPrefsUtils.getParam(mApp, "user"));
					nativeParam ="{\"srv\":\""+SharedPrefsUtils.getParam(getActivity(), "http_url")+"\",\"username\":\""+SharedPrefsUtils.getParam(mApp, "user")
							+"\",\"password\":\""+SharedPrefsUtils.getParam(mApp, "pass_mall")
							+"\",\"loadweb\":\""+loadWebpage+"\"}";
					webView.loadUrl("javascript:product.get_native_param('"+mcld_agent.quoteValue(nativeParam)+"')");
				} else {
					showLoginPromptDialogForBuyAndAddCart();
				}

				break;
			case GET_PAGE_PARAM:
				String getPageParam = msg.obj.toString();
				analyzeParam(getPageParam);

				// Unlike onHiddenChanged, the back button is hidden here only on "hide", and the
				// cart only shows on "show".
				if(titleParamMap.containsKey("back_flag") && titleParamMap.get("back_flag").toString().equals("hide")){
					mBack.setVisibility(View.GONE);
				}else{
					mBack.setVisibility(View.VISIBLE);
				}

				if (titleParamMap.containsKey("cart") && titleParamMap.get("cart").equals("show")){
					mShoppingCart.setVisibility(View.VISIBLE);
				}else if (titleParamMap.containsKey("cart") && titleParamMap.get("cart").equals("hide")){
					mShoppingCart.setVisibility(View.GONE);
				}else{
					mShoppingCart.setVisibility(View.GONE);
				}

				if(titleParamMap.containsKey("bottom_bar") && titleParamMap.get("bottom_bar").equals("show")){
					FragmentManageActivity.buttomBarGroup.setVisibility(View.VISIBLE);
				}else{
					// Only a visible fragment hides the bottom bar, so a page loading in a hidden
					// tab cannot hide the bar of the tab being shown.
					if (!isHidden()) // !!!  非隐藏状态。fragment显示
						FragmentManageActivity.buttomBarGroup.setVisibility(View.GONE);
				}

				break;
			case SET_IMAGE_SRC:
				// The bitmap was decoded on the download thread and is applied here on the UI
				// thread.
				mShoppingCart.setImageBitmap(buttonImageBitmap);
				break;
			default:
				break;

			}
		};
	};


	/**
	 * Exposed as "JsCallAndroid"; its methods run on a WebView thread, so view changes go through
	 * mHandler.
	 */
	private class JsInterfaceForPayAction { // JS 接口
		private Context context;

		@SuppressWarnings("unused")
		public JsInterfaceForPayAction(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void setTitleText(String param) {
			MLog.e("SETTITLE-->",param.toString());
			Message msg = mHandler.obtainMessage();
			msg.what = SET_TITLE_FLAG;
			msg.obj = param.toString();
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void getPageParam(String param) {
			MLog.e("SETTITLE-->",param.toString());
			Message msg = mHandler.obtainMessage();
			msg.what = GET_PAGE_PARAM;
			msg.obj = param.toString();
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void getCloudStorageParam(String param){
		}

		@JavascriptInterface
		public void getNativeParam(String param) {
			MLog.e("hhhhhhhh");
			// Keeps the text after the last '=', e.g. "page=cart" gives "cart"; with no '='
			// lastIndexOf is -1 and the whole string is kept.
			String  loadWebpage =param.substring(param.lastIndexOf("=")+1);
			Message msg = mHandler.obtainMessage();
			msg.what = RETURE_WEB_PARAM;
			msg.obj = loadWebpage;
			mHandler.sendMessage(msg);

		}

		@JavascriptInterface
		public void isHideDiv(String param) {
			MLog.e("setBackFlag-->",param.toString());
			// Follows the setTitleText path, and also arms hideDiv for the next back press.
			hideDiv = true;
			Message msg = mHandler.obtainMessage();
			msg.what = SET_TITLE_FLAG;
			msg.obj = param.toString();
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void sendImageSrc(String param){
			// Parsed here on the bridge thread, which is why titleParamMap is synchronized.
			analyzeParam(param);

			if (titleParamMap != null && titleParamMap.containsKey("cart_button")){
				buttonClickMethod = titleParamMap.get("cart_button") + "()";
			}

			if (titleParamMap != null && titleParamMap.containsKey("src")){
				buttonImageUrl = titleParamMap.get("src");

				// Downloaded on a new thread because network access on the UI thread is not
				// allowed; on any failure the exception is printed, no message is posted and the
				// button keeps its old image.
				Runnable getImageThread = new Runnable() {
					@Override
					public void run() {
						try {
							URL imageUrl =new URL(buttonImageUrl);
							InputStream is= imageUrl.openStream();
							buttonImageBitmap = BitmapFactory.decodeStream(is);
							is.close();
							Message msg = mHandler.obtainMessage();
							msg.what = SET_IMAGE_SRC;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				Thread getButtonImage = new Thread(getImageThread);
				getButtonImage.start();
			}

		}

		@JavascriptInterface
		public void getBackUrl(String param){
			backUrl = param.toString();
		}


		@JavascriptInterface
		public void getOrderParamForWeiXin(String param) { // 微信App支付

			JSONObject json;

			MLog.e("ParamfromJs-->", param.toString());
			try {
				// 判断微信是否安装
				if (!iwxapi.isWXAppInstalled()) {
					Message msg = mHandler.obtainMessage(WX_NOT_INSTALL_FLAG);
					mHandler.sendMessage(msg);
				} else if (!iwxapi.isWXAppSupportAPI()) {
					Message msg = mHandler.obtainMessage(WX_VERSION_NOT_SUPPORT_FLAG);
					mHandler.sendMessage(msg);
				} else {
					// Starts from the configured IDs, then takes the page's appid, partnerid and
					// package wherever they differ.
					req.appId = appID;
					req.partnerId = partnerid;
					req.packageValue = packageValue;
					// 解析网页传入的订单参数
					json = new JSONObject(param);
					if (!json.optString("appid").equals(appID)) {
						req.appId = json.optString("appid");
					}
					if (!json.optString("partnerid").equals(partnerid)) {
						req.partnerId = json.optString("partnerid");
					}
					if (!json.optString("package").equals(packageValue)) {
						req.packageValue = json.optString("package");
					}
					req.nonceStr = json.optString("noncestr");
					req.prepayId = json.optString("prepayid");
					req.timeStamp = json.optString("timestamp");
					req.sign = json.optString("sign");
					MLog.e("OrderParam-noncestr->", req.nonceStr);
					MLog.e("OrderParam-prepayid->", req.prepayId);
					MLog.e("OrderParam-timestamp->", req.timeStamp);
					MLog.e("OrderParam-sign->", req.sign);
					iwxapi.sendReq(req);
					// Set only after the request is handed to WeChat; a JSON parse failure skips
					// both.
					isHomeFragmentPay=true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@JavascriptInterface
		public void getOrderParamForAliPay(String param) { // 支付宝支付
			MLog.e("ParamfromJs-->", param.toString());
			payAction(param.toString());
		}

	}

	public void payAction(String param) {
		final String orderParam = param;
		// PayTask.pay blocks until the pay screen returns, so it runs on its own thread and the
		// result returns to the UI thread as ALI_PAY_FLAG.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				MLog.e("SIGN--", orderParam);
				String result = aliPay.pay(orderParam.toString(), true);
				MLog.e("SIGN--", result);
				Message msg = mHandler.obtainMessage();
				msg.what = ALI_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links whose host differs from the start URL's host go to an outside app by
			// ACTION_VIEW, and a missing handler app is only logged; same-host links load in this
			// WebView. Returning true in both branches stops the WebView's own handling. If the
			// start URL has no host, every link stays inside.
			String homeHost = Uri.parse(HomeFragment.url).getHost();
			if (homeHost != null && !homeHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			view.loadUrl(url);
			MLog.i("Loading-->url:", url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Clears the pull-to-refresh spinner as soon as any page starts loading.
			swipeRefreshLayout.setRefreshing(false);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A load that ends while offline brings up the error panel.
			if(!isNetWorkAvailable()){
				network_err_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// 证书校验失败时交由系统默认处理（取消加载）
			super.onReceivedSslError(view, handler, error);
		}

	}

	private class webChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar stays visible below 100 and hides once loading completes.
			if (newProgress >= 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}

		}
	}

	// 解析 key=value&key=value 形式的参数并存入 titleParamMap
	@SuppressWarnings("unused")
	private void analyzeParam(String param){
		// Splits "title=Cart&cart=show" into title→Cart and cart→show; the value is everything
		// after the first '=', so "a=b=c" stores a→b=c. Empty pieces from "&&" or a trailing '&'
		// are skipped, a repeated key keeps its last value, and a piece without '=' makes
		// substring(0, -1) throw.
		String[] titleParam = param.split("&");
		for (int i = 0; i < titleParam.length; i++) {
			if(titleParam[i].equals("")) continue;
			MLog.e("TitleParam",titleParam[i].toString());
			String key = titleParam[i].toString().substring(0, titleParam[i].indexOf("="));
			String value = titleParam[i].toString().substring(titleParam[i].indexOf("=") + 1);
			MLog.e("Titlekeyvalue", key+"--"+value);
			titleParamMap.put(key,value);
		}
	}


	@Override
	public void onDestroy() {
		// Clearing the static reference lets mHandler see that the page is gone and ignore late
		// messages.
		webView.clearCache(true);// 清理 缓存
		webView = null;
		super.onDestroy();
	}





	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the register call in onActivityCreated, so no events reach this fragment
		// once its view is gone.
		EventBus.getDefault().unregister(this);
	}



}
