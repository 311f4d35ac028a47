/*
 * Signs a user in to the cloud service or to a local device, and reports the outcome as an
 * mcld_ret_sign_in posted to mCtx.handler. The constructor throttles bursts of attempts with
 * static counters, picks the server address in shared preferences, checks the credentials and
 * starts a McldCallCacsDh exchange. Only when that exchange succeeds does login() send
 * cacs_login_req. The login reply handler stores the session values on the shared mcld_agent. It
 * then reports directly, runs the bind check in checkUserName(), or, for local sign-ins, sends
 * CcmGetDeviceRequest and reports from that reply.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sign_in;
import com.fenletro.cloud.bean.mcld.mcld_ret_csfs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_sign_in;
import com.fenletro.util.MLog;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class McldCallSignIn
{
	/**
	 * Shared agent whose mSid, mSeq and mMcldCallSendMsg.mSpv are overwritten by the reply
	 * handlers below.
	 */
	mcld_agent mAgent = null;

	mcld_ctx_sign_in mCtx = null;

	/**
	 * Login outcome kept while checkUserName() runs, so that the bind check can report it or
	 * replace it with account.already.login.
	 */
	public String result = "";

	/**
	 * Reply handler for CcmGetDeviceRequest on the local path: sets mSpv to 1 only when the
	 * reply's spv equals v1 ignoring case, otherwise 0, then reports errorString, where null means
	 * success.
	 */
	Handler mHandlerCcmGetDeviceAck = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
			String errorString = getError(ret_send_msg);
			if (errorString != null)
			{
				// 刷新运维
				SharedPrefsUtils.setParamAddOne(mAgent.mApp,
						"devlist_refresh_fail_time");
			}
			else
			{
				// 刷新运维
				SharedPrefsUtils.setParamAddOne(mAgent.mApp,
						"devlist_refresh_succ_time");
			}
			JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
			if (jsonObject != null)
			{
				String mSpv = jsonObject.optString("spv"); // spv version
				if (mSpv != null && mSpv.equalsIgnoreCase("v1"))
				{
					mAgent.mMcldCallSendMsg.mSpv = 1;
				}
				else
				{
					mAgent.mMcldCallSendMsg.mSpv = 0;
				}
			}

			sendRet(errorString);

		}
	};
	/**
	 * Reply handler for cacs_login_req; on success it stores the session and saves the credentials
	 * before choosing how the final result is reported.
	 */
	Handler mHandlerCacsLoginAck = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
			String errorString = getError(ret_send_msg);
			if (AppLogCollect.getInstance().loginInfo != null)
			{
				AppLogCollect.getInstance().loginInfo.finishReq = System.currentTimeMillis();
			}
			if (errorString != null)
			{
				SharedPrefsUtils.setParamAddOne(mAgent.mApp, "login_fail_time");
				sendRet(errorString);
			}
			else
			{
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
				if (jsonObject != null)
				{
					SharedPrefsUtils.setParamAddOne(mAgent.mApp, "login_succ_time");
					SharedPrefsUtils.setParam(mAgent.mApp, "flag_cahnge_user", true);
					String str_sid = jsonObject.optString("sid");
					if (str_sid != null && str_sid.length() > 1)
					{
						// The first two characters of sid are dropped and the rest is parsed as
						// hex, so "0x1A" gives 26.
						mAgent.mSid = Long.parseLong(str_sid.substring(2), 16);
					}
					mAgent.mSeq = jsonObject.optInt("seq");
					// User names starting with 1jfie store their password under a per-user key;
					// other sign-ins save user, pass and encrypted only when they are neither
					// local nor trial.
					if (mCtx.user.toLowerCase(new Locale("en", "US")).startsWith("1jfie"))
					{
						SharedPrefsUtils.setParam(mContext, mCtx.user + "_local_ipc_name_pass", mCtx.passwd);
					}
					else if (!mCtx.isLocal && !mCtx.isTry)
					{
						if (mCtx.user != SharedPrefsUtils.getParam(mContext,
								"user"))
						{
							SharedPrefsUtils.setParam(mContext, "user",
									mCtx.user);
						}
						if (mCtx.passwd != SharedPrefsUtils.getParam(mContext,
								"pass"))
						{
							SharedPrefsUtils.setParam(mContext, "pass",
									mCtx.passwd);
						}
						if (mCtx.is_encrypted != (Integer) SharedPrefsUtils.getParam(mContext, "encrypted"))
						{
							SharedPrefsUtils.setParam(mContext, "encrypted",
									mCtx.is_encrypted);
						}
					}
					if (errorString != null)
					{
						// 刷新运维
						SharedPrefsUtils.setParamAddOne(mAgent.mApp,
								"devlist_refresh_fail_time");
					}
					else
					{
						// 刷新运维
						SharedPrefsUtils.setParamAddOne(mAgent.mApp,
								"devlist_refresh_succ_time");
					}
					// Cloud sign-ins force mSpv to 1; when AgentUtils.f_bind is "1", the result is
					// parked in result and checkUserName() sends the final report.
					if(!mCtx.isLocal){
						mAgent.mMcldCallSendMsg.mSpv = 1;
						if("1".equals(AgentUtils.f_bind)){
							result = errorString;
							checkUserName();
						}else{
							sendRet(errorString);
						}
						
					}else{
						// Local sign-in: asks for the bound devices using the sid-based nid and
						// the quoted user name, and mHandlerCcmGetDeviceAck reports the result.
						sendMsg(
								SendMsgType.CcmGetDeviceRequest,
								"{Session:{Nid:'"
										+ mAgent.getNidBaseSid()
										+ "',sn:'"
										+ mcld_agent.quoteValue(mCtx.user) + "'}}",
								mHandlerCcmGetDeviceAck);
					}
					
					
				}
		
			}
		}
	};

	private Context mContext = null;

	/**
	 * Static, so the throttle is shared by every sign-in object in the process.
	 */
	public static int signinCount = 0;
	public static long signTime = 0;

	public McldCallSignIn(mcld_agent agent, mcld_ctx_sign_in ctx)
	{
		mAgent = agent;
		mCtx = ctx;
		mContext = agent.mApp;

		// 3秒内登录超过限制次数则直接返回错误
		long signingTime = System.currentTimeMillis();
		// Six calls within 3000 ms of the first one pass: the count goes 1..6, and signTime is set
		// by the first. A seventh call in that window finds the count above 5 and reports
		// accounts.system. After 3000 ms both counters reset and the call proceeds.
		if (signinCount <= 5)
		{
			signinCount++;
			if (signinCount <= 1)
			{
				signTime = signingTime;
			}
			else
			{
				if (signingTime - signTime > 3000) 
				{
					signTime = 0;
					signinCount = 0;
				}
			}
		}
		else
		{
			if (signingTime - signTime > 3000) 
			{
				signTime = 0;
				signinCount = 0;
			}
			else
			{
				MLog.e("signinCount", "result:" + signinCount + " + " + signTime);
				// 发送到主线程回调
				sendRet("accounts.system");
				// Returning here skips the server setup and the DH exchange, so nothing else is
				// reported for this attempt.
				return;
			}
		}

		// 更换服务器
		SharedPrefsUtils.setParam(mContext, "server",
				SharedPrefsUtils.getParam(mContext, "signal_server_cache"));
		//Log
		if(AppLogCollect.getInstance().loginInfo != null && SharedPrefsUtils.getParam(mContext, "server") != null && !"".equals(SharedPrefsUtils.getParam(mContext, "server"))){
			AppLogCollect.getInstance().loginInfo.signalOption = "last";
		}
		if (ctx.srv != null && !ctx.srv.equals(""))
		{
			if (!ctx.srv.startsWith("http://192.168")
					)
			{
				SharedPrefsUtils.setParam(mContext, "server", ctx.srv);
			}
			else if (ctx.srv.startsWith("http://192.168"))
			{
				mLocalDevServer = ctx.srv;
				SharedPrefsUtils.setParam(mContext, "server_local", ctx.srv);
			}
			//Log
			if(AppLogCollect.getInstance().loginInfo != null && SharedPrefsUtils.getParam(mContext, "server") != null && !"".equals(SharedPrefsUtils.getParam(mContext, "server"))){
				AppLogCollect.getInstance().loginInfo.signalOption = "es";
			}
			
		}
		// 设置服务器
		if(SharedPrefsUtils.getParam(mContext,
				"develop_option_portal_address") != null && !"default".equals(String.valueOf(SharedPrefsUtils.getParam(mContext,
						"develop_option_portal_address")))){
			SharedPrefsUtils.setParam(mContext, "server", SharedPrefsUtils.getParam(mContext,
					"develop_option_portal_address"));
			//Log
			if(AppLogCollect.getInstance().loginInfo != null && SharedPrefsUtils.getParam(mContext, "server") != null && !"".equals(SharedPrefsUtils.getParam(mContext, "server"))){
				AppLogCollect.getInstance().loginInfo.signalOption = "debug";
			}
		}
		//Log
		if(AppLogCollect.getInstance().loginInfo != null && SharedPrefsUtils.getParam(mContext, "server") != null && !"".equals(SharedPrefsUtils.getParam(mContext, "server"))){
			AppLogCollect.getInstance().loginInfo.signalUrl = SharedPrefsUtils.getParam(mContext, "server").toString();
		}
		
		// Missing credentials are reported as accounts.system; no exchange is started.
		if (ctx.user == null || ctx.user.length() == 0 || ctx.passwd == null
				|| ctx.passwd.length() == 0)
		{
			MLog.e("User name and Pass can not be null");
			sendRet("accounts.system");
		}
		else
		{
			if (mAgent.mIsLocalDev)
			{
				SharedPrefsUtils.setParam(mContext, "local_user", ctx.user);
				SharedPrefsUtils.setParam(mContext, "local_pass", ctx.passwd);
			}
			// The DH exchange must finish before login() runs, because login() is called only from
			// its success callback; an error is reported as is.
			McldCallCacsDh mcldCall = new McldCallCacsDh(agent);
			McldCallCacsDh.OnDhCompletedListener listener = new McldCallCacsDh.OnDhCompletedListener()
			{

				@Override
				public void onDhCompleted(String error)
				{
					if (error != null)
					{
						sendRet(error);
					}
					else
					{
						login();
					}

				}
			};

			mcldCall.setOnDhCompletedListener(listener);
			mcldCall.start(mLocalDevServer);
		}

	}

	/**
	 * Reads the csfs key bind.<user> to check which phone the account is tied to, and reports the
	 * parked result or account.already.login.
	 */
	public void checkUserName()
	{
		final mcld_ret_csfs_get ret_csfs_get = new mcld_ret_csfs_get();
		Handler handlerCsfsGetAck = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
				// A transport error or an empty body skips the check and reports
				// ret_send_msg.result if present, otherwise the parked result.
				if (ret_csfs_get.result == null && ret_send_msg.obj != null)
				{
					String ret = jsonObject.optString("ret");
					JSONArray jsonArray = jsonObject.optJSONArray("datas");
					if (TextUtils.isEmpty(ret) && jsonArray != null
							&& jsonArray.length() > 0)
					{
						// The first datas entry is the stored phone id. An empty id is reported as
						// is and, after a successful login, is replaced by this phone's id. A
						// matching id is reported as is. Any other id means another phone holds
						// the account.
						String TID = jsonArray.optString(0);
						if (TextUtils.isEmpty(TID))
						{
							sendRet(result);
							if (TextUtils.isEmpty(result))
							{
								// 把用户名存到服务器
								saveUserToCsfs();
							}
						}
						else
						{
							String IMEI = mAgent.getPhoneIMEI();
							if (TID.equals(IMEI))
							{
								sendRet(result);
							}
							else
							{// 已经被别的设备登陆
								result = "account.already.login";
								sendRet(result);
							}
						}
					}
					else
					{
						sendRet(result);
						if (TextUtils.isEmpty(result))
						{
							// 把用户名存到服务器
							saveUserToCsfs();
						}
					}
				}
				else
				{
					sendRet(ret_send_msg.result != null ? ret_send_msg.result : result);
				}

			}

		};
		sendMsg(SendMsgType.csfs_get, "{nid:'" + mAgent.getNidBaseSid()
				+ "',flag:'4', keys:'" + "bind." + mcld_agent.quoteValue(mCtx.user) + "'}",
				handlerCsfsGetAck);

	}

	/**
	 * Writes bind.<user> = this phone's id with flag 8; the reply is ignored, and nothing is sent
	 * when the phone id is empty.
	 */
	public void saveUserToCsfs()
	{
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
			}
		};
		String imie = mAgent.getPhoneIMEI();
		if (!TextUtils.isEmpty(imie))
		{
			sendMsg(SendMsgType.csfs_set, "{nid:'" + mAgent.getNidBaseSid()
					+ "',flag:'8',keys__x_countz_:'1', keys:'" + "bind."
					+ mcld_agent.quoteValue(mCtx.user) + "', datas:'" + mAgent.getPhoneIMEI() + "'}",
					handler);
		}
	}

	private byte[] passMd5Byte = null;

	private String mLocalDevServer = "";

	/**
	 * Turns the password into digest bytes according to is_encrypted. With 0, the raw bytes are
	 * run through md5_ex_encrypt, stored back basex-encoded, and the flag is set to 1 so that
	 * later saves keep the encoded form. With 1, the stored value is basex-decoded. With any other
	 * value, the raw bytes are used. The bytes are then DES-encrypted with mShareKey.
	 */
	private void login()
	{
		if (mCtx.is_encrypted == 0)
		{
			try
			{
				passMd5Byte = mCtx.passwd.getBytes("ISO-8859-1");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			passMd5Byte = mAgent.mMEncrypt.md5_ex_encrypt(passMd5Byte);
			mCtx.passwd = mAgent.mMEncrypt.basex_encode(passMd5Byte, 0);
			mCtx.is_encrypted = 1;

		}
		else
		{
			if (mCtx.is_encrypted == 1)
			{
				passMd5Byte = mAgent.mMEncrypt.basex_decode(mCtx.passwd, 0);
			}
			else
			{
				try
				{
					passMd5Byte = mCtx.passwd.getBytes("ISO-8859-1");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}

		}
		MLog.e("mAgent.mLid--->", "" + mAgent.mLid);
		String passwd = mAgent.mMEncrypt.mdes_enc_hex(passMd5Byte,
				mAgent.mShareKey.getBytes());
		MLog.e("login start");
		// The request asks for spv v1 and sends the package name as appid.
		sendMsg(SendMsgType.cacs_login_req, "{lid:'" + mAgent.mLid + "', nid:'"
				+ mAgent.getNidBaseLid() + "', user:'" + mcld_agent.quoteValue(mCtx.user) + "'"
				+ " , pass:'" + passwd
				+ "', session_req:1, param:[{name:'spv',value:'v1'},"
				+ "{name:'appid',value:'" + mAgent.mApp.getPackageName()
				+ "'}]}", mHandlerCacsLoginAck);

	}

	/**
	 * Nothing is posted once the context is cancelled; start_time comes from the context and
	 * end_time is the moment of reporting.
	 */
	private void sendRet(String result)
	{
		if (!mCtx.isCancelled)
		{
			mcld_ret_sign_in ret_sign_in = new mcld_ret_sign_in();
			ret_sign_in.result = result;
			ret_sign_in.ctx_id = mCtx.getId();
			ret_sign_in.start_time = mCtx.time;
			ret_sign_in.end_time = System.currentTimeMillis();
			Message retMessage = mCtx.handler.obtainMessage(); // 从全局池中返回一个message实例，避免多次分配内存
			retMessage.obj = ret_sign_in;
			mCtx.handler.sendMessage(retMessage); // 发送消息
		}
	}

	/**
	 * Returns null for a missing reply, which callers treat as success. A transport result takes
	 * precedence; otherwise a non-empty body result is mapped through AgentUtils.err_adjust.
	 */
	private String getError(final mcld_ret_send_msg ret_send_msg)
	{
		String errorString = null;
		if (ret_send_msg == null)
		{
			 MLog.e("ret_send_msg is null");
			 errorString = null;
		}
		else
		{
			if (ret_send_msg.result != null)
			{
				 MLog.e("ret_send_msg return " + ret_send_msg.result);
				 errorString = ret_send_msg.result;
			}
			else
			{
				JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
				String result = jsonObject.optString("result");
				if (result.length() > 0) {
					errorString = AgentUtils.err_adjust(result);
				}
				
			}
		}
		return errorString;
	}
	
	/**
	 * Wraps the request for mAgent.send_msg; the reply later arrives as msg.obj on the given
	 * handler.
	 */
	private void sendMsg(String msgType, String msgJson, Handler handler)
	{
		mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
		ctx_send_msg.msg_type = msgType;
		ctx_send_msg.msg_json = msgJson;
		ctx_send_msg.handler = handler;
		mAgent.send_msg(ctx_send_msg);
	}
	
	Handler testHandler = new Handler();
	int counts = 0;
    int failCounts = 0;
    // 每3秒重复一次DH交换并统计失败次数
    Runnable dhRunnable = new Runnable()
    {
        // counts goes up as soon as an exchange starts, but failCounts only goes up when the
        // callback reports an error, so the logged ratio can lag behind.
        @Override
        public void run() 
        {
                counts ++;
                McldCallCacsDh mcldCall = new McldCallCacsDh(mAgent);
                McldCallCacsDh.OnDhCompletedListener listener = new McldCallCacsDh.OnDhCompletedListener()
                {

                        @Override
                        public void onDhCompleted(String error)
                        {
                                if (error != null)
                                {
                                        failCounts ++;
                                }
                                MLog.i("onDhCompleted", error);
                        }
                };

                mcldCall.setOnDhCompletedListener(listener);
                mcldCall.start(mLocalDevServer);
                MLog.i("dh failCounts", failCounts + "/" + counts);
                // Reposting itself makes the runnable repeat every 3000 ms until it is removed
                // from testHandler.
                testHandler.postDelayed(dhRunnable, 3000);
        }
    };
}
