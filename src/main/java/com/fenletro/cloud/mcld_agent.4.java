package com.fenletro.cloud;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.fenletro.cloud.bean.GridItemDev;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_search;
import com.fenletro.cloud.bean.mcld.mcld_ctx_cache_clear;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_del;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exdev_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_pic_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_playback;
import com.fenletro.cloud.bean.mcld.mcld_ctx_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_playback;
import com.fenletro.cloud.bean.mcld.mcld_dev;
import com.fenletro.cloud.bean.mcld.mcld_devs;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_search;
import com.fenletro.cloud.bean.mcld.mcld_ret_cache_clear;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_dev_del;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_add;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_del;
import com.fenletro.cloud.bean.mcld.mcld_ret_exdev_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_log_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_playback;
import com.fenletro.cloud.bean.mcld.mcld_ret_ptz_ctrl;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_playback;
import com.fenletro.util.MLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cloud agent request handlers: each one builds a message, sends it, and
 * writes the reply back to the caller's handler.
 */
public class mcld_agent {
    public Application mApp = null;
    public mcld_devs mDevs = null;
    /**
     * Three per-type device lists: ipc, box and other. The slots start out null.
     */
    public List<mcld_dev>[] lists = new ArrayList[3];
    public List<GridItemDev> Lists = new ArrayList<>();
    private McldCallGetPic mMcldCallGetPic;
    private String mDefaultProto;

    public void vboxplayback(final mcld_ctx_vbox_playback ctx) {
        final mcld_ret_vbox_playback ret_playback = new mcld_ret_vbox_playback();
        final Message retMessage = ctx.handler.obtainMessage();
        // new Handler() binds to the Looper of the thread calling this method, so every request
        // method must run on a thread that has a Looper. The ack is then handled on that same
        // thread.
        Handler handleReplayAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Once the caller cancels, no reply is posted to ctx.handler and the success/fail
                // counters are left unchanged.
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                if (ret_send_msg == null) {
                    MLog.e("ret_send_msg == null");
                }
                ret_playback.result = errAdjust(ret_send_msg);
                // A null result from errAdjust is treated as success. Any non-null value counts as
                // a failure and is passed to the caller as is.
                if (ret_playback.result == null) {
                    SharedPrefsUtils.setParamAddOne(mApp, "replay_succ_time");
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        ret_playback.url = jsonObject.optString("url");
                    }
                } else {
                    SharedPrefsUtils.setParamAddOne(mApp, "replay_fail_time");
                }

