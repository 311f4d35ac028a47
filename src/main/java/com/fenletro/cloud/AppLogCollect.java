/*
 * Gathers device, OS, network and app details once into a JSON-like base string, then wraps it
 * with a per-event head and body to make app-run, login, play and add-device log records. The
 * class is used through one eager singleton: setContext stores the context, user and lid and
 * builds the base string the first time, and the builders embed it as the env part. Builders write
 * their text into the shared logFinalString field; saveLogByType copies that field and appends it
 * on a new thread to one file on external storage, which readFromSD reads back whole.
 */
package com.fenletro.cloud;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.fenletro.cloud.bean.AddDevInfo;
import com.fenletro.cloud.bean.AppLiveInfo;
import com.fenletro.cloud.bean.EnvironmentInfo;
import com.fenletro.cloud.bean.HeadInfo;
import com.fenletro.cloud.bean.LoginInfo;
import com.fenletro.cloud.bean.PlayInfo;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;
import com.sgcc.cpu.CPUFrameworkHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONObject;

public class AppLogCollect {

	public static final int FLAG_LOG_LOGIN = 0x01;
	public static final int FLAG_LOG_LIVE = 0x02;
	public static final int FLAG_LOG_PLAY = 0x03;
	public static final int FLAG_LOG_DEVICE_ADD = 0x04;
	
	/**
	 * Set back to false by saveLog once the matching record has been written.
	 */
	public static boolean needSaveLogin = false;
	public static boolean needSavePlay = false;
	public static boolean needSaveLive = false;
	public static boolean needSaveAddDev = false;
	
	public static final String APP_LIVE_LOG = "app_start_log";
	public static final String LOGIN_LOG = "login_log";
	public static final String PLAY_LOG = "play_log";
	public static final String ADD_DEVICE_LOG = "add_device_log";
	public static final String ALL_LOG = "all_log";
	/**
	 * Read once when the class loads, so the log directory root is fixed for the life of the
	 * process.
	 */
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().toString();
	
	
	/**
	 * Per-event inputs filled by callers; saveLogByType hands the matching one to its builder and
	 * saveLog sets it back to null after writing.
	 */
	public AppLiveInfo appLiveInfo = null;
	public LoginInfo loginInfo = null;
	public PlayInfo playInfo = null;
	public AddDevInfo addDevInfo = null;

	/**
	 * Created eagerly at class load; mContext stays null until setContext runs, so saveLog,
	 * readFromSD and getLog depend on that call having been made first.
	 */
	private static AppLogCollect mInstance = new AppLogCollect();
	private Context mContext;
	
	private AppLogCollect() {
	}

	public static AppLogCollect getInstance() {
		return mInstance;
	}

