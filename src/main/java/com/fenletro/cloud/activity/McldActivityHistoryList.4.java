package com.fenletro.cloud.activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_conf_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_get;
import com.fenletro.cloud.custom.view.CustomSeekBar;
import com.fenletro.cloud.custom.view.ProgressItem;
import com.fenletro.cloud.custom.view.popup.CalendarPopupWindow;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.IndexComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersGridView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.media.MediaEngine;
import com.fenletro.util.MResource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * 云盘历史录像
 */
public class McldActivityHistoryList extends McldActivity implements 
			RadioGroup.OnCheckedChangeListener,  
			PullToRefreshLayout.OnRefreshListener,
			SeekBar.OnSeekBarChangeListener,
			View.OnClickListener{

	private PullToRefreshLayout mPullToRefreshLayout;
	private StickyGridHeadersGridView mGridView;
	private CheckBox mPlayVideo;//下载模式开关
	private View mStartPlay;//开始播放
	private RadioGroup radioGroupVideoType;//播放类型（云盘录像、SD录像）
	private RadioButton radioCloudStorage;
	
	private List<mcld_cls_segs> temp_primal_data_today = new ArrayList<mcld_cls_segs>();//首次打开当天录像时记录初始状态
	private List<mcld_cls_segs> spliced_data_onehour = new ArrayList<mcld_cls_segs>();//一小时拼接数据段，用于画进度条高度
	private List<mcld_cls_segs> spliced_data_halfhour = new ArrayList<mcld_cls_segs>();//半小时拼接数据段，用于画进度条高度
	private List<mcld_cls_segs> spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();//五分钟拼接数据段，用于画进度条高度
	
	private List<mcld_cls_segs> event_data_shortest = new ArrayList<mcld_cls_segs>();//记录最短视频段(画进度条)
	private List<mcld_cls_segs> event_spliced_data_onehour = new ArrayList<mcld_cls_segs>();//一小时拼接数据段，用于显示事件位置
	private List<mcld_cls_segs> event_spliced_data_halfhour = new ArrayList<mcld_cls_segs>();//半小时拼接数据段，用于显示事件位置
	private List<mcld_cls_segs> event_spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();//五分钟拼接数据段，用于显示事件位置
	
	private List<mcld_cls_segs> data_temp = new ArrayList<mcld_cls_segs>();//保存更换拼接模式择VBOX磁盘时请求断的数据或下拉刷新获得的数据
	private List<mcld_cls_segs> event_data_pic = new ArrayList<mcld_cls_segs>();//记录事件录像
	
	private List<mcld_cls_segs> spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();//保存更换拼接模式择VBOX磁盘时请求断的数据或下拉刷新获得的数据
	private List<mcld_cls_segs> spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();//保存更换拼接模式择VBOX磁盘时请求断的数据或下拉刷新获得的数据
	private List<mcld_cls_segs> spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();//保存更换拼接模式择VBOX磁盘时请求断的数据或下拉刷新获得的数据
	private List<mcld_cls_segs> event_data_shortest_total = new ArrayList<mcld_cls_segs>();//记录最短事件录像
	
	private List<mcld_cls_segs> event_spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();
	private List<mcld_cls_segs> event_data_pic_total = new ArrayList<mcld_cls_segs>();//保存更换拼接模式、切换VBOX磁盘、下拉刷新 获得的所有录像全集

	private MediaEngine mMediaEngine = null;
	
	long mStartTime = 0;
	long mCurrentStartTime;

	private long mPlayBackVideoStartTime = 0;
	private long mVideoLength = 0;
	private long i = 0;
	private long mPlayBackVideoEndTime = 0;
	
	private String mSerialNumberBox;
	private String mSerialNumberIpc;
	private String mSerialNumberCloud;
	
	private RelativeLayout mTempTopLayout;
	private int windowWidth;
	private ImageButton zoom;
	private boolean mIsLand = false;
	private boolean mClick = false;
	private boolean mClickPort = false;
	private CalendarPopupWindow mPopupWindow;
	private CustomSeekBar mPlayBackProgressBar;
	private ProgressItem mProgressItem;
	private ArrayList<ProgressItem> progressItemList;
	private RelativeLayout button_download;
	private RelativeLayout layout_play;
	private TextView video_date;
	
	private String ipc_sn;
	
	private long QUIT_FULLSCREEN_TIME = 0;

	private List<GridItem> nonHeaderIdList = new ArrayList<GridItem>();
	private List<GridItem> hasHeaderIdList;
	private GridItem mGridItem;
	private int startTimeIndex = 0;
	private List<Integer> IndexIngList = new ArrayList<Integer>();
	private long[] mDatesExist;
	private int dateTag = 0;
	private int pullInedx = -1;
	private int pullUpindex = -1;
	private int memoInedx = -1;

	private View empty_history_layout;
	private View un_sd_cart_layout;

	private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter;
	private boolean isLocalDevOperation = false;
	
	/*
 	 * 调节屏幕时，屏幕宽度恢复竖屏最初宽度
 	 */
 	@Override
 	public void onConfigurationChanged(Configuration newConfig) {
 		super.onConfigurationChanged(newConfig);
 		
		// Layout is adjusted only once a media engine exists.
		if(mMediaEngine != null){
			int orientation = newConfig.orientation;
			if(orientation==Configuration.ORIENTATION_PORTRAIT) {
				//清除全屏
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
		  		attrs.flags &=(~WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		  		getWindow().setAttributes(attrs);
		  		zoom.setImageResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_normalscreen_selector"));
		  		mTempTopLayout.getBackground().setAlpha(255);
				mTempTopLayout.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.VISIBLE);
				int width = windowWidth;
				int height = width*9/16;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
				layoutParams.setMargins(0, 0, 0, 0);
				layout_play.setLayoutParams(layoutParams);
			}else if (orientation==Configuration.ORIENTATION_LANDSCAPE) {
				////设置全屏/////
				WindowManager.LayoutParams attrs = getWindow().getAttributes();
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attrs);

				mGridView.setVisibility(View.GONE);
				mBoxVideoStickyGridAdapter.notifyDataSetChanged();
				// Entering fullscreen starts the back-key debounce window.
				QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
				zoom.setImageResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_fullscreen_selector"));
				// The top bar stays semi-transparent over the video in landscape and is restored
				// to opaque in portrait.
				mTempTopLayout.getBackground().setAlpha(80);
				layout_play.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		} 	
 	}
 	
	//进度条数据初始化
	private void initDataToSeekbar(List<mcld_cls_segs> snapshot_segs){
		progressItemList = new ArrayList<ProgressItem>();
		if(snapshot_segs.size() > 0){
			mProgressItem = new ProgressItem();
			// Shares are in millionths of mVideoLength, so mVideoLength must be nonzero whenever
			// segments exist. The division is on longs, so each share is truncated before rint.
			// Example: a 900,000 ms segment in a 3,600,000 ms range gives 250000.
			mProgressItem.progressItemPercentage = new Double(Math.rint((snapshot_segs.get(0).start_time - mPlayBackVideoStartTime)*1000000L/mVideoLength)).intValue();
			mProgressItem.color = MResource.getColorIdByNamecolor(McldActivityHistoryList.this, "background");
			progressItemList.add(mProgressItem);
	
			mProgressItem = new ProgressItem();
			mProgressItem.progressItemPercentage = new Double(Math.rint((snapshot_segs.get(0).end_time - snapshot_segs.get(0).start_time)*1000000L/mVideoLength)).intValue();
			mProgressItem.color = MResource.getColorIdByNamecolor(McldActivityHistoryList.this, "snapshot");
			progressItemList.add(mProgressItem);
	
			// Segments must be sorted by start time and must not overlap; otherwise a gap share
			// turns negative. Items alternate gap, segment, gap, segment.
			for (int i = 1; i < snapshot_segs.size(); i++) {
				mProgressItem = new ProgressItem();
				mProgressItem.progressItemPercentage = new Double(Math.rint((snapshot_segs.get(i).start_time - snapshot_segs.get(i-1).end_time)*1000000L/mVideoLength)).intValue();
				mProgressItem.color = MResource.getColorIdByNamecolor(McldActivityHistoryList.this, "background");
				progressItemList.add(mProgressItem);
	
				mProgressItem = new ProgressItem();
				mProgressItem.progressItemPercentage = new Double(Math.rint((snapshot_segs.get(i).end_time - snapshot_segs.get(i).start_time)*1000000L/mVideoLength)).intValue();
				mProgressItem.color = MResource.getColorIdByNamecolor(McldActivityHistoryList.this, "snapshot");
				progressItemList.add(mProgressItem);
			}
			mProgressItem = new ProgressItem();
			mProgressItem.progressItemPercentage = new Double(Math.rint((mPlayBackVideoEndTime - snapshot_segs.get(snapshot_segs.size()-1).end_time)*1000000L/mVideoLength)).intValue();
			mProgressItem.color = MResource.getColorIdByNamecolor(McldActivityHistoryList.this, "background");
			// A trailing gap is added only when the last segment ends before the range end. An
			// empty list clears the bar.
			if((mPlayBackVideoEndTime - snapshot_segs.get(snapshot_segs.size()-1).end_time) != 0){
				progressItemList.add(mProgressItem);
			}
		
		}
		mPlayBackProgressBar.initData(progressItemList);
		mPlayBackProgressBar.invalidate();   		//刷新
	}
	
	/*
     * 物理按键事件
     */
	@Override
	@SuppressWarnings("deprecation")
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Dismissing the popup does not consume the key; the same press still goes on to close
			// or un-fullscreen the page.
			if(mPopupWindow != null){
				if(mPopupWindow.mShowing){
					mPopupWindow.dismiss();
				}
			}
			
			//消抖
			long diff = System.currentTimeMillis() - QUIT_FULLSCREEN_TIME;
			if(diff<2000){
				return false;
			}
			
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				if(AppLogCollect.getInstance().playInfo != null && AppLogCollect.needSavePlay){
					AppLogCollect.getInstance().playInfo.playResultDesc = "manual_close";
					// The play log is uploaded only when the server log flag contains
					// "log_app_play" or "all".
					if(SharedPrefsUtils.getParam(McldActivityHistoryList.this, "getserver_f_log").toString().contains("log_app_play")
							||SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")){
						mcld_ctx_log_set ctx= new mcld_ctx_log_set();
						ctx.group = "log.android."+SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
						ctx.handler = uploadLogHandler;
						ctx.datas = mApp.getLogString("play_log");
						mApp.mAgent.log_set(ctx);
					}
				}
				finish();
				return true;
			}else{
				// Restarts the debounce window so that a quick second back press does not also
				// finish the activity.
				QUIT_FULLSCREEN_TIME = System.currentTimeMillis();
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				zoom.setImageResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_normalscreen_selector"));
				mTempTopLayout.setVisibility(View.VISIBLE);
		  		mTempTopLayout.getBackground().setAlpha(255);
				layout_play.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.VISIBLE);
				int width = windowWidth;
				// The player keeps 16:9 at the portrait width. Example: 1080 wide gives a height
				// of 607 (integer division).
				int height = width*9/16;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
				layoutParams.setMargins(0, 0, 0, 0);
				layout_play.setLayoutParams(layoutParams);
				mIsLand = false;
				mClickPort = true;
				mClick = true;
				mBoxVideoStickyGridAdapter.notifyDataSetChanged();
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * 设备详细汇报
	 */
	private void dev_info_get(){
		
		displayProgressDialog();
		
		mcld_ctx_dev_info_get ctx_dev_info_get = new mcld_ctx_dev_info_get();
		ctx_dev_info_get.sn = mSerialNumberBox;
		ctx_dev_info_get.handler = mAgentDevinfoHandler;
		// Local operation sends the request through the agent for this serial number; otherwise it
		// goes through the shared agent.
		if(isLocalDevOperation){
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
			mAgent.dev_info_get(ctx_dev_info_get);
		}else{
			mApp.mAgent.dev_info_get(ctx_dev_info_get);
		}
		
	}
	
	/**
	 * 获取设备连接信息
	 */
	private final void getDeviceConnectInfo(){
		
		mcld_ctx_box_conf_get ctx_box_conf_get = new mcld_ctx_box_conf_get();
		ctx_box_conf_get.sn = ipc_sn;
		ctx_box_conf_get.handler = mFirstInDeviceConnectInfo;
		if(isLocalDevOperation){
			mcld_agent mAgent = mApp.getLocalAgent(ipc_sn);
			mAgent.box_conf_get(ctx_box_conf_get);
		}else{
			mApp.mAgent.box_conf_get(ctx_box_conf_get );
		}
		setCurrentRequest(ctx_box_conf_get);
	}
	
	/**
	 * 生成Header Id
	 */
	private List<GridItem> generateHeaderId(List<GridItem> nonHeaderIdList){
		
		Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
		Map<Integer, Integer> mHeaderIdCoutsMap = new HashMap<Integer, Integer>();
		int mHeaderId = 1;
		int mHeaderIdCouts = 0;
		ListIterator<GridItem> it = nonHeaderIdList.listIterator();
		while (it.hasNext()) {
			GridItem mGridItem = it.next();
			String ymd = mGridItem.getTime();
			// Header ids start at 1 and are given in the order each date string first appears.
			if(!mHeaderIdMap.containsKey(ymd)){
				mGridItem.setHeaderId(mHeaderId);
				mHeaderIdMap.put(ymd, mHeaderId);
				mHeaderIdCouts++;
				mHeaderIdCoutsMap.put(mHeaderId, mHeaderIdCouts);
				mHeaderIdCouts = 0;
				mHeaderId++;
			}else{
				mGridItem.setHeaderId(mHeaderIdMap.get(ymd));//相同日期的header id一致
				mHeaderIdCouts++;
			}
		}
		
		/*
		 * 添加占位符
		 */
		hasHeaderIdList = nonHeaderIdList;
		
		int ymdHeadId = 1;//记录ymd首次出现的问题
		
		int itemsJoinNumber = 0;//ymd条目之间拼接占位符
		int headIdInIcon = 0;//同一个ymd下item的起始索引
		
		int spliceAll = 0;
		
		// Padding is only worked out when the header id changes, so items of one date must be
		// contiguous in the list. The list passed in is numbered in place and returned as the same
		// object.
		for(int i=0; i<hasHeaderIdList.size(); i++){
			if(hasHeaderIdList.get(i).getHeaderId() != ymdHeadId){
				
				if((i-headIdInIcon) != 0){
					
					if((i-headIdInIcon) < 3){
						itemsJoinNumber = 3 - (i-headIdInIcon);
					}else if((i-headIdInIcon) % 3 != 0){
						itemsJoinNumber = 3 - (i-headIdInIcon)%3;
					}
				}
				
				headIdInIcon = i;
				ymdHeadId = hasHeaderIdList.get(i).getHeaderId();
				
			}
			spliceAll += itemsJoinNumber;
			itemsJoinNumber = 0;
			
			// Each date group is padded to a multiple of 3 cells, and headerId*3 reserves one
			// 3-cell header row per group. Example: 4 items on day 1 take positions 3..6, then 2
			// padding cells (7, 8) and the day-2 header (9..11), so day 2's first item (i=4,
			// spliceAll=2) lands at 2*3+4+2 = 12.
			int postion = hasHeaderIdList.get(i).getHeaderId()*3 + i + spliceAll;
			hasHeaderIdList.get(i).setPostion(postion);
			
		}
		
		return hasHeaderIdList;
	}
	
	public void emptyHistoryLayout(int count){
		
		// While the no-SD-card layout is showing, the empty layout is not toggled.
		if(un_sd_cart_layout.getVisibility() == View.VISIBLE){
			return ;
		}
		
		// A count of zero or less disables playback and download controls. The other branch
		// restores only visibility and leaves clickability as it is.
		if(count<=0){
			mStartPlay.setClickable(false);
			button_download.setClickable(false);
			mPlayVideo.setClickable(false);
			mGridView.setVisibility(View.GONE);
			empty_history_layout.setVisibility(View.VISIBLE);
			video_date.setText("");
		}else{
			mGridView.setVisibility(View.VISIBLE);
			empty_history_layout.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 删除主数据temp_primal_data_today数据
	 */
	private void deleteSegFromPrimalData(mcld_cls_segs seg){
		if(seg != null && this.temp_primal_data_today != null){
			
			// Iterates backwards so removal does not skip the following element. Only segments
			// lying wholly inside seg are removed, and a null seg does nothing.
			for(int i=this.temp_primal_data_today.size()-1; i>=0; i--){
				mcld_cls_segs segs = this.temp_primal_data_today.get(i);
				if(segs.start_time >= seg.start_time && segs.end_time <= seg.end_time){
					this.temp_primal_data_today.remove(i);
				}
			}
			for(int i=this.event_data_pic.size()-1; i>=0; i--){
				mcld_cls_segs segs = this.event_data_pic.get(i);
				if(segs.start_time >= seg.start_time && segs.end_time <= seg.end_time){
					this.event_data_pic.remove(i);
				}
			}
			for(int i=this.event_data_pic_total.size()-1; i>=0; i--){
				mcld_cls_segs segs = this.event_data_pic_total.get(i);
				if(segs.start_time >= seg.start_time && segs.end_time <= seg.end_time){
					this.event_data_pic_total.remove(i);
				}
			}
			
		}
		
	}
	
	/**
	 * 主数据temp_primal_data_today数据拼接
	 */
	private void reSplicePrimalData(){
		
		// Every derived list is emptied first so that the splice passes below start from nothing.
		event_data_shortest.clear();
		event_spliced_data_onehour.clear();
		event_spliced_data_halfhour.clear();
		event_spliced_data_fiveminiute.clear();
		spliced_data_onehour.clear();
		spliced_data_halfhour.clear();
		spliced_data_fiveminiute.clear();
		data_temp.clear();
		spliced_data_onehour_total.clear();
 		spliced_data_halfhour_total.clear();
 		spliced_data_fiveminiute_total.clear();
 		event_data_shortest_total.clear();
 		event_spliced_data_onehour_total.clear();
 		event_spliced_data_halfhour_total.clear();
 		event_spliced_data_fiveminiute_total.clear();
		
		if(this.temp_primal_data_today!=null){

			// Event lists are rebuilt only when event_data_pic is empty; otherwise the current
			// event list is kept while every spliced list is rebuilt.
			if(this.event_data_pic.size() == 0){
				for(mcld_cls_segs seg : this.temp_primal_data_today){
					
					if(seg.flag!=0){//事件录像数据
						mcld_cls_segs dest = new mcld_cls_segs();
						segsCopy(seg, dest);
						// The same copy goes into both event_data_pic and event_data_pic_total, so
						// a change to it shows in both lists.
						event_data_pic.add(dest);
						event_data_pic_total.add(dest);
						
						// Zero-length segments are left out of the shortest lists, which feed the
						// progress bar.
						if(seg.end_time != seg.start_time){//防止录像条无意义
							
							mcld_cls_segs dest_S = new mcld_cls_segs();
							segsCopy(seg, dest_S);
							event_data_shortest.add(dest_S);
							event_data_shortest_total.add(dest_S);
						}
						
					}
				}
			}
			
			mSpliceVideo(1);
			mSpliceVideo(2);
			mSpliceVideo(3);

			findEventSegs();
		}
	}
	
	/**
	 * 获取日期信息
	 */
	@SuppressWarnings("deprecation")
	private void getDatesInfos(){
		long curTime = System.currentTimeMillis()/86400000;
		// curTime is whole days since the epoch. 2592000000 ms is 30 days, and the timezone in
		// hours is taken off to reach local midnight. Example: timezone 8 subtracts 28,800,000 ms.
		long startTime = (long) (curTime*86400000-2592000000L-(mApp.timezone*60.0*60.0*1000L));//当前日期零点前推30天
		
		if(radioGroupVideoType.getCheckedRadioButtonId() == radioCloudStorage.getId()){//打开云磁盘
			mcld_ctx_vbox_get ctx_vbox_get = new mcld_ctx_vbox_get();
			ctx_vbox_get.sn = mSerialNumberCloud;
			ctx_vbox_get.dev_sn = mSerialNumberCloud;
			ctx_vbox_get.flag = 4;
			ctx_vbox_get.handler = mAgentDatesInfosHandler;
			ctx_vbox_get.start_time = startTime;
			// The cloud date query sends end_time 0 with flag 4, while the SD date query sets no
			// time range.
			ctx_vbox_get.end_time = 0;
			if(isLocalDevOperation){
				mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberCloud);
				mAgent.cloud_vbox_query_req(ctx_vbox_get );
			}else{
				mApp.mAgent.cloud_vbox_query_req(ctx_vbox_get );
			}
			setCurrentRequest(ctx_vbox_get);
			setRequestId(ctx_vbox_get.getId());
		}else{//打开SD磁盘
			
			mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
			ctx_box_get.sn = mSerialNumberBox;
			ctx_box_get.dev_sn = mSerialNumberIpc;
			ctx_box_get.flag = 2;
			ctx_box_get.handler =mAgentDatesInfosHandler;
			if(isLocalDevOperation){
				mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
				mAgent.box_get(ctx_box_get);
			}else{
				mApp.mAgent.box_get(ctx_box_get);
			}
			setCurrentRequest(ctx_box_get);
			setRequestId(ctx_box_get.getId());
		}
	}
	
	/**
	 * 获取当前日期录像
	 */
	private final void getSegs(){


		if(mDatesExist!=null && mDatesExist.length>0){
			for(int i=0; i<mDatesExist.length; i++){
					
			    if(mStartTime == mDatesExist[i]){
			    	startTimeIndex = i;
			    	// IndexIngList is not cleared here, so it keeps growing with every call that
			    	// finds an exact match.
			    	IndexIngList.add(startTimeIndex);

			    	memoInedx = startTimeIndex;
			    	break;
			    }
			}
			
		    // mDatesExist is read as newest first: later than element 0 gives dateTag 1, earlier
		    // than the last gives dateTag 2, and otherwise the bracketing pair is used.
		    if(IndexIngList.size()<1){
			    if(mStartTime > mDatesExist[0]){
			    	dateTag = 1;
			    }else if(mStartTime < mDatesExist[mDatesExist.length-1])	{
			    	dateTag = 2;
			    }else{
			    	for(int i=0; i<mDatesExist.length; i++){
			    		// No exact match and no hit at either end means mStartTime is strictly
			    		// above the last date. So at the last index the first test fails, and
			    		// dates[i+1] is never read past the end.
			    		if((mStartTime < mDatesExist[i]) && (mStartTime > mDatesExist[i+1])){
			    			pullInedx = i;//参照下标处日期，不包括（含）自身
			    			pullUpindex = i+1;//参照下标处日期，包括自身
			    		}
			    	}
			    }
		    }
		    
		    if(IndexIngList.size() == 1 && IndexIngList.get(0) != 0){
		    	mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex, mDatesExist.length);
		    }

		    Collections.sort(IndexIngList, new IndexComparator());
		}
		
		if(radioGroupVideoType.getCheckedRadioButtonId() == radioCloudStorage.getId()){
			mcld_ctx_vbox_get ctx_vbox_get = new mcld_ctx_vbox_get();
			ctx_vbox_get.sn = mSerialNumberCloud;
			ctx_vbox_get.dev_sn = mSerialNumberCloud;
			ctx_vbox_get.flag = 2;
			ctx_vbox_get.start_time = mStartTime ;
			// The query covers one day, 86,400,000 ms from mStartTime.
			ctx_vbox_get.end_time = mStartTime + 24*60*60*1000 ;//今日0点到次日0点
			ctx_vbox_get.handler = mAgentSegsGetHandler;
			if(isLocalDevOperation){
				mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberCloud);
				mAgent.cloud_vbox_query_req(ctx_vbox_get );
			}else{
				mApp.mAgent.cloud_vbox_query_req(ctx_vbox_get );
			}
		}else{
			//Box模式获取某天录像文件
			mcld_ctx_box_get ctx_box_get = new mcld_ctx_box_get();
			ctx_box_get.sn = mSerialNumberBox;
			ctx_box_get.dev_sn = mSerialNumberIpc;
			ctx_box_get.flag = 8;
			ctx_box_get.start_time = mStartTime ;
			ctx_box_get.end_time = mStartTime + 24*60*60*1000 ;
			ctx_box_get.handler = mAgentSegsGetHandler;
			// mCurrentStartTime is updated only for box queries, not for cloud ones.
			mCurrentStartTime = mStartTime;
			if(isLocalDevOperation){
				mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
				mAgent.box_get(ctx_box_get);
			}else{
				mApp.mAgent.box_get(ctx_box_get);
			}
		}
	}

}
