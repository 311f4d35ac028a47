package com.fenletro.cloud.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TimePicker;

import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.McldCallGetPic;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_time_get;
import com.fenletro.cloud.custom.view.popup.CalendarPopupWindow;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.media.MediaEngine;
import com.fenletro.util.MResource;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

public class McldActivityHistoryList extends McldActivity
        implements RadioGroup.OnCheckedChangeListener, PullToRefreshLayout.OnRefreshListener,SeekBar.OnSeekBarChangeListener,View.OnClickListener {

    long mStartTime = 0;
    private ImageView mThumbImage;
    private PullToRefreshLayout mPullToRefreshLayout;
    private Calendar calendar;
    private CalendarPopupWindow mPopupWindow;
    private Timer mDownloadTimer;
    private RelativeLayout  mDownloadTipLayout;
    private mcld_ret_time_get ret_time_get;
    private long[] mDatesExist;

    private List<mcld_cls_segs> temp_primal_data_today = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> spliced_data_today = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> spliced_data_onehour = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> spliced_data_halfhour = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> event_data_shortest = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> event_spliced_data_onehour = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> event_spliced_data_halfhour = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> event_spliced_data_fiveminiute = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> data_temp = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> event_data_pic = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> spliced_data_onehour_total = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> spliced_data_halfhour_total = new ArrayList<mcld_cls_segs>();
    private List<mcld_cls_segs> spliced_data_fiveminiute_total = new ArrayList<mcld_cls_segs>();
    private mcld_cls_segs current_seg;

    private Timer mPlaySpeedTimer;
    private PlayTask mPlayTask;
    private CheckBox mPlayVideo;
    private View mStartPlay;

    private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter;
    private MediaEngine mMediaEngine = null;
    private MediaEngine mDownloadMediaEngine = null;

    private boolean mIsdownload = false;


    private boolean mStartBtnClicked=false;
    private long i=0;
    private boolean mIsVideoPlayPause=false;
    private int startTimeIndex=0;
    private boolean isRefresh=false;
    private List<Integer> IndexIngList = new ArrayList<Integer>();
    private int dateTag=0;
    private int pullInedx=-1;
    private int pullUpindex=-1;

    class MyDatePickerDialog extends DatePickerDialog {
        public MyDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack,
                int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }
        /**
         * Empty on purpose: the base DatePickerDialog onStop does not run when this dialog stops.
         */
        @Override
        protected void onStop() {

        }
    }

    // Merges adjacent segments (gap <= 7 s) into chunks of at most 1 h (flag 1), 30 min (flag 2) or 5 min (flag 3)
    private void mSpliceVideo(int flag) {
        List<mcld_cls_segs> temp_data_splice = new ArrayList<mcld_cls_segs>();
        long tempTime = 0;
        // Any other flag leaves tempTime at 0, and the result is stored in no list.
        if (flag == 1) {
            tempTime = 3600000L;
        } else if (flag == 2) {
            tempTime = 1800000L;
        } else if (flag == 3) {
            tempTime = 300000L;
        }
        mcld_cls_segs temp_pre_data = new mcld_cls_segs();
        // Each segment is compared only with the running chunk, so neighbours merge only if the
        // input is already in start-time order. On empty input nothing runs, and the per-length
        // lists keep their previous contents.
        if (temp_primal_data_today.size() > 0) {
            segsCopy(temp_primal_data_today.get(0), temp_pre_data);
            for (int i = 1; i < temp_primal_data_today.size(); i++) {
                long m_totalTime = temp_primal_data_today.get(i).end_time
                        - temp_pre_data.start_time;
                // A segment joins the running chunk when its start lies within 7 s of the chunk's
                // end on either side, so small overlaps merge too. The chunk must also still span
                // no more than tempTime from its first start. Example with flag 1: chunk
                // 0–3,000,000 ms, next segment 3,005,000–3,700,000 ms. The gap of 5,000 passes,
                // but the span of 3,700,000 exceeds 3,600,000, so a new chunk starts.
                if (Math.abs(temp_primal_data_today.get(i).start_time - temp_pre_data.end_time) <= 7000
                    && m_totalTime <= tempTime) {
                    temp_pre_data.end_time = temp_primal_data_today.get(i).end_time;
                    // Only a non-zero flag overrides the chunk's flag and end ids; a segment with
                    // flag 0 extends the end time alone.
                    if (temp_primal_data_today.get(i).flag != 0) {
                        temp_pre_data.flag = temp_primal_data_today.get(i).flag;
                        temp_pre_data.end_cluster_id = temp_primal_data_today.get(i).cluster_id;
                        temp_pre_data.end_seg_id = temp_primal_data_today.get(i).seg_id;
                    }
                } else {
                    // The chunk is copied before temp_pre_data is overwritten, because that one
                    // object is reused for every chunk.
                    mcld_cls_segs temp = new mcld_cls_segs();
                    segsCopy(temp_pre_data, temp);
                    temp_data_splice.add(temp);
                    segsCopy(temp_primal_data_today.get(i), temp_pre_data);
                }
            }
            // A trailing chunk whose end_time is 0 is dropped.
            if (temp_pre_data != null && temp_pre_data.end_time != 0) {
                mcld_cls_segs temp = new mcld_cls_segs();
                segsCopy(temp_pre_data, temp);
                temp_data_splice.add(temp);
            }
            // The per-length list is replaced, but its _total list is only appended to, so the
            // totals grow across calls. Both lists hold the same objects.
            if (flag == 1) {
                spliced_data_onehour.clear();
                for (mcld_cls_segs var : temp_data_splice) {
                    var.isVideo = true;
                    spliced_data_onehour.add(var);
                    spliced_data_onehour_total.add(var);
                }
            } else if (flag == 2) {
                spliced_data_halfhour.clear();
                for (mcld_cls_segs var : temp_data_splice) {
                    var.isVideo = true;
                    spliced_data_halfhour.add(var);
                    spliced_data_halfhour_total.add(var);
                }
            } else if (flag == 3) {
                spliced_data_fiveminiute.clear();
                for (mcld_cls_segs var : temp_data_splice) {
                    var.isVideo = true;
                    spliced_data_fiveminiute.add(var);
                    spliced_data_fiveminiute_total.add(var);
                }
            }
            temp_data_splice.clear();
        }
    }

    @Override
    public void onDestroy() {
        McldCallGetPic.clearThreadPool();
        // A play log is sent only when play info exists, needSavePlay is set, and the stored
        // server log setting contains "log_app_play" or "all".
        if (AppLogCollect.getInstance().playInfo != null&&AppLogCollect.needSavePlay) {
            AppLogCollect.getInstance().playInfo.playResultDesc = "manual_close";
            if(SharedPrefsUtils.getParam(McldActivityHistoryList.this, "getserver_f_log")
                    .toString().contains("log_app_play")||SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")){
                mcld_ctx_log_set ctx = new mcld_ctx_log_set();
                ctx.group = "log.android." + SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
                ctx.handler = uploadLogHandler1;
                ctx.datas = mApp.getLogString("play_log");
                mApp.mAgent.log_set(ctx);
            }
        }
        if(mPopupWindow != null){
            mPopupWindow.dismiss();
        }
       
        if (mPlayTask != null) {
            mPlayTask.cancel();
            mPlayTask = null;
        }
        if (mPlaySpeedTimer != null) {
            // cancel stops further runs; purge then removes the cancelled tasks from the timer's
            // queue.
            mPlaySpeedTimer.cancel();
            mPlaySpeedTimer.purge();
            mPlaySpeedTimer = null;
        }
        channelDestroy();
        mMediaEngine.destroy();
        // mDownloadTimer is cancelled only while mIsdownload is set.
        if (mIsdownload) {
            if (mDownloadTimer != null) {
                mDownloadTimer.cancel();
                mDownloadTimer = null;
            }
        }
        closeChannelID();
        mDownloadMediaEngine.destroy();
        temp_primal_data_today.clear();
        spliced_data_today.clear();
        data_temp.clear();
        event_data_shortest.clear();
        event_data_pic.clear();
        event_spliced_data_fiveminiute.clear();
        event_spliced_data_halfhour.clear();
        event_spliced_data_onehour.clear();
        spliced_data_fiveminiute.clear();
        spliced_data_halfhour.clear();
        spliced_data_onehour.clear();
        clearList();
        mPullToRefreshLayout.isHistory = false;
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {

        if(v.getId() == MResource.getViewIdByName(McldActivityHistoryList.this,"startplay")){
            // Playback starts only when the adapter has at least one header id; otherwise the
            // click does nothing.
            if(mBoxVideoStickyGridAdapter.hasHeaderIdList!=null&&mBoxVideoStickyGridAdapter.hasHeaderIdList.size()!=0){
                mStartBtnClicked=true;
                mPlayVideo.setChecked(true);
                mStartPlay.setVisibility(View.GONE);
                mThumbImage.setVisibility(View.GONE);
                // Paused playback resumes rather than restarting current_seg.
                if(mIsVideoPlayPause){
                    resumePlayVideo();
                }else {
                    playVideo(current_seg);
                }
            }

        }else if(v.getId() == MResource.getViewIdByName(McldActivityHistoryList.this,"see_my_file_btn")){
            startActivity(createIntent(McldActivityMyLocalDownloadGrid.class));
            mDownloadTipLayout.setVisibility(View.GONE);

        }else if(v.getId() == MResource.getViewIdByName(McldActivityHistoryList.this,"local_download_tip_layout")){
            mDownloadTipLayout.setVisibility(View.GONE);
        }
    }

    public Dialog ateDialog(int id){
        Dialog dialog = null;
        switch(id){
        case 0:
            int year=calendar.get(Calendar.YEAR);
            
            // Calendar.MONTH is zero-based. The increment here is undone by month-1 below, so the
            // picker opens on the calendar's own month.
            int month = calendar.get(Calendar.MONTH);
            if(month==12){
                month=1;
                year=year+1;
            }else {
                month=++month;
            }
         
            int day=calendar.get(Calendar.DAY_OF_MONTH);
         
            dialog = new MyDatePickerDialog(McldActivityHistoryList.this, mDateSetListener,
                            year,
                            month-1,
                            day);
            break;
        case 1:
            // ret_time_get must be set before dialog 1 is requested.
            dialog = new TimePickerDialog(McldActivityHistoryList.this,
                    mTimeSetListener, 
                    ret_time_get.hour, 
                    ret_time_get.min, 
                    true);
            break;
        default:
            break;
        }
        return dialog;   
    }
    
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new 
            TimePickerDialog.OnTimeSetListener(){

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            removeDialog(1);

        }
    };
    

  
    @Override 
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        isRefresh=true;
         // With no loaded indexes, the pull-down result depends on dateTag. A null mDatesExist
         // means there are no dates, so the refresh just closes after 2 s.
         if(IndexIngList.size()<1){
             if(mDatesExist==null){
                 new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                             pullToRefreshLayout.refreshFinish(0,McldActivityHistoryList.this);
                        }
                    }.sendEmptyMessageDelayed(0, 2000);
             }else{
                 // Under dateTag 1 nothing is loaded; the index is pinned to 0 and the refresh
                 // closes after 2 s.
                 if(dateTag==1){
                     pullToRefreshLayout.setIndexAndDatesExist(0,mDatesExist.length);
                     new Handler() {
                         @Override
                         public void handleMessage(Message msg) {
                             pullToRefreshLayout.refreshFinish(0,McldActivityHistoryList.this); 
                         }
                     }.sendEmptyMessageDelayed(0, 2000);
                 }else if(dateTag==2){
                     // dateTag 2 jumps to the last date in mDatesExist.
                     mStartTime = mDatesExist[mDatesExist.length-1];
                     pullToRefreshLayout.setIndexAndDatesExist(1,mDatesExist.length);
                     clearIpc();
                     getSegs();
                     restorenitial();
                 }
                 else{
                     // pullInedx is used only when it indexes mDatesExist. Otherwise mStartTime
                     // keeps its value and that date is reloaded.
                     if(pullInedx>=0&&pullInedx<mDatesExist.length){
                         mStartTime = mDatesExist[pullInedx];
                     }
                     clearIpc();
                     getSegs();
                     pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
                     restorenitial();
                 }
                 isRefresh=false;
             }
         }else{
            
             // Pull-down steps one date earlier than the first loaded index. mDatesExist is read
             // here without a null check, so it must be set whenever IndexIngList has entries.
             if(IndexIngList.get(0)==0){
                 startTimeIndex=0;
             }else if(isExistence(startTimeIndex)){
                 startTimeIndex=IndexIngList.get(0);
             }
             
             if(startTimeIndex-1>=0){
                 mStartTime = mDatesExist[startTimeIndex-1];
                 clearIpc();
                 getSegs();
                 isRefresh=false;
             }
             // Already at the first date: nothing is loaded, and the refresh closes after 3 s.
             if(startTimeIndex-1<0){
                 new Handler() {
                     @Override
                     public void handleMessage(Message msg) {
                          pullToRefreshLayout.refreshFinish(0,McldActivityHistoryList.this); 
                     }
                 }.sendEmptyMessageDelayed(0, 3000);
                 isRefresh=false;
             }
             pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
         }
    }
    
    /**
     * Linear scan of IndexIngList; returns true or false, never null.
     */
    public Boolean isExistence(int startTimeIndex){
        Boolean b;
        for(int i=0;i<IndexIngList.size();i++){
            if(startTimeIndex==IndexIngList.get(i)){
                b=true;
                return b;
            }
        }
        b=false;
        return b;
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        
        if(IndexIngList.size()<1){
            if(mDatesExist==null){
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                         pullToRefreshLayout.loadmoreFinish(0,McldActivityHistoryList.this);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }else if(dateTag==2){
                pullToRefreshLayout.setIndexAndDatesExist(mDatesExist.length-1,mDatesExist.length);
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                         pullToRefreshLayout.loadmoreFinish(0,McldActivityHistoryList.this);
                    }
                }.sendEmptyMessageDelayed(0, 2000);
            }else if(dateTag==1){
                mStartTime = mDatesExist[0];
                clearIpc();
                getSegs();
                restorenitial();
            }
            else{
                // An out-of-range pullUpindex leaves mStartTime unchanged, as in onRefresh.
                if(pullUpindex>=0&&pullUpindex<mDatesExist.length){
                    mStartTime = mDatesExist[pullUpindex];
                }
                clearIpc();
                getSegs();
                pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
                restorenitial();
            }
        }else
        {
            // Pull-up mirrors onRefresh, stepping one date later than the last loaded index.
            if(IndexIngList.get(IndexIngList.size()-1)==mDatesExist.length-1){
                startTimeIndex=mDatesExist.length-1;
            }else if(isExistence(startTimeIndex)){
                startTimeIndex=IndexIngList.get(IndexIngList.size()-1);
            }
            
            // At the last date nothing more is loaded, and the load-more closes after 3 s.
            if(startTimeIndex+1<=mDatesExist.length-1){
                mStartTime = mDatesExist[startTimeIndex+1];
                clearIpc();
                getSegs();
            }else{
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                         pullToRefreshLayout.loadmoreFinish(0,McldActivityHistoryList.this);
                    }
                }.sendEmptyMessageDelayed(0, 3000);
            }
            pullToRefreshLayout.setIndexAndDatesExist(startTimeIndex,mDatesExist.length);
        }
    }

    // Bubble sort of the spliced segments by start time
    public void SequenceList() {
        for (int i = 0; i < spliced_data_today.size(); i++) {
            for (int j = 0; j < spliced_data_today.size() - 1 - i; j++) {
                mcld_cls_segs temp_sega = spliced_data_today.get(j);
                mcld_cls_segs temp_segb = spliced_data_today.get(j + 1);
                // The strict comparison swaps only out-of-order pairs, so equal start times keep
                // their relative order. The sort runs in place in quadratic time.
                if (temp_sega.start_time > temp_segb.start_time) {
                    spliced_data_today.set(j, temp_segb);
                    spliced_data_today.set(j + 1, temp_sega);
                }
            }
        }
    }
   
}
