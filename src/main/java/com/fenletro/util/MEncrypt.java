/*
 * Java binding to the native library "jni_mencrypt", kept as one lazily created shared instance.
 * getInstance(String) must run first: it creates the instance and stores the native handle from
 * create(def), which the private handle-taking natives then receive through the public wrappers.
 * Native code calls back into on_msg_multicast, which forwards to the registered Callback. A
 * second handle, mJniWfc, tracks the object made by mwfc_create until mwfc_destroy clears it.
 */
package com.fenletro.util;

public class MEncrypt {
    /**
     * Shared instance; stays null until getInstance(String) is first called.
     */
    static MEncrypt mEncrypt;
    Callback mCallback = null;
    /**
     * Native handle returned by create; stays 0 until init runs and is passed to the msg_convert_*
     * and msg_send_multicast natives.
     */
    int mJniHandle;
    /**
     * Handle from wfc_create; 0 means none is held.
     */
    int mJniWfc = 0;

    public interface Callback {
        int on_msg_multicast(String msgType, String msgJson);
    }

    public native int create(String def);

    public native int dh_create(String prime, String root);

    public native int dh_destroy(int handle);

    public native String dh_get_public_key(int handle);

    public native String dh_get_share_key(int handle, String peerPublicKey);

    public native int http_create(String param);

    public native int http_destroy(int handle);

    public native int http_wait(int handle, int timeout);

    public native int mfsk_create(String param1, String param2, byte[] data);

    public native String msg_send_multicast(int handle, String msgType, String msgJson);

    static {
        // Runs when the class is initialized, so the library is loaded before any native method
        // here can be invoked.
        System.loadLibrary("jni_mencrypt");
    }

    public static MEncrypt getInstance() {
        // Creates nothing, so this returns null until getInstance(String) has run once.
        return mEncrypt;
    }

    public static MEncrypt getInstance(String def) {
        // def is used only on the first call; later calls return the existing instance and ignore
        // their argument.
        if (mEncrypt == null) {
            mEncrypt = new MEncrypt();
            mEncrypt.init(def);
        }
        return mEncrypt;
    }

    public int init(String def) {
        // The handle from create is stored unchecked, and init reports 0 whatever create returned.
        this.mJniHandle = create(def);
        return 0;
    }

    private native int destroy(int handle);

    private native String msg_convert_json(int handle, String srcType, String srcJson, int dstVer);

    private native String msg_convert_type(int handle, String srcType, int dstVer);

    public String msg_convert_type(String srcType, int dstVer) {
        return msg_convert_type(this.mJniHandle, srcType, dstVer);
    }

    public String msg_convert_json(String srcType, String srcJson, int dstVer) {
        return msg_convert_json(this.mJniHandle, srcType, srcJson, dstVer);
    }

    public native byte[] mdes_dec(byte[] data, byte[] key);

    public native byte[] mdes_dec_hex(byte[] data, byte[] key);

    public native byte[] mdes_enc(byte[] data, byte[] key);

    public native String mdes_enc_hex(byte[] data, byte[] key);

    public native String basex_encode(byte[] data, int type);

    public native byte[] basex_decode(String text, int type);

    public native byte[] md5_ex_encrypt(byte[] data);

    public native String nid_encode(String id, long value, int type);

    public native String nid_encode_by_lid(String id, long lid, int type);

    // Invoked from native code when a multicast message arrives.
    public int on_msg_multicast(int jni_mec, String msg_type, String msg_json) {
        // With no callback registered the native side receives 0.
        if (this.mCallback == null) {
            return 0;
        }
        return this.mCallback.on_msg_multicast(msg_type, msg_json);
    }

    public int set_multicast_callback(Callback cb) {
        this.mCallback = cb;
        return 0;
    }

    public String msg_send_multicast(String topic, String json) {
        // The native result is discarded, so this wrapper always returns null.
        msg_send_multicast(this.mJniHandle, topic, json);
        return null;
    }

    private native int wfc_create(String param);

    private native int wfc_destroy(int handle);

    public int mwfc_create(String json) {
        this.mJniWfc = wfc_create(json);
        return this.mJniWfc;
    }

    public void mwfc_destroy() {
        // The field is reset to 0 on the next line, whatever wfc_destroy returns.
        this.mJniWfc = wfc_destroy(this.mJniWfc);
        this.mJniWfc = 0;
    }

    /**
     * The overloads differ only in the element type of the array passed to native code.
     */
    public native int sdcEncode(int[] values, byte[] out);

    public native int sdcEncode(long[] values, byte[] out);

    public native int sdcEncode(short[] values, byte[] out);

    public native int sdcEncode(byte[] values, byte[] out);

    public native int sdcDecode(String text, int[] out);

    public native int sdcDecode(String text, long[] out);

    public native int sdcDecode(String text, short[] out);

    public native int sdcDecode(String text, byte[] out);
}
