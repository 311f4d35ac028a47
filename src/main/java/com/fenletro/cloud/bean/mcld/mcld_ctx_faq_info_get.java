package com.fenletro.cloud.bean.mcld;

/**
 * Request of faq info get.
 */
public class mcld_ctx_faq_info_get extends mcld_ctx {
	public String userName;
}
