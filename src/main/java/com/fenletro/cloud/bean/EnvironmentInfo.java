package com.fenletro.cloud.bean;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.fenletro.cloud.bean.unit.HardwareInfo;
import com.fenletro.cloud.bean.unit.OperatingSystemInfo;
import com.fenletro.util.MLog;
import com.fenletro.util.MResource;

import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Environment part of a log record: app, hardware, system and locale.
 */
public class EnvironmentInfo {
	private Context mContext;
	private String webVersion;

	public EnvironmentInfo(Context context, String webVersion) {
		mContext = context;
		this.webVersion = webVersion;
	}

	public JSONObject toJSONObject() {
		JSONObject content = new JSONObject();
		try {
			content.put("name", "android_" + MResource.getStringValueByName(mContext, "mcs_app_name"));
			content.put("tid", String.valueOf(android.os.Process.myTid()));
			content.put(HardwareInfo.KEY, new HardwareInfo(mContext).toJSONObject());
			content.put(OperatingSystemInfo.KEY, new OperatingSystemInfo(mContext).toJSONObject());
			Locale locale = mContext.getResources().getConfiguration().locale;
			JSONObject local = new JSONObject();
			local.put("language", locale.getLanguage());
			local.put("timezone", TimeZone.getDefault().getID());
			content.put("local", local);
			PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			JSONObject app = new JSONObject();
			app.put("name", mContext.getPackageName());
			app.put("ver", info.versionName);
			app.put("language", locale.getLanguage());
			app.put("inst_time", String.valueOf(info.firstInstallTime));
			app.put("checksum", webVersion);
			content.put("app", app);
		} catch (Exception e) {
			MLog.e(e.getMessage());
		}
		return content;
	}
}
