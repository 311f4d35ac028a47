/*
 * Stand-in (host side, test scope) for the settings side of the cameras and of the cloud, which
 * are not rebuilt: every ccm_*_get/_set pair (picture, audio, OSD, network, time, SD card, alarm,
 * recording, cruise, scenes, schedules, external devices), capabilities, reboot, restore,
 * upgrade, snapshot, PTZ, the UART bridge, the message list and filter, the notices (cpns), the
 * local-mode CcmGetDeviceRequest, and the snapshots it serves (/snap/<sn>/<token>.png). Each
 * device keeps its settings in one JSON object, seeded from DEFAULTS: a *_set merges into it and
 * the matching *_get reads it back.
 */
package com.fenletro.standin;

import com.fenletro.standin.StandInCloud.Dev;
import com.fenletro.standin.StandInCloud.Fault;
import com.fenletro.standin.StandInCloud.Req;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StandInSettings implements HttpHandler {
    /** A device's settings as first seeded: each key holds the reply data of its *_get. */
    static final String DEFAULTS = "{"
            + "cap:{cap:'{wfc:1,snc:1,qrc:1,wfcnr:0,sncv:2,sncf:4080}'},"
            + "img:{conf:{brightness:50,contrast:50,sharpness:50,color_saturation:50,mode:'auto',light_mode:'auto'}},"
            + "misc:{info:{flip:0,power_freq:50},resolute:'720p'},"
            + "speaker:{conf:{token:'ao0',level:80}},"
            + "mic:{conf:[{silent:0,token:'ai0',level:60,entity:{use_counts:1,token:'ai0',name:'mic0'}}]},"
            + "osd:{osd:{text:'',text_enable:1,week:0,date:{date_enable:1,format:'YYYY-MM-DD',enable_12h:0,time_enable:1}}},"
            + "alert_dev:{conf:{io_in_mode:'close',io_out_mode:'close',motion_level:5,motion_level_night:5}},"
            + "alert_action:{enable:1,actions:[{token:'action0',enable:1,name:'motion',io_out_enable:0,record_enable:1,"
            + "snapshot_enable:1,snapshot_interval:0,pre_record_time:5,io_alert_time:10,srcs:[{devs:['motion0']}]}],"
            + "sch:{enable:0,full_time:1,times:[]}},"
            + "motion_mask:{conf:{enable:1,matrix_width:16,matrix_height:9,pos:[]}},"
            + "record_task:{task:{sch:{enable:1,full_time:1,times:[]},keep:0}},"
            + "curise:{curise_info:{enable:0,points:[]}},"
            + "ptz:{x:0,y:0,z:0,dome_cmd:0},"
            + "exsw:{enable:1},"
            + "msg_filter:{gen_filter:'{type:[]}',pub_filter:'{type:[alert,record,snapshot]}'},"
            + "disk:{size:16384,conf:{enable:1,low_space:512,msg_queue_length:16,low_space_ratio:10,middle_space_ratio:20,space:256}},"
            + "ntp:{info:{auto_sync_enable:1,timezone:'UTC',manual:[{ip:'time.example'}]}},"
            + "clock:{offset:0},"
            + "upgrade:{start:0},"
            + "net:{info:{ifs:["
            + "{token:'eth0',enabled:1,phy:{conf:{mode:'ethernet'},info:{name:'eth0',type:'ethernet',stat:'ok'}},"
            + "ipv4:{conf:{mode:'dhcp',enabled:1},info:{stat:'ok',ip:{addr:'127.0.0.1',mask:'255.0.0.0',gw:'127.0.0.1'}}}},"
            + "{token:'ra0',enabled:1,phy:{conf:{mode:'wificlient'},info:{name:'ra0',type:'wifi',stat:'ok'}},"
            + "ipv4:{conf:{mode:'dhcp',enabled:1},info:{stat:'ok',ip:{addr:'127.0.0.2',mask:'255.0.0.0',gw:'127.0.0.1'}}},"
            + "wifi_client:{conf:{enabled:1,ssid:'home-net',key:'wifi-pass-1'},info:{stat:'ok'}}}],"
            + "dns:{conf:{enabled:1,mode:'dhcp',static_dns:['','']},info:{stat:'ok',dns:['127.0.0.1']}}}},"
            + "aps:[{ssid:'home-net',encrypt:'wpa2',quality:80,signal:-48},{ssid:'next-door',encrypt:'wpa2',quality:35,signal:-77}],"
            + "uart:{fan:0,purify_mode:'auto'},"
            + "test:{},"
            + "scene:{now:'in',info:{select:'in',scene:[{name:'in',flag:0,dev:[{id:'ex01',flag:0}]},"
            + "{name:'out',flag:1,dev:[{id:'ex01',flag:1}]},{name:'sleep',flag:0}]}},"
            + "schedule:{sch:{enable:1,degree:0,bit:168,schedule:''}},"
            + "exdevs:[{id:'ex01',nick:'Door sensor',model:1,type:1,stat:1,rtime:0,key:0,flag:[1,0]},"
            + "{id:'ex02',nick:'Room climate',model:3,type:3,stat:1,rtime:0,key:0,flag:[1,0],"
            + "hdc:{unit:0,tmax:30,tmin:10,hmax:70,hmin:30}}],"
            + "nearby:[{id:'ex03',nick:'Remote control',model:2,type:2,stat:1,rtime:0,key:0,flag:[0,0]}],"
            + "found:[],"
            + "box:{conf:{enable:0,username:'',password:''},list:[]},"
            + "cloud:{enable:0,disable_scene:0}}";
    /** The zones ccm_zone_get offers. */
    static final String[] ZONES = {"UTC", "Europe/London", "Europe/Berlin", "Asia/Shanghai", "Asia/Tokyo",
            "America/New_York", "America/Los_Angeles", "Australia/Sydney"};
    /** How long a firmware upgrade runs. */
    static final long UPGRADE_MS = 5000;

    final StandInCloud cloud;
    /** The settings of each device, by serial number. */
    final Map<String, JSONObject> store = new HashMap<>();
    /** The notices cpns_get_req pages through. */
    final List<JSONObject> notices = new ArrayList<>();

    StandInSettings(StandInCloud c) {
        cloud = c;
        try {
            c.publish("IPC-S1", "v2.2.0", "", "Faster start; steadier night picture.");
            c.raise("cam1003", "alert", "motion_alert");
            c.raise("cam1001", "snapshot", "snapshot");
            // Front door already holds cruise point 3, turned right and down
            of(c.devs.get("cam1001")).getJSONObject("curise")
                    .put("curise_info", new JSONObject("{enable:1,points:[{index:3,enable:1,x:30,y:-10}]}"));
            notices.add(new JSONObject().put("key", "n1").put("url", "/home.html").put("action", "open")
                    .put("time", System.currentTimeMillis() / 1000).put("num", "1"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        register();
    }

    /** The settings of a device, seeded on first use. */
    JSONObject of(Dev d) throws Exception {
        JSONObject o = store.get(d.sn);
        if (o == null) {
            o = new JSONObject(DEFAULTS);
            o.getJSONObject("osd").getJSONObject("osd").put("text", d.nick);
            // each interface its own MAC address, locally administered, from the serial number
            JSONArray ifs = o.getJSONObject("net").getJSONObject("info").getJSONArray("ifs");
            for (int i = 0, h = d.sn.hashCode(); i < ifs.length(); i++) {
                ifs.getJSONObject(i).getJSONObject("phy").getJSONObject("info").put("mac", String.format(
                        "02:%02x:%02x:%02x:%02x:%02x", h >>> 24, h >>> 16 & 255, h >>> 8 & 255, h & 255, i));
            }
            store.put(d.sn, o);
        }
        return o;
    }

    /** Copies the values of from into into, objects merged key by key, anything else replaced. */
    static void merge(JSONObject into, JSONObject from) throws Exception {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = from.get(k);
            if (v instanceof JSONObject && into.optJSONObject(k) != null) {
                merge(into.getJSONObject(k), (JSONObject) v);
            } else {
                into.put(k, v);
            }
        }
    }

    static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    /** The request without its session. */
    static JSONObject body(Req r) throws Exception {
        JSONObject b = copy(r.d);
        b.remove("sess");
        b.remove("force_persistence");
        return b;
    }

    /** A get that answers the stored key and a set that merges the request into it. */
    private void pair(String get, String set, String key) {
        cloud.on(get, r -> copy(of(r.camera()).getJSONObject(key)));
        cloud.on(set, r -> {
            merge(of(r.camera()).getJSONObject(key), body(r));
            return new JSONObject();
        });
    }

    /** The entry of arr whose key equals value, or null. */
    static JSONObject find(JSONArray arr, String key, String value) throws Exception {
        for (int i = 0; i < arr.length(); i++) {
            if (arr.getJSONObject(i).optString(key).equals(value)) {
                return arr.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject remove(JSONArray arr, String key, String value) throws Exception {
        for (int i = 0; i < arr.length(); i++) {
            if (arr.getJSONObject(i).optString(key).equals(value)) {
                return (JSONObject) arr.remove(i);
            }
        }
        return null;
    }

    private void register() {
        pair("ccm_img_get", "ccm_img_set", "img");
        pair("ccm_misc_get", "ccm_misc_set", "misc");
        pair("ccm_speaker_get", "ccm_speaker_set", "speaker");
        pair("ccm_mic_get", "ccm_mic_set", "mic");
        pair("ccm_osd_get", "ccm_osd_set", "osd");
        pair("ccm_alert_dev_get", "ccm_alert_dev_set", "alert_dev");
        pair("ccm_motion_mask_get", "ccm_motion_mask_set", "motion_mask");
        pair("ccm_exsw_get", "ccm_exsw_set", "exsw");
        pair("ccm_schedule_get", "ccm_schedule_set", "schedule");
        cloud.on("ccm_msg_filter_get", r -> copy(of(r.dev()).getJSONObject("msg_filter")));
        cloud.on("ccm_msg_filter_set", r -> {
            merge(of(r.dev()).getJSONObject("msg_filter"), body(r));
            return new JSONObject();
        });
        // the cloud keeps what a camera can do: known while the camera is offline too (Help asks then)
        cloud.on("ccm_cap_get", r -> copy(of(r.dev()).getJSONObject("cap")));
        cloud.on("ccm_test", r -> {
            of(r.camera()).getJSONObject("test").put(r.d.optString("action"), r.d.opt("param"));
            return new JSONObject();
        });
        cloud.on("ccm_reboot", r -> {
            of(r.camera()).put("boot", System.currentTimeMillis());
            return new JSONObject();
        });
        cloud.on("ccm_restore", r -> {
            Dev d = r.camera();
            JSONObject net = of(d).getJSONObject("net");
            store.remove(d.sn);
            if (r.d.optInt("backup") == 1) {
                of(d).put("net", net);
            }
            return new JSONObject();
        });
        registerDevice();
        registerAlarm();
        registerScenes();
        registerMessages();
    }

    private void registerDevice() {
        cloud.on("ccm_snapshot", r -> {
            Dev d = r.camera();
            String token = r.d.optString("token");
            return StandInCloud.json("token", token).put("uri",
                    StandInCloud.json("url", cloud.base() + "/snap/" + d.sn + "/" + token + ".png"));
        });
        cloud.on("ccm_ptz_ctl", r -> {
            JSONObject ptz = of(r.camera()).getJSONObject("ptz");
            JSONObject move = r.d.optJSONObject("trans").optJSONObject("pan_tilt");
            JSONObject speed = r.d.optJSONObject("speed").optJSONObject("pan_tilt");
            ptz.put("x", Math.max(-180, Math.min(180, ptz.getInt("x") + move.optInt("x") * speed.optInt("x") / 16)));
            ptz.put("y", Math.max(-90, Math.min(90, ptz.getInt("y") + move.optInt("y") * speed.optInt("y") / 16)));
            ptz.put("z", Math.max(0, Math.min(10, ptz.getInt("z") + move.optInt("z"))));
            if (r.d.has("dome_cmd")) {
                ptz.put("dome_cmd", r.d.get("dome_cmd"));
            }
            return new JSONObject();
        });
        cloud.on("ccm_uart_set", r -> {
            JSONObject uart = of(r.camera()).getJSONObject("uart");
            Map<String, String> cmd = new HashMap<>();
            for (String kv : r.d.optString("cmd").trim().split(",")) {
                cmd.put(kv.substring(0, Math.max(0, kv.indexOf('='))), kv.substring(kv.indexOf('=') + 1));
            }
            if ("query".equals(cmd.get("code"))) {
                return StandInCloud.json("stat", "fan=" + uart.get("fan") + ",purify_mode=" + uart.get("purify_mode"));
            }
            if (!uart.has(cmd.get("code"))) {
                throw new Fault("ccm.system.err");
            }
            uart.put(cmd.get("code"), cmd.get("value"));
            return new JSONObject();
        });
        cloud.on("ccm_net_get", r -> {
            JSONObject s = of(r.camera()), net = copy(s.getJSONObject("net"));
            if (r.d.optInt("force_scan") == 1) {
                JSONObject ra0 = find(net.getJSONObject("info").getJSONArray("ifs"), "token", "ra0");
                JSONObject wifi = ra0.getJSONObject("wifi_client");
                JSONArray aps = new JSONArray();
                for (int i = 0; i < s.getJSONArray("aps").length(); i++) {
                    JSONObject ap = copy(s.getJSONArray("aps").getJSONObject(i));
                    aps.put(ap.put("connect", ap.getString("ssid").equals(wifi.getJSONObject("conf").optString("ssid")) ? 1 : 0));
                }
                wifi.put("ap_list", aps);
                net.getJSONObject("info").put("ifs", new JSONArray().put(ra0));
            }
            return net;
        });
        cloud.on("ccm_net_set", r -> {
            JSONObject info = of(r.camera()).getJSONObject("net").getJSONObject("info"), sent = r.d.optJSONObject("info");
            JSONObject ifs = sent.optJSONObject("ifs");
            JSONObject held = ifs == null ? null : find(info.getJSONArray("ifs"), "token", ifs.optString("token"));
            if (ifs != null && held == null) {
                throw new Fault("ccm.system.err");
            }
            if (held != null) {
                merge(held, ifs);
            }
            if (sent.has("dns")) {
                JSONObject dns = info.getJSONObject("dns");
                merge(dns, sent.getJSONObject("dns"));
                if ("static".equals(dns.getJSONObject("conf").optString("mode"))) {
                    dns.getJSONObject("info").put("dns", dns.getJSONObject("conf").get("static_dns"));
                }
            }
            return StandInCloud.json("reboot_needed", 0);
        });
        cloud.on("ccm_disk_get", r -> {
            Dev d = r.camera();
            JSONObject disk = copy(of(d).getJSONObject("disk"));
            long seconds = 0;
            for (long[] s : d.segs) {
                seconds += (s[3] - s[2]) / 1000;
            }
            int used = (int) ((seconds + 7) / 8);
            disk.put("used_size", used).put("available_size", disk.getInt("size") - used).put("stat", "run");
            return StandInCloud.json("disks", new JSONArray().put(disk));
        });
        cloud.on("ccm_disk_ctl", r -> {
            Dev d = r.camera();
            if ("format".equals(r.d.optString("type"))) {
                d.segs.clear();
            }
            if (r.d.has("conf")) {
                merge(of(d).getJSONObject("disk").getJSONObject("conf"), r.d.getJSONObject("conf"));
            }
            return new JSONObject();
        });
        cloud.on("ccm_ntp_get", r -> copy(of(r.camera()).getJSONObject("ntp")));
        cloud.on("ccm_ntp_set", r -> {
            JSONObject s = of(r.camera()), info = s.getJSONObject("ntp").getJSONObject("info");
            info.put("auto_sync_enable", r.d.optInt("auto_sync"));
            if (r.d.has("manual")) {
                info.put("manual", new JSONArray().put(r.d.get("manual")));
            }
            if (r.d.optInt("auto_sync") == 1) {
                s.getJSONObject("clock").put("offset", 0);
            }
            return new JSONObject();
        });
        cloud.on("ccm_date_get", r -> {
            LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis()
                    + of(r.camera()).getJSONObject("clock").getLong("offset")), ZoneOffset.UTC);
            return StandInCloud.json("utc_date", new JSONObject()
                    .put("time", new JSONObject().put("hour", t.getHour()).put("min", t.getMinute()).put("sec", t.getSecond()))
                    .put("date", new JSONObject().put("day", t.getDayOfMonth()).put("mon", t.getMonthValue()).put("year", t.getYear())));
        });
        cloud.on("ccm_date_set", r -> {
            JSONObject s = of(r.camera()), utc = r.d.getJSONObject("utc_date");
            JSONObject time = utc.getJSONObject("time"), date = utc.getJSONObject("date");
            LocalDateTime t = LocalDateTime.of(date.getInt("year"), date.getInt("mon"), date.getInt("day"),
                    time.getInt("hour"), time.getInt("min"), time.getInt("sec"));
            s.getJSONObject("clock").put("offset", t.toInstant(ZoneOffset.UTC).toEpochMilli() - System.currentTimeMillis());
            if (r.d.has("timezone")) {
                s.getJSONObject("ntp").getJSONObject("info").put("timezone", r.d.optString("timezone"));
            }
            return new JSONObject();
        });
        cloud.on("ccm_zone_get", r -> {
            r.camera();
            JSONArray zones = new JSONArray();
            for (String id : ZONES) {
                ZoneOffset off = ZoneId.of(id).getRules().getOffset(Instant.now());
                zones.put(new JSONObject().put("utc", "UTC" + (off.getTotalSeconds() == 0 ? "+00:00" : off.getId()))
                        .put("city", id.substring(id.indexOf('/') + 1).replace('_', ' ')));
            }
            return StandInCloud.json("address", StandInCloud.json("zones", zones));
        });
        cloud.on("ccm_upgrade_get", r -> {
            Dev d = r.camera();
            JSONObject up = of(d).getJSONObject("upgrade");
            JSONObject fw = cloud.versions.get(d.model);
            String valid = fw != null && fw.getString("ver").compareTo(d.ver) > 0 ? fw.getString("ver") : d.ver;
            long start = up.getLong("start");
            int progress = start == 0 ? 0 : (int) Math.min(100, (System.currentTimeMillis() - start) * 100 / UPGRADE_MS);
            String stat = start == 0 ? "" : progress < 100 ? "download" : "finished";
            if (progress == 100) {
                d.ver = valid;
                up.put("start", 0);
            }
            return new JSONObject().put("stat", stat).put("task", StandInCloud.json("stat", stat)).put("progress", progress)
                    .put("_cur_ver", d.ver).put("_valid_ver", valid).put("os_ver", "os-1.0").put("prj_ext", "ipc")
                    .put("hw_ext", "ipc").put("remark", fw == null ? "" : fw.getString("desc"))
                    .put("changes", fw == null ? "" : fw.getString("desc"));
        });
        cloud.on("ccm_upgrade", r -> {
            Dev d = r.camera();
            JSONObject fw = cloud.versions.get(d.model);
            if (fw == null || fw.getString("ver").compareTo(d.ver) <= 0) {
                throw new Fault("ccm.system.err");
            }
            of(d).getJSONObject("upgrade").put("start", System.currentTimeMillis());
            return new JSONObject();
        });
        cloud.on("ccvs_get_desc_req", r -> {
            r.session();
            JSONObject v = cloud.versions.get(r.d.optString("ver_type"));
            return StandInCloud.json("desc", v != null && v.getString("ver").equals(r.d.optString("ver_to")) ? v.getString("desc") : "");
        });
        cloud.on("CcmGetDeviceRequest", r -> {
            // sign-in in local mode names the session Session{Nid,sn}, dev_info_get_old sess{nid,sn}
            JSONObject s = r.d.optJSONObject("Session");
            Req q = s == null ? r : cloud.new Req(r.type, StandInCloud.json("sess", new JSONObject().put("nid", s == null ? "" : s.optString("Nid"))
                    .put("sn", s == null ? "" : s.optString("sn"))), null);
            Dev d = q.camera();
            return new JSONObject().put("sn", d.sn).put("img_ver", d.ver).put("nick", d.nick).put("spv", "v1").put("type", d.type);
        });
    }

    private void registerAlarm() {
        cloud.on("ccm_alert_action_get", r -> copy(of(r.camera()).getJSONObject("alert_action")));
        cloud.on("ccm_alert_action_set", r -> {
            JSONObject held = of(r.camera()).getJSONObject("alert_action"), sent = r.d.optJSONObject("actions");
            if (sent != null) {
                JSONObject a = find(held.getJSONArray("actions"), "token", sent.optString("token"));
                if (a == null) {
                    held.getJSONArray("actions").put(a = new JSONObject());
                }
                merge(a, sent);
                if (!a.has("srcs")) {
                    a.put("srcs", new JSONArray());
                }
            }
            if (r.d.has("enable")) {
                held.put("enable", r.d.get("enable"));
            }
            if (r.d.has("sch")) {
                held.put("sch", r.d.get("sch"));
            }
            return new JSONObject();
        });
        cloud.on("ccm_record_task_get", r -> {
            JSONObject s = of(r.camera()), disk = s.getJSONObject("disk");
            return copy(s.getJSONObject("record_task")).put("sd_ready", disk.getJSONObject("conf").optInt("enable"));
        });
        cloud.on("ccm_record_task_set", r -> {
            JSONObject task = of(r.camera()).getJSONObject("record_task").getJSONObject("task");
            JSONObject sent = r.d.getJSONObject("task");
            if (sent.has("sch")) {
                task.put("sch", sent.get("sch"));
            }
            if (sent.has("keep")) {
                long keep = sent.getLong("keep");
                task.put("keep", keep).put("until", keep > 0 ? System.currentTimeMillis() + keep : 0);
            }
            return new JSONObject();
        });
        cloud.on("ccm_curise_get", r -> copy(of(r.camera()).getJSONObject("curise")));
        cloud.on("ccm_curise_set", r -> {
            JSONObject s = of(r.camera()), ptz = s.getJSONObject("ptz");
            JSONObject info = s.getJSONObject("curise").getJSONObject("curise_info");
            JSONArray points = info.getJSONArray("points");
            String index = r.d.optString("index");
            JSONObject p = find(points, "index", index);
            switch (r.d.optString("type")) {
                case "store":
                    if (p == null) {
                        points.put(p = new JSONObject().put("index", r.d.optInt("index")).put("enable", 1));
                    }
                    p.put("x", ptz.getInt("x")).put("y", ptz.getInt("y"));
                    break;
                case "delete":
                    remove(points, "index", index);
                    break;
                default:
                    if (p == null) {
                        throw new Fault("ccm.system.err");
                    }
                    ptz.put("x", p.getInt("x")).put("y", p.getInt("y"));
            }
            info.put("enable", points.length() > 0 ? 1 : 0);
            return new JSONObject();
        });
    }

    private void registerScenes() {
        cloud.on("ccm_scene_get", r -> {
            JSONObject s = of(r.camera()), out = copy(s.getJSONObject("scene"));
            JSONArray scenes = out.getJSONObject("info").getJSONArray("scene");
            for (int i = 0; i < scenes.length(); i++) {
                JSONArray devs = scenes.getJSONObject(i).optJSONArray("dev");
                for (int j = 0; devs != null && j < devs.length(); j++) {
                    JSONObject e = find(s.getJSONArray("exdevs"), "id", devs.getJSONObject(j).optString("id"));
                    if (e != null) {
                        devs.getJSONObject(j).put("nick", e.optString("nick")).put("type", e.optInt("type"))
                                .put("key", e.optInt("key"));
                    }
                }
            }
            return out;
        });
        cloud.on("ccm_scene_set", r -> {
            JSONObject scene = of(r.camera()).getJSONObject("scene"), info = scene.getJSONObject("info");
            JSONObject sent = r.d.getJSONObject("info");
            JSONArray list = sent.optJSONArray("scene") == null ? new JSONArray() : sent.getJSONArray("scene");
            if (r.d.optInt("all") == 1) {
                info.put("scene", list);
            } else {
                for (int i = 0; i < list.length(); i++) {
                    remove(info.getJSONArray("scene"), "name", list.getJSONObject(i).optString("name"));
                    info.getJSONArray("scene").put(list.getJSONObject(i));
                }
            }
            String select = sent.optString("select");
            info.put("select", select);
            if (find(info.getJSONArray("scene"), "name", select) != null) {
                scene.put("now", select);
            }
            return new JSONObject();
        });
        cloud.on("ccm_exdev_discover", r -> {
            JSONObject s = of(r.camera());
            s.put("found", new JSONArray(s.getJSONArray("nearby").toString()));
            return new JSONObject();
        });
        cloud.on("ccm_exdev_get", r -> {
            JSONObject s = of(r.camera());
            JSONArray all = s.getJSONArray(r.d.optInt("flag") == 1 ? "found" : "exdevs"), out = new JSONArray();
            String id = r.d.optString("id");
            int start = r.d.optInt("start"), counts = r.d.optInt("counts", 64), total = 0;
            for (int i = 0; i < all.length(); i++) {
                JSONObject e = all.getJSONObject(i);
                if (id.isEmpty() || id.equals(e.optString("id"))) {
                    if (total >= start && out.length() < counts) {
                        out.put(e);
                    }
                    total++;
                }
            }
            long t = System.currentTimeMillis() / 60000;
            return new JSONObject().put("total", total).put("devs", out)
                    .put("hdc", new JSONObject().put("temperature", 20 + t % 6).put("humidity", 40 + t % 11));
        });
        cloud.on("ccm_exdev_add", r -> {
            JSONObject s = of(r.camera());
            JSONObject e = remove(s.getJSONArray("nearby"), "id", r.d.optString("id"));
            if (e == null) {
                throw new Fault("ccm.system.err");
            }
            remove(s.getJSONArray("found"), "id", e.getString("id"));
            s.getJSONArray("exdevs").put(e.put("model", r.d.optInt("model", e.optInt("model"))));
            return new JSONObject();
        });
        cloud.on("ccm_exdev_set", r -> {
            JSONObject sent = r.d.getJSONObject("dev");
            JSONObject e = find(of(r.camera()).getJSONArray("exdevs"), "id", sent.optString("id"));
            if (e == null) {
                throw new Fault("ccm.system.err");
            }
            merge(e, sent);
            return new JSONObject();
        });
        cloud.on("ccm_exdev_del", r -> {
            JSONObject s = of(r.camera());
            JSONObject e = remove(s.getJSONArray("exdevs"), "id", r.d.optString("id"));
            if (e == null) {
                throw new Fault("ccm.system.err");
            }
            s.getJSONArray("nearby").put(e);
            return new JSONObject();
        });
    }

    private void registerMessages() {
        cloud.on("ccm_msg_get", r -> {
            Dev d = r.dev();
            String filter = r.d.optString("filter");
            int start = r.d.optInt("start"), counts = r.d.optInt("counts", 20);
            JSONArray out = new JSONArray();
            int total = 0, max = 0, min = 0;
            for (int i = d.msgs.size() - 1; i >= 0; i--) {
                JSONObject m = d.msgs.get(i);
                max = Math.max(max, m.getInt("msg_id"));
                min = min == 0 ? m.getInt("msg_id") : Math.min(min, m.getInt("msg_id"));
                if (filter.isEmpty() || filter.contains(m.getString("type"))) {
                    if ((start <= 0 || m.getInt("msg_id") <= start) && out.length() < counts) {
                        out.put(m);
                    }
                    total++;
                }
            }
            return new JSONObject().put("max_id", max).put("min_id", min).put("total", total).put("bound", min)
                    .put("messages", out);
        });
        cloud.on("cpns_get_req", r -> {
            int start = r.d.optInt("start"), counts = r.d.optInt("counts", 6);
            JSONArray items = new JSONArray();
            for (int i = start; i < notices.size() && i < start + counts; i++) {
                JSONObject n = copy(notices.get(i));
                items.put(n.put("url", cloud.base() + n.getString("url")));
            }
            return new JSONObject().put("total", notices.size()).put("start", String.valueOf(start)).put("item", items);
        });
    }

    /** /snap/<sn>/<token>.png: the picture a ccm_snapshot took. */
    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().split("/");
        byte[] body;
        String type;
        synchronized (cloud) {
            Dev d = p.length == 4 && p[1].equals("snap") ? cloud.devs.get(p[2]) : null;
            if (d != null && d.online) {
                body = StandInCloud.picture(d.sn, p[3].replaceFirst("\\.png$", ""));
                type = "image/png";
            } else {
                body = null;
                type = null;
            }
        }
        try {
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }
}
