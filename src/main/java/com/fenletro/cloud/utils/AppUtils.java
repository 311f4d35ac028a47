package com.fenletro.cloud.utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * App-wide helpers: language, local address, TV check, clearing the snapshot cache and mailing
 * log files.
 */
public class AppUtils {

	/** The phone's language code, e.g. "en". */
	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/** The phone's Wi-Fi IPv4 address, or null off Wi-Fi. */
	public static String getLocalIp(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
		return ip == 0 ? null : (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}

	public static boolean isRunOnTv(Context context) {
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		return uiModeManager != null
				&& uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	/** Deletes the cached device snapshots. */
	public static void clearCache(McldApp app) {
		FileUtils.getInstance(app).deleteFile(app.CACHE_PATH);
	}

	/**
	 * Lets the user send the given files by e-mail, with subject as the subject. Empty entries are
	 * left out.
	 */
	public static void sendEmail_parcelableArrayList(Activity activity, String subject, String[] filePaths) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for (String path : filePaths) {
			if (path != null) {
				uris.add(Uri.fromFile(new File(path)));
			}
		}
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		activity.startActivity(Intent.createChooser(intent, subject));
	}
}
