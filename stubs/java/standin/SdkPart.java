/*
 * Stand-in for the GM SDK server (/sdk/...) and the game server's pay notification (/pay/notify),
 * part of StandInServer. In memory, from the requests: guests by device, binds, role reports,
 * orders that a notification or a repair marks paid, the device's pay summary computed from its
 * paid orders, and the log of failed deliveries. Play signatures are not checked (no key ships).
 * Answers are {"code": 0 or 1, "msg", "data"?}.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkPart {
    public static class User {
        public String uid;
        String token;
        List<String> binds = new ArrayList<>();
        public Map<String, String> role;
    }

    public static class Order {
        public String orderId;
        String uid;
        String device;
        Map<String, String> fields;
        double price;
        public volatile boolean paid;
        public String purchaseToken;
    }

    private static final Gson GSON = new Gson();
    /** State, read by tests too. */
    public static final Map<String, User> users = new HashMap<>();
    static final Map<String, String> guestOfDevice = new HashMap<>();
    public static final Map<String, Order> orders = new LinkedHashMap<>();
    static final List<String> payExceptions = new ArrayList<>();

    public static void register(HttpServer server) {
        server.createContext("/sdk/", SdkPart::handle);
        server.createContext("/pay/notify", SdkPart::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer;
        synchronized (SdkPart.class) {
            try {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), params);
            } catch (IllegalArgumentException e) {
                answer = result(1, e.getMessage());
            }
        }
        StandInServer.send(exchange, 200, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> answer(String call, Map<String, String> p) {
        switch (call) {
            case "guest_login": {
                String device = need(p, "device_id");
                User user = users.get(guestOfDevice.get(device));
                if (user == null || Boolean.parseBoolean(p.get("new"))) {
                    user = new User();
                    user.uid = "" + (users.size() + 1000);
                    users.put(user.uid, user);
                    guestOfDevice.put(device, user.uid);
                }
                user.token = UUID.randomUUID().toString();
                boolean paid = false;
                for (Order order : orders.values()) {
                    paid |= order.paid && order.uid.equals(user.uid);
                }
                return data(Map.of("uid", user.uid, "token", user.token, "paid", paid));
            }
            case "bind": {
                User user = user(p);
                user.binds.add(need(p, "type"));
                return data(Map.of("uid", user.uid, "binds", user.binds));
            }
            case "report": {
                User user = user(p);
                user.role = Map.of("roleId", need(p, "role_id"), "roleName", need(p, "role_name"),
                        "serverId", need(p, "server_id"), "serverName", need(p, "server_name"));
                return data(user.role);
            }
            case "create_order": {
                User user = user(p);
                Order order = new Order();
                order.orderId = "GM" + (orders.size() + 10001);
                order.uid = user.uid;
                order.device = need(p, "device_id");
                need(p, "product_id");
                order.price = price(need(p, "price"));
                order.fields = new HashMap<>(p);
                order.fields.remove("token");
                orders.put(order.orderId, order);
                return data(Map.of("order_id", order.orderId, "notify_url", "http://127.0.0.1:" + StandInServer.PORT + "/pay/notify"));
            }
            case "notify":
                markPaid(order(need(p, "order_id")), purchase(p));
                return result(0, "delivered");
            case "order_repair": {
                JsonObject purchase = purchase(p);
                if (p.get("order_id") != null && !p.get("order_id").isEmpty()) {
                    markPaid(order(p.get("order_id")), purchase);
                    return repair(true, null);
                }
                List<Map<String, Object>> list = new ArrayList<>();
                for (Order order : orders.values()) {
                    if (purchase.get("purchaseToken").getAsString().equals(order.purchaseToken)) {
                        return repair(true, null);
                    }
                    if (!order.paid && order.device.equals(p.get("device_id"))
                            && order.fields.get("product_id").equals(purchase.get("productId").getAsString())) {
                        list.add(Map.of("order_id", order.orderId, "product_name", String.valueOf(order.fields.get("product_name")),
                                "price", order.price, "role_name", String.valueOf(order.fields.get("role_name")),
                                "server_name", String.valueOf(order.fields.get("server_name"))));
                    }
                }
                return repair(false, list);
            }
            case "device_pay_info": {
                String device = need(p, "device_id");
                double total = 0;
                int count = 0;
                for (Order order : orders.values()) {
                    if (order.paid && order.device.equals(device)) {
                        total += order.price;
                        count++;
                    }
                }
                return data(Map.of("total", total, "count", count, "fire_ltv_over_1", total > 1, "fire_ltv_over_2", total > 2,
                        "fire_ltv_over_4", total > 4, "fire_paycnts_x2_over_2", count >= 2));
            }
            case "pay_exception":
                payExceptions.add(need(p, "purchase_data"));
                return result(0, "logged");
            default:
                throw new IllegalArgumentException("no such call: " + call);
        }
    }

    /** Marks order paid by the Play purchase, which must be of its product and not pay another order. */
    private static void markPaid(Order order, JsonObject purchase) {
        String token = purchase.get("purchaseToken").getAsString();
        if (!order.fields.get("product_id").equals(purchase.get("productId").getAsString())) {
            throw new IllegalArgumentException("the purchase is not of the order's product");
        }
        for (Order other : orders.values()) {
            if (other != order && token.equals(other.purchaseToken)) {
                throw new IllegalArgumentException("the purchase paid order " + other.orderId);
            }
        }
        if (order.paid && !token.equals(order.purchaseToken)) {
            throw new IllegalArgumentException("the order is paid by another purchase");
        }
        order.paid = true;
        order.purchaseToken = token;
    }

    private static User user(Map<String, String> p) {
        User user = users.get(p.get("uid"));
        if (user == null || !user.token.equals(p.get("token"))) {
            throw new IllegalArgumentException("not signed in");
        }
        return user;
    }

    private static Order order(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no such order: " + orderId);
        }
        return order;
    }

    private static JsonObject purchase(Map<String, String> p) {
        try {
            JsonObject purchase = GSON.fromJson(need(p, "purchase_data"), JsonObject.class);
            purchase.get("productId").getAsString();
            purchase.get("purchaseToken").getAsString();
            return purchase;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad purchase_data: " + e.getMessage());
        }
    }

    private static double price(String price) {
        try {
            return Double.parseDouble(price);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad price: " + price);
        }
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return value;
    }

    private static Map<String, Object> result(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static Map<String, Object> data(Object data) {
        Map<String, Object> answer = result(0, "ok");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> repair(boolean paid, List<Map<String, Object>> orderList) {
        Map<String, Object> answer = result(0, paid ? "paid" : "unpaid orders of the product");
        answer.put("paid", paid);
        answer.put("order_list", orderList);
        return answer;
    }
}
