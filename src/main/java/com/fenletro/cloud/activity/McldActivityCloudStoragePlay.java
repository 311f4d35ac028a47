/*
 * Plays back recorded camera segments and their snapshot pictures, lets the user filter, seek,
 * zoom and pan them, and saves a segment's video or picture to the phone. Intent extras and the
 * shared list mApp.spliced_data_today seed a picture pager and a sticky grid whose indexes line
 * up. A segment is played by asking the agent (cloud, or local when isLocalDevOperation) for a
 * URL. mAgentPlayHandler then opens a MediaEngine channel and schedules PlayTask, which polls the
 * channel and updates the speed label and seek bar through main-thread Handlers. A download
 * follows the same path on a second, canvas-less MediaEngine that writes to a file, polled by
 * downloadTimerTask. The filter radio groups rebuild the displayed list from segment lists that
 * mAgentSegsGetHandler fills from box_get replies.
 */
package com.fenletro.cloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.PlayInfo;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_playback;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.ClearEditText;
import com.fenletro.cloud.custom.view.CommonRadioGroup;
import com.fenletro.cloud.custom.view.CustomSeekBar;
import com.fenletro.cloud.custom.view.ProgressItem;
import com.fenletro.cloud.custom.view.RoundProgressBar;
import com.fenletro.cloud.custom.view.bm.Compat;
import com.fenletro.cloud.custom.view.bm.EngineGestureDetector;
import com.fenletro.cloud.custom.view.bm.OnMyGestureListener;
import com.fenletro.cloud.custom.view.bm.PhotoView;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.IndexComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.cloud.fragment.MyGridView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the listener for the filter radio groups, the playback seek
 * bar, view clicks, pull-to-refresh callbacks and the gesture detector built over the playback
 * engine view, so all of these arrive at methods of this class.
 */
