package com.fenletro.cloud.custom.view.bm;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Turns the touches on the video view into taps, drags, flings and pinches for its listener.
 * A pinch reports its factor against the span at the start of the pinch.
 */
public class EngineGestureDetector {

    private final OnMyGestureListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private final float mTouchSlop;
    private final float mMinimumVelocity;
    private VelocityTracker mVelocityTracker;
    private float mLastX, mLastY;
    private boolean mIsDragging;
    private boolean mScaledInGesture;
    private float mScaleFactor = 1.0f;

    public EngineGestureDetector(Context context, OnMyGestureListener listener) {
        mListener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mScaleFactor = 1.0f;
                mScaledInGesture = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScaleFactor *= detector.getScaleFactor();
                mListener.onScale(mScaleFactor);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                mListener.onScaleEnd();
            }
        });
    }

    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastX = x;
                mLastY = y;
                mIsDragging = false;
                mScaledInGesture = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int keepIndex = ev.getActionIndex() == 0 ? 1 : 0;
                mLastX = ev.getX(keepIndex);
                mLastY = ev.getY(keepIndex);
            case MotionEvent.ACTION_POINTER_DOWN:
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                }
                if (isScaling() || ev.getPointerCount() > 1) {
                    mLastX = x;
                    mLastY = y;
                    break;
                }
                float dx = x - mLastX, dy = y - mLastY;
                if (!mIsDragging) {
                    mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    mListener.onDrag(dx, dy);
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vx = mVelocityTracker.getXVelocity(), vy = mVelocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinimumVelocity) {
                        mListener.onFling(mLastX, mLastY, vx, vy);
                    }
                } else if (!mIsDragging && !mScaledInGesture) {
                    mListener.onTap();
                }
                mIsDragging = false;
                recycle();
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsDragging = false;
                recycle();
                break;
        }
        return true;
    }

    private void recycle() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
