/*
 * Request context adding integer x, y and zoom values to mcld_ctx.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_ptz_ctrl extends mcld_ctx{
	public int x;
	public int y;
	public int zoom;

	public mcld_ctx_ptz_ctrl(){

	}
}
