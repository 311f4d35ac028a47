package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Password strength as four segments: 25 lights one red, 50 two orange, 75 three and 100 four
 * green; the rest stay grey.
 */
public class PassStrengthView extends View {

    private static final int SEGMENTS = 4;
    private int mProgress;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PassStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param progress 0, 25, 50, 75 or 100 */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lit = mProgress * SEGMENTS / 100;
        int color = lit <= 1 ? Color.RED : lit == 2 ? 0xFFFF9800 : Color.GREEN;
        float slot = getWidth() / (float) SEGMENTS;
        float gap = slot / 10;
        for (int i = 0; i < SEGMENTS; i++) {
            mPaint.setColor(i < lit ? color : Color.LTGRAY);
            canvas.drawRect(i * slot + gap / 2, 0, (i + 1) * slot - gap / 2, getHeight(), mPaint);
        }
    }
}
