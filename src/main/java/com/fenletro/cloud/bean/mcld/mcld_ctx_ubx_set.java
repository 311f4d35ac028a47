package com.fenletro.cloud.bean.mcld;

/**
 * Request of ubx set.
 */
public class mcld_ctx_ubx_set extends mcld_ctx {
	public String mode;
	public String wind_speed;
}