public class McldActivityCloudStoragePlay extends McldActivity implements
        RadioGroup.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        PullToRefreshLayout.OnRefreshListener, OnMyGestureListener
{
    /**
     * One day in milliseconds (86,400,000); getSegs asks for a window of this length, and
     * mAgentSegsGetHandler keeps only segments inside it.
     */
    static final long DAYTOMILL = 24 * 60 * 60 * 1000;
    /**
     * Five minutes (300,000 ms). When SPLICEMILL equals it, mSpliceVideo merges adjacent segments
     * into runs of at most this length.
     */
    static final long FIVEMINIUTETOMILL = 5 * 60 * 1000;
    /**
     * onKeyDown ignores the back key until this many milliseconds have passed since
     * QUIT_FULLSCREEN_TIME. A press that lands right after an orientation switch is therefore
     * dropped.
     */
    public static final int FULL_SCREEN_NORMAL_DELAY = 2000; // 全屏播放退出视图延迟时间设置。
    /**
     * Half an hour (1,800,000 ms). It is the default SPLICEMILL and the granularity that the type
     * filters force.
     */
    static final long HHOURTOMILL = 30 * 60 * 1000;
    /**
     * One hour (3,600,000 ms), held as an int. It is compared by value with the long SPLICEMILL.
     */
    static final int HOURTOMILL = 1 * 60 * 60 * 1000;

    /**
     * Static list that findLastVideoSeg searches to find the segment to resume or seek into. When
     * it is empty, that search returns null, so seeking and resuming do nothing.
     */
    public static List<mcld_cls_segs> temp_today = new ArrayList<mcld_cls_segs>();
    /**
     * Static filter flags set by the radio-group handler. Being public static, they outlive this
     * activity instance and are visible to other classes.
     */
    public static Boolean mRadioBtnPicState = false;
    public static Boolean mRadioBtnEventState = false;
    public static boolean mIsShowing = false;
    public static boolean mRadioBtnAllState = false;

    /**
     * 视频播放的进度条
     */
    private CustomSeekBar mPlayBackProgressBar;
    /**
     * 视频播放进度
     */
    private TextView mPlayBackStartTime;
    /**
     * 视频播放的结束时间
     */
    private TextView mPlayBackEndTime;
    /**
     * 播放的进度
     */
    private int mProgress = 0;
    /**
     * Progress computed by mUpdateProgressHandler on the 0..1,000,000 scale. It is compared with
     * mProgress so the bar is only written when the value changes.
     */
    private int mProgresTemp = 0;
    /**
     * 下载的进度条
     */
    private RoundProgressBar mRoundProgressBar;
    /**
     * 显示当前的日期
     */
    private TextView mCurrentDateTv;
    /**
     * 获取时间的工具类
     */
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * 当前的时间
     */
    private String mCurrentDateStr;
    /**
     * mCalendar serves ShowCurrentDate only. calendar is reused for every grid item's date label
     * in initLocalData and initdata.
     */
    private Calendar mCalendar;
    private Calendar calendar;
    private ProgressItem mProgressItem;
    /**
     * Alternating blank and snapshot spans handed to the custom seek bar. Each width is expressed
     * in millionths of the playback window.
     */
    private ArrayList<ProgressItem> progressItemList;
    private boolean mSpeakerOn = false;
    /**
     * mIsdownload turns true once downloadVideo starts, and onDestroy only cancels mDownloadTimer
     * when it is set. mIsBoxVideo comes from the intent and marks the saved local record.
     */
    private boolean mIsdownload = false, mIsBoxVideo = false;
    /**
     * Set just before mPlayVideo is checked by code that has already started or will start
     * playback itself. The checked listener then only reveals the engine view and clears the flag
     * instead of starting a second playback.
     */
    private boolean mStartBtnClicked = false;
    private CheckBox mCheckboxSpeakerBox;
    private CheckBox mPlayVideo, mPlayNext;
    private RelativeLayout mTempTopLayout;
    private TextView mPlaySpeedTextView;
    private TextView mDownloadspeedTextView;
    private LinearLayout mCheckBoxSpeaker;
    private RelativeLayout mLayoutSeekBar, mWrapperseekbar;
    private RelativeLayout mLayoutVoice;
    private View mLinearLayout, mRLinearlayout;
    private View mStartPlay;
    /**
     * mMediaEngine is the on-screen player taken from the layout. mDownloadMediaEngine is built in
     * code and only writes a stream to a file.
     */
    private MediaEngine mMediaEngine = null;
    private MediaEngine mDownloadMediaEngine = null;
    /**
     * Channel ids on those engines. Zero means no channel is open, and a value of zero or less
     * from channelCreate is treated as failure.
     */
    private int mChannelId = 0, mDownloadChannelId = 0;
    private MyGridView mGridView;
    private View mDownSuccessButton;
    private LinearLayout mSnap;
    /**
     * Box and camera serial numbers from the intent. The camera serial falls back to the box
     * serial when the extra is missing.
     */
    private String mSerialNumberBox = null, mSerialNumberIpc = null, mBindDev = "";
    private String mThumbToken = null;
    private String mImageToken = null;
    /**
     * When true, every agent request goes through mApp.getLocalAgent for the box instead of
     * mApp.mAgent.
     */
    private boolean isLocalDevOperation = false;
    private String mDateCurrent = null;
    private String mDateCurrentTemp = null;

    /**
     * Raw segments of the fetched day. mAgentSegsGetHandler removes zero-length event entries from
     * it, so mSpliceVideo only merges real video.
     */
    private List<mcld_cls_segs> temp_primal_data_today = new ArrayList<mcld_cls_segs>(); // 视频段集合
    /**
     * The list the grid shows after filtering. It is separate from mApp.spliced_data_today, which
     * feeds the pager.
     */
    private List<mcld_cls_segs> spliced_data_today = new ArrayList<mcld_cls_segs>();
    /**
     * Merged runs at one hour, half an hour and five minutes for the latest fetch. mSpliceVideo
     * replaces each of them on every call.
     */
    private List<mcld_cls_segs> spliced_data_onehour = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> spliced_data_halfhour = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();
    /**
     * Flagged (event) segments that have a nonzero length, copied out of the raw day list.
     */
    private List<mcld_cls_segs> event_data_shortest = new ArrayList<mcld_cls_segs>();
    /**
     * Spliced runs that contain at least one event, one list per granularity, filled by
     * findEventSegs.
     */
    private List<mcld_cls_segs> event_spliced_data_onehour = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> event_spliced_data_halfhour = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> event_spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();
    /**
     * Every flagged segment, including zero-length ones. These are the picture entries.
     */
    private List<mcld_cls_segs> event_data_pic = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> data_temp = new ArrayList<mcld_cls_segs>();

    /**
     * The *_total lists receive the same additions as their per-fetch counterparts but are not
     * cleared by mAgentSegsGetHandler, so they keep what earlier fetches added. The filters read
     * these totals.
     */
    private List<mcld_cls_segs> spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> event_data_shortest_total = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> event_spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> event_spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> event_spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> event_data_pic_total = new ArrayList<mcld_cls_segs>();

    /**
     * The current splice granularity. Code picks a branch by comparing it for equality with
     * HOURTOMILL, HHOURTOMILL or FIVEMINIUTETOMILL.
     */
    private long SPLICEMILL = HHOURTOMILL;
    private long starMsValue = 0;
    private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter;
    /**
     * After generateHeaderId this is the same list object as nonHeaderIdList. Items that initdata
     * appends later therefore show up here too, but without a header id.
     */
    private List<GridItem> hasHeaderIdList; // 根据视频段集合添加集合id
    private List<GridItem> nonHeaderIdList = new ArrayList<GridItem>();
    private TextView updatetxt;
    private ImageView button_close;
    private Button mDownload_up, see_my_file_btn;
    private TextView mDownload_tip;
    TranslateAnimation animation;
    private RelativeLayout mDownload, empty_history_layout;
    private RelativeLayout mDownloadTipLayout;
    private ImageView mCloseTip;
    private ImageView mThumbImage, mIconImage, right_left_arrow;
    private RelativeLayout mIconLayout;
    private RelativeLayout mRelativeLayout, mRelativeLayoutAll;
    private ProgressBar myProgressBar;
    private TextView pb_progresstxt_start, pb_progresstxt_end;
    private LinearLayout progressBarLayout;
    private FileUtils fileUtils;
    private String storageDirectory;
    private String iPosition;
    private String sn_box;
    private String sn_ipc;
    /**
     * Picture of the neighbouring pager page, stored by the second fetch in instantiateItem.
     */
    private long mCurrentPicDisplay;
    private Bitmap nowPic;
    private int windowWidth;
    private ClearEditText edit_key;
    private TextView shotTextView;
    /**
     * Number of grid entries onLoadMore appends per call.
     */
    private final int pageSize = 100;
    /**
     * Metadata for the video or picture being saved. LocalVideoUtils persists it, and
     * downloadVideo rewrites its addresses.
     */
    McldLocalVideo localVideo = new McldLocalVideo();
    int visiblePositionbefor = 0;
    private int index = 0;
    private int mProgressOffset = 0;
    private int mIconHalfOffset = 0;
    private int mQuarterOffset = 0;
    private int mThumbX = 0;
    private int startTimeIndex = 0;
    /**
     * Markers set by getSegs: dateTag is 1 when the start time is later than the first known date
     * and 2 when earlier than the last. pullInedx and pullUpindex hold the neighbouring indexes,
     * and -1 means unset.
     */
    private int dateTag = 0, pullInedx = -1, clickInedx = -1, pullUpindex = -1, memoInedx = -1, memoInfoList = 0;
    private int[] positionValue = new int[10000];
    /**
     * Time of the last orientation switch, compared with FULL_SCREEN_NORMAL_DELAY by onKeyDown.
     */
    private long QUIT_FULLSCREEN_TIME = 0;
    /**
     * Index of the selected pager page. getItemPosition uses it to decide which pages to rebuild.
     */
    private int currentpage = 0;
    private long mStartTime;
    long mTempStartTime;
    private PullToRefreshLayout mPullToRefreshLayout;
    /**
     * Fling in progress, if any. A touch-down cancels it through cancelFling.
     */
    private FlingRunnable mCurrentFlingRunnable;

    /**
     * Receives the reply to the play-log upload sent from onKeyDown. A null or empty result is
     * logged as success. Either way the pending play record is dropped, so the upload checks in
     * this class, which need playInfo non-null and needSavePlay true, do not send it again.
     */
    public Handler uploadLogHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The cast assumes the agent posts an mcld_ret_log_set as msg.obj; any other object
            // throws ClassCastException here.
            mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
            if (ret.result == null || "".equals(ret.result))
            {
                MLog.e("LOGUPLOAD", "McldActivityCloudStoragePlay.java--CLOUDSTORAGE PLAYBACK LOG DATA UPLOAD RESULT_SUCCESS");
            }
            AppLogCollect.needSavePlay = false;
            AppLogCollect.getInstance().playInfo = null;
        }
    };

    /**
     * Same handling as uploadLogHandler, used by the title-bar back button instead of the back
     * key.
     */
    public Handler uploadLogHandler1 = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
            if (ret.result == null || "".equals(ret.result))
            {
                MLog.e("LOGUPLOAD", "McldActivityCloudStoragePlay.java--CLOUDSTORAGE PLAYBACK LOG DATA UPLOAD RESULT_SUCCESS");
            }
            AppLogCollect.needSavePlay = false;
            AppLogCollect.getInstance().playInfo = null;
        }
    };

    /**
     * The order of calls matters here. initProgressBarandAction runs initLocalData, which sets the
     * playback window and the progress bar that initDataToSeekbar reads, and WindowWidth must set
     * screenWidth before any gesture or dialog uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // keep screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(MResource.getLayoutIdByName(this, "activity_cloud_storage_play"));
        // fileUtils must exist before LocalVideoUtils is built on it and before storageDirectory
        // is resolved below.
        fileUtils = FileUtils.getInstance(this, getFilesDir().getPath());
        mLocalVideoUtils = new LocalVideoUtils(fileUtils,mApp);
        {
            Intent intent = getIntent();
            // Read before initProgressBarandAction because initLocalData copies this flag into
            // localVideo.
            mIsBoxVideo = intent.getBooleanExtra("isBoxVideo", false);
            // Needed by initLocalData, which builds localDirectPath from it during
            // initProgressBarandAction.
            storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VBOX_VIDEO);
        }

        mContext = this;
        initProgressBarandAction();
        initDataToSeekbar();
        WindowWidth();
        View mButtonBack = findViewById(MResource.getViewIdByName(this, "button_back"));
        if (mButtonBack != null)
        {
            mButtonBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The pending play record is only uploaded when the server's log setting
                    // string contains "log_app_play" or "all". It is tagged "manual_close" first.
                    if(AppLogCollect.getInstance().playInfo!=null && AppLogCollect.needSavePlay)
                    {
                        AppLogCollect.getInstance().playInfo.playResultDesc="manual_close";
                        if(SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("log_app_play") || SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")) {
                            mcld_ctx_log_set mcld_ctx_log_set = new mcld_ctx_log_set();
                            mcld_ctx_log_set.group ="log.android."+SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
                            mcld_ctx_log_set.handler=uploadLogHandler1;
                            mcld_ctx_log_set.datas =mApp.getLogString("play_log");
                            mApp.mAgent.log_set(mcld_ctx_log_set);
                        }
                    }
                    // In landscape the first press only returns to portrait. In portrait the
                    // shared AppMsg popup is cancelled and reset before the activity finishes.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    else
                    {
                        if (McldActivity.appMsg != null && McldActivity.appMsg.isShowing())
                        {
                            McldActivity.appMsg.cancel();
                        }
                        McldActivity.appMsg = null;
                        AppMsg.msgHeight = -1;
                        finish();
                    }
                }
            });
        }
        boolean flag = false;
        {
            flag = (Boolean)mApp.GetParam("fullscreen");
        }
        {

            // createMediaEngine configures the layout engine. The download engine gets the same
            // JSON configuration, and the rest of the setup runs only if the download engine
            // accepts it.
            createMediaEngine();
            mDownloadMediaEngine = new MediaEngine(this);
            // The configuration is concatenated from the licence key string resource and the "fps"
            // app parameter. A return of 0 from create is treated as a rejected key, and the
            // remaining setup is skipped.
            if (mDownloadMediaEngine.create("{key:'"+getString(MResource.getStringIdByName(this,"mcs_mme_key"))+"', canvas:{fps:"+mApp.GetParam("fps")+"}}",iPosition) == 0) {
                showToast("invalid licence key");
            } else {
                initBehindLicence();
            }
        }
    }

    /** The rest of onCreate: it runs only once the media engines have accepted the licence key. */
    private void initBehindLicence() {
                // Callbacks are registered before any channel is created, so the "link" event that
                // starts playback is never missed. mChannelId is still 0 at this point.
                mMediaEngine.addCallback(mMediaEngineCallback);
                mMediaEngine.channelDestroy(mChannelId);
                mDownloadMediaEngine.addCallback(mDownloadMediaEngineCallback);
                mDownloadTipLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(mApp, "local_download_tip_layout"));
                mDownload_tip = (TextView) findViewById(MResource.getViewIdByName(mApp, "download_tip"));
                mDownloadTipLayout.setOnClickListener(this);
                mCloseTip = (ImageView) findViewById(MResource.getViewIdByName(mApp, "tip_close"));
                mDownload = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "download"));
                see_my_file_btn = (Button) findViewById(MResource.getViewIdByName(mApp, "see_my_file_btn"));
                see_my_file_btn.setOnClickListener(this);
                mStartPlay = findViewById(MResource.getViewIdByName(this, "startplay"));
                mStartPlay.setOnClickListener(this);
                layout_play = (RelativeLayout) findViewById(MResource.getViewIdByName(mApp, "layout_play"));
                layout_actions = (LinearLayout) findViewById(MResource.getViewIdByName(mApp, "layout_actions"));
                zoom = (ImageButton) findViewById(MResource.getViewIdByName(mApp, "zoom"));
                zoomelse = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "zoomelse"));
                mTempTopLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_top"));
                // The player box is as wide as the screen with a 16:9 height computed in integers.
                // For example, 1080 px gives 1080*9/16 = 607.
                WindowManager wm = (WindowManager) getSystemService("window");
                windowWidth = wm.getDefaultDisplay().getWidth();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(windowWidth, windowWidth * 9 / 16);
                // The 44 dp top margin keeps the portrait player below the title bar.
                lp.setMargins(0, dip2px(this, 44), 0, 0);
                layout_play.setLayoutParams(lp);
                fullScreen = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "fullScreen"));
                mThumbImage = (ImageView) findViewById(MResource.getViewIdByName(this, "snapshot"));
                progressBarLayout = (LinearLayout) findViewById(MResource.getViewIdByName(this, "progressbar"));
                myProgressBar = (ProgressBar) findViewById(MResource.getViewIdByName(this, "pb_progressbar"));
                pb_progresstxt_start = (TextView) findViewById(MResource.getViewIdByName(this, "pb_progresstxt_start"));
                pb_progresstxt_end = (TextView) findViewById(MResource.getViewIdByName(this, "pb_progresstxt_end"));
                // An alpha of 80 out of 255 makes the seek popup translucent over the video.
                progressBarLayout.getBackground().setAlpha(80);
                right_left_arrow = (ImageView) findViewById(MResource.getViewIdByName(this, "right_left"));
                mPager = (ViewPager) findViewById(MResource.getViewIdByName(this, "pager"));
                // Pages are separated by 10 dp converted to pixels with the display density.
                mPager.setPageMargin(( (int) (10 * getResources().getDisplayMetrics().density)));
                // isvideo was set by initLocalData from the intent. For a picture entry the video
                // controls are hidden from the start.
                if(!isvideo)
                {
                    mPlaySpeedTextView.setVisibility(View.GONE);
                    mPlayVideo.setVisibility(View.GONE);
                    mCheckBoxSpeaker.setVisibility(View.GONE);
                    mWrapperseekbar.setVisibility(View.GONE);
                    mStartPlay.setVisibility(View.GONE);
                }
                // One page per entry of mApp.spliced_data_today. Each page is a zoomable PhotoView
                // that shows the segment's picture.
                mPager.setAdapter(new PagerAdapter() {
                    @Override
                    public int getCount() {
                        // The count drops to 0 once onDestroy nulls the shared list, so a late
                        // layout pass does not read it.
                        return mApp.spliced_data_today != null ? mApp.spliced_data_today.size() : 0;
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public Object instantiateItem(final ViewGroup container, final int position) {
                        MLog.e("instantiateItem", "position is  " + position);
                        // The page is tagged with its position. getItemPosition and currentPicture
                        // find it again by this Integer tag.
                        final PhotoView view = new PhotoView(McldActivityCloudStoragePlay.this);
                        view.enable();
                        view.setOnClickListener(McldActivityCloudStoragePlay.this);
                        view.setScaleType(ImageView.ScaleType.FIT_XY);
                        view.setTag(position);
                        // The page view is only added to the container when its picture arrives. A
                        // failed fetch leaves the page empty, although the view is still returned
                        // as the page key.
                        Handler mAgentPicGetHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
                                MLog.e("instantiateItem", "ret_pic_get.result is  " + ret_pic_get.result);

                                // A null result means success, the convention every agent reply in
                                // this class follows.
                                if (ret_pic_get != null && ret_pic_get.result == null) {
                                    {
                                        if (ret_pic_get.img != null) {
                                            mThumbnail = ret_pic_get.img;
                                            view.setImageDrawable(new BitmapDrawable(mThumbnail));
                                            MLog.e("instantiateItem", "mThumbnail is  " + String.valueOf(mThumbnail));
                                            container.addView(view);
                                        }
                                    }
                                }
                            }
                        };
                        // This handler keeps the neighbour's picture in nowPic and does not touch
                        // any view.
                        Handler mAgentRelPicGetHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
                                MLog.e("instantiateItem", "ret_pic_get.result is  " + ret_pic_get.result);

                                if (ret_pic_get != null && ret_pic_get.result == null) {
                                    {
                                        if (ret_pic_get.img != null) {
                                            nowPic = ret_pic_get.img;
                                        }
                                    }
                                }
                            }
                        };
                        // A second fetch loads the previous position's picture into nowPic, or
                        // position 0's on the first page.
                        pic_get(position, mAgentPicGetHandler);
                        if (position >= 1) {
                            pic_get(position - 1, mAgentRelPicGetHandler);
                        } else {
                            pic_get(0, mAgentRelPicGetHandler);
                        }
                        return view;
                    }

                    // The current page and its two neighbours return POSITION_NONE, so
                    // notifyDataSetChanged rebuilds and refetches them. For example, with
                    // currentpage 5 the pages tagged 4, 5 and 6 are recreated and all others are
                    // kept.
                    @Override
                    public int getItemPosition(Object object) {
                        View view = (View) object;
                        MLog.e("view.getTag()", "view.getTag() is  " + view.getTag());
                        // Unboxing the tag requires the Integer set in instantiateItem; any other
                        // tag type throws ClassCastException.
                        if (currentpage == (int) view.getTag()) {
                            return POSITION_NONE;
                        } else if ((int) view.getTag() == currentpage - 1) {
                            return POSITION_NONE;
                        } else if ((int) view.getTag() == currentpage + 1) {
                            return POSITION_NONE;
                        } else {
                            return POSITION_UNCHANGED;
                        }
                    }

                    // Left empty, so selecting a page does nothing beyond the pager's own
                    // handling.
                    @Override
                    public void setPrimaryItem(final View container, int position, Object object) {
                    }

                    // Removing the view is enough because each page owns only its PhotoView.
                    @Override
                    public void destroyItem(final ViewGroup container, int position, Object object) {
                        container.removeView((View) object);
                    }
                });
                // The pager starts on _position, which initLocalData matched against the intent's
                // start time.
                mPager.setOnPageChangeListener(new MyOnPageChangeListener());
                mPager.setCurrentItem(_position);
                // The zoom button flips orientation by hand. mClick marks the switch as
                // user-driven so the orientation listener adopts it instead of reverting it, and
                // mClickLand or mClickPort records the direction chosen.
                zoom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View source) {
                        mClick = true;
                        MLog.e("mIsLand", "mIsLand is " + mIsLand);
                        if (mIsLand==false) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            // Stamping the time makes a back press within FULL_SCREEN_NORMAL_DELAY
                            // of the switch ignored.
                            QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
                            mGridView.setVisibility(View.GONE);
                            mPager.getAdapter().notifyDataSetChanged();
                            mBoxVideoStickyGridAdapter.notifyDataSetChanged();
                            zoom.setImageResource(MResource.getDrawableIdByName(McldActivityCloudStoragePlay.this, "cloud_fullscreen_selector"));
                            mPlayNext.setVisibility(View.VISIBLE);
                            // In landscape the player fills the parent and the grid is hidden.
                            layout_play.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            mIsLand=true;
                            mClickLand = true;
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mPager.getAdapter().notifyDataSetChanged();
                            mGridView.setVisibility(View.VISIBLE);
                            zoom.setImageResource(MResource.getDrawableIdByName(McldActivityCloudStoragePlay.this, "cloud_normalscreen_selector"));
                            mTempTopLayout.setVisibility(View.VISIBLE);
                            mPlayNext.setVisibility(View.GONE);
                            // Back in portrait the 16:9 box and its 44 dp margin are restored.
                            RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(windowWidth, windowWidth * 9 / 16);
                            lp0.setMargins(0, dip2px(mContext, 44), 0, 0);
                            layout_play.setLayoutParams(lp0);
                            mIsLand=false;
                            mClickPort = true;
                        }
                    }
                });
                // The detector reports taps, drags, flings and pinches on the engine view back to
                // onTap, onDrag, onFling, onScale and onScaleEnd. The touch listener below feeds
                // it.
                mScaleDragDetector = new EngineGestureDetector(mMediaEngine.getContext(), this);
                mMediaEngine.setOnTouchListener(mOnTouchListener);
                // Without Wi-Fi the user is asked first. The positive action opens Wi-Fi settings,
                // and the negative one downloads anyway over the current network.
                mDownload.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if (!wifiNetInfo.isConnected()) // 手机未连接wifi
                        {
                            createConfirmDialog(0, MResource.getStringValueByName(McldActivityCloudStoragePlay.this, "mcs_phone_not_connect_wifi"), null,
                                    MResource.getStringValueByName(McldActivityCloudStoragePlay.this, "mcs_action_config_wifi"),
                                    MResource.getStringValueByName(McldActivityCloudStoragePlay.this, "mcs_action_skip"), new OnConfirmDialogListener()
                                    {

                                        @Override
                                        public void positive(int id)
                                        {
                                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                        }

                                        @Override
                                        public void negative(int id)
                                        {
                                            // A video segment is fetched into a file with a
                                            // progress dialog. A picture entry saves the bitmap
                                            // currently shown in the pager.
                                            if (current_seg.isVideo) {
                                                downloadVideo();
                                                showDialog();
                                            }
                                            else{
                                                downloadImage();
                                            }
                                        }
                                    });

                        }
                        else
                        {
                            if (current_seg.isVideo) {
                                downloadVideo();
                                showDialog();
                            }
                            else{
                                downloadImage();
                            }
                        }
                    }
                });


    }

    /**
     * Returns the distance between the first two pointers; it needs a two-finger event. For
     * example, pointers at (0,0) and (3,4) give 5.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Requests the picture for the segment at the given index of mApp.spliced_data_today and
     * caches it under mApp.CACHE_PATH. The reply goes to the given handler.
     */
    private void pic_get(int position, Handler handler) {
        MLog.e("instantiateItem", "pic_get  " + position);
        mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
        ctx_pic_get.flag = 1;
        ctx_pic_get._flag = 1;

        ctx_pic_get.sn = localVideo.serialNumber;
        mcld_cls_segs cls_seg = mApp.spliced_data_today.get(position);
        // The token joins the camera serial, "p0", node id, cluster id and segment id with
        // underscores. For example, node 1, cluster 2 and segment 3 give "<sn>_p0_1_2_3".
        ctx_pic_get.token = sn_ipc + "_" + "p0" + "_" + cls_seg.node_id + "_" + cls_seg.cluster_id + "_" + cls_seg.seg_id;
        ctx_pic_get.handler = handler;
        // Local operation uses the box-local agent looked up by serial, otherwise the shared cloud
        // agent.
        if (isLocalDevOperation)
        {
            mcld_agent mAgent = mApp.getLocalAgent(localVideo.serialNumber);
            mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
        } else
        {
            mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
        }
    }

    /**
     * The picture of the page the pager shows now, or null while it has none.
     */
    private Bitmap currentPicture()
    {
        // Pages are tagged with Integer positions, and findViewWithTag compares by equals. The
        // current item's page is therefore found by value.
        View page = mPager.findViewWithTag(mPager.getCurrentItem());
        // The result is null while the page is not attached (it is only added once its picture
        // loads) or when its drawable is not a bitmap.
        return (page instanceof ImageView && ((ImageView) page).getDrawable() instanceof BitmapDrawable) ? ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap() : null;
    }

    /**
     * Needs mounted external storage. mClickCounts acts as a per-entry guard: from 0, the first
     * press makes it 1 and saves, and a successful save raises it to 2. Every later press raises
     * it to 3, reports the picture exists and drops it back to 2. Selecting another entry resets
     * it to 0.
     */
    private void downloadImage()
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            displayProgressDialog();
            Bitmap pic = currentPicture();
            if (pic != null)
            {
                mClickCounts++;
                if (mClickCounts==1){
                    // The file name is the camera serial, "_isVbox", a space and the formatted
                    // start time of the segment.
                    String time = Utils.msToTime(current_seg.start_time);
                    String name= mSerialNumberIpc + "_isVbox"+" "+time;
                    if(mLocalVideoUtils.saveVBox_Video_Picture(pic, mApp.LOCAL_VBOX_VIDEO_PICTURE,name))
                    {
                        showToast(true, MResource.getStringValueByName(this, "mcs_saved_successfully"));
                        mClickCounts +=1;
                    }
                }else{
                    showToast(true, MResource.getStringValueByName(this, "mcs_shotsnop_exists"));
                    mClickCounts -=1;
                }
                // The progress dialog opened above is dismissed on both the found and the
                // not-found paths.
                dismissProgressDialog();
            }
            else
            {
                dismissProgressDialog();
                showToast(MResource.getStringValueByName(this, "mcs_save_failed"));
            }
        }
        else
        {
            showToast(MResource.getStringValueByName(this, "mcs_no_sdcard"));
        }
    }

    /**
     * 获得file uri的真实路径
     * @param context
     * @param uri
     * @return
     */
    private String getFilePathByContentResolver(Context context, Uri uri)
    {
        // A null uri gives null without querying.
        if (null == uri)
        {
            return null;
        }
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        String filePath = null;
        // A null cursor is turned into an IllegalArgumentException rather than a null path.
        if (null == c)
        {
            throw new IllegalArgumentException("Query on " + uri + " returns null result.");
        }
        // Only a query that returns exactly one row yields a path, read from its "_data" column.
        // Zero or several rows give null.
        if (c.getCount() == 1 && c.moveToFirst())
        {
            filePath = c.getString(c.getColumnIndexOrThrow("_data"));
        }
        return filePath;
    }

    /**
     * Stops the scroller and drops the reference, so a later touch-down does not cancel the same
     * fling twice.
     */
    private void cancelFling()
    {
        if (mCurrentFlingRunnable != null)
        {
            mCurrentFlingRunnable.cancelFling();
            mCurrentFlingRunnable = null;
        }
    }

    /**
     * A single tap toggles the control overlay. The top bar toggles only in landscape, the speaker
     * control only appears for video segments, and hiding also closes the download tip.
     */
    @Override
    public void onTap()
    {
        if (mLayoutSeekBar.getVisibility() == View.GONE)
        {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                mTempTopLayout.setVisibility(View.VISIBLE);
            }
            if (current_seg.isVideo) {
                mCheckBoxSpeaker.setVisibility(View.VISIBLE);
            }
            mLayoutSeekBar.setVisibility(View.VISIBLE);

        }
        else
        {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                mTempTopLayout.setVisibility(View.GONE);
            }
            mCheckBoxSpeaker.setVisibility(View.GONE);
            mDownloadTipLayout.setVisibility(View.GONE);
            mLayoutSeekBar.setVisibility(View.GONE);

        }
    }

    /**
     * Pan offsets accumulated in zoom-adjusted pixels. onDrag adds to them and FlingRunnable both
     * adds to and sends them.
     */
    private float mdx = 0.0f, mdy = 0.0f;

    /**
     * Each drag step is divided by the current zoom. At 2x zoom a 100 px drag adds 50 to mdx.
     */
    @Override
    public void onDrag(float dx, float dy)
    {
        mdx += dx / mScaleCurrent;
        mdy += dy / mScaleCurrent;
        MLog.e("OnMyGestureListener", "mdx is " + dy);

        // Steps with no horizontal movement are not sent, so a purely vertical drag only
        // accumulates into mdy.
        if (dx != 0)
        {
            // The move is sent as a fraction of the view: dx over screenWidth and dy over the 16:9
            // height, both divided by the zoom. For example, screenWidth 1080, dx 108 and zoom 1
            // give moveX 0.1.
            MediaEngineEvent mediaEngineEvent = mMediaEngine.channelCtrl(mChannelId, "render.zoom", "{ZoomValue:" + String.valueOf(mScaleCurrent) + ",moveX:" + dx / screenWidth / mScaleCurrent + ",moveY:"
                    + dy / (screenWidth * 9 / 16) / mScaleCurrent + ",screenOrientation:"+(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0)+"}");
            if (mediaEngineEvent != null)
            {
                int status = mediaEngineEvent.status;
                MLog.e("status", "status is " + status);
            }
        }
    }

    /**
     * Only logs. No FlingRunnable is started from here.
     */
    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY)
    {
        MLog.e("OnMyGestureListener", "startX is " + startX);
    }

    /**
     * Commits the pinch result so the next pinch multiplies from it instead of from the start of
     * the previous one.
     */
    @Override
    public void onScaleEnd()
    {
        mScaleInit = mScaleCurrent;
    }
    private float mScaleCurrent = 1.0f, mScaleInit = 1.0f;

    /**
     * The new zoom is the committed zoom times the pinch factor, clamped to 1..4. For example, 2 ×
     * 3 = 6 becomes 4, and 2 × 0.4 = 0.8 becomes 1.
     */
    @Override
    public void onScale(float scaleFactor)
    {
        MLog.e("onScale", "onScale is " + scaleFactor);

        mScaleCurrent = mScaleInit * scaleFactor;
        if (mScaleCurrent > 4.0)
        {
            mScaleCurrent = 4.0f;
        }
        if (mScaleCurrent < 1.0f)
        {
            mScaleCurrent = 1.0f;
        }
        // Only the zoom value is sent; the pan offset is left unchanged.
        mMediaEngine.channelCtrl(mChannelId, "render.zoom", "{ZoomValue:" + String.valueOf(mScaleCurrent) + "}");
    }

    /**
     * Follows the device sensor. Rotations of 0–30 and 330 and above count as portrait, and
     * 230–310 as landscape. Angles in between are ignored, so the screen does not flicker near the
     * boundaries.
     */
    private final void startListener()
    {

        mOrientationListener = new OrientationEventListener(this)
        {
            @Override
            public void onOrientationChanged(int rotation)
            {
                MLog.i("rotation ", "" + rotation);

                if ((rotation >= 0 && rotation <= 30) || rotation >= 330) {
                    // After a user toggle (mClick), the sensor reading only brings the flags in
                    // line and clears mClick, instead of forcing the orientation back.
                    if (mClick) {
                        // Only a portrait user choice, not a landscape one, is confirmed by a
                        // portrait reading.
                        if ((mIsLand && mClickLand)!=true){
                            mIsLand = false;
                            mClickPort = true;
                            mClick = false;
                        }
                    } else {
                        // Without a user toggle, a portrait reading while in landscape rebuilds
                        // the portrait layout as the zoom button does.
                        if (mIsLand) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mPager.getAdapter().notifyDataSetChanged();
                            zoom.setImageResource(MResource.getDrawableIdByName(McldActivityCloudStoragePlay.this, "cloud_normalscreen_selector"));
                            mTempTopLayout.setVisibility(View.VISIBLE);
                            mPlayNext.setVisibility(View.GONE);
                            mGridView.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(windowWidth, windowWidth * 9 / 16);
                            lp0.setMargins(0, dip2px(mContext, 44), 0, 0);
                            layout_play.setLayoutParams(lp0);
                            mIsLand = false;
                            mClick = false;
                        }
                    }
                } else if (rotation >= 230 && rotation <= 310) {
                    if (mClick) {
                        // A landscape reading confirms the user's landscape choice unless the last
                        // user choice was portrait.
                        if (mIsLand || !mClickPort) {
                            mClickLand = true;
                            mIsLand = true;
                            mClick = false;
                        }
                    } else {
                        // Without a user toggle, a landscape reading while in portrait switches to
                        // the full-screen layout.
                        if (!mIsLand) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            mGridView.setVisibility(View.GONE);
                            mBoxVideoStickyGridAdapter.notifyDataSetChanged();
                            QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
                            zoom.setImageResource(MResource.getDrawableIdByName(McldActivityCloudStoragePlay.this, "cloud_fullscreen_selector"));
                            mPlayNext.setVisibility(View.VISIBLE);
                            layout_play.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            mPager.getAdapter().notifyDataSetChanged();
                            mIsLand = true;
                            mClick = false;
                        }
                    }
                }
            }
        };
        mOrientationListener.enable();
    }

    /**
     * Applies the layout for the new orientation once the engine exists. Portrait clears the
     * full-screen window flag, makes the top bar opaque and restores the 16:9 box. Landscape sets
     * the flag, makes the top bar translucent and lets the player fill the screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mMediaEngine != null) {
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_PORTRAIT: {
                    //竖屏
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // Clearing the single bit with &= ~ leaves the other window flags as they
                    // were.
                    lp.flags &= ~ WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(lp);
                    mPager.getAdapter().notifyDataSetChanged();
                    zoom.setImageResource(MResource.getDrawableIdByName(this, "cloud_normalscreen_selector"));
                    mTempTopLayout.getBackground().setAlpha(255);
                    mTempTopLayout.setVisibility(View.VISIBLE);
                    mPlayNext.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(windowWidth, windowWidth * 9 / 16);
                    lp0.setMargins(0, dip2px(mContext, 44), 0, 0);
                    layout_play.setLayoutParams(lp0);
                    break;
                }
                case Configuration.ORIENTATION_LANDSCAPE: {
                    //横屏
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(lp);
                    mGridView.setVisibility(View.GONE);
                    mBoxVideoStickyGridAdapter.notifyDataSetChanged();
                    // Stamped here as well, so the back key is held off for
                    // FULL_SCREEN_NORMAL_DELAY after any switch into landscape.
                    QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
                    zoom.setImageResource(MResource.getDrawableIdByName(this, "cloud_fullscreen_selector"));
                    mTempTopLayout.getBackground().setAlpha(80);
                    mPlayNext.setVisibility(View.VISIBLE);
                    layout_play.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    mPager.getAdapter().notifyDataSetChanged();
                    break;
                }
            }
        }else{
            fullScreen.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the start of the playback window as yyyy-MM-dd. The date view is looked up again on
     * every call.
     */
    public void ShowCurrentDate()
    {

        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(mPlayBackVideoStartTime);
        mCurrentDateStr = mSimpleDateFormat.format(mCalendar.getTime());
        mCurrentDateTv = (TextView) findViewById(MResource.getViewIdByName(this, "current_date_tv"));
        mCurrentDateTv.setText(mCurrentDateStr);

    }

    /**
     * mMediaEngine comes from the layout here, which is why createMediaEngine in onCreate must run
     * after this. initLocalData is called once the seek bar is found, because it sets the bar's
     * listener.
     */
    public void initProgressBarandAction()
    {

        mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(this, "media_engine"));
        mLayoutSeekBar = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_progress"));
        mWrapperseekbar = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "wrapper_seekbar"));
        mLayoutSeekBar.getBackground().setAlpha(80);
        // This listener consumes every touch, so taps on the translucent bar do not reach the
        // views below it.
        mLayoutSeekBar.setOnTouchListener(mOnTouchListenerMenu);
        mPlayVideo = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_play"));
        mPlayNext = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_next"));
        mPlayVideo.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mPlayNext.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mPlayBackProgressBar = (CustomSeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_playprogress"));
        mPlayBackProgressBar.setOnSeekBarChangeListener(this);
        initLocalData();
        mLinearLayout = findViewById(MResource.getViewIdByName(this, "linearlayout1"));
        mRLinearlayout = findViewById(MResource.getViewIdByName(this, "linearlayout2"));
        mCheckBoxSpeaker = (LinearLayout) findViewById(MResource.getViewIdByName(this, "checkbox_speaker"));
        mCheckboxSpeakerBox = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_speaker_box"));
        mCheckBoxSpeaker.setOnClickListener(this);
        // Restores the saved speaker preference. The cast assumes "speaker" holds a Boolean.
        mSpeakerOn = (Boolean) mApp.GetParam("speaker");
        mCheckboxSpeakerBox.setChecked(mSpeakerOn);
        mSnap = (LinearLayout) findViewById(MResource.getViewIdByName(this, "button_camera"));
    }

    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Events that fall wholly inside the playback window. They are drawn on the seek bar and
     * looked up when the snapshot icon is clicked.
     */
    private List<mcld_cls_segs> snapshot_segs = new ArrayList<mcld_cls_segs>();
    private boolean isShowSnapshot = true;

    /**
     * Builds the coloured seek-bar spans in millionths of the window, the same 0..1,000,000 scale
     * the progress uses. For example, a window of 100,000 ms with one event from 20,000 to 30,000
     * gives a 200,000 blank, a 100,000 snapshot span and a 700,000 trailing blank.
     */
    private void initDataToSeekbar()
    {
        // get snapshot
        if (mApp.event_data_shortest_total != null)
        {
            for (mcld_cls_segs seg : mApp.event_data_shortest_total)
            {
                // Only events that start and end inside the window are drawn.
                if (seg.start_time >= mPlayBackVideoStartTime && seg.end_time <= mPlayBackVideoEndTime)
                {
                    snapshot_segs.add(seg);
                }
            }
        }

        progressItemList = new ArrayList<ProgressItem>();
        MLog.e("snapshot_segs", "size is " + snapshot_segs.size());
        if (snapshot_segs.size() > 0)
        {
            // add blank space
            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = new Double(Math.rint((snapshot_segs.get(0).start_time - mPlayBackVideoStartTime) * 1000000L / mVideoLength)).intValue();
            mProgressItem.color = MResource.getColorIdByNamecolor(this, "background");
            progressItemList.add(mProgressItem);

            // add snapshot span
            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = new Double(Math.rint((snapshot_segs.get(0).end_time - snapshot_segs.get(0).start_time) * 1000000L / mVideoLength)).intValue();
            mProgressItem.color = MResource.getColorIdByNamecolor(this, "snapshot");
            progressItemList.add(mProgressItem);

            for (int i = 1; i < snapshot_segs.size(); i++)
            {
                // add blank space
                mProgressItem = new ProgressItem();
                // A blank equal to the gap since the previous event is added even when the gap is
                // 0.
                mProgressItem.progressItemPercentage = new Double(Math.rint((snapshot_segs.get(i).start_time - snapshot_segs.get(i - 1).end_time) * 1000000L / mVideoLength)).intValue();
                mProgressItem.color = MResource.getColorIdByNamecolor(this, "background");
                progressItemList.add(mProgressItem);

                // add snapshot span
                mProgressItem = new ProgressItem();
                mProgressItem.progressItemPercentage = new Double(Math.rint((snapshot_segs.get(i).end_time - snapshot_segs.get(i).start_time) * 1000000L / mVideoLength)).intValue();
                mProgressItem.color = MResource.getColorIdByNamecolor(this, "snapshot");
                progressItemList.add(mProgressItem);
            }

            // add blank space
            mProgressItem = new ProgressItem();
            mProgressItem.progressItemPercentage = new Double(Math.rint((mPlayBackVideoEndTime - snapshot_segs.get(snapshot_segs.size() - 1).end_time) * 1000000L / mVideoLength)).intValue();
            mProgressItem.color = MResource.getColorIdByNamecolor(this, "background");
            // The trailing blank is skipped when the last event ends exactly at the window end.
            if ((mPlayBackVideoEndTime - snapshot_segs.get(snapshot_segs.size() - 1).end_time) != 0)
                progressItemList.add(mProgressItem);
        }
        // With no snapshots the bar receives an empty list.
        mPlayBackProgressBar.initData(progressItemList);
        mPlayBackProgressBar.invalidate();

    }

    /**
     * Unchecking play fires the checked listener, which pauses. The playback channel is destroyed
     * before a download URL is requested. The agent's reply then opens a file-writing channel on
     * the download engine.
     */
    private void downloadVideo() {
        mPlayVideo.setChecked(false);
        mIsdownload = true;
        displayProgressDialog();
        if (mChannelId > 0)
        {
            mMediaEngine.channelDestroy(mChannelId);
        }
        mcld_ctx_vbox_playback ctx_playback = new mcld_ctx_vbox_playback();
        {
            ctx_playback.sn = mSerialNumberBox;
            ctx_playback.cluster_id =current_seg.cluster_id;
            ctx_playback.sid =current_seg.seg_id;
            ctx_playback.node_id =current_seg.node_id;
            // Requests the rest of the window plus one second. For example, a window ending at
            // 120,000 with the segment starting at 100,000 gives 21,000 ms.
            ctx_playback.max_time = mPlayBackVideoEndTime  - current_seg.start_time + 1000;
            localVideo.videoAddress = mSerialNumberIpc + "_" + current_seg.node_id + "_" + current_seg.cluster_id + "_" + current_seg.seg_id;
            localVideo.picAddress = mSerialNumberIpc + "_" + "p0" + "_" + current_seg.node_id + "_" + current_seg.cluster_id + "_" + current_seg.seg_id;
            // The target file is the box-video directory plus videoAddress and picAddress joined
            // without a separator, ending in ".mp4".
            localDirectPath = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO) + File.separator + localVideo.videoAddress + localVideo.picAddress + ".mp4";
            ctx_playback.handler = new Handler()
            {

                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    dismissProgressDialog();
                    mcld_ret_vbox_playback ret_playback = (mcld_ret_vbox_playback) msg.obj;
                    if (ret_playback != null)
                    {

                        if (ret_playback.result == null)
                        {
                            // The channel reads the agent URL and writes to the local file, with
                            // the speaker muted, no audio and no canvas, so nothing is rendered on
                            // screen.
                            String jsonParams = "{src:[{url:'" + ret_playback.url + "'}], dst:[{url:'file://" + localDirectPath + "',thread:'channel'}]," +
                                    "speaker:{mute:'1'}, audio:{type:'none'},thread:'channel',canvas:'none'}";
                            mDownloadChannelId = mDownloadMediaEngine.channelCreate(McldActivityCloudStoragePlay.this, jsonParams);
                            // A non-positive id means the channel could not be opened. The
                            // download dialog is closed and the download button shown again.
                            if (mDownloadChannelId <= 0)
                            {
                                myDialog.dismiss();
                                showToast(MResource.getStringValueByName(McldActivityCloudStoragePlay.this, "download_failed"));
                                mDownload.setVisibility(View.VISIBLE);

                            }
                            else
                            {
                                // From here a tap on the layout no longer reveals the seek bar
                                // (see mOnTouchListenerLayoutAll).
                                isStartDownload = true;
                                mDownloadMediaEngine.channelCtrl(mDownloadChannelId, "play", jsonParams);
                                mLocalVideoUtils.saveVBoxVideoPicture(localVideo, currentPicture());
                                mDownloadTimer = new Timer(true);
                                // A daemon timer polls the download channel every 1.5 s after 50
                                // ms. downloadTimerTask divides byte counts by 1.5 to match this
                                // interval.
                                mDownloadTimer.schedule(new downloadTimerTask(),50, 1500);
                            }
                        }
                        else
                        {
                            MLog.e("ret_alarm_trigger_get return " + ret_playback.result);
                            myDialog.dismiss();
                            showToast(MResource.getStringValueByName(McldActivityCloudStoragePlay.this, "download_failed"));
                        }
                    }
                }
            };
            // Uses the box serial here, as playVideo does, while pic_get uses the camera serial.
            if (isLocalDevOperation)
            {
                mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
                mAgent.vboxplayback(ctx_playback);
            } else
            {
                mApp.mAgent.vboxplayback(ctx_playback);
            }

        }
    }

    /**
     * Reads the intent. The "bundle" extra carries the window's start_time and end_time. _position
     * becomes the first entry of mApp.spliced_data_today with that start time and the same video
     * or picture type, or 0 if none matches.
     */
    private void initLocalData()
    {
        mDownSuccessButton = findViewById(MResource.getViewIdByName(this, "download_statuss"));
        mDownSuccessButton.setOnClickListener(mSuccessDownloadButtonClickListener);

        mPlayBackStartTime = (TextView) findViewById(MResource.getViewIdByName(this, "text_starttime"));
        mPlayBackEndTime = (TextView) findViewById(MResource.getViewIdByName(this, "text_endtime"));
        mRoundProgressBar = (RoundProgressBar) findViewById(MResource.getViewIdByName(this, "roundProgressBar2"));
        mPlayBackProgressBar.setOnSeekBarChangeListener(this);
        mPlaySpeedTextView = (TextView) findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));

        Intent intent = getIntent();
        isvideo = intent.getBooleanExtra("isVideo",false);

        Serializable event_data_shortest_totals = intent.getSerializableExtra("event_data_shortest_total");
        // When the extra is missing the current list is kept. The cast to a segment list is
        // unchecked.
        event_data_shortest_total = (List<mcld_cls_segs>) (event_data_shortest_totals != null ? event_data_shortest_totals : event_data_shortest_total);
        Bundle temp_spliced_today = intent.getBundleExtra("bundle");
        if (temp_spliced_today != null)
        {
            mPlayBackVideoStartTime = temp_spliced_today.getLong("start_time");
            mPlayBackVideoEndTime = temp_spliced_today.getLong("end_time");
            mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime));
            mPlayBackEndTime.setText(Utils.paserTime(mPlayBackVideoEndTime));
            // Window length in ms. For example, a window of half an hour gives 1,800,000.
            mVideoLength = mPlayBackVideoEndTime - mPlayBackVideoStartTime;
        }
        _position = 0;
        for (int i = 0; i < mApp.spliced_data_today.size(); i++) {
            if (mApp.spliced_data_today.get(i).start_time==mPlayBackVideoStartTime&&mApp.spliced_data_today.get(i).isVideo==isvideo)
            {
                _position = i;
                break;
            }
        }
        mSerialNumberBox = intent.getStringExtra("SerialNumber");
        mSerialNumberIpc = intent.getStringExtra("SerialNumber2");
        mBindDev = intent.getStringExtra("bind_dev");
        isLocalDevOperation = intent.getBooleanExtra("localdev", false);
        // A missing camera serial falls back to the box serial, so tokens built from it still have
        // a serial.
        if (mSerialNumberIpc == null) {
            mSerialNumberIpc = mSerialNumberBox;
        }
        sn_ipc = mSerialNumberIpc;

        mGridView = (MyGridView) findViewById(MResource.getViewIdByName(this, "group_gridview"));
        // setOverScrollMode is only available from API 9.
        if (Build.VERSION.SDK_INT >= 9) {
            mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        calendar = Calendar.getInstance();
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // One grid item per pager entry, labelled with the yyyy-MM-dd of its start.
        // generateHeaderId then groups items that share a label.
        for (int i = 0; i < mApp.spliced_data_today.size(); i++) {
            calendar.setTimeInMillis(mApp.spliced_data_today.get(i).start_time);
            GridItem mGridItem = new GridItem(mApp.spliced_data_today.get(i), mSimpleDateFormat.format(calendar.getTime()));
            nonHeaderIdList.add(mGridItem);
        }

        hasHeaderIdList = generateHeaderId(nonHeaderIdList);
        mBoxVideoStickyGridAdapter = new BoxVideoStickyGridAdapter(this, hasHeaderIdList, mDisplayMetrics, mGridView, mApp, mSerialNumberIpc, mSerialNumberBox, isLocalDevOperation, _position, 1);

        mGridView.setAdapter(mBoxVideoStickyGridAdapter);
        mGridView.setSelection(_position);
        _visiblePositionfirst = mGridView.getFirstVisiblePosition();
        _visiblePositionlast =  mGridView.getLastVisiblePosition();
        // Clicking the current item does nothing. Otherwise the old highlight is cleared if still
        // on screen, the clicked item is highlighted, and pager and playback switch to it.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MLog.e("position", "position is " + position);
                isOnItemclick = true;

                if (position != _position) {
                    _visiblePositionfirst =  mGridView.getFirstVisiblePosition();
                    _visiblePositionlast =  mGridView.getLastVisiblePosition();
                    if (_visiblePositionfirst <= _position && _position <= _visiblePositionlast ){
                        // Children are indexed from the first visible row. For example, with first
                        // visible 8, item 10 is child 2.
                        View view1 = mGridView.getChildAt(_position-_visiblePositionfirst);
                        view1.setBackgroundResource(0);
                    }
                    // Resets the picture-save guard for the newly selected entry.
                    mClickCounts =0;
                    _position = position;
                    currentpage = position;
                    View view2 = mGridView.getChildAt(_position-_visiblePositionfirst);
                    view2.setBackgroundResource(MResource.getDrawableIdByName(McldActivityCloudStoragePlay.this, "guidance"));

                    // Played time and bar start from zero for the new entry.
                    mPlayedTimeLength = 0;
                    mPlayedDurationTotal = 0;
                    mPlayBackProgressBar.setProgress(0);
                    mBoxVideoStickyGridAdapter.refreshListView3(position);
                    current_seg= hasHeaderIdList.get(position).getMcld_cls_segs();
                    isvideo = current_seg.isVideo;
                    mStartPlay.setVisibility(View.GONE);
                    // A picture entry stops any playback and shows the pager page. A video entry
                    // loads its window and starts playing at once.
                    if (isvideo!= true){
                        mPlayVideo.setVisibility(View.GONE);
                        mPlaySpeedTextView.setVisibility(View.GONE);
                        stopPlayVideo();
                        mCheckBoxSpeaker.setVisibility(View.GONE);
                        mWrapperseekbar.setVisibility(View.INVISIBLE);
                        mLayoutSeekBar.setVisibility(View.GONE);
                        mPager.setCurrentItem(position);
                        mPager.setVisibility(View.VISIBLE);
                        mPlayVideo.setButtonDrawable(MResource.getDrawableIdByName(McldActivityCloudStoragePlay.this, "cloud_play_selector"));
                    }else{
                        mPager.setCurrentItem(position);
                        mDuration = Math.abs(current_seg.end_time - current_seg.start_time) + "";
                        mPlayVideo.setVisibility(View.VISIBLE);
                        mPlayVideo.setButtonDrawable(MResource.getDrawableIdByName(McldActivityCloudStoragePlay.this, "cloud_pause_selector"));
                        // mStartBtnClicked makes the checked listener skip playback, since
                        // playVideo below starts it.
                        if (!mPlayVideo.isChecked()) {
                            mStartBtnClicked = true;
                            mPlayVideo.setChecked(true);
                        }
                        stopPlayVideo();
                        mIsVideoPlayPauseOrNot = 0;
                        mPlayBackVideoEndTime = hasHeaderIdList.get(position).getMcld_cls_segs().end_time;
                        mPlayBackVideoStartTime = hasHeaderIdList.get(position).getMcld_cls_segs().start_time;
                        mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime));
                        mPlayBackEndTime.setText(Utils.paserTime(mPlayBackVideoEndTime));
                        mVideoLength = mPlayBackVideoEndTime - mPlayBackVideoStartTime;
                        playVideo(current_seg, true);
                    }
                }
            }
        });
        // The entry the activity was opened for. It stays current_seg until the user selects
        // another item or page.
        begin_seg.cluster_id = intent.getIntExtra("cluster_id", 0);
        begin_seg.seg_id = intent.getIntExtra("seg_id", 0);
        begin_seg.node_id = intent.getIntExtra("node_id", 0);
        begin_seg.start_time = mPlayBackVideoStartTime;
        begin_seg.end_time = mPlayBackVideoEndTime;
        begin_seg.isVideo = isvideo;
        current_seg = begin_seg;
        mThumbToken = intent.getStringExtra("token");
        mImageToken = intent.getStringExtra("img_token");
        mDate = intent.getStringExtra("date");
        mDuration = intent.getStringExtra("duration");
        localVideo.boxSerialNumber = mSerialNumberBox;
        if (mIsBoxVideo)
            localVideo.isBoxVideo = true;
        localVideo.serialNumber = mSerialNumberIpc;
        // The HH:mm:ss of the start is appended to the intent's date to form the saved record's
        // date.
        String mDateafter = formatter.format(Long.valueOf(begin_seg.start_time));
        String date = mDate+mDateafter;
        localVideo.date = date;
        localVideo.isVBoxVideo = true;
        localVideo.picAddress = mImageToken;
        localVideo.videoAddress = mThumbToken;
        // Path for the intent's tokens. downloadVideo recomputes it for the segment actually
        // downloaded.
        localDirectPath = storageDirectory + File.separator + mThumbToken + mImageToken + ".mp4";
        // A non-daemon timer on which mAgentPlayHandler schedules PlayTask. onDestroy cancels it.
        mPlaySpeedTimer = new Timer();

    }

    /**
     * Destroys the download channel if one is open and resets the id to 0. This keeps repeated
     * calls from changeViewHandler and onDestroy harmless.
     */
    public void closeChannelID() {
        if(mDownloadChannelId!=0)
        {
            mDownloadMediaEngine.channelDestroy(mDownloadChannelId);
            mDownloadChannelId = 0;
        }
    }

    /**
     * Records where mStartTime sits among mApp.mDatesExist, then requests the day's segments. An
     * exact match is pushed onto IndexIngList and remembered in memoInedx so memoCopies can undo
     * it if the request fails.
     */
    private final void getSegs()
    {
        if (mApp.mDatesExist != null) {
            for (int i = 0; i < mApp.mDatesExist.length; i++) {
                if (mStartTime == mApp.mDatesExist[i]) {
                    startTimeIndex = i;
                    IndexIngList.add(startTimeIndex);
                    memoInedx =startTimeIndex;
                    break;
                }
            }
            // No exact match: dateTag 1 when later than the first entry, 2 when earlier than the
            // last. Otherwise the loop finds the pair of entries on either side, which relies on
            // the array being in descending order.
            if (IndexIngList.size() < 1 ) {
                if (mStartTime > mApp.mDatesExist[0]) {
                    dateTag = 1;
                } else if (mStartTime < mApp.mDatesExist[mApp.mDatesExist.length - 1]) {
                    dateTag = 2;
                } else {
                    for (int i = 0; i < mApp.mDatesExist.length; i++) {
                        // Short-circuit keeps i+1 in range at the last index, because this branch
                        // only runs when mStartTime is not below the last entry.
                        if (mStartTime < mApp.mDatesExist[i] && mStartTime > mApp.mDatesExist[i + 1]) {
                            pullInedx = i;
                            pullUpindex = i + 1;
                        }
                    }
                }
            }
            // The pull layout is repositioned only for a match other than index 0.
            if(IndexIngList.size()==1&&IndexIngList.get(0)!=0) {
                mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex, mApp.mDatesExist.length);
            }
            Collections.sort(IndexIngList,new IndexComparator());
        }

        // Asks for a 24-hour window starting at mStartTime. The reply goes to
        // mAgentSegsGetHandler.
        mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
        ctx_box_get.sn = mSerialNumberIpc;
        ctx_box_get.dev_sn = mSerialNumberIpc;
        ctx_box_get.flag = 8;
        ctx_box_get.start_time = mStartTime;
        ctx_box_get.end_time = mStartTime + DAYTOMILL;
        ctx_box_get.handler = mAgentSegsGetHandler;
        mApp.mAgent.box_get(ctx_box_get);
    }

    /**
     * Appends the grid item for one index of mApp.spliced_data_today. Because hasHeaderIdList is
     * the same list, the item appears there too, without a header id.
     */
    private void initdata(int i) {
        calendar.setTimeInMillis(mApp.spliced_data_today.get(i).start_time);
        GridItem mGridItem = new GridItem(mApp.spliced_data_today.get(i), mSimpleDateFormat.format(calendar.getTime()));
        nonHeaderIdList.add(mGridItem );
    }
    /**
     * Once true, mAgentPlayHandler does not schedule a new PlayTask. onDestroy sets it, and stop
     * and pause clear it.
     */
    boolean mReturn = false;
    /**
     * Clears the per-fetch lists (the *_total lists keep growing), keeps segments that fall in the
     * requested day, and splits events out of the raw list. It then splices at the current
     * granularity, reruns the active type filter and finishes the pull-to-refresh state.
     */
    Handler mAgentSegsGetHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            spliced_data_today.clear();
            spliced_data_halfhour.clear();
            data_temp.clear();
            temp_primal_data_today.clear();
            event_data_shortest.clear();
            event_data_pic.clear();
            dismissProgressDialog();
            mcld_ret_box_get ret_box_get = (mcld_ret_box_get) msg.obj;

            if (ret_box_get.result == null)
            {
                if (ret_box_get.segs_sdc != null)
                {
                    mcld_cls_segs[] temp_segs = ret_box_get.segs_sdc;
                    for (int i = 0; i < temp_segs.length; i++)
                    {
                        // A segment must start in [mStartTime, mStartTime + day) and end in
                        // (mStartTime, mStartTime + day + 8 ms]. For example, one that runs past
                        // midnight by five seconds is dropped.
                        if (temp_segs[i].start_time >= mStartTime && temp_segs[i].start_time < (mStartTime + DAYTOMILL) && temp_segs[i].end_time > mStartTime && temp_segs[i].end_time <= mStartTime + DAYTOMILL + 8)
                        {
                            temp_primal_data_today.add(temp_segs[i]);
                        }
                    }
                }
                if (temp_primal_data_today.size()!=0)
                {
                    int len = temp_primal_data_today.size();
                    mcld_cls_segs dest = new mcld_cls_segs();
                    for (int h = 0; h < len; h++)
                    {
                        mcld_cls_segs seg = temp_primal_data_today.get(h);
                        // Flagged segments are copied into the picture lists, and into the event
                        // lists when they have a length.
                        if (seg.flag != 0) {
                            mcld_cls_segs dest0 = new mcld_cls_segs();
                            segsCopy(seg, dest0);
                            event_data_pic.add(dest0);
                            event_data_pic_total.add(dest0);
                            if (seg.end_time != seg.start_time) {
                                mcld_cls_segs dest2 = new mcld_cls_segs();
                                segsCopy(seg, dest2);
                                event_data_shortest.add(dest2);
                                event_data_shortest_total.add(dest2);
                            }
                            // Zero-length events are removed from the raw list. Stepping h and len
                            // back means the next element, which shifts into slot h, is not
                            // skipped. For example, in [A, B(zero), C], removing B at h 1 makes h
                            // 0, and the loop then checks C at 1.
                            if (seg.end_time == seg.start_time) {
                                temp_primal_data_today.remove(seg);
                                h = h - 1;
                                len = len - 1;
                            }
                        }
                    }
                    if (SPLICEMILL == HOURTOMILL) {
                        mSpliceVideo(1);
                    } else if (SPLICEMILL == HHOURTOMILL) {
                        mSpliceVideo(2);
                        MLog.e("mBoxVideoStickyGridAdapter", "HHOURTOMILL ");
                    } else if (SPLICEMILL == FIVEMINIUTETOMILL) {
                        mSpliceVideo(3);
                    }
                    // A pending mDateCurrentTemp is used once. Otherwise the label is
                    // year/month/day plus a space, without leading zeros because each part goes
                    // through Integer.parseInt.
                    if(mDateCurrentTemp!=null) {
                        mDateCurrent = mDateCurrentTemp;
                        mDateCurrentTemp=null;
                    }else{
                        Date dateTime = new Date(mStartTime);
                        SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
                        int year = Integer.parseInt(yearFormatter.format(dateTime));
                        SimpleDateFormat monthFormatter = new SimpleDateFormat("MM");
                        int month = Integer.parseInt(monthFormatter.format(dateTime));
                        SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
                        int day = Integer.parseInt(dayFormatter.format(dateTime));
                        mDateCurrent = year+"/"+month+"/"+day+" ";
                    }
                }
                {
                    // Rerunning the checked type filter rebuilds the displayed list from the fresh
                    // data. Both refresh and load-more then finish with status 0.
                    if (mRadioButtonFAll.isChecked())
                    {
                        onCheckedChanged(segmentText2, MResource.getViewIdByName(McldActivityCloudStoragePlay.this, "button_f_all"));
                    } else if (mRadioButtonPic.isChecked())
                    {
                        onCheckedChanged(segmentText2, MResource.getViewIdByName(McldActivityCloudStoragePlay.this, "button_pic"));
                    } else if (mRadioButtonVideo.isChecked())
                    {
                        onCheckedChanged(segmentText2, MResource.getViewIdByName(McldActivityCloudStoragePlay.this, "button_video"));
                    }
                    if (mApp.mDatesExist != null) {
                        mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex, mApp.mDatesExist.length);
                    }
                    mPullToRefreshLayout.refreshFinish(0,McldActivityCloudStoragePlay.this);
                    isRefresh = false;
                    mPullToRefreshLayout.loadmoreFinish(0,McldActivityCloudStoragePlay.this);
                    isLoadmore = false;
                }

            }else{
                {
                    // On an error a pending refresh or load-more finishes with status 1, and
                    // memoCopies forgets the day index so it can be requested again. Outside those
                    // states the error text is shown.
                    if(isRefresh)
                    {
                        mPullToRefreshLayout.refreshFinish(1,McldActivityCloudStoragePlay.this);
                        isRefresh = false;
                        memoCopies();
                    }else if(isLoadmore)
                    {
                        mPullToRefreshLayout.loadmoreFinish(1,McldActivityCloudStoragePlay.this);
                        memoCopies();
                    }else {
                        showToast(ErrorCode.getErrorInfo(McldActivityCloudStoragePlay.this,
                                ret_box_get.result));
                    }
                }
            }

        }
    };


    /**
     * Copies only ids, times and flag. node_id, isVideo and flags are not copied, so a copy keeps
     * whatever those fields default to unless the caller sets them.
     */
    public void segsCopy(mcld_cls_segs src, mcld_cls_segs dest) {
        dest.cluster_id = src.cluster_id;
        dest.seg_id = src.seg_id;
        dest.end_time = src.end_time;
        dest.start_time = src.start_time;
        dest.flag = src.flag;
    }

    /**
     * Removes the first occurrence of memoInedx; remove(int) here removes by position.
     */
    public void memoCopies(){
        for(int i=0;i < IndexIngList.size();i++)
        {
            if(memoInedx == IndexIngList.get(i)) {
                IndexIngList.remove(i);
                break;
            }
        }
    }

    /**
     * Merges consecutive raw segments into runs. A segment joins the current run when its start is
     * within 7000 ms of the run's end, on either side, and the run would still span no more than
     * the granularity. For example, at 30 min, 10:00–10:10 plus 10:10:05–10:20 merge into
     * 10:00–10:20. A further 10:20:03–10:35 would make 35 min and starts a new run.
     */
    private void mSpliceVideo(int flag) {
        List<mcld_cls_segs> temp_data_splice = new ArrayList<mcld_cls_segs>();
        long tempTime = 0;
        if (flag == 1) {
            tempTime = HOURTOMILL;
        } else if (flag == 2) {
            tempTime = HHOURTOMILL;
        } else if (flag == 3) {
            tempTime = FIVEMINIUTETOMILL;
        }
        long mTotalTime;
        mcld_cls_segs temp_pre_data = new mcld_cls_segs();
        if (temp_primal_data_today.size() > 0) {
            segsCopy(temp_primal_data_today.get(0), temp_pre_data);
            temp_pre_data.flags = new ArrayList<Integer>();
            temp_pre_data.flags.add(temp_primal_data_today.get(0).flag);
            for (int i = 1; i < temp_primal_data_today.size(); i++) {
                mTotalTime = temp_primal_data_today.get(i).end_time - temp_pre_data.start_time;
                if ((Math.abs(temp_primal_data_today.get(i).start_time - temp_pre_data.end_time) <= 7000) && mTotalTime <= tempTime) {
                    temp_pre_data.end_time = temp_primal_data_today.get(i).end_time;
                    if (temp_primal_data_today.get(i).flag != 0) {
                        // A fresh list is made before adding, so after this step the run's flags
                        // list holds only this segment's flag.
                        temp_pre_data.flags = new ArrayList<Integer>();
                        if (!temp_pre_data.flags.contains(temp_primal_data_today.get(i).flag))
                            temp_pre_data.flags.add(temp_primal_data_today.get(i).flag);
                    }
                } else {
                    mcld_cls_segs temp = new mcld_cls_segs();
                    temp_pre_data.flags = new ArrayList<Integer>();
                    temp_pre_data.flags.add(temp_primal_data_today.get(i).flag);
                    segsCopy(temp_pre_data, temp);
                    temp_data_splice.add(temp);
                    // The next run starts as a copy of the segment that did not fit.
                    segsCopy(temp_primal_data_today.get(i), temp_pre_data);
                }
            }
            // The last open run is flushed here because the loop only emits a run when the next
            // one begins.
            if (temp_pre_data != null && temp_pre_data.end_time != 0) {
                mcld_cls_segs temp = new mcld_cls_segs();
                segsCopy(temp_pre_data, temp);
                temp_data_splice.add(temp);
            }
            // The per-fetch list for the chosen granularity is replaced, and its *_total list is
            // appended to.
            if (flag == 1) {
                spliced_data_onehour.clear();
                for (mcld_cls_segs seg : temp_data_splice) {
                    spliced_data_onehour.add(seg);
                    spliced_data_onehour_total.add(seg);
                }
            } else if (flag == 2) {
                spliced_data_halfhour.clear();
                for (mcld_cls_segs seg : temp_data_splice) {
                    spliced_data_halfhour.add(seg);
                    spliced_data_halfhour_total.add(seg);
                }
            } else if (flag == 3) {
                spliced_data_fiveminiute.clear();
                for (mcld_cls_segs seg : temp_data_splice) {
                    spliced_data_fiveminiute.add(seg);
                    spliced_data_fiveminiute_total.add(seg);
                }
            }
            temp_data_splice.clear();
        }
    }

    /**
     * Numbers the date labels 1, 2, 3… in the order each label first appears. For example, labels
     * [d1, d1, d2, d1] get ids [1, 1, 2, 1]. Items are changed in place, and the same list is
     * stored and returned.
     */
    private List<GridItem> generateHeaderId(List<GridItem> nonHeaderIdList) {
        int mHeaderId = 1;
        Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
        ListIterator<GridItem> it = nonHeaderIdList.listIterator();
        while (it.hasNext()) {
            GridItem mGridItem = it.next();
            String ymd = mGridItem.getTime();
            if (!mHeaderIdMap.containsKey(ymd)) {
                mGridItem.setHeaderId(mHeaderId);
                mHeaderIdMap.put(ymd, mHeaderId);
                mHeaderId = mHeaderId+1;

            } else {
                mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
            }
        }
        hasHeaderIdList = nonHeaderIdList;
        return hasHeaderIdList;
    }

    /**
     * Counts calls to playVideo, so the play-log record is only created for the first playback of
     * this activity.
     */
    private int firstPlay =0;
    /**
     * Switches the view to video mode and shows the progress dialog. It then asks the agent for a
     * playback URL, and mAgentPlayHandler receives the reply.
     */
    private void playVideo(mcld_cls_segs seg, Boolean updateTime)
    {

        if (firstPlay==0) {
            AppLogCollect.needSavePlay = true;
            AppLogCollect.getInstance().setContext(getApplicationContext(),
                    (String) SharedPrefsUtils.getParam(getApplicationContext(), "user"),
                    (String) SharedPrefsUtils.getParam(getApplicationContext(), "lid"),
                    (String) SharedPrefsUtils.getParam(this, "web_version"));
            AppLogCollect.getInstance().playInfo = new PlayInfo();
            AppLogCollect.getInstance().playInfo.mediaSrcType = "cloud";
            AppLogCollect.getInstance().playInfo.mediaDevId = mBindDev;
            AppLogCollect.getInstance().playInfo.mediaSrcId = mSerialNumberBox;
            AppLogCollect.getInstance().playInfo.mediaType = "playback";
            AppLogCollect.getInstance().playInfo.durationTotalBeginReq = System.currentTimeMillis();
            AppLogCollect.getInstance().playInfo.durationUrlBeginReq = System.currentTimeMillis();
            firstPlay = firstPlay+1;
        }
        mPlayVideo.setButtonDrawable(MResource.getDrawableIdByName(this, "cloud_pause_selector"));

        mPager.setVisibility(View.GONE);
        mStartPlay.setVisibility(View.GONE);
        mCheckBoxSpeaker.setVisibility(View.VISIBLE);
        mPlaySpeedTextView.setVisibility(View.VISIBLE);
        mWrapperseekbar.setVisibility(View.VISIBLE);
        mLayoutSeekBar.setVisibility(View.VISIBLE);
        displayProgressDialog();
        mMediaEngine.setVisibility(View.VISIBLE);
        mcld_ctx_vbox_playback ctx_playback = new mcld_ctx_vbox_playback();
        String mProto = (String) SharedPrefsUtils.getParam(mApp, "develop_option_playmode");
        if ("default".equals(mProto)) {
        }
        ctx_playback.sn = mSerialNumberBox;
        ctx_playback.cluster_id = seg.cluster_id;
        ctx_playback.sid = seg.seg_id;
        ctx_playback.node_id = seg.node_id;
        // A fresh start requests the window end minus the segment start plus 2 s and remembers it.
        // A resume or seek reuses the remembered value. For example, a window end half an hour
        // after the segment start gives 1,802,000.
        if (updateTime) {
            ctx_playback.max_time = mPlayBackVideoEndTime - seg.start_time + 2000;
            max_time = ctx_playback.max_time;
        }
        else {
            ctx_playback.max_time = max_time;
        }
        MLog.e("ctx_playback.max_time ctx_playback.max_time is " + ctx_playback.max_time);
        ctx_playback.handler = mAgentPlayHandler;
        if (isLocalDevOperation) {
            mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
            mAgent.vboxplayback(ctx_playback);
        } else {
            mApp.mAgent.vboxplayback(ctx_playback);
        }
    }

    /**
     * Restarts the activity with the same intent, with transition animations turned off on both
     * the finish and the start.
     */
    public void reload() {
        Intent intent = getIntent();
        overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        // Unchecking play fires the listener, which pauses and destroys the channel, so nothing
        // keeps playing in the background.
        mPlayVideo.setChecked(false);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // mReturn is raised right after cancelling, so a playback reply that arrives later cannot
        // schedule PlayTask on the cancelled timer.
        if (mPlayTask != null) {
            mPlayTask.cancel();
            mPlayTask = null;
        }
        mReturn = true;
        if (mPlaySpeedTimer != null) {
            mPlaySpeedTimer.cancel();
            mPlaySpeedTimer.purge();
            mPlaySpeedTimer = null;
        }
        // Channels are destroyed before their engines, and the download timer is only cancelled if
        // a download was started.
        channelDestroy();
        mMediaEngine.destroy();
        if (mIsdownload&&mDownloadTimer != null) {
            mDownloadTimer.cancel();
            mDownloadTimer = null;
        }
        closeChannelID();
        mDownloadMediaEngine.destroy();
        mClick = false;
        mClickLand = false;
        mClickPort = false;
        mIsLand = false;
        // Nulling the shared list makes the pager report zero pages.
        mApp.spliced_data_today=null;
        super.onDestroy();
    }

    /**
     * Also called when no channel is open, with id 0. The id is reset so later checks see no
     * channel.
     */
    private void channelDestroy() {
        mMediaEngine.channelDestroy(mChannelId);
        mChannelId = 0;
    }

    /**
     * progress is in millionths of the window. The direction arrow only changes after at least 500
     * ms of video time since the last anchor. For example, with a 1,800,000 ms window that needs
     * 278 units, since 278 × 1.8 = 500.4.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        MLog.e("progress touchChangedprogress is " + mVideoLength);
        if (ProgressStart > progress) {
            if ( (ProgressStart - progress) * mVideoLength / 1000000 >= 500) {
                right_left_arrow.setBackgroundResource(MResource.
                        getDrawableIdByName(this, "fast_backward"));
                ProgressStart = progress;
            }
        }else{
            if ( (progress - ProgressStart) * mVideoLength / 1000000 >= 500) {
                right_left_arrow.setBackgroundResource(MResource.
                        getDrawableIdByName(this, "fast_forward"));
                ProgressStart = progress;
            }
        }


        // The int progress is widened by the long multiplication, so progress × length does not
        // overflow int.
        long temp_time = mPlayBackVideoStartTime + progress * mVideoLength
                / 1000000;
        mcld_cls_segs segToContinuePlay = findLastVideoSeg(temp_time);
        if (segToContinuePlay != null) {
            pb_progresstxt_start.setText(Utils.paserTime(segToContinuePlay.start_time));
        }
        // The end label is prefixed with "/" and an ideographic space.
        pb_progresstxt_end.setText("/\u3000" + Utils.paserTime(mPlayBackVideoEndTime));
        // The popup bar shows percent. For example, 500,000 becomes 50.
        myProgressBar.setProgress(100 * progress / 1000000);
    }

    /**
     * Progress value from which the next direction change is measured.
     */
    private int ProgressStart;
    private boolean isSliding = false;

    /**
     * The anchor and isSliding are set so PlayTask updates do not move the thumb while the user
     * drags it.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        MLog.e("onStartTrackingTouch touchChangedprogress is " + seekBar.getProgress());
        ProgressStart = seekBar.getProgress();
        progressBarLayout.setVisibility(View.VISIBLE);
        mStartPlay.setVisibility(View.GONE);
        isSliding = true;
    }

    /**
     * Seeks to the segment found for the released position. Playback is stopped, the bar snaps to
     * that segment's start plus 1 s, and the played-time offset is set so progress continues from
     * there.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressBarLayout.setVisibility(View.GONE);
        isSliding = false;
        long temp_time = mPlayBackVideoStartTime + seekBar.getProgress()
                * mVideoLength / 1000000;
        mcld_cls_segs segToContinuePlay = findLastVideoSeg(temp_time);
        if (segToContinuePlay == null) {
            MLog.e("Didn't find video seg.");
        } else {
            displayProgressDialog();
            mMediaEngine.setVisibility(View.GONE);
            if (mPlayTask != null) {
                mPlayTask.cancel();
                mPlayTask = null;
            }
            mReturn = false;
            channelDestroy();
            mStartPlay.setVisibility(View.GONE);
            // A value of 1 makes PlayTask add the channel's played time to mPlayedTimeLength
            // instead of replacing it.
            mIsVideoPlayPauseOrNot = 1;
            mPlayBackStartTime.setText(Utils.paserTime(segToContinuePlay.start_time));
            // For example, a window starting at 10:00:00 of 1,800,000 ms and a segment at 10:15:00
            // give (900,000 + 1000) / 1,800,000 × 1e6 = 500,555.
            seekBar.setProgress((int) ((segToContinuePlay.start_time
                    - mPlayBackVideoStartTime + 1000) / (float) mVideoLength * 1000000));
            // With the values above this gives 500,555 × 1,800,000 / 1,000,000 = 900,999 ms as the
            // offset.
            mPlayedTimeLength = seekBar.getProgress() * mVideoLength / 1000000;
            mPlayedDurationTotal = mPlayedTimeLength;
            playVideo(segToContinuePlay, false);
            isSliding = false;

        }
    }

    /**
     * Dispatches by view id: snapshot icon, speaker toggle, the saved-files button, the download
     * tip and the start button. Any other click, such as on a pager page, toggles the overlay as
     * onTap does.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == MResource.getViewIdByName(this, "icon_image"))
        {
            for (mcld_cls_segs seg:snapshot_segs) {
                // The snapshot is found by matching its formatted start time against the icon's
                // label. Its token omits the node id that pic_get includes.
                if (Utils.paserTime(seg.start_time).equals(shotTextView.getText())){
                    String mMaxThumbToken = mSerialNumberIpc + "_" + "p0" + "_" + seg.cluster_id + "_" +  seg.seg_id;
                    Intent intent = new Intent(this, McldActivitySnapshot.class);
                    intent.putExtra("SerialNumber", mSerialNumberBox);
                    intent.putExtra("img_token", mMaxThumbToken);
                    intent.putExtra("FileName", "snapshot_latest");
                    intent.putExtra("type", 1);
                    intent.putExtra("spv", "1");
                    intent.putExtra("isLocalDevOperation", isLocalDevOperation);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    return;
                }
            }
        }
        else if (v.getId() == MResource.getViewIdByName(this, "checkbox_speaker"))
        {
            // The mute value is 0 when the speaker is currently off, so the press turns it on. The
            // state and saved preference only change when the engine answers "succeed".
            String jsonParams = "{value:" + (!mSpeakerOn ? 0 : 1) + "}";
            MediaEngineEvent event = mMediaEngine.channelCtrl(mChannelId, "speaker.mute", jsonParams);
            if (event != null && "succeed".equals(event.code))
            {
                mSpeakerOn = !mSpeakerOn;
                mCheckboxSpeakerBox.setChecked(mSpeakerOn);
                mApp.SetParam("speaker", mSpeakerOn);
            }

        }
        else if (v.getId() == MResource.getViewIdByName(this, "see_my_file_btn"))
        {
            startActivity(createIntent(McldActivityMyLocalDownloadGrid.class));
            mDownloadTipLayout.setVisibility(View.GONE);
        }
        else if (v.getId() == MResource.getViewIdByName(this, "local_download_tip_layout"))
        {
            mDownloadTipLayout.setVisibility(View.GONE);
        }
        else if (v.getId() == MResource.getViewIdByName(this, "startplay"))
        {
            // The flag stops the checked listener from starting playback, since this branch starts
            // or resumes it itself.
            mStartBtnClicked = true;
            mPlayVideo.setChecked(true);
            if (mIsVideoPlayPauseOrNot == 1) {
                resumePlayVideo();
            } else {
                mStartPlay.setVisibility(View.GONE);
                playVideo(current_seg, true);
            }

        }
        else
        {
            if (mLayoutSeekBar.getVisibility() == View.GONE)
            {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    mTempTopLayout.setVisibility(View.VISIBLE);
                }
                if (current_seg.isVideo) {
                    mCheckBoxSpeaker.setVisibility(View.VISIBLE);
                }
                mLayoutSeekBar.setVisibility(View.VISIBLE);

            }
            else
            {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    mTempTopLayout.setVisibility(View.GONE);
                }
                mCheckBoxSpeaker.setVisibility(View.GONE);
                mDownloadTipLayout.setVisibility(View.GONE);
                mLayoutSeekBar.setVisibility(View.GONE);

            }
        }
    }

    private void createMediaEngine()
    {
        // The same JSON configuration as the download engine. A return of 0 only shows a toast
        // here.
        if (mMediaEngine.create("{key:'"+getString(MResource.getStringIdByName(this,"mcs_mme_key"))+"', canvas:{fps:"+mApp.GetParam("fps")+"}}",iPosition) == 0) {
            showToast("invalid licence key");
        }
    }

    /**
     * Resumes at window start + mPlayedDurationTotal. findLastVideoSeg picks the segment, and
     * playVideo is called with updateTime false so the remembered max_time is kept.
     */
    private void resumePlayVideo() {
        mPlayVideo.setButtonDrawable(MResource.getDrawableIdByName(this, "cloud_pause_selector"));
        mPlaySpeedTextView.setVisibility(View.VISIBLE);
        mCheckBoxSpeaker.setVisibility(View.VISIBLE);
        mStartPlay.setVisibility(View.GONE);
        mMediaEngine.setVisibility(View.VISIBLE);
        mPager.setVisibility(View.GONE);
        long mVideoPlayedlength = mPlayBackVideoStartTime + mPlayedDurationTotal;
        MLog.e("mVideoPlayedlength", "mVideoPlayedlength is " + mVideoPlayedlength);
        mcld_cls_segs segToContinuePlay = findLastVideoSeg(mVideoPlayedlength);
        if (segToContinuePlay == null) {
            MLog.e("Didn't find video seg.");
        } else {
            displayProgressDialog();
            playVideo(segToContinuePlay, false);
        }
    }

    /**
     * 获取从哪一个视频段开始播放
     *
     * @param time
     * @return
     */
    private mcld_cls_segs findLastVideoSeg(long time) {
        // Returns null when the list is missing or empty, or when the time is not in (0, window
        // end].
        if (temp_today == null) {
            return null;
        } else if (time <= 0 || time > mPlayBackVideoStartTime + mVideoLength || temp_today.size() == 0) {
            return null;
        } else if (time == mPlayBackVideoStartTime + mVideoLength) {
            mPlayBackStartTime.setText(Utils.paserTime(mVideoLength));
            mPlayBackProgressBar.setProgress(1000000);
            mProgress = 0;
            stopPlayVideo();
            mStartPlay.setVisibility(View.VISIBLE);
            mThumbImage.setVisibility(View.VISIBLE);
            mCheckBoxSpeaker.setVisibility(View.VISIBLE);
            mPlayBackProgressBar.setProgress(0);
            mPlayBackStartTime.setText(Utils.paserTime(
                    mPlayBackVideoStartTime));
            return null;
        } else {
            // The loop takes the first segment that starts at or after the time and ends inside
            // the window. Reaching a segment that starts after the window end takes the one before
            // it, and index -1 gives null. With no match the first segment is returned. For
            // example, with starts 10:00, 10:10 and 10:20 and time 10:05, it returns the 10:10
            // segment.
            int tmp = 0;
            for (int i = 0; i < temp_today.size(); i++) {
                if (temp_today.get(i).start_time > mPlayBackVideoEndTime) {
                    tmp = i - 1;
                    break;
                }
                if (temp_today.get(i).start_time >= time && temp_today.get(i).end_time <= mPlayBackVideoEndTime) {
                    tmp = i;
                    break;
                }
            }

            return tmp >= 0 && tmp < temp_today.size() ? temp_today.get(tmp) : null;
        }
    }

    /**
     * Pause state goes back to 0, so the next start plays the segment from its beginning rather
     * than resuming.
     */
    private void stopPlayVideo() {
        mPlayVideo.setButtonDrawable(MResource.getDrawableIdByName(this, "cloud_play_selector"));
        mPager.setVisibility(View.VISIBLE);
        mIsVideoPlayPauseOrNot = 0;
        if (mPlayTask != null) {
            mPlayTask.cancel();
            mPlayTask = null;
        }
        mReturn = false;
        channelDestroy();
    }

    /**
     * Saves the played time into mPlayedTimeLength and sets the pause state to 1. resumePlayVideo
     * then continues from there, and PlayTask adds the new channel's time to it.
     */
    private void pausePlayVideo() {
        mPlayVideo.setButtonDrawable(MResource.getDrawableIdByName(this, "cloud_play_selector"));
        mMediaEngine.setVisibility(View.GONE);
        mPlaySpeedTextView.setVisibility(View.GONE);
        mCheckBoxSpeaker.setVisibility(View.GONE);
        mPager.setVisibility(View.VISIBLE);
        if (mPlayTask != null) {
            mPlayTask.cancel();
            mPlayTask = null;
        }
        mReturn = false;
        channelDestroy();
        mPlayedTimeLength = mPlayedDurationTotal;
        dismissProgressDialog();
        mIsVideoPlayPauseOrNot = 1;
        mStartPlay.setVisibility(View.VISIBLE);
        mStartPlay.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back only acts once FULL_SCREEN_NORMAL_DELAY has passed since the last orientation
        // switch. Other keys, and early presses, return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long length = System.currentTimeMillis() - QUIT_FULLSCREEN_TIME;
            MLog.e("mPlayedDurationTotal", "length is " + length);
            if (System.currentTimeMillis() - QUIT_FULLSCREEN_TIME >= FULL_SCREEN_NORMAL_DELAY) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait the pending play record is uploaded when the server settings
                    // allow it, and the activity finishes.
                    if(AppLogCollect.getInstance().playInfo!=null && AppLogCollect.needSavePlay)
                    {
                        AppLogCollect.getInstance().playInfo.playResultDesc="manual_close";
                        if(SharedPrefsUtils.getParam(this, "getserver_f_log").toString().contains("log_app_play") || SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")) {
                            mcld_ctx_log_set mcld_ctx_log_set = new mcld_ctx_log_set();
                            mcld_ctx_log_set.group ="log.android."+SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
                            mcld_ctx_log_set.handler=uploadLogHandler;
                            mcld_ctx_log_set.datas =mApp.getLogString("play_log");
                            mApp.mAgent.log_set(mcld_ctx_log_set);
                        }
                    }
                    finish();
                    result = true;
                }
                else {
                    // In landscape the press returns to portrait and restamps the time, so a
                    // second quick press does not also close the activity. mClick makes the sensor
                    // listener accept the switch.
                    QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mPager.getAdapter().notifyDataSetChanged();
                    zoom.setImageResource(MResource.getDrawableIdByName(McldActivityCloudStoragePlay.this, "cloud_normalscreen_selector"));
                    mTempTopLayout.setVisibility(View.VISIBLE);
                    mPlayNext.setVisibility(View.GONE);
                    layout_play.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(windowWidth, windowWidth * 9 / 16);
                    lp0.setMargins(0, dip2px(mContext, 44), 0, 0);
                    layout_play.setLayoutParams(lp0);
                    mIsLand=false;
                    mClickPort=true;
                    mClick =true;
                    mBoxVideoStickyGridAdapter.notifyDataSetChanged();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Computes the left padding that puts the snapshot icon over the seek thumb, using integer
     * arithmetic on the 0..1,000,000 progress. For example, padding 40, width 1000, icon 60, left
     * block 100 and progress 500,000 give a first result of 680. Since exactly half satisfies both
     * conditions, the second formula then gives 665.
     */
    public synchronized void PlayBackProgressBar() {

        mProgressOffset = new Double(Math.rint(mPlayBackProgressBar.getPaddingLeft() * mPlayBackProgressBar.getProgress() / 1000000)).intValue();
        if (mPlayBackProgressBar.getProgress() <= 500000) {
            mQuarterOffset = new Double(Math.rint(((mPlayBackProgressBar.getPaddingLeft() / 4) * (1000000 - mPlayBackProgressBar.getProgress()) / 1000000))).intValue();
        }
        if (mPlayBackProgressBar.getProgress() >= 500000) {
            mQuarterOffset = new Double(Math.rint(((mPlayBackProgressBar.getPaddingLeft() / 4) * mPlayBackProgressBar.getProgress() / 1000000))).intValue();
        }
        // This unconditional assignment replaces whichever of the two values above was computed.
        mQuarterOffset = new Double(Math.rint(((mPlayBackProgressBar.getPaddingLeft() / 4) * mPlayBackProgressBar.getProgress() / 1000000))).intValue();
        mIconHalfOffset = new Double(Math.rint((mIconLayout.getWidth() / 2) * mPlayBackProgressBar.getProgress() / 1000000)).intValue();
        if (mPlayBackProgressBar.getProgress() == 0) {
            mThumbX = mLinearLayout.getWidth() + mPlayBackProgressBar.getPaddingLeft() - mIconLayout.getWidth() / 2;
        } else {
            if (mPlayBackProgressBar.getProgress() <= 500000) {
                mThumbX =  mLinearLayout.getWidth() +
                        mPlayBackProgressBar.getPaddingLeft() +
                        new Double(Math.rint((mPlayBackProgressBar.getWidth() * mPlayBackProgressBar.getProgress() / 1000000))).intValue()
                        - mIconLayout.getWidth() / 2
                        - mIconHalfOffset + mProgressOffset * 4 + mQuarterOffset;
            }
            if (mPlayBackProgressBar.getProgress() >= 500000) {
                mThumbX =  mLinearLayout.getWidth() +
                        mPlayBackProgressBar.getPaddingLeft() +
                        new Double(Math.rint((mPlayBackProgressBar.getWidth() * mPlayBackProgressBar.getProgress() / 1000000))).intValue()
                        - mIconLayout.getWidth() / 2
                        - mIconHalfOffset + mProgressOffset * 4 - mQuarterOffset * 2;
            }

        }
        // The icon layout is moved by its left padding.
        mRelativeLayout.setPadding(mThumbX, 2, 2, 1);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 44 dp at density
     * 1.5 gives 66.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private int screenWidth = 0, _visiblePositionfirst, _visiblePositionlast; // 获取屏幕宽
    private LinearLayout layout_actions;
    private RelativeLayout fullScreen, zoomelse,layout_play;
    private Context mContext;

    /**
     * screenWidth normalises pan offsets and sizes the download dialog.
     */
    public void WindowWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        // 作用是把当前屏幕信息读取到dm中。
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    /**
     * Empties the adapter's lists before refreshListView refills them.
     */
    public void clearAdapterList() {
        mBoxVideoStickyGridAdapter.nonHeaderIdList.clear();
        mBoxVideoStickyGridAdapter.hasHeaderIdList.clear();
    }

    /**
     * Resets the markers that getSegs sets for an unmatched date.
     */
    public void restorenitial(){
        dateTag =0;
        pullUpindex = -1;
        pullInedx = -1;
    }


    /**
     * Linear search of the recorded day indexes, comparing unboxed values.
     */
    public Boolean isExistence(int startTimeIndex){
        Boolean result=false;
        for(int i=0; i<IndexIngList.size();i++)
        {
            if (startTimeIndex == IndexIngList.get(i))
            {
                result = true;
                break;
            }
        }
        return  result;
    }

    /**
     * Refresh needs no action here.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    }

    /**
     * Appends the next page of up to 100 entries starting at index. For example, with index 0 and
     * 250 entries, items 0–99 are added. Pager and grid are then refreshed.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        isLoadmore = true;
        if (index + pageSize < mApp.spliced_data_today.size()) {
            for (int i = index; i < index + pageSize; i++) {
                initdata(i);
            }
        } else {
            for (int i = index; i < mApp.spliced_data_today.size(); i++) {
                initdata(i);
            }
        }
        mPager.getAdapter().notifyDataSetChanged();
        mBoxVideoStickyGridAdapter.refreshListViewWithGridItem(hasHeaderIdList);
    }

    /**
     * The segment that download, tap handling and the start button act on.
     */
    private mcld_cls_segs current_seg ;
    private mcld_cls_segs begin_seg = new mcld_cls_segs();
    private RelativeLayout mRelativeLayoutMenu;
    private int mClickCounts =0;
    private OrientationEventListener mOrientationListener;
    /**
     * Hides mRelativeLayoutMenu when run.
     */
    final Runnable mRunnableMenuHide = new Runnable()
    {
        @Override
        public void run()
        {
            mRelativeLayoutMenu.setVisibility(View.GONE);
        }
    };

    private PlayTask mPlayTask;
    private Timer mPlaySpeedTimer;
    private long mPlayedDurationTemp = 0;
    /**
     * Milliseconds played since the window start. PlayTask updates it, and resume, seek and the
     * end check read it.
     */
    private long mPlayedDurationTotal = 0;
    /**
     * Offset saved at pause or seek. PlayTask adds the new channel's played time to it when the
     * pause state is 1.
     */
    private long mPlayedTimeLength = 0;
    private long mPlayBackVideoStartTime = 0;
    private long mVideoLength = 0;
    private long mPlayBackVideoEndTime = 0;
    /**
     * 0 means the next start plays from the segment start. 1 means it resumes from the played
     * time.
     */
    private int mIsVideoPlayPauseOrNot = 0;
    private String mDate;
    private Bitmap mThumbnail;
    private Timer mDownloadTimer;
    private String mDownloadSpeed = "";
    private String mPlayBuferSpeed = "";
    private int mProgressCount = 0,mPlayBackCount =0;
    private LocalVideoUtils mLocalVideoUtils;
    private String mDuration;
    private String mCurrentPlayVideoToken = null;

    private String localDirectPath;
    LinearLayout mFilter, mLayoutTop, mFilterVideo;
    private RadioButton mRadioButtonFAll, mRadioButtonPic, mRadioButtonVideo, mRadioButtonEvent, mRadioButtonAll, mRadioButtonShortest, mRadioButtonHour, mRadioButtonHHour,
    mRadioButtonFiveMiniute;
    private CommonRadioGroup segmentText, segmentText2, segmentText3;
    /**
     * max_time of the last fresh playback request, reused when resuming or seeking.
     */
    private long max_time;
    /**
     * Closing the play channel shows a test toast. A "linked" event on the current channel sends
     * "play" with the stored parameters, so playback only starts once the source is linked.
     */
    MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback()
    {
        @Override
        public int onMediaEngineEvent(MediaEngineEvent evt)
        {
            if (evt.type.equals("close"))
            {
                String iChlName = evt.chl.id + "";
                if (evt.chl.id == mChannelId)
                {
                    iChlName = "play";
                    showTestToast(false, "play video failed");
                }
                MLog.i("channel(" + iChlName +") destroy");
            }
            if (evt.type.equals("link") && evt.code.equals("linked") && mChannelId > 0 && jsonParamsPlayBack != null)
            {
                mMediaEngine.channelCtrl(mChannelId,"play",jsonParamsPlayBack);
            }
            return 0;
        }
    };
    /**
     * Only logs download channel events.
     */
    MediaEngine.Callback mDownloadMediaEngineCallback = new MediaEngine.Callback()
    {
        @Override
        public int onMediaEngineEvent(MediaEngineEvent evt)
        {
            if (evt.type.equals("close"))
            {
                String iChlName = evt.chl.id + "";
                if (evt.chl.id == mDownloadChannelId)
                {
                    iChlName = "play";
                }
                MLog.i("channel(" + iChlName +") destroy");
            }
            MLog.i("channel(" + evt.chl.id + ", type=" + evt.type+ ") destroy");
            return 0;
        }
    };
    /**
     * Records play-log timings, then on success builds the channel parameters from the URL. It
     * replaces any existing channel and poll task and opens the new channel.
     */
    Handler mAgentPlayHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            dismissProgressDialog();
            mcld_ret_vbox_playback ret_play = (mcld_ret_vbox_playback) msg.obj;
            if( AppLogCollect.needSavePlay&& AppLogCollect.getInstance().playInfo!=null)
            {
                AppLogCollect.getInstance().playInfo.durationTotalFinishReq = System.currentTimeMillis();
                AppLogCollect.getInstance().playInfo.playResultCode = ret_play.result;
                if(ret_play.url!=null && !"".equals(ret_play.url))
                {
                    AppLogCollect.getInstance().playInfo.mediaUrl = ret_play.url;
                    AppLogCollect.getInstance().playInfo.durationUrlFinishReq = System.currentTimeMillis();
                }
            }
            if (ret_play.result == null)
            {
                if( AppLogCollect.needSavePlay&& AppLogCollect.getInstance().playInfo!=null)
                {
                    AppLogCollect.getInstance().playInfo.durationChannelBeginReq = System.currentTimeMillis();
                }
                MLog.e("ret_play.url", "ret_play.url is " + ret_play.url);
                // The parameters set the render position, the URL as source, an in-stream
                // destination with delay flow control, a minimum buffer from "butter_time", and
                // mute 0 when the speaker preference is on.
                jsonParamsPlayBack = "{pic:{position:'" + iPosition + "'},src:[{url:'" + ret_play.url + "'}], dst:[{url:'data:/',thread:'istream'}], trans:[{flow_ctrl:'delay', thread:'istream'}]," +
                        "thread:'istream', delay:{buf:{min:"+mApp.GetParam("butter_time")+"}}, speaker:{mute:" + ((Boolean)mApp.GetParam("speaker") ? 0 : 1) + "}}";
                if(mChannelId > 0)
                {
                    mMediaEngine.channelDestroy(mChannelId);
                }
                if (mPlayTask != null) {
                    // The old task is cancelled; its reference is replaced below when a new one is
                    // scheduled.
                    mPlayTask.cancel();
                }
                mChannelId = mMediaEngine.channelCreate(McldActivityCloudStoragePlay.this, jsonParamsPlayBack);
                if (AppLogCollect.getInstance().playInfo!=null)
                {
                    AppLogCollect.getInstance().playInfo.durationChannelFinishReq = System.currentTimeMillis();
                }
                MLog.e("mChannelId", "mChannelId is " + jsonParamsPlayBack);
                if (mChannelId <= 0){
                    showToast("play video failed, please check network");
                }else{
                    showTestToast(true, "play video successful");
                }
                // mReturn is checked under the handler's lock, so a reply that arrives after
                // onDestroy does not schedule on the cancelled timer. Polling starts after 20 ms
                // and repeats every second.
                synchronized(this) {
                    if(!mReturn) {
                        mPlayTask = new PlayTask();
                        mPlaySpeedTimer.schedule(mPlayTask, 20, 1000);
                    }
                }
            } else {
                showToast(ErrorCode.getErrorInfo(McldActivityCloudStoragePlay.this, ret_play.result));
            }
        }
    };

    /**
     * Shows a fetched picture in the snapshot image. This is separate from the per-page handler of
     * the same name inside the pager adapter.
     */
    Handler mAgentPicGetHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            dismissProgressDialog();
            mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
            if (ret_pic_get != null && ret_pic_get.result == null && ret_pic_get.img != null)
            {
                mThumbnail = ret_pic_get.img;
                mThumbImage.setImageBitmap(ret_pic_get.img);
                mThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mThumbImage.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Runs on the timer thread, queries the play channel's statistics and hands results to
     * main-thread handlers, since views may only change there. A missing channel cancels the task.
     */
    class PlayTask extends TimerTask {
        long mTotalBytes = 0;
        Message msg = null;
        Message msgUpdate = null;
        @Override
        public void run() {
            if (mChannelId <= 0) {
                cancel();
                return;
            }

            MediaEngineEvent event = mMediaEngine.channelCtrl(mChannelId, "query", "{}");
            if (event != null) {
                if (event.data == null) {
                    return;
                }

                try {
                    JSONObject jsonEvent = new JSONObject(event.data);
                    long total_bytes = jsonEvent.optLong("total_bytes");
                    long is_p2p = jsonEvent.optLong("p2ping");
                    long length = jsonEvent.optLong("played_duration");
                    long buffer_percent = jsonEvent.optLong("buffer_percent");
                    long is_buffering = jsonEvent.optLong("buffering");

                    String unit = is_p2p>0 ? "kB" :"KB" ;
                    // Bytes since the previous poll divided by 1024 give the per-second rate,
                    // because the task runs each second. For example, 2,048,000 after 1,024,000
                    // shows "1000KB", prefixed with "(45%)" while buffering at 45%.
                    if (total_bytes >= mTotalBytes) {
                        long kbps = (total_bytes - mTotalBytes)/1024;
                        msg = mSpeedHandler.obtainMessage();
                        msg.obj = (is_buffering > 0 ? "("+buffer_percent+"%)" : "") + kbps + unit;
                        mSpeedHandler.sendMessage(msg);
                        mTotalBytes = total_bytes;
                    }

                    MLog.e("videoLength","length is "+length+" is_buffering:"+is_buffering);
                    // Progress is taken only when not buffering or when the played length equals
                    // the window, and a length of 0 is ignored.
                    if (is_buffering <= 0 || length == mVideoLength) {
                        if (length != 0) {
                            // In pause or seek mode the channel's time is added to the saved
                            // offset. For example, 900,999 + 30,000 gives 930,999.
                            if (mIsVideoPlayPauseOrNot == 0)
                                mPlayedDurationTotal = length;
                            else
                                mPlayedDurationTotal = mPlayedTimeLength + length;
                            mPlayedDurationTemp = length;
                            // No update is posted while the user drags the thumb.
                            if (!isSliding) {
                                msgUpdate = mUpdateProgressHandler.obtainMessage();
                                mUpdateProgressHandler.sendMessage(msgUpdate);
                            }
                        }

                        if (mPlayedDurationTotal >= mVideoLength) {
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    Handler mSpeedHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.obj != null)
            {
                mPlaySpeedTextView.setText(msg.obj.toString());
            }
        }
    };

    /**
     * Converts played time to the bar scale and checks for the end. For example, 450,000 of
     * 1,800,000 gives 250,000. A zero window makes the float division give NaN or infinity before
     * the int cast.
     */
    Handler mUpdateProgressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            long mPlayedTime = mPlayBackVideoStartTime + mPlayedDurationTotal;

            mPlayBackStartTime.setText(Utils.paserTime(mPlayedTime));
            mProgresTemp = (int) (mPlayedDurationTotal / (float) mVideoLength * 1000000);

            if (mProgress != mProgresTemp && mProgress < 1000001) {
                mProgress = mProgresTemp;
                mPlayBackProgressBar.setProgress(mProgress);
                MLog.e("mProgress:" + mProgress);
            }
            MLog.i("videoLength","videoLength:" + mVideoLength + " mPlayedDurationTotal:" + mPlayedDurationTotal);
            // Within 500 ms of the end, playback stops and the UI returns to the start with the
            // bar at 0.
            if (mVideoLength <= (mPlayedDurationTotal+500)) {
                mPlayBackStartTime.setText(Utils.paserTime(mVideoLength));
                mPlayBackProgressBar.setProgress(1000000);
                mProgress = 0;
                stopPlayVideo();
                {
                    mStartPlay.setVisibility(View.VISIBLE);
                    mMediaEngine.setVisibility(View.INVISIBLE);
                    mThumbImage.setVisibility(View.VISIBLE);
                    mPlaySpeedTextView.setVisibility(View.GONE);
                    mCheckBoxSpeaker.setVisibility(View.GONE);
                    mCheckBoxSpeaker.setOnClickListener(McldActivityCloudStoragePlay.this);
                    mPlayBackProgressBar.setProgress(0);
                    mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime));
                    mPlayBackCount = 0;
                }
            }

        }

    };

    private ViewPager mPager;

    private ArrayList<PhotoView> mViews = new ArrayList<PhotoView>();
    /**
     * Index of the highlighted grid item and of the current segment. old_position keeps the
     * previous value.
     */
    private int _position = 0;
    int old_position;

    /**
     * Kept so the engine callback can send "play" after the channel links.
     */
    String jsonParamsPlayBack;
    Boolean isvideo;
    Boolean isOnItemclick = false;
    /**
     * HH:mm:ss formatter for the saved record's time part.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
    /**
     * Consumes every touch on the seek layout.
     */
    View.OnTouchListener mOnTouchListenerMenu = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            return true;
        }
    };

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        // 当滑动状态改变时调用 参数：arg0:有三个值：
        // 0（END）,1（PRESS）,2（UP）。
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        // 当当前页面被滑动时调用 参数：arg0表示当前页面的序号，从0开始；
        // arg1参数表示当前页面的偏移的比例，范围为[0,1)；
        // arg2参数表示当前页面偏移的像素位置；
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // 当新的页面被选中时调用 参数：arg0表示当前页面的序号，从0开始。
        @Override
        public void onPageSelected(int arg0) {
            // Follows the pager. The grid scrolls to the page unless the change came from a grid
            // click, since isOnItemclick is consumed once. A video page loads its window and waits
            // for the start button. A picture page hides the video controls. The highlight then
            // moves as in onItemClick.
            MLog.e("currentpage", "position is  " + "true" + arg0);
            old_position = _position;
            currentpage = arg0;
            if (!isOnItemclick)
            {
                mGridView.setSelection(currentpage);
                mClickCounts =0;
            }
            isOnItemclick = false;
            // The type is read from mApp.spliced_data_today and the segment from hasHeaderIdList.
            // Indexes line up because the grid list was built from the shared list in the same
            // order.
            if (mApp.spliced_data_today.get(currentpage).isVideo) {
                current_seg = hasHeaderIdList.get(currentpage).getMcld_cls_segs();
                isvideo = current_seg.isVideo;
                {

                    mStartPlay.setVisibility(View.VISIBLE);
                    mPlaySpeedTextView.setVisibility(View.GONE);
                    mPlayVideo.setVisibility(View.VISIBLE);
                    mWrapperseekbar.setVisibility(View.VISIBLE);
                    mDuration = Math.abs(current_seg.end_time - current_seg.start_time) + "";
                    mPlayBackVideoEndTime = hasHeaderIdList.get(currentpage).getMcld_cls_segs().end_time;
                    mPlayBackVideoStartTime = hasHeaderIdList.get(currentpage).getMcld_cls_segs().start_time;
                    mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime));
                    mPlayBackEndTime.setText(Utils.paserTime(mPlayBackVideoEndTime));
                    mVideoLength = mPlayBackVideoEndTime - mPlayBackVideoStartTime;
                    mIsVideoPlayPauseOrNot = 0;
                }
            }
            else {
                current_seg = hasHeaderIdList.get(currentpage).getMcld_cls_segs();
                mPlaySpeedTextView.setVisibility(View.GONE);
                mPlayVideo.setVisibility(View.GONE);
                mCheckBoxSpeaker.setVisibility(View.GONE);
                mStartPlay.setVisibility(View.GONE);
                mWrapperseekbar.setVisibility(View.GONE);
            }
            // The highlight is only moved when the grid has laid out children.
            if (mGridView.getChildCount() != 0) {
                int visiblePositionfirst = mGridView.getFirstVisiblePosition();
                int visiblePositionlast = mGridView.getLastVisiblePosition();
                MLog.e("visiblePositionfirst", "visiblePositionfirst is " + visiblePositionfirst);
                MLog.e("visiblePositionfirst", "visiblePositionfirst is " + _position);
                if (visiblePositionfirst <= _position && _position <= visiblePositionlast) {
                    View view1 = mGridView.getChildAt(_position - visiblePositionfirst);
                    view1.setBackgroundResource(0);
                }
                if (visiblePositionfirst <= currentpage && currentpage <= visiblePositionlast) {
                    {
                        _position = currentpage;
                        View view2 = mGridView.getChildAt(_position - visiblePositionfirst);
                        view2.setBackgroundResource(MResource.getDrawableIdByName(McldActivityCloudStoragePlay.this, "guidance"));
                    }
                }else
                {
                    _position = currentpage;
                }

                mBoxVideoStickyGridAdapter.refreshListView3(_position);
            }
        }

    }
    /**
     * mIsLand is the current layout. mClick marks a user-driven switch that the sensor listener
     * should adopt. mClickLand and mClickPort record the last user choice.
     */
    private boolean mIsLand=false,mClick=false,mClickLand=false,mClickPort=false;
    private ImageButton zoom;
    /**
     * Set when a download channel starts. It stops taps from revealing the seek bar.
     */
    private boolean isStartDownload = false;

    /**
     * Touch on the engine view: a touch-down stops any running fling, and every event goes to the
     * gesture detector, whose result is returned.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent ev)
        {
            boolean handled = false;
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    v.getParent();

                    cancelFling();
                    break;
                default:
                    break;
            }
            if (mScaleDragDetector != null)
            {
                boolean wasScaling = mScaleDragDetector.isScaling();
                boolean wasDragging = mScaleDragDetector.isDragging();

                handled = mScaleDragDetector.onTouchEvent(ev);
                if (!wasScaling && !mScaleDragDetector.isScaling())
                {

                }
                if (!wasDragging && !mScaleDragDetector.isDragging())
                {

                }
            }
            return handled;
        }
    };
    private EngineGestureDetector mScaleDragDetector;
    /**
     * For the play box, checking plays or resumes unless mStartBtnClicked says the caller handles
     * it, and unchecking pauses. For the next box, it moves to the following entry, if any, and
     * stops playback without starting the new one.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton v, boolean isChecked)
        {
            if (v == mPlayVideo)
            {
                MLog.e("mPlayVideo","mPlayVideo is " + isChecked);
                MLog.e("mPlayVideo","mStartBtnClicked is " + mStartBtnClicked);
                if (isChecked)
                {

                    if (mStartBtnClicked)
                    {
                        mStartBtnClicked = false;
                        mMediaEngine.setVisibility(View.VISIBLE);
                    }
                    else
                    {

                        // Pause state 1 resumes from the played time; state 0 requests the segment
                        // afresh.
                        if (mIsVideoPlayPauseOrNot == 1)
                        {
                            resumePlayVideo();

                        }
                        else
                        {
                            playVideo(current_seg, true);

                        }
                    }
                }
                else
                {
                    displayProgressDialog();
                    pausePlayVideo();

                }
            }
            else
            {
                // Nothing happens on the last entry.
                if (_position < hasHeaderIdList.size()-1)
                {
                    _position = _position+1;
                    old_position = _position;
                    mPlayedTimeLength = 0;
                    mPlayedDurationTotal = 0;
                    mPlayBackProgressBar.setProgress(0);
                    mBoxVideoStickyGridAdapter.refreshListView3(_position);
                    current_seg=hasHeaderIdList.get(_position).getMcld_cls_segs();
                    isvideo = current_seg.isVideo;
                    mStartPlay.setVisibility(View.GONE);

                    if (isvideo!= true) {
                        stopPlayVideo();
                        mPager.setCurrentItem(_position);
                        mPager.setVisibility(View.VISIBLE);
                    }else {
                        mPager.setCurrentItem(_position);
                        stopPlayVideo();
                    }
                }
            }
        }
    };
    private boolean isLoadmore =false,isRefresh=false, isfilterShowing =false;
    View.OnClickListener mSuccessDownloadButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            mDownload.setVisibility(View.VISIBLE);
            mStartPlay.setVisibility(View.VISIBLE);
            mDownSuccessButton.setVisibility(View.GONE);
            mDownloadspeedTextView.setVisibility(View.GONE);
        }


    };

    /**
     * Each radio group rebuilds spliced_data_today. segmentText picks events or everything,
     * segmentText2 picks pictures, videos or both, and segmentText3 picks the splice granularity.
     * Missing event or picture lists are derived from the raw day list on demand. Mixed results
     * are sorted by start time, and the grid is then refreshed.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // The event button is looked up lazily the first time any group changes.
        if(mRadioButtonEvent==null)
        {
            mRadioButtonEvent = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_event"));
        }
        if (group == segmentText) {
            // The empty-history view is hidden while the list is rebuilt, then set from the final
            // count.
            emptyHistoryLayout(1);
            if (checkedId == MResource.getViewIdByName(this, "button_event"))
            {
                mRadioBtnEventState=true;
                spliced_data_today.clear();
                // With pictures selected, the event list is rebuilt from the raw list each time.
                if(mRadioButtonPic.isChecked())
                {
                    event_data_shortest.clear();
                    for (mcld_cls_segs seg : temp_primal_data_today)
                    {
                        if (seg.flag!=0 && seg.end_time != seg.start_time)
                        {
                            mcld_cls_segs dest2 = new mcld_cls_segs();
                            segsCopy(seg, dest2);
                            event_data_shortest.add(dest2);
                            event_data_shortest_total.add(dest2);
                        }
                    }
                    spliced_data_today.addAll(event_data_shortest);
                }else
                {
                    mRadioButtonShortest.setVisibility(View.VISIBLE);
                    if (event_data_shortest.size() == 0) {
                        for (mcld_cls_segs seg : temp_primal_data_today)
                        {
                            if (seg.flag!=0 && seg.end_time != seg.start_time)
                            {
                                mcld_cls_segs dest2 = new mcld_cls_segs();
                                segsCopy(seg, dest2);
                                // Copies made here are marked as video; segsCopy does not carry
                                // isVideo.
                                dest2.isVideo = true;
                                event_data_shortest.add(dest2);
                                event_data_shortest_total.add(dest2);
                            }
                        }
                    }
                    // Event runs are only derived when the half-hour list is still empty.
                    if (event_spliced_data_halfhour.size() == 0) {
                        findEventSegs();
                    }

                    if (SPLICEMILL == HOURTOMILL) {
                        spliced_data_today.addAll(event_spliced_data_onehour_total);
                    } else if (SPLICEMILL == HHOURTOMILL) {
                        spliced_data_today.addAll(event_spliced_data_halfhour_total);
                    } else if (SPLICEMILL == FIVEMINIUTETOMILL) {
                        spliced_data_today.addAll(event_spliced_data_fiveminiute_total);
                    }else {
                        spliced_data_today.addAll(event_data_shortest_total);
                    }
                    // For the combined type, event segments are added too and the whole list is
                    // sorted by start.
                    if (mRadioButtonFAll.isChecked())
                    {
                        if (event_data_shortest.size() == 0)
                        {
                            for (mcld_cls_segs seg : temp_primal_data_today)
                            {
                                if (seg.flag!=0 && seg.end_time != seg.start_time)
                                {
                                    mcld_cls_segs dest2 = new mcld_cls_segs();
                                    segsCopy(seg, dest2);
                                    event_data_shortest.add(dest2);
                                    event_data_shortest_total.add(dest2);
                                }
                            }
                        }
                        spliced_data_today.addAll(event_data_shortest);
                        SequenceList();
                    }
                }
            }else if (checkedId == MResource.getViewIdByName(this, "button_all")) {
                mRadioBtnEventState = false;
                if (mRadioButtonPic.isChecked()) {
                    if (event_data_pic.size() == 0) {
                        event_data_shortest.clear();
                        for (mcld_cls_segs seg : temp_primal_data_today) {
                            if (seg.flag != 0 ) {
                                mcld_cls_segs dest = new mcld_cls_segs();
                                segsCopy(seg, dest);
                                event_data_pic.add(dest);
                                event_data_pic_total.add(dest);
                                if (seg.end_time != seg.start_time) {
                                    mcld_cls_segs dest2 = new mcld_cls_segs();
                                    segsCopy(seg, dest2);
                                    event_data_shortest.add(dest2);
                                    event_data_shortest_total.add(dest2);
                                }
                            }
                        }
                    }
                    spliced_data_today.addAll(event_data_pic_total);
                }else{
                    mRadioButtonShortest.setVisibility(View.GONE);
                    spliced_data_today.clear();
                    // The shortest option only exists for events. Leaving events moves the
                    // selection to half an hour.
                    if (mRadioButtonShortest.isChecked())
                    {
                        mRadioButtonHHour.setChecked(true);
                    }
                    else if (SPLICEMILL == HOURTOMILL) {
                        spliced_data_today.addAll(spliced_data_onehour_total);
                    } else if (SPLICEMILL == HHOURTOMILL) {
                        spliced_data_today.addAll(spliced_data_halfhour_total);
                    } else if (SPLICEMILL == FIVEMINIUTETOMILL) {
                        spliced_data_today.addAll(spliced_data_fiveminiute_total);
                    }else {
                        mRadioButtonHHour.setChecked(true);
                        spliced_data_today.addAll(spliced_data_halfhour_total);
                    }
                    if (mRadioButtonFAll.isChecked())
                    {
                        if (event_data_pic.size() == 0)
                        {
                            event_data_shortest.clear();
                            for (mcld_cls_segs seg : temp_primal_data_today)
                            {
                                if (seg.flag != 0)
                                {
                                    mcld_cls_segs dest = new mcld_cls_segs();
                                    segsCopy(seg, dest);
                                    event_data_pic.add(dest);
                                    event_data_pic_total.add(dest);
                                    if (seg.end_time != seg.start_time)
                                    {
                                        mcld_cls_segs dest2 = new mcld_cls_segs();
                                        segsCopy(seg, dest2);
                                        event_data_shortest.add(dest2);
                                        event_data_shortest_total.add(dest2);
                                    }
                                }
                            }
                        }
                        spliced_data_today.addAll(event_data_pic_total);
                        SequenceList();
                    }
                }
            }
            clearAdapterList();
            emptyHistoryLayout(spliced_data_today.size());
            mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
        }else if (group == segmentText2) {
            emptyHistoryLayout(1);
            spliced_data_today.clear();
            // Pictures are all flagged segments. The granularity row is hidden because it does not
            // apply.
            if (checkedId == MResource.getViewIdByName(this, "button_pic")) {
                mRadioBtnPicState = true;
                mRadioBtnAllState = false;
                if (event_data_pic.size() == 0) {
                    event_data_shortest.clear();
                    for (mcld_cls_segs seg : temp_primal_data_today) {
                        if (seg.flag != 0) {
                            mcld_cls_segs dest = new mcld_cls_segs();
                            segsCopy(seg,dest);
                            event_data_pic.add(dest);
                            event_data_pic_total.add(dest);
                        }
                    }
                }

                mFilterVideo.setVisibility(View.GONE);
                spliced_data_today.addAll(event_data_pic_total);
            } else if (checkedId == MResource.getViewIdByName(this, "button_video"))
            {
                mRadioBtnPicState = false;
                mRadioBtnAllState = false;
                mFilterVideo.setVisibility(View.VISIBLE);
                mRadioButtonHHour.setChecked(true);
                if(mRadioButtonEvent.isChecked())
                {
                    if(event_data_shortest.size()!=0)
                        findEventSegs();
                    spliced_data_today.addAll(event_spliced_data_halfhour_total);
                }else {
                    spliced_data_today.addAll(spliced_data_halfhour_total);
                }

            } else if (checkedId == MResource.getViewIdByName(this,"button_f_all")) {
                mRadioBtnPicState = false;
                mRadioBtnAllState = true;
                mFilterVideo.setVisibility(View.VISIBLE);
                mRadioButtonHHour.setChecked(true);
                if (event_data_pic.size() == 0) {
                    event_data_shortest.clear();
                    for (mcld_cls_segs seg : temp_primal_data_today) {
                        if (seg.flag != 0) {
                            mcld_cls_segs dest = new mcld_cls_segs();
                            segsCopy(seg, dest);
                            event_data_pic.add(dest);
                            event_data_pic_total.add(dest);
                            if (seg.end_time != seg.start_time)
                            {
                                mcld_cls_segs dest2 = new mcld_cls_segs();
                                segsCopy(seg, dest2);
                                event_data_shortest.add(dest2);
                                event_data_shortest_total.add(dest2);
                            }
                        }
                    }
                }
                spliced_data_today.addAll(event_data_pic_total);

                if(mRadioButtonEvent.isChecked())
                {
                    if(event_data_shortest.size()!=0)
                        findEventSegs();
                    spliced_data_today.addAll(event_spliced_data_halfhour_total);
                }else {
                    spliced_data_today.addAll(spliced_data_halfhour_total);
                }
                SequenceList();
            }
            clearAdapterList();
            emptyHistoryLayout(spliced_data_today.size());
            mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
        }else if (group == segmentText3) {
            emptyHistoryLayout(1);
            spliced_data_today.clear();
            // The hour runs are derived on demand, only if half-hour runs exist but no hour runs
            // yet.
            if (checkedId == MResource.getViewIdByName(this, "button_hour")) {
                SPLICEMILL = HOURTOMILL;
                if(mRadioButtonEvent.isChecked())
                {
                    if(event_spliced_data_halfhour.size()!=0 && event_spliced_data_onehour.size()==0 ) {
                        if(spliced_data_halfhour.size()!=0 && spliced_data_onehour.size()==0)
                        {
                            mSpliceVideo(1);
                        }
                        findEventSegs();
                    }
                    mDataCopy(event_spliced_data_onehour_total,spliced_data_today);
                }else {
                    if(spliced_data_halfhour.size()!=0 && spliced_data_onehour.size()==0)
                    {mSpliceVideo(1);}
                    spliced_data_today.addAll(spliced_data_onehour_total);
                }
                if (mRadioButtonFAll.isChecked())
                {
                    if (event_data_pic.size() == 0)
                    {
                        event_data_shortest.clear();
                        for (mcld_cls_segs seg : temp_primal_data_today)
                        {
                            if (seg.flag != 0) {
                                mcld_cls_segs dest = new mcld_cls_segs();
                                segsCopy(seg, dest);
                                event_data_pic.add(dest);
                                event_data_pic_total.add(dest);
                                if (seg.end_time != seg.start_time)
                                {
                                    mcld_cls_segs dest2 = new mcld_cls_segs();
                                    segsCopy(seg, dest2);
                                    event_data_shortest.add(dest2);
                                    event_data_shortest_total.add(dest2);
                                }
                            }
                        }
                    }
                    spliced_data_today.addAll(event_data_pic_total);
                    SequenceList();
                }
            }else if (checkedId == MResource.getViewIdByName(this, "button_hhour")) {
                SPLICEMILL = HHOURTOMILL;
                if(mRadioButtonEvent.isChecked())
                {
                    mDataCopy(event_spliced_data_halfhour_total,spliced_data_today);
                }else {
                    spliced_data_today.addAll(spliced_data_halfhour_total);
                }
                if (mRadioButtonFAll.isChecked())
                {
                    if (event_data_pic.size() == 0)
                    {
                        event_data_shortest.clear();
                        for (mcld_cls_segs seg : temp_primal_data_today)
                        {
                            if (seg.flag != 0) {
                                mcld_cls_segs dest = new mcld_cls_segs();
                                segsCopy(seg, dest);
                                event_data_pic.add(dest);
                                event_data_pic_total.add(dest);
                                if (seg.end_time != seg.start_time)
                                {
                                    mcld_cls_segs dest2 = new mcld_cls_segs();
                                    segsCopy(seg, dest2);
                                    event_data_shortest.add(dest2);
                                    event_data_shortest_total.add(dest2);
                                }
                            }
                        }
                    }
                    spliced_data_today.addAll(event_data_pic_total);
                    SequenceList();
                }
            } else if (checkedId == MResource.getViewIdByName(this,"button_fiveminiute")) {
                SPLICEMILL = FIVEMINIUTETOMILL;
                if(mRadioButtonEvent.isChecked())
                {
                    if(event_spliced_data_halfhour.size()!=0 && event_spliced_data_fiveminiute.size()==0) {
                        if(spliced_data_halfhour.size()!=0 && spliced_data_fiveminiute.size()==0)
                        {mSpliceVideo(3);}
                        findEventSegs();
                    }
                    mDataCopy(event_spliced_data_fiveminiute_total,spliced_data_today);
                }else {
                    if(spliced_data_halfhour.size()!=0 && spliced_data_fiveminiute.size()==0)
                    {mSpliceVideo(3);}
                    spliced_data_today.addAll(spliced_data_fiveminiute_total);
                }
                if (mRadioButtonFAll.isChecked())
                {
                    if (event_data_pic.size() == 0)
                    {
                        event_data_shortest.clear();
                        for (mcld_cls_segs seg : temp_primal_data_today)
                        {
                            if (seg.flag != 0) {
                                mcld_cls_segs dest = new mcld_cls_segs();
                                segsCopy(seg, dest);
                                event_data_pic.add(dest);
                                event_data_pic_total.add(dest);
                                if (seg.end_time != seg.start_time)
                                {
                                    mcld_cls_segs dest2 = new mcld_cls_segs();
                                    segsCopy(seg, dest2);
                                    event_data_shortest.add(dest2);
                                    event_data_shortest_total.add(dest2);
                                }
                            }
                        }
                    }
                    spliced_data_today.addAll(event_data_pic_total);
                    SequenceList();
                }
            } else if (checkedId == MResource.getViewIdByName(this,"button_shortest")) {
                // The granularity value goes back to half an hour. With events selected, the list
                // is rebuilt from raw segments with a length, excluding flag 2.
                SPLICEMILL = HHOURTOMILL;
                if(mRadioButtonEvent.isChecked())
                {
                    event_data_shortest_total.clear();
                    for (mcld_cls_segs seg : temp_primal_data_today)
                    {
                        if (seg.flag!=0&& seg.end_time != seg.start_time && seg.flag != 2)
                        {
                            mcld_cls_segs dest2 = new mcld_cls_segs();
                            segsCopy(seg, dest2);
                            dest2.isVideo = true;
                            event_data_shortest.add(dest2);
                            event_data_shortest_total.add(dest2);
                        }
                    }
                    spliced_data_today.addAll(event_data_shortest_total);
                    if (mRadioButtonFAll.isChecked())
                    {
                        if (event_data_pic.size() == 0)
                        {
                            for (mcld_cls_segs seg : temp_primal_data_today)
                            {
                                if (seg.flag != 0) {
                                    mcld_cls_segs dest = new mcld_cls_segs();
                                    segsCopy(seg, dest);
                                    event_data_pic.add(dest);
                                    event_data_pic_total.add(dest);
                                }
                            }
                        }
                        spliced_data_today.addAll(event_data_pic_total);
                        SequenceList();
                    }
                }
            }
            clearAdapterList();
            emptyHistoryLayout(spliced_data_today.size());
            mBoxVideoStickyGridAdapter.refreshListView(spliced_data_today);
        }
    }

    /**
     * Appends references, the same as addAll.
     */
    private void mDataCopy( List<mcld_cls_segs> from, List<mcld_cls_segs> to) {
        for (mcld_cls_segs seg : from) {
            to.add(seg);
        }
    }

    /**
     * Adds each spliced run, at every granularity, once if at least one event lies wholly inside
     * it. For example, a 10:00–10:30 run holding events at 10:05 and 10:20 is added once. The
     * lists are appended to, not cleared.
     */
    private void findEventSegs()
    {
        if (event_data_shortest.size()!=0)
        {
            if (spliced_data_onehour.size()!=0)
            {
                for (mcld_cls_segs seg0 : spliced_data_onehour)
                {
                    for (mcld_cls_segs seg1 : event_data_shortest)
                    {
                        if (seg1.start_time >= seg0.start_time && seg1.end_time <= seg0.end_time)
                        {
                            event_spliced_data_onehour.add(seg0);
                            event_spliced_data_onehour_total.add(seg0);
                            break;
                        }
                    }
                }
            }
            if (spliced_data_halfhour.size()!=0)
            {
                for (mcld_cls_segs seg0 : spliced_data_halfhour)
                {
                    for (mcld_cls_segs seg1 : event_data_shortest)
                    {
                        if (seg1.start_time >= seg0.start_time && seg1.end_time <= seg0.end_time)
                        {
                            event_spliced_data_halfhour.add(seg0);
                            event_spliced_data_halfhour_total.add(seg0);
                            break;
                        }
                    }
                }
            }
            if (spliced_data_fiveminiute.size()!=0)
            {
                for (mcld_cls_segs seg0 : spliced_data_fiveminiute)
                {
                    for (mcld_cls_segs seg1 : event_data_shortest)
                    {
                        if (seg1.start_time >= seg0.start_time && seg1.end_time <= seg0.end_time)
                        {
                            event_spliced_data_fiveminiute.add(seg0);
                            event_spliced_data_fiveminiute_total.add(seg0);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Bubble sort by start time that swaps only on a strict greater-than, so equal starts keep
     * their order. For example, [30, 10, 20] becomes [10, 20, 30] after the first pass.
     */
    public void SequenceList()
    {
        for(int i=0;i<spliced_data_today.size();i++)
        {
            for(int j=0;j<spliced_data_today.size()-1-i;j++)
            {
                mcld_cls_segs temp_sega = spliced_data_today.get(j);
                mcld_cls_segs temp_segb = spliced_data_today.get(j+1);
                if (temp_sega.start_time>temp_segb.start_time)
                {
                    spliced_data_today.set(j,temp_segb);
                    spliced_data_today.set(j+1,temp_sega);
                }
            }
        }
    }

    private Dialog myDialog;
    /**
     * Builds the download progress dialog. The close button stops polling and closes the dialog,
     * leaving the channel open until closeChannelID runs.
     */
    private void showDialog() {
        LayoutInflater factory = LayoutInflater.from(mContext);
        View viewDialog = factory.inflate(MResource.getLayoutIdByName(mContext, "cloud_download_dialog"), null);
        updatetxt = (TextView) viewDialog.findViewById(MResource.getViewIdByName(mContext,"progress"));
        button_close = (ImageView) viewDialog.findViewById(MResource.getViewIdByName(mContext,"close"));
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDownloadTimer != null) {
                    mDownloadTimer.cancel();
                    mDownloadTimer = null;
                }
                myDialog.dismiss();
            }

        });
        myDialog = new Dialog(mContext, MResource.getStyleIdByName(mContext,"dialog"));
        myDialog.setContentView(viewDialog);
        // The dialog cannot be dismissed with back, and the search key is swallowed.
        myDialog.setCancelable(false);
        myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }else {
                    return false;
                }
            }
        });
        Window dialogWindow = myDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Six tenths of the screen width. For example, 1080 px gives 648.
        lp.width = (int) (screenWidth * 0.6);
        dialogWindow.setAttributes(lp);
        myDialog.show();
    }

    /**
     * Polls the download channel. Progress is played_duration divided by mDuration times 100, so
     * 450,000 of 1,800,000 gives 25. The saved record is updated on every poll.
     */
    public class downloadTimerTask extends TimerTask
    {
        int readytimes = 0;
        int starttimes = 0;
        float startpercent = 0;
        long mTotalBytes = 0;
        int playCount = 0;
        Message msg = null;
        MediaEngineEvent mediaEngineEvent = null;
        @Override
        public void run()
        {
            mediaEngineEvent = mDownloadMediaEngine.channelCtrl(mDownloadChannelId,"query","{}");
            try
            {
                if(mediaEngineEvent!=null) {
                    if (mediaEngineEvent.data == null) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(mediaEngineEvent.data);
                    String downloadTime = jsonObject.getString("played_duration");
                    long total_bytes=jsonObject.optLong("total_bytes");
                    long is_p2p = jsonObject.optLong("p2ping");
                    String unit = is_p2p > 0 ? "kB" :"KB" ;
                    long kbps = 0;
                    MLog.e("downloadTime", "downloadTime is " + downloadTime);
                    if (total_bytes >= mTotalBytes){
                        // Dividing by 1.5 matches the 1.5 s interval. For example, 1,536,000 new
                        // bytes give 1000.
                        kbps = (long) ((long) (total_bytes - mTotalBytes) / 1024 /1.5);

                        // Polls that add fewer than 10,240 bytes count as stalled. At 60 in a row,
                        // about 90 s, a test toast reports failure.
                        if (total_bytes - mTotalBytes>=10240)
                        {
                            playCount=0;
                        }else{
                            playCount+=1;
                        }
                        if (playCount>=60){
                            showTestToast(false,"play video failed");
                        }
                    }
                    mDownloadSpeed =kbps+unit;
                    mTotalBytes=total_bytes;
                    mProgressCount = (int) ((Float.parseFloat(downloadTime) / Float.parseFloat(mDuration)) * 100);
                    startpercent = (Float.parseFloat(downloadTime) / Float.parseFloat(mDuration)) * 100;
                    {
                        localVideo.date=String.valueOf(current_seg.start_time);
                        localVideo.duration=downloadTime;
                        mLocalVideoUtils.saveVBoxVideo(localVideo);
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            if (mProgressCount< 100)
            {
                // If progress stays at 0 for more than five polls, the task stops and posts a
                // failure (what 2).
                if (startpercent == 0){
                    starttimes += 1;
                    if (starttimes > 5){
                        cancel();
                        msg = changeViewHandler.obtainMessage();
                        msg.what = 2;
                        changeViewHandler.sendMessage(msg);
                    }
                }
                // Below 99 % only the percentage is posted (what 1).
                if (mProgressCount < 99 && mPlayBackCount >= 0 )
                {
                    msg = changeViewHandler.obtainMessage();
                    msg.what = 1;
                    changeViewHandler.sendMessage(msg);
                    return;
                }
                // At 99 % it waits three more polls before posting completion (what 0); at 100 %
                // it completes at once.
                if (readytimes<3){
                    readytimes+=1;
                    return;
                }
            }
            msg = changeViewHandler.obtainMessage();
            msg.what = 0;
            changeViewHandler.sendMessage(msg);
            cancel();
        }
    }

    /**
     * 0 means done: close the dialog, show the tip and close the channel. 1 updates the percentage
     * text. 2 means failure: delete the partial file, close the channel and show an error.
     */
    Handler changeViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    myDialog.dismiss();
                    mDownload.setEnabled(true);
                    mDownloadTipLayout.setVisibility(View.VISIBLE);
                    closeChannelID();
                    break;
                case 1:
                    updatetxt.setText(mProgressCount + "%");
                    break;
                case 2:
                    myDialog.dismiss();
                    mDownload.setEnabled(true);
                    mLocalVideoUtils.deletefile(localVideo);
                    closeChannelID();
                    showToast(getString(MResource.getStringIdByName(McldActivityCloudStoragePlay.this,"mcs_fail")));
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Shows the empty-history view for a count of zero or less. Callers pass 1 first to hide it
     * during a rebuild.
     */
    public void emptyHistoryLayout(int count){
        if (count <= 0) {
            empty_history_layout.setVisibility(View.VISIBLE);
        } else {
            empty_history_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Sorted with IndexComparator after each match. memoCopies removes entries when a fetch fails,
     * and isExistence checks them.
     */
    private List<Integer> IndexIngList = new ArrayList<Integer>();                      //下拉记录Index

    /**
     * Unless the intent's Tag is 1, a tap (less than 20 px of horizontal movement between down and
     * up) toggles the seek bar. Showing it is suppressed once a download has started. Every event
     * is consumed.
     */
    View.OnTouchListener mOnTouchListenerLayoutAll = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            MLog.i("Layout touch action:" + event.getAction());
            if (McldActivityCloudStoragePlay.this.getIntent().getIntExtra("Tag", 0) != 1) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        float mLastX = event.getRawX();
                        if (Math.abs(mLastX - mStartX) < 20) {
                            if (mLayoutSeekBar.getVisibility() == View.GONE) {
                                if (!isStartDownload) {
                                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        mTempTopLayout.setVisibility(View.VISIBLE);
                                    }
                                    mLayoutSeekBar.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    mTempTopLayout.setVisibility(View.GONE);
                                }
                                mLayoutSeekBar.setVisibility(View.GONE);
                            }
                        }
                        break;
                    default:
                        break;

                }
            }
            return true;
        }
    };
    /**
     * Raw x of the last touch-down, used to tell a tap from a swipe.
     */
    private float mStartX;

    /**
     * Drives a fling with an OverScroller. Each frame adds the zoom-adjusted step to mdx and mdy
     * and sends the accumulated offset, unlike onDrag, which sends per-step deltas.
     */
    private class FlingRunnable implements Runnable
    {
        private int mLastFlingX;
        private int mLastFlingY;
        private final OverScroller mScroller;

        public FlingRunnable(Context context)
        {
            mScroller = new OverScroller(context);
        }

        public void cancelFling()
        {
            mScroller.forceFinished(true);
        }

        public void fling(int velocityX, int velocityY)
        {
            Log.e("velocityX", "velocityX is " + velocityX);
            // A negative velocity starts the axis at Integer.MAX_VALUE, so the scroller counts
            // down from the top of the int range instead of going negative.
            mLastFlingX = velocityX < 0 ? Integer.MAX_VALUE : 0;
            int distanceX = 0;
            if (velocityX < 0)
            {
                distanceX = Integer.MAX_VALUE;
            }
            int minX;
            if (velocityX < 0)
            {
                minX = distanceX;
            }
            else
            {
                minX = 0;
            }
            int maxX;
            if (velocityX < 0)
            {
                maxX = Integer.MAX_VALUE;
            }
            else
            {
                maxX = distanceX;
            }
            if (velocityX < 0)
            {
                int i = Integer.MAX_VALUE - minX;
            }
            mLastFlingY = velocityY < 0 ? Integer.MAX_VALUE : 0;
            int distanceY = 0;
            if (velocityY < 0)
            {
                distanceY = Integer.MAX_VALUE;
            }
            int minY;
            if (velocityY < 0)
            {
                minY = distanceY;
            }
            else
            {
                minY = 0;
            }
            int maxY;
            if (velocityY < 0)
            {
                maxY = Integer.MAX_VALUE;
            }
            else
            {
                maxY = distanceY;
            }
            if (velocityY < 0)
            {
                int i = Integer.MAX_VALUE - minY;
            }
            // An axis with zero velocity gets bounds of 0 so it cannot move.
            if (velocityX == 0)
            {
                maxX = 0;
                minX = 0;
            }
            if (velocityY == 0)
            {
                maxY = 0;
                minY = 0;
            }
            mScroller.fling(mLastFlingX, mLastFlingY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
        }

        @Override
        public void run()
        {
            // computeScrollOffset advances the scroller. The step since the last frame is divided
            // by the zoom, as in onDrag, and the runnable reposts itself on the next animation
            // frame until the scroller finishes.
            if (!mScroller.isFinished() && mScroller.computeScrollOffset())
            {
                int newX = mScroller.getCurrX();
                int newY = mScroller.getCurrY();
                mdx = mdx + (newX - mLastFlingX) / mScaleCurrent;
                mdy = mdy + (newY - mLastFlingY) / mScaleCurrent;
                mMediaEngine.channelCtrl(mChannelId, "render.zoom", "{ZoomValue:" + String.valueOf(mScaleCurrent) + ",moveX:" + mdx / screenWidth + ",moveY:"
                        + mdy / (screenWidth * 9 / 16) + ",screenOrientation:" + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0) + "}");
                mLastFlingX = newX;
                mLastFlingY = newY;
                Compat.postOnAnimation(mMediaEngine, this);
            }
        }
    }
}
