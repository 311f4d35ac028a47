package com.fenletro.media;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.fenletro.util.MLog;

/**
 * Captures preview frames (NV21, i.e. yuv/420sp) from the back or front camera and hands each to
 * the callback with the camera's rotation. ctrl("set", "front=1") switches to the front camera.
 */
public class MCamera implements Camera.PreviewCallback {
    Camera mCamera = null;
    Callback mCallback = null;
    int mFront = 0;
    int mRotation = 0;

    public interface Callback {
        public void onCameraFrame(byte[] buf, int width, int height, int rotation);
    }

    public int start(Activity activity, Callback callback, String params) {
        mCallback = callback;
        return open();
    }

    private int open() {
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == (mFront == 1)) {
                try {
                    mCamera = Camera.open(i);
                    mCamera.setPreviewTexture(new SurfaceTexture(0));
                    mCamera.setPreviewCallback(this);
                    mCamera.startPreview();
                    mRotation = info.orientation;
                    return 0;
                } catch (Exception e) {
                    MLog.e("camera open failed: " + e);
                    stop();
                    return -1;
                }
            }
        }
        return -1;
    }

    public void stop() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void ctrl(String method, String params) {
        if (method.equals("set") && params.startsWith("front=")) {
            mFront = Integer.parseInt(params.substring(6));
            if (mCamera != null) {
                stop();
                open();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        mCallback.onCameraFrame(data, size.width, size.height, mRotation);
    }
}
