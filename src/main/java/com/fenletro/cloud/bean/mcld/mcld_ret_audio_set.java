package com.fenletro.cloud.bean.mcld;

/**
 * Reply of audio set.
 */
public class mcld_ret_audio_set extends mcld_ret {
}
