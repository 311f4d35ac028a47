/*
 * Sets up a download page for one file, served over the phone's Wi-Fi by a native HTTP server
 * reached through mApp.mAgent.mMEncrypt. The constructor writes icons, stylesheets, an index.htm
 * page and an http_conf.xml into dirPath before anything is served. The page's download link is
 * built from the phone's Wi-Fi IPv4 address, port 7080 and fileName. startShare asks the native
 * layer for a server, keeps its handle in createHttpReturn and starts a thread that calls
 * http_wait on that handle while runServer is true. stopShare clears runServer, joins that thread
 * and destroys the handle, so the handle and the flag are the state shared by the caller thread
 * and the server thread.
 */
package com.fenletro.cloud.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fenletro.cloud.McldApp;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

/**
 * 通过本地 http 服务分享文件,生成下载页面及配置文件
 */
public class ShareFile2NetUtils {
	
	/**
	 * Server loop thread; it is non-null only between a successful startShare and the next
	 * stopShare.
	 */
	private MyShareThread serverThread;
	/**
	 * Loop flag read by the server thread; it is volatile so that clearing it in stopShare is seen
	 * at that thread's next check.
	 */
	private volatile boolean runServer = false;
	/**
	 * Handle returned by http_create; zero means no server is held, and both startShare and
	 * stopShare treat it that way. It is volatile because the server thread reads it on every
	 * http_wait call.
	 */
	private volatile int createHttpReturn;
	McldApp mApp;
	/*所放文件目录*/
	String dirPath;
	/*文件名称*/
	String fileName ;
	/*文件位置*/
	String filePath ;
	/**
	 * Name of the assets image copied beside the page; the four-argument constructor passes
	 * vimtag_download.png.
	 */
	String drawableTagImg ;
	/**
	 * Wi-Fi address used in the page's download URL; it is set by createFile and refreshed lazily
	 * by getmPhoneIP.
	 */
	String mPhoneIP ;
	
	/**
	 * 
	 * @param mApp 应用
	 * @param dirPath 文件位置
	 * @param fileName 文件名称
	 * @param filePath 文件路径
	 * @param img   assets 下的图片名称,可自定义.
	 */
	public ShareFile2NetUtils(McldApp mApp, String dirPath, String fileName,String filePath, String img) {
		this.mApp = mApp;
		this.dirPath = dirPath;
		this.fileName = fileName;
		this.filePath = filePath;
		this.drawableTagImg = img;
		// All page files are written here, so the file size and phone address are read once at
		// construction; a later network change is not reflected in index.htm unless a new instance
		// is built.
		createFile();
	}
	
	
	/**
	 * 
	 * 使用默认图片 vimtag_download.png
	 * @param mApp
	 * @param dirPath
	 * @param fileName
	 * @param filePath
	 */
	public ShareFile2NetUtils(McldApp mApp, String dirPath, String fileName,String filePath) {
		this(mApp,dirPath,fileName,filePath,"vimtag_download.png");
	}
	
	/**
	 * 开启文件传输
	 * 
	 * @param filepath
	 * @return  如果创建 http 服务失败,返回false ,否则返回true
	 */
	public boolean startShare(String filepath){
		boolean issuccess = true;
		// Tears down any earlier server first, so repeated calls never leave two native servers or
		// two loop threads running.
		stopShare();
		
		 // The filepath argument is handed to http_create as given, and a zero result is treated
		 // as failure with no thread started.
		 createHttpReturn =  mApp.mAgent.mMEncrypt.http_create(filepath);
		if(createHttpReturn != 0){
			runServer = true;
			// A fresh thread is made on each start, since a Thread object can run only once.
			serverThread = new MyShareThread();
			serverThread.start();
		}
		else {
			issuccess = false;
		}
		
		
		return issuccess;
	}
	
