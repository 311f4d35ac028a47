/*
 * Fills a grid with three kinds of rows: group headers, hidden placeholder cells and device cells.
 * It also runs an auto-play of live video previews inside the device cells, one device at a time.
 * getView binds each cell from the copied device list and shows a cached snapshot or asks the
 * agent for one. When auto play is on, it queues online "ipc" devices in playMap and posts
 * autoPlayHandler, which picks one queued serial; playVideo and createVideo then send a play
 * request, mAgentPlayHandler sets up a MediaEngine view on a worker thread, and playHandler or
 * playFailHandler opens or tears down its channel. Every outcome marks that serial handled and
 * reposts autoPlayHandler after 800 ms, so the queue drains in turn. The listeners set up in the
 * constructor send play.pause controls to open channels while scrolling and destroy the engines of
 * cells recycled mid-scroll.
 */
package com.fenletro.cloud.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.activity.FragmentManageActivity;
import com.fenletro.cloud.base.BaseFragmentActivity;
import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.McldAlarmMsg;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_get;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_get;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.AppUtils;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class IpcAdapter extends BaseAdapter {
    /**
     * Built once, on the first autoPlayHandler message, and then reused. It asks whether to keep
     * auto playing when the Wi-Fi check fails.
     */
    Dialog dialog;
    /**
     * Maps the id of each play context to the context itself. createVideo fills it, keyed by what
     * getId returns.
     */
    public HashMap<Long, mcld_ctx> mCurrentRequestCtx = new HashMap<Long, mcld_ctx>();
    /**
     * Maps a serial number to the id of the last play request createVideo sent for it; a newer
     * request overwrites the older id.
     */
    public HashMap<String, Long> requestIdHashMap = new HashMap<String, Long>();
    /**
     * Set by a touch scroll and cleared when the grid goes idle; a fling leaves it unchanged. The
     * recycler listener only tears down engines while it is true.
     */
    boolean isScroll = false;

    /**
     * Added to every engine that mAgentPlayHandler attaches; it ignores each event and returns 0.
     */
    MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
        @Override
        public int onMediaEngineEvent(MediaEngineEvent evt) {
            return 0;
        }
    };

    private McldApp mapp = null;
    private LayoutInflater layoutInflater;
    /**
     * Style flags read once in the constructor from string resources; each one is true only when
     * its resource equals "true".
     */
    private Boolean mStyleLux = false;
    private Boolean mStyleVimtag = false;
    private Boolean mStyleEbit = false;
    private Boolean mStyleMipc = false;
    private Boolean mStyleVsmaHome = false;
    private Activity context;
    private GridView mGridView;
    private List<String> mSnList;
    /**
     * Holders of device cells queued for auto play, keyed by serial number. getView fills it and
     * the recycler listener removes entries. Each play handler treats a missing entry as a cell
     * that is gone and moves on to the next device.
     */
    private HashMap<String, ViewHolder> viewHolderMap = new HashMap<>();
    /**
     * One MediaEngine per serial number, created on demand by getMediaEngine and removed when the
     * recycler listener destroys it.
     */
    private HashMap<String, MediaEngine> mediaEngineHashMap = new HashMap<>();
    /**
     * Serial number to the channel id returned by channelCreate. Only ids above zero are stored,
     * and readers still test for > 0 before using one.
     */
    private HashMap<String, Integer> channelIdPlayHashMap = new HashMap<>();
    /**
     * Auto-play queue: 1 means waiting to play, 0 means handled (played, failed or skipped).
     * autoPlayHandler scans it for the first entry equal to 1.
     */
    private HashMap<String, Integer> playMap = new HashMap<>();

    /**
     * A copy of the caller's list, replaced on refresh; each item's type chooses the row kind in
     * getView.
     */
    public List<GridItemDev> Lists;

    public static class ViewHolderTextGroup {
        public TextView item;
    }

    /**
     * Views of one device cell plus the device last bound to it, stored as the cell's tag so a
     * recycled view skips findViewById. alarm2 to alarm5 are only looked up under mStyleVimtag and
     * stay null otherwise.
     */
    public static class ViewHolder {
        public mcld_dev dev;

        public RelativeLayout relativeAll;

        public RelativeLayout relativeLayout1;
        public ImageView mImageViewSnap;
        public ImageView mImageViewStatus;
        public TextView mTextViewNick;   //dev nickname
        public ImageView mAlarm;
        public AppCompatCheckBox play;
        public ProgressBar progressBar;
        public ImageView mImageViewStatusVt;
        public ImageView alarm2;
        public ImageView alarm3;
        public ImageView alarm4;
        public ImageView alarm5;

        public LinearLayout linearLayout;
    }

    public static class ViewHolderDevNull {
        public ImageView imageView;
    }

    /**
     * Receives pic_get results, both the direct snapshot request from getView and the segment
     * picture request from mAgentSegsGetHandler. It finds the snapshot ImageView through the
     * serial-number tag getView set on it. A result for a cell that has scrolled away, or whose
     * view was rebound to another device, finds no view and is dropped.
     */
    Handler mAgentPicloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
                final ImageView mImageView = (ImageView) mGridView.findViewWithTag(ret_pic_get.sn);
                if (ret_pic_get.img != null && mImageView != null) {
                    mImageView.setImageBitmap(ret_pic_get.img);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }
        }
    };

    /**
     * Receives the reply to the cloud_vbox_query_req that getView sends for a "vbox" device. With
     * no error and at least one SD card segment, it requests the picture of the first segment. The
     * token joins the serial, "_p0" and the segment's node, cluster and seg ids; the tag adds "y"
     * or "n" depending on isVideo. Example: serial S with node 1, cluster 2 and seg 3 gives token
     * "S_p0_1_2_3" and, for a video segment, tag "S_p0_1_2_3y".
     */
    Handler mAgentSegsGetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            mcld_ret_vbox_get ret_vbox_get = (mcld_ret_vbox_get) msg.obj;
            if (ret_vbox_get.result == null && ret_vbox_get.segs_sdc != null && ret_vbox_get.segs_sdc.length > 0) {

                MLog.e("ret_vbox_get", "ret_vbox_get.segs_sdc" + ret_vbox_get.segs_sdc[0]);
                MLog.e("ret_vbox_get", "ret_vbox_get.segs_sdc" + ret_vbox_get.segs_sdc.length);
                mcld_cls_segs cls_seg = ret_vbox_get.segs_sdc[0];

                mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
                ctx_pic_get.sn = ret_vbox_get.sn;
                ctx_pic_get.handler = mAgentPicloadHandler;
                ctx_pic_get._flag = 2;
                ctx_pic_get.token = ret_vbox_get.sn + "_p0" + "_" + cls_seg.node_id + "_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
                ctx_pic_get.tag = ctx_pic_get.token + (cls_seg.isVideo ? "y" : "n");
                ctx_pic_get.flag = 1;
                mapp.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
            }
        }
    };

    private boolean isAutoPlay = false;
    private boolean isShowDialog = true;

    /**
     * Picks the next device to play. The dialog's two buttons both clear isShowDialog, so once it
     * has been answered it is not asked again for this adapter. OK plays the first waiting serial.
     * Cancel stores auto_play as false in the app params and clears isAutoPlay; getView rereads
     * that param on each call, so no new devices get queued after that.
     */
    Handler autoPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (dialog == null) {
                dialog = new AlertDialog.Builder(context)
                        .setTitle(MResource.getStringValueByName(context, "mcs_continue_play_title"))
                        .setMessage(MResource.getStringValueByName(context, "mcs_continue_play_detail"))
                        .setPositiveButton(MResource.getStringValueByName(context, "mcs_ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isShowDialog = false;
                                dialog.dismiss();
                                // HashMap iteration order is unspecified, so the device chosen is
                                // the first waiting entry in map order, not the first cell on
                                // screen.
                                for (String sn : playMap.keySet()) {
                                    if (playMap.get(sn) == 1) {
                                        playVideo(sn);
                                        break;
                                    }
                                }
                            }
                        }).setNegativeButton(MResource.getStringValueByName(context, "mcs_action_cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                isShowDialog = false;
                                mapp.SetParam("auto_play", false);
                                isAutoPlay = false;
                                dialog.dismiss();
                            }
                        })
                        .create();
            }

            // Plays straight away once the dialog has been answered or when the app reports Wi-Fi.
            // Otherwise it shows the dialog unless it is already up, and nothing plays until a
            // button is pressed.
            if (!isShowDialog || BaseFragmentActivity.mApp.checkNetworkIsWifi()) {
                for (String sn : playMap.keySet()) {
                    if (playMap.get(sn) == 1) {
                        playVideo(sn);
                        break;
                    }
                }

            } else {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        }
    };

    /**
     * Destroys any open channel for the serial first. It then sends a new play request only when
     * the cell is registered and its video container is empty. Otherwise it marks the serial
     * handled and schedules the next one after 800 ms, so a cell that already holds an engine view
     * is skipped rather than replayed.
     */
    public void playVideo(String sn) {
        if (!TextUtils.isEmpty(sn) && getMediaEngine(sn) != null && channelIdPlayHashMap.get(sn) != null && channelIdPlayHashMap.get(sn) > 0) {
            getMediaEngine(sn).channelDestroy(channelIdPlayHashMap.get(sn));
            channelIdPlayHashMap.remove(sn);
        }

        // Example: after a successful play the container holds the engine view, so a later
        // playVideo for the same serial takes the else branch.
        if (viewHolderMap.get(sn) != null && viewHolderMap.get(sn).linearLayout.getChildCount() <= 0) {
            viewHolderMap.get(sn).progressBar.setVisibility(View.VISIBLE);
            createVideo(sn);
        } else {
            playMap.put(sn, 0);
            Message msgg = new Message();
            msgg.what = 1;
            autoPlayHandler.sendMessageDelayed(msgg, 800);
        }
    }

    /**
     * Runs once engine creation has returned nonzero. It builds the channel description from the
     * play URL, the app's "butter_time" param as the jitter maximum and a muted speaker, then
     * calls channelCreate. A result of zero or less hides the container and the spinner. A
     * positive id is stored, the container is shown, play.pause is sent with value 1 and the
     * snapshot is hidden. Every branch, including a missing holder, marks the serial handled and
     * schedules the next one after 800 ms.
     */
    Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_play ret_play = (mcld_ret_play) msg.obj;
            ViewHolder viewHolder = viewHolderMap.get(ret_play.sn);
            if (viewHolder == null) {
                playMap.put(ret_play.sn, 0);
                Message msgg = new Message();
                msgg.what = 1;
                autoPlayHandler.sendMessageDelayed(msgg, 800);
            } else {
                MediaEngine mediaEngine = getMediaEngine(ret_play.sn);
                LinearLayout linearLayout = viewHolder.linearLayout;
                // The butter_time value is concatenated in its string form straight into the JSON
                // text.
                String play_json = "{pic:{position:'fit'},src:[{url:'" + ret_play.url + "'}], dst:[{url:'data:/',thread:'istream'}],trans:[{flow_ctrl:'jitter', thread:'istream'}],thread:'istream', jitter:{max:" + mapp.GetParam("butter_time") + "}, speaker:{mute:1}}";
                int channelPlay = mediaEngine.channelCreate(context, play_json);
                if (channelPlay <= 0) {
                    if (linearLayout != null) {
                        linearLayout.setVisibility(View.GONE);
                    }
                    MLog.e("play video failed", "play_json:" + play_json);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    playMap.put(ret_play.sn, 0);
                    Message msgg = new Message();
                    msgg.what = 1;
                    autoPlayHandler.sendMessageDelayed(msgg, 800);
                } else {
                    channelIdPlayHashMap.put(ret_play.sn, channelPlay);
                    if (linearLayout != null) {
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                    // The scroll listener sends this same control with value 1 when the grid comes
                    // to rest, and with value 0 on a touch scroll.
                    mediaEngine.channelCtrl(channelPlay, "play.pause", "{value:1}");
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.mImageViewSnap.setVisibility(View.GONE);
                    playMap.put(ret_play.sn, 0);
                    Message msgg = new Message();
                    msgg.what = 1;
                    autoPlayHandler.sendMessageDelayed(msgg, 800);
                }
            }
        }
    };

    /**
     * Runs when engine creation returns 0. It destroys the engine's channels and the engine,
     * empties the container and brings the snapshot back, then marks the serial handled and
     * schedules the next one after 800 ms.
     */
    Handler playFailHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mcld_ret_play ret_play = (mcld_ret_play) msg.obj;
            ViewHolder viewHolder = viewHolderMap.get(ret_play.sn);
            if (viewHolder == null) {
                playMap.put(ret_play.sn, 0);
                Message msgg = new Message();
                msgg.what = 1;
                autoPlayHandler.sendMessageDelayed(msgg, 800);
            } else {
                MediaEngine mediaEngine = getMediaEngine(ret_play.sn);
                LinearLayout linearLayout = viewHolder.linearLayout;
                mediaEngine.destroyAllChannel();
                mediaEngine.destroy();
                linearLayout.removeAllViews();
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.mImageViewSnap.setVisibility(View.VISIBLE);
                playMap.put(ret_play.sn, 0);
                Message msgg = new Message();
                msgg.what = 1;
                autoPlayHandler.sendMessageDelayed(msgg, 800);
            }
        }
    };

    /**
     * Returns the cached engine for the serial, or creates one bound to the activity and caches
     * it. Later calls for the same serial get the same instance until the recycler listener
     * removes it.
     */
    public MediaEngine getMediaEngine(String sn) {
        MediaEngine mediaEngine;
        if (mediaEngineHashMap.containsKey(sn)) {
            mediaEngine = mediaEngineHashMap.get(sn);
        } else {
            mediaEngine = new MediaEngine(context);
            mediaEngineHashMap.put(sn, mediaEngine);
        }
        return mediaEngine;
    }

    /**
     * Sends a play request for one serial; the reply goes to mAgentPlayHandler. The token depends
     * on whether AppUtils reports a TV. The protocol comes from the "develop_option_playmode"
     * preference, with "default" mapped to "rtdp" and any other value passed through. When
     * FragmentManageActivity.isLocalDevOperation is set, the app's per-device local agent is used
     * and marked local; otherwise the app's shared agent is used. The context is recorded by id
     * and by serial after sending.
     */
    public void createVideo(String sn) {
        mcld_ctx_play ctx_play = new mcld_ctx_play();
        ctx_play.sn = sn;
        if (AppUtils.isRunOnTv(context)) {
            ctx_play.token = "d1";
        } else {
            ctx_play.token = "qcif";
        }
        String mProto = (String) SharedPrefsUtils.getParam(context, "develop_option_playmode");
        if ("default".equals(mProto)) {
            mProto = "rtdp";
        }
        ctx_play.protocol = mProto;
        ctx_play.handler = mAgentPlayHandler;
        if (FragmentManageActivity.isLocalDevOperation) {
            mAgent_Local = mapp.getLocalAgent(sn);
            mAgent_Local.mIsLocalDev = true;
            mAgent_Local.play(ctx_play, null);
        } else {
            mapp.mAgent.play(ctx_play, null);
        }
        mCurrentRequestCtx.put(ctx_play.getId(), ctx_play);
        requestIdHashMap.put(sn, ctx_play.getId());
    }

    /**
     * The local agent used by the last local play request; createVideo overwrites it on each one.
     */
    mcld_agent mAgent_Local;

    /**
     * Handles the reply to a play request. On success (null result) with a registered cell, the
     * engine's channels are dropped. If the engine view has no parent yet, the container is
     * cleared, the view is sized to the cell and added, and engine creation starts. On error, the
     * snapshot is restored, the serial is marked handled and the next one is scheduled after 800
     * ms.
     */
    Handler mAgentPlayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final mcld_ret_play ret_play = (mcld_ret_play) msg.obj;
            if (ret_play.result == null) {
                final ViewHolder viewHolder = viewHolderMap.get(ret_play.sn);
                if (viewHolder == null) {
                    playMap.put(ret_play.sn, 0);
                    Message msgg = new Message();
                    msgg.what = 1;
                    autoPlayHandler.sendMessageDelayed(msgg, 800);
                } else {
                    LinearLayout linearLayout = ((ViewHolder) viewHolderMap.get(ret_play.sn)).linearLayout;
                    if (linearLayout == null) {
                        MLog.i("playHandler", "linearLayout == null");
                    }
                    if (linearLayout != null) {
                        final MediaEngine mediaEngine = getMediaEngine(ret_play.sn);
                        mediaEngine.destroyAllChannel();
                        // Only an engine whose view has no parent goes through the setup below;
                        // for an already attached engine this handler posts nothing further.
                        ViewParent mediaParent = mediaEngine.getParent();
                        if (mediaParent == null) {
                            if (linearLayout.getChildCount() > 0) {
                                linearLayout.removeAllViews();
                            }
                            // The width is the cell width plus 6 pixels and the height is the 16:9
                            // image height. Example: a 535-pixel cell gives a 541 by 300 view.
                            mediaEngine.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth + 6, mImageHeight));
                            // create runs on a worker thread and its outcome comes back through
                            // playHandler or playFailHandler 100 ms later, so channel and view
                            // work stays on the handlers' looper. A nonzero return counts as
                            // success. The callback and the view are attached right away, before
                            // create finishes.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The key comes from the "mcs_mme_key" string resource and the
                                    // canvas frame rate from the app's "fps" param.
                                    if (mediaEngine.create("{key:'" + MResource.getStringValueByName(context, "mcs_mme_key") + "', canvas:{fps:" + mapp.GetParam("fps") + "}}", "fit") != 0) {
                                        Message msgg = new Message();
                                        msgg.obj = ret_play;
                                        playHandler.sendMessageDelayed(msgg, 100);
                                    } else {
                                        MLog.e("invalid licence key");
                                        Message msgg = new Message();
                                        msgg.obj = ret_play;
                                        playFailHandler.sendMessageDelayed(msgg, 100);
                                    }
                                }
                            }).start();
                            mediaEngine.addCallback(mMediaEngineCallback);
                            linearLayout.addView(mediaEngine);
                        }
                    }
                }
            } else {
                ViewHolder viewHolder = viewHolderMap.get(ret_play.sn);
                if (viewHolder != null) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.mImageViewSnap.setVisibility(View.VISIBLE);
                }
                playMap.put(ret_play.sn, 0);
                Message msgg = new Message();
                msgg.what = 1;
                autoPlayHandler.sendMessageDelayed(msgg, 800);
            }
        }
    };

    private int mColumnWidth = 0;
    private int mImageHeight = 0;
    private String mFolderName;

    /**
     * Copies the list, so later changes to the caller's list only reach the grid through refresh.
     * mSnList is kept by reference, so serials that getView adds are visible to the caller. Column
     * width is the grid width minus the spacing between columns, divided by the column count; the
     * height is 9/16 of that. Example: 1080 px, 10 px spacing and 2 columns give (1080 - 10) / 2 =
     * 535 and 535 * 9 / 16 = 300 after integer division.
     */
    public IpcAdapter(Activity context, List<GridItemDev> Lists, HashMap<Integer, McldAlarmMsg> messageMap, GridView gridView, McldApp mapp, List<String> list) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.Lists = new ArrayList<GridItemDev>(Lists);
        this.mGridView = gridView;
        this.mapp = mapp;
        mFolderName = mapp.CACHE_PATH;
        this.mSnList = list;

        mColumnWidth = (gridView.getWidth() - gridView.getHorizontalSpacing() * (gridView.getNumColumns() - 1)) / gridView.getNumColumns();
        mImageHeight = mColumnWidth * 9 / 16;
        this.messageMap = messageMap;

        if (MResource.getStringValueByName(context, "mcs_style_luxcam", "false").equals("true")) {
            mStyleLux = true;
        }
        if (MResource.getStringValueByName(context, "mcs_style_vimtag", "false").equals("true")) {
            mStyleVimtag = true;
        }
        mStyleEbit = "true".equals(MResource.getStringValueByName(context, "mcs_style_ebit", "false")) ? true : false;
        mStyleMipc = "true".equals(MResource.getStringValueByName(context, "mcs_style_mipc", "false")) ? true : false;
        mStyleVsmaHome = "true".equals(MResource.getStringValueByName(context, "mcs_style_vsmahome", "false")) ? true : false;

        // A touch scroll sends play.pause with value 0 to every open channel and going idle sends
        // value 1; a fling changes neither the channels nor isScroll.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    isScroll = false;

                    for (String sn : mediaEngineHashMap.keySet()) {
                        if (channelIdPlayHashMap.containsKey(sn)) {
                            int channelIdPlay = channelIdPlayHashMap.get(sn);
                            if (channelIdPlay > 0) {
                                mediaEngineHashMap.get(sn).channelCtrl(channelIdPlay, "play.pause", "{value:1}");
                            }
                        }
                    }
                }

                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    isScroll = true;

                    for (String sn : mediaEngineHashMap.keySet()) {
                        if (channelIdPlayHashMap.containsKey(sn)) {
                            int channelIdPlay = channelIdPlayHashMap.get(sn);
                            if (channelIdPlay > 0) {
                                mediaEngineHashMap.get(sn).channelCtrl(channelIdPlay, "play.pause", "{value:0}");
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

        // While a scroll is under way, a device cell moved to the scrap heap loses its channel,
        // all its engine's channels and the engine itself. Its container is emptied, and its
        // serial is dropped from the engine and channel maps. The holder map entry is removed even
        // when the container was already empty. Outside a scroll nothing happens here, and
        // getView's recycled branch clears the container instead.
        mGridView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {

                if (view.getTag() instanceof ViewHolder && isScroll) {
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    if (viewHolder.linearLayout.getChildCount() > 0) {
                        if (!TextUtils.isEmpty(viewHolder.dev.sn) && mediaEngineHashMap.get(viewHolder.dev.sn) != null) {
                            MediaEngine engine = mediaEngineHashMap.get(viewHolder.dev.sn);
                            Integer channelId = channelIdPlayHashMap.get(viewHolder.dev.sn);
                            if (channelId != null && channelId > 0) {
                                engine.channelDestroy(channelId);
                            }
                            engine.destroyAllChannel();
                            engine.destroy();
                        }
                        viewHolder.linearLayout.removeAllViews();
                        mediaEngineHashMap.remove(viewHolder.dev.sn);
                        channelIdPlayHashMap.remove(viewHolder.dev.sn);
                    }
                    viewHolderMap.remove(viewHolder.dev.sn);
                }
            }
        });

    }

    /**
     * Recomputes the cell size whenever the data changes, because the grid may have been laid out
     * or resized since construction.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mColumnWidth = (mGridView.getWidth() - mGridView.getHorizontalSpacing() * (mGridView.getNumColumns() - 1)) / mGridView.getNumColumns();
        mImageHeight = mColumnWidth * 9 / 16;
    }

    public Boolean getIsAutoPlay() {
        return isAutoPlay;
    }

    public void setIsAutoPlay(boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
    }

    public void refresh(List<GridItemDev> Lists) {
        // A copy: the agent rebuilds its list a message before this call, and the grid must not
        // lay out rows that changed type in between.
        this.Lists = new ArrayList<GridItemDev>(Lists);
        notifyDataSetChanged();
    }

    private HashMap<Integer, McldAlarmMsg> messageMap;

    /**
     * Swaps in the caller's alarm message map by reference and rebinds the grid.
     */
    public void refreshNum(HashMap<Integer, McldAlarmMsg> mMessagesMap) {
        messageMap = null;
        messageMap = mMessagesMap;
        notifyDataSetChanged();
    }

    /**
     * For a "device" event, rebinds every row whose device serial matches the event's object by
     * passing getView the grid child for that row. Grid children cover only visible rows, so the
     * child index is the position minus getFirstVisiblePosition; example: row 12 with first
     * visible row 8 is child 4. Any other event only refreshes alarm icons of registered cells
     * from the given list. Header (type 0) and placeholder (type 2) items are skipped in both
     * cases.
     */
    public void updateView(List<GridItemDev> list, SubEvent subEvent) {

        if ("device".equalsIgnoreCase(subEvent.getMsg())) {
            String dev_sn = (String) subEvent.getObject();
            MLog.i("updateView", subEvent.getMsg() + " : " + dev_sn);
            for (int i = 0; i < Lists.size(); i++) {

                if (Lists.get(i).type != 0 && Lists.get(i).type != 2) {
                    if (dev_sn.equals(Lists.get(i).dev.sn)) {
                        int start = mGridView.getFirstVisiblePosition();
                        View view = mGridView.getChildAt(i - start);
                        getView(i, view, mGridView);
                    }
                }

            }
        } else {
            for (GridItemDev gridItemDev : list) {
                if (gridItemDev.type != 0 && gridItemDev.type != 2) {
                    if (gridItemDev.dev.type.toLowerCase(new Locale("en", "US")).equals("ipc") || gridItemDev.dev.type.toLowerCase(new Locale("en", "US")).equals("box")) {
                        ViewHolder viewHolder = viewHolderMap.get(gridItemDev.dev.sn);
                        // only auto-played devices have a holder registered
                        if (viewHolder == null) {
                            continue;
                        }
                        // "start" shows the motion icon and "stop" hides it; any other or empty
                        // value leaves it as it was.
                        if (!TextUtils.isEmpty(gridItemDev.dev.alert) && ("start").equals(gridItemDev.dev.alert)) {
                            viewHolder.mAlarm.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(gridItemDev.dev.alert) && ("stop").equals(gridItemDev.dev.alert)) {
                            viewHolder.mAlarm.setVisibility(View.INVISIBLE);
                        }

                        if (mStyleVimtag) {
                            if (gridItemDev.dev.doorAlert) {
                                viewHolder.alarm2.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.alarm2.setVisibility(View.GONE);
                            }

                            if (gridItemDev.dev.sosAlert) {
                                viewHolder.alarm3.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.alarm3.setVisibility(View.GONE);
                            }

                            if (gridItemDev.dev.soundDetect) {
                                viewHolder.alarm4.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.alarm4.setVisibility(View.GONE);
                            }

                            if (gridItemDev.dev.faceAlert) {
                                viewHolder.alarm5.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.alarm5.setVisibility(View.GONE);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * The item's type doubles as the view type, so it has to stay below getViewTypeCount: 0 is a
     * header, 2 a placeholder and anything else a device cell.
     */
    @Override
    public int getItemViewType(int position) {
        return Lists.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        return (null == Lists) ? 0 : Lists.size();
    }

    @Override
    public Object getItem(int position) {
        return (null == Lists) ? null : Lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows shift.
        return position;
    }

    /**
     * Headers keep their default width in right-to-left locales.
     */
    private boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Rebinds a recycled view or inflates a new one for the row's type. Each call rereads
     * "auto_play" from the app params, overwriting any value set through setIsAutoPlay. A position
     * past the end of the current list returns the passed view unchanged, which is null when none
     * was given.
     */
    @Override
    public View getView(final int location, View contentView, ViewGroup parent) {


        isAutoPlay = (Boolean) mapp.GetParam("auto_play");
        MLog.e("getView", String.valueOf(location));
        if (Lists.size() <= location) {
            return contentView;
        }

        int itemViewType = getItemViewType(location);
        if (itemViewType == 0) {
            ViewHolderTextGroup viewHolderTextGroup = null;
            GridItemDev griditemDev = (GridItemDev) Lists.get(location);

            if (contentView == null) {
                contentView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_item_text"), parent, false);
                viewHolderTextGroup = new ViewHolderTextGroup();
                viewHolderTextGroup.item = ((TextView) contentView.findViewById(MResource.getViewIdByName(context, "devicetype")));
                contentView.setTag(viewHolderTextGroup);
            } else
                viewHolderTextGroup = (ViewHolderTextGroup) contentView.getTag();

            if (!TextUtils.isEmpty(griditemDev.text)) {
                // The header spans the grid's inner width (measured width minus horizontal
                // padding) so it fills a whole row; a header with empty text gets zero width.
                AbsListView.LayoutParams gridLayoutParams = new AbsListView.LayoutParams(mGridView.getMeasuredWidth()-mGridView.getPaddingLeft()-mGridView.getPaddingRight(), AbsListView.LayoutParams.WRAP_CONTENT);
                if (!isRtl()) {
                    contentView.setLayoutParams(gridLayoutParams);
                }
            } else {
                AbsListView.LayoutParams gridLayoutParams = new AbsListView.LayoutParams(0, AbsListView.LayoutParams.WRAP_CONTENT);
                contentView.setLayoutParams(gridLayoutParams);
            }
            viewHolderTextGroup.item.setText(griditemDev.text);

            // Returning true consumes every touch, so header rows do not react to presses.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else if (itemViewType == 2) {
            ViewHolderDevNull viewHolderDevNull = null;
            if (contentView == null) {
                contentView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_item_dev_null"), parent, false);
                viewHolderDevNull = new ViewHolderDevNull();
                viewHolderDevNull.imageView = ((ImageView) contentView
                        .findViewById(MResource.getViewIdByName(context, "imageview_snap")));
                contentView.setTag(viewHolderDevNull);
            } else
                viewHolderDevNull = (ViewHolderDevNull) contentView.getTag();

            if (mColumnWidth != 0) {
                viewHolderDevNull.imageView.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
            }

            // Placeholder cells are sized like device snapshots but stay hidden.
            contentView.setVisibility(View.GONE);

            contentView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

        } else {
            final mcld_dev dev = (mcld_dev) ((GridItemDev) Lists.get(location)).dev;

            final ViewHolder viewHolder;
            // On first use of a view, every cell view is looked up once and the holder is stored
            // as the tag.
            if (contentView == null) {
                contentView = layoutInflater.inflate(MResource.getLayoutIdByName(context, "gridview_item_dev"), parent, false);
                viewHolder = new ViewHolder();
                viewHolder.relativeAll = ((RelativeLayout) contentView.findViewById(MResource.getViewIdByName(context, "relativeAll")));
                viewHolder.relativeLayout1 = ((RelativeLayout) contentView.findViewById(MResource.getViewIdByName(context, "relativeLayout1")));
                viewHolder.mImageViewSnap = ((ImageView) contentView.findViewById(MResource.getViewIdByName(context, "imageview_snap")));
                viewHolder.mImageViewStatus = ((ImageView) contentView.findViewById(MResource.getViewIdByName(context, "imageview_status")));
                viewHolder.mTextViewNick = ((TextView) contentView.findViewById(MResource.getViewIdByName(context, "textview_info")));
                viewHolder.mAlarm = ((ImageView) contentView.findViewById(MResource.getViewIdByName(context, "event_motion")));
                viewHolder.play = ((AppCompatCheckBox) contentView.findViewById(MResource.getViewIdByName(context, "play")));
                viewHolder.progressBar = ((ProgressBar) contentView.findViewById(MResource.getViewIdByName(context, "progress")));
                viewHolder.linearLayout = ((LinearLayout) contentView.findViewById(MResource.getViewIdByName(context, "linearLayout")));

                // This style hides the first info bar, whitens the background, and points
                // relativeLayout1, the status icon and the nickname at the second bar's views.
                if (mStyleLux) {
                    viewHolder.relativeLayout1.setVisibility(View.GONE);
                    viewHolder.relativeAll.setBackgroundResource(MResource.getColorIdByNamecolor(context, "white"));
                    viewHolder.relativeLayout1 = (RelativeLayout) contentView.findViewById(MResource.getViewIdByName(context, "relativeLayout2"));
                    viewHolder.relativeLayout1.setVisibility(View.VISIBLE);
                    viewHolder.mImageViewStatus = ((ImageView) contentView.findViewById(MResource.getViewIdByName(context, "imageview_statuslux")));
                    viewHolder.mTextViewNick = ((TextView) contentView.findViewById(MResource.getViewIdByName(context, "textview_infolux")));
                }

                if (mStyleVimtag) {
                    viewHolder.alarm2 = ((ImageView) contentView.findViewById(MResource.getViewIdByName(context, "event_magnetic")));
                    viewHolder.alarm3 = ((ImageView) contentView.findViewById(MResource.getViewIdByName(context, "event_sos")));
                    viewHolder.alarm4 = ((ImageView) contentView.findViewById(MResource.getViewIdByName(context, "event_sound")));
                    viewHolder.alarm5 = ((ImageView) contentView.findViewById(MResource.getViewIdByName(context, "event_face")));
                    viewHolder.mImageViewStatusVt = ((ImageView) contentView.findViewById(MResource.getViewIdByName(context, "imageview_status_vt")));
                } else {
                    viewHolder.mImageViewStatusVt = ((ImageView) contentView.findViewById(MResource.getViewIdByName(context, "imageview_status_vt")));
                }
                contentView.setTag(viewHolder);
            } else {
                // A recycled holder still shows the previous device's video, spinner and alarms,
                // so these are reset before the new device is bound.
                viewHolder = (ViewHolder) contentView.getTag();
                if (viewHolder.linearLayout.getChildCount() > 0) {
                    viewHolder.linearLayout.removeAllViews();
                }

                viewHolder.mImageViewSnap.setVisibility(View.VISIBLE);
                viewHolder.progressBar.setVisibility(View.GONE);
                if (viewHolder.mAlarm != null) {
                    viewHolder.mAlarm.setVisibility(View.INVISIBLE);
                }

                if (viewHolder.alarm2 != null) {
                    viewHolder.alarm2.setVisibility(View.GONE);
                }

                if (viewHolder.alarm3 != null) {
                    viewHolder.alarm3.setVisibility(View.GONE);
                }

                if (viewHolder.alarm4 != null) {
                    viewHolder.alarm4.setVisibility(View.GONE);
                }

                if (viewHolder.alarm5 != null) {
                    viewHolder.alarm5.setVisibility(View.GONE);
                }
            }

            // The recycler listener reads this to find which serial's engine to destroy.
            viewHolder.dev = dev;


            if (mColumnWidth != 0) {
                viewHolder.mImageViewSnap.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
                if (mStyleEbit || mStyleMipc) {
                    viewHolder.mImageViewStatusVt.setLayoutParams(new RelativeLayout.LayoutParams(mColumnWidth, mImageHeight));
                }
            }

            MLog.e("exdev", "dev.name is " + dev.name);
            // A missing or empty name falls back to the serial. For a named "vbox", the text is
            // replaced by its bound device's name, or that device's serial if it has no name. The
            // vbox's own serial is shown when the binding is empty or the app does not know the
            // bound device.
            if (dev.name == null || dev.name.toString().equals("")) {
                viewHolder.mTextViewNick.setText(dev.sn);
            } else {
                viewHolder.mTextViewNick.setText(dev.name.toString());


                if ("vbox".equalsIgnoreCase(dev.type)) {
                    if (!TextUtils.isEmpty(dev.bindDev)) {
                        mcld_dev bind_dev = BaseFragmentActivity.mApp.getDevBySerialNumber(dev.bindDev);
                        if (bind_dev != null) {
                            if (!TextUtils.isEmpty(bind_dev.name)) {
                                viewHolder.mTextViewNick.setText(bind_dev.name);
                            } else {
                                viewHolder.mTextViewNick.setText(bind_dev.sn);
                            }
                        } else {
                            viewHolder.mTextViewNick.setText(dev.sn);
                        }
                    } else {
                        viewHolder.mTextViewNick.setText(dev.sn);
                    }

                }
            }

            // mAgentPicloadHandler finds this ImageView later through this serial tag.
            viewHolder.mImageViewSnap.setTag(dev.sn);

            // The snapshot file is <cache path>/<serial>.PNG. When it is absent, a placeholder
            // image is chosen by style flag and device type.
            String filename = getCachePath() + File.separator + dev.sn + ".PNG";
            if (!new File(filename).exists()) {
                if (mStyleEbit == false && mStyleMipc == false && dev.type.toLowerCase(new Locale("en", "US")).equals("box")) {
                    viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "img_box"));
                    viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (mStyleVimtag) {
                    viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "vt_cell_bg"));
                    viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "camera_logo"));
                    viewHolder.mImageViewSnap.setScaleType(mStyleEbit == false && mStyleMipc == false ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
                }
            } else {
                viewHolder.mImageViewSnap.setImageBitmap(getImgFromCache(filename));
                viewHolder.mImageViewSnap.setScaleType(ImageView.ScaleType.FIT_XY);
            }


            // Alarm icons are only refreshed for "ipc" devices; the status overlay below applies
            // to every type.
            if (dev.type.toLowerCase(new Locale("en", "US")).equals("ipc")) {
                if (!TextUtils.isEmpty(dev.alert) && ("start").equals(dev.alert)) {
                    if (viewHolder.mAlarm.getVisibility() != View.VISIBLE) {
                        viewHolder.mAlarm.setVisibility(View.VISIBLE);
                    }
                } else if (!TextUtils.isEmpty(dev.alert) && ("stop").equals(dev.alert)) {
                    viewHolder.mAlarm.setVisibility(View.INVISIBLE);
                }
                if (mStyleVimtag) {
                    if (dev.doorAlert) {
                        viewHolder.alarm2.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.alarm2.setVisibility(View.GONE);
                    }

                    if (dev.sosAlert) {
                        viewHolder.alarm3.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.alarm3.setVisibility(View.GONE);
                    }

                    if (dev.soundDetect) {
                        viewHolder.alarm4.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.alarm4.setVisibility(View.GONE);
                    }

                    if (dev.faceAlert) {
                        viewHolder.alarm5.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.alarm5.setVisibility(View.GONE);
                    }
                }
            }

            // Matching ignores case. InvalidAuth and Offline show an overlay icon and hide the
            // motion alarm; any other status hides the overlay.
            if (dev.status.equalsIgnoreCase("online")) {
                viewHolder.mImageViewStatusVt.setVisibility(View.GONE);
            } else if (dev.status.equalsIgnoreCase("InvalidAuth")) {
                viewHolder.mImageViewStatusVt.setVisibility(View.VISIBLE);
                viewHolder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "key_not_valid"));
                viewHolder.mAlarm.setVisibility(View.INVISIBLE);
            } else if (dev.status.equalsIgnoreCase("Offline")) {
                viewHolder.mImageViewStatusVt.setVisibility(View.VISIBLE);
                viewHolder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "vimtag_offline"));
                viewHolder.mAlarm.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.mImageViewStatusVt.setVisibility(View.GONE);
            }


            // Online "ipc" or "box" devices get one snapshot request per serial, and adding the
            // serial to mSnList keeps later binds from repeating it. A "vbox" goes by its
            // subscription. Normal with end at or after now queries its cloud segments once; an
            // end in the past shows the expired image; InvalidAuth shows the key overlay; anything
            // else shows the no-video image. Example: status Normal with end 0 fails the first two
            // tests and ends on the no-video image.
            if ("online".equals(dev.status.toLowerCase(new Locale("en", "US"))) && ("ipc".equals(dev.type.toLowerCase(new Locale("en", "US"))) || "box".equals(dev.type.toLowerCase(new Locale("en", "US")))) && !mSnList.contains(dev.sn)) {
                mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
                ctx_pic_get.sn = dev.sn;
                ctx_pic_get.handler = mAgentPicloadHandler;
                ctx_pic_get.token = "p2" + "_" + "xxxxxxxxxx";
                mapp.mAgent.pic_get(ctx_pic_get, mapp.CACHE_PATH);
                mSnList.add(dev.sn);
            } else if ("vbox".equals(dev.type.toLowerCase(new Locale("en", "US")))) {
                viewHolder.mImageViewStatusVt.setVisibility(View.GONE);
                // end is compared with the current time in seconds since the epoch.
                if (dev.status.equalsIgnoreCase("Normal") && dev.end >= new Date().getTime() / 1000) {
                    if (!mSnList.contains(dev.sn)) {
                        mcld_ctx_vbox_get ctx_vbox_get = new mcld_ctx_vbox_get();
                        ctx_vbox_get.dev_sn = dev.sn;
                        ctx_vbox_get.flag = 10;
                        ctx_vbox_get.handler = mAgentSegsGetHandler;
                        mapp.mAgent.cloud_vbox_query_req(ctx_vbox_get);
                        mSnList.add(dev.sn);
                    }
                } else if (dev.end != 0 && dev.end < new Date().getTime() / 1000) {
                    viewHolder.mImageViewSnap.setVisibility(View.VISIBLE);
                    viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "vt_break"));
                } else if (dev.status.equalsIgnoreCase("InvalidAuth")) {
                    viewHolder.mImageViewStatusVt.setVisibility(View.VISIBLE);
                    viewHolder.mImageViewStatusVt.setImageResource(MResource.getDrawableIdByName(context, "key_not_valid"));
                } else {
                    viewHolder.mImageViewSnap.setVisibility(View.VISIBLE);
                    viewHolder.mImageViewSnap.setImageResource(MResource.getDrawableIdByName(context, "vt_no_video"));
                }

            }

            // Only online "ipc" devices are queued, and the holder is registered so the play
            // handlers can reach this cell. Each such bind posts another autoPlayHandler message
            // after 1000 ms, so repeated binds post repeated messages.
            if (isAutoPlay && "online".equals(dev.status.toLowerCase(new Locale("en", "US"))) && "ipc".equals(dev.type.toLowerCase(new Locale("en", "US")))) {
                viewHolderMap.put(dev.sn, viewHolder);
                playMap.put(dev.sn, 1);
                // The serial was just put into the map, so this test always passes and the message
                // is always posted.
                if (playMap.containsKey(dev.sn)) {
                    Message msg = new Message();
                    msg.what = 1;
                    autoPlayHandler.sendMessageDelayed(msg, 1000);
                }
            }


        }
        return contentView;
    }

    /**
     * Returns null when external storage is not mounted and the file is outside the app's own
     * cache dir, when the file is missing or empty, or when decoding throws. The stream is closed
     * in every case.
     */
    Bitmap getImgFromCache(String filename) {
        Bitmap bitmap = null;
        // getCachePath returns a path under getCacheDir when external storage is not mounted, so
        // the files it names still pass this test.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || filename.startsWith(context.getCacheDir().getPath())) {
            File file = new File(filename);
            FileInputStream fis = null;
            if (file != null && file.exists() && file.length() > 0) {
                try {
                    fis = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(fis);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Places the folder named by mapp.CACHE_PATH under external storage when it is mounted, and
     * under the app's cache dir otherwise. The storage state is read on every call, so the result
     * follows mount changes.
     */
    private String getCachePath() {
        String cachePath = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(cachePath)) {
            cachePath = Environment.getExternalStorageDirectory().getPath() + File.separator + mFolderName;
        } else {
            cachePath = context.getCacheDir().getPath() + File.separator + mFolderName;
        }
        return cachePath;
    }


}
