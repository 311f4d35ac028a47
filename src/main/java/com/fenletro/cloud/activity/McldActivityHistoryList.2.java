package com.fenletro.cloud.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.mcld.mcld_cls_date_infos;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_sd_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_get;
import com.fenletro.cloud.custom.view.CustomSeekBar;
import com.fenletro.cloud.custom.view.bm.PhotoView;
import com.fenletro.cloud.custom.view.popup.CalendarPopupWindow;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.DateComparator;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersGridView;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.media.MediaEngine;
import com.fenletro.util.MLog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

//history list
public class McldActivityHistoryList extends McldActivity implements RadioGroup.OnCheckedChangeListener,PullToRefreshLayout.OnRefreshListener,SeekBar.OnSeekBarChangeListener,View.OnClickListener {
	private Context mContext;
	
	private CalendarPopupWindow mPopupWindow;
	
	private StickyGridHeadersGridView mGridView;
	private PullToRefreshLayout mPullToRefreshLayout;
	private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter ;
	private List<GridItem> hasHeaderIdList;
	long mStartTime = 0;

	SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
	
	private mcld_ret_dev_info_get ret_dev_info_get;

	private Bitmap mThumbnail; //instantiateItem
	
	private String mDateCurrent = null;
	private String mDateCurrentTemp = null;

	private View mStartPlay;
	
	private boolean isLocalDevOperation = false;	
	private MediaEngine mMediaEngine = null;
	private long mPlayBackVideoStartTime = 0;
	private long mVideoLength = 0;
	private long i = 0;
	private long mPlayedDurationTotal = 0 ;

	private CustomSeekBar mPlayBackProgressBar = null;
	private TextView mPlayBackStartTime;
	
	private int select_position = 0;
	private RadioGroup radioGroupVideoType;
	private RadioButton radioCloudStorage,radioLocalFile;
	private int mProgress = 0, mProgresTemp = 0;
	
	private CheckBox mCheckBoxSpeaker;
	private TextView mPlaySpeedTextView;
	private long mCurrentTimeGotData;
	private long[] mDatesExist;
	private int currentpage = 0;
	private Bitmap nowPic;

	private String mSerialNumberIpc;
	
	private View empty_history_layout;

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
	private int startTimeIndex = 0;
	
	Handler mUpdateProgressHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				long mPlayedTime = mPlayBackVideoStartTime + mPlayedDurationTotal;
				mPlayBackStartTime.setText(Utils.paserTime(mPlayedTime));
				
				if (radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile.getId()) {
					// With no local items there is no duration to read, so the tick ends here
					// after updating the time label only.
					if (mBoxVideoStickyGridAdapter.hasHeaderIdList.size() == 0 ) {
						return;
					}
					mVideoLength = Long.parseLong(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(select_position).getLocalVideo().duration);
					// Progress runs on a 0 to 1,000,000 scale: 15,000 ms played of a 60,000 ms
					// video gives 250,000. In local file mode the length is re-read from the
					// selected item's duration string on every tick, so select_position must be a
					// valid index.
					mProgresTemp = (int)((float)mPlayedDurationTotal / mVideoLength * 1E06F);
				}
				else 
					mProgresTemp = (int)((float)mPlayedDurationTotal / mVideoLength * 1E06F);
				
				// The bar is touched only when the scaled value changes, which skips redundant
				// redraws on ticks that fall inside the same step.
				if(mProgress != mProgresTemp && mProgress < 1000001) {
					mProgress = mProgresTemp;
					mPlayBackProgressBar.setProgress(mProgress);
					MLog.e("mProgress:"+mProgress);
				}

