package com.fenletro.cloud.bean.mcld;

/**
 * Holder of mcld notice.
 */
public class mcld_notice {
	public String action;
	public String id;
	public int noticeTime;
	public String num;
	public String url;
}
