/*
 * Stand-in (host side, test scope) for the native library jni_mencrypt behind
 * com.fenletro.util.MEncrypt, which is not rebuilt: a Robolectric shadow of its natives doing the
 * work with the JDK (MD5, Base64, DES, Diffie-Hellman, nid tokens, sdc text, FSK tones, a loopback
 * file server) and handing LAN probes to the stand-in cameras of StandInCloud.
 */
package com.fenletro.util;

import com.fenletro.standin.Codec;
import com.fenletro.standin.StandInCloud;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

@Implements(value = MEncrypt.class, isInAndroidSdk = false)
public class ShadowMEncrypt {
    private static final AtomicInteger HANDLES = new AtomicInteger(100);
    /** DH handle -> {prime, private exponent}. */
    private static final Map<Integer, BigInteger[]> DH = new ConcurrentHashMap<>();
    private static final Map<Integer, HttpServer> HTTP = new ConcurrentHashMap<>();

    @RealObject
    private MEncrypt real;

    /** Forgets every handle, stops the file servers and drops the MEncrypt singleton. */
    public static void reset() {
        DH.clear();
        for (HttpServer s : HTTP.values()) {
            s.stop(0);
        }
        HTTP.clear();
        MEncrypt.mEncrypt = null;
    }

    @Implementation
    protected int create(String def) {
        return HANDLES.incrementAndGet();
    }

    @Implementation
    protected int destroy(int handle) {
        return 0;
    }

    @Implementation
    protected String msg_convert_type(int handle, String srcType, int dstVer) {
        return srcType;
    }

    @Implementation
    protected String msg_convert_json(int handle, String srcType, String srcJson, int dstVer) {
        return srcJson;
    }

    @Implementation
    protected int dh_create(String prime, String root) {
        BigInteger p = new BigInteger(prime);
        int h = HANDLES.incrementAndGet();
        DH.put(h, new BigInteger[]{p, new BigInteger(root), Codec.dhPrivate(p)});
        return h;
    }

    @Implementation
    protected int dh_destroy(int handle) {
        return DH.remove(handle) == null ? -1 : 0;
    }

    @Implementation
    protected String dh_get_public_key(int handle) {
        BigInteger[] k = DH.get(handle);
        return k == null ? null : k[1].modPow(k[2], k[0]).toString();
    }

    @Implementation
    protected String dh_get_share_key(int handle, String peerPublicKey) {
        BigInteger[] k = DH.get(handle);
        if (k == null || peerPublicKey == null || !peerPublicKey.matches("\\d+")) {
            return null;
        }
        return new BigInteger(peerPublicKey).modPow(k[2], k[0]).toString();
    }

    @Implementation
    protected byte[] md5_ex_encrypt(byte[] data) {
        return Codec.md5(data);
    }

    private static Base64.Encoder encoder(int type) {
        return type == 0 ? Base64.getEncoder() : Base64.getUrlEncoder().withoutPadding();
    }

    @Implementation
    protected String basex_encode(byte[] data, int type) {
        return encoder(type).encodeToString(data);
    }

