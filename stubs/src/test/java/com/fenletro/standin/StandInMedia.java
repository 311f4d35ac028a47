/*
 * Stand-in (host side, test scope) for the media side of the cloud and its cameras, which is not
 * rebuilt: ccm_play, ccm_talk, ccm_replay and cms_cloud_replay, and the streams at the URLs they
 * give, in the format com.fenletro.media.Mec reads ("MECS <w> <h> <fps>\n", then I420 frames):
 * /media/live/<sn> flows as long as it is read, /media/rec/<sn>/<cid>/<sid> holds a recorded
 * segment of the camera and ends, /media/talk/<sn> takes the POSTed PCM and counts it.
 * Frames are computed: a gradient moving with the frame number, tinted by the serial number.
 */
package com.fenletro.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInMedia implements HttpHandler {
    static final int W = 64, H = 48, FPS = 10;

    final StandInCloud cloud;
    /** Bytes of PCM each device got from talk channels. */
    final Map<String, Long> talked = new ConcurrentHashMap<>();

    StandInMedia(StandInCloud c) {
        cloud = c;
        c.on("ccm_play", r -> url("uri", "/live/" + r.camera().sn));
        c.on("ccm_talk", r -> url("uri", "/talk/" + r.camera().sn));
        c.on("ccm_replay", r -> {
            String[] t = r.d.optString("token").split("_");
            StandInCloud.Dev d = r.camera();
            StandInCloud.Dev ipc = t.length >= 3 ? cloud.devs.get(t[0]) : null;
            if (ipc == null || !(ipc == d || "box".equals(d.type)) || !r.session().acct.devs.contains(ipc.sn)) {
                throw new StandInCloud.Fault("accounts.user.invalid");
            }
            return rec(ipc, t[1], t[2], 0);
        });
        c.on("cms_cloud_replay", r -> {
            StandInCloud.Dev v = cloud.devs.get(r.d.optString("vbox_sn"));
            if (v == null || v.ipc == null || !r.session().acct.devs.contains(v.sn)) {
                throw new StandInCloud.Fault("accounts.user.invalid");
            }
            return rec(cloud.devs.get(v.ipc), r.d.optString("cluster_id"), r.d.optString("sid"),
                    r.d.optLong("max_time"));
        });
    }

    /** Test code: the bytes of PCM talked to a device so far. */
    public long talkedBytes(String sn) {
        return talked.getOrDefault(sn, 0L);
    }

    private JSONObject url(String key, String path) throws Exception {
        return StandInCloud.json(key, StandInCloud.json("url", cloud.base() + "/media" + path));
    }

    private JSONObject rec(StandInCloud.Dev d, String cid, String sid, long maxMs) throws Exception {
        long[] seg = seg(d, cid + "/" + sid);
        if (seg == null) {
            throw new StandInCloud.Fault("ccm.system.err");
        }
        return StandInCloud.json("url", cloud.base() + "/media/rec/" + d.sn + "/" + cid + "/" + sid
                + (maxMs > 0 ? "?max=" + maxMs : ""));
    }

    private long[] seg(StandInCloud.Dev d, String cidSid) {
        synchronized (cloud) {
            for (long[] s : d.segs) {
                if ((s[0] + "/" + s[1]).equals(cidSid)) {
                    return s;
                }
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().split("/");
        StandInCloud.Dev d;
        synchronized (cloud) {
            d = p.length > 3 ? cloud.devs.get(p[3]) : null;
        }
        try {
            if (d == null || !d.online && !p[2].equals("rec")) {
                ex.sendResponseHeaders(404, -1);
            } else if (p[2].equals("talk") && "POST".equals(ex.getRequestMethod())) {
                InputStream in = ex.getRequestBody();
                byte[] buf = new byte[4096];
                for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
                    talked.merge(d.sn, (long) n, Long::sum);
                }
                ex.sendResponseHeaders(200, -1);
            } else if (p[2].equals("live") && p.length == 4) {
                stream(ex, d, -1);
            } else if (p[2].equals("rec") && p.length == 6 && seg(d, p[4] + "/" + p[5]) != null) {
                long[] s = seg(d, p[4] + "/" + p[5]);
                String q = ex.getRequestURI().getQuery();
                long ms = s[3] - s[2];
                if (q != null && q.startsWith("max=")) {
                    ms = Math.min(ms, Long.parseLong(q.substring(4)));
                }
                stream(ex, d, ms * FPS / 1000);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    /** Sends the header and frames: a live stream (frames < 0) at FPS until the reader leaves. */
    private static void stream(HttpExchange ex, StandInCloud.Dev d, long frames) throws IOException {
        byte[] head = ("MECS " + W + " " + H + " " + FPS + "\n").getBytes(StandardCharsets.US_ASCII);
        byte[] frame = new byte[W * H * 3 / 2];
        ex.sendResponseHeaders(200, frames < 0 ? 0 : head.length + frames * frame.length);
        OutputStream out = ex.getResponseBody();
        out.write(head);
        long start = System.currentTimeMillis();
        for (long n = 0; frames < 0 || n < frames; n++) {
            for (int i = 0; i < frame.length; i++) {
                frame[i] = (byte) (i < W * H ? i % W + i / W + n * 4 : d.sn.hashCode() >> (i < W * H * 5 / 4 ? 0 : 8));
            }
            out.write(frame);
            if (frames < 0) {
                out.flush();
                long wait = start + (n + 1) * 1000 / FPS - System.currentTimeMillis();
                if (wait > 0) {
                    try {
                        Thread.sleep(wait);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
        out.close();
    }
}
