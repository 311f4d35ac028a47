/*
 * Turns a Wi-Fi name, password and the UI language into a length-prefixed string, has the app's
 * mMEncrypt agent encode it as 16 kHz mono 16-bit PCM, and loops that sound on a background thread
 * until it is stopped. onCreate prefills the SSID field from the phone's connected network.
 * Pressing OK reads the fields, rebuilds the player through soundAddWifi and starts it through
 * play_voice, while the stop button and onDestroy end the loop through stop_voice. With the
 * network box checked it first builds jsonParams, which adds the gateway address read by
 * getPhoneWifiInfo, and passes them to mwfc_create, which onDestroy releases. The shared
 * voice_isplay flag links the UI thread to the playback thread, and handler can run an HTTPS
 * attempt counter and an SSID poll.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.media.AudioFormat;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.fenletro.cloud.MyHttpClient;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.utils.AudioParam;
import com.fenletro.cloud.utils.AudioPlayer;
import com.fenletro.cloud.utils.WifiUtils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;

/**
 * 语音配置
 */
public class McldActivityVoiceTest extends McldActivity{
    private AppCompatEditText mEditSsid;//wifi名
    private AppCompatEditText mEditPass;//wifi密码
    private CheckBox mCheckBoxNetwork;//监测网络
    private Button mBtnOk,mBtnStop,getwifi;//测试按钮
    private AudioPlayer mAudioPlayer;
    /**
     * Holds the connected SSID after getPhoneWifiInfo, or null when none is readable, and the
     * trimmed typed SSID once OK is pressed; both the sound and jsonParams are built from it.
     */
    private String phoneWifiName="";
    private String mWifiPassword="";
    /**
     * Return value of mwfc_create; onDestroy calls mwfc_destroy only when it is non-zero, then
     * resets it to 0.
     */
    private int mMwfcCreateId;//语音对象
    /**
     * Built by wifiParamReady and passed to mwfc_create; it stays empty until OK is pressed with
     * the network box checked.
     */
    private String jsonParams="";
    /**
     * Dotted gateway address, updated only when getPhoneWifiInfo finds a connected Wi-Fi network;
     * otherwise it keeps its last value.
     */
    private String gatewayIpS="";
    /**
     * Set true when play_voice starts the playback thread and cleared by stop_voice. The thread loops while it stays
     * true, and onOkButtonClick ignores clicks while it is true.
     */
    private volatile boolean voice_isplay=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getLayoutIdByName(this, "activity_voice"));
        setActivityBackEvent();
        setActivityTitle("test");
        // Must run before initView, which copies phoneWifiName into the SSID field.
        getPhoneWifiInfo();
        initView();

    }

    private void initView() {
        mEditSsid= (AppCompatEditText) findViewById(MResource.getViewIdByName(this, "edit_ssid"));
        mEditSsid.setText(phoneWifiName);
        mEditPass= (AppCompatEditText) findViewById(MResource.getViewIdByName(this, "edit_pass"));
        mCheckBoxNetwork= (CheckBox) findViewById(MResource.getViewIdByName(this, "checkBox_network"));
        mBtnOk= (Button) findViewById(MResource.getViewIdByName(this, "but_ok"));
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkButtonClick();
            }
        });
        mBtnStop= (Button) findViewById(MResource.getViewIdByName(this, "but_stop"));
        mBtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stop_voice();
            }
        });
        getwifi= (Button) findViewById(MResource.getViewIdByName(this, "getwifi"));
        getwifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String wifiList = WifiUtils.getWifiList(McldActivityVoiceTest.this);
                MLog.i("wifiList",wifiList);
            }
        });
    }

    /***
     * 开始测试
     */
    private void onOkButtonClick(){
        // The fields are stored before the busy check, so a click during playback still overwrites
        // phoneWifiName and mWifiPassword but builds no new sound.
        boolean isNetwork = mCheckBoxNetwork.isChecked();
        phoneWifiName=mEditSsid.getText().toString().trim();
        mWifiPassword=mEditPass.getText().toString().trim();
        if(TextUtils.isEmpty(phoneWifiName)){
            showToast("ssid is null");
            return;
        }
        if(voice_isplay){
            return;
        }
        // wifiParamReady re-reads the connected network, so from here phoneWifiName is the
        // connected SSID when one is readable, otherwise the typed one, and that SSID is what both
        // mwfc_create and the sound carry.
        if(isNetwork){
            wifiParamReady();
            MLog.e("jsonParamsWIFICfg2: dst=" + gatewayIpS);
            mMwfcCreateId =  mApp.mAgent.mMEncrypt.mwfc_create(jsonParams);
        }
        // A fresh player is built on every start, so an edited SSID or password always reaches the
        // sound; play_voice then skips its own rebuild because mAudioPlayer is no longer null.
        soundAddWifi();
        play_voice();
    }
    /**
     * 开始播放声音
     */
    public void play_voice() {
        // Returns early only when a loop is already running and the activity is finishing;
        // otherwise a missing player is built first.
        if((voice_isplay)&&(this.isFinishing()) ){
            return;
        }
        if(mAudioPlayer==null){
            soundAddWifi();
        }
        // The thread starts only when the player reports it is stopped; if it does not, nothing
        // happens and voice_isplay keeps its value.
        if(mAudioPlayer.isStop){
            voice_isplay=true;
            // The loop holds this local reference, so it keeps the same player even after the
            // field is replaced or set to null, as onDestroy does.
            final AudioPlayer player = mAudioPlayer;
            new Thread(){
                @Override
                public void run() {
                    super.run();
                    // Each pass calls play again, so the sound repeats; the loop exits after the
                    // current call once stop_voice clears the flag or the activity starts
                    // finishing.
                    while ( (voice_isplay)&&(!McldActivityVoiceTest.this.isFinishing()) ){
                        player.play();
                    }
                }
            }.start();
        }
    }

    /**
     * 准备播放参数
     */

    private void soundAddWifi() {
        // Replaces any earlier player and routes its messages to playHandler; if getPCMData
        // throws, the error is only printed and prepare still runs.
        mAudioPlayer = new AudioPlayer(playHandler);
        //设置播放格式以及播放声音的类型，详情查看默认的AudioParam类
        AudioParam audioParam = getAudioParam();
        mAudioPlayer.setAudioParam(audioParam);
        //使用生成声音的工具类生成添加wifi的声音
        try {
            mAudioPlayer.setDataSource(getPCMData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAudioPlayer.prepare();

    }
    //获取播放参数
    public AudioParam getAudioParam(){
        //默认参数
        AudioParam audioParam = new AudioParam();
        // 16000 samples per second, one channel and 2 bytes per sample give 32000 bytes of audio
        // per second, which sets how long the padding in getPCMData lasts.
        audioParam.mFrequency = 16000;//采样率
        audioParam.mChannel = AudioFormat.CHANNEL_OUT_MONO;//单声道
        audioParam.mSampBit = AudioFormat.ENCODING_PCM_16BIT;
        return audioParam;
    }
    /**
     * 获取修改的数据
     *
     * @return 播放数据
     */
    public byte[] getPCMData() throws JSONException {
        String json="";
        Locale locale = getResources().getConfiguration().locale ;
        String language = locale.getLanguage();
        // Keeps the last two characters of the language code; a two-letter code such as "en" is
        // unchanged, so l_lenth is 2.
        language=language.substring(language.length()-2);
        if(mWifiPassword==null){
            mWifiPassword="";
        }
        // Each length is the default-charset (UTF-8) byte count cast to a char and appended as
        // that raw character, not as digits. Example: SSID "Home", password "abc12345" and
        // language "en" give "s", char 4, "Home", "p", char 8, "abc12345", "l", char 2, "en". A
        // non-ASCII SSID counts more bytes than characters.
        char s_lenth = (char) phoneWifiName.getBytes().length;
        char p_lenth = (char) mWifiPassword.getBytes().length;
        char l_lenth = (char) language.getBytes().length;
        // An empty password drops the whole p segment rather than sending a zero length.
        if(mWifiPassword.length()==0){
            json += "s" + s_lenth + phoneWifiName + "l" + l_lenth + language;
        }else{
            json += "s" + s_lenth + phoneWifiName + "p" + p_lenth + mWifiPassword + "l"  + l_lenth + language;
        }

        int frame_len = 1024;//帧的大小，默认1024
        // Encoder settings: the high and low tone frequencies come from the app and the frame
        // length is 1024. This string and the s/p/l payload both go to mfsk_create.
        String mVoids= "{freqhigh:"+mApp.mVoiceHighFreq+",frame_len:"+frame_len+",freqlow:"+mApp.mVoiceLowFreq+",trans_mode:2}";

        // Output buffer of 524288 bytes for mfsk_create, whose return value is used as the number
        // of bytes written; a negative result makes this method return null.
        byte[] mFsk = new byte[1024*512];
        int AUDIO_SIZE = mApp.mAgent.mMEncrypt.mfsk_create(mVoids, json, mFsk);
        byte[] audio_data = null;
        if (AUDIO_SIZE < 0) {

            audio_data = null;
        } else {
            // Adds 51200 zero bytes after the copied sound; at 32000 bytes per second, the data
            // handed to the player ends with 1.6 seconds of silence.
            audio_data = new byte[AUDIO_SIZE+1024*50];
            for (int i = 0; i< AUDIO_SIZE; i++) {
                audio_data[i] = mFsk[i];
            }
        }
        return audio_data;
    }


    /**
     * 获取手机当前连接的wifi名称
     */
    public void getPhoneWifiInfo(){
        // Clears phoneWifiName first, so it ends null whenever the phone is not connected through
        // Wi-Fi or the SSID reads as "<unknown ssid>".
        if (phoneWifiName != null) {
            phoneWifiName = null;
        }
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifi = (WifiManager) getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifi.getConnectionInfo();

                // A quoted SSID such as "Home", with its quotes, becomes Home; an unquoted value
                // is kept as it is.
                if (wifiInfo.getSSID().startsWith("\"")) {
                    phoneWifiName = wifiInfo.getSSID().substring(1,
                            wifiInfo.getSSID().length() - 1);

                } else {
                    phoneWifiName = wifiInfo.getSSID();
                }
                MLog.e("wifiName=" + phoneWifiName);
                if ("<unknown ssid>".equals(phoneWifiName)) {
                    phoneWifiName = null;
                }
                DhcpInfo di = wifi.getDhcpInfo();
                long gatewayIpL = di.gateway;
                // DhcpInfo stores the address with the first octet in the low byte, which longToip
                // unpacks.
                gatewayIpS = longToip(gatewayIpL);
                MLog.e("gatewayIpS=" + gatewayIpS);
            }
        }

    }
    public void wifiParamReady() {
        // Saves the typed SSID because getPhoneWifiInfo overwrites phoneWifiName, and restores it
        // when no connected SSID could be read.
        String typedSsid = phoneWifiName;
        getPhoneWifiInfo();
        if (phoneWifiName == null) {
            phoneWifiName = typedSsid;
        }
        // Values stored under these keys are cast to int; magic_loop_segs and start_magic_counts
        // are copied into jsonParams.
        int i_speed = (int) SharedPrefsUtils.getParam(mApp, "develop_option_wifi_config_speed");
        int magic_loop_segs = (int) SharedPrefsUtils.getParam(mApp, "develop_option_magic_loop_segs");
        int start_magic_counts = (int) SharedPrefsUtils.getParam(mApp, "develop_option_start_magic_counts");

        // Builds the same s/p/l payload as getPCMData, so the sound and mwfc_create carry
        // identical content.
        String json="";
        if(mWifiPassword==null){
            mWifiPassword="";
        }
        Locale locale = getResources().getConfiguration().locale ;
        String language = locale.getLanguage();
        language=language.substring(language.length()-2);

        char s_lenth = (char) phoneWifiName.getBytes().length;
        char p_lenth = (char) mWifiPassword.getBytes().length;
        char l_lenth = (char) language.getBytes().length;
        if(mWifiPassword.length()==0){
            json += "s" + s_lenth + phoneWifiName + "l" + l_lenth + language;
        }else{
            json += "s" + s_lenth + phoneWifiName + "p" + p_lenth + mWifiPassword + "l"  + l_lenth + language;
        }
        int speed =100000;
        // content is the same s/p/l string the sound encodes, with backslashes and quotes escaped;
        // dst is the gateway just read by getPhoneWifiInfo.
        jsonParams = "{content:\"" + json.replace("\\", "\\\\").replace("\"", "\\\"") + "\",dst:\"" + gatewayIpS + "\",speed:" + speed + ",wfcv:2,magic_loop_segs:"+magic_loop_segs+",start_magic_counts:"+start_magic_counts+"}";

    }

    /**
     * 将long转换为ip地址
     *
     * @param ip
     * @return
     */
    public  String  longToip(long ip) {
        // Unpacks the low byte first, so 0x0101A8C0 gives 192.168.1.1. Masking each byte with 0xff
        // keeps the sign extension of a negative int from leaking into the octets.
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
        return sb.toString();
    }

    public void stop_voice() {
        // Clearing the flag first lets the playback thread leave its loop after its current play
        // call; the player is then stopped if one exists.
        voice_isplay=false;
        if(mAudioPlayer!=null){
            mAudioPlayer.stopAudioTrack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stop_voice();
        // Drops pending posts of r and run from handler, so neither fires after the activity is
        // gone.
        handler.removeCallbacks(r);
        handler.removeCallbacks(run);
        // Set to null after stop_voice; a running loop still holds its own reference to the old
        // player.
        mAudioPlayer=null;
        if (mMwfcCreateId != 0) {
            mApp.mAgent.mMEncrypt.mwfc_destroy();
            MLog.e("mwfc_destroy:"+mMwfcCreateId);
            mMwfcCreateId = 0;
        }

    }
    /**
     * Receives messages from each AudioPlayer built by soundAddWifi; every case only breaks, so no
     * message changes the screen or the state.
     */
    Handler playHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0x111:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                default:
                    break;
            }
        }
    };
    //定时发起请求并统计失败次数
    int couns =0;//请求次数
    /**
     * run updates both counters: couns before each request and fail_couns once for each request
     * that throws. Each run logs them as failures/attempts.
     */
    int fail_couns =0;//失败次数
    Handler handler = new Handler();
    /**
     * Each tick starts run on a new thread, because Android rejects network calls on the main
     * thread, and reposts itself every 15 seconds until it is removed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Thread thread = new Thread(run);
            thread.start();
            handler.postDelayed(this, 15000);// 15s轮询一次
        }
    };
    //通过http请求https页面
    Runnable run = new Runnable() {
        // couns rises before execute, so a request that throws still counts as an attempt; the
        // response itself is not read.
        @Override
        public void run() {
            Uri uri = Uri.parse("https://device-server.example:7446");
            String urlString="https://device-server.example:7443/device/v5.6.1.1807061829/main.product.htm";
            HttpUriRequest httpUriRequest = new HttpGet(urlString);
            try {
                couns++;
                MyHttpClient.getHttpClient("https",7443,60000).execute(httpUriRequest);
            } catch (IOException e) {
                MLog.e("http_get respose IOException:" + e.getMessage());
                fail_couns++;
            }catch (NullPointerException e){
                MLog.i("http_get respose NULLException<---"+ e.getMessage());
                fail_couns++;
            }catch (Exception e) {
                MLog.i("http_get respose Exception<---"+ e.getMessage());
                fail_couns++;
            }finally {
                MLog.i("http_get",fail_couns+"/"+couns);
            }

        }
    };
    //轮询当前连接的wifi，直到连上router_client
    Runnable r = new Runnable() {
        // Logs the connected SSID and reposts itself every 3 seconds while the SSID lacks
        // "router_client"; it stops on the first check that finds it.
        @Override
        public void run() {
            String ssid= WifiUtils.getConnectedWifiInfo(McldActivityVoiceTest.this);

            MLog.i("scan_ssid",ssid);
            if(!ssid.contains("router_client")){
                handler.postDelayed(this, 3000);// 3秒轮询一次
            }
        }
    };
}
