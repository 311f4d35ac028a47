package com.fenletro.cloud.activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.adapter.BoxVideoStickyGridAdapter;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.PlayInfo;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_playback;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_playback;
import com.fenletro.cloud.custom.view.CustomSeekBar;
import com.fenletro.cloud.custom.view.MyVideoView;
import com.fenletro.cloud.custom.view.pullandgridviewgroup.PullToRefreshLayout;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.media.MediaEngine;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class McldActivityHistoryList extends McldActivity implements RadioGroup.OnCheckedChangeListener,
        PullToRefreshLayout.OnRefreshListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private Timer mPlaySpeedTimer;
    private TextView mPlaySpeedTextView;
    private int firstPlay = 0;
    private MediaEngine mMediaEngine = null;
    private String mSerialNumberBox;
    private String mSerialNumberCloud;
    private String mSerialNumberIpc;
    private int mDownloadChannelId = 0;
    private MediaEngine mDownloadMediaEngine = null; //用于下载
    private LocalVideoUtils mLocalVideoUtils;
    private ImageView mThumbImage;
    private long mPlayBackVideoEndTime = 0L;
    private LinearLayout progressBarLayout;
    private ImageView right_left_arrow;
    private int ProgressStart;
    private ProgressBar myProgressBar;
    private TextView pb_progresstxt_end;
    private TextView pb_progresstxt_start;
    private RadioGroup radioGroupVideoType;
    private RadioButton radioCloudBox;
    private RadioButton radioCloudStorage;
    private RadioButton radioSdCard;
    private RadioButton radioLocalFile;
    private PlayTask mPlayTask;
    private int mProgress = 0;
    private Bitmap nowPic;
    private FileUtils fileUtils;
    private boolean isLocalDevOperation = false;
    private mcld_cls_segs current_seg;
    private String ipc_sn;
    private CheckBox mCheckBoxSpeaker;
    private RelativeLayout mLayoutSeekBar;
    private CustomSeekBar mPlayBackProgressBar;
    private TextView mPlayBackStartTime;
    private CheckBox mPlayVideo;
    private Bitmap mThumbnail;
    private RelativeLayout mWrapperseekbar;
    private MyVideoView videoView;
    private List<mcld_cls_segs> temp_primal_data_today = new ArrayList<>();
    private long mPlayBackVideoStartTime = 0L;
    private long mVideoLength = 0L;
    private long mPlayedDurationTotal = 0L;
    private int mChannelId = 0;
    private int select_position = 0;

    private void stopPlayVideo() {
        mThumbImage.setVisibility(View.VISIBLE);
        mStartPlay.setVisibility(View.VISIBLE);
        mPlayVideo.setButtonDrawable(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_play_selector"));
        mIsVideoPlayPause = false;
        videoView.stopPlayback();
        videoView.setVisibility(View.GONE);
        channelDestroy();
        mMediaEngine.setVisibility(View.GONE);
        // Cancelling stops the once-per-second speed updates. Setting the field to null lets the
        // next play schedule a fresh task.
        if (mPlayTask != null) {
            mPlayTask.cancel();
            mPlayTask = null;
        }
    }

    /**
     * Resets mChannelId to 0 so later code sees no open playback channel.
     */
    private void channelDestroy() {
        mMediaEngine.channelDestroy(mChannelId);
        mChannelId = 0;
    }

    /**
     * 关闭通道
     */
    public void closeChannelID() {
        // Zero means no download channel is open. Resetting to 0 makes repeated calls do nothing.
        if (mDownloadChannelId != 0) {
            mDownloadMediaEngine.channelDestroy(mDownloadChannelId);
            mDownloadChannelId = 0;
        }
    }

    private void downloadImage() {
        // Saving a snapshot needs mounted external storage. Otherwise only a toast is shown.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            displayProgressDialog();
            if (mThumbnail != null) {
                mClickCounts++;
                // Only the first click saves. A successful save bumps the count to 2, so every
                // later click goes to the "already exists" branch. That branch adds one and takes
                // one back, so the count stays put.
                if (mClickCounts == 1) {
                    if (radioGroupVideoType.getCheckedRadioButtonId() == radioCloudStorage.getId()) {
                        String time = Utils.msToTime(current_seg.start_time);
                        // Snapshot names are the source serial, "_isVbox " and the segment start
                        // time. The folder depends on the selected source.
                        String name = mSerialNumberCloud + "_isVbox " + time;
                        if (mLocalVideoUtils.saveVBox_Video_Picture(nowPic, mApp.LOCAL_VBOX_VIDEO_PICTURE, name)) {
                            showToast(true, MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_saved_successfully"));
                            mClickCounts++;
                        }
                    } else if (radioGroupVideoType.getCheckedRadioButtonId() == radioCloudBox.getId()) {
                        String time = Utils.msToTime(current_seg.start_time);
                        String name = mSerialNumberBox + "_isVbox " + time;
                        if (mLocalVideoUtils.saveVBox_Video_Picture(nowPic, mApp.LOCAL_BOX_VIDEO_PICTURE, name)) {
                            showToast(true, MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_saved_successfully"));
                            mClickCounts++;
                        }
                    } else if (radioGroupVideoType.getCheckedRadioButtonId() == radioSdCard.getId()) {
                        String time = Utils.msToTime(current_seg.start_time);
                        String name = mSerialNumberIpc + "_isVbox " + time;
                        if (mLocalVideoUtils.saveVBox_Video_Picture(nowPic, mApp.LOCAL_VIDEO_PICTURE, name)) {
                            showToast(true, MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_saved_successfully"));
                            mClickCounts++;
                        }
                    }
                } else {
                    showToast(true, MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_shotsnop_exists"));
                    mClickCounts--;
                }
                dismissProgressDialog();
            } else {
                dismissProgressDialog();
                showToast(MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_save_failed"));
            }
        } else {
            showToast(MResource.getStringValueByName(McldActivityHistoryList.this, "mcs_no_sdcard"));
        }
    }


    private View mStartPlay;
    private boolean mIsVideoPlayPause = false;
    private BoxVideoStickyGridAdapter mBoxVideoStickyGridAdapter;

    private void resumePlayVideo() {
        mPlayVideo.setButtonDrawable(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_pause_selector"));
        mPlaySpeedTextView.setVisibility(View.VISIBLE);
        mCheckBoxSpeaker.setVisibility(View.VISIBLE);
        mStartPlay.setVisibility(View.GONE);
        if (radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile.getId()) {
            videoView.start();
        } else {
            mMediaEngine.setVisibility(View.VISIBLE);
            // Pausing destroyed the stream channel, so resume reopens it. It starts at the segment
            // found for start time plus played duration, not where the engine left off.
            long mVideoPlayedlength = mPlayBackVideoStartTime + mPlayedDurationTotal;
            MLog.e("mVideoPlayedlength", "mVideoPlayedlength is " + mVideoPlayedlength);
            mcld_cls_segs segToContinuePlay = findLastVideoSeg(mVideoPlayedlength);

            if (segToContinuePlay == null) {
                MLog.e("Didn't find video seg.");
                return;
            }
            displayProgressDialog();
            playVideo(segToContinuePlay);
        }
    }

    /**
     * Play video with specified segment information.
     */
    private void playVideo(mcld_cls_segs seg) {
        // App log data for playback is set up only on the first play in this activity. firstPlay
        // never goes back to 0, so later plays reuse that PlayInfo.
        if (firstPlay == 0) {
            AppLogCollect.needSavePlay = true;

            // 应用日志收集
            AppLogCollect
                    .getInstance().setContext(getApplicationContext(),
                    (String) SharedPrefsUtils.getParam(getApplicationContext(), "user"), (String) SharedPrefsUtils.getParam(getApplicationContext(), "lid"),
                    (String) SharedPrefsUtils.getParam(this, "web_version"));
            AppLogCollect.getInstance().playInfo = new PlayInfo();
            AppLogCollect.getInstance().playInfo.mediaSrcType = "cloud";
            AppLogCollect.getInstance().playInfo.mediaDevId = ipc_sn;
            AppLogCollect.getInstance().playInfo.mediaSrcId = mSerialNumberBox;
            AppLogCollect.getInstance().playInfo.mediaType = "playback";
            //记录时间
            AppLogCollect.getInstance().playInfo.durationTotalBeginReq = System.currentTimeMillis();
            AppLogCollect.getInstance().playInfo.durationUrlBeginReq = System.currentTimeMillis();
            firstPlay++;
        }

        mThumbImage.setVisibility(View.GONE);
        mPlayVideo.setButtonDrawable(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_pause_selector"));

        mStartPlay.setVisibility(View.GONE);
        mPlaySpeedTextView.setVisibility(View.VISIBLE);
        mCheckBoxSpeaker.setVisibility(View.VISIBLE);
        mWrapperseekbar.setVisibility(View.VISIBLE);
        mLayoutSeekBar.setVisibility(View.VISIBLE);

        displayProgressDialog();
        int id = radioGroupVideoType.getCheckedRadioButtonId();

        /* Play vbox's video */
        if (id == radioCloudStorage.getId()) {
            mMediaEngine.setVisibility(View.VISIBLE);
            mcld_ctx_vbox_playback ctx_playback = new mcld_ctx_vbox_playback();
            ctx_playback.sn = mSerialNumberBox;
            ctx_playback.cluster_id = seg.cluster_id;
            ctx_playback.sid = seg.seg_id;
            ctx_playback.node_id = seg.node_id;
            MLog.e("ctx_playback.max_time ctx_playback.max_time is " + ctx_playback.max_time);
            ctx_playback.handler = mAgentPlayHandler;
            if (isLocalDevOperation) {
                // The local agent is looked up by the box serial here, while pic_get looks it up
                // by ipc_sn.
                mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
                mAgent.vboxplayback(ctx_playback);
            } else {
                mApp.mAgent.vboxplayback(ctx_playback);
            }
        } else if (id == radioLocalFile.getId()) {
            videoView.setVisibility(View.VISIBLE);
            mMediaEngine.setVisibility(View.GONE);
            mThumbImage.setVisibility(View.GONE);
            mCheckBoxSpeaker.setVisibility(View.GONE);
            String mTokenString = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(select_position).getLocalVideo().videoAddress;
            String mImageToken = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(select_position).getLocalVideo().picAddress;
            // File name is videoAddress followed directly by picAddress plus ".mp4", inside the
            // LOCAL_VIDEO storage directory.
            String video_path = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO) + File.separator + mTokenString + mImageToken + ".mp4";
            videoView.setVideoPath(video_path);
            videoView.start();
            // A new task is needed on every start. java.util.Timer rejects a TimerTask that was
            // already scheduled or cancelled. The first tick comes after 20 ms, then once per
            // second.
            mPlayTask = new PlayTask();
            mPlaySpeedTimer.schedule(mPlayTask, 20, 1000);
            dismissProgressDialog();
        } else {
            mMediaEngine.setVisibility(View.VISIBLE);
            // Example token: serial "X", cluster 3, segment 7, end cluster 3, end segment 9 gives
            // "X_3_7_end.cid:3_end.sid:9".
            String mToken = mSerialNumberIpc + "_" + seg.cluster_id + "_" + seg.seg_id + "_end.cid:" + seg.end_cluster_id + "_end.sid:" + seg.end_seg_id;

            mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
            String mProto = (String) SharedPrefsUtils.getParam(mApp, "develop_option_playmode");

            // The stored value "default" is mapped to "rtdp". Any other stored value, null
            // included, is passed through unchanged.
            if ("default".equals(mProto)) {
                mProto = "rtdp";
            }
            ctx_playback.sn = mSerialNumberBox;
            ctx_playback.token = mToken;
            ctx_playback.protocol = mProto;

            ctx_playback.handler = mAgentPlayHandler;
            if (isLocalDevOperation) {
                mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
                mAgent.playback(ctx_playback);
            } else {
                mApp.mAgent.playback(ctx_playback);
            }
        }
    }

    private long mPlayedTimeLength = 0;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (mBoxVideoStickyGridAdapter.hasHeaderIdList == null || mBoxVideoStickyGridAdapter.hasHeaderIdList.size() == 0) {
            return;
        }
        MLog.e("progress touchChangedprogress is " + mVideoLength);
        // -1 means no list item is selected, so there is no range to map the bar onto.
        if (select_position == -1) {
            return;
        }
        if (ProgressStart > progress) {
            // The arrow icon flips only once the drag covers at least 500 ms of video. With a
            // 3,600,000 ms range that is about 139 progress units. ProgressStart then moves up to
            // the current position.
            if ((ProgressStart - progress) * mVideoLength / 1000000 >= 500) {
                right_left_arrow.setBackgroundResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "fast_backward"));
                ProgressStart = progress;
            }
        } else {
            if ((progress - ProgressStart) * mVideoLength / 1000000 >= 500) {
                right_left_arrow.setBackgroundResource(MResource.getDrawableIdByName(McldActivityHistoryList.this, "fast_forward"));
                ProgressStart = progress;
            }
        }
        long temp_time = 0;


        if (radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile.getId()) {
            if (mBoxVideoStickyGridAdapter.hasHeaderIdList == null || mBoxVideoStickyGridAdapter.hasHeaderIdList.size() == 0 || mBoxVideoStickyGridAdapter.hasHeaderIdList.get(select_position) == null) {
                return;
            }
            long video_length = Long.parseLong(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(select_position).getLocalVideo().duration);
            // The local file's date is in seconds and is scaled to milliseconds before the offset
            // is added. Long.parseLong throws NumberFormatException if duration or date is not a
            // number.
            temp_time = (Long.parseLong(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(select_position).getLocalVideo().date) * 1000) + (progress * video_length) / 1000000;
            pb_progresstxt_start.setText(Utils.paserTime(temp_time));
            pb_progresstxt_end.setText("/　" + Utils.paserTime(mPlayBackVideoEndTime));
            MLog.i("abcdef", progress / 1000000 * video_length + " : " + progress);
        } else {
            // The bar runs from 0 to 1,000,000 over mVideoLength milliseconds. Example: progress
            // 500,000 on a 3,600,000 ms range is 1,800,000 ms after mPlayBackVideoStartTime. The
            // product is a long, so it does not overflow int.
            temp_time = mPlayBackVideoStartTime + (progress * mVideoLength) / 1000000;
            mcld_cls_segs segToContinuePlay = findLastVideoSeg(temp_time);
            if (segToContinuePlay != null) {
                pb_progresstxt_start.setText(Utils.paserTime(segToContinuePlay.start_time));
            }
            pb_progresstxt_end.setText("/　" + Utils.paserTime(mPlayBackVideoEndTime));
        }
        // Maps the 0 to 1,000,000 range onto 0 to 100. Example: 250,000 becomes 25. The largest
        // intermediate, 100,000,000, still fits in an int.
        myProgressBar.setProgress(progress * 100 / (1000000));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        if (mBoxVideoStickyGridAdapter.hasHeaderIdList == null || mBoxVideoStickyGridAdapter.hasHeaderIdList.size() == 0) {
            return;
        }
        MLog.e("onStartTrackingTouch touchChangedprogress is " + seekBar.getProgress());
        if (select_position == -1) {
            return;
        }

        // Remembers where the drag began, so the arrow direction can be judged against it.
        ProgressStart = seekBar.getProgress();
        progressBarLayout.setVisibility(View.VISIBLE);
        mStartPlay.setVisibility(View.GONE);

        // Local video is paused while dragging and restarted on release. Stream sources keep
        // running until release picks a new segment.
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        isSliding = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (mBoxVideoStickyGridAdapter.hasHeaderIdList == null || mBoxVideoStickyGridAdapter.hasHeaderIdList.size() == 0) {
            return;
        }

        progressBarLayout.setVisibility(View.GONE);

        if (radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile.getId()) {
            long video_length = Long.parseLong(mBoxVideoStickyGridAdapter.hasHeaderIdList.get(select_position).getLocalVideo().duration);
            // Position in the local file, in milliseconds. VideoView.seekTo takes an int, so the
            // long is cast.
            long time_to = ((seekBar.getProgress() * video_length) / 1000000);
            videoView.seekTo((int) time_to);
            if (!videoView.isPlaying()) {
                videoView.start();
                mIsVideoPlayPause = false;
            }
            mStartPlay.setVisibility(View.GONE);
        } else {
            if (select_position == -1) {
                return;
            }
            long temp_time = mPlayBackVideoStartTime + (seekBar.getProgress() * mVideoLength) / 1000000;
            mcld_cls_segs segToContinuePlay = findLastVideoSeg(temp_time);

            if (segToContinuePlay == null) {
                MLog.e("Didn't find video seg.");
                return;
            }
            displayProgressDialog();
            mMediaEngine.setVisibility(View.GONE);
            // The old stream and its speed task are torn down before playVideo opens a channel at
            // the new segment.
            if (mPlayTask != null) {
                mPlayTask.cancel();
                mPlayTask = null;
            }
            channelDestroy();

            mStartPlay.setVisibility(View.GONE);
            mIsVideoPlayPause = false;
            mPlayBackStartTime.setText(Utils.paserTime(segToContinuePlay.start_time));
            // Snaps the bar to one second past the chosen segment's start, and the played length
            // is then read back from the bar, so it carries the bar's rounding. Example: offset
            // 60,000 ms on a 3,600,000 ms range gives (61,000 / 3,600,000) × 1,000,000 = 16,944,
            // which reads back as 60,998 ms.
            seekBar.setProgress((int) (((float) (segToContinuePlay.start_time - mPlayBackVideoStartTime + 1000) / mVideoLength) * 1000000));
            //赋值播放时间;
            mPlayedTimeLength = (seekBar.getProgress() * mVideoLength) / 1000000;

            mPlayedDurationTotal = mPlayedTimeLength;
            playVideo(segToContinuePlay);
        }
        isSliding = false;
    }

    private long i = 0;

    /**
     * Walks the list in order and returns the first segment that starts at or after the given time
     * and ends by mPlayBackVideoEndTime. Times at or below 0, or past start plus length, return
     * null. Hitting the exact end stops playback, resets the bar and also returns null.
     */
    private mcld_cls_segs findLastVideoSeg(long mPlayDurationTotal) {
        mcld_cls_segs temp_segs = null;
        if (temp_primal_data_today == null) {
            return temp_segs;
        } else {
            if (mPlayDurationTotal > 0 && mPlayDurationTotal <= (mPlayBackVideoStartTime + mVideoLength)) {
                if (temp_primal_data_today.size() == 0) {
                    return temp_segs;
                } else if (mPlayDurationTotal == (mPlayBackVideoStartTime + mVideoLength)) {

                    //播放结束
                    mPlayBackStartTime.setText(Utils.paserTime(mVideoLength));
                    mPlayBackProgressBar.setProgress(1000000);
                    mProgress = 0;
                    stopPlayVideo();

                    mStartPlay.setVisibility(View.VISIBLE);
                    mCheckBoxSpeaker.setVisibility(View.VISIBLE);
                    mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
                    mPlayBackProgressBar.setProgress(0);
                    mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime));
                    return temp_segs;
                } else {
                    int tmp = 0;
                    for (int i = 0; i < temp_primal_data_today.size(); i++) {
                        // A segment starting past the range end means the one before it is used.
                        // If that is the very first item, tmp becomes -1 and the check below
                        // returns null.
                        if (temp_primal_data_today.get(i).start_time > mPlayBackVideoEndTime) {
                            tmp = i - 1;
                            break;
                        } else if (temp_primal_data_today.get(i).start_time < mPlayDurationTotal) {
                            continue;
                        } else if (temp_primal_data_today.get(i).end_time > mPlayBackVideoEndTime) {
                            continue;
                        } else {
                            tmp = i;
                            break;
                        }
                    }
                    if (tmp < 0 || tmp >= temp_primal_data_today.size())
                        return temp_segs;

                    //找到了
                    return temp_primal_data_today.get(tmp);

                }
            } else {
                return temp_segs;
            }
        }
    }

    private boolean isSliding = false;
    private int mClickCounts = 0;

    /**
     * pause play video
     */
    private void pausePlayVideo() {
        mPlayVideo.setButtonDrawable(MResource.getDrawableIdByName(McldActivityHistoryList.this, "cloud_play_selector"));
        if (radioGroupVideoType.getCheckedRadioButtonId() == radioLocalFile.getId()) {
            videoView.pause();
        } else {
            mMediaEngine.setVisibility(View.GONE);
        }
        mPlaySpeedTextView.setVisibility(View.GONE);
        if (mPlayTask != null) {
            mPlayTask.cancel();
            mPlayTask = null;
        }
        // Stream sources cannot resume in place after this. resumePlayVideo relies on
        // mPlayedDurationTotal, which is copied into mPlayedTimeLength here.
        channelDestroy();
        mPlayedTimeLength = mPlayedDurationTotal;
        dismissProgressDialog();
        mIsVideoPlayPause = true;
        mStartPlay.setVisibility(View.VISIBLE);
        mStartPlay.setOnClickListener(this);
    }

    /**
     * 单独下载图片
     */
    private void pic_get(int position, Handler mHandler) {
        displayProgressDialog();
        int id = radioGroupVideoType.getCheckedRadioButtonId();
        String sharpness = null;
        // The quality marker comes from current_seg, while the cluster and segment IDs come from
        // the list item at position.
        if (current_seg.isVideo) {
            sharpness = "_p3_";
        } else {
            sharpness = "_p0_";
        }
        mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
        mcld_cls_segs cls_seg = mBoxVideoStickyGridAdapter.hasHeaderIdList.get(position).getMcld_cls_segs();
        if (id == radioSdCard.getId()) {
            ctx_pic_get.sn = mSerialNumberIpc;
            String token_sn = mSerialNumberIpc;
            ctx_pic_get._flag = 0;
            // Example: serial "X", video segment, cluster 3, segment 7 gives token "X_p3_3_7" and
            // tag "X_p3_3_7y".
            ctx_pic_get.token = (token_sn + sharpness + cls_seg.cluster_id + "_" + cls_seg.seg_id);
            ctx_pic_get.tag = ctx_pic_get.token + (cls_seg.isVideo ? "y" : "n");
        } else if (id == radioCloudBox.getId()) {
            ctx_pic_get.sn = mSerialNumberBox;
            // Box images use the box serial as sn but the camera serial inside the token.
            String token_sn = mSerialNumberIpc;
            ctx_pic_get._flag = 0;
            ctx_pic_get.token = (token_sn + sharpness + cls_seg.cluster_id + "_" + cls_seg.seg_id);
            ctx_pic_get.tag = ctx_pic_get.token + (cls_seg.isVideo ? "y" : "n");
        } else if (id == radioCloudStorage.getId()) {
            ctx_pic_get.sn = mSerialNumberCloud;
            String token_sn = mSerialNumberCloud;
            ctx_pic_get._flag = 1;
            // Cloud storage tokens also carry node_id, and _flag is 1 instead of 0. If no source
            // button matches, sn and token stay unset.
            ctx_pic_get.token = (token_sn + sharpness + cls_seg.node_id + "_" + cls_seg.cluster_id + "_" + cls_seg.seg_id);
            ctx_pic_get.tag = ctx_pic_get.token + (cls_seg.isVideo ? "y" : "n");
        }
        ctx_pic_get.flag = 1;
        ctx_pic_get.handler = mHandler;

        if (isLocalDevOperation) {
            mcld_agent mAgent = mApp.getLocalAgent(ipc_sn);
            mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
        } else {
            mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
        }
    }
}
