/*
 * Stand-in (host side, test scope) for the mall, which is not rebuilt: the portal's home page
 * (/home.html, handed out as u_home) offering cloud-storage plans, its orders page
 * (/home.html?..&o=my_order), and the requests those pages and the cloud-storage page send to
 * <mall>/mall/<type>.js: mall_home (the buyer's cameras), mall_order_add (an order, with what the
 * app's payment bridges take) and mall_orders_get (the buyer's orders). The buyer names himself
 * with the user name and password the app hands the pages. Orders stay unpaid, as the payment
 * stand-ins answer.
 */
package com.fenletro.standin;

import com.fenletro.standin.StandInCloud.Account;
import com.fenletro.standin.StandInCloud.Dev;
import com.fenletro.standin.StandInCloud.Fault;
import com.fenletro.standin.StandInCloud.Req;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class StandInMall implements HttpHandler {
    /** The plans on sale: id, title, price. */
    static final String[][] PLANS = {{"cloud30", "Cloud storage, 30 days", "1.00"}, {"cloud365", "Cloud storage, 1 year", "10.00"}};
    /** The page's script: it asks the app (JsCallAndroid) for the buyer, then asks the mall. */
    static final String SCRIPT = """
            var U = null, want = null, seq = 0, busy = null, L = [];
            function $(id) { return document.getElementById(id); }
            /* GET /mall/<type>.js?hfrom_handle=N&d<key>=.. naming the buyer; the mall answers cb({type, data}) */
            function req(type, data, done) {
              var q = 'hfrom_handle=' + (++seq) + '&dusername=' + encodeURIComponent(U.username) + '&dpassword=' + encodeURIComponent(U.password);
              for (var k in data) q += '&d' + k + '=' + encodeURIComponent(data[k]);
              busy = done;
              var s = document.createElement('script'); s.src = '/mall/' + type + '.js?' + q; document.body.appendChild(s);
            }
            function cb(r) { var d = busy; busy = null; if (d) d((r && r.data) || {}); }
            /* the app answers getNativeParam (when signed in) with {username, password, loadweb, ..} */
            var product = {
              get_native_param: function (s) { U = JSON.parse(s); if (want) order(); else if (orders) list(); else count(); },
              get_alipay_mark: function (m) { $('msg').innerHTML = m == '9000' ? 'Paid.' : 'Not paid: the order waits in My orders.'; }
            };
            function ask() { JsCallAndroid.getNativeParam('&loadweb=' + (orders ? 'my_order' : 'home')); }
            function count() { req('mall_home', {}, function (d) { $('info').innerHTML = d.result || 'You have ' + d.cameras + ' cameras, ' + d.online + ' online.'; }); }
            function list() {
              req('mall_orders_get', {}, function (d) {
                var h = ''; L = d.orders || [];
                for (var i = 0; i < L.length; i++) h += '<li>' + L[i].title + ' ' + L[i].price + ' ' + L[i].status
                  + (L[i].status == 'unpaid' ? ' <button onclick="JsCallAndroid.getOrderParamForAliPay(L[' + i + '].alipay)">Pay</button>' : '') + '</li>';
                $('info').innerHTML = d.result || (h ? '<ul>' + h + '</ul>' : 'No orders yet.');
              });
            }
            function buy(plan, way) { want = {plan: plan, way: way}; if (U) order(); else ask(); }
            function order() {
              var w = want; want = null;
              req('mall_order_add', {plan: w.plan}, function (d) {
                if (d.result) { $('msg').innerHTML = 'No order: ' + d.result; return; }
                if (w.way == 'wx') JsCallAndroid.getOrderParamForWeiXin(JSON.stringify(d.weixin));
                else JsCallAndroid.getOrderParamForAliPay(d.alipay);
              });
            }
            ask();
            """;

    final StandInCloud cloud;
    /** Every order: id, user, plan, title, price, sn (the vbox renewed, or ""), date, status. */
    final List<JSONObject> orders = new ArrayList<>();

    StandInMall(StandInCloud c) {
        cloud = c;
        register();
    }

    /** The account named by the request's username, if its password is the request's. */
    private Account buyer(Req r) throws Fault {
        Account a = cloud.accounts.get(r.d.optString("username"));
        if (a == null || !Arrays.equals(a.md5, Codec.md5(r.d.optString("password").getBytes(StandardCharsets.ISO_8859_1)))) {
            throw new Fault("accounts.pass.invalid");
        }
        return a;
    }

    private void register() {
        cloud.on("mall_home", r -> {
            Account a = buyer(r);
            int cameras = 0, online = 0;
            for (String sn : a.devs) {
                Dev d = cloud.devs.get(sn);
                cameras += "ipc".equals(d.type) ? 1 : 0;
                online += "ipc".equals(d.type) && d.online ? 1 : 0;
            }
            return new JSONObject().put("cameras", cameras).put("online", online);
        });
        cloud.on("mall_order_add", r -> {
            Account a = buyer(r);
            String[] plan = null;
            for (String[] p : PLANS) {
                plan = p[0].equals(r.d.optString("plan")) ? p : plan;
            }
            String sn = r.d.optString("sn");
            if (plan == null) {
                throw new Fault("mall.plan.invalid");
            }
            if (!sn.isEmpty() && !(a.devs.contains(sn) && "vbox".equals(cloud.devs.get(sn).type))) {
                throw new Fault("accounts.user.invalid");
            }
            String id = "o" + (1000 + orders.size());
            long now = System.currentTimeMillis() / 1000;
            JSONObject o = new JSONObject().put("id", id).put("user", a.user).put("plan", plan[0]).put("title", plan[1])
                    .put("price", plan[2]).put("sn", sn).put("date", now).put("status", "unpaid")
                    .put("alipay", "partner=\"standin\"&out_trade_no=\"" + id + "\"&subject=\"" + plan[1]
                            + "\"&total_fee=\"" + plan[2] + "\"");
            orders.add(o);
            return new JSONObject().put("order", id).put("alipay", o.getString("alipay"))
                    .put("weixin", new JSONObject().put("appid", "standin").put("partnerid", "standin")
                            .put("prepayid", id).put("noncestr", id).put("timestamp", String.valueOf(now))
                            .put("package", "Sign=WXPay").put("sign", ""));
        });
        cloud.on("mall_orders_get", r -> {
            Account a = buyer(r);
            JSONArray out = new JSONArray();
            for (JSONObject o : orders) {
                if (a.user.equals(o.getString("user"))) {
                    out.put(o);
                }
            }
            return new JSONObject().put("orders", out);
        });
    }

    /** /home.html: the plans on sale; with o=my_order in the query, the buyer's orders. */
    @Override
    public void handle(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        boolean mine = q != null && Arrays.asList(q.split("&")).contains("o=my_order");
        StringBuilder plans = new StringBuilder();
        for (String[] p : mine ? new String[0][] : PLANS) {
            plans.append("<p>").append(p[1]).append(": ").append(p[2]).append(" <button onclick=\"buy('").append(p[0])
                    .append("','ali')\">Alipay</button> <button onclick=\"buy('").append(p[0]).append("','wx')\">WeChat</button></p>");
        }
        byte[] body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Home</title></head><body><h3>"
                + (mine ? "My orders" : "Home") + "</h3><p id=\"info\">Sign in to see your " + (mine ? "orders" : "cameras")
                + ".</p>" + plans + "<p id=\"msg\"></p><script>var orders = " + mine + ";\n" + SCRIPT
                + "</script></body></html>").getBytes(StandardCharsets.UTF_8);
        try {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }
}
