/*
 * Plays one camera recording, either streamed from the device after an agent playback request or
 * read from a local mp4 file, downloads a remote recording into that local mp4, and shares a local
 * one through a small HTTP server on the Wi-Fi network. onCreate reads the intent extras, writes
 * the share web page files and creates two MediaEngine instances, one that renders and one that
 * downloads, and only when both accept the key does it wire the rest in initBehindLicence. Play
 * and download each begin with an asynchronous agent request whose Handler creates a MediaEngine
 * channel. Timers then poll that channel with "query" and post speed, progress or restore messages
 * to Handlers that update the UI. mChannelId and mDownloadChannelId are shared by the timers,
 * callbacks and click handlers, and a value of zero or less means there is no channel.
 */
package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.McldLocalVideo;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_playback;
import com.fenletro.cloud.custom.qrcode.view.DisplayUtils;
import com.fenletro.cloud.custom.view.RoundProgressBar;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.LocalVideoUtils;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener only for the start-play button; the other views get
 * dedicated listener fields.
 */
public class McldActivityVideoPlay extends McldActivity implements View.OnClickListener {
	private View mButtonBack = null;
	private View mButtonBackLux = null;
	private View mButtonlux = null;
	/**
	 * Rendering engine, taken from the layout as a view in onCreate; mDownloadMediaEngine is built
	 * in code and never draws (canvas:'none').
	 */
	private MediaEngine mMediaEngine = null;
	private MediaEngine mDownloadMediaEngine = null;
	/**
	 * Id returned by channelCreate on mMediaEngine; reset to 0 whenever the channel is destroyed,
	 * which the polling tasks read as their signal to cancel.
	 */
	private int mChannelId = 0;
	private int mDownloadChannelId = 0;

	private CheckBox mCheckBoxSpeaker = null;

	private String mSerialNumber = null;
	private String mTokenString = null;
	/**
	 * Thumbnail token; it is also appended to mTokenString to form the local mp4 name and the
	 * share URL.
	 */
	private String mImageToken = null;

	/**
	 * Built in mAgentPlayHandler and reused by mRunnablePlay for the delayed "play" command.
	 */
	private String jsonParamsPlayBack = null;

	private RelativeLayout mRelativeLayoutMenu = null;
	private Bitmap mThumbnail;

	private LinearLayout mLayoutVoice = null;

	private String mDate;

	/**
	 * "fit" when the app's fullscreen parameter is true, otherwise "center"; used for engine
	 * creation and remote playback params.
	 */
	private String iPosition;
	private String mDuration;

	private Button mDownSuccessButton = null;

	private TextView mDownloadspeedTextView = null;

	private RelativeLayout mRelativeLayoutAll;

	private TextView mPlaySpeedTextView = null;

	private Timer mPlaySpeedTimer;

	private Button mStartPlay = null;

	private ImageView mDownload;

	private ImageView mShare;

	/**
	 * Chooses mApp.getLocalAgent(mSerialNumber) over mApp.mAgent for thumbnail, playback and
	 * download requests.
	 */
	private Boolean isLocalDevOperation;

	private ImageView mThumbImage;

	/**
	 * storageDirectory + separator + mTokenString + mImageToken + ".mp4"; it is the download
	 * target, the local playback source and the file the share page links to.
	 */
	String localDirectPath;

	/**
	 * Record passed to LocalVideoUtils to save or delete the downloaded video's metadata and
	 * thumbnail.
	 */
	McldLocalVideo localVideo = new McldLocalVideo();

	private LocalVideoUtils mLocalVideoUtils;

	/**
	 * Storage folder name passed to pic_get; matches the directory chosen for storageDirectory.
	 */
	private String folder;

	/**
	 * Receives the pic_get reply; a null result means success, and the bitmap is kept in
	 * mThumbnail so a later download can save it with the video.
	 */
	Handler mAgentPicGetHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mcld_ret_pic_get ret_pic_get = (mcld_ret_pic_get) msg.obj;

