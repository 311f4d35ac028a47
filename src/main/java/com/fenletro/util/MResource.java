package com.fenletro.util;

import android.content.Context;

/**
 * Looks resources up by name, so that each brand can ship its own set.
 */
public class MResource {

    private static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutIdByName(Context context, String name) {
        return getIdByName(context, "layout", name);
    }

    public static int getViewIdByName(Context context, String name) {
        return getIdByName(context, "id", name);
    }

    public static int getStringIdByName(Context context, String name) {
        return getIdByName(context, "string", name);
    }

    public static int getDrawableIdByName(Context context, String name) {
        return getIdByName(context, "drawable", name);
    }

    public static int getArrayIdByName(Context context, String name) {
        return getIdByName(context, "array", name);
    }

    public static int getStyleIdByName(Context context, String name) {
        return getIdByName(context, "style", name);
    }

    public static int getMipmapIdByName(Context context, String name) {
        return getIdByName(context, "mipmap", name);
    }

    public static int getRawIdByName(Context context, String name) {
        return getIdByName(context, "raw", name);
    }

    public static int getAnimIdByName(Context context, String name) {
        return getIdByName(context, "anim", name);
    }

    public static int getMenuIdByName(Context context, String name) {
        return getIdByName(context, "menu", name);
    }

    public static int getColorIdByNamecolor(Context context, String name) {
        return getIdByName(context, "color", name);
    }

    public static String getStringValueByName(Context context, String name) {
        return getStringValueByName(context, name, "");
    }

    /** The string of that name, or defaultValue when there is none. */
    public static String getStringValueByName(Context context, String name, String defaultValue) {
        int id = getStringIdByName(context, name);
        return id == 0 ? defaultValue : context.getString(id);
    }
}
