package com.fenletro.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * Draws the RGBA frames of the started channel on a SurfaceView, scaled to the view, and tells the
 * callback when the surface changes size.
 */
public class MScreen implements SurfaceHolder.Callback {
    SurfaceView mView;
    Callback mCallback;
    int mChlId = 0;
    Bitmap mBitmap = null;

    public interface Callback {
        public void onScreenSizeChange();
    }

    public MScreen(SurfaceView view, Callback callback) {
        mView = view;
        mCallback = callback;
        view.getHolder().addCallback(this);
    }

    public int start(int chlId, String params) {
        mChlId = chlId;
        return 0;
    }

    public void stop(int chlId) {
        if (mChlId == chlId) {
            mChlId = 0;
        }
    }

    public synchronized void writeSample(int chlId, byte[] rgba, int width, int height) {
        if (chlId != mChlId || rgba.length < width * height * 4) {
            return;
        }
        if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(rgba, 0, width * height * 4));
        SurfaceHolder holder = mView.getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawBitmap(mBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mCallback.onScreenSizeChange();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
