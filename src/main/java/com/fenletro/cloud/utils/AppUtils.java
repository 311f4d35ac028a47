package com.fenletro.cloud.utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.fenletro.cloud.McldApp;
import com.fenletro.cloud.util.FileUtils;
import com.fenletro.util.MLog;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * App-wide helpers: language, local address, TV check, clearing the snapshot cache and mailing
 * log files.
 */
public class AppUtils {

	/** The phone's language code, e.g. "en". */
	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/** The phone's first IPv4 address that isn't loopback, or null. */
	public static String getLocalIp(Context context) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			MLog.e("AppUtils", "" + e);
		}
		return null;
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
