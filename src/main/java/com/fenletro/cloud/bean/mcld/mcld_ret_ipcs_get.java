package com.fenletro.cloud.bean.mcld;

/**
 * Reply of ipcs get.
 */
public class mcld_ret_ipcs_get extends mcld_ret {
	public mcld_cls_ipcs[] cls_ipcs;
}
