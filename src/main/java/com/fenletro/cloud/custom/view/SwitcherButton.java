package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a tap turns it over and tells the listener. On is a green track with the knob
 * on the right, off a grey track with the knob on the left.
 */
public class SwitcherButton extends View implements View.OnClickListener {

    public interface onCheckChangeListener {
        void OnChanged(SwitcherButton switcherButton, boolean isChecked);
    }

    private boolean mChecked;
    private onCheckChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();

    public SwitcherButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnCheckChangeListener(onCheckChangeListener listener) {
        mListener = listener;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        setChecked(!mChecked);
        if (mListener != null) {
            mListener.OnChanged(this, mChecked);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), w = getWidth(), r = h / 2;
        mTrack.set(0, 0, w, h);
        mPaint.setColor(mChecked ? 0xFF4CAF50 : Color.LTGRAY);
        canvas.drawRoundRect(mTrack, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mChecked ? w - r : r, r, r * 0.8f, mPaint);
    }
}
