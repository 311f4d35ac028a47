package com.fenletro.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the 16-bit mono PCM of incoming audio packs on an AudioTrack, which is made again when the
 * sample rate changes.
 */
public class MSpeaker {
    AudioTrack mTrack = null;
    int mSampleRate = 0;

    public int start(String params) {
        return 0;
    }

    public synchronized void stop() {
        if (mTrack != null) {
            mTrack.stop();
            mTrack.release();
            mTrack = null;
        }
    }

    public synchronized void writeSample(byte[] pcm, int len, int sampleRate) {
        if (mTrack == null || mSampleRate != sampleRate) {
            stop();
            mSampleRate = sampleRate;
            int size = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, len), AudioTrack.MODE_STREAM);
            mTrack.play();
        }
        mTrack.write(pcm, 0, len);
    }
}
