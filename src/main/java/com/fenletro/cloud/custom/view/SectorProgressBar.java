package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pie that fills clockwise from the top as the progress grows, inside a border ring of the
 * width set (0 draws no ring).
 */
public class SectorProgressBar extends View {

    private int mProgress;
    private int mBorderWidth = 4;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public SectorProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    /** @param progress 0 to 100 */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - mBorderWidth / 2f;
        if (mBorderWidth > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setColor(Color.GRAY);
            canvas.drawCircle(cx, cy, r, mPaint);
        }
        float inner = r - mBorderWidth / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFF2196F3);
        mOval.set(cx - inner, cy - inner, cx + inner, cy + inner);
        canvas.drawArc(mOval, -90, 360 * mProgress / 100f, true, mPaint);
    }
}