				MLog.i("videoLength","videoLength:"+mVideoLength+" mPlayedDurationTotal:"+mPlayedDurationTotal);
				// Playback counts as finished within 500 ms of the length, because the played
				// total may never reach the length exactly. The bar is then shown full, playback
				// stops and the UI is reset to the start time.
				if(mVideoLength <= mPlayedDurationTotal+500){
					mPlayBackStartTime.setText(Utils.paserTime(mVideoLength));
						mPlayBackProgressBar.setProgress(1000000);
					mProgress = 0;
					stopPlayVideo();
					mStartPlay.setVisibility(View.VISIBLE);
					mMediaEngine.setVisibility(View.INVISIBLE);
					mPlaySpeedTextView.setVisibility(View.GONE);
					mCheckBoxSpeaker.setVisibility(View.GONE);
					mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
					mPlayBackProgressBar.setProgress(0);
					mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime));
				}
			
		}
	};
	private Handler mAgentSDcardGetHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			mcld_ret_sd_get ret_sd_get = (mcld_ret_sd_get) msg.obj;
			// An "empty" status (any letter case) shows the empty view. Any other status clears
			// it.
			if ("empty".equalsIgnoreCase(ret_sd_get.status)) {
				empty_history_layout.setVisibility(View.VISIBLE);
			}else {
				emptyHistoryLayout(0);
			}
		}
	};
	
	private int dateTag=0,pullInedx=-1,pullUpindex=-1,memoInedx=-1;
		
	Handler mAgentDatesInfosHandler = new AgentHandler() {
		
		@Override
		public void handleMsg(Message msg) {
			boolean boolArray = false;
			mcld_ret_vbox_get ret_vbox_get = null;
			mcld_ret_box_get ret_box_get = null;
			if(radioGroupVideoType.getCheckedRadioButtonId() == radioCloudStorage.getId()) {
				boolArray = true;
				ret_vbox_get = (mcld_ret_vbox_get) msg.obj;
			} else {
				ret_box_get = (mcld_ret_box_get) msg.obj;
			}
			// On error only the local box result shows a toast. A cloud error just closes the
			// dialog.
			if(boolArray?(ret_vbox_get.result != null):(ret_box_get.result != null)) {
				dismissProgressDialog();
				if(ret_box_get != null)
					showToast(ErrorCode.getErrorInfo(McldActivityHistoryList.this, ret_box_get.result));
			} else {
				mcld_cls_date_infos[] mTempDateInfos;
				if(boolArray)
					mTempDateInfos = ret_vbox_get.date_infos;
				else
					mTempDateInfos = ret_box_get.date_infos;
				// A null date list means no recordings. In cloud mode the empty view is shown
				// directly. In local mode the SD card status decides.
				if(mTempDateInfos != null) {
					mGridView.setVisibility(View.VISIBLE);
					int date_size = mTempDateInfos.length;
					emptyHistoryLayout(date_size);
					if (date_size != 0) {	
						List<Long> mDatesArray = new ArrayList<Long>();
						List<Long> mDatesArray2 = new ArrayList<Long>();
						long firstTime = 0;
						int i;
						for(i = 0; i < mTempDateInfos.length ; i ++) {
							long tempTime;
							if(boolArray) {
								// The cloud date is a hex string whose first two characters are
								// dropped before parsing as seconds: "0x3C" gives 60 s, then
								// 60,000 ms.
								String dateTemp  = mTempDateInfos[i].datehex.substring(2);
								tempTime = Long.parseLong(dateTemp, 16)*1000;
							}
							else 
								tempTime = mTempDateInfos[i].date*1000;
							
							Date dateT = new Date(tempTime);
							SimpleDateFormat formatter = new SimpleDateFormat ("yyyy");
							int year = Integer.parseInt(formatter.format(dateT));
							formatter = new SimpleDateFormat ("MM");
							int month = Integer.parseInt(formatter.format(dateT));
							formatter = new SimpleDateFormat ("dd");
							int day = Integer.parseInt(formatter.format(dateT));
							mDateCurrent = year+"/"+month+"/"+day+" ";
							
							// The timestamp is rebuilt from its year, month and day so that every
							// entry of one day maps to the same local midnight value.
							String currentTEmpTime = year+"/"+month+"/"+day+" 00:00:00";
							tempTime = Utils.dateToMs(currentTEmpTime);
							
							// skip consecutive entries of the same day
							if (firstTime != tempTime) {
								mDatesArray.add(tempTime);
								firstTime = tempTime;
							}
						}
						Collections.sort(mDatesArray, new DateComparator());
						
		                Date dateES = new Date(System.currentTimeMillis());
		                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy");
		                int year = Integer.parseInt(formatter.format(dateES));
		                formatter = new SimpleDateFormat ("MM");
		                int month = Integer.parseInt(formatter.format(dateES));
						formatter = new SimpleDateFormat ("dd");
		                int day = Integer.parseInt(formatter.format(dateES));
		                
						String currentTEmpTime = year+"/"+month+"/"+day+" 00:00:00";
						long currentTEmpL = Utils.dateToMs(currentTEmpTime);
						
						for(Iterator<Long> it = mDatesArray.iterator();it.hasNext();) {
							Long id = it.next();
							// Dates after today's midnight are kept only if no more than 7,776,000
							// ms later. Earlier dates always pass because the difference is
							// negative.
							if(!mDatesArray2.contains(id) && (id - currentTEmpL <= 7776000))
								mDatesArray2.add(id);
						}
						mDatesExist = new long[mDatesArray2.size()];
						int len = mDatesArray2.size();
						for (i = 0;i<len;i++) {
							mDatesExist[i] = mDatesArray2.get(i);
						}
						if(mDatesExist.length > 0){
							// The first date in the comparator's order becomes the start time that
							// getSegs loads.
							mStartTime = mDatesExist[0];
						}
						getSegs();
						mPullToRefreshLayout.setIndexAndDatesExist(startTimeIndex, mDatesExist.length);
					}
				} else {
					if(radioGroupVideoType.getCheckedRadioButtonId() == radioCloudStorage.getId()) {
						emptyHistoryLayout(0);
						return;
					}
					check_sdCart();
				}
			}
		}
	};
	
	Handler mAgentDevinfoHandler = new AgentHandler() {
		
		@Override
		public void handleMsg(Message msg) {
			ret_dev_info_get = (mcld_ret_dev_info_get) msg.obj;
			if(ret_dev_info_get.result != null) {
				MLog.e("ret_dev_info_get return " + ret_dev_info_get.result);
				dismissProgressDialog();
				showToast(ErrorCode.getErrorInfo(mContext, ret_dev_info_get.result));
			} else {
				// The device time zone is stored first, and dates are requested only after the
				// device info call succeeds.
				mApp.timezone 		= ret_dev_info_get.timeZone;
				mApp.timezone_min 	= ret_dev_info_get.timeZone_min;
				getDatesInfos();
			}
		}
	};
	
	CalendarPopupWindow.OnCalendarSettingsClickListener mOnCalendarSettingsClickListener = new CalendarPopupWindow.OnCalendarSettingsClickListener() {
		
			
		@Override
		public void onDateClick(long dateTime) {
				// A zero time or a second click on the already loaded date is ignored, so the list
				// is not cleared and reloaded for nothing.
				if(dateTime == 0 || mCurrentTimeGotData == dateTime)
					return;
				else
					mCurrentTimeGotData = dateTime;
				Date dateT = new Date(dateTime);
				
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy");
				int year = Integer.parseInt(formatter.format(dateT));
				formatter = new SimpleDateFormat ("MM");
				int month = Integer.parseInt(formatter.format(dateT));
				formatter = new SimpleDateFormat ("dd");
				int day = Integer.parseInt(formatter.format(dateT));
				mDateCurrentTemp = year+"/"+month+"/"+day+" ";
				
				String currentTEmpTime = year+"/"+month+"/"+day+" 00:00:00";
				mStartTime = Utils.dateToMs(currentTEmpTime);
				displayProgressDialog();
				clearList();
				getSegs();
				mPopupWindow.dismiss();
		}
		
	};
	
    // 触发时间选择器 
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override  
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Dialog id 1 is the time picker and id 0 the date picker. Each listener removes its
            // own dialog once it has handled the choice.
            removeDialog(1);
        }
    };
    // 触发日期选择器
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	int y = year;
        	// The picker's month is zero-based, so January arrives as 0.
        	int m = monthOfYear+1;
        	int d = dayOfMonth;

            String currentTEmpTime = y+"/"+m+"/"+d+" 00:00:00";
			mStartTime = Utils.dateToMs(currentTEmpTime);
			displayLoadingDialog();
			clearList();
			getSegs();
            removeDialog(0);
        }
    };
	
	private android.support.v4.view.PagerAdapter pagerAdapter = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getCount(){
			// Local file mode shows no pages. Cloud mode shows one page per item, or none while
			// the list is null.
			return ((radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile.getId()) ? 0 : mBoxVideoStickyGridAdapter.hasHeaderIdList == null?0:mBoxVideoStickyGridAdapter.hasHeaderIdList.size());
		}
		
		@Override
		public Object instantiateItem(final ViewGroup container, final int position){
			MLog.e("instantiateItem", "position is  " + position);
			final PhotoView view = new PhotoView(McldActivityHistoryList.this);
			view.enable();
			view.setOnClickListener(McldActivityHistoryList.this);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setTag(Integer.valueOf(position));
			Handler mAgentPicGetHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
					MLog.e("instantiateItem", "ret_pic_get.result is  " + ret_pic_get.result);
					
					if (ret_pic_get != null && ret_pic_get.result == null) {
						if(ret_pic_get.img != null)
						{
							mThumbnail = (Bitmap) ret_pic_get.img;
							view.setImageDrawable(new BitmapDrawable(mThumbnail));
							
							MLog.e("instantiateItem", "mThumbnail is  " + String.valueOf(mThumbnail));
							// The page is added to the container only when its picture arrives. If
							// the request fails or returns no image, the view is returned but
							// never attached.
							container.addView(view);
							
						}
					}

				
				}
		};
		
		Handler mAgentRelPicGetHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
				MLog.e("instantiateItem", "ret_pic_get.result is  " + ret_pic_get.result);
				
				if (ret_pic_get != null && ret_pic_get.result == null) {
					if(ret_pic_get.img != null)
					{
						nowPic = (Bitmap) ret_pic_get.img;
					}
				}

			}
		};
			pic_get(position,mAgentPicGetHandler);
			// The picture of the previous page is also fetched into nowPic. Page 0 has no previous
			// page, so it fetches its own picture again.
			if(position>=0+1)
			{
				pic_get(position-1,mAgentRelPicGetHandler);
			}
			else
			{
				pic_get(0,mAgentRelPicGetHandler);
			}
			return view;
		}
		
		@Override
		public void setPrimaryItem (View container, int position, Object object) {
		}
		
		@Override
		public int getItemPosition(Object object){
			View view = (View) object;
			MLog.e("view.getTag()", "view.getTag() is  " + view.getTag());
			// The current page and its two neighbours report POSITION_NONE, so the pager recreates
			// them on notifyDataSetChanged. All other pages are kept.
			if ((currentpage != (Integer) view.getTag())
					&&((Integer) view.getTag() != currentpage-1)
					&&((Integer) view.getTag() != currentpage+1)
					) {
				return POSITION_UNCHANGED;
			}else {
				return POSITION_NONE;
			}
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			container.removeView((View) object);
		}
		
	};

	private void check_sdCart() {
		mcld_ctx_sd_get ctx_sd_get = new mcld_ctx_sd_get();
		ctx_sd_get.sn = mSerialNumberIpc;
		ctx_sd_get.handler = mAgentSDcardGetHandler;
		// For a locally operated device the query goes through that device's own agent. Otherwise
		// it goes through the shared agent.
		if(isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberIpc);
			mAgent.sd_get(ctx_sd_get);
		} else {
			mApp.mAgent.sd_get(ctx_sd_get);
		}
		
	}

}
