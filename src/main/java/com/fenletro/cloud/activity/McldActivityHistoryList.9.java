package com.fenletro.cloud.activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.custom.view.MyVideoView;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.StickyGridHeadersGridView;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local and cloud video history list: loading saved recordings, reacting to page and grid
 * changes, polling download and playback progress, and a date picker.
 */
public class McldActivityHistoryList extends McldActivity implements RadioGroup.OnCheckedChangeListener, PullToRefreshLayout.OnRefreshListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private mcld_cls_segs current_seg;

    private List<GridItem> hasHeaderIdList;

    private View mStartPlay;
    private CheckBox mCheckBoxSpeaker;

    private CheckBox mPlayVideo;

    private TextView mPlayBackStartTime;

    private TextView mPlayBackEndTime;

    private RelativeLayout mWrapperseekbar;


    Handler mSpeedHandler =new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages without text are ignored, leaving the last speed shown.
            if(msg.obj!=null)
            {
                mPlaySpeedTextView.setText(msg.obj.toString());
            }
        }
    };



    private TextView mPlaySpeedTextView;

    private MyVideoView videoView;

    private McldLocalVideo localVideo = new McldLocalVideo();

    private RadioGroup radioGroupVideoType;

    private RadioButton radioSdCard;

    private RadioButton radioLocalFile;

    private RadioButton radioCloudBox;


    private LocalVideoUtils mLocalVideoUtils;

    private StickyGridHeadersGridView mGridView;
    private FileUtils fileUtils;

    private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter;

    private MediaEngine mMediaEngine = null;
    private MediaEngine mDownloadMediaEngine = null;

    private int mProgressCount = 0;

    private long mPlayBackVideoStartTime = 0;
    private long mVideoLength = 0;
    private long i = 0;
    private long mPlayBackVideoEndTime = 0;
    private long mPlayedDurationTotal = 0;
    private long mPlayedTimeLength = 0;
    private String mDuration;

    private int mChannelId = 0;
    private int mDownloadChannelId = 0;


    private int select_position =0;

    private boolean isSliding = false;

    private boolean mIsVideoPlayPause = false;

    private Boolean isOnItemclick = false;
    private int currentpage = 0;

    public List<McldLocalVideo> getLocalData(String sn) {

        List<McldLocalVideo> localVideo = new ArrayList<McldLocalVideo>();
        String filePathString = mApp.getFilesDir().getPath();


        fileUtils = FileUtils.getInstance(mApp, filePathString);

        String mIpcStorageDirecotrypic = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_PICTURE);
        String mIpcStorageDirecotry = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO_INFO);
        File mIpcStorageFile = new File(mIpcStorageDirecotry);
        File mIpcStorageFilePic = new File(mIpcStorageDirecotrypic);


        String[] ipcSubfiles = mIpcStorageFile.list();
        String[] ipcSubfilesPic = mIpcStorageFilePic.list();


        if (ipcSubfiles != null) {
            for (int i = 0; i < ipcSubfiles.length; i++)
                try {
                    ObjectInputStream is = new ObjectInputStream(new FileInputStream(mIpcStorageDirecotry + File.separator + ipcSubfiles[i]));
                    McldLocalVideo mipcaLocalVideo = (McldLocalVideo) is.readObject();

                    // Keeps only recordings of this serial number whose duration is not "0". A
                    // null sn keeps nothing.
                    if (sn != null && sn.equals(mipcaLocalVideo.serialNumber) && !"0".equals(mipcaLocalVideo.duration)) {
                        mipcaLocalVideo.isVideo = true;
                        mipcaLocalVideo.isChecked = false;
                        mipcaLocalVideo.position = -1;
                        localVideo.add(mipcaLocalVideo);
                    }

                    is.close();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }


        if (ipcSubfilesPic != null){

            for (int i = 0; i < ipcSubfilesPic.length; i++){
                String picture_name = ipcSubfilesPic[i];

                // A picture name must have at least three space-separated parts. The first name
                // with fewer parts ends the whole method, returning the list as built so far
                // without the sort below.
                if (picture_name.split(" ").length <= 2){
                    return  localVideo;
                }
                // Name layout is "<serial>_... <date> <time>.<ext>". For "X_1 20 30.jpg", serial
                // is "X", date is "20" and time is "30".
                String serialnumber = picture_name.split(" ")[0].split("_")[0];
                String time = picture_name.split(" ")[2].split("\\.")[0];

                String data = picture_name.split(" ")[1];

                if (sn == null || !sn.equals(serialnumber)) {
                    continue;
                }
                McldLocalVideo mipcaLocalVideo = new McldLocalVideo();
                mipcaLocalVideo.isVideo = false;
                mipcaLocalVideo.date = data;
                mipcaLocalVideo.time = time;
                mipcaLocalVideo.isChecked = false;
                mipcaLocalVideo.picAddress = mIpcStorageDirecotrypic+File.separator + ipcSubfilesPic[i];
                localVideo.add(mipcaLocalVideo);

            }
        }


        // Newest first
        Collections.sort(localVideo,new Comparator<McldLocalVideo>(){
            @Override
            public int compare(McldLocalVideo o1, McldLocalVideo o2) {
                // Dates must parse as long, or the NumberFormatException escapes getLocalData.
                // Video dates come from a segment start_time, and picture dates from the file
                // name.
                long a=Long.parseLong(o1.date);
                long b=Long.parseLong(o2.date);
                return a>b?-1:(a==b?0:1);
            }
        });


        return localVideo;
    }

    private String getDate(String time)
    {
        long time2 = 0;

        // Exactly 13 digits is read as milliseconds, and anything else as seconds. For example,
        // "1700000000" becomes 1700000000000 ms. The date is formatted in the default time zone.
        if(time.length() == 13)
        {
            time2 = Long.parseLong(time);
        }
        else
        {
            time2 = Long.parseLong(time)*1000;
        }



        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");

        String date= simpleDateFormat.format(new Date(time2));

        return date;

    }




    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }


        @Override
        public void onPageSelected(int position) {

            MLog.e("currentpage", "position is  true"+position);

            currentpage = position;
            // isOnItemclick marks a page change triggered from the grid, where the grid is already
            // positioned. The flag is cleared so the next swipe scrolls the grid again.
            if(!isOnItemclick)
            {
                mGridView.setSelection(currentpage);

            }
            isOnItemclick = false;
            current_seg = hasHeaderIdList.get(currentpage).getMcld_cls_segs();

            if(current_seg.isVideo)
            {
                mStartPlay .setVisibility(View.VISIBLE);
                mPlaySpeedTextView.setVisibility(View.GONE);
                mPlayVideo.setVisibility(View.VISIBLE);
                mWrapperseekbar.setVisibility(View.VISIBLE);
                // The seek range comes from the segment's start and end times, and mVideoLength is
                // their difference.
                mPlayBackVideoEndTime = hasHeaderIdList.get(currentpage).getMcld_cls_segs().end_time;
                mPlayBackVideoStartTime = hasHeaderIdList.get(currentpage).getMcld_cls_segs().start_time;
                mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime));
                mPlayBackEndTime.setText(Utils.paserTime(mPlayBackVideoEndTime));

                mVideoLength = mPlayBackVideoEndTime - mPlayBackVideoStartTime;
            }
            else
            {

                mPlaySpeedTextView.setVisibility(View.GONE);
                mPlayVideo.setVisibility(View.GONE);
                mCheckBoxSpeaker.setVisibility(View.GONE);
                mStartPlay.setVisibility(View.GONE);
                mWrapperseekbar.setVisibility(View.GONE);
            }

            if(mGridView.getChildCount()!=0)
            {

                List<Integer> titles = new ArrayList<Integer>();

                for (GridItem item : hasHeaderIdList) {
                    if (!titles.contains(item.getHeaderId())) {
                        titles.add(item.getHeaderId());
                    }
                }

                int visiblePositionfirst=0;
                // Subtracts three positions per distinct header id from the first visible
                // position, so that item indexes line up with grid children.
                visiblePositionfirst = mGridView.getFirstVisiblePosition() - titles.size()*3;
                int visiblePositionlast=mGridView.getLastVisiblePosition();
                View view1;
                View view2;
                MLog.e("visiblePositionfirst", "visiblePositionfirst is "+visiblePositionfirst);
                MLog.e("visiblePositionfirst", "visiblePositionfirst is "+ select_position);


                //先刷新上一条数据,在刷新下一条

                if(visiblePositionfirst <= select_position && select_position <= visiblePositionlast)
                {
                    view1= mGridView.getChildAt(select_position - visiblePositionfirst);
                    view1.setBackgroundResource(0);
                }

                if(visiblePositionfirst<=currentpage && currentpage <= visiblePositionlast)
                {
                    select_position = currentpage;
                    view2= mGridView.getChildAt(select_position- visiblePositionfirst);
                    view2.setBackgroundResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "guidance"));
                }
                else
                {
                    select_position = currentpage;
                }

                mBoxVideoStickyGridAdapter.refreshListView3(select_position);



            }

        }
    }

    /**
     * Polls the download channel on a timer thread. Views are updated only through
     * changeViewHandler messages.
     */
    public class downloadTimerTask extends TimerTask {
        int readytimes = 0;
        int starttimes = 0;
        float startpercent = 0;
        long mTotalBytes = 0;
        Message msg=null;
        MediaEngineEvent mediaEngineEvent = null;


        @Override
        public void run() {


            mediaEngineEvent = mDownloadMediaEngine.channelCtrl(mDownloadChannelId, "query", "{}");

            try {

                if(mediaEngineEvent != null)
                {

                    if(mediaEngineEvent.data == null)
                    {
                        // Returning here also skips the progress checks below, so the tick
                        // counters do not advance.
                        return;
                    }


                    final JSONObject jsonObject = new JSONObject(mediaEngineEvent.data);
                    String downloadTime = jsonObject.getString("played_duration");

                    long totalBytes = jsonObject.optLong("total_bytes");
                    long mP2P = jsonObject.optLong("p2ping");
                    if(mP2P > 0){
                    }
                    int timeOutCount = 0;

                    MLog.e("downloadTime","downloadTime is "+downloadTime);


                    if(totalBytes < mTotalBytes)
                    {

                    }
                    else
                    {
                        long kbps = (long)((totalBytes - mTotalBytes) /1024/1.5);

                        if((mTotalBytes - mTotalBytes) < 1024*10)
                            timeOutCount++;
                        else
                            timeOutCount = 0;


                        if(timeOutCount >= 60)
                        {
                            showTestToast(false,"play video failed");

                        }
                    }
                    // Baseline for the next tick is always the latest total, even when the count
                    // went down.
                    mTotalBytes = totalBytes;



                    // Percentage of mDuration already downloaded, e.g. 30 of 120 gives 25.
                    // mDuration must be set before this task runs, or parsing throws.
                    mProgressCount = (int)(Float.parseFloat(downloadTime)/Float.parseFloat(mDuration)*100);
                    startpercent = (Float.parseFloat(downloadTime)/Float.parseFloat(mDuration)*100);
                    // Past 100%, the saved duration is clamped to mDuration.
                    if(startpercent>100)
                    {
                        downloadTime = String.valueOf(Long.valueOf(mDuration));

                    }


                    // The record is keyed by the segment start time, which later becomes the sort
                    // key in getLocalData.
                    localVideo.date =  String.valueOf(current_seg.start_time);
                    localVideo.duration =  downloadTime;

                    //保存video
                    if(radioGroupVideoType.getCheckedRadioButtonId() == (radioCloudBox.getId())){
                        mLocalVideoUtils.saveBoxVideo(localVideo);
                    }else if(radioGroupVideoType.getCheckedRadioButtonId() == (radioSdCard.getId())){
                        mLocalVideoUtils.saveVideo(localVideo);
                    }else{
                        mLocalVideoUtils.saveVBoxVideo(localVideo);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Completion rules: at 100% or more, report done (what=0) and stop. From 99% up to
            // 100%, wait three more ticks before reporting done. Below 99%, post a progress update
            // (what=1).
            if(mProgressCount < 100)
            {
                // No progress for more than five ticks cancels the task and posts what=2. The
                // what=1 update below is still sent in that same run.
                if(startpercent == 0)
                {
                    starttimes ++;
                    if(starttimes > 5)
                    {
                        this.cancel();


                        msg=changeViewHandler.obtainMessage();
                        msg.what=2;
                        changeViewHandler.sendMessage(msg);

                    }
                }

                if(mProgressCount < 99)
                {
                    msg=changeViewHandler.obtainMessage();
                    msg.what=1;
                    changeViewHandler.sendMessage(msg);
                }
                else
                {
                    if(readytimes<3)
                    {
                        readytimes ++;
                        return;
                    }
                    else
                    {

                        msg=changeViewHandler.obtainMessage();
                        msg.what=0;
                        changeViewHandler.sendMessage(msg);
                        this.cancel();

                    }


                }



            }
            else
            {
                msg=changeViewHandler.obtainMessage();
                msg.what=0;
                changeViewHandler.sendMessage(msg);
                this.cancel();
            }



        }
    }

    class PlayTask extends TimerTask {

        long mTotalBytes = 0;
        Message msg=null;
        Message msgUpdate = null;

        @Override
        public void run() {


            // Local files report their position from the video view, while other sources are
            // queried from the media engine.
            if( radioGroupVideoType.getCheckedRadioButtonId() == (radioLocalFile.getId()) )
            {
                    if( videoView.isPlaying())
                    {
                        mPlayedDurationTotal =videoView.getCurrentPosition();
                        if(!isSliding)
                        {
                            msgUpdate=mUpdateProgressHandler.obtainMessage();
                            mUpdateProgressHandler.sendMessage(msgUpdate);
                        }
                    }
            }
            else{
                // Without an open channel there is nothing to poll, so the timer stops itself.
                if(mChannelId <=0)
                {
                    this.cancel();
                    return;
                }


                MediaEngineEvent event = mMediaEngine.channelCtrl(mChannelId, "query", "{}");

                if(event == null || event.data == null)

                    return;

                try {

                    final JSONObject jsonEvent = new JSONObject(event.data);
                    long total_bytes = jsonEvent.optLong("total_bytes");
                    long is_p2p = jsonEvent.optLong("p2ping");

                    long length = jsonEvent.optLong("played_duration");

                    long buffer_percent = jsonEvent.optLong("buffer_percent");

                    long is_buffering = jsonEvent.optLong("buffering");

                    String unit = "KB";
                    // The unit text differs only in case when the stream is peer-to-peer, so the
                    // two paths can be told apart on screen.
                    if(is_p2p > 0){
                        unit = "kB";
                    }


                    // A smaller byte count leaves the speed label and the baseline unchanged, so
                    // the next difference is measured from the higher value.
                    if(total_bytes < mTotalBytes)
                    {

                    }
                    else
                    {
                        // Bytes received since the last tick in KB, e.g. 204800 new bytes shows as
                        // 200.
                        long kbps = (long)((total_bytes - mTotalBytes) /1024);

                        String kbpsString = "";

                        // While buffering, the buffer percentage is prefixed, giving for example
                        // "(40%)200KB".
                        if(is_buffering > 0)
                        {
                            kbpsString = "("+buffer_percent+"%)";
                        }

                        msg=mSpeedHandler.obtainMessage();
                        msg.obj=kbpsString+kbps+unit;
                        mSpeedHandler.sendMessage(msg);

                        mTotalBytes = total_bytes;

                    }


                    MLog.e("videoLength","length is "+length + " is_buffering:"+is_buffering);

                    // A zero played_duration leaves the last position in place.
                    if( length!=0)
                    {
                        // When paused, played_duration is taken as the absolute position.
                        // Otherwise it is added to the mPlayedTimeLength offset.
                        if(mIsVideoPlayPause)
                        {
                            mPlayedDurationTotal= length;

                        }
                        else
                        {
                            mPlayedDurationTotal= mPlayedTimeLength+length;
                        }

                        // Progress posts are suppressed while the user drags the seek bar, so the
                        // thumb does not jump back.
                        if(!isSliding)
                        {
                            msgUpdate=mUpdateProgressHandler.obtainMessage();
                            mUpdateProgressHandler.sendMessage(msgUpdate);
                        }
                    }



                    if(mPlayedDurationTotal >= mVideoLength)
                    {
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }





        }
    }

    class MyDatePickerDialog extends DatePickerDialog {

        @SuppressWarnings("deprecation")
        public MyDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        /**
         * Left empty so that stopping the dialog skips DatePickerDialog's own onStop, which on
         * some platform versions delivers the date callback a second time on dismissal.
         */
        @Override
        protected void onStop() {
        }

    }
}
