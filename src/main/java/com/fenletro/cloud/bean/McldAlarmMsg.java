package com.fenletro.cloud.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An alarm message picked from the cloud, passed to the screens in the push broadcast.
 */
public class McldAlarmMsg implements Serializable {
	private int msg_id;
	private String sn;
	private String code;
	private String type;
	private String date;
	private String user;
	private HashMap<String, String> hashMap;

	public int getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(int msg_id) {
		this.msg_id = msg_id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public HashMap<String, String> getHashMap() {
		return hashMap;
	}

	public void setHashMap(HashMap<String, String> hashMap) {
		this.hashMap = hashMap;
	}
}
