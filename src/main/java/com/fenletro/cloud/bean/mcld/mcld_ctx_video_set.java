package com.fenletro.cloud.bean.mcld;

/**
 * Request of video set.
 */
public class mcld_ctx_video_set extends mcld_ctx {
}
