package com.fenletro.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.fenletro.util.MLog;

/**
 * Records the microphone as 16-bit little-endian mono PCM at 8000 Hz and hands it to the callback
 * in frames of 40 ms (640 bytes). Each frame takes at least its own length, so frames come at the pace of
 * real audio even where read returns at once. "mic.mute" with "{value:1}" stops the delivery.
 */
public class MMic {
    static final int SAMPLE_RATE = 8000;
    static final int FRAME_MS = 40;
    static final int FRAME_BYTES = SAMPLE_RATE * 2 * FRAME_MS / 1000;

    AudioRecord mRecord = null;
    Thread mThread = null;
    volatile boolean mRunning = false;
    volatile boolean mMute = false;

    public interface Callback {
        public void onMicFrame(byte[] buf, int size);
    }

    public int start(final Callback callback, String params) {
        stop();
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, FRAME_BYTES * 4));
            mRecord.startRecording();
        } catch (Exception e) {
            MLog.e("mic start failed: " + e);
            if (mRecord != null) {
                mRecord.release();
                mRecord = null;
            }
            return -1;
        }
        mRunning = true;
        final AudioRecord record = mRecord;
        mThread = new Thread() {
            public void run() {
                while (mRunning) {
                    byte[] buf = new byte[FRAME_BYTES];
                    long t0 = System.currentTimeMillis();
                    int size = record.read(buf, 0, FRAME_BYTES);
                    if (size > 0 && !mMute && mRunning) {
                        callback.onMicFrame(buf, size);
                    }
                    try {
                        long wait = FRAME_MS - (System.currentTimeMillis() - t0);
                        if (wait > 0) {
                            Thread.sleep(wait);
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                record.stop();
                record.release();
            }
        };
        mThread.start();
        return 0;
    }

    public void stop() {
        mRunning = false;
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
        mRecord = null;
    }

    public void ctrl(String method, String params) {
        if (method.equals("mic.mute")) {
            mMute = params.equals("{value:1}");
        }
    }
}
