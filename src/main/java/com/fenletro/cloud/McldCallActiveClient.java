/*
 * Signs an account in through three asynchronous steps, each ending in a Handler callback. First
 * it looks up the server for the user. Then it runs a Diffie-Hellman exchange with that server.
 * Finally it sends a login request whose password is hashed and then encrypted with the shared
 * key. The constructor starts the chain, and each handler starts the next request on success, with
 * mServer and mDhMod carrying state between steps. Outcomes reach the caller as an
 * mcld_ret_account_active posted to ctx.handler, where a null result means success.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.mcld.mcld_ctx_account_active;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_account_active;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class McldCallActiveClient {
    private mcld_agent mAgent;
    private Context mContext;
    private mcld_ctx_account_active mCtx;
    /**
     * Holds the host from the server lookup. Once it is set, sendMsg directs each later request to
     * it.
     */
    private String mServer;
    /**
     * Holds the handle from dh_create, kept so that the DH reply derives the shared key from the
     * same key pair.
     */
    private int mDhMod = 0;


    /**
     * Checks the credentials first. An empty or null user or password reports "accounts.system"
     * and stops before any network call. ctx.handler must already be set, because it receives that
     * report.
     */
    public McldCallActiveClient(mcld_agent agent, mcld_ctx_account_active ctx) {
        mAgent = agent;
        mContext = agent.mApp;
        mCtx = ctx;
        if ((mCtx.user == null) || (mCtx.user.length() == 0)) {
            MLog.e("User name can not be null");
            sendRet("accounts.system");
            return;
        } else if ((mCtx.passwd == null) || (mCtx.passwd.length() == 0)) {
            MLog.e("Pass can not be null");
            sendRet("accounts.system");
            return;
        }

        mcld_ctx_send_msg ctx_get_server = new mcld_ctx_send_msg();
        ctx_get_server.refer = agent;
        ctx_get_server.msg_json = "{user:'" + mCtx.user + "'}";
        ctx_get_server.handler = mHandlerCmipcgwGetAck;
        new McldCallGetServer(ctx_get_server);
    }

    /**
     * Each handler is created when the object is constructed, so it binds to the constructing
     * thread's Looper.
     */
    Handler mHandlerCmipcgwGetAck = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mcld_ret_send_msg ret = (mcld_ret_send_msg) msg.obj;

            // A lookup error is forwarded unchanged. Otherwise obj carries the server host, and a
            // null host ends the chain without any report.
            if (ret.result != null) {
                MLog.e("ret_send_msg return " + ret.result);
                sendRet(ret.result);
            } else {
                mServer = (String) ret.obj;

                if (mServer != null) {
                    // start the Diffie-Hellman key exchange with the signal server
                    mDhMod = mAgent.mMEncrypt.dh_create(AgentUtils.PRIME,
                            "5");
                    // The prime and root go out together with the public key, so the server
                    // computes with the same parameters.
                    String key_a2b = mAgent.mMEncrypt.dh_get_public_key(mDhMod);
                    sendMsg("cacs_dh_req",
                            "{bnum_prime:'" + AgentUtils.PRIME + "', root_num:'5' , key_a2b:'"
                                    + key_a2b + "', tid:0}", mHandlerCacsDhAck);
                }
            }
        }
    };

    Handler mHandlerCacsDhAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            mcld_ret_send_msg ret = (mcld_ret_send_msg) msg.obj;
            // getError merges transport errors and the reply's "result" field into one string, or
            // null.
            String errorString = getError(ret);
            if (errorString != null) {
                sendRet(errorString);
            } else {
                JSONObject jo = (JSONObject) ret.obj;

                if (jo != null) {
                    String key_b2a = jo.optString("key_b2a");
                    MLog.i("key_b2a:" + key_b2a);
                    // Combines the server's key_b2a with the key pair in mDhMod to derive the
                    // shared key, which is then stored on the agent.
                    String share_key = mAgent.mMEncrypt.dh_get_share_key(mDhMod, key_b2a);
                    mAgent.mShareKey = share_key;

                    String lid = jo.optString("lid");
                    // Skips the first two characters and parses the rest as hex. For example,
                    // "ab1f" gives 0x1f, which is 31. A lid of two characters or fewer leaves mLid
                    // unchanged.
                    if (lid.length() > 2) {
                        mAgent.mLid = Long.parseLong(lid.substring(2), 16);
                    }
                    // Local-device sessions store the key and lid under separate preference names,
                    // so they do not overwrite the cloud session's values.
                    if (mAgent.mIsLocalDev) {
                        SharedPrefsUtils.setParam(mContext, "share_local_key", share_key);
                        SharedPrefsUtils.setParam(mContext, "lid_local", lid);
                    } else {
                        SharedPrefsUtils.setParam(mContext, "share_key", share_key);
                        SharedPrefsUtils.setParam(mContext, "lid", lid);
                    }

                    // the password is sent as its md5, DES-encrypted with the shared key
                    byte[] passByte = null;
                    try {
                        // ISO-8859-1 is a standard charset on every Java platform, so this catch
                        // is not expected to run.
                        passByte = mCtx.passwd.getBytes("ISO-8859-1");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    byte[] passMd5Byte = mAgent.mMEncrypt.md5_ex_encrypt(passByte);
                    // The DES key is the shared key string's bytes in the platform's default
                    // charset.
                    String passMd5Des = mAgent.mMEncrypt.mdes_enc_hex(passMd5Byte, share_key.getBytes());

                    // Besides the credentials, the login sends the agent's getNidBaseLid value,
                    // session_req 1, and the params spv and appid, where appid is the app's
                    // package name.
                    sendMsg("cacs_login_req", "{lid:'" + lid + "', nid:'"
                            + mAgent.getNidBaseLid() + "', user:'" + mcld_agent.quoteValue(mCtx.user)
                            + "' , pass:'" + passMd5Des
                            + "', session_req:1, param:[{name:'spv',value:'v1'},{name:'appid',value:'"+mAgent.mApp.getPackageName()+"'}]}",
                            mHandlerCacsLoginAck);
                }
            }
        }
    };

    Handler mHandlerCacsLoginAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mcld_ret_send_msg ret = (mcld_ret_send_msg) msg.obj;
            // This is the last step. Any mapped error is reported, and otherwise null reports that
            // sign-in succeeded.
            String errorString = getError(ret);
            if (errorString != null) {
                sendRet(errorString);
            } else {
                sendRet(null);
            }
        }
    };

    /**
     * A transport result takes priority. Otherwise the JSON "result" field is used, and an empty
     * field means success. Unknown-user and bad-password codes, in either the accounts.* form or
     * the plain-text form, become err.sign_in.* codes, and other codes pass through. When result
     * is null, obj is expected to be a JSONObject.
     */
    private String getError(mcld_ret_send_msg ret) {
        String errorString = null;
        if (ret.result != null) {
            MLog.e("ret_send_msg return " + ret.result);
            errorString = ret.result;
        } else {
            JSONObject jo = (JSONObject) ret.obj;
            String result = jo.optString("result");
            if (result.length() > 0) {
                if (result.equals("accounts.user.unknown") || result.equals("Invalid user")) {
                    errorString = "err.sign_in.user.invalid";
                } else if (result.equals("accounts.pass.invalid") || result.equals("Invalid pass")) {
                    errorString = "err.sign_in.pass.invalid";
                } else {
                    errorString = result;
                }
            }
        }
        return errorString;
    }

    /**
     * Wraps the result in an mcld_ret_account_active and posts it to the caller's handler.
     */
    private void sendRet(String result) {
        mcld_ret_account_active ret = new mcld_ret_account_active();
        ret.result = result;
        ret.ret_type = "mcld_ret_account_active";

        Message ret_msg = mCtx.handler.obtainMessage();
        ret_msg.obj = ret;
        mCtx.handler.sendMessage(ret_msg);
    }

    private void sendMsg(String msg_type, String msg_json, Handler handler) {
        mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
        ctx_send_msg.msg_type = msg_type;
        ctx_send_msg.msg_json = msg_json;
        ctx_send_msg.handler = handler;
        // host stays unset while mServer is null.
        if (mServer != null) {
            ctx_send_msg.host = mServer;
        }
        mAgent.send_msg(ctx_send_msg);
    }

}
