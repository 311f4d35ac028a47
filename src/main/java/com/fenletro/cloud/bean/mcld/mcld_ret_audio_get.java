package com.fenletro.cloud.bean.mcld;

/**
 * Reply of audio get.
 */
public class mcld_ret_audio_get extends mcld_ret {
	public int mic_level;
	public int speaker_level;
}
