/*
 * Runs one page of a web-based add-device flow. It loads a local HTML page, taken from a
 * downloaded web package when one is present and from bundled assets otherwise, and serves the
 * page's requests through the JavaScript bridge "McldActivityNativeJS". callNative dispatches each
 * request by name: it opens further instances of this activity for the next pages, replies with
 * parameter JSON through javascript: URLs, plays Wi-Fi credentials as sound, starts a Wi-Fi
 * broadcast with mwfc_create, and probes the local network by multicast until the configured
 * device answers. Flow state such as the device serial, passwords and jsParam is passed on through
 * intent extras. The static localDeviceCanAdd map, the static isChangeWifi flag and the
 * AppLogCollect singleton are shared by every instance. onCreate reads the extras before
 * displayHtml loads the page, and the page later asks for its data through get_native_param, which
 * mHandler answers on the main thread.
 */
package com.fenletro.cloud.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.BaseWebViewClient;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.AddDevInfo;
import com.fenletro.cloud.bean.AddDevOperation;
import com.fenletro.cloud.bean.LoginInfo;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.qrcode.view.DisplayUtils;
import com.fenletro.cloud.custom.qrcode.view.QRCodeView;
import com.fenletro.cloud.custom.qrcode.view.ZXingView;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.cloud.utils.AudioParam;
import com.fenletro.cloud.utils.AudioPlayer;
import com.fenletro.cloud.utils.WifiUtils;
import com.fenletro.util.MEncrypt;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.simple.eventbus.EventBus;

/**
 * Each page instance is registered with McldApp through addSameActivity. The back and close paths
 * pass control to backSameActivity and exitAllSameActivity, so stacked pages can be popped or
 * closed as a group.
 */
