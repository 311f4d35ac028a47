/*
 * Result adding vbox_sn, dev_bind and user strings to mcld_ret.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ret_vbox_info_get extends mcld_ret{
	public String vbox_sn;
	public String dev_bind;
	public String user;

	public mcld_ret_vbox_info_get(){

	}


}
