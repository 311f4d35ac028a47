package com.fenletro.cloud.bean.mcld;

/**
 * Request of video get.
 */
public class mcld_ctx_video_get extends mcld_ctx {
}
