package com.fenletro.cloud.bean.mcld;

/**
 * Request of scene get.
 */
public class mcld_ctx_scene_get extends mcld_ctx {
}
