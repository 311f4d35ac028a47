/*
 * Base result record holding a context id, start and end times, a result type and text, and a
 * refer object of any type.
 */
package com.fenletro.cloud.bean.mcld;

import java.io.Serializable;

public class mcld_ret implements Serializable{
	/**
	 * Error codes kept as dotted strings; ERR_NETWORK_FAIL extends the ERR_NETWORK prefix.
	 */
	public static final String ERR_TIMEOUT = "err.timeout";
	public static final String ERR_SYSTEM = "err.system";
	public static final String ERR_NETWORK = "err.network";
	public static final String ERR_NETWORK_FAIL = "err.network.fail";

	public long ctx_id;
	public long start_time;
	public long end_time;
	public String ret_type;
	public String result;
	public Object refer;
	
	
	public mcld_ret(){
		
	}
	
}
