package com.fenletro.cloud.bean.mcld;

/**
 * Request of appliaction upgrade get.
 */
public class mcld_ctx_appliaction_upgrade_get extends mcld_ctx {
	public String lang;
	public String ver_from;
	public String ver_type;
}
