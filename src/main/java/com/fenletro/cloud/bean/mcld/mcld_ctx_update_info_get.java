package com.fenletro.cloud.bean.mcld;

/**
 * Request of update info get.
 */
public class mcld_ctx_update_info_get extends mcld_ctx {
	public String lan;
	public String status;
	public String type;
	public String version;
}
