package com.fenletro.cloud.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.fenletro.util.MLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wi-Fi facts for the add-device web pages, as JSON text.
 */
public class WifiUtils {

	private static WifiManager getWifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private static String trimQuotes(String ssid) {
		if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * {"ssid":..,"gatewayIp":..} of the network the phone is on; both empty when it isn't on Wi-Fi.
	 */
	public static String getConnectedWifiInfo(Context context) {
		WifiManager wifiManager = getWifiManager(context);
		JSONObject object = new JSONObject();
		try {
			String ssid = "";
			String gatewayIp = "";
			WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
			if (info != null && info.getNetworkId() != -1 && info.getSSID() != null) {
				ssid = trimQuotes(info.getSSID());
				gatewayIp = Utils.intToIp(wifiManager.getDhcpInfo().gateway);
			}
			object.put("ssid", ssid);
			object.put("gatewayIp", gatewayIp);
		} catch (JSONException e) {
			MLog.e("WifiUtils", "" + e);
		}
		return object.toString();
	}

	/**
	 * [{"ssid":..,"level":dBm,"capabilities":..}] of the last scan, one entry per named network.
	 */
	public static String getWifiList(Context context) {
		WifiManager wifiManager = getWifiManager(context);
		JSONArray array = new JSONArray();
		List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
		if (results != null) {
			Set<String> seen = new HashSet<String>();
			for (ScanResult result : results) {
				if (result.SSID == null || result.SSID.length() == 0 || !seen.add(result.SSID)) {
					continue;
				}
				try {
					JSONObject object = new JSONObject();
					object.put("ssid", result.SSID);
					object.put("level", result.level);
					object.put("capabilities", result.capabilities);
					array.put(object);
				} catch (JSONException e) {
					MLog.e("WifiUtils", "" + e);
				}
			}
		}
		return array.toString();
	}

	/**
	 * Joins the network named ssid. type: "0" open, "1" WEP, anything else WPA/WPA2 with pwd.
	 */
	public static void ConnectWifi(Context context, String type, String ssid, String pwd) {
		WifiManager wifiManager = getWifiManager(context);
		if (wifiManager == null) {
			return;
		}
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if ("0".equals(type)) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if ("1".equals(type)) {
			config.wepKeys[0] = "\"" + pwd + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.preSharedKey = "\"" + pwd + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		int networkId = wifiManager.addNetwork(config);
		MLog.i("WifiUtils", "connect " + ssid + " network " + networkId);
		if (networkId != -1) {
			wifiManager.enableNetwork(networkId, true);
			wifiManager.reconnect();
		}
	}
}
