package com.fenletro.cloud.bean.mcld;

/**
 * Request of pic get.
 */
public class mcld_ctx_pic_get extends mcld_ctx {
	public int _flag;
	public int flag;
	public boolean isRefresh;
	public String localDevIp;
	public String tag;
	public String token;
	public String type;
}
