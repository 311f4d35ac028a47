package com.fenletro.cloud.bean.mcld;

/**
 * Request of csfs set.
 */
public class mcld_ctx_csfs_set extends mcld_ctx {
	public String datas;
	public String keys;
}
