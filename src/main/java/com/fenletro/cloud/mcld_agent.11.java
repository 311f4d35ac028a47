package com.fenletro.cloud;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.fenletro.cloud.bean.SubEvent;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_conf_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_login;
import com.fenletro.cloud.bean.mcld.mcld_ctx_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_csfs_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_csfs_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exsw_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_exsw_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_faq_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_mmq_create;
import com.fenletro.cloud.bean.mcld.mcld_ctx_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ctx_sid_session_req;
import com.fenletro.cloud.bean.mcld.mcld_ctx_update_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_vbox_set;
import com.fenletro.cloud.bean.mcld.mcld_lan_box_info;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_conf_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_login;
import com.fenletro.cloud.bean.mcld.mcld_ret_box_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_csfs_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_csfs_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_exsw_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_exsw_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_faq_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_mmq_create;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.cloud.bean.mcld.mcld_ret_sid_session_req;
import com.fenletro.cloud.bean.mcld.mcld_ret_update_info_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_vbox_set;
import com.fenletro.util.MLog;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/** 
 * 云接口
 */
public class mcld_agent {

    /**
     * mApp supplies the context for preferences and the package name. It must be set before
     * mmq_create or getPdAndFaqInfo.
     */
    public Application mApp = null;
    /**
     * This is updated only by a successful sid_session_req with a positive sid.
     */
    public Long mSid = 0L; /** 服务端返回的sessionid */
    /**
     * This holds the start of the current mmq_create throttle window in milliseconds, and is 0
     * after a reset.
     */
    private long mmq_createTime;  /** mmq_create时间 */
    private int mmq_createCount; /**mmq_create 限制次数*/