public class McldActivityWebHybrid extends McldActivity implements
        View.OnClickListener, SensorEventListener {

    public static final String TAG = "McldActivityWebHybrid";

    /**
     * Delay in milliseconds between the discovery probes sent by searchLocalDevice. The probe loop
     * that initFunction starts after configuration uses its own fixed delay of 2000 ms.
     */
    private final Integer QUERY_STATUS_INTERVAL = 1000;

    /**
     * Request code used by startActivityObject for every child page. onActivityResult only handles
     * results that carry this code and then switches on the result code: 1 comes from
     * choosen_wifi, and 2 and 3 match the constants below.
     */
    private static final int REQUEST_GET_SELECT_RESULT = 1;
    /**
     * Vibration length in milliseconds used when a QR code is recognised.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Left and right channel volume for the scan beep, applied in initBeepSound.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Set again in every onResume: true only while the ringer mode is normal. It decides whether
     * the beep player is created and started.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Shared by the scan beep, which initBeepSound prepares, and by the playStartSound request,
     * which replaces it with another clip. onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Created in initFunction. While isCallback holds, it sends a multicast probe every 2000 ms.
     */
    Handler RequestLocalServerHandler;
    /**
     * Multicast callback of the post-configuration probe loop. It stops the loop once a reply
     * carries the serial in deviceSn.
     */
    MEncrypt.Callback callback;
    /**
     * Multicast callback of the discovery loop in searchLocalDevice. It records devices that are
     * not bound to the account.
     */
    MEncrypt.Callback localSearchCallback;

    /**
     * Result code delivered by a child that picked a Wi-Fi network; onActivityResult passes
     * wifiName to the page.
     */
    private static final int RESULT_GET_SELECT_WIFI = 2;
    /**
     * Result code delivered by a child that picked a time zone; onActivityResult passes timeZone
     * to the page.
     */
    private static final int RESULT_GET_TIMEZONE_WIFI = 3;
    private ImageView torchImage;
    private TextView torchText;
    private RelativeLayout torchLayout;
    /**
     * Rewinds the beep to position 0 when it ends, so the next start replays it without preparing
     * the player again.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    public int webviewHeight = 0;
    /**
     * Session id copied from mApp.mAgent in onCreate and after a successful sign-in. It is sent to
     * the page as "sid".
     */
    public Long mSid = 0L;
    private Handler searchLocalDevHandler;

    private WebView mWebView;
    ZXingView zXingView;
    private View button_back;
    private TextView scanTag;
    private TextView scanHint;
    private TextView textViewTitle;
    private LinearLayout linearLayout;
    private ImageButton button_close, button_refresh, button_search;
    private RelativeLayout mRelativeLayout;
    private RelativeLayout mFrameLayout;
    /**
     * Set when the intent extra qr_code equals "display_QR_code". It turns on the scanner handling
     * in onStart, onResume and onStop, and the torch offer in onSensorChanged.
     */
    boolean isQrcodePage = false;
    /**
     * Name of the page function that onActivityResult calls for a chosen Wi-Fi network or time
     * zone. The refresh_prev_page request also sets it.
     */
    String callBack_Web = "";

    /**
     * Parsed from the "&leftButton=" part of the page descriptor in displayHtml; it keeps this
     * default when the marker is absent.
     */
    String leftButton = "back";
    String rightButton = "close";

    /**
     * Passed to AudioPlayer as its handler; every message it receives is ignored.
     */
    Handler playHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Changes the back button's visibility on the main thread for the leftBtn request: what 0
     * hides it and any other value shows it. Bridge methods do not run on the UI thread.
     */
    Handler btnLeftHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                button_back.setVisibility(View.GONE);
            } else {
                button_back.setVisibility(View.VISIBLE);
            }
        }

        ;
    };
    /**
     * Banner shown by handler when connectivity is lost. Tapping it opens the network error page
     * and hides it.
     */
    private RelativeLayout netErrorTipLayout;
    private ImageView netErrorTipClose;
    private TextView netErrorPromot;
    private Button inputMannual;
    /**
     * Registered in onResume only on the config-mode and Wi-Fi password pages. onPause unregisters
     * it and sets it to null, so each registration is undone exactly once.
     */
    private BroadcastReceiver netStatusReceiver;

    /**
     * isAddDevice comes from the extra "adddev". It selects the first-page branch of displayHtml,
     * the what 1 reply in getUrlJson, and the start of local discovery. isStart is not read in
     * this class.
     */
    private boolean isAddDevice = false, isStart = false;
    /**
     * True when this instance was opened from a successful QR scan. The scanned text is then
     * parsed in onCreate, and no new add-device log is started.
     */
    private boolean isFromCapture = false;
    private boolean isVisiable = true;
    private boolean isWifi = true;
    /**
     * Defaults to true, which makes devicePass an empty string. startActivityObject sets it to
     * false once a device password is known, and the new value is handed to the next page.
     */
    private boolean isEmptyPass = true;
    /**
     * Volatile because the playback thread in play_voice reads it in its loop while the UI and
     * bridge threads write it.
     */
    private volatile boolean voice_isplay = false;
    /**
     * Set once AudioPlayer.prepare succeeds in soundAddWifi.
     */
    private boolean isReady = false;
    /**
     * Keeps RequestLocalServerHandler probing. It is cleared when the device answers or when the
     * activity is destroyed.
     */
    private boolean isCallback = true;
    private boolean router_cfg = false;
    private boolean isTimerRun = false;
    private boolean mIsStop = false;
    private boolean isPwInvalid = true;
    private boolean mIsFromSiginin = true;
    private boolean server_cfg = false;
    /**
     * Stops a second add-device log upload from starting while one is in flight. The upload
     * handlers clear it.
     */
    private boolean isUploading = false;
    /**
     * Name of the page function that mLoginHandler calls after a sign-in. The get_sharekey request
     * replaces the default with its own callback.
     */
    private String resetWebNidParamFunction = "get_sharekey";

    /**
     * strHtml holds the raw page descriptor from the extra "html_url". loadUrl is the file URL
     * that displayHtml finally loads and stays empty when no page can be resolved.
     */
    private String title = "", strHtml = "", device_type_imag = "", loadUrl = "", loadUrlCall = "";
    private String paramData = "";
    private String deviceSn = "";
    /**
     * Null until onCreate runs. It is an empty string when isEmptyPass is set; otherwise it comes
     * from the extra "devicePass", from a scanned QR code or from the set_pass request.
     */
    private String devicePass = null;
    private String captureResult = "";
    String language;
    private String mJson = "";
    private String mSrv = "";
    private String Nid = "";
    private String mShareKey = "";
    private String pwd = "";
    private String qid = "";
    private String wifiName = "";
    private String gatewayIpS = "";
    private String jsParam = "";
    private String mLoadweb = "";
    private String mOldLoadweb = "";
    private String jsParamAdd = "";
    private String phoneWifiName = "";
    private String jsParamWifi = "";

    private String wfc = "";

    private String qrc = "";
    private String snc = "";
    private String sncf = "";

    private String wfcnr = "";
    private String devices_dic = "";
    private String mWifiPassword = "";
    /**
     * Parameter text built by wifiParamReady and consumed by mwfc_create in initFunction.
     */
    private String jsonParams = null;
    private String www_version = "";
    private String webFolderPath = null;

    private String timeZone = "";

    private String nativeBackParam = "";
    /**
     * Sent to the page as "has_nav" in the what 1 reply.
     */
    private int haveNative = 1;

    /**
     * Positions of the "&title=", "&htmlName=", "&mode=" and "&jsParam=" markers in strHtml, or -1
     * when a marker is absent.
     */
    private int titleIndex = 0;
    private int htmlNameIndex = 0;
    private int modeIndex = 0;
    private int typeIndex = 0;
    private int snIndex = 0;
    /**
     * Flags sent to the page as "qrc", "snc", "wfc", "sncf" and "wfcnr". mHandler turns qrc, snc
     * and wfc into the mApp mode switches, or overwrites them from developer options.
     */
    private int intQrc = 1;
    private int mMwfcCreateId = 0;
    private int intSnc = 1;
    private int intSncv = 0;

    private int intWfc = 1;

    private int intSncf = 1;

    private int intWfcnr = 1;

    /**
     * Read from the "wifi_config_mode" key of jsParam and echoed back to the page.
     */
    private int intWifiConfigMode = 0;

    private int progress = 0;

    private int intWifiProcess = 0;

    public Message callbackMessage;

    private Intent intent;
    /**
     * Shows the title sent by the send_title request. The bridge thread posts to this handler so
     * the TextView is changed on the main thread.
     */
    Handler setTitleHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            textViewTitle.setText(String.valueOf(msg.obj));
            textViewTitle.setVisibility(View.VISIBLE);
        }

        ;
    };
    /**
     * Keeps the discovery loop of searchLocalDevice running. The first multicast reply clears it,
     * and so does onDestroy.
     */
    private boolean isSearchCallback = true;

    /**
     * Starts discovery of local devices for the add-device page. Each run of the handler installs
     * localSearchCallback on the "index" local agent, sends a "ProbeRequest" carrying the header
     * from getMsg, and schedules the next run after QUERY_STATUS_INTERVAL, for as long as
     * isSearchCallback holds.
     */
    private void searchLocalDevice() {
        searchLocalDevHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isSearchCallback) {
                    mApp.getLocalAgent("index").mMEncrypt.set_multicast_callback(localSearchCallback);
                    mApp.getLocalAgent("index").mMEncrypt.msg_send_multicast("ProbeRequest", getMsg());
                    searchLocalDevHandler.sendEmptyMessageDelayed(0, QUERY_STATUS_INTERVAL);
                    MLog.e("isSearchCallback", isSearchCallback+"");
                }
            }
        };
        localSearchCallback = new MEncrypt.Callback() {
            // Parses the reply JSON for "sn" and "type". A serial is stored only if it is not
            // already in the map and mApp has no device with that serial. For example, a reply
            // {"sn":"X","type":"T"} for an unknown X adds X→T.
            @Override
            public int on_msg_multicast(String param, String json) {
                MLog.e("Json1 localDevlist in CallBack local111", json);
                String sn = "";
                try {
                    JSONObject content = new JSONObject(json);
                    sn = content.optString("sn");
                    String type = content.optString("type");
                    mcld_dev dev = mApp.getDevBySerialNumber(sn);
                    // remember local devices that are not yet bound to the account
                    if (!localDeviceCanAdd.containsKey(sn) && dev == null) {
                        localDeviceCanAdd.put(sn,type);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MLog.e("sn<-->mSn", sn + "<-->" + deviceSn);
                // The first reply ends discovery whatever its content, even if it failed to parse.
                // The next scheduled run sees false and does not reschedule.
                isSearchCallback = false;
                return 0;
            }
        };
        // The first run is queued only after localSearchCallback has been assigned, so the handler
        // never installs a null callback.
        searchLocalDevHandler.sendMessage(Message.obtain());
    }

    /**
     * isLighting holds the torch state, isOperating blocks a second toggle while one is in
     * progress, and isSpecialBrand is passed to the flashlight calls of ZXingView.
     */
    private boolean isLighting = false;
    private boolean isOperating = false;
    private boolean isSpecialBrand = false;

    /**
     * Reads the intent extras before building the views and the web view, so displayHtml sees the
     * right flags. The mSrv value read from the intent is replaced at the end by the stored
     * "http_url" followed by "/ccm".
     */
    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(MResource.getLayoutIdByName(this, "activity_web_hybrid"));
        EventBus.getDefault().register(this);
        intent = this.getIntent();
        strHtml = intent.getStringExtra("html_url");
        device_type_imag = intent.getStringExtra("device_type_imag");
        deviceSn = intent.getStringExtra("paramData");

        isEmptyPass = intent.getBooleanExtra("isEmptyPass", true);
        if (isEmptyPass) {
            devicePass = "";
        } else {
            devicePass = intent.getStringExtra("devicePass");
        }
        isAddDevice = intent.getBooleanExtra("adddev", false);
        isFromCapture = intent.getBooleanExtra("isFromCapture", false);
        // Starts timing the add-device log unless this page came from a scan. A new AddDevInfo is
        // created only if none exists, so the start time of an earlier page in the same flow is
        // kept; actionStart is in seconds.
        if (!isFromCapture) {
            AppLogCollect.needSaveAddDev = true;
            if (AppLogCollect.getInstance().addDevInfo == null) {
                AppLogCollect.getInstance().addDevInfo = new AddDevInfo();
                AppLogCollect.getInstance().addDevInfo.actionStart = System.currentTimeMillis() / 1000L;

                MLog.e("LOG_INFO", "actionStart=" + AppLogCollect.getInstance().addDevInfo.actionStart);
            }
        }
        this.mSrv = intent.getStringExtra("mSrv");

        this.jsParam = intent.getStringExtra("jsParam");
        this.mOldLoadweb = intent.getStringExtra("mOldLoadweb");
        this.mWifiPassword = intent.getStringExtra("mWifiPassword");
        this.www_version = intent.getStringExtra("www_version");
        // Keeps the screen on while the page is shown, for example during sound playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mRelativeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "include1"));

        button_close = (ImageButton) this.findViewById(MResource.getViewIdByName(this, "button_close"));
        button_refresh = (ImageButton) this.findViewById(MResource.getViewIdByName(this, "button_title_refresh"));
        button_search = (ImageButton) this.findViewById(MResource.getViewIdByName(this, "button_search"));
        linearLayout = (LinearLayout) this.findViewById(MResource.getViewIdByName(this, "filter_layout"));

        netErrorTipLayout = (RelativeLayout) this.findViewById(MResource.getViewIdByName(this, "net_error_tip_layout"));
        netErrorTipLayout.setVisibility(View.GONE);
        netErrorTipLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(createIntent(McldActivityNetWorkError.class));
                netErrorTipLayout.setVisibility(View.GONE);
            }
        });

        netErrorPromot = (TextView) this.findViewById(MResource.getViewIdByName(this, "net_error_prompt"));
        netErrorPromot.setText(MResource.getStringValueByName(this, "mcs_available_network"));
        netErrorTipClose = (ImageView) this.findViewById(MResource.getViewIdByName(this, "net_error_tip_close"));
        netErrorTipClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                netErrorTipLayout.setVisibility(View.GONE);
            }
        });
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        isSpecialBrand = isSpecialBrand();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Listens to the light sensor at the fastest rate to decide when to offer the torch;
        // onDestroy unregisters the listener.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_FASTEST);

        torchLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "torch_layout"));
        torchImage = (ImageView) findViewById(MResource.getViewIdByName(this, "torch"));
        torchText = (TextView) findViewById(MResource.getViewIdByName(this, "torch_text"));

        // Toggles the flashlight. When closing fails, isLighting stays true; when opening fails,
        // it stays false. Every branch resets isOperating, so the next tap is accepted.
        torchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // The scanned text is parsed into deviceSn and devicePass before the page loads, so later
        // replies carry them.
        if (isFromCapture) {
            captureResult = intent.getStringExtra("result");
            obtainScannResult(captureResult);
        }

        button_back = findViewById(MResource.getViewIdByName(this, "button_back"));

        mFrameLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "capture_layout"));
        // A qr_code extra of "display_QR_code" shows the camera frame and starts the scanner
        // set-up; any other value or no value leaves it hidden.
        if (intent.getStringExtra("qr_code") != null && intent.getStringExtra("qr_code").equals("display_QR_code")) {
            mFrameLayout.setVisibility(View.VISIBLE);
            isQrcodePage = true;
            initQrcode();
        }
        textViewTitle = (TextView) this.findViewById(MResource.getViewIdByName(this, "textview_title"));
        textViewTitle.setVisibility(View.INVISIBLE);
        // The first add-device page starts local discovery at once, so the devices found can be
        // included in the reply to get_native_param.
        if (isAddDevice) {
            searchLocalDevice();
            textViewTitle.setVisibility(View.VISIBLE);
            textViewTitle.setText(MResource.getStringIdByName(this, "mcs_choose_device_type"));
        }

        callbackMessage = new Message();
        button_back.setOnClickListener(this);
        button_close.setOnClickListener(this);
        button_refresh.setOnClickListener(this);

        // The Wi-Fi list pages show a refresh button in place of the close button.
        if (!TextUtils.isEmpty(strHtml)) {
            if (strHtml.contains("add_device_wifi_list")
                    || strHtml.contains("add_device_b3_wifi_list")) {
                button_refresh.setVisibility(View.VISIBLE);
                button_close.setVisibility(View.GONE);
            }
        }
        mWebView = (WebView) findViewById(MResource.getViewIdByName(this, "hybrid_webview"));
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= 9) {
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The page reaches native code through this object under the name McldActivityNativeJS,
        // mainly through callNative.
        mWebView.addJavascriptInterface(new JsInterface(this), "McldActivityNativeJS");

        mWebView.setWebChromeClient(new MyWebChromeClient());
        myWebViewClient = new MyWebViewClient();
        mWebView.setWebViewClient(myWebViewClient);

        // Consumes long clicks so the web view shows no context menu or text selection.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        mWebView.setDrawingCacheEnabled(false);
        mWebView.setPersistentDrawingCache(WebView.DRAWING_CACHE_QUALITY_AUTO);

        // Loads pages without the cache, so a changed package file is picked up on the next load.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        WebSettings webSettings1 = mWebView.getSettings();
        webSettings1.setUseWideViewPort(true);
        webSettings1.setLoadWithOverviewMode(true);

        language = AppUtils.getLanguage(this);

        // Web content debugging is enabled only on API 19 and above and only when mApp.isDebug is
        // set.
        if (Build.VERSION.SDK_INT >= 19) {
            if (mApp.isDebug) {
                WebView.setWebContentsDebuggingEnabled(true);
                if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        }

        // Fills phoneWifiName and gatewayIpS from the current connection before displayHtml runs.
        // displayHtml may then replace phoneWifiName with "wifi_ssid" from jsParam.
        getPhoneWifiInfo();

        // A descriptor without "index.html" is routed through the package index. For example,
        // "&title=T&htmlName=a.html&mode=push" becomes
        // "add_device_html/index.html?&title=T&htmlName=a.html&mode=push".
        try {
            if (!strHtml.contains("index.html")) {
                strHtml = "add_device_html/index.html?" + strHtml;
            }
            displayHtml(strHtml);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The session values are read after the load has started; they only matter when the page
        // asks for parameters.
        mShareKey = mApp.mAgent.mShareKey;
        mSid = mApp.mAgent.mSid;
        mSrv = SharedPrefsUtils.getParam(this, "http_url") + "/ccm";
        MLog.e("mSrv", "mSrv is " + mSrv);
    }

    /**
     * True when Build.BRAND matches either of two fixed brand names, compared without regard to
     * case. The result picks the flashlight variant used by ZXingView.
     */
    private boolean isSpecialBrand() {
        final String brand = android.os.Build.BRAND;
        if ("Xiaomi".equalsIgnoreCase(brand) || "Meizu".equalsIgnoreCase(brand)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Listens for Wi-Fi state, Wi-Fi network and connectivity changes. It is called from onResume,
     * which pairs it with the unregister in onPause.
     */
    private void registerNetBroadrecevicer() {
        netStatusReceiver = new WifiReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(netStatusReceiver, filter);
    }

    /**
     * Shows the network banner when connectivity is lost. When Wi-Fi connects, it hides the
     * banner, reads the new SSID and reloads the page so the page asks for its parameters again.
     */
    public class WifiReceiver extends BroadcastReceiver {
        private static final String TAG = "wifiReceiver";
        private NetworkInfo netInfo;
        private ConnectivityManager mConnectivityManager;

        @Override
        public void onReceive(Context context, Intent intent) {
            // No active network, or one that is not available, sends what 1 to handler, which
            // shows the banner. A missing ConnectivityManager is treated the same way.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (mConnectivityManager != null) {
                    netInfo = mConnectivityManager.getActiveNetworkInfo();
                    if (netInfo == null || (netInfo != null && !netInfo.isAvailable())) {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }

            }
            if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo mNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (mNetworkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    MLog.i(TAG, "wifi disconnected");
                } else if (mNetworkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    handler.sendEmptyMessage(0);
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // the SSID may be reported wrapped in quotes
                    if (wifiInfo.getSSID().startsWith("\"")) {
                        // For example, "\"Home\"" becomes Home.
                        phoneWifiName = (wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1));
                    } else {
                        phoneWifiName = (wifiInfo.getSSID());
                    }
                    mWebView.reload();
                }
            }
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                    MLog.i(TAG, "wifi close");
                } else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                    MLog.i(TAG, "wifi open");
                }
            }

        }
    }

    /**
     * Shows the network error banner above the other views for what 1 and hides it for any other
     * value. WifiReceiver posts here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                netErrorTipLayout.bringToFront();
                netErrorTipLayout.setVisibility(View.VISIBLE);
            } else {
                netErrorTipLayout.setVisibility(View.GONE);
            }
        }
    };

    private AudioManager audioManager;
    private int systemVolume, maxVolume = 0;
    private SensorManager sensorManager;
    private float lightLux = 0;

    /**
     * Places the scan hint just below the scan box, 60 dp from the top plus 60% of the screen
     * width. For example, with a width of 1080 px at density 3, 180 + 648 = 828 px.
     */
    private void initQrcode() {
        MLog.e("initQrcode");
        Point screenResolution = DisplayUtils.getScreenResolution(this);
        int topOffset = DisplayUtils.dp2px(this, 60);
        int qrcode_height = (int) (screenResolution.x * 0.6f);
        int height = topOffset + qrcode_height;
        zXingView = (ZXingView) findViewById(MResource.getViewIdByName(this, "zxingview"));
        scanTag = (TextView) findViewById(MResource.getViewIdByName(this, "scanTag"));
        scanHint = (TextView) findViewById(MResource.getViewIdByName(this, "scan_hint"));
        scanTag.setVisibility(View.GONE);
        scanHint.setY(height);
        // A result is accepted only when it contains both "ID:" and "password:". It then opens a
        // new instance with isFromCapture set and a fixed password page descriptor. Any other text
        // shows a toast and restarts spotting; a null result is treated as empty text.
        zXingView.setResultHandler(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String result) {
                playBeepSoundAndVibrate();
                if (result == null) {
                    result = "";
                }
                MLog.i("result for scan qrcode------>>", result);
                if (result.contains("ID:") && result.contains("password:")) {
                    MLog.i("startActivityObject-qcode");
                    startActivity(new Intent(McldActivityWebHybrid.this, McldActivityWebHybrid.class)
                            .putExtra("isFromCapture", true)
                            .putExtra("result", result)
                            .putExtra("html_url", "&title=mcs_add_device&htmlName=add_device_html/add_device_input_device_password.html&mode=push&leftButton=back&rightButton=close")
                            .putExtra("paramData", deviceSn)
                            .putExtra("mSrv", mSrv)
                            .putExtra("jsParam", jsParam)
                            .putExtra("mOldLoadweb", mOldLoadweb)
                            .putExtra("device_type_imag", device_type_imag));
                } else {
                    showToastCustom(MResource.getStringValueByName(McldActivityWebHybrid.this,
                            "mcs_invalid_qrcode"), Toast.LENGTH_SHORT);
                    zXingView.startSpot();
                }
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
                MLog.e("ScanQRCode", "open cameraError");
                scanTag.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The close button first completes the add-device log: an end time of 0 is replaced by the
     * current time in seconds, durations are end minus start, and devRecvTime copies devServerEnd.
     * The log is uploaded when "getserver_f_log" contains "log_app_add_dev" or "all". Outside the
     * finish page, a confirmation dialog guards the exit.
     */
    @Override
    public void onClick(View v) {
        if (v == button_close) {
            if (AppLogCollect.needSaveAddDev
                    && AppLogCollect.getInstance().addDevInfo != null
                    && !isUploading) {

                // For example, actionStart 1000 with actionEnd still 0 and a current time of 1090
                // gives an actionDuration of 90.
                if (AppLogCollect.getInstance().addDevInfo.actionEnd == 0) {
                    AppLogCollect.getInstance().addDevInfo.actionEnd = System
                            .currentTimeMillis() / 1000L;
                    AppLogCollect.getInstance().addDevInfo.actionDuration = (AppLogCollect
                            .getInstance().addDevInfo.actionEnd - AppLogCollect
                            .getInstance().addDevInfo.actionStart);
                } else {
                    AppLogCollect.getInstance().addDevInfo.actionDuration = (AppLogCollect
                            .getInstance().addDevInfo.actionEnd - AppLogCollect
                            .getInstance().addDevInfo.actionStart);
                }
                if (AppLogCollect.getInstance().addDevInfo.devServerEnd == 0) {
                    AppLogCollect.getInstance().addDevInfo.devServerEnd = System
                            .currentTimeMillis() / 1000L;
                    AppLogCollect.getInstance().addDevInfo.devRecvDuration = (AppLogCollect
                            .getInstance().addDevInfo.devServerEnd - AppLogCollect
                            .getInstance().addDevInfo.devRouterTime);
                } else {
                    AppLogCollect.getInstance().addDevInfo.devRecvDuration = (AppLogCollect
                            .getInstance().addDevInfo.devServerEnd - AppLogCollect
                            .getInstance().addDevInfo.devRouterTime);
                }
                AppLogCollect.getInstance().addDevInfo.devRecvTime = AppLogCollect
                        .getInstance().addDevInfo.devServerEnd;

                if (SharedPrefsUtils.getParam(this, "getserver_f_log")
                        .toString().contains("log_app_add_dev")
                        || SharedPrefsUtils
                        .getParam(getApplicationContext(),
                                "getserver_f_log")
                        .toString().contains("all")) {
                    mcld_ctx_log_set ctx = new mcld_ctx_log_set();
                    ctx.group = "log.android."
                            + SharedPrefsUtils.getParam(
                            getApplicationContext(), "user")
                            .toString();
                    ctx.handler = uploadLogHandler1;
                    ctx.datas = mApp.getLogString("add_device_log");
                    mApp.mAgent.log_set(ctx);
                    isUploading = true;
                }
            }
            // On the guide finish page the flow is over, so it closes without asking.
            if (!strHtml.contains("add_device_guide_finish.html")) {
                createConfirmDialog(
                        1,
                        this.getString(MResource
                                .getStringIdByName(this,
                                        "mcs_close_add_device_process")),
                        new OnConfirmDialogListener() {

                            @Override
                            public void positive(int id) {
                                finishAddDevicesOrDevList();
                            }

                            @Override
                            public void negative(int id) {
                            }
                        });
            } else {
                finishAddDevicesOrDevList();
            }

        } else if (v == button_back) {
            backEvent();
        } else if (v == button_refresh) {
            mWebView.reload();
        }
    }

    /**
     * The back key goes through backEvent and is consumed; every other key is handled by the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backEvent();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * Records the back click only while login logging is active (needSaveLogin and loginInfo). The
     * record is appended to the add-device operation list when that list exists. Then
     * McldApp.backSameActivity handles the navigation.
     */
    public void backEvent() {
        if (AppLogCollect.needSaveLogin
                && AppLogCollect.getInstance().loginInfo != null) {
            AddDevOperation addDevOperation = new AddDevOperation();
            addDevOperation.type = "click";
            addDevOperation.desc = "click back btn";
            addDevOperation.time = System.currentTimeMillis();
            if (AppLogCollect.getInstance().addDevInfo != null
                    && AppLogCollect.getInstance().addDevInfo.actionListOperation != null) {

                AppLogCollect.getInstance().addDevInfo.actionListOperation
                        .add(addDevOperation);
            }
        }

        McldApp.getInstance().backSameActivity();
        System.gc();
    }

    /**
     * Handles only REQUEST_GET_SELECT_RESULT. Each case reads from data, so every result code that
     * reaches the switch must carry an intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_GET_SELECT_RESULT) {

            switch (resultCode) {
                case 1:
                    String callback = data.getStringExtra("callback");
                    if (!TextUtils.isEmpty(callback)) {
                        // For example, callback "setWifi" with param "abc" loads
                        // javascript:setWifi('abc').
                        mWebView.loadUrl("javascript:" + callback + "('" + data.getStringExtra("param") + "')");
                    }
                    break;
                case RESULT_GET_SELECT_WIFI:
                    wifiName = data.getStringExtra("wifiName");
                    callBack_Web = data.getStringExtra("callBack_Web");
                    // For example, callBack_Web "onWifi" with wifiName "Home" loads
                    // javascript:index.onWifi("{'wifi_name':'Home'}").
                    mWebView.loadUrl("javascript:index." + callBack_Web + "(\"{'wifi_name':'" + wifiName + "'}\")");
                    break;
                case RESULT_GET_TIMEZONE_WIFI:
                    timeZone = data.getStringExtra("timeZone");
                    callBack_Web = data.getStringExtra("callBack_Web");
                    mWebView.loadUrl("javascript:index." + callBack_Web + "(\"{'timezone':'" + timeZone + "'}\")");
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * On the scanner page, the web view sits under the scan area, which is 60 dp + 60% of the
     * width + 16 dp tall. The web view's height is the screen height minus that value, and its top
     * margin is that value plus 5 px.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isQrcodePage) {
            Point screenResolution = DisplayUtils.getScreenResolution(this);
            int topOffset = DisplayUtils.dp2px(this, 60);
            int qrcode_height = (int) (screenResolution.x * 0.6f);
            int bottomOffset = DisplayUtils.dp2px(this, 16);
            int height = topOffset + qrcode_height + bottomOffset;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenResolution.y - height);
            layoutParams.setMargins(0, height + 5, 0, 0);
            mWebView.setLayoutParams(layoutParams);
        }
    }

    /**
     * The network receiver is registered only on the config-mode and Wi-Fi password pages. The
     * beep is allowed only in normal ringer mode. initBeepSound creates the player only once, so
     * repeated resumes reuse it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(strHtml)) {
            if (strHtml.contains("add_device_choose_config_mode") ||
                    (strHtml.contains("wifi_config_input_wifi_password"))) {
                registerNetBroadrecevicer();
            }
        }
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

        // Restarts the scanner each time the page becomes visible, because onStop stops the
        // camera.
        if (isQrcodePage) {
            zXingView.showScanRect();
            zXingView.startSpot();
            mWebView.scrollTo(0, 1300);
            // block scrolling of the web part while the scanner is shown
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                // Swallows move events only, so taps still reach the page.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    /**
     * When the user returns from the system Wi-Fi picker opened by switch_wifi, the page's
     * page_restart() is called once and the flag is cleared.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isChangeWifi && mWebView != null) {
            mWebView.loadUrl("javascript:" + "page_restart()");
            isChangeWifi = false;
        }
    }

    /**
     * Static, so it is shared by all instances; the first instance to restart after a switch
     * consumes it.
     */
    private static boolean isChangeWifi = false;

    /**
     * Builds the beep player on the music stream from the raw "beep" resource. An IOException
     * leaves it null, and playBeepSoundAndVibrate then skips the sound.
     */
    public void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(MResource.getRawIdByName(this, "beep"));
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private MyWebViewClient myWebViewClient;

    /**
     * Narrows the title to the screen width minus the filter layout's width. On the scanner page
     * it sets the web view height from the scanner's measurements; otherwise the web view fills
     * the space below the title bar.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ViewGroup.LayoutParams params = mWebView.getLayoutParams();

        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        textViewTitle.setWidth(width - linearLayout.getWidth());

        if (intent.getStringExtra("qr_code") != null && intent.getStringExtra("qr_code").equals("display_QR_code")) {
            params.height = (int) (zXingView.getHeight() - zXingView.mScanBoxView.webviewHeight);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.BELOW, mRelativeLayout.getId());
            mWebView.setLayoutParams(layoutParams);
        }

    }

    /**
     * Resolves the file URL to load. The add-device path uses the package index or strHtml under
     * the assets. The other path parses the "&title=", "&htmlName=", "&mode=", "&leftButton=",
     * "&rightButton=" and "&jsParam=" markers, and jsParam can change mApp's sound settings.
     */
    @SuppressLint("NewApi")
    private void displayHtml(String strHtml) throws JSONException {
        if (isAddDevice) {

            String htmlUrl;
            // prefer the downloaded web package over the bundled assets
            if (SharedPrefsUtils.getParam(mApp,
                    "develop_option_web_mobile_origin") != Mboolean.yes
                    && (Boolean) SharedPrefsUtils.getParam(mApp,
                    "web_folderP_exists")) {
                // The package path loads index.html without strHtml's query part; the asset path
                // below keeps the full descriptor.
                htmlUrl = "add_device_html/index.html";
                String fileUrl = FileUtils
                        .getInstance(mApp, mApp.getFilesDir().getPath())
                        .getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE)
                        + File.separator
                        + "Add_WebView"
                        + File.separator
                        + htmlUrl;

                File file = new File(fileUrl);

                if (file.exists() && file.length() > 0) {
                    loadUrl = "file://" + fileUrl;
                } else {
                    // A missing or empty package file clears "web_folderP_exists", so later pages
                    // go straight to the bundled assets.
                    SharedPrefsUtils.setParam(mApp, "web_folderP_exists", false);
                    loadUrl = "file:///android_asset/" + strHtml;
                }

            } else {
                loadUrl = "file:///android_asset/" + strHtml;
            }

            McldApp.getInstance().addSameActivity(strHtml, this);
            MLog.e("isAddDevice-loadUrl", loadUrl);
        } else {
            // An empty descriptor loads nothing and skips the final loadUrl call.
            if (strHtml.equals("")) {
                return;
            }
            titleIndex = strHtml.indexOf("&title=");
            htmlNameIndex = strHtml.indexOf("&htmlName=");
            modeIndex = strHtml.indexOf("&mode=");
            typeIndex = strHtml.indexOf("&jsParam=");

            int leftButtonIndex = strHtml.indexOf("&leftButton=");
            int rightButtonIndex = strHtml.indexOf("&rightButton=");
            // The leftButton value runs up to the "&rightButton=" marker, so the two must appear
            // in that order. For example, "&leftButton=back&rightButton=close" gives "back" and
            // "close".
            if (leftButtonIndex > 0) {
                if (rightButtonIndex > 0) {
                    leftButton = strHtml.substring(leftButtonIndex + "&leftButton=".length(), rightButtonIndex);
                } else {
                    leftButton = strHtml.substring(leftButtonIndex + "&leftButton=".length());
                }
            }

            if (rightButtonIndex > 0) {
                rightButton = strHtml.substring(rightButtonIndex + "&rightButton=".length());
            }


            String htmlRoot = "";
            if (htmlNameIndex != -1) {
                // The page name lies between "&htmlName=" and "&mode=", so a descriptor with
                // htmlName must also contain a later mode marker. For example,
                // "...&htmlName=a.html&mode=push" gives
                // "add_device_html/index.html?htmlName=a.html".
                htmlRoot = strHtml.substring(htmlNameIndex + "&htmlName=".length(), modeIndex);

                String htmlTempRoot = "add_device_html/index.html";

                if (!htmlRoot.contains("index.html")) {
                    htmlRoot = "add_device_html/index.html?htmlName=" + htmlRoot;
                }

                if (SharedPrefsUtils.getParam(mApp, "develop_option_web_mobile_origin") != Mboolean.yes
                        && (Boolean) SharedPrefsUtils.getParam(mApp, "web_folderP_exists")) {
                    String fileUrl = FileUtils
                            .getInstance(mApp, mApp.getFilesDir().getPath())
                            .getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE)
                            + File.separator
                            + "Add_WebView"
                            + File.separator
                            + htmlRoot;

                    String fileTempUrl = FileUtils
                            .getInstance(mApp, mApp.getFilesDir().getPath())
                            .getStorageDirectory(mApp.LOCAL_ADD_DEVICE_WEB_CODE)
                            + File.separator
                            + "Add_WebView"
                            + File.separator
                            + htmlTempRoot;

                    // Existence is checked on the package's index.html, because fileUrl may end in
                    // a query string that names no file.
                    File file = new File(fileTempUrl);

                    if (file.exists() && file.length() > 0) {
                        loadUrl = "file://" + fileUrl;
                    } else {
                        SharedPrefsUtils.setParam(mApp, "web_folderP_exists", false);
                        loadUrl = "file:///android_asset/" + htmlRoot;
                    }

                } else {
                    loadUrl = "file:///android_asset/" + htmlRoot;
                }
                MLog.e("notAddDevice-loadUrl", loadUrl);
            }

            // Registers the page under its resolved root, or under an empty string when there is
            // no htmlName.
            McldApp.getInstance().addSameActivity(htmlRoot, this);

            if (htmlNameIndex != -1 && modeIndex != -1) {
                loadUrlCall = strHtml.substring(htmlNameIndex + 26, modeIndex - 5);
            }

            // jsParam is everything after "&jsParam=" and must be a JSON object. A JSONException
            // from nextValue leaves this method before mWebView.loadUrl runs.
            if (typeIndex != -1) {
                MLog.e("mWifiPassword-jsParam", jsParam);
                jsParam = strHtml.substring(typeIndex + "&jsParam=".length());

                JSONTokener jsonParser = new JSONTokener(jsParam);
                JSONObject person = (JSONObject) jsonParser.nextValue();
                try {
                    // getString throws when "wifi_password" or "wifi_ssid" is missing, which skips
                    // the sound settings that follow.
                    mWifiPassword = person.getString("wifi_password");
                    phoneWifiName = person.getString("wifi_ssid");
                    if (person.has("sncf")) {
                        String sncf = person.getString("sncf");
                        sncf = AgentUtils.StringFilterCustom(
                                "[^0-9]", sncf);
                        // digits encode two frequencies in hundreds of Hz: first half and second half
                        if (sncf.length() >= 2) {
                            mApp.mTransMode = 1;
                            int high, low;
                            // For example, sncf "3045" gives high = 30 × 100 = 3000 and low = 45 ×
                            // 100 = 4500; they are swapped, so the low frequency is 3000 and the
                            // high is 4500. The odd-length "123" splits into "1" and "23", giving
                            // 100 and 2300.
                            high = Integer.valueOf(sncf.substring(0,
                                    sncf.length() / 2)).intValue() * 100;
                            low = Integer.valueOf(sncf.substring(sncf.length() / 2)).intValue() * 100;
                            if (high > low) {
                                mApp.mVoiceLowFreq = low;
                                mApp.mVoiceHighFreq = high;
                            } else {
                                mApp.mVoiceLowFreq = high;
                                mApp.mVoiceHighFreq = low;
                            }
                        }

                        // sncv, wfcv and the developer overrides are read only when "sncf" is
                        // present. A developer trans mode other than nomal sets mode 1 for yes and
                        // 0 otherwise, and nonzero developer frequencies replace the parsed ones.
                        if (person.has("sncv")) {
                            intSncv = person.getInt("sncv");
                            if (intSncv == 2) {
                                mApp.mTransMode = 2;
                            }
                        }

                        if (person.has("wfcv")) {
                            mApp.mWfcv = person.getInt("wfcv");
                        }
                        if (SharedPrefsUtils.getParam(this, "develop_option_trans_mode") != Mboolean.nomal) {
                            mApp.mTransMode = SharedPrefsUtils
                                    .getParam(this, "develop_option_trans_mode") == Mboolean.yes ? 1 : 0;
                        }
                        if ((int) SharedPrefsUtils.getParam(this, "develop_option_voice_highfreq") != 0) {
                            mApp.mVoiceHighFreq = (int) SharedPrefsUtils
                                    .getParam(this, "develop_option_voice_highfreq");
                        }

                        if ((int) SharedPrefsUtils.getParam(this, "develop_option_voice_lowfreq") != 0) {
                            mApp.mVoiceLowFreq = (int) SharedPrefsUtils
                                    .getParam(this, "develop_option_voice_lowfreq");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    device_type_imag = person.getString("device_type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MLog.e("device_type_imag-->", device_type_imag);
                // The serial in jsParam replaces the one from the intent whenever the text
                // contains "device_id".
                if (jsParam.indexOf("device_id") != -1) {
                    deviceSn = person.getString("device_id");
                }
            }
        }
        MLog.e("mWebView.loadUrl->", loadUrl);
        // On the non-add-device path without htmlName, loadUrl is still empty here.
        mWebView.loadUrl(loadUrl);
    }

    /**
     * Reads the scanned text from the intent extra "result", not from its parameter. A recognised
     * code gives the serial first and, when present, the device password second; the serial is
     * also logged with "qrcode" as how the ID was obtained.
     */
    public void obtainScannResult(String result) {
        String resultString = intent.getStringExtra("result");
        scanQRcode(resultString, new McldActivity.OnScanQRcodeListener() {
            @Override
            public void scanComplete(String... strings) {
                if (strings == null) {
                    showToast(getString(MResource.getStringIdByName(McldActivityWebHybrid.this,
                            "mcs_invalid_qrcode")) + " :" + resultString);
                } else {
                    MLog.e("" + strings);
                    deviceSn = strings[0];
                    if (strings.length > 1) {
                        devicePass = strings[1];
                    }
                    if (AppLogCollect.needSaveAddDev && AppLogCollect.getInstance().addDevInfo != null) {
                        AppLogCollect.getInstance().addDevInfo.devIdWay = "qrcode";
                        AppLogCollect.getInstance().addDevInfo.devId = deviceSn;
                    }
                }
            }
        });
    }

    /**
     * Runs after the wifiConnect request. In sound mode it builds and loops the credential audio;
     * in Wi-Fi broadcast mode it builds jsonParams and creates the broadcast, storing its id for
     * mwfc_destroy. In either case it then starts polling the local network for the device.
     */
    private void initFunction() {
        MLog.e("initFunction");
        if (mApp.mSmartVi && !isFinishing()) {

            if (AppLogCollect.needSaveAddDev
                    && AppLogCollect.getInstance().addDevInfo != null) {
                // Adds the mode tag to a ';'-separated list only once. For example, "" becomes
                // "sncv1", "qr" becomes "qr;sncv1", and a list already containing it stays as it
                // is.
                if ("".equals(AppLogCollect.getInstance().addDevInfo.wifiSend)) {
                    AppLogCollect.getInstance().addDevInfo.wifiSend = "sncv1";
                } else if (!AppLogCollect.getInstance().addDevInfo.wifiSend
                        .contains("sncv1")) {
                    AppLogCollect.getInstance().addDevInfo.wifiSend = AppLogCollect
                            .getInstance().addDevInfo.wifiSend + ";sncv1";
                }

                if ("".equals(AppLogCollect.getInstance().addDevInfo.devRecvWay)) {
                    AppLogCollect.getInstance().addDevInfo.devRecvWay = "sncv1";
                } else if (!AppLogCollect.getInstance().addDevInfo.devRecvWay
                        .contains("sncv1")) {
                    AppLogCollect.getInstance().addDevInfo.devRecvWay = AppLogCollect
                            .getInstance().addDevInfo.devRecvWay + ";sncv1";
                }
            }

            soundAddWifi();

            play_voice();
        }

        // mwfc_create receives jsonParams, so wifiParamReady must run first.
        if (mApp.mSmartWifiCfg && !isFinishing()) {
            if (AppLogCollect.needSaveAddDev
                    && AppLogCollect.getInstance().addDevInfo != null) {
                if ("".equals(AppLogCollect.getInstance().addDevInfo.wifiSend)) {
                    AppLogCollect.getInstance().addDevInfo.wifiSend = "swfc";
                } else if (!AppLogCollect.getInstance().addDevInfo.wifiSend
                        .contains("swfc")) {
                    AppLogCollect.getInstance().addDevInfo.wifiSend = AppLogCollect
                            .getInstance().addDevInfo.wifiSend + ";swfc";
                }

                if ("".equals(AppLogCollect.getInstance().addDevInfo.devRecvWay)) {
                    AppLogCollect.getInstance().addDevInfo.devRecvWay = "swfc";
                } else if (!AppLogCollect.getInstance().addDevInfo.devRecvWay
                        .contains("swfc")) {
                    AppLogCollect.getInstance().addDevInfo.devRecvWay = AppLogCollect
                            .getInstance().addDevInfo.devRecvWay + ";swfc";
                }
                MLog.e("LOGDATE",
                        "");
            }

            wifiParamReady();
            MLog.e("jsonParamsWIFICfg2 length:" + jsonParams.length());
            mMwfcCreateId = mApp.mAgent.mMEncrypt.mwfc_create(jsonParams);
        }

        // probe the local network until the configured device answers
        RequestLocalServerHandler = new Handler() {
            // Each run while isCallback holds installs callback on the "index" local agent, which
            // searchLocalDevice's loop also uses, then probes and reschedules after 2000 ms.
            // mHandlerUpdateProgress and onDestroy remove the pending run.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (isCallback) {

                    mApp.getLocalAgent("index").mMEncrypt.set_multicast_callback(callback);
                    mApp.getLocalAgent("index").mMEncrypt.msg_send_multicast("ProbeRequest", getMsg());
                    RequestLocalServerHandler.sendEmptyMessageDelayed(0, 2000);
                    MLog.e("isCallback", isCallback+"");
                }
            }
        };

        callback = new MEncrypt.Callback() {
            // Compares the reply's serial with deviceSn after removing spaces, so "AB 12" matches
            // "AB12". A match is posted to mHandlerUpdateProgress and ends the polling.
            @Override
            public int on_msg_multicast(String param, String json) {
                MLog.e("Json localDevlist in CallBack", json);
                String sn = null;
                try {
                    JSONObject content = new JSONObject(json);
                    sn = content.optString("sn");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MLog.e("sn<-->mSn", sn + "<-->" + deviceSn);
                if (null != sn && !"".equals(sn) && sn.replace(" ", "").equals(deviceSn.replace(" ", ""))) {
                    Message message = Message.obtain();
                    message.obj = "callback_sn_true";
                    MLog.e("message.obj-->", (String) message.obj);
                    mHandlerUpdateProgress.sendMessage(message);

                    isCallback = false;
                }
                return 0;
            }
        };
        // Sent only after callback has been assigned, so the first run installs a non-null
        // callback.
        RequestLocalServerHandler.sendMessage(Message.obtain());

    }

    /**
     * Created with the activity on the main looper, so the web view is called on the UI thread
     * even when the multicast reply arrives on another thread. On a match it cancels the pending
     * probe and tells the page index.get_connect_router().
     */
    Handler mHandlerUpdateProgress = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if ("callback_sn_true".equals(msg.obj)) {
                RequestLocalServerHandler.removeMessages(0);
                mWebView.loadUrl("javascript:" + "index.get_connect_router()");
                MLog.e("mwfc_destroy:" + mMwfcCreateId);
            }

        }

        ;
    };
    /**
     * Calls the page function named in msg.obj with nativeBackParam in single quotes. The text is
     * read from the field when the message runs, so a later request that arrives first overwrites
     * it.
     */
    Handler nativeBackHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            mWebView.loadUrl("javascript:"
                    + msg.obj
                    + "('"
                    + nativeBackParam
                    + "')");
        }

        ;
    };

    /**
     * The beep plays only when the ringer allowed it in onResume and a player exists. The phone
     * vibrates for VIBRATE_DURATION each time vibrate is set.
     */
    public void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Returns to the device list: clears the activities above FragmentManageActivity, forces the
     * list to refresh, posts "onRefreshView" on EventBus, and closes every registered flow page.
     */
    private void finishAddDevicesOrDevList() {
        Intent intent = new Intent();
        intent.setClass(this, FragmentManageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        mApp.mDevListForceRefresh = true;
        EventBus.getDefault().post(new SubEvent(), "onRefreshView");
        McldApp.getInstance().exitAllSameActivity();
    }

    /**
     * phoneWifiName is reset to null first, so a failure to parse the connection info leaves it
     * null. Missing keys give empty strings through optString.
     */
    public void getPhoneWifiInfo() {
        if (this.phoneWifiName != null) {
            this.phoneWifiName = null;
        }

        String phoneWifiInfo = WifiUtils.getConnectedWifiInfo(this);

        try {
            JSONObject object = new JSONObject(phoneWifiInfo);
            this.phoneWifiName = object.optString("ssid");
            gatewayIpS = object.optString("gatewayIp");
        } catch (Exception e) {

        }

    }

    /**
     * Stops sound playback and the camera. The torch state is reset and its button hidden, so the
     * next resume starts with the torch off.
     */
    @Override
    public void onStop() {
        super.onStop();
        stop_voice();
        if (isQrcodePage) {
            zXingView.stopCamera();
            zXingView.stopSpot();
        }

        isLighting = false;
        if(torchLayout.getVisibility() == View.VISIBLE){
            torchLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Unregisters the receiver that onResume may have registered; the null check keeps pages
     * without one from unregistering.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (netStatusReceiver != null) {
            unregisterReceiver(netStatusReceiver);
            netStatusReceiver = null;
        }

    }

    /**
     * Releases in order: sound, EventBus, beep player, light sensor, the discovery loop, the web
     * view, the Wi-Fi broadcast (only if created), the polling loop, and finally the multicast
     * callback on the "index" agent, which every instance shares.
     */
    @Override
    public void onDestroy() {

        stop_voice();
        EventBus.getDefault().unregister(this);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        isSearchCallback = false;
        if (searchLocalDevHandler != null) {
            searchLocalDevHandler.removeMessages(0);
        }
        this.mAudioPlayer = null;
        mWebView.clearCache(true);
        mWebView.destroy();

        if (mMwfcCreateId != 0) {
            mApp.mAgent.mMEncrypt.mwfc_destroy();
            MLog.e("mwfc_destroy:" + mMwfcCreateId);
            mMwfcCreateId = 0;
        }

        isCallback = false;
        if (RequestLocalServerHandler != null) {
            RequestLocalServerHandler.removeMessages(0);
        }
        mApp.getLocalAgent("index").mMEncrypt.set_multicast_callback(null);

        super.onDestroy();
    }

    /**
     * Page events pass straight to BaseWebViewClient.
     */
    private class MyWebViewClient extends BaseWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Any SSL error cancels the load instead of proceeding.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }
    }

    /**
     * Copies page console output to MLog: error-level messages with MLog.e, all others with
     * MLog.i, each with its source and line.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

            if (ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel())) {
                MLog.e("onWebErr : " + consoleMessage.message() + " : " + consoleMessage.messageLevel() + " : " + consoleMessage.sourceId()
                        + " : " + consoleMessage.lineNumber());
            } else {
                MLog.i("onConsoleMessage : " + consoleMessage.message() + " : " + consoleMessage.messageLevel() + " : "
                        + consoleMessage.sourceId() + " : " + consoleMessage.lineNumber());
            }

            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * Answers get_native_param on the main thread. what 3 serves later pages with device, Wi-Fi
     * and mode data; what 1 serves the first add-device page with session data. Both build the
     * JSON by concatenation and call the page function named in msg.obj with it in single quotes.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String pwd;
            if (msg.what == 3) {
                if (!TextUtils.isEmpty(paramTemp)) {
                    paramTemp = paramTemp.replace("&", "\",\"");
                    paramTemp = paramTemp.replace("=", "\":\"");
                }
                // Any parse error is swallowed. A missing "wifi_config_mode" stops reading at that
                // point and leaves the earlier values in place.
                JSONTokener jsonParser = new JSONTokener(jsParam);
                try {
                    JSONObject person = (JSONObject) jsonParser
                            .nextValue();

                    intWifiConfigMode = person.getInt("wifi_config_mode");

                    if (deviceSn == null || "null".equals(deviceSn)) {
                        deviceSn = person.getString("device_id");
                    }

                    if (person.has("config_wifi_process")) {
                        intWifiProcess = person.getInt("config_wifi_process");
                    }


                    if (person.has("sncv")) {
                        intSncv = person.getInt("sncv");
                    }
                    MLog.e("intWifiConfigMode<-->",intWifiConfigMode+"");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Turns the page's flags into the app-wide switches that initFunction reads.
                mApp.mSmartVi = (intSnc == 1);
                mApp.mSmartQr = (intQrc == 1);
                mApp.mSmartWifiCfg = (intWfc == 1);

                // developer options override the modes announced by the page
                if (SharedPrefsUtils
                        .getParam(
                                McldActivityWebHybrid.this,
                                "develop_option_wifivoice_cfg") != Mboolean.nomal
                        || SharedPrefsUtils
                        .getParam(
                                McldActivityWebHybrid.this,
                                "develop_option_wifiqrcode_cfg") != Mboolean.nomal
                        || SharedPrefsUtils
                        .getParam(
                                McldActivityWebHybrid.this,
                                "develop_option_wificommon_cfg") != Mboolean.nomal) {
                    // Each switch becomes yes-or-not once any of the three options is set. For
                    // example, voice yes with the other two nomal gives sound mode on and QR and
                    // broadcast modes off.
                    mApp.mSmartVi = SharedPrefsUtils
                            .getParam(
                                    McldActivityWebHybrid.this,
                                    "develop_option_wifivoice_cfg") == Mboolean.yes;
                    intSnc = mApp.mSmartVi ? 1 : 0;
                    mApp.mSmartQr = SharedPrefsUtils
                            .getParam(
                                    McldActivityWebHybrid.this,
                                    "develop_option_wifiqrcode_cfg") == Mboolean.yes;
                    intQrc = mApp.mSmartQr ? 1 : 0;
                    mApp.mSmartWifiCfg = SharedPrefsUtils
                            .getParam(
                                    McldActivityWebHybrid.this,
                                    "develop_option_wificommon_cfg") == Mboolean.yes;
                    intWfc = mApp.mSmartWifiCfg ? 1 : 0;
                }

                String phoneWifiName_temp = "";
                String mWifiPassword_temp = "";
                // Values pass through a single-quoted JS literal and then a JSON parse. A
                // backslash becomes four, a double quote gets two backslashes, and an apostrophe
                // gets one. For example, Java text a\\"b (from a"b) reads a\"b in JS and a"b after
                // JSON parsing.
                if (!TextUtils.isEmpty(phoneWifiName)) {
                    phoneWifiName_temp = phoneWifiName.replace("\\", "\\\\\\\\").replace("\"", "\\\\\"").replace("'", "\\'");
                }
                if (!TextUtils.isEmpty(mWifiPassword)) {
                    mWifiPassword_temp = mWifiPassword.replace("\\", "\\\\\\\\").replace("\"", "\\\\\"").replace("'", "\\'");
                } else if (mWifiPassword == null) {
                    mWifiPassword = "";
                }

                // The password comes from "pass_mall" when mStyleVimtag is set, and from the app's
                // "pass" parameter otherwise.
                if (mStyleVimtag) {
                    pwd = (String) SharedPrefsUtils.getParam(mApp, "pass_mall");
                } else {
                    pwd = (String) mApp.GetParam("pass");
                }

                // Builds an array of discovered devices inside a string value. The three
                // backslashes survive the JS literal as one and the JSON parse as none, so one
                // device X of type T reaches the page as [{"sn":"X","type":"T"}]. An empty map
                // gives an empty string.
                String local_device = "";
                if (localDeviceCanAdd.size() != 0) {
                    local_device = "[";
                    for (String key : localDeviceCanAdd.keySet()) {
                        local_device = local_device +  "{\\\\\\\"sn\\\\\\\":\\\\\\\"" + key + "\\\\\\\",\\\\\\\"type\\\\\\\":\\\\\\\"" + localDeviceCanAdd.get(key) + "\\\\\\\"},";
                    }
                    // Drops the trailing comma left by the loop.
                    local_device=local_device.substring(0,local_device.length()-1);
                    local_device=local_device+"]";
                }
                String app_name = MResource.getStringValueByName(McldActivityWebHybrid.this, "CFBundleDisplayName");
                // Display names that start with the fixed prefix are collapsed to that prefix,
                // ignoring case.
                if (app_name.toLowerCase().startsWith("vendorapp")) {
                    app_name = "vendorapp";
                }
                MLog.e("LocalDevice","LocalDevice-->"+local_device);

                // Every value, numbers included, is sent as a string. "devices_dic" is always
                // empty and "new_add_device_web" is always "1".
                String g_json_string = "{\"language\":\"" + language
                        + "\",\"device_type\":\"" + device_type_imag
                        + "\",\"device_id\":\"" + deviceSn
                        + "\",\"device_password\":\"" + devicePass
                        + "\",\"wifi_ssid\":\"" + phoneWifiName_temp
                        + "\",\"wifi_password\":\"" + mWifiPassword_temp
                        + "\",\"wfc\":\"" + intWfc
                        + "\",\"qrc\":\"" + intQrc
                        + "\",\"app_version\":\"" + mApp.mVersionName
                        + "\",\"snc\":\"" + intSnc
                        + "\",\"new_add_device_web\":\"" + 1
                        + "\",\"sncf\":\"" + intSncf
                        + "\",\"sncv\":\"" + intSncv + "\""
                        + ",\"wfcnr\":\"" + intWfcnr
                        + "\",\"devices_dic\":\"" + ""
                        + "\",\"username\":\"" + SharedPrefsUtils.getParam(mApp, "user")
                        + "\",\"password\":\"" + pwd
                        + "\",\"srv\":\"" + mSrv
                        + "\",\"share_key\":\"" + mShareKey
                        + "\",\"sid\":\"" + mSid
                        + "\",\"app_name\":\"" + app_name
                        + "\",\"loadweb\":\"" + mLoadweb
                        + "\",\"wifi_config_mode\":\"" + intWifiConfigMode
                        + "\",\"config_wifi_process\":\"" + intWifiProcess
                        + "\",\"local_device\":\"" + local_device
                        + "\"}";

                MLog.i("web-map: "+ localDeviceCanAdd.size());
                MLog.i("g_json_string length: "+ g_json_string.length());
                mWebView.loadUrl("javascript:" + msg.obj + "('"
                        + g_json_string + "')");

            } else if (msg.what == 1) {

                if (mStyleVimtag) {
                    pwd = (String) SharedPrefsUtils.getParam(mApp, "pass_mall");
                } else {
                    pwd = (String) mApp.GetParam("pass");
                }
                mShareKey = mApp.mAgent.mShareKey;
                mSid = mApp.mAgent.mSid;

                mSrv = SharedPrefsUtils.getParam(McldActivityWebHybrid.this, "http_url") + "/ccm";
                String local_device = "";
                if (localDeviceCanAdd.size() != 0) {
                    local_device = "[";
                    for (String key : localDeviceCanAdd.keySet()) {
                        local_device = local_device +  "{\\\\\\\"sn\\\\\\\":\\\\\\\"" + key + "\\\\\\\",\\\\\\\"type\\\\\\\":\\\\\\\"" + localDeviceCanAdd.get(key) + "\\\\\\\"},";
                    }
                    local_device=local_device.substring(0,local_device.length()-1);
                    local_device=local_device+"]";
                }
                String app_name = MResource.getStringValueByName(McldActivityWebHybrid.this, "CFBundleDisplayName");
                if (app_name.toLowerCase().startsWith("vendorapp")) {
                    app_name = "vendorapp";
                }
                MLog.e("LocalDevice","LocalDevice-->"+local_device);
                // Same scan-area height as in onStart, sent as "qrcode_capture_height" so the page
                // can lay itself out under the camera.
                Point screenResolution = DisplayUtils.getScreenResolution(McldActivityWebHybrid.this);
                int topOffset = DisplayUtils.dp2px(McldActivityWebHybrid.this, 60);
                int qrcode_height = (int) (screenResolution.x * 0.6f);
                int bottomOffset = DisplayUtils.dp2px(McldActivityWebHybrid.this, 16);
                int height = topOffset + qrcode_height + bottomOffset;

                String g_json_string = "{\"srv\":\"" + mSrv
                        + "\",\"share_key\":\"" + mShareKey
                        + "\",\"sid\":\"" + mSid
                        + "\",\"app_name\":\"" + app_name
                        + "\",\"app_version\":\"" + mApp.mVersionName
                        + "\",\"qrcode_capture_height\":\"" + height
                        + "\",\"language\":\"" + language
                        + "\",\"has_nav\":\"" + haveNative
                        + "\",\"username\":\"" + SharedPrefsUtils.getParam(mApp, "user")
                        + "\",\"password\":\"" + pwd
                        + "\",\"local_device\":\"" + local_device
                        + "\"}";

                MLog.e((String) msg.obj, "g_json_string length: " + g_json_string.length());
                mWebView.loadUrl("javascript:" + msg.obj + "('"
                        + g_json_string + "')");
            }
        }
    };

    /**
     * Raw param of the last get_native_param request on the first add-device page. Later it
     * becomes a JSON fragment: "&a=1&b=2" turns into ","a":"1","b":"2, which completes "func":""
     * into "func":"","a":"1","b":"2" in mLoginHandler's reply.
     */
    String paramTemp;
    private Message msg;

    /**
     * Its methods run on a WebView thread, not the UI thread, so view changes are posted through
     * the handlers of the activity.
     */
    @SuppressLint("JavascriptInterface")
    private class JsInterface {

        private Context mContext;

        public JsInterface(Context context) {
            this.mContext = context;
        }

        /**
         * Dispatches on name. Each branch reads param in its own format, and several reply
         * asynchronously through the page function named in callback.
         */
        @SuppressLint("NewApi")
        @JavascriptInterface
        public void callNative(String name, String param, String callback) {
            MLog.i("-callNative-" + name + " : " + param + " : " + callback);

            // The feedback page's request is excluded and gets no parameter reply.
            if ("get_native_param".equals(name) && !"&loadweb=class_user_feedback".equals(param)) {
                getUrlJson(param, callback);
            } else if ("send_title".equals(name)) {
                Message message = setTitleHandler.obtainMessage();
                // For example, "&title=Add" shows "Add".
                message.obj = param.replace("&title=", "");
                setTitleHandler.sendMessage(message);
            } else if ("display_QR_code".equals(name)) {

                // Records the scan step and opens a new page with qr_code set to
                // "display_QR_code", which shows the camera frame there.
                if (AppLogCollect.needSaveAddDev
                        && AppLogCollect.getInstance().addDevInfo != null) {
                    AddDevOperation addDevOperation = new AddDevOperation();
                    addDevOperation.type = "qrcode";
                    addDevOperation.title = "scan qrcode";
                    addDevOperation.desc = "scan qrcode";
                    addDevOperation.time = System.currentTimeMillis() / 1000L;
                    AppLogCollect.getInstance().addDevInfo.actionListOperation
                            .add(addDevOperation);
                }

                startActivityObject(name, param, callback);
            } else if ("creat_new_page".equals(name)) {
                MLog.e("creat_new_page", "creat_new_page " + param);
                startActivityObject(name, param, callback);
            } else if ("add_device_forget_password_close".equals(name)) {
                finish();
            } else if ("get_device_sn_existed--".equals(name)) {
                getUrlJson(param, callback);
            } else if ("add_device_wifi_name".equals(name)) {
                getWifiName(param);
            } else if ("backAddDevicePage".equals(name)) {
                startActivityObject(name,
                        "&title="
                                + MResource.getStringValueByName(activity,
                                "mcs_add_device")
                                + "&htmlName=add_device_html/add_device_input_device_password.html&mode=push&leftButton=back&rightButton=close",
                        callback);
            } else if ("return_devices_list".equals(name)) {
                // Completes and uploads the add-device log the same way as the close button,
                // reporting to uploadLogHandler. It then leaves the flow without asking.
                if (AppLogCollect.needSaveAddDev
                        && AppLogCollect.getInstance().addDevInfo != null
                        && !isUploading) {
                    if (AppLogCollect.getInstance().addDevInfo.actionEnd == 0) {
                        AppLogCollect.getInstance().addDevInfo.actionEnd = System
                                .currentTimeMillis() / 1000L;
                        AppLogCollect.getInstance().addDevInfo.actionDuration = (AppLogCollect
                                .getInstance().addDevInfo.actionEnd - AppLogCollect
                                .getInstance().addDevInfo.actionStart);
                    } else {
                        AppLogCollect.getInstance().addDevInfo.actionDuration = (AppLogCollect
                                .getInstance().addDevInfo.actionEnd - AppLogCollect
                                .getInstance().addDevInfo.actionStart);
                    }
                    if (AppLogCollect.getInstance().addDevInfo.devServerEnd == 0) {
                        AppLogCollect.getInstance().addDevInfo.devServerEnd = System
                                .currentTimeMillis() / 1000L;
                        AppLogCollect.getInstance().addDevInfo.devRecvDuration = (AppLogCollect
                                .getInstance().addDevInfo.devServerEnd - AppLogCollect
                                .getInstance().addDevInfo.devRouterTime);
                    } else {
                        AppLogCollect.getInstance().addDevInfo.devRecvDuration = (AppLogCollect
                                .getInstance().addDevInfo.devServerEnd - AppLogCollect
                                .getInstance().addDevInfo.devRouterTime);
                    }
                    AppLogCollect.getInstance().addDevInfo.devRecvTime = AppLogCollect
                            .getInstance().addDevInfo.devServerEnd;

                    if (SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log")
                            .toString().contains("log_app_add_dev")
                            || SharedPrefsUtils
                            .getParam(getApplicationContext(),
                                    "getserver_f_log")
                            .toString().contains("all")) {
                        mcld_ctx_log_set ctx = new mcld_ctx_log_set();
                        ctx.group = "log.android."
                                + SharedPrefsUtils.getParam(
                                getApplicationContext(), "user")
                                .toString();
                        ctx.handler = uploadLogHandler;
                        ctx.datas = mApp.getLogString("add_device_log");
                        mApp.mAgent.log_set(ctx);
                        isUploading = true;
                    }
                }

                finishAddDevicesOrDevList();
            } else if ("set_pass".equals(name)) {
                // Doubles backslashes, so a\b is stored as a\\b before it is passed to the next
                // page and into the JSON reply.
                devicePass = param.replace("\\", "\\\\");
            } else if ("wifiConnect".equals(name)) {
                // Posted to the main thread with a delay of 1000 ms; nothing starts if the page is
                // closing by then.
                mHandler.postDelayed(new Runnable() {
                    public void run() {

                        if (!isFinishing()) {
                            initFunction();
                        }
                    }
                }, 1000);
            } else if ("wifiConnectStop".equals(name)) {
                mApp.mAgent.mMEncrypt.mwfc_destroy();
                MLog.e("mwfc_destroy:" + mMwfcCreateId);
                mMwfcCreateId = 0;
                stop_voice();
            } else if ("normalWifiConfig".equals(name)) {
                stop_voice();
            } else if ("soundSetup".equals(name)) {
                play_voice();
            } else if ("soundStop".equals(name)) {
                stop_voice();
            } else if ("playStartSound".equals(name)) {
                // A throwaway player is made when none exists so that release has a target. The
                // start clip then replaces the beep player, so later scan beeps play this clip and
                // initBeepSound keeps it.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(McldActivityWebHybrid.this,
                        MResource.getRawIdByName(McldActivityWebHybrid.this, "startsound"));

                mediaPlayer.start();
            } else if ("leftBtn".equals(name)) {
                // Only "&statue=hide" or "&statue=show" act, compared without regard to case;
                // other values are ignored.
                int indexStatue = param.indexOf("&statue=");
                if (indexStatue != -1) {
                    String statue = param.substring(indexStatue + "&statue=".length());
                    if ("hide".equalsIgnoreCase(statue)) {
                        btnLeftHandler.sendMessage(btnLeftHandler.obtainMessage(0));
                    }
                    if ("show".equalsIgnoreCase(statue)) {
                        btnLeftHandler.sendMessage(btnLeftHandler.obtainMessage(1));
                    }
                }
            } else if ("refresh_prev_page".equals(name)) {
                // Stores the callback and the chosen value for later use; "wifi_name" wins when
                // both keys are present. A param that does not parse is ignored.
                callBack_Web = callback;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(param.replace("&refreshParam=", ""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    if (jsonObject.has("wifi_name")) {
                        wifiName = jsonObject.optString("wifi_name");
                    } else if (jsonObject.has("timezone")) {
                        timeZone = jsonObject.optString("timezone");
                    }
                }

            } else if ("switch_wifi".equals(name)) {
                // Opens the system network picker and sets the static flag that makes onRestart
                // call page_restart().
                Intent intent = new Intent();
                intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
                startActivity(intent);
                isChangeWifi = true;
            } else if ("get_log".equals(name)) {
                MLog.e("GET_LOG", "param-->" + param);
                if (AppLogCollect.needSaveAddDev && AppLogCollect.getInstance().addDevInfo != null) {
                    analyseLogInfo(param);
                }
            } else if ("get_sharekey".equals(name)) {
                // Resets the one-time retry before signing in. mLoginHandler sends the reply to
                // this callback.
                resetWebNidParamFunction = callback;
                mLoginRetried = false;
                autoLoging();
            } else if ("send_email".equals(name)) {
                String email_addr = "";

                // Uses the address after "&jsParam=". If it is empty, a fallback address is chosen
                // by the style flags of the base class.
                if (!TextUtils.isEmpty(param)) {
                    email_addr = param.replace("&jsParam=", "");
                }
                if (TextUtils.isEmpty(email_addr)) {
                    email_addr = "support@brandone.example";
                    if (mStyleVimtag) {
                        email_addr = "support@camvendor.example";
                    } else if (mStyleEbit) {
                        email_addr = "support@brandtwo.example";
                    } else if (mStyleVsmaHome) {
                        email_addr = "support@brandthree.example";
                    }
                }
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("plain/text");
                String[] emailReciver = new String[]{email_addr};
                email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
                startActivity(Intent.createChooser(email, ""));
            } else if ("choosen_wifi".equalsIgnoreCase(name)) {
                // Without a callback, the page closes with no result set. Otherwise the parent's
                // onActivityResult case 1 calls the callback with the text after "&jsParam=".
                if (!TextUtils.isEmpty(callback)) {
                    Intent intent = new Intent();
                    intent.putExtra("callback", callback);
                    String result = "";
                    if (param.indexOf("&jsParam=") != -1) {
                        result = param.substring(param.indexOf("&jsParam=") + "&jsParam=".length());
                    }
                    intent.putExtra("param", result);
                    setResult(1, intent);
                }
                finish();
            } else if ("get_connected_wifi".equalsIgnoreCase(name)) {
                // Replies asynchronously with the current connection info through
                // nativeBackHandler.
                nativeBackParam = WifiUtils.getConnectedWifiInfo(McldActivityWebHybrid.this);
                Message message = new Message();
                message.what = 0;
                message.obj = callback;
                nativeBackHandler.sendMessage(message);
            } else if ("connect_wifi".equalsIgnoreCase(name)) {
                // A param that does not parse keeps type "0" and empty value and password; a
                // parsed object with missing keys gives empty strings.
                String type = "0";
                String value = "";
                String password = "";
                try {
                    JSONObject object = new JSONObject(param);
                    type = object.optString("type");
                    value = object.optString("value");
                    password = object.optString("password");

                } catch (Exception e) {
                    MLog.e(TAG, e.getMessage());
                }
                WifiUtils.ConnectWifi(McldActivityWebHybrid.this, type, value, password);
            } else if ("get_wifi_list".equalsIgnoreCase(name)) {
                // Replies with the Wi-Fi list through nativeBackHandler, like get_connected_wifi.
                nativeBackParam = WifiUtils.getWifiList(McldActivityWebHybrid.this);
                Message message = new Message();
                message.what = 0;
                message.obj = callback;
                nativeBackHandler.sendMessage(message);
            }
        }

        /**
         * Opens the next page of the flow and passes on the serial, the passwords, the device
         * type, jsParam and the service URL. value becomes the qr_code extra. A known device
         * password switches isEmptyPass to false for this and every later page.
         */
        public void startActivityObject(String value, String param,
                                        String callback) {
            if (!TextUtils.isEmpty(devicePass)) {
                isEmptyPass = false;
            }
            if (mWifiPassword == null) {
                mWifiPassword = "";
            }
            MLog.i("old_password: " + param + " : " + (TextUtils.isEmpty(devicePass) ? "empty" : "set"));
            startActivityForResult(new Intent(McldActivityWebHybrid.this,
                            McldActivityWebHybrid.class)
                            .putExtra("html_url", param)
                            .putExtra("qr_code", value)
                            .putExtra("device_type_imag",
                                    device_type_imag)
                            .putExtra("mSrv", mSrv)
                            .putExtra("jsParam", jsParam)
                            .putExtra("isEmptyPass", isEmptyPass)
                            .putExtra("paramData", deviceSn)
                            .putExtra("devicePass", devicePass)
                            .putExtra("wifiName", wifiName)
                            .putExtra("www_version", www_version)
                            .putExtra("mWifiPassword", mWifiPassword)
                    ,
                    REQUEST_GET_SELECT_RESULT);
        }

        /**
         * For example, "&wifi=Home" stores Home.
         */
        public void getWifiName(String string) {
            wifiName = string.substring(string.indexOf("&wifi=") + 6);
        }

        @JavascriptInterface
        public void errorLog(String errorReason, String errorUrl, String errorCol) {
            MLog.i("errorLog : ", errorReason + " : " + errorUrl + " : " + errorCol);
        }


        /**
         * On the first add-device page it keeps param for the later sign-in reply and queues the
         * what 1 reply; on other pages it queues what 3. mHandler then runs on the main thread.
         */
        @SuppressLint("NewApi")
        @JavascriptInterface
        public void getUrlJson(String param, String callback) {
            MLog.i("getUrlJson", param);
            if (isAddDevice) {
                paramTemp = param;

                Message message = new Message();
                message.what = 1;
                message.obj = callback;
                mHandler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 3;
                message.obj = callback;
                mHandler.sendMessage(message);
            }
        }

        /**
         * Tells the page whether the automatic-test developer option is on.
         */
        @JavascriptInterface
        public boolean getTest() {
            return SharedPrefsUtils
                    .getParam(mApp, "develop_option_autotest") == Mboolean.yes;
        }
    }

    /**
     * Ends the add-device log cycle whatever the upload result: logging stops, the info is dropped
     * and isUploading is released. It is used by return_devices_list.
     */
    public Handler uploadLogHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;

            if (ret.result == null || "".equals(ret.result)) {

                MLog.e("DATA",
                        "McldActivityWebHybrid.java--ADDDEV LOG DATA UPLOAD RESULT_SUCCESS");
            }
            AppLogCollect.needSaveAddDev = false;
            AppLogCollect.getInstance().addDevInfo = null;
            isUploading = false;
        }

        ;
    };
    /**
     * Same handling as uploadLogHandler, for uploads started by the close button.
     */
    public Handler uploadLogHandler1 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;

            if (ret.result == null || "".equals(ret.result)) {

                MLog.e("DATA",
                        "McldActivityWebHybrid.java--ADDDEV LOG DATA UPLOAD RESULT_SUCCESS");
            }
            AppLogCollect.needSaveAddDev = false;
            AppLogCollect.getInstance().addDevInfo = null;
            isUploading = false;
        }

        ;
    };

    /**
     * Merges a "&key=value" log string from the page into the current AddDevInfo. The caller
     * checks that it exists. Timings are parsed with Long.parseLong.
     */
    public void analyseLogInfo(String param) {

        String wifiName = "";
        String wifiPass = "";
        int index_ssid = param.indexOf("&wifi-ssid=");
        int index_wifiex = param.indexOf("&wifi-ex=");
        int index_action = param.indexOf("&action-list-type=");
        boolean splitted_in_wifi_name = false;
        boolean splitted_in_wifi_pass = false;

        // values containing '&' or '=' would break the key/value split, so mask them first
        if (index_ssid != -1 && index_wifiex != -1 && index_action != -1) {
            // For example, "&wifi-ssid=a&b&wifi-ex=p&action-list-type=t" gives the name a&b, which
            // is replaced by MASKED so the split cannot break it. The real name is put back when
            // the wifi-ssid key is read.
            wifiName = param.substring(index_ssid + "&wifi-ssid=".length(), index_wifiex);
            wifiPass = param.substring(index_wifiex + "&wifi-ex=".length(), index_action);
            if (wifiName.contains("&") || wifiName.contains("=")) {
                param = param.substring(0, index_ssid + "&wifi-ssid=".length()) + "MASKED"
                        + param.substring(index_wifiex);
                // Keeps the two marker positions valid after the name's length changes. For a&b
                // the shift is 6 − 3 = 3, needed for the password masking that follows.
                int shift = "MASKED".length() - wifiName.length();
                index_wifiex += shift;
                index_action += shift;
                splitted_in_wifi_name = true;
            }
            if (wifiPass.contains("&") || wifiPass.contains("=")) {
                param = param.substring(0, index_wifiex + "&wifi-ex=".length()) + "MASKED"
                        + param.substring(index_action);
                splitted_in_wifi_pass = true;
            }
        }

        // The leading '&' yields an empty first piece, which is skipped. Each other piece is split
        // at its first '=', so values may contain further '=' signs.
        String[] logInfoArray = param.split("&");
        String key = "";
        String value = "";
        AddDevOperation simpleOpera = null;
        for (int i = 0; i < logInfoArray.length; i++) {
            if (!logInfoArray[i].equals("")) {
                key = logInfoArray[i].toString().substring(0, logInfoArray[i].indexOf("="));
                value = logInfoArray[i].toString().substring(logInfoArray[i].indexOf("=") + 1);
                MLog.e("LOG", "KEY-->" + key + ";VALUE-->" + value);
                if ("result".equals(key)) {
                    AppLogCollect.getInstance().addDevInfo.result = value;
                    MLog.e("LOG_INFO",
                            "AppLogCollect.getInstance().addDevInfo.result"
                                    + AppLogCollect.getInstance().addDevInfo.result);
                } else if ("dev_id".equals(key)) {
                    AppLogCollect.getInstance().addDevInfo.devId = value;

                    MLog.e("LOG_INFO",
                            "AppLogCollect.getInstance().addDevInfo.devId"
                                    + AppLogCollect.getInstance().addDevInfo.devId);
                } else if ("dev_id_way".equals(key)) {
                    AppLogCollect.getInstance().addDevInfo.devIdWay = value;

                    MLog.e("LOG_INFO",
                            "AppLogCollect.getInstance().addDevInfo.devIdWay"
                                    + AppLogCollect.getInstance().addDevInfo.devIdWay);
                } else if ("dev_type".equals(key)) {
                    AppLogCollect.getInstance().addDevInfo.devType = value;

                    MLog.e("LOG_INFO",
                            "AppLogCollect.getInstance().addDevInfo.devType"
                                    + AppLogCollect.getInstance().addDevInfo.devType);
                } else if ("start_stat".equals(key)) {
                    AppLogCollect.getInstance().addDevInfo.startStat = value;

                    MLog.e("LOG_INFO",
                            "AppLogCollect.getInstance().addDevInfo.startStat"
                                    + AppLogCollect.getInstance().addDevInfo.startStat);
                } else if (key.startsWith("action")) {
                    // action-end sets the end time and the duration from actionStart. All
                    // action-list-* keys fill one operation, so a repeated key keeps its last
                    // value.
                    if ("action-end".equals(key)) {
                        AppLogCollect.getInstance().addDevInfo.actionEnd = Long
                                .parseLong(value);
                        AppLogCollect.getInstance().addDevInfo.actionDuration = (AppLogCollect
                                .getInstance().addDevInfo.actionEnd - AppLogCollect
                                .getInstance().addDevInfo.actionStart);

                        MLog.e("LOG_INFO",
                                "AppLogCollect.getInstance().addDevInfo.actionDuration"
                                        + AppLogCollect
                                        .getInstance().addDevInfo.actionDuration);
                    } else if (key.startsWith("action-list")) {
                        if (simpleOpera == null) {
                            simpleOpera = new AddDevOperation();
                        }
                        if ("action-list-type".equals(key)) {
                            simpleOpera.type = value;
                        } else if ("action-list-title".equals(key)) {
                            simpleOpera.title = value;
                        } else if ("action-list-desc".equals(key)) {
                            simpleOpera.desc = value;
                        } else if ("action-list-time".equals(key)) {
                            simpleOpera.time = Long.parseLong(value);
                        }
                    }
                } else if (key.startsWith("wifi")) {
                    // capt and send values are added once to a ';'-separated list. The check is a
                    // substring test, so "qr" is not added to a list that already holds "qrc".
                    if ("wifi-capt".equals(key)) {
                        if ("".equals(AppLogCollect.getInstance().addDevInfo.wifiCapt)) {
                            AppLogCollect.getInstance().addDevInfo.wifiCapt = value;
                        } else if (!AppLogCollect.getInstance().addDevInfo.wifiCapt
                                .contains(value)) {
                            AppLogCollect.getInstance().addDevInfo.wifiCapt = AppLogCollect
                                    .getInstance().addDevInfo.wifiCapt + ";" + value;
                        }
                        MLog.e("LOG_INFO",
                                "AppLogCollect.getInstance().addDevInfo.wifiCapt"
                                        + AppLogCollect.getInstance().addDevInfo.wifiCapt);
                    } else if ("wifi-send".equals(key)) {
                        if ("".equals(AppLogCollect.getInstance().addDevInfo.wifiSend)) {
                            AppLogCollect.getInstance().addDevInfo.wifiSend = value;
                        } else if (!AppLogCollect.getInstance().addDevInfo.wifiSend
                                .contains(value)) {
                            AppLogCollect.getInstance().addDevInfo.wifiSend = AppLogCollect
                                    .getInstance().addDevInfo.wifiSend + ";" + value;
                        }
                        MLog.e("LOG_INFO",
                                "AppLogCollect.getInstance().addDevInfo.wifiSend"
                                        + AppLogCollect.getInstance().addDevInfo.wifiSend);
                    } else if ("wifi-ssid".equals(key)) {
                        if (splitted_in_wifi_name) {
                            value = wifiName;
                        }
                        AppLogCollect.getInstance().addDevInfo.wifiSsid = value;

                        MLog.e("LOG_INFO",
                                "AppLogCollect.getInstance().addDevInfo.wifiSsid"
                                        + AppLogCollect.getInstance().addDevInfo.wifiSsid);
                    } else if ("wifi-ex".equals(key)) {
                        if (splitted_in_wifi_pass) {
                            value = wifiPass;
                        }
                        AppLogCollect.getInstance().addDevInfo.wifiEx = value;

                        MLog.e("LOG_INFO",
                                "AppLogCollect.getInstance().addDevInfo.wifiEx"
                                        + AppLogCollect.getInstance().addDevInfo.wifiEx);
                    }
                } else if (key.startsWith("dev")) {
                    if ("dev-start".equals(key)) {
                        AppLogCollect.getInstance().addDevInfo.devStart = Long
                                .parseLong(value);

                        MLog.e("LOG_INFO",
                                "AppLogCollect.getInstance().addDevInfo.devStart"
                                        + AppLogCollect.getInstance().addDevInfo.devStart);
                    } else if (key.startsWith("dev-recv")) {
                        if ("dev-recv-time".equals(key)) {
                            AppLogCollect.getInstance().addDevInfo.devRecvTime = Long
                                    .parseLong(value);

                            MLog.e("LOG_INFO",
                                    "AppLogCollect.getInstance().addDevInfo.devRecvTime"
                                            + AppLogCollect.getInstance().addDevInfo.devRecvTime);
                        } else if ("dev-recv-way".equals(key)) {
                            if ("".equals(AppLogCollect.getInstance().addDevInfo.devRecvWay)) {
                                AppLogCollect.getInstance().addDevInfo.devRecvWay = value;
                            } else if (!AppLogCollect.getInstance().addDevInfo.devRecvWay
                                    .contains(value)) {
                                AppLogCollect.getInstance().addDevInfo.devRecvWay = AppLogCollect
                                        .getInstance().addDevInfo.devRecvWay + ";" + value;
                            }

                            MLog.e("LOG_INFO",
                                    "AppLogCollect.getInstance().addDevInfo.devRecvWay"
                                            + AppLogCollect.getInstance().addDevInfo.devRecvWay);
                        } else if ("dev-recv-duration".equals(key)) {
                        }
                    } else if (key.startsWith("dev-router")) {
                        if ("dev-router-time".equals(key)) {
                            AppLogCollect.getInstance().addDevInfo.devRouterTime = Long
                                    .parseLong(value);

                            MLog.e("LOG_INFO",
                                    "AppLogCollect.getInstance().addDevInfo.devRouterTime"
                                            + AppLogCollect.getInstance().addDevInfo.devRouterTime);
                        } else if ("dev-router-end".equals(key)) {
                            // The router duration is end minus devRouterTime, so dev-router-time
                            // has to arrive first: 100 then 130 gives 30. The server pair below
                            // works the same way.
                            AppLogCollect.getInstance().addDevInfo.devRouterEnd = Long
                                    .parseLong(value);
                            AppLogCollect.getInstance().addDevInfo.devRouterDuration = Long
                                    .parseLong(value)
                                    - AppLogCollect.getInstance().addDevInfo.devRouterTime;

                            MLog.e("LOG_INFO",
                                    "AppLogCollect.getInstance().addDevInfo.devRouterDuration"
                                            + AppLogCollect
                                            .getInstance().addDevInfo.devRouterDuration);
                        }
                    } else if (key.startsWith("dev-server")) {
                        if ("dev-server-time".equals(key)) {
                            AppLogCollect.getInstance().addDevInfo.devServerTime = Long
                                    .parseLong(value);

                            MLog.e("LOG_INFO",
                                    "AppLogCollect.getInstance().addDevInfo.devServerTime"
                                            + AppLogCollect.getInstance().addDevInfo.devServerTime);
                        } else if ("dev-server-end".equals(key)) {
                            AppLogCollect.getInstance().addDevInfo.devServerEnd = Long
                                    .parseLong(value);
                            AppLogCollect.getInstance().addDevInfo.devServerDuration = Long
                                    .parseLong(value)
                                    - AppLogCollect.getInstance().addDevInfo.devServerTime;

                            MLog.e("LOG_INFO",
                                    "AppLogCollect.getInstance().addDevInfo.devServerDuration"
                                            + AppLogCollect
                                            .getInstance().addDevInfo.devServerDuration);
                        }
                    }
                }
            }
        }

        // At most one operation is appended per call.
        if (simpleOpera != null) {
            AppLogCollect.getInstance().addDevInfo.actionListOperation
                    .add(simpleOpera);
        }
    }

    /**
     * Starts a login log for this automatic sign-in and signs in with the stored user, password
     * and "encrypted" flag; the reply goes to mLoginHandler.
     */
    public void autoLoging() {
        AppLogCollect.needSaveLogin = true;
        AppLogCollect.getInstance().setContext(
                getApplicationContext(),
                (String) SharedPrefsUtils.getParam(getApplicationContext(),
                        "user"),
                (String) SharedPrefsUtils.getParam(getApplicationContext(),
                        "lid"),
                (String) SharedPrefsUtils.getParam(getApplicationContext(),
                        "web_version"));

        AppLogCollect.getInstance().loginInfo = new LoginInfo();
        AppLogCollect.getInstance().loginInfo.src = "McldActivityWebHybrid.java";
        AppLogCollect.getInstance().loginInfo.dst = "McldActivityWebHybrid.java";
        AppLogCollect.getInstance().loginInfo.type = "auto";

        mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
        ctx.user = (String) SharedPrefsUtils.getParam(activity, "user");
        ctx.passwd = (String) SharedPrefsUtils.getParam(activity,
                "pass");
        MLog.e("ctx.passwd", "ctx.passwd is " + (TextUtils.isEmpty(ctx.passwd) ? "empty" : "set"));

        MLog.e("ctx.passwd", "ctx.passwd is " + (TextUtils.isEmpty(ctx.passwd) ? "empty" : "set"));

        ctx.is_encrypted = (int) SharedPrefsUtils.getParam(activity,
                "encrypted");
        ctx.handler = mLoginHandler;
        MLog.e("webLogin--->");
        mApp.mAgent.sign_in(ctx);
    }

    /**
     * Allows a single retry per get_sharekey request; that request resets it.
     */
    private volatile boolean mLoginRetried = false;

    /**
     * Uploads the login log when "getserver_f_log" asks for it. It retries once on the three
     * session errors and returns before replying, so only the last response answers the page. A
     * null result refreshes the session values; otherwise the earlier values are sent.
     */
    Handler mLoginHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;

            if (AppLogCollect.needSaveLogin
                    && AppLogCollect.getInstance().loginInfo != null) {
                AppLogCollect.getInstance().loginInfo.setResult(ret.result);
                AppLogCollect.getInstance().loginInfo.beginReq = ret.start_time;
                AppLogCollect.getInstance().loginInfo.finishReq = ret.end_time;
                AppLogCollect.getInstance().loginInfo.area = AgentUtils.sc_area;
                if (SharedPrefsUtils
                        .getParam(getApplicationContext(), "getserver_f_log")
                        .toString().contains("log_login")
                        || SharedPrefsUtils
                        .getParam(getApplicationContext(), "getserver_f_log")
                        .toString().contains("all")) {
                    mcld_ctx_log_set ctx = new mcld_ctx_log_set();
                    ctx.group = "log.android."
                            + SharedPrefsUtils.getParam(
                            getApplicationContext(), "user").toString();
                    ctx.handler = mUploadLogHandler;
                    ctx.datas = mApp.getLogString("login_log");

                    mApp.mAgent.log_set(ctx);
                }
            }

            if (ret.result != null) {
                // an expired session triggers one more sign-in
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
                mShareKey = mApp.mAgent.mShareKey;
                mSid = mApp.mAgent.mSid;
                mSrv = SharedPrefsUtils.getParam(McldActivityWebHybrid.this, "http_url") + "/ccm";
            }
            // Same conversion as in mHandler. Its output contains no '&' or '=', so running it
            // again changes nothing.
            if (!TextUtils.isEmpty(paramTemp)) {
                paramTemp = paramTemp.replace("&", "\",\"");
                paramTemp = paramTemp.replace("=", "\":\"");
            }

            // Sent in all cases, after success or failure, so the page always gets an answer once
            // no retry is pending.
            String g_json_string = "{\"srv\":\"" + mSrv
                    + "\",\"share_key\":\"" + mShareKey
                    + "\",\"sid\":\"" + mSid
                    + "\",\"func\":\"" + paramTemp
                    + "\"}";

            MLog.e("get_native_param_back", g_json_string);
            mWebView.loadUrl("javascript:" + resetWebNidParamFunction + "('"
                    + g_json_string + "')");
        }
    };

    /**
     * Ends the login log cycle whatever the upload result, so backEvent stops recording clicks.
     */
    public Handler mUploadLogHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;

            if (ret.result == null || "".equals(ret.result)) {

                MLog.e("LOGUPLOAD", "LOGIN LOG DATA UPLOAD RESULT_SUCCESS");
            }

            AppLogCollect.needSaveLogin = false;
            AppLogCollect.getInstance().loginInfo = null;
        }

        ;
    };

    // header of the multicast probe used to discover local devices
    private String getMsg() {
        // Every field is 0 except "size". If building fails, null is returned and sent as the
        // probe payload.
        JSONObject mJsonObj = new JSONObject();
        String s;
        try {
            mJsonObj.put("version", 0);
            mJsonObj.put("flag", 0);
            mJsonObj.put("age", 0);
            mJsonObj.put("size", 112);
            mJsonObj.put("check_sum", 0);
            mJsonObj.put("flag_ex", 0);
            mJsonObj.put("from", 0);
            mJsonObj.put("to", 0);
            mJsonObj.put("from_handle", 0);
            mJsonObj.put("to_handle", 0);
            mJsonObj.put("data_base_addr", 0);
            mJsonObj.put("type_magic", 0);
            s = mJsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }


    /**
     * Builds the credential audio as 16 kHz mono 16-bit PCM from getPCMData. A JSONException skips
     * setDataSource, but prepare is still called; isReady is set only when prepare succeeds.
     */
    private void soundAddWifi() {
        mAudioPlayer = new AudioPlayer(playHandler);

        AudioParam audioParam = getAudioParam();
        mAudioPlayer.setAudioParam(audioParam);
        try {
            mAudioPlayer.setDataSource(getPCMData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mAudioPlayer.prepare()) {
            isReady = true;
        }
    }

    public AudioParam getAudioParam() {
        AudioParam audioParam = new AudioParam();
        audioParam.mFrequency = 16000;
        audioParam.mChannel = AudioFormat.CHANNEL_OUT_MONO;
        audioParam.mSampBit = AudioFormat.ENCODING_PCM_16BIT;
        return audioParam;
    }

    private AudioPlayer mAudioPlayer;

    /**
     * Encodes the serial, SSID, Wi-Fi password and the last two letters of the language as sound
     * with mfsk_create. mApp's frequencies and mode, set in displayHtml, choose the encoder
     * parameters.
     */
    public byte[] getPCMData() throws JSONException {

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        language = language.substring(language.length() - 2);

        if (mWifiPassword == null) {
            mWifiPassword = "";
        }

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sn", deviceSn);
        jsonObject.put("s", phoneWifiName);
        jsonObject.put("p", mWifiPassword);
        jsonObject.put("l", language);

        String json = jsonObject.toString();

        // compact form: each field is tagged and prefixed by its byte length
        if (mApp.mTransMode == 2) {
            // Each tag letter is followed by a char holding the field's byte length. For example,
            // SSID "Home", an empty password and "en" give "s" + (char)4 + "Home" + "l" + (char)2
            // + "en"; an empty password drops the p field.
            char s_lenth = (char) phoneWifiName.getBytes().length;
            char p_lenth = (char) mWifiPassword.getBytes().length;
            char l_lenth = (char) language.getBytes().length;
            if (mWifiPassword.length() == 0) {
                json = "s" + s_lenth + phoneWifiName + "l" + l_lenth + language;
            } else {
                json = "s" + s_lenth + phoneWifiName + "p" + p_lenth + mWifiPassword + "l" + l_lenth + language;
            }
        }

        String mVoids = "{}";
        final int frame_len = 1024;

        // "{}" is passed when both frequencies are 0. For example, 4500 and 3000 in mode 1 give
        // {freqhigh:4500,frame_len:1024,freqlow:3000,trans_mode:1}.
        if (mApp.mVoiceHighFreq != 0 || mApp.mVoiceLowFreq != 0) {
            mVoids = "{freqhigh:" + mApp.mVoiceHighFreq + ",frame_len:" + frame_len
                    + ",freqlow:" + mApp.mVoiceLowFreq
                    + (mApp.mTransMode == 2 ? ",trans_mode:2"
                    : mApp.mTransMode == 1 ? ",trans_mode:1" : "")
                    + "}";
        }

        MLog.e("add_Dev_wifiCfg--json", "length " + json.length());
        MLog.e("add_Dev_wifiCfg--mVoids", mVoids);

        byte[] byteArray = new byte[1024 * 512];
        // The encoder writes into a 512 KiB buffer and returns the byte count; a negative count
        // makes this method return null.
        int AUDIO_SIZE = mApp.mAgent.mMEncrypt.mfsk_create(mVoids, json, byteArray);

        if (AUDIO_SIZE >= 0) {
            int validLen = AUDIO_SIZE;

            // zero-filled tail after the encoded data
            byte[] pcmBytes = new byte[validLen + 51200];
            // The zero tail of 51200 bytes adds 1.6 s of silence at 16000 samples/s × 2 bytes, so
            // each loop in play_voice pauses before repeating.
            for (int i = 0; i < AUDIO_SIZE; i++) {
                pcmBytes[i] = byteArray[i];
            }
            return pcmBytes;
        }

        return null;
    }

    /**
     * Writes bytes to outputFile and returns the File even when writing failed, since it is
     * created before the stream opens; write errors are only printed.
     */
    public File createSoundWithBytes(byte[] bytes, String outputFile) {

        BufferedOutputStream outStream = null;
        File file = null;
        try {
            file = new File(outputFile);
            outStream = new BufferedOutputStream(new FileOutputStream(file));
            outStream.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Returns early only when playback is already on and the activity is finishing. The player is
     * built on demand, and a loop thread starts only when the player is stopped, so repeated calls
     * do not stack threads.
     */
    public void play_voice() {
        if (voice_isplay && isFinishing()) {
            return;
        }

        if (mAudioPlayer == null) {
            soundAddWifi();
        }

        if (mAudioPlayer.isStop) {
            voice_isplay = true;
            // The thread keeps its own reference, so onDestroy setting mAudioPlayer to null does
            // not affect the running loop.
            final AudioPlayer player = mAudioPlayer;
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // keep the music stream between half and 80% of its maximum
                    if (audioManager != null) {
                        // With a maximum of 15, a volume below 7 (15/2) is raised to 7 and one
                        // above 12 (15 × 8/10) is lowered to 12.
                        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < maxVolume / 2) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2,
                                    AudioManager.FLAG_PLAY_SOUND);
                        } else if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > maxVolume * 8 / 10) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * 8 / 10,
                                    AudioManager.FLAG_PLAY_SOUND);
                        }
                    }

                    // Replays the clip until stop_voice clears the flag or the activity finishes.
                    while (voice_isplay && !isFinishing()) {
                        player.play();
                    }
                }
            }.start();
        }
    }

    /**
     * Clears the flag first so the loop exits after the current play, then stops the track.
     */
    public void stop_voice() {
        voice_isplay = false;
        if (mAudioPlayer != null) {
            mAudioPlayer.stopAudioTrack();
        }
    }

    /**
     * Builds jsonParams for mwfc_create from the developer options for speed and magic counts, the
     * gateway IP and the Wi-Fi credentials. With wfcv 2 it sends the compact tagged content at
     * speed 100000; otherwise it sends a JSON-like text with the raw values.
     */
    public void wifiParamReady() {

        int speed = (int) SharedPrefsUtils.getParam(mApp,
                "develop_option_wifi_config_speed");

        int magic_loop_segs = (int) SharedPrefsUtils.getParam(mApp,
                "develop_option_magic_loop_segs");

        int start_magic_counts = (int) SharedPrefsUtils.getParam(mApp,
                "develop_option_start_magic_counts");

        if (mWifiPassword == null) {
            mWifiPassword = "";
        }

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        language = language.substring(language.length() - 2);

        char s_lenth = (char) phoneWifiName.getBytes().length;
        char p_lenth = (char) mWifiPassword.getBytes().length;
        char l_lenth = (char) language.getBytes().length;

        String json = "";

        if (mWifiPassword.length() == 0) {
            // Same tagged layout as the mode 2 sound content in getPCMData: an empty password
            // drops the p field.
            json = "s" + s_lenth + phoneWifiName + "l" + l_lenth + language;
        } else {
            json = "s" + s_lenth + phoneWifiName + "p" + p_lenth + mWifiPassword + "l" + l_lenth + language;
        }

        if (mApp.mWfcv == 2) {
            speed = 100000;

            // Backslashes are escaped before quotes, so the added escape backslashes are not
            // doubled: a"b becomes a\"b.
            jsonParams = "{content:\"" + json.replace("\\", "\\\\").replace("\"", "\\\"") + "\",dst:\"" + gatewayIpS
                    + "\",speed:" + speed + ",wfcv:2,magic_loop_segs:"
                    + magic_loop_segs + ",start_magic_counts:"
                    + start_magic_counts + "}";
        } else {
            jsonParams = "{content:\"{s:\"" + phoneWifiName
                    + "\",sn:\"" + deviceSn + "\",l:\"" + language
                    + "\",p:\"" + mWifiPassword + "\"}\",dst:\""
                    + gatewayIpS + "\",speed:" + speed + ",magic_loop_segs:"
                    + magic_loop_segs + ",start_magic_counts:"
                    + start_magic_counts + "}";

        }

        MLog.e("add_Dev_wifiCfg--json", "length " + jsonParams.length());
    }

    /**
     * On the scanner page, light below 50 lux shows the torch button. Brighter light hides it only
     * while the torch is off, so a lit torch keeps its switch.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            lightLux = event.values[0];
            // offer the torch when the scanner is shown in low light
            if(isQrcodePage){
                if(lightLux < 50){
                    torchLayout.setVisibility(View.VISIBLE);
                } else {
                    if(!isLighting && torchLayout.getVisibility() == View.VISIBLE)
                        torchLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Maps serial to type for devices found by searchLocalDevice. Because it is static, devices
     * found by one instance also appear in the replies of later instances.
     */
    private static Map<String,String> localDeviceCanAdd = new HashMap<String,String>();

    /**
     * Compares the real display size with the usable size. Below API 17 the real metrics stay at
     * 0, so the differences are negative and the result is false.
     */
    public boolean hasSoftKeys(WindowManager windowManager){
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1){
            d.getRealMetrics(realDisplayMetrics);
        }

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;
        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }
}