	/**
	 * Maps the whole file read-only and copies it into an array sized from the channel, so the
	 * file length must fit in an int. An empty file gives a zero-length array because the copy is
	 * skipped when nothing remains. An open or map failure is printed and rethrown; a failure on
	 * close is only printed.
	 */
	public static byte[] toByteArray(String filename) throws IOException {

		FileChannel fc = null;
        byte[] result = null;
		try {
			fc = new RandomAccessFile(filename, "r").getChannel();
			MappedByteBuffer byteBuffer = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size()).load();
            System.out.println(byteBuffer.isLoaded());
            result = new byte[(int)fc.size()];
            if (byteBuffer.remaining() > 0) {
               byteBuffer.get(result, 0, byteBuffer.remaining());
            }
        } catch (IOException e) {   
            e.printStackTrace();  
            throw e;
        } finally {
        	try {  
                if (fc != null) {
                    fc.close();
                }
            } catch (IOException e) {  
                e.printStackTrace();       
            }
        }
        return result;
   }	
	
	/**
	 * Unix time in seconds as text, reset by each builder before use: 1700000000123 ms becomes
	 * "1700000000".
	 */
	private String time = "";
	private String user = "";
	private String lid = "";
	private String webVersion = "";
	
	/**
	 * Environment values filled by getBaseInfo; any it never assigns keep these defaults and
	 * appear in the base string as empty text or 0.
	 */
	private String name = "";
	private int tid = 0;
	private String hwMfc = "";
	private String hwModel = "";
	private String hwArch = "";
	private long hwBits = 0;
	private String osType = "";
	private String osVersion = "";
	private long osBits = 0;
	private String localLanguage = "";
	private String localTimezone = "";
	private String netIfProvider = "";
	private String netIfAdaptMac = "";
	private String netIfAdaptType = "";
	private String netIfIpPrivate = "";
	private String netIfIpPubilc = "";
	private String netIfGwMac = "";
	private String netIfGwIp = "";
	private String shellName = "";
	private String shellVer = "";
	private long shellBits = 0;
	private long shellInstTime = 0;
	private String appName = "";
	private String appVer = "";
	/**
	 * Not assigned anywhere else in this class, so the app bits field is written as 64.
	 */
	private long appBits = 64;
	private String appLanguage = "";
	private long appInstTime = 0;
	private String appCheckSum = "";
	private long lastUpdate = 0;
		
	/**
	 * logBaseString is empty until getBaseInfo runs and is then reused by the builders;
	 * logFinalString holds the last record built and is overwritten by each builder.
	 */
	private String logBaseString="";
	private String logFinalString="";
	
	/**
	 * Updates user, lid and checksum on every call but builds the base string only while it is
	 * still empty, so later calls with a new checksum or context leave the env part of records
	 * unchanged.
	 */
	public void setContext(Context context, String user, String lid, String webChecksum){
		this.mContext = context;
		this.user = user;
		this.lid = lid;
		this.webVersion = webChecksum;
		if("".equals(logBaseString)){
			getBaseInfo(this.mContext);
		}
	}
		

	private void getBaseInfo(Context context)
	{
		
		EnvironmentInfo environmentInfo = new EnvironmentInfo(context, webVersion);
		// The JSON text of EnvironmentInfo escapes slashes as \/; the replace turns them back into
		// plain / before the result is logged. The result is only logged, not stored.
		String temp = environmentInfo.toJSONObject().toString().replaceAll("\\\\/", "/"); 
		MLog.i("environmentInfo_EnvironmentInfo", temp);
			
		time = String.valueOf(System.currentTimeMillis() / 1000);
		
		// Prefixes the app-name resource with android_, so a resource value of X gives android_X.
		name = "android_" + MResource.getStringValueByName(mContext, "mcs_app_name");
		
		tid = android.os.Process.myTid();
		hwMfc = Build.BRAND;
		hwModel = Build.MODEL;
		// The first check that passes decides, so a CPU that passes the ARMv7 check as well as a
		// later one is reported as armeabi-v7a; if none passes, hwArch keeps its previous value.
		if(CPUFrameworkHelper.isArm7Compatible()){
			hwArch = "armeabi-v7a";
		}else if(CPUFrameworkHelper.isArm64Cpu()){
			hwArch = "arm64-v8a";
		}else if(CPUFrameworkHelper.isArmCpu()){
			hwArch = "armeabi";
		}else if(CPUFrameworkHelper.isMips64Cpu()){
			hwArch = "mips64";
		}else if(CPUFrameworkHelper.isMipsCpu()){
			hwArch = "mips";
		}else if(CPUFrameworkHelper.isX86_64Cpu()){
			hwArch = "x86_64";
		}else if(CPUFrameworkHelper.isX86Cpu()){
			hwArch = "x86";
		}
		hwBits = CpuInfoUtil.getArchType(context);
		osType = Build.PRODUCT;
		osVersion = Build.VERSION.RELEASE;
		// The OS bit width is taken to equal the hardware bit width read above.
		osBits = hwBits;
		Locale locale = context.getResources().getConfiguration().locale;
		localLanguage = locale.getLanguage();
		localTimezone = TimeZone.getDefault().getID();
		netIfProvider = NetUtil.getOperator(context);
		netIfAdaptMac = NetAddressUtil.getAdresseMAC(mContext);
		netIfAdaptType = NetUtil.getNetworkType(context);
		netIfIpPubilc = NetAddressUtil.getPhoneIp(mContext);
		NetAddressUtil.getGateway(mContext);
		
		appName = mContext.getPackageName();
		// If the package lookup fails, the trace is printed and version, install and update times
		// keep their earlier values.
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(appName, 0);
			appVer = packageInfo.versionName;
			appInstTime = packageInfo.firstInstallTime;
			lastUpdate = packageInfo.lastUpdateTime;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appLanguage = localLanguage;
		
		// Builds the env object by hand, writing every value, numbers included, as a quoted
		// string; the checksum field carries webVersion.
		logBaseString = "{\"name\":\""+name+"\",\"tid\":\""+tid+"\",\"hw\":{\"mfc\":\""+hwMfc+"\",\"model\":\""+hwModel+"\",\"arch\":\""+hwArch+"\",\"bits\":\""+hwBits+"\"}"
						+",\"os\":{\"type\":\""+osType+"\",\"version\":\""+osVersion+"\",\"bits\":\""
									+osBits+"\"},\"local\":{\"language\":\""+localLanguage+"\",\"timezone\":\""+localTimezone+"\"},"
						+"\"net\":{\"if\":{\"provider\":\""+netIfProvider+"\",\"adapt\":{\"mac\":\""+netIfAdaptMac+"\",\"type\":\""+netIfAdaptType+"\"}"
											+",\"ip\":{\"private\":\""+netIfIpPrivate+"\",\"pubilc\":\""+netIfIpPubilc+"\"}"
										+",\"gw\":{\"mac\":\""+netIfGwMac+"\",\"ip\":\""+netIfGwIp+"\"}}},"
						+"\"shell\":{\"name\":\""+shellName+"\",\"ver\":\""+shellVer+"\",\"bits\":\""+shellBits+"\",\"inst_time\":\""+shellInstTime+"\"},"
						+"\"app\":{\"name\":\""+appName+"\",\"ver\":\""+appVer+"\",\"bits\":\""+appBits+"\",\"language\":\""+appLanguage+"\",\"inst_time\":\""+appInstTime+"\",\"checksum\":\""+webVersion+"\"}}";
		
		MLog.e("environmentInfo_logBaseString", logBaseString.length() + " : "+logBaseString);
	}		
	
	public String getBaseLogInfo(){
		return this.logBaseString;
	}
	
	/**
	 * Reads the top activity of the most recent task; an empty task list makes get(0) throw.
	 */
	private String getCurrentActivityName(){
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
	    String className = cn.getClassName();
	    return className;
	}

	/**
	 * Only the app-run branch here writes logFinalString; the login and add-device builders it
	 * calls leave that field as it is, and an unknown type calls none, so in those cases whatever
	 * record was built last is what gets written.
	 */
	public void saveLogByType(final String logType){
		if(logType.equals(APP_LIVE_LOG)){
			getCompeletLiveLogInfo(appLiveInfo);
		}else if(logType.equals(LOGIN_LOG)){
			getCompeletLoginLogInfo(loginInfo);
		}else if(logType.equals(PLAY_LOG)){
			getCompeletPlayLogInfo(playInfo);
		}else if(logType.equals(ADD_DEVICE_LOG)){
			getCompeletAddDeviceLogInfo(addDevInfo);
		}
		// Copied into a final local so the thread writes this exact record even if another builder
		// overwrites logFinalString before the thread runs.
		final String logContent = logFinalString;
		// Each call starts its own thread, so records from calls made close together may reach the
		// file in either order.
		new Thread(){
			@Override
			public void run() {
				super.run();
				saveLog(logType, logContent);
			}
		}.start();
	}
	
	/**
	 * Builds head and a freshly made EnvironmentInfo with org.json rather than the hand-built
	 * strings; a put failure is logged and the partly filled object is returned.
	 */
	public String getLog(int flag_log){
		JSONObject result = new JSONObject();
		HeadInfo headInfo = new HeadInfo(user, lid);
		EnvironmentInfo environmentInfo = new EnvironmentInfo(mContext, webVersion);
		try {
			result.put("head", headInfo.toJSONObject());
			result.put("env", environmentInfo.toJSONObject());
		} catch (Exception e) {
			MLog.e( e.getMessage());
		}
		
		switch (flag_log) {
		default:
			break;
		}
		return result.toString();
	}

	/**
	 * Wraps the record in a log_app_run object; getLiveLogString builds the same fields without
	 * that wrapper and returns the text.
	 */
	private void getCompeletLiveLogInfo(AppLiveInfo liveLog){
		time = String.valueOf(System.currentTimeMillis() / 1000);
		
		logFinalString = "{\"log_app_run\":{\"head\":{\"time\":\""+time+"\",\"user\":\""+escapeJson(user)+"\",\"lid\":\""+lid+"\"},"
						+"\"env\":"+logBaseString+",\"life\":{\"run\":{\"times\":\""+liveLog.runTimes+"\",\"start\":\""+liveLog.runStart+"\",\"history\":{\"first\":{\"ver\":\""+liveLog.historyFirstVer+"\",\"time\":\""+liveLog.historyFirstTime+"\"}"
						+",\"last\":{\"ver\":\""+liveLog.historyLastVer+"\",\"time\":\""+liveLog.historyLastTime+"\"}}},\"active\":{\"start\":\""+liveLog.activeStart+"\",\"duration\":\""+liveLog.activeDuration
						+"\",\"times\":\""+liveLog.activeTimes+"\",\"way\":\""+appLiveInfo.activeWay+"\"}}}}";
	}
	
	public String getLiveLogString(AppLiveInfo liveLog){
		time = String.valueOf(System.currentTimeMillis() / 1000);
		logFinalString = "{\"head\":{\"time\":\""+time+"\",\"user\":\""+escapeJson(user)+"\",\"lid\":\""+lid+"\"},"
				+"\"env\":"+logBaseString+",\"life\":{\"run\":{\"time\":\""+liveLog.runTimes+"\",\"start\":\""+liveLog.runStart+"\",\"history\":{\"first\":{\"ver\":\""+liveLog.historyFirstVer+"\",\"time\":\""+liveLog.historyFirstTime+"\"}"
				+",\"last\":{\"ver\":\""+liveLog.historyLastVer+"\",\"time\":\""+liveLog.historyLastTime+"\"}}},\"active\":{\"start\":\""+liveLog.activeStart+"\",\"duration\":\""+liveLog.activeDuration
				+"\",\"times\":\""+liveLog.activeTimes+"\",\"way\":\""+liveLog.activeWay+"\"}}}";
		return logFinalString;
	}
	
	private void getCompeletLoginLogInfo(LoginInfo loginLog){
	}
	

	/**
	 * Only user and desc pass through escapeJson; the other values are inserted as their plain
	 * string forms.
	 */
	public String getLoginLogString(LoginInfo loginLog){
		time = String.valueOf(System.currentTimeMillis() / 1000);
		logFinalString = "{\"head\":{\"time\":\"" + time+ "\",\"user\":\"" + escapeJson(user) + "\",\"lid\":\"" + lid
				+ "\"},\"env\":"+ logBaseString + ",\"login\":{\"result\":\"" + loginLog.result
				+ "\",\"desc\":\"" + escapeJson(loginLog.desc) + "\",\"type\":\"" + loginLog.type
				+ "\",\"src\":\"" + loginLog.src + "\",\"dst\":\"" + loginLog.dst
				+ "\",\"duration\":\"" + loginLog.duration + "\",\"es\":{\"url\":\"" + loginLog.esUrl
				+ "\",\"option\":\"" + loginLog.esOption + "\",\"duration\":\"" + loginLog.esDuration
				+ "\",\"try_times\":\"" + loginLog.esTryTimes+ "\",\"time\":\"" + loginLog.esTime
				+ "\"},\"signal\":{\"url\":\"" + loginLog.signalUrl + "\",\"option\":\"" + loginLog.signalOption
				+ "\",\"duration\":\"" + loginLog.signalDuration + "\",\"try_times\":\"" + loginLog.signalTryTimes
				+ "\",\"time\":\"" + loginLog.signalTime + "\"}}}";
		return logFinalString;
	}
	
	/**
	 * Uses bare keys and single quotes, unlike the double-quoted records built elsewhere, and
	 * places the play part after the base string on a new line followed by blank lines. The url
	 * duration is finish minus begin: begin 1000 and finish 1350 give 350.
	 */
	private void getCompeletPlayLogInfo(PlayInfo playLog){
		logFinalString = logBaseString
				+ "\nplay:{result:'"
				+ playLog.playResultCode
				+ "',user:'',dev_id:'"
				+ playLog.mediaDevId
				+ "',channel_id:'"
				+ playLog.durationChannel
				+ "',url:'"
				+ playLog.mediaUrl
				+ "',close_reason:'"
				+ playLog.playResultDesc
				+ "',resolution:'"
				+ playLog.mediaResolution
				+ "',bytes:'"
				+ playLog.packetBytes
				+ "',frames:'"
				+ playLog.packetFrames
				+ "',duration:{total:'',login:'',url:'"
				+ (playLog.durationUrlFinishReq - playLog.durationUrlBeginReq)
				+ "',channel:'',video:''},iframe:{ab_time:'',counts:'',idr:'',min:'',max:'',average:''},connection:{user:'',total:'',max:''},jitter:{min:'',max:'',average:''},p2p:{addr:'',start_time:'',delay:{min:'',max:'',average:''},bytes:'',send:'',lost:''}}}\n\n";
	}
	
	/**
	 * Nests result, media, duration, packet, connect, jitter and p2p objects under play, after the
	 * same head and env as the other records.
	 */
	public String getPlayLogString(PlayInfo playLog){
		time = String.valueOf(System.currentTimeMillis() / 1000);
		logFinalString = "{\"head\":{\"time\":\""+time+"\",\"user\":\""+escapeJson(user)+"\",\"lid\":\""+lid+"\"},"
				+"\"env\":"+logBaseString+",\"play\":{\"result\":{\"code\":\""+playLog.playResultCode+"\",\"desc\":\""
				+playLog.playResultDesc+"\"},\"media\":{\"src_type\":\""+playLog.mediaSrcType+"\",\"dev_id\":\""+playLog.mediaDevId
				+"\",\"src_id\":\""+playLog.mediaSrcId+"\",\"type\":\""+playLog.mediaType+"\",\"resolution\":\""+playLog.mediaResolution
				+"\",\"url\":\""+playLog.mediaUrl+"\"},\"duration\":{\"total\":\""+playLog.durationTotal+"\",\"login\":\""+playLog.durationLogin
				+"\",\"url\":\""+playLog.durationUrl+"\",\"channel\":\""+playLog.durationChannel+"\",\"video\":\""+playLog.durationVideo
				+"\"},\"packet\":{\"bytes\":\""+playLog.packetBytes+"\",\"frames\":\""+playLog.packetFrames+"\",\"iframe\":{\"start_ab_time\":\""
				+playLog.packetIframeStartAbTime+"\",\"counts\":\""+playLog.packetIframeCounts+"\",\"idr\":\""+playLog.packetIframeIdr
				+"\",\"min\":\""+playLog.packetIframeMin+"\",\"max\":\""+playLog.packetIframeMax+"\",\"average\":\""+playLog.packetIframeAverage
				+"\"}},\"connect\":{\"user\":\""+playLog.connectUser+"\",\"total\":\""+playLog.connectTotal+"\",\"max\":\""+playLog.connectMax
				+"\"},\"jitter\":{\"min\":\""+playLog.jitterMin+"\",\"max\":\""+playLog.jitterMax+"\",\"average\":\""+playLog.jitterAverage
				+"\"},\"p2p\":{\"addr\":\""+playLog.p2pAddr+"\",\"start_time\":\""+playLog.p2pStartTime+"\",\"delay\":{\"min\":\""+playLog.p2pDelayMin
				+"\",\"max\":\""+playLog.p2pDelayMax+"\",\"average\":\""+playLog.p2pDelayAverage+"\"},\"send\":{\"bytes\":\""+playLog.p2pSendBytes
				+"\",\"frames\":\""+playLog.p2pSendFrames+"\",\"lost\":\""+playLog.p2pSendLost+"\",\"retransmit\":\""+playLog.p2pSendRetransmit
				+"\",\"discard\":\""+playLog.p2pSendDiscard+"\"},\"recv\":{\"bytes\":\""+playLog.p2pRecvBytes+"\",\"frames\":\""+playLog.p2pRecvFrames
				+"\",\"lost\":\""+playLog.p2pRecvLost+"\",\"repeat\":\""+playLog.p2pRecvRepeat+"\",\"disorder\":\""+playLog.p2pRecvDiscorder
				+"\"}}}}";
		return logFinalString;
	}
	
	private void getCompeletAddDeviceLogInfo(AddDevInfo addDeviceLog){
		
		
	}
	
	public String getAddDeviceLogString(AddDevInfo addDeviceLog){
		// Builds the JSON array by hand: each element ends with a comma except the last, which
		// closes the bracket, so two operations give [{...},{...}].
		String actionListString = "[";
		for (int i = 0; i < addDeviceLog.actionListOperation.size(); i++) {
			if(i == addDeviceLog.actionListOperation.size() - 1){
				String temp = "{\"type\":\""+addDeviceLog.actionListOperation.get(i).type+"\",\"title\":\""+escapeJson(addDeviceLog.actionListOperation.get(i).title)
						+"\",\"desc\":\""+escapeJson(addDeviceLog.actionListOperation.get(i).desc)+"\",\"time\":\""+addDeviceLog.actionListOperation.get(i).time+"\"}]";
				actionListString += temp;
				
			}else{
				String temp = "{\"type\":\""+addDeviceLog.actionListOperation.get(i).type+"\",\"title\":\""+escapeJson(addDeviceLog.actionListOperation.get(i).title)
						+"\",\"desc\":\""+escapeJson(addDeviceLog.actionListOperation.get(i).desc)+"\",\"time\":\""+addDeviceLog.actionListOperation.get(i).time+"\"},";
				actionListString += temp;
			}
		}
		// With no operations the loop never runs and the text would be a lone "[", so it is
		// replaced by an empty array.
		if(addDeviceLog.actionListOperation.size() == 0){
			actionListString = "[]";
		}
		MLog.e("LOGDATE", "SIMPLE-OPERATION--" + actionListString);
		
		// An empty wifiEx leaves the ex field empty instead of a single random key char.
		String encryPwd = "";
		if(!"".equals(addDeviceLog.wifiEx)){
			encryPwd = encryptPwd(addDeviceLog.wifiEx);
		}
		
		time = String.valueOf(System.currentTimeMillis() / 1000);
		// Here lid is escaped as well as user, unlike the other builders.
		logFinalString = "{\"head\":{\"time\":\""+time+"\",\"user\":\""+escapeJson(user)+"\",\"lid\":\""+escapeJson(lid)+"\"},"
				+"\"env\":" + logBaseString+",\"add_dev\":{\"result\":\""+addDeviceLog.result+"\",\"dev_id\":\""+escapeJson(addDeviceLog.devId)
				+"\",\"dev_id_way\":\""+addDeviceLog.devIdWay+"\",\"dev_type\":\""+addDeviceLog.devType+"\",\"start_stat\":\""+addDeviceLog.startStat
				+"\",\"action\":{\"start\":\""+addDeviceLog.actionStart+"\",\"duration\":\""+addDeviceLog.actionDuration+"\",\"list\":"+actionListString+"},"
				+"\"wifi\":{\"capt\":\""+addDeviceLog.wifiCapt+"\",\"send\":\""+addDeviceLog.wifiSend+"\",\"ssid\":\""+escapeJson(addDeviceLog.wifiSsid)
				+"\",\"ex\":\""+escapeJson(encryPwd)+"\"},\"dev\":{\"start\":\""+addDeviceLog.devStart+"\",\"recv\":{\"time\":\""+addDeviceLog.devRecvTime
				+"\",\"way\":\""+addDeviceLog.devRecvWay+"\",\"duration\":\""+addDeviceLog.devRecvDuration+"\"},\"router\":{\"time\":\""+addDeviceLog.devRouterTime
				+"\",\"duration\":\""+addDeviceLog.devRouterDuration+"\"},\"server\":{\"time\":\""+addDeviceLog.devServerTime+"\",\"duration\":\""+addDeviceLog.devServerDuration+"\"}}}}";
		
		MLog.e("LOGDATE", "add dev-logFinalString--" + logFinalString);
		return logFinalString;
	}

	/**
	 * JSONObject.quote escapes the text and wraps it in double quotes, which the substring strips:
	 * a"b becomes a\"b, and null becomes the text null through String.valueOf.
	 */
	private static String escapeJson(Object value) {
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}
	

	/**
	 * Output is one random key char followed by one char per password char, so it is always one
	 * char longer than the input; the whole result is then escaped by the caller.
	 */
	public String encryptPwd(String password) {
		
		StringBuffer stringBuffer = new StringBuffer();
		Random random = new Random();
		// The key lies in 0 to 99 and is stored as the first output char, so reversing the two
		// XORs can recover each char.
		int num = random.nextInt(100);
		stringBuffer.append((char)num);
		char[] pwdCharArray = password.toCharArray();
		for(int i = 0; i < pwdCharArray.length; i++){
			// Each char is XORed with the key and then with its 1-based position: key 5 and 'A'
			// (65) give 65^5=68, then 68^1=69, which is 'E'.
			int temp = pwdCharArray[i] ^ num;
			int temp1 = temp ^ (i+1);
			stringBuffer.append((char)temp1);
		}

		return stringBuffer.toString();
	}



	
	/**
	 * Runs on the thread started by saveLogByType; all file work and the reset of flags and inputs
	 * happen here.
	 */
	private void saveLog(String logType, String logContent){
						
		String fileName = "";
		

		// When external storage is not mounted nothing is written and the flags and inputs are
		// left as they were.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File filePath = new File(SDCARD_ROOT + File.separator + MResource.getStringValueByName(mContext, "mcs_app_name") + "_Log" + File.separator);
			if (!filePath.exists()) { 
				// mkdir creates only the last directory level, so the storage root must already
				// exist.
				filePath.mkdir(); 
			}
			
			// Every known log type maps to the same all_log.log file, so all records end up
			// interleaved in one file.
			if(logType.equals(APP_LIVE_LOG)){
				fileName = (filePath.toString() + File.separator + ALL_LOG) + ".log";
			}else if(logType.equals(LOGIN_LOG)){
				fileName = (filePath.toString() + File.separator + ALL_LOG) + ".log";
			}else if(logType.equals(PLAY_LOG)){
				fileName = (filePath.toString() + File.separator + ALL_LOG) + ".log";
			}else if(logType.equals(ADD_DEVICE_LOG)){
				fileName = (filePath.toString() + File.separator + ALL_LOG) + ".log";
			}

			File logFile = new File(fileName);
			
			if(!logFile.exists()){
				try {
					logFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}


	        RandomAccessFile htmFileRaf = null;
			try {
				// Mode rwd writes file content through to storage on each write; seeking to the
				// current length makes the write an append.
				htmFileRaf = new RandomAccessFile(logFile, "rwd");
				htmFileRaf.seek(logFile.length());
		    	// getBytes uses the platform default charset, the same one readFromSD decodes
		    	// with.
		    	htmFileRaf.write(logContent.getBytes());
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (htmFileRaf != null) {
					try {
						htmFileRaf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// The flag and input are cleared even when the write above failed, because its errors
			// are only printed.
			if(logType.equals(APP_LIVE_LOG)){
				needSaveLive = false;
				appLiveInfo = null;
			}else if(logType.equals(LOGIN_LOG)){
				needSaveLogin = false;
				loginInfo = null;
			}else if(logType.equals(PLAY_LOG)){
				needSavePlay = false;
				playInfo = null;
			}else if(logType.equals(ADD_DEVICE_LOG)){
				needSaveAddDev = false;
				addDevInfo = null;
			}

						
		}

    }

	
	/**
	 * Formats epoch milliseconds with the default locale and time zone, with two spaces between
	 * date and time; with a UTC default zone, 0 gives 1970-01-01  00:00:00.
	 */
	public String tranLongToString(long milSecond) {
		Date date = new Date(milSecond);
		String pattern = "yyyy-MM-dd  HH:mm:ss";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		return format.format(date);
	}
	
	public String stringFilter(String str) throws PatternSyntaxException {
		// Removes ASCII and full-width punctuation in the class but keeps letters, digits, spaces,
		// hyphens and underscores, then trims: "a-b (c)" becomes "a-b c".
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	
	
	public String readFromSD() throws IOException {
		String stringBuilder = null;
		// Builds the same path that saveLog writes to, so it reads back every record type
		// together.
		String path = SDCARD_ROOT + File.separator + MResource.getStringValueByName(mContext, "mcs_app_name") + "_Log" + File.separator + ALL_LOG + ".log";
		StringBuilder sb = new StringBuilder("");
		
		File file = new File(path);
		
		// A missing file returns empty text before the storage state is even checked.
		if (!file.exists()) {
			stringBuilder = "";
			return stringBuilder;
		}
		
        // If storage is not mounted, sb stays empty and empty text is returned.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
                FileInputStream input = new FileInputStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read returns a non-positive count, then decodes the
            // whole buffer at once with the default charset.
            byte[] temp = new byte[1024];
            int len = 0;
            try {
                while ((len = input.read(temp)) > 0) {
                    bytes.write(temp, 0, len);
                }
            } finally {
                input.close();
            }
            sb.append(new String(bytes.toByteArray()));
        }
		stringBuilder = sb.toString();
		return stringBuilder;
    }
}
