package com.fenletro.cloud.bean.mcld;

/**
 * Request of stock get.
 */
public class mcld_ctx_stock_get extends mcld_ctx {
	public int flag;
	public String model_key;
}
