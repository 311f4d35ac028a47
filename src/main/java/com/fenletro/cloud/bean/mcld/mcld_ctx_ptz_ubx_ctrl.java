package com.fenletro.cloud.bean.mcld;

/**
 * Request of ptz ubx ctrl.
 */
public class mcld_ctx_ptz_ubx_ctrl extends mcld_ctx {
	public int z;
}
