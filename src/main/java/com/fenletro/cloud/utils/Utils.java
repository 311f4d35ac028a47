package com.fenletro.cloud.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Time formatting, firmware feature checks and small device helpers used by the screens.
 */
public class Utils {

	/**
	 * Features that depend on the camera's firmware version.
	 */
	public enum Function {
		INFO, PLAY_BACK, PHOTE, PUSHTASK
	}

	/**
	 * Oldest firmware with these features. Versions look like "v1.6.2.1501281808" and are
	 * compared as text, the way the camera settings popup compares them.
	 */
	private static final String FUNCTION_MIN_VERSION = "v1.6.2.1501281808";

	public static boolean hasFunction(String firmwareVersion, Function function) {
		return firmwareVersion != null && firmwareVersion.startsWith("v")
				&& firmwareVersion.compareTo(FUNCTION_MIN_VERSION) >= 0;
	}

	/**
	 * Dark status bar icons over a light title bar.
	 */
	public static void StatusBarLightMode(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			View decor = activity.getWindow().getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}

	/**
	 * True when the phone is on the Wi-Fi network that the camera named by user opens itself.
	 */
	public static boolean isLoginBySsid(Context context, String user) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null || user == null) {
			return false;
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return user.trim().equalsIgnoreCase(ssid);
	}

	/**
	 * Days from start to end, both in seconds.
	 */
	public static float equation(long start, long end) {
		return (end - start) / (24f * 60 * 60);
	}

	/**
	 * Whether a "yyyy-MM-dd..." time lies on today's date.
	 */
	public static boolean IsToday(String time) {
		if (time == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			return format.format(format.parse(time)).equals(format.format(new Date()));
		} catch (ParseException e) {
			return false;
		}
	}

	/** Clock time "HH:mm:ss" of a time in milliseconds, in the phone's time zone. */
	public static String paserTime(long ms) {
		return new SimpleDateFormat("HH:mm:ss").format(new Date(ms));
	}

	/** Clock time "HH:mm:ss" of a time in milliseconds, in the camera's zone (hours from GMT). */
	public static String paserTime(long ms, double timezone) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(ms + (long) (timezone * 60 * 60 * 1000)));
	}

	/** "y/M/d HH:mm:ss" to milliseconds; 0 when it doesn't parse. */
	public static long dateToMs(String date) {
		try {
			return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Day "yyyy-MM-dd" of a time in milliseconds. */
	public static String msToDate(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/** "yyyy-MM-dd HH:mm:ss" of a time in milliseconds. */
	public static String msToTime(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** A length in milliseconds as "HH:mm:ss". */
	public static String getTimeLength(long ms) {
		long seconds = ms / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** An IPv4 address held in an int (lowest byte first) as dotted text. */
	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
	}
}