	/**
	 * 停止文件传输
	 */
	 public void stopShare() {

        // With no handle held there is nothing to stop, which also makes a second call do nothing.
        if (createHttpReturn != 0) {
        	// Cleared before the interrupt so the loop exits once its current http_wait returns.
        	runServer = false;
            if(serverThread != null) {
          	  serverThread.interrupt();
          	  try {
          		  // Waits for the loop to end so no http_wait is still in flight on the handle
          		  // when it is destroyed below.
          		  serverThread.join();
          	  } catch (InterruptedException e) {
          		  // Restores the caller's interrupt flag, which join cleared when it threw.
          		  Thread.currentThread().interrupt();
          	  }
            }
            serverThread = null;
        	
        	// The handle is reset only when destroy reports zero; otherwise it is kept and a later
        	// stopShare tries the destroy again.
        	if(mApp.mAgent.mMEncrypt.http_destroy(createHttpReturn) == 0){
        		createHttpReturn = 0;
        	}
        }
        
	}
	
	
	
	 /**
	  * 分享线程
	  */
	  class MyShareThread extends Thread{
		  
		  /**
		   * Each pass blocks in http_wait with 10 as its second argument, then rechecks runServer,
		   * so a stop takes effect only after the pending wait returns.
		   */
		  @Override
		public void run() {
			super.run();
			while(runServer){
				// Logs once per loop pass.
				MLog.i("shareThread", "runing");
				mApp.mAgent.mMEncrypt.http_wait(createHttpReturn, 10);
			}
		}
	  } 
	  
