/*
 * Request context adding a datas string and a group string to mcld_ctx.
 */
package com.fenletro.cloud.bean.mcld;

public class mcld_ctx_log_set extends mcld_ctx {
	public String datas;
	public String group;
	
	public mcld_ctx_log_set(){
		
	}
}
