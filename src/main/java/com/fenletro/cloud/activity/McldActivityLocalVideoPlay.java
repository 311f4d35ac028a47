/*
 * Plays one locally stored recording in a full-screen VideoView with custom controls, and can
 * share that file with other devices on the same Wi-Fi. onCreate runs initOther (reads intent
 * extras, picks the storage folder, builds the file path and writes the web page and server
 * config), then findInitView (binds views and listeners), then startPlay. Two Timer tasks post
 * messages to the handler: what=1 hides the menu, and what=2 moves the seek bar and clock once a
 * second. Sharing starts a native HTTP server on port 7080 that serves the storage folder, and
 * MyShareThread polls it until runServer is cleared.
 */
package com.fenletro.cloud.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.custom.qrcode.view.DisplayUtils;
import com.fenletro.cloud.custom.view.MyVideoView;
import com.fenletro.cloud.custom.view.MyVideoView.PlayPauseListener;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.cloud.utils.Utils;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class McldActivityLocalVideoPlay extends McldActivity implements OnTouchListener{
    
	/**
	 * Set true by the completion listener and cleared by either play toggle; while true, the
	 * save-picture button does nothing.
	 */
	private boolean isOver = false;
	private float mStartX;
	private float mLastX;
	private boolean showMenu = true;
	/**
	 * Loop flag for MyShareThread, written on the UI thread and read on the server thread, so it
	 * is volatile.
	 */
	private volatile boolean runServer = true;
	private RelativeLayout saveAndShare;
	private boolean isMove;
	private int mprogress;
	private int position;
	private RelativeLayout relativeLayoutAll;
	private RelativeLayout menuLayout;
	/**
	 * Handle from http_create; the value 1 is used to mean that no server is open, and the share
	 * and close handlers reset it to 1 after destroying.
	 */
	private volatile int createHttpReturn = 1;
	private String httpConfPath;
	private FileUtils fileUtils;
	private String mPhoneIP = null;
	private ImageButton mButtonBack;
	private RelativeLayout sava_ac;
	private TextView start_time,last_time;
	private TextView forward_start,forward_end;
	private ImageView palyImg, play,mShare,forward,picture,voice,full_screem;
	private MediaController mediaController;
	private LinearLayout forward_layout,playAndPause,zoom;
	private SeekBar seekBar;
	private TextView save_picture,date;
	private TextView share_btn;
	private String mSerialNumber;
	private String mTokenString;
	private String mDate;
	private String mImageToken;
	private String mDuration;
	private String end_time;
	/**
	 * Seek target in milliseconds, set during a drag so the next change can tell backward from
	 * forward.
	 */
	private int targetPosition;
	/**
	 * Wall-clock time in epoch milliseconds for the current frame: time_video*1000 plus the
	 * playback offset, advanced 1000 per handler tick.
	 */
	private long time_now;
	private MyShareThread serverThread;
	private LinearLayout statue_title;
	/**
	 * External storage root when the card is mounted, otherwise the literal text "false".
	 */
	private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "false";//保存到SD卡
	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch, so only user drags seek the
	 * video.
	 */
	private boolean isChange;
	private boolean isHidden;
	private String video_time;
	/**
	 * Shared by the 4-second menu task and the 1-second progress task; onPause cancels both.
	 */
	private Timer timer=new Timer();
	/**
	 * Reassigned from handler.obtainMessage() before each send, so each post uses a fresh Message.
	 */
	private Message msg =new Message();//Message可以包含一个描述和任意数据对象的消息
	/**
	 * Tracks the app's own play/pause choice; the seek-complete listener resumes playback when
	 * this is false.
	 */
	private boolean isPlay=true;
	/**
	 * While false, the music stream is muted and currentVolume holds the level to restore.
	 */
	private boolean have_voice=true;
	private MyVideoView videoView;
	private int currentVolume;
	private boolean mIsLand;
	/**
	 * Recording start in epoch seconds; a 13-digit millisecond extra is divided by 1000 in
	 * initOther.
	 */
	private long time_video;
	private String storageDirectory;
	
	/**
	 * Formats epoch milliseconds as HH:mm:ss in the device's default time zone, e.g. an offset of
	 * 3,723,000 ms from a midnight start gives 01:02:03.
	 */
	private String gettime(long time) {
		Date date=new Date(time);
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
		return sdf.format(date);
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this, "activity_local_video_play"));
		initOther();
		findInitView();  
		startPlay();
	}
	
	@Override public void onResume() {
		super.onResume();
		// Runs at once and then every 4 s; it hides the menu only when the menu is showing and the
		// video is playing.
		timer.schedule(new TimerTask(){
			@Override public void run() {
				if(menuLayout.getVisibility()==View.VISIBLE&&videoView.isPlaying()){
					msg=handler.obtainMessage();//获取一个Message
					msg.what=1;
					handler.sendMessage(msg);
				}
			}
		}, 0, 4000);
	}
	
	@Override public void onPause() {
		super.onPause();
		// Cancelling stops both timer tasks so no tick reaches views of a finishing activity;
		// finish() then closes the player whenever it leaves the foreground.
		timer.cancel();
		
		finish();
	}
	
	public void findInitView(){
		sava_ac= (RelativeLayout) findViewById(MResource.getViewIdByName(this, "sava_ac"));
		save_picture = (TextView)findViewById(MResource.getViewIdByName(this, "save_picture"));
		picture = (ImageView)findViewById(MResource.getViewIdByName(this, "picture"));
		forward = (ImageView)findViewById(MResource.getViewIdByName(this,  "forward"));
		date = (TextView)findViewById(MResource.getViewIdByName(this,  "date"));
		share_btn = (TextView)findViewById(MResource.getViewIdByName(this, "share_btn"));
		saveAndShare=(RelativeLayout)findViewById(MResource.getViewIdByName(this, "saveAndShare"));
		statue_title=(LinearLayout)findViewById(MResource.getViewIdByName(this, "videoControllerLayout"));
		forward_layout = (LinearLayout)findViewById(MResource.getViewIdByName(this, "forward_layout"));
		forward_start=(TextView)findViewById(MResource.getViewIdByName(this, "forward_start"));
		forward_end = (TextView)findViewById(MResource.getViewIdByName(this, "forward_end"));
		seekBar = (SeekBar)findViewById(MResource.getViewIdByName(this, "videoSeekBar"));
		voice=(ImageView)findViewById(MResource.getViewIdByName(this, "voice"));
		start_time=(TextView)findViewById(MResource.getViewIdByName(this, "videoCurTime"));
		last_time = (TextView)findViewById(MResource.getViewIdByName(this, "videoTotalTime"));
		play = (ImageView)findViewById(MResource.getViewIdByName(this, "play"));
		palyImg=(ImageView)findViewById(MResource.getViewIdByName(this, "videoPauseImg"));
		playAndPause=(LinearLayout)findViewById(MResource.getViewIdByName(this, "videoPauseBtn"));
		videoView=(MyVideoView)findViewById(MResource.getViewIdByName(this, "videoview"));
		mShare=(ImageView)findViewById(MResource.getViewIdByName(this, "share"));
		mButtonBack=(ImageButton)findViewById(MResource.getViewIdByName(this, "button_back"));
		relativeLayoutAll=(RelativeLayout)findViewById(MResource.getViewIdByName(this, "relative_all"));
		menuLayout=(RelativeLayout)findViewById(MResource.getViewIdByName(this, "menu_layout"));
		zoom=(LinearLayout)findViewById(MResource.getViewIdByName(this, "screen_status_btn"));
		full_screem = (ImageView)findViewById(MResource.getViewIdByName(this, "screen_status_img"));
		// end_time and mDate come from the intent extras read in initOther, which must run first.
		last_time.setText(end_time);
		forward_end.setText(end_time);
		start_time.setText(mDate);
		share_btn.setVisibility(View.GONE);
		
		sava_ac.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View arg0) {
				sava_ac.setVisibility(View.GONE);
			}
		});
		
		save_picture.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View v) {
				// Grabs the current frame into the gallery unless playback has completed.
				if(isOver == false){
					getBitmapsFromVideo();
					sava_ac.setVisibility(View.VISIBLE);
				}
			}

		});
		
		picture.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View v) {
				videoView.pause();
				isPlay = false;
				play.setVisibility(View.VISIBLE);
				saveAndShare.setVisibility(View.VISIBLE);
				
			}
			
		});
		
		saveAndShare.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View v) {
				saveAndShare.setVisibility(View.GONE);
				videoView.start();
				play.setVisibility(View.GONE);
				palyImg.setImageResource(MResource.getDrawableIdByName(mApp, "local_pause"));
				sava_ac.setVisibility(View.GONE);
			}
		});
		
		voice.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View v) {
				AudioManager audioManager = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
				// Muting saves the device-wide music stream level and sets it to 0; the next click
				// writes the saved level back.
				if (have_voice) {
					currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					voice.setImageResource(MResource.getDrawableIdByName(mApp, "local_voice_no"));
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					have_voice = false;
				} else {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
					voice.setImageResource(MResource.getDrawableIdByName(mApp, "local_voice"));
					have_voice = true;
				}
			}
		});
		
		zoom.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View v) {
				// mIsLand records the requested orientation, not the actual one;
				// onConfigurationChanged moves the controls when the change lands.
				if (mIsLand == false) {
					McldActivityLocalVideoPlay.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mIsLand = true;
				} else {
					mIsLand = false;
					McldActivityLocalVideoPlay.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		
			// Fires for user drags and for setProgress calls from the handler; only the drag path
			// (isChange) seeks.
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int duration = videoView.getDuration();
				int now=targetPosition;
				if(isChange){
					// Progress is per mille of video_time in ms, e.g. video_time "60000" with
					// progress 250 gives 60000*250/1000 = 15000 ms.
					targetPosition = (int) ((float) Integer.parseInt(video_time)*seekBar.getProgress()/1000.0f);
					// Compared with the previous target, so the arrow shows the direction of the
					// latest drag step.
					if(targetPosition<now){
						forward.setImageResource(MResource.getDrawableIdByName(mApp, "fast_backward"));
					}
					else{
						forward.setImageResource(MResource.getDrawableIdByName(mApp, "fast_forward"));
					}
						videoView.seekTo(targetPosition);
				}
				// VideoView reports -1 while not prepared, so the labels are only updated once a
				// duration is known.
				if (duration != -1) {
					// Label time is the recording start plus the offset, e.g. progress 500 on a
					// 60000 ms clip adds 30000 ms to time_video*1000.
					long time_now=time_video*1000+(int) ((float) Integer.parseInt(video_time)*progress/1000.0f);
					String time= gettime(time_now);
					start_time.setText(time);
					if (position == duration) {
						start_time.setText(end_time);
					}
					forward_start.setText(time);
				}
				// Kept so the first handler tick after a drag can restore this value instead of
				// recomputing it.
				mprogress=progress;
			}
			
			@Override public void onStartTrackingTouch(SeekBar seekBar) {
				forward_layout.setVisibility(View.VISIBLE);
				isChange = true;
				// Paused during the drag so live seeks don't race playback; onStopTrackingTouch
				// restarts it.
				videoView.pause();
			}
			
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				forward_layout.setVisibility(View.GONE);
				// Uses the player's own duration here, while the drag path uses the video_time
				// extra.
				targetPosition = (int) ((float) videoView.getDuration()*seekBar.getProgress()/1000.0f);
			    // Reads the position before the seek below, so the label shows the old position
			    // until the next tick.
			    time_now=time_video*1000+videoView.getCurrentPosition();
			    start_time.setText(gettime(time_now));
				videoView.seekTo(targetPosition);
				videoView.start();
				play.setVisibility(View.GONE);
				palyImg.setImageResource(MResource.getDrawableIdByName(mApp, "local_pause"));
				// Makes the next what=2 tick put the bar back to mprogress and skip the clock
				// advance for that tick.
				isMove=true;
				isPlay = true;
				isChange = false;
			}
		});
		
		videoView.setOnPreparedListener(new OnPreparedListener() {
			
			@Override public void onPrepared(MediaPlayer mp) {
				// The bar runs 0..1000 per mille of the clip, matching the math in
				// onProgressChanged and the handler.
				seekBar.setMax(1000);
				mp.start();
				seekBar.setEnabled(true);
				// After any seek, resumes playback if the user had paused, keeping isPlay true
				// after a seek.
				mp.setOnSeekCompleteListener(new OnSeekCompleteListener() {
					//跳转完成时调用
					@Override public void onSeekComplete(MediaPlayer mp) {
						if(!isPlay){
						videoView.start();
						isPlay=true;}
					}
				});
				// 1-second tick that drives seek bar and clock through handler message what=2.
				timer.schedule(new TimerTask(){
					@Override public void run() {
						msg=handler.obtainMessage();//获取一个Message
						msg.what=2;
					    handler.sendMessage(msg);
					}
				}, 0, 1000);
			}
		});
		
		videoView.setPlayPauseListener(new PlayPauseListener() {
			
			@Override public void onPlay() {}
			@Override public void onPause() {mShare.setVisibility(View.VISIBLE);}
		});
		
		mButtonBack.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View v) {finish();}
		});
		
		play.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View v) {
				// Same toggle as playAndPause: start and hide the overlay play icon, or pause,
				// show the icon and keep the menu visible.
				if(!isPlay){
					videoView.start();
					palyImg.setImageResource(MResource.getDrawableIdByName(mApp, "local_pause"));
					isPlay=true;
					play.setVisibility(View.GONE);
				}
				else{
					videoView.pause();
					play.setVisibility(View.VISIBLE);
					menuLayout.setVisibility(View.VISIBLE);
					palyImg.setImageResource(MResource.getDrawableIdByName(mApp, "local_play"));
					isPlay=false;
				}
				// Any manual toggle counts as leaving the completed state, re-enabling
				// save-picture.
				isOver=false;
			}
		});
		
		playAndPause.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View v) {
				if(!isPlay){
					videoView.start();
					palyImg.setImageResource(MResource.getDrawableIdByName(mApp, "local_pause"));
					isPlay=true;
					play.setVisibility(View.GONE);
				}
				else{
					videoView.pause();
					menuLayout.setVisibility(View.VISIBLE);
					play.setVisibility(View.VISIBLE);
					palyImg.setImageResource(MResource.getDrawableIdByName(mApp, "local_play"));
					isPlay=false;
				}
				isOver=false;
			}
		});
		
		relativeLayoutAll.setOnTouchListener(this);
		
		share_btn.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View arg0) {
				saveAndShare.setVisibility(View.GONE);
				ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo networkInfo = connManager.getActiveNetworkInfo(); 
		        // Sharing needs an active, connected Wi-Fi network so other devices can reach this
		        // phone's IP.
		        if ( networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
		        	runServer = true;
					httpConfPath = fileUtils.getStorageDirectory(mApp.CACHE_PATH + File.separator + "http_conf.xml");
					// Tears down any server left from an earlier share before creating a new one
					// from the same config.
					if (createHttpReturn != 1) {
						runServer = false;
						mApp.mAgent.mMEncrypt.http_destroy(createHttpReturn);
						createHttpReturn = 1;
					}
					// The config written by initWebElement maps the root path to storageDirectory,
					// so the .mp4 and index.htm are served by name.
					createHttpReturn = mApp.mAgent.mMEncrypt.http_create(httpConfPath);
					// The thread must start after http_create so it polls the new handle; the
					// dialog then shows the URL.
					serverThread = new MyShareThread();
					serverThread.start();
					showCustomDialog();
					MLog.e("LocalShareResult", "succeed");
		        } else {
		        	MLog.e("LocalShareResult", "failed");
		        	showLongToast(MResource.getStringValueByName(mApp, "mcs_share_video_prompt"));
		        }
				
			}
		});
		
		mShare.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View arg0) {
				// Pauses the video and shows the save/share overlay; clicking the overlay resumes
				// playback.
				saveAndShare.setVisibility(View.VISIBLE);
				palyImg.setImageResource(MResource.getDrawableIdByName(mApp, "local_play"));
				play.setVisibility(View.VISIBLE);
				videoView.pause();
				isPlay = false;
			}
		});
	}
	
	public void startPlay(){
		// Starts the clock at the recording's start time; the handler adds 1000 ms per tick.
		time_now = time_video*1000;
		// time_video is in seconds, so it is multiplied by 1000 for Date.
		date.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(time_video*1000)));
		mediaController.setVisibility(View.VISIBLE);
		mediaController.setVisibility(View.INVISIBLE);
		videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(new MyPlayOnCompletionListener());
		// mLocalVideoPath is built in initOther, which onCreate calls first.
		videoView.setVideoPath(mLocalVideoPath);
		videoView.start();
	}
	
	private String mLocalVideoPath;
	
	public void initOther() {
		// FileUtils resolves the folder names below under the app's private files directory.
		fileUtils = FileUtils.getInstance(this, this.getFilesDir().getPath());
		Intent intent = this.getIntent();
		boolean iscamera = intent.getBooleanExtra("isCamera", false);
		boolean isbox = intent.getBooleanExtra("isBox", false);
		boolean isvbox = intent.getBooleanExtra("isVbox", false);
		// parseLong throws NumberFormatException if the filtered extra has no digits; a missing
		// extra fails here with a NullPointerException.
		time_video=Long.parseLong(AgentUtils.StringFilterCustom("[^0-9]",intent.getStringExtra("time_video")));
		// The length test uses the raw extra; 13 characters is taken as milliseconds and reduced
		// to seconds by dropping the last three digits.
		if (intent.getStringExtra("time_video").length()==13){
			time_video=time_video/1000;
		}
		mSerialNumber = intent.getStringExtra("SerialNumber");
		mTokenString = intent.getStringExtra("token");
		mDate = intent.getStringExtra("date");
		video_time = intent.getStringExtra("video_time");
		end_time = intent.getStringExtra("end_time");
		mImageToken = intent.getStringExtra("img_token");
		mDuration = intent.getStringExtra("duration");
		
		// Box takes precedence over camera, then vbox; if no flag is set, storageDirectory stays
		// null and the path begins with "null".
		if(isbox){
			storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_BOX_VIDEO);
		} else if (iscamera) {
			storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VIDEO);
		} else if (isvbox) {
			storageDirectory = fileUtils.getStorageDirectory(mApp.LOCAL_VBOX_VIDEO);
		}
		
		// The file name joins token and image token; the share page's download URL uses the same
		// name, so both must stay in step.
		mLocalVideoPath = storageDirectory + File.separator + mTokenString + mImageToken + ".mp4";
		mediaController = new MediaController(this);
		initWebElement();
	}
	
	/**
	 * Writes the share web page assets into storageDirectory and the server config into the cache
	 * path. Images and CSS are written only when absent, so later edits to these strings don't
	 * replace existing files; index.htm and http_conf.xml are rewritten on every launch through
	 * createTxtFile.
	 */
	private void initWebElement() {
		putImageFromAssetsToLocal(this, "button_ico.png");
		putImageFromAssetsToLocal(this, "download.png");
		putImageFromAssetsToLocal(this, "vimtag_download.png");
		
		File mobileCssFile = new File(storageDirectory + File.separator + "mobile.css");
		File pcCssFile = new File(storageDirectory + File.separator + "pc.css");
		File vimtagMobileCssFile = new File(storageDirectory + File.separator + "vimtag_mobile.css");
		File vimatgPcCssFile = new File(storageDirectory + File.separator + "vimtag_pc.css");
		File htmFile = new File(storageDirectory + File.separator + "index.htm");
		File httpConfigFile = new File(fileUtils.getStorageDirectory(mApp.CACHE_PATH) + File.separator + "http_conf.xml");
		
		String mobileCssString = "*{\n" + "\tmargin: 0;\n" + "\tpadding:0;\n" + "}\n" + "#main{\n" + "\twidth:95%;\n" + "\tmargin: 0 auto;\n" + "\tmargin-top:40%;\n" + "}\n" + "#download_img{\n" + "\twidth:6.5em;\n" + "\tfloat:left;\n" + "}\n" + "#download_img img{\n" + "\twidth:100%;\n" + "}\n" + "#download_info{\n" + "\tfont-size: 1em;\n" + "\tcolor:#666;\n" + "\tline-height: 1.7em;\n" + "}\n" + "#info_id{\n" + "\tfont-size: 1.5em;\n" + "\tcolor:#000;\n" + "}\n" + "#download_button{\n" + "\twidth:100%;\n" + "\tbackground: #939393;\n" + "\tborder-radius: 5px;\n" + "\tfont-size: 1.5em;\n" + "\tline-height: 2em;\n" + "\tcolor:#fff;\n" + "\tmargin-top:1em;\n" + "\ttext-align: center;\n" + "}";
		String pcCssString = "*{\n" + "\tmargin: 0;\n" + "\tpadding:0;\n" + "}\n" + "#main{\n" + "\twidth:620px;\n" + "\tmargin: 0 auto;\n" + "\tmargin-top:20%;\n" + "\tborder: 1px solid #EFEFEF;\n  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n  box-shadow: #CFCDCD 4px 4px 10px;\n}\n" + ".div_border {\n  border: 1px solid #EFEFEF;\n  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n  box-shadow: #CFCDCD 4px 4px 10px;\n}\n" + "#download_img{\n" + "\twidth:110px;\n" + "\tfloat:left;\n" + "\tmargin-top: 10px;\n" + "}\n" + "#download_img img{\n" + "\twidth:100%;\n" + "}\n" + "#download_info{\n" + "\tfont-size: 18px;\n" + "\tcolor:#666;\n" + "\tline-height: 30px;\n" + "\tmargin-top: 10px;\n" + "\tmargin-bottom: 10px;\n" + "}\n" + "#info_time{\n" + "\tfloat:right;\n" + "\tmargin-right:110px;\n" + "}\n" + "#info_id{\n" + "\tfont-size: 30px;\n" + "\tcolor:#000;\n" + "}\n" + "#info_date{\n\n" + "}\n" + "#info_size{\n" + "\tmargin-top:20px;\n" + "}\n" + "#download_button{\n" + "\twidth:150px;\n" + "\tline-height: 40px;\n" + "\tfont-size: 20px;\n" + "\tcolor:#fff;\n" + "\ttext-align: center;\n" + "\tbackground: #939393;\n" + "\tborder-radius: 5px;\n" + "\tcursor:pointer;\n" + "\tfloat:right;\n" + "\tmargin-right:10px;\n" + "\tmargin-top:-110px;\n" + "\tzoom:1;\n" + "}\n" + "#buttom_ico{\n" + "\twidth:8%;\n" + "\tmargin-top:2px;\n" + "}";
		String vimtagMobileCssString = "*{\n" + "\tmargin: 0;\n" + "\tpadding:0;\n" + "}\n" + "#main{\n" + "\twidth:95%;\n" + "\tmargin: 0 auto;\n" + "\tmargin-top:40%;\n" + "}\n" + "#download_img{\n" + "\twidth:6.5em;\n" + "\tfloat:left;\n" + "}\n" + "#download_img img{\n" + "\twidth:100%;\n" + "}\n" + "#download_info{\n" + "\tfont-size: 1em;\n" + "\tcolor:#666;\n" + "\tline-height: 1.7em;\n" + "}\n" + "#info_id{\n" + "\tfont-size: 1.5em;\n" + "\tcolor:#000;\n" + "}\n" + "#download_button{\n" + "\twidth:100%;\n" + "\tbackground: #00A6BA;\n" + "\tborder-radius: 5px;\n" + "\tfont-size: 1.5em;\n" + "\tline-height: 2em;\n" + "\tcolor:#fff;\n" + "\tmargin-top:1em;\n" + "\ttext-align: center;\n" + "}";
		String vimtagPcCssString = "*{\n" + "\tmargin: 0;\n" + "\tpadding:0;\n" + "}\n" + "#main{\n" + "\twidth:620px;\n" + "\tmargin: 0 auto;\n" + "\tmargin-top:20%;\n" + "\tborder: 1px solid #EFEFEF;\n  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n  box-shadow: #CFCDCD 4px 4px 10px;\n}\n" + ".div_border {\n  border: 1px solid #EFEFEF;\n  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n  box-shadow: #CFCDCD 4px 4px 10px;\n}\n" + "#download_img{\n" + "\twidth:110px;\n" + "\tfloat:left;\n" + "\tmargin-top: 10px;\n" + "}\n" + "#download_img img{\n" + "\twidth:100%;\n" + "}\n" + "#download_info{\n" + "\tfont-size: 18px;\n" + "\tcolor:#666;\n" + "\tline-height: 30px;\n" + "\tmargin-top: 10px;\n" + "\tmargin-bottom: 10px;\n" + "}\n" + "#info_time{\n" + "\tfloat:right;\n" + "\tmargin-right:110px;\n" + "}\n" + "#info_id{\n" + "\tfont-size: 30px;\n" + "\tcolor:#000;\n" + "}\n" + "#info_date{\n\n" + "}\n" + "#info_size{\n" + "\tmargin-top:20px;\n" + "}\n" + "#download_button{\n" + "\twidth:150px;\n" + "\tline-height: 40px;\n" + "\tfont-size: 20px;\n" + "\tcolor:#fff;\n" + "\ttext-align: center;\n" + "\tbackground: #00A6BA;\n" + "\tborder-radius: 5px;\n" + "\tcursor:pointer;\n" + "\tfloat:right;\n" + "\tmargin-right:10px;\n" + "\tmargin-top:-110px;\n" + "\tzoom:1;\n" + "}\n" + "#buttom_ico{\n" + "\twidth:8%;\n" + "\tmargin-top:2px;\n" + "}";
		
		File file = new File(mLocalVideoPath);
		String fileSizeString = "";
		
		// A missing file leaves the size text empty in the page.
		if (file.exists()) {
			long fileSize = file.length();
			fileSizeString = getLengthWithUnit(fileSize);
		}
		
		// The IP is stored for reuse by showCustomDialog when the share prompt is shown.
		mPhoneIP = getPhoneIp(this);
		// The page script fills #main from the data object, removes the desktop stylesheet for
		// iPhone, iPad or Android user agents and the mobile one otherwise, and clicks a hidden
		// download link when the button is pressed.
		String htmString = "<!doctype html><html lang=\"en\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=2.0\" /><title>download</title><link id=\"mobile_css\" rel=\"stylesheet\" href=\"mobile.css\"><link id=\"pc_css\" rel=\"stylesheet\" href=\"pc.css\">" + "\t<script type=\"text/javascript\" >var data={\"info_id\":\"" + MResource.getStringValueByName(this, "mcs_id") + "\uff1a" + mSerialNumber + "\",\"info_size\":\"" + MResource.getStringValueByName(this, "mcs_size") + "\uff1a" + fileSizeString + "\",\"info_time\":\"" + MResource.getStringValueByName(this, "mcs_video_duration") + ": " + mDuration + "\",\"info_date\":\"" + MResource.getStringValueByName(this, "mcs_time") + "\uff1a" + gettime(time_video) + "\",\"download_text\":\"" + MResource.getStringValueByName(this, "mcs_download") + "\",\"download_url\":\"http://" + mPhoneIP + ":" + "7080/" + mTokenString + mImageToken + ".mp4\",\"download_name\":\"" + mSerialNumber + "_" + mDate +".mp4\" };" + "function start(){" + "var m_userAgent = navigator.userAgent;" + "document.getElementById(\"main\").innerHTML=" + "\"<div id='download_img'>\"+" + "\"\t<img src='download.png'>\"+" + "\"</div>\"+" + "\"<div id='download_info'>\"+" + "\"\t<div id='info_id'>\"+data[\"info_id\"]+\"</div>\"+" + "\"\t<div id='info_size'>\"+data[\"info_size\"]+\"</div>\"+" + "\"\t<div id='info_time'>\"+data[\"info_time\"]+\"</div>\"+" + "\"\t<div id='info_date'>\"+data[\"info_date\"]+\"</div>\"+" + "\"</div>\"+" + "\"<div id='download_button'>\"+" + "\"    <img id='buttom_ico' src='button_ico.png'>\"+" + "\"    <span id='download_text'>\"+data[\"download_text\"]+\"</span>\"+" + "\"  </div>\"+" + "\"<a id='download_a' href='\"+data[\"download_url\"]+\"' download='\"+data[\"download_name\"]+\"' " + "style='visibility: hidden;'></a>\";" + "if (m_userAgent.indexOf('iPhone') > -1 || m_userAgent.indexOf('iPad') > -1 || m_userAgent.indexOf('Android') > -1){" + "document.getElementsByTagName('head')[0].removeChild(document.getElementById(\"pc_css\"));" + "}else{" + "document.getElementsByTagName('head')[0].removeChild(document.getElementById(\"mobile_css\"));" + "}" + "document.getElementById(\"download_button\").onclick = function(){" + "document.getElementById(\"download_a\").click();" + "}" + "}</script></head><body onload=\"start()\"><div id=\"main\"></div></body></html>";
		// Server config listens on port 7080 and maps vpath "/" to storageDirectory, which is why
		// the download URL is just the file name.
		String httpXmlString = "<http_conf><addr><ip>0.0.0.0</ip><port>7080</port></addr><vhosts><mapping><vpath>/</vpath><local_path>" + storageDirectory + "</local_path><cid></cid><msg_type></msg_type></mapping></vhosts></http_conf>";
		createCssFile(mobileCssFile, mobileCssString);
		createCssFile(pcCssFile, pcCssString);
		createCssFile(vimtagMobileCssFile, vimtagMobileCssString);
		createCssFile(vimatgPcCssFile, vimtagPcCssString);
		createTxtFile(htmFile, htmString);
		createTxtFile(httpConfigFile, httpXmlString);
	}
	
	/**
	 * Copies an asset image into storageDirectory by decoding it to a Bitmap and re-encoding it as
	 * PNG (PNG ignores the quality value). Returns true when the file already existed or was
	 * written, and false on an exists() error or IOException. A null decode result would throw
	 * rather than return false.
	 */
	public boolean putImageFromAssetsToLocal(Context context, String name) {
		boolean result = false;
		String saveDirectory = storageDirectory;
		File file = new File(saveDirectory + File.separator + name);
		boolean exists;
		try {
			exists = file.exists();
		} catch (Exception e) {
			return result;
		}
		if (exists != true) {
			AssetManager assetManager = context.getAssets();
			try {
				InputStream is = assetManager.open(name);
				Bitmap image = BitmapFactory.decodeStream(is);
				FileOutputStream out = new FileOutputStream(saveDirectory + File.separator + name);
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
				is.close();
			} catch (IOException e) {
				return result;
			}
		}
		return true;
	}
	
	/**
	 * Picks a unit by binary thresholds (1024, 1024^2, 1024^3) and formats with "#.00", e.g. 1536
	 * gives "1.50K" and 5,242,880 gives "5.00M"; values under 1 drop the leading zero, e.g. ".50".
	 */
	private String getLengthWithUnit(long length) {
		String fileSizeString = "";
		
		DecimalFormat decimalFormat = new DecimalFormat("#.00");
		if (length < 1024) {
			fileSizeString = decimalFormat.format((double) length) + "B";
		} else if (length < 1048576) {
			fileSizeString = decimalFormat.format((double) length / 1024) + "K";
		} else if (length < 1073741824) {
			fileSizeString = decimalFormat.format((double) length / 1048576) + "M";
		} else {
			fileSizeString = decimalFormat.format((double) length / 1073741824) + "G";
		}
		
		return fileSizeString;
	}
	
	/**
	 * Writes content only when the file does not exist yet; an existing file is left as is and
	 * still returns true. "rwd" mode makes each write reach storage before returning, and seeking
	 * to length (0 for the new file) starts writing at the end.
	 */
	private boolean createCssFile(File CreateFile, String content) {
		  boolean result = false;
		  boolean exists;
		  try {
			    exists = CreateFile.exists();
		  } catch (Exception e) {
			    return result;
		  }
		  if (exists != true) {
			      try {
				        CreateFile.createNewFile();
				        RandomAccessFile randomAccessFile = new RandomAccessFile(CreateFile, "rwd");
				        randomAccessFile.seek(CreateFile.length());
				        randomAccessFile.write(content.getBytes());
				        randomAccessFile.close();
			      } catch (FileNotFoundException e) {
				        return result;
			      } catch (IOException e) {
				        return result;
			      }
		  }
		  return true;
	}
	
	/**
	 * Unlike createCssFile, deletes any existing file first, so the content is always replaced;
	 * returns true only after a successful write. getBytes uses the platform default charset.
	 */
	private boolean createTxtFile(File CreateFile, String content) {
		boolean result = false;
		RandomAccessFile randomAccessFile;
		try {
			if (CreateFile.exists() == true)
				CreateFile.delete();
			CreateFile.createNewFile();
		} catch (IOException e) {
			return result;
		}
		try {
			randomAccessFile = new RandomAccessFile(CreateFile, "rwd");
			randomAccessFile.seek(CreateFile.length());
			randomAccessFile.write(content.getBytes());
			randomAccessFile.close();
			result = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return result;
	}
	
	class MyPlayOnCompletionListener implements OnCompletionListener{

		/**
		 * Leaves the player in the completed state: play icon shown, share icon visible, and
		 * isOver set so save-picture is ignored until play is toggled.
		 */
		@Override public void onCompletion(MediaPlayer mp) {
			isPlay = false;
			play.setVisibility(View.VISIBLE);
			palyImg.setImageResource(MResource.getDrawableIdByName(mApp, "local_play"));
			isOver = true;
			mShare.setVisibility(View.VISIBLE);
		}
	}
	
	@Override public void onConfigurationChanged(Configuration mConfiguration) {
		super.onConfigurationChanged(mConfiguration);
		int ori = mConfiguration.orientation; //获取屏幕方向
		// Landscape centers the voice and picture buttons vertically at the edges; portrait places
		// them 350 dp from the top.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			full_screem.setImageResource(MResource.getDrawableIdByName(this, "local_fullscreen_exit"));
			//横屏
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.leftMargin = DisplayUtils.dp2px(this, 5);
			voice.setLayoutParams(layoutParams);
			
			LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
			layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams2.leftMargin = DisplayUtils.dp2px(this, 5);
			picture.setLayoutParams(layoutParams2);
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			full_screem.setImageResource(MResource.getDrawableIdByName(this, "local_fullscreen"));
			//竖屏
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(DisplayUtils.dp2px(this, 5), DisplayUtils.dp2px(this, 350), 0, 0); 
			voice.setLayoutParams(layoutParams);
			
			LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams2.setMargins(0, DisplayUtils.dp2px(this, 350), DisplayUtils.dp2px(this, 5), 0);
			picture.setLayoutParams(layoutParams2);
		}
		// New layout params can change the menu's state, so its visibility is restored from the
		// last tap choice kept in showMenu.
		if (showMenu) {
			menuLayout.setVisibility(View.VISIBLE);
		} else {
			menuLayout.setVisibility(View.INVISIBLE);
		}
    }

	/**
	 * Always returns true to consume the gesture, so the UP event after a DOWN reaches this
	 * listener.
	 */
	@Override public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartX = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			// The status bar toggles on every release, taps and drags alike.
			if (isHidden == false){
				isHidden = true;
				statue_title.setVisibility(View.GONE);
			} else {
				isHidden = false;
				statue_title.setVisibility(View.VISIBLE);
			}
			mLastX = event.getRawX();
			// Only a release within 5 raw pixels of the press counts as a tap and toggles the
			// menu, e.g. a press at x=100 and release at x=103 toggles it, while release at x=110
			// does not.
			if (Math.abs(mLastX - mStartX) < 5) {
				if (menuLayout.getVisibility() == View.VISIBLE) {
					menuLayout.setVisibility(View.INVISIBLE);
					showMenu = false;
				} else {
					menuLayout.setVisibility(View.VISIBLE);
					showMenu = true;
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	public String getPhoneIp(Context context) {
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        int ipAddress = 0;
        // With Wi-Fi off, ipAddress stays 0 and that value is passed to Utils.intToIp.
        if (wifiManager.isWifiEnabled()) {
			wifiInfo = wifiManager.getConnectionInfo();
			ipAddress = wifiInfo.getIpAddress();
		}
        return Utils.intToIp(ipAddress);
    }
	
	/**
	 * Rounds dp to pixels using display density, e.g. 244 dp at density 2.0 gives 488.5, which
	 * truncates to 488.
	 */
	private int dptopx(Context context, float dpValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
    }
	
	private void showCustomDialog() {
		final Dialog dialog = new AlertDialog.Builder(this).create();
		// Not cancelable, so the server can only be stopped through close_share, which also stops
		// the thread.
		dialog.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		View rootView = inflater.inflate(MResource.getLayoutIdByName(this, "share_dialog"), null);
		TextView mContent = (TextView) rootView.findViewById(MResource.getViewIdByName(this, "content"));
		ImageView close_share = (ImageView) rootView.findViewById(MResource.getViewIdByName(this, "close_share"));
		String content = MResource.getStringValueByName(this, "mcs_share_prompt_start") + " http://" + mPhoneIP + ":7080 " + MResource.getStringValueByName(this, "mcs_share_prompt_end");
		mContent.setText(content);
		close_share.setOnClickListener(new OnClickListener() {
			
			@Override public void onClick(View v) {
				// Clears the loop flag, interrupts and joins so no http_wait is running when the
				// handle is destroyed; the handle is reset to 1 only if destroy returns 0.
				runServer = false;
				serverThread.interrupt();
				try {
					serverThread.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				if(mApp.mAgent.mMEncrypt.http_destroy(createHttpReturn) == 0){
					createHttpReturn = 1;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
		// Size and content are set after show(), which is when the dialog window is ready to take
		// them.
		dialog.getWindow().setLayout(dptopx(this, 244), dptopx(this, 270));
		dialog.getWindow().setContentView(rootView);
	}
	
	class MyShareThread extends Thread{
		/**
		 * Keeps calling http_wait with timeout argument 10 while runServer is true, so it exits
		 * after the call in progress once the flag is cleared.
		 */
		@Override public void run() {
			super.run();
			while (runServer) {
				 mApp.mAgent.mMEncrypt.http_wait(createHttpReturn, 10);
			}
		}
	}
	
	private Handler handler=new Handler(){
		
		@Override public void handleMessage(Message msg) {
			// what=1 comes from the 4-second menu timer; what=2 comes from the 1-second progress
			// timer started in onPrepared.
			if(msg.what==1){
				menuLayout.setVisibility(View.INVISIBLE);
			}
			else if(msg.what==2){
				int duration = videoView.getDuration();
				if (duration != -1&&videoView.isPlaying()) {
					if(isMove){
						seekBar.setProgress(mprogress);
						isMove=false;
					}
					else{
						time_now=time_now+1000;
						// Bar position is the current position over video_time in per mille, e.g.
						// 30000 ms of a "60000" clip gives 500.
						int progress = (int) (videoView.getCurrentPosition()/Float.parseFloat(video_time) * 1000);
						seekBar.setProgress(progress);
						String time=gettime(time_now);
						// Plain string comparison; it orders like time only when end_time uses the
						// same zero-padded HH:mm:ss layout, and it stops the label at the end
						// time.
						if (time.compareTo(end_time)<0){
							start_time.setText(time);
							if (position >= duration) {
								start_time.setText(end_time);
							}
						}
					}
				}
			}
		}
	};
	
	public void getBitmapsFromVideo() {
		
		MediaMetadataRetriever retriever = null;
		// getFrameAtTime takes microseconds, hence the millisecond position times 1000, and
		// OPTION_CLOSEST_SYNC returns the nearest key frame rather than the exact one.
		if(android.os.Build.VERSION.SDK_INT >= 10)
			//接口用于检索一个一般输入数据源的帧和元数据时间
			retriever = new MediaMetadataRetriever();
		if (android.os.Build.VERSION.SDK_INT >= 10)
			retriever.setDataSource(mLocalVideoPath);
		Bitmap bitmap = null;
		if (android.os.Build.VERSION.SDK_INT >= 10)
			bitmap = retriever.getFrameAtTime(videoView.getCurrentPosition() * 1000,MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		
		// insertImage returns the new image's content URI as a string, or null if the insert
		// failed, in which case no path is found and the method returns early.
		String mUri = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "");
		String mImagePath = getFilePathByContentResolver(this, mUri == null ? null : Uri.parse(mUri));
		if (mImagePath == null)
			return;
		// Broadcasts a media scan of the file path so gallery apps pick up the saved frame.
		Intent intent =new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri=Uri.fromFile(new File(mImagePath));
		intent.setData(uri);
		sendBroadcast(intent);
	}
	
	/**
	 * Resolves a content URI to a file path through the DATA column. A null URI returns null and a
	 * null cursor throws IllegalArgumentException. Any row count other than 1 gives null, and the
	 * cursor is closed in all cases.
	 */
	private String getFilePathByContentResolver(Context context, Uri uri) {
		if (null == uri) {
			return null;
		} Cursor c = context.getContentResolver().query(uri, null,null, null, null);
		String filePath  = null;
		if (null == c) {
			throw new IllegalArgumentException("Query on " + uri + " returns null result.");
		} try {
			if ((c.getCount() != 1) || !c.moveToFirst()) {}
				else {
					filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				c.close();
			} return filePath;
	}
}
