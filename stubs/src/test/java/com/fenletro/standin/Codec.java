/*
 * Stand-in (host side, test scope): the wire formats shared by the native library jni_mencrypt
 * (ShadowMEncrypt) and the cloud server (StandInCloud), neither of which is rebuilt: the DES key
 * taken from a shared key, the nid token, and the "sdc" text of number series.
 */
package com.fenletro.standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Codec {
    static final SecureRandom RANDOM = new SecureRandom();

    private Codec() {
    }

    public static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** DES/ECB/PKCS5 with the first 8 bytes of the MD5 of the key text; null when the data don't decrypt. */
    public static byte[] des(int mode, byte[] data, byte[] key) {
        try {
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(md5(key), 0, 8, "DES"));
            return c.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    public static byte[] unhex(String s) {
        if (s == null || s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]*")) {
            return null;
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** The password the client sends: hex of DES(md5, shareKey) -> md5, or null. */
    public static byte[] desDecHex(String hex, String shareKey) {
        byte[] data = unhex(hex);
        return data == null || shareKey == null ? null
                : des(Cipher.DECRYPT_MODE, data, shareKey.getBytes(StandardCharsets.UTF_8));
    }

    /** A random private exponent in [1, p-2]. */
    public static BigInteger dhPrivate(BigInteger p) {
        return new BigInteger(p.bitLength() + 64, RANDOM).mod(p.subtract(BigInteger.valueOf(2))).add(BigInteger.ONE);
    }

    /**
     * nid token: kind ('l' for a link id, 's' for a session id), the id in hex, the sequence number
     * and a MAC made with the shared key, e.g. "s1a2b.7.0123456789abcdef".
     */
    public static String nid(char kind, String shareKey, long id, long seq) {
        String body = kind + Long.toHexString(id) + "." + seq;
        return body + "." + mac(shareKey, body);
    }

    static String mac(String shareKey, String body) {
        return hex(md5((shareKey + "|" + body).getBytes(StandardCharsets.UTF_8))).substring(0, 16);
    }

    /** The kind of a well-formed nid, or 0. */
    public static char nidKind(String nid) {
        return nid != null && nid.matches("[ls][0-9a-f]+\\.-?\\d+\\.[0-9a-f]{16}") ? nid.charAt(0) : 0;
    }

    public static long nidId(String nid) {
        return Long.parseLong(nid.substring(1, nid.indexOf('.')), 16);
    }

    public static boolean nidValid(String nid, String shareKey) {
        int last = nid.lastIndexOf('.');
        return mac(shareKey, nid.substring(0, last)).equals(nid.substring(last + 1));
    }

    /** sdc text: each value minus the one before it, in hex, comma separated. */
    public static String sdcEncode(long[] values) {
        StringBuilder sb = new StringBuilder();
        long prev = 0;
        for (int i = 0; i < values.length; i++) {
            sb.append(i > 0 ? "," : "").append(Long.toHexString(values[i] - prev));
            prev = values[i];
        }
        return sb.toString();
    }

    /** Fills out (as far as both reach) from sdc text and returns the count filled. */
    public static int sdcDecode(String text, long[] out) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        String[] parts = text.split(",");
        long v = 0;
        int n = Math.min(parts.length, out.length);
        for (int i = 0; i < n; i++) {
            v += Long.parseUnsignedLong(parts[i], 16);
            out[i] = v;
        }
        return n;
    }
}
