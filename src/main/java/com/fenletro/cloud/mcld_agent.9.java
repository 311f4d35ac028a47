package com.fenletro.cloud;
import android.os.Handler;
import android.os.Message;
import com.fenletro.cloud.bean.mcld.mcld_cls_dhcp_srv;
import com.fenletro.cloud.bean.mcld.mcld_cls_dns;
import com.fenletro.cloud.bean.mcld.mcld_cls_ip;
import com.fenletro.cloud.bean.mcld.mcld_cls_net_info;
import com.fenletro.cloud.bean.mcld.mcld_cls_network;
import com.fenletro.cloud.bean.mcld.mcld_cls_wifi;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_mask_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_alarm_mask_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_audio_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_net_set;
import com.fenletro.cloud.bean.mcld.mcld_ctx_video_get;
import com.fenletro.cloud.bean.mcld.mcld_ctx_video_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_mask_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_alarm_mask_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_audio_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_get;
import com.fenletro.cloud.bean.mcld.mcld_ret_net_set;
import com.fenletro.cloud.bean.mcld.mcld_ret_send_msg;
import com.fenletro.util.MLog;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the JSON request strings for the device commands and sends each one through sendMsg with
 * its own ack Handler. Each public method gets one reply Message from ctx.handler and sends it to
 * the caller once the ack has been handled. These Handlers use the no-argument constructor, so
 * they bind to the Looper of the calling thread, and that thread needs a Looper.
 */
public class mcld_agent {
    public void video_get(final mcld_ctx_video_get ctx) {

    }

    public void video_set(final mcld_ctx_video_set ctx) {

    }

