/*
 * Works out which signal server the app should use and reports it as a mcld_ret_send_msg to the
 * caller's Handler. Construction starts the search at once. A Wi-Fi network whose name starts with
 * "ipc" or "IPC" on a 192.168 address yields a fixed local address. Otherwise querySch steps
 * through cached gateways, the built-in primary gateways, reachability probes of public sites, and
 * then the secondary gateway. Gateway replies come back to mHandlerCmipcgwGetAck and probe results
 * to mPingHandler, and both call querySch again to advance the shared cursor
 * mServerQueryState/mServer_index.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenletro.cloud.bean.Mboolean;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class McldCallGetServer {
	final public static String PRIME = "791658605174853458830696113306796803";
	final public static String ROOT = "5";
	/**
	 * Values of mServerQueryState and the tags in mEntryServer's second column; the search starts
	 * in CACHE, then moves to PRI, then PING, then SEC.
	 */
	public static final Integer MCC_SERVER_TYPE_CACHE=1;
	public static final Integer MCC_SERVER_TYPE_PRI=2;
	public static final Integer MCC_SERVER_TYPE_PING=3;
	public static final Integer MCC_SERVER_TYPE_SEC=4;
	/**
	 * Static, so every instance shares one worker thread and probes run one at a time, off the
	 * thread that owns the handlers.
	 */
	private static final ExecutorService pingThreadPool = Executors.newSingleThreadExecutor();//Ping线程池

	// Msg
	private static final int GET_SERVER_SUCCESS = 1;
	private static final int GET_SERVER_ERROR = 0;

	/**
	 * Signal server to report; starts from the stored "server" value and is replaced by a
	 * successful reply.
	 */
	private String mServer;
	/**
	 * Current search stage; it is read and changed by querySch and both handlers.
	 */
	public Integer mServerQueryState=MCC_SERVER_TYPE_CACHE;
	/**
	 * When true, a successful reply is not passed to sendRet; supportPdAndFaq posts an empty
	 * message to mHandler instead.
	 */
	public boolean isTryIt = false;
	//记录本次登录过程中缓存index是否起过作用 。 true:写入缓存信息已经应用了。
	public boolean isPriServerFromCache = false;
	/**
	 * Portal返回的参数名与本地保存键名的对照表。
	 * 返回中有的参数会保存，没有的会删除。
	 */
	String param[][] = new String[][]{
			{ "u_home" , "getserver_u_home"			},
			{ "u_product" , "getserver_u_product"	},
			{ "faq_url" , "getserver_faq_url"		},
			{ "f_scene" , "getserver_f_profile"		},
			{ "f_rfdev" , "getserver_f_exdev"		},
			{ "f_web" , "getserver_f_web"			},
			{ "sc.web" , "getserver_sc_web"			},
			{ "f_view" , "getserver_f_view"			},
			{ "f_log" , "getserver_f_log"			},
			{ "flog" , "getserver_f_log"			},
			{ "f_ticket" , "getserver_f_ticket"		},
			{ "u_log" , "getserver_u_log"			},
			{ "u_ticket" , "getserver_u_ticket"		},
			{ "f_ota" , "getserver_f_ota"			},
			{ "f_mall" , "getserver_f_mall"			},
			{ "t_a" , "t_a"							},
			{ "t_p" , "t_p"							},
			{ "u_privacy" , "getserver_u_privacy"	},
			{ "f_cld" , "getserver_f_cld"			},
			{ "f_bind" , "getserver_f_bind"			},
			{ "f_diagnosis" , "getserver_f_diagnosis"	},
			{ "f_multi_screen" , "getserver_f_multi_screen"	},
			{ "u_promo" , "getserver_u_promo"			},
			{ "sc.resolution" , "getserver_sc_resolution"	},
			{ "sc.hisview" , "getserver_sc_hisview"			},
			{ "sc.area" , "getserver_sc_area"				},
			{ "sc.email" , "getserver_sc_email"				},
		};

	// 选取服务器发送
	private Object[][] mEntryServer = {
		{"http://203.0.113.1:7080/cmipcgw",MCC_SERVER_TYPE_PRI},
		{"http://203.0.113.2:7080/cmipcgw",MCC_SERVER_TYPE_PRI},
		{"http://203.0.113.3:7080/cmipcgw",MCC_SERVER_TYPE_PRI},
		{"http://203.0.113.4:7080/cmipcgw",MCC_SERVER_TYPE_PRI},
		{"http://s0.portal.example:7080/cmipcgw",MCC_SERVER_TYPE_SEC},
		{"http://www.google.com",MCC_SERVER_TYPE_PING},
		{"http://www.microsoft.com",MCC_SERVER_TYPE_PING},
		{"http://www.apple.com",MCC_SERVER_TYPE_PING},
		{"http://www.yahoo.com",MCC_SERVER_TYPE_PING},
	};
	/**
	 * Next position to try in the current list, advanced past each pick before the request goes
	 * out, so a retry continues with the following entry.
	 */
	private int mServer_index = 0;
	private String mCurrentServerUrl = null;
	private String mCurrentServerTo = null;
	/**
	 * Parallel arrays from the comma lists saved by getServer; entry i of one pairs with entry i
	 * of the other.
	 */
	private String[] mCacheUrlArray;
	private String[] mCacheToArray;
	private mcld_agent mAgent = null;
	private String mUser = null;
	private Handler mHandler = null;
	private Context mContext = null;
	/**
	 * When true, neither a successful result nor a non-timeout error is reported to mHandler.
	 */
	private boolean mForReserve = false;
	private String mAppId = null;

	/**
	 * ctx_send_msg.refer must be a mcld_agent. The caller's handler gets the outcome without any
	 * further call, because the search begins here.
	 */
	public McldCallGetServer(mcld_ctx_send_msg ctx_send_msg) {
		mAgent = (mcld_agent) ctx_send_msg.refer;
		mHandler = ctx_send_msg.handler;
		mContext = mAgent.mApp;
		mUser = (String) SharedPrefsUtils.getParam(mContext, "user");// 采用登录的用户名
		mAppId = mAgent.mApp.getPackageName();
		
		// Only devices with Wi-Fi hardware check whether they are on a camera's own hotspot.
		if (mContext.getPackageManager().hasSystemFeature("android.hardware.wifi")) {
			ConnectivityManager iConnManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo iNetworkInfo = iConnManager.getActiveNetworkInfo();
			if (null != iNetworkInfo && iNetworkInfo.isConnected() && iNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager iWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo iWifiInfo = iWifiManager.getConnectionInfo();
				String iWifiName = iWifiInfo.getSSID();
				// Android returns a valid SSID wrapped in double quotes, so the first and last
				// characters are dropped, e.g. "\"IPC_01\"" becomes "IPC_01".
				if (iWifiName != null && iWifiName.startsWith("\"")) {
					iWifiName = iWifiName.substring(1, iWifiName.length() - 1);
				}
				String iWifiIp = intToIp(iWifiInfo.getIpAddress());
				// On a match, the local address is saved and reported, and the return skips
				// querySch, so no gateway is contacted.
				if (iWifiName != null && iWifiIp != null && iWifiIp.startsWith("192.168") && (iWifiName.startsWith("ipc") || iWifiName.startsWith("IPC"))) {
					mServer = "192.168.188.254";
					SharedPrefsUtils.setParam(mContext, "server", mServer);
					sendRet(mServer, GET_SERVER_SUCCESS);
					return;
				} // if
			} // if
		} // if
		mServer=(String) SharedPrefsUtils.getParam(mContext, "server");
		//缓存的列表
		String server =(String)SharedPrefsUtils.getParam(mAgent.mApp, "new_mipcgw_server_url");
		String to =(String)SharedPrefsUtils.getParam(mAgent.mApp, "new_mipcgw_server_to");
		// With no cached list, both arrays stay null and querySch leaves the CACHE stage on its
		// first call.
		if(server!=null&&server.length()>0){
			mCacheUrlArray = AgentUtils.getSubStringArray(server,",");
			mCacheToArray = AgentUtils.getSubStringArray(to, ",");
		}
		querySch();
	}//end
	public static String intToIp(int ip) {
	    return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}
	//从任意字符串中获取到IP格式的字串
	public static String getIpStrFromServer(String ser){
		String s = null;
		if(ser.length()>0){
			String regString = "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})"; 
			Pattern p = Pattern.compile(regString); 
			Matcher m = p.matcher(ser);        
			if(m.find()){              
				MLog.e("Ip=" + m.group(1));             
				s = m.group(1);        
			}   
		}
		return s;
	}
	
	/**
	 * Returns the lowercase 32-character hex MD5 of the ISO-8859-1 bytes, or null for null or
	 * empty input.
	 */
	public static String md5Crypt(String pass) {
		if (pass == null || pass.length() == 0) {
			return null;
		} // if
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("md5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} // catch
		byte[] bt;
		try {
			bt = md.digest(pass.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} // catch
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bt.length; i++) {
			int val = bt[i] & 0xff;
			// Pads single-digit bytes so each byte takes two characters, e.g. 0x0a becomes "0a".
			if (val < 16) {
				buffer.append(0);
			} // if
			buffer.append(Integer.toHexString(val));
		} // for
		String s = buffer.toString();
		return s;
	} // md5Crypt

	/**
	 * Each call either sends one gateway request, starts one probe, reports an error, or changes
	 * stage and calls itself again.
	 */
	public void querySch() {
		// Each request carries the user name stored at the moment it is sent.
		mUser = (String) SharedPrefsUtils.getParam(mContext, "user");// 重新获取用户名
		if(mServerQueryState==MCC_SERVER_TYPE_CACHE){//////cache
			if(mCacheUrlArray!=null&& mServer_index<mCacheUrlArray.length){
				mCurrentServerUrl = mCacheUrlArray[mServer_index];
				// Relies on the "to" array being at least as long as the URL array.
				mCurrentServerTo = mCacheToArray[mServer_index];
				String scheme;
				String host;
				String to;

				String url=mCacheUrlArray[mServer_index];
				UrlParseResult iUrlParseResult = urlParse(url);
				scheme = iUrlParseResult.mScheme;
				host = iUrlParseResult.mHost;
				to =mCacheToArray[mServer_index];
				// The increment comes before the send, so the timeout path's querySch call moves
				// on to the next cached entry.
				mServer_index++;
				MLog.e("Request----->", "mServer is 1111"); 
				// agent app log start
				if (null != AppLogCollect.getInstance().loginInfo) { 
					AppLogCollect.getInstance().loginInfo.esUrl = url;
					AppLogCollect.getInstance().loginInfo.esTryTimes = Long.valueOf(mServer_index + 1);
				} // if 
				// agent app log end
				sendMsg(scheme,host,to,"{client:{mode:user, id: '" + mcld_agent.quoteValue(mUser) + "'}}", mHandlerCmipcgwGetAck);
			}else{
				// Once the cache is used up, PRI resumes at the stored gw_server_index, which is
				// the mEntryServer slot that last answered; negative values start at 0.
				mServerQueryState=MCC_SERVER_TYPE_PRI;
				int index=(Integer)SharedPrefsUtils.getParam(mContext, "gw_server_index");
				if(index<0){
					index=0;
				}
				mServer_index=index;
				// The flag lets the first timeout restart PRI at slot 0, so slots before the
				// stored index still get tried.
				if(mServer_index > 0) {
					isPriServerFromCache = true;
				}
				querySch();
			}
		} else if (mServerQueryState==MCC_SERVER_TYPE_PRI) {//////pri
			// Scans forward for the next PRI slot. For example, starting at 2 it tries slots 2 and
			// 3, then finds none (slot 4 is SEC) and moves to PING.
			for (Integer i = mServer_index; i < mEntryServer.length; i++) {
				if (mEntryServer[i][1] == mServerQueryState) {
					UrlParseResult iUrlParseResult = urlParse((String) mEntryServer[i][0]);
					// A developer portal address replaces the entry's address, but the slot still
					// advances, so every remaining PRI slot retries the override.
					if(SharedPrefsUtils.getParam(mContext, "develop_option_portal_address")!= null && !"default".equals(String.valueOf(SharedPrefsUtils.getParam(mContext, "develop_option_portal_address")))){
						iUrlParseResult = urlParse((String) SharedPrefsUtils.getParam(mContext, "develop_option_portal_address"));
					}
					String scheme = iUrlParseResult.mScheme;
					String host = iUrlParseResult.mHost;
					// mComp is set only for URLs containing "7080/" or "7443/"; otherwise "to" is
					// null.
					String to = iUrlParseResult.mComp;
					mCurrentServerUrl = iUrlParseResult.mHost;
					mCurrentServerTo = iUrlParseResult.mComp;
					mServer_index = i + 1;
					// agent app log start
					if (null != AppLogCollect.getInstance().loginInfo) {
						AppLogCollect.getInstance().loginInfo.esUrl = host + "/" + to;
						AppLogCollect.getInstance().loginInfo.esTryTimes = Long.valueOf(mServer_index + 1);
						AppLogCollect.getInstance().loginInfo.signalBeginReq = System.currentTimeMillis();
						AppLogCollect.getInstance().loginInfo.esBeginReq = System.currentTimeMillis();
					} // if 
					// agent app log end

					sendMsg(scheme,host,to,"{client:{mode:user, id: '" + mcld_agent.quoteValue(mUser) + "',param:[{name:'appid',value:'" + mAppId + "'}]}}", mHandlerCmipcgwGetAck);
					return;
				}
			}
			// No primary slot is left, so probe public sites from the first slot.
			mServerQueryState=MCC_SERVER_TYPE_PING;
			mServer_index=0;
			querySch();
			return;
		} else if (mServerQueryState==MCC_SERVER_TYPE_SEC) {//////sec
			// Reached only after a probe succeeded; the scan restarts at 0 and finds the single
			// SEC slot.
			for (Integer i = mServer_index; i < mEntryServer.length; i++) {
				if (mEntryServer[i][1] == mServerQueryState) {
					UrlParseResult iUrlParseResult = urlParse((String) mEntryServer[i][0]);
					String scheme = iUrlParseResult.mScheme;
					String host = iUrlParseResult.mHost;
					String to = iUrlParseResult.mComp;
					mServer_index = i + 1;
					sendMsg(scheme,host,to,"{client:{mode:user, id: '" + mcld_agent.quoteValue(mUser) + "'}}", mHandlerCmipcgwGetAck);
					return;
				}
			}
			// The secondary list is exhausted; the cursor resets and the search ends with
			// err.timeout.
			mServer_index=0;
			sendRet("err.timeout", GET_SERVER_ERROR);
			return;	
		} else if(mServerQueryState==MCC_SERVER_TYPE_PING){//////ping
			for (Integer i = mServer_index; i < mEntryServer.length; i++) {
				if (mEntryServer[i][1] == mServerQueryState) {
					String mPingURL=(String) mEntryServer[i][0];
					mServer_index = i + 1;
					// The slot number is passed as the message's what, but mPingHandler reads only
					// obj.
					pingWebSite(mPingURL, mPingHandler,mServer_index);
					return;
				}
			}
			// Every probe failed, so the device is treated as offline and err.network is reported.
			mServer_index=0;
			sendRet("err.network", GET_SERVER_ERROR);
			return;	
		}
	} //querySch
					
	
	//////////////////查表 -- 得到http的url/////////////////
	private void supportPdAndFaq(JSONObject jsonObject) {
		// Requires a "server" object in the reply; "param" is optional.
		JSONArray paramObj = jsonObject.optJSONObject("server").optJSONArray("param");
		// Maps each name to its value; a name repeated in the reply keeps its last value.
		Map<String,Object> pMap = new HashMap<String,Object>();
		if(paramObj != null) {
			for(int i=0; i<paramObj.length(); i++) {
				JSONObject pObject = paramObj.optJSONObject(i);
				pMap.put(pObject.optString("name"), pObject.opt("value"));
			}	
		}
		// Each table row saves its value when the reply has it and deletes the key when it does
		// not, so values from earlier replies do not linger.
		for(int i=0; i<param.length; i++) {
			if(pMap.containsKey(param[i][0])) {
				String value = String.valueOf(pMap.get(param[i][0]));
				MLog.e(param[i][0] + "-->", String.valueOf(value));
				setParam(param[i][1], value);
			} else {
				removeParam(param[i][1]);
			}
		}
		// Saved only when the reply has a non-empty "myaddr".
		String user_ip = jsonObject.optString("myaddr");
		if(!TextUtils.isEmpty(user_ip)) {
			setParam("getserver_user_ip", user_ip);
		}
		if(AgentUtils.setGetServerParam(mContext)) {
			AgentUtils.refresh();
		}
		if(isTryIt){
			Message message = mHandler.obtainMessage();
			mHandler.sendMessage(message);
		}
	}
	
	public void setParam(String key, Object value) {
		SharedPrefsUtils.setParam(mContext, key, value);
	}
	public void removeParam(String key) {
		SharedPrefsUtils.remove(mContext, key);
	}

	/**
	 * Caches the mipcgw list for later CACHE searches and returns the signal address, preferring
	 * https, falling back to http, or null when neither is present.
	 */
	private String getServer(JSONObject jsonObject) {
		JSONObject server = jsonObject.optJSONObject("server");
		// "signal" must be present, because the loop below calls its length().
		JSONArray signal = server.optJSONArray("signal");
		JSONArray mipcgw = server.optJSONArray("mipcgw");
		String resultHttps = null;
		String resultHttp = null;
		// agent app log start
		if (null != AppLogCollect.getInstance().loginInfo) {
			AppLogCollect.getInstance().loginInfo.esFinishReq = System.currentTimeMillis();
			AppLogCollect.getInstance().loginInfo.signalFinishReq = System.currentTimeMillis();
		} // if 
		// agent app log end
		/////////////缓存mipcgw///////////////
		if(mipcgw!=null&&mipcgw.length()>0){
			StringBuffer totalUrl = new StringBuffer();
			StringBuffer totalTo = new StringBuffer();
			for(int i=0;i<mipcgw.length();i++){
				String serverString = mipcgw.optString(i);
				if(serverString.length()>0){
					int index=serverString.lastIndexOf("/");
					String url=getServerFromUrl(serverString.substring(0, index));
					String to=serverString.substring(index+1, serverString.length());
					totalUrl.append(url+",");
					totalTo.append(to+",");
				}
			}
			// The stored cache is overwritten only when the reply lists at least one gateway.
			SharedPrefsUtils.setParam(mContext, "new_mipcgw_server_url", totalUrl.toString());
			SharedPrefsUtils.setParam(mContext, "new_mipcgw_server_to", totalTo.toString());
			MLog.e(totalUrl.toString()+"___"+totalTo.toString());
		}
		// If several https or http entries appear, the last of each kind wins.
		for (int i = 0; i < signal.length(); i++) {
			String str = signal.optString(i);
			if (str.startsWith("https:")) {
				//含ccm的地址去掉最后一段路径
				if(str.contains("ccm")){
					resultHttps = getServerFromUrl(str);
				}else{
					resultHttps = str;
				}
			} else if (str.startsWith("http:")) {
				resultHttp = getServerFromUrl(str);
			}
		}
			
		if (resultHttp != null && !resultHttp.equals("")) {
			SharedPrefsUtils.setParam(mContext, "http_url", resultHttp);
		}
		if (resultHttps == null || resultHttps.equals("")) {
			if (resultHttp != null && !resultHttp.equals("")) {
				resultHttps = resultHttp;
			} else {
				resultHttps = null;
			}
		}

		return resultHttps;
	}

	/**
	 * Returns the text before the last '/'; input with no '/' makes substring(0, -1) throw
	 * StringIndexOutOfBoundsException.
	 */
	private String getServerFromUrl(String url) {
		int server_len = url.lastIndexOf("/");
		String server = url.substring(0, server_len);
		return server;
	}
	//////////////////////从url中分解出http/https/to等信息////////////////
	private class UrlParseResult {
		String mHost;
		String mScheme;
		String mComp;
	}
	private UrlParseResult urlParse(String pUrl) {
		UrlParseResult iUrlParseResult = new UrlParseResult();
		Integer iColonOffset = 0;
		Integer iSlashOffset = 0;
		Integer iHostOffset = 0;
		iColonOffset = pUrl.indexOf("://");
		if(pUrl.contains("://")){
			iUrlParseResult.mScheme = pUrl.substring(0, iColonOffset);
		}
		if(pUrl.contains("7080/") || pUrl.contains("7443/")) {
			iSlashOffset = pUrl.lastIndexOf("/");
			iHostOffset = iSlashOffset + 1;
			iUrlParseResult.mHost = pUrl.substring(0, iSlashOffset);
			iUrlParseResult.mComp = pUrl.substring(iHostOffset);	
		} else {
			iUrlParseResult.mHost = pUrl.substring(iHostOffset);
		}
		return iUrlParseResult;
	}

	/**
	 * Both timeouts are in milliseconds.
	 */
	public HttpClient obtainClient(int connectTimeout,int soTimeout){
 	 HttpClient httpClient= new DefaultHttpClient();
 	 HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), connectTimeout);//连接超时
 	 HttpConnectionParams.setSoTimeout(httpClient.getParams(), soTimeout);//等待数据超时
 	 return httpClient;
	}
	/**
	 * Ping一个网站的方法
	 * @param address 需要Ping的网站地址
	 * @param ackHandler 主Handler
	 * @param what 发给主Handler的what信息
	 */
	 public void pingWebSite(final String address,final Handler ackHandler,final int what){
	     pingThreadPool.submit(new Runnable() {
	   	  @Override
			public void run() {
	   		  MLog.i("URI--->",address);
	   			HttpGet httpGet  = new HttpGet(address);
	   			// Allows 10 s to connect and 5 s between data packets.
	   			HttpClient httpClient = obtainClient(10000, 5000);

				//创建连接管理器，目的是为了在finally里面关闭防止出现假死
				ClientConnectionManager connectionManager=httpClient.getConnectionManager();
	   			
	   			// Obtained before the request, so every path sends exactly one message: "ok" only
	   			// for HTTP 200, and "timeout" for any other status or exception.
	   			Message msg = ackHandler.obtainMessage();
	   			try {
						HttpResponse httpResponse = httpClient.execute(httpGet);
						
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							msg.what=what;
							msg.obj="ok";
							MLog.i("<---ping ok. ", address);
							ackHandler.sendMessage(msg);
						} else {
							msg.what=what;
							msg.obj="timeout";
							ackHandler.sendMessage(msg);
						}
				} catch (Exception e) {
					MLog.e("Exception when ", address);
					e.printStackTrace();
					msg.what=what;
					msg.obj="timeout";
					ackHandler.sendMessage(msg);
				} finally{
					//关闭连接，归还相关资源
					connectionManager.shutdown();
				}
	   		}
	   	});
	}
	/**
	 * The receiver tells success from failure by whether result is null.
	 */
	private void sendRet(String result, int okOrNot) {
		mcld_ret_send_msg ret_send_msg = new mcld_ret_send_msg();
		if( okOrNot == GET_SERVER_SUCCESS ) {
			ret_send_msg.obj = result;
		} else {
			ret_send_msg.result = result;
		} // if
		Message retMessage = mHandler.obtainMessage();
		retMessage.obj = ret_send_msg;
		mHandler.sendMessage(retMessage);
		return ;
	} // sendRet

	/**
	 * Every request is a cmipcgw_get_req; the agent delivers its reply to the given handler.
	 */
	private void sendMsg(String scheme,String host,String to,String msgJson,Handler handler) {
		mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
		ctx_send_msg.msg_type = "cmipcgw_get_req";
		ctx_send_msg.msg_json = msgJson;
		ctx_send_msg.handler = handler;
		ctx_send_msg.scheme = scheme;
		ctx_send_msg.host = host;
		ctx_send_msg.to = to;
		mAgent.send_msg(ctx_send_msg);
	}

	/**
	 * A successful probe switches to the SEC stage from the start; a failed one calls querySch in
	 * PING, which moves to the next probe because the cursor was already advanced.
	 */
	Handler mPingHandler=new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
		  	if ( "ok".equals(msg.obj.toString()) ) {
		  		//ping通后进入sec状态，从头尝试备用服务器
		  		mServerQueryState=MCC_SERVER_TYPE_SEC;
		  		mServer_index = 0;
		  		querySch();
		  	}
		  	else {
		  		querySch();
		  	}
		  }; // handleMessage
		}; // mPingHandler

	/**
	 * A null result means success, with the reply JSONObject in obj; err.timeout retries, and any
	 * other error ends the search.
	 */
	Handler mHandlerCmipcgwGetAck = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
			if( ret_send_msg != null && ret_send_msg.result == null ) {
				if(msg.obj != null) {
					JSONObject jsonObject = (JSONObject)ret_send_msg.obj;
					mServer = getServer(jsonObject);
					supportPdAndFaq(jsonObject);
					// Only PRI replies record the slot. The cursor was advanced past the pick, so
					// slot 2 answering leaves 3 here and stores 2.
					if (mServerQueryState == MCC_SERVER_TYPE_PRI) {
						SharedPrefsUtils.setParam(mContext, "gw_server_index", mServer_index-1);//获取新的server信息时，一定要更新缓存_index
					}
					//开发者模式 维护环境切换
					if(!SharedPrefsUtils.getParam(mContext, "develop_option_signal_address").equals("default")){
						mServer = (String) SharedPrefsUtils.getParam(mContext, "develop_option_signal_address");
					}
					//开发者模式 服务器地址保存信息
					if(!SharedPrefsUtils.getParam(mContext, "develop_option_signal_address").equals("default") && Mboolean.yes == SharedPrefsUtils.getParam(mContext, "develop_option_signal_address")){
						
						SharedPrefsUtils.setParam(mContext, "server", SharedPrefsUtils.getParam(mContext, "develop_option_signal_address"));
						SharedPrefsUtils.setParam(mContext, "signal_server_cache", SharedPrefsUtils.getParam(mContext, "develop_option_signal_address"));
					}else if(mServer != null && !mServer.equals("")){
							SharedPrefsUtils.setParam(mContext, "server", mServer);
							SharedPrefsUtils.setParam(mContext, "signal_server_cache", mServer);
					}
					//开发者模式 end
					if(isTryIt || mForReserve) {
						return;
					} else {
						sendRet(mServer, GET_SERVER_SUCCESS);
					}
				}
			}
			 else if (ret_send_msg != null && ret_send_msg.result.equals("err.timeout")) {
				// Only the first timeout after resuming from a stored slot restarts at slot 0;
				// later timeouts go on from the current slot in the current stage.
				if(isPriServerFromCache){//从缓存的index开始尝试超时后，改为从第一个服务器重新尝试
					isPriServerFromCache = false;
					mServer_index = 0;
				}
				querySch();
			}
			else {
				if(!mForReserve) {
					// A null reply is reported as err.timeout.
					sendRet(ret_send_msg != null ? ret_send_msg.result : "err.timeout", GET_SERVER_ERROR);
				}
			}
		}; // handleMessage
	}; // mHandlerCmipcgwGetAck

}