	/**
	 * 
	 * 创建文件,由于webview ,所以这里最好都使用移动端优先的方式进行填充
	 * 创建的文件指的是: 
	 * mobile.css PC.css  index.htm http_conf.xml imgName 
	 */
	private void createFile(){
		//++++++++++++++++ 复制图片到本地
				putImageFromAssetsToLocal("button_ico.png",this.dirPath);
				putImageFromAssetsToLocal("download.png",this.dirPath);
				putImageFromAssetsToLocal(this.drawableTagImg,this.dirPath);
				// These names are joined to dirPath with no separator, while the images above are
				// joined with File.separator, so dirPath must already end in a separator for every
				// file to land in the same directory.
				File mobileCss = new File(this.dirPath+"mobile.css");
				File pcCss = new File(this.dirPath+"pc.css");
				File vimtagMobileCss = new File(this.dirPath+"vimtag_mobile.css");
				File vimatgPcCss = new File(this.dirPath+"vimtag_pc.css");
				File htmFile = new File(this.dirPath+"index.htm");
				File httpConf = new File(this.dirPath+"http_conf.xml");
				
				
				//++++++++++++++++  css css css
				String mobileCssContent = "*{\n" +
						"	margin: 0;\n" +
						"	padding:0;\n" +
						"}\n" +
						"#main{\n" +
						"	width:95%;\n" +
						"	margin: 0 auto;\n" +
						"	margin-top:40%;\n" +
						"}\n" +
						"#download_img{\n" +
						"	width:6.5em;\n" +
						"	float:left;\n" +
						"}\n" +
						"#download_img img{\n" +
						"	width:100%;\n" +
						"}\n" +                            
						"#download_info{\n" +
						"	font-size: 1em;\n" +
						"	color:#666;\n" +
						"	line-height: 1.7em;\n" +
						"}\n" +
						"#info_id{\n" +
						"	font-size: 1.5em;\n" +
						"	color:#000;\n" +
						"}\n" +
						"#download_button{\n" +
						"	width:100%;\n" +
						"	background: #939393;\n" +
						"	border-radius: 5px;\n" +
						"	font-size: 1.5em;\n" +
						"	line-height: 2em;\n" +
						"	color:#fff;\n" +
						"	margin-top:1em;\n" +
						"	text-align: center;\n" +
						"}";
				
				// Desktop layout: a fixed 1000px panel with a shadow, and the button floated right
				// and lifted beside the info block by a negative top margin.
				String pcCssContent = "*{\n" +
						"	margin: 0;\n" +
						"	padding:0;\n" +
						"}\n" +
						"#main{\n" +
						"	width:1000px;\n" +
						"	margin: 0 auto;\n" +
						"	margin-top:20%;\n" +
						"	border: 1px solid #EFEFEF;\n" +
						"  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n" +
						"  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n" +
						"  box-shadow: #CFCDCD 4px 4px 10px;\n" +
						"}\n" +
						".div_border {\n" +
						"  border: 1px solid #EFEFEF;\n" +
						"  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n" +
						"  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n" +
						"  box-shadow: #CFCDCD 4px 4px 10px;\n" +
						"}\n" +
						"#download_img{\n" +
						"	width:110px;\n" +
						"	float:left;\n" +
						"	margin-top: 10px;\n" +
						"}\n" +
						"#download_img img{\n" +
						"	width:100%;\n" +
						"}\n" +   
						"#download_info{\n" +
						"	font-size: 18px;\n" +
						"	color:#666;\n" +
						"	line-height: 30px;\n" +
						"	margin-top: 10px;\n" +
						"	margin-bottom: 10px;\n" +
						"}\n" +
						"#info_time{\n" +
						"	float:right;\n" +
						"	margin-right:110px;\n" +
						"}\n" +
						"#info_id{\n" +
						"	font-size: 30px;\n" +
						"	color:#000;\n" +
						"}\n" +
						"#info_date{\n" +
						"\n" +
						"}\n" +
						"#info_size{\n" +
						"	margin-top:20px;\n" +
						"}\n" +
						"#download_button{\n" +
						"	width:150px;\n" +
						"	line-height: 40px;\n" +
						"	font-size: 20px;\n" +
						"	color:#fff;\n" +
						"	text-align: center;\n" +
						"	background: #939393;\n" +
						"	border-radius: 5px;\n" +
						"	cursor:pointer;\n" +
						"	float:right;\n" +
						"	margin-right:10px;\n" +
						"	margin-top:-110px;\n" +
						"	zoom:1;\n" +
						"}\n" +
						"#buttom_ico{\n" +
						"	width:8%;\n" +
						"	margin-top:2px;\n" +
						"}";
				
				
				
				
				
				// Same as the mobile sheet except for the button colour.
				String vimtagMobileCssContent = "*{\n" +
						"	margin: 0;\n" +
						"	padding:0;\n" +
						"}\n" +
						"#main{\n" +
						"	width:95%;\n" +
						"	margin: 0 auto;\n" +
						"	margin-top:40%;\n" +
						"}\n" +
						"#download_img{\n" +
						"	width:6.5em;\n" +
						"	float:left;\n" +
						"}\n" +
						"#download_img img{\n" +
						"	width:100%;\n" +
						"}\n" +                            
						"#download_info{\n" +
						"	font-size: 1em;\n" +
						"	color:#666;\n" +
						"	line-height: 1.7em;\n" +
						"}\n" +
						"#info_id{\n" +
						"	font-size: 1.5em;\n" +
						"	color:#000;\n" +
						"}\n" +
						"#download_button{\n" +
						"	width:100%;\n" +
						"	background: #00A6BA;\n" +
						"	border-radius: 5px;\n" +
						"	font-size: 1.5em;\n" +
						"	line-height: 2em;\n" +
						"	color:#fff;\n" +
						"	margin-top:1em;\n" +
						"	text-align: center;\n" +
						"}";
						
				
				
				// Same as the pc sheet except for the button colour.
				String vimatgPcCssContent = "*{\n" +
						"	margin: 0;\n" +
						"	padding:0;\n" +
						"}\n" +
						"#main{\n" +
						"	width:1000px;\n" +
						"	margin: 0 auto;\n" +
						"	margin-top:20%;\n" +
						"	border: 1px solid #EFEFEF;\n" +
						"  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n" +
						"  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n" +
						"  box-shadow: #CFCDCD 4px 4px 10px;\n" +
						"}\n" +
						".div_border {\n" +
						"  border: 1px solid #EFEFEF;\n" +
						"  -webkit-box-shadow: #CFCDCD 4px 4px 10px;\n" +
						"  -moz-box-shadow: #CFCDCD 4px 4px 10px;\n" +
						"  box-shadow: #CFCDCD 4px 4px 10px;\n" +
						"}\n" +
						"#download_img{\n" +
						"	width:110px;\n" +
						"	float:left;\n" +
						"	margin-top: 10px;\n" +
						"}\n" +
						"#download_img img{\n" +
						"	width:100%;\n" +
						"}\n" +   
						"#download_info{\n" +
						"	font-size: 18px;\n" +
						"	color:#666;\n" +
						"	line-height: 30px;\n" +
						"	margin-top: 10px;\n" +
						"	margin-bottom: 10px;\n" +
						"}\n" +
						"#info_time{\n" +
						"	float:right;\n" +
						"	margin-right:110px;\n" +
						"}\n" +
						"#info_id{\n" +
						"	font-size: 30px;\n" +
						"	color:#000;\n" +
						"}\n" +
						"#info_date{\n" +
						"\n" +
						"}\n" +
						"#info_size{\n" +
						"	margin-top:20px;\n" +
						"}\n" +
						"#download_button{\n" +
						"	width:150px;\n" +
						"	line-height: 40px;\n" +
						"	font-size: 20px;\n" +
						"	color:#fff;\n" +
						"	text-align: center;\n" +
						"	background: #00A6BA;\n" +
						"	border-radius: 5px;\n" +
						"	cursor:pointer;\n" +
						"	float:right;\n" +
						"	margin-right:10px;\n" +
						"	margin-top:-110px;\n" +
						"	zoom:1;\n" +
						"}\n" +
						"#buttom_ico{\n" +
						"	width:8%;\n" +
						"	margin-top:2px;\n" +
						"}";
				
				File file = new File(this.filePath);
				String fileSizeFinal = "";
				// A missing file leaves the size label empty instead of failing.
				if(file.exists()){
					long  fileSizeLong= file.length();
					fileSizeFinal = getLengthWithUnit(fileSizeLong);
				}
				
				// Read once here for the download URL; if Wi-Fi is off, this is 0.0.0.0.
				mPhoneIP = getPhoneIp();
				
				
				//++++++++++++++ htm 内容 html html html
				 String htmContent = "<!doctype html><html lang=\"en\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=2.0\" /><title>download</title><link id=\"mobile_css\" rel=\"stylesheet\" href=\"mobile.css\"><link id=\"pc_css\" rel=\"stylesheet\" href=\"pc.css\">" 
				    		+"	<script type=\"text/javascript\" >var data={\"info_id\":\""+MResource.getStringValueByName(mApp, "mcs_id")+"："+this.fileName+"\",\"info_size\":\""+MResource.getStringValueByName(mApp, "mcs_size")+"："+fileSizeFinal+"\",\"download_text\":\""+MResource.getStringValueByName(mApp, "mcs_download")+"\",\"download_url\":\"http://"+mPhoneIP+":7080/"+this.fileName+"\",\"download_name\":\""+ this.fileName+ "\" };" +
				    			"function start(){var m_userAgent = navigator.userAgent;" +
				    			"document.getElementById(\"main\").innerHTML=\"<div id='download_info'>\"+"+
				    			"\"	<div id='info_id'>\"+data[\"info_id\"]+\"</div>\"+" +
				    			"\"	<div id='info_size'>\"+data[\"info_size\"]+\"</div>\"+" +
				    			"\"	<div id='info_time'>\"+data[\"info_time\"]+\"</div>\"+" +
				    			"\"	<div id='info_date'>\"+data[\"info_date\"]+\"</div>\"+" +
				    			"\"</div>\"+" +
				    			"\"<div id='download_button'>\"+" +
				    			"\"    <img id='buttom_ico' src='button_ico.png'>\"+" +
				    			"\"    <span id='download_text'>\"+data[\"download_text\"]+\"</span>\"+" +
				    			"\"  </div>\"+" +
				    			"\"<a id='download_a' href='\"+data[\"download_url\"]+\"' download='\"+data[\"download_name\"]+\"' style='visibility: hidden;'></a>\";" +
				    			"if (m_userAgent.indexOf('iPhone') > -1 || m_userAgent.indexOf('iPad') > -1 || m_userAgent.indexOf('Android') > -1){" +
				    			"document.getElementsByTagName('head')[0].removeChild(document.getElementById(\"pc_css\"));" +
				    			"}else{document.getElementsByTagName('head')[0].removeChild(document.getElementById(\"mobile_css\"));" +
				    			"}document.getElementById(\"download_button\").onclick = function(){document.getElementById(\"download_a\").click();}" +
				    			"}</script></head><body onload=\"start()\"><div id=\"main\"></div></body></html>";
				 
				 
				 
				//+++++++++++++ xml  内容   xml  xml
				String httpConfContent = "<http_conf>" +
						"<addr><ip>0.0.0.0</ip><port>7080</port></addr>" +
						"<vhosts><mapping><vpath>/</vpath>" +
						"<local_path>"+dirPath+"</local_path>" +
						"<cid></cid><msg_type></msg_type>" +
						"</mapping></vhosts>" +
						"</http_conf>";
				
				
				// Stylesheets are written only when absent, so existing copies in dirPath, edited
				// or not, survive new instances.
				createCssFile(mobileCss,mobileCssContent);
				createCssFile(pcCss,pcCssContent);
				createCssFile(vimtagMobileCss,vimtagMobileCssContent);
				createCssFile(vimatgPcCss,vimatgPcCssContent);
				createTxtFile(htmFile,htmContent);
				createTxtFile(httpConf,httpConfContent);
	}
	