    // Sets the speaker level, then reads the mic config and writes it back with the new mic level.
    public void audio_set(final mcld_ctx_audio_set ctx) {

        // All three stages share this one result and one reply Message. Each path sends the
        // Message at most once, and the chain stops at the first stage whose errAdjust result is
        // non-null.
        final mcld_ret_audio_set ret_audio_set = new mcld_ret_audio_set();
        final Message retMessage = ctx.handler.obtainMessage();

        final Handler handleMicSetAck = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                // A cancelled request gets no reply at all, not even an error.
                if ( !ctx.isCancelled ) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                    ret_audio_set.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_audio_set;
                    retMessage.sendToTarget();
                }
            }
        };

        final Handler handleMicGetAck = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                if( !ctx.isCancelled ) {

                    JSONObject json_data = null;

                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                    ret_audio_set.result = errAdjust(ret_send_msg);

                    // Throughout this class a null result from errAdjust means success. Any other
                    // value is passed to the caller as the error.
                    if (ret_audio_set.result != null) {
                        retMessage.obj = ret_audio_set;
                        retMessage.sendToTarget();
                        return;
                    }

                    json_data = (JSONObject) ret_send_msg.obj;

                    // An empty mic_get body ends the chain with a null result, so the caller sees
                    // success even though the mic level was never written.
                    if (json_data == null) {
                        retMessage.obj = ret_audio_set;
                        retMessage.sendToTarget();
                        return;
                    }

                    // Only the first conf entry is rewritten. Its silent, token and entity fields
                    // are copied back unchanged, so the level is the only value that changes.
                    JSONObject mic_conf = json_data.optJSONArray("conf").optJSONObject(0);
                    JSONObject mic_entity = mic_conf.optJSONObject("entity");

                    String mSendMsg = "{silent:'" + mic_conf.optInt("silent") + "'," +
                            "token:'"+mic_conf.optString("token")+"'," +
                            "level:'"+ ctx.mic_level + "'," +
                            "entity:{" +
                            "use_counts:'"+mic_entity.optInt("use_counts")+"'," +
                            "token:'"+mic_entity.optString("token")+"', " +
                            "name:'"+mic_entity.optString("name") + "'}" + "}";

                    // force_persistence:1 is sent here just as in the speaker request, so both
                    // levels are written the same way.
                    sendMsg("ccm_mic_set", "{sess:{nid:'"+getNidBaseSid()+"', sn:'"+ctx.sn+"'}, " +
                            "conf:["+mSendMsg+"], " +
                            "force_persistence:1}", handleMicSetAck);
                }
            }
        };

        Handler handleSpeakerSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if( !ctx.isCancelled ) {

                    // If the speaker write fails, the mic is never read or changed.
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                    ret_audio_set.result = errAdjust(ret_send_msg);

                    if (ret_audio_set.result != null) {
                        retMessage.obj = ret_audio_set;
                        retMessage.sendToTarget();
                        return;
                    }

                    sendMsg("ccm_mic_get", "{sess:{nid:'"+getNidBaseSid()+"', sn:'"+ctx.sn+"'}}", handleMicGetAck);
                }
            }
        };

        // The speaker token is fixed to 'ao0'. The level is sent unquoted, while the mic level is
        // sent as a quoted string.
        sendMsg("ccm_speaker_set", "{sess:{nid:'"+getNidBaseSid()+"', sn:'"+ctx.sn+"'}, " +
                "conf:{token:'ao0', level:"+ctx.speaker_level+"}, " +
                "force_persistence:1}", handleSpeakerSetAck);

    }



    public void net_get(final mcld_ctx_net_get ctx) {
        final mcld_ret_net_get ret_net_get = new mcld_ret_net_get();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleNetGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if( ctx.isCancelled );

                mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                ret_net_get.result = errAdjust(ret_send_msg);

                // The reply below is sent even on error. In that case networks and dns are left
                // unset, and the caller has to check result first.
                if ( ret_net_get.result == null ) {
                    JSONObject json_data = (JSONObject)ret_send_msg.obj;

                    if (json_data != null) {

                        JSONObject info = json_data.optJSONObject("info");

                        if (info.has("ifs")) {
                            JSONArray jaIfs = info.optJSONArray("ifs");
                            int nLength = jaIfs.length();
                            // The array has one slot per "ifs" entry. Every slot is filled, and an
                            // interface may leave net_info, ip_obj or dhcp_srv_obj unset when its
                            // section is missing.
                            ret_net_get.networks = new mcld_cls_network[nLength];
                            for (int i = 0; i < nLength; i++) {

                                mcld_cls_net_info netinfo = new mcld_cls_net_info();
                                mcld_cls_network network = new mcld_cls_network();

                                JSONObject joIfs = jaIfs.optJSONObject(i);
                                network.enable = joIfs.optInt("enabled");
                                network.token = joIfs.optString("token");

                                if (joIfs.has("phy")) {
                                    JSONObject joPhyConf = joIfs.optJSONObject("phy").optJSONObject("conf");
                                    JSONObject joPhyInfo = joIfs.optJSONObject("phy").optJSONObject("info");

                                    netinfo.mac = joPhyInfo.optString("mac");
                                    netinfo.mode = joPhyConf.optString("mode");
                                    netinfo.name = joPhyInfo.optString("name");
                                    netinfo.type = joPhyInfo.optString("type");
                                    netinfo.status = joPhyInfo.optString("stat");

                                    network.net_info = netinfo;
                                }

                                if (joIfs.has("ipv4")) {
                                    mcld_cls_ip ipObj = new mcld_cls_ip();

                                    JSONObject joIpConf = joIfs.optJSONObject("ipv4").optJSONObject("conf");
                                    JSONObject joIpInfo = joIfs.optJSONObject("ipv4").optJSONObject("info");

                                    ipObj.mode = joIpConf.optString("mode");
                                    ipObj.enable = joIpConf.optInt("enabled");
                                    ipObj.status = joIpInfo.optString("stat");

                                    // In dhcp mode the address comes from "info", which holds the
                                    // values currently in effect. In any other mode it comes from
                                    // the configured static_ip. If static_ip is absent, the ip
                                    // fields stay unset.
                                    if (ipObj.mode.equals("dhcp")) {
                                        JSONObject joIp = joIpInfo.optJSONObject("ip");
                                        ipObj.ip = joIp.optString("addr");
                                        ipObj.mask = joIp.optString("mask");
                                        ipObj.gateway = joIp.optString("gw");
                                    } else {
                                        if (joIpConf.has("static_ip")) {
                                            JSONObject joStaticIp = joIpConf.optJSONObject("static_ip");
                                            ipObj.ip = joStaticIp.optString("addr");
                                            ipObj.mask = joStaticIp.optString("mask");
                                            ipObj.gateway = joStaticIp.optString("gw");
                                        }
                                    }
                                    network.ip_obj = ipObj;
                                }

                                if (joIfs.has("wifi_client")) {
                                    JSONObject joWifiClient = joIfs.optJSONObject("wifi_client");

                                    JSONObject joWifiClientConf = joWifiClient.optJSONObject("conf");
                                    network.use_wifi_enable = joWifiClientConf.optInt("enabled");
                                    network.use_wifi_ssid = joWifiClientConf.optString("ssid");
                                    network.use_wifi_passwd = joWifiClientConf.optString("key");

                                    JSONObject joWifiClientInfo = joWifiClient.optJSONObject("info");
                                    network.use_wifi_status = joWifiClientInfo.optString("stat");

                                    // network.wifi is only created when the reply carries
                                    // "ap_list". A reply without a scan leaves it unset rather
                                    // than empty.
                                    if (joWifiClient.has("ap_list")) {
                                        JSONArray jaApList = joWifiClient.optJSONArray("ap_list");
                                        int nApLength = jaApList.length();
                                        network.wifi = new mcld_cls_wifi[nApLength];
                                        for (int j = 0; j < nApLength; j++) {
                                            JSONObject joap = jaApList.optJSONObject(j);

                                            mcld_cls_wifi wifi = new mcld_cls_wifi();

                                            wifi.connect = joap.optInt("connect");
                                            wifi.quality = joap.optInt("quality");
                                            wifi.signal_level = joap.optInt("signal");
                                            wifi.ssid = joap.optString("ssid");
                                            wifi.encrypt = joap.optString("encrypt");
                                            // wps is "yes" whenever the key is present, whatever
                                            // its value.
                                            wifi.wps = joap.has("wps") ? "yes" : "no";

                                            network.wifi[j] = wifi;
                                        }
                                    }
                                }

                                if (joIfs.has("dhcp_srv")) {
                                    mcld_cls_dhcp_srv dhcp_sr = new mcld_cls_dhcp_srv();
                                    JSONObject joDhcpsrvConf = joIfs.optJSONObject("dhcp_srv").optJSONObject("conf");

                                    dhcp_sr.enable = joDhcpsrvConf.optInt("enabled");
                                    dhcp_sr.gateway = joDhcpsrvConf.optString("gw");
                                    dhcp_sr.start_ip = joDhcpsrvConf.optString("ip_start");
                                    dhcp_sr.end_ip = joDhcpsrvConf.optString("ip_end");

                                    network.dhcp_srv_obj = dhcp_sr;
                                }

                                ret_net_get.networks[i] = network;
                            }
                        }

                        if (info.has("dns")) {
                            mcld_cls_dns dns_obj = new mcld_cls_dns();
                            JSONObject joDnsConf = info.optJSONObject("dns").optJSONObject("conf");
                            JSONObject joDnsInfo = info.optJSONObject("dns").optJSONObject("info");
                            dns_obj.enable = joDnsConf.optInt("enabled");
                            dns_obj.mode = joDnsConf.optString("mode");
                            dns_obj.status = joDnsInfo.optString("stat");
                            // The addresses in effect are used when info reports them, otherwise
                            // the configured static_dns. optString gives "" for a missing index,
                            // so a single server leaves secondary_dns as "".
                            if (joDnsInfo.has("dns")) {
                                dns_obj.dns = joDnsInfo.optJSONArray("dns").optString(0);
                                dns_obj.secondary_dns = joDnsInfo.optJSONArray("dns").optString(1);
                            } else {
                                dns_obj.dns = joDnsConf.optJSONArray("static_dns").optString(0);
                                dns_obj.secondary_dns = joDnsConf.optJSONArray("static_dns").optString(1);
                            }

                            ret_net_get.dns = dns_obj;
                        }
                    }
                }

                retMessage.obj = ret_net_get;
                retMessage.sendToTarget();
            }
        };
        String SendMsg = "{sess:{nid:'"+getNidBaseSid()+"', sn:'"+ctx.sn+"'}";
        // force_scan "yes" limits the query to the wifi_client section of 'ra0' and asks the
        // device to rescan before it answers.
        if(ctx.force_scan !=null&&(ctx.force_scan.equals("yes"))){
            SendMsg+= ",token:'ra0', items:['wifi_client'], force_scan:1";
        }

        SendMsg+="}";
        MLog.i("WIFIJSON-->"+SendMsg);
        sendMsg("ccm_net_get", SendMsg, handleNetGetAck);

    }

    public void net_set(final mcld_ctx_net_set ctx) {

        final mcld_ret_net_set ret_net_set = new mcld_ret_net_set();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleNetSetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if( !ctx.isCancelled ) {

                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg)msg.obj;
                    ret_net_set.result = errAdjust(ret_send_msg);

                    if (ret_net_set.result == null) {
                        JSONObject jsonObject = (JSONObject) ret_send_msg.obj;
                        // With an empty body, reboot_needed keeps its default value.
                        if (jsonObject != null)
                            ret_net_set.reboot_needed = jsonObject.optInt("reboot_needed");
                    }

                    retMessage.obj = ret_net_set;
                    retMessage.sendToTarget();
                }
            }
        };

        String SendMsg;

        // Only the first network is sent. Any other entries in ctx.networks are ignored.
        mcld_cls_network network = ctx.networks[0];
        // A disabled interface is sent as token plus enabled:0 only. No ip, wifi or dns settings
        // go with it.
        if (network.enable == 0 ) {
            SendMsg = "{sess:{nid:"+ getNidBaseSid()+", sn:"+ ctx.sn+"}, " +
                    "info:{ifs:{token:'"+network.token+"', enabled:0}}}";
        }
        else {

            mcld_cls_dns dns_obj = ctx.dns;
            mcld_cls_ip ipObj = network.ip_obj;

            // The ifs object is left open here. Each branch below has to close it with exactly one
            // "}" so that the dns block lands inside "info". The final "}}}}" closes dns.conf,
            // dns, info and the root.
            SendMsg = "{sess:{nid:"+ getNidBaseSid()+", sn:"+ ctx.sn+"}, " +
                    "info:{ifs:{token:'"+network.token+"', enabled:1";
            // A mode other than "dhcp" or "static" sends no ipv4 block, and the device keeps its
            // current ipv4 settings.
            if ( "dhcp".equals(ipObj.mode) ) {
                SendMsg += ",ipv4:{conf:{mode:dhcp, enabled:1}}" ;
            } else if ( "static".equals(ipObj.mode) ) {
                SendMsg += ",ipv4:{conf:{mode:static, enabled:1, static_ip:{" +
                        "addr:'" + ipObj.ip + "', " +
                        "gw:'" + ipObj.gateway + "', " +
                        "mask:'" + ipObj.mask + "'}}}";
            }
            
            // Only 'ra0' gets phy and wifi settings. Any use_wifi_mode other than "wificlient"
            // puts it in adhoc mode with a DHCP server using dhcp_srv_obj.
            if(network.token.equals("ra0")) {
                if(network.use_wifi_mode.equals("wificlient")) {
                    SendMsg +=",phy:{conf:{ mode:'wificlient', mtu:1500}}," +
                            "wifi_client:{conf:{enabled:1, ssid:'" +
                            network.use_wifi_ssid + "',key:'" +
                            network.use_wifi_passwd + "'}}}";

                }else {
                    SendMsg += ",phy:{conf:{ mode:'adhoc', mtu:1500}}, " +
                            "dhcp_srv:{conf:{enabled:1, ip_start:'"+network.dhcp_srv_obj.start_ip+"', " +
                            "ip_end:\"" + network.dhcp_srv_obj.end_ip + "\" ," +
                            "gw: \"" + network.dhcp_srv_obj.gateway +"\" }}" +
                            "}";
                }
            } else {
                SendMsg+="}";
            }

            SendMsg +=  ",dns:{conf:{enabled:1, mode:'"+dns_obj.mode+"', " +
                    "static_dns:['"+dns_obj.dns+"', '"+dns_obj.secondary_dns+"']" +
                    "}}}}";
        }
        // The wifi key is masked in the log
        MLog.e("ccm_net_set" + (network.use_wifi_passwd == null || network.use_wifi_passwd.isEmpty()
                ? SendMsg : SendMsg.replace(network.use_wifi_passwd, "***")));

        sendMsg("ccm_net_set", SendMsg, handleNetSetAck);

    }

    public void alarm_mask_get(final  mcld_ctx_alarm_mask_get ctx) {
        final mcld_ret_alarm_mask_get ret_alarm_mask_get = new mcld_ret_alarm_mask_get();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handleMaskGetAck = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;
                    // A fresh map is made for every reply, so views is empty rather than null on
                    // error or when the body is empty.
                    ret_alarm_mask_get.views = new HashMap<Integer, int[]>();

                    ret_alarm_mask_get.result = errAdjust(ret_send_msg);

                    JSONObject alarm_mask_get_json = (JSONObject) ret_send_msg.obj;

                    if (ret_alarm_mask_get.result == null) {
                        if (ret_send_msg.obj != null) {
                            JSONObject confJsonObject = alarm_mask_get_json.optJSONObject("conf");
                            ret_alarm_mask_get.enable = confJsonObject.optInt("enable");
                            ret_alarm_mask_get.matrix_height = confJsonObject.optInt("matrix_height");
                            ret_alarm_mask_get.matrix_width = confJsonObject.optInt("matrix_width");
                            JSONArray posArray = confJsonObject.optJSONArray("pos");
                            if (posArray != null) {
                                for (int i = 0; i < posArray.length(); i++) {
                                    JSONObject indexViewsJsonObject = posArray.optJSONObject(i);
                                    int index = indexViewsJsonObject.optInt("index");
                                    JSONArray bitmapArray = indexViewsJsonObject.optJSONArray("bitmap");
                                    // Each pos entry is one row, keyed by "index". A row is
                                    // skipped when its bitmap is missing or shorter than
                                    // matrix_width, and a longer bitmap is cut to matrix_width.
                                    // For example, with width 16 a 20-value bitmap keeps its first
                                    // 16 values and a 12-value one is dropped.
                                    if (bitmapArray == null
                                            || ret_alarm_mask_get.matrix_width < 0
                                            || ret_alarm_mask_get.matrix_width > bitmapArray.length()) {
                                        continue;
                                    }
                                    int[] views = new int[ret_alarm_mask_get.matrix_width];
                                    for (int j = 0; j < ret_alarm_mask_get.matrix_width; j++) {
                                        views[j] = bitmapArray.optInt(j);
                                    }
                                    // When the same index appears twice, the later entry replaces
                                    // the earlier one.
                                    ret_alarm_mask_get.views.put(index, views);
                                }
                            }
                        }
                    }
                    retMessage.obj = ret_alarm_mask_get;
                    retMessage.sendToTarget();

            }
        };
        sendMsg("ccm_motion_mask_get", "{sess:{nid:'"+getNidBaseSid()+"', sn:'"+ctx.sn+"'}}", handleMaskGetAck);
    }

    public void alarm_mask_set(final  mcld_ctx_alarm_mask_set ctx) {
        final mcld_ret_alarm_mask_set ret_alarm_mask_set = new mcld_ret_alarm_mask_set();
        final Message retMessage = ctx.handler.obtainMessage();

        Handler handlerMaskSetAck = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                    mcld_ret_send_msg ret_send_msg = (mcld_ret_send_msg) msg.obj;

                    ret_alarm_mask_set.result = errAdjust(ret_send_msg);

                    retMessage.obj = ret_alarm_mask_set;
                    retMessage.sendToTarget();
            }
        };

        String SendMsg="";
            // Disabling sends only enable:0, and any matrix size and views in ctx are not sent.
            if (ctx.enable==0) {
                SendMsg = "{sess:{nid:" + getNidBaseSid() + ", sn:" + ctx.sn + "}, " +
                        "conf:{enable:0}}";
            } else {

                // A zero size falls back to a 9 x 16 grid. The default is written back into ctx,
                // so the caller sees the size that was sent.
                if (ctx.matrix_height == 0) {
                    ctx.matrix_height = 9;
                }
                if (ctx.matrix_width == 0) {
                    ctx.matrix_width = 16;
                }
                SendMsg = "{sess:{nid:" + getNidBaseSid() + ", sn:" + ctx.sn + "}, " +
                        "conf:{matrix_width:" + ctx.matrix_width + "," +
                        "matrix_height:" + ctx.matrix_height + "," +
                        "enable:1" + "," +
                        "pos:[";
                Iterator iterator = ctx.views.keySet().iterator();
                while (iterator.hasNext()) {
                    Integer index = (Integer) iterator.next();
                    SendMsg += "{index:" + index + "," +
                            "bitmap:[";
                    // Every array in ctx.views must hold at least matrix_width values. Only the
                    // first matrix_width values are sent, and the last one closes the entry with
                    // "]},".
                    for (int i = 0; i < ctx.matrix_width; i++) {
                        if (i < ctx.matrix_width - 1) {
                            SendMsg += ctx.views.get(index)[i] + ",";
                        } else {
                            SendMsg += ctx.views.get(index)[i] + "]},";
                        }
                    }
                }
                // drop the trailing comma after the last entry
                if(ctx.views.size()>0) {
                    // Each entry ends with ",". For example
                    // "{index:0,bitmap:[1,0]},{index:1,bitmap:[0,1]}," loses its final comma here.
                    // With no views nothing was appended, so nothing is cut.
                    SendMsg = SendMsg.substring(0, SendMsg.length() - 1);
                }
                SendMsg += "]}}";
                MLog.e(SendMsg.toString());
            }
        sendMsg("ccm_motion_mask_set", SendMsg, handlerMaskSetAck);
    }



}
