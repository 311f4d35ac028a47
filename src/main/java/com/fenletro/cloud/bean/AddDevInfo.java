package com.fenletro.cloud.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Figures of one add-device session, written into the add-device log (times in s).
 */
public class AddDevInfo {
	public String result = "";
	public String devId = "";
	public String devIdWay = "";
	public String devType = "";
	public String startStat = "";
	public long actionStart;
	public long actionEnd;
	public long actionDuration;
	public List<AddDevOperation> actionListOperation = new ArrayList<AddDevOperation>();
	public String wifiCapt = "";
	public String wifiSend = "";
	public String wifiSsid = "";
	public String wifiEx = "";
	public long devStart;
	public long devRecvTime;
	public String devRecvWay = "";
	public long devRecvDuration;
	public long devRouterTime;
	public long devRouterEnd;
	public long devRouterDuration;
	public long devServerTime;
	public long devServerEnd;
	public long devServerDuration;
}
