package com.fenletro.cloud.bean.mcld;

/**
 * Reply of vbox set.
 */
public class mcld_ret_vbox_set extends mcld_ret {
	public int position;
}
