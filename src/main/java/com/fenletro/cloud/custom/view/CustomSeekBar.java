package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.ArrayList;

/**
 * A SeekBar whose track is painted over with the stretches given to initData, one after another
 * from the left, each as wide as its share (millionths of the track) in its colour; the thumb is
 * drawn again on top of them.
 */
public class CustomSeekBar extends SeekBar {

    private ArrayList<ProgressItem> mProgressItemsList = new ArrayList<ProgressItem>();
    private final Paint mPaint = new Paint();

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(ArrayList<ProgressItem> progressItemsList) {
        mProgressItemsList = progressItemsList;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getHeight() / 2 - getHeight() / 8;
        int bottom = getHeight() / 2 + getHeight() / 8;
        long done = 0;
        for (ProgressItem item : mProgressItemsList) {
            float start = left + trackWidth * (done / 1000000f);
            done += item.progressItemPercentage;
            float end = left + trackWidth * (done / 1000000f);
            mPaint.setColor(getResources().getColor(item.color));
            canvas.drawRect(start, top, end, bottom, mPaint);
        }
        Drawable thumb = getThumb();
        if (thumb != null) {
            canvas.save();
            canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            thumb.draw(canvas);
            canvas.restore();
        }
    }
}
