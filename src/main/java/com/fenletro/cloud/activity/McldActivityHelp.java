/*
 * Shows a bundled help page in a WebView for a device that could not connect, and sends the user
 * on to a Wi-Fi reconfiguration screen when the page asks for it. On creation it sends an
 * asynchronous smart-Wi-Fi capability query for the serial number taken from the Intent.
 * mHandlerSmartWifiAck stores the reply both in fields and in shared app state. The page talks
 * back through callNative: a parameter request is relayed to mHandler, which pushes a parameter
 * string into the page. A reconfigure action builds a JSON string from the phone's Wi-Fi state,
 * the stored reply and session values, maps the device model to an image type, and starts
 * McldActivityWebHybrid.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.mcld.mcld_ctx_wifi_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_wifi_get;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class McldActivityHelp extends McldActivity {
    private WebView helpWebView;

    private String[] lan = new String[]{"en", "zh", "tw", "ja", "ko", "de", "fr", "es", "pt", "it", "ar", "ru", "hu", "nl", "sk"};

    private String language; // 当前系统语言

    private String jsParam;

    private String mSrv;

    private Long mSid;

    private String mShareKey;

    /**
     * Raw strings from the smart-Wi-Fi reply, later sent as wfc, qrc and snc; they stay null until
     * the reply arrives.
     */
    private String mSmartWifiCfg;
    private String mSmartQr;
    private String mSmartVi;

    /**
     * Maps device model strings to type names; filled by initProductes and read by callNative.
     */
    private Map<String, String> productes = new HashMap<String, String>();

    private boolean isWifi;
    private String phoneWifiName;

    /**
     * Read from the Intent; when true, the disconnected-help page is never told to show the
     * open-Wi-Fi button.
     */
    private Boolean isLocalDevOperation;

    private String mSerialNumber = null;
    private int open_wifi_btn = 0;

    private Message msg = new Message();
    /**
     * Set by callNative from the page's request; mHandler only answers when it equals
     * disconnected_help.
     */
    private String mLoadweb = "";
    private String paramFeedback = "";

    /**
     * Receives the reply to the request sent by getIsDevCanUseWifi. A null result field counts as
     * success, and only then are the capability values copied; the toast is shown for every reply,
     * with text chosen by ErrorCode from the result.
     */
    Handler mHandlerSmartWifiAck = new McldActivity.AgentHandler() {
        public void handleMsg(Message msg) {
            dismissProgressDialog();
            mcld_ret_wifi_get ret_wifi_get = (mcld_ret_wifi_get) msg.obj;
            if (ret_wifi_get.result == null) {
                MLog.e("ret_wifi_get.result=" + ret_wifi_get.result);
                // Only the string "1" turns on the app-wide smart Wi-Fi flag; any other value,
                // including null, leaves it false.
                mApp.mSmartWifiCfg = "1".equals(ret_wifi_get.smart_wifi) ? true : false;
                mSmartWifiCfg = ret_wifi_get.smart_wifi;
                mSmartQr = ret_wifi_get.qrc;
                mSmartVi = ret_wifi_get.snc;
                //wifi设置测试选项
                if (SharedPrefsUtils.getParam(McldActivityHelp.this, "develop_option_wifivoice_cfg") != Mboolean.nomal
                        || SharedPrefsUtils.getParam(McldActivityHelp.this, "develop_option_wifiqrcode_cfg") != Mboolean.nomal
                        || SharedPrefsUtils.getParam(McldActivityHelp.this, "develop_option_wificommon_cfg") != Mboolean.nomal) {
                    // Once any of the three developer preferences is not Mboolean.nomal, all three
                    // values are overridden together, each becoming true only when its own
                    // preference is Mboolean.yes. Example: voice set to yes and the others left at
                    // nomal gives mSmartVi "true", mSmartQr "false" and an app flag of false. The
                    // field mSmartWifiCfg, sent later as wfc, keeps the device value.
                    mSmartVi = Boolean.toString(SharedPrefsUtils.getParam(McldActivityHelp.this, "develop_option_wifivoice_cfg") == Mboolean.yes);
                    mSmartQr = Boolean.toString(SharedPrefsUtils.getParam(McldActivityHelp.this, "develop_option_wifiqrcode_cfg") == Mboolean.yes);
                    mApp.mSmartWifiCfg = SharedPrefsUtils.getParam(McldActivityHelp.this, "develop_option_wificommon_cfg") == Mboolean.yes ? true : false;
                }
                // These values live on the shared application object, so getJsParam reads them
                // from there rather than from this activity.
                mApp.sncf = ret_wifi_get.sncf;
                mApp.sncv = ret_wifi_get.sncv;
                mApp.wfcnr = ret_wifi_get.wfcnr;
                mApp.mVoiceHighFreq = ret_wifi_get.mVoiceHighFreq;
                mApp.mVoiceLowFreq = ret_wifi_get.mVoiceLowFreq;
                mApp.mTransMode = ret_wifi_get.trans_mode;
            }
            showToast(ErrorCode.getErrorInfo(McldActivityHelp.this, ret_wifi_get.result));
        }
    };
    /**
     * Runs on the thread that created the activity, which is where the WebView must be driven. The
     * WebView calls callNative on its own JavaScript bridge thread, so callNative posts message 1
     * here instead of calling loadUrl itself.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MLog.e("MSG-->" + msg.what);
            switch (msg.what) {
                case 1:
                    if (mLoadweb.equals("disconnected_help")) {
                        MLog.e("ParamFeedback");
                        // open_wifi_btn is only ever raised to 1 in this class and never reset, so
                        // the flag stays on once it is set. The outcome depends on whether the
                        // capability reply has already updated mApp.mSmartWifiCfg when the page
                        // asks.
                        if (mApp.mSmartWifiCfg && !isLocalDevOperation) {
                            open_wifi_btn = 1;
                        }
                        // When the style resource flag reads "true", an extra app_name key is
                        // added. Example with language "en" and open_wifi_btn 1:
                        // {language:"en",loadweb:"disconnected_help",open_wifi_btn:"1"}.
                        if ("true".equals(MResource.getStringValueByName(McldActivityHelp.this, "mcs_style_bosma", "false"))) {
                            String app_name = "brand_app";
                            paramFeedback = "{language:\"" + language + "\",loadweb:\"" + mLoadweb + "\",open_wifi_btn:\"" + open_wifi_btn + "\",app_name:\"" + app_name + "\"}";
                        } else {
                            paramFeedback = "{language:\"" + language + "\",loadweb:\"" + mLoadweb + "\",open_wifi_btn:\"" + open_wifi_btn + "\"}";
                        }
                        // The string is wrapped in single quotes inside the JavaScript call, so
                        // index.get_native_param receives it as one string argument; its keys are
                        // unquoted, so it is not strict JSON.
                        helpWebView.loadUrl("javascript:index.get_native_param('" + paramFeedback + "')");
                    }
                    break;
                default:
                    break;

            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_help"));
        setActivityBackEvent();
        setActivityTitle(MResource.getStringValueByName(this, "mcs_help"));
        Intent intent = getIntent();
        mSerialNumber = intent.getStringExtra("mSerialNumber");
        isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation", false);
        // Sent before the WebView exists; the reply arrives later through mHandlerSmartWifiAck,
        // which fills the values used by mHandler and getJsParam.
        getIsDevCanUseWifi();
        getLanguage();
        initProductes();
        mShareKey = mApp.mAgent.mShareKey;
        mSid = mApp.mAgent.mSid;
        // Server address passed to the page as srv: the stored http_url preference with "/ccm"
        // appended.
        mSrv = SharedPrefsUtils.getParam(McldActivityHelp.this, "http_url") + "/ccm";
        findView();
        initView();
    }

    public void findView() {
        helpWebView = (WebView) findViewById(MResource.getViewIdByName(this, "help_webview"));
    }

    // product id -> device type
    public void initProductes() {
        // Cleared first so the map holds exactly the entries below; keys are device model strings
        // and values are type names.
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
        //B1的productid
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
     * JavaScript, both clients and the McldActivityNativeJS bridge are all set before loadUrl, so
     * the page can call callNative as soon as its script runs.
     */
    public void initView() {
        helpWebView.getSettings().setJavaScriptEnabled(true);
        //去除wbview滚动条
        helpWebView.setVerticalScrollbarOverlay(false);
        helpWebView.setVerticalScrollBarEnabled(false);
        helpWebView.setHorizontalScrollbarOverlay(false);
        helpWebView.setHorizontalScrollBarEnabled(false);
        //设置支持alert()
        helpWebView.setWebChromeClient(new WebChromeClient());
        //禁止长按网页弹出菜单
        helpWebView.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning true consumes the long press, so the WebView shows no context menu.
            public boolean onLongClick(View v) {
                return true;
            }
        });
        //监听html加载
        helpWebView.setWebViewClient(new McldActivityHelp.MyWebViewClient());
        //建立本地通道
        helpWebView.addJavascriptInterface(new McldActivityHelp.JsInterfaceOfFeedback(this), "McldActivityNativeJS");
        //设置加载的页面
        helpWebView.loadUrl("file:///android_asset/add_device_html/disconnected_help.html");
        // 敏感问题权限问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            helpWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mApp.isDebug) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // Here content debugging needs the manifest debuggable flag, mApp.isDebug and API 19 or
        // higher all at once.
        if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            if (mApp.isDebug) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        }
    }

    private class JsInterfaceOfFeedback {
        private Context context;

        public JsInterfaceOfFeedback(Context context) {
            this.context = context;
        }

        // js调用函数，处理html应答
        @JavascriptInterface
        public void callNative(String func_type, String paramFeedback, String backfunc) {
            // get_native_param is only handled for the exact parameter
            // "&loadweb=disconnected_help"; any other value is ignored.
            if ("get_native_param".equals(func_type) && "&loadweb=disconnected_help".equals(paramFeedback)) {
                // indexOf finds the marker at 0, and 0 + 9 skips the nine characters of
                // "&loadweb=", leaving "disconnected_help", the value mHandler checks for.
                mLoadweb = paramFeedback.substring(paramFeedback.indexOf("&loadweb=") + 9);
                MLog.e("GETURLJson");
                // obtainMessage takes a pooled message bound to mHandler; what = 1 selects the
                // parameter reply.
                msg = mHandler.obtainMessage();
                msg.what = 1;
                mHandler.sendMessage(msg);
            } else if ("reconfig_wifi_action".equals(func_type)) {
                // Builds jsParam, including a fresh read of the phone's Wi-Fi, before the Intent
                // is filled.
                getJsParam();
                String dev_type_imag = "";
                mcld_dev dev = null;
                // Linear search of the device list by serial number; the first match wins, and dev
                // stays null if none matches.
                for (int i = 0; i < mApp.mdevslist.size(); i++) {
                    if (mSerialNumber.equals(mApp.mdevslist.get(i).sn)) {
                        dev = mApp.mdevslist.get(i);
                        break;
                    }
                }
                // An unknown or empty model leaves dev_type_imag empty, and the branches below
                // replace that with a default.
                if (dev != null && !TextUtils.isEmpty(dev.model) && productes.containsKey(dev.model)) {
                    dev_type_imag = productes.get(dev.model);
                }

                // With the inherited style flag set, the mapped type name is passed as it is,
                // defaulting to "P1".
                if (mStyleVimtag) {
                    if (TextUtils.isEmpty(dev_type_imag)) {
                        dev_type_imag = "P1";
                    }

                    // String.valueOf turns the stored preference into text so it can be compared
                    // with "1".
                    String web_version_code = String.valueOf(SharedPrefsUtils.getParam(McldActivityHelp.this, "web_version_code"));
                    if ("1".equals(web_version_code)) {
                        startActivity(new Intent(McldActivityHelp.this, McldActivityWebHybrid.class)
                                .putExtra("isFromCapture", true)
                                .putExtra("html_url", "&htmlName=add_device_html/add_device_connect_power.html&mode=push&leftButton=back&rightButton=close")
                                .putExtra("paramData", mSerialNumber)
                                .putExtra("mOldLoadweb", "")
                                .putExtra("isEmptyPass", false)
                                .putExtra("devicePass", "admin")
                                .putExtra("device_type_imag", dev_type_imag)
                                .putExtra("jsParam", jsParam));
                    } else {
                        startActivity(new Intent(McldActivityHelp.this, McldActivityWebHybrid.class)
                                .putExtra("isFromCapture", true)
                                .putExtra("html_url", "&htmlName=add_device_html/add_device_connect_power.html&mode=push&leftButton=back&rightButton=close")
                                .putExtra("paramData", mSerialNumber)
                                .putExtra("mOldLoadweb", "")
                                .putExtra("isEmptyPass", false)
                                .putExtra("devicePass", "admin")
                                .putExtra("device_type_imag", dev_type_imag)
                                .putExtra("jsParam", jsParam));
                    }
                } else {
                    // Otherwise type names become image names. For example, model "f118" maps to
                    // "P1" and then to "shake", "f003" maps to "B1" and then to "firearm", and an
                    // unmapped model also gets "shake".
                    if (TextUtils.isEmpty(dev_type_imag)) {
                        dev_type_imag = "shake";
                    } else if ("P1".equals(dev_type_imag) || "CP1".equals(dev_type_imag) || "361".equals(dev_type_imag)) {
                        dev_type_imag = "shake";
                    } else if ("M1".equals(dev_type_imag) || "CM1".equals(dev_type_imag)) {
                        dev_type_imag = "card";
                    } else if ("S1".equals(dev_type_imag)) {
                        dev_type_imag = "more";
                    } else if ("B1".equals(dev_type_imag)) {
                        dev_type_imag = "firearm";
                    } else {
                        dev_type_imag = "shake";
                    }
                    String web_version_code = String.valueOf(SharedPrefsUtils.getParam(McldActivityHelp.this, "web_version_code"));
                    if ("1".equals(web_version_code)) {
                        startActivity(new Intent(McldActivityHelp.this, McldActivityWebHybrid.class)
                                .putExtra("isFromCapture", true)
                                .putExtra("html_url", "&htmlName=add_device_html/add_device_connect_power.html&mode=push&leftButton=back&rightButton=close")
                                .putExtra("paramData", mSerialNumber)
                                .putExtra("mOldLoadweb", "")
                                .putExtra("isEmptyPass", false)
                                .putExtra("devicePass", "admin")
                                .putExtra("device_type_imag", dev_type_imag)
                                .putExtra("jsParam", jsParam));
                    } else {
                        startActivity(new Intent(McldActivityHelp.this, McldActivityWebHybrid.class)
                                .putExtra("isFromCapture", true)
                                .putExtra("html_url", "&htmlName=add_device_html/add_device_connect_power.html&mode=push&leftButton=back&rightButton=close")
                                .putExtra("paramData", mSerialNumber)
                                .putExtra("mOldLoadweb", "")
                                .putExtra("isEmptyPass", false)
                                .putExtra("devicePass", "admin")
                                .putExtra("device_type_imag", dev_type_imag)
                                .putExtra("jsParam", jsParam));
                    }
                }
            }
        }

        // js调用函数，输出日志
        @JavascriptInterface
        public void outputLog(String logFeedback) {
            MLog.e("LOG-from-js-->" + logFeedback);
        }

        public void submitResult(String paramFeedback) {
            if (paramFeedback.equals("success")) {
                MLog.e("Submit success");
            } else if (paramFeedback.equals("fail")) {
                MLog.e("Submit fail");
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            MLog.e("PAGE-FINISH", "html page finish");
        }

        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * 处理https证书错误
         */
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); //没通过就终止连接请求
        }
    }

    private void getLanguage() {
        language = AppUtils.getLanguage(McldActivityHelp.this);
    }

    /**
     * Sets isWifi and phoneWifiName from the active network. phoneWifiName is cleared first so a
     * failed or non-Wi-Fi check never leaves an old name. With no connection, isWifi keeps its
     * previous value and only a toast is shown.
     */
    public void getPhoneWifiInfo() {
        if (phoneWifiName != null) {
            phoneWifiName = null;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            showToast(ErrorCode.getErrorInfo(this, "err.network"));
        } else {
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                isWifi = true;
                WifiManager wifiManager = (WifiManager) this.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi = wifiManager.getConnectionInfo();
                // The platform returns the SSID in double quotes when it decodes as UTF-8; the
                // first and last characters are cut, so "\"Home\"" becomes Home.
                if (wi.getSSID().startsWith("\"")) {
                    phoneWifiName = wi.getSSID().substring(1, wi.getSSID().length() - 1);
                } else {
                    phoneWifiName = wi.getSSID();
                }
                MLog.e("wifiName=" + phoneWifiName);
                // The platform reports this placeholder when the SSID cannot be read, and it is
                // stored as null.
                if ("<unknown ssid>".equals(phoneWifiName)) {
                    phoneWifiName = null;
                }
            } else {
                isWifi = false;
            }
        }
    }

    /**
     * Registers mHandlerSmartWifiAck as the reply target and records the request with
     * setCurrentRequest; mSerialNumber must already have been read from the Intent.
     */
    public void getIsDevCanUseWifi() {
        mcld_ctx_wifi_get ctx_wifi_get = new mcld_ctx_wifi_get();
        ctx_wifi_get.sn = mSerialNumber;
        ctx_wifi_get.handler = mHandlerSmartWifiAck;
        mApp.mAgent.smart_wifi_get(ctx_wifi_get);
        setCurrentRequest(ctx_wifi_get);
    }

    /**
     * Collects everything the next page needs into one JSON string, stored in jsParam for the
     * Intent extra.
     */
    public void getJsParam() {
        getPhoneWifiInfo();
        // jsonobject，所有的参数都放这里
        JSONObject jObj = new JSONObject();
        // Found through getDevBySerialNumber, not through the list loop that callNative uses.
        mcld_dev dev = mApp.getDevBySerialNumber(mSerialNumber);
        try {
            jObj.put("language", language);
            // The raw model string is sent here, not the mapped type; without a model, the default
            // follows the style flag: "P1" or "shake".
            if (dev != null && !TextUtils.isEmpty(dev.model)) {
                jObj.put("device_type", dev.model);
            } else if (mStyleVimtag) {
                jObj.put("device_type", "P1");
            } else {
                jObj.put("device_type", "shake");
            }
            jObj.put("device_id", mSerialNumber);
            jObj.put("device_password", "admin");
            // org.json drops a key whose value is null, so wifi_ssid is omitted when no SSID was
            // read. The same applies to wfc, qrc, snc or sid while those values are still null.
            jObj.put("wifi_ssid", phoneWifiName);
            jObj.put("wifi_password", "null");
            jObj.put("wfc", mSmartWifiCfg);
            jObj.put("qrc", mSmartQr);
            jObj.put("app_version", "");
            jObj.put("snc", mSmartVi);
            jObj.put("sncf", mApp.sncf);
            jObj.put("sncv", mApp.sncv);
            jObj.put("wfcnr", mApp.wfcnr);
            jObj.put("devices_dic", "");
            jObj.put("srv", mSrv);
            jObj.put("share_key", mShareKey);
            jObj.put("sid", mSid);
            jObj.put("loadweb", "add_device_connect_power.html");// 指定app加载的html
            jObj.put("wifi_config_mode", 1);
            jObj.put("config_wifi_process", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a JSONException is thrown, the keys put before it are still serialised.
        jsParam = jObj.toString();
    }
}
