/*
 * Stand-in (host side, test scope) for the recording side of the boxes, of the cameras' SD cards
 * and of the cloud-storage boxes (vbox), which are not rebuilt: ccm_box_get and
 * ccms_vbox_query_req (the days with recordings and the segments of a time range, sdc-encoded the
 * way MEncrypt.sdcDecode reads them), ccm_segs_get, ccm_ipcs_get, ccm_box_set and
 * ccms_vbox_del_req (erasing segments), ccm_box_conf_get, ccm_box_login and ccm_box_search (a
 * box's remote login), ccm_cloud_get/_set, csmc_bind_dev_req and csmc_get_vbox_info_req (binding
 * a camera to a vbox). A camera's segments are one list that its SD card, a box recording it and
 * the vbox bound to it all show, each with its event flags (f: 1 motion, 2 snapshot, ...); a
 * picture is a segment of no length.
 */
package com.fenletro.standin;

import com.fenletro.standin.StandInCloud.Dev;
import com.fenletro.standin.StandInCloud.Fault;
import com.fenletro.standin.StandInCloud.Req;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class StandInRecords {
    final StandInCloud cloud;
    /** The cameras each box records. */
    final Map<String, List<String>> boxIpcs = new HashMap<>();
    /** The write token csmc_bind_dev_req gave for each vbox, until ccm_cloud_set uses it. */
    final Map<String, String> tokens = new HashMap<>();

    StandInRecords(StandInCloud c) {
        cloud = c;
        boxIpcs.put("box2001", Arrays.asList("cam1001", "cam1002"));
        register();
    }

    /** The cameras a device records: a box's own, or the camera itself (its SD card). */
    private List<String> ipcs(Dev d) {
        return "box".equals(d.type) ? boxIpcs.getOrDefault(d.sn, Collections.<String>emptyList())
                : Collections.singletonList(d.sn);
    }

    /** The camera named by the request's sn, recorded by the device of sess.sn. */
    private Dev recorded(Req r) throws Fault {
        Dev d = r.camera(), cam = cloud.devs.get(r.d.optString("sn"));
        if (cam == null || !ipcs(d).contains(cam.sn)) {
            throw new Fault("accounts.user.invalid");
        }
        return cam;
    }

    /** The vbox named by vbox_sn, held by the session's account. */
    private Dev vbox(Req r) throws Fault {
        Dev v = cloud.devs.get(r.d.optString("vbox_sn"));
        if (v == null || !"vbox".equals(v.type) || !r.session().acct.devs.contains(v.sn)) {
            throw new Fault("accounts.user.invalid");
        }
        return v;
    }

    /** The segments of a camera overlapping a time range, oldest first. */
    private List<long[]> segs(Dev cam, long start, long end) {
        List<long[]> out = new ArrayList<>();
        for (long[] s : cam == null ? Collections.<long[]>emptyList() : cam.segs) {
            if (s[3] > start && (end <= 0 || s[2] < end)) {
                out.add(s);
            }
        }
        out.sort((a, b) -> Long.compare(a[2], b[2]));
        return out;
    }

    /** date_infos: for each UTC day with segments, the start (s) of its first one and their count. */
    private static JSONArray dates(List<long[]> segs, boolean hex) throws Exception {
        TreeMap<Long, long[]> days = new TreeMap<>();
        for (long[] s : segs) {
            long[] day = days.get(s[2] / 86400000);
            if (day == null) {
                days.put(s[2] / 86400000, new long[]{s[2] / 1000, 1});
            } else {
                day[0] = Math.min(day[0], s[2] / 1000);
                day[1]++;
            }
        }
        JSONArray out = new JSONArray();
        for (long[] day : days.descendingMap().values()) {
            out.put(new JSONObject().put("date", hex ? (Object) ("0x" + Long.toHexString(day[0])) : (Object) day[0])
                    .put("info", day[1]).put("f", 0));
        }
        return out;
    }

    /** segs_sdc: each field of the segments as one sdc text. */
    private static JSONObject sdc(List<long[]> segs, String countKey, boolean nid) throws Exception {
        long[][] col = new long[5][segs.size()];
        for (int i = 0; i < segs.size(); i++) {
            for (int j = 0; j < 5; j++) {
                col[j][i] = segs.get(i)[j];
            }
        }
        long[] nids = new long[segs.size()];
        Arrays.fill(nids, 1);
        JSONObject o = new JSONObject().put(countKey, segs.size()).put("cid", Codec.sdcEncode(col[0]))
                .put("sid", Codec.sdcEncode(col[1])).put("stm", Codec.sdcEncode(col[2]))
                .put("etm", Codec.sdcEncode(col[3])).put("f", Codec.sdcEncode(col[4]));
        return nid ? o.put("nid", Codec.sdcEncode(nids)) : o;
    }

    private JSONArray ipcsJson(Dev d) throws Exception {
        JSONArray out = new JSONArray();
        for (String sn : ipcs(d)) {
            Dev c = cloud.devs.get(sn);
            out.put(new JSONObject().put("sn", sn).put("nick", c.nick).put("online", c.online ? 1 : 0));
        }
        return out;
    }

    private static void erase(Dev cam, long start, long end) {
        cam.segs.removeIf(s -> s[3] > start && s[2] < end || s[2] == start && s[3] == end);
    }

    private void register() {
        cloud.on("ccm_box_get", r -> {
            Dev cam = recorded(r);
            int flag = r.d.optInt("flag");
            List<long[]> segs = segs(cam, r.d.optLong("start_time"), r.d.optLong("end_time"));
            JSONObject out = StandInCloud.json("ipcs", ipcsJson(r.camera()));
            if ((flag & 2) != 0) {
                out.put("date_infos", dates(segs, false));
            }
            if ((flag & 8) != 0) {
                out.put("segs_sdc", sdc(segs, "record_num", false));
            }
            return out;
        });
        cloud.on("ccms_vbox_query_req", r -> {
            Dev v = vbox(r);
            int flag = r.d.optInt("flag");
            List<long[]> segs = segs(v.ipc == null ? null : cloud.devs.get(v.ipc), r.d.optLong("start_time"),
                    r.d.optLong("end_time"));
            JSONObject out = new JSONObject();
            if ((flag & 4) != 0) {
                out.put("date_infos", dates(segs, true));
            }
            if ((flag & 2) != 0) {
                out.put("segs_sdc", sdc(segs, "seg_num", true));
            }
            return out;
        });
        cloud.on("ccm_segs_get", r -> {
            JSONArray out = new JSONArray();
            for (long[] s : segs(recorded(r), r.d.optLong("start_time"), r.d.optLong("end_time"))) {
                out.put(new JSONObject().put("cid", s[0]).put("sid", s[1]).put("stm", "0x" + Long.toHexString(s[2]))
                        .put("etm", "0x" + Long.toHexString(s[3])).put("f", s[4]));
            }
            return StandInCloud.json("segs", out);
        });
        cloud.on("ccm_ipcs_get", r -> StandInCloud.json("ipcs", ipcsJson(r.camera())));
        cloud.on("ccm_box_set", r -> {
            Dev cam = recorded(r);
            if ("erase_all".equals(r.d.optString("cmd"))) {
                cam.segs.clear();
            } else if ("erase".equals(r.d.optString("cmd"))) {
                erase(cam, r.d.optLong("start_time"), r.d.optLong("end_time"));
            } else {
                throw new Fault("ccm.system.err");
            }
            return new JSONObject();
        });
        cloud.on("ccms_vbox_del_req", r -> {
            Dev v = vbox(r);
            if (v.ipc != null) {
                erase(cloud.devs.get(v.ipc), r.d.optLong("start_time"), r.d.optLong("end_time"));
            }
            return new JSONObject();
        });
        cloud.on("ccm_box_conf_get", r -> {
            JSONObject box = StandInSettings.copy(cloud.settings.of(r.camera()).getJSONObject("box"));
            JSONObject conf = box.getJSONObject("conf");
            return box.put("connect", conf.optInt("enable") == 1 && !conf.optString("username").isEmpty() ? 1 : 0);
        });
        cloud.on("ccm_box_login", r -> {
            StandInSettings.merge(cloud.settings.of(r.camera()).getJSONObject("box").getJSONObject("conf"),
                    StandInSettings.body(r));
            return new JSONObject();
        });
        cloud.on("ccm_box_search", r -> {
            Dev box = r.camera();
            JSONArray list = new JSONArray();
            for (Dev d : cloud.devs.values()) {
                if ("box".equals(d.type) && d.online) {
                    list.put(new JSONObject().put("sn", d.sn).put("ip", "127.0.0.1").put("nick", d.nick)
                            .put("conted", d == box ? 1 : 0));
                }
            }
            cloud.settings.of(box).getJSONObject("box").put("list", list);
            return new JSONObject();
        });
        cloud.on("ccm_cloud_get", r -> {
            Dev cam = r.camera();
            String clid = "";
            for (String sn : r.session().acct.devs) {
                clid = cam.sn.equals(cloud.devs.get(sn).ipc) ? sn : clid;
            }
            return StandInCloud.json("cloud", StandInSettings.copy(cloud.settings.of(cam).getJSONObject("cloud"))
                    .put("clid", clid));
        });
        cloud.on("ccm_cloud_set", r -> {
            Dev cam = r.camera();
            JSONObject sent = r.d.getJSONObject("cloud");
            Dev v = cloud.devs.get(sent.optString("clid"));
            if (v == null || !"vbox".equals(v.type) || !r.session().acct.devs.contains(v.sn)) {
                throw new Fault("accounts.user.invalid");
            }
            if (!sent.optString("passwd").equals(tokens.remove(v.sn))) {
                throw new Fault("accounts.pass.invalid");
            }
            v.ipc = cam.sn;
            sent.remove("clid");
            sent.remove("passwd");
            StandInSettings.merge(cloud.settings.of(cam).getJSONObject("cloud"), sent);
            return new JSONObject();
        });
        cloud.on("csmc_bind_dev_req", r -> {
            Dev v = vbox(r), cam = cloud.devs.get(r.d.optString("dev_id"));
            if (cam == null || !r.session().acct.devs.contains(cam.sn)) {
                throw new Fault("accounts.user.invalid");
            }
            String token = Codec.hex(Codec.md5((v.sn + cam.sn + System.nanoTime()).getBytes())).substring(0, 16);
            tokens.put(v.sn, token);
            return StandInCloud.json("write_token", token);
        });
        cloud.on("csmc_get_vbox_info_req", r -> {
            Dev v = vbox(r);
            return StandInCloud.json("vbox_info", new JSONObject().put("user", r.session().acct.user)
                    .put("dev_bind", v.ipc == null ? "" : v.ipc).put("sn", v.sn));
        });
    }
}
