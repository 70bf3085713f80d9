// Part of the stand-in for the app's API server (see StubServer).
package com.cyrovel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stub API server's plans and payment endpoints: the plan list (package, with pay_type and the
 * table entry's miaoshu), orders (addorder1), the order check (checkpay1) and the user's order
 * list page (paylist). No provider pays here: an order stays unpaid unless a test marks it paid (AppTest.markPaid).
 */
public class PayApi {

    /** The plans: packageid, money, time (days), name and content ({"US":..,"CN":..}). */
    public final List<JSONObject> plans = new ArrayList<>();
    /** Which pay buttons show: Alipay, WeChat, card/bank, PayPal (1 shows). */
    public JSONArray payType = new JSONArray(List.of(1, 1, 1, 1));
    /** Orders by ordersid: userid, packageid, paytype, paid, applied. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(50001);
    private final StubServer s;

    private PayApi(StubServer s) throws Exception {
        this.s = s;
        plans.add(plan("1", "4.99", 30, "1 month", "1个月", "30 days of every line", "30天全部线路"));
        plans.add(plan("2", "12.99", 90, "3 months", "3个月", "90 days of every line", "90天全部线路"));
        plans.add(plan("3", "39.99", 365, "1 year", "1年", "365 days of every line", "365天全部线路"));
    }

    static void register(StubServer s) {
        PayApi p;
        try {
            p = s.attach(PayApi.class, new PayApi(s));
            s.module("package", p::packages);
            s.tableEntry("package").put("miaoshu", new JSONObject()
                    .put("US", "Plans add days to your membership.|Members use every line.")
                    .put("CN", "套餐为会员增加天数。|会员可用全部线路。"));
            s.module("addorder1", p::addOrder);
            s.module("checkpay1", p::checkPay);
            s.table("paylist", new JSONObject().put("url", s.url("paylist.php")).put("timeout", 10)
                    .put("refreshtime", 60).put("maxretry", 1).put("intervaltime", 1));
            s.raw("paylist.php", p::payList);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject plan(String id, String money, int days, String us, String cn, String usText,
                                   String cnText) throws Exception {
        return new JSONObject().put("packageid", id).put("money", money).put("time", String.valueOf(days))
                .put("name", new JSONObject().put("US", us).put("CN", cn).toString())
                .put("content", new JSONObject().put("US", usText).put("CN", cnText).toString());
    }

    private synchronized JSONObject packages(JSONObject req) throws Exception {
        return StubServer.ok().put("list", new JSONArray(plans)).put("pay_type", payType);
    }

    private synchronized JSONObject plan(String id) {
        for (JSONObject p : plans) {
            if (p.optString("packageid").equals(id)) return p;
        }
        return null;
    }

    private synchronized JSONObject addOrder(JSONObject req) throws Exception {
        JSONObject user = s.userFor(req);
        if (user == null) return StubServer.fail("Please sign in");
        JSONObject plan = plan(req.optString("packageid"));
        if (plan == null) return StubServer.fail("No such plan");
        String id = String.valueOf(nextOrder.getAndIncrement());
        String paytype = req.optString("paytype");
        orders.put(id, new JSONObject().put("ordersid", id).put("userid", user.getString("userid"))
                .put("packageid", plan.getString("packageid")).put("paytype", paytype).put("paid", false)
                .put("applied", false));
        JSONObject reply = StubServer.ok().put("ordersid", id).put("money", plan.getString("money"));
        if ("22".equals(paytype)) {
            String stamp = String.valueOf(System.currentTimeMillis() / 1000);
            String nonce = StubServer.md5(id + stamp).substring(0, 16);
            // The words fields carry a fixed appid and partnerid and a sign that is only the MD5
            // of ordersid, nonce and timestamp. WeChat Pay computes the app-payment sign over the
            // sorted request parameters plus the merchant key, so the WeChat SDK will not accept
            // these words as a real payment.
            reply.put("words", new JSONObject().put("appid", "wx0000000000000000").put("partnerid", "1000000001")
                    .put("prepayid", "wx" + stamp + id).put("package", "Sign=WXPay").put("noncestr", nonce)
                    .put("timestamp", stamp).put("sign", StubServer.md5(id + nonce + stamp)).toString());
        }
        return reply;
    }

    private synchronized JSONObject checkPay(JSONObject req) throws Exception {
        JSONObject order = orders.get(req.optString("ordersid"));
        if (order == null) return StubServer.fail("No such order");
        if (!req.optString("paymentid").isEmpty()) order.put("paymentid", req.getString("paymentid"));
        if (!order.getBoolean("paid")) return StubServer.fail("The order is not paid");
        if (!order.getBoolean("applied")) {
            JSONObject user = s.users.get(order.getString("userid"));
            long days = Long.parseLong(plan(order.getString("packageid")).getString("time"));
            long from = Math.max(System.currentTimeMillis(), user.optLong("expire"));
            user.put("expire", from + days * 86_400_000L);
            order.put("applied", true);
        }
        return StubServer.ok().put("ordersid", order.getString("ordersid"));
    }

    /** The user's orders as a page (paylist.php?uid=...). */
    private void payList(com.sun.net.httpserver.HttpExchange ex) throws Exception {
        String uid = "";
        for (String kv : String.valueOf(ex.getRequestURI().getQuery()).split("&")) {
            if (kv.startsWith("uid=")) uid = kv.substring(4);
        }
        StringBuilder html = new StringBuilder("<html><body><table>");
        synchronized (this) {
            for (JSONObject o : orders.values()) {
                if (!o.getString("userid").equals(uid)) continue;
                JSONObject plan = plan(o.getString("packageid"));
                html.append("<tr><td>").append(o.getString("ordersid")).append("</td><td>")
                        .append(new JSONObject(plan.getString("name")).getString("US")).append("</td><td>$")
                        .append(plan.getString("money")).append("</td><td>")
                        .append(o.getBoolean("paid") ? "paid" : "unpaid").append("</td></tr>");
            }
        }
        StubServer.send(ex, 200, html.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8),
                "text/html; charset=utf-8");
    }
}
