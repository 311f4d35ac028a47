package com.fenletro.cloud.bean;

/**
 * Figures of one sign-in, written into the login log (times in ms).
 */
public class LoginInfo {
	public String result = "";
	public String desc = "";
	public String type = "";
	public String src = "";
	public String dst = "";
	public String area = "";
	public long beginReq;
	public long finishReq;
	public long duration;
	public String esUrl = "";
	public String esOption = "";
	public long esBeginReq;
	public long esFinishReq;
	public long esDuration;
	public long esTryTimes;
	public long esTime;
	public String signalUrl = "";
	public String signalOption = "";
	public long signalBeginReq;
	public long signalFinishReq;
	public long signalDuration;
	public long signalTryTimes;
	public long signalTime;

	/** result is the sign-in's error code, null on success. */
	public void setResult(String result) {
		this.result = result == null ? "ok" : "fail";
		desc = result == null ? "" : result;
	}
}
