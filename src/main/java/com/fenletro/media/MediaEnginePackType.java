/*
 * Describes a pack's kind: major video or audio, sub format, and the matching media details.
 */
package com.fenletro.media;

import com.fenletro.mcore.pack_data;

public class MediaEnginePackType extends pack_data {
    static String __type_name = "MediaEnginePackType";
    static int  __type_magic = -1717057493;

    String major;
    String sub;
    int changed_seq;
    public MediaEngineVideo video;
    MediaEngineAudio audio;
}
