package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery outline filled to the camera's charge: green, orange at 50% and below, red at 20% and
 * below.
 */
public class BatteryView extends View {

    private float mPercent;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** @param percent charge, 0 to 100 */
    public void setBatteryPercent(float percent) {
        mPercent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float stroke = Math.max(1, h / 10);
        float capWidth = w / 10;
        float bodyRight = w - capWidth;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(stroke / 2, stroke / 2, bodyRight - stroke / 2, h - stroke / 2, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bodyRight, h / 3, w, h * 2 / 3, mPaint);
        mPaint.setColor(mPercent <= 20 ? Color.RED : mPercent <= 50 ? 0xFFFF9800 : Color.GREEN);
        float inner = (bodyRight - 2 * stroke) * mPercent / 100;
        canvas.drawRect(stroke * 1.5f, stroke * 1.5f, stroke * 1.5f + Math.max(0, inner - stroke), h - stroke * 1.5f, mPaint);
    }
}
