package com.fenletro.cloud.eyemedia.opengles;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

/**
 * The GL view of the fisheye screen. The screen registers it on resume and unregisters it on pause,
 * which resumes and pauses its GL thread.
 */
public class GLFrameSurface extends GLSurfaceView {

    public GLFrameSurface(Context context) {
        super(context);
    }

    public void rigisterListener() {
        onResume();
    }

    public void unRigisterListener() {
        onPause();
    }

    /**
     * Gestures move the dewarped view, which needs the fisheye library; the plain picture takes
     * none.
     */
    public boolean onTouchView(View v, MotionEvent event) {
        return false;
    }
}
