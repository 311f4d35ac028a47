package com.fenletro.cloud.custom.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that is pinched to zoom (1x to 4x) and dragged while zoomed, never leaving a gap
 * inside the screen area it was given (setScreen_W/H, else the activity's display). A single tap
 * tells the ViewListener.
 */
public class FixImageView extends ImageView {

    private static final float MAX_SCALE = 4.0f;

    private Activity mActivity;
    private int screen_W, screen_H;
    private float mScale = 1.0f;
    private ViewListener mViewListener;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    public FixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mViewListener != null) {
                    mViewListener.OnViewClick();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                moveBy(-distanceX, -distanceY);
                return true;
            }
        });
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale = Math.max(1.0f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                setScaleX(mScale);
                setScaleY(mScale);
                moveBy(0, 0);
                return true;
            }
        });
    }

    public void setmActivity(Activity activity) {
        mActivity = activity;
    }

    public void setScreen_W(int screenWidth) {
        screen_W = screenWidth;
    }

    public void setScreen_H(int screenHeight) {
        screen_H = screenHeight;
    }

    public void setOnViewListener(ViewListener listener) {
        mViewListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /** Moves the zoomed picture, keeping its edges outside the screen area. */
    private void moveBy(float dx, float dy) {
        int areaW = screen_W, areaH = screen_H;
        if ((areaW == 0 || areaH == 0) && mActivity != null) {
            areaW = mActivity.getResources().getDisplayMetrics().widthPixels;
            areaH = mActivity.getResources().getDisplayMetrics().heightPixels;
        }
        float shownW = areaW > 0 ? Math.min(areaW, getWidth()) : getWidth();
        float shownH = areaH > 0 ? Math.min(areaH, getHeight()) : getHeight();
        float limitX = Math.max(0, (getWidth() * mScale - shownW) / 2);
        float limitY = Math.max(0, (getHeight() * mScale - shownH) / 2);
        setTranslationX(Math.max(-limitX, Math.min(limitX, getTranslationX() + dx)));
        setTranslationY(Math.max(-limitY, Math.min(limitY, getTranslationY() + dy)));
    }
}
