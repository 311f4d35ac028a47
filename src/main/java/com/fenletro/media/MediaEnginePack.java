package com.fenletro.media;

import com.fenletro.mcore.pack_data;

/**
 * One media sample of a channel: an I420 or RGBA frame, or PCM, described by type.
 */
public class MediaEnginePack extends pack_data {
    int chl_id;
    public byte[] data;
    public MediaEnginePackType type;
}
