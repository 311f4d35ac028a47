package com.fenletro.cloud.bean.mcld;

/**
 * Request of audio get.
 */
public class mcld_ctx_audio_get extends mcld_ctx {
}
