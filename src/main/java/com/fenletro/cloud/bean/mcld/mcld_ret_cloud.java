/*
 * Result adding a clid string and an mcld_dev device record to mcld_ret.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_cloud extends mcld_ret {
	public String clid;
	public mcld_dev dev;
	
	public mcld_ret_cloud(){
		
	}
	
}
