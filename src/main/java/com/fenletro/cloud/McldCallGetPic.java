/*
 * Fetches one device picture and delivers it as an mcld_ret_pic_get message to the caller's
 * Handler. The constructor answers at once from a cached bitmap, or with no network call when flag
 * is 2. Otherwise getImgFromUri builds a request URI from the agent's server settings and message
 * converters. It runs the download on one of two shared static pools: flag 0 decodes the response
 * body directly, and flag 1 pulls an encoded frame out of a wrapped JSON reply and converts it
 * through Mec. Downloaded bitmaps go to a PNG file and the memory cache, then an internal Handler
 * fills the result and forwards it; clearThreadPool drops both pools, and the next download
 * recreates them.
 */
package com.fenletro.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_pic_get;
import com.fenletro.media.Mec;
import com.fenletro.util.MLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class McldCallGetPic {
	private mcld_agent mAgent;
	private mcld_ctx_pic_get mCtx;
	/**
	 * Cache keyed by file name and measured in bytes; it is created per instance, so at
	 * construction it is empty and lookups there fall through to the PNG file.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	/**
	 * Set once from getCachePath, which reads mFolderName, so the folder must be assigned first.
	 */
	private final String mStoragePath;
	private String mFileName;
	private String mFolderName;
	/**
	 * Only created when the token is non-null; decodeImg passes it through, and inSampleSize 2
	 * halves width and height, so a 1280x720 frame decodes as 640x360.
	 */
	private BitmapFactory.Options options;
	private boolean saveOrNot = true;
	private mcld_ret_pic_get ret_pic_get;
	Mec mec = new Mec();

	/**
	 * Static pools shared by all instances and created lazily; frame conversions run on their own
	 * pool so they do not queue behind direct downloads.
	 */
	private static ExecutorService mThreadPool;
	private static ExecutorService  mThreadPoolFor264;

	/**
	 * Per-instance counter, bumped for each converted request and sent as hfrom_handle.
	 */
	private int mFromHandler;
	
	public McldCallGetPic(mcld_agent agent, mcld_ctx_pic_get ctx, String folderName) {
		mAgent = agent;
		mCtx = ctx;
		// The token names the cache entry unless a branch below replaces it with the serial
		// number.
		mFileName = ctx.token;
		
		mFolderName = folderName;
		ret_pic_get = new mcld_ret_pic_get();
		Bitmap bitmap = null;
		

		// 使用1/8内存空间来缓存
		int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Pixel bytes of the bitmap, e.g. 640x480 ARGB_8888 gives 2560 row bytes times 480
				// rows, 1,228,800.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		
		mStoragePath = getCachePath();
		if (ctx.token != null) {
			options = new BitmapFactory.Options();
			options.inSampleSize = 2;
		}
		// Loop runs once; each break ends the constructor after one decision.
		do {
			
			if(ctx.token == null)
			{
				MLog.e("McldCallGetPic: token null");
				break;
			}
			// Tokens with this marker skip every cache lookup: the serial number becomes the file
			// name and flag is forced to 0 so the direct download path runs.
			if(ctx.token.contains("xxxxxxxxxx"))
			{
				mFileName = ctx.sn;
				mCtx.flag = 0;
				getImgFromUri();
				break;
			}
			// A refresh skips the lookup and always downloads; flag 2 looks up by serial number,
			// otherwise by token.
			if (!mCtx.isRefresh)
				bitmap = getImgFromCache((mCtx.flag == 2) ? ctx.sn : mFileName);
			// Separate from flag: _flag 2 makes later saves and the reply use the serial number as
			// the name.
			if (mCtx._flag == 2)
				mFileName = ctx.sn;
			// Flag 2 replies even when the bitmap is null, so that request never reaches the
			// network.
			if (bitmap != null || mCtx.flag == 2) {
				Message retMessage = mCtx.handler.obtainMessage();
				ret_pic_get.img = bitmap;
				ret_pic_get.sn = ((mcld_ctx_pic_get) mCtx).sn;
				ret_pic_get.tag = mCtx.tag;
				ret_pic_get.token = mFileName;
				ret_pic_get.type = mCtx.type;
				ret_pic_get._flag = mCtx._flag;
				retMessage.obj = ret_pic_get;
				retMessage.sendToTarget();
				
				break;
			}
		
			getImgFromUri();
		}while(false);
	}

	/**
	 * shutdownNow interrupts running downloads; nulling the fields lets the next getImgFromUri
	 * build fresh pools.
	 */
	public static void clearThreadPool()
	{
		MLog.e("clearThreadPool--->McldCallGetPic");
		if(mThreadPool != null)
		{
			mThreadPool.shutdownNow();
			mThreadPool = null;
		}
		if(mThreadPoolFor264 != null)
		{
			mThreadPoolFor264.shutdownNow();
			mThreadPoolFor264 = null;
		}
	}
	/**
	 * Deletes only the entries directly under the folder; failed deletes are ignored.
	 */
	public void clearPicCache() {
		File file = new File(mStoragePath);
		MLog.e("mStoragePath=" + mStoragePath);
		if (file.exists() && file.isDirectory()) {
			String[] files = file.list();
			if(files!=null){
				for (int i = 0; i < files.length; i++) {
					File file2 = new File(file, files[i] );
					file2.delete();
				}
			}
		}
	}

	/**
	 * Uses external storage when mounted, else the app cache directory; both end in mFolderName.
	 */
	private String getCachePath() {
		String state = Environment.getExternalStorageState();
		String path = "";
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			path = Environment.getExternalStorageDirectory().getPath() + File.separator + mFolderName;
		} else {
			path = mAgent.mApp.getCacheDir().getPath() + File.separator + mFolderName;
		}
		return path;
	}

	private void getImgFromUri() {

		// Built on the calling thread, so that thread needs a Looper; the pool thread posts here
		// and the result is handed back on the caller's thread.
		final Handler handlerGetImageAck = new Handler() {   
            public void handleMessage(Message msg)    
            {
                // A cancelled request gets no reply at all.
                if (mCtx.isCancelled) return;
                Message retMessage = mCtx.handler.obtainMessage();        
                // A failed download falls back to any PNG saved earlier under the same name.
                if(msg.obj != null) 
                	ret_pic_get.img = (Bitmap) msg.obj;
                else 
                	ret_pic_get.img = getImgFromCache(mFileName);
                ret_pic_get._flag = mCtx._flag;
                ret_pic_get.sn = ((mcld_ctx_pic_get) mCtx).sn;
				ret_pic_get.tag = mCtx.tag;
				ret_pic_get.token = mFileName;
				ret_pic_get.type = mCtx.type;
                retMessage.obj = ret_pic_get;
                retMessage.sendToTarget();
            }   
        };  
        // Double-checked creation; both pools lock on the same class object.
        if (mThreadPool == null) {  
            synchronized (ExecutorService.class) {  
                if (mThreadPool == null) {  
                	
                    mThreadPool = Executors.newFixedThreadPool(3);
                }  
            }  
        }
        if (mThreadPoolFor264 == null) {  
            synchronized (ExecutorService.class) {  
                if (mThreadPoolFor264 == null) {  
                    mThreadPoolFor264 = Executors.newFixedThreadPool(3);
                }  
            }  
        }
        
        
        MLog.e("mThreadPool.execute");
        // Only flags 0 and 1 schedule work; any other value submits nothing and the caller never
        // gets a reply.
        if (mCtx.flag== 0)
        mThreadPool.execute(new Runnable() {  
            public void run() {
            	Bitmap bitmap = getImageFromUri(getImageURI(mCtx.localDevIp,((mcld_ctx_pic_get) mCtx).sn, mCtx.token, mCtx.flag));
            	MLog.e("runnable jpg run");
    			if (bitmap != null) {
    				if (saveOrNot) {
    					// File written before the memory cache, so the fallback at the ack handler
    					// can find it.
    					saveBitmap(mFileName, bitmap);
    				}
    				mMemoryCache.put(mFileName, bitmap);
    				MLog.i("save " + mFileName + " OK");
    			}
    			// Sent even for a null bitmap so the ack handler always runs.
    			Message msg = handlerGetImageAck.obtainMessage();
    			msg.obj = bitmap;
    			msg.sendToTarget();
            }
        });
        else if (mCtx.flag== 1)
        	mThreadPoolFor264.execute(new Runnable() {  
                public void run() {
                	Bitmap bitMap = getH264FromUri(getImageURI(mCtx.localDevIp,((mcld_ctx_pic_get) mCtx).sn, mCtx.token, mCtx.flag));
                	MLog.e("runnable 264 run");
        			if (bitMap != null) {
        				if (saveOrNot) {
        					saveBitmap(mFileName, bitMap);
        				}
        				mMemoryCache.put(mFileName, bitMap);
        				MLog.i("save " + mFileName + " OK");
        			}
        			Message msg = handlerGetImageAck.obtainMessage();
        			msg.obj = bitMap;
        			msg.sendToTarget();
                }
            });
	}

	/**
	 * mkdir creates only the last folder level; an old file is deleted and rewritten, and I/O
	 * errors are only printed.
	 */
	private void saveBitmap(String name, Bitmap bitmap) {
		File file;
		File folder = new File(mStoragePath);
		if (!folder.exists()) {
			folder.mkdir();
		}
		file = new File(folder + File.separator + name + ".PNG");
		if (file.exists()) {
			file.delete();
		}

		try {
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Memory first, then the PNG file; missing or empty files and decode errors yield null.
	 */
	private Bitmap getImgFromCache(String fileName) {
		Bitmap bitmap = mMemoryCache.get(fileName);
		if (bitmap == null) {
			String filePath = mStoragePath + File.separator + fileName + ".PNG";
			File file = new File(filePath);
			if (file.exists() && file.length() > 0) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					bitmap = BitmapFactory.decodeStream(fis);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fis != null)
							fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return bitmap;
	}
	/**
	 * Expects a body wrapped as name({...}) and reads data.frame from the JSON inside.
	 */
	private Bitmap getH264FromUri(URI uri) {
		Bitmap bitmap = null;
		if (uri == null)
			return bitmap;
		
		HttpGet httpget = new HttpGet(uri);
			HttpResponse httpResponse;
		/********************************定义返回数据*******************************************/

		String getImageRspstring = null;
		String jsonstringAck = null;
		/******************************************************************************/
		int port = uri.getPort();
		String scheme = uri.getScheme();
		try {
			httpResponse = MyHttpClient.getHttpClient(scheme, port, 0).execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String strResult ; 
				StringBuilder sb = new StringBuilder();
	            BufferedReader rd = null;
	            
	            String jpgbyteString ;
	            
	            try {
	                rd = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
	                String line = "";
	                while ((line = rd.readLine()) != null) {
	                    sb.append(line);
	                }
	            } catch (IllegalStateException e) {
	            	MLog.e("IllegalStateException");
	                e.printStackTrace();
	            } catch (IOException e) {
	            	MLog.e("IOException");
	                e.printStackTrace();
	            }
	            finally {
	            	if (rd != null) {
	                    try {
	                    	rd.close();
	                    } catch (IOException e) {
	                    	MLog.e("IOException");
	                        e.printStackTrace();
	                    }
	                }
	            }
	            strResult = sb.toString();
				getImageRspstring = strResult;
				// Only the first 300 characters are logged.
				String _string = getImageRspstring.length() > 300 ? getImageRspstring.substring(0, 300) : getImageRspstring;
				MLog.e("getImageRequest<---" + uri + "; "+"getImageRespose<---", _string);
				int pos_begin = getImageRspstring.indexOf('(');
				int pos_end = getImageRspstring.lastIndexOf(')');
				// For cb({"data":{}}), pos_begin is 2 and pos_end is the last index; the checks
				// need '{' and '}' just inside the brackets, and substring(3, pos_end) yields the
				// object.
				if (pos_end > (pos_begin + 2) && getImageRspstring.charAt(pos_begin + 1) == '{'
						&& getImageRspstring.charAt(pos_end - 1) == '}') {
					jsonstringAck = getImageRspstring.substring(pos_begin + 1, pos_end);
					
					JSONObject jObjectAck = new JSONObject(jsonstringAck);
					// A missing data object leaves null, so optString throws and the outer catch
					// returns null.
					JSONObject jObjectData = jObjectAck.optJSONObject("data");
					jpgbyteString = jObjectData.optString("frame");
					if ((jpgbyteString != null) && (jpgbyteString.length() != 0)) 
					{
						// Mec writes the converted image into a fixed 1 MiB buffer, and the whole
						// array is handed to decodeImg.
						byte[] jpgbyte = new byte[1024 * 1024];
						mec.h264ToJpg(jpgbyteString, jpgbyte);
						bitmap = decodeImg(jpgbyte);
					} else {
						MLog.e("get H264FormUri fail");
					}
					
				}
			}
		} catch (Exception e) {
			MLog.e("get image failed");
			e.printStackTrace();
		}
		return bitmap;

	}

	
	/**
	 * Decodes with the instance options; the SoftReference is read back at once, so the returned
	 * bitmap is a strong reference.
	 */
	public Bitmap decodeImg(byte[] imgByte) {
		Bitmap bitmap = null;
		ByteArrayInputStream inputStream = null;

		try {
			inputStream = new ByteArrayInputStream(imgByte);
			SoftReference<Bitmap> sr = new SoftReference<Bitmap>(BitmapFactory.decodeStream(inputStream, null, options));
			bitmap = sr.get();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Any status other than 200, or any exception, returns null.
	 */
	private Bitmap getImageFromUri(URI uri) {
		if (uri == null)
			return null;
		HttpGet httpget = new HttpGet(uri);
		Bitmap bitmap = null;
		
		HttpResponse httpResponse;
		int port = uri.getPort();
		String scheme = uri.getScheme();
		try {
			httpResponse = MyHttpClient.getHttpClient(scheme, port, 0).execute(httpget);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				InputStream inputStream = httpResponse.getEntity().getContent();
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}
		} catch (Exception e) {
			MLog.e("get image failed");
			e.printStackTrace();
		}
		return bitmap;

	}
	
	/**
	 * Host order: the given local server, then the agent's server when it is a local device, then
	 * the saved server preference.
	 */
	private URI getImageURI(String localDevServer,String sn, String token, int flag) {
		URI getImgUri = null;
		
		String _msg_type;
		String _msg_json;
		int _iDstVersion = mAgent.mMcldCallSendMsg.mSpv;
		
		 
		 String Host ;
		 if(localDevServer != null && localDevServer.length() != 0 && !localDevServer.equals(""))
		 {
			 Host=localDevServer;
		 }
		 
		 else if(mAgent.mIsLocalDev == true && mAgent.mSrv != null && !mAgent.mSrv.equals(""))
		  	 Host = mAgent.mSrv;
		 else{
		  	 Host = (String)SharedPrefsUtils.getParam(mAgent.mApp, "server");
		  }
		 
		MLog.e("GetImageSn--Host",sn+"--"+Host);
		
		String service = "ccm";
		
		// _flag 0 sends ccm_pic_get with nid and sn in a session object; other values send
		// cms_pic_get_req without sn, both converted for destination version mSpv.
		if (mCtx._flag == 0) {
			String iMsgJson =  "{sess:{nid:'"+mAgent.getNidBaseSid()+"',sn:'"+sn+ "'},"+
			"token:'" + token + "',flag:'" + flag + "'}";
			
			_msg_type = mAgent.mMEncrypt.msg_convert_type("ccm_pic_get", _iDstVersion);
			_msg_json = mAgent.mMEncrypt.msg_convert_json("ccm_pic_get",iMsgJson, _iDstVersion);
		}
		else {
			String iMsgJson =  "{nid:'"+mAgent.getNidBaseSid()+"',"+ "token:'" + token + "',flag:'" + flag + "'}";
			
			String _cms_type = "cms_pic_get_req";
			 _msg_type = mAgent.mMEncrypt.msg_convert_type(_cms_type, _iDstVersion);
			 _msg_json = mAgent.mMEncrypt.msg_convert_json(_cms_type, iMsgJson, _iDstVersion);
		}
                

		// A failed conversion returns null, which the download methods treat as no image.
		if((_msg_type == null) || (_msg_json == null) ||
		   (_msg_type.length() == 0) || (_msg_json.length() == 0)){
			MLog.e("msg_convert_json fail");
			return getImgUri;
		}

		mFromHandler ++;
		
		List<NameValuePair> query_params = new ArrayList<NameValuePair>();
		query_params.add(new BasicNameValuePair("hfrom_handle", "" + mFromHandler));

		/* ccm msg: flatten to url-params */
		try {
			// Flattens the converted JSON into query pairs; a parse error leaves only
			// hfrom_handle.
			mAgent.mMcldCallSendMsg.jsonToUrl(query_params, new JSONObject(_msg_json), "");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		/* init uri params */
		String scheme = "http";
		// Service stays ccm for both message kinds, e.g. type t gives /ccm/t.js.
		String basePath = "/" + service + "/" + _msg_type + ".js";

		/* server param: maybe include protocol divider! */
		String getimageHost = null;
		String hostPort = null;
		int serverPort = -1;    /* as default: no port */
		if (Host == null)
			return getImgUri;
		try {
			if (Host.startsWith("https://")) {

				hostPort = Host;
				getimageHost = hostPort.substring(8, hostPort.length());
				getImgUri = URIUtils.createURI("https", getimageHost, serverPort, basePath,
						URLEncodedUtils.format(query_params, "UTF-8"), null);

			} else if (Host.startsWith("http://")) {
				hostPort = Host;
				serverPort = -1;
				getimageHost = hostPort.substring(7, hostPort.length());
				MLog.e("hostCut", "hostCut is " + getimageHost);
				getImgUri = URIUtils.createURI(scheme, getimageHost, serverPort, basePath,
						URLEncodedUtils.format(query_params, "UTF-8"), null);
			} else {// no protocol given, so use the default http://
				// With no prefix the whole Host is used under plain http.
				getImgUri = URIUtils.createURI(scheme, Host, serverPort, basePath,
						URLEncodedUtils.format(query_params, "UTF-8"), null);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		MLog.e("getImage_Request--->"+getImgUri);
		return getImgUri;
	}
}
