package com.fenletro.cloud.utils;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import com.fenletro.util.MLog;

/**
 * Plays one PCM buffer. Each play() plays the whole buffer once on a new AudioTrack and returns
 * when it has sounded, i.e. after its real duration, or earlier on stopAudioTrack. isStop is true
 * while no play() runs.
 */
public class AudioPlayer {
    public boolean isStop = true;
    Handler mHandler;
    AudioParam mAudioParam;
    byte[] mData;
    AudioTrack mAudioTrack = null;

    public AudioPlayer(Handler handler) {
        mHandler = handler;
    }

    public void setAudioParam(AudioParam audioParam) {
        mAudioParam = audioParam;
    }

    public void setDataSource(byte[] data) {
        mData = data;
    }

    public boolean prepare() {
        isStop = true;
        return mData != null && mAudioParam != null;
    }

    public void play() {
        if (!prepare()) {
            return;
        }
        isStop = false;
        long start = System.currentTimeMillis();
        int minSize = AudioTrack.getMinBufferSize(mAudioParam.mFrequency, mAudioParam.mChannel, mAudioParam.mSampBit);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioParam.mFrequency, mAudioParam.mChannel,
                mAudioParam.mSampBit, Math.max(minSize, 4096), AudioTrack.MODE_STREAM);
        synchronized (this) {
            mAudioTrack = track;
        }
        try {
            track.play();
            track.write(mData, 0, mData.length);
        } catch (IllegalStateException e) {
            MLog.e("AudioPlayer play: " + e);
        }
        // 16-bit samples, one per channel, mFrequency per second.
        long duration = mData.length * 1000L / (2 * track.getChannelCount()) / mAudioParam.mFrequency;
        synchronized (this) {
            long left = duration - (System.currentTimeMillis() - start);
            while (mAudioTrack == track && left > 0) {
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    break;
                }
                left = duration - (System.currentTimeMillis() - start);
            }
            if (mAudioTrack == track) {
                mAudioTrack = null;
            }
        }
        track.release();
        isStop = true;
    }

    public synchronized void stopAudioTrack() {
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack = null;
        }
        notifyAll();
    }
}
