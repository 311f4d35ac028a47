/*
 * Carries a video pack's frame width, height and rotation, filled from camera frames and read
 * during rendering.
 */
package com.fenletro.media;

import com.fenletro.mcore.pack_data;

public class MediaEngineVideo extends pack_data {
    static String __type_name = "MediaEngineVideo";
    static int  __type_magic = 1024796833;

    public int width;
    public int height;
    public int[] byte_width;
    int radians;
}
