package com.fenletro.cloud.activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_set;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.view.AppMsg;
import com.fenletro.cloud.custom.view.CommonRadioGroup;
import com.fenletro.cloud.custom.view.CustomSeekBar;
import com.fenletro.cloud.custom.view.MyVideoView;
import com.fenletro.cloud.custom.view.popup.CalendarPopupWindow;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersGridView;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.YMDComparator;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.media.MediaEngine;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;

public class McldActivityHistoryList extends McldActivity 
implements RadioGroup.OnCheckedChangeListener, PullToRefreshLayout.OnRefreshListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener{
	public static boolean mIsShowing=false;
	private Context mContext;
	private TextView mPlayBackStartTime,mPlayBackEndTime,
	mPlaySpeedTextView;
	private ImageView mThumbImage;
	private RelativeLayout mLayoutSeekBar;
	private CustomSeekBar mPlayBackProgressBar;
	private CheckBox mCheckBoxSpeaker,mPlayVideo;
	private View mStartPlay,un_sd_cart_layout,empty_history_layout;
	private CommonRadioGroup segmentText,segmentText2,segmentText3;
	private RadioButton mRadioButtonFAll,mRadioButtonEvent,mRadioButtonAll,mRadioButtonFiveMiniute,mRadioButtonHHour,mRadioButtonHour,mRadioButtonShortest,mRadioButtonPic,mRadioButtonVideo;
	private RadioGroup radioGroupVideoType;
	private RadioButton radioCloudStorage;
	private RadioButton radioCloudBox;
	private RadioButton radioSdCard;
	private RadioButton radioLocalFile;
	
	private RelativeLayout mCanversLayout,mTempTopLayout,button_download;
	LinearLayout mFilter,mFilterTypeVideo,mFilterVideo;
	private RelativeLayout layout_play;
	private RelativeLayout delete_btn;
	private String mDuration;
	private Boolean mStyleVimtag = false;
	private int windowWidth;
	public static Boolean mRadioBtnPicState = false;
	public static Boolean mRadioBtnEventState = false;

	private Timer mPlaySpeedTimer;
	private TextView mDownload_tip;

	private MyVideoView videoView;
	private PullToRefreshLayout mPullToRefreshLayout;
	private TextView video_date;
	ImageButton  mCalendar , mDate;
	private RelativeLayout mDownloadTipLayout;
	private Button see_my_file_btn;

	private List<mcld_cls_segs> spliced_data_today = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_data_shortest_total = new ArrayList<mcld_cls_segs>();

	private String mSpv="0";
	private boolean isLocalDevOperation = false;
	
	private GridItem mGridItem;
	private MediaEngine mMediaEngine = null;

	private MediaEngine mDownloadMediaEngine = null;

	private boolean mStartBtnClicked = false;

	private long mPlayBackVideoStartTime = 0;
	private long mVideoLength = 0;
	private long i = 0;

	private long mPlayBackVideoEndTime = 0;
	private CalendarPopupWindow mPopupWindow;
	
	private StickyGridHeadersGridView mGridView;
	private SimpleDateFormat mSimpleDateFormat;
	private String box_sn;
	private String ipc_sn;
	private String vbox_sn;
	private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter;
	private LocalVideoUtils mLocalVideoUtils;
	private FileUtils fileUtils;

	private Calendar calendar;
	
	private Calendar calendar2;
	
	private List<GridItem> hasHeaderIdList;
	
	private String mSerialNumberBox,mSerialNumberCloud,
	mSerialNumberIpc;
	
	private String DeviceType;

	private String iPosition;
	private int currentPositionTemp;
	private mcld_cls_segs current_seg;
	private List<McldLocalVideo> locaFile;

	private int select_position = 0;
	private int select_ui_position = 3;
	private boolean isVideoTypeChange = false;
	private boolean mIsVideoPlayPause = false;
	private boolean isFirstIn = true;
	private Boolean isOnItemclick = false;
	private int mClickCounts = 0;
	private int currentpage = 0;

	private List<GridItem> nextList = new ArrayList<GridItem>();
	private List<GridItem> nonHeaderIdList = new ArrayList<GridItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(MResource.getStringValueByName(this, "mcs_style_vimtag", "false").equals("true"))
		{
			mStyleVimtag = true;
		}
		else
		{
			mStyleVimtag = false;
		}
		mContext = this;
		mApp = (McldApp) getApplicationContext();
		String fileDir = mApp.getFilesDir().getPath();
		fileUtils = FileUtils.getInstance(mApp, fileDir);
		mLocalVideoUtils = new LocalVideoUtils(fileUtils, mApp);
		setContentView(MResource.getLayoutIdByName(this, "activity_history_list"));
		View buttonBack=findViewById(MResource.getViewIdByName(this, "button_back"));
		if(buttonBack!=null){
			buttonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(AppLogCollect.getInstance().playInfo != null){
					if(AppLogCollect.needSavePlay){
						AppLogCollect.getInstance().playInfo.playResultDesc = "manual_close";
						//判断write条件
						if(SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("log_app_play")
								||SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")){
							mcld_ctx_log_set ctx = new mcld_ctx_log_set();
							ctx.group = "log.android."+SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
							ctx.handler = uploadLogHandler1;
							ctx.datas = mApp.getLogString("play_log");
							mApp.mAgent.log_set(ctx);
						}
						
					
						}}
					// In landscape the back button only returns to portrait. The activity finishes
					// only from portrait.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						// before close activity we should hide notification
						if(appMsg!=null&&appMsg.isShowing()){
							appMsg.cancel();
						}
						// The message height is reset to -1 before finishing so the next screen
						// measures it again.
						appMsg=null;
						AppMsg.msgHeight = -1;
						finish();
					}
				}
			});
		}
		
		init();
		
	}

	public void init() {
		// These flags are static, so they are reset every time the screen is set up.
		mRadioBtnPicState = false;
		mRadioBtnEventState = false;
		
		Intent intent = getIntent();
		isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation", false);
		ipc_sn = intent.getStringExtra("SerialNumber");
		
		// Setting i to the list size ends the loop, so vbox_sn is the sn of the first entry whose
		// bindDev equals ipc_sn. With no match, vbox_sn stays null and the cloud storage option is
		// hidden later. ipc_sn comes from the "SerialNumber" extra and must be non-null here.
		for(int i=0;i< mApp.mAgent.lists[2].size() ;i++){
			if(ipc_sn.equals(mApp.mAgent.lists[2].get(i).bindDev))
			{
				vbox_sn = mApp.mAgent.lists[2].get(i).sn;
				i = mApp.mAgent.lists[2].size();
			}
		}
		
		
		getDeviceConnectInfo();
		
		DeviceType = intent.getStringExtra("type");
		// An "spv" extra of "1" forces mSpv to "1". Otherwise spv_version comes from the local or
		// the cloud device list, picked by isLocalDevOperation. If no entry matches
		// mSerialNumberIpc, mSpv keeps its default "0".
		if (!"1".equalsIgnoreCase(intent.getStringExtra("spv"))) {
			if (isLocalDevOperation) {
				for (int i = 0 ;i< mApp.mLocalDevList.size() ;i++) {
					if (mApp.mLocalDevList.get(i).sn.equals(mSerialNumberIpc)) {
						mSpv = mApp.mLocalDevList.get(i).spv_version;
						MLog.e("SPV history local", mSpv);
						break;
					}
				}
			}else {
				for (int i = 0 ;i< mApp.mdevslist.size() ;i++) {
					if (mApp.mdevslist.get(i).sn.equals(mSerialNumberIpc)) {
						mSpv = mApp.mdevslist.get(i).spv_version;
						MLog.e("SPV history cloud", mSpv);
						break;
					}
				}
			}
		}else{
			mSpv = "1";
		}
		
		empty_history_layout = findViewById(MResource.getViewIdByName(this, "empty_history_layout"));
		un_sd_cart_layout = findViewById(MResource.getViewIdByName(this, "un_sd_cart_layout"));
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowWidth = wm.getDefaultDisplay().getWidth();
		layout_play = (RelativeLayout) findViewById(MResource.getViewIdByName(mApp, "layout_play"));
		// The player area is sized to 16:9 from the screen width with integer division. For
		// example, a width of 1080 gives a height of 607.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(windowWidth, (windowWidth * 9 / 16));
		lp.setMargins(0, 0, 0, 0);
		layout_play.setLayoutParams(lp);

		initProgressBarandAction();
		createMediaEngine();
		
		mDownloadMediaEngine = new MediaEngine(this);
		// If create returns 0, the licence key is rejected and only a toast is shown. In that case
		// nothing in the else branch runs: no views are bound, no listeners are set and no source
		// is selected.
		if (mDownloadMediaEngine.create(
				"{key:'" + getString(MResource.getStringIdByName(this, "mcs_mme_key")) + "', canvas:{fps:" + mApp.GetParam("fps") + "}}",
				iPosition) == 0) {
			 showToast("invalid licence key");
		}else {
			mDownloadMediaEngine.addCallback(mDownloadMediaEngineCallback);
			mDownloadTipLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(mApp, "local_download_tip_layout"));
			mDownload_tip = (TextView) findViewById(MResource.getViewIdByName(mApp, "download_tip"));
			see_my_file_btn = (Button ) findViewById(MResource.getViewIdByName(mApp, "see_my_file_btn"));
			see_my_file_btn.setOnClickListener(this);
			mDownloadTipLayout.setOnClickListener(this);
			
			mStartPlay = findViewById(MResource.getViewIdByName(this, "startplay"));
			mStartPlay.setOnClickListener(this);
			video_date = (TextView) findViewById(MResource.getViewIdByName(this, "time"));
			mTempTopLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_menu"));
			mFilter = (LinearLayout) findViewById(MResource.getViewIdByName(this, "type_timelength_video"));
			mFilterVideo = (LinearLayout) findViewById(MResource.getViewIdByName(this, "timelength_video"));
			mFilterTypeVideo = (LinearLayout) findViewById(MResource.getViewIdByName(this, "type_video"));
			mCanversLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "rl_canvers"));
			segmentText = (CommonRadioGroup) findViewById(MResource.getViewIdByName(this, "segment_text"));
			segmentText.setOnCheckedChangeListener(this);
			segmentText2 = (CommonRadioGroup) findViewById(MResource.getViewIdByName(this, "segment_text2"));
			segmentText2.setOnCheckedChangeListener(this);
			segmentText3 = (CommonRadioGroup) findViewById(MResource.getViewIdByName(this, "segment_text3"));
			segmentText3.setOnCheckedChangeListener(this);
			mRadioButtonPic = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_pic"));
			mRadioButtonVideo = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_video"));
			mRadioButtonFAll = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_f_all"));
			mRadioButtonEvent = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_event"));
			mRadioButtonAll = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_all"));
			mRadioButtonFiveMiniute = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_hour"));
			mRadioButtonHHour = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_hhour"));
			mRadioButtonHour = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_fiveminiute"));
			mRadioButtonShortest = (RadioButton) findViewById(MResource.getViewIdByName(this, "button_shortest"));
			button_download = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "button_download"));
			button_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Off Wi-Fi, the user is asked first. The positive button only opens Wi-Fi
					// settings and does not download. The negative "skip" button downloads over
					// the current network. Both paths read current_seg, which is null after a
					// source change until an item is tapped.
					if (! wifiNetInfo.isConnected()) {
						createConfirmDialog(
								0,
								MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_phone_not_connect_wifi"),
								null,
								MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_action_config_wifi"),
								MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_action_skip"),
								new OnConfirmDialogListener() {
									@Override
									public void positive(int which) {
										McldActivityHistoryList.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
									}
									@Override
									public void negative(int which) {
										// Only video downloads open the progress dialog. Images
										// download without it.
										if (current_seg.isVideo) {
											downloadVideo();
											showDialog();
										} else {
											downloadImage();
										}
									}
								});
					} else {
						if (current_seg.isVideo) {
							downloadVideo();
							showDialog();
						} else {
							downloadImage();
						}
					}
				}
			});
			delete_btn = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "delete_btn"));
			
			mPullToRefreshLayout = (PullToRefreshLayout) findViewById(MResource.getViewIdByName(this, "refresh_layout_view"));
			mPullToRefreshLayout.isHistory = true;
			mPullToRefreshLayout.setOnRefreshListener(this);
			mGridView = (StickyGridHeadersGridView) findViewById(MResource.getViewIdByName(this, "group_gridview"));
			// setOverScrollMode exists only from API level 9.
			if (Build.VERSION.SDK_INT >= 9)
			{
				mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			// Item dates are formatted as "yyyy-MM-dd" from each segment's start time in
			// milliseconds.
			mSimpleDateFormat= new SimpleDateFormat("yyyy-MM-dd");
			calendar2 = Calendar.getInstance();
			// The loop runs from the end of the list, so items are added in reverse order.
			for (int i = spliced_data_today.size() - 1; i >= 0; i--) {
				calendar2.setTimeInMillis(spliced_data_today.get(i).start_time);
				mGridItem = new GridItem(spliced_data_today.get(i), mSimpleDateFormat.format(calendar2.getTime()));
				nonHeaderIdList.add(mGridItem);
			}

			radioGroupVideoType = (RadioGroup) findViewById(MResource.getViewIdByName(this, "radio_group_video_type"));
			radioCloudStorage = (RadioButton)findViewById(MResource.getViewIdByName(this, "radio_cloud_storage"));
			radioCloudBox= (RadioButton)findViewById(MResource.getViewIdByName(this, "radio_cloud_box"));
			// The cloud storage and cloud box options are hidden when their serial is empty.
			// Selecting one anyway leads to the empty layout.
			if (TextUtils.isEmpty(vbox_sn)) {
				radioCloudStorage.setVisibility(View.GONE);
			}
			if (TextUtils.isEmpty(box_sn)) {
				radioCloudBox.setVisibility(View.GONE);
			}
			radioSdCard = (RadioButton)findViewById(MResource.getViewIdByName(this, "radio_sd_card"));
			radioLocalFile = (RadioButton)findViewById(MResource.getViewIdByName(this, "radio_local_file"));
			radioGroupVideoType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Any source change resets selection and playback state. select_position goes
					// back to 0, select_ui_position to 3 and isFirstIn to true, so onScroll
					// auto-clicks the item at position 3 once it is visible.
					int id = group.getCheckedRadioButtonId();
					
					mCalendar.setVisibility(View.VISIBLE);
					mFilterVideo.setVisibility(View.VISIBLE);
					mFilterTypeVideo.setVisibility(View.VISIBLE);
					nonHeaderIdList.clear();
					mBoxVideoStickyGridAdapter.refreshByData(nonHeaderIdList);
					
					empty_history_layout.setVisibility(View.GONE);
					stopPlayVideo();
					mStartPlay.setClickable(true);
					button_download.setClickable(true);
					mPlayVideo.setClickable(true);
					isVideoTypeChange = true;
					button_download.setVisibility(View.VISIBLE);

					mThumbImage.setImageBitmap(null);
					select_position = 0;
					select_ui_position = 3;
					current_seg = null;
					isFirstIn = true;
					mIsVideoPlayPause = false;
					if (mGridView.getVisibility() == View.GONE) {
						mGridView.setVisibility(View.VISIBLE);
					}
					
					// Cloud storage uses vbox_sn as both the box and the camera serial, with flag
					// 1. The cloud box and SD card sources use flag 0.
					if (id == radioCloudStorage.getId()) {
						mBoxVideoStickyGridAdapter.setIsLocalFile(false);
						if (TextUtils.isEmpty(vbox_sn)) {
							emptyHistoryLayout(0);
						} else {
							mMediaEngine.setVisibility(View.VISIBLE);
							mBoxVideoStickyGridAdapter.setBoxSn(vbox_sn);
							mBoxVideoStickyGridAdapter.setIpcSn(vbox_sn);
							mBoxVideoStickyGridAdapter.setFlag(1);
							
							mSerialNumberCloud = vbox_sn;
							mSerialNumberIpc = ipc_sn;
							
							dev_info_get();
						}
					} else if (id == radioCloudBox.getId()) {
						mBoxVideoStickyGridAdapter.setIsLocalFile(false);
						if (TextUtils.isEmpty(box_sn)) {
							emptyHistoryLayout(0);
						} else {
							mBoxVideoStickyGridAdapter.setBoxSn(box_sn);
							mBoxVideoStickyGridAdapter.setIpcSn(ipc_sn);
							mBoxVideoStickyGridAdapter.setFlag(0);
							
							mSerialNumberBox = box_sn;
							mSerialNumberIpc = ipc_sn;
							
							dev_info_get();
							mMediaEngine.setVisibility(View.VISIBLE);
						}
					} else if (id == radioSdCard.getId()) {
						// On the SD card source the camera acts as its own box, so ipc_sn fills
						// both the box and the camera serial.
						mBoxVideoStickyGridAdapter.setIsLocalFile(false);
						mBoxVideoStickyGridAdapter.setBoxSn(ipc_sn);
						mBoxVideoStickyGridAdapter.setIpcSn(ipc_sn);
						mBoxVideoStickyGridAdapter.setFlag(0);
						
						mSerialNumberBox = ipc_sn;
						mSerialNumberIpc = ipc_sn;
						
						dev_info_get();

						mMediaEngine.setVisibility(View.VISIBLE);
					} else if (id == radioLocalFile.getId()) {
						
						// Local files are read synchronously between showing and dismissing the
						// progress dialog. Playback uses videoView, not the media engine, and the
						// calendar and filters are hidden.
						displayProgressDialog();
						
						button_download.setVisibility(View.GONE);
						videoView.setVisibility(View.VISIBLE);
						
						mMediaEngine.setVisibility(View.GONE);
						mCalendar.setVisibility(View.GONE);
						mFilterVideo.setVisibility(View.GONE);
						mFilterTypeVideo.setVisibility(View.GONE);
						
						mBoxVideoStickyGridAdapter.setIsLocalFile(true);
						locaFile = getLocalData(ipc_sn);
						
						if(locaFile != null && locaFile.size() != 0){
							nonHeaderIdList.clear();
							
							// The second filter group picks pictures, videos or both. Picture
							// dates are used as stored, while video dates go through getDate. If
							// none of the three buttons is checked, the list stays empty and the
							// empty layout is shown.
							if (segmentText2.getCheckedRadioButtonId() == MResource.getViewIdByName(
									McldActivityHistoryList.this, "button_pic")) {
								for(McldLocalVideo localVideo : locaFile){
									if(!localVideo.isVideo){
										GridItem item= new GridItem();
										item.setTime(localVideo.date);
										item.setLocalVideo(localVideo);
										nonHeaderIdList.add(item);
									}
								}
								
							} else if (segmentText2.getCheckedRadioButtonId() == MResource.getViewIdByName(
									McldActivityHistoryList.this, "button_video")) {
								for(McldLocalVideo localVideo : locaFile){
									if(localVideo.isVideo){
										GridItem item= new GridItem();
										String dateString = getDate(localVideo.date);
										item.setTime(dateString);
										item.setLocalVideo(localVideo);
										nonHeaderIdList.add(item);
									}
								}
							}else if (segmentText2.getCheckedRadioButtonId() == MResource.getViewIdByName(
									McldActivityHistoryList.this, "button_f_all")) {
								for(McldLocalVideo localVideo : locaFile){
									GridItem item= new GridItem();
									if(localVideo.isVideo){
										String dateString = getDate(localVideo.date);
										item.setTime(dateString);
									}else{
										item.setTime(localVideo.date);
									}
									item.setLocalVideo(localVideo);
									nonHeaderIdList.add(item);
								}
							}
							if (nonHeaderIdList.size()==0) {
								emptyHistoryLayout(0);
							}else{
								mBoxVideoStickyGridAdapter.refreshByData(nonHeaderIdList);
							
							}
						}else{
							emptyHistoryLayout(0);
						}
						dismissProgressDialog();
						}
				}
			});
			
			// Header ids must be assigned before sorting by date, and both must happen before the
			// adapter is built from hasHeaderIdList.
			hasHeaderIdList = generateHeaderId(nonHeaderIdList);
			Collections.sort(hasHeaderIdList, new YMDComparator());
			
			// The adapter starts with ipc_sn as both serials and flag -1. The source listener
			// replaces these before loading.
			mBoxVideoStickyGridAdapter = new BoxVideoStickyGridAdapter(this, hasHeaderIdList, mDisplayMetrics, mGridView, mApp,ipc_sn,ipc_sn,isLocalDevOperation,-1,0);
			mGridView.setAdapter(mBoxVideoStickyGridAdapter);
			mGridView.setAreHeadersSticky(false);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// While the calendar popup is showing, a tap only closes it and selects
					// nothing.
					if (mIsShowing) {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						mIsShowing = false;
					} else {
						if(mBoxVideoStickyGridAdapter.hasHeaderIdList.size()!=0){
							stopPlayVideo();
							mCheckBoxSpeaker.setVisibility(View.VISIBLE);
							isOnItemclick = true;
							mIsVideoPlayPause = false;
							
							// A tap on position 0 sets select_position to -1, so the "position !=
							// select_position" check below passes. select_position starts at 0, so
							// without this the first tap on item 0 would do nothing.
							select_ui_position = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getPostion();
							if (position == 0) {
								select_position = -1;
							}
							mPlaySpeedTextView.setText("");
							if (radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile.getId()) {
								mCheckBoxSpeaker.setVisibility(View.GONE);
								if (position != select_position) {
									select_position = position;
									mClickCounts = 0;
									mMediaEngine.setVisibility(View.GONE);
									videoView.setVisibility(View.VISIBLE);
									// The grid holds views only for visible rows, so the child
									// index is the adapter position minus the first visible
									// position. For example, with first visible 12 and item
									// position 15, child 3 is highlighted and every other child is
									// cleared.
									int firstVisibleItem = mGridView.getFirstVisiblePosition();
									for (int i = 0; i < mGridView.getChildCount(); i++) {
										View itemView = mGridView.getChildAt(i);
										int index = i;
										// 判断是否是当前选中项目，并赋值背景颜色
										if (index ==mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getPostion() - firstVisibleItem) {
											itemView.setBackgroundResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "guidance"));
										} else {
											itemView.setBackgroundResource(0);
										}
									}
									
									
									McldLocalVideo video = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getLocalVideo();
									
									if(video.isVideo){
										mLayoutSeekBar.setVisibility(View.VISIBLE);
										mStartPlay.setVisibility(View.VISIBLE);
										mPlayBackProgressBar.setProgress(0);
										mCheckBoxSpeaker.setVisibility(View.VISIBLE);
										
										mThumbImage.setImageBitmap(fileUtils.getBitmap(mApp.LOCAL_VIDEO,video.picAddress));
										mThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
										mThumbImage.setVisibility(View.VISIBLE);
										// The local video date is in seconds and is scaled to
										// milliseconds, while duration is added as is, so duration
										// must already be in milliseconds. For example, date "100"
										// and duration "5000" give a start of 100000 and an end of
										// 105000.
										mPlayBackStartTime.setText(Utils.paserTime(Long.parseLong(video.date)*1000));
										long tempDate = (Long.valueOf(video.date))*1000;
										long tempDuration = Long.valueOf(video.duration);
										long tempTime = tempDate + tempDuration; 
										mPlayBackEndTime.setText(Utils.paserTime(tempTime));
										
										mPlayBackVideoStartTime= Long.parseLong(video.date)*1000;
										mPlayBackVideoEndTime = tempTime;
									}else{
										
										mLayoutSeekBar.setVisibility(View.GONE);
										mStartPlay.setVisibility(View.GONE);
										mCheckBoxSpeaker.setVisibility(View.GONE);
										
										Bitmap bitmap_temp = BitmapFactory.decodeFile(video.picAddress);
										mThumbImage.setImageBitmap(bitmap_temp);
										mThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
										mThumbImage.setVisibility(View.VISIBLE);
										
									}
								}
								
							} else {
								if (position != select_position) {
									mClickCounts = 0;
									mcld_cls_segs seg = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs();
									
									stopPlayVideo();
		
									// Pictures hide the seek bar, play button and speaker toggle.
									// Videos show them and mark playback as paused until started.
									if(!seg.isVideo){
										mLayoutSeekBar.setVisibility(View.GONE);
										mStartPlay.setVisibility(View.GONE);
										mCheckBoxSpeaker.setVisibility(View.GONE);
										
										mThumbImage.setVisibility(View.VISIBLE);
										
										
									}else{
										mIsVideoPlayPause = true;
										mLayoutSeekBar.setVisibility(View.VISIBLE);
										mStartPlay.setVisibility(View.VISIBLE);
										mCheckBoxSpeaker.setVisibility(View.VISIBLE);
										mThumbImage.setVisibility(View.VISIBLE);
										
									}
									
									String mstoDate = Utils.msToDate(seg.start_time);
									
									// This gathers items whose date string matches the tapped
									// segment's date into nextList. It stops at the first
									// non-matching item after a match, which relies on same-date
									// items being next to each other, as the YMDComparator sort
									// leaves them.
									int last = 0;
									int now = 0;
									for (int i = 0; i < mBoxVideoStickyGridAdapter.hasHeaderIdList.size(); i++) {
										last = nextList.size();
										if (mBoxVideoStickyGridAdapter.hasHeaderIdList.get(i).getTime().equals(mstoDate)) {
											nextList.add(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(i));
										}
										now = nextList.size();
										if (now - last == 0 && last != 0 && now != 0) {
											break;
										}
									}
									
									mPlayBackProgressBar.setProgress(0);
									current_seg = seg;
									
									
									pic_get(position,mAgentPicGetHandler);
									
									
									
									select_position = position;
									int firstVisibleItem = mGridView.getFirstVisiblePosition();
									for (int i = 0; i < mGridView.getChildCount(); i++) {
										View itemView = mGridView.getChildAt(i);
										int index = i;
										// 判断是否是当前选中项目，并赋值背景颜色
										if (index ==mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getPostion() - firstVisibleItem) {
											itemView.setBackgroundResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "guidance"));
										} else {
											itemView.setBackgroundResource(0);
										}
									}
									mPlayBackStartTime.setText(Utils.paserTime(current_seg.start_time));
									mPlayBackEndTime.setText(Utils.paserTime(current_seg.end_time));
									
									mPlayBackVideoStartTime= current_seg.start_time;
									mPlayBackVideoEndTime = current_seg.end_time;
									
									// Only events that lie entirely within the tapped segment's
									// start and end become seek bar markers.
									List<mcld_cls_segs> snapshot_segs = new ArrayList<mcld_cls_segs>();
									if(event_data_shortest_total != null){
										 for(mcld_cls_segs temp:event_data_shortest_total){
											 if(temp.start_time>=current_seg.start_time&&temp.end_time <= current_seg.end_time){
												 snapshot_segs.add(temp);
											 }
										 }
									}else{
										MLog.e("event_data_shortest = null");
									}
									// mVideoLength keeps the signed span, while mDuration holds
									// its absolute value as a string.
									mVideoLength = current_seg.end_time - current_seg.start_time;
									mDuration = Math.abs(current_seg.end_time - current_seg.start_time) + "";
									currentpage = position;
									// setChecked fires the checkbox's change listener if one is
									// set, so mStartBtnClicked is set before the call.
									if (!mPlayVideo.isChecked()) {
										mStartBtnClicked = true;
										mPlayVideo.setChecked(true);
									}
									initDataToSeekbar(snapshot_segs);
								}
							}
						}
					}
				}
			});
			mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Only one of these is expected per item. Remote sources use the segment and
					// the local source uses the local video, which is why the local branch returns
					// when temp2 is null.
					final mcld_cls_segs temp1 = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs();
					final McldLocalVideo temp2 = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getLocalVideo();
					currentPositionTemp = position;
					createConfirmDialog(10,
							MResource.getStringValueByName(McldActivityHistoryList.this.mApp, "mcs_are_you_sure_delete"),
							new OnConfirmDialogListener() {

								@Override
								public void positive(int id) {
										displayProgressDialog();
										int checkedId = radioGroupVideoType.getCheckedRadioButtonId();
										// Cloud box and SD card deletes go through box_set, using
										// the per-device local agent when isLocalDevOperation is
										// set. Cloud storage always deletes through the main agent
										// with the segment position.
										if (checkedId == radioCloudBox.getId()) {
											mcld_ctx_box_set ctx = new mcld_ctx_box_set();
											ctx.handler = mAgentBoxSetHandler;
											ctx.boxSerialNumber = box_sn;
											ctx.ipcSerialNumber = ipc_sn;
											ctx.start_time = temp1.start_time;
											ctx.end_time = temp1.end_time;
											if (isLocalDevOperation) {
												mcld_agent mAgent = mApp.getLocalAgent(box_sn);
												mAgent.box_set(ctx);
											}else {
												mApp.mAgent.box_set(ctx);
											}
										}
										if (checkedId == radioSdCard.getId()) {
											mcld_ctx_box_set ctx = new mcld_ctx_box_set();
											ctx.handler = mAgentBoxSetHandler;
											ctx.boxSerialNumber = ipc_sn;
											ctx.ipcSerialNumber = ipc_sn;
											ctx.start_time= temp1.start_time;
											ctx.end_time = temp1.end_time;
											if (isLocalDevOperation) {
												mcld_agent mAgent = mApp.getLocalAgent(ipc_sn);
												mAgent.box_set(ctx);
											}else {
												mApp.mAgent.box_set(ctx);
											}
										}
										if (checkedId == radioCloudStorage.getId()) {
											mcld_ctx_vbox_set ctx = new mcld_ctx_vbox_set();
											ctx.handler = mAgentBoxSetHandler;
											ctx.boxSerialNumber = vbox_sn;
											ctx.ipcSerialNumber = vbox_sn;
											ctx.start_time = temp1.start_time;
											ctx.end_time = temp1.end_time;
											ctx.position = temp1.position;
											mApp.mAgent.vbox_del(ctx);
										}
										if (checkedId == radioLocalFile.getId()) {
											if(temp2 == null){
												dismissProgressDialog();
												return;
											}
											String dirAddress = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
											// One local recording is three files: the video at
											// videoAddress + picAddress + ".mp4", the thumbnail at
											// picAddress + ".png", and an info file with no
											// extension in the info directory. Missing files are
											// skipped.
											String address = dirAddress + File.separator + temp2.videoAddress + temp2.picAddress + ".mp4";
											File file = new File(address);
											if(file.exists()){
												file.delete();
											}
											address = dirAddress + File.separator + temp2.picAddress + ".png";
											File pic = new File(address);
											if(pic.exists()){
												pic.delete();
											}
											dirAddress = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
											address =  dirAddress + File.separator + temp2.videoAddress + temp2.picAddress;
											File info = new File(address);
											if(info.exists()){
												info.delete();
											}
											dismissProgressDialog();
											showToast(true,MResource.getStringValueByName(mApp,"mcs_delete")+MResource.getStringValueByName(mApp,"mcs_state_success"));
											// The same index is removed from both lists, which
											// assumes they are in the same order. nonHeaderIdList
											// is touched only when non-empty.
											mBoxVideoStickyGridAdapter.hasHeaderIdList.remove(currentPositionTemp);
											if(mBoxVideoStickyGridAdapter.nonHeaderIdList!=null&&mBoxVideoStickyGridAdapter.nonHeaderIdList.size()!=0){
												mBoxVideoStickyGridAdapter.nonHeaderIdList.remove(currentPositionTemp);
											}
											mBoxVideoStickyGridAdapter.refreshByData(mBoxVideoStickyGridAdapter.nonHeaderIdList);
										}
										// Remote deletes close the dialog as soon as the request
										// is sent. The result arrives later through
										// mAgentBoxSetHandler.
										dismissProgressDialog();
										return;
								}
								@Override
								public void negative(int id) {
									return;
									
								}
							});
					return true;
				}

				
			});
			
			mGridView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					MLog.i("mGridView.OnTouchListener.onTouch()");
					if (mIsShowing) {
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						mIsShowing = false;
					}
					// Returning false leaves the touch to the grid, so scrolling and item clicks
					// still work after the popup is closed.
					return false;
				}
			});
			mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
				int lastVisibleItemPosition;
				int headerId;
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					MLog.i("firstVisibleItem",  firstVisibleItem + "");
						// No children means nothing to highlight or label yet.
						if (visibleItemCount == 0) {
							return;
						}
						// The lower bound is strict, so an item sitting exactly at the first
						// visible position is not highlighted here. The auto-click runs only once
						// per isFirstIn, so scrolling back does not restart playback.
						if (firstVisibleItem < select_ui_position && select_ui_position < firstVisibleItem + visibleItemCount) {
							for (int i = 0; i < mGridView.getChildCount(); i++) {
								View itemView = mGridView.getChildAt(i);
								int index = i;
								// 判断是否是当前选中项目，并赋值背景颜色
								if (index == select_ui_position - firstVisibleItem) {
									if (isFirstIn) {
										mGridView.performItemClick(view.getChildAt(select_ui_position), select_ui_position, mGridView.getItemIdAtPosition(select_ui_position));
										isFirstIn = false;
									}
									itemView.setBackgroundResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "guidance"));
								} else {
									itemView.setBackgroundResource(0);
								}
							}
						}
						// The header label first takes the top item's date. It is then overwritten
						// by any item whose position equals the first visible one.
						if (firstVisibleItem == 0) {
							if (mBoxVideoStickyGridAdapter.hasHeaderIdList != null && mBoxVideoStickyGridAdapter.hasHeaderIdList.size() > 0) {
								video_date.setText(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(0).getTime());
							}
							
						}
					for (GridItem temp : mBoxVideoStickyGridAdapter.hasHeaderIdList) {
						if (temp.getPostion() == firstVisibleItem) {
							video_date.setText(temp.getTime());
						}
					}
				}
			});
			mDate = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_date"));
			// The date button is wired only in the vimtag style.
			if (mStyleVimtag) {
				mDate.setVisibility(View.VISIBLE);
				mDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDateData();
					}
				});
			}
			mCalendar = (ImageButton) findViewById(MResource.getViewIdByName(this, "button_calendar"));
			mCalendar.setVisibility(View.VISIBLE);
			mCalendar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCanlendarData();
				}
			});
			calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			mPlaySpeedTimer = new Timer();
			// Checking the SD card button here fires the source listener, which loads SD card
			// history first. It has to stay after mCalendar, mPlayVideo and the adapter are bound,
			// because that listener uses all of them.
			radioSdCard.setChecked(true);
		}
	}

}
