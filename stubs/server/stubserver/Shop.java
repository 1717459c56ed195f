// Stands in for the app's server: shopping cart, orders, and a WeChat payment stand-in that never pays by itself.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;

import static stubserver.StubServer.*;

class Shop {
    /** Stored order status -> the number OrderInfo.Status carries (0 待支付, 1 已支付, -2 交易关闭). */
    static final Map<String, Integer> STATUS = new HashMap<>();
    static { STATUS.put("Unpaid", 0); STATUS.put("Paid", 1); STATUS.put("Cancel", -2); }

    static void register() {
        on("AppShop", "GetMyShoppingCart", true, (p, u, s) -> {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("Carts")) {
                JsonObject r = e.getAsJsonObject(), c = s.find("Courses", "CourseId", str(r, "ProductId"));
                if (c != null && mine(r, u)) {
                    JsonObject d = new JsonObject();
                    d.addProperty("Id", num(str(r, "Id"), 0));
                    d.addProperty("ProductId", num(str(c, "CourseId"), 0));
                    d.addProperty("ProductType", "1");
                    d.addProperty("ProductName", str(c, "CourseName"));
                    d.addProperty("Img", str(c, "CourseImg"));
                    d.addProperty("Price", Courses.dbl(str(c, "Price")));
                    l.add(d);
                }
            }
            return reply(true, "成功", list(l, p));
        });
        // ids: course ids, comma-separated.
        on("AppShop", "AddToCart", true, (p, u, s) -> {
            int added = 0;
            for (String id : String.valueOf(p.get("ids")).split(",")) {
                JsonObject c = s.find("Courses", "CourseId", id.trim());
                if (c == null) return reply(false, "课程不存在", null);
                String st = Home.shopStatus(id.trim(), Courses.dbl(str(c, "Price")), str(u, "UserAccount"), s);
                if (!st.equals("NoBuy")) return reply(false, NOT_BUYABLE.get(st), null);
                JsonObject r = new JsonObject();
                r.addProperty("Id", nextId(s.list("Carts"), "Id"));
                r.addProperty("UserAccount", str(u, "UserAccount"));
                r.addProperty("ProductId", id.trim());
                r.addProperty("ProductType", "1");
                s.list("Carts").add(r);
                added++;
            }
            return reply(added > 0, added > 0 ? "已加入购物车" : "请选择课程", null);
        });
        on("AppShop", "DelFromCart", true, (p, u, s) -> {
            JsonObject r = s.find("Carts", "Id", p.get("Id"));
            if (r == null || !mine(r, u)) return reply(false, "购物车中没有该商品", null);
            s.list("Carts").remove(r);
            return reply(true, "删除成功", null);
        });
        // Body {Type: 0 course / 1 cart, Data:[{ProductId, ProductType, Count|count}]}; prices from the stored courses.
        on("AppShop", "AddOrder", true, (p, u, s) -> {
            JsonArray items = new JsonArray();
            Set<String> ids = new LinkedHashSet<>();
            for (JsonElement e : Home.empty(p.get("Data")) ? new JsonArray() : new JsonParser().parse(p.get("Data")).getAsJsonArray()) {
                String id = str(e.getAsJsonObject(), "ProductId");
                JsonObject c = s.find("Courses", "CourseId", id);
                if (c == null) return reply(false, "商品不存在", null);
                String st = Home.shopStatus(id, Courses.dbl(str(c, "Price")), str(u, "UserAccount"), s);
                if (!st.equals("NoBuy") && !st.equals("InShoppingCart")) return reply(false, str(c, "CourseName") + NOT_BUYABLE.get(st), null);
                if (!ids.add(id)) continue;
                JsonObject i = new JsonObject();
                i.addProperty("ProductId", id);
                i.addProperty("ProductType", "1");
                i.addProperty("Count", "1");
                i.addProperty("Price", Courses.dbl(str(c, "Price")));
                items.add(i);
            }
            if (ids.isEmpty()) return reply(false, "请选择商品", null);
            String now = Settings.now(), day = now.substring(0, 10).replace("-", "");
            int seq = 0;
            for (JsonElement e : s.list("Orders")) if (str(e.getAsJsonObject(), "OrderId").startsWith(day)) seq = Math.max(seq, num(str(e.getAsJsonObject(), "OrderId").substring(8), 0));
            JsonObject o = new JsonObject();
            o.addProperty("OrderId", day + String.format("%06d", seq + 1));
            o.addProperty("UserAccount", str(u, "UserAccount"));
            o.addProperty("OrderTime", now);
            o.addProperty("Status", "Unpaid");
            o.addProperty("Invoice", false);
            o.add("Items", items);
            s.list("Orders").add(o);
            for (Iterator<JsonElement> it = s.list("Carts").iterator(); it.hasNext(); ) {
                JsonObject r = it.next().getAsJsonObject();
                if (mine(r, u) && ids.contains(str(r, "ProductId"))) it.remove();
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("OrderId", str(o, "OrderId"));
            d.put("OrderTime", now);
            d.put("TotalPrice", total(o, s));
            return reply(true, "下单成功", d);
        });
        // Status "" or 0/1/-2, InvoiceFlag ""/true/false, OrderContent: text in the order number or a product name.
        on("AppShop", "GetMyOrder", true, (p, u, s) -> {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("Orders")) {
                JsonObject o = e.getAsJsonObject();
                if (!mine(o, u)) continue;
                JsonObject d = order(o, s);
                if (!Home.empty(p.get("Status")) && !p.get("Status").equals(str(d, "Status"))) continue;
                if (!Home.empty(p.get("InvoiceFlag")) && !p.get("InvoiceFlag").equalsIgnoreCase(str(d, "InvoiceFlag"))) continue;
                if (!Lists.has(p.get("OrderContent"), d, "Id", "Title")) continue;
                l.add(d);
            }
            Home.sort(l, "CreateTime", true);
            return reply(true, "成功", list(l, p));
        });
        on("AppShop", "CancelOrder", true, (p, u, s) -> {
            JsonObject o = myOrder(p, u, s);
            if (o == null) return reply(false, "订单不存在", null);
            if (!"Unpaid".equals(str(o, "Status"))) return reply(false, "订单状态不允许该操作", null);
            o.addProperty("Status", "Cancel");
            return reply(true, "订单已取消", null);
        });
        // A signed prepay request for the WeChat client; nothing here marks the order paid.
        on("AppShop", "BeginPay", true, (p, u, s) -> {
            JsonObject o = myOrder(p, u, s);
            if (o == null) return reply(false, "订单不存在", null);
            if (!"Unpaid".equals(str(o, "Status"))) return reply(false, "该订单不是待支付订单", null);
            JsonObject cfg = s.data.getAsJsonObject("WeChatPay");
            // The prepay id is a random "wx"-prefixed hex string that is made on the spot and
            // stored nowhere. In WeChat Pay's app flow, the merchant server instead gets the
            // prepayid from WeChat's unified order call.
            String prepay = "wx" + Long.toHexString(new Random().nextLong()).replace("-", ""), nonce = UUID.randomUUID().toString().replace("-", "");
            TreeMap<String, String> req = new TreeMap<>();
            req.put("appid", str(cfg, "AppId"));
            req.put("partnerid", str(cfg, "PartnerId"));
            req.put("prepayid", prepay);
            req.put("noncestr", nonce);
            req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            req.put("package", "Sign=WXPay");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : req.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            sb.append("key=").append(str(cfg, "Key"));
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            req.put("sign", String.format("%032X", new BigInteger(1, md5)));
            return reply(true, "成功", req);
        });
    }

    static final Map<String, String> NOT_BUYABLE = new HashMap<>();
    static {
        NOT_BUYABLE.put("Free", "为免费课程，无需购买");
        NOT_BUYABLE.put("HasBuy", "已购买");
        NOT_BUYABLE.put("InOrder", "已在待支付订单中");
        NOT_BUYABLE.put("InShoppingCart", "已在购物车中");
    }

    /** {Type, IsSuccess, Message, Data} as the shop screens read it. */
    static JsonObject reply(boolean ok, String msg, Object data) {
        JsonObject o = answer(ok ? 1 : 0, msg, data);
        o.addProperty("IsSuccess", ok);
        return o;
    }

    static JsonObject list(List<JsonElement> l, Map<String, String> p) {
        JsonObject pg = page(l, num(p.get("Page"), 1), Settings.rows(p));
        pg.add("ListData", pg.remove("List"));
        return pg;
    }

    static boolean mine(JsonObject r, JsonObject u) { return str(u, "UserAccount").equals(str(r, "UserAccount")); }

    static JsonObject myOrder(Map<String, String> p, JsonObject u, StubServer s) {
        JsonObject o = s.find("Orders", "OrderId", p.containsKey("OrderId") ? p.get("OrderId") : p.get("Id"));
        return o != null && mine(o, u) ? o : null;
    }

    /** Sum of the prices the items were sold at (stored with them), else the courses' prices. */
    static double total(JsonObject o, StubServer s) {
        double t = 0;
        for (JsonElement e : o.getAsJsonArray("Items")) {
            JsonObject i = e.getAsJsonObject();
            t += Courses.dbl(str(i.has("Price") ? i : s.find("Courses", "CourseId", str(i, "ProductId")), "Price"));
        }
        return t;
    }

    /** An order as OrderInfo reads it. */
    static JsonObject order(JsonObject o, StubServer s) {
        JsonObject d = new JsonObject();
        List<String> names = new ArrayList<>();
        String img = "";
        for (JsonElement e : o.getAsJsonArray("Items")) {
            JsonObject c = s.find("Courses", "CourseId", str(e.getAsJsonObject(), "ProductId"));
            if (c == null) continue;
            names.add(str(c, "CourseName"));
            if (img.isEmpty()) img = str(c, "CourseImg");
        }
        d.addProperty("Id", str(o, "OrderId"));
        d.addProperty("CreateTime", str(o, "OrderTime"));
        d.addProperty("Img", img);
        d.addProperty("OrderProductCount", names.size());
        d.addProperty("Title", String.join("、", names));
        d.addProperty("Status", STATUS.getOrDefault(str(o, "Status"), 0));
        d.addProperty("InvoiceFlag", o.get("Invoice").getAsBoolean() ? "True" : "False");
        d.addProperty("TotalPrice", total(o, s));
        return d;
    }

    static String nextId(JsonArray a, String key) {
        int id = 0;
        for (JsonElement e : a) id = Math.max(id, num(str(e.getAsJsonObject(), key), 0));
        return String.valueOf(id + 1);
    }
}
