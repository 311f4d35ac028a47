/*
 * Runs an Android WebView screen that loads bundled HTML pages and trades data with their
 * JavaScript, either from a downloaded copy in app storage or from the APK assets. JavaScript
 * calls native code through JsInterface, registered as McldActivityNativeJS. Most of those calls
 * post a message to a Handler (mHandler, mCloudStorageHandle, setTitleHandler), which runs on the
 * main thread and answers by loading a "javascript:fn('json')" URL. Session values (srv,
 * share_key, sid) come from the app agent, and a get_sharekey call signs in again and returns
 * fresh ones through mLoginHandler. In cloud storage mode the screen also starts WeChat and Alipay
 * orders, handles paypal callback pages, and scans activation QR codes, with a torch button driven
 * by the light sensor and beep or vibrate feedback. Nested pages open new instances of this
 * activity for a result, and onActivityResult passes that result back to JavaScript.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.BaseWebViewClient;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.LoginInfo;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cloud;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_info_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_cloud;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_info_get;
import com.fenletro.cloud.custom.qrcode.view.DisplayUtils;
import com.fenletro.cloud.custom.qrcode.view.QRCodeView;
import com.fenletro.cloud.custom.qrcode.view.ZXingView;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.simple.eventbus.EventBus;

/**
 * The screen's mode comes from intent extras: isManage for device settings, isCloudStorage or
 * isFromVbox for the cloud storage pages with payment and scanning, and neither for a plain pushed
 * page. Page loading, back handling and the parameter JSON all branch on these flags.
 */
public class McldActivityManageWeb extends McldActivity implements View.OnClickListener, SensorEventListener {

    public WebView mWebView;
    private View button_back;
    /**
     * These are the session values sent to the page as share_key, sid and srv. They are refreshed
     * from the local or global agent in mHandler case 1, in setCloudStorageNativeParam and in
     * mLoginHandler, and srv always ends in "/ccm".
     */
    public String mShareKey;
    public Long mSid = 0L;
    public String mSrv;