			if (null != ret_pic_get) {
				if (null == ret_pic_get.result) {
					if (null != ret_pic_get.img) {
						mThumbnail = ret_pic_get.img;
						if (mThumbImage != null) {
							mThumbImage.setImageBitmap(ret_pic_get.img);// /设置图片
							mThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
						}
					}
				}
			}
		}
	};

	/**
	 * Daemon timer created in onCreate and shared by the playback polling tasks; cancelled and
	 * nulled in onDestroy.
	 */
	private Timer mPlayBufferTimer;

	/**
	 * Download engine callback: a "close" event for the current download channel shows a toast,
	 * and every event is logged.
	 */
	MediaEngine.Callback mDownloadMediaEngineCallback = new MediaEngine.Callback() {
		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			if (evt.type.equals("close")) {
				String iChlName = "" + evt.chl.id;
				if (evt.chl.id == mDownloadChannelId) {
					iChlName = "play";

					showToast("play break");

				}
				MLog.i("channel(" + iChlName + ") destroy");

			}
			MLog.i("channel(" + evt.chl.id + ", type=" + evt.type + ") destroy");
			return 0;
		}
	};

	/**
	 * The polling tasks post either the string "failed" or a speed text here so the TextView is
	 * changed on the thread that owns it.
	 */
	Handler mPlaySpeedHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				if (msg.obj.equals("failed")) {

					showTestToast(false, "play video failed");

				} else {
					mPlaySpeedTextView.setText(msg.obj.toString());
				}
			}

		};

	};

	private FileUtils fileUtils;
	RoundProgressBar mRoundProgressBar;
	/**
	 * Time of the last short tap; a second tap within 500 ms of it counts as a double tap.
	 */
	long oldData = 0;// 最后一次触屏的时间

	// 网络传输需要的变量

	private String httpConfPath;

	/**
	 * Posted one second after the remote channel is created, and removed in onDestroy so it cannot
	 * run on a destroyed engine.
	 */
	Runnable mRunnablePlay = new Runnable() {
		@Override
		public void run() {
			mMediaEngine.channelCtrl(mChannelId, "play", jsonParamsPlayBack);
		}
	};

	private Handler mHandler = new Handler();

	/**
	 * Any pending menu hide is cancelled first; the activity finishes for mButtonBack or
	 * mButtonlux.
	 */
	View.OnClickListener mOnClickListenerBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mHandler.removeCallbacks(mRunnableMenuHide);
			if (v == mButtonBack || v == mButtonlux) {
				finish();
			}
		}
	};

	/**
	 * Touching the menu cancels its auto-hide and consumes the event so the full-screen layout
	 * beneath does not also treat it as a tap.
	 */
	View.OnTouchListener mOnTouchListenerMenu = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			MLog.i("PushTalk touch action:" + event.getAction());
			mHandler.removeCallbacks(mRunnableMenuHide);
			return true;
		}
	};

	/**
	 * Handles the agent reply for remote playback: builds the channel params, creates the channel,
	 * schedules "play" and starts the one-second speed poll.
	 */
	Handler mAgentPlayHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			dismissProgressDialog();

			mcld_ret_playback ret_playback = (mcld_ret_playback) msg.obj;
			if (null != ret_playback) {
				if (null == ret_playback.result) {

					// Params hold the position mode, the stream URL, a minimum buffer from the
					// "butter_time" parameter and mute:0 when the saved speaker flag is true,
					// mute:1 when false.
					jsonParamsPlayBack = "{pic:{position:'" + iPosition
							+ "'},src:[{url:'" + ret_playback.url
							+ "'}], dst:[{url:'" + "data:/"
							+ "',thread:'istream'}], trans:[{flow_ctrl:'delay', thread:'istream'}]," + "thread:'istream', delay:{buf:{min:" + mApp.GetParam("butter_time") + "}}, speaker:{mute:" + ((((Boolean) mApp.GetParam("speaker"))
							.booleanValue()) ? 0 : 1) + "}}";
					mChannelId = mMediaEngine.channelCreate(
							McldActivityVideoPlay.this, jsonParamsPlayBack);

					// A value of zero or less means channel creation failed; the speed poll is
					// still scheduled below but cancels itself on its first tick.
					if (mChannelId <= 0) {

						showTestToast(false, "play video failed");

					} else {
						// "play" is sent one second after creation through mRunnablePlay rather
						// than immediately.
						mHandler.postDelayed(mRunnablePlay, 1 * 1000);

						showTestToast(true, "play video successful");

					}

					// The timer is created in onCreate and nulled only in onDestroy, so this
					// guards a reply that arrives after destruction.
					if (mPlayBufferTimer == null) {
						MLog.e("mPlayBufferTimer is null");
						return;
					}
					// Polls the channel every 1000 ms after a 20 ms delay; state fields live in
					// the task so each playback starts from zero.
					mPlayBufferTimer.schedule(new TimerTask() {
						long mTotalBytes = 0l;
						Message msg = null;
						int playCount = 0;

						@Override
						public void run() {
							// Once reStorePlay or the download button sets mChannelId to 0, the
							// task stops itself.
							if (mChannelId <= 0) {
								this.cancel();
							} else {
								MediaEngineEvent event = mMediaEngine
										.channelCtrl(mChannelId, "query", "{}");
								if (null != event && null != event.data) {
									try {
										JSONObject jsonEvent = new JSONObject(
												event.data);
										long total_bytes = jsonEvent
												.optLong("total_bytes");
										long is_p2p = jsonEvent.optLong("p2ping");
										long buffer_percent = jsonEvent.optLong("buffer_percent");
										long is_buffering = jsonEvent.optLong("buffering");
										String unit;
										// The unit shown is "kB" while the engine reports p2ping
										// above zero and "KB" otherwise.
										if (is_p2p > 0) {
											unit = "kB";
										} else {
											unit = "KB";
										}

										MLog.e("mPlayBufferTimer", "total is " + total_bytes);
										// A smaller total than last tick skips the update, so a
										// counter reset never yields a negative speed.
										if (total_bytes >= mTotalBytes) {

											// The tick is one second, so bytes gained divided by
											// 1024 is roughly KB per second; a gain of 51200 bytes
											// shows 50.
											long kbps = (long) ((total_bytes - mTotalBytes) / 1024.0);

											// A gain of at least 10240 bytes resets the stall
											// count; each slower tick adds one, and from the tenth
											// slow tick on every further slow tick repeats the
											// failure toast.
											if ((total_bytes - mTotalBytes) >= 10 * 1024) {
												playCount = 0;

											} else {
												playCount += 1;
												MLog.e("mPlayBufferTimer", "++");
											}
											if (playCount >= 10) {

												showTestToast(false, "play video failed");

											}

											// Text example: buffering at 40 percent with 50 KB
											// gained gives "(40%)50KB"; when not buffering only
											// "50KB".
											msg = mPlaySpeedHandler.obtainMessage();
											msg.obj = ((is_buffering > 0) ? ("(" + buffer_percent + "%)")
													: "") + kbps + unit;
											mPlaySpeedHandler.sendMessage(msg);
											mTotalBytes = total_bytes;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}, 20, 1000);

				} else {

					// A non-null result is an error code translated to a message; no channel is
					// created.
					showToast(ErrorCode.getErrorInfo(McldActivityVideoPlay.this,
							ret_playback.result));
				}
			}
		}
	};
	/**
	 * Gesture start and end positions, written by the layout touch listener and compared on
	 * ACTION_UP.
	 */
	private float mStartX = 0, mStartY = 0, mLastX, mLastY;
	/**
	 * Set from a string resource in initBehindLicence; changes the back buttons and blocks
	 * gestures during local playback.
	 */
	private Boolean mStyleLux = false;

	/**
	 * Returns the screen to its pre-play state; destroying the channel and zeroing mChannelId also
	 * makes both polling tasks cancel themselves on their next tick.
	 */
	public void reStorePlay() {
		mStartPlay.setVisibility(View.VISIBLE);
		mShare.setVisibility(View.VISIBLE);
		mRelativeLayoutMenu.setVisibility(View.VISIBLE);
		if (mChannelId > 0) {
			mMediaEngine.channelDestroy(mChannelId);
			mChannelId = 0;
		}
		if (null != mPlaySpeedTimer) {
			mPlaySpeedTimer.cancel();
		}
	}

	/**
	 * Lets the timer threads and the engine callback run reStorePlay on this Handler's thread.
	 */
	Handler reStorePlayHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			reStorePlay();
		};
	};

	/**
	 * After a finished download, pressing the success button brings back the download and play
	 * buttons and hides itself and the speed text.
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
	 * Download percentage written by downloadTimerTask on the timer thread and read by
	 * changeViewHandler.
	 */
	private int mProgressCount = 0;

	private String mDownloadSpeed = "";
	private String mPlayBuferSpeed = "";
	private boolean mIsdownload = false;
	private boolean mIsPlay = false;
	private boolean mSpeakerOn = false;
	private boolean mBoxVideo = false;
	private boolean mIsLocalVideo = false;

	/**
	 * The new speaker state is stored in the app parameters, so channels created later use it too;
	 * mute is the inverse, 0 when the speaker is on.
	 */
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			if (v == mCheckBoxSpeaker) {
				mSpeakerOn = isChecked;
				mApp.SetParam("speaker", mSpeakerOn);
				String jsonParams = "{value:"
						+ ((mSpeakerOn == true) ? 0 : 1) + "}";
				mMediaEngine.channelCtrl(mChannelId, "speaker.mute",
						jsonParams);
			}
		}
	};

	/**
	 * Pinch zooms between 1.0 and 4.0, a one-finger drag pans while zoomed, a double tap toggles
	 * between 1.0 and 2.0, and a plain tap toggles the menu and voice bar; state is kept in this
	 * listener's fields across events.
	 */
	View.OnTouchListener mOnTouchListenerLayoutAll = new View.OnTouchListener() {
		boolean mIsZoomMove = false;
		double mDistInit = 0, mDistPrev = 0;
		double mScaleInit = 1.0, mScaleCurrent = 1.0;
		double height = 0.0;
		boolean isMoveY = false;
		boolean mIsMove = false;
		int status = 0;
		private float mStartMoveX = -1, mStartMoveY = -1;

		public boolean onTouch(View v, MotionEvent event) {
			MLog.i("Layout touch action:" + event.getAction());
			// During local playback with the lux style every touch is consumed without effect.
			if (mStyleLux == true
					&& getIntent().getIntExtra("Tag", 0) == 1) {
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartX = event.getRawX();
				mStartY = event.getRawY();

				// Each new gesture clears the pinch baseline and the zoom and pan flags that
				// decide whether ACTION_UP is a tap.
				mDistInit = mDistPrev = 0;
				mIsZoomMove = mIsMove = false;
				mStartMoveX = mStartX;
				mStartMoveY = mStartY;
				break;
			case MotionEvent.ACTION_MOVE:
				Point screenResolution = DisplayUtils
						.getScreenResolution(activity);
				// Two pointers means a pinch; the distance between them drives the scale.
				if (event.getPointerCount() == 2) {
					mIsZoomMove = true;
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					float dist = (float) Math.sqrt(x * x + y * y);

					// The first two-finger move only records the baseline distance.
					if (mDistInit == 0) {
						mDistPrev = mDistInit = dist;
					} else if (Math.abs(dist - mDistInit) >= 40
							&& Math.abs(dist - mDistPrev) > 20) // filter the dither, 20 is dither threshold
					{
						// Reached only when the distance is at least 40 px from the baseline and
						// more than 20 px from the last applied distance.
						mDistPrev = dist;

						// Scale is relative to the scale at the start of the pinch: baseline 200,
						// current 300 and mScaleInit 1.0 give 1.5.
						double scaleRate = dist / mDistInit;
						double scaleNew = mScaleInit * scaleRate;
						// A pinch begun zoomed in cannot cross below 1.0, one begun below 1.0
						// cannot cross above it, and the result is then clamped to 1.0..4.0.
						if (mScaleInit > 1.0) {
							if (scaleNew < 1.0)
								scaleNew = 1.0;
						} else if (mScaleInit < 1.0) {
							if (scaleNew > 1.0)
								scaleNew = 1.0;
						}
						if (scaleNew > 4.0)
							scaleNew = 4.0;
						if (scaleNew < 1.0)
							scaleNew = 1.0;

						// Only a changed scale is sent to the engine, so repeated equal values
						// cause no extra render calls.
						if (scaleNew != mScaleCurrent) // filter the dither
						{
							mScaleCurrent = scaleNew;
							// Height of a 16:9 picture at screen width times scale: width 1080 at
							// scale 2.0 gives 1215.
							height = 9.0 / 16.0 * screenResolution.x
									* mScaleCurrent;
							mMediaEngine.channelCtrl(
									mChannelId,
									"render.zoom",
									"{ZoomValue:"
											+ String.valueOf(mScaleCurrent)
											+ "}");
						}
					}
				} else {
					// Panning only happens when zoomed in and no pinch occurred in this gesture.
					if (mScaleCurrent > 1.0 && !mIsZoomMove) {
						// Vertical panning is allowed only when the zoomed picture is taller than
						// the layout.
						isMoveY = height > mRelativeLayoutAll.getHeight() ? true
								: false;
						// Offsets are fractions of the picture: a 108 px drag on a 1080 px screen
						// at scale 2.0 sends moveX 0.05; moveY uses the zoomed height the same
						// way.
						MediaEngineEvent mediaEngineEvent = mMediaEngine.channelCtrl(mChannelId,
								"render.zoom", "{ZoomValue:"
										+ String.valueOf(mScaleCurrent)
										+ ",moveX:"
										+ ((event.getRawX() - mStartMoveX)
												/ screenResolution.x / mScaleCurrent
												)
										+ ","
										+ (isMoveY ? "moveY:"
												+ (double) (event.getRawY() - mStartMoveY)
												/ height / mScaleCurrent+ ","
												: "") + "screenOrientation:"
										+ 0 + "}");
						// Status 0 marks a successful pan so the finger lift is not taken as a
						// tap.
						if (mediaEngineEvent != null) {
							status = mediaEngineEvent.status;
							if (status == 0) {
								// 表示Move成功
								mIsMove = true;
							}
						}
						// Start points move to the current position, so each move sends only the
						// delta since the previous event.
						mStartMoveX = event.getRawX();
						mStartMoveY = event.getRawY();
					}
				}

				break;
			case MotionEvent.ACTION_UP:
				// Only a gesture with no pinch and no pan can be a tap.
				if (!mIsZoomMove && !mIsMove) {
					mLastX = event.getRawX();
					mLastY = event.getRawY();
					// Movement under 10 px on both axes counts as a tap for double-tap detection.
					if (Math.abs(mLastX - mStartX) < 10
							&& Math.abs(mLastY - mStartY) < 10) {
						long newData = System.currentTimeMillis();
						// Second tap within 500 ms: zoom to 2.0, or back to 1.0 if zoomed, and
						// make it the new pinch baseline; the break skips the menu toggle.
						if (newData - oldData < 500) {// 双击放大或缩小
							mScaleCurrent = mScaleCurrent > 1.0 ? 1.0 : 2.0;
							mMediaEngine.channelCtrl(mChannelId,
									"render.zoom", "{ZoomValue:"
											+ String.valueOf(mScaleCurrent)
											+ "}");
							mScaleInit = mScaleCurrent;
							mDistInit = mDistPrev = 0;
							break;
						} else {
							// A tap outside the window starts a new double-tap window.
							oldData = newData;
						}
					}
					// The menu and voice bar toggle only when the lift x equals the press x
					// exactly, a stricter test than the 10 px tap check.
					if (mLastX == mStartX) {
							if ((mRelativeLayoutMenu.getVisibility() == View.GONE)) {
								mRelativeLayoutMenu.setVisibility(View.VISIBLE);
							} else {
								mRelativeLayoutMenu.setVisibility(View.GONE);
							}

						if ((mLayoutVoice.getVisibility() == View.GONE)) {
							mLayoutVoice.setVisibility(View.VISIBLE);
						} else {
							mLayoutVoice.setVisibility(View.GONE);
						}
					}
				}
				break;
			}

			// The bitwise test matches ACTION_POINTER_UP for any pointer index, since the index
			// sits in higher bits; when a finger lifts, the current scale becomes the base for the
			// next pinch.
			if ((event.getAction() & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
				mScaleInit = mScaleCurrent;
				mDistInit = mDistPrev = 0;
			}
			return true;
		}
	};
	/**
	 * Posted five seconds after play starts; touching the menu or pressing back removes it first.
	 */
	final Runnable mRunnableMenuHide = new Runnable() {
		public void run() {
			mRelativeLayoutMenu.setVisibility(View.GONE);
			mLayoutVoice.setVisibility(View.GONE);
			mHandler.removeCallbacks(mRunnableMenuHide);
		}
	};

	/**
	 * Order matters: storage paths and intent values must be set before initWebElement, and the
	 * rest of the UI is wired only after both engines are created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // screen keep bright
		setContentView(MResource.getLayoutIdByName(this, "activity_playback"));
		// FileUtils is rooted at the app's private files directory.
		fileUtils = FileUtils.getInstance(this, this.getFilesDir().getPath());

		mLocalVideoUtils = new LocalVideoUtils(fileUtils, mApp);
		mShare = (ImageView) this.findViewById(MResource.getViewIdByName(this,
				"share"));
		Intent intent = this.getIntent();
		mBoxVideo = intent.getBooleanExtra("boxVideo", false);
		// The boxVideo extra picks which storage folder holds both the downloaded video and the
		// share page files.
		if (mBoxVideo) {
			storageDirectory = fileUtils
					.getStorageDirectory(mApp.LOCAL_BOX_VIDEO);
			folder = mApp.LOCAL_BOX_VIDEO;
		} else {
			storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
			folder = mApp.LOCAL_VIDEO;
		}
		MLog.e("downloadTime", "downloadTime is " + storageDirectory);

		mSerialNumber = intent.getStringExtra("SerialNumber");
		mTokenString = intent.getStringExtra("token");
		mImageToken = intent.getStringExtra("img_token");
		mDate = intent.getStringExtra("date");
		mDuration = intent.getStringExtra("duration");
		isLocalDevOperation = intent.getBooleanExtra("isLocalDevOperation", false);

		localVideo.serialNumber = mSerialNumber;
		localVideo.date = mDate;
		localVideo.duration = mDuration;
		localVideo.picAddress = mImageToken;
		localVideo.videoAddress = mTokenString;
		// Example: tokens "abc" and "xyz" give storageDirectory/abcxyz.mp4, the same name the
		// share page's download URL uses.
		localDirectPath = storageDirectory + File.separator + mTokenString
				+ mImageToken + ".mp4";
		MLog.e("downloadTime", "downloadTime is " + localDirectPath);

		mRelativeLayoutAll = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "linearlayout_total"));
		mRelativeLayoutAll.setOnTouchListener(mOnTouchListenerLayoutAll);
		mDownload = (ImageView) findViewById(MResource.getViewIdByName(this,
				"download"));

		// 本地目录文件传输

		initWebElement();

		// initWebElement has already run above, using storageDirectory, localDirectPath,
		// mSerialNumber, mDate and mDuration, so those assignments must stay before it.
		mStartPlay = (Button) findViewById(MResource.getViewIdByName(this, "startplay"));
		mStartPlay.setOnClickListener(this);
		// A daemon timer, so a pending poll task cannot keep the process alive.
		mPlayBufferTimer = new Timer(true);

		mDownSuccessButton = (Button) findViewById(MResource.getViewIdByName(this, "download_statuss"));
		mDownSuccessButton.setOnClickListener(mSuccessDownloadButtonClickListener);
		mDownloadspeedTextView = (TextView) findViewById(MResource.getViewIdByName(this, "text_downloadspeed"));
		mThumbImage = (ImageView) findViewById(MResource.getViewIdByName(this,
				"snopshot"));
		mRoundProgressBar = (RoundProgressBar) findViewById(MResource
				.getViewIdByName(this, "roundProgressBar2"));
		mPlaySpeedTextView = (TextView) findViewById(MResource.getViewIdByName(this, "text_playspeed"));
		mMediaEngine = (MediaEngine) findViewById(MResource
				.getViewIdByName(this, "media_engine"));

		boolean iFullScreen = ((Boolean) mApp.GetParam("fullscreen"));
		iPosition = iFullScreen ? "fit" : "center";

		// create returns 0 when the key is rejected; returning here leaves initBehindLicence
		// unrun, so no listeners or channels are set up.
		if (0 == mMediaEngine
				.create("{key:'"
						+ getString(MResource.getStringIdByName(this,
								"mcs_mme_key"))
						+ "', canvas:{fps:" + mApp.GetParam("fps") + "}}",
						iPosition)) {
			showToast("invalid licence key");
			return;
		}
		// 下载的engine
		mDownloadMediaEngine = new MediaEngine(this);
		// The download engine uses the same key and frame rate; a rejection also stops setup
		// before initBehindLicence.
		if (0 == mDownloadMediaEngine
				.create("{key:'"
						+ getString(MResource.getStringIdByName(this,
								"mcs_mme_key"))
						+ "', canvas:{fps:" + mApp.GetParam("fps") + "}}",
						iPosition)) {
			showToast("invalid licence key");
			return;
		}
		initBehindLicence();
	}

	/** The rest of onCreate: it runs only once both media engines have accepted the licence key. */
	private void initBehindLicence() {
		// Both engines report channel close events through their callbacks, which reset the play
		// screen or report a broken download.
		mMediaEngine.addCallback(mMediaEngineCallback);
		mDownloadMediaEngine.addCallback(mDownloadMediaEngineCallback);

		mRelativeLayoutMenu = (RelativeLayout) findViewById(MResource
				.getViewIdByName(this, "layout_menu"));
		mRelativeLayoutMenu.setOnTouchListener(mOnTouchListenerMenu);

		mButtonBack = (View) findViewById(MResource.getViewIdByName(this, "button_back"));
		mButtonlux = (View) findViewById(MResource.getViewIdByName(this, "button_backlux_outtitle"));
		mButtonBackLux = (View) findViewById(MResource.getViewIdByName(this, "button_backlux"));
		// The style resource defaults to "false"; only the exact value "true" switches to the lux
		// back button.
		if ((MResource.getStringValueByName(this, "mcs_style_luxcam", "false")).equals("true"))
			mStyleLux = true;
		if (mStyleLux) {

			mButtonBack.setVisibility(View.GONE);
			mButtonBackLux.setVisibility(View.VISIBLE);
		}
		mButtonBackLux.setOnClickListener(mOnClickListenerBack);
		mButtonBack.setOnClickListener(mOnClickListenerBack);
		mButtonlux.setOnClickListener(mOnClickListenerBack);

		mLayoutVoice = (LinearLayout) findViewById(MResource.getViewIdByName(this, "voice_layout"));

		mCheckBoxSpeaker = (CheckBox) findViewById(MResource.getViewIdByName(this, "checkbox_speaker"));
		mCheckBoxSpeaker.setOnCheckedChangeListener(mOnCheckedChangeListener);
		mSpeakerOn = ((Boolean) mApp.GetParam("speaker"));
		mCheckBoxSpeaker.setChecked(mSpeakerOn);

		// Tag 1 marks playback of an already downloaded local file: download is hidden and share
		// is offered instead.
		if (getIntent().getIntExtra("Tag", 0) == 1) { // 本地录像回放的传递过来的值
			mIsLocalVideo = true;

			if (mStyleLux) {
				mRelativeLayoutMenu.setVisibility(View.GONE);
				mButtonlux.setVisibility(View.VISIBLE);
				// Alpha 205 of 255 leaves the button background slightly transparent.
				mButtonlux.getBackground().setAlpha(205);
			}
			mDownload.setVisibility(View.GONE);
			mShare.setVisibility(View.VISIBLE);
			mShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sharing starts only when the active network is a connected Wi-Fi network;
					// otherwise a prompt toast is shown.
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
					if (null != networkInfo && networkInfo.isConnected()
							&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

						runServer = true;
						httpConfPath = fileUtils.getStorageDirectory(mApp.CACHE_PATH + File.separator + "http_conf.xml");
						// A value other than 1 in createHttpReturn is a handle left from an
						// earlier share, which is destroyed and reset before a new server is
						// created.
						if (createHttpReturn != 1) {
							runServer = false;
							mApp.mAgent.mMEncrypt.http_destroy(createHttpReturn);
							createHttpReturn = 1;
						}
						// http_create takes the path of the http_conf.xml configuration and
						// returns a handle that the share thread and the dialog use.
						createHttpReturn = mApp.mAgent.mMEncrypt.http_create(httpConfPath);

						// The thread keeps serving by calling http_wait while runServer is true;
						// the dialog's close icon stops it.
						serverThread = new MyShareThread();
						serverThread.start();
						showCustomDialog(); // 弹出一个分享的提示框
						MLog.e("LocalShareResult", "succeed");

					} else {
						MLog.e("LocalShareResult", "failed");
						showLongToast(MResource.getStringValueByName(mApp, "mcs_share_video_prompt"));
					}
				}
			});
		}

		// The thumbnail request is asynchronous; its reply is applied by mAgentPicGetHandler.
		mcld_ctx_pic_get ctx_pic_get = new mcld_ctx_pic_get();// 请求截图
		ctx_pic_get.sn = localVideo.serialNumber;
		ctx_pic_get.token = localVideo.picAddress; // 从设备上拿截图的地址
		ctx_pic_get.handler = mAgentPicGetHandler;

		if (isLocalDevOperation) {
			mApp.getLocalAgent(mSerialNumber).pic_get(ctx_pic_get, folder);
		} else {
			mApp.mAgent.pic_get(ctx_pic_get, folder);
		}
		// Applies a thumbnail only if one is already held; normally it arrives later through
		// mAgentPicGetHandler.
		if (null != mThumbnail) {
			mThumbImage.setImageBitmap(mThumbnail);// /设置图片
			mThumbImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		// Download saves the remote recording to localDirectPath through a second channel on the
		// download engine.
		mDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击下载按钮时，直接将远程文件进行下载到本地
				mIsdownload = true;
				displayProgressDialog();
				mPlaySpeedTextView.setVisibility(View.GONE);
				// Any playing channel is destroyed before the download starts.
				if (mChannelId > 0) {
					mMediaEngine.channelDestroy(mChannelId);
					mChannelId = 0;
				}

				mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
				ctx_playback.sn = mSerialNumber;
				ctx_playback.token = mTokenString;
				// Downloads always request the "rtdp" protocol, unlike playback, which reads it
				// from the developer preference.
				ctx_playback.protocol = "rtdp";
				ctx_playback.handler = new Handler() {
					public void handleMessage(android.os.Message msg) {
						super.handleMessage(msg);
						dismissProgressDialog();
						mcld_ret_playback ret_playback = (mcld_ret_playback) msg.obj;
						if (null != ret_playback) {
							if (null == ret_playback.result) {
								// The destination is a file URL at localDirectPath with sound
								// muted, no audio decoding and no canvas, so nothing is rendered.
								String jsonParams = "{src:[{url:'" + ret_playback.url + "'}], dst:[{url:'file://" + localDirectPath + "',thread:'channel'}],speaker:{mute:'1'}, audio:{type:'none'},"
										+ "thread:'channel',canvas:'none'}";

								mRoundProgressBar.setVisibility(View.VISIBLE);
								mStartPlay.setVisibility(View.GONE);
								mDownload.setVisibility(View.GONE);
								mDownloadspeedTextView
										.setVisibility(View.VISIBLE);
								mDownloadChannelId = mDownloadMediaEngine
										.channelCreate(
												McldActivityVideoPlay.this,
												jsonParams);

								// On failure the buttons are restored and no progress timer is
								// started.
								if (mDownloadChannelId <= 0) {

									showToast(MResource.getStringValueByName(McldActivityVideoPlay.this, "download_failed"));

									mStartPlay.setVisibility(View.VISIBLE);
									mDownload.setVisibility(View.VISIBLE);
									mRoundProgressBar.setVisibility(View.GONE);
									mDownloadspeedTextView
											.setVisibility(View.GONE);
									return;
								} else {
									mDownloadMediaEngine.channelCtrl(
											mDownloadChannelId, "play",
											jsonParams);
									// The video record and thumbnail are saved as soon as the
									// channel starts; changeViewHandler case 2 deletes them if the
									// download stalls.
									mLocalVideoUtils.saveVideo(localVideo);
									mLocalVideoUtils.savePicture(localVideo,
											mThumbnail);
								}
								// Polls every 1.5 s after 50 ms; downloadTimerTask divides its
								// byte gain by 1.5 to match this period.
								mDownloadTimer = new Timer(true);
								mDownloadTimer.schedule(new downloadTimerTask(),
										50, 1500);
							} else {
								MLog.e("ret_alarm_trigger_get return "
										+ ret_playback.result);
								showToast(MResource.getStringValueByName(McldActivityVideoPlay.this, "download_failed"));
							}
						}

					};
				};
				if (isLocalDevOperation) {
					mApp.getLocalAgent(mSerialNumber).playback(ctx_playback);
				} else {
					mApp.mAgent.playback(ctx_playback);
				}
			}
		});
	}

	/**
	 * Writes the share page, its images and style sheets into storageDirectory, plus the HTTP
	 * server configuration into the cache folder.
	 */
	private void initWebElement() { // 如果图片不存在，直接从代码中的图片加载到文件
		putImageFromAssetsToLocal(this, "button_ico.png");
		putImageFromAssetsToLocal(this, "download.png");
		putImageFromAssetsToLocal(this, "vimtag_download.png");
		File mobileCss = new File(storageDirectory + File.separator
				+ "mobile.css");
		File pcCss = new File(storageDirectory + File.separator + "pc.css");
		File vimtagMobileCss = new File(storageDirectory + File.separator
				+ "vimtag_mobile.css");
		File vimatgPcCss = new File(storageDirectory + File.separator
				+ "vimtag_pc.css");
		File htmFile = new File(storageDirectory + File.separator
				+ "index.htm");
		File httpConf = new File(fileUtils.getStorageDirectory(mApp.CACHE_PATH)
				+ File.separator + "http_conf.xml");
		String mobileCssContent = "*{\n" + "\tmargin: 0;\n" + "\tpadding:0;\n"
				+ "}\n" + "#main{\n" + "\twidth:95%;\n" + "\tmargin: 0 auto;\n"
				+ "\tmargin-top:40%;\n" + "}\n" + "#download_img{\n"
				+ "\twidth:6.5em;\n" + "\tfloat:left;\n" + "}\n"
				+ "#download_img img{\n" + "\twidth:100%;\n" + "}\n"
				+ "#download_info{\n" + "\tfont-size: 1em;\n"
				+ "\tcolor:#666;\n" + "\tline-height: 1.7em;\n" + "}\n"
				+ "#info_id{\n" + "\tfont-size: 1.5em;\n" + "\tcolor:#000;\n"
				+ "}\n" + "#download_button{\n" + "\twidth:100%;\n"
				+ "\tbackground: #939393;\n" + "\tborder-radius: 5px;\n"
				+ "\tfont-size: 1.5em;\n" + "\tline-height: 2em;\n"
				+ "\tcolor:#fff;\n" + "\tmargin-top:1em;\n"
				+ "\ttext-align: center;\n" + "}";
		String pcCssContent = "*{\n" + "\tmargin: 0;\n" + "\tpadding:0;\n"
				+ "}\n" + "#main{\n" + "\twidth:620px;\n"
				+ "\tmargin: 0 auto;\n" + "\tmargin-top:20%;\n"
				+ "\tborder: 1px solid #EFEFEF;\n"
				+ "  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n"
				+ "  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n"
				+ "  box-shadow: #CFCDCD 4px 4px 10px;\n" + "}\n"
				+ ".div_border {\n" + "  border: 1px solid #EFEFEF;\n"
				+ "  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n"
				+ "  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n"
				+ "  box-shadow: #CFCDCD 4px 4px 10px;\n" + "}\n"
				+ "#download_img{\n" + "\twidth:110px;\n"
				+ "\tfloat:left;\n" + "\tmargin-top: 10px;\n" + "}\n"
				+ "#download_img img{\n" + "\twidth:100%;\n" + "}\n"
				+ "#download_info{\n" + "\tfont-size: 18px;\n"
				+ "\tcolor:#666;\n" + "\tline-height: 30px;\n"
				+ "\tmargin-top: 10px;\n" + "\tmargin-bottom: 10px;\n" + "}\n"
				+ "#info_time{\n" + "\tfloat:right;\n"
				+ "\tmargin-right:110px;\n" + "}\n" + "#info_id{\n"
				+ "\tfont-size: 30px;\n" + "\tcolor:#000;\n" + "}\n"
				+ "#info_date{\n" + "\n" + "}\n" + "#info_size{\n"
				+ "\tmargin-top:20px;\n" + "}\n" + "#download_button{\n"
				+ "\twidth:150px;\n" + "\tline-height: 40px;\n"
				+ "\tfont-size: 20px;\n" + "\tcolor:#fff;\n"
				+ "\ttext-align: center;\n" + "\tbackground: #939393;\n"
				+ "\tborder-radius: 5px;\n" + "\tcursor:pointer;\n"
				+ "\tfloat:right;\n" + "\tmargin-right:10px;\n"
				+ "\tmargin-top:-110px;\n" + "\tzoom:1;\n" + "}\n"
				+ "#buttom_ico{\n" + "\twidth:8%;\n" + "\tmargin-top:2px;\n"
				+ "}";
		String vimtagMobileCssContent = "*{\n" + "\tmargin: 0;\n"
				+ "\tpadding:0;\n" + "}\n" + "#main{\n"
				+ "\twidth:95%;\n" + "\tmargin: 0 auto;\n"
				+ "\tmargin-top:40%;\n" + "}\n" + "#download_img{\n"
				+ "\twidth:6.5em;\n" + "\tfloat:left;\n" + "}\n"
				+ "#download_img img{\n" + "\twidth:100%;\n" + "}\n"
				+ "#download_info{\n" + "\tfont-size: 1em;\n"
				+ "\tcolor:#666;\n" + "\tline-height: 1.7em;\n" + "}\n"
				+ "#info_id{\n" + "\tfont-size: 1.5em;\n" + "\tcolor:#000;\n"
				+ "}\n" + "#download_button{\n" + "\twidth:100%;\n"
				+ "\tbackground: #00A6BA;\n" + "\tborder-radius: 5px;\n"
				+ "\tfont-size: 1.5em;\n" + "\tline-height: 2em;\n"
				+ "\tcolor:#fff;\n" + "\tmargin-top:1em;\n"
				+ "\ttext-align: center;\n" + "}";
		String vimatgPcCssContent = "*{\n" + "\tmargin: 0;\n"
				+ "\tpadding:0;\n" + "}\n" + "#main{\n"
				+ "\twidth:620px;\n" + "\tmargin: 0 auto;\n"
				+ "\tmargin-top:20%;\n"
				+ "\tborder: 1px solid #EFEFEF;\n"
				+ "  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n"
				+ "  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n"
				+ "  box-shadow: #CFCDCD 4px 4px 10px;\n" + "}\n"
				+ ".div_border {\n" + "  border: 1px solid #EFEFEF;\n"
				+ "  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n"
				+ "  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n"
				+ "  box-shadow: #CFCDCD 4px 4px 10px;\n" + "}\n"
				+ "#download_img{\n" + "\twidth:110px;\n"
				+ "\tfloat:left;\n" + "\tmargin-top: 10px;\n" + "}\n"
				+ "#download_img img{\n" + "\twidth:100%;\n" + "}\n"
				+ "#download_info{\n" + "\tfont-size: 18px;\n"
				+ "\tcolor:#666;\n" + "\tline-height: 30px;\n"
				+ "\tmargin-top: 10px;\n" + "\tmargin-bottom: 10px;\n" + "}\n"
				+ "#info_time{\n" + "\tfloat:right;\n"
				+ "\tmargin-right:110px;\n" + "}\n" + "#info_id{\n"
				+ "\tfont-size: 30px;\n" + "\tcolor:#000;\n" + "}\n"
				+ "#info_date{\n" + "\n" + "}\n" + "#info_size{\n"
				+ "\tmargin-top:20px;\n" + "}\n" + "#download_button{\n"
				+ "\twidth:150px;\n" + "\tline-height: 40px;\n"
				+ "\tfont-size: 20px;\n" + "\tcolor:#fff;\n"
				+ "\ttext-align: center;\n" + "\tbackground: #00A6BA;\n"
				+ "\tborder-radius: 5px;\n" + "\tcursor:pointer;\n"
				+ "\tfloat:right;\n" + "\tmargin-right:10px;\n"
				+ "\tmargin-top:-110px;\n" + "\tzoom:1;\n" + "}\n"
				+ "#buttom_ico{\n" + "\twidth:8%;\n" + "\tmargin-top:2px;\n"
				+ "}";

		// The page shows the file size only if the mp4 is already on disk; otherwise the size text
		// is empty.
		File file = new File(localDirectPath);
		String fileSizeString = "";// 文件的长度
		if (file.exists()) {
			long fileSizeLong = file.length();
			fileSizeString = getLengthWithUnit(fileSizeLong);
		}

		// The Wi-Fi address is read once here and built into both the page's download URL and the
		// share dialog text.
		mPhoneIP = getPhoneIp(this);

		String htmContent = "<!doctype html>"
				+ "<html lang=\"en\">"
				+ "<head>"
				+ "<meta charset=\"UTF-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=2.0\" />"
				+ "<title>download</title>"
				+ "<link id=\"mobile_css\" rel=\"stylesheet\" href=\"mobile.css\">"
				+ "<link id=\"pc_css\" rel=\"stylesheet\" href=\"pc.css\">"
				+ "\t<script type=\"text/javascript\" >var data={\"info_id\":\""
				+ MResource.getStringValueByName(this, "mcs_id")
				+ "\uff1a"
				+ mSerialNumber
				+ "\",\"info_size\":\""
				+ MResource.getStringValueByName(this, "mcs_size")
				+ "\uff1a"
				+ fileSizeString
				+ "\",\"info_time\":\""
				+ MResource.getStringValueByName(this, "mcs_video_duration")
				+ ": "
				+ mDuration
				+ "\",\"info_date\":\""
				+ MResource.getStringValueByName(this, "mcs_time")
				+ "\uff1a"
				+ mDate
				+ "\",\"download_text\":\""
				+ MResource.getStringValueByName(this, "mcs_download")
				+ "\",\"download_url\":\"http://"
				+ mPhoneIP
				+ ":7080/"
				+ mTokenString
				+ mImageToken
				+ ".mp4"
				+ "\",\"download_name\":\""
				+ mSerialNumber
				+ "_"
				+ mDate
				+ ".mp4"
				+ "\" };"
				+ "function start(){"
				+ "var m_userAgent = navigator.userAgent;"
				+ "document.getElementById(\"main\").innerHTML="
				+ "\"<div id='download_img'>\""
				+ "+\"\t<img src='download.png'>\""
				+ "+\"</div>\""
				+ "+\"<div id='download_info'>\""
				+ "+\"\t<div id='info_id'>\"+data[\"info_id\"]+\"</div>\""
				+ "+\"\t<div id='info_size'>\"+data[\"info_size\"]+\"</div>\""
				+ "+\"\t<div id='info_time'>\"+data[\"info_time\"]+\"</div>\""
				+ "+\"\t<div id='info_date'>\"+data[\"info_date\"]+\"</div>\""
				+ "+\"</div>\""
				+ "+\"<div id='download_button'>\""
				+ "+\"    <img id='buttom_ico' src='button_ico.png'>\""
				+ "+\"    <span id='download_text'>\"+data[\"download_text\"]+\"</span>\""
				+ "+\"  </div>\""
				+ "+\"<a id='download_a' href='\"+data[\"download_url\"]+\"' download='\"+data[\"download_name\"]+\"' style='visibility: hidden;'></a>\";"
				+ "if (m_userAgent.indexOf('iPhone') > -1 || m_userAgent.indexOf('iPad') > -1 || m_userAgent.indexOf('Android') > -1)"
				+ "{document.getElementsByTagName('head')[0].removeChild(document.getElementById(\"pc_css\"));}"
				+ "else{document.getElementsByTagName('head')[0].removeChild(document.getElementById(\"mobile_css\"));}"
				+ "document.getElementById(\"download_button\").onclick = "
				+ "function(){document.getElementById(\"download_a\").click();}"
				+ "}" + "</script>" + "</head>" + "<body onload=\"start()\">"
				+ "<div id=\"main\"></div>" + "</body></html>";

		// The server listens on all interfaces at port 7080 and maps "/" to storageDirectory, so
		// the page's relative links and the mp4 link resolve to files written there.
		String httpConfContent = "<http_conf><addr><ip>0.0.0.0</ip><port>7080</port></addr>"
				+ "<vhosts><mapping><vpath>/</vpath>"
				+ "<local_path>"
				+ storageDirectory
				+ "</local_path>"
				+ "<cid></cid><msg_type></msg_type></mapping></vhosts></http_conf>";

		// Style sheets are written only when missing, while the page and the configuration are
		// rewritten every time because they hold per-video values.
		createCssFile(mobileCss, mobileCssContent);
		createCssFile(pcCss, pcCssContent);
		createCssFile(vimtagMobileCss, vimtagMobileCssContent);
		createCssFile(vimatgPcCss, vimatgPcCssContent);

		createTxtFile(htmFile, htmContent);

		createTxtFile(httpConf, httpConfContent);
	}

	/**
	 * Copies an asset image into storageDirectory only if no file of that name exists, decoding
	 * and re-encoding it as PNG at quality 100; returns false on an IO failure.
	 */
	public boolean putImageFromAssetsToLocal(Context context, String fileName) {
		String path = storageDirectory;
		File file = new File(path + File.separator + fileName);
		boolean exists;
		try {
			exists = file.exists();
		} catch (Exception e) {
			return false;
		}
		if (!exists) {

			// 获得资源管理
			AssetManager assetManager = context.getAssets();
			try {
				// 根据文件名打开文件流
				InputStream is = assetManager.open(fileName);
				Bitmap image = BitmapFactory.decodeStream(is);
				FileOutputStream out = new FileOutputStream(path
						+ File.separator + fileName);
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				is.close();
			} catch (IOException e) {
				return false;
			}
		}

		return true;
	}

	// 创建css文件
	private boolean createCssFile(File cssFile, String cssContent) {
		// An existing file is kept unchanged and reported as success; only a missing file is
		// created and filled.
		boolean exists;
		try {
			exists = cssFile.exists();
		} catch (Exception e) {
			return false;
		}
		if (!exists) {
			try {
				cssFile.createNewFile();
				RandomAccessFile htmFileRaf = new RandomAccessFile(cssFile,
						"rwd");
				// The file was just created, so the seek is to 0; "rwd" mode writes content to
				// storage synchronously.
				htmFileRaf.seek(cssFile.length());
				htmFileRaf.write(cssContent.getBytes());
				htmFileRaf.close();
			} catch (FileNotFoundException e) {
				return false;
			} catch (IOException e) {
				return false;
			}

		}
		return true;
	}

	// 创建txt文件
	private boolean createTxtFile(File htmFile, String htmContent) {
		// Deleting first means the new content fully replaces the old rather than overlaying it;
		// returns false on any IO failure.
		try {
			if (htmFile.exists()) {
				htmFile.delete();
			}
			htmFile.createNewFile();
		} catch (IOException e1) {
			return false;
		}
		// 将文件写入到文件中
		try {
			RandomAccessFile htmFileRaf = new RandomAccessFile(htmFile, "rwd");
			htmFileRaf.seek(htmFile.length());
			htmFileRaf.write(htmContent.getBytes());
			htmFileRaf.close();
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Picks B, K, M or G by thresholds of 1024, 1048576 and 1073741824 and formats with "#.00":
	 * 1536 gives "1.50K", 512 gives "512.00B" and 0 gives ".00B".
	 */
	private String getLengthWithUnit(long l) {
		String fileSizeString = "";
		DecimalFormat df = new DecimalFormat("#.00");
		if (l < 1024) {
			fileSizeString = df.format((double) l) + "B";
		} else if (l < 1048576) {
			fileSizeString = df.format((double) l / 1024) + "K";
		} else if (l < 1073741824) {
			fileSizeString = df.format((double) l / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) l / 1073741824) + "G";
		}
		return fileSizeString;
	}

	public String getPhoneIp(Context context) {
		int ip = 0;
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			WifiInfo wifiinfo = wifiManager.getConnectionInfo();
			ip = wifiinfo.getIpAddress();
		}
		return int2ip(ip);
	}

	public String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}

	// 网络传输相关变量
	private String mPhoneIP = null;
	/**
	 * 1 means no server handle is held; any other value is the handle from http_create.
	 */
	private volatile int createHttpReturn = 1;
	private MyShareThread serverThread;
	/**
	 * Volatile because the dialog's close handler on the main thread clears it while the share
	 * thread loops on it.
	 */
	private volatile boolean runServer = true;
	/**
	 * Set in onCreate before initWebElement, which builds every share file path from it.
	 */
	String storageDirectory;

	/**
	 * Serves HTTP requests by calling http_wait on the current handle, with an argument of 10,
	 * until runServer is cleared.
	 */
	class MyShareThread extends Thread {

		@Override
		public void run() {
			super.run();
			while (runServer) {
				mApp.mAgent.mMEncrypt.http_wait(createHttpReturn, 10);
			}
		}

	};

	/**
	 * Rounds to the nearest pixel: 244 dp at density 2.0 gives 488.5, truncated to 488.
	 */
	private int dptopx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		int px = (int) (dp * scale + 0.5f);
		return px;
	}

	// 自定义弹出框，分享
	private void showCustomDialog() { // dialog
		// Not cancelable, so the dialog closes only through its close icon, which also stops the
		// server.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(false);

		// 调用系统的LayoutInfalter来为dialog加载布局
		LayoutInflater inflater = LayoutInflater.from(this);
		// 调用布局文件，获取该布局
		View dialog_view = inflater.inflate(MResource.getLayoutIdByName(this, "share_dialog"), null); // 加载我们自定义的dialog布局
		TextView content = (TextView) dialog_view.findViewById(MResource.getViewIdByName(this, "content"));
		ImageView close_share = (ImageView) dialog_view.findViewById(MResource.getViewIdByName(this, "close_share"));

		String tipContent = MResource.getStringValueByName(this, "mcs_share_prompt_start") + " http://" + mPhoneIP + ":7080 " + MResource.getStringValueByName(this, "mcs_share_prompt_end");
		content.setText(tipContent);
		close_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop order: clear the flag, interrupt and join so the thread leaves its loop,
				// then destroy the handle; the handle is reset to 1 only when destroy returns 0.
				runServer = false;
				serverThread.interrupt();
				try {
					serverThread.join();
				} catch (InterruptedException e) {
					// The interrupt flag is restored because the wait for the share thread was cut
					// short.
					Thread.currentThread().interrupt();
				}
				if (mApp.mAgent.mMEncrypt.http_destroy(createHttpReturn) == 0) {
					createHttpReturn = 1;
				}

				dialog.dismiss(); // 弹框消失
			}
		});

		// Size and custom content are set after show(), once the dialog's window has been set up.
		dialog.show();

		// 设置对话框大小
		dialog.getWindow().setLayout(dptopx(this, 244), dptopx(this, 270));

		dialog.getWindow().setContentView(dialog_view); // 在dialog的window中设置该布局

	}

	/**
	 * Stops the timers and the delayed play before destroying channels and engines, so no poll or
	 * runnable touches a destroyed engine.
	 */
	@Override
	public void onDestroy() {

		if (null != mPlayBufferTimer) {
			mPlayBufferTimer.cancel();
			mPlayBufferTimer = null;
		}

		mHandler.removeCallbacks(mRunnablePlay);
		mMediaEngine.channelDestroy(mChannelId);
		mMediaEngine.destroy();
		// The download timer exists only once a download has been started.
		if (mIsdownload && mDownloadTimer != null) {
			mDownloadTimer.cancel();

			mDownloadTimer = null;
		}

		closeChannelID();

		if (null != mDownloadMediaEngine) {
			mDownloadMediaEngine.destroy();
		}
		if (null != mPlaySpeedTimer) {
			mPlaySpeedTimer.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Created for each download once its channel starts; cancelled in onDestroy.
	 */
	private Timer mDownloadTimer;

	/**
	 * Progress is played_duration divided by the recording's duration, times 100; results go to
	 * changeViewHandler as what 0 (done), 1 (progress) or 2 (failed).
	 */
	public class downloadTimerTask extends TimerTask { // 下载线程
		int readytimes = 0;
		int starttimes = 0;
		float startpercent = 0;
		Message msg;
		long mTotalBytes = 0l;
		MediaEngineEvent mediaEngineEvent = null;

		public downloadTimerTask() {
			msg = null;
		}

		@Override
		public void run() {

			mediaEngineEvent = mDownloadMediaEngine
					.channelCtrl(mDownloadChannelId, "query", "{}");
			try {
				if (null != mediaEngineEvent) {
					if (null == mediaEngineEvent.data) {
						// With no data this tick posts nothing and does not advance the start or
						// ready counters.
						return;
					}
					JSONObject test = new JSONObject(mediaEngineEvent.data);
					// A missing played_duration throws JSONException, caught below, so the tick
					// reuses the previous progress.
					String downloadTime = test.getString("played_duration");
					long totalBytes = test.optLong("total_bytes");

					String s = test.optLong("p2ping") > 0 ? "kB"
							: "KB";
					long kbps = 0;
					if (totalBytes >= mTotalBytes)
						kbps = (long) ((totalBytes - mTotalBytes) / 1024 / 1.5);
					mDownloadSpeed = kbps + s;
					mTotalBytes = totalBytes;

					// Example: played_duration "30" of duration "60" gives 50.
					mProgressCount = (int) ((Float
							.parseFloat(downloadTime) / Float
							.parseFloat(localVideo.duration)) * 100);
					startpercent = (Float.parseFloat(downloadTime) / Float
							.parseFloat(localVideo.duration)) * 100;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Reaching 100 finishes the download and stops this task.
			if (mProgressCount >= 100) {
				msg = changeViewHandler.obtainMessage();
				msg.what = 0;
				changeViewHandler.sendMessage(msg);
				this.cancel();
			} else {
				// Counts ticks while progress is still zero; after more than 5 such ticks the
				// download is reported as failed.
				if (startpercent == 0) {
					starttimes++;
					if (starttimes > 5) {
						this.cancel();
						msg = changeViewHandler.obtainMessage();
						msg.what = 2;
						changeViewHandler.sendMessage(msg);
					}
				}
				// Below 99 percent the progress and speed are shown; from 99 up to 100 the task
				// waits three more ticks and then treats the download as complete.
				if (mProgressCount < 99) {
					msg = changeViewHandler.obtainMessage();
					msg.what = 1;
					changeViewHandler.sendMessage(msg);
				} else {
					if (readytimes < 3) {
						readytimes++;
					} else {
						msg = changeViewHandler.obtainMessage();
						msg.what = 0;
						changeViewHandler.sendMessage(msg);
						this.cancel();
					}
				}
			}

		}
	}

	/**
	 * Runs the timer task's results on the main thread: 0 shows the success button, 1 updates the
	 * ring and speed, 2 restores the download button and deletes the saved record.
	 */
	Handler changeViewHandler = new Handler() { // 改变界面显示元素
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mRoundProgressBar.setVisibility(View.GONE);
				mStartPlay.setVisibility(View.VISIBLE);
				mDownSuccessButton.setVisibility(View.VISIBLE);
				mDownloadspeedTextView.setVisibility(View.GONE);
				closeChannelID();
				break;
			case 1:

				mRoundProgressBar.setProgress(mProgressCount);
				mDownloadspeedTextView.setText(mDownloadSpeed);
				break;
			case 2:

				mDownload.setVisibility(View.VISIBLE);
				mRoundProgressBar.setVisibility(View.GONE);
				mStartPlay.setVisibility(View.VISIBLE);
				mDownloadspeedTextView.setVisibility(View.GONE);
				// Removes what saveVideo and savePicture stored when the download began.
				mLocalVideoUtils.deletefile(localVideo);
				closeChannelID();
				showToast(getString(MResource.getStringIdByName(
						McldActivityVideoPlay.this, "mcs_fail")));
				break;
			}
		}

	};

	/**
	 * Destroys the download channel only if one is open, resets the id, and in that case also
	 * cancels the play speed timer.
	 */
	public void closeChannelID() {
		if (mDownloadChannelId != 0) {
			mDownloadMediaEngine.channelDestroy(mDownloadChannelId);
			mDownloadChannelId = 0;
			if (null != mPlaySpeedTimer) {
				mPlaySpeedTimer.cancel();
			}
		}
	}


	/**
	 * Start play: local recordings open localDirectPath directly, remote ones first ask the agent
	 * for a playback URL.
	 */
	@Override
	public void onClick(View v) {
		if (v == mStartPlay) {

			mStartPlay.setVisibility(View.GONE);
			mThumbImage.setVisibility(View.GONE);
			mDownloadspeedTextView.setVisibility(View.GONE);
			mPlaySpeedTextView.setVisibility(View.GONE);
			// The menu hides itself five seconds after play starts unless it is touched.
			mHandler.postDelayed(mRunnableMenuHide, (long) (1000 * 5)) ;
			if (mIsLocalVideo) {
				mShare.setVisibility(View.GONE);
				// Any previous end-of-play watcher is cancelled before a new one is created below.
				if (null != mPlaySpeedTimer) {
					mPlaySpeedTimer.cancel();
				}
				// Local params use position 'fit' and no delay buffer, unlike the remote params
				// built in mAgentPlayHandler.
				String jsonParams = "{pic:{position:'fit'},src:[{url:'file://" + localDirectPath + "' }], dst:[{url:'"
						+ "data:/" + "',thread:'istream'}], trans:[{thread:'istream'}]," + "thread:'istream', speaker:{mute:"
						+ ((((Boolean) mApp.GetParam("speaker")).booleanValue()) ? 0 : 1) + "}}";
				mChannelId = mMediaEngine.channelCreate(McldActivityVideoPlay.this, jsonParams);
				if (mChannelId <= 0) {
					MLog.e("mPlayBufferTimer is null", "mChannelId is " + mChannelId);

					showTestToast(false, "play video failed");

					return;
				}

				showTestToast(true, "play video successful");

				// For a local file "play" is sent at once rather than through the one-second
				// delay.
				mMediaEngine.channelCtrl(mChannelId, "play", jsonParams);

				if (mPlayBufferTimer == null) {

					MLog.e("mPlayBufferTimer is null");
					return;
				}
				mPlayBufferTimer.schedule(new TimerTask() {
					long mTotalBytes = 0l;
					Message msg = null;
					int playCount = 0;

					@Override
					public void run() {
						if (mChannelId <= 0) {
							this.cancel();
						} else {
							MediaEngineEvent event = mMediaEngine
									.channelCtrl(mChannelId, "query", "{}");
							// A null query result posts "failed" to mPlaySpeedHandler, which shows
							// the failure toast.
							if (null == event) {
								msg = mPlaySpeedHandler.obtainMessage();
								msg.obj = "failed";
								mPlaySpeedHandler.sendMessage(msg);
							}
							MLog.e("mPlayBufferTimer", "event is " + event);
							if (null != event && null != event.data) {
								try {
									JSONObject jsonEvent = new JSONObject(
											event.data);
									long total_bytes = jsonEvent
											.optLong("total_bytes");
									long is_p2p = jsonEvent.optLong("p2ping");
									long buffer_percent = jsonEvent.optLong("buffer_percent");
									long is_buffering = jsonEvent.optLong("buffering");
									String unit;
									if (is_p2p > 0) {
										unit = "kB";
									} else {
										unit = "KB";
									}

									if (total_bytes >= mTotalBytes) {

										// Same one-second speed measure as the remote poll, but
										// with a stall limit of 60 slow ticks instead of 10.
										long kbps = (long) ((total_bytes - mTotalBytes) / 1024);

										if ((total_bytes - mTotalBytes) >= 10 * 1024) {
											playCount = 0;

										} else {
											playCount += 1;
										}
										if (playCount >= 60) {

											showTestToast(false, "play video failed");

										}

										msg = mPlaySpeedHandler.obtainMessage();
										msg.obj = ((is_buffering > 0) ? ("(" + buffer_percent + "%)") : "") + kbps
												+ unit;
										mPlaySpeedHandler.sendMessage(msg);
										mTotalBytes = total_bytes;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}, 20, 1000);
				// A new timer per local playback; reStorePlay and closeChannelID cancel it.
				mPlaySpeedTimer = new Timer();
				// Detects the end of local playback: played_duration is stored alternately into
				// two slots, and when both equal the current reading, three equal samples in a
				// row, the screen is restored.
				mPlaySpeedTimer.schedule(new TimerTask() {
					long played_duration_old = -1;
					long played_duration_olds = -1;

					// Cancelling clears both samples so a stale reading cannot match later.
					@Override
					public boolean cancel() {
						played_duration_old = -1;
						played_duration_olds = -1;
						return super.cancel();
					}

					@Override
					public void run() {
						if (mChannelId <= 0) {
							this.cancel();
						} else {
							MediaEngineEvent event = mMediaEngine.channelCtrl(mChannelId, "query", "{}");
							if (null != event && null != event.data) {
								try {
									JSONObject jsonEvent = new JSONObject(event.data);
									MLog.i("play mMediaEngine channelCtrl query --->", jsonEvent.toString());
									long played_duration = (long) jsonEvent.optLong("played_duration");
									// Example: readings 10, 10, 10 fill both slots with 10 on the
									// first two ticks, and the third triggers reStorePlay.
									if (played_duration_old == played_duration
											&& played_duration_olds == played_duration) {
										reStorePlayHandler.sendMessage(reStorePlayHandler.obtainMessage());
									}
									if (played_duration_old > played_duration_olds) {
										played_duration_olds = played_duration;

									} else {
										played_duration_old = played_duration;
									}
									MLog.e("played_duration", "old-->" + played_duration_old + ";olds-->"
											+ played_duration_olds);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

				}, 1000, 1000);
			} else {
				// The progress dialog is dismissed by mAgentPlayHandler when the agent replies.
				displayProgressDialog();
				mcld_ctx_playback ctx_playback = new mcld_ctx_playback();
				ctx_playback.sn = mSerialNumber;
				ctx_playback.token = mTokenString;
				ctx_playback.handler = mAgentPlayHandler;
				// The protocol comes from a developer preference; "default" maps to "rtdp" and any
				// other value is passed through unchanged.
				String mProto = (String) SharedPrefsUtils.getParam(mApp, "develop_option_playmode");
				if ("default".equals(mProto)) {
					mProto = "rtdp";
				}
				ctx_playback.protocol = mProto;
				if (isLocalDevOperation) {
					mApp.getLocalAgent(mSerialNumber).playback(ctx_playback);
				} else {
					mApp.mAgent.playback(ctx_playback);
				}
			}
		}
	}

	/**
	 * Landscape adds the fullscreen window flag and portrait removes it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);

		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * When the play channel closes, the failure toast is shown and reStorePlay runs through
	 * reStorePlayHandler; other channels' closes are only logged.
	 */
	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			if (evt.type.equals("close")) {
				String iChlName = "" + evt.chl.id;
				if (evt.chl.id == mChannelId) {
					iChlName = "play";

					showTestToast(false, "play video failed");

					reStorePlayHandler.sendMessage(reStorePlayHandler
							.obtainMessage());
				}
				MLog.i("channel(" + iChlName + ") destroy");
			}
			return 0;
		}
	};

	/**
	 * Nothing is resumed here; playback restarts only through the start button.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

}