                retMessage.obj = ret_playback;
                retMessage.sendToTarget();
            }
        };

        String proto = ctx.protocol == null ? mDefaultProto : ctx.protocol;
        // The request is JSON-like text with unquoted keys. Only sn goes through escape inside
        // quotes; node_id, cluster_id, sid and max_time are inserted bare, so they must already
        // print as valid literals.
        String msg = "{" +
                "nid:'" + getNidBaseSid() + "',vbox_sn:'" + escape(ctx.sn) + "',node_id:" + ctx.node_id + ",cluster_id:" +
                ctx.cluster_id + ",sid:" + ctx.sid +
                ",max_time:" + ctx.max_time +
                "}";
        sendMsg("cms_cloud_replay", msg, handleReplayAck);

    }

    public void playback(final mcld_ctx_playback ctx) {
        final mcld_ret_playback ret_playback = new mcld_ret_playback();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handleReplayAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                if (ret_send_msg == null) {
                    MLog.e("ret_send_msg == null");
                }
                ret_playback.result = errAdjust(ret_send_msg);
                if (ret_playback.result == null) {
                    SharedPrefsUtils.setParamAddOne(mApp, "replay_succ_time");
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    if (jsonObject != null) {
                        ret_playback.url = jsonObject.optString("url");
                    }
                } else {
                    SharedPrefsUtils.setParamAddOne(mApp, "replay_fail_time");
                }

                retMessage.obj = ret_playback;
                retMessage.sendToTarget();
            }
        };

        // When the context gives no protocol, the agent's default is sent.
        String proto = ctx.protocol == null ? mDefaultProto : ctx.protocol;
        String msg = "{" +
                "sess:{nid:'" + getNidBaseSid() + "', sn:'" + escape(ctx.sn) + "'}, " +
                "setup:{stream:' ', trans:{proto:'" + escape(proto) + "'}}, token:'" + escape(ctx.token) + "'}";
        sendMsg("ccm_replay", msg, handleReplayAck);
    }

    public void pic_get(mcld_ctx_pic_get ctx, String folderName) {
        // Each call replaces the previous picture loader, so cache_clear only reaches the most
        // recent one.
        mMcldCallGetPic = new McldCallGetPic(this, ctx, folderName);
    }

    public void cache_clear(mcld_ctx_cache_clear ctx) {
        final mcld_ret_cache_clear ret_cache_clear = new mcld_ret_cache_clear();
        final Message retMessage = ctx.handler.obtainMessage();

        // This also wipes the replay and dev_add counters, since they are stored through the same
        // SharedPrefsUtils.
        SharedPrefsUtils.clear(mApp);

        // Before any pic_get call there is no loader, and only the preferences are cleared.
        if (mMcldCallGetPic != null) {
            mMcldCallGetPic.clearPicCache();
        }

        // No request is sent to the cloud, and the empty reply is posted straight away.
        retMessage.obj = ret_cache_clear;
        retMessage.sendToTarget();

    }

    public void ptz_ctrl(mcld_ctx_ptz_ctrl ctx) {
        final mcld_ret_ptz_ctrl ret_ptz_ctrl = new mcld_ret_ptz_ctrl();
        final Message retMessage = ctx.handler.obtainMessage();
        // The PTZ handlers have no cancellation check, so the reply is always posted.
        Handler handlePtzCtrlAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_ptz_ctrl.result = errAdjust(ret_send_msg);
                retMessage.obj = ret_ptz_ctrl;
                retMessage.sendToTarget();
            }
        };

        // The speed is always 48 on x and 16 on y. Only the direction comes from ctx.x and ctx.y,
        // inserted as bare numbers.
        String msg = "{" +
                "sess:{nid:'" + getNidBaseSid() + "', sn:'" + escape(ctx.sn) + "'}, " +
                "trans:{pan_tilt:{x:" + ctx.x + ", y:" + ctx.y + "}}, " +
                "speed:{pan_tilt:{x:48, y:16}}}";
        sendMsg("ccm_ptz_ctl", msg, handlePtzCtrlAck);
    }

    public void ptz_dome_ctrl(mcld_ctx_ptz_ctrl ctx) {
        final mcld_ret_ptz_ctrl ret_ptz_ctrl = new mcld_ret_ptz_ctrl();
        final Message retMessage = ctx.handler.obtainMessage();
        Handler handlePtzCtrlAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_ptz_ctrl.result = errAdjust(ret_send_msg);
                retMessage.obj = ret_ptz_ctrl;
                retMessage.sendToTarget();
            }
        };

        // Dome control sends a zero pan/tilt move and carries the command in dome_cmd, taken from
        // ctx.zoom.
        String msg = "{" +
                "sess:{nid:'" + getNidBaseSid() + "', sn:'" + escape(ctx.sn) + "'}, " +
                "trans:{pan_tilt:{x:0, y:0}}, " +
                "speed:{pan_tilt:{x:48, y:16}}," +
                " dome_cmd:" + ctx.zoom + "}";
        sendMsg("ccm_ptz_ctl", msg, handlePtzCtrlAck);
    }

    public void exdev_add(final mcld_ctx_exdev_add ctx) {
        final mcld_ret_exdev_add ret_exdev_add = new mcld_ret_exdev_add();
        final Message retMessage = ctx.handler.obtainMessage();
        // The reply object is attached here and again in the ack, so the message carries it
        // whichever path sends it.
        retMessage.obj = ret_exdev_add;

        Handler handleAddExDevAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_exdev_add.result = errAdjust(ret_send_msg);
                MLog.e("exdev", "ret.result：" + ret_exdev_add.result);
                retMessage.obj = ret_exdev_add;
                retMessage.sendToTarget();
            }
        };

        String msg = "{" +
                "sess:{" +
                "nid:'" + getNidBaseSid() + "', sn:'" + escape(ctx.sn) + "'}, " +
                "id:'" + escape(ctx.id) + "'," +
                "model:" + ctx.model + "," +
                "timeout:" + ctx.timeout + "," +
                "interval:" + ctx.interval + "}";
        sendMsg("ccm_exdev_add", msg, handleAddExDevAck);
    }

    public void dev_add(final mcld_ctx_dev_add ctx) {
        final mcld_ret_dev_add ret_dev_add = new mcld_ret_dev_add();
        final Message retMessage = ctx.handler.obtainMessage();
        retMessage.obj = ret_dev_add;

        Handler handleAddDevAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_dev_add.result = errAdjust(ret_send_msg);
                if (ret_dev_add.result == null) {
                    SharedPrefsUtils.setParamAddOne(mApp, "dev_add_succ_time");
                    mcld_dev dev = new mcld_dev();
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    // The device is added to mDevs only when the reply carries a JSON body. A
                    // success with no body still reports success but adds nothing.
                    if (jsonObject != null) {
                        JSONObject info = jsonObject.optJSONObject("info");
                        dev.sn = info.optString("sn");
                        dev.model = info.optString("model");
                        dev.name = info.optString("nick");
                        dev.mfc = info.optString("mfc");
                        dev.ver = info.optString("img_ver");
                        dev.status = info.optString("stat");
                        dev.type = info.optString("type");
                        dev.ip = info.optString("addr");

                        if (info.has("p")) {
                            JSONArray param = info.optJSONArray("p");
                            // The "p" array holds name/value pairs. If a name appears more than
                            // once, the last value wins.
                            Map<String, String> pMap = new HashMap<>();
                            for (int i = 0; i < param.length(); i++) {
                                JSONObject kv = param.optJSONObject(i);
                                pMap.put(kv.optString("n"), kv.optString("v"));
                            }
                            dev.sd_status = pMap.get("s.sdcard");
                            // s.maxid and s.minid default to -1 when absent. If they are present
                            // but not numeric, Integer.parseInt throws NumberFormatException.
                            dev.msg_id_max = pMap.containsKey("s.maxid") ?
                                    Integer.parseInt(pMap.get("s.maxid")) : -1;
                            dev.msg_id_min = pMap.containsKey("s.minid") ?
                                    Integer.parseInt(pMap.get("s.minid")) : -1;
                            dev.wifi_status = pMap.get("s.wifs");
                            dev.eth_status = pMap.get("s.eifs");
                            // Without s.wifq, wifi_quality keeps the default of the new mcld_dev.
                            if (pMap.get("s.wifq") != null)
                                dev.wifi_quality = Integer.parseInt(
                                        pMap.get("s.wifq"));
                            if (pMap.containsKey("s.onset"))
                                dev.onset = pMap.get("s.onset");
                        }
                        mDevs.add(dev);
                    }
                } else {
                    SharedPrefsUtils.setParamAddOne(mApp, "dev_add_fail_time");
                }

                retMessage.obj = ret_dev_add;
                retMessage.sendToTarget();
            }
        };

        // A password already marked as encrypted is sent unchanged. Otherwise it is encrypted here
        // first, so it is never encrypted twice.
        String pwd;
        if (ctx.isPasswdEncryp) {
            pwd = ctx.passwd;
        } else {
            pwd = passwd_encrypt(ctx.passwd);
        }
        String msg = "{" +
                "sess:{nid:'" + getNidBaseSid() + "'}, " +
                "sn:'" + escape(ctx.sn) + "'," +
                "pwd:'" + escape(pwd) + "'" +
                "}";
        sendMsg("ccm_dev_add", msg, handleAddDevAck);
    }
    public void search_lan_box (final mcld_ctx_box_search ctx) {
        final mcld_ret_box_search ret_search_box = new mcld_ret_box_search();
        final Message retMessage = ctx.handler.obtainMessage();
        retMessage.obj = ret_search_box;

        Handler handleSearchBoxAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_search_box.result = errAdjust(ret_send_msg);
                if(ret_search_box.result == null){
                    MLog.e("search-suceess","search-suceess");
                }else{
                    MLog.e("search-fail","search-fail");
                }
                retMessage.obj = ret_search_box;
                retMessage.sendToTarget();
            }

        };
        // stime and start are inserted unquoted.
        String msg = "{" +
                "sess:{" +
                "nid:'" + getNidBaseSid() + "', sn:'" + escape(ctx.sn) + "'}, " +
                "stime:" + ctx.stime + "," +
                "start:" + ctx.start + "" +
                "}";
        sendMsg("ccm_box_search", msg, handleSearchBoxAck);

    }
    public void exdev_set(final mcld_ctx_exdev_set ctx) {
        final mcld_ret_exdev_set ret_dev_set = new mcld_ret_exdev_set();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleDelDevAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_dev_set.result = errAdjust(ret_send_msg);
                if (ret_dev_set.result == null) {
                }
                retMessage.obj = ret_dev_set;
                retMessage.sendToTarget();
            }
        };

        // exdev.flag must have at least two elements, because only flag[0] and flag[1] are sent.
        // Numeric fields are inserted bare, and only id and nick are escaped and quoted.
        String msg = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + escape(ctx.sn) + "'},dev:{" +
                "id:'" + escape(ctx.exdev.id) + "'," +
                "model:" + ctx.exdev.model + "," +
                "type:" + ctx.exdev.type + "," +
                "key:" + ctx.exdev.key + "," +
                "stat:" + ctx.exdev.status + "," +
                "nick:'" + escape(ctx.exdev.name) + "'," +
                "rtime:" + ctx.exdev.recordtime + "," +
                "flag:[" + ctx.exdev.flag[0] + "," + ctx.exdev.flag[1] + "]" +
                "}}";

        sendMsg("ccm_exdev_set", msg, handleDelDevAck);
    }

    public void log_set(final mcld_ctx_log_set ctx){
        final mcld_ret_log_set ret_log_set = new mcld_ret_log_set();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleLogSet = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_log_set.result = errAdjust(ret_send_msg);
                // Both a null result and an empty-string result count as success in this log line.
                if (ret_log_set.result== null || "".equals(ret_log_set.result)) {
                    MLog.e("DATA","SET LOG RESULT_SUCCESS");
                } else {
                    MLog.e("DATA","SET LOG RESULT_FAIL");
                }

                retMessage.obj = ret_log_set;
                retMessage.sendToTarget();
            }
        };

        // datas sits inside double quotes. escape also escapes '"', so a quote in the log text
        // cannot end the string early.
        String msg = "{nid:'"+getNidBaseSid()+"',item:{group:'"+escape(ctx.group)+"',mirror:1," +
                "items:[{key:'log'," +
                "datas:[\""+escape(ctx.datas)+"\"]," +
                "flag:1}]}}";

        sendMsg("cdfs_set", msg, handleLogSet);
    }

    public void exdev_humiture_set(final mcld_ctx_exdev_set ctx) {
        final mcld_ret_exdev_set ret_dev_set = new mcld_ret_exdev_set();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleDelDevAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_dev_set.result = errAdjust(ret_send_msg);
                if (ret_dev_set.result == null) {
                }
                retMessage.obj = ret_dev_set;
                retMessage.sendToTarget();
            }
        };

        // Same layout as exdev_set, but with an hdc block holding the temperature unit and limits.
        // rtime is not sent, and exdev.humiture_info must be non-null.
        String msg = "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + escape(ctx.sn) + "'},dev:{" +
                "id:'" + escape(ctx.exdev.id) + "'," +
                "model:" + ctx.exdev.model + "," +
                "type:" + ctx.exdev.type + "," +
                "key:" + ctx.exdev.key + "," +
                "stat:" + ctx.exdev.status + "," +
                "nick:'" + escape(ctx.exdev.name) + "'," +
                "flag:[" + ctx.exdev.flag[0] + "," + ctx.exdev.flag[1] + "]," +
                "hdc:{" +
                "unit:" + ctx.exdev.humiture_info.temperature_unit + "," +
                "tmax:" + ctx.exdev.humiture_info.temperature_max + "," +
                "tmin:" + ctx.exdev.humiture_info.temperature_min + "," +
                "hmax:" + ctx.exdev.humiture_info.humidity_max + "," +
                "hmin:" + ctx.exdev.humiture_info.humidity_min +
                "}" +
                "}}";

        sendMsg("ccm_exdev_set", msg, handleDelDevAck);
    }

    public void exdev_del(final mcld_ctx_exdev_del ctx) {
        final mcld_ret_exdev_del ret_dev_del = new mcld_ret_exdev_del();
        final Message retMessage = ctx.handler.obtainMessage();

        final String id = ctx.id;
        Handler handleDelDevAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_dev_del.result = errAdjust(ret_send_msg);
                if (ret_dev_del.result == null) {
                    mDevs.del(ctx.sn);
                }
                retMessage.obj = ret_dev_del;
                retMessage.sendToTarget();
            }
        };

        String msg = "{" +
                "sess:{nid:'" + getNidBaseSid() + "',sn:'" + escape(ctx.sn) + "'}, " +
                "id:'" + escape(ctx.id) + "'" +
                "}";
        sendMsg("ccm_exdev_del", msg, handleDelDevAck);
    }

    public void dev_del(final mcld_ctx_dev_del ctx) {
        final mcld_ret_dev_del ret_dev_del = new mcld_ret_dev_del();
        final Message retMessage = ctx.handler.obtainMessage();

        final String sn = ctx.sn;
        Handler handleDelDevAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (ctx.isCancelled) {
                    return;
                }
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg
                        .obj;
                ret_dev_del.result = errAdjust(ret_send_msg);
                if (ret_dev_del.result == null) {

                    mcld_dev dev = mDevs.get_dev_by_sn(sn);
                    if (dev != null) {
                        // An explicit en_US locale keeps lowercasing from depending on the device
                        // locale. In a Turkish locale, for example, "IPC" would lowercase to a
                        // dotless i and miss "ipc".
                        if ("ipc".equals(dev.type.toLowerCase(new Locale("en", "US")))) {
                            // lists[0] holds ipc devices, lists[1] box devices and lists[2] every
                            // other type. The array is created with null slots, so each slot must
                            // be filled before a delete succeeds.
                            lists[0].remove(dev);
                        } else if ("box".equals(dev.type.toLowerCase(new Locale("en", "US")))) {
                            lists[1].remove(dev);
                        } else {
                            lists[2].remove(dev);
                        }
                        // The device leaves its type list before mDevs, because the lookup above
                        // needs mDevs to still hold it.
                        mDevs.del(sn);
                    }
                }
                // The grid items are rebuilt from scratch after every ack, whether the delete
                // succeeded or not.
                Lists.clear();
                toGridItemMain();
                retMessage.obj = ret_dev_del;
                retMessage.sendToTarget();
            }
        };

        String msg = "{" +
                "sess:{nid:'" + getNidBaseSid() + "'}, " +
                "sn:'" + escape(sn) + "'}";
        sendMsg("ccm_dev_del", msg, handleDelDevAck);
    }

    private static String escape(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
