/*
 * Stand-in for the maker's native, licence-keyed media engine (lib_mme): channels that read a
 * stream, count and store it, report on it and hand its frames to MediaEngine; h264ToJpg.
 *
 * Licence: create() refuses every key (the key resource mcs_mme_key ships empty) and returns 0; a
 * refused engine keeps no callback and makes no channels. Tests of what lies behind the check begin
 * there: they give the engine its callback as a granted create would.
 *
 * Stream format, served by the stand-in cloud as the body of an HTTP GET on the URL a channel gets
 * in src[0].url (http://127.0.0.1:<port>/...; the same bytes make a file:// source or destination):
 *   one ASCII header line "MECS <width> <height> <fps>\n" (width and height even, fps >= 1),
 *   then frames of width*height*3/2 bytes each, I420 (Y plane, U plane, V plane), fps per second.
 *   A live stream never ends. A recording of D ms holds D*fps/1000 frames and then ends (the server
 *   sets Content-Length and closes). Any status but 200, a refused connection, a bad header line,
 *   a missing file or a read error is a failure; the end of the body is not.
 * The server may send as fast as it likes: a channel reads at fps frames per second (real time),
 * except a channel with canvas 'none' (downloads), which reads as fast as the bytes come.
 * query figures: total_bytes = bytes read; played_duration = whole frames read * 1000 / fps (ms);
 * video_width/height from the header; buffering 1 and buffer_percent 0 until the first frame, then
 * 0 and 100; p2ping 0.
 * Talk: a channel with src data:// and an http dst POSTs what write() gets, chunked, with
 * Content-Type audio/L16;rate=8000;channels=1 (16-bit little-endian mono PCM from MMic); it ends
 * the body on chlDestroy.
 * Events, posted on the main looper: {type:"link", code:"linked"} once the source (or the talk
 * POST) is open; {type:"close", code:"failed"} on a failure, after which the channel is gone.
 */