	/**
	 * 
	 * 将 assets 中的固定图片写入手机目录下
	 * @param ImageName
	 * @param path
	 * @return
	 */
	private boolean putImageFromAssetsToLocal(String ImageName, String path) {

		// The asset name is also used as the name of the local copy.
		File file = new File(path + File.separator + ImageName);
		boolean exists;
		try {
			exists = file.exists();
		} catch (Exception e) {
			return false;
		}
		// An existing copy is kept as is, so a changed asset is picked up only after the local
		// file is removed.
		if (!exists) {
			try {
				 AssetManager assetManager = mApp.getAssets();
				 InputStream is = assetManager.open(ImageName);
				    Bitmap image;
				    try {
				    	// Decoding into a Bitmap and re-encoding means the copy is always written
				    	// as PNG, whatever the asset's format; the quality value of 100 is ignored
				    	// by PNG, which is lossless.
				    	image = BitmapFactory.decodeStream(is);
				    } finally {
				    	is.close();
				    }
				    // A null result means the asset could not be decoded, and nothing is written.
				    if (image == null) {
				    	return false;
				    }
				    FileOutputStream out;
				    out = new FileOutputStream(path+ File.separator + ImageName);
				    try {
				    	image.compress(Bitmap.CompressFormat.PNG, 100, out);
				    	out.flush();
				    } finally {
				    	out.close();
				    }
			} catch (IOException e) {
				// A missing asset makes open throw, which ends here with false.
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 
	 * 创建Css文件,已存在则不覆盖
	 * @param cssFile   文件
	 * @param content 文件内容
	 * @return
	 */
	private boolean createCssFile(File cssFile,String content){
		
		boolean exists;
		try {
			exists = cssFile.exists();
		} catch (Exception e) {
			return false;
		}
		// Unlike createTxtFile, an existing file is left untouched.
		if(!exists){
			try {
				cssFile.createNewFile();
				// Mode "rwd" makes each write of content reach storage synchronously.
				RandomAccessFile htmFileRaf =new RandomAccessFile(cssFile,"rwd");
				// The file was just created empty, so this seeks to offset 0 and the content
				// becomes the whole file.
				htmFileRaf.seek(cssFile.length());
				// getBytes uses the platform default charset, UTF-8 on Android, which matches the
				// page's meta charset.
				htmFileRaf.write(content.getBytes());
				htmFileRaf.close();
			} catch (FileNotFoundException  e){
				return false;
			}
			catch (IOException  e){
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 创建新的txt文件
	 * @param htmFile
	 * @return  返回true 证明创建文件成功
	 */
	private boolean createTxtFile(File htmFile,String htmContent){
		boolean isSuccess  = false; //判断成功与否
		
		
			try {
				// Deleting first guarantees the new content is not written over or after old
				// bytes.
				if(htmFile.exists()){//删除文件
					htmFile.delete();
					
				}
				 htmFile.createNewFile();
			} catch (IOException  e1) {
				// If the file cannot be created, the method stops before anything is written.
				return false;
			}
			
			RandomAccessFile htmFileRaf;
			try {
				 htmFileRaf =new RandomAccessFile(htmFile,"rwd");
				// The length is 0 after the file is recreated, so writing starts at the beginning.
				htmFileRaf.seek(htmFile.length());
				htmFileRaf.write(htmContent.getBytes());
				htmFileRaf.close();
				// Reached only when open, write and close all succeed; either exception leaves the
				// result false.
				isSuccess = true;
			} catch (FileNotFoundException   e) {
			}
			catch (IOException  e) {
			}
			
			
			return isSuccess;
	}
	

	/**
	 * 获取带单位的文件长度
	 * @param fileS
	 * @return
	 */
	  private String getLengthWithUnit(long fileS) {
	        String fileSizeString = "";
	        // The "#.00" pattern always prints two decimals and drops a zero integer part: 1536
	        // bytes gives 1.50K, 500 gives 500.00B, and 0 gives .00B.
	        DecimalFormat df = new DecimalFormat("#.00");
	        // The thresholds are powers of 1024, so 1048576 bytes falls into the M branch as
	        // 1.00M.
	        if (fileS < 1024) 
	        {

	            fileSizeString = df.format((double)fileS) + "B";
	        
	        } else if (fileS < 1048576) 
	        {

	            fileSizeString = df.format((double) fileS / 1024) + "K";

	        } else if (fileS < 1073741824) 
	        {

	            fileSizeString = df.format((double) fileS / 1048576) + "M";

	        } else
	        {
	            // Anything from 1073741824 bytes up is shown in G, the largest unit here.
	            fileSizeString = df.format((double) fileS / 1073741824) + "G";
	        }
	        return fileSizeString;
	    }
	
	  
	  public String getmPhoneIP() {
		  // Recomputes only when no address is cached; once set, the cached value is returned even
		  // if the network has changed.
		  if(mPhoneIP == null || "".equals(mPhoneIP)){
			  mPhoneIP = getPhoneIp();
		  }
		  return mPhoneIP;
      }
	  
	  private String getPhoneIp() {
			WifiManager wifiManager = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = null;
			int ipAddress = 0;
			// With Wi-Fi disabled, the address stays 0 and the result is 0.0.0.0.
			if (wifiManager.isWifiEnabled()) {
				wifiInfo = wifiManager.getConnectionInfo();
				ipAddress = wifiInfo.getIpAddress();
			}
			return int2ip(ipAddress);
		}
	  /**
	   * The int from WifiInfo holds the first octet in its lowest byte, so bytes are read from low
	   * to high: 0x0101A8C0 becomes 192.168.1.1.
	   */
	  private String int2ip(int ipInt) {
			StringBuilder sb = new StringBuilder();
			sb.append(ipInt & 0xFF).append(".");
			sb.append((ipInt >> 8) & 0xFF).append(".");
			sb.append((ipInt >> 16) & 0xFF).append(".");
			// The mask after the signed shift removes the sign bits, so a high octet of 192 still
			// prints as 192 and not as a negative number.
			sb.append((ipInt >> 24) & 0xFF);
			return sb.toString();
		}
	
	
}
