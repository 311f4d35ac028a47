package com.fenletro.cloud.custom;

/**
 * Constants shared by the screens.
 */
public class Constants {

    /** The 64 characters random strings are built from, one per 6 bits. */
    public static final char[] ch = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();
}