package com.fenletro.media;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.fenletro.util.MLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mec {

    public interface Callback {
        int onMecEvent(MediaEngineEvent e);

        int onMecPack(MediaEnginePack p);
    }

    static final AtomicInteger sNextId = new AtomicInteger(0);
    final Map<Integer, Chl> mChannels = new ConcurrentHashMap<Integer, Chl>();
    volatile Callback mCallback = null;
    volatile String mCanvasType = "yuv/420p";

    public Mec() {
    }

    public int create(Callback cb, String canvasJson, String params) {
        try {
            mCanvasType = new JSONObject(canvasJson).getJSONObject("canvas").optString("type", mCanvasType);
        } catch (JSONException e) {
            MLog.e("invalid canvas: " + canvasJson);
        }
        MLog.e("media engine licence key refused");
        return 0;
    }

    public int destroy() {
        for (Integer id : mChannels.keySet()) {
            chlDestroy(id);
        }
        return 0;
    }

    public int chlCreate(String json) {
        if (mCallback == null) {
            MLog.e("media engine not created");
            return -1;
        }
        Chl chl;
        try {
            chl = new Chl(sNextId.incrementAndGet(), new JSONObject(json));
        } catch (JSONException e) {
            MLog.e("invalid channel params: " + json);
            return -1;
        }
        mChannels.put(chl.id, chl);
        chl.start();
        return chl.id;
    }

    public int chlDestroy(int id) {
        Chl chl = mChannels.remove(id);
        if (chl == null) {
            return -1;
        }
        chl.close();
        return 0;
    }

    public MediaEngineEvent ctrl(int chlId, String method, String params) {
        Chl chl = mChannels.get(chlId);
        if (chl == null) {
            return null;
        }
        MediaEngineEvent evt = event(chl.id, method);
        evt.code = "succeed";
        try {
            if (method.equals("query")) {
                JSONObject data = new JSONObject();
                data.put("total_bytes", chl.totalBytes);
                data.put("played_duration", chl.fps > 0 ? chl.frames * 1000L / chl.fps : 0);
                data.put("video_width", chl.width);
                data.put("video_height", chl.height);
                data.put("buffering", chl.frames > 0 ? 0 : 1);
                data.put("buffer_percent", chl.frames > 0 ? 100 : 0);
                data.put("p2ping", 0);
                evt.data = data.toString();
            } else if (method.equals("speaker.mute")) {
                chl.speakerMute = new JSONObject(params).optInt("value") == 1;
            } else if (method.equals("mic.mute")) {
                chl.micMute = new JSONObject(params).optInt("value") == 1;
            } else if (!method.equals("play")) {
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
        return evt;
    }

    public int write(MediaEnginePack p) {
        Chl chl = mChannels.get(p.chl_id);
        if (chl == null) {
            return -1;
        }
        if (!chl.micMute && p.data != null) {
            chl.send(p.data);
        }
        return 0;
    }

    /**
     * Writes the picture carried in frame (base64, optionally as a data: URL) into out and returns
     * its length.
     */
    public int h264ToJpg(String frame, byte[] out) {
        int comma = frame.startsWith("data:") ? frame.indexOf(',') : -1;
        byte[] data = Base64.decode(frame.substring(comma + 1), Base64.DEFAULT);
        int len = Math.min(data.length, out.length);
        System.arraycopy(data, 0, out, 0, len);
        return len;
    }

    static MediaEngineEvent event(int id, String type) {
        MediaEngineEvent evt = new MediaEngineEvent();
        evt.type = type;
        evt.chl = new MediaEngineEvent.Chl();
        evt.chl.id = id;
        return evt;
    }

    void post(final MediaEngineEvent evt) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Callback cb = mCallback;
                if (cb != null) {
                    cb.onMecEvent(evt);
                }
            }
        });
    }

    static String url(JSONObject params, String key) {
        JSONArray list = params.optJSONArray(key);
        JSONObject first = list != null ? list.optJSONObject(0) : null;
        return first != null ? first.optString("url") : "";
    }

    class Chl extends Thread {
        final int id;
        final String src;
        final String dst;
        final boolean paced;
        final boolean publish;
        volatile boolean alive = true;
        volatile boolean speakerMute = false;
        volatile boolean micMute = false;
        volatile long totalBytes = 0;
        volatile long frames = 0;
        volatile int width = 0;
        volatile int height = 0;
        volatile int fps = 0;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;

        Chl(int id, JSONObject params) {
            this.id = id;
            src = url(params, "src");
            dst = url(params, "dst");
            paced = !"none".equals(params.optString("canvas"));
            publish = src.length() == 0 || src.startsWith("data://");
            setDaemon(true);
        }

        public void run() {
            try {
                if (publish) {
                    publish();
                } else {
                    play();
                }
            } catch (IOException e) {
                if (alive) {
                    MLog.e("channel " + id + " failed: " + e);
                    mChannels.remove(id);
                    alive = false;
                    MediaEngineEvent evt = event(id, "close");
                    evt.code = "failed";
                    post(evt);
                }
            } finally {
                if (!publish || !alive) {
                    shut();
                }
            }
        }

        void publish() throws IOException {
            if (!dst.startsWith("http")) {
                return;
            }
            HttpURLConnection c = (HttpURLConnection) new URL(dst).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setChunkedStreamingMode(0);
            c.setReadTimeout(10000);
            c.setRequestProperty("Content-Type", "audio/L16;rate=8000;channels=1");
            OutputStream o = c.getOutputStream();
            synchronized (this) {
                conn = c;
                out = o;
            }
            linked();
        }

        synchronized void send(byte[] data) {
            if (out == null || conn == null) {
                return;
            }
            try {
                out.write(data);
                totalBytes += data.length;
            } catch (IOException e) {
                MLog.e("talk write failed: " + e);
            }
        }

        void play() throws IOException {
            if (src.startsWith("file://")) {
                in = new FileInputStream(src.substring(7));
            } else {
                conn = (HttpURLConnection) new URL(src).openConnection();
                conn.setConnectTimeout(10000);
                if (conn.getResponseCode() != 200) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                in = conn.getInputStream();
            }
            StringBuilder line = new StringBuilder();
            for (int b = in.read(); b != '\n'; b = in.read()) {
                if (b < 0 || line.length() > 64) {
                    throw new IOException("no stream header");
                }
                line.append((char) b);
            }
            String[] head = line.toString().split(" ");
            try {
                if (head.length != 4 || !head[0].equals("MECS")) {
                    throw new NumberFormatException();
                }
                width = Integer.parseInt(head[1]);
                height = Integer.parseInt(head[2]);
                fps = Integer.parseInt(head[3]);
            } catch (NumberFormatException e) {
                throw new IOException("bad stream header: " + line);
            }
            totalBytes = line.length() + 1;
            if (dst.startsWith("file://")) {
                out = new FileOutputStream(dst.substring(7));
                out.write((line + "\n").getBytes("US-ASCII"));
            }
            linked();
            long start = System.currentTimeMillis();
            while (alive) {
                byte[] frame = new byte[width * height * 3 / 2];
                int off = 0;
                while (off < frame.length) {
                    int n = in.read(frame, off, frame.length - off);
                    if (n < 0) {
                        return;
                    }
                    if (out != null) {
                        out.write(frame, off, n);
                    }
                    off += n;
                    totalBytes += n;
                }
                frames++;
                if (paced) {
                    deliver(frame);
                    long wait = start + frames * 1000 / fps - System.currentTimeMillis();
                    if (wait > 0) {
                        try {
                            Thread.sleep(wait);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }

        void linked() {
            if (alive) {
                MediaEngineEvent evt = event(id, "link");
                evt.code = "linked";
                post(evt);
            }
        }

        /** Hands the frame over as I420, or as RGBA where the canvas asks for rgba/32. */
        void deliver(byte[] frame) {
            Callback cb = mCallback;
            if (cb == null || !alive) {
                return;
            }
            MediaEnginePack pack = new MediaEnginePack();
            pack.chl_id = id;
            pack.type = new MediaEnginePackType();
            pack.type.major = "video";
            pack.type.sub = mCanvasType;
            pack.type.video = new MediaEngineVideo();
            pack.type.video.width = width;
            pack.type.video.height = height;
            pack.data = mCanvasType.equals("rgba/32") ? rgba(frame, width, height) : frame;
            cb.onMecPack(pack);
        }

        synchronized void shut() {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    if (conn.getDoOutput()) {
                        conn.getResponseCode();
                    }
                    conn.disconnect();
                }
            } catch (IOException e) {
                MLog.e("channel " + id + " close: " + e);
            }
            out = null;
            in = null;
            conn = null;
        }

        /** Ends the channel: a read stops, a written file is closed, a talk POST ends its body. */
        void close() {
            alive = false;
            interrupt();
            if (publish) {
                new Thread() {
                    public void run() {
                        shut();
                    }
                }.start();
            } else {
                HttpURLConnection c = conn;
                if (c != null) {
                    c.disconnect();
                }
            }
        }
    }

    static byte[] rgba(byte[] i420, int width, int height) {
        byte[] out = new byte[width * height * 4];
        int uBase = width * height;
        int vBase = uBase + uBase / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (i420[y * width + x] & 0xff) - 16;
                int uv = (y / 2) * (width / 2) + x / 2;
                int d = (i420[uBase + uv] & 0xff) - 128;
                int e = (i420[vBase + uv] & 0xff) - 128;
                int o = (y * width + x) * 4;
                out[o] = clip((298 * c + 409 * e + 128) >> 8);
                out[o + 1] = clip((298 * c - 100 * d - 208 * e + 128) >> 8);
                out[o + 2] = clip((298 * c + 516 * d + 128) >> 8);
                out[o + 3] = (byte) 255;
            }
        }
        return out;
    }

    static byte clip(int v) {
        return (byte) Math.max(0, Math.min(255, v));
    }
}
