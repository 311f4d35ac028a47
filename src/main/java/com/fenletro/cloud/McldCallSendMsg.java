/*
 * Sends typed messages to a cloud server over HTTP and hands each parsed reply back through the
 * request's own Handler. sendMsg chooses the host and path segment for each message type and fills
 * in default timeouts. It converts the type and JSON through mAgent.mMEncrypt, flattens the JSON
 * into query parameters with jsonToUrl, and runs the HTTP call on a five-thread pool. The worker
 * strips the reply's wrapper, converts its data back, and posts a mcld_ret_send_msg through
 * sendRet, or an error code through sendRetErr. cancelRequest marks pending contexts cancelled so
 * that replies arriving later are dropped.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class McldCallSendMsg {
	
	/**
	 * Incremented once for each sendMsg call that passes conversion, so the first request sends
	 * hfrom_handle=2.
	 */
	public Integer mFromHandle = 1;
	public String mHostDefault = "203.0.113.10:7080";
	public String mToDefault = "ccm";
	mcld_agent mAgent = null;
	/**
	 * Rebuilt on every sendMsg call; the task takes final copies before it is submitted.
	 */
	List<NameValuePair> params;
	boolean isPost = false;
	/**
	 * At most five requests run at once; further submissions wait in the pool's queue.
	 */
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(5);
	/**
	 * A synchronized list of contexts that have been sent and are not yet answered or cancelled.
	 * cancelRequest iterates it under its lock, as synchronizedList requires.
	 */
	private List<mcld_ctx_send_msg> mRequestList;
	/**
	 * Holds only the most recently submitted task.
	 */
	private Future<?> mFuture;
	
	/**
	 * Passed to the request-side conversions; replies are converted with 1 instead.
	 */
	public int mSpv;
	
	public McldCallSendMsg(mcld_agent agent) {
		mAgent = agent;		
		mRequestList = Collections.synchronizedList(new ArrayList<mcld_ctx_send_msg>());
	}
	
	/**
	 * With a "ret" object, the code is returned only for subdev.exceed.user and
	 * accounts.pass.invalid; any other code is replaced by "sub". optString gives "" when "sub" is
	 * absent. Without "ret", the top-level "result" string is returned.
	 */
	public static String getErrorString(JSONObject jresult) {
		String ret = null;
		if (jresult.has("ret")) {
			JSONObject ret_info = jresult.optJSONObject("ret");
			ret = ret_info.optString("code");
			if (!"subdev.exceed.user".equalsIgnoreCase(ret)
					&& !"accounts.pass.invalid"
							.equalsIgnoreCase(ret)) {
				ret = ret_info.optString("sub");
			}
		} else {
			ret = jresult.optString("result");
		}
		return ret;
	}
	
	/**
	 * True when ret names an invalid sid, nid, lid or session, in either the dotted or the plain
	 * form, ignoring case. A null ret gives false.
	 */
	public static boolean handleIdError(String ret) {				
		return "accounts.sid.invalid".equalsIgnoreCase(ret) || "invalid sid".equalsIgnoreCase(ret)
                || "accounts.nid.invalid".equalsIgnoreCase(ret) || "invalid nid".equalsIgnoreCase(ret)
                || "accounts.lid.invalid".equalsIgnoreCase(ret) || "invalid lid".equalsIgnoreCase(ret)
                || "ccms.session.invalid".equalsIgnoreCase(ret) || "InvalidSession".equalsIgnoreCase(ret);
	}
	
	private static final String PARAMETER_SEPARATOR = "&";
    private static final String NAME_VALUE_SEPARATOR = "=";
	
	/**
	 * Joins the pairs as name=value separated by '&'. A null value writes the name alone with no
	 * '=', so [(a,"1"),(b,null)] gives "a=1&b".
	 */
	public static String format(final Iterable<? extends NameValuePair> parameters, 
            final String charset) {
			final StringBuilder result = new StringBuilder();
    
			for (final NameValuePair parameter : parameters) {
				final String encodedName = encode(parameter.getName(), charset);
				final String value = parameter.getValue();
				final String encodedValue = encode(value, charset);          
				if (result.length() > 0) {
					result.append(PARAMETER_SEPARATOR);
				}
				result.append(encodedName);
				if (encodedValue != null) {
					result.append(NAME_VALUE_SEPARATOR);
					result.append(encodedValue);
				}
			}          
			return result.toString();
	}
  
	/**
	 * Works on the string's ISO-8859-1 bytes. Bytes above 127 become uppercase %XX directly, and
	 * lower bytes go one at a time through URLEncoder in charset, or ISO-8859-1 when charset is
	 * null. So "é" (0xE9) becomes "%E9" and a space becomes "+".
	 */
	private static String encode(String content, String charset) {
		if (content == null) {
			return null;
		} else {
			final StringBuilder sb = new StringBuilder();
			try {
				byte[] ds = content.getBytes("ISO-8859-1");
				for (int i = 0; i < ds.length; i++) {
					int n = ds[i] & 0xff;
					if (n > 127) {
						sb.append('%').append(Integer.toHexString(n).toUpperCase());
					} else {
					sb.append(URLEncoder.encode(String.valueOf((char) n), charset != null ? charset : "ISO-8859-1"));
				  }
				}                
				return sb.toString();
			} catch (UnsupportedEncodingException problem) {
				throw new IllegalArgumentException(problem);                
			}       
		}
	}
	
	/**
	 * Returns "" when the package name cannot be read, so the package comparisons in sendMsg
	 * simply fail.
	 */
	private String getAppPkName() {
		String pkname = "";
        try {
			pkname = mAgent.mApp.getPackageName();	
		} catch (Exception e) {
			
		}   
        return pkname;
    }
	
	public void sendMsg(mcld_ctx_send_msg ctx) {
		
		// Registered before routing, so cancelRequest can mark it cancelled while it is still
		// being built or sent.
		mRequestList.add(ctx);
		
		// Push requests get a fixed host and the "cpns" path per app package; other packages keep
		// ctx.host.
		if (ctx.msg_type.equals("cpns_get_req")) {
			if (getAppPkName().equalsIgnoreCase("com.fenletro.app.mipca")) {
				ctx.host = "http://push.alpha.example";
				ctx.to = "cpns";
			} else if (getAppPkName().equalsIgnoreCase("com.vimtag.vimtaga")) {
				ctx.host = "http://push.beta.example";
				ctx.to = "cpns";
			}
		} else {
			// A local device with a known server overrides the host for every non-push type. Only
			// when that does not apply do the two mall types get fixed hosts.
			if (mAgent.mIsLocalDev && mAgent.mSrv != null && !mAgent.mSrv.equals("")) {
				ctx.host = mAgent.mSrv;
				MLog.e("ctx.host is local:"+ctx.host);
			} else {
				if (ctx.msg_type.equals("cmall_apply_cloud_stor_req")) {
					ctx.host = "http://mall.alpha.example:10080";
					ctx.to = "cmall";
				} else if(ctx.msg_type.equals("cmall_get_stock_req")) {
					// A non-empty AgentUtils.u_product replaces the fixed host for stock requests.
					if(!TextUtils.isEmpty(AgentUtils.u_product)) {
						ctx.host = AgentUtils.u_product;
					} else {
						ctx.host = "http://mall.alpha.example:12180";
					}
					ctx.to = "cmall";
				}
			}
		}
		// Falls back to the saved "server" preference when no route has set a host.
		if(TextUtils.isEmpty(ctx.host)){
			ctx.host = (String) SharedPrefsUtils.getParam(mAgent.mApp, "server");
			MLog.e("ctx.host is cloud:"+ctx.host);
		}
		
		if (ctx.to == null) {
			int pos = ctx.host.lastIndexOf("/");
			if (pos > 8) {
				String _to = ctx.host.substring(pos + 1);
				if (TextUtils.isEmpty(_to)) {
					ctx.to = mToDefault;
				} else {
					ctx.to = _to;	
				}
			} else {
				ctx.to = mToDefault;
			}				
		}
		
		// Defaults are 10 s to connect and 60 s for the socket. mmq_pick then forces 330 s and
		// ccm_exdev_add 90 s, whatever the caller passed.
		if (ctx.timeout_connect <= 0) {
			ctx.timeout_connect = 10 * 1000;
		}
		if (ctx.timeout_socket <= 0) {
			ctx.timeout_socket = 60 * 1000;
		}
		if ("mmq_pick".equals(ctx.msg_type)) {
			ctx.timeout_socket = 330 * 1000;
		}
		else if ("ccm_exdev_add".equals(ctx.msg_type)) {
			ctx.timeout_socket = 90 * 1000;
		}
		
		URI url = null;
		
		try {		
			// Type and JSON are both converted with mSpv. A null or empty result ends the request
			// with err.system before any network use.
			String convertType = mAgent.mMEncrypt.msg_convert_type(ctx.msg_type, mSpv);
			String convertJson = mAgent.mMEncrypt.msg_convert_json(ctx.msg_type, ctx.msg_json, mSpv);
			if (convertType == null || convertJson == null || convertType.length() == 0 || convertJson.length() == 0) {
				MLog.e("Fail to msg_convert_json");
				sendRetErr(ctx, "err.system");
				return;
			}
		
			mFromHandle ++;
			
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("hfrom_handle", ""+mFromHandle));
			// hqid is sent only when the context carries one.
			if (ctx.qid != null) {
				params.add(new BasicNameValuePair("hqid", ctx.qid));
			}
			jsonToUrl(params, new JSONObject(convertJson), "");
			
			// Converted JSON of 500 characters or more goes as a POST form body; shorter JSON
			// travels in the query string.
			isPost = (convertJson.length() >= 500);
			
			// A host without a scheme is treated as http. getPort gives -1 when the host names no
			// port.
			Uri host_uri = Uri.parse(ctx.host.startsWith("http") ? ctx.host : "http://"+ctx.host);		
			// cdfs_set is the only type whose parameters are encoded as ISO-8859-1; all others use
			// UTF-8, and the POST entity below follows the same split. The path is "/to/" followed
			// by the converted type and ".js".
			if(ctx.msg_type.equals("cdfs_set")){ 
				url = URIUtils.createURI(host_uri.getScheme(), host_uri.getHost(), host_uri.getPort(), 
						(TextUtils.isEmpty(ctx.to)?"":"/"+ctx.to+"/")+convertType+".js", (isPost ? null : URLEncodedUtils.format(params, "ISO-8859-1")), null);
			}else {
				url = URIUtils.createURI(host_uri.getScheme(), host_uri.getHost(), host_uri.getPort(), 
					(TextUtils.isEmpty(ctx.to)?"":"/"+ctx.to+"/")+convertType+".js", (isPost ? null : URLEncodedUtils.format(params, "UTF-8")), null);
			}
			// Types flagged by carriesSecret skip both URL logs.
			if (!carriesSecret(ctx.msg_type)) {
				MLog.i("url----->",url.toString());
				MLog.e("Request----->", " url->" + (isPost ? url.toString()+" post params->"+URLEncodedUtils.format(params, "ISO-8859-1")+" " : "get")+" url->"+url.toString() );
			}
			
		} catch (JSONException e) {
			MLog.e(e.getMessage());
			e.printStackTrace();
			sendRetErr(ctx, e.getMessage());
			return;
		} catch (URISyntaxException e) {
			MLog.e(e.getReason());
			e.printStackTrace();
			sendRetErr(ctx, e.getMessage());
			return;
		}
		
		ConnectivityManager connectivityManager = (ConnectivityManager) mAgent.mApp.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		
		// Without an available active network, err.network goes to the handler and no task is
		// started.
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
		// These final copies keep this call's URI, parameters and method for the task even if a
		// later sendMsg reassigns the fields.
		final URI requestUri = url;
		final List<NameValuePair> reqParams = params;
		final boolean reqIsPost = isPost;
		mFuture = mExecutorService.submit(new Runnable() {
			@Override
			public void run() {

				final HttpUriRequest request;
				
				if (reqIsPost){				
					HttpPost post = new HttpPost(requestUri);
					try {
						post.setEntity(new UrlEncodedFormEntity(reqParams, ctx.msg_type.equals("cdfs_set") ? "ISO-8859-1" : "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						sendRetErr(ctx, e.getMessage());
						return;
					}
					request = post;
				} else {
					request = new HttpGet(requestUri);
				}
				
				// With no explicit port, 443 is used for https and 80 otherwise; the port is
				// passed to MyHttpClient.getHttpClient with the scheme and socket timeout.
				int port = requestUri.getPort();
				String scheme = requestUri.getScheme();
				if (port < 0)
					port = "https".equals(scheme)? 443 : 80;

				HttpResponse response = null;			
				try {
					response = MyHttpClient.getHttpClient(scheme,port,ctx.timeout_socket).execute(request);
				} catch (IOException e) {
					MLog.e("respose IOException:"+e.getMessage());
					e.printStackTrace();
					// IOException messages that contain "time" or "refused" map to err.timeout;
					// any other message, or none, maps to err.network.fail.
					if (e.getMessage() != null && ((e.getMessage().contains("time"))||(e.getMessage().contains("refused"))))
						sendRetErr(ctx, "err.timeout");
					else
						sendRetErr(ctx, "err.network.fail");
					return;
				} catch (NullPointerException e) {
					MLog.i("respose NULLException<---" + e.getMessage());
					e.printStackTrace();
					sendRetErr(ctx, "err.network");
					return;
				} catch (Exception e1) {
					MLog.i("respose Exception<---" + e1.getMessage());
					e1.printStackTrace();
					sendRetErr(ctx, "err.network");
					return;
				}
				// cancel(true) from cancelRequest interrupts this thread, and the reply is then
				// dropped without any callback.
				if(Thread.currentThread().isInterrupted()){
					MLog.i("Thread interrupted");
					return;
				}
				String line = null;
				BufferedReader brinput = null;
				StringBuilder listCode = new StringBuilder();
				try {
					brinput = new BufferedReader(
							new InputStreamReader(response.getEntity()
							.getContent()));
					while((line = brinput.readLine()) != null) 
						listCode.append(line);
				} catch (IllegalStateException | NullPointerException e) {
					MLog.e("respose IllegalStateException:"+e.getMessage());
					e.printStackTrace();
					sendRetErr(ctx, "err.network.fail");
					return;
				} catch (IOException e) {
					MLog.e("respose IOException:"+e.getMessage());
					e.printStackTrace();
					if (e.getMessage() != null && ((e.getMessage().contains("time"))||(e.getMessage().contains("refused"))))
						sendRetErr(ctx, "err.timeout");
					else
						sendRetErr(ctx, "err.network.fail");
					return;
				} finally {
					try {
						if (brinput != null)
							brinput.close();
					} catch (IOException e) {
						MLog.e("respose IOException");
						e.printStackTrace();
					}
				}
				// A cancelled context gets no callback; cancelRequest has already removed it from
				// the list.
				if (ctx.isCancelled)
					return;
				mRequestList.remove(ctx);
				final String code = listCode.toString();
				
				MLog.e("respose----->",new StringBuilder().append("this request-> ").append(scheme).append("://").append(requestUri.getHost()).append(":").append(port).append(requestUri.getPath()).append("\n this respose-> ").append(code).toString());

				// The reply is a JSONP-style wrapper: the JSON object sits between '(' and ')'
				int bl = code.indexOf('(');
				// Needs a '{' right after the first '(' and a '}' right before the last ')'. For
				// example, cb({"a":1}) gives bl=2 and br=10, leaving {"a":1}.
				int br = code.lastIndexOf(')');
				if (br <= bl + 2 || code.charAt(bl + 1) != '{'
						|| code.charAt(br - 1) != '}')
				{
					sendRetErr(ctx, "err.network.fail");
					return;
				}
				String json_str = code.substring(bl + 1, br);
				
				ctx.handler.obtainMessage();
				try {
					JSONObject jres = new JSONObject(json_str);
					// The reply must carry a "data" object. optString never returns null, so a
					// missing "data" is the case that fails here.
					String iType = jres.optString("type");
					JSONObject jsonData = jres.optJSONObject("data");
					if (iType == null || jsonData == null) {
						MLog.e("respose fail when optJSONObject");
						sendRetErr(ctx, "err.network.fail");
						return;
					}
					
					// Reply data is converted with the reply's own type and mode 1, not with mSpv.
					String iStringNewData = mAgent.mMEncrypt.msg_convert_json(iType, jsonData.toString(), 1);
					if (iStringNewData == null || iStringNewData.length() == 0) {
						MLog.e("respose fail when msg_convert_json");
						sendRetErr(ctx, "err.network.fail");
						return;
					}
					JSONObject result = new JSONObject(iStringNewData);
					if(Thread.currentThread().isInterrupted()){
						return;
					}
					// On success the converted object is sent with a null result string.
					sendRet(ctx, null, result);
				} catch (Exception e) {
					e.printStackTrace();
					sendRetErr(ctx, e.getMessage());
				}
		
			}
		});
		} else {
			sendRetErr(ctx, "err.network");
		}
	}
	
	/** A box login or network setting carries a plain password or wifi key: it is not logged. */
	static boolean carriesSecret(String msgType) {
		return "ccm_box_login".equals(msgType) || "ccm_net_set".equals(msgType);
	}

	/**
	 * Cancels only the last submitted task. Then, under the list's lock, it marks every pending
	 * context cancelled and removes it, so sendRet ignores any reply that still arrives for them.
	 */
	public void cancelRequest() {
		if (mFuture != null)
			mFuture.cancel(true);
		synchronized (mRequestList) {
			Iterator<mcld_ctx_send_msg> iter = mRequestList.iterator();
			while(iter.hasNext()){
				mcld_ctx_send_msg requst = iter.next();
				requst.isCancelled = true;
				iter.remove();
			}
		}
		
		MLog.i(String.valueOf(mRequestList.size()));
	}
	
	/**
	 * Null or cancelled contexts are ignored. Otherwise refer, the result string and the object go
	 * into a Message for ctx.handler; errors carry a code with a null obj, and successes the
	 * reverse.
	 */
	private void sendRet(mcld_ctx_send_msg ctx, String result, Object obj) {
		if (ctx == null || ctx.isCancelled)
			return;
		mcld_ret_send_msg ret_send_msg = new mcld_ret_send_msg();
		ret_send_msg.refer = ctx.refer;
		ret_send_msg.result = result;
		ret_send_msg.obj = obj;
		Message ret_msg = ctx.handler.obtainMessage();
		ret_msg.obj = ret_send_msg;
		ret_msg.sendToTarget();
	}
	
	private void sendRetErr(mcld_ctx_send_msg ctx, String result) {
		sendRet(ctx, result, null);	
	}
	
	// Flattens JSON into query parameters: top-level keys get a "d" prefix, nested keys are joined with "_"
	public void jsonToUrl(List<NameValuePair> qparams, Object obj, String path) {
		// An array writes path+"__x_countz_" with its length. Element 0 uses the path itself, and
		// later elements append "_i", or "d"+i at top level. Object elements get a "1" marker and
		// are then recursed into.
		if (obj instanceof JSONArray) {
			JSONArray valueJSONArray = (JSONArray) obj;
			qparams.add(new BasicNameValuePair(path+"__x_countz_", ""+valueJSONArray.length()));

			for (int i = 0; i < valueJSONArray.length(); i++) {
				String n_path = path + (i == 0 ? "" : ((path.length() == 0 ? "d" : "_")+i));
				
				if(valueJSONArray.opt(i) instanceof JSONObject) {
					qparams.add(new BasicNameValuePair(n_path, "1"));
					jsonToUrl(qparams, valueJSONArray.opt(i), n_path);
				} else {
					qparams.add(new BasicNameValuePair(n_path, valueJSONArray.opt(i).toString()));
				}
				
			} // end for
		}else{
			JSONObject valueJSONObject = (JSONObject) obj;
			Iterator<String> iter = valueJSONObject.keys();

			// Top-level keys become "d"+key, and nested keys become path+"_"+key. Example:
			// {"a":{"b":2},"c":[5,6]} yields da=1, da_b=2, dc__x_countz_=2, dc=5 and dc_1=6, in
			// the JSONObject's key order.
			while (iter.hasNext()) {
				String key = iter.next();
				Object value = valueJSONObject.opt(key);

				String n_path = path + (path.length()>0 ? "_" : "d") + key;

				if (value instanceof JSONArray) {
					jsonToUrl(qparams, value, n_path);
				}
				else if (value instanceof JSONObject) {
					qparams.add(new BasicNameValuePair(n_path, "1"));
					jsonToUrl(qparams, value, n_path);
				}
				else 
					qparams.add(new BasicNameValuePair(n_path, value.toString()));
				
			} // end while
		}
	}

}
