package com.fenletro.cloud.bean;

/**
 * Figures of the app's runs, written into the app-start log.
 */
public class AppLiveInfo {
	public long runTimes;
	public long runStart;
	public String historyFirstVer = "";
	public long historyFirstTime;
	public String historyLastVer = "";
	public long historyLastTime;
	public long activeStart;
	public long activeDuration;
	public long activeTimes;
	public String activeWay = "";
}
