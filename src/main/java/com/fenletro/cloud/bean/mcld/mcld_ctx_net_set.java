package com.fenletro.cloud.bean.mcld;

/**
 * Request of net set.
 */
public class mcld_ctx_net_set extends mcld_ctx {
	public mcld_cls_dns dns;
	public mcld_cls_network[] networks;
}
