package com.fenletro.cloud.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells a listener when playback is started or paused, also from its media
 * controller.
 */
public class MyVideoView extends VideoView {
    PlayPauseListener mListener = null;

    public interface PlayPauseListener {
        void onPlay();

        void onPause();
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (mListener != null) {
            mListener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mListener != null) {
            mListener.onPause();
        }
    }
}
