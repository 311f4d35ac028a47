package com.fenletro.cloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.fenletro.cloud.McldApp;
import com.fenletro.util.MLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Finds out why something failed: the phone's network or the cloud server. The answer comes on
 * the main thread: checkNetFail with 0 (no network), 1 (network not connected), 3 (server
 * unreachable) or 5 (server answers with an error), else checkNetSuccess.
 */
public class NetCheckThread extends Thread {
	private static final int TIMEOUT_MS = 10000;
	private final Context mContext;
	private final String mType;
	private final String mSerialNumber;
	private final NetCheckCallback mCallback;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public interface NetCheckCallback {
		void checkNetSuccess();

		void checkNetFail(int errCode);
	}

	public NetCheckThread(Context context, String type, String serialNumber, NetCheckCallback callback) {
		mContext = context;
		mType = type;
		mSerialNumber = serialNumber;
		mCallback = callback;
	}

	@Override
	public void run() {
		final int code = check();
		MLog.i("NetCheckThread", mType + " " + mSerialNumber + " result " + code);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (code < 0) {
					mCallback.checkNetSuccess();
				} else {
					mCallback.checkNetFail(code);
				}
			}
		});
	}

	private int check() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return 0;
		}
		if (!info.isConnected()) {
			return 1;
		}
		McldApp app = (McldApp) mContext.getApplicationContext();
		String server = app.mAgent == null ? null : app.mAgent.mSrv;
		if (server == null || server.length() == 0) {
			return 5;
		}
		if (!server.startsWith("http")) {
			server = "http://" + server;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(server).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			return connection.getResponseCode() >= 500 ? 5 : -1;
		} catch (IOException e) {
			MLog.e("NetCheckThread", "" + e);
			return 3;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
