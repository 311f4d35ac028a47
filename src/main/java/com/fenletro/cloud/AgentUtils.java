package com.fenletro.cloud;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fenletro.cloud.bean.SubEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simple.eventbus.EventBus;

public class AgentUtils {
    /**
     * Set as a side effect by getAppName, getVersionCode and getLocalMac; each call replaces it
     * with the Application passed in.
     */
    public static Application mApp = null;

    // url
    public static String u_home = "";
    public static String u_product = "";
    public static String faq_url = "";
    public static String u_log = "";
    public static String u_ticket = "";
    public static String f_ticket = "";
    public static String f_log = "";
    public static String f_ota = "";
    public static String f_profile = "";
    public static String f_exdev = "";
    public static String f_web = "";
    public static String sc_web = "";
    public static String f_view = "";
    public static String f_mall = "";
    public static String f_cld = "";
    public static String f_bind = "";
    public static String f_diagnosis = "";
    public static String f_multi_screen = "";
    public static String t_a = "";
    public static String t_p = "";
    public static String u_privacy = "";
    // other
    public static String sc_resolution = "";
    public static String sc_hisview ="";
    public static String sc_area = "";
    public static String sc_email = "";
    public static String user_ip = "";
    //-------------------------------------
    public static final String ENCODING = "ISO-8859-1";
    public static final String err_cacs_system_0 = "accounts.system";
    public static final String err_cacs_system_1 = "ccm.system.err";
    public static final String err_cacs_system_2 = "ccms.system.err";
    public static final String err_cacs_lid_invalid_0 = "accounts.lid.invalid";
    public static final String err_cacs_lid_invalid_1 = "invalid lid";
    public static final String err_cacs_lid_invalid_2 = "Invalid lid";
    public static final String err_cacs_nid_invalid_0 = "accounts.nid.invalid";
    public static final String err_cacs_nid_invalid_1 = "invalid nid";
    public static final String err_cacs_pass_invalid_0 = "accounts.pass.invalid";
    public static final String err_cacs_pass_invalid_1 = "Invalid pass";
    public static final String err_cacs_sess_invalid_0 = "ccms.session.invalid";
    public static final String err_cacs_sess_invalid_1 = "InvalidSession";
    public static final String err_cacs_sid_invalid_0 = "accounts.sid.invalid";
    public static final String err_cacs_sid_invalid_1 = "invalid sid";
    public static final String err_cacs_qid_invalid = "err.mmq.qid.invalid";
    public static final String err_cacs_user_existed_0 = "accounts.user.existed";
    public static final String err_cacs_user_existed_1 = "User existed";
    public static final String err_cacs_user_unknown_0 = "accounts.user.unknown";
    public static final String err_cacs_user_unknown_1 = "Invalid user";
    public static final String err_cacs_user_offline_0 = "accounts.user.offline";
    public static final String err_cacs_user_offline_1 = "Device Offline";
    public static final String err_cacs_device_invalid_0 = "accounts.user.invalid";
    public static final String err_cacs_user_inactive = "accounts.user.inactive";
    public static final String err_ccm_device_busy = "ccm.device.busy";
    public static final String err_cacs_exceed_device = "subdev.exceed.device";
    public static final String err_cacs_exceed_user = "subdev.exceed.user";
    public static final String err_cacs_sdcard_notready = "SdIsNotReady";  //联动时sd卡未格式化

    public static final String ERR_INVALID_PASS = "err.sign_in.pass.invalid";
    public static final String ERR_INACTIVE_USER = "err.sign_in.user.inactive";
    public static final String ERR_INVALID_USER = "err.sign_in.user.invalid";
    public static final String err_permission_denied = "permission.denied";

    //AdHoc
    public static final String ADHOC_SERVER = "192.168.188.254";
    public static final String IP_PART = "192.168.188";
    public static final String ADHOC_NAME_ONE = "IPC1";
    public static final String ADHOC_NAME_TWO = "ipc1";
    //---------------------------------------

    public static final String ROOT = "5";//rootMsg
    public static final String PING_OK = "ok";//局域网内，ping通ipc返回的状态
    public static final String PING_TIMEOUT = "timeout";
    // the 2048-bit MODP prime of RFC 3526 (group 14), for the key exchanges with the signal server
    public static final String PRIME = "32317006071311007300338913926423828248817941241140239112842009751400741706634354222619689417363569347117901737909704191754605873209195028853758986185622153212175412514901774520270235796078236248884246189477587641105928646099411723245426622522193230540919037680524235519125679715870117001058055877651038861847280257976054903569732561526167081339361799541336476559160368317896729073178384589680639671900977202194168647225871031411336429319536193471636533209717077448227988588565369208645296636077250268955505928362751121174096972998068410554359584866583291642136218231078990999448652468262416972035911852507045361090559";

