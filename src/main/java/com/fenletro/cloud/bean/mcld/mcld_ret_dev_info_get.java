/*
 * Result fields for a device-info query: identity strings, capabilities, time zone and device-type
 * flags, on top of mcld_ret.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_dev_info_get extends mcld_ret {
	public String sn;
	public String type;
	public String model;
	public String logo;
	public String dome;
	public String ver;
	public String mfc;
	public String onset;
	public String cap;
	public String pixel;
	public String name;
	public int s_ratio = 0;
	public String rffreq;
	/**
	 * The time zone is held two ways: as a double and as an int count of minutes.
	 */
	public double timeZone;
	public int timeZone_min;
	public int hasexdev;
	public String sensor = "";
    public boolean is_box_ipc_video_delete = false;
	
	/**
	 * The boxed flags start false, so unboxing is safe, while scene starts null.
	 */
	public Boolean isFHeye = false;// 是否是鱼眼
	public Boolean isWhiteLight = false; // 设备是否是白光摄像头
	public Boolean isSearchByCid = false;// 是否是cid搜索的设备
	public String scene = null;
	public String spvVersion;
	
	public mcld_ret_dev_info_get(){
		
	}
	
}
