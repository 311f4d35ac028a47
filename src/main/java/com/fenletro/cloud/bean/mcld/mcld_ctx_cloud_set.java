/*
 * Request context adding device id, token, disable_scene and clid strings to mcld_ctx.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_cloud_set extends mcld_ctx{
	public String dev_id;
	public String token;
	public String disable_scene;
	public String clid;
	
	public mcld_ctx_cloud_set(){
		
	}
}
