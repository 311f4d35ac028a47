package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The microphone level while talking: a column of bars lit from the bottom up to the level.
 */
public class MicProgressView extends View {

    private static final int BARS = 10;
    private double mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MicProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param progress level, 0 to 1 (anything else, NaN included, shows as 0 or 1) */
    public void setProgress(double progress) {
        mProgress = progress > 0 ? Math.min(1, progress) : 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = getHeight() / (float) BARS;
        int lit = (int) Math.round(mProgress * BARS);
        for (int i = 0; i < BARS; i++) {
            mPaint.setColor(i < lit ? Color.GREEN : Color.GRAY);
            float bottom = getHeight() - i * slot;
            canvas.drawRect(0, bottom - slot * 0.7f, getWidth(), bottom, mPaint);
        }
    }
}
