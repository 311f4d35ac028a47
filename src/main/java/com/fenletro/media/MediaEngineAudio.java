package com.fenletro.media;

import com.fenletro.mcore.pack_data;

/**
 * Audio format of a pack: the sample rate of its 16-bit PCM.
 */
public class MediaEngineAudio extends pack_data {
    int sample_rates;
}
