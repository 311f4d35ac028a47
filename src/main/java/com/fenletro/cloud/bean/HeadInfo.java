package com.fenletro.cloud.bean;

import com.fenletro.util.MLog;

import org.json.JSONObject;

/**
 * Head of a log record: when, and for which account.
 */
public class HeadInfo {
	private String user;
	private String lid;

	public HeadInfo(String user, String lid) {
		this.user = user;
		this.lid = lid;
	}

	public JSONObject toJSONObject() {
		JSONObject content = new JSONObject();
		try {
			content.put("time", String.valueOf(System.currentTimeMillis() / 1000));
			content.put("user", user);
			content.put("lid", lid);
		} catch (Exception e) {
			MLog.e(e.getMessage());
		}
		return content;
	}
}
