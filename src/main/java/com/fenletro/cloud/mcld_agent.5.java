package com.fenletro.cloud;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.fenletro.cloud.bean.mcld.mcld_cls_wtime;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msg_dewatch;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msg_watch;
import com.fenletro.cloud.bean.mcld.mcld_ctx_msgs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ubx_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record;
import com.fenletro.cloud.bean.mcld.mcld_ctx_record_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ubx_set;
import com.fenletro.cloud.bean.mcld.mcld_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_cam_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_msg_watch;
import com.fenletro.cloud.bean.mcld.mcld_ret_msgs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ptz_ubx_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ret_record;
import com.fenletro.cloud.bean.mcld.mcld_ret_record_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_ubx_set;
import com.fenletro.util.MLog;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every request method sends one command through sendMsg and answers the caller with a single
 * Message from ctx.handler carrying the ret object in obj. A null result there means success,
 * otherwise the result holds the error. The Handlers are built with no Looper argument, so they
 * bind to the calling thread's Looper, and these methods must run on a thread that has one.
 */
public class mcld_agent {
    public Application mApp = null;
    private static Handler handleRecordAck;
    private static Runnable recordRunnable;
    private  String mSn;
    public void record(final mcld_ctx_record ctx) {
        final mcld_ret_record ret_record = new mcld_ret_record();
        final Message retMessage = ctx.handler.obtainMessage();
        final StringBuilder schJson = new StringBuilder();
        // Kept in a field because the runnable reads it again on every renewal.
        mSn = ctx.sn;
        // This field is static and replaced on every record call, so the shared runnable always
        // posts to and reports through the most recent handler.
        handleRecordAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A fresh Message is obtained for every ack because a Message can only be sent
                // once. While the task is being renewed, each renewal produces another reply to
                // ctx.handler.
                Message retMsg = ctx.handler.obtainMessage();
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_record.result = errAdjust(ret_send_msg);

                if (ret_record.result != null) {
                    // Any error result ends the renewal loop, but the reply is still forwarded to
                    // the caller so it sees the failure.
                    handleRecordAck.removeCallbacks(recordRunnable);
                }
                retMsg.obj = ret_record;
                retMsg.sendToTarget();
            }
        };

        // Keeps the recording task alive by re-sending it periodically
        if(recordRunnable==null)
            recordRunnable =  new Runnable() {
        @Override
        public void run() {
            sendMsg("ccm_record_task_set",
                    "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + mSn + "'}, task:{sch:"
                            + schJson.toString() + ",keep:60000}}",
                    handleRecordAck);
            MLog.e("sn:"+mSn);
            // Each run reposts itself every 45000 ms. That is shorter than the keep:60000 sent
            // with every request, so each renewal goes out before that value is reached. Only a
            // non-null ack result or the "stop" path removes it.
            handleRecordAck.postDelayed(recordRunnable, 45000L);
        }
    };

    Handler handleRecordGetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When the context is cancelled, the reply is dropped and the caller receives no
            // message at all.
            if (!ctx.isCancelled) {
                mcld_ret_record_get ret_record_get = (mcld_ret_record_get) msg.obj;
                // The current schedule is copied into the task request unchanged. Only a failed
                // read is reported straight back; a successful one reports later through
                // handleRecordAck.
                if (ret_record_get.result == null) {
                    schJson.append("{enable:'" + ret_record_get.enable + "',full_time:'"
                            + ret_record_get.full_time + "'");
                    if (ret_record_get.times != null) {
                        schJson.append(",times:[");
                        for (int i = 0; i < ret_record_get.times.length; i++) {
                            mcld_cls_wtime cls_wtime = ret_record_get.times[i];
                            schJson.append("{wday:'" + cls_wtime.wday + "',start:'"
                                    + cls_wtime.start_time + "',end:'" + cls_wtime.end_time
                                    + "'},");
                        }
                        // Each time entry is written with a trailing comma, and the last one is
                        // removed before closing the array. Two entries give
                        // "times:[{...},{...}]".
                        schJson.deleteCharAt(schJson.length() - 1);
                        schJson.append("]");
                    }
                    schJson.append("}");

                    // keep_time must not be null. With "stop", the periodic renewal is cancelled
                    // first, then a single request with keep:-1 is sent.
                    if (ctx.keep_time.equals("stop")) {
                        handleRecordAck.removeCallbacks(recordRunnable);
                        sendMsg("ccm_record_task_set",
                                "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, task:{sch:"
                                        + schJson.toString() + ",keep:-1}}",
                                handleRecordAck);
                    } else {
                        handleRecordAck.post(recordRunnable);
                    }
                } else {
                    ret_record.result = ret_record_get.result;
                    retMessage.obj = ret_record;
                    retMessage.sendToTarget();
                }
            }
        }
    };

    // The schedule is fetched first because the task request has to carry it in its sch field.
    mcld_ctx_record_get ctx_record_get = new mcld_ctx_record_get();
    ctx_record_get.sn = ctx.sn;
    ctx_record_get.handler = handleRecordGetAck;
    record_get(ctx_record_get);
}
    public void msgs_get(final mcld_ctx_msgs_get ctx) {
    final mcld_ret_msgs_get ret_msgs_get = new mcld_ret_msgs_get();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleMsgsGetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_msgs_get.result = errAdjust(ret_send_msg);

                if (ret_msgs_get.result == null) {
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        ret_msgs_get.max_id = jsonObject.optInt("max_id");
                        ret_msgs_get.min_id = jsonObject.optInt("min_id");
                        ret_msgs_get.total = jsonObject.optInt("total");
                        ret_msgs_get.bound = jsonObject.optInt("bound");

                        // The message list is read only when total is positive. optInt gives 0 for
                        // missing keys, so an absent total means no messages are parsed.
                        if (ret_msgs_get.total > 0) {
                            JSONArray msgsArray = jsonObject.optJSONArray("messages");
                            if (msgsArray != null) {
                                ret_msgs_get.msgs = new mcld_msg[msgsArray.length()];
                                for (int i = 0; i < msgsArray.length(); i++) {
                                    mcld_msg msgItem = new mcld_msg();
                                    JSONObject msgObject = msgsArray.optJSONObject(i);
                                    msgItem.code = msgObject.optString("code");
                                    msgItem.msg_id = msgObject.optInt("msg_id");
                                    msgItem.date = msgObject.optInt("date");
                                    msgItem.type = msgObject.optString("type");
                                    msgItem.sn = msgObject.optString("sn");
                                    msgItem.user = msgObject.optString("user");
                                    // "p" is a list of {n, v} pairs folded into a map. A repeated
                                    // name keeps the last value.
                                    if (msgObject.has("p")) {
                                        JSONArray param = msgObject.optJSONArray("p");
                                        HashMap<String, String> pMap = new HashMap<String, String>();

                                        for (int j = 0; j < param.length(); j++) {
                                            JSONObject nv = param.optJSONObject(j);
                                            pMap.put(nv.optString("n"), nv.optString("v"));
                                        }
                                        msgItem.fields = pMap;
                                    }
                                    ret_msgs_get.msgs[i] = msgItem;
                                }
                            }
                        }
                    }
                }

                // The caller is answered whether or not parsing happened, with result carrying any
                // error.
                retMessage.obj = ret_msgs_get;
                retMessage.sendToTarget();
            }
        }
    };

    StringBuilder msgJson = new StringBuilder();
    msgJson.append("{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, flag:0, start:" + ctx.start
            + ", counts:" + ctx.counts);
    // The filter key is left out of the request entirely when no filter is set.
    if (ctx.filter != null) {
        msgJson.append(", filter:'" + ctx.filter + "'");
    }
    msgJson.append("}");

    sendMsg("ccm_msg_get", msgJson.toString(), handleMsgsGetAck);
}

    public void msg_watch(final mcld_ctx_msg_watch ctx) {
    final mcld_ret_msg_watch ret_msg_watch = new mcld_ret_msg_watch();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleMsgWatchAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This handler has no cancellation check, so the caller is always answered.
            mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
            ret_msg_watch.result = errAdjust(ret_send_msg);

            if (ret_msg_watch.result == null || ret_send_msg != null) {
                mcld_msg msgItem = null;
                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                MLog.e("exdev", "jsonobject is:" + jsonObject);
                if (jsonObject != null && jsonObject.has("items")) {
                    JSONArray msgsArray = jsonObject.optJSONArray("items");
                    ret_msg_watch.msgs = new mcld_msg[msgsArray.length()];

                    for (int i = 0; i < msgsArray.length(); i++) {
                        msgItem = new mcld_msg();
                        JSONObject msgObject = msgsArray.optJSONObject(i);
                        msgItem.code = msgObject.optString("code");
                        msgItem.msg_id = msgObject.optInt("msg_id");
                        msgItem.date = msgObject.optInt("date");
                        msgItem.type = msgObject.optString("type");
                        msgItem.sn = msgObject.optString("sn");
                        msgItem.user = msgObject.optString("user");

                        if (msgObject.has("p")) {
                            JSONArray param = msgObject.optJSONArray("p");
                            HashMap<String, String> pMap = new HashMap<String, String>();

                            for (int j = 0; j < param.length(); j++) {
                                JSONObject nv = param.optJSONObject(j);
                                pMap.put(nv.optString("n"), nv.optString("v"));
                            }

                            msgItem.fields = pMap;
                        }

                        ret_msg_watch.msgs[i] = msgItem;
                    }
                    // msgItem is the last parsed entry, so sn comes from the final item of the
                    // batch.
                    if (msgItem != null) {
                        ret_msg_watch.sn = msgItem.sn;
                    }
                }
            }
            retMessage.obj = ret_msg_watch;
            retMessage.sendToTarget();
        }
    };

    // The queue id is read from shared preferences on each call. The pick is made with timeout
    // 300000.
    String mQid = (String) SharedPrefsUtils.getParam(mApp, "qid");
    sendMsg("mmq_pick", "{qid:'" + mQid + "', timeout:300000}", handleMsgWatchAck);
}
    public void msg_dewatch(mcld_ctx_msg_dewatch ctx) {

}
    public void cam_get(final mcld_ctx_cam_get ctx) {
    final mcld_ret_cam_get ret_cam_get = new mcld_ret_cam_get();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleMiscGetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_cam_get.result = errAdjust(ret_send_msg);

                if (ret_cam_get.result == null) {
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        JSONObject info = jsonObject.optJSONObject("info");
                        if (info != null) {
                            ret_cam_get.flip = info.optInt("flip");
                            ret_cam_get.flicker_freq = info.optInt("power_freq");
                        }
                        if (jsonObject.has("resolute")) {
                            ret_cam_get.resolute = jsonObject.optString("resolute");
                            // An empty resolute value becomes the literal string "null", while a
                            // missing key leaves the field as Java null. Callers can therefore
                            // tell "present but empty" from "not reported".
                            if (TextUtils.isEmpty(ret_cam_get.resolute)) {
                                ret_cam_get.resolute = "null";
                            }
                        } else {
                            ret_cam_get.resolute = null;
                        }
                    }
                }
                retMessage.obj = ret_cam_get;
                retMessage.sendToTarget();
            }
        }
    };

    Handler handleImgGetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                // The image settings are read first. Only on success is ccm_misc_get chained, and
                // its handler overwrites result and sends the combined ret. On failure the caller
                // gets the image error at once.
                ret_cam_get.result = errAdjust(ret_send_msg);
                if (ret_cam_get.result == null) {
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        JSONObject confObj = jsonObject.optJSONObject("conf");
                        ret_cam_get.brightness = confObj.optInt("brightness");
                        ret_cam_get.contrast = confObj.optInt("contrast");
                        ret_cam_get.sharpness = confObj.optInt("sharpness");
                        ret_cam_get.day_night = confObj.optString("mode");
                        ret_cam_get.light_mode = confObj.optString("light_mode");
                        ret_cam_get.color_saturation = confObj.optInt("color_saturation");
                    }

                    sendMsg("ccm_misc_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'}}",
                            handleMiscGetAck);
                } else {
                    retMessage.obj = ret_cam_get;
                    retMessage.sendToTarget();
                }
            }
        }
    };

    // The token 'vs0' is sent with the image read; cam_set uses the same token for the write.
    sendMsg("ccm_img_get", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},token:'vs0'}",
            handleImgGetAck);
}
    public void cam_set(final mcld_ctx_cam_set ctx) {
    final mcld_ret_cam_set ret_cam_set = new mcld_ret_cam_set();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleMiscSetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_cam_set.result = errAdjust(ret_send_msg);
                retMessage.obj = ret_cam_set;
                retMessage.sendToTarget();
            }
        }
    };

    Handler handleImgSetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                ret_cam_set.result = errAdjust(ret_send_msg);
                // The misc settings are written only after ccm_img_set succeeds. Its error, if
                // any, becomes the final result.
                if (ret_cam_set.result == null) {
                    sendMsg("ccm_misc_set", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, info:{flip:" + ctx.flip + ", power_freq:"
                            + ctx.flicker_freq + "}, resolute:'" + ctx.resolute + "'}", handleMiscSetAck);
                } else {
                    retMessage.obj = ret_cam_set;
                    retMessage.sendToTarget();
                }
            }
        }
    };

    // Every image value is sent as a quoted string, numeric ones included.
    sendMsg("ccm_img_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},token:'vs0',conf:{mode:'"
                    + ctx.day_night + "',light_mode:'" + ctx.light_mode + "',brightness:'" + ctx.brightness
                    + "',color_saturation:'" + ctx.color_saturation + "',contrast:'" + ctx.contrast
                    + "',sharpness:'" + ctx.sharpness + "'}}",
            handleImgSetAck);
}
    public void ubx_get(mcld_ctx_ubx_get ctx) {
    final mcld_ret_ubx_get ret_ubx_get = new mcld_ret_ubx_get();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleUbxGetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_ubx_get.result = errAdjust(ret_send_msg);

                // Only the status is passed back; the reply body is not read here.
                retMessage.obj = ret_ubx_get;
                retMessage.sendToTarget();
            }
        }
    };

    // The Java escape "\\r\\n" puts the two-character sequences into the payload. The line ending
    // is produced only when the receiver decodes the JSON string.
    String ubxJson = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},cmd:'cmd=ctrl,code=query,filter=stat\\r\\n'}";
    sendMsg("ccm_uart_set", ubxJson, handleUbxGetAck);
}
    public void ubx_fan_set(mcld_ctx_ubx_set ctx) {
    final mcld_ret_ubx_set ret_ubx_set = new mcld_ret_ubx_set();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleUbxFanSetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_ubx_set.result = errAdjust(ret_send_msg);

                retMessage.obj = ret_ubx_set;
                retMessage.sendToTarget();
            }
        }
    };

    // wind_speed is inserted as-is into the UART command before the line ending.
    sendMsg("ccm_uart_set",
            "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},cmd:'cmd=ctrl,code=fan,value=" + ctx.wind_speed + "\\r\\n'}", handleUbxFanSetAck);

}
    public void ubx_purify_mode_set(mcld_ctx_ubx_set ctx) {
    final mcld_ret_ubx_set ret_ubx_set = new mcld_ret_ubx_set();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleUbxModeSetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!ctx.isCancelled) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_ubx_set.result = errAdjust(ret_send_msg);

                retMessage.obj = ret_ubx_set;
                retMessage.sendToTarget();
            }
        }
    };

    // mode is inserted as-is into the UART command before the line ending.
    sendMsg("ccm_uart_set",
            "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx.sn + "'},cmd:'cmd=ctrl,code=purify_mode,value=" + ctx.mode
                    + "\\r\\n'}",
            handleUbxModeSetAck);

}
    public void ptz_ubx_ctrl(final mcld_ctx_ptz_ubx_ctrl ctx) {
    final mcld_ret_ptz_ubx_ctrl ret_ptz_ctrl = new mcld_ret_ptz_ubx_ctrl();
    final Message retMessage = ctx.handler.obtainMessage();

    Handler handleUbxZMotorSetAck = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // This handler has no cancellation check, so the caller is always answered.
            mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
            ret_ptz_ctrl.result = errAdjust(ret_send_msg);
            retMessage.obj = ret_ptz_ctrl;
            retMessage.sendToTarget();
        }
    };

    // Only z is moved. Pan and tilt stay at 0, and the speed is fixed at x 48, y 16.
    String data = "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx.sn + "'}, trans:{pan_tilt:{x:0, y:0,z:" + ctx.z + "}}, speed:{pan_tilt:{x:48, y:16}}}";
    sendMsg("ccm_ptz_ctl", data, handleUbxZMotorSetAck);
}
}
