/*
 * Stand-in for the maker's native fisheye library (window and buffer handles, circle calibration,
 * dewarping). It does no dewarping: calibration takes the circle inscribed in the frame, the other
 * calls accept their handles and change nothing.
 */
package com.fenletro.cloud.eyemedia.fhlibs;

import com.fenletro.cloud.eyemedia.bean.Circle;

public class FHSDK {

    public static boolean adjustCircle(byte[] yuv, int width, int height, int threshold, Circle circle) {
        circle.x = width / 2;
        circle.y = height / 2;
        circle.r = Math.min(width, height) / 2;
        return yuv != null && width > 0 && height > 0;
    }

    public static boolean setStandardCircle(int hWin, int x, int y, int r) {
        return r > 0;
    }

    public static boolean frameParse(int hBuffer, byte[] data, int len) {
        return data != null && data.length >= len;
    }

    public static void setImagingType(int hWin, int type) {
    }

    /** The view depth of the plain, undewarped picture. */
    public static float getMaxZDepth(int hWin) {
        return 1.0f;
    }

    public static void unbind(int hWin) {
    }

    public static void destroyBuffer(int hBuffer) {
    }

    public static void destroyWindow(int hWin) {
    }
}
