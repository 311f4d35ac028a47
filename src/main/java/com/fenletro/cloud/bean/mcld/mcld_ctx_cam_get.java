package com.fenletro.cloud.bean.mcld;

/**
 * Request of cam get.
 */
public class mcld_ctx_cam_get extends mcld_ctx {
}
