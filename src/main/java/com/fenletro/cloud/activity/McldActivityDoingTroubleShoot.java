/*
 * Runs a network diagnostic and reports its outcome by opening the result screen with 0 for
 * success or -1 for failure. It first signs in with the stored account, falling back to the trial
 * account and then the default account. For play problems it then refreshes the device list, plays
 * the first online ipc device and watches the received bytes once per second. Agent replies arrive
 * on Handlers that chain the steps: login, device list, play, then the speed timer. initHandler
 * must run before any sign-in because the Handlers are created there. Meanwhile a Timer spins the
 * progress bar, and log saving is switched on at start and closed and encrypted at the end.
 */
package com.fenletro.cloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.fenletro.cloud.AgentUtils;
import com.fenletro.cloud.AppLogCollect;
import com.fenletro.cloud.ErrorCode;
import com.fenletro.cloud.SharedPrefsUtils;
import com.fenletro.cloud.base.McldActivity;
import com.fenletro.cloud.bean.LoginInfo;
import com.fenletro.cloud.bean.mcld.mcld_ctx_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_play;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_ret_devs_refresh;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_play;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.cloud.custom.view.SectorProgressBar;
import com.fenletro.cloud.mcld_agent;
import com.fenletro.media.MediaEngine;
import com.fenletro.media.MediaEngineEvent;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class McldActivityDoingTroubleShoot extends McldActivity implements
		 View.OnClickListener {

	private SectorProgressBar sectorProgressBar;
	Button button_stop_diagnostic;
	mcld_agent mAgent;
	mcld_dev dev;

	final int USER_ACCOUNT = 0, TRY_ACCOUNT = 1, DEFAULT_ACCOUNT = 2;
	final String default_user = "demo_user", default_pass = "YOUR_DEFAULT_PASSWORD";
	public int progress = 0;
	public Message msg = new Message();

	/**
	 * problemFlag 0 checks sign-in only; 1 and 2 also test playback. loginType records which
	 * account was actually used.
	 */
	int problemFlag = 0, loginType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getLayoutIdByName(this,
				"activity_doing_trouble_shoot"));
		setActivityTitle(MResource.getStringValueByName(this,
				"mcs_network_diagnostic"));
		hideActivityBack(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Intent intent = getIntent();
		// If the extra is absent, the flag defaults to 1, the playback check.
		problemFlag = intent.getIntExtra("problemFlag", 1);

		mAgent = new mcld_agent(mApp);
		openLogSave(true);
		findView();
		// init creates the Handlers that Login and the later steps hand to the agent, so it must
		// come before the switch.
		init();
		// Any other flag starts no check, and only the progress bar keeps spinning.
		switch (problemFlag) {
		case 0:
			mApp.problem = "not login";
			LoginCheck();
			break;
		case 1:
			mApp.problem = "not play";
			PlayCheck();
			break;
		case 2:
			mApp.problem = intent.getStringExtra("problem");
			PlayCheck();
			break;
		default:
			break;
		}
	}

	public void findView() {
		button_stop_diagnostic = (Button) findViewById(MResource
				.getViewIdByName(this, "button_stop_diagnostic"));
		sectorProgressBar = (SectorProgressBar) findViewById(MResource
				.getViewIdByName(this, "sector_progress_bar"));
		sectorProgressBar.setBorderWidth(0);
		button_stop_diagnostic.setOnClickListener(this);
	}

	public void init() {
		initHandler();
		// Every 30 ms, progress cycles 0..100: at 100 it is set to -1 and the increment brings it
		// to 0. The Handler moves the repaint onto the main thread and reads the progress field
		// rather than msg.obj.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (progress == 100)
					progress = -1;
				progress++;
				msg = progressHandler.obtainMessage();
				msg.obj = progress;
				progressHandler.sendMessage(msg);
			}
		}, 0, 30);
	}

	/**
	 * LoginCheck and PlayCheck start the same way; what follows sign-in depends on problemFlag in
	 * mLoginHandler.
	 */
	public void LoginCheck() {
		Login(USER_ACCOUNT);
	}

	private void PlayCheck() {
		Login(USER_ACCOUNT);
	}

	public void Login(int loginType) {
		String sn = null, pass = null;
		int is_encrypted = 0;
		switch (loginType) {
		case USER_ACCOUNT:
			this.loginType = USER_ACCOUNT;
			sn = (String) SharedPrefsUtils.getParam(this, "user");
			pass = (String) SharedPrefsUtils.getParam(this, "pass");
			is_encrypted = (Integer) SharedPrefsUtils.getParam(this,
					"encrypted");
			// falls through to the trial account when no user account is stored
		case TRY_ACCOUNT:
			// Reached for USER_ACCOUNT and TRY_ACCOUNT; e.g. a stored user with an empty password
			// switches to the trial account.
			if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(pass)) {
				is_encrypted = 0;
				this.loginType = TRY_ACCOUNT;
				sn = AgentUtils.t_a;
				pass = AgentUtils.t_p;
			}
			break;
		case DEFAULT_ACCOUNT:
			break;

		default:
			break;
		}
		// The last fallback covers every type, including DEFAULT_ACCOUNT, where sn and pass are
		// still null at this point.
		if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(pass)) {
			is_encrypted = 0;
			this.loginType = DEFAULT_ACCOUNT;
			sn = default_user;
			pass = default_pass;
		}
		// Marks the login for recording so that mLoginHandler fills loginInfo; mLogUploadHandler
		// clears both afterwards.
		AppLogCollect.needSaveLogin = true;
		AppLogCollect.getInstance().setContext(
				getApplicationContext(),
				(String) SharedPrefsUtils.getParam(getApplicationContext(),
						"user"),
				(String) SharedPrefsUtils.getParam(getApplicationContext(),
						"lid"),
				(String) SharedPrefsUtils.getParam(this, "web_version"));
		AppLogCollect.getInstance().loginInfo = new LoginInfo();
		AppLogCollect.getInstance().loginInfo.src = "McldActivityDoingTroubleShoot.java";
		AppLogCollect.getInstance().loginInfo.dst = "McldActivityDoingTroubleShoot.java";
		AppLogCollect.getInstance().loginInfo.type = "auto";
		mcld_ctx_sign_in ctx = new mcld_ctx_sign_in();
		ctx.user = sn;
		ctx.passwd = pass;
		ctx.is_encrypted = is_encrypted;
		ctx.handler = mLoginHandler;
		mAgent.sign_in(ctx);
	}

	public void getDeviceList() {

		mcld_ctx_devs_refresh ctx_devs_refresh = new mcld_ctx_devs_refresh();
		ctx_devs_refresh.filter = null;
		ctx_devs_refresh.handler = getDeviceListHandler;
		mAgent.devs_refresh(ctx_devs_refresh);
	}

	public void startVideo() {
		if (null != dev) {
			mcld_ctx_play ctx_play = new mcld_ctx_play();
			ctx_play.sn = dev.sn;
			ctx_play.token = "qcif";
			String mProto = (String) SharedPrefsUtils.getParam(this,
					"develop_option_playmode");
			// A stored "default" play mode maps to rtdp; any other value is passed through
			// unchanged.
			if ("default".equals(mProto)) {
				mProto = "rtdp";
			}
			ctx_play.protocol = mProto;
			ctx_play.handler = mAgentPlayHandler;
			mAgent.play(ctx_play, null);
		}
	}

	public void stopVideo() {
		// A channel exists only after channelCreate returned a positive id; resetting it to 0
		// tells the speed timer to cancel.
		if (null == dev || mChannelIdPlay <= 0 || null==mMediaEngine)
			return;

		mMediaEngine.channelDestroy(mChannelIdPlay);
		mChannelIdPlay = 0;
	}

	/**
	 * Counts the one-second ticks during which the play channel was alive; reaching 120 ends the
	 * test as a success.
	 */
	long playTime = 0;

	/**
	 * Every second after a 20 ms delay, compares total_bytes with the previous reading. A gain
	 * under 10240 bytes adds 1 to playCount, and a larger gain resets it. For example, 50000 then
	 * 55000 gives a gain of 5000, so the count rises by one. Sixty slow ticks in a row report
	 * failure. A reading below the previous total is ignored and the old baseline kept.
	 */
	public void PlaySpeedTimer() {
		if (null != mPlaySpeedTimer)
			mPlaySpeedTimer.schedule(new TimerTask() {
				long mTotalBytes = 0; // 上次接收的数据量
				int playCount = 0;

				@Override
				public void run() {
					if (null != activity && !activity.isFinishing()) {

						if (playTime >= 120) { // 视频播放的时长超过120秒
							// stopVideo zeroes mChannelIdPlay, so this same tick then reaches
							// cancel().
							stopVideo();
							startResultActivity(0);
						}
						MLog.e("playTime:" + playTime + "s");
						if (mChannelIdPlay <= 0) {
							cancel();
						} else {
							MediaEngineEvent event = mMediaEngine
									.channelCtrl(mChannelIdPlay, "query", "{}");
							if (event != null && event.data != null) {
								JSONObject jsonEvent;
								try {
									jsonEvent = new JSONObject(event.data);
									MLog.i("play mMediaEngine channelCtrl query --->",
											jsonEvent.toString());

									long total_bytes = jsonEvent
											.optLong("total_bytes");
									if (total_bytes >= mTotalBytes) {
										if (total_bytes - mTotalBytes >= 10240) {

											playCount = 0;
										} else {
											playCount++;
										}
										if (playCount >= 60) {
											returnError();
										}

										mTotalBytes = total_bytes;
									}

									MLog.e("playCount:" + playCount);

								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							playTime++;
						}
					} else {
						cancel();
					}
				}
			}, 20, 1000);

	}

	private Timer mPlaySpeedTimer = new Timer();
	private Timer timer = new Timer();

	/**
	 * Closes and encrypts the log before handing off, so the failure result always follows a
	 * finished log.
	 */
	public void returnError() {
		closeLogSave();
		startResultActivity(-1);
	}

	public Handler progressHandler, getDeviceListHandler,
			ackUploadLogHandler, mLoginHandler, mLogUploadHandler,
			mAgentPlayHandler;

	public void initHandler() {
		progressHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Skips repaints once the activity is finishing, since the timer can still post
				// after that.
				if (null != activity && !activity.isFinishing()){
					sectorProgressBar.setProgress(progress);
				} 
			}
		};
		mLogUploadHandler = new Handler() {
			public void handleMessage(Message msg) {
				mcld_ret_log_set ret = (mcld_ret_log_set) msg.obj;
				// A null or empty result counts as a successful upload and is only logged; the
				// login record is cleared either way.
				if (ret.result == null || ("").equals(ret.result)) {
					MLog.e("LOGUPLOAD",
							"McldActivityDoingTroubleShooting.java--LOGIN LOG DATA UPLOAD RESULT_SUCCESS");
				}
				AppLogCollect.needSaveLogin = false;
				AppLogCollect.getInstance().loginInfo = null;
			}
		};
		mLoginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (null == activity || activity.isFinishing())
					return;
				mcld_ret_sign_in ret = (mcld_ret_sign_in) msg.obj;
				if (AppLogCollect.needSaveLogin
						&& AppLogCollect.getInstance().loginInfo != null) {
					AppLogCollect.getInstance().loginInfo.setResult(ret.result);
					AppLogCollect.getInstance().loginInfo.beginReq = ret.start_time;
					AppLogCollect.getInstance().loginInfo.finishReq = ret.end_time;
					AppLogCollect.getInstance().loginInfo.area = AgentUtils.sc_area;
					// Uploads the login log only when the server log setting contains
					// "log_app_login" or "all".
					if ((SharedPrefsUtils
							.getParam(getApplicationContext(), "getserver_f_log")
							.toString().contains("log_app_login")
							|| SharedPrefsUtils
									.getParam(getApplicationContext(),
											"getserver_f_log").toString()
									.contains("all")))
					{
						mcld_ctx_log_set ctx = new mcld_ctx_log_set();
						ctx.group = "log.android"
								+ "."
								+ SharedPrefsUtils.getParam(
										getApplicationContext(), "user")
										.toString();
						ctx.handler = mLogUploadHandler;
						ctx.datas = mApp.getLogString("login_log");
						mAgent.log_set(ctx);
					}
				}
				// A non-null result is a sign-in failure. On success, flag 0 ends the diagnosis at
				// once with result 0, and the play checks go on to the device list.
				if (ret.result != null) {
					returnError();
				} else {
					if (problemFlag > 0) {
						getDeviceList();
					} else {
						startResultActivity(0);
					}
				}
			}
		};
		getDeviceListHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (null != activity && !activity.isFinishing()) {
					mcld_ret_devs_refresh ret = (mcld_ret_devs_refresh) msg.obj;
					if (ret.result != null) {
						showToast(ErrorCode.getErrorInfo(activity,
								ret.result));
						returnError();
					} else {
						// Takes the first device that is both online and an ipc, compared in lower
						// case under a fixed en-US locale so that locale-specific case rules
						// cannot break the match. If there is no such device, the diagnosis ends
						// with success.
						int counts = mAgent.mDevs.get_dev_counts();
						MLog.e("count_devs=" + counts);
						if (counts >= 0) {
							mcld_dev devs;
							for (int i = 0; i < counts; i++) {
								devs = mAgent.mDevs.get_dev_by_index(i);
								if ("online".equals(devs.status
										.toLowerCase(new Locale("en", "US")))
										&& "ipc".equals(devs.type
												.toLowerCase(new Locale("en",
														"US")))) {

									dev = devs;
									startVideo();
									return;
								}
							}
						}

						startResultActivity(0);
					}
				}
			}

		};
		mAgentPlayHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (null != activity && !activity.isFinishing()) {
					mcld_ret_play ret_play = (mcld_ret_play) msg.obj;
					if (ret_play.result == null) {
						if (null == mMediaEngine)
							mMediaEngine = new MediaEngine(activity);
						// A return of 0 from create is treated as an invalid licence key. The key
						// comes from a string resource and fps from an app parameter.
						if (mMediaEngine
								.create("{key:'"
										+ MResource.getStringValueByName(
												activity, "mcs_mme_key")
										+ "', canvas:{fps:"
										+ mApp.GetParam("fps") + "}}", "fit") == 0) {
							MLog.e("play invalid licence key");
							returnError();
						} else {
							mMediaEngine.addCallback(mMediaEngineCallback);
							// The channel plays the URL from the play reply with the speaker muted
							// and a jitter buffer whose max is the butter_time parameter.
							String json = "{pic:{position:'fit'},"
									+ "src:[{url:'"
									+ ret_play.url
									+ "'}],"
									+ " dst:[{url:'data:/',thread:'istream'}],"
									+ "trans:[{flow_ctrl:'jitter', thread:'istream'}],"
									+ "thread:'istream', "
									+ "jitter:{max:"
									+ mApp.GetParam("butter_time")
									+ "},"
									+ " speaker:{mute:1}}";

							mChannelIdPlay = mMediaEngine.channelCreate(
									activity, json);
							MLog.e("play mChannelIdPlay",
									String.valueOf(mChannelIdPlay));
							// A non-positive id means the channel could not be created; otherwise
							// byte monitoring starts.
							if (mChannelIdPlay <= 0) {
								MLog.e("play video failed", "play_json:" + json);
								returnError();
							} else {
								PlaySpeedTimer();
							}
						}
					} else {
						returnError();
					}
				}
			}
		};

	}

	private int mChannelIdPlay;
	private MediaEngine mMediaEngine = null;
	MediaEngine.Callback mMediaEngineCallback = new MediaEngine.Callback() {
		@Override
		public int onMediaEngineEvent(MediaEngineEvent evt) {
			if (null != activity && !activity.isFinishing()) {

				MLog.i("play callback;type:" + evt.type + " code:" + evt.code,
						evt.data);
				// Any close event, whether on the play channel or another, and any license event
				// end the diagnosis as a failure.
				if (evt.type.equals("close")) {
					String iChlName = "" + evt.chl.id;
					if (mChannelIdPlay == evt.chl.id) {
						iChlName = "play";

					} else {
						MLog.e(MResource
								.getStringValueByName(activity,
										"mcs_connection_is_interrupted"));
					}
					MLog.i("play", "channel(" + iChlName + ") destroy");

					returnError();

				} else if (evt.type.equals("license"))// 处理license事件
				{
					MLog.e("play " + evt.type, evt.code);
					returnError();
				}
			}
			return 0;
		}
	};

	/**
	 * Finishing here makes the isFinishing guards in the Handlers and timers drop any later
	 * callbacks.
	 */
	public void startResultActivity(int resultFlag) {
		Intent intent = new Intent(this,
				McldActivityResultOfTroubleShooting.class);
		intent.putExtra("resultFlag", resultFlag);
		startActivity(intent);
		finish();
	}

	public void closeLogSave() {
		MLog.isSaveLog = false;
		MLog.encryptLog();
	}

	/**
	 * Optionally deletes the old log file before turning saving on, and returns its argument
	 * unchanged.
	 */
	public boolean openLogSave(boolean isClearFileContext) {
		if (isClearFileContext) {
			MLog.deleteLogFile();
		}
		MLog.isSaveLog = true;
		return isClearFileContext;
	}

	@Override
	public void onDestroy() {
		// Cancels both timers before tearing down the channel and the engine, so no tick can use
		// an engine that has been destroyed.
		timer.cancel();
		mPlaySpeedTimer.cancel();
		stopVideo();
		if (null != mMediaEngine)
			mMediaEngine.destroy();
		closeLogSave();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Stopping by hand leaves without opening the result screen.
		if (v == button_stop_diagnostic) {
			stopVideo();
			closeLogSave();
			finish();
		}
	}

}