    /**
     * box_set:按时间段擦除
     * @param ctx_box_set boxSerialNumber 设备序列号 ipcSerialNumber 摄像机序列号 start_time 开始时间 end_time 结束时间 isIPC 为真时命令为 erase_all
     */
    public void box_set(final mcld_ctx_box_set ctx_box_set) {
        final mcld_ret_box_set ret_box_set = new mcld_ret_box_set();
        // Every path in the callback below must call sendToTarget on retMessage exactly once,
        // because an obtained Message cannot be sent twice. The Handler uses the no-argument
        // constructor, so it binds to the calling thread's Looper and this method must run on a
        // thread that has one.
        final Message retMessage = ctx_box_set.handler.obtainMessage();

        // 定义完成回调
        Handler handlerBoxSetAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_box_set.result = errAdjust(ret_send_msg);
                // A non-null result from errAdjust marks failure. Both branches send the same
                // object, so the caller reads result to tell them apart.
                if (ret_box_set.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_box_set;
                    retMessage.sendToTarget();
                    return;
                }
                retMessage.obj = ret_box_set;
                retMessage.sendToTarget();
            }
        };
        // isIPC switches cmd from "erase" to "erase_all". Serial numbers and times are placed
        // between single quotes without escaping, so they must not contain a quote character.
        sendMsg("ccm_box_set", "{sess:{nid:'" + getNidBaseSid() + "',sn:'" + ctx_box_set.boxSerialNumber + "'},sn:'" + ctx_box_set.ipcSerialNumber + "',cmd:'erase" + (ctx_box_set.isIPC ? "_all" : "") + "',start_time:'" + ctx_box_set.start_time + "',end_time:'" + ctx_box_set.end_time + "'}", handlerBoxSetAck);
    }

    /**
     * vbox_del:按时间段删除
     * @param ctx_box_set boxSerialNumber 设备序列号 start_time 开始时间 end_time 结束时间 position 原样带回
     */
    public void vbox_del(final mcld_ctx_vbox_set ctx_box_set) {
        final mcld_ret_vbox_set ret_box_set = new mcld_ret_vbox_set();
        final Message retMessage = ctx_box_set.handler.obtainMessage();

        // 定义完成回调
        Handler handlerBoxSetAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_box_set.result = errAdjust(ret_send_msg);
                // position is echoed back so the caller can match the reply to its request. The
                // reply is sent whether or not errAdjust reports an error.
                ret_box_set.position=ctx_box_set.position;
                retMessage.obj = ret_box_set;
                retMessage.sendToTarget();
            }
        };
        sendMsg("ccms_vbox_del_req", "{nid:'" + getNidBaseSid() + "',vbox_sn:'" + ctx_box_set.boxSerialNumber  + "',start_time:'" + ctx_box_set.start_time + "',end_time:'" + ctx_box_set.end_time + "'}", handlerBoxSetAck);
    }

    /**
     * exsw_get:获取消息接收开关
     * @param ctx_exsw_get sn 序列号
     */
    public void exsw_get(final mcld_ctx_exsw_get ctx_exsw_get) {
        final mcld_ret_exsw_get ret_exsw_get = new mcld_ret_exsw_get();
        final Message retMessage = ctx_exsw_get.handler.obtainMessage();

        // 定义完成回调
        Handler handlerExswGetAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_exsw_get.result = errAdjust(ret_send_msg);

                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                if (ret_exsw_get.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_exsw_get;
                    retMessage.sendToTarget();
                    return;
                }

                // A missing "enable" reads as 0.
                ret_exsw_get.enable = jsonObject.optInt("enable");

                retMessage.obj = ret_exsw_get;
                retMessage.sendToTarget();
            }
        };
        sendMsg("ccm_exsw_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_exsw_get.sn + "'}}", handlerExswGetAck);
    }

    /**
     * exsw_set:设置消息接收开关
     * @param ctx_exsw_set sn 序列号 enable 消息通知开关
     */
    public void exsw_set(final mcld_ctx_exsw_set ctx_exsw_set) {
        final mcld_ret_exsw_set ret_exsw_set = new mcld_ret_exsw_set();
        final Message retMessage = ctx_exsw_set.handler.obtainMessage();

        // 定义完成回调
        Handler handlerExswSetAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_exsw_set.result = errAdjust(ret_send_msg);
                if (ret_exsw_set.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_exsw_set;
                    retMessage.sendToTarget();
                    return;
                }
                retMessage.obj = ret_exsw_set;
                retMessage.sendToTarget();
            }
        };
        sendMsg("ccm_exsw_set", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_exsw_set.sn + "'},enable:" + ctx_exsw_set.enable + "}", handlerExswSetAck);
    }

    /**
     * box_login:远程登录
     * @param ctx_box_login username 用户名 password 密码 enable 远程登录开关 sn 序列号
     */
    public void box_log_in(final mcld_ctx_box_login ctx_box_login) {
        final mcld_ret_box_login ret_box_login = new mcld_ret_box_login();
        final Message retMessage = ctx_box_login.handler.obtainMessage();

        // 定义完成回调
        Handler handlerBoxLoginAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_box_login.result = errAdjust(ret_send_msg);
                if (ret_box_login.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_box_login;
                    retMessage.sendToTarget();
                    return;
                }
                retMessage.obj = ret_box_login;
                retMessage.sendToTarget();
            }
        };
        // Credentials go through jsonString, so quotes and backslashes in them are escaped. A null
        // username or password is sent as the text "null".
        sendMsg("ccm_box_login", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_box_login.sn + "'},username:" + jsonString(ctx_box_login.username) + ",password:" + jsonString(ctx_box_login.password) + ",enable:" + ctx_box_login.enable + "}", handlerBoxLoginAck);

    }

    /**
     * box_logout:远程退出
     * @param ctx_box_login enable 远程登录开关 sn 序列号
     */
    public void box_log_out(final mcld_ctx_box_login ctx_box_login) {
        final mcld_ret_box_login ret_box_login = new mcld_ret_box_login();
        final Message retMessage = ctx_box_login.handler.obtainMessage();

        // 定义完成回调
        Handler handlerBoxLoginAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_box_login.result = errAdjust(ret_send_msg);
                if (ret_box_login.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_box_login;
                    retMessage.sendToTarget();
                    return;
                }
                retMessage.obj = ret_box_login;
                retMessage.sendToTarget();
            }
        };
        // Logout reuses the ccm_box_login message, sending only enable and no credentials.
        sendMsg("ccm_box_login", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_box_login.sn + "'},enable:" + ctx_box_login.enable + "}", handlerBoxLoginAck);

    }

    /**
     * box_conf_get:获取远程信息
     * @param ctx_box_conf_get sn 序列号
     */
    public void box_conf_get(final mcld_ctx_box_conf_get ctx_box_conf_get) {
        final mcld_ret_box_conf_get ret_box_conf_get = new mcld_ret_box_conf_get();
        final Message retMessage = ctx_box_conf_get.handler.obtainMessage();

        // 定义完成回调
        Handler handlerBoxConfGetAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_box_conf_get.result = errAdjust(ret_send_msg);

                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                if (ret_box_conf_get.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_box_conf_get;
                    retMessage.sendToTarget();
                    return;
                }

                JSONObject confObject = jsonObject.optJSONObject("conf");
                if (confObject != null) {
                    // When "conf" is absent, enable, username and password keep their defaults.
                    ret_box_conf_get.enable = confObject.optInt("enable");
                    ret_box_conf_get.username = confObject.optString("username");
                    ret_box_conf_get.password = confObject.optString("password");
                }

                // connect defaults to 2 when the key is missing or not a number.
                ret_box_conf_get.connect = jsonObject.optInt("connect", 2);
                if (jsonObject.has("list")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        mcld_lan_box_info lan_box_info = new mcld_lan_box_info();
                        JSONObject object = jsonArray.optJSONObject(i);
                        lan_box_info.sn = object.optString("sn");
                        lan_box_info.ip = object.optString("ip");
                        lan_box_info.nick = object.optString("nick");
                        // The reply key "conted" is read into connected, and a missing value reads
                        // as 0.
                        lan_box_info.connected = object.optInt("conted");
                        // Entries are added in the order of the reply's list.
                        ret_box_conf_get.lanBoxInfo.add(lan_box_info);
                    }
                }

                retMessage.obj = ret_box_conf_get;
                retMessage.sendToTarget();
            }
        };
        sendMsg("ccm_box_conf_get", "{sess:{nid:'" + getNidBaseSid() + "', sn:'" + ctx_box_conf_get.sn + "'}}", handlerBoxConfGetAck);
    }

    /**
     * sid_session_req:请求会话 sid，成功时保存到 mSid
     * @param sid_session_req
     */
    public void sid_session_req(final mcld_ctx_sid_session_req sid_session_req) {
        final mcld_ret_sid_session_req ret_sid_session_req = new mcld_ret_sid_session_req();
        final Message retMessage = sid_session_req.handler.obtainMessage();

        // 定义完成回调
        Handler handlerSidSessionAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_sid_session_req.result = errAdjust(ret_send_msg);

                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                if (ret_sid_session_req.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_sid_session_req;
                    retMessage.sendToTarget();
                    return;
                }

                // sid 为带两位前缀的十六进制串
                String str_sid = jsonObject.optString("sid");
                // The first two characters are dropped and the rest is read as base 16, so "0x1f"
                // gives 31.
                if (str_sid != null && str_sid.length() > 1) {
                    ret_sid_session_req.sid = Long.parseLong(str_sid.substring(2), 16);
                }

                // mSid is replaced only by a positive sid. An error reply or a zero sid keeps the
                // previous session id.
                if (ret_sid_session_req.sid > 0) {
                    mSid = ret_sid_session_req.sid;
                }

                retMessage.obj = ret_sid_session_req;
                retMessage.sendToTarget();
            }
        };
        // The nid comes from getNidBaseLid rather than getNidBaseSid, since this request is what
        // sets mSid.
        sendMsg("cacs_session_req", "{sess:{nid:'" + getNidBaseLid() + "'}}", handlerSidSessionAck);
    }


    /**
     * getUpdateInfo:获取升级信息
     * @param ctx sn 设备序列号 type：类型 version：版本信息 lan：语言 status：状态
     */
    public void getUpdateInfo(final mcld_ctx_update_info_get ctx) {
        final mcld_ret_update_info_get ret_update = new
                mcld_ret_update_info_get();
        final Message retMessage = ctx.handler.obtainMessage();
        // 定义完成回调
        Handler mHandlepdateInfoGet = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)
                        msg.obj;
                ret_update.result = errAdjust(ret_send_msg);
                MLog.e("update", " ret_update.result is" + ret_update.result);
                // Unlike the other handlers, this one fills fields only on success and then always
                // replies once. On error, text, version, url, fileSize and checksum keep their
                // defaults.
                if (ret_update.result == null) {
                    JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                    MLog.e("update", " ret_update.result is" + jsonObject);
                    if (jsonObject != null) {
                        //获取info
                        JSONObject update = jsonObject.optJSONObject("info");
                        if (update != null) {
                            ret_update.text = update.optString("desc");
                            ret_update.version = update.optString("ver_to");
                            ret_update.url = update.optString("link_url");
                            ret_update.fileSize = update.optInt("size");
                            if (update.has("p")) {
                                JSONArray param = update.optJSONArray("p");
                                Map<String, String> pMap = new HashMap<>();
                                for (int j = 0; j < param.length(); j++) {
                                    JSONObject kv = param.optJSONObject(j);
                                    // Each entry of "p" is a name/value pair, and a repeated name
                                    // keeps the last value.
                                    pMap.put(kv.optString("n"), kv.optString("v"));
                                }
                                // checksum is parsed as a decimal long and is 0 when the "p" list
                                // has no checksum entry.
                                ret_update.checksum = pMap.containsKey("checksum") ?
                                        Long.parseLong(pMap.get("checksum")) : 0L;
                            }
                        }
                    }
                }
                retMessage.obj = ret_update;
                retMessage.sendToTarget();
            }
        };
        String json = "{sess:{nid:'" + getNidBaseSid() + "',sn:" + ctx.sn + "}," +
                " ver_type:'" + ctx.type + "',ver_from:'" + ctx.version + "',lang:'" + ctx.lan + "',p:[{n:'status',v:'" + ctx.status + "'}]}";
        sendMsg("ccvs_get_version_req", json, mHandlepdateInfoGet);
    }

    /**
     * getPdAndFaqInfo:获取PdAndFaqInfo信息
     * @param ctx userName：用户名
     */
    public void getPdAndFaqInfo(final mcld_ctx_faq_info_get ctx) {

        final mcld_ret_faq_info_get ret_faq = new mcld_ret_faq_info_get();
        final Message retMessage = ctx.handler.obtainMessage();
        // 定义完成回调
        Handler mHandleFaqGet = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)
                        msg.obj;
                ret_faq.result = errAdjust(ret_send_msg);
                if (ret_faq.result == null) {
                }
                retMessage.obj = ret_faq;
                retMessage.sendToTarget();
            }
        };
        // appid is the package name of mApp, so mApp must be set before this call.
        String mFaqJson = "{sess:{nid:'" + getNidBaseSid() + "',mode:'user',id:" + jsonString(ctx.userName) + ",p:[{n:'spv',v:'v1'},{n:'appid',v:'" + mApp.getPackageName() + "'}]}}";
        sendMsg("cmipcgw_get_req", mFaqJson, mHandleFaqGet);
    }

	/**
     * mmq_create 创建消息队列
     * @param ctx_mmq_create
     */
    public void mmq_create(final mcld_ctx_mmq_create ctx_mmq_create) {
        final mcld_ret_mmq_create ret_mmq_create = new mcld_ret_mmq_create();
        final Message retMessage = ctx_mmq_create.handler.obtainMessage();

        // Throttle rule: counts 0 through 5 pass and are incremented, so up to six calls go out. A
        // seventh call is refused with "accounts.system" if it comes within 3000 ms of the call
        // that set mmq_createTime. Example: calls at 0, 200, 400, 600, 800 and 1000 ms pass, and a
        // call at 1200 ms is refused. A call at 3500 ms resets the window and proceeds.
        long signingTime = System.currentTimeMillis();

        /** 限制mmq_create 3S内 次数*/
        if (mmq_createCount <= 5) {
            mmq_createCount += 1;
            if (mmq_createCount <= 1) {
                mmq_createTime = signingTime;
            } else {
                // Once more than 3000 ms have passed since the first counted call, both counters
                // reset to zero. This call still goes out, and the next call starts a new window.
                if (signingTime - mmq_createTime > 3000) {
                    mmq_createTime = 0;
                    mmq_createCount = 0;
                }
            }
        } else { //限制连续创建
            // A refused call answers the caller at once and never sends mmq_create. After the
            // window expires, the counters reset and the call proceeds without being counted.
            if (signingTime - mmq_createTime <= 3000) {
                MLog.e("mmq_createCount", "result:" + mmq_createCount + " + " + mmq_createTime);
                ret_mmq_create.result = "accounts.system";
                retMessage.obj = ret_mmq_create;
                retMessage.sendToTarget();
                return;
            } else {
                mmq_createTime = 0;
                mmq_createCount = 0;
            }
        }

        //定义完成回调
        Handler mHandlerMmqCreateAck = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                ret_mmq_create.result = errAdjust(ret_send_msg);
                if (ret_mmq_create.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_mmq_create;
                    retMessage.sendToTarget();
                    return;
                }

                // This is reached only on a successful create with a non-null reply. The event is
                // posted before the subscribe request is sent.
                EventBus
                        .getDefault()
                        .post(new SubEvent(), "ReSetWiteTime_service");

                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                // 定义完成回调

                Handler mHandlerCcmSubscribeAck = new Handler() {
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                        ret_mmq_create.result = errAdjust(ret_send_msg);
                        retMessage.obj = ret_mmq_create;
                        retMessage.sendToTarget();
                    }
                };
                // jsonObject is non-null here because a null reply already returned above. On this
                // path the caller's message is sent from the subscribe ack, not from this handler,
                // so the caller hears back only after ccm_subscribe completes.
                String mQid;
                if (jsonObject != null) {
                    mQid = jsonObject.optString("qid");
                    String nid_str = getNidBaseSid();
                    if (nid_str != null) {
                        // The qid is stored in preferences before subscribing and stays stored
                        // even if the subscribe fails.
                        SharedPrefsUtils.setParam(mApp, "qid",
                                mQid);
                        mcld_ctx_send_msg ctx_send_msg = new mcld_ctx_send_msg();
                        ctx_send_msg.msg_type = "ccm_subscribe";
                        ctx_send_msg.msg_json = "{sess:{nid:'" + nid_str + "'}}";
                        ctx_send_msg.handler = mHandlerCcmSubscribeAck;
                        // The subscribe goes through send_msg with the new qid attached, unlike
                        // the other requests, which use sendMsg.
                        ctx_send_msg.qid = mQid;
                        send_msg(ctx_send_msg);

                    } else {
                        // Without a nid the subscribe cannot be sent, so the call reports a
                        // session failure even though mmq_create itself succeeded.
                        ret_mmq_create.result = "ccms.session.invalid";
                        retMessage.obj = ret_mmq_create;
                        retMessage.sendToTarget();
                        return;
                    }
                }
            }
        };
        sendMsg("mmq_create", "{timeout:" + 60000 + "}", mHandlerMmqCreateAck);
    }

    /**
     * csfs_get 设备标识查询
     * @param ctx_csfs_get keys 标识类型

     */
    public void csfs_get(final mcld_ctx_csfs_get ctx_csfs_get){

        final mcld_ret_csfs_get ret_csfs_get = new mcld_ret_csfs_get();
        final Message retMessage = ctx_csfs_get.handler.obtainMessage();

        // 定义完成回调
        Handler handlerCsfsGetAck = new Handler() {
            public void handleMessage(Message msg) {

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                ret_csfs_get.result = errAdjust(ret_send_msg);

                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                if (ret_csfs_get.result != null || ret_send_msg.obj == null) {
                    retMessage.obj = ret_csfs_get;
                    retMessage.sendToTarget();
                    return;
                }

                // datas is copied only when non-empty, so an empty or missing value leaves the
                // field at its default.
                String datas = jsonObject.optString("datas");
                if(!TextUtils.isEmpty(datas))
                {
                    ret_csfs_get.datas = datas;
                }

                retMessage.obj = ret_csfs_get;
                retMessage.sendToTarget();
            }
        };

        // Like sid_session_req, this uses getNidBaseLid rather than getNidBaseSid.
        sendMsg("csfs_get", "{nid:'" + getNidBaseLid() + "', keys:"+jsonString(ctx_csfs_get.keys)+"}", handlerCsfsGetAck);
    }

    /**
     * csfs_set 设备标识接口
     * @param ctx_csfs_set keys:标识类型 datas:标识信息

     */
    public void csfs_set(final mcld_ctx_csfs_set ctx_csfs_set){

        final mcld_ret_csfs_set ret_csfs_set = new mcld_ret_csfs_set();
        final Message retMessage = ctx_csfs_set.handler.obtainMessage();

        // 定义完成回调
        Handler handlerCsfsSetAck = new Handler() {
            public void handleMessage(Message msg) {

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                // The reply is not passed through errAdjust, and the caller always gets
                // ret_csfs_set as constructed.
                retMessage.obj = ret_csfs_set;
                retMessage.sendToTarget();
            }
        };
        // flag 固定传 8
        sendMsg("csfs_set", "{nid:'" + getNidBaseSid() + "',flag:'8', keys:"+jsonString(ctx_csfs_set.keys)+", datas:"+jsonString(ctx_csfs_set.datas)+"}", handlerCsfsSetAck);
    }

    /**
     * 将值转换为带引号并转义的 JSON 字符串
     */
    private static String jsonString(Object value) {
        // String.valueOf turns null into "null", so a null value is sent as the quoted text
        // "null", not JSON null. quote escapes quotes, backslashes and control characters.
        return JSONObject.quote(String.valueOf(value));
    }
}
