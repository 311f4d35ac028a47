package com.fenletro.cloud.custom.view.bm;

import android.view.View;

/**
 * Runs a runnable on the view's next animation frame.
 */
public class Compat {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