    //取服务器过滤信息
    public static boolean setGetServerParam(Context context) {
        // Copies each stored server value into its static field and returns true if at least one
        // field changed. If a lookup yields null, String.valueOf stores the text "null", which
        // differs from the initial empty string and counts as a change.
        boolean isChange = false;

        String tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_u_home"));
        if (!u_home.equals(tmpStr)) {
            u_home = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_u_product"));
        if (!u_product.equals(tmpStr)) {
            u_product = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_faq_url"));
        if (!faq_url.equals(tmpStr)) {
            faq_url = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_u_log"));
        if (!u_log.equals(tmpStr)) {
            u_log = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_u_ticket"));
        if (!u_ticket.equals(tmpStr)) {
            u_ticket = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_f_ticket"));
        if (!AgentUtils.f_ticket.equals(tmpStr)) {
            AgentUtils.f_ticket = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_f_log"));
        if (!AgentUtils.f_log.equals(tmpStr)) {
            AgentUtils.f_log = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_f_ota"));
        if (!AgentUtils.f_ota.equals(tmpStr)) {
            AgentUtils.f_ota = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_f_profile"));
        if (!AgentUtils.f_profile.equals(tmpStr)) {
            AgentUtils.f_profile = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_sc_web"));
        if (!AgentUtils.sc_web.equals(tmpStr)) {
            AgentUtils.sc_web = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_f_exdev"));
        if (!AgentUtils.f_exdev.equals(tmpStr)) {
            AgentUtils.f_exdev = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_f_cld"));
        if (!AgentUtils.f_cld.equals(tmpStr)) {
            AgentUtils.f_cld = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_f_bind"));
        if (!AgentUtils.f_bind.equals(tmpStr)) {
            AgentUtils.f_bind = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_f_diagnosis"));
        if (!AgentUtils.f_diagnosis.equals(tmpStr)) {
            AgentUtils.f_diagnosis = tmpStr;
            isChange = true;
        }
        
        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_f_multi_screen"));
        if (!AgentUtils.f_multi_screen.equals(tmpStr)) {
            AgentUtils.f_multi_screen = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_f_web"));
        if (!AgentUtils.f_web.equals(tmpStr)) {
            AgentUtils.f_web = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_f_mall"));
        if (!AgentUtils.f_mall.equals(tmpStr)) {
            AgentUtils.f_mall = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_u_privacy"));
        if (!u_privacy.equals(tmpStr)) {
            u_privacy = tmpStr;
            isChange = true;
        }


        // Unlike the other entries, t_a and t_p are read from keys without the getserver_ prefix.
        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "t_a"));
        if (!AgentUtils.t_a.equals(tmpStr)) {
            AgentUtils.t_a = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "t_p"));
        if (!AgentUtils.t_p.equals(tmpStr)) {
            AgentUtils.t_p = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_f_view"));
        if (!AgentUtils.f_view.equals(tmpStr)) {
            AgentUtils.f_view = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_sc_resolution"));
        if (!AgentUtils.sc_resolution.equals(tmpStr)) {
            AgentUtils.sc_resolution = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_sc_hisview"));
        if (!AgentUtils.sc_hisview.equals(tmpStr)) {
            AgentUtils.sc_hisview = tmpStr;
            isChange = true;
        }

        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_sc_area"));
        if (!AgentUtils.sc_area.equals(tmpStr)) {
            AgentUtils.sc_area = tmpStr;
            isChange = true;
        }

        // Only for this package name does sc_email fall back to "1" when nothing is stored; every
        // other package reads it with no default.
        if ("com.revogi.maxcama".equals(context.getPackageName())) {
            tmpStr = String.valueOf(SharedPrefsUtils.GetParam(context,"getserver_sc_email", "1"));
        } else {
            tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_sc_email"));
        }
        if (!AgentUtils.sc_email.equals(tmpStr)) {
            AgentUtils.sc_email = tmpStr;
            isChange = true;
        }


        tmpStr = String.valueOf(SharedPrefsUtils.getParam(context, "getserver_user_ip"));
        if (!AgentUtils.user_ip.equals(tmpStr)) {
            AgentUtils.user_ip = tmpStr;
            isChange = true;
        }

        return isChange;
    }

    public static void refresh() {
        // Each post carries an empty SubEvent; only the tag string selects which subscribers run,
        // so these tags must match the receivers' exactly.
        EventBus.getDefault().post(new SubEvent(), "isShowProduct");
        EventBus.getDefault().post(new SubEvent(), "checkLoginState");
        EventBus.getDefault().post(new SubEvent(), "isShowDeviceTitleAddButton");
        EventBus.getDefault().post(new SubEvent(), "onRefreshDevList");
    }

    /**
     * Folds the alternate spellings into one code per error, e.g. "invalid lid" and "Invalid lid"
     * both become "accounts.lid.invalid". Codes already in that form, or not listed, come back
     * unchanged. errCode must not be null.
     */
    public static String err_adjust(String errCode) {
        if (errCode.equals(err_cacs_user_existed_0) ||
                errCode.equals(err_cacs_user_existed_1)) {
            errCode = "accounts.user.existed";
        } else if (errCode.equals(err_cacs_user_offline_0) ||
                errCode.equals(err_cacs_user_offline_1)) {
            errCode = "accounts.user.offline";
        } else if (errCode.equals(err_cacs_user_unknown_0) ||
                errCode.equals(err_cacs_user_unknown_1)) {
            errCode = "accounts.user.unknown";
        } else if (errCode.equals(err_cacs_user_inactive)) {
            errCode = "accounts.user.inactive";
        } else if (errCode.equals(err_cacs_system_1) ||
                errCode.equals(err_cacs_system_2)) {
            // Both ccm and ccms system errors collapse to "err.system", while accounts.system
            // keeps its own code.
            errCode = "err.system";
        } else if (errCode.equals(err_cacs_system_0)) {
            errCode = err_cacs_system_0;
        } else if (errCode.equals(err_cacs_lid_invalid_0) ||
                errCode.equals(err_cacs_lid_invalid_1) ||
                errCode.equals(err_cacs_lid_invalid_2)) {
            errCode = err_cacs_lid_invalid_0;
        } else if (errCode.equals(err_cacs_nid_invalid_0) || errCode.equals(err_cacs_nid_invalid_1)) {
            errCode = err_cacs_nid_invalid_0;
        } else if (errCode.equals(err_cacs_pass_invalid_0) || errCode.equals(err_cacs_pass_invalid_1)) {
            errCode = err_cacs_pass_invalid_0;
        } else if (errCode.equals(err_cacs_sess_invalid_0) || errCode.equals(err_cacs_sess_invalid_1)) {
            errCode = err_cacs_sess_invalid_0;
        } else if (errCode.equals(err_cacs_sid_invalid_0) || errCode.equals(err_cacs_sid_invalid_1)) {
            errCode = err_cacs_sid_invalid_0;
        } else if (errCode.equals(err_cacs_qid_invalid)) {
            errCode = err_cacs_qid_invalid;
        } else if (errCode.equals(err_cacs_device_invalid_0)) {
            errCode = err_cacs_device_invalid_0;
        } else if (errCode.equals(err_cacs_exceed_device)) {
            errCode = err_cacs_exceed_device;
        } else if (errCode.equals(err_cacs_exceed_user)) {
            errCode = err_cacs_exceed_user;
        } else if (errCode.equals(err_cacs_sdcard_notready)) {
            errCode = err_cacs_sdcard_notready;
        }

        return errCode;
    }

    /**
     * Maps a resolution name to a token, "qcif" to "p3" up through "720p" to "p0". Matching is
     * case-sensitive; any other name returns null, and a null token throws.
     */
    public static String getToken(String token) {
        String string = null;
        if (token.equals("qcif")) {
            string = "p3";
        } else if (token.equals("cif")) {
            string = "p2";
        } else if (token.equals("d1")) {
            string = "p1";
        } else if (token.equals("720p")) {
            string = "p0";
        }
        return string;
    }

    /**
     * Splits input on every occurrence of symbol, but text after the last symbol is dropped:
     * "a,b,c" with "," gives ["a", "b"], and "a,,b," gives ["a", "", "b"]. Input without symbol
     * gives an empty array.
     */
    public static String[] getSubStringArray(String input, String symbol) {
        List<String> mList = new ArrayList<String>();
        int start = 0;
        int count = 0;
        int symbolIndex = -1;
        // symbol must be non-empty, since indexOf of "" matches at start every time, start never
        // advances and the loop never ends.
        while ((symbolIndex = input.indexOf(symbol, start)) != -1) {
            count++;
            String st = input.substring(start, symbolIndex);
            mList.add(st);
            start = symbolIndex + symbol.length();
        }
        String[] sub_in_put_array = null;
        // count always equals mList.size(), so toArray fills the supplied array.
        sub_in_put_array = (String[]) mList.toArray(new String[count]);
        return sub_in_put_array;
    }

    /**
     * 将四个字节进行转换得到一个int，需要注意的是四个字节的顺序是先高后低，即arr[0]在转换过程中会左移24位
     *
     * @param arr 一共有四个字节、先高后低
     */
    public static int byte2int(byte[] arr) {
        int log = 0;
        // Big-endian: {0x01, 0x02, 0x03, 0x04} gives 0x01020304 = 16909060. Masking with 0xff
        // keeps a negative byte from sign-extending over the higher bits. Only the first four
        // bytes are read.
        log = (arr[0] & 0xff) << 24
                | (arr[1] & 0xff) << 16 | (arr[2] & 0xff) << 8
                | (arr[3] & 0xff);
        return log;
    }

    /**
     * 以下是将本来用4个字节得到的值竟然用一个字节得到了
     */
    public static int bytesToInt(byte[] arr) {
        int log = 0;
        // A one-byte array is read as an unsigned value, {0xFF} giving 255. Any other length is
        // read as four big-endian bytes, so lengths 0, 2 or 3 throw
        // ArrayIndexOutOfBoundsException.
        if (arr.length == 1) { //只有一个字节用来存长度
            log = arr[0] & 0xff;
        } else {
            log = (arr[0] & 0xff) << 8 | (arr[1] & 0xff);
            log = log << 8 | (arr[2] & 0xff);
            log = log << 8 | (arr[3] & 0xff);
        }
        return log;
    }


    /**
     * byte[]转long类型
     */
    public static long byte2long(byte[] arr) {
        long ret = 0;
        ret = (long) (arr[0] & 0xff) << 56
                | (long) (arr[1] & 0xff) << 48 | (long) (arr[2] & 0xff) << 40
                | (long) (arr[3] & 0xff) << 32 | (long) (arr[4] & 0xff) << 24
                | (long) (arr[5] & 0xff) << 16 | (long) (arr[6] & 0xff) << 8
                | (long) (arr[7] & 0xff);
        return ret;
    }

    /**
     * Reads to end of stream in 4 KiB chunks and returns every byte read; the stream is left open
     * for the caller to close.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int n = 0;
        while (-1 != (n = in.read(buffer))) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * 获取系统时间
     */
    public static String getCurrentSystemTime() {
        // A new formatter per call, as SimpleDateFormat is not thread-safe. The text uses the
        // default time zone and a 24-hour clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * 获取时区
     */
    public static TimeZone getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz;
    }

    /**
     * 获取软件应用包名
     */
    public static String getAppName(Application app) {
        mApp = app;
        String pkName = mApp.getApplicationContext().getPackageName();
        return pkName;
    }

    /**
     * 过滤特殊字符
     */
    public static String StringFilter(String str) {
        // 清除掉所有特殊字符
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——_—+|{}【】‘；：”“’。，、？]";
        // Every matched character is deleted, full-width punctuation included, and only leading
        // and trailing whitespace is trimmed afterwards; spaces inside the text stay.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 过滤特殊字符自定义
     */
    public static String StringFilterCustom(String regEx, String str) {
        // 清除掉匹配regEx的字符以及空格
        str = str.replaceAll(regEx, "");
        // The pass above treats regEx as a regular expression, so callers must escape
        // metacharacters. Only the plain space is removed here; tabs and other whitespace stay.
        str = str.replaceAll(" ", "");
        return str;
    }

    /**
     * 获取当前应用的版本号
     */
    public static String getVersionCode(Application app) {
        mApp = app;
        String pkName = mApp.getApplicationContext().getPackageName();
        String versionCode = null;
        try {
            // Yields versionName; stays null when the package lookup throws.
            versionCode = mApp.getApplicationContext().getPackageManager()
                    .getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当前移动设备的IP地址
     */
    public static String getLocalHostIp() {
        // Returns the first non-loopback address found on any interface, which may be IPv6 or
        // link-local depending on enumeration order; empty string when none exists or enumeration
        // fails.
        String ipaddress = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();/*得到每一个网络接口绑定的所有ip*/
                Enumeration<InetAddress> inet = nif.getInetAddresses();/*遍历每一个接口绑定的所有ip*/
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress()) {
                        ipaddress = ip.getHostAddress();
                        return ipaddress;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ipaddress;
    }

    /**
     * 获取当前WiFi连接信息中的mac地址。
     */
    public static String getLocalMac(Application app) {
        mApp = app;
        WifiManager wifiMng = (WifiManager) mApp.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfor = wifiMng.getConnectionInfo();
        return wifiInfor.getMacAddress();
    }
}