    /**
     * Receives the result of the login log upload. The shared login record is cleared whether or
     * not the upload succeeded, so the next sign-in starts a fresh record.
     */
    public Handler mUploadLogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mcld_ret_log_set ret_log_set = (mcld_ret_log_set) msg.obj;
            if (ret_log_set.result == null
                    || "".equals(ret_log_set.result)) {
                MLog.e("LOGUPLOAD", "LOGIN LOG DATA UPLOAD RESULT_SUCCESS");
            }
            AppLogCollect.needSaveLogin = false;
            AppLogCollect.getInstance().loginInfo = null;
        }
    };
    /**
     * Name of the JavaScript function that receives the sign-in result in mLoginHandler. Each
     * get_sharekey call replaces it with that call's callback, so "get_sharekey" is used only if
     * no callback has arrived yet.
     */
    private String resetWebNidParamFunction = "get_sharekey";
    /**
     * pay_way and pay_result come from the get_sharekey parameter and are echoed back unchanged in
     * cloud storage mode, so the page can resume after a payment.
     */
    private String resetWebNidRenewParamPayWay = "";
    private String resetWebNidRenewParamPayResult = "";
    /**
     * Title text arrives on the JavaScript bridge thread, so it is posted here and applied to the
     * TextView on the main thread. The title becomes visible only after the first send_title call.
     */
    Handler setTitleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            textViewTitle.setText(String.valueOf(msg.obj));
            textViewTitle.setVisibility(View.VISIBLE);
        }

    };

    private ImageButton button_close;
    private ImageButton button_search;
    private ImageButton button_model_change;
    private LinearLayout linearLayout;

    private TextView textViewTitle;
    private String language;
    boolean isStartCld;//是否直接启动云存储

    /**
     * After onCreate this always contains "ipc_set.html". The model-change button replaces it, and
     * it is reloaded when a child page asks for a refresh.
     */
    private String html_url;
    /**
     * Set from the "&htmlName=" segment in displayHtml. While it is empty, back closes the
     * activity; otherwise back is forwarded to the page's back_click(html_name).
     */
    private String html_name = "";
    private boolean isCanBack = true;
    private String serialNumber;
    /**
     * Payload handed to JavaScript callbacks. It is either the raw text after "&jsParam=" in the
     * page URL, or the JSON built by setCloudStorageNativeParam. mLoginHandler rewrites it in
     * place, so later readers see the rewritten form.
     */
    public String jsParam;
    private String status;
    private boolean isManage;
    /**
     * Last resolved page URL. In the non-manage branch of displayHtml it is also the key under
     * which this activity is registered with addSameActivity.
     */
    private String loadUrl;

    private Boolean isLocalDevOperation = false;//是否为本地设备
    /**
     * Sent to the page as select_type. onCreate sets it to 4 for an online IPC, 1 for an IPC with
     * cloud storage enabled, 2 for a box, and 3 (the default) for offline.
     */
    private int device_type = 3;
    /**
     * Sent as is_local_dev. It is 1 when a local agent is used or the app is logged in by serial
     * number, and 0 otherwise.
     */
    private int is_local_dev = 0;

    private String mModel = "";
    private String mNick = "";
    private mcld_dev mDev;

    /**
     * Set by the page through mallBackFunction. The next back press on a remote mall page calls
     * product.<mallBackFunction>() once instead of goBack, then clears the flag.
     */
    private boolean backMallControl = false;
    private String mallBackFunction = "";

    private String paypalCallbackParam = "";//贝宝回调时的参数

    /**
     * Sent as has_nav. This class never changes it.
     */
    private int haveNative = 1;//新页面的导航栏

    /**
     * Layout mode read from the "getserver_f_view" preference; an empty value becomes "listgrid".
     * It decides whether the model-change button shows and is sent as web_set_model.
     */
    private String f_view = "";

    public String mall_srv;
    private RelativeLayout mRelativeLayout;
    private boolean isFHeye = false;

    private String mVboxSerialNumber = "";
    private String mAuthority = "";
    private String typeAlive = "";
    private String activeCode = ""; // app 上的激活码

    private String mThemeColor = "";
    private String mAppName = "";
    private String mPassword = "";
    private String mTempParamForCloudStorage = "";//待跳转页面参数，以便重新获取
    private JSONArray select_week;

    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Passed to MediaPlayer.setVolume for both channels, which scales the beep to 10% of the music
     * stream volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    //设置震动时长
    private static final long VIBRATE_DURATION = 200L;


    /**
     * REQUEST_GET_SELECT_RESULT is both the request code for child pages and the result code
     * children return. Codes 2 to 18 are the message kinds mCloudStorageHandle switches on.
     */
    private static final int REQUEST_GET_SELECT_RESULT = 1;//调用时的请求标识
    private static final int WX_NOT_INSTALL_FLAG = 2;
    private static final int WX_VERSION_NOT_SUPPORT_FLAG = 3;
    private static final int ALI_PAY_FLAG = 4;
    private static final int RETURN_MALL_PARAM = 5;
    private static final int RETURE_WEB_CLOUD_ID = 6;
    private static final int RETURE_WEB_CLOUD_ID_NEW = 7;
    private static final int JUMP_TO_FEEDBACK = 8;
    private static final int JUMP_TO_WATCH = 9;
    private static final int CLIENT_RENEW_FINISH = 10;
    private static final int MALL_BACK_TO_CLOUDSTORAGE = 11;
    private static final int SCAN_ACTIVATE_CODE = 12;
    private static final int OPEN_SCAN_QRCODE = 13;
    private static final int CLOSE_SCAN_QRCODE = 14;
    private static final int PAYPAY_PAY_CALLBACK = 15;
    private static final int GET_PAYPAL_BACK_PARAM = 16;
    private static final int PAYPAL_BACK_CLOUDSTORAGE_SET_PARAM = 17;
    private static final int SET_VBOX_SERIAL_NUMBER = 18;


    /**
     * Static, so every instance shares it. It decides which JavaScript function receives the
     * Alipay result. It is reset in initCloudStorageAbout and after one Alipay result has been
     * delivered.
     */
    public static boolean isOneKeyRenewPay = false;//标识是否为一键续费购买
    /**
     * Set true right after a WeChat pay request is sent. Like the flag above, it is static and
     * shared by every instance.
     */
    public static boolean isCloudStoragePay = false;//标识是否为云存储支付购买

    private SensorManager sensorManager;
    /**
     * Scanner and torch state. isOpenScan is true while the scan layout is shown and gates the
     * torch button in onSensorChanged. isLighting tracks whether the flashlight is on, and
     * isOperating ignores taps while a toggle is running.
     */
    private float lightLux = 0;
    private boolean isOpenScan = false;
    private boolean isLighting = false;
    private boolean isOperating = false;
    private boolean isSpecialBrand = false;// 是否为部分需要特殊处理的品牌手机
    /**
     * Header height from 44dp and title text size from 18sp, both converted to pixels in
     * initCloudStorageAbout and sent to the cloud storage page as floats.
     */
    private float titleHeight = 0.0f;
    private float titleTextSize = 0.0f;
    private boolean isCloudStorage = false;
    /**
     * When true, the cloud storage JSON leaves device_id and vbox_sn empty and adds an
     * online_devices list, so the page can ask the user which IPC to activate.
     */
    private boolean isFromMallBuyChooseIpcActive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before anything else. It is unregistered in onDestroy after the refresh event
        // has been posted.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_manage_web"));

        // Assumes the preference holds a String; the cast fails otherwise.
        f_view = (String) SharedPrefsUtils.getParam(this, "getserver_f_view");
        // Cloud storage features are off when this resource string is exactly "true". The flag is
        // used twice: for device_type and for the scanner setup.
        boolean mUnsupportCloudstorage = "true".equals(MResource.getStringValueByName(mApp, "mcs_unspport_cloudstorage", "false"));
        if ("".equals(f_view)) {
            f_view = "listgrid";
        }

        Intent nIntent = getIntent();
        isStartCld = nIntent.getBooleanExtra("isStartCld", false);
        html_url = nIntent.getStringExtra("html_url");
        serialNumber = nIntent.getStringExtra("SerialNumber");
        status = nIntent.getStringExtra("status");
        isLocalDevOperation = nIntent.getBooleanExtra("isLocalDevOperation", false);
        isManage = nIntent.getBooleanExtra("isManage", false);

        isFHeye = nIntent.getBooleanExtra("isFHeye", false);
        // Devices on the local network are kept in a separate list from account devices, so the
        // lookup depends on which way the screen was opened.
        if (isLocalDevOperation) {
            mDev = mApp.getLocalDevBySerialNumber(serialNumber);
        } else {
            mDev = mApp.getDevBySerialNumber(serialNumber);
        }
        // A known device overrides the intent's status, and supplies the nick and model that go
        // into the cloud storage JSON. If it is null, device_type stays 3 and those stay empty.
        if (mDev != null) {
            status = mDev.status;
            mNick = mDev.name;
            mModel = mDev.modelExtra;
            // Worked example: an online "ipc" device gets 4. With AgentUtils.f_cld equal to "1",
            // cloud_storage true and the resource flag off, it gets 1. A "box" device gets 2.
            if ("ipc".equalsIgnoreCase(mDev.type))//ipc枚举的type为ipc
            {
                device_type = 4; // IPC Online
                if ("1".equals(AgentUtils.f_cld) && mDev.cloud_storage&& !mUnsupportCloudstorage) {
                    device_type = 1; //ipc_box
                }
            } else if ("box".equalsIgnoreCase(mDev.type)) {
                device_type = 2;
            }
        }

        // Offline wins over every type chosen above. This also applies when mDev is null and the
        // status came only from the intent.
        if ("Offline".equalsIgnoreCase(status)) {
            device_type = 3; //IPC Offline
        }

        // Starts the cloud lookup at once, before the views are found. With an empty func,
        // startActivityObject either queries cloud storage, when html_url contains
        // "cloud_storage", or opens a child page. The cloud handlers finish this activity
        // afterwards while isStartCld is set.
        if (isStartCld) {
            startActivityObject("", html_url, "");
        }

        // Must run before initCloudStorageAbout, which hides mRelativeLayout, and before
        // displayHtml, which uses the WebView and the buttons.
        findView();

        //开始设置native参数
        initNativeParam();
        initCloudStorageAbout(nIntent);

        initPayAbout();
        // The scanner and torch are set up only here. In every other mode zXingView and
        // sensorManager stay null, which onDestroy checks.
        if ((isCloudStorage || isFromVboxSet) && "1".equals(AgentUtils.f_cld)&& !mUnsupportCloudstorage) {
            initQrcode();
            initTorchLight();
        }

        // Requires the html_url extra to be present. Example: "htmlName=a.html&mode=1" becomes
        // "add_device_html/ipc_set.html?htmlName=a.html&mode=1".
        if (!html_url.contains("ipc_set.html")) {
            html_url = "add_device_html/ipc_set.html?" + html_url;
        }
        displayHtml(html_url);
    }

    @Override
    public void onDestroy() {
        // Sets the force-refresh flag and posts onRefreshView so that the device list reloads when
        // this screen closes.
        super.onDestroy();
        mApp.mDevListForceRefresh = true;
        EventBus.getDefault().post(new SubEvent(), "onRefreshView");
        EventBus.getDefault().unregister(this);
        // The cache is cleared before destroy, because the WebView cannot be used after destroy.
        mWebView.clearCache(true);

        mWebView.destroy();

        // Only the cloud modes created the scanner, so only they stop the camera and hide the
        // torch button.
        if ((isCloudStorage || isFromVboxSet) && zXingView != null) {
            zXingView.stopSpotAndHiddenRect();
            zXingView.stopCamera();
            isLighting = false;
            if (torchLayout != null && torchLayout.getVisibility() == View.VISIBLE) {
                torchLayout.setVisibility(View.GONE);
            }
        }

        if (null != sensorManager) {
            sensorManager.unregisterListener(this);
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Finds views by resource name through MResource, then configures the WebView: JavaScript and
     * DOM storage on, the native bridge, the clients, and no caching.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void findView() {

        button_back = findViewById(MResource.getViewIdByName(this, "button_back"));
        mWebView = (WebView) findViewById(MResource.getViewIdByName(this, "manage_webview"));
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示滚动条，默认会显示
        //去掉在较低API版本上出现的阴影
        if (Build.VERSION.SDK_INT >= 9) {
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        //开放给js调用的接口
        mWebView.addJavascriptInterface(new JsInterface(this), "McldActivityNativeJS");
        mWebView.setWebChromeClient(new MyWebChromeClient());
        myWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient(myWebViewClient);
        // Returning true marks every long press as handled, so the WebView's own long-press
        // handling never runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        mWebView.setDrawingCacheEnabled(false);
        mWebView.setPersistentDrawingCache(0);
        // LOAD_NO_CACHE makes every load read the page again, so an updated local bundle shows up
        // immediately.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Remote debugging of page contents is turned on only on API 19+ when the app's isDebug
        // flag is set.
        if (Build.VERSION.SDK_INT >= 19 && mApp.isDebug) {
            WebView.setWebContentsDebuggingEnabled(true);
            ApplicationInfo appInfo = this.getApplicationInfo();
            if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        mRelativeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "include1"));
        button_close = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_close"));
        if (button_close != null) {
            button_close.setVisibility(View.GONE);
        }
        button_search = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_search"));
        button_model_change = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_model_change"));
        linearLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "filter_layout"));
        textViewTitle = (TextView) findViewById(MResource.getViewIdByName(this, "textview_title"));
        textViewTitle.setVisibility(View.INVISIBLE);
        // Manage mode shows a fixed "settings" title. The layout toggle appears unless f_view is
        // exactly "list" or "grid", because only the combined modes have two pages to switch
        // between.
        if (isManage) {
            textViewTitle.setVisibility(View.VISIBLE);
            textViewTitle.setText(MResource.getStringIdByName(this, "mcs_settings"));
            button_close.setVisibility(View.GONE);
            if (!"list".equals(f_view) && !"grid".equals(f_view)) {
                button_model_change.setVisibility(View.VISIBLE);
            }
        }

        button_back.setOnClickListener(this);
        button_close.setOnClickListener(this);
        button_model_change.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v == button_back) {
            // With no page name there is nothing to step back through in the page, so the activity
            // closes. Otherwise the page handles back itself.
            if (TextUtils.isEmpty(html_name)) {
                finish();
            } else {
                mWebView.loadUrl("javascript:back_click('" + html_name
                        + "')");
            }
        } else if (v == button_close) {

        } else if (v == button_model_change) {
            // Switches between the two settings pages. Example: a URL containing "set_main_page"
            // becomes the set_new_main_page.html URL, and that one toggles back, because
            // "set_new_main_page" does not contain "set_main_page".
            if ("listgrid".equals(f_view) || "gridlist".equals(f_view)) {
                if (html_url.contains("set_main_page")) {
                    html_url = "add_device_html/ipc_set.html?htmlName=set_new_main_page.html";
                } else {
                    html_url = "add_device_html/ipc_set.html?htmlName=set_main_page.html";
                }
                displayHtml(html_url);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change. The title gets the screen width minus the filter area, for
        // example 1080 - 200 = 880 px, and the WebView is placed below the header layout.
        super.onWindowFocusChanged(hasFocus);
        WindowManager m = getWindowManager();

        textViewTitle.setWidth(m.getDefaultDisplay().getWidth() - linearLayout.getWidth());

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParams1.addRule(RelativeLayout.BELOW, mRelativeLayout.getId());
        mWebView.setLayoutParams(layoutParams1);
    }

    /**
     * Native参数的初始化工作
     */
    private void initNativeParam() {
        //公共参数的初始化工作
        language = AppUtils.getLanguage(this);
    }

    /**
     * 云存储相关参数初始化
     *
     * @param intent
     */
    private void initCloudStorageAbout(Intent intent) {
        // All of these extras are optional. A missing string extra leaves the field null, which is
        // later written into JSON as the text "null".
        mVboxSerialNumber = intent.getStringExtra("mVboxSerialNumber");
        mAuthority = intent.getStringExtra("mAuthority");
        isCloudStorage = intent.getBooleanExtra("isCloudStorage", false);
        isFromVboxSet = intent.getBooleanExtra("isFromVbox", false);
        mcld_dev vboxDev = null;
        String bindDev = "";
        // Opened from vbox settings, the nickname comes from the IPC the vbox is bound to,
        // replacing the name taken from mDev.
        if (isFromVboxSet) {
            vboxDev = mApp.getDevBySerialNumber(mVboxSerialNumber);
        }
        if (vboxDev != null && !TextUtils.isEmpty(vboxDev.bindDev)) {
            bindDev = vboxDev.bindDev;
        }
        mcld_dev ipcDev = mApp.getDevBySerialNumber(bindDev);
        if (ipcDev != null) {
            mNick = ipcDev.name;
        }
        // Resets the shared static flag, so a new screen never inherits a one-key renew started on
        // an earlier one.
        isOneKeyRenewPay = false;
        isFromMallBuyChooseIpcActive = intent.getBooleanExtra("isFromMallBuyChooseIpcActive", false);
        typeAlive = intent.getStringExtra("typeAlive");
        activeCode = intent.getStringExtra("activeCode");

        // Drops the alpha byte from the ARGB int. Example: 0xFF3399CC gives "ff3399cc", which
        // becomes "#3399cc". This relies on toHexString returning 8 digits, which holds for opaque
        // colors.
        int color = getResources().getColor(MResource.getColorIdByNamecolor(mApp, "theme_color"));
        mThemeColor = "#" + Integer.toHexString(color).substring(2);

        mAppName = MResource.getStringValueByName(mApp, "mcs_app_name");

        // Which stored password is used depends on the style flag. It is escaped with
        // replaceSpecial before it goes into the cloud storage JSON.
        if (mStyleVimtag) {
            mPassword = (String) SharedPrefsUtils.getParam(mApp, "pass_mall");
        } else {
            mPassword = (String) mApp.GetParam("pass");
        }
        titleHeight = DisplayUtils.dp2px(this, 44.0f);
        titleTextSize = DisplayUtils.sp2px(this, 18.0f);
        // The cloud pages draw their own header, so the native one is hidden and
        // has_nav/title_height tell the page how to lay out.
        if (isCloudStorage || isFromVboxSet) {
            mRelativeLayout.setVisibility(View.GONE);
        }
        initProducteModel();
    }

    /**
     * Maps a device model code to the product name sent as "model". A code not in the map yields
     * null, which is written as the text "null".
     */
    private Map<String, String> productes = new HashMap<String, String>();

    /**
     * 初始化产品与model对应的经营表
     */
    private void initProducteModel() {
        // The map is cleared and filled again on each call, so repeated calls never leave stale
        // entries.
        productes.clear();
        productes.put("f105", "P1");
        productes.put("f118", "P1");
        productes.put("f106", "CP1");
        productes.put("f119", "CP1");
        productes.put("f120", "CP1");
        productes.put("f127", "CP1");
        productes.put("f128", "CP1");
        productes.put("f129", "CP1");
        productes.put("f102", "M1");
        productes.put("f115", "M1");
        productes.put("f005", "M1");
        productes.put("f117", "M1");
        productes.put("f116", "CM1");
        productes.put("f002", "CM1");
        productes.put("f125", "CM1");
        productes.put("f126", "CM1");

        productes.put("f003", "B1");
        productes.put("f103", "B1");
        productes.put("f104", "B1");
        productes.put("f108", "B1");
        productes.put("f109", "B1");
        productes.put("f112", "B1");
        productes.put("f113", "B1");
        productes.put("f123", "B1");
        productes.put("f124", "B1");
        productes.put("f121", "B1");
        productes.put("f114", "B1");
        productes.put("f122", "B1");

        productes.put("f001", "361");
        productes.put("f004", "361");
        productes.put("f006", "361");
        productes.put("f007", "361");
        productes.put("f101", "361");
        productes.put("f008", "361");
        productes.put("f110", "361");

        productes.put("b001", "S1");
        productes.put("f107", "S1");
    }

    /**
     * A single PayReq object is reused. Every field it sends is overwritten from the order in
     * getOrderParamForWeiXin before sendReq.
     */
    private PayReq req;//微信支付app对象
    private PayTask aliPay;//支付宝支付app对象
    private IWXAPI iwxapi;
    /**
     * Overwritten in initPayAbout with the resource values or the defaults, before any order is
     * sent.
     */
    private String appID = "YOUR_WECHAT_APP_ID";
    private String partnerid = "YOUR_WECHAT_PARTNER_ID";
    private String packageValue = "Sign=WXPay";

    private void initPayAbout() {
        // If either ID is missing from resources, both are replaced together, so the app ID and
        // partner ID always come from the same source.
        appID =MResource.getStringValueByName(this, "mcs_wxpay_appid");
        partnerid = MResource.getStringValueByName(this, "mcs_wxpay_partnerid");
        if(TextUtils.isEmpty(appID) || TextUtils.isEmpty(partnerid)){
            appID = "YOUR_DEFAULT_WECHAT_APP_ID";
            partnerid = "YOUR_DEFAULT_WECHAT_PARTNER_ID";
        }
        req = new PayReq();
        // The API object is created and the app registered once per screen. getOrderParamForWeiXin
        // depends on both having happened.
        iwxapi = WXAPIFactory.createWXAPI(this, appID, true); // 初始化微信App对象
        iwxapi.registerApp(appID);
        aliPay = new PayTask(this); // 初始化支付宝App对象
    }

    /**
     * 支付宝支付业务
     */
    private void payAction(final String param) {
        // The pay call runs on a new thread. Its result string goes to mCloudStorageHandle as
        // ALI_PAY_FLAG so that it is handled on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                String result = aliPay.pay(param.toString(), true); // 调用支付接口
                Message msg = mCloudStorageHandle.obtainMessage();
                msg.what = ALI_PAY_FLAG;
                msg.obj = result;
                mCloudStorageHandle.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start(); // 必须异步调用
    }

    /**
     * WebView runs these methods on its own JavaScript bridge thread, not the main thread. For
     * that reason most branches post to a Handler before touching views.
     */
    private class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            mContext = context;
        }

        //js调用native的入口
        // func 为功能类型，callback 是js中的函数名，用于回调时使用
        @JavascriptInterface
        public void callNative(String func, String param, String callback) {
            // func is matched against exact strings; an unknown func is logged and ignored. param
            // and callback come straight from the page.
            MLog.i("-callNative-" + func + " : " + param + " : " + callback);
            // A request for native parameters whose param is exactly
            // "&loadweb=class_user_feedback" is ignored.
            if ("get_native_param".equals(func) && !"&loadweb=class_user_feedback".equals(param)) {
                getUrlJson(param, callback);
            } else if ("send_title".equals(func)) {
                Message message = setTitleHandler.obtainMessage();
                // Example: "&title=Settings" gives the title "Settings".
                message.obj = param.replace("&title=", "");
                setTitleHandler.sendMessage(message);
            } else if ("close".equals(func)) {
                // Goes back to the device list and closes the registered pages, instead of closing
                // just this screen.
                finishManageWebOrDevList();
            } else if ("open_scan_qrcode".equals(func)) {
                // Keeps isRenew and isVboxSet for the later scan result. Malformed JSON is caught
                // and leaves the previous values in place.
                if (!TextUtils.isEmpty(param)) {
                    JSONTokener jsonParser = new JSONTokener(param);
                    try {
                        JSONObject scanParam = (JSONObject) jsonParser.nextValue();
                        mWebScanQRCodeParamRenew = scanParam.optString("isRenew");
                        mWebScanQRCodeParamVboxSet = scanParam.optString("isVboxSet");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Message msg = mCloudStorageHandle.obtainMessage();
                msg.what = OPEN_SCAN_QRCODE;
                mCloudStorageHandle.sendMessage(msg);
            } else if ("close_scan_qrcode".equals(func)) {
                Message msg = mCloudStorageHandle.obtainMessage();
                msg.what = CLOSE_SCAN_QRCODE;
                mCloudStorageHandle.sendMessage(msg);
            } else if ("creat_new_page".equals(func)) {
                MLog.e("creat_new_page", "creat_new_page " + param);
                // Both page-opening funcs go through startActivityObject, which decides between
                // the cloud lookup, a pushed page and a plain child page.
                startActivityObject(func, param, callback);
            } else if ("jump_to_pushed_page".equals(func)) {
                MLog.e("jump_to_pushed_page", "jump_to_pushed_page " + param);
                startActivityObject(func, param, callback);
            } else if ("closeRefreshPrevious".equals(func)) {
                // The parent reloads its html_url in onActivityResult when isRefresh is true.
                Intent intent = new Intent();
                intent.putExtra("isRefresh", true);
                setResult(REQUEST_GET_SELECT_RESULT, intent);
                finish();
            } else if ("add_device_forget_password_close".equals(func)) {
                finish();
            } else if ("native_back".equals(func)) {
                // Only when a callback is given does the parent get a result. It then calls
                // callback(param) on its page, with a missing param sent as an empty string.
                if (TextUtils.isEmpty(param)) {
                    param = "";
                }
                //仅仅是在function中传递了callback值时返回
                if (!TextUtils.isEmpty(callback)) {
                    Intent intent = new Intent();
                    intent.putExtra("callback", callback);
                    intent.putExtra("param", param);
                    setResult(REQUEST_GET_SELECT_RESULT, intent);
                }
                finish();
            } else if ("can_back".equals(func)) {
                // Expects "&jsParam=" followed by a JSON object holding can_back. select_week is
                // stored only when going back is allowed. A parse error is caught and leaves both
                // fields unchanged.
                int indexJs = param.indexOf("&jsParam=");
                String jsParam = param.substring(indexJs + 9);
                JSONTokener jsonParser = new JSONTokener(jsParam);
                try {
                    JSONObject person = (JSONObject) jsonParser.nextValue();
                    String g_can_back = person.getString("can_back");
                    JSONArray week = person.optJSONArray("select_week");
                    if ("false".equals(g_can_back)) {
                        isCanBack = false;
                    } else {
                        isCanBack = true;
                        select_week = week;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("get_sharekey".equals(func)) {
                // The answer goes to this callback in mLoginHandler. Resetting mLoginRetried gives
                // each get_sharekey request one retry on session errors.
                resetWebNidParamFunction = callback;
                if (!TextUtils.isEmpty(param)) {
                    JSONTokener jsonParser = new JSONTokener(param);
                    try {
                        JSONObject resetParam = (JSONObject) jsonParser.nextValue();
                        resetWebNidRenewParamPayWay = resetParam.optString("pay_way");
                        resetWebNidRenewParamPayResult = resetParam.optString("pay_result");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mLoginRetried = false;
                autoLoging();
            } else if ("close_cloud_storage".equals(func)) {
                MLog.e("BBB", "close_cloud_storage");
                finish();
            } else if ("jump_to_feedback".equals(func)) {
                Message msg = mCloudStorageHandle.obtainMessage();
                msg.what = JUMP_TO_FEEDBACK;
                mCloudStorageHandle.sendMessage(msg);
            }
        }

        @JavascriptInterface
        public void getParamForMall(String param) {
            // Keeps the text after the last "=". Example: "a=b&loadweb=page" gives "page".
            String loadWebpage = param.substring(param.lastIndexOf("=") + 1);
            Message msg = mCloudStorageHandle.obtainMessage();
            msg.what = RETURN_MALL_PARAM;
            msg.obj = loadWebpage;
            mCloudStorageHandle.sendMessage(msg);
        }

        @JavascriptInterface
        public void getCloudStorageParam(String param) {
            // The code passed here decides in RETURE_WEB_CLOUD_ID_NEW which cloud storage page is
            // loaded.
            Message msg = mCloudStorageHandle.obtainMessage();
            msg.what = RETURE_WEB_CLOUD_ID_NEW;
            msg.obj = param;
            mCloudStorageHandle.sendMessage(msg);
        }

        @JavascriptInterface
        public void setOneKeyRenewPayMark() {
            isOneKeyRenewPay = true;
        }

        @JavascriptInterface
        public void getOrderParamForWeiXin(String param) {
            try {
                // Install and API support are checked first. Either failure is shown as a toast
                // and reported to the page as get_wx_mark('-3').
                if (!iwxapi.isWXAppInstalled()) {
                    Message msg = mCloudStorageHandle.obtainMessage(WX_NOT_INSTALL_FLAG);
                    mCloudStorageHandle.sendMessage(msg);
                } else if (!iwxapi.isWXAppSupportAPI()) {
                    Message msg = mCloudStorageHandle.obtainMessage(WX_VERSION_NOT_SUPPORT_FLAG);
                    mCloudStorageHandle.sendMessage(msg);
                } else {

                    // Starts from the configured IDs, and an order field replaces one whenever it
                    // differs. optString returns "" for a missing field, which also differs, so a
                    // missing field leaves an empty value.
                    req.appId = appID;
                    req.partnerId = partnerid;
                    req.packageValue = packageValue;
                    JSONObject jsonObject = new JSONObject(param);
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
                    iwxapi.sendReq(req);
                    // Set only after the request has been handed to the WeChat app.
                    isCloudStoragePay = true;
                }
            } catch (JSONException e) {
                // Only JSON errors are caught; the page gets no reply in that case.
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getOrderParamForAliPay(String param) {
            // The raw order string is passed through unchanged. The result comes back as
            // ALI_PAY_FLAG.
            payAction(param.toString());
        }

        // 跳转watch页面
        @JavascriptInterface
        public void jumpToWatch(String param) {
            // The "&"-separated key=value text is turned into intent extras by
            // analyzeParamForIntent on the main thread.
            Message msg = mCloudStorageHandle.obtainMessage();
            msg.what = JUMP_TO_WATCH;
            msg.obj = param;
            mCloudStorageHandle.sendMessage(msg);
        }

        @JavascriptInterface
        public void mallBackToCloudStorage() {
            MLog.e("mallBackToCloudStorage", "mallBackToCloudStorage");
            Message msg = mCloudStorageHandle.obtainMessage();
            msg.what = MALL_BACK_TO_CLOUDSTORAGE;
            mCloudStorageHandle.sendMessage(msg);
        }

        @JavascriptInterface
        public void mallBackFunction(String param) {
            MLog.e("mallBackFunction", "mallBackFunction");
            MLog.e("mallBackFunction", param);
            // Records the page function to call on the next back press; see onKeyDown.
            mallBackFunction = param;
            backMallControl = true;
        }

        @JavascriptInterface
        public void scanActivateCode() {
            Message msg = mCloudStorageHandle.obtainMessage();
            // The message is sent, but mCloudStorageHandle has no case for SCAN_ACTIVATE_CODE, so
            // it ends in the default branch.
            msg.what = SCAN_ACTIVATE_CODE;
            mCloudStorageHandle.sendMessage(msg);
        }

        @JavascriptInterface
        public void paypalCallback(String param) {
            Message msg = mCloudStorageHandle.obtainMessage();
            msg.what = PAYPAY_PAY_CALLBACK;
            // The parameter is stored in a field rather than in the message. GET_PAYPAL_BACK_PARAM
            // reads it later, so it holds only the latest callback.
            paypalCallbackParam = param;
            mCloudStorageHandle.sendMessage(msg);
        }

        @JavascriptInterface
        public void getPaypalBackParam() {
            Message msg = mCloudStorageHandle.obtainMessage();
            msg.what = GET_PAYPAL_BACK_PARAM;
            mCloudStorageHandle.sendMessage(msg);
        }

        @JavascriptInterface
        public void paypalBcakCloudStorageSet() {
            Message msg = mCloudStorageHandle.obtainMessage();
            msg.what = PAYPAL_BACK_CLOUDSTORAGE_SET_PARAM;
            mCloudStorageHandle.sendMessage(msg);
        }

        @JavascriptInterface
        public void setVboxSerialNumber(String vboxSn) {
            // The vbox serial number is stored on the main thread and used as vbox_sn the next
            // time setCloudStorageNativeParam runs.
            Message msg = mCloudStorageHandle.obtainMessage();
            msg.what = SET_VBOX_SERIAL_NUMBER;
            msg.obj = vboxSn;
            mCloudStorageHandle.sendMessage(msg);
        }
    }

    /**
     * 根据页面类型把js回调函数名交给mHandler处理
     *
     * @param param
     * @param callback
     */
    private void getUrlJson(String param, String callback) {
        // isManage is checked first, so a settings screen always gets the full session JSON (1).
        // Cloud modes get the rebuilt cloud JSON (2), and other pages get their own jsParam (3).
        if (isManage) {
            Message message = new Message();
            message.what = 1;
            message.obj = callback;
            mHandler.sendMessage(message);
        } else if (isFromVboxSet || isCloudStorage) {
            Message message = new Message();
            message.what = 2;
            message.obj = callback;
            mHandler.sendMessage(message);
        } else {
            Message message = new Message();
            message.what = 3;
            message.obj = callback;
            mHandler.sendMessage(message);
        }
    }

    //web中用到的Handle  
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // If a plain page has no jsParam, the callback is never called.
            if (msg.what == 3) {
                if (!TextUtils.isEmpty(jsParam)) {
                    mWebView.loadUrl("javascript:" + msg.obj + "('" + jsParam + "')");
                }
            } else if (msg.what == 1) {
                // Example: a local device takes its key, sid and server from its own local agent,
                // and "/ccm" is appended to the server to form srv.
                if (isLocalDevOperation) {
                    is_local_dev = 1;
                    mShareKey = mApp.getLocalAgent(serialNumber).mShareKey;
                    mSid = mApp.getLocalAgent(serialNumber).mSid;
                    mSrv = mApp.getLocalAgent(serialNumber).mSrv + "/ccm";
                } else {
                    is_local_dev = 0;
                    if (mApp.isLoginBySerial) {
                        is_local_dev = 1;
                    }
                    mShareKey = mApp.mAgent.mShareKey;
                    mSid = mApp.mAgent.mSid;
                    mSrv = SharedPrefsUtils.getParam(McldActivityManageWeb.this, "http_url") + "/ccm";
                }

                if (TextUtils.isEmpty(mApp.mAgent.mSrv)) {
                    mShareKey = mApp.mAgent.mShareKey;
                    mSid = mApp.mAgent.mSid;
                    mSrv = (String) SharedPrefsUtils.getParam(McldActivityManageWeb.this, "server");
                    mSrv = (mSrv.startsWith("http") ? mSrv : "http://" + mSrv) + "/ccm";
                }

                int title_height = DisplayUtils.dp2px(McldActivityManageWeb.this, 44.0f);
                int title_text_size = DisplayUtils.sp2px(McldActivityManageWeb.this, 18.0f);
                int color = getResources().getColor(MResource.getColorIdByNamecolor(mApp, "theme_color"));
                // The ebit style uses its own background color instead of the theme color.
                if (mStyleEbit) {
                    color = getResources().getColor(MResource.getColorIdByNamecolor(mApp, "ebit_bg"));
                }
                String app_name = MResource.getStringValueByName(McldActivityManageWeb.this, "CFBundleDisplayName");
                // App names starting with that prefix, in any case, are all sent as the bare
                // prefix.
                if (app_name.toLowerCase().startsWith("acmecam")) {
                    app_name = "acmecam";
                }
                String mThemeColor = "#" + Integer.toHexString(color).substring(2);
                String mall_srv = (String) SharedPrefsUtils.getParam(McldActivityManageWeb.this, "develop_option_store_home_url");
                // A "default" or empty preference falls back to AgentUtils.u_product. The scheme
                // is added only to a non-empty value.
                if ("default".equals(mall_srv) || TextUtils.isEmpty(mall_srv)) {
                    mall_srv = AgentUtils.u_product;
                }
                if (!mall_srv.startsWith("http") && !TextUtils.isEmpty(mall_srv)) {
                    mall_srv = "http://" + mall_srv;
                }
                if (mall_srv.indexOf("?") != -1) {
                    mall_srv = mall_srv.substring(0, mall_srv.indexOf("?"));
                }
                // Built by string concatenation, so every value is sent as a JSON string. Example:
                // sid 42 becomes "sid":"42", and isFHeye becomes "true" or "false".
                String g_json_string = "{\"srv\":\"" + mSrv + "\",\"share_key\":\"" + mShareKey +
                        "\",\"sid\":\"" + mSid + "\",\"mall_srv\":\"" + mall_srv + "\",\"app_version\":\"" + mApp.mVersionName +
                        "\",\"device_id\":\"" + serialNumber +
                        "\",\"language\":\"" + language +
                        "\",\"app_name\":\"" + app_name +
                        "\",\"is_local_dev\":\"" + is_local_dev +
                        "\",\"has_nav\":\"" + haveNative +
                        "\",\"select_type\":\"" + device_type +
                        "\",\"title_height\":\"" + title_height +
                        "\",\"title_text_size\":\"" + title_text_size +
                        "\",\"theme_color\":\"" + mThemeColor +
                        "\",\"is_eye\":\"" + isFHeye +
                        "\"}";

                mWebView.loadUrl("javascript:" + msg.obj + "('" + g_json_string + "')");
            } else if (msg.what == 2) {
                // The cloud JSON is rebuilt on every request, so it reflects the current session
                // and vbox serial number.
                setCloudStorageNativeParam(isFromMallBuyChooseIpcActive);
                if (!TextUtils.isEmpty(jsParam)) {
                    mWebView.loadUrl("javascript:" + msg.obj + "('" + jsParam + "')");
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A child that finished without setting a result gives null data, and nothing is done.
        if (data != null) {
            boolean isRefresh = data.getBooleanExtra("isRefresh", false);
            boolean isSelectWeek = data.getBooleanExtra("is_select_week", false);
            String callback = data.getStringExtra("callback");
            if (isRefresh) {
                // Reloads the current html_url, which was set when the child was opened or by a
                // later toggle.
                displayHtml(html_url);
            }
            if (isSelectWeek) {
                String select_week = data.getStringExtra("select_week");
                // A child can return a week selection; it is passed to the page's set_week.
                mWebView.loadUrl("javascript:set_week('" + select_week + "')");
            }

            // Returned by a child's native_back. The parent's page gets callback(param).
            if (callback != null && !TextUtils.isEmpty(callback)) {
                String param = data.getStringExtra("param");
                mWebView.loadUrl("javascript:" + callback
                        + "('" + param + "')");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 显示获取元素
     *
     * @param html_url
     */
    private void displayHtml(String html_url) {
        // The toggle icon shows the layout that a tap would switch to, based on the page being
        // loaded.
        if (html_url.contains("set_main_page")) {
            button_model_change.setImageResource(MResource.getDrawableIdByName(this, "ic_action_model_change_grid"));
        } else {
            button_model_change.setImageResource(MResource.getDrawableIdByName(this, "ic_action_model_change_list"));
        }
        // In manage and vbox modes html_url is already a full ipc_set.html URL with a query, so it
        // is appended to the chosen root as is.
        if (isManage || isFromVboxSet) {
            String htmlUrl = "add_device_html/ipc_set.html";
            // The downloaded bundle is used only when the developer option does not force the
            // original pages and the folder flag is set. If ipc_set.html there is missing or
            // empty, the flag is cleared, so later loads go straight to the assets.
            if (SharedPrefsUtils.getParam(mApp, "develop_option_web_mobile_origin") != Mboolean.yes && (Boolean) SharedPrefsUtils.getParam(mApp, "web_folderP_exists")) {
                String fileUrl = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE) + File.separator
                        + "Add_WebView" + File.separator + htmlUrl;
                String fileUrlParam = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE)
                        + File.separator + "Add_WebView" + File.separator + html_url;
                File file = new File(fileUrl);
                if (file.exists() && file.length() > 0) {// loadurl && jsParam
                    loadUrl = "file://" + fileUrlParam;
                } else {
                    SharedPrefsUtils.setParam(mApp, "web_folderP_exists", false);
                    loadUrl = "file:///android_asset/" + html_url;
                }
            } else {
                loadUrl = "file:///android_asset/" + html_url;
            }

            // Registers this activity under html_url so the app can find it again, as
            // openSameActivity and exitAllSameActivity do.
            McldApp.getInstance().addSameActivity(html_url, this);
            MLog.e("isAddDevice-loadUrl", loadUrl);
        } else {
            if (html_url.equals("")) {
                return;
            }

            // The offsets below rely on these marker lengths: "&htmlName=" is 10 characters and
            // "&jsParam=" is 9.
            int htmlNameIndex = html_url.indexOf("&htmlName=");
            int modeIndex = html_url.indexOf("&mode=");
            int typeIndex = html_url.indexOf("&jsParam=");
            int leftButtonIndex = html_url.indexOf("&leftButton=");
            int rightButtonIndex = html_url.indexOf("&rightButton=");
            if (htmlNameIndex != -1) {

                // "&mode=" must follow "&htmlName="; otherwise substring throws. Example:
                // "x&htmlName=a.html&mode=1" gives "a.html".
                String htmlName = html_url.substring(htmlNameIndex + 10, modeIndex);
                html_name = htmlName;

                String htmlTempRoot = "add_device_html/ipc_set.html";
                // A bare page name is wrapped as the htmlName query of ipc_set.html, while a name
                // already holding ipc_set.html is used directly.
                if (!htmlName.contains("ipc_set.html")) {
                    loadUrl = "add_device_html/ipc_set.html?htmlName=" + htmlName;
                } else {
                    loadUrl = htmlName;
                }
                if (SharedPrefsUtils.getParam(mApp, "develop_option_web_mobile_origin") != Mboolean.yes && (Boolean) SharedPrefsUtils.getParam(mApp, "web_folderP_exists")) {
                    String fileUrl = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE)
                            + File.separator + "Add_WebView" + File.separator + htmlTempRoot; // 验证文件是否存在
                    String file_Url = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE)
                            + File.separator + "Add_WebView" + File.separator + loadUrl;
                    File file = new File(fileUrl);
                    if (file.exists() && file.length() > 0) {// loadurl && jsParam
                        loadUrl = "file://" + file_Url;
                    } else {
                        SharedPrefsUtils.setParam(mApp, "web_folderP_exists", false);
                        loadUrl = "file:///android_asset/" + loadUrl;
                    }
                } else {
                    loadUrl = "file:///android_asset/" + loadUrl;
                }
                MLog.e("notAddDevice-loadUrl", loadUrl);
            }

            if (typeIndex != -1) {
                // Example: "...&jsParam={"hide_nav":"1"}" gives jsParam {"hide_nav":"1"}, which
                // hides the native header.
                jsParam = html_url.substring(typeIndex + 9);
                // Cloud pages keep the header hidden from initCloudStorageAbout. Elsewhere
                // hide_nav chooses the visibility, and a missing key leaves it as it was.
                if (!isCloudStorage) {
                    JSONTokener jsonParser = new JSONTokener(jsParam);
                    JSONObject person;
                    try {
                        person = (JSONObject) jsonParser.nextValue();
                        String hide_nav = person.getString("hide_nav");
                        if ("1".equalsIgnoreCase(hide_nav)) {
                            mRelativeLayout.setVisibility(View.GONE);
                        } else {
                            mRelativeLayout.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                    }
                }
                MLog.i("jsParam", jsParam);
            }
            // This branch registers under the resolved loadUrl instead of html_url.
            McldApp.getInstance().addSameActivity(loadUrl, this);

        }
        mWebView.loadUrl(loadUrl);

    }

    private void finishManageWebOrDevList() {
        // CLEAR_TOP brings the existing device list activity to the front and drops the activities
        // above it. Then the registered pages are closed.
        Intent intent = new Intent();
        intent.setClass(this, FragmentManageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        mApp.mDevListForceRefresh = true;
        EventBus.getDefault().post(new SubEvent(), "onRefreshView");
        McldApp.getInstance().exitAllSameActivity();
    }

    private MyWebViewClient myWebViewClient;

    public void startActivityObject(String func, String param, String callback) {
        // The page request is saved and the device's cloud status is fetched. cloudGetHandler or
        // handlerVboxInfoGet later opens the saved page, and both dismiss the progress dialog.
        if (param.contains("cloud_storage")) {
            mTempParamForCloudStorage = param;

            mcld_ctx_cloud ctx = new mcld_ctx_cloud();
            ctx.sn = serialNumber;
            ctx.handler = cloudGetHandler;
            mApp.mAgent.cloud_get(ctx);
            displayProgressDialog();

        } else if (func.contains("jump_to_pushed_page")) {
            // Example: "&htmlName=b.html&mode=2" gives "b.html", which is passed to
            // openSameActivity before the new instance opens.
            int htmlNameIndex = param.indexOf("&htmlName=");
            int modeIndex = param.indexOf("&mode=");
            String str_html_name = param.substring(htmlNameIndex + 10, modeIndex);
            McldApp.getInstance().openSameActivity(str_html_name);
            // Child pages get the same serial number and status. Their result returns through
            // onActivityResult.
            startActivityForResult(new Intent(this, McldActivityManageWeb.class).
                            putExtra("html_url", param).putExtra("SerialNumber", serialNumber)
                            .putExtra("status", status),
                    REQUEST_GET_SELECT_RESULT);
        } else {
            startActivityForResult(new Intent(this, McldActivityManageWeb.class).
                            putExtra("html_url", param).putExtra("SerialNumber", serialNumber)
                            .putExtra("status", status),
                    REQUEST_GET_SELECT_RESULT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null) {
                // With no page name, a vbox settings screen lets the page decide through
                // cloud_storage_back_function; any other screen closes.
                if (TextUtils.isEmpty(html_name)) {
                    if (isFromVboxSet) {
                        mWebView.loadUrl("javascript:cloud_storage_back_function()");
                    } else {
                        finish();
                    }
                } else if (isCloudStorage) {
                    // Bundled pages load from file: URLs, while a URL without that scheme means a
                    // remote mall page, which steps back in history unless a mall back function is
                    // pending.
                    if (mWebView.getUrl().startsWith("file:")) {
                        mWebView.loadUrl("javascript:cloud_storage_back_function()");
                    } else {
                        if (backMallControl) {
                            mWebView.loadUrl("javascript:product." + mallBackFunction + "()");
                            backMallControl = false;
                        } else {
                            mWebView.goBack();
                        }
                    }
                } else {
                    mWebView.loadUrl("javascript:back_click('" + html_name
                            + "')");
                }

                // Back is always consumed while the WebView exists, so the activity closes only
                // where finish is called above.
                return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    public void autoLoging() {
        // Prepares a login log record of type "auto" before signing in. mLoginHandler fills in its
        // result and times and may upload it.
        AppLogCollect.needSaveLogin = true;
        AppLogCollect.getInstance().setContext(getApplicationContext(),
                (String) SharedPrefsUtils.getParam(getApplicationContext(), "user"),
                (String) SharedPrefsUtils.getParam(getApplicationContext(), "lid"),
                (String) SharedPrefsUtils.getParam(getApplicationContext(), "web_version"));
        AppLogCollect.getInstance().loginInfo = new LoginInfo();
        AppLogCollect.getInstance().loginInfo.src = "McldActivityManageWeb.java";
        AppLogCollect.getInstance().loginInfo.dst = "McldActivityManageWeb.java";
        AppLogCollect.getInstance().loginInfo.type = "auto";

        mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
        ctx.user = (String) SharedPrefsUtils.getParam(activity, "user");
        ctx.passwd = (String) SharedPrefsUtils.getParam(activity, "pass");
        // The stored "encrypted" preference must be an Integer; the cast fails otherwise.
        ctx.is_encrypted = (Integer) SharedPrefsUtils.getParam(activity, "encrypted");
        ctx.handler = mLoginHandler;
        // Uses the stored credentials. The result arrives in mLoginHandler, which answers the
        // page.
        mApp.mAgent.sign_in(ctx);
    }

    //为js中添加native参数的方法
    public void setCloudStorageNativeParam(boolean isFromMallBuyChooseIpcActive) {

        // Same session source rules as mHandler case 1, without the fallback for an empty agent
        // server.
        if (isLocalDevOperation) {
            is_local_dev = 1;
            mShareKey = mApp.getLocalAgent(serialNumber).mShareKey;
            mSid = mApp.getLocalAgent(serialNumber).mSid;
            mSrv = mApp.getLocalAgent(serialNumber).mSrv + "/ccm";
        } else {
            is_local_dev = 0;
            if (mApp.isLoginBySerial) {
                is_local_dev = 1;
            }
            mShareKey = mApp.mAgent.mShareKey;
            mSid = mApp.mAgent.mSid;
            mSrv = SharedPrefsUtils.getParam(McldActivityManageWeb.this, "http_url") + "/ccm";
        }

        String mall_srv = (String) SharedPrefsUtils.getParam(McldActivityManageWeb.this, "develop_option_store_home_url");
        if ("default".equals(mall_srv) || TextUtils.isEmpty(mall_srv)) {
            mall_srv = AgentUtils.u_product;
        }
        if (!mall_srv.startsWith("http")) {
            mall_srv = "http://" + mall_srv;
        }

        if (mall_srv.indexOf("?") != -1) {
            mall_srv = mall_srv.substring(0, mall_srv.indexOf("?"));
        }
        MLog.e("MMM", "MMM" + mall_srv);

        String username = (String) SharedPrefsUtils.getParam(this, "user");
        String app_area = (String) SharedPrefsUtils.getParam(this, "getserver_sc_area");
        // replaceSpecial needs a non-null string, so an empty nickname becomes "".
        if (TextUtils.isEmpty(mNick))
            mNick = "";

        // Nick, user name and password are escaped because the JSON ends up inside a single-quoted
        // JavaScript literal.
        username = replaceSpecial(username);
        String mDecNick = replaceSpecial(mNick);
        String mUserPass = replaceSpecial(mPassword);

        String paramJsonString;
		if (isFromMallBuyChooseIpcActive) {
			String test = "";

			paramJsonString = "{\"app_area\":\"" + app_area + "\",\"srv\":\"" + mSrv + "\",\"mall_srv\":\""
					+ mall_srv + "\",\"share_key\":\"" + mShareKey
					+ "\",\"sid\":\"" + mSid
					+ "\",\"app_version\":\"" + mApp.mVersionName + "\",\"device_id\":\"" + test
					+ "\",\"language\":\"" + language
					+ "\",\"is_local_dev\":\"" + is_local_dev
					+ "\",\"has_nav\":\"" + haveNative
					+ "\",\"select_type\":\"" + device_type
					+ "\",\"web_set_model\":\"" + f_view
					+ "\",\"app_name\":\"" + mAppName
					+ "\",\"theme_color\":\"" + mThemeColor
					+ "\",\"device_nick\":\"" + mDecNick
					+ "\",\"model\":\"" + productes.get(mModel)
					+ "\",\"vbox_sn\":\"" + test
					+ "\",\"authority\":\"" + mAuthority
					+ "\",\"username\":\"" + username
					+ "\",\"password\":\"" + mUserPass
					+ "\",\"title_height\":\"" + titleHeight
					+ "\",\"title_text_size\":\"" + titleTextSize
					+ "\"";
			// Example: two online IPCs, A named "Door" and B unnamed, give
			// [{"sn":"A","nick":"Door"},{"sn":"B"}]. m is set after the first entry, so later
			// entries get a leading comma.
			paramJsonString += ",\"online_devices\":[";

			int m = 0;
			int l = 0;
			//online_devices
			for (int n = 0; n < mApp.mdevslist.size(); n++) {
				// Only devices whose status is "online" and type is "ipc", in any case, are
				// listed.
				if (mApp.mdevslist.get(n).status.equalsIgnoreCase("online") && mApp.mdevslist.get(n).type.equalsIgnoreCase("ipc")) {
					if (m == 0) {
						if (!TextUtils.isEmpty(mApp.mdevslist.get(n).name)) {
							paramJsonString += "{\"sn\":\"" + mApp.mdevslist.get(n).sn
									+ "\",\"nick\":\"" + mApp.mdevslist.get(n).name + "\"}";
						} else {
							paramJsonString += "{\"sn\":\"" + mApp.mdevslist.get(n).sn + "\"}";
						}

					} else {
						if (!TextUtils.isEmpty(mApp.mdevslist.get(n).name)) {
							paramJsonString += ",{\"sn\":\"" + mApp.mdevslist.get(n).sn
									+ "\",\"nick\":\"" + mApp.mdevslist.get(n).name + "\"}";
						} else {
							paramJsonString += ",{\"sn\":\"" + mApp.mdevslist.get(n).sn + "\"}";
						}
					}
					if (m == 0) {
						m = m + 1;
						l = l + 1;
					}
				}
			}
			paramJsonString += "]";
		} else {//非来自商城开通云存储的IPC
			paramJsonString = "{\"app_area\":\"" + app_area + "\",\"srv\":\"" + mSrv + "\",\"mall_srv\":\""
					+ mall_srv + "\",\"share_key\":\"" + mShareKey
					+ "\",\"sid\":\"" + mSid
					+ "\",\"app_version\":\"" + mApp.mVersionName + "\",\"device_id\":\"" + serialNumber
					+ "\",\"language\":\"" + language
					+ "\",\"is_local_dev\":\"" + is_local_dev
					+ "\",\"has_nav\":\"" + haveNative
					+ "\",\"select_type\":\"" + device_type
					+ "\",\"web_set_model\":\"" + f_view

					+ "\",\"app_name\":\"" + mAppName
					+ "\",\"theme_color\":\"" + mThemeColor
					+ "\",\"device_nick\":\"" + mDecNick
					+ "\",\"model\":\"" + productes.get(mModel)
					+ "\",\"vbox_sn\":\"" + mVboxSerialNumber
					+ "\",\"authority\":\"" + mAuthority
					+ "\",\"username\":\"" + username
					+ "\",\"password\":\"" + mUserPass
					+ "\",\"title_height\":\"" + titleHeight
					+ "\",\"title_text_size\":\"" + titleTextSize
					+ "\"";

		}

        // Lists vboxes with no bound device from agent list 2. Example: unbound A and B give
        // "unbindVbox":["A","B"]}, and none gives "unbindVbox":[""]}, because the opening quote is
        // closed by the empty-list branch.
        paramJsonString += ",\"unbindVbox\":[\"";

        int j = 0;
        int k = 0;
        for (int i = 0; i < mApp.mAgent.lists[2].size(); i++) {
            if (mApp.mAgent.lists[2].get(i).bindDev == null || mApp.mAgent.lists[2].get(i).bindDev.equals("")) {
                if (j == 0) {
                    paramJsonString += mApp.mAgent.lists[2].get(i).sn + "\"";
                } else {
                    paramJsonString += ",\"" + mApp.mAgent.lists[2].get(i).sn + "\"";
                }

                if (j == 0) {
                    j = j + 1;
                }
                k = k + 1;
            }
        }
        //unbindVbox

        if (k != 0) {
            paramJsonString += "]}";
        } else {
            paramJsonString += "\"]}";
        }
        // Overwrites jsParam; mHandler case 2 then sends it to the page.
        jsParam = paramJsonString;
    }

    public String replaceSpecial(String string) {
        // Escapes for two parse steps, first the JavaScript string literal and then JSON. A
        // backslash becomes four backslashes, ' becomes \', and " becomes \\". Example: a"b
        // becomes a\\"b, which the literal turns into a\"b and JSON into a"b.
        String replaceSet = string.replaceAll("\\\\", "\\\\\\\\\\\\\\\\")
                .replaceAll("\'", "\\\\'")
                .replaceAll("\\\"", "\\\\\\\\\\\"");
        return replaceSet;
    }

    /**
     * 解析参数，跳转对应页面
     *
     * @param param
     */
    private void analyzeParamForIntent(String param) {
        // Each "&"-separated key=value becomes a String extra. Empty segments are skipped, and a
        // segment without "=" makes substring throw.
        Intent intent = new Intent(this, McldActivityCloudStorageList.class);
        String[] titleParam = param.split("&");
        for (int i = 0; i < titleParam.length; i++) {
            if (!TextUtils.isEmpty(titleParam[i])) {
                MLog.e("IntentParam", titleParam[i].toString());
                String key = titleParam[i].toString().substring(0, titleParam[i].indexOf("="));
                String value = titleParam[i].toString().substring(titleParam[i].indexOf("=") + 1);
                MLog.e("IntentParam", key + "--" + value);
                intent.putExtra(key, value);
            }
        }
        startActivity(intent);
    }

    private class MyWebViewClient extends BaseWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

            // Any certificate error cancels that load; the page is not shown.
            handler.cancel();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output goes to the app log with level, source and line.
            MLog.i("onConsoleMessage : " + consoleMessage.message() + " : " + consoleMessage.messageLevel() + " : "
                    + consoleMessage.sourceId() + " : " + consoleMessage.lineNumber());
            return super.onConsoleMessage(consoleMessage);
        }

    }

    Handler cloudGetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog started in startActivityOnject's caller path is dismissed first,
            // whatever the result.
            mcld_ret_cloud ret = (mcld_ret_cloud) msg.obj;
            dismissProgressDialog();
            if (ret.result == null) {
                // No cloud ID yet means storage has not been opened. The cloud page is then opened
                // for the vbox bound to this device. If no vbox matches, an empty device object
                // supplies the sn and authority extras.
                if (TextUtils.isEmpty(ret.clid)) {
                    dismissProgressDialog();
                    mcld_dev Vbox = new mcld_dev();
                    for (int i = 0; i < mApp.mAgent.lists[2].size(); i++) {
                        if (serialNumber.equals(mApp.mAgent.lists[2]
                                .get(i).bindDev)) {
                            Vbox = mApp.mAgent.lists[2].get(i);
                            break;
                        }
                    }
                    Intent intent = new Intent(McldActivityManageWeb.this, McldActivityManageWeb.class);
                    intent.putExtra("SerialNumber", serialNumber).putExtra("mVboxSerialNumber", Vbox.sn).
                            putExtra("mAuthority", Vbox.authority).putExtra("Model", mModel)
                            .putExtra("Nick", mNick).putExtra("isLocalDevOperation", isLocalDevOperation)
                            .putExtra("html_url", mTempParamForCloudStorage).
                            putExtra("isCloudStorage", true);
                    startActivity(intent);

                    if (isStartCld) {
                        finish();
                    }
                } else {
                    // An existing cloud ID is checked against its vbox owner in handlerVboxInfoGet
                    // before any page opens.
                    mcld_ctx_vbox_info_get ctx = new mcld_ctx_vbox_info_get();
                    ctx.sn = ret.clid;
                    ctx.handler = handlerVboxInfoGet;
                    mApp.mAgent.vbox_info_get(ctx);
                }
            } else {
                dismissProgressDialog();
                showToast(ret.result);
                // On error the message is shown, and a screen opened only to start cloud storage
                // closes.
                if (isStartCld) {
                    finish();
                }
            }
        }
    };

    Handler handlerVboxInfoGet = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_vbox_info_get ret = (mcld_ret_vbox_info_get) msg.obj;
            dismissProgressDialog();
            if (ret.result == null) {
                // The cloud page opens when the vbox belongs to the signed-in user, compared
                // ignoring case, or is bound to nothing. Otherwise the add flow opens with that
                // vbox serial number.
                if (mApp.userName.equalsIgnoreCase(ret.user) || TextUtils.isEmpty(ret.dev_bind)) {
                    mcld_dev Vbox = new mcld_dev();
                    for (int i = 0; i < mApp.mAgent.lists[2].size(); i++) {
                        if (serialNumber.equals(mApp.mAgent.lists[2]
                                .get(i).bindDev)) {
                            Vbox = mApp.mAgent.lists[2].get(i);
                            break;
                        }
                    }
                    Intent intent = new Intent(McldActivityManageWeb.this, McldActivityManageWeb.class);
                    intent.putExtra("SerialNumber", serialNumber).putExtra("mVboxSerialNumber", Vbox.sn).
                            putExtra("mAuthority", Vbox.authority).putExtra("Model", mModel)
                            .putExtra("Nick", mNick).putExtra("isLocalDevOperation", isLocalDevOperation)
                            .putExtra("html_url", mTempParamForCloudStorage).
                            putExtra("isCloudStorage", true);
                    startActivity(intent);
                } else {
                    startActivity(createIntent(McldActivityCloudStorageAdd.class).
                            putExtra("SerialNumber", serialNumber).putExtra("vbox_sn", ret.vbox_sn));
                }

            } else {
                showToast(ret.result);
            }
            // Finishes in every case when started directly, unlike cloudGetHandler, which skips it
            // after a vbox query.
            if (isStartCld) {
                finish();
            }
        }
    };


    /**
     * Written on the JavaScript bridge thread in get_sharekey and read here on the main thread,
     * hence volatile.
     */
    private volatile boolean mLoginRetried = false;

    Handler mLoginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
            if (AppLogCollect.needSaveLogin && AppLogCollect.getInstance().loginInfo != null) {
                AppLogCollect.getInstance().loginInfo.setResult(ret.result);
                AppLogCollect.getInstance().loginInfo.beginReq = ret.start_time;
                AppLogCollect.getInstance().loginInfo.finishReq = ret.end_time;
                AppLogCollect.getInstance().loginInfo.area = AgentUtils.sc_area;

                // Uploads the login log only when the server's log setting contains "log_login" or
                // "all".
                if ((SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString()).
                        contains("log_login") || (SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString()).
                        contains("all")) {
                    mcld_ctx_log_set ctx = new mcld_ctx_log_set();
                    ctx.group = "log.android." + SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
                    ctx.handler = mUploadLogHandler;
                    ctx.datas = mApp.getLogString("login_log");
                    mApp.mAgent.log_set(ctx);
                }
            }
            if (ret.result != null) {
                // These three session errors trigger one more sign-in per get_sharekey request. A
                // second failure falls through and sends the current values.
                if ("accounts.lid.invalid".equals(ret.result)
                        || "InvalidSession".equals(ret.result)
                        || "accounts.nid.invalid".equals(ret.result)) {
                    MLog.e("webLogin result-->", ret.result);
                    if (!mLoginRetried) {
                        mLoginRetried = true;
                        autoLoging();
                        return;
                    }
                } else {
                    MLog.e("webLogin result-->", ret.result);

                }
            } else {
                int mark = 1;
                MLog.e("webLogin  mark-->", "mark is " + mark);
                // On success the new key, sid and server are taken from the agent, with "/ccm"
                // appended to the server.
                mShareKey = mApp.mAgent.mShareKey;
                mSid = mApp.mAgent.mSid;
                mSrv = SharedPrefsUtils.getParam(McldActivityManageWeb.this, "http_url") + "/ccm";
            }

            if (!TextUtils.isEmpty(jsParam)) {
                // Turns the query form into JSON separators and stores it back into jsParam.
                // Example: a=1&b=2 becomes a":"1","b":"2.
                jsParam = jsParam.replace("&", "\",\"");
                jsParam = jsParam.replace("=", "\":\"");
            }
            String g_json_string = "{\"srv\":\"" + mSrv + "\",\"share_key\":\"" + mShareKey + "\",\"sid\":\"" + mSid + "\",\"func\":\"" + jsParam + "\"}";
            // Both branches call the callback saved by get_sharekey. Cloud storage pages get
            // pay_way and pay_result, the others get func.
            if (isCloudStorage) {
                g_json_string = "{\"srv\":\"" + mSrv + "\",\"share_key\":\"" + mShareKey + "\",\"sid\":\"" + mSid + "\",\"pay_way\":\"" + resetWebNidRenewParamPayWay + "\",\"pay_result\":\"" + resetWebNidRenewParamPayResult + "\"}";
                mWebView.loadUrl("javascript:"
                        + resetWebNidParamFunction + "('" + g_json_string + "')");
            } else {
                mWebView.loadUrl("javascript:"
                        + resetWebNidParamFunction + "('" + g_json_string + "')");
            }
        }
    };

    //--------------------------云存储操作-----------------------------------

    private boolean isFromVboxSet = false;

    private Handler mCloudStorageHandle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both WeChat failures send the page the same mark, -3.
                case WX_NOT_INSTALL_FLAG:
                    showLongToast(MResource.getStringValueByName(getApplicationContext(), "mcs_please_install_wechat"));
                    mWebView.loadUrl("javascript:get_wx_mark('-3')");
                    break;
                case WX_VERSION_NOT_SUPPORT_FLAG:
                    showLongToast(MResource.getStringValueByName(getApplicationContext(), "mcs_wechat_not_support"));
                    mWebView.loadUrl("javascript:get_wx_mark('-3')");
                    break;
                case ALI_PAY_FLAG:
                    // The one-key renew flag decides which function gets the status: the
                    // page-level get_alipay_mark or product.get_alipay_mark. The flag is cleared
                    // after one use.
                    String resultStatus = new McldActivityAliPayResult((String) msg.obj).getResultStatus();
                    MLog.e("CCC", "weixinpay-mark" + isOneKeyRenewPay);
                    if (isOneKeyRenewPay) {
                        mWebView.loadUrl("javascript:get_alipay_mark('" + resultStatus + "')");
                        isOneKeyRenewPay = false;
                    } else {
                        mWebView.loadUrl("javascript:product.get_alipay_mark('" + resultStatus + "')");
                    }
                    break;
                case MALL_BACK_TO_CLOUDSTORAGE:
                    // Loads cloud_storage.html through ipc_set.html. The same bundle-or-asset
                    // choice as displayHtml is made, with the page passed as the query.
                    String html_url = "htmlName=cloud_storage.html";
                    String loadUrl;
                    String htmlUrl = "add_device_html/ipc_set.html";
                    if (SharedPrefsUtils.getParam(mApp, "develop_option_web_mobile_origin") != Mboolean.yes && (Boolean) SharedPrefsUtils.getParam(mApp, "web_folderP_exists")) {
                        String fileUrl = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE) + File.separator
                                + "Add_WebView" + File.separator + htmlUrl;
                        String fileUrlParam = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE)
                                + File.separator + "Add_WebView" + File.separator + htmlUrl;
                        File file = new File(fileUrl);
                        if (file.exists() && file.length() > 0) {// loadurl && jsParam
                            loadUrl = "file://" + fileUrlParam + "?" + html_url;
                        } else {
                            SharedPrefsUtils.setParam(mApp, "web_folderP_exists", false);
                            loadUrl = "file:///android_asset/" + htmlUrl + "?" + html_url;
                        }
                    } else {
                        loadUrl = "file:///android_asset/" + htmlUrl + "?" + html_url;
                    }
                    MLog.e("CCC", loadUrl);
                    mWebView.loadUrl(loadUrl);
                    break;
                case OPEN_SCAN_QRCODE:
                    // Shows the scanner and starts decoding. isOpenScan lets the light sensor show
                    // the torch button.
                    mScanQRCodeLayout.setVisibility(View.VISIBLE);
                    zXingView.showScanRect();
                    zXingView.startSpot();
                    isOpenScan = true;
                    break;
                case CLOSE_SCAN_QRCODE:
                    // Stops the camera and hides the scanner. The torch button is reset to its off
                    // look, and all scan flags are cleared.
                    zXingView.stopSpotAndHiddenRect();
                    zXingView.stopCamera();
                    mScanQRCodeLayout.setVisibility(View.GONE);
                    if (torchLayout.getVisibility() == View.VISIBLE) {
                        torchLayout.setVisibility(View.GONE);
                    }
                    if (isLighting) {
                        torchImage.setImageResource(MResource.getDrawableIdByName(getApplicationContext(), "torch_close"));
                        torchText.setText(MResource.getStringValueByName(getApplicationContext(), "mcs_tap_to_turn_light_on"));
                    }
                    isLighting = false;
                    isOperating = false;
                    isOpenScan = false;
                    break;
                case PAYPAY_PAY_CALLBACK:
                    // Loads the paypal callback page. That page then asks for the saved parameters
                    // with getPaypalBackParam.
                    String html_url2 = "htmlName=cloud_storage_paypal_pay_callback.html";
                    String loadUrl2;
                    String htmlUrl2 = "add_device_html/ipc_set.html";
                    if (SharedPrefsUtils.getParam(mApp, "develop_option_web_mobile_origin") != Mboolean.yes && (Boolean) SharedPrefsUtils.getParam(mApp, "web_folderP_exists")) {
                        String fileUrl = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE) + File.separator
                                + "Add_WebView" + File.separator + htmlUrl2;
                        String fileUrlParam = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE)
                                + File.separator + "Add_WebView" + File.separator + htmlUrl2;
                        File file = new File(fileUrl);
                        if (file.exists() && file.length() > 0) {// loadurl && jsParam
                            loadUrl2 = "file://" + fileUrlParam + "?" + html_url2;
                        } else {
                            SharedPrefsUtils.setParam(mApp, "web_folderP_exists", false);
                            loadUrl2 = "file:///android_asset/" + htmlUrl2 + "?" + html_url2;
                        }
                    } else {
                        loadUrl2 = "file:///android_asset/" + htmlUrl2 + "?" + html_url2;
                    }
                    MLog.e("CCC", loadUrl2);
                    mWebView.loadUrl(loadUrl2);
                    break;
                case GET_PAYPAL_BACK_PARAM:
                    // Example: "isRenew=1&order_id=9" gives
                    // {"isRenew":"1","isVboxSet":"null","order_id":"9","price":"null"}, because
                    // missing keys give null. A non-empty segment without "=" makes substring
                    // throw.
                    String[] paypalParamArray = paypalCallbackParam.split("&");
                    Map<String, String> paramMap = new HashMap<String, String>();
                    MLog.e("Paypal-Param", "paypalCallbackParam-->" + paypalCallbackParam);
                    for (int i = 0; i < paypalParamArray.length; i++) {
                        if (!TextUtils.isEmpty(paypalParamArray[i])) {
                            String key = paypalParamArray[i].toString().substring(0, paypalParamArray[i].indexOf("="));
                            String value = paypalParamArray[i].toString().substring(paypalParamArray[i].indexOf("=") + 1);

                            paramMap.put(key, value);
                        }
                    }
                    String paypalParam = "{\"isRenew\":\"" + paramMap.get("isRenew")
                            + "\",\"isVboxSet\":\"" + paramMap.get("isVboxSet")
                            + "\",\"order_id\":\"" + paramMap.get("order_id")
                            + "\",\"price\":\"" + paramMap.get("price") + "\"}";
                    mWebView.loadUrl("javascript:paypal_pay_callback('" + paypalParam + "')");

                    MLog.e("Paypal-Param", "paypal-->" + paypalParam);
                    break;
                case PAYPAL_BACK_CLOUDSTORAGE_SET_PARAM:
                    // Loads cloud_storage_set.html through ipc_set.html, with the same
                    // bundle-or-asset choice.
                    String html_url3 = "htmlName=cloud_storage_set.html";
                    String loadUrl3;
                    String htmlUrl3 = "add_device_html/ipc_set.html";
                    if (SharedPrefsUtils.getParam(mApp, "develop_option_web_mobile_origin") != Mboolean.yes && (Boolean) SharedPrefsUtils.getParam(mApp, "web_folderP_exists")) {
                        String fileUrl = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE) + File.separator
                                + "Add_WebView" + File.separator + htmlUrl3;
                        String fileUrlParam = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE)
                                + File.separator + "Add_WebView" + File.separator + htmlUrl3;
                        File file = new File(fileUrl);
                        if (file.exists() && file.length() > 0) {// loadurl && jsParam
                            loadUrl3 = "file://" + fileUrlParam + "?" + html_url3;
                        } else {
                            SharedPrefsUtils.setParam(mApp, "web_folderP_exists", false);
                            loadUrl3 = "file:///android_asset/" + htmlUrl3 + "?" + html_url3;
                        }
                    } else {
                        loadUrl3 = "file:///android_asset/" + htmlUrl3 + "?" + html_url3;
                    }
                    MLog.e("CCC", loadUrl3);
                    mWebView.loadUrl(loadUrl3);
                    break;
                case JUMP_TO_FEEDBACK:
                    Intent intent = new Intent(McldActivityManageWeb.this, McldActivityUserFeedback.class);
                    startActivity(intent);

                    break;

                case JUMP_TO_WATCH:
                    String param = msg.obj.toString();
                    analyzeParamForIntent(param);
                    break;
                case CLIENT_RENEW_FINISH://跳转至云存储套餐列表
                    // Opens the plan list for the vbox, with this device as bind_dev, and closes
                    // this screen.
                    startActivity(createIntent(McldActivityCloudStorageList.class).
                            putExtra("SerialNumber", mVboxSerialNumber).putExtra("bind_dev", serialNumber).
                            putExtra("Authority", mAuthority));
                    finish();
                    break;
                case RETURN_MALL_PARAM:
                    String loadWebpage = (String) msg.obj;

                    String mall_pass;
                    if (mStyleVimtag) {
                        mall_pass = (String) SharedPrefsUtils.getParam(mApp, "pass_mall");
                    } else {
                        mall_pass = (String) mApp.GetParam("pass");
                    }
                    String signal_srv = SharedPrefsUtils.getParam(McldActivityManageWeb.this, "http_url").toString();
                    if (signal_srv.contains("http://"))
                        signal_srv = signal_srv.substring(signal_srv.indexOf("http://") + 7);
                    else if (signal_srv.contains("https://"))
                        signal_srv = signal_srv.substring(signal_srv.indexOf("https://") + 8);
                    String mallParam = "{\"signal_srv\":\"" + signal_srv + "\",\"device_sn\":\"" + serialNumber
                            + "\",\"app_name\":\"" + mAppName
                            + "\",\"username\":\"" + SharedPrefsUtils.getParam(mApp, "user")
                            + "\",\"password\":\"" + mall_pass
                            + "\",\"loadweb\":\"" + loadWebpage + "\"}";
                    // The mall JSON holds the stored user name and password and is passed through
                    // quoteValue before it goes into the single-quoted call.
                    mWebView.loadUrl("javascript:product.get_native_param('" + mcld_agent.quoteValue(mallParam) + "')");

                    break;
                case RETURE_WEB_CLOUD_ID_NEW:
                    MLog.e("CCC", "code-->" + msg.obj);
                    String html_url1;
                    // An empty code loads the main cloud storage page. Any code loads the
                    // activation page after purchase. Either way the code is appended as
                    // vbox_code, so a null code is sent as "null".
                    if (TextUtils.isEmpty((String) msg.obj)) {
                        html_url1 = "htmlName=cloud_storage.html";
                    } else {
                        html_url1 = "htmlName=cloud_storage_get_code_active_after_buy.html";
                    }
                    MLog.e("RETURE_WEB_CLOUD_ID_NEW", "vbox_code=" + msg.obj);
                    MLog.e("RETURE_WEB_CLOUD_ID_NEW", "load-html=" + html_url1);
                    String loadUrl1;
                    String htmlUrl1 = "add_device_html/ipc_set.html";
                    if (SharedPrefsUtils.getParam(mApp, "develop_option_web_mobile_origin") != Mboolean.yes && (Boolean) SharedPrefsUtils.getParam(mApp, "web_folderP_exists")) {
                        String fileUrl = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE) + File.separator
                                + "Add_WebView" + File.separator + htmlUrl1;
                        String fileUrlParam = FileUtils.getInstance(mApp, mApp.getFilesDir().getPath()).getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE)
                                + File.separator + "Add_WebView" + File.separator + htmlUrl1;
                        File file = new File(fileUrl);
                        if (file.exists() && file.length() > 0) {// loadurl && jsParam
                            loadUrl1 = "file://" + fileUrlParam + "?" + html_url1 + "&vbox_code=" + msg.obj;
                        } else {
                            SharedPrefsUtils.setParam(mApp, "web_folderP_exists", false);
                            loadUrl1 = "file:///android_asset/" + htmlUrl1 + "?" + html_url1 + "&vbox_code=" + msg.obj;
                        }
                    } else {
                        loadUrl1 = "file:///android_asset/" + htmlUrl1 + "?" + html_url1 + "&vbox_code=" + msg.obj;
                    }
                    MLog.e("CCC", loadUrl1);
                    mWebView.loadUrl(loadUrl1);
                    break;

                case SET_VBOX_SERIAL_NUMBER:
                    // Used as vbox_sn the next time setCloudStorageNativeParam runs.
                    mVboxSerialNumber = (String) msg.obj;
                    break;
                default:
                    break;

            }
        }

    };

    /**
     * Captured when the page opens the scanner and echoed back with the scanned code.
     */
    private String mWebScanQRCodeParamRenew = "";
    private String mWebScanQRCodeParamVboxSet = "";

    private ZXingView zXingView;
    private RelativeLayout mScanQRCodeLayout; // 扫描二维码主view
    private TextView scanTag;
    private TextView scanHint;

    private void initQrcode() {

        zXingView = (ZXingView) findViewById(MResource.getViewIdByName(this, "zxingview"));
        mScanQRCodeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "capture_layout"));
        scanTag = (TextView) findViewById(MResource.getViewIdByName(this, "scanTag"));
        scanHint = (TextView) findViewById(MResource.getViewIdByName(this, "scan_hint"));

        // The scan callback is attached only when all four views exist in the layout.
        if (zXingView != null && mScanQRCodeLayout != null &&
                scanTag != null && scanHint != null) {
            scanTag.setVisibility(View.GONE);
            zXingView.setResultHandler(new QRCodeView.Delegate() {
                @Override
                public void onScanQRCodeSuccess(String result) {
                    // Feedback is given for every decode, valid or not.
                    playBeepSoundAndVibrate();
                    if (result == null) {
                        result = "";
                    }
                    MLog.i("result------>>", result);
                    MLog.i("result------>>", result.toString().length() + "");

                    //只接受14位纯数字的激活码
                    if (result.toString().length() == 14 && TextUtils.isDigitsOnly(result)) {
                        // Example: "12345678901234" is accepted. The camera stops, the page gets
                        // cloud_storage_get_scan_active_code with isRenew, isVboxSet and
                        // activeCode, and the scanner and torch are reset as in CLOSE_SCAN_QRCODE.
                        zXingView.startSpot();
                        zXingView.stopCamera();
                        zXingView.stopSpot();
                        String scanParam = "{\"isRenew\":\"" + mWebScanQRCodeParamRenew
                                + "\",\"isVboxSet\":\"" + mWebScanQRCodeParamVboxSet
                                + "\",\"activeCode\":\"" + result + "\"}";
                        mWebView.loadUrl("javascript:cloud_storage_get_scan_active_code('" + scanParam + "')");
                        mScanQRCodeLayout.setVisibility(View.GONE);
                        if (torchLayout.getVisibility() == View.VISIBLE) {
                            torchLayout.setVisibility(View.GONE);
                        }
                        if (isLighting) {
                            torchImage.setImageResource(MResource.getDrawableIdByName(getApplicationContext(), "torch_close"));
                            torchText.setText(MResource.getStringValueByName(getApplicationContext(), "mcs_tap_to_turn_light_on"));
                        }
                        isLighting = false;
                        isOperating = false;
                        isOpenScan = false;
                    } else {
                        // Anything else, for example 13 digits or a code with letters, shows a
                        // toast and restarts decoding, so scanning continues.
                        showToastCustom(MResource.getStringValueByName(McldActivityManageWeb.this, "mcs_invalid_qrcode"), Toast.LENGTH_SHORT);
                        zXingView.startSpot();
                    }
                }

                @Override
                public void onScanQRCodeOpenCameraError() {
                    MLog.e("ScanQRCode", "open cameraError");
                    // A camera that fails to open shows the scanTag view instead of the preview.
                    scanTag.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void initTorchLight() {
        // Light readings arrive at the fastest rate until onDestroy unregisters the listener.
        isSpecialBrand = isSpecialBrand();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT),
                SensorManager.SENSOR_DELAY_FASTEST);

        torchLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "torch_layout"));
        torchImage = (ImageView) findViewById(MResource.getViewIdByName(this, "torch"));
        torchText = (TextView) findViewById(MResource.getViewIdByName(this, "torch_text"));

        if (torchLayout != null && torchImage != null && torchText != null) {
            torchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isOperating drops taps while a toggle is running. If the flashlight call
                    // fails, isLighting keeps its old value and the icon stays the same.
                    if (!isOperating) {
                        isOperating = true;
                        if (isLighting) {
                            if (zXingView.closeFlashlight(isSpecialBrand)) {
                                torchImage.setImageResource(MResource.getDrawableIdByName(getApplicationContext(), "torch_close"));
                                torchText.setText(MResource.getStringValueByName(getApplicationContext(), "mcs_tap_to_turn_light_on"));
                                isLighting = false;
                                isOperating = false;
                            } else {
                                isLighting = true;
                                isOperating = false;
                            }
                        } else {
                            if (zXingView.openFlashlight(isSpecialBrand)) {
                                torchImage.setImageResource(MResource.getDrawableIdByName(getApplicationContext(), "torch_open"));
                                torchText.setText(MResource.getStringValueByName(getApplicationContext(), "mcs_tap_to_turn_light_off"));
                                isLighting = true;
                                isOperating = false;
                            } else {
                                isLighting = false;
                                isOperating = false;
                            }
                        }

                    }
                }
            });
        }
    }

    private RelativeLayout torchLayout;
    private ImageView torchImage;
    private TextView torchText;

    private boolean isSpecialBrand() {
        // Two brands, matched ignoring case, get special flashlight handling, passed to the open
        // and close calls.
        String brand = android.os.Build.BRAND;
        if ("Xiaomi".equalsIgnoreCase(brand) // 小米
                || "Meizu".equalsIgnoreCase(brand)) {// 魅族
            return true;
        }
        return false;
    }


    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play, so the next start plays the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    public void initBeepSound() {
        // The player is prepared once and kept. If loading the raw beep fails, it is released and
        // left null, so no sound plays later.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    MResource.getRawIdByName(this, "beep"));
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            } finally {
                try {
                    file.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void playBeepSoundAndVibrate() {
        // Plays only if beeping was allowed in onResume and the player was prepared. Vibration
        // lasts 200 ms.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            //设置震动时长
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again on every resume: the beep is off unless the ringer is in normal mode, and
        // vibration is always on in the cloud modes.
        if (isCloudStorage || isFromVboxSet) {
            playBeep = true;
            AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                playBeep = false;
            }
            initBeepSound();
            vibrate = true;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only while the scanner is open: below 50 lux the torch button is shown. At 50 lux or
        // more it is hidden unless the torch is on. Example: 30 lux shows it, and 120 lux with the
        // torch on keeps it.
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            lightLux = event.values[0];
            if (isOpenScan) {
                if (lightLux < 50) {
                    // 当光线足够暗的时候显示按钮
                    torchLayout.setVisibility(View.VISIBLE);
                } else if (!isLighting && torchLayout.getVisibility() == View.VISIBLE) {
                    // 当光线足够亮且没有开灯的时候隐藏闪光灯按钮
                    torchLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
