package com.fenletro.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The phone's network operator and connection type, for the logs.
 */
public class NetUtil {

	public static String getOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : tm.getNetworkOperatorName();
	}

	/** "wifi", "mobile", another type name in lower case, or "none". */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		int type = info.getType();
		return type == ConnectivityManager.TYPE_WIFI ? "wifi" : type == ConnectivityManager.TYPE_MOBILE ? "mobile"
				: info.getTypeName().toLowerCase(java.util.Locale.US);
	}
}
