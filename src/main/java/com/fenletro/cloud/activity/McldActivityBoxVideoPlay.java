/*
 * Plays back one recorded clip from a recorder device, downloads it to a local MP4 file, and lets
 * the user seek on a bar whose range 0..1,000,000 spans the clip's start and end times. playVideo
 * asks the agent for a stream URL, and mAgentPlayHandler opens a MediaEngine channel and schedules
 * PlayTask. PlayTask polls the channel each second and posts speed and played time to handlers
 * that move the bar. Seeking maps bar progress back to a time and plays the matching segment from
 * temp_today. A second engine and downloadTimerTask drive downloads, and snapshot segments are
 * drawn on the bar and shown as a floating thumbnail.
 */
package com.fenletro.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.GridItem;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.PlayInfo;
import com.fenletro.cloud.bean.mcld.mcld_cls_segs;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_playback;
import com.fenletro.cloud.custom.listener.OnConfirmDialogListener;
import com.fenletro.cloud.custom.qrcode.view.DisplayUtils;
import com.fenletro.cloud.custom.view.CustomSeekBar;
import com.fenletro.cloud.custom.view.ProgressItem;
import com.fenletro.cloud.custom.view.RoundProgressBar;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class McldActivityBoxVideoPlay extends McldActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private CheckBox mCheckBoxSpeaker;
	/**
	 * Static, so all instances of this activity share it. findLastVideoSeg picks from it the
	 * segment to play after a seek or resume, returning the first entry whose start is not earlier
	 * than the target, so list order decides which segment wins.
	 */
	public static List<mcld_cls_segs> temp_today = new ArrayList<mcld_cls_segs>();
	/**
	 * Clip duration as a numeric string from the intent. downloadTimerTask divides the downloaded
	 * played_duration by it to get a percentage, and parses it with Long.valueOf when clamping.
	 */
	private String mDuration;
	private FileUtils fileUtils;
	private List<GridItem> hasHeaderIdList;
	private LocalVideoUtils mLocalVideoUtils;
	/**
	 * Chosen in onCreate from the isBoxVideo extra before initLocalData runs, because
	 * localDirectPath is built from it.
	 */
	private String storageDirectory = null;
	private ImageView mDownload;
	private View mRLinearlayout, mLinearLayout;
	private RelativeLayout mIconLayout, mRelativeLayout;
	private TextView mCurrentDateTv;
	private ImageView mIconImage;
	private TextView shotTextView;
	private Calendar mCalendar;
	private String mCurrentDateStr;
	private SimpleDateFormat mSimpleDateFormat;
	private Timer mDownloadTimer;
	private String mDate;
	private RoundProgressBar mRoundProgressBar;
	private CustomSeekBar mPlayBackProgressBar;
	private View mDownSuccessButton;
	private TextView mDownloadspeedTextView;
	private TextView mPlayBackStartTime, mPlayBackEndTime;
	private View mStartPlay;
	/**
	 * Target file of a download: storageDirectory, then the token with ':' replaced by '_', then
	 * the image token and '.mp4'.
	 */
	private String localDirectPath;
	private ImageView mThumbImage;
	private ImageView mCloseTip;
	/**
	 * start_time of the segment whose thumbnail the floating icon shows, so a repeated load for
	 * the same segment does not swap the bitmap again.
	 */
	private long mCurrentPicDisplay;
	/**
	 * Clip thumbnail, set when the agent replies; downloadVideo saves it together with the local
	 * video record.
	 */
	private Bitmap mThumbnail;
	private CheckBox mPlayVideo;
	/**
	 * Looked up in initLocalData by the same view id as mDownloadspeedTextView, so both fields
	 * hold one TextView that shows either play speed or download speed.
	 */
	private TextView mPlaySpeedTextView;
	private LinearLayout mLayoutVoice;
	private RelativeLayout mDownloadTipLayout;
	/**
	 * Passed to both MediaEngine.create calls and embedded as pic.position in the play parameters.
	 */
	private String iPosition;
	/**
	 * Play parameters of the current channel, kept so the engine callback can resend them when a
	 * link event reports the channel as linked.
	 */
	String jsonParamsPlayBack;
	/**
	 * Record of the download, filled in initLocalData and saved again on each download tick with
	 * the current duration.
	 */
	McldLocalVideo localVideo = new McldLocalVideo();
	/**
	 * Receives the result of the log upload started from the back key. A null or empty result is
	 * the success case; whatever the result, needSavePlay and playInfo are cleared so the play
	 * record is not uploaded a second time.
	 */
	public Handler uploadLogHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
			if (ret.result == null || "".equals(ret.result)) {
				MLog.e("LOGUPLOAD", "McldActivityBoxVideoPlay.java--BOX PLAYBACK LOG DATA UPLOAD RESULT_SUCCESS");
			}
			AppLogCollect.needSavePlay = false;
			AppLogCollect.getInstance().playInfo = null;
		}
	};

	/**
	 * Same handling as uploadLogHandler, used for the upload started in onDestroy.
	 */
	public Handler uploadLogHandler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
			if (ret.result == null || "".equals(ret.result)) {
				MLog.e("LOGUPLOAD", "McldActivityBoxVideoPlay.java--BOX PLAYBACK LOG DATA UPLOAD RESULT_SUCCESS");
			}
			AppLogCollect.needSavePlay = false;
			AppLogCollect.getInstance().playInfo = null;
		}
	};
	/**
	 * Set true in onDestroy. mAgentPlayHandler checks it under a lock before scheduling PlayTask,
	 * so a playback reply arriving after destroy does not schedule on the timer that onDestroy
	 * cancelled and set to null.
	 */
	boolean mReturn = false;
	/**
	 * Reply to the thumbnail request made in initBehindLicence: on a null result with an image,
	 * the bitmap is kept in mThumbnail and shown fitted in mThumbImage. An error result leaves the
	 * view unchanged.
	 */
	Handler mAgentPicGetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
			if (ret_pic_get != null) {
				if (ret_pic_get.result == null) {
					if (ret_pic_get.img != null) {
						mThumbnail = ret_pic_get.img;
						mThumbImage.setImageBitmap(ret_pic_get.img);
						mThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
				}
			}

		}
	};
	/**
	 * Created on the main thread, so the speed text that PlayTask posts from its timer thread is
	 * written to the view on the main thread.
	 */
	Handler mSpeedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				mPlaySpeedTextView.setText(msg.obj.toString());
			}
		}
	};

	/** Consumes touch events so they don't fall through to the views below. */
	android.view.View.OnTouchListener mOnTouchListenerMenu = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
	/**
	 * Listener on the download engine; it only logs channel events, labelling the download channel
	 * 'play' in the close message.
	 */
	MediaEngine.Callback mDownloadMediaEngineCallback = new MediaEngine.Callback() {
		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			if (evt.type.equals("close")) {
				String iChlName = "" + evt.chl.id;
				if (evt.chl.id == mDownloadChannelId) {
					iChlName = "play";
				}
				MLog.i("channel(" + iChlName + ") destroy");
			}
			MLog.i("channel(" + evt.chl.id + ", type=" + evt.type + ") destroy");
			return 0;
		}
	};

	/**
	 * Pinch zoom, pan, double-tap zoom and tap-to-toggle-menu on the whole video area. The fields
	 * below keep gesture state between events: mScaleInit is the scale when a pinch starts,
	 * mScaleCurrent the scale last sent to the renderer, and height the zoomed picture height that
	 * decides whether vertical panning applies.
	 */
	View.OnTouchListener mOnTouchListenerLayoutAll = new View.OnTouchListener() {

		boolean mIsZoomMove = false;
		double mDistInit = 0;
		double mDistPrev = 0;
		double mScaleInit = 1;
		double mScaleCurrent = 1;
		double height = 0;
		boolean isMoveY = false;
		boolean mIsMove = false;
		int status = 0;
		private float mStartMoveX = -1;
		private float mStartMoveY = -1;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			MLog.i("Layout touch action:" + event.getAction());
			// An intent extra Tag of 1 turns all gestures off while still consuming the touch.
			if (McldActivityBoxVideoPlay.this.getIntent().getIntExtra("Tag", 0) == 1) {
				return true;
			}

			switch (event.getAction()) {
			// Records where the finger went down; pan origin and tap detection both start here,
			// and the zoom and move flags reset for the new gesture.
			case MotionEvent.ACTION_DOWN:
				mStartX = event.getRawX();
				mStartY = event.getRawY();
				mDistInit = 0;
				mDistPrev = 0;
				mIsZoomMove = false;
				mIsMove = false;
				mStartMoveX = mStartX;
				mStartMoveY = mStartY;
				break;
			case MotionEvent.ACTION_MOVE:
				Point pt = DisplayUtils.getScreenResolution(activity);
				// Two fingers means pinch zoom. The first two-finger move only records the finger
				// distance as the base and applies nothing.
				if (event.getPointerCount() == 2) {
					mIsZoomMove = true;
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					float fDist = (float) Math.sqrt(x * x + y * y);
					if (mDistInit == 0) {
						mDistInit = fDist;
						mDistPrev = fDist;
						break;
					}

					// Filters jitter: the distance must differ by at least 40 px from the base and
					// by more than 20 px from the last applied step. Example: base 200, now 260,
					// last step 250 gives 60 and 10, so no zoom step yet.
					if (Math.abs(fDist - mDistInit) < 40)
						break;
					if (Math.abs(fDist - mDistPrev) <= 20)
						break;

					mDistPrev = fDist;

					// New scale is the pinch-start scale times the distance ratio, then clamped to
					// 1..4. Example: start scale 1, base 200, distance 300 gives 1.5; distance
					// 1000 gives 5, clamped to 4. An unchanged scale sends nothing.
					double scaleRate = fDist / mDistInit;
					double scaleNew = mScaleInit * scaleRate;

					if (mScaleInit > 1) {
						if (scaleNew < 1) {
							scaleNew = 1;
						}
					} else if (mScaleInit < 1) {
						if (scaleNew > 1) {
							scaleNew = 1;
						}
					}
					if (scaleNew > 4)
						scaleNew = 4;
					if (scaleNew < 1)
						scaleNew = 1;
					if (scaleNew == mScaleCurrent)
						break;
					mScaleCurrent = scaleNew;
					// pt.x * .5625 is the screen width times 9/16; multiplied by the scale it is
					// the picture height that the pan branch compares with the layout height.
					height = pt.x * .5625 * mScaleCurrent;
					mMediaEngine.channelCtrl(mChannelId, "render.zoom", "{" + "ZoomValue:" + scaleNew + "}");
				} else {
					// One finger pans, but only while zoomed in and only if this gesture was not a
					// pinch.
					if (mScaleCurrent <= 1 || mIsZoomMove)
						break;

					isMoveY = height > mRelativeLayoutAll.getHeight() ? true : false;
					// Offsets are the finger movement since the last event as a fraction of the
					// screen width, or of the picture height, divided by the scale. Example: 540
					// px on a 1080 px wide screen at scale 2 sends moveX 0.25. moveY is added only
					// when the zoomed picture is taller than the layout.
					MediaEngineEvent event2 = mMediaEngine.channelCtrl(mChannelId, "render.zoom",
							"{" + "ZoomValue:" + String.valueOf(mScaleCurrent) + "," + "moveX:"
									+ (event.getRawX() - mStartMoveX) / pt.x / mScaleCurrent + ","
									+ (isMoveY ? "moveY:" + (event.getRawY() - mStartMoveY) / height / mScaleCurrent + "," : "")
									+ "screenOrientation:" + 0 + "}");
					// A status of 0 marks the gesture as a pan, so the following ACTION_UP is not
					// treated as a tap.
					if (event2 != null) {
						status = event2.status;
						if (status == 0) {
							mIsMove = true;
						}
					}
					// Moves the origin so the next event sends only the new delta.
					mStartMoveX = event.getRawX();
					mStartMoveY = event.getRawY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Pinches and pans end here; only a gesture that neither zoomed nor moved goes on
				// to tap handling.
				if (mIsZoomMove || mIsMove) {
					break;
				} else {
					mLastX = event.getRawX();
					mLastY = event.getRawY();
				}

				// A tap moves less than 10 px on each axis. Two taps within 500 ms toggle zoom
				// between 1 and 2 and reset the pinch base; otherwise this tap's time is kept for
				// the next comparison.
				if (Math.abs(mLastX - mStartX) < 10 && Math.abs(mLastY - mStartY) < 10) {
					long newData = System.currentTimeMillis();
					if (newData - oldData < 500) {
						mScaleCurrent = mScaleCurrent > 1 ? 1 : 2;
						mMediaEngine.channelCtrl(mChannelId, "render.zoom", "{" + "ZoomValue:" + String.valueOf(mScaleCurrent) + "}");
						mScaleInit = mScaleCurrent;
						mDistInit = 0;
						mDistPrev = 0;
						break;
					}
					oldData = newData;
				}

				// The menu toggle requires the up x to equal the down x exactly, so a tap with a
				// little drift, accepted above, does not toggle the menu.
				if (mLastX == mStartX) {
					if (mRelativeLayoutMenu.getVisibility() == View.GONE) {
						mCurrentDateTv.setVisibility(View.VISIBLE);
						mRelativeLayoutMenu.setVisibility(View.VISIBLE);
						// The seek bar stays hidden while a download is running.
						if (!isStartDownload) {
							mLayoutSeekBar.setVisibility(View.VISIBLE);
						}
						isShowSnapshot = true;
						// The thumbnail icon is shown with the menu only when the bar sits inside
						// the last segment range SnapshotShow computed; at progress 0 it stays
						// hidden.
						if (mPlayBackProgressBar.getProgress() == 0) {
							mIconLayout.setVisibility(View.INVISIBLE);
						} else if (mPlayBackProgressBar.getProgress() >= segStartProgress
								&& mPlayBackProgressBar.getProgress() <= segEndProgress) {
							mIconLayout.setVisibility(View.VISIBLE);
						}
					} else {
						mCurrentDateTv.setVisibility(View.GONE);
						mRelativeLayoutMenu.setVisibility(View.GONE);
						mLayoutSeekBar.setVisibility(View.GONE);
						mIconLayout.setVisibility(View.INVISIBLE);
						isShowSnapshot = false;
					}
				}

				break;
			}

			// Once a pointer goes up, the current scale becomes the base for the next pinch and
			// the distances reset.
			if ((event.getAction() & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
				mScaleInit = mScaleCurrent;
				mDistInit = 0;
				mDistPrev = 0;
			}
			return true;
		}
	};

	int counter = 0;
	long oldData = 0;
	/**
	 * Engine view from the layout that renders playback; mChannelId is its current channel, 0 or
	 * less when there is none.
	 */
	private MediaEngine mMediaEngine = null;
	/**
	 * Separate engine, created in code, used only to write downloads to a file; mDownloadChannelId
	 * is its channel, 0 when there is none.
	 */
	private MediaEngine mDownloadMediaEngine = null;
	private int mChannelId = 0;
	private int mDownloadChannelId = 0;
	/**
	 * Listener on the play engine. A close of the play channel shows a failure toast, and a link
	 * event with code linked resends the play command with the saved parameters when a channel
	 * exists.
	 */
	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			MLog.i("onMediaEngineEvent", evt.type + ":" + evt.code + ":" + evt.status + ":" + evt.data);
			if (evt.type.equals("close")) {
				String iChlName = "" + evt.chl.id;
				if (evt.chl.id == mChannelId) {
					iChlName = "play";
					showTestToast(false, "play video failed");
				}
				MLog.i("channel(" + iChlName + ") destroy");
			}
			if (evt.type.equals("link") && evt.code.equals("linked")) {
				if (mChannelId > 0) {
					if (jsonParamsPlayBack != null) {
						mMediaEngine.channelCtrl(mChannelId, "play", jsonParamsPlayBack);
					}
				}
			}
			return 0;
		}
	};

	/**
	 * 0 means the channel's played_duration is the whole played position; 1, set after a pause or
	 * seek, means PlayTask adds mPlayedTimeLength to it.
	 */
	private int mIsVideoPlayPauseOrNot = 0;
	private PlayTask mPlayTask;
	private String mSerialNumberBox = null;
	private String mSerialNumberIpc = null;
	private String mThumbToken = null;
	private String mImageToken = null;
	/**
	 * Handles the playback URL reply to playVideo. It re-enables download, stamps timing into the
	 * play log record, and on success replaces any existing channel and poll task with new ones
	 * playing the URL; on failure it shows the error text for the result code.
	 */
	Handler mAgentPlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			dismissProgressDialog();
			mDownload.setEnabled(true);
			mcld_ret_playback ret_play = (mcld_ret_playback) msg.obj;
			// Timing fields are filled only while logging is on and the record exists; the URL
			// time is stamped only when a non-empty URL came back.
			if (AppLogCollect.needSavePlay) {
				if (AppLogCollect.getInstance().playInfo != null) {
					AppLogCollect.getInstance().playInfo.durationTotalFinishReq = System.currentTimeMillis();
					AppLogCollect.getInstance().playInfo.playResultCode = ret_play.result;
					if (ret_play.url != null && !"".equals(ret_play.url)) {
						AppLogCollect.getInstance().playInfo.mediaUrl = ret_play.url;
						AppLogCollect.getInstance().playInfo.durationUrlFinishReq = System.currentTimeMillis();
					}
				}
			}
			if (ret_play.result == null) {
				if (AppLogCollect.needSavePlay && AppLogCollect.getInstance().playInfo != null) {
					AppLogCollect.getInstance().playInfo.durationChannelBeginReq = System.currentTimeMillis();
				}
				// Play parameters: pic.position, the URL as source, an in-memory destination,
				// delay flow control whose minimum buffer is the butter_time setting, and speaker
				// mute 0 when the speaker setting is on, 1 when off.
				jsonParamsPlayBack = "{pic:{position:'" + iPosition + "'}," + "src:[{url:'" + ret_play.url + "'}], "
						+ "dst:[{url:'data:/',thread:'istream'}], "
						+ "trans:[{flow_ctrl:'delay', thread:'istream', delay:{buf:{min:"
						+ mApp.GetParam("butter_time") + "},discard:{max:800000000}}}],"
						+ "thread:'istream', " + "speaker:{mute:" + ((boolean) mApp.GetParam("speaker") ? 0 : 1)
						+ "}}";
				// The old channel and poll task are removed first, so the previous stream stops
				// before the new one starts and the old task is not left running.
				if (mChannelId > 0) {
					mMediaEngine.channelDestroy(mChannelId);
				}
				if (mPlayTask != null) {
					mPlayTask.cancel();
				}
				mChannelId = mMediaEngine.channelCreate(McldActivityBoxVideoPlay.this, jsonParamsPlayBack);
				mMediaEngine.channelCtrl(mChannelId, "play", jsonParamsPlayBack);
				if (AppLogCollect.getInstance().playInfo != null) {
					AppLogCollect.getInstance().playInfo.durationChannelFinishReq = System.currentTimeMillis();
				}
				if (mChannelId <= 0) {
					showToast("play video failed, please check network");
				} else {
					showTestToast(true, "play video successful");
				}
				// Queries the new channel after 20 ms and then every second, unless the activity
				// has been destroyed; see mReturn.
				synchronized (this) {
					if (mReturn == false) {
						mPlayTask = new PlayTask();
						mPlaySpeedTimer.schedule(mPlayTask, 20, 1000);
					}
				}
			} else {
				showToast(ErrorCode.getErrorInfo(McldActivityBoxVideoPlay.this, ret_play.result));

			}

		}
	};
	private Timer mPlaySpeedTimer;
	private RelativeLayout mRelativeLayoutMenu;
	private RelativeLayout mRelativeLayoutAll;
	final Runnable mRunnableMenuHide = new Runnable() {

		@Override
		public void run() {
			mRelativeLayoutMenu.setVisibility(View.GONE);
		}
	};
	private float mStartX = 0;
	private float mStartY = 0;
	private float mLastX = 0;
	private float mLastY = 0;
	/**
	 * Clip bounds from the intent bundle. mVideoLength is their difference, and the progress
	 * conversions divide by it.
	 */
	private long mPlayBackVideoStartTime = 0;
	private long mVideoLength = 0;
	private long playTimeOffset = 0;
	private long mPlayBackVideoEndTime = 0;
	/**
	 * Last progress set on the bar, in millionths of the clip; mProgresTemp holds the newly
	 * computed value compared against it.
	 */
	private int mProgress = 0;
	private int mProgresTemp = 0;
	private boolean mSpeakerOn = false;
	private boolean mIsdownload = false;
	private boolean mIsBoxVideo = false;
	/**
	 * One-shot flag set just before code checks or unchecks mPlayVideo, so the checkbox listener
	 * consumes the change instead of starting or pausing playback a second time.
	 */
	private boolean mStartBtnClicked = false;
	private RelativeLayout mLayoutSeekBar;

	/**
	 * Leaves the download-complete state and brings back the download and play buttons.
	 */
	View.OnClickListener mSuccessDownloadButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mDownload.setVisibility(View.VISIBLE);
			mStartPlay.setVisibility(View.VISIBLE);
			mDownSuccessButton.setVisibility(View.GONE);
			mDownloadspeedTextView.setVisibility(View.GONE);
		}
	};
	/**
	 * Written by downloadTimerTask on its timer thread and shown by changeViewHandler on the main
	 * thread.
	 */
	private String mDownloadSpeed = "";
	private String mPlayBuferSpeed = "";
	/**
	 * mProgressCount is the download percentage. mPlayBackCount counts start presses and is reset
	 * to 0 when playback reaches the end, so the next start plays from the beginning of the clip.
	 */
	private int mProgressCount = 0;
	private int mPlayBackCount = 0;
	/**
	 * Download UI states posted by downloadTimerTask: 0 finished, 1 progress update, 2 failed.
	 * Finish and failure both close the download channel; failure also calls deletefile on the
	 * local record and shows a failure message.
	 */
	Handler changeViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				showTestToast(true, "download successful");
				mRoundProgressBar.setVisibility(View.GONE);
				mStartPlay.setVisibility(View.VISIBLE);
				mDownSuccessButton.setVisibility(View.VISIBLE);
				mDownloadspeedTextView.setVisibility(View.GONE);
				mDownload.setEnabled(true);
				closeChannelID();
				break;
			case 1:
				// A percentage of 0 or less leaves the ring and the speed text as they are.
				if (mProgressCount > 0) {
					mRoundProgressBar.setProgress(mProgressCount);
					mDownloadspeedTextView.setText(mDownloadSpeed);
				}
				break;
			case 2:
				mDownload.setVisibility(View.VISIBLE);
				mDownload.setEnabled(true);
				mRoundProgressBar.setVisibility(View.GONE);
				mStartPlay.setVisibility(View.VISIBLE);
				mDownloadspeedTextView.setVisibility(View.GONE);
				mLocalVideoUtils.deletefile(localVideo);
				closeChannelID();
				showToast(getString(MResource.getStringIdByName(McldActivityBoxVideoPlay.this, "mcs_fail")));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * mPlayedDurationTemp is the channel's latest played_duration, mPlayedDurationTotal is that
	 * plus any offset, giving the position on the whole clip, and mPlayedTimeLength is the offset
	 * saved at pause or seek.
	 */
	private long mPlayedDurationTemp = 0;
	private long mPlayedDurationTotal = 0;
	private long mPlayedTimeLength = 0;
	private String mCurrentPlayVideoToken = null;
	private boolean isLocalDevOperation = false;
	/**
	 * Alternating gap and snapshot pieces drawn on the seek bar, built by initDataToSeekbar.
	 */
	private ArrayList<ProgressItem> progressItemList;
	private ProgressItem mProgressItem;
	/**
	 * Pixel values for placing the floating thumbnail icon over the bar thumb, computed by
	 * PlayBackProgressBar and onConfigurationChanged.
	 */
	private int iconLeftPadding = 0;
	private int seekBarEndOffset = 0;
	private int progressPixels = 0;
	private int iconHalfWidthProgress = 0;
	private int screenWidth = 0;
	private int iconPadding = 0;
	private int segOffsetPixels = 0;
	/**
	 * Progress range of the last segment SnapshotShow checked; the touch listener reads it to
	 * decide whether to show the icon along with the menu.
	 */
	private int segStartProgress = 0;
	private int segEndProgress = 0;
	private List<mcld_cls_segs> snapshot_segs = new ArrayList<mcld_cls_segs>();
	/**
	 * isShowSnapshot follows the menu's visibility, isSliding is true while the user drags the
	 * bar, and starMsValue is when the icon hide timer started, 0 when it is not running.
	 */
	private boolean isShowSnapshot = true;
	private boolean isSliding = false;
	private long starMsValue = 0;
	private boolean isStartDownload = false;

	/**
	 * Order matters here: storageDirectory must be set before initPlayBackProgressBar, whose
	 * initLocalData builds the download path from it, and initDataToSeekbar needs the segments and
	 * times initLocalData reads. The rest of the setup runs only when the download engine accepts
	 * the licence key; a rejected key on the play engine only shows a toast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(MResource.getLayoutIdByName(this, "activity_boxvideo_playback"));
		fileUtils = FileUtils.getInstance(this, this.getFilesDir().getPath());
		mLocalVideoUtils = new LocalVideoUtils(fileUtils, mApp);
		mIsBoxVideo = this.getIntent().getBooleanExtra("isBoxVideo", false);
		if (mIsBoxVideo) {
			storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO);
		} else {
			storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
		}
		initPlayBackProgressBar();
		initDataToSeekbar();
		WindowWidth();
		setActivityBackEvent();

		mMediaEngine = (MediaEngine) findViewById(MResource.getViewIdByName(this, "media_engine"));
		boolean useLandscape = (boolean) mApp.GetParam("fullscreen");

		createMediaEngine();

		// Created with the same key and fps options as the play engine; its create result decides
		// whether initBehindLicence runs.
		mDownloadMediaEngine = new MediaEngine(this);
		String jsonParams = "{key:'" + getString(MResource.getStringIdByName(this, "mcs_mme_key")) + "', canvas:{fps:"
				+ mApp.GetParam("fps") + "}}";
		int ret3 = mDownloadMediaEngine.create(jsonParams, iPosition);
		if (ret3 == 0) {
			showToast("invalid licence key");
		} else {
			initBehindLicence();
		}
	}

	/** The rest of onCreate: it runs only once the media engines have accepted the licence key. */
	private void initBehindLicence() {
			mMediaEngine.addCallback(mMediaEngineCallback);
			mMediaEngine.channelDestroy(mChannelId);
			mDownloadMediaEngine.addCallback(mDownloadMediaEngineCallback);
			mDownloadTipLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(mApp, "local_download_tip_layout"));
			mCloseTip = (ImageView) findViewById(MResource.getViewIdByName(mApp, "tip_close"));
			mDownload = (ImageView) findViewById(MResource.getViewIdByName(this, "download"));
			mLayoutSeekBar = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_progress"));
			mLayoutSeekBar.setOnTouchListener(mOnTouchListenerMenu);
			mStartPlay = findViewById(MResource.getViewIdByName(this, "startplay"));
			mStartPlay.setOnClickListener(this);
			mPlayVideo = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_play"));
			mPlayVideo.setOnCheckedChangeListener(mOnCheckedChangeListener);
			mThumbImage = (ImageView) findViewById(MResource.getViewIdByName(this, "snopshot"));
			mLayoutVoice = (LinearLayout) findViewById(MResource.getViewIdByName(this, "voice_layout"));
			mCheckBoxSpeaker = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_speaker"));
			mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
			mSpeakerOn = (boolean) mApp.GetParam("speaker");
			mCheckBoxSpeaker.setChecked(mSpeakerOn);

			// Requests the clip thumbnail for the download record; the reply lands in
			// mAgentPicGetHandler. A local agent for the device serial is used when the intent
			// marked a local-device operation.
			mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
			ctx_pic_get.flag = 1;
			ctx_pic_get._flag = 0;
			ctx_pic_get.sn = localVideo.boxSerialNumber;
			ctx_pic_get.token = localVideo.picAddress;
			ctx_pic_get.handler = mAgentPicGetHandler;
			if (isLocalDevOperation) {
				mcld_agent mAgent = mApp.getLocalAgent(localVideo.serialNumber);
				mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
			} else {
				mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
			}
			// Shows a thumbnail already held; otherwise the handler shows it when the reply
			// arrives.
			if (mThumbnail != null) {

				mThumbImage.setImageBitmap(mThumbnail);
				mThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			mDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Off Wi-Fi, a dialog offers the Wi-Fi settings or starts the download anyway;
					// on Wi-Fi the download starts at once.
					ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if (!wifiNetInfo.isConnected()) {
						createConfirmDialog(0, MResource.getStringValueByName(McldActivityBoxVideoPlay.this, "mcs_phone_not_connect_wifi"),
								null, MResource.getStringValueByName(McldActivityBoxVideoPlay.this, "mcs_action_config_wifi"),
								MResource.getStringValueByName(McldActivityBoxVideoPlay.this, "mcs_action_skip"),
								new OnConfirmDialogListener() {
									@Override
									public void positive(int updateId) {
										startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
									}

									@Override
									public void negative(int updateId) {
										downloadVideo();
									}
								});
					} else {
						downloadVideo();
					}
				}
			});
			// ShowCurrentDate formats mPlayBackVideoStartTime in the device's default time zone,
			// while the bar labels use mApp.timezone; SnapshotCache then requests every segment
			// thumbnail ahead of time.
			ShowCurrentDate();
			SnapshotCache();
	}

	public void ShowCurrentDate() {
		mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(mPlayBackVideoStartTime);
		mCurrentDateStr = mSimpleDateFormat.format(mCalendar.getTime());
		mCurrentDateTv = (TextView) findViewById(MResource.getViewIdByName(this, "current_date_tv"));
		mCurrentDateTv.setText(mCurrentDateStr);
	}

	/**
	 * Binds the bar, reads the intent through initLocalData, then inflates the snapshot icon view
	 * into icon_layout. The icon has to exist before SnapshotShow and PlayBackProgressBar run,
	 * because both read its size and visibility.
	 */
	public void initPlayBackProgressBar() {
		mPlayBackProgressBar = (CustomSeekBar) findViewById(MResource.getViewIdByName(this, "seekbar_playprogress"));
		mPlayBackProgressBar.setOnSeekBarChangeListener(this);
		initLocalData();

		mLinearLayout = findViewById(MResource.getViewIdByName(this, "linearlayout1"));
		mRLinearlayout = findViewById(MResource.getViewIdByName(this, "linearlayout2"));
		mRelativeLayout = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "icon_layout"));
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(MResource.getLayoutIdByName(this, "snapshot_view"), null);
		mIconLayout = (RelativeLayout) view.findViewById(MResource.getViewIdByName(this, "snapshot_layout"));
		mRelativeLayout.addView(mIconLayout);
		mIconImage = (ImageView) view.findViewById(MResource.getViewIdByName(this, "icon_image"));
		shotTextView = (TextView) view.findViewById(MResource.getViewIdByName(this, "snapshot_time"));

		mIconImage.setOnClickListener(this);
		SnapshotShow(mPlayBackProgressBar.getProgress(), this);
	}

	/**
	 * Layout widths are 0 before the first layout pass, so the icon position is recomputed once
	 * the window has focus and the views have been measured.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		PlayBackProgressBar();
	}

	/**
	 * Turns the segment list into bar pieces measured in millionths of the clip: a gap up to the
	 * first segment, then each segment and the gap to the next, and a final gap to the end only
	 * when it is non-zero. Example: a 60000-long clip with one segment from offset 15000 to 30000
	 * gives 250000 gap, 250000 snapshot, 500000 gap. With no segments the list stays empty.
	 */
	private void initDataToSeekbar() {
		progressItemList = new ArrayList<>();
		if (snapshot_segs.size() >= 1) {
			mProgressItem = new ProgressItem();
			mProgressItem.progressItemPercentage = new Double(Math.rint(((snapshot_segs.get(0).start_time - mPlayBackVideoStartTime) * 1000000)
					/ mVideoLength)).intValue();
			mProgressItem.color = MResource.getColorIdByNamecolor(this, "background");
			progressItemList.add(mProgressItem);

			mProgressItem = new ProgressItem();
			mProgressItem.progressItemPercentage = new Double(
					Math.rint(((snapshot_segs.get(0).end_time - snapshot_segs.get(0).start_time) * 1000000) / mVideoLength)).intValue();
			mProgressItem.color = MResource.getColorIdByNamecolor(this, "snapshot");
			progressItemList.add(mProgressItem);

			for (int i = 1; i < snapshot_segs.size(); i++) {
				mProgressItem = new ProgressItem();
				mProgressItem.progressItemPercentage = new Double(Math
						.rint(((snapshot_segs.get(i).start_time - snapshot_segs.get(i - 1).end_time) * 1000000) / mVideoLength)).intValue();
				mProgressItem.color = MResource.getColorIdByNamecolor(this, "background");
				progressItemList.add(mProgressItem);

				mProgressItem = new ProgressItem();
				mProgressItem.progressItemPercentage = new Double(
						Math.rint(((snapshot_segs.get(i).end_time - snapshot_segs.get(i).start_time) * 1000000) / mVideoLength)).intValue();
				mProgressItem.color = MResource.getColorIdByNamecolor(this, "snapshot");
				progressItemList.add(mProgressItem);
			}
			mProgressItem = new ProgressItem();
			mProgressItem.progressItemPercentage = new Double(
					Math.rint(((mPlayBackVideoEndTime - snapshot_segs.get(snapshot_segs.size() - 1).end_time) * 1000000) / mVideoLength))
							.intValue();
			mProgressItem.color = MResource.getColorIdByNamecolor(this, "background");
			if ((mPlayBackVideoEndTime - snapshot_segs.get(snapshot_segs.size() - 1).end_time) != 0) {
				progressItemList.add(mProgressItem);
			}
		}
		mPlayBackProgressBar.initData(progressItemList);
		mPlayBackProgressBar.invalidate();
	}

	/**
	 * Starts a download: stops the play channel, then asks the agent for a URL of mThumbToken over
	 * rtdp. The reply handler creates a download engine channel writing to localDirectPath with
	 * audio off and no canvas, saves the thumbnail, and starts downloadTimerTask every 1.5 s.
	 */
	private void downloadVideo() {
		mIsdownload = true;
		displayProgressDialog();
		mPlaySpeedTextView.setVisibility(View.GONE);
		if (mChannelId > 0) {
			mMediaEngine.channelDestroy(mChannelId);
		}

		mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
		ctx_playback.sn = mSerialNumberBox;
		ctx_playback.token = mThumbToken;
		ctx_playback.protocol = "rtdp";
		ctx_playback.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissProgressDialog();
				mcld_ret_playback ret_playback = (mcld_ret_playback) msg.obj;
				if (ret_playback != null) {
					if (ret_playback.result == null) {
						mStartPlay.setVisibility(View.GONE);
						mLayoutSeekBar.setVisibility(View.GONE);
						mDownload.setEnabled(false);
						mRoundProgressBar.setVisibility(View.VISIBLE);
						mDownloadspeedTextView.setVisibility(View.VISIBLE);
						String jsonParams = "{src:[{url:'" + ret_playback.url + "'}], " + "dst:[{url:'file://" + localDirectPath
								+ "',thread:'channel'}]," + "speaker:{mute:'1'}, audio:{type:'none'},"
								+ "thread:'channel',canvas:'none'}";
						mDownloadChannelId = mDownloadMediaEngine.channelCreate(McldActivityBoxVideoPlay.this, jsonParams);
						// Channel creation failed, so the play and download controls come back and
						// the progress views hide.
						if (mDownloadChannelId <= 0) {
							showToast(MResource.getStringValueByName(McldActivityBoxVideoPlay.this, "download_failed"));
							mStartPlay.setVisibility(View.VISIBLE);
							mLayoutSeekBar.setVisibility(View.VISIBLE);
							mDownload.setVisibility(View.VISIBLE);
							mDownload.setEnabled(true);
							mRoundProgressBar.setVisibility(View.GONE);
							mDownloadspeedTextView.setVisibility(View.GONE);
						} else {
							isStartDownload = true;
							mDownloadMediaEngine.channelCtrl(mDownloadChannelId, "play", jsonParams);
							if (mIsBoxVideo) {
								mLocalVideoUtils.saveBoxVideoPicture(localVideo, mThumbnail);
							} else {
								mLocalVideoUtils.savePicture(localVideo, mThumbnail);
							}
							// Timer(true) runs on a daemon thread; the 1500 ms period is the 1.5
							// used in the speed calculation.
							mDownloadTimer = new Timer(true);
							mDownloadTimer.schedule(new downloadTimerTask(), 50, 1500);
						}

					} else {
						MLog.e("ret_alarm_trigger_get return " + ret_playback.result);
						showToast(MResource.getStringValueByName(McldActivityBoxVideoPlay.this, "download_failed"));
					}
				}
			}
		};
		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
			mAgent.playback(ctx_playback);

		} else {
			mApp.mAgent.playback(ctx_playback);
		}
		if (mStyleVimtag) {
			mDownloadTipLayout.setVisibility(View.VISIBLE);
		}
		mCloseTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDownloadTipLayout.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Binds the bar labels and layouts and reads the intent extras. The token extra must be
	 * present, since replace is called on it to build the file name. SerialNumber2 falls back to
	 * SerialNumber, and a missing snapshot_segs extra keeps the empty list.
	 */
	private void initLocalData() {
		mDownloadspeedTextView = (TextView) findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));
		mDownSuccessButton = findViewById(MResource.getViewIdByName(this, "download_statuss"));
		mDownSuccessButton.setOnClickListener(mSuccessDownloadButtonClickListener);

		mPlayBackStartTime = (TextView) findViewById(MResource.getViewIdByName(this, "text_starttime"));
		mPlayBackEndTime = (TextView) findViewById(MResource.getViewIdByName(this, "text_endtime"));
		mRoundProgressBar = (RoundProgressBar) findViewById(MResource.getViewIdByName(this, "roundProgressBar2"));
		mPlayBackProgressBar.setOnSeekBarChangeListener(this);
		mPlaySpeedTextView = (TextView) findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));

		mRelativeLayoutMenu = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "layout_menu"));
		mRelativeLayoutMenu.setOnTouchListener(mOnTouchListenerMenu);
		mRelativeLayoutAll = (RelativeLayout) findViewById(MResource.getViewIdByName(this, "linearlayout_total"));
		mRelativeLayoutAll.setOnTouchListener(mOnTouchListenerLayoutAll);

		Intent intent = this.getIntent();
		Serializable temp = intent.getSerializableExtra("snapshot_segs");
		temp = temp != null ? temp : (Serializable) snapshot_segs;
		snapshot_segs = (List<mcld_cls_segs>) temp;
		mSerialNumberBox = intent.getStringExtra("SerialNumber");
		mSerialNumberIpc = intent.getStringExtra("SerialNumber2");
		isLocalDevOperation = intent.getBooleanExtra("localdev", false);
		if (mSerialNumberIpc == null) {
			mSerialNumberIpc = mSerialNumberBox;
		}
		// sn_ipc is the prefix of the segment tokens built on seek and resume.
		sn_ipc = mSerialNumberIpc;

		Bundle b = intent.getBundleExtra("bundle");
		if (b != null) {
			mPlayBackVideoStartTime = b.getLong("start_time");
			mPlayBackVideoEndTime = b.getLong("end_time");
			mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime, mApp.timezone));
			mPlayBackEndTime.setText(Utils.paserTime(mPlayBackVideoEndTime, mApp.timezone));
			// Without the bundle the times and the length stay 0.
			mVideoLength = mPlayBackVideoEndTime - mPlayBackVideoStartTime;
		}
		mThumbToken = intent.getStringExtra("token");
		mImageToken = intent.getStringExtra("img_token");
		mDate = intent.getStringExtra("date");
		mDuration = intent.getStringExtra("duration");
		localVideo.boxSerialNumber = mSerialNumberBox;
		if (mIsBoxVideo) {
			localVideo.isBoxVideo = true;
		}
		localVideo.serialNumber = mSerialNumberIpc;
		localVideo.date = mDate;
		localVideo.picAddress = mImageToken;
		localVideo.videoAddress = mThumbToken.replace(":", "_");
		localDirectPath = storageDirectory + File.separator + mThumbToken.replace(":", "_") + mImageToken + ".mp4";
		// Timer that runs PlayTask; onDestroy cancels it and sets it to null.
		mPlaySpeedTimer = new Timer();
	}

	/**
	 * Resets the id to 0, so a second call does not destroy the channel again.
	 */
	public void closeChannelID() {
		if (mDownloadChannelId != 0) {
			mDownloadMediaEngine.channelDestroy(mDownloadChannelId);
			mDownloadChannelId = 0;
		}
	}

	private int firstPlay = 0;

	/**
	 * Asks the agent for a playback URL for token; mAgentPlayHandler does the rest. The first call
	 * in this activity also starts a play log record with request times, and later calls keep it.
	 * Download stays disabled until the reply arrives.
	 */
	private void playVideo(String token) {
		if (firstPlay == 0) {
			AppLogCollect.needSavePlay = true;
			AppLogCollect.getInstance().setContext(getApplicationContext(),
					(String) SharedPrefsUtils.getParam(getApplicationContext(), "user"),
					(String) SharedPrefsUtils.getParam(getApplicationContext(), "lid"), (String) SharedPrefsUtils.getParam(this, "web_version"));
			AppLogCollect.getInstance().playInfo = new PlayInfo();
			AppLogCollect.getInstance().playInfo.mediaSrcType = "box";
			AppLogCollect.getInstance().playInfo.mediaDevId = mSerialNumberIpc;
			AppLogCollect.getInstance().playInfo.mediaSrcId = mSerialNumberBox;
			AppLogCollect.getInstance().playInfo.mediaType = "playback";
			AppLogCollect.getInstance().playInfo.durationTotalBeginReq = System.currentTimeMillis();
			AppLogCollect.getInstance().playInfo.durationUrlBeginReq = System.currentTimeMillis();
			firstPlay++;
		}
		mCurrentPlayVideoToken = token;
		mDownload.setEnabled(false);
		mMediaEngine.setVisibility(View.VISIBLE);
		mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
		// A play mode of default in the developer options means rtdp; any other value is passed on
		// as the protocol.
		String mProto = (String) SharedPrefsUtils.getParam(mApp, "develop_option_playmode");
		if ("default".equals(mProto)) {
			mProto = "rtdp";
		}
		ctx_playback.sn = mSerialNumberBox;
		ctx_playback.token = token;
		ctx_playback.protocol = mProto;
		ctx_playback.handler = mAgentPlayHandler;

		if (isLocalDevOperation) {
			mcld_agent mAgent = mApp.getLocalAgent(mSerialNumberBox);
			mAgent.playback(ctx_playback);
		} else {
			mApp.mAgent.playback(ctx_playback);
		}
	}

	/**
	 * Updates screenWidth, sets the fullscreen flag in landscape and clears it in portrait, and
	 * re-places the icon. At progress 0 PlayBackProgressBar does that; otherwise the offset is the
	 * left layout width minus half the icon plus the thumb's share of the width between the side
	 * layouts, with the same corrections. At exactly 500000 both branches run and the second wins.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
		WindowWidth();
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(lp);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
		}

		if (mPlayBackProgressBar.getProgress() == 0) {
			PlayBackProgressBar();
		} else {
			if (mPlayBackProgressBar.getProgress() <= 500000) {
				iconPadding = new Double(Math.rint(
						(mLinearLayout.getWidth() - mIconLayout.getWidth() / 2) + ((screenWidth - mLinearLayout.getWidth() - mRLinearlayout.getWidth())
								* mPlayBackProgressBar.getProgress()) / 1000000)).intValue() + mPlayBackProgressBar.getPaddingLeft()
										- iconHalfWidthProgress + progressPixels * 4 + segOffsetPixels;
			}
			if (mPlayBackProgressBar.getProgress() >= 500000) {
				iconPadding = new Double(Math.rint(
						(mLinearLayout.getWidth() - mIconLayout.getWidth() / 2) + ((screenWidth - mLinearLayout.getWidth() - mRLinearlayout.getWidth())
								* mPlayBackProgressBar.getProgress()) / 1000000)).intValue() + mPlayBackProgressBar.getPaddingLeft()
										- iconHalfWidthProgress + progressPixels * 4 - segOffsetPixels * 2;
			}

			mRelativeLayout.setPadding(iconPadding, 2, 2, 1);
		}

		seekBarEndOffset = screenWidth - mLinearLayout.getWidth() + mRLinearlayout.getWidth() + mPlayBackProgressBar.getPaddingLeft()
				+ mPlayBackProgressBar.getPaddingRight();
	}

	/**
	 * Polls the play channel once a second on the timer thread. Each run shows the byte growth
	 * since the last run as speed, prefixed by the buffer percentage while buffering, and turns
	 * played_duration into mPlayedDurationTotal for mUpdateProgressHandler. It cancels itself once
	 * the channel id is 0 or less. Example: 307200 more bytes than last run shows 300KB.
	 */
	class PlayTask extends TimerTask {
		long mTotalBytes = 0;
		Message msg = null;
		Message msgUpdate = null;

		@Override
		public void run() {

			String jsonParams = "{}";
			if (mChannelId <= 0) {
				this.cancel();
			} else {
				MediaEngineEvent event = mMediaEngine.channelCtrl(mChannelId, "query", jsonParams);

				if (event != null && event.data != null) {
					JSONObject jsonEvent;
					try {
						jsonEvent = new JSONObject(event.data);
						MLog.i("query_info", event.data);
						long total_bytes = jsonEvent.optLong("total_bytes");
						long is_p2p = jsonEvent.optLong("p2ping");
						long length = jsonEvent.optLong("played_duration");
						long buffer_percent = jsonEvent.optLong("buffer_percent");
						long is_buffering = jsonEvent.optLong("buffering");
						String unit = "KB";
						if (is_p2p > 0) {
							unit = "kB";
						}
						// The first run compares against 0, so it shows all bytes received so far;
						// a total lower than last time updates neither the speed nor the stored
						// total.
						if (total_bytes >= mTotalBytes) {
							long kbps = (total_bytes - mTotalBytes) / 1024;
							msg = mSpeedHandler.obtainMessage();
							msg.obj = ((is_buffering > 0) ? "(" + buffer_percent + "%)" : "") + kbps + "" + unit;
							mSpeedHandler.sendMessage(msg);
							mTotalBytes = total_bytes;
						}

						// A played_duration of 0 leaves the progress as it is. After a pause or
						// seek the saved offset is added. Example: offset 15000 plus 5000 played
						// gives 20000.
						if (length != 0) {
							if (mIsVideoPlayPauseOrNot == 0) {
								mPlayedDurationTotal = length;
							} else {
								mPlayedDurationTotal = mPlayedTimeLength + length;
							}
							mPlayedDurationTemp = length;
							msgUpdate = mUpdateProgressHandler.obtainMessage();
							mUpdateProgressHandler.sendMessage(msgUpdate);
						}
						if (mPlayedDurationTotal >= mVideoLength) {
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Polls the download channel every 1.5 s. Each run updates speed and percentage, saves the
	 * local record with the downloaded duration, and posts to changeViewHandler: 1 while below 99,
	 * 2 once the percentage is still 0 on the sixth run, and 0 when it reaches 100 or after three
	 * further runs at 99 or more. The task cancels itself after posting 0 or 2.
	 */
	public class downloadTimerTask extends TimerTask {
		int readytimes = 0;
		int starttimes = 0;
		float startpercent = 0;
		long mTotalBytes = 0;
		Message msg = null;
		MediaEngineEvent mediaEngineEvent = null;

		@Override
		public void run() {

			mediaEngineEvent = mDownloadMediaEngine.channelCtrl(mDownloadChannelId, "query", "{}");
			try {
				if (mediaEngineEvent != null) {
					if (mediaEngineEvent.data == null) {
						return;
					}
					int playCount = 0;
					JSONObject jsonObject = new JSONObject(mediaEngineEvent.data);
					MLog.i("played_duration", jsonObject.toString());
					String downloadTime = jsonObject.getString("played_duration");
					MLog.i("played_duration", downloadTime + "/" + mDuration);
					long total_bytes = jsonObject.optLong("total_bytes");
					long is_p2p = jsonObject.optLong("p2ping");
					String unit = "KB";
					if (is_p2p > 0) {
						unit = "kB";
					}
					long kbps = 0;

					if (total_bytes >= mTotalBytes) {
						// Divides by 1.5 because the period is 1.5 s, giving KB per second.
						// Example: 1536 KB more than last run gives 1024KB.
						kbps = (long) ((total_bytes - mTotalBytes) / 1024 / 1.5);
						if (mTotalBytes - mTotalBytes >= 10240) {
							playCount = 0;
						} else {
							playCount++;
						}
						if (playCount >= 60) {
							showTestToast(false, "play video failed");
						}
					}
					mDownloadSpeed = kbps + unit;
					mTotalBytes = total_bytes;
					// Percentage is the downloaded played_duration over the clip duration.
					// Example: 30 of 60 gives 50. Above 100 the saved duration is clamped to
					// mDuration.
					mProgressCount = (int) ((Float.parseFloat(downloadTime) / Float.parseFloat(mDuration)) * 100);
					startpercent = (Float.parseFloat(downloadTime) / Float.parseFloat(mDuration)) * 100;
					if (startpercent > 100) {
						downloadTime = String.valueOf(Long.valueOf(mDuration));
					}
					localVideo.duration = downloadTime;
					if (mIsBoxVideo) {
						mLocalVideoUtils.saveBoxVideo(localVideo);
					} else {
						mLocalVideoUtils.saveVideo(localVideo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (mProgressCount < 100) {
				// While nothing has arrived, starttimes counts runs; the sixth run at 0, about 7.5
				// s after start, reports the download as failed.
				if (startpercent == 0) {
					starttimes++;
					if (starttimes > 5) {
						this.cancel();
						msg = changeViewHandler.obtainMessage();
						msg.what = 2;
						changeViewHandler.sendMessage(msg);
					}
				}
				if (mProgressCount < 99 && mPlayBackCount >= 0) {
					msg = changeViewHandler.obtainMessage();
					msg.what = 1;
					changeViewHandler.sendMessage(msg);
					return;
				}
				if (readytimes < 3) {
					readytimes++;
					return;
				}
			}
			msg = changeViewHandler.obtainMessage();
			msg.what = 0;
			changeViewHandler.sendMessage(msg);
			this.cancel();
		}
	}

	/**
	 * Restarts this activity with the same intent and no transition animation.
	 */
	public void reload() {
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}

	/**
	 * Checking the play box here goes through mOnCheckedChangeListener, which starts or resumes
	 * playback.
	 */
	@Override
	protected void onRestart() {
		mPlayVideo.setChecked(true);
		super.onRestart();
	}

	/**
	 * Unchecking pauses playback through the listener, unless mStartBtnClicked is set, in which
	 * case only the flag is cleared.
	 */
	@Override
	public void onPause() {
		mPlayVideo.setChecked(false);
		super.onPause();
	}

	/**
	 * Uploads the play log with result manual_close when the server's getserver_f_log setting
	 * contains log_app_play or all, then tears down in order: poll task, mReturn so no new task is
	 * scheduled, the timer, the play channel and engine, the download timer and channel, the
	 * download engine.
	 */
	@Override
	public void onDestroy() {
		if (AppLogCollect.getInstance().playInfo != null) {
			if (AppLogCollect.needSavePlay) {
				AppLogCollect.getInstance().playInfo.playResultDesc = "manual_close";
				if (SharedPrefsUtils.getParam(this, "getserver_f_log").toString().contains("log_app_play")
						|| SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")) {
					mcld_ctx_log_set ctx = new mcld_ctx_log_set();
					ctx.group = "log.android." + SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
					ctx.handler = uploadLogHandler1;
					ctx.datas = mApp.getLogString("play_log");
					mApp.mAgent.log_set(ctx);
				}
			}
		}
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
		channelDestroy();
		mMediaEngine.destroy();
		if (mIsdownload) {
			if (mDownloadTimer != null) {
				mDownloadTimer.cancel();
				mDownloadTimer = null;
			}
		}
		closeChannelID();
		mDownloadMediaEngine.destroy();
		super.onDestroy();
	}

	/**
	 * Marks no channel with 0 after destroying it, which also makes PlayTask cancel itself on its
	 * next run.
	 */
	private void channelDestroy() {
		mMediaEngine.channelDestroy(mChannelId);
		mChannelId = 0;
	}

	/**
	 * Also fires for setProgress calls made by code, such as from mUpdateProgressHandler, so the
	 * icon follows playback as well as dragging.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		MLog.e("progress touchChanged");
		PlayBackProgressBar();
		SnapshotShow(progress, this);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		MLog.e("seekBar start touch");
		isSliding = true;
	}

	/**
	 * Maps the released position back to a time and continues from the segment found there.
	 * Example: progress 250000 on a 60000-long clip gives offset 15000. The channel and task are
	 * dropped, the offset becomes mPlayedTimeLength with the pause flag set so PlayTask adds it,
	 * and the segment token plays. When no segment is found nothing changes and isSliding stays
	 * true.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		long temp_time = mPlayBackVideoStartTime + seekBar.getProgress() * mVideoLength / 1000000;
		mcld_cls_segs segToContinuePlay = findLastVideoSeg(temp_time);
		if (segToContinuePlay == null) {
			MLog.e("Didn't find video seg.");
		} else {
			displayProgressDialog();
			mMediaEngine.setVisibility(View.GONE);
			mThumbImage.setVisibility(View.VISIBLE);
			if (mPlayTask != null) {
				mPlayTask.cancel();
				mPlayTask = null;
			}
			mReturn = false;
			channelDestroy();
			mStartPlay.setVisibility(View.GONE);
			mThumbImage.setVisibility(View.GONE);
			mPlayedTimeLength = seekBar.getProgress() * mVideoLength / 1000000;
			String mThumbTokenTmp = sn_ipc + "_" + segToContinuePlay.cluster_id + "_" + segToContinuePlay.seg_id;
			MLog.e("mThumbToken:" + mThumbTokenTmp);
			mIsVideoPlayPauseOrNot = 1;
			if (mPlayVideo.isChecked()) {
				mStartBtnClicked = false;
			} else {
				mStartBtnClicked = true;
				mPlayVideo.setChecked(true);
			}
			playVideo(mThumbTokenTmp);
			isSliding = false;
		}
	}

	/**
	 * Two click targets. The snapshot icon opens the full snapshot of the segment whose formatted
	 * start time equals the icon label. The play button starts from mThumbToken on the first press
	 * or when not paused, resumes otherwise, then sets mStartBtnClicked and checks mPlayVideo so
	 * the listener only shows the engine view.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == MResource.getViewIdByName(this, "icon_image")) {
			if (v.getId() == MResource.getViewIdByName(this, "icon_image")) {

				for (mcld_cls_segs seg : snapshot_segs) {

					if (Utils.paserTime(seg.start_time, mApp.timezone).equals(shotTextView.getText())) {
						String mMaxThumbToken = mSerialNumberIpc + "_p0_" + seg.cluster_id + "_" + seg.seg_id;
						Intent intent = new Intent(this, McldActivitySnapshot.class);
						intent.putExtra("SerialNumber", mSerialNumberBox);
						intent.putExtra("img_token", mMaxThumbToken);
						intent.putExtra("FileName", "snapshot_latest");
						intent.putExtra("type", 1);
						intent.putExtra("spv", "1");
						intent.putExtra("isLocalDevOperation", isLocalDevOperation);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						break;
					}

				}
			}

		} else {
			if (mPlayBackCount == 0) {
				mStartPlay.setVisibility(View.GONE);
				mThumbImage.setVisibility(View.GONE);
				mLayoutSeekBar.setVisibility(View.VISIBLE);
				displayProgressDialog();
				playVideo(mThumbToken);

			} else if (mIsVideoPlayPauseOrNot == 1) {
				resumePlayVideo();
			} else {
				mStartPlay.setVisibility(View.GONE);
				mThumbImage.setVisibility(View.GONE);
				mLayoutSeekBar.setVisibility(View.VISIBLE);
				displayProgressDialog();
				playVideo(mThumbToken);
			}
			mPlayBackCount++;
			mStartBtnClicked = true;
			mPlayVideo.setChecked(true);
		}
	}

	/**
	 * A create result of 0 means the licence key was rejected; this only shows a toast and setup
	 * continues.
	 */
	private void createMediaEngine() {
		String options = "{key:'" + getString(MResource.getStringIdByName(this, "mcs_mme_key")) + "', canvas:{fps:"
				+ mApp.GetParam("fps") + "}}";
		int ret = mMediaEngine.create(options, iPosition);
		if (ret == 0) {
			showToast("invalid licence key");
		}
	}

	/**
	 * Continues from the played position: start time plus mPlayedDurationTotal picks a segment
	 * from temp_today and plays its token. When no segment is found only the token variable is set
	 * to the current token and no request is made.
	 */
	private void resumePlayVideo() {
		mStartPlay.setVisibility(View.GONE);
		mMediaEngine.setVisibility(View.VISIBLE);
		mThumbImage.setVisibility(View.GONE);
		long mVideoPlayedlength = mPlayBackVideoStartTime + mPlayedDurationTotal;
		mcld_cls_segs segToContinuePlay = findLastVideoSeg(mVideoPlayedlength);
		String mThumbTokenTmp;
		if (segToContinuePlay == null) {
			MLog.e("Didn't find video seg.");
			mThumbTokenTmp = mCurrentPlayVideoToken;
		} else {
			mThumbTokenTmp = sn_ipc + "_" + segToContinuePlay.cluster_id + "_" + segToContinuePlay.seg_id;
			displayProgressDialog();
			playVideo(mThumbTokenTmp);
		}
	}

	private String sn_box;
	private String sn_ipc;

	/**
	 * Picks the segment to play for an absolute time. Returns null for 0 or less, past the clip
	 * end, or when temp_today is empty; at exactly the clip end it resets the UI to the stopped
	 * state and returns null. Otherwise it returns the first entry starting at or after time, or
	 * the first entry when none does. Example: starts 100, 200, 300 and time 150 give 200; time
	 * 350 gives 100.
	 */
	private mcld_cls_segs findLastVideoSeg(long time) {
		mcld_cls_segs lastSeg = null;
		if (time <= 0) {
		} else if (time > mPlayBackVideoStartTime + mVideoLength) {

		} else {
			if (temp_today.size() == 0) {

			} else if (time == mPlayBackVideoStartTime + mVideoLength) {
				mPlayBackStartTime.setText(Utils.paserTime(mVideoLength, mApp.timezone));
				mPlayBackProgressBar.setProgress(1000000);
				mProgress = 0;
				stopPlayVideo();
				mStartBtnClicked = true;
				mPlayVideo.setChecked(false);
				mStartPlay.setVisibility(View.VISIBLE);
				mStartPlay.setOnClickListener(this);
				mThumbImage.setVisibility(View.VISIBLE);
				mCheckBoxSpeaker.setVisibility(View.VISIBLE);
				mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
				mPlayBackProgressBar.setProgress(0);
				mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime, mApp.timezone));

			} else {
				int tmp = 0;
				for (int i = 0; i < temp_today.size(); i++) {
					if (temp_today.get(i).start_time - time >= 0) {
						tmp = i;
						break;
					}
				}
				return temp_today.get(tmp);
			}
		}
		return lastSeg;
	}

	/**
	 * Stop, unlike pause, sets the pause flag to 0, so the next played time is not offset.
	 */
	private void stopPlayVideo() {
		mIsVideoPlayPauseOrNot = 0;
		if (mPlayTask != null) {
			mPlayTask.cancel();
			mPlayTask = null;
		}
		mReturn = false;
		channelDestroy();
	}

	/**
	 * Keeps the played position in mPlayedTimeLength and sets the pause flag, so a resume
	 * continues from there; the channel is destroyed rather than paused.
	 */
	private void pausePlayVideo() {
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
		mThumbImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Back uploads the play log the same way onDestroy does, through uploadLogHandler, then
	 * finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (AppLogCollect.getInstance().playInfo != null) {
				if (AppLogCollect.needSavePlay) {
					AppLogCollect.getInstance().playInfo.playResultDesc = "manual_close";
					if (SharedPrefsUtils.getParam(this, "getserver_f_log").toString().contains("log_app_play")
							|| SharedPrefsUtils.getParam(getApplicationContext(), "getserver_f_log").toString().contains("all")) {
						mcld_ctx_log_set ctx = new mcld_ctx_log_set();
						ctx.group = "log.android." + SharedPrefsUtils.getParam(getApplicationContext(), "user").toString();
						ctx.handler = uploadLogHandler;
						ctx.datas = mApp.getLogString("play_log");
						mApp.mAgent.log_set(ctx);
					}
				}
			}
			finish();
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}

		return handled;
	}

	/**
	 * Runs on the main thread for each PlayTask report: updates the time label and moves the bar
	 * to played over length in millionths. Example: 30000 of 60000 gives 500000. Within 500 of the
	 * end it resets to the stopped state: channel destroyed, bar and label back to the start, play
	 * box unchecked without pausing through mStartBtnClicked, and mPlayBackCount 0.
	 */
	Handler mUpdateProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			long mPlayedTime = mPlayBackVideoStartTime + mPlayedDurationTotal;
			mPlayBackStartTime.setText(Utils.paserTime(mPlayedTime, mApp.timezone));
			mProgresTemp = (int) ((float) mPlayedDurationTotal / mVideoLength * 1000000);
			MLog.i("mUpdateProgressHandler", "mPlayedTime:" + mPlayedDurationTotal + "mVideoLength:" + mVideoLength);
			if (mProgress != mProgresTemp) {
				if (mProgress < 1000001) {
					mProgress = mProgresTemp;
					mPlayBackProgressBar.setProgress(mProgress);
					MLog.e("mProgress:" + mProgress);
				}
			}
			if (mVideoLength <= mPlayedDurationTotal + 500) {
				mPlayBackStartTime.setText(Utils.paserTime(mVideoLength, mApp.timezone));
				mPlayBackProgressBar.setProgress(1000000);
				mProgress = 0;
				stopPlayVideo();
				mStartBtnClicked = true;
				mPlayVideo.setChecked(false);
				mStartPlay.setVisibility(View.VISIBLE);
				mStartPlay.setOnClickListener(McldActivityBoxVideoPlay.this);
				mMediaEngine.setVisibility(View.INVISIBLE);
				mThumbImage.setVisibility(View.VISIBLE);
				mCheckBoxSpeaker.setVisibility(View.VISIBLE);
				mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
				mPlayBackProgressBar.setProgress(0);
				mPlayBackStartTime.setText(Utils.paserTime(mPlayBackVideoStartTime, mApp.timezone));
				mPlayBackCount = 0;
			}
		}

	};

	/**
	 * Handles the speaker box and the play box. The speaker setting is saved and sent as mute 0
	 * when on, 1 when off. For the play box, mStartBtnClicked marks a change made by code and is
	 * consumed here; otherwise checking starts playback on the first press or resumes, and
	 * unchecking pauses.
	 */
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if (v == mCheckBoxSpeaker) {
				mSpeakerOn = isChecked;
				mApp.SetParam("speaker", mSpeakerOn);
				String jsonParams = "{value:" + (mSpeakerOn ? 0 : 1) + "}";
				MediaEngineEvent eventSpeaker = mMediaEngine.channelCtrl(mChannelId, "speaker.mute", jsonParams);
			} else if (v == mPlayVideo) {
				if (isChecked) {
					if (mStartBtnClicked) {
						mStartBtnClicked = false;
						mMediaEngine.setVisibility(View.VISIBLE);
					} else if (mPlayBackCount == 0) {
						mStartPlay.setVisibility(View.GONE);
						mThumbImage.setVisibility(View.GONE);
						mLayoutSeekBar.setVisibility(View.VISIBLE);
						displayProgressDialog();
						playVideo(mThumbToken);
						mPlayBackCount++;
					} else if (mStartBtnClicked) {
						mStartBtnClicked = false;
					} else {
						resumePlayVideo();
					}
				} else {
					if (mStartBtnClicked) {
						mStartBtnClicked = false;
					} else {
						displayProgressDialog();
						pausePlayVideo();
						mStartPlay.setVisibility(View.VISIBLE);
						mMediaEngine.setVisibility(View.INVISIBLE);
					}
				}
			}
		}
	};

	/**
	 * Places the icon over the bar thumb through a left padding on icon_layout: left layout width
	 * plus the bar's left padding plus the thumb's share of the bar width, minus half the icon,
	 * with corrections that grow with progress. Example: left width 100, padding 20, icon 60, bar
	 * 600 at progress 500000 gives 411, since at exactly 500000 the second branch wins; at
	 * progress 0 it is 90.
	 */
	public synchronized void PlayBackProgressBar() {
		progressPixels = new Double(Math.rint((mPlayBackProgressBar.getPaddingLeft() * mPlayBackProgressBar.getProgress()) / 1000000)).intValue();
		if (mPlayBackProgressBar.getProgress() <= 500000) {
			segOffsetPixels = new Double(Math.rint((mPlayBackProgressBar.getPaddingLeft() / 4 * (1000000 - mPlayBackProgressBar.getProgress()))
					/ 1000000)).intValue();
		}
		if (mPlayBackProgressBar.getProgress() >= 500000) {
			segOffsetPixels = new Double(Math.rint((mPlayBackProgressBar.getPaddingLeft() / 4 * mPlayBackProgressBar.getProgress()) / 1000000))
					.intValue();
		}
		segOffsetPixels = new Double(Math.rint((mPlayBackProgressBar.getPaddingLeft() / 4 * mPlayBackProgressBar.getProgress()) / 1000000))
				.intValue();
		iconHalfWidthProgress = new Double(Math.rint((mIconLayout.getWidth() / 2 * mPlayBackProgressBar.getProgress()) / 1000000)).intValue();
		if (mPlayBackProgressBar.getProgress() == 0) {
			iconLeftPadding = mLinearLayout.getWidth() + mPlayBackProgressBar.getPaddingLeft() - mIconLayout.getWidth() / 2;
		} else {
			if (mPlayBackProgressBar.getProgress() <= 500000) {
				iconLeftPadding = mLinearLayout.getWidth() + mPlayBackProgressBar.getPaddingLeft()
						+ new Double(
								Math.rint((mPlayBackProgressBar.getWidth() * mPlayBackProgressBar.getProgress()) / 1000000)).intValue()
						- mIconLayout.getWidth() / 2 - iconHalfWidthProgress + progressPixels * 4 + segOffsetPixels;
			}
			if (mPlayBackProgressBar.getProgress() >= 500000) {
				iconLeftPadding = mLinearLayout.getWidth() + mPlayBackProgressBar.getPaddingLeft()
						+ new Double(
								Math.rint((mPlayBackProgressBar.getWidth() * mPlayBackProgressBar.getProgress()) / 1000000)).intValue()
						- mIconLayout.getWidth() / 2 - iconHalfWidthProgress + progressPixels * 4 - segOffsetPixels * 2;
			}
		}
		mRelativeLayout.setPadding(iconLeftPadding, 2, 2, 1);
	}

	/**
	 * Screen width in pixels for the current orientation, read by onConfigurationChanged.
	 */
	public void WindowWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

	}

	/**
	 * Walks the segments until one contains progress; outside one, the icon resets and hides, and
	 * the loop leaves segStartProgress and segEndProgress at the last range checked. Inside one,
	 * while not dragging, a call more than 3 s after the timer started hides the icon; while
	 * dragging with the menu shown, it shows the start time and loads the thumbnail, skipping the
	 * swap for the segment already shown.
	 */
	public void SnapshotShow(int progress, Context context) {
		for (mcld_cls_segs seg : snapshot_segs) {
			segStartProgress = new Double(Math.rint(((seg.start_time - mPlayBackVideoStartTime) * 1000000) / mVideoLength)).intValue();
			segEndProgress = new Double(Math.rint(((seg.end_time - mPlayBackVideoStartTime) * 1000000) / mVideoLength)).intValue();
			if (progress < segStartProgress || progress > segEndProgress) {
				mIconImage
						.setImageResource(MResource.getDrawableIdByName(mApp, mStyleVimtag ? "vt_cell_bg" : "camera_logo"));
				mIconLayout.setVisibility(View.INVISIBLE);
			} else {

				if (isSliding == false) {
					if (starMsValue == 0) {
						starMsValue = System.currentTimeMillis();
					}
					if (System.currentTimeMillis() - starMsValue > 3000) {
						mIconLayout.setVisibility(View.INVISIBLE);
						starMsValue = 0;
					}
				} else if (isShowSnapshot) {
					mIconLayout.setVisibility(View.VISIBLE);
					shotTextView.setText(Utils.paserTime(seg.start_time, mApp.timezone));
					Handler mAgentPicloadHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.obj != null) {
								if (seg.start_time != mCurrentPicDisplay) {
									mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;
									mIconImage.setImageBitmap(ret_pic_get.img);
									mCurrentPicDisplay = seg.start_time;
								}
							} else {
								mIconImage.setImageResource(
										MResource.getDrawableIdByName(mApp, mStyleVimtag ? "vt_cell_bg" : "camera_logo"));
							}
						}
					};

					mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
					ctx_pic_get.sn = mSerialNumberBox;
					ctx_pic_get.handler = mAgentPicloadHandler;
					ctx_pic_get.token = mSerialNumberIpc + "_p3_" + seg.cluster_id + "_" + seg.seg_id;
					ctx_pic_get.flag = 1;
					mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
				}
				break;
			}
		}
	}

	/**
	 * Requests the thumbnail of each segment into the cache path ahead of time; the reply handler
	 * discards the result.
	 */
	public void SnapshotCache() {

		Handler mAgentPicloadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj != null) {
					mcld_ret_pic_get obj = (mcld_ret_pic_get) msg.obj;
				}
			}
		};
		mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();
		for (mcld_cls_segs seg : snapshot_segs) {
			ctx_pic_get.sn = mSerialNumberBox;
			ctx_pic_get.handler = mAgentPicloadHandler;
			ctx_pic_get.token = mSerialNumberIpc + "_p3_" + seg.cluster_id + "_" + seg.seg_id;
			ctx_pic_get.flag = 1;
			mApp.mAgent.pic_get(ctx_pic_get, mApp.CACHE_PATH);
		}
	}
}
