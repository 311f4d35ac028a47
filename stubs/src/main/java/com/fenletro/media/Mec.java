/*
 * Stand-in for the maker's native media engine (lib_mme): only what the cloud agent uses so far.
 */
package com.fenletro.media;

import android.util.Base64;

public class Mec {

    public Mec() {
    }

    /**
     * Writes the picture carried in frame (base64, optionally as a data: URL) into out and returns
     * its length.
     */
    public int h264ToJpg(String frame, byte[] out) {
        int comma = frame.startsWith("data:") ? frame.indexOf(',') : -1;
        byte[] data = Base64.decode(frame.substring(comma + 1), Base64.DEFAULT);
        int len = Math.min(data.length, out.length);
        System.arraycopy(data, 0, out, 0, len);
        return len;
    }
}
