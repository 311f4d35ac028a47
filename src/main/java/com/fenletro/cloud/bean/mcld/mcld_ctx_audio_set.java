package com.fenletro.cloud.bean.mcld;

/**
 * Request of audio set.
 */
public class mcld_ctx_audio_set extends mcld_ctx {
	public int mic_level;
	public int speaker_level;
}
