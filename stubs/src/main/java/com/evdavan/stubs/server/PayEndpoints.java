package com.evdavan.stubs.server;

import com.evdavan.stubs.server.PlatformServer.ApiError;
import com.evdavan.stubs.server.PlatformServer.Request;
import com.evdavan.stubs.server.ServerState.User;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the pay server (pay.net.ApiUrls): order requests, the order and coin charge pages,
 * the user's pay records and bill info. Every call is signed the way the pay library signs (the
 * values sorted by key, then the app's key, MD5) and carries the user's token. A billing
 * stand-in: every order stays unpaid unless a test's own call to markPaid pays it.
 */
public final class PayEndpoints {

    /** The order is paid on the web page. */
    public static final int PAY_WAY_WEB = 1;
    /** The order is paid by carrier SMS. */
    public static final int PAY_WAY_SMS = 2;

    private static PayEndpoints running;

    private final PlatformServer server;
    private final Map<Integer, String> appKeys = new ConcurrentHashMap<Integer, String>();
    private final Map<Integer, Integer> payWays = new ConcurrentHashMap<Integer, Integer>();
    private final Map<Long, Order> orders = new ConcurrentHashMap<Long, Order>();
    private final AtomicLong nextOrderId = new AtomicLong(500000);

    private static final class Order {
        long orderId;
        long userId;
        float amount;
        String desc;
        volatile boolean paid;
    }

    private PayEndpoints(PlatformServer server) {
        this.server = server;
    }

    /**
     * The pay side of the running stand-in server.
     */
    public static PayEndpoints getInstance() {
        return running;
    }

    static void register(PlatformServer server) {
        final PayEndpoints pay = new PayEndpoints(server);
        running = pay;
        server.endpoint("/m/newCharge/v1", pay::placeOrder);
        server.page("/m/newCharge/v2", pay::orderPage);
        server.page("/m/newCharge/coin/v1", request -> {
            pay.check(request);
            return page("notice", "平台币充值");
        });
        server.endpoint("/m/newApi/myOrderByPage", pay::payRecords);
        server.endpoint("/m/newApi/getUserBillInfo", request -> {
            User user = pay.check(request);
            float paid = 0;
            for (Order order : pay.orders.values()) {
                if (order.userId == user.userId && order.paid) {
                    paid += order.amount;
                }
            }
            return (int) paid;
        });
    }

    /**
     * Registers an app: its key, which signs its calls, and how its orders are paid.
     */
    public void registerApp(int appId, String appKey, int payWay) {
        appKeys.put(appId, appKey);
        payWays.put(appId, payWay);
    }

    /**
     * A test's own call: the order is paid.
     */
    public void markPaid(long orderId) {
        orders.get(orderId).paid = true;
    }

    private Object placeOrder(Request request) {
        User user = check(request);
        Order order = new Order();
        try {
            order.amount = Float.parseFloat(request.get("amount"));
        } catch (RuntimeException e) {
            order.amount = 0;
        }
        if (order.amount <= 0) {
            throw new ApiError(1, "订单金额错误");
        }
        order.orderId = nextOrderId.incrementAndGet();
        order.userId = user.userId;
        order.desc = request.get("desc");
        orders.put(order.orderId, order);
        int appId = (int) request.getLong("appId");
        Map<String, String> pageParams = new TreeMap<String, String>();
        pageParams.put("orderId", String.valueOf(order.orderId));
        pageParams.put("userId", String.valueOf(user.userId));
        pageParams.put("token", user.token);
        pageParams.put("appId", String.valueOf(appId));
        pageParams.put("sign", sign(pageParams, appKeys.get(appId)));
        StringBuilder url = new StringBuilder(server.getBaseUrl()).append("/m/newCharge/v2?");
        for (Map.Entry<String, String> param : pageParams.entrySet()) {
            url.append(param.getKey()).append('=').append(encode(param.getValue())).append('&');
        }
        url.setLength(url.length() - 1);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("orderId", order.orderId);
        json.put("forwardUrl", url.toString());
        json.put("payWay", payWays.get(appId));
        return json;
    }

    /**
     * The order's pay page; its section's class reads "notice success", and its return link code=0,
     * once the order is paid (code=1 before).
     */
    private byte[] orderPage(Request request) {
        User user = check(request);
        Order order = orders.get(request.getLong("orderId"));
        if (order == null || order.userId != user.userId) {
            return null;
        }
        String info = "out_trade_no=" + order.orderId + "&subject=" + order.desc + "&total_fee=" + order.amount;
        return page(order.paid ? "notice success" : "notice", "订单 " + order.orderId + "：" + order.desc
                + " " + order.amount + " 元<br><a href=\"javascript:window.pay.callAlipayPlugin('" + info
                + "')\">支付宝支付</a><br><a href=\"" + server.getBaseUrl() + "/m/charge/ret?code="
                + (order.paid ? 0 : 1) + "\">返回游戏</a>");
    }

    private Object payRecords(Request request) {
        User user = check(request);
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        for (Order order : new TreeMap<Long, Order>(orders).descendingMap().values()) {
            if (order.userId == user.userId) {
                Map<String, Object> record = new LinkedHashMap<String, Object>();
                record.put("orderId", order.orderId);
                record.put("paid", order.paid);
                records.add(record);
            }
        }
        int size = (int) request.getLong("pageSize");
        int from = (int) Math.min(records.size(), Math.max(0, request.getLong("pageNo") - 1) * size);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("total", records.size());
        json.put("records", records.subList(from, Math.min(records.size(), from + size)));
        return json;
    }

    /**
     * The caller's user, once the call's signature and token are right.
     */
    private User check(Request request) {
        String appKey = appKeys.get((int) request.getLong("appId"));
        if (appKey == null) {
            throw new ApiError(1, "应用未注册");
        }
        Map<String, String> signed = new TreeMap<String, String>(request.params);
        signed.remove("sign");
        if (!sign(signed, appKey).equals(request.get("sign"))) {
            throw new ApiError(1, "签名错误");
        }
        return server.getState().authenticate(request);
    }

    private static String sign(Map<String, String> sortedParams, String appKey) {
        StringBuilder text = new StringBuilder();
        for (String value : sortedParams.values()) {
            text.append(value);
        }
        text.append(appKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static byte[] page(String sectionClass, String body) {
        String html = "<html><head><meta charset=\"UTF-8\"></head><body><section class=\"" + sectionClass
                + "\">" + body + "</section></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }
}
