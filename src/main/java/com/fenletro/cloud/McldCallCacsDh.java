/*
 * Runs the Diffie-Hellman key exchange with the signal server and reports the outcome through
 * OnDhCompletedListener: an error string, or null on success. start picks the server. For a local
 * device it uses the given address directly, and otherwise McldCallGetServer looks it up and
 * mHandlerCmipcgwGetAck continues. startDh sends the request, and mHandlerCacsDhAck either stores
 * the shared key and lid or retries against a cached server. Set the listener before calling
 * start, because results are dropped while no listener is set.
 */
package com.fenletro.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;

import org.json.JSONObject;

public class McldCallCacsDh {

    private mcld_agent mAgent = null;
    private Context mContext = null;
    /**
     * Holds the host used by sendMsg, taken from the local address, the lookup, or the cached
     * retry URL.
     */
    private String mServer = null;
    private int mDhMod = 0;
    /**
     * Receives each reported outcome. With no listener set, outcomes are silently dropped.
     */
    private OnDhCompletedListener mOnDhCompletedListener;


    public interface OnDhCompletedListener {
        void onDhCompleted(String error);
    }

    public void setOnDhCompletedListener(OnDhCompletedListener onDhCompletedListener) {
        mOnDhCompletedListener = onDhCompletedListener;
    }

    public McldCallCacsDh(mcld_agent agent) {
        mAgent = agent;
        mContext = agent.mApp;
    }

    /**
     * Resets the retry counter, so each call starts a fresh run. In local-device mode a null
     * localDevServer reports "err.network" at once. When login info is being collected, the chosen
     * signal URL is recorded there.
     */
    public void start(String localDevServer) {
        count_dh = 0;
        mcld_ctx_send_msg ctx_get_server = new mcld_ctx_send_msg();
        ctx_get_server.refer = mAgent;
        ctx_get_server.handler = mHandlerCmipcgwGetAck;
        ctx_get_server.localDevIp = localDevServer;
        if (mAgent.mIsLocalDev) {
            if (localDevServer != null) {
                mServer = localDevServer;
                if (AppLogCollect.getInstance().loginInfo != null) {
                    AppLogCollect.getInstance().loginInfo.signalUrl = mServer;
                    AppLogCollect.getInstance().loginInfo.signalOption = "es";
                }
                startDh();
            } else {
                sendRet("err.network");
            }
        } else {
            new McldCallGetServer(ctx_get_server);
        }
    }

    Handler mHandlerCmipcgwGetAck = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mcld_ret_send_msg ret = (mcld_ret_send_msg) msg.obj;

            // A lookup error is reported directly. A null host ends the run without any report.
            String error = ret.result;
            if (error != null) {
                MLog.e("McldCallGetServer return " + error);
                sendRet(error);
                return;
            }

            mServer = (String) ret.obj;
            if (AppLogCollect.getInstance().loginInfo != null) {
                AppLogCollect.getInstance().loginInfo.signalUrl = mServer;
            }
            if (mServer != null) {

                startDh();
            }
        }
    };

    /**
     * Creates a new DH key pair on every attempt and overwrites mDhMod, so a retry never reuses
     * the previous pair.
     */
    private void startDh() {
        mDhMod = mAgent.mMEncrypt.dh_create(AgentUtils.PRIME,
                "5");
        String key_a2b = mAgent.mMEncrypt.dh_get_public_key(mDhMod);
        sendMsg("cacs_dh_req",
                "{bnum_prime:'" + AgentUtils.PRIME + "', root_num:'5' , key_a2b:'"
                        + key_a2b + "', tid:0}", mHandlerCacsDhAck);
    }

    /**
     * Counts failed exchange attempts within the current start run.
     */
    private int count_dh = 0;

    Handler mHandlerCacsDhAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            mcld_ret_send_msg ret = (mcld_ret_send_msg) msg.obj;
            String errorString = getError(ret);
            if (errorString != null) {
                // "err.network" is reported without a retry. For any other error, count_dh goes
                // 0→1→2→3 on the first three failures, and the fourth failure reports because 3 >
                // 2. A retry happens only when the server contains "https" and a non-empty
                // "http_url" is cached. That URL is then saved as "server" and as
                // "signal_server_cache" before the exchange restarts. Otherwise the error is
                // reported at once.
                if (!"err.network".equals(errorString)) {
                    MLog.e("start_count_dh", String.valueOf(count_dh));
                    if (count_dh > 2) {
                        sendRet(errorString);
                        return;
                    }
                    count_dh++;
                    // on an https server, retry the exchange with the cached http server
                    if (mServer.contains("https")) {
                        String url = (String) SharedPrefsUtils.getParam(mAgent.mApp, "http_url");
                        if (mServer != null && url != null && !"".equals(url)) {
                            SharedPrefsUtils.setParam(mContext, "server", url);
                            SharedPrefsUtils.setParam(mContext, "signal_server_cache", url);
                            mServer = url;
                            startDh();
                            return;
                        }
                    }
                }

                sendRet(errorString);
            } else {
                JSONObject jo = (JSONObject) ret.obj;

                if (jo != null) {
                    String key_b2a = jo.optString("key_b2a");
                    MLog.i("key_b2a:" + key_b2a);
                    String share_key = mAgent.mMEncrypt.dh_get_share_key(mDhMod, key_b2a);
                    mAgent.mShareKey = share_key;

                    String lid = jo.optString("lid");
                    // Skips the first two characters and parses the rest as hex. For example,
                    // "ab1f" gives 31.
                    if (!TextUtils.isEmpty(lid)) {
                        mAgent.mLid = Long.parseLong(lid.substring(2), 16);
                    }
                    if (mAgent.mIsLocalDev) {
                        SharedPrefsUtils.setParam(mContext, "share_local_key", share_key);
                        SharedPrefsUtils.setParam(mContext, "lid_local", lid);
                    } else {
                        SharedPrefsUtils.setParam(mContext, "share_key", share_key);
                        SharedPrefsUtils.setParam(mContext, "lid", lid);
                    }
                }
                // Success is reported whenever the reply carries no error.
                sendRet(null);
            }
        }
    };

    /**
     * Result codes pass through unchanged here, unlike the sign-in client's mapping. When result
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
                MLog.e("ret_send_msg return " + result);
                errorString = result;
            }
        }
        return errorString;
    }

    private void sendRet(String result) {
        if (mOnDhCompletedListener != null) {
            mOnDhCompletedListener.onDhCompleted(result);
        }
    }

    /**
     * host stays unset while mServer is null.
     */
    private void sendMsg(String msg_type, String msg_json, Handler handler) {
        mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
        ctx_send_msg.msg_type = msg_type;
        ctx_send_msg.msg_json = msg_json;
        ctx_send_msg.handler = handler;
        if (mServer != null) {
            ctx_send_msg.host = mServer;
        }
        mAgent.send_msg(ctx_send_msg);
    }

}