    @Implementation
    protected byte[] basex_decode(String text, int type) {
        try {
            return (type == 0 ? Base64.getDecoder() : Base64.getUrlDecoder()).decode(text.trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Implementation
    protected byte[] mdes_enc(byte[] data, byte[] key) {
        return Codec.des(Cipher.ENCRYPT_MODE, data, key);
    }

    @Implementation
    protected String mdes_enc_hex(byte[] data, byte[] key) {
        byte[] enc = Codec.des(Cipher.ENCRYPT_MODE, data, key);
        return enc == null ? null : Codec.hex(enc);
    }

    @Implementation
    protected byte[] mdes_dec(byte[] data, byte[] key) {
        return Codec.des(Cipher.DECRYPT_MODE, data, key);
    }

    @Implementation
    protected byte[] mdes_dec_hex(byte[] data, byte[] key) {
        byte[] raw = Codec.unhex(new String(data, StandardCharsets.ISO_8859_1));
        return raw == null ? null : Codec.des(Cipher.DECRYPT_MODE, raw, key);
    }

    @Implementation
    protected String nid_encode(String id, long value, int type) {
        return Codec.nid('s', id, value, type);
    }

    @Implementation
    protected String nid_encode_by_lid(String id, long lid, int type) {
        return Codec.nid('l', id, lid, type);
    }

    /** Sends the probe to the stand-in cameras on the LAN and passes each reply to the callback. */
    @Implementation
    protected String msg_send_multicast(int handle, String msgType, String msgJson) {
        StandInCloud cloud = StandInCloud.running();
        if (cloud != null && "ProbeRequest".equals(msgType)) {
            for (String reply : cloud.lanProbe()) {
                real.on_msg_multicast(handle, "ProbeMatch", reply);
            }
        }
        return null;
    }

    @Implementation
    protected int wfc_create(String param) {
        return HANDLES.incrementAndGet();
    }

    @Implementation
    protected int wfc_destroy(int handle) {
        return 0;
    }

    private static int param(String json, String name, int dflt) {
        Matcher m = Pattern.compile(name + "\"?\\s*:\\s*(\\d+)").matcher(json == null ? "" : json);
        return m.find() && Integer.parseInt(m.group(1)) > 0 ? Integer.parseInt(m.group(1)) : dflt;
    }

    /**
     * FSK tones of the text's bytes (least significant bit first; freqhigh for 1, freqlow for 0) as
     * 16 kHz 16-bit little-endian mono PCM; returns the bytes written, or -1 when they don't fit.
     */
    @Implementation
    protected int mfsk_create(String param1, String param2, byte[] data) {
        byte[] text = param2.getBytes(StandardCharsets.UTF_8);
        int bits = text.length * 8;
        int perBit = Math.min(param(param1, "frame_len", 1024), data.length / 2 / Math.max(bits, 1));
        if (perBit < 8) {
            return -1;
        }
        int hi = param(param1, "freqhigh", 4000);
        int lo = param(param1, "freqlow", 2000);
        int pos = 0;
        for (int b = 0; b < bits; b++) {
            int f = ((text[b / 8] >> (b % 8)) & 1) == 1 ? hi : lo;
            for (int i = 0; i < perBit; i++) {
                short s = (short) (12000 * Math.sin(2 * Math.PI * f * i / 16000.0));
                data[pos++] = (byte) s;
                data[pos++] = (byte) (s >> 8);
            }
        }
        return pos;
    }

    /**
     * Serves a folder over HTTP on 127.0.0.1: param is an http_conf.xml (port, vpath, local_path) or
     * a file, whose folder is then served on port 7080. Returns a handle, or 0 on failure.
     */
    @Implementation
    protected int http_create(String param) {
        try {
            File f = new File(param);
            String conf = f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
            int port = conf.contains("<http_conf>") ? Integer.parseInt(tag(conf, "port", "7080")) : 7080;
            String vpath = conf.contains("<http_conf>") ? tag(conf, "vpath", "/") : "/";
            File root = conf.contains("<http_conf>") ? new File(tag(conf, "local_path", "."))
                    : (f.isDirectory() ? f : f.getAbsoluteFile().getParentFile());
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext(vpath, ex -> {
                String rel = ex.getRequestURI().getPath().substring(vpath.length());
                File file = new File(root, rel);
                boolean ok = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
                byte[] body = ok ? Files.readAllBytes(file.toPath()) : new byte[0];
                ex.sendResponseHeaders(ok ? 200 : 404, ok ? body.length : -1);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(body);
                }
            });
            server.start();
            int h = HANDLES.incrementAndGet();
            HTTP.put(h, server);
            return h;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String tag(String xml, String name, String dflt) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() && !m.group(1).isEmpty() ? m.group(1) : dflt;
    }

    /** The server answers on its own threads; this only waits (timeout in ms). */
    @Implementation
    protected int http_wait(int handle, int timeout) {
        try {
            Thread.sleep(Math.max(timeout, 1));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return HTTP.containsKey(handle) ? 0 : -1;
    }

    @Implementation
    protected int http_destroy(int handle) {
        HttpServer s = HTTP.remove(handle);
        if (s == null) {
            return -1;
        }
        s.stop(0);
        return 0;
    }

    @Implementation
    protected int sdcEncode(long[] values, byte[] out) {
        byte[] text = Codec.sdcEncode(values).getBytes(StandardCharsets.US_ASCII);
        if (text.length > out.length) {
            return -1;
        }
        System.arraycopy(text, 0, out, 0, text.length);
        return text.length;
    }

    @Implementation
    protected int sdcEncode(int[] values, byte[] out) {
        long[] v = new long[values.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = values[i];
        }
        return sdcEncode(v, out);
    }

    @Implementation
    protected int sdcEncode(short[] values, byte[] out) {
        long[] v = new long[values.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = values[i];
        }
        return sdcEncode(v, out);
    }

    @Implementation
    protected int sdcEncode(byte[] values, byte[] out) {
        long[] v = new long[values.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = values[i];
        }
        return sdcEncode(v, out);
    }

    @Implementation
    protected int sdcDecode(String text, long[] out) {
        return Codec.sdcDecode(text, out);
    }

    @Implementation
    protected int sdcDecode(String text, int[] out) {
        long[] v = new long[out.length];
        int n = Codec.sdcDecode(text, v);
        for (int i = 0; i < n; i++) {
            out[i] = (int) v[i];
        }
        return n;
    }

    @Implementation
    protected int sdcDecode(String text, short[] out) {
        long[] v = new long[out.length];
        int n = Codec.sdcDecode(text, v);
        for (int i = 0; i < n; i++) {
            out[i] = (short) v[i];
        }
        return n;
    }

    @Implementation
    protected int sdcDecode(String text, byte[] out) {
        long[] v = new long[out.length];
        int n = Codec.sdcDecode(text, v);
        for (int i = 0; i < n; i++) {
            out[i] = (byte) v[i];
        }
        return n;
    }
}
