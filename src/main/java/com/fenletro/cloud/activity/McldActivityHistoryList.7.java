package com.fenletro.cloud.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_playback;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_playback;
import com.fenletro.cloud.custom.view.CustomSeekBar;
import com.fenletro.cloud.custom.view.MyVideoView;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersGridView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.media.MediaEngine;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class McldActivityHistoryList extends McldActivity implements RadioGroup.OnCheckedChangeListener,
		PullToRefreshLayout.OnRefreshListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	/**
	 * This is static, so the picture state is shared by every instance of this activity.
	 */
	public static Boolean mRadioBtnPicState = false;

	private Context mContext;

	private LocalVideoUtils mLocalVideoUtils;
	private FileUtils fileUtils;
	private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter;
	private StickyGridHeadersGridView mGridView;

	private RadioGroup radioGroupVideoType;
	private RadioButton radioCloudBox,radioCloudStorage,radioSdCard;

	private List<Integer> IndexIngList = new ArrayList<Integer>();
	private int dateTag = 0;
	private int pullInedx = -1;
	private int pullUpindex = -1;
	private int memoInedx = -1;

	/**
	 * Every segment and event list is emptied along with the adapter header lists and the index
	 * list, so memoCopies has nothing to match afterwards.
	 */
	public void clearList(){
		clearAdapterList();
		IndexIngList.clear();
		spliced_data_onehour_total.clear();
		spliced_data_halfhour_total.clear();
		spliced_data_fiveminiute_total.clear();
		event_spliced_data_onehour_total.clear();
		event_spliced_data_halfhour_total.clear();
		event_spliced_data_fiveminiute_total.clear();
		event_data_shortest_total.clear();
		event_data_pic_total.clear();
	}

	public void clearAdapterList(){
		mBoxVideoStickyGridAdapter.nonHeaderIdList.clear();
		mBoxVideoStickyGridAdapter.hasHeaderIdList.clear();
	}

	/**
	 * Returns the date tag and both pull indexes to their initial values.
	 */
	public void restorenitial(){
		dateTag = 0;
		pullUpindex = -1;
		pullInedx = -1;
	}

	public void memoCopies(){
		// Only the first entry equal to memoInedx is removed. remove(i) takes a position here, not
		// a value.
		for (int i = 0; i <IndexIngList.size(); i++) {
			if(memoInedx == IndexIngList.get(i).intValue()){
				IndexIngList.remove(i);
				break;
			}
		}
	}

	public void clearIpc(){
		// Adapter header lists are dropped only in picture mode, and only while fewer indexes are
		// held than dates exist.
		if(mRadioBtnPicState && IndexIngList.size() < mDatesExist.length){
			clearAdapterList();
		}
	}
	
	private List<mcld_cls_segs> spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_data_shortest_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_data_pic_total = new ArrayList<mcld_cls_segs>();

	
	private String mSerialNumberBox;
	private String mSerialNumberIpc;
	private String mSerialNumberCloud;
	private boolean isLocalDevOperation = false;
	private McldLocalVideo localVideo = new McldLocalVideo();
	private MediaEngine mMediaEngine=null;
	private MediaEngine mDownloadMediaEngine=null;
	private CheckBox mCheckBoxSpeaker;
	private boolean mSpeakerOn = false;
	private boolean mIsdownload = false;
	private Dialog myDialog;
	private Timer mDownloadTimer;
	private long i = 0;
	private long mPlayBackVideoEndTime = 0;
	private int mChannelId = 0;
	private int mDownloadChannelId = 0;
	private String mDuration;
	private long[] mDatesExist;
	private CheckBox mPlayVideo;
	private String localDirectPath;
	private TextView mPlayBackStartTime;
	private TextView mPlayBackEndTime;
	private CustomSeekBar mPlayBackProgressBar;
	private TextView updatetxt;
	private Bitmap nowPic;
	private ImageView mThumbImage;
	View.OnTouchListener mOnTouchListenerMenu = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes every touch on the seek bar layout, so it does not reach the
			// views underneath.
			return true;
		}
	};
    private ImageView right_left_arrow;
	private TextView pb_progresstxt_start;
	private TextView pb_progresstxt_end;
	private ProgressBar myProgressBar;
	private TextView mPlaySpeedTextView;
	private RelativeLayout mLayoutSeekBar;
    private RelativeLayout mTempTopLayout,mDownloadTipLayout;
	private RelativeLayout layout_play;
	private int windowWidth;
	private ImageButton zoom;
	private MyVideoView videoView;
	private int select_position = 0;
	private boolean mIsLand = false;
	private boolean mClick = false;
	private boolean mClickLand = false;
	private boolean mClickPort = false;
	private RelativeLayout mWrapperseekbar;
    private long QUIT_FULLSCREEN_TIME = 0;
	public void initProgressBarandAction() {
		
		mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(this,"media_engine"));
		mPlayVideo = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_play"));
		mPlaySpeedTextView=(TextView)findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));
		mLayoutSeekBar = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "layout_progress"));
		mWrapperseekbar = (RelativeLayout)findViewById(MResource.getViewIdByName(this, "wrapper_seekbar"));
        // Alpha 80 of 255 leaves the seek bar background mostly transparent.
        mLayoutSeekBar.getBackground().setAlpha(80);
		mLayoutSeekBar.setOnTouchListener(mOnTouchListenerMenu);

		mPlayVideo.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mPlayBackStartTime = (TextView)findViewById(MResource.getViewIdByName(this, "text_starttime"));
		mPlayBackEndTime 	 = (TextView)findViewById(MResource.getViewIdByName(this, "text_endtime"));
		mPlayBackProgressBar = (CustomSeekBar)findViewById(MResource.getViewIdByName(this, "seekbar_playprogress"));
		mPlayBackProgressBar.setOnSeekBarChangeListener(this);
		progressBarLayout=(LinearLayout)findViewById(MResource.getViewIdByName(this, "progressbar"));
		right_left_arrow=(ImageView)findViewById(MResource.getViewIdByName(this, "right_left"));
		pb_progresstxt_start = (TextView) findViewById(MResource.getViewIdByName(this, "pb_progresstxt_start"));
		pb_progresstxt_end = (TextView) findViewById(MResource.getViewIdByName(this, "pb_progresstxt_end"));
		myProgressBar = (ProgressBar) findViewById(MResource.getViewIdByName(this, "pb_progressbar"));
		mCheckBoxSpeaker = (CheckBox)findViewById(MResource.getViewIdByName(this, "checkbox_speaker"));
		mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mSpeakerOn = (Boolean) mApp.GetParam("speaker");
		mCheckBoxSpeaker.setChecked(mSpeakerOn);
		mThumbImage = (ImageView)findViewById(MResource.getViewIdByName(this, "snapshot"));

		zoom = (ImageButton)findViewById(MResource.getViewIdByName(mApp, "zoom"));
		zoom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When select_position is -1 the button does nothing.
				if(select_position != -1){
					mClick = true;
					MLog.e("mIsLand", "mIsLand is "+mIsLand);
					if(!mIsLand){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				        // The moment full screen is entered is recorded here.
				        QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
						mGridView.setVisibility(View.GONE);
						mBoxVideoStickyGridAdapter.notifyDataSetChanged();
						zoom.setImageResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_fullscreen_selector"));
						// In landscape the player fills its parent.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
						layout_play.setLayoutParams(lp);
						mIsLand = true;
						mClickLand = true;

					}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						mGridView.setVisibility(View.VISIBLE);
						zoom.setImageResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_normalscreen_selector"));
						mTempTopLayout.setVisibility(View.VISIBLE);
						// Portrait restores a full-width 16:9 player. With windowWidth 1080 the
						// height is 9720 / 16 = 607, rounded down by integer division.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(windowWidth,windowWidth*9/16);
						lp.setMargins(0, 0, 0, 0);
						layout_play.setLayoutParams(lp);
						mIsLand = false;
						mClickPort = true;

					}
				}
			}
		});

        videoView = (MyVideoView)findViewById(MResource.getViewIdByName(this, "videoview"));
	}

	private void createMediaEngine(){
    	String jsonParams = "{key:'" + getString(MResource.getStringIdByName(McldActivityHistoryList.this,"mcs_mme_key")) +
    						"', canvas:{fps:"+mApp.GetParam("fps")+"}}";
    	// A return of 0 means the key was rejected. The callback is then never added.
    	if(mMediaEngine.create(jsonParams,iPosition) == 0){
    		showToast("invalid licence key");
    		return;
    	}
    	
    	mMediaEngine.addCallback(mMediaEngineCallback);
    	
    	mMediaEngine.channelDestroy(mChannelId);
	}
	
    private void showDialog() {
    	LayoutInflater factory = LayoutInflater.from(mContext);
    	View viewDialog = factory.inflate(MResource.getLayoutIdByName(mContext, "cloud_download_dialog"), null);	
    	updatetxt=(TextView) viewDialog.findViewById(MResource.getViewIdByName(mContext, "progress"));

    	ImageView button_close=(ImageView) viewDialog.findViewById(MResource.getViewIdByName(mContext, "close"));
    	button_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The timer is cancelled and cleared before dismissing, so no further progress
				// ticks arrive.
				if(mDownloadTimer != null){
					mDownloadTimer.cancel();
					mDownloadTimer = null;
				} 
				myDialog.dismiss();
			}
		});
    	myDialog = new Dialog(mContext,MResource.getStyleIdByName(mContext, "dialog"));

    	myDialog.setContentView(viewDialog);
    	// The dialog is not cancelable, so back does not close it. Only the close button does, and
    	// it stops the download timer first.
    	myDialog.setCancelable(false);
    	myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {		
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// consume the search key so it cannot close the dialog
				if(keyCode == KeyEvent.KEYCODE_SEARCH){
					return true ;
				}
				return false;
			}
		});
    	
    	
    	Window dialogWindow = myDialog.getWindow();

    	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
    	dialogWindow.setGravity(Gravity.CENTER);
    	// The dialog is 60% of the window width, so a width of 1080 gives 648.
    	lp.width = (int)(windowWidth * 0.6);
    	dialogWindow.setAttributes(lp);
    	myDialog.show();
    }

	private String iPosition;
	private void downloadVideo() {
		// Cloud storage uses the vbox playback request. Box and SD card recordings share the plain
		// playback request.
		if(radioGroupVideoType.getCheckedRadioButtonId() == radioCloudStorage.getId()){
			// Playback is stopped before downloading. The current play channel is destroyed only
			// when its id is positive.
			mPlayVideo.setChecked(false);
			mIsdownload = true;
			displayProgressDialog();
			if(mChannelId > 0)
				mMediaEngine.channelDestroy(mChannelId);
			mcld_ctx_vbox_playback ctx_playback = new mcld_ctx_vbox_playback();
			ctx_playback.sn = mSerialNumberCloud;
			ctx_playback.cluster_id = current_seg.cluster_id;
			ctx_playback.sid = current_seg.seg_id;
			ctx_playback.node_id = current_seg.node_id;
			// Playback is capped one second past the chosen end, measured from the segment start.
			// For example, end 10000 and start 4000 give 7000.
			ctx_playback.max_time = mPlayBackVideoEndTime - current_seg.start_time + 1000;
			localVideo.videoAddress=mSerialNumberCloud+"_"+current_seg.node_id + "_" + current_seg.cluster_id + "_" + current_seg.seg_id;
			localVideo.picAddress=mSerialNumberCloud+"_p0_"+current_seg.node_id + "_" + current_seg.cluster_id + "_" + current_seg.seg_id;
			localVideo.serialNumber=mSerialNumberCloud;
			localVideo.boxSerialNumber = mSerialNumberCloud;
			localVideo.isVBoxVideo=true;
			// The file name is the video address followed directly by the picture address, then
			// ".mp4", so each node, cluster and segment gets its own file.
			localDirectPath=fileUtils.getStorageDirectory(mApp.LOCAL_VBOX_VIDEO)+File.separator+localVideo.videoAddress+localVideo.picAddress+".mp4";
			ctx_playback.handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// The progress dialog is dismissed for every reply. A null reply does nothing
					// beyond that.
					dismissProgressDialog();

					mcld_ret_vbox_playback ret_playback = (mcld_ret_vbox_playback)msg.obj;
					if(ret_playback != null){
						if(ret_playback.result== null){
							String jsonParams = "{src:[{url:'"+ret_playback.url+"'}], dst:[{url:'file://"+localDirectPath+"',thread:'channel'}],speaker:{mute:'1'}, audio:{type:'none'},thread:'channel',canvas:'none'}";
							mDownloadChannelId = mDownloadMediaEngine.channelCreate(McldActivityHistoryList.this,jsonParams);
							// A channel id of zero or below means the download channel was not
							// created, so the download button is shown again for another try.
							if(mDownloadChannelId <= 0){
								showToast(MResource.getStringValueByName(McldActivityHistoryList.this, "download_failed"));
								button_download.setVisibility(View.VISIBLE);
							}
							else{
								isStartDownload = true;
								mDownloadMediaEngine.channelCtrl(mDownloadChannelId, "play", jsonParams);
								mLocalVideoUtils.saveVBoxVideoPicture(localVideo,nowPic);

								// This is a daemon timer, so it does not keep the process alive.
								// It first runs after 50 ms, then every 1500 ms until cancelled.
								mDownloadTimer = new Timer(true);
								mDownloadTimer.schedule(new downloadTimerTask(), 50, 1500);
							}
						}else{
							MLog.e("ret_alarm_trigger_get return " + ret_playback.result);
							myDialog.dismiss();
							showToast(MResource.getStringValueByName(McldActivityHistoryList.this, "download_failed"));
						}
					}
				}
			};
			// Local operation asks the agent bound to this serial; otherwise the shared agent
			// handles the request.
			if(isLocalDevOperation){
				mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberCloud);
				mAgent.vboxplayback(ctx_playback);
			}else{
				mApp.mAgent.vboxplayback(ctx_playback);
			}
		}else{		
			mIsdownload = true;
			displayProgressDialog();
			if(mChannelId > 0)
				mMediaEngine.channelDestroy(mChannelId);
			if(mChannelId > 0)
				mMediaEngine.channelDestroy(mChannelId);
			mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
			// For a cloud box recording, the request goes to the box serial, while the token and
			// file names use the camera serial.
			if(radioGroupVideoType.getCheckedRadioButtonId() == radioCloudBox.getId()){
				localVideo.isVBoxVideo=null;
				localVideo.isBoxVideo=true;
				ctx_playback.sn = mSerialNumberBox;
				ctx_playback.token = mSerialNumberIpc + "_"+ current_seg.cluster_id + "_" + current_seg.seg_id;
				String videoAddress=mSerialNumberIpc + "_"+ current_seg.cluster_id + "_" + current_seg.seg_id;
				String picAddress=mSerialNumberIpc + "_p0_"+ current_seg.cluster_id + "_" + current_seg.seg_id;
				localVideo.serialNumber=mSerialNumberIpc;
				localVideo.boxSerialNumber = mSerialNumberBox;
				localVideo.videoAddress=videoAddress;
				localVideo.picAddress=picAddress;
				// Duration is end minus start, so 4000 and 9000 give "5000". The date is the start
				// divided by 1000, so 90000 becomes "90".
				localVideo.duration = current_seg.end_time-current_seg.start_time+"";
				localVideo.date = current_seg.start_time/1000 + "";
			}else{
				localVideo.isVBoxVideo=null;
				localVideo.isBoxVideo=null;
				ctx_playback.sn = mSerialNumberIpc;
				ctx_playback.token = mSerialNumberIpc + "_"+ current_seg.cluster_id + "_" + current_seg.seg_id;
				String videoAddress=mSerialNumberIpc + "_"+ current_seg.cluster_id + "_" + current_seg.seg_id;
				String picAddress=mSerialNumberIpc + "_p0_"+ current_seg.cluster_id + "_" + current_seg.seg_id;
				localVideo.serialNumber=mSerialNumberIpc;
				localVideo.boxSerialNumber = mSerialNumberIpc;
				localVideo.videoAddress=videoAddress;
				localVideo.picAddress=picAddress;
				localVideo.duration = current_seg.end_time-current_seg.start_time+"";
				localVideo.date = current_seg.start_time/1000 + "";
			}
			ctx_playback.protocol = "rtdp";
			// SD card recordings and box recordings are stored in different directories.
			if(radioGroupVideoType.getCheckedRadioButtonId() == radioSdCard.getId()){
				localDirectPath=fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO)+File.separator+localVideo.videoAddress+localVideo.picAddress+".mp4";
			}else{
				localDirectPath=fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO)+File.separator+localVideo.videoAddress+localVideo.picAddress+".mp4";
			}
			mDuration = localVideo.duration;
			ctx_playback.handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);	dismissProgressDialog();
					mcld_ret_playback ret_playback = (mcld_ret_playback)msg.obj;
					if(ret_playback != null){
						if(ret_playback.result== null){
							String jsonParams = "{src:[{url:'"+ret_playback.url+"'}], dst:[{url:'file://"+localDirectPath+"',thread:'channel'}],speaker:{mute:'1'}, audio:{type:'none'},thread:'channel',canvas:'none'}";
							mDownloadChannelId = mDownloadMediaEngine.channelCreate(McldActivityHistoryList.this,jsonParams);
							if(mDownloadChannelId <= 0){
								showToast(MResource.getStringValueByName(McldActivityHistoryList.this, "download_failed"));
								button_download.setVisibility(View.VISIBLE);
							}
							else{

								isStartDownload = true;
								mDownloadMediaEngine.channelCtrl(mDownloadChannelId, "play", jsonParams);
								// The thumbnail is saved through a different call for box
								// recordings than for SD card ones.
								if(radioGroupVideoType.getCheckedRadioButtonId() == radioCloudBox.getId())
									mLocalVideoUtils.saveBoxVideoPicture(localVideo,nowPic);
								else
									mLocalVideoUtils.savePicture(localVideo,nowPic);


								mDownloadTimer = new Timer(true);
								mDownloadTimer.schedule(new downloadTimerTask(), 50, 1500);
							}
						}else{
							MLog.e("ret_alarm_trigger_get return " + ret_playback.result);
							showToast(MResource.getStringValueByName(McldActivityHistoryList.this, "download_failed"));
						}
					}
				}
			};
			if(isLocalDevOperation){
				mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
				mAgent.playback(ctx_playback);
			}else{
				mApp.mAgent.playback(ctx_playback);
			}
			// Tapping the download tip hides it.
			mDownloadTipLayout.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDownloadTipLayout.setVisibility(View.GONE);
						}
					}
			);
		}
	}

	private LinearLayout progressBarLayout;
	private RelativeLayout button_download;
	private mcld_cls_segs current_seg;
	private boolean isStartDownload = false;

}
