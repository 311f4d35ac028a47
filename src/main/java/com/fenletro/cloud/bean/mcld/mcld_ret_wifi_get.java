package com.fenletro.cloud.bean.mcld;

/**
 * Reply of wifi get.
 */
public class mcld_ret_wifi_get extends mcld_ret {
	public int mVoiceHighFreq;
	public int mVoiceLowFreq;
	public String qrc;
	public String smart_wifi;
	public String snc;
	public String sncf;
	public String sncv;
	public int trans_mode;
	public String wfcnr;
}
