/*
 * Shows the web "my order" page in a pull-to-refresh WebView and links it to native WeChat and
 * Alipay payment. init builds the start URL, picks WeChat ids for the app style, installs the
 * WebView client and the JsCallAndroid bridge, and then loads the page. Page script calls the
 * bridge on a non-UI thread, and most bridge methods post a message code to mHandler so that UI
 * work runs on the main thread. That work covers the title, navigation flags, load-more state,
 * native params and the Alipay result. Navigation pairs parsed into titleParamMap decide how both
 * the toolbar back button and the back key behave.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.view.pulltorefreshforwebview.PullToRefreshLayout;
import com.fenletro.cloud.custom.view.pulltorefreshforwebview.PullableWebView;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class McldActivityMyOrder extends McldActivity {
	/**
	 * These are the message codes handled by mHandler; each bridge callback or the Alipay worker
	 * posts exactly one of them.
	 */
	private static final int WX_NOT_INSTALL_FLAG = 1;
	private static final int WX_VERSION_NOT_SUPPORT_FLAG = 2;
	private static final int ALI_PAY_FLAG = 3;
	private static final int SET_TITLE_FLAG = 4;
	private static final int RETURE_WEB_PARAM = 5;
	private static final int LOADMORE_FINISH = 6;
	private static final int LOADMORE_ALL_FINISH = 7;
	private static final int GET_PAGE_PARAM = 8;
	private String language = "";
	private String appName = "";
	/**
	 * Set only by a pull-down refresh and cleared in onPageFinished, so the refresh spinner is
	 * stopped only for reloads that the pull started.
	 */
	private boolean isDownToRefresh = false;
	private PullToRefreshLayout pullToRefreshLayout;

	private View mButtonBack;
	private TextView mTextView;
	private View mRefreshButton;
	/**
	 * Pairs come from the page through analyzeParam and build up across pages without being
	 * cleared, so a back_flag stays in effect until the page sends a new value.
	 */
	private Map<String,String> titleParamMap = new HashMap<String, String>(); // 标题信息参数
	/**
	 * url is the start page, which is reloaded for back_flag "order"; backUrl is set by page
	 * script through getBackUrl and is used for back_flag "yes".
	 */
	private String url = "", backUrl = "";

	private String nativeParam;
	/**
	 * Static, so it points at the WebView of the most recently created instance.
	 */
	public static PullableWebView mWebView;// webview

	/**
	 * Set to true after a WeChat pay request is sent; this class never resets it.
	 */
	public static Boolean isMyOrderPay = false;

	private PayReq req;
	private IWXAPI iwxapi;
	private PayTask aliPay;
	/**
	 * These are defaults that init replaces by style; the style flags are tested in order, so the
	 * first true flag wins.
	 */
	private String appID = "WECHAT_APP_ID_A";
	private String partnerid = "WECHAT_PARTNER_ID_A";
	private String packageValue = "Sign=WXPay";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_my_order"));
		initView();
		init();
	}

	private void initView() {
		pullToRefreshLayout = ((PullToRefreshLayout) findViewById(MResource.getViewIdByName(this, "refresh_for_webview")));
		pullToRefreshLayout.setOnRefreshListener(new MyListener());

		mWebView = (PullableWebView) findViewById(MResource.getViewIdByName(this, "my_order_webview"));

		// 设置顶端绿色条的监听
		mButtonBack = (View) findViewById(MResource.getViewIdByName(this, "btn_back"));
		mTextView = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
		mRefreshButton = (View) findViewById(MResource.getViewIdByName(this, "btn_refresh"));

		mButtonBack.setOnClickListener(new View.OnClickListener() { // 返回键监听
			@Override
			public void onClick(View v) { // 自定义返回键的逻辑
				// With history, back_flag "close" or "hide" finishes, "order" reloads the start
				// URL, "yes" loads backUrl, and anything else goes back in history; with no
				// history the screen simply closes.
				if (mWebView.canGoBack()) {
					if (titleParamMap.containsKey("back_flag")
							&& titleParamMap.get("back_flag").equals("close"))
						McldActivityMyOrder.this.finish();
					else if (titleParamMap.containsKey("back_flag")
							&& titleParamMap.get("back_flag").equals("order"))
						mWebView.loadUrl(url);
					else if (titleParamMap.containsKey("back_flag")
							&& titleParamMap.get("back_flag").equals("yes"))
						mWebView.loadUrl(backUrl);
					else if (titleParamMap.containsKey("back_flag")
							&& titleParamMap.get("back_flag").equals("hide"))
						McldActivityMyOrder.this.finish();
					else
						mWebView.goBack();
				} else {
					McldActivityMyOrder.this.finish();
				}
			}
		});

		mRefreshButton.setOnClickListener(new View.OnClickListener() { // 刷新键监听
					@Override
					public void onClick(View v) { // 自定义刷新键的逻辑
						mWebView.reload();
					}
				});
	}

	private void init() {
		initLnaguage(); // 应用初始化其配置语言
		appName = MResource.getStringValueByName(mApp, "mcs_app_name");
		// Lowercased with spaces removed, e.g. "My App" becomes "myapp", before it goes into the
		// native params JSON.
		appName = appName.toLowerCase().replace(" ", "");
		
		String dev_url = String.valueOf(SharedPrefsUtils.getParam(mApp, "develop_option_store_home_url"));
		// A developer override of "default" or an empty override falls back to AgentUtils.u_home.
		if("default".equals(dev_url) || TextUtils.isEmpty(dev_url))
			url = AgentUtils.u_home;
		else
			url = dev_url;
		
		if(TextUtils.isEmpty(url)) url = "http://mall.brand-a.example?f=app&fma=1";
		
		if(!url.startsWith("http")) url = "http://" + url;
		
		url = url + "&o=my_order";
		
		MLog.e("My-Order", "myorder-->"+url);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setDomStorageEnabled(true);// 数据存储
		webSettings.setJavaScriptEnabled(true);// 开启JavaScript支持
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		// LOAD_NO_CACHE makes every load come from the network, so order state shown is current.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new webViewClient());
		mWebView.setWebChromeClient(new WebChromeClient()); // 支持js
		// Page script reaches this object as JsCallAndroid; only methods marked
		// @JavascriptInterface are callable from it.
		mWebView.addJavascriptInterface(new JsInterfaceForPayAction(this),
				"JsCallAndroid");
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);

		if (mStyleVimtag) {
			appID = "WECHAT_APP_ID_A";
			partnerid = "WECHAT_PARTNER_ID_A";
		} else if (mStyleEbit) {
			appID = "WECHAT_APP_ID_B";
			partnerid = "WECHAT_PARTNER_ID_B";
		} else if (mStyleMIPC) {
			appID = "WECHAT_APP_ID_C";
			partnerid = "WECHAT_PARTNER_ID_C";
		} else if (mStyleVsmaHome) {
			appID = "WECHAT_APP_ID_D";
			partnerid = "WECHAT_PARTNER_ID_D";
		}

		req = new PayReq();
		// Created after appID has been chosen, so the id for the current style is the one that
		// gets registered.
		iwxapi = WXAPIFactory.createWXAPI(this, appID, true);
		iwxapi.registerApp(appID);

		aliPay = new PayTask(this);

		// The page is loaded last, after the client and bridge are set, so its first callbacks
		// already have somewhere to go.
		mWebView.loadUrl(url);
	}

	private void initLnaguage() { // 判断应用语言配置
		language = AppUtils.getLanguage(this);
	}

	// 支付宝支付-------------------------
	public void payAction(final String param) {
		// PayTask.pay blocks until payment ends, so it runs on a new thread and hands its raw
		// result to mHandler as ALI_PAY_FLAG.
		Runnable payRunnable = new Runnable() { // 必须开线程
			public void run() {
				String result = aliPay.pay(param.toString(), true); // 调用支付接口

				Message msg = mHandler.obtainMessage();
				msg.what = ALI_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@SuppressLint({ "NewApi", "HandlerLeak" })
	private Handler mHandler = new Handler() { // 判断微信版本及支付宝支付的异步返回
		// The handler is created while the activity is constructed, so every case below runs on
		// the main thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SET_TITLE_FLAG:

				// The title text is parsed like the page params; a segment without "=" becomes the
				// title, and other pairs such as back_flag are stored too.
				String securityCode = msg.obj.toString();
				analyzeParam(securityCode);

				if (titleParamMap != null
						&& titleParamMap.containsKey("title")) {
					mTextView.setText(titleParamMap.get("title"));
				}
				break;
			case WX_NOT_INSTALL_FLAG:
				showLongToast(MResource.getStringValueByName(getApplication(),
						"mcs_please_install_wechat"));
				break;
			case WX_VERSION_NOT_SUPPORT_FLAG:
				showLongToast(MResource.getStringValueByName(getApplication(),
						"mcs_wechat_not_support"));
				break;
			case ALI_PAY_FLAG:
				McldActivityAliPayResult payResult = new McldActivityAliPayResult(
						(String) msg.obj);
				// Only the status string is returned to the page function product.get_alipay_mark,
				// and the page decides what to show.
				String resultStatus = payResult.getResultStatus();
				mWebView.loadUrl("javascript:product.get_alipay_mark('"
						+ resultStatus + "')");
				break;
			case RETURE_WEB_PARAM:

				String loadWebpage = (String) msg.obj;

				MLog.e("mall_param",
						"user:" + SharedPrefsUtils.getParam(mApp, "user"));

				// This JSON is built by string concatenation and holds the app name, the stored
				// user and mall password, the requested page and the language; it is run through
				// mcld_agent.quoteValue before it goes inside the single-quoted JS argument.
				nativeParam = "{\"app_name\":\"" + appName + "\",\"username\":\""
						+ SharedPrefsUtils.getParam(mApp, "user")
						+ "\",\"password\":\""
						+ SharedPrefsUtils.getParam(mApp, "pass_mall")
						+ "\",\"loadweb\":\"" + loadWebpage
						+ "\",\"language\":\"" + language + "\"}";

				mWebView.loadUrl("javascript:product.get_native_param('"
						+ mcld_agent.quoteValue(nativeParam) + "')");
				break;

			case LOADMORE_FINISH:
				// loadmoreFinish gets 0 after a normal load-more, and LOADMORE_ALL_FINISH passes 2
				// once the page reports that all data is loaded.
				pullToRefreshLayout
						.loadmoreFinish(0);
				break;

			case LOADMORE_ALL_FINISH:
				pullToRefreshLayout
						.loadmoreFinish(2);
				break;
				
			case GET_PAGE_PARAM:
				String param = msg.obj.toString();
				analyzeParam(param);
				break;
			}
		};
	};

	private void analyzeParam(String securityCode) { // 解析从webview的导航栏传进的参数
		// For example "title=Orders&back_flag=close" stores title=Orders and back_flag=close, and
		// plain "Orders" stores title=Orders. Empty segments are skipped, a pair splits at its
		// first "=" ("a=b=c" gives a → "b=c"), and later keys overwrite earlier ones.
		String[] titleParam = securityCode.split("&"); // 解析从titleParam的参数

		for (int i = 0; i < titleParam.length; i++) {
			if (!titleParam[i].equals("")) {
				String key = "", value = "";
				MLog.e("TitleParam", titleParam[i].toString());
				if (titleParam[i].toString().contains("=")) {
					key = titleParam[i].toString().substring(0,
							titleParam[i].indexOf("="));
					value = titleParam[i].toString().substring(
							titleParam[i].indexOf("=") + 1);
				} else {
					key = "title";
					value = titleParam[i].toString();
				}

				MLog.e("Titlekeyvalue", key + "--" + value);
				titleParamMap.put(key, value); // 加入参数窗口
			}
		}
	}

	// 从js接收参数--------------------------------------------
	private class JsInterfaceForPayAction {
		private Context context;

		public JsInterfaceForPayAction(Context context) {
			this.context = context;
		}

		/**
		 * Bridge methods run on a WebView thread, not the main thread, which is why most of them
		 * post to mHandler rather than touching views.
		 */
		@JavascriptInterface
		public void getNativeParam(String param) {
			// Keeps the text after the last "=", e.g. "page=detail" gives "detail"; with no "=",
			// lastIndexOf returns -1, so the whole string is kept.
			String loadWebpage = param.substring(param.lastIndexOf("=") + 1);

			Message msg = mHandler.obtainMessage();
			msg.what = RETURE_WEB_PARAM;
			msg.obj = loadWebpage;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void setTitleText(String param) { // 设置标题
			MLog.e("SETTITLE-->", param.toString());
			Message msg = mHandler.obtainMessage();
			msg.what = SET_TITLE_FLAG;
			msg.obj = param.toString();
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void getPageParam(String param){
			MLog.i("getPageParam=="+param);
			Message msg = mHandler.obtainMessage();
			msg.what = GET_PAGE_PARAM;
			msg.obj = param.toString();
			mHandler.sendMessage(msg);
		}
		
		@JavascriptInterface
		public void getBackUrl(String param) {
			backUrl = param.toString();
			MLog.i("backurl="+backUrl);
		}

		@JavascriptInterface
		public void getOrderParamForWeiXin(String param) { // 微信支付
			MLog.e("ParamfromJs-->", param.toString());
			JSONObject jsonObject;

			try {
				// If WeChat is missing or its API is unsupported, only a toast message is posted
				// and no request is sent.
				if (!iwxapi.isWXAppInstalled()) {
					Message msg = mHandler.obtainMessage(WX_NOT_INSTALL_FLAG);
					mHandler.sendMessage(msg);
				} else if (!iwxapi.isWXAppSupportAPI()) {
					Message msg = mHandler.obtainMessage(WX_VERSION_NOT_SUPPORT_FLAG);
					mHandler.sendMessage(msg);
				} else {
					// The defaults from init are set first; then any appid, partnerid or package
					// from the page JSON that differs from them replaces them.
					req.appId = appID; // 设置支付参数
					req.partnerId = partnerid;
					req.packageValue = packageValue;

					jsonObject = new JSONObject(param);

					if (!jsonObject.optString("appid").equals(appID)) {
						req.appId = jsonObject.optString("appid");
					}

					if (!jsonObject.optString("partnerid").equals(partnerid)) {
						req.partnerId = jsonObject.optString("partnerid");
					}

					if (!jsonObject.optString("package").equals(packageValue)) {
						req.packageValue = jsonObject.optString("package");
					}
					req.nonceStr = jsonObject.optString("noncestr");
					req.prepayId = jsonObject.optString("prepayid");
					req.timeStamp = jsonObject.optString("timestamp");
					req.sign = jsonObject.optString("sign");

					MLog.e("OrderParam-noncestr->", req.nonceStr);
					MLog.e("OrderParam-prepayid->", req.prepayId);
					MLog.e("OrderParam-timestamp->", req.timeStamp);
					MLog.e("OrderParam-sign->", req.sign);

					iwxapi.sendReq(req);// 调起支付
					isMyOrderPay = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void getOrderParamForAliPay(String param) { // 支付宝支付
			MLog.e("ParamfromJs-->", param.toString());
			// Runs through payAction, so the blocking Alipay call happens off this thread too.
			payAction(param.toString());
		}

		@JavascriptInterface
		public void finishMyOrderInterface() { // 提供给我的订单js关闭webview接口
			McldActivityMyOrder.this.finish();
		}

		@JavascriptInterface
		public void topPullLoadAllDataFinish() {
			MLog.i("loadall==");
			Message msg = mHandler.obtainMessage();
			msg.what = LOADMORE_ALL_FINISH;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void topPullLoadFinish() {
			MLog.i("publlload+++");
			Message msg = mHandler.obtainMessage();
			msg.what = LOADMORE_FINISH;
			mHandler.sendMessage(msg);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key repeats the btn_back logic; it is fully handled here, and the super call is
		// reached only for other keys.
		if (keyCode == event.KEYCODE_BACK) {
			MLog.i("map key="+titleParamMap.keySet() +" back_flag=" +"close".equals(titleParamMap.get("back_flag")));

			if (mWebView.canGoBack()) {
				if ( titleParamMap.containsKey("back_flag")
								&& "close".equals(titleParamMap.get("back_flag")))
					this.finish();
				else if (titleParamMap.containsKey("back_flag")
								&& "order".equals(titleParamMap.get("back_flag")))
					mWebView.loadUrl(url);
				else if (titleParamMap.containsKey("back_flag")
								&& "yes".equals(titleParamMap.get("back_flag")))
					mWebView.loadUrl(backUrl);
				else if (titleParamMap.containsKey("back_flag")
								&& "hide".equals(titleParamMap.get("back_flag")))
					this.finish();
				else
					mWebView.goBack();
			} else {
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// clearCache(true) also removes disk cache files before the WebView is destroyed.
		mWebView.clearCache(true);
		mWebView.destroy();
	}

	/*--------------------------------webview的一些设置--------------------------------*/
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link whose host differs from the start URL's host opens in another app through
			// ACTION_VIEW, and a link with no host counts as different. Links on the same host, or
			// any link when the start URL has no host, load in this WebView.
			String orderHost = Uri.parse(McldActivityMyOrder.this.url).getHost();
			if (orderHost != null && !orderHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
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
			// Pull-up load-more is turned on only for the all_orders page; pull-down refresh stays
			// on for every page.
			if (url.contains("product/all_orders.htm")) {
				mWebView.isPageAllowPullDown = true;
				mWebView.isPageAllowPullUp = true;
			} else {
				mWebView.isPageAllowPullDown = true;
				mWebView.isPageAllowPullUp = false;
			}
			
			MLog.e("URLFOR-->", mWebView.getUrl());
			MLog.e("URLFOR1-->", url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A load that was not started by a pull leaves the refresh layout untouched.
			if (isDownToRefresh) { // 下来刷新
				pullToRefreshLayout.refreshFinish(0);
				isDownToRefresh = false;
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Defers to the base WebViewClient handling for SSL errors.
			super.onReceivedSslError(view, handler, error);
		}
	}

	/*--------------------------------刷新需要的listener--------------------------------*/
	private class MyListener implements PullToRefreshLayout.OnRefreshListener {
		/**
		 * A pull-down reloads the current page, and the flag lets onPageFinished stop the spinner
		 * afterwards.
		 */
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			isDownToRefresh = true;
			mWebView.reload();
		}

		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Load-more is handed to the page function product.top_pull_loading; the page ends the
			// spinner later by calling topPullLoadFinish or topPullLoadAllDataFinish.
			mWebView.loadUrl("javascript:product.top_pull_loading()");
		}

	}
}
