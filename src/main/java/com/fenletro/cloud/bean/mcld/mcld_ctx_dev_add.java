package com.fenletro.cloud.bean.mcld;

/**
 * Request of dev add.
 */
public class mcld_ctx_dev_add extends mcld_ctx {
	public boolean isPasswdEncryp;
	public String passwd;
}
