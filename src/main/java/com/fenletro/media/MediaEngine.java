/*
 * Embeds a capture view, a display view and a status label in one layout, and ties the camera,
 * mic, screen or GL renderer and speaker helpers to a Mec core. Call create() after construction
 * to configure the Mec canvas; each channelCreate() then parses its src list, opens a Mec channel
 * and starts the devices it needs. Camera and mic frames are wrapped into packs and written to Mec
 * on the single publish channel, and packs coming back through onMecPack go to the pack callback,
 * the renderer, the screen or the speaker. At most one publish channel and one play channel exist
 * at a time, tracked in mPublishChlId and mPlayChlId. destroy() tears every channel down before
 * the Mec core.
 */
package com.fenletro.media;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.util.MLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaEngine extends LinearLayout implements Mec.Callback, MCamera.Callback, MMic.Callback,
        MScreen.Callback,MRender.Callback{
    SurfaceView mSurfaceViewCapture = null;
    SurfaceView mSurfaceViewDisplay = null;
    GLSurfaceView mGLSurfaceViewDisplay = null;
    TextView mTextViewStatus = null;
    Context mContext = null;
    String mPosition = "fit";

    Mec mMec = null;
    MCamera mMcamera = null;
    MMic mMmic = null;
    MScreen mMscreen = null;
    MRender mMrender =null;
    MSpeaker mMspeaker = null;
    /**
     * Keyed by the id that mMec.chlCreate returned; a channel is stored only after all of its
     * devices started.
     */
    HashMap<Integer, Channel> mMapChannel = new HashMap<Integer, Channel>();
    /**
     * 0 means no publish channel, and camera and mic frames are dropped while it is 0; it is set
     * in channelCreate and cleared in chl__destroy.
     */
    int mPublishChlId = 0;
    /**
     * Set for any channel with display enabled, on the GL path as well, and cleared by
     * channelDestroy or chl__destroy.
     */
    int mPlayChlId = 0;
    Callback mCallBack = null;
    MecPackBack mPackBack = null;
    /**
     * Flipped between 0 and 1 by clicks on the capture view.
     */
    int mCameraFront = 0;
    long mTotalbytes = 0;
    boolean mEnableGl = false;
    /**
     * When true, onMicFrame stores each frame's peak sample in volume.
     */
    boolean mEnableMicVolume = false;
    /**
     * When false, onMecPack drops incoming video packs; audio still plays.
     */
    boolean mEnablePlay = true;
    /**
     * Last meter value, returned by the "mic.volume" control as {volume:N}.
     */
    double volume=0;
    public interface Callback {
        public int onMediaEngineEvent(MediaEngineEvent evt);
    }

    public interface MecPackBack {
        public void onMecPackBack(MediaEnginePack pack);
    }
    /**
     * Per-channel state parsed once from the JSON params; its flags decide which devices
     * channelCreate starts and chl__destroy stops.
     */
    class Channel {
        int mMecChlId;
        JSONObject mJsonObjParams = null;
        boolean mEnableCamera = false;
        boolean mEnableMic = false;
        boolean mEnableDisplay = false;
        boolean mEnableSpeaker = false;
        boolean mNeedPublish = false;
        boolean mNeedPlay = false;

        JSONObject mJsonObjCamParams = null;
        String mParams;
        Channel(Activity activity, String params){
            mParams = new String(params);

            JSONArray jsonArraySrc = null;

            try {
                mJsonObjParams = new JSONObject(params);
                jsonArraySrc = mJsonObjParams.optJSONArray("src");
                if (jsonArraySrc != null) {
                    for (int j = 0; j < jsonArraySrc.length(); j++){
                        boolean isDataUrl = false;
                        boolean isMicUrl = false;
                        boolean isCamUrl = false;
                        String url = jsonArraySrc.getJSONObject(j).optString("url");
                        // optString returns "" for a missing key, so an entry without url counts
                        // as a data source.
                        if (url == null || url.length() == 0){
                            isDataUrl = true;
                        }
                        else{
                            if (url.startsWith("data://")) {
                                isDataUrl = true;
                            }
                            if (url.startsWith("mic://")) {
                                isMicUrl = true;
                                mEnableMic = true;
                            }
                            if (url.startsWith("cam://")) {
                                isCamUrl = true;
                                mEnableCamera = true;
                            }
                        }

                        // A second publish or play source is only logged here; channelCreate does
                        // the rejecting, using mNeedPublish and mNeedPlay.
                        if (isDataUrl || isMicUrl || isCamUrl) {
                            if (mPublishChlId > 0) {
                                MLog.e("Logic error");
                            } else {
                                mNeedPublish = true;
                            }
                        }
                        else {
                            mEnableDisplay = true;
                            mEnableSpeaker = true;
                            if (mPlayChlId > 0) {
                                MLog.e("Logic error");
                            } else {
                                mNeedPlay = true;
                            }
                        }
                    }
                }

                if (mEnableMic) {
                    JSONArray jsonArraySrcNew = new JSONArray();
                    JSONObject jsonObjSrc = new JSONObject("{url:'data://'}");
                    jsonArraySrcNew.put(0, jsonObjSrc);
                    mJsonObjParams.put("src", jsonArraySrcNew);
                }
            }
            catch (JSONException e) {
                // Flags parsed before the failing entry are kept.
                MLog.e("Invalid prams");
                e.printStackTrace();
            }
        }
    }
    /**
     * destroy() and destroyAllChannel() cancel this timer and null it; channels created after that
     * get no refresh task.
     */
    Timer mTimerStatusRefresh = new Timer();
    TimerTask mTimerTaskStatusRefresh = null;
    Handler mHandlerStatusRefresh = new Handler(){
        public void handleMessage(Message msg) {
            if (mPlayChlId == 0) {
            }
        }
    };
    /**
     * Passes visibility on to whichever display view exists; the capture view keeps its own state.
     */
    public void setVisibility (int visibility) {
        super.setVisibility(visibility);
        if (mSurfaceViewDisplay != null) {
            mSurfaceViewDisplay.setVisibility(visibility);
        }
        if (mGLSurfaceViewDisplay != null) {
            mGLSurfaceViewDisplay.setVisibility(visibility);
        }
    }
    /**
     * Switches between front and back camera by sending "front=0" or "front=1" through the
     * camera's "set" control.
     */
    OnClickListener mClickListenerCapture = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mCameraFront = 1 - mCameraFront;
            mMcamera.ctrl("set",  "front=" + mCameraFront);
        }
    };

    public MediaEngine(Context context) {
        super(context);
        init(context);
    }

    public MediaEngine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaEngine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }
    /**
     * GL output is used on API level 8 (FROYO) and above, except on the emulator models "sdk" and
     * "google_sdk", which fall back to a plain SurfaceView.
     */
    private int init(Context context) {
        mContext = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            mEnableGl = true;
        if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk"))
            mEnableGl = false;

        // The RelativeLayout stacks the views: the capture view first and hidden, the display view
        // above it, and the status text at the top right.
        RelativeLayout cont = new RelativeLayout(context);
        cont.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(cont, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mSurfaceViewCapture = new SurfaceView(context);
        RelativeLayout.LayoutParams paramCapture = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paramCapture.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cont.addView(mSurfaceViewCapture,paramCapture);
        mSurfaceViewCapture.setOnClickListener(mClickListenerCapture);
        mSurfaceViewCapture.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams paramDisplay = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        paramDisplay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramDisplay.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (mEnableGl) {
            mGLSurfaceViewDisplay = new GLSurfaceView(context);
            cont.addView(mGLSurfaceViewDisplay, paramDisplay);
        }
        else {
            mSurfaceViewDisplay = new SurfaceView(context);
            cont.addView(mSurfaceViewDisplay, paramDisplay);
        }

        mTextViewStatus = new TextView(context);
        RelativeLayout.LayoutParams paramStatus = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramStatus.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cont.addView(mTextViewStatus, paramStatus);

        mMec = new Mec();

        // The renderer draws only when requestRender is called, which onMecPack does for each
        // video pack.
        if (mEnableGl) {
            mMrender = new MRender(mGLSurfaceViewDisplay,this);
            mGLSurfaceViewDisplay.setRenderer(mMrender);
            mGLSurfaceViewDisplay.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        else {
            mMscreen = new MScreen(mSurfaceViewDisplay,this);
        }

        // The device helpers are only built here; channelCreate starts them.
        mMcamera = new MCamera();
        mMmic = new MMic();
        mMspeaker = new MSpeaker();

        return 0;
    }

    /**
     * Size comes from the plain display SurfaceView, which is null on the GL path, so GL always
     * uses 320x240. In fit mode a 640x480 view gives aspect_tatio:1.3333334, while "fheye:true" in
     * params forces 1; other positions send width and height. The canvas is yuv/420p, flipped
     * vertically, under GL, and rgba/32 otherwise.
     */
    public int create (String params, String pPosition) {
        int width = 320;
        if (mSurfaceViewDisplay != null && mSurfaceViewDisplay.getWidth() > 0)
            width = mSurfaceViewDisplay.getWidth();
        int height = 240;
        if (mSurfaceViewDisplay != null && mSurfaceViewDisplay.getHeight() > 0)
            height = mSurfaceViewDisplay.getHeight();

        mPosition = pPosition;

        String jsonParams;
        if(mPosition == null || mPosition.equalsIgnoreCase("fit"))
            if (params.contains("fheye:true"))
                jsonParams = "{container:{charset:'utf-8',platform:'" + Build.MANUFACTURER + Build.MODEL + "',url:'" + mContext.getPackageName() + "'},canvas:{type:'" + (mEnableGl ? "yuv/420p" : "rgba/32")
                        + "'," + (mEnableGl ? "vertical_reverse:1," : "") + "aspect_tatio:1,padding:{align:8}}}";
            else
                jsonParams = "{container:{charset:'utf-8',platform:'" + Build.MANUFACTURER + Build.MODEL + "',url:'" + mContext.getPackageName() + "'},canvas:{type:'" + (mEnableGl ? "yuv/420p" : "rgba/32")
                        + "'," + (mEnableGl ? "vertical_reverse:1," : "") + "aspect_tatio:" + ((float)width/(float)height) + ",padding:{align:8}}}";
        else
            jsonParams = "{container:{charset:'utf-8',platform:'" + Build.MANUFACTURER + Build.MODEL + "',url:'" + mContext.getPackageName() + "'},canvas:{type:'" + (mEnableGl ? "yuv/420p" : "rgba/32") + "',width:" + width + ",height:" + height + ","
                    + (mEnableGl ? "vertical_reverse:1," : "") + "padding:{align:8}}}";

        MLog.e("JSON-->"+jsonParams);
        // A result of 0 is logged as a failure but returned to the caller unchanged.
        int ret = mMec.create(this, jsonParams, params);
        if (ret == 0)
            MLog.e("fail when mMec.create");

        return ret;
    }

    /**
     * Stops every channel's devices and Mec channels, clears the map, cancels the refresh timer,
     * then destroys the Mec core.
     */
    public int destroy () {
        Iterator iter = mMapChannel.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Channel chl = (Channel) entry.getValue();
            chl__destroy(chl);
        }
        mMapChannel.clear();
        if (mTimerStatusRefresh != null) {
            mTimerStatusRefresh.cancel();
            mTimerStatusRefresh = null;
            MLog.i("mTimerStatusRefresh destroy");
        }
        mMec.destroy();
        return 0;
    }
    /**
     * Same teardown as destroy() but leaves mMec itself untouched.
     */
    public int destroyAllChannel () {
        Iterator iter = mMapChannel.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Channel chl = (Channel) entry.getValue();
            chl__destroy(chl);
        }
        mMapChannel.clear();
        if (mTimerStatusRefresh != null) {
            mTimerStatusRefresh.cancel();
            mTimerStatusRefresh = null;
            MLog.i("mTimerStatusRefresh destroy");
        }
        return 0;
    }
    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addCallback (Callback callBack) {
        mCallBack = callBack;
    }

    public void addMecPackBack (MecPackBack packBack) {
        mPackBack = packBack;
    }

    /**
     * Returns the Mec channel id (> 0) or -1. Duplicate publish or play channels are refused
     * before Mec is touched. Any device start failure runs chl__destroy, which destroys the Mec
     * channel and clears the ids, and the failed channel never enters the map.
     */
    public int channelCreate (Activity activity, String params) {
        MLog.i("channelCreate:" + params);
        Channel chl = new Channel(activity, params);

        if (chl.mNeedPublish && mPublishChlId > 0) {
            MLog.e("repeat publish");
            return -1;
        }
        if (chl.mNeedPlay && mPlayChlId > 0) {
            MLog.e("repeat play");
            return -1;
        }
        chl.mMecChlId = mMec.chlCreate(chl.mJsonObjParams.toString());
        if (chl.mMecChlId <= 0) {
            MLog.e("fail when mMec.chlCreate");
            return -1;
        }
        if (chl.mNeedPublish) {
            mPublishChlId = chl.mMecChlId;
            MLog.i("mPublishChlId:" + mPublishChlId);
        }
        if (chl.mEnableCamera) {
            if (mMcamera.start(activity, this, chl.mJsonObjCamParams != null ? chl.mJsonObjCamParams.toString() : null) != 0) {
                MLog.e("fail when mMcamera.start");
                chl__destroy(chl);
                return -1;
            }
        }
        if (chl.mEnableMic) {
            // The mic, screen and speaker get the caller's original params, not the rewritten JSON
            // given to Mec.
            if (mMmic.start(this, params) != 0) {
                MLog.e("fail when mMmic.start");
                chl__destroy(chl);
                return -1;
            }
        }
        if (chl.mEnableDisplay) {
            if(!mEnableGl){
                if (mMscreen.start(chl.mMecChlId, params) != 0) {
                    MLog.e("fail when mMscreen.start");
                    chl__destroy(chl);
                    return -1;
                }
            }
            // Replaces any earlier refresh task with one that fires after 1 s and then every 1 s,
            // posting a message to mHandlerStatusRefresh.
            mPlayChlId = chl.mMecChlId;
            if (mTimerStatusRefresh != null) {
                if (mTimerTaskStatusRefresh != null) {
                    mTimerTaskStatusRefresh.cancel();
                    mTimerTaskStatusRefresh = null;
                }

                mTimerTaskStatusRefresh = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = mHandlerStatusRefresh.obtainMessage();
                        mHandlerStatusRefresh.sendMessage(msg);
                    }
                };

                mTimerStatusRefresh.schedule(mTimerTaskStatusRefresh, 1000, 1000);
                MLog.i("mTimerStatusRefresh create");
            }
        }
        if (chl.mEnableSpeaker) {
            if (mMspeaker.start(params) != 0) {
                MLog.e("fail when mMspeaker.start");
                chl__destroy(chl);
                return -1;
            }
        }

        mMapChannel.put(chl.mMecChlId, chl);
        return chl.mMecChlId;
    }
    /**
     * Mirrors channelCreate by stopping devices according to the same flags. The Mec channel is
     * destroyed only when its id is still > 0; onMecEvent zeroes it on "close".
     */
    private int chl__destroy (Channel chl) {
        if (chl.mEnableCamera) {
            mMcamera.stop();
        }
        if (chl.mEnableMic) {
            mMmic.stop();
        }
        if (chl.mEnableDisplay) {
            if (!mEnableGl) {
                mMscreen.stop(chl.mMecChlId);
            }
        }
        if (chl.mEnableSpeaker) {
            mMspeaker.stop();
        }
        if (chl.mMecChlId > 0) {
            mMec.chlDestroy(chl.mMecChlId);
        }

        if (chl.mNeedPublish) {
            mPublishChlId = 0;
        }
        if (chl.mNeedPlay) {
            mPlayChlId = 0;
        }

        return 0;
    }
    /**
     * Returns -1 for an id not in the map. For the play channel, it clears mPlayChlId and cancels
     * the refresh task before tearing the channel down.
     */
    public int channelDestroy(int chl_id){
        Channel chl = mMapChannel.get(chl_id);
        MLog.i("chl_destroy:" + chl_id);
        if (chl == null) {
            MLog.i("invalid chl_id:" + chl_id);
            return -1;
        }
        if (chl_id == mPlayChlId) {
            mPlayChlId = 0;
            if (mTimerTaskStatusRefresh != null) {
                mTimerTaskStatusRefresh.cancel();
                mTimerTaskStatusRefresh = null;
            }
            MLog.i("mTimerStatusRefresh destroy");
        }
        chl__destroy(chl);

        mMapChannel.remove(chl_id);
        return 0;
    }
    /**
     * Every method reaches the camera and mic controls of matching channels. On a GL display
     * channel, mMrender.ctrl also sees every method, and render.zoom, mic.volume and play.pause
     * are answered locally without reaching Mec. For example, params "{value:1}" turns metering or
     * playback on, and anything else turns it off. Other methods return Mec's event, and an
     * unknown channel returns null.
     */
    public MediaEngineEvent channelCtrl(int chl_id, String method, String params) {

        Channel chl = mMapChannel.get(chl_id);
        MLog.i("channelCtrl:" + chl_id );
        if (chl == null) {
            MLog.i("invalid chl_id:" + chl_id);
            return null;
        }

        if (chl.mEnableCamera) {
            mMcamera.ctrl(method, params);
        }
        if (chl.mEnableMic) {
            mMmic.ctrl(method, params);
        }
        if(chl.mEnableDisplay){
            if(mEnableGl){
                int status = mMrender.ctrl(method, params);
                if(method.equals("render.zoom")){
                    MediaEngineEvent evt = new MediaEngineEvent();
                    evt.type = "zoom.result";
                    evt.status = status;
                    return evt;
                }
                if(method.equals("mic.volume")){
                        mEnableMicVolume = params.equals("{value:1}");
                        MediaEngineEvent evt = new MediaEngineEvent();
                        evt.type = "volume.result";
                        evt.data = "{volume:"+volume+"}";
                        return evt;
                }
                if(method.equals("play.pause")){
                    mEnablePlay = params.equals("{value:1}");
                    MediaEngineEvent evt = new MediaEngineEvent();
                    evt.type = "pause.result";
                    return evt;
                }
            }
        }

        return mMec.ctrl(chl.mMecChlId, method, params);
    }
    /**
     * The listener is notified before any teardown. On "close", zeroing mMecChlId stops
     * chl__destroy from calling chlDestroy on the channel Mec reported, then channelDestroy
     * removes it from the map.
     */
    public int onMecEvent(MediaEngineEvent evt) {
        MLog.i("onMecEvent()");
        Channel iChl = mMapChannel.get(evt.chl.id);

        if (mCallBack != null) {
            if (iChl != null)
                evt.chl.id = iChl.mMecChlId;
            mCallBack.onMediaEngineEvent(evt);
        }

        if (evt.type.equals("close")){
            if (iChl != null) {
                iChl.mMecChlId = 0;
            }
            channelDestroy(evt.chl.id);
        }

        return 0;
    }


    /**
     * A registered pack callback takes all video and bypasses the renderer and screen. Audio packs
     * with empty data are skipped; others go to the speaker with their sample rate.
     */
    public int onMecPack (MediaEnginePack pack) {
        if (pack.type.major.equals("video") && mEnablePlay) {
            if (mPackBack != null) {
                mPackBack.onMecPackBack(pack);
            }
            else if(mEnableGl) {
                mMrender.writeSample(pack.chl_id, pack.data, pack.type.video.width,pack.type.video.height);
                mGLSurfaceViewDisplay.requestRender();
            }
            else {
                mMscreen.writeSample(pack.chl_id, pack.data, pack.type.video.width,pack.type.video.height);
            }
        } else if (pack.type.major.equals("audio") && pack.data.length > 0) {
            mMspeaker.writeSample(pack.data, pack.data.length, pack.type.audio.sample_rates);
        }
        return 0;
    }

    /**
     * Tags the camera buffer as yuv/420sp and stores the rotation in the radians field as given,
     * then writes it to the publish channel.
     */
    @Override
    public void onCameraFrame(byte[] buf, int width, int height, int rotation) {
        if (mPublishChlId == 0) {
            MLog.e("invalid mPublishChlId");
            return;
        }
        MediaEnginePack pack = new MediaEnginePack();
        pack.chl_id = mPublishChlId;
        pack.data = buf;
        pack.type = new MediaEnginePackType();
        pack.type.major = "video";
        pack.type.sub = "yuv/420sp";

        pack.type.video = new MediaEngineVideo();
        pack.type.video.height = height;
        pack.type.video.width = width;
        pack.type.video.radians = rotation;

        if (mMec.write(pack) < 0) {
            MLog.e("fail when mMec.mec_write");
            return;
        }
    }

    /**
     * Metering runs only after Mec accepted the write.
     */
    public void onMicFrame (byte[] buf, int buf_size) {
        if (mPublishChlId == 0) {
            MLog.e("invalid mPublishChlId");
            return;
        }
        MediaEnginePack pack = new MediaEnginePack();
        pack.chl_id = mPublishChlId;
        pack.type = new MediaEnginePackType();
        pack.type.major = "audio";
        pack.type.sub = "pcm";

        pack.data = buf;

        if (mMec.write(pack) < 0) {
            MLog.e("fail when mMec.mec_write");
            return;
        }
        if (mEnableMicVolume) {
            getVolumeMax(buf,buf_size);
        }
    }
    /**
     * Reads bufSize/2 little-endian 16-bit samples and ignores any odd trailing byte. Bytes
     * {0x10,0x00,0xF0,0xFF} give 16 and -16, so the peak is 16. Math.abs works on the int-promoted
     * value, so -32768 yields 32768.
     */
    private int getVolumeMax(byte[] bytes_pkg, int bufSize ){
        //先转换成 short 看音频最大值是多少
        int mShortArrayLenght = bufSize /2 ;
        short[] short_buffer = byteArray2ShortArray(bytes_pkg,mShortArrayLenght);//生成一个与short 字符长度一样的数组
        int amplitudeMax = 0 ;
        if(bufSize > 0){//有数据传输进来
            for (int i = 0; i < mShortArrayLenght; i++) {
                if(Math.abs(short_buffer[i])>amplitudeMax) amplitudeMax = Math.abs(short_buffer[i]);
            }
        }
        volume = amplitudeMax;
        return amplitudeMax;
    }
    private short[] byteArray2ShortArray(byte[] data, int items) {
        short[] retVal = new short[items];
        // Low byte first: 0x34,0x12 gives 0x1234.
        for (int i = 0; i < retVal.length; i++)
            retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);

        return retVal;
    }
    /**
     * Sums the squares of the signed bytes over the whole array, divides by buf_size and converts
     * to decibels. Four bytes of 10 with buf_size 4 give v=400, amplitude 100 and volume 20. An
     * all-zero buffer gives negative infinity.
     */
    public void getMaxAmplitude(byte[] buffer,int buf_size){
        long v = 0;
        for(int i=0;i<buffer.length;i++){
            v += (buffer[i] * buffer[i]);
        }
        double amplitude = v / (double) (buf_size);
        volume = 10 * Math.log10(amplitude);
    }

    /**
     * Channel 0 addresses the canvas, and the resize uses the same keys as create(). A 1280x720
     * view in fit mode sends aspect_tatio:1.7777778, and a zero height yields Infinity or NaN.
     */
    @Override
    public void onScreenSizeChange() {
        MLog.i("width="+mSurfaceViewDisplay.getWidth()+";height="+mSurfaceViewDisplay.getHeight());
        if(mPosition == null || mPosition.equalsIgnoreCase("fit"))
            mMec.ctrl(0, "canvas.resize", "{aspect_tatio:" + ((float)mSurfaceViewDisplay.getWidth()/(float)mSurfaceViewDisplay.getHeight()) + "}");
        else
            mMec.ctrl(0, "canvas.resize", "{width:"+mSurfaceViewDisplay.getWidth()+", height:"+mSurfaceViewDisplay.getHeight()+"}");
    }

    /**
     * GL counterpart of onScreenSizeChange, reading the size from the GLSurfaceView.
     */
    @Override
    public void onRenderSizeChange() {
        MLog.i("width="+mGLSurfaceViewDisplay.getWidth()+";height="+mGLSurfaceViewDisplay.getHeight());
        if (mPosition == null || mPosition.equalsIgnoreCase("fit"))
            mMec.ctrl(0, "canvas.resize", "{aspect_tatio:" + ((float)mGLSurfaceViewDisplay.getWidth() / (float)mGLSurfaceViewDisplay.getHeight()) + "}");
        else
            mMec.ctrl(0, "canvas.resize", "{width:"+mGLSurfaceViewDisplay.getWidth()+", height:"+mGLSurfaceViewDisplay.getHeight()+"}");
    }
}
