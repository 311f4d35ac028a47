package com.fenletro.cloud.bean.mcld;

import java.util.HashMap;

/**
 * Holder of mcld msg.
 */
public class mcld_msg {
	public String code;
	public int date;
	public HashMap<String,String> fields;
	public int msg_id;
	public String sn;
	public String type;
	public String user;
}
