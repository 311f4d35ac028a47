package com.fenletro.cloud.bean.mcld;

/**
 * Reply of net get.
 */
public class mcld_ret_net_get extends mcld_ret {
	public mcld_cls_dns dns;
	public mcld_cls_network[] networks;
}
