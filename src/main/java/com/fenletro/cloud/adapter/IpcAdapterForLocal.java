/*
 * Drives a two-column grid of devices found on the local network and plays live video from them
 * inside the grid cells. initItems and addItem flatten the device list into header, device and
 * filler entries for getView. Checking a cell's play box starts a chain of agent requests:
 * playVideo, then Login, mLoginHandler, getDevInfo, mAgentDevinfoHandler, createVideo,
 * mAgentPlayHandler, and finally getImage with mAgentPicloadHandler. Each step answers on a
 * Handler and checks the shared request maps, so replies to stopped or refreshed requests are
 * dropped. Per-serial-number maps tie each device to its views, media engine and play channel.
 */
package com.fenletro.cloud.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.LoginInfo;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class IpcAdapterForLocal extends BaseAdapter {
    /**
     * Device list the grid is built from; qureDevInfo searches it, and refresh either replaces it
     * or clears it.
     */
    public List<mcld_dev> mmcld_dev;
    /**
     * Outstanding agent requests keyed by context id; mLoginHandler ignores a sign-in reply whose
     * id is not here, and refresh and onDestroy clear it.
     */
    public HashMap<Long, mcld_ctx> mCurrentRequestCtx = new HashMap<>();
    /**
     * Latest request id per serial number; each new Login, getDevInfo or createVideo overwrites
     * it, so stopVideo can only cancel the most recent request of a device.
     */
    public HashMap<String, Long> requestIdHashMap = new HashMap<>();
    /**
     * Play channel id per serial number; stopVideo stores 0 instead of removing the key, so a
     * later playVideo for that device goes straight to createVideo without logging in again.
     */
    public HashMap<String, Integer> channelIdPlayHashMap = new HashMap<>();
    /**
     * Request ids whose replies must be ignored; the play, device-info and login handlers all
     * return early for these, and entries are only removed by onDestroy.
     */
    public ArrayList<Long> mCancelledReqList = new ArrayList<>();
    /**
     * Grid position of each device, recorded when its play box is checked and read back by
     * getDevPosition.
     */
    HashMap<String, Integer> positionHashMap = new HashMap<>();
    /**
     * One MediaEngine per serial number, created lazily by getMediaEngine and reused across plays.
     */
    HashMap<String, MediaEngine> mediaEngineHashMap = new HashMap<>();

    /**
     * The following four maps hold the views of a device cell, keyed by serial number and filled
     * when its play box is checked, so asynchronous replies can reach the right cell.
     */
    HashMap<String, ProgressBar> progressBarHashMap = new HashMap<>();
    HashMap<String, LinearLayout> linearLayoutHashMap = new HashMap<>();
    /**
     * Play checkbox per serial number, registered in getView for online, logged-in ipc devices;
     * stopAllVideo and autoPlayHandler walk this map.
     */
    HashMap<String, AppCompatCheckBox> playHashMap = new HashMap<>();
    HashMap<String, ImageView> imageViewSnapHashMap = new HashMap<>();
    private LayoutInflater layoutInflater;
    private Context context;
    private GridView mGridView;
    private int numColumns;
    private List<GridItemDev> items = new ArrayList<>();
    /**
     * True from the start of a touch scroll until the recycler listener has stopped all videos
     * once, or until the scroll goes idle.
     */
    boolean isScroll = false;
    /**
     * Any message turns on every registered play box that is off; each change fires that box's
     * listener, which starts playVideo for its device.
     */
    Handler autoPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            for (String key : playHashMap.keySet()) {
                if (playHashMap.get(key).isChecked() == false) {
                    playHashMap.get(key).setChecked(true);
                }
            }
        }
    };
    /**
     * Receives the login-log upload result; success is logged only for a null or empty result, but
     * the collected login record is cleared in every case so it is not sent twice.
     */
    Handler uploadLogHandler = new Handler() {
        public void handleMessage(Message msg) {
            mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
            if (ret.result == null || "".equals(ret.result)) {
                MLog.e("LOGUPLOAD", "McldActivityIpcAdapterForLocal.java--LOGIN LOG DATA UPLOAD RESULT_SUCCESS");
            }
            // 上传完成后清空
            AppLogCollect.needSaveLogin = false;
            AppLogCollect.getInstance().loginInfo = null;
        }

        ;
    };
    /**
     * Engine events: on a channel close, the device owning that channel id has its play box
     * unchecked, which runs stopVideo through the box listener; a close for an untracked channel
     * only logs the interrupted-connection text.
     */
    MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
        @Override
        public int onMediaEngineEvent(MediaEngineEvent evt) {
            if (evt.type.equals("close")) {
                String iChlName = "" + evt.chl.id;
                // The reverse lookup below scans the map for the serial number whose value matches
                // the closed channel id, stopping at the first match.
                if (channelIdPlayHashMap.containsValue(evt.chl.id)) {
                    iChlName = "play";
                    Set set = channelIdPlayHashMap.keySet();
                    Iterator itr = set.iterator();
                    while (itr.hasNext()) {
                        Object key = itr.next();
                        // 通过key得到value
                        if (channelIdPlayHashMap.get(key) == evt.chl.id) {
                            playHashMap.get(key).setChecked(false);
                            break;
                        }
                    }
                } else {
                    MLog.e(MResource.getStringValueByName(context, "mcs_connection_is_interrupted"));
                }

                MLog.i("channel(" + iChlName + ") destroy");
            } else if (evt.type.equals("license")) {
                MLog.e(evt.code);
            }
            return 0;
        }
    };
    private McldApp mApp = null;
    private Boolean mStyleLux = false;
    private Boolean mStyleVimtag = false;
    private Boolean mStyleEbit = false;
    private Boolean mStyleMipc = false;
    private boolean isAutoPlay = false;
    /**
     * Bound to the main looper because it updates views; it finds the snapshot ImageView by the
     * serial-number tag that getView sets, so the picture lands only on the cell currently showing
     * that device, even after views are recycled.
     */
    Handler mAgentPicloadHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj != null) {
                mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
                ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.sn);
                if (ret_pic_get.img != null && mImageView != null) {
                    mImageView.setImageBitmap(ret_pic_get.img);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);//图片拉伸到边界
                }
            }

        }
    };
    private String mFolderName;
    private Activity activity;
    /**
     * Cell width and 16:9 image height in pixels, recomputed in notifyDataSetChanged; both stay 0
     * until the grid has been measured, and getView skips resizing while they are 0.
     */
    private int mColumnWidth = 0;
    private int mImageHeight = 0;
    /**
     * Last step of the play chain: on success it attaches the device's MediaEngine to the cell,
     * opens a play channel on the returned url, swaps the snapshot for the video and then requests
     * a fresh snapshot.
     */
    Handler mAgentPlayHandler = new Handler() {//校验授权码 login 成功后调用 play
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            mcld_ret_play ret_play = (mcld_ret_play) msg.obj;
            // A reply to a request stopped by stopVideo or dropped by refresh is ignored here, so
            // a late success cannot start video in a cell the user already closed.
            if (mCancelledReqList.contains(ret_play.ctx_id)) {
                return;
            }

            if (ret_play.result == null) {

                LinearLayout linearLayout = getPlayLinearLayout(ret_play.sn);
                if (linearLayout != null) {
                    MediaEngine media = getMediaEngine(ret_play.sn);
                    ViewParent parent = media.getParent();
                    // The engine is created and added to the layout only while it has no parent;
                    // on later plays the same engine stays attached and just gets a new channel.
                    if (parent == null) {

                        if (linearLayout.getChildCount() > 0)
                            linearLayout.removeAllViews();

                        // The video view is made 6 pixels wider and taller than the snapshot area
                        // computed in notifyDataSetChanged.
                        media.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth + 6, mImageHeight + 6));

                        // A return value of 0 from create is treated as a licence failure, and the
                        // cell is left as it is, with no channel opened.
                        int ret = media.create("{key:'" + MResource.getStringValueByName(context, "mcs_mme_key") + "', canvas:{fps:" + mApp.GetParam("fps") + "}}", "fit");
                        if (0 == ret) {
                            MLog.e("invalid licence key");
                            return;
                        }
                        media.addCallback(mMediaEngineCallback);
                        linearLayout.addView(media);
                    }

                    // Play request for the engine: the source url from the reply, jitter-buffered
                    // input with its maximum taken from the app's butter_time parameter, and the
                    // speaker muted.
                    String json = "{pic:{position:'fit'},src:[{url:'" + ret_play.url + "'}], dst:[{url:'data:/',thread:'istream'}]," +
                            "trans:[{flow_ctrl:'jitter', thread:'istream'}],thread:'istream', jitter:{max:" +
                            mApp.GetParam("butter_time") + "}, speaker:{mute:1}}";

                    int mChannelIdPlay = media.channelCreate(activity, json);
                    MLog.e("play mChannelIdPlay", String.valueOf(mChannelIdPlay));
                    // A channel id of 0 or less means failure; unchecking the play box then also
                    // runs stopVideo for this device through the box listener.
                    if (mChannelIdPlay <= 0) {//播放失败
                        setPlayBtnStatus(ret_play.sn, false);
                        MLog.e("play video failed", "play_json:" + json);
                        return;
                    }
                    channelIdPlayHashMap.put(ret_play.sn, mChannelIdPlay);

                    getProgress(ret_play.sn).setVisibility(View.GONE);

                    getImageViewSnap(ret_play.sn).setVisibility(View.GONE);

                    linearLayout.setVisibility(View.VISIBLE);

                }

                getImage(ret_play.sn);
            } else {
                // The three account errors mean the stored encrypted password no longer works, so
                // it is removed; the cell then rebinds without a play button and with the
                // invalid-key overlay.
                if ("accounts.pass.invalid".equals(ret_play.result) || "accounts.user.unknown".equals(ret_play.result) || "accounts.user.invalid".equals(ret_play.result)) {
                    localDevEncryptPasswdRemove(ret_play.sn);
                }
                showToast(ErrorCode.getErrorInfo(context, ret_play.result));
                if (getProgress(ret_play.sn) != null)
                    getProgress(ret_play.sn).setVisibility(View.GONE);
                setPlayBtnStatus(ret_play.sn, false);
                notifyDataSetChanged();
            }
        }
    };
    /**
     * Second step of the play chain: copies the device details returned by the agent into the
     * matching list entry and then requests playback.
     */
    Handler mAgentDevinfoHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            mcld_ret_dev_info_get ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
            if (mCancelledReqList.contains(ret_dev_info_get.ctx_id)) {
                return;
            }

            if (ret_dev_info_get.result == null) {

                mcld_dev dev = qureDevInfo(ret_dev_info_get.sn);
                // The device may have left the list through refresh before the reply came back;
                // the reply is then dropped.
                if (dev == null) {
                    return;
                }

                dev.model = ret_dev_info_get.model;
                dev.ver = ret_dev_info_get.ver;
                dev.mfc = ret_dev_info_get.mfc;
                dev.logo = ret_dev_info_get.logo;
                dev.pixel = ret_dev_info_get.pixel;
                //SPV
                dev.spv_version = ret_dev_info_get.spvVersion;
                MLog.e("SPV", dev.spv_version);
                dev.hasexdev = ret_dev_info_get.hasexdev;
                //SPV
                dev.spv_version = ret_dev_info_get.spvVersion;
                // Only devices that report type ipc (any case) take their display name from the
                // device itself.
                if (ret_dev_info_get.type.equalsIgnoreCase("ipc")) {
                    dev.name = ret_dev_info_get.name;//Local name
                }
                dev.isLoginIn = true;

                //请求播放
                createVideo(dev.sn);

            } else {
                // On failure this clears a rejected password, shows the mapped error text, turns
                // the play box off and hides the spinner, like the login and play handlers.
                if ("accounts.pass.invalid".equals(ret_dev_info_get.result) || "accounts.user.unknown".equals(ret_dev_info_get.result)
                        || "accounts.user.invalid".equals(ret_dev_info_get.result)) {
                    localDevEncryptPasswdRemove(ret_dev_info_get.sn);
                }
                MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
                showToast(ErrorCode.getErrorInfo(context, ret_dev_info_get.result));
                setPlayBtnStatus(ret_dev_info_get.sn, false);
                if (getProgress(ret_dev_info_get.sn) != null)
                    getProgress(ret_dev_info_get.sn).setVisibility(View.GONE);
                notifyDataSetChanged();
            }
        }
    };
    /**
     * First step after playVideo: records the sign-in outcome for the login log, then either asks
     * for device information or reports the failure on the cell.
     */
    Handler mLoginHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
            // 登录时保存记录信息
            if (AppLogCollect.needSaveLogin && AppLogCollect.getInstance().loginInfo != null) {
                AppLogCollect.getInstance().loginInfo.setResult(ret.result);
                AppLogCollect.getInstance().loginInfo.beginReq = ret.start_time;
                AppLogCollect.getInstance().loginInfo.finishReq = ret.end_time;
                AppLogCollect.getInstance().loginInfo.area = AgentUtils.sc_area;
                // 服务器要求上传登录日志时上传
                if (SharedPrefsUtils.getParam(context, "getserver_f_log").toString().contains("log_app_login") ||
                        SharedPrefsUtils.getParam(context, "getserver_f_log").toString().contains("all")) {
                    mcld_ctx_log_set ctx = new mcld_ctx_log_set();
                    ctx.group = "log.android." + SharedPrefsUtils.getParam(context, "user").toString();
                    ctx.handler = uploadLogHandler;
                    ctx.datas = mApp.getLogString("login_log");
                    mApp.mAgent.log_set(ctx);
                }
            }

            if (mCancelledReqList.contains(ret.ctx_id)) {
                return;
            }
            if (!mCurrentRequestCtx.containsKey(ret.ctx_id)) {
                return;
            }
            // Login stores the serial number in the sign-in context's user field, so the device is
            // recovered from the saved request context, not from the reply.
            String sn = ((mcld_ctx_sign_in) mCurrentRequestCtx.get(ret.ctx_id)).user;

            //通过sn查询设备信息
            final mcld_dev dev = qureDevInfo(sn);

            //检测登录结果
            if (dev != null) {
                if (ret.result == null) {
                    dev.isLoginIn = true;
                    getDevInfo(dev);

                } else {
                    if ("accounts.pass.invalid".equals(ret.result) || "accounts.user.unknown".equals(ret.result)
                            || "accounts.user.invalid".equals(ret.result)) {
                        localDevEncryptPasswdRemove(dev.sn);
                    }
                    MLog.e("Local play login result", ret.result);
                    showToast(ErrorCode.getErrorInfo(context, ret.result));
                    //设置不能播放
                    setPlayBtnStatus(dev.sn, false);
                    if (getProgress(dev.sn) != null)
                        getProgress(dev.sn).setVisibility(View.GONE);
                    notifyDataSetChanged();
                }
            }

        }
    };

    /**
     * Builds the grid entries at once, reads the style flags and the auto_play parameter, and
     * installs the grid listeners that stop video when cells scroll out of view.
     */
    public IpcAdapterForLocal(Activity activity, List<mcld_dev> mArrayListIpc, GridView mGridView, McldApp mapp) {
        this.context = activity.getBaseContext();
        this.activity = activity;
        this.layoutInflater = (LayoutInflater) LayoutInflater.from(context);
        this.mmcld_dev = mArrayListIpc;
        this.mGridView = mGridView;
        // The grid layout math in initItems and addItem assumes this column count; initItems sets
        // it to 2 again on every rebuild.
        this.numColumns = 2;
        this.mApp = mapp;
        this.mFolderName = mapp.CACHE_PATH;
        initItems(mArrayListIpc);
        if (MResource.getStringValueByName(this.context, "mcs_style_luxcam", "false").equals("true")) {
            mStyleLux = true;
        }
        // The cast expects GetParam to return a Boolean for auto_play.
        this.isAutoPlay = (Boolean) mapp.GetParam("auto_play");
        if (MResource.getStringValueByName(this.context, "mcs_style_vimtag", "false").equals("true")) {
            mStyleVimtag = true;
        }
        mStyleMipc = "true".equals(MResource.getStringValueByName(this.context, "mcs_style_mipc", "false"));
        mStyleEbit = "true".equals(MResource.getStringValueByName(this.context, "mcs_style_ebit", "false"));
        // When a cell moves to the scrap heap during a touch scroll, all playing videos are
        // stopped once; clearing isScroll keeps the other cells scrapped in the same gesture from
        // repeating it.
        this.mGridView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                int viewid = view.getId();
                MLog.i("AbsListView.RecyclerListener", "onMovedToScrapHeap:viewId=" + viewid);
                if (isScroll == true) {
                    stopAllVideo();
                    isScroll = false;
                }
            }
        });
        this.mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                MLog.i("AbsListView.OnScrollListener", "onScrollStateChanged:" + scrollState);
                // Only idle and touch-scroll states change the flag; a fling leaves it as it was.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        isScroll = false;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        isScroll = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Rebuilds the flat entry list: devices the app already knows by serial number go under the
     * added header, the others under the new header, each group starting on a fresh row.
     */
    public void initItems(List<mcld_dev> mArrayListIpc) {
        this.numColumns = 2;
        List<mcld_dev> dev_added = new ArrayList<mcld_dev>();//已添加
        List<mcld_dev> dev_new = new ArrayList<mcld_dev>();//未添加设备
        items.clear();
        //若没有一个设备
        if (null == mArrayListIpc || 0 == mArrayListIpc.size()) {
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < mArrayListIpc.size(); i++) {
                mcld_dev dev = mArrayListIpc.get(i);
                mcld_dev dev_exist = mApp.getDevBySerialNumber(dev.sn);

                if (dev_exist != null)
                    dev_added.add(dev);
                else
                    dev_new.add(dev);
            }

            if (dev_added.size() > 0) {
                // A header is one titled entry followed by numColumns - 1 empty-text entries;
                // getView gives empty-text headers zero width, so the title fills the row. With
                // two columns that is one title and one blank.
                GridItemDev item = new GridItemDev(MResource.getStringValueByName(mApp, "mcs_local_dev_added"));
                items.add(item);
                for (int i = 0; i < numColumns - 1; i++) {
                    GridItemDev item1 = new GridItemDev("");
                    items.add(item1);
                }
                addItem(dev_added);
            }

            if (dev_new.size() > 0) {
                GridItemDev item = new GridItemDev(MResource.getStringValueByName(mApp, "mcs_local_dev_new"));
                items.add(item);
                for (int i = 0; i < numColumns - 1; i++) {
                    GridItemDev item1 = new GridItemDev("");
                    items.add(item1);
                }
                addItem(dev_new);
            }
        }

    }

    /**
     * Appends one entry per device, then filler entries so the group ends on a full row and the
     * next header starts a new one.
     */
    public void addItem(List<mcld_dev> devs) {
        int j = devs.size();
        //若设备可以排列2行或以上,或者正巧1行
        if ((j % numColumns) == 0) {
            for (mcld_dev dev : devs) {
                GridItemDev item = new GridItemDev(dev);
                items.add(item);
            }

        } else {
            //要额外填充的设备
            int k;
            for (mcld_dev dev : devs) {
                GridItemDev item = new GridItemDev(dev);
                items.add(item);
            }
            //设备数小于列数,即使用1行设备填充
            if (j < numColumns) {
                k = (numColumns - j);
            } else {
                k = numColumns - (j % numColumns);
            }

            for (int i = 0; i <= k - 1; i++) {
                GridItemDev item = new GridItemDev();
                items.add(item);
            }
        }
    }

    //更新界面
    public void refresh(List<mcld_dev> mArrayListIpc) {
        // Stopping first unchecks every play box, so channels are destroyed while the old view
        // maps still point at the right cells.
        stopAllVideo();

        this.mCurrentRequestCtx.clear();
        // Every request still on record is marked cancelled, so replies arriving after the refresh
        // are ignored by all three handlers.
        for (String key : this.requestIdHashMap.keySet()) {
            this.mCancelledReqList.add(this.requestIdHashMap.get(key));
        }
        this.requestIdHashMap.clear();

        // An empty new list clears the current list object in place instead of adopting the empty
        // one.
        if (mArrayListIpc.size() > 0) {
            this.mmcld_dev = mArrayListIpc;
        } else {
            this.mmcld_dev.clear();
        }

        initItems(mmcld_dev);
        this.notifyDataSetChanged();
    }

    //在界面变化时重新设置播放界面的大小
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        mColumnWidth = (mGridView.getWidth() - mGridView.getHorizontalSpacing() * (mGridView.getNumColumns() - 1)) / mGridView.getNumColumns();
        mImageHeight = (mColumnWidth * 9) / 16;
    }

    @Override
    public int getViewTypeCount() {
        // Three view types: getView treats type 0 as a text header, type 2 as a hidden filler and
        // any other type as a device cell.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null == items ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Binds one entry by type, reusing the matching ViewHolder from a recycled view; device cells
     * also register the play box and can schedule auto-play.
     */
    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
        int type = getItemViewType(location);
        if (type == 0) {
            GridItemDev item = items.get(location);
            ViewHolderTextGroup viewHolderTextGroup;
            if (convertView == null) {
                convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_item_text"), parent, false);
                viewHolderTextGroup = new ViewHolderTextGroup();
                viewHolderTextGroup.item = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "devicetype"));

                convertView.setTag(viewHolderTextGroup);
            } else {
                viewHolderTextGroup = (ViewHolderTextGroup) convertView.getTag();
            }
            // A titled header takes the grid's inner width so it spans the row, except in a
            // right-to-left locale, where the view keeps its existing layout params; blank header
            // siblings get width 0.
            if (!TextUtils.isEmpty(item.text)) {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(mGridView.getMeasuredWidth() - mGridView.getPaddingLeft() - mGridView.getPaddingRight(), AbsListView.LayoutParams.WRAP_CONTENT);
                if (!isRtl()) {
                    convertView.setLayoutParams(params);
                }
            } else {
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(0, AbsListView.LayoutParams.WRAP_CONTENT);
                convertView.setLayoutParams(params);
            }
            viewHolderTextGroup.item.setText(item.text);
            // The touch listener consumes every touch, so header cells do not react to taps; the
            // same is done for filler cells below.
            convertView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else if (type == 2) {
            ViewHolderDevNull viewHolderDevNull;
            if (convertView == null) {
                convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_item_dev_null"), parent, false);
                viewHolderDevNull = new ViewHolderDevNull();
                viewHolderDevNull.imageView = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_snap"));
                convertView.setTag(viewHolderDevNull);
            } else {
                viewHolderDevNull = (ViewHolderDevNull) convertView.getTag();
            }

            // Fillers are sized like a device snapshot so the rows stay aligned, but the cell
            // itself is hidden.
            if (mColumnWidth != 0)
                viewHolderDevNull.imageView.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
            convertView.setVisibility(View.GONE);
            convertView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_item_dev"), null);
                viewHolder = new ViewHolder();

                viewHolder.relativeAll = (RelativeLayout) convertView.findViewById(MResource.getViewIdByName(context, "relativeAll"));
                viewHolder.relativeLayout1 = (RelativeLayout) convertView.findViewById(MResource.getViewIdByName(context, "relativeLayout1"));
                viewHolder.mImageViewSnap = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_snap"));
                viewHolder.mImageViewStatus = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_status"));
                viewHolder.mTextViewNick = (TextView) convertView.findViewById(MResource.getViewIdByName(context, "textview_info"));
                viewHolder.mAlarm = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "event_motion"));
                viewHolder.mImageViewStatusVt = (ImageView) convertView.findViewById(MResource.getViewIdByName(context, "imageview_status_vt"));

                viewHolder.play = (AppCompatCheckBox) convertView.findViewById(MResource.getViewIdByName(context, "play"));
                viewHolder.progressBar = (ProgressBar) convertView.findViewById(MResource.getViewIdByName(context, "progress"));
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(MResource.getViewIdByName(context, "linearLayout"));

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                // A recycled cell may have had its snapshot hidden by a running video, so it is
                // shown again before rebinding.
                viewHolder.mImageViewSnap.setVisibility(View.VISIBLE);//避免播放相连状态时不显示 封面图
            }

            // The size check guards against a position that is no longer in the list after a
            // rebuild.
            if (items.size() > location) {

                final GridItemDev gridItemDev = items.get(location);
                final mcld_dev dev = gridItemDev.dev;

                //以sn + "_local_ipc_name_pass"为KEY存储加密过的密码
                String pass = (String) SharedPrefsUtils.GetParam(mApp, dev.sn + "_local_ipc_name_pass", "");
                boolean islogin = false;
                //存在加密过的密码，表明本地设备已经登陆过
                if (!TextUtils.isEmpty(pass)) {
                    islogin = true;
                }
                if (mColumnWidth != 0) {
                    viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
                    if (mStyleEbit || mStyleMipc)
                        viewHolder.mImageViewStatusVt.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
                }
                //设备名称
                if (null != dev.name && !dev.name.equals("")) {
                    viewHolder.mTextViewNick.setText(dev.name);
                } else {
                    viewHolder.mTextViewNick.setText(dev.sn);
                }
                //防串图，封面图加载完成后按sn查找
                viewHolder.mImageViewSnap.setTag(dev.sn);

                //设置封面图片
                Bitmap bitmap = getImgFromCache(dev.sn);
                if (bitmap != null) {
                    viewHolder.mImageViewSnap.setImageBitmap(bitmap);
                    viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    if ((!mStyleEbit) && dev.type.toLowerCase(new Locale("en", "US")).equals("box")) {
                        viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "img_box"));
                    } else {
                        viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
                    }

                    viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);

                }
                // The alarm icon shows only for an alert value of start on a device whose version
                // string contains v3.
                if ((null != dev.alert) && dev.alert.equals("start") && dev.ver.contains("v3")) {
                    viewHolder.mAlarm.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mAlarm.setVisibility(View.INVISIBLE);
                }

                if (dev.status.equalsIgnoreCase("online")) {
                    viewHolder.mImageViewStatusVt.setVisibility(View.GONE);
                    // The play box is offered only when the device is online, has a stored
                    // password and is of type ipc; its listener captures this position and holder.
                    if (islogin && "ipc".equals(dev.type.toLowerCase())) {
                        viewHolder.play.setVisibility(View.VISIBLE);
                        final ViewHolder finalViewHolder = viewHolder;

                        playHashMap.put(dev.sn, finalViewHolder.play);
                        viewHolder.play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // The cell's views are stored by serial number before playVideo,
                                // because playVideo, stopVideo and the reply handlers find them
                                // only through these maps.
                                if (isChecked) {
                                    positionHashMap.put(dev.sn, location);
                                    progressBarHashMap.put(dev.sn, finalViewHolder.progressBar);
                                    linearLayoutHashMap.put(dev.sn, finalViewHolder.linearLayout);
                                    imageViewSnapHashMap.put(dev.sn, finalViewHolder.mImageViewSnap);
                                    playVideo(dev.sn);
                                } else {
                                    stopVideo(dev.sn);
                                }
                            }
                        });
                    } else {
                        viewHolder.play.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.play.setVisibility(View.GONE);
                }

                // This check comes after the online branch, so an online device without a stored
                // password still shows the invalid-key overlay and no play button.
                if (dev.status.equalsIgnoreCase("InvalidAuth") || !islogin) {
                    viewHolder.mImageViewStatusVt.setVisibility(View.VISIBLE);
                    viewHolder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "key_not_valid"));
                    viewHolder.mAlarm.setVisibility(View.INVISIBLE);
                }
                //设备离线
                else if (dev.status.equalsIgnoreCase("Offline")) {
                    viewHolder.mImageViewStatusVt.setVisibility(View.VISIBLE);
                    viewHolder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "vimtag_ffline"));
                    viewHolder.mAlarm.setVisibility(View.INVISIBLE);
                }
                //自动播放
                if (isAutoPlay) {
                    autoPlayHandler.sendEmptyMessageDelayed(1, 3000);
                }
            }
        }
        return convertView;
    }

    /**
     * Shows the spinner and goes straight to createVideo when a channel entry already exists for
     * the device; otherwise it signs in with the stored encrypted password at the device's local
     * IP. Expects the cell's views to have been stored already, as the play box listener does.
     */
    public void playVideo(String sn) {
        getProgress(sn).setVisibility(View.VISIBLE);//进度条显示
        //通过sn查询设备信息
        mcld_dev dev = qureDevInfo(sn);
        if (channelIdPlayHashMap.containsKey(sn)) {
            createVideo(sn);//请求播放
        } else {
            String pass = (String) SharedPrefsUtils.GetParam(mApp, sn + "_local_ipc_name_pass", "");//加密密码
            Login(sn, pass, dev.localDevIp);
        }
    }

    /**
     * Restores the snapshot, hides the spinner and video, destroys any open channel, then cancels
     * the device's latest request and marks its id cancelled so a late reply is dropped.
     */
    public void stopVideo(String sn) {
        getImageViewSnap(sn).setVisibility(View.VISIBLE);//封面图显示
        getProgress(sn).setVisibility(View.GONE);//进度条隐藏

        getPlayLinearLayout(sn).setVisibility(View.GONE);//设置linearlayout隐藏
        if (channelIdPlayHashMap.containsKey(sn)) {
            int channelIdPlay = channelIdPlayHashMap.get(sn);
            if (channelIdPlay > 0)
                getMediaEngine(sn).channelDestroy(channelIdPlay);

            channelIdPlayHashMap.put(sn, channelIdPlay = 0);
        }
        // The latest request id per device comes from requestIdHashMap; cancelling through the
        // agent is attempted only while that request is still on record in mCurrentRequestCtx.
        if (mCurrentRequestCtx.containsKey(requestIdHashMap.get(sn)))
            mApp.getLocalAgent(sn).req_cancel(mCurrentRequestCtx.get(requestIdHashMap.get(sn)));
        if (requestIdHashMap.containsKey(sn))
            mCancelledReqList.add(requestIdHashMap.get(sn));
    }


    /**
     * Unchecking runs each box's listener, and so stopVideo, but only for boxes that were checked;
     * boxes already off are left alone.
     */
    public void stopAllVideo() {
        for (String key : playHashMap.keySet()) {
            playHashMap.get(key).setChecked(false);
        }
    }

    /**
     * Besides this adapter's maps it also clears the app-wide agent map held by mApp, so every
     * local agent is dropped, not only those used here.
     */
    public void onDestroy() {
        positionHashMap.clear();
        mediaEngineHashMap.clear();
        mApp.mcld_agentHashMap.clear();
        progressBarHashMap.clear();
        linearLayoutHashMap.clear();
        playHashMap.clear();
        imageViewSnapHashMap.clear();
        mCurrentRequestCtx.clear();
        requestIdHashMap.clear();
        channelIdPlayHashMap.clear();
        mCancelledReqList.clear();
    }

    /**
     * Starts a fresh login log record, sends an encrypted local sign-in through the device's agent
     * and records the request in both maps so mLoginHandler can match and cancel it.
     */
    public void Login(String sn, String pass, String mServer) {
        //上传登录统计数据
        AppLogCollect.needSaveLogin = true;
        AppLogCollect.getInstance().setContext(this.context,
                (String) SharedPrefsUtils.getParam(this.context, "user"),
                (String) SharedPrefsUtils.getParam(this.context, "lid"),
                (String) SharedPrefsUtils.getParam(this.context, "web_version"));
        AppLogCollect.getInstance().loginInfo = new LoginInfo();
        AppLogCollect.getInstance().loginInfo.src = "LocalDevlistActivity.java";
        AppLogCollect.getInstance().loginInfo.dst = "LocalDevlistActivity.java";
        AppLogCollect.getInstance().loginInfo.type = "auto";
        AppLogCollect.getInstance().loginInfo.signalUrl = mServer;

        mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
        ctx.user = sn;
        ctx.passwd = pass;
        ctx.srv = mServer;
        ctx.is_encrypted = 1;
        ctx.handler = mLoginHandler;
        ctx.isLocal = true;
        //获取本地agent登录
        mcld_agent agent = mApp.getLocalAgent(sn);
        agent.mSrv = mServer;
        agent.sign_in(ctx);
        mCurrentRequestCtx.put(ctx.getId(), ctx);
        requestIdHashMap.put(sn, ctx.getId());
    }

    /**
     * Saves the device's local IP under server_local, then asks the device's agent, marked as
     * local, for device information answered on mAgentDevinfoHandler.
     */
    private void getDevInfo(mcld_dev dev) {
        SharedPrefsUtils.setParam(context, "server_local", dev.localDevIp);//local IP

        mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
        ctx_dev_info_get.sn = dev.sn;
        ctx_dev_info_get.handler = mAgentDevinfoHandler;

        mcld_agent mAgent = mApp.getLocalAgent(dev.sn);
        mAgent.mIsLocalDev = true;
        mAgent.dev_info_get(ctx_dev_info_get);
        mCurrentRequestCtx.put(ctx_dev_info_get.getId(), ctx_dev_info_get);
        requestIdHashMap.put(ctx_dev_info_get.sn, ctx_dev_info_get.getId());
    }

    /**
     * Requests a new snapshot saved under the app cache path; the result reaches the cell through
     * mAgentPicloadHandler. Unlike the other requests it is not recorded, so it cannot be
     * cancelled.
     */
    public void getImage(String sn) {
        mcld_dev dev = qureDevInfo(sn);
        mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
        ctx_pic_get.sn = dev.sn;
        ctx_pic_get.localDevIp = dev.localDevIp;
        ctx_pic_get.handler = mAgentPicloadHandler;
        ctx_pic_get.token = "p2_xxxxxxxxxx";

        mcld_agent mAgent = mApp.getLocalAgent(dev.sn);
        mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
    }

    /**
     * Asks the device's local agent to start playback; the reply goes to mAgentPlayHandler.
     */
    public void createVideo(String sn) {
        //生产mcld_ctx_play s_ctx
        mcld_ctx_play ctx_play = new mcld_ctx_play();
        ctx_play.sn = sn;
        ctx_play.token = "qcif";

        // 调试模式中传输模式
        String mProto = (String) SharedPrefsUtils.getParam(context, "develop_option_playmode");
        // The transport comes from the developer play-mode setting; default is mapped to rtdp, and
        // any other value, null included, is passed on unchanged.
        if ("default".equals(mProto)) {
            mProto = "rtdp";
        }
        ctx_play.protocol = mProto;
        ctx_play.handler = mAgentPlayHandler;

        mcld_agent mAgent = mApp.getLocalAgent(sn);
        mAgent.mIsLocalDev = true;
        mAgent.play(ctx_play, null);
        mCurrentRequestCtx.put(ctx_play.getId(), ctx_play);
        requestIdHashMap.put(sn, ctx_play.getId());
    }

    /**
     * 通过sn查询设备信息
     */
    public mcld_dev qureDevInfo(String sn) {
        mcld_dev dev;
        mcld_dev reDev = null;
        for (Iterator iterator = mmcld_dev.iterator(); iterator.hasNext(); ) {
            dev = (mcld_dev) iterator.next();
            if (dev.sn.equals(sn)) {
                reDev = dev;
                break;
            }
        }
        return reDev;
    }

    /**
     * Removing the stored password makes islogin false on the next bind, so the cell drops its
     * play button and shows the invalid-key overlay.
     */
    public void localDevEncryptPasswdRemove(String sn) {
        //删除本地保存的加密密码，重新登录
        if (mApp == null)
            return;
        SharedPrefsUtils.remove(mApp, sn + "_local_ipc_name_pass");
        notifyDataSetChanged();
    }

    /**
     * Returns the decoded cached snapshot, or null when external storage is not mounted, the file
     * is missing or empty, or decoding fails; the stream is closed in every case.
     */
    Bitmap getImgFromCache(
            String fileName
    ) {
        File cacheDir;
        Bitmap bitmap = null;
        FileInputStream inStream = null;
        // Because of this check, getCachePath is only reached with storage mounted, so the
        // snapshot is always read from the external-storage branch.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            cacheDir = new File(getCachePath() + File.separator + fileName + ".PNG");
        else
            return null;

        if (cacheDir.exists() && cacheDir.length() > 0) {
            try {
                inStream = new FileInputStream(cacheDir);
                bitmap = BitmapFactory.decodeStream(inStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * This getter and the ones below return null for a serial number with no registered view;
     * getDevPosition returns -1 instead.
     */
    public AppCompatCheckBox getPlayBtn(String sn) {
        AppCompatCheckBox playBtn = null;
        if (playHashMap.containsKey(sn)) {
            playBtn = playHashMap.get(sn);
        }
        return playBtn;
    }

    /**
     * Changing the checked state fires the box listener, so setting false also stops the video and
     * setting true starts it.
     */
    public void setPlayBtnStatus(String sn, boolean isPlay) {
        AppCompatCheckBox play = getPlayBtn(sn);
        if (play != null) {
            play.setChecked(isPlay);
        }
    }

    public LinearLayout getPlayLinearLayout(String sn) {
        LinearLayout linear = null;
        if (linearLayoutHashMap.containsKey(sn)) {
            linear = linearLayoutHashMap.get(sn);
        }
        return linear;
    }

    public ProgressBar getProgress(String sn) {
        ProgressBar pro = null;
        if (progressBarHashMap.containsKey(sn)) {
            pro = progressBarHashMap.get(sn);
        }
        return pro;
    }

    public ImageView getImageViewSnap(String sn) {
        ImageView imageView = null;
        if (imageViewSnapHashMap.containsKey(sn)) {
            imageView = imageViewSnapHashMap.get(sn);
        }
        return imageView;
    }

    public int getDevPosition(String sn) {
        int position = -1;
        if (positionHashMap.containsKey(sn)) {
            position = positionHashMap.get(sn);
        }
        return position;
    }

    /**
     * Creates a MediaEngine on first use for a serial number and returns the same instance
     * afterwards, so a device keeps one engine across plays.
     */
    public MediaEngine getMediaEngine(String sn) {
        if (mediaEngineHashMap.containsKey(sn)) {
            return mediaEngineHashMap.get(sn);
        } else {
            MediaEngine mediaEngine = new MediaEngine(activity);
            mediaEngineHashMap.put(sn, mediaEngine);
            return mediaEngine;
        }
    }

    public List<GridItemDev> getItems() {
        return items;
    }

    /**
     * 获取缓存目录路径
     */
    private String getCachePath() {
        String cachePath = "";
        String sdCardStatus = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdCardStatus)) {
            //外存
            cachePath = Environment.getExternalStorageDirectory().getPath() + File.separator + mFolderName;
        } else {
            //内存
            cachePath = context.getCacheDir().getPath() + File.separator + mFolderName;
        }
        return cachePath;
    }

    private Toast toast;
    private AppMsg appMsg;

    public void showToast(CharSequence msg) {
        showToast(false, msg);
    }

    /**
     * Nothing is shown once the activity is finishing or the message is null or empty; any earlier
     * message is dismissed first so they do not stack.
     */
    public void showToast(boolean isGoodMsg, CharSequence msg) {
        if (!checkActivity() || TextUtils.isEmpty(TextUtils.isEmpty(msg) ? "" : msg)) {
            return;
        }
        dismissToast();
        // With the vimtag style flag set, an AppMsg lasting 3000 is used, in the alert colour or,
        // for good news, the wizard colour; otherwise a long Toast is shown.
        if (mStyleVimtag) {
            int colorId = MResource.getColorIdByNamecolor(context, "alert_vt");
            if (isGoodMsg) {
                colorId = MResource.getColorIdByNamecolor(context, "wizard_vt");
            }
            appMsg = AppMsg.makeText(activity, msg, new AppMsg.Style(3000, colorId));
            appMsg.show();
        } else {
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Cancels only the kind of message that the current style creates.
     */
    public void dismissToast() {
        if (!checkActivity()) {
            return;
        }
        if (mStyleVimtag) {
            if (appMsg != null)
                appMsg.cancel();
            appMsg = null;
        } else {
            if (toast != null)
                toast.cancel();
            toast = null;
        }
    }

    public boolean checkActivity() {
        if (activity.isFinishing()) {
            MLog.e("The current Activity destroyed");
            return false;
        }
        return true;
    }

    /**
     * Holder for filler cells, type 2.
     */
    public static class ViewHolderDevNull {
        public ImageView imageView;
    }

    /**
     * Holder for header cells, type 0.
     */
    public static class ViewHolderTextGroup {
        public TextView item;
    }

    /* gridview_item_dev */
    public static class ViewHolder {
        public RelativeLayout relativeAll;
        public RelativeLayout relativeLayout1;
        public ImageView mImageViewSnap;
        public ImageView mImageViewStatus;
        public TextView mTextViewNick;
        public ImageView mAlarm;
        public ImageView mImageViewStatusVt;
        /**
         * The play box; its listener is set on every bind, so after recycling it acts for the
         * device last bound to this view.
         */
        public AppCompatCheckBox play;
        public ProgressBar progressBar;
        public LinearLayout linearLayout;
    }

}
