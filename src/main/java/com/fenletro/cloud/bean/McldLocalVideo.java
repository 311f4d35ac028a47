package com.fenletro.cloud.bean;

import java.io.Serializable;

/**
 * A recording or picture saved on the phone. Recordings are written to disk as this object;
 * date is in seconds (10 digits) for recordings, duration in milliseconds.
 */
public class McldLocalVideo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String serialNumber;
	public String boxSerialNumber;
	public String nickName;
	public String date;
	public String time;
	public String duration;
	public String videoAddress;
	public String picAddress;
	public Boolean isBoxVideo;
	public Boolean isVBoxVideo;
	public boolean isVideo;
	public boolean isChecked;
	public int position;
}
