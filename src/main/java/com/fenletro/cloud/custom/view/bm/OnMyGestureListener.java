package com.fenletro.cloud.custom.view.bm;

/**
 * Gestures seen by EngineGestureDetector.
 */
public interface OnMyGestureListener {

    /** A touch that neither dragged nor pinched. */
    void onTap();

    /** One finger moved by (dx, dy) pixels since the last report. */
    void onDrag(float dx, float dy);

    /** A drag ended at (startX, startY) still moving at (velocityX, velocityY) pixels a second. */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    /** The pinch ended. */
    void onScaleEnd();

    /** The pinch spread, as a factor of the span at its start (2 = twice as wide). */
    void onScale(float scaleFactor);
}
