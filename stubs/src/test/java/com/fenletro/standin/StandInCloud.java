/*
 * Stand-in (host side, test scope) for the cloud server (portal, signalling server, accounts,
 * message queues, mall) and for the cameras, boxes and cloud-storage boxes behind it, none of which
 * is rebuilt: one HTTP server on 127.0.0.1 keeping accounts, devices, sessions and messages in
 * memory and computing every answer from that state and the request.
 */
package com.fenletro.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StandInCloud {
    /** Seeded accounts: the owner of the cameras below and the portal's "try it" account. */
    public static final String USER = "alice";
    public static final String PASS = "alice-pass-1";
    public static final String TRIAL_USER = "trial";
    public static final String TRIAL_PASS = "trial-pass";
    /** Longest time an mmq_pick waits for a message. */
    static final long PICK_WAIT_MS = 5000;

    /** A message type's answer: the reply's data (a JSONObject) or raw bytes (an image). */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An error answer: data.result = code. */
    public static class Fault extends Exception {
        public Fault(String code) {
            super(code);
        }
    }

    static class Account {
        String user;
        byte[] md5;
        String email = "";
        /** The guest password (MD5) set with cacs_passwd_req guest:1, or null. */
        byte[] guest;
        boolean trial;
        final List<String> devs = new ArrayList<>();
        /** The camera password (MD5) the account holds for each of its devices. */
        final Map<String, byte[]> devPwd = new HashMap<>();
        final Map<String, String> csfs = new HashMap<>();
        final Map<String, List<String>> logs = new HashMap<>();
    }

    static class Dev {
        String sn, type, model, nick, ver = "v2.1.0";
        String mfc = "standin";
        boolean online = true, lan;
        /** A fisheye camera (listed with s.eye 1). */
        boolean eye;
        byte[] pwd;
        /** A camera's motion alert state: "start" once it raised a motion alert. */
        String alert = "stop";
        /** For a vbox: the camera it stores for, and its plan (epoch seconds). */
        String ipc;
        long planStart, planEnd;
        final List<JSONObject> msgs = new ArrayList<>();
        /** Recorded segments of a camera: {cluster id, segment id, start ms, end ms, event flags}; a picture has no length. */
        final List<long[]> segs = new ArrayList<>();
    }

    static class Link {
        long lid;
        String shareKey;
        Session session;
    }

    static class Session {
        long sid;
        Account acct;
        String shareKey;
    }

    static class Queue {
        Account acct;
        final List<JSONObject> items = new ArrayList<>();
    }

    private static volatile StandInCloud running;

    private HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Dev> devs = new LinkedHashMap<>();
    final Map<Long, Link> links = new HashMap<>();
    final Map<Long, Session> sessions = new HashMap<>();
    final Map<String, Queue> queues = new HashMap<>();
    /** The feedback tickets posted to the portal's u_ticket (/ctck): their form fields. */
    public final List<JSONObject> tickets = new ArrayList<>();
    /** Published app/web versions by ver_type: {ver, desc, url, size, checksum}. */
    final Map<String, JSONObject> versions = new HashMap<>();
    /** The media requests and the streams they name. */
    public final StandInMedia media;
    /** The per-device settings and the snapshots served beside them. */
    final StandInSettings settings;
    /** The mall: the home page the portal hands out, plans and orders. */
    final StandInMall mall;
    /** Extra portal parameters (cmipcgw_get_req server.param): the web wizard is on; tests may change them. */
    public final Map<String, String> portal = new LinkedHashMap<>(Map.of("f_web", "1"));
    private long ids = 0x1000;
    private int msgIds = 0;

    public StandInCloud() {
        Account a = account(USER, PASS);
        own(a, dev("cam1001", "ipc", "Front door", "cam-pass-1", true), "cam-pass-1");
        own(a, dev("cam1002", "ipc", "Garden", "cam-pass-2", false), "cam-pass-2");
        own(a, dev("cam1003", "ipc", "Garage", "cam-pass-3", true), "old-pass-3");
        Dev hall = dev("cam1006", "ipc", "Hall", "cam-pass-6", true);
        hall.eye = true;
        own(a, hall, "cam-pass-6");
        own(a, dev("box2001", "box", "Home box", "box-pass-1", true), "box-pass-1");
        Dev vbox = dev("vbox3001", "vbox", "Front door cloud", "", true);
        vbox.ipc = "cam1001";
        vbox.planEnd = System.currentTimeMillis() / 1000 - 30 * 86400;
        vbox.planStart = vbox.planEnd - 365 * 86400;
        own(a, vbox, "");
        dev("cam1004", "ipc", "New camera", "cam-pass-4", true).lan = true;
        dev("cam1007000001", "ipc", "Attic", "campass7", true).lan = true;
        account(TRIAL_USER, TRIAL_PASS).trial = true;
        own(accounts.get(TRIAL_USER), dev("cam1005", "ipc", "Demo camera", "cam-pass-5", true), "cam-pass-5");
        register();
        media = new StandInMedia(this);
        settings = new StandInSettings(this);
        new StandInRecords(this);
        mall = new StandInMall(this);
    }

    private Account account(String user, String pass) {
        Account a = new Account();
        a.user = user;
        a.md5 = Codec.md5(pass.getBytes(StandardCharsets.ISO_8859_1));
        accounts.put(user, a);
        return a;
    }

    private Dev dev(String sn, String type, String nick, String pass, boolean online) {
        Dev d = new Dev();
        d.sn = sn;
        d.type = type;
        d.model = type.toUpperCase() + "-S1";
        d.nick = nick;
        d.online = online;
        d.pwd = Codec.md5(pass.getBytes(StandardCharsets.ISO_8859_1));
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        for (int i = 1; "ipc".equals(type) && i <= 3; i++) {
            d.segs.add(new long[]{1, i, hour - i * 3600000L, hour - i * 3600000L + i * 2000, i == 1 ? 1 : 0});
        }
        if ("ipc".equals(type)) { // the snapshot the motion that began segment 1 gave
            d.segs.add(new long[]{1, 4, hour - 3600000L, hour - 3600000L, 2});
        }
        devs.put(sn, d);
        return d;
    }

    private static void own(Account a, Dev d, String pass) {
        if (!a.devs.contains(d.sn)) {
            a.devs.add(d.sn);
        }
        a.devPwd.put(d.sn, Codec.md5(pass.getBytes(StandardCharsets.ISO_8859_1)));
    }

    // ---- life cycle -------------------------------------------------------------------------

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public StandInCloud start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                serve(ex);
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        server.createContext("/media/", media);
        server.createContext("/snap/", settings);
        server.createContext("/home.html", mall);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-cloud");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        running = this;
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String base() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        if (running == this) {
            running = null;
        }
        server.stop(0);
    }

    /** The server last started and not stopped, or null (the stand-in cameras' LAN). */
    public static StandInCloud running() {
        return running;
    }

    /** Adds or replaces the answer to a message type. */
    public void on(String type, Handler h) {
        handlers.put(type, h);
    }

    // ---- calls for test code ----------------------------------------------------------------

    /** Test code only: the cloud-storage plan of a vbox is paid until the given epoch second. */
    public synchronized void setPlanPaid(String vboxSn, long untilEpochSec) {
        Dev d = devs.get(vboxSn);
        d.planStart = System.currentTimeMillis() / 1000;
        d.planEnd = untilEpochSec;
    }

    /**
     * A camera raises a message: it is kept with the camera and queued to its owners' queues. An alert
     * carries its event; a door or SOS alert names the external device that raised it (the camera's
     * first), a door alert the door's state; a motion alert sets the camera's alert state.
     */
    public synchronized void raise(String sn, String type, String code) throws Exception {
        Dev d = devs.get(sn);
        JSONArray p = new JSONArray();
        if ("alert".equals(type)) {
            p.put(nv("event", "start"));
            JSONObject ex = "door".equals(code) || "sos".equals(code) ? settings.of(d).getJSONArray("exdevs").optJSONObject(0) : null;
            if (ex != null) {
                p.put(nv("exnick", ex.getString("nick"))).put(nv("sn", ex.getString("id")));
            }
            if ("door".equals(code)) {
                p.put(nv("status", "open"));
            }
            if ("motion_alert".equals(code)) {
                d.alert = "start";
            }
        }
        JSONObject m = new JSONObject().put("code", code).put("msg_id", ++msgIds)
                .put("date", System.currentTimeMillis() / 1000).put("type", type).put("sn", sn)
                .put("user", "").put("p", p);
        d.msgs.add(m);
        for (Queue q : queues.values()) {
            if (q.acct != null && q.acct.devs.contains(sn)) {
                q.items.add(m);
            }
        }
        notifyAll();
    }

    /** Publishes a version of an app or web package (ccvs_get_version_req offers it to older ones). */
    public synchronized void publish(String verType, String ver, String url, String desc) throws Exception {
        versions.put(verType, new JSONObject().put("ver", ver).put("url", url).put("desc", desc));
    }

    /** Test code: the log lines an account uploaded with cdfs_set under a group. */
    public synchronized List<String> logs(String user, String group) {
        return accounts.get(user).logs.getOrDefault(group, new ArrayList<>());
    }

    /** Test code: "x,y", where the camera sn is turned to. */
    public synchronized String turnedTo(String sn) {
        try {
            JSONObject ptz = settings.of(devs.get(sn)).getJSONObject("ptz");
            return ptz.getInt("x") + "," + ptz.getInt("y");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answers of the LAN cameras to a multicast probe. */
    public synchronized List<String> lanProbe() {
        List<String> out = new ArrayList<>();
        for (Dev d : devs.values()) {
            if (d.lan && d.online) {
                out.add("{\"sn\":\"" + d.sn + "\",\"type\":\"" + d.type + "\",\"ProbeMatch\":[{\"XAddrs\":\"127.0.0.1:"
                        + getPort() + "\"}]}");
            }
        }
        return out;
    }

    // ---- transport --------------------------------------------------------------------------

    /** A request: its type, its un-flattened parameters and the hqid. */
    public class Req {
        public final String type;
        public final JSONObject d;
        public final String qid;

        Req(String type, JSONObject d, String qid) {
            this.type = type;
            this.d = d;
            this.qid = qid;
        }

        String nid() {
            JSONObject sess = d.optJSONObject("sess");
            return sess != null ? sess.optString("nid") : d.optString("nid");
        }

        /** Whether the request names its session by sess.sid (the decimal sid), as the web pages do. */
        boolean web() {
            JSONObject sess = d.optJSONObject("sess");
            return nid().isEmpty() && sess != null && sess.has("sid");
        }

        /** The signed-in session named by sess.nid or nid (sid- or lid-based), or by sess.sid. */
        Session session() throws Fault {
            String nid = nid();
            if (web()) {
                Session s = sessions.get(Long.parseLong(digits(d.optJSONObject("sess").optString("sid"))));
                if (s == null) {
                    throw new Fault("accounts.sid.invalid");
                }
                return s;
            }
            if (Codec.nidKind(nid) == 'l') {
                Link l = link(nid);
                if (l.session == null) {
                    throw new Fault("accounts.sid.invalid");
                }
                return l.session;
            }
            if (Codec.nidKind(nid) != 's') {
                throw new Fault("accounts.nid.invalid");
            }
            Session s = sessions.get(Codec.nidId(nid));
            if (s == null) {
                throw new Fault("accounts.sid.invalid");
            }
            if (!Codec.nidValid(nid, s.shareKey)) {
                throw new Fault("accounts.nid.invalid");
            }
            return s;
        }

        /** The device named by sess.sn (else sn) that the session's account holds. */
        Dev dev() throws Fault {
            Session s = session();
            JSONObject sess = d.optJSONObject("sess");
            String sn = sess != null && sess.has("sn") ? sess.optString("sn") : d.optString("sn");
            Dev dev = devs.get(sn);
            if (dev == null || !s.acct.devs.contains(sn)) {
                throw new Fault("accounts.user.invalid");
            }
            return dev;
        }

        /** Like dev(), for a request the camera itself answers: it must be online. */
        Dev camera() throws Fault {
            Dev dev = dev();
            if (!dev.online) {
                throw new Fault("accounts.user.offline");
            }
            return dev;
        }
    }

    Link link(String nid) throws Fault {
        if (Codec.nidKind(nid) != 'l') {
            throw new Fault("accounts.nid.invalid");
        }
        Link l = links.get(Codec.nidId(nid));
        if (l == null) {
            throw new Fault("accounts.lid.invalid");
        }
        if (!Codec.nidValid(nid, l.shareKey)) {
            throw new Fault("accounts.nid.invalid");
        }
        return l;
    }

    private void serve(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String type = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.js$", "");
        Map<String, String> q = new LinkedHashMap<>();
        parse(ex.getRequestURI().getRawQuery(), "UTF-8", q);
        if ("POST".equals(ex.getRequestMethod())) {
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8", q);
        }
        Object out;
        try {
            Handler h = handlers.get(type);
            if (h == null) {
                System.err.println("StandInCloud: no answer for " + type);
                throw new Fault("ccm.system.err");
            }
            synchronized (this) {
                out = h.handle(new Req(type, unflatten(q), q.get("hqid")));
            }
        } catch (Fault f) {
            out = json("result", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            out = json("result", "ccm.system.err");
        }
        byte[] body;
        if (out instanceof byte[]) {
            body = (byte[]) out;
            ex.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            String ack = type.replaceFirst("_req$", "") + "_ack";
            body = ("cb(" + json("type", ack).put("data", out) + ")").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/javascript; charset=utf-8");
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parse(String query, String charset, Map<String, String> q) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
        }
    }

    /**
     * Undoes the client's flattening: top-level keys carry a "d", nested keys are joined with "_",
     * an object is sent as "=1" before its keys, an array as "p__x_countz_=n" with element 0 at p
     * and element i at p_i.
     */
    static JSONObject unflatten(Map<String, String> q) throws Exception {
        JSONObject root = new JSONObject();
        fill(root, "d", under(q, "d", null, 0), q);
        return root;
    }

    private static List<String> under(Map<String, String> q, String prefix, String arrayPath, int count) {
        List<String> names = new ArrayList<>();
        for (String n : q.keySet()) {
            if (n.startsWith(prefix) && !(arrayPath != null && siblingOf(n, arrayPath, count))) {
                names.add(n);
            }
        }
        return names;
    }

    /** Whether n belongs to the array at p itself (its count or its elements 1..count-1). */
    private static boolean siblingOf(String n, String p, int count) {
        if (n.equals(p + "__x_countz_")) {
            return true;
        }
        String rest = n.substring(p.length() + 1);
        String head = rest.contains("_") ? rest.substring(0, rest.indexOf('_')) : rest;
        return head.matches("\\d+") && Integer.parseInt(head) > 0 && Integer.parseInt(head) < count;
    }

    private static boolean container(String p, Map<String, String> q) {
        if (q.containsKey(p + "__x_countz_")) {
            return true;
        }
        if (!"1".equals(q.get(p))) {
            return false;
        }
        for (String n : q.keySet()) {
            if (n.startsWith(p + "_")) {
                return true;
            }
        }
        return false;
    }

    private static void fill(JSONObject obj, String prefix, List<String> names, Map<String, String> q) throws Exception {
        for (String n : names) {
            String child = n;
            for (int i = n.indexOf('_', prefix.length() + 1); i > 0; i = n.indexOf('_', i + 1)) {
                if (container(n.substring(0, i), q)) {
                    child = n.substring(0, i);
                    break;
                }
            }
            String key = child.substring(prefix.length());
            if (!key.isEmpty() && !obj.has(key)) {
                obj.put(key, value(child, q));
            }
        }
    }

    private static Object value(String p, Map<String, String> q) throws Exception {
        if (q.containsKey(p + "__x_countz_")) {
            int n = Integer.parseInt(q.get(p + "__x_countz_"));
            JSONArray arr = new JSONArray();
            for (int i = 0; i < n; i++) {
                String e = i == 0 ? p : p + "_" + i;
                List<String> names = under(q, e + "_", i == 0 ? p : null, n);
                if ("1".equals(q.get(e)) && !names.isEmpty()) {
                    JSONObject o = new JSONObject();
                    fill(o, e + "_", names, q);
                    arr.put(o);
                } else {
                    arr.put(scalar(q.get(e)));
                }
            }
            return arr;
        }
        if (container(p, q)) {
            JSONObject o = new JSONObject();
            fill(o, p + "_", under(q, p + "_", null, 0), q);
            return o;
        }
        return scalar(q.get(p));
    }

    private static Object scalar(String s) {
        return s != null && s.matches("-?(0|[1-9]\\d{0,8})") ? (Object) Integer.valueOf(s) : (s == null ? "" : s);
    }

    static JSONObject json(String k, Object v) throws Exception {
        return new JSONObject().put(k, v);
    }

    private static JSONObject nv(String n, Object v) throws Exception {
        return new JSONObject().put("n", n).put("v", String.valueOf(v));
    }

    private static long parseLid(String s) throws Fault {
        try {
            return s.startsWith("0x") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new Fault("accounts.lid.invalid");
        }
    }

    /** Password text sent as hex DES(MD5) with the share key, checked against an MD5. */
    private static byte[] pass(String hex, String shareKey) throws Fault {
        byte[] md5 = Codec.desDecHex(hex, shareKey);
        if (md5 == null || md5.length != 16) {
            throw new Fault("accounts.pass.invalid");
        }
        return md5;
    }

    private static void check(byte[] sent, byte[] held) throws Fault {
        if (!Arrays.equals(sent, held)) {
            throw new Fault("accounts.pass.invalid");
        }
    }

    // ---- answers ----------------------------------------------------------------------------

    private String stat(Dev d, Account a) {
        if ("vbox".equals(d.type)) {
            return d.planEnd >= System.currentTimeMillis() / 1000 ? "Normal" : "Overdue";
        }
        if (!d.online) {
            return "Offline";
        }
        return Arrays.equals(a.devPwd.get(d.sn), d.pwd) ? "online" : "InvalidAuth";
    }

    private JSONObject devJson(Dev d, Account a) throws Exception {
        JSONArray p = new JSONArray();
        int max = d.msgs.isEmpty() ? 0 : d.msgs.get(d.msgs.size() - 1).getInt("msg_id");
        int min = d.msgs.isEmpty() ? 0 : d.msgs.get(0).getInt("msg_id");
        p.put(nv("s.maxid", max)).put(nv("s.minid", min)).put(nv("s.spv", "v1"));
        if ("vbox".equals(d.type)) {
            p.put(nv("dc.start", d.planStart)).put(nv("dc.end", d.planEnd)).put(nv("dc.dev_bind", d.ipc == null ? "" : d.ipc));
        } else {
            boolean cloud = false;
            for (Dev v : devs.values()) {
                cloud |= d.sn.equals(v.ipc);
            }
            p.put(nv("s.sdcard", d.online ? "1" : "0")).put(nv("s.wifs", d.online ? "1" : "0"))
                    .put(nv("dc.cloud", cloud ? "1" : "0")).put(nv("s.eye", d.eye ? "1" : "0"))
                    .put(nv("s.alert", d.alert));
        }
        return new JSONObject().put("sn", d.sn).put("model", d.model).put("nick", d.nick).put("mfc", d.mfc)
                .put("img_ver", d.ver).put("stat", stat(d, a)).put("type", d.type).put("addr", "127.0.0.1")
                .put("p", p).put("authority", "vbox".equals(d.type) ? "owner" : "");
    }

    /** A small PNG: the device's colour with a band placed by the token. */
    static byte[] picture(String seed, String token) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(seed.hashCode() & 0xffffff));
        g.fillRect(0, 0, 160, 90);
        g.setColor(Color.WHITE);
        g.fillRect(0, Math.floorMod(token.hashCode(), 80), 160, 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private Object pic(String seed, Req r) throws Exception {
        byte[] png = picture(seed, r.d.optString("token"));
        return "1".equals(r.d.optString("flag")) ? json("frame", Base64.getEncoder().encodeToString(png)) : png;
    }

    private static String digits(String v) {
        String s = v == null ? "" : v.replaceAll("[^0-9]", "");
        return s.isEmpty() ? "0" : s;
    }

    private void register() {
        on("cmipcgw_get_req", r -> {
            JSONArray p = new JSONArray().put(new JSONObject().put("name", "f_cld").put("value", "1"))
                    .put(new JSONObject().put("name", "u_product").put("value", base()))
                    .put(new JSONObject().put("name", "u_home").put("value", base() + "/home.html?f=app"))
                    .put(new JSONObject().put("name", "u_ticket").put("value", base() + "/ctck"));
            for (Map.Entry<String, String> e : portal.entrySet()) {
                p.put(new JSONObject().put("name", e.getKey()).put("value", e.getValue()));
            }
            for (Account a : accounts.values()) {
                if (a.trial) {
                    p.put(new JSONObject().put("name", "t_a").put("value", a.user));
                    p.put(new JSONObject().put("name", "t_p").put("value", TRIAL_PASS));
                }
            }
            return json("server", new JSONObject().put("signal", new JSONArray().put(base() + "/ccm")).put("param", p));
        });
        on("cacs_dh_req", r -> {
            BigInteger prime, root, peer;
            try {
                prime = new BigInteger(r.d.optString("bnum_prime"));
                root = new BigInteger(r.d.optString("root_num"));
                peer = new BigInteger(r.d.optString("key_a2b"));
            } catch (NumberFormatException e) {
                throw new Fault("accounts.system");
            }
            BigInteger b = Codec.dhPrivate(prime);
            Link l = new Link();
            l.lid = ++ids;
            l.shareKey = peer.modPow(b, prime).toString();
            links.put(l.lid, l);
            return json("key_b2a", root.modPow(b, prime).toString()).put("lid", "0x" + Long.toHexString(l.lid));
        });
        on("cacs_login_req", r -> {
            long lid = parseLid(r.d.optString("lid"));
            Link l = link(r.nid());
            if (l.lid != lid) {
                throw new Fault("accounts.lid.invalid");
            }
            Account a = accounts.get(r.d.optString("user"));
            Dev cam = devs.get(r.d.optString("user"));
            if (a == null && cam != null && cam.lan) {
                // local mode: a LAN camera signs in with its own serial number and password
                a = new Account();
                a.user = cam.sn;
                a.md5 = cam.pwd;
                own(a, cam, "");
                a.devPwd.put(cam.sn, cam.pwd);
            }
            if (a == null) {
                throw new Fault("accounts.user.unknown");
            }
            byte[] sent = pass(r.d.optString("pass"), l.shareKey);
            // the account's guest signs in with the guest password
            check(a.guest != null && Arrays.equals(sent, a.guest) ? a.md5 : sent, a.md5);
            Session s = new Session();
            s.sid = ++ids;
            s.acct = a;
            s.shareKey = l.shareKey;
            sessions.put(s.sid, s);
            l.session = s;
            return json("sid", "0x" + Long.toHexString(s.sid)).put("seq", 1);
        });
        on("cacs_reg_req", r -> {
            Link l = link(r.nid());
            String user = r.d.optString("user").trim();
            if (user.isEmpty()) {
                throw new Fault("accounts.user.invalid");
            }
            if (accounts.containsKey(user)) {
                throw new Fault("accounts.user.existed");
            }
            Account a = new Account();
            a.user = user;
            a.md5 = pass(r.d.optString("pass"), l.shareKey);
            a.email = r.d.optString("email");
            accounts.put(user, a);
            return new JSONObject();
        });
        on("cacs_logout_req", r -> {
            Session s = r.session();
            sessions.remove(s.sid);
            for (Link l : links.values()) {
                if (l.session == s) {
                    l.session = null;
                }
            }
            return new JSONObject();
        });
        on("cacs_session_req", r -> json("sid", "0x" + Long.toHexString(r.session().sid)));
        on("cacs_passwd_req", r -> {
            Session s = r.session();
            check(pass(r.d.optString("old_pass"), s.shareKey), s.acct.md5);
            if (r.d.optInt("guest") == 1) {
                s.acct.guest = pass(r.d.optString("new_pass"), s.shareKey);
            } else {
                s.acct.md5 = pass(r.d.optString("new_pass"), s.shareKey);
            }
            return new JSONObject();
        });
        on("cacs_bind_req", r -> {
            Link l = link(r.nid());
            Account a = accounts.get(r.d.optString("user"));
            if (a == null) {
                throw new Fault("accounts.user.unknown");
            }
            check(pass(r.d.optString("pass"), l.shareKey), a.md5);
            a.email = r.d.optString("email");
            return new JSONObject();
        });
        on("cacs_query_req", r -> {
            Account a = r.session().acct;
            return json("user", a.user).put("email", a.email).put("user_type", a.trial ? 1 : 0).put("mobile", 0)
                    .put("active_email", a.email.isEmpty() ? 0 : 1);
        });
        on("csfs_set", r -> {
            Account a = r.session().acct;
            JSONArray keys = r.d.optJSONArray("keys"), datas = r.d.optJSONArray("datas");
            if (keys == null) {
                a.csfs.put(r.d.optString("keys"), datas == null ? r.d.optString("datas") : datas.optString(0));
            } else {
                for (int i = 0; i < keys.length(); i++) {
                    a.csfs.put(keys.optString(i), datas == null ? r.d.optString("datas") : datas.optString(i));
                }
            }
            return new JSONObject();
        });
        on("csfs_get", r -> {
            Account a = r.session().acct;
            JSONArray keys = r.d.optJSONArray("keys");
            if (keys == null && !r.d.has("flag")) {
                String v = a.csfs.get(r.d.optString("keys"));
                return json("datas", v == null ? "" : v);
            }
            JSONArray out = new JSONArray();
            if (keys == null) {
                keys = new JSONArray().put(r.d.optString("keys"));
            }
            for (int i = 0; i < keys.length(); i++) {
                String v = a.csfs.get(keys.optString(i));
                out.put(v == null ? "" : v);
            }
            return json("datas", out);
        });
        on("cdfs_set", r -> {
            Account a = r.session().acct;
            JSONObject item = r.d.optJSONObject("item");
            JSONArray items = item == null ? null : item.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONArray datas = items.optJSONObject(i).optJSONArray("datas");
                List<String> log = a.logs.computeIfAbsent(item.optString("group"), k -> new ArrayList<>());
                for (int j = 0; datas != null && j < datas.length(); j++) {
                    log.add(datas.optString(j));
                }
            }
            return new JSONObject();
        });
        on("ctck", r -> {
            tickets.add(r.d);
            return new JSONObject();
        });
        on("mmq_create", r -> {
            String qid = "q" + Long.toHexString(++ids);
            queues.put(qid, new Queue());
            return json("qid", qid);
        });
        on("ccm_subscribe", r -> {
            Session s = r.session();
            Queue q = queues.get(r.qid);
            if (q == null) {
                throw new Fault("err.mmq.qid.invalid");
            }
            q.acct = s.acct;
            return new JSONObject();
        });
        on("mmq_pick", r -> {
            Queue q = queues.get(r.d.optString("qid"));
            if (q == null || q.acct == null) {
                throw new Fault("err.mmq.qid.invalid");
            }
            long end = System.currentTimeMillis() + Math.min(r.d.optLong("timeout", PICK_WAIT_MS), PICK_WAIT_MS);
            while (q.items.isEmpty() && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
            JSONArray items = new JSONArray(q.items);
            q.items.clear();
            return json("items", items);
        });
        on("ccvs_get_version_req", r -> {
            r.session();
            JSONObject v = versions.get(r.d.optString("ver_type"));
            if (v == null || Long.parseLong(digits(v.getString("ver"))) <= Long.parseLong(digits(r.d.optString("ver_from")))) {
                return new JSONObject();
            }
            return json("desc", v.getString("desc")).put("url", v.getString("url"))
                    .put("info", json("desc", v.getString("desc")).put("ver_to", v.getString("ver"))
                            .put("link_url", v.getString("url")));
        });
        on("ccm_devs_get", r -> {
            Account a = r.session().acct;
            int start = r.d.optInt("start", 0), counts = r.d.optInt("counts", 512);
            JSONArray out = new JSONArray();
            for (int i = start; i < a.devs.size() && i < start + counts; i++) {
                out.put(devJson(devs.get(a.devs.get(i)), a));
            }
            return json("devs", out).put("total", a.devs.size());
        });
        on("ccm_dev_add", r -> {
            Session s = r.session();
            Dev d = devs.get(r.d.optString("sn"));
            if (d == null || "vbox".equals(d.type)) {
                throw new Fault("accounts.user.invalid");
            }
            if (!d.online) {
                throw new Fault("accounts.user.offline");
            }
            byte[] md5 = r.web() ? Codec.md5(r.d.optString("pwd").getBytes(StandardCharsets.ISO_8859_1))
                    : pass(r.d.optString("pwd"), s.shareKey);
            check(md5, d.pwd);
            own(s.acct, d, "");
            s.acct.devPwd.put(d.sn, md5);
            return json("info", devJson(d, s.acct));
        });
        on("ccm_dev_del", r -> {
            Session s = r.session();
            Dev d = r.dev();
            s.acct.devs.remove(d.sn);
            s.acct.devPwd.remove(d.sn);
            return new JSONObject();
        });
        on("ccm_dev_info_get", r -> {
            Dev d = r.camera();
            JSONArray p = new JSONArray().put(nv("s.mfc", d.mfc)).put(nv("s.model", d.model)).put(nv("s.spv", "v1"))
                    .put(nv("timezone", 0)).put(nv("type", d.type));
            return json("sn", d.sn).put("img_ver", d.ver).put("nick", d.nick).put("p", p);
        });
        on("ccm_nick_set", r -> {
            r.camera().nick = r.d.optString("nick");
            return new JSONObject();
        });
        on("ccm_pwd_set", r -> {
            Session s = r.session();
            Dev d = r.camera();
            JSONObject u = r.d.optJSONObject("user");
            check(pass(u == null ? "" : u.optString("old_pwd"), s.shareKey), d.pwd);
            d.pwd = pass(u.optString("pwd"), s.shareKey);
            s.acct.devPwd.put(d.sn, d.pwd);
            return new JSONObject();
        });
        on("ccm_pic_get", r -> pic(r.camera().sn, r));
        on("cms_pic_get_req", r -> {
            r.session();
            return pic("vbox", r);
        });
        on("cmall_apply_cloud_stor_req", r -> json("result", "No qualification"));
        on("cmall_get_stock_req", r -> json("stock_total", new JSONArray().put(
                json("stocks", new JSONArray().put(json("mall_num", 0))))));
    }
}
