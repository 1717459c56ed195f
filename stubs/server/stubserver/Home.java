// Stands in for the app's server: the home, information and me tabs (banner links, course and article lists, unread count).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.*;

import static stubserver.StubServer.*;

class Home {
    static void register() {
        on("mobile", "getlink", false, (p, u, s) -> {
            List<JsonElement> links = new ArrayList<>();
            s.list("Links").forEach(links::add);
            links.sort(Comparator.comparingInt(e -> num(str(e.getAsJsonObject(), "Sort"), 0)));
            return ok(page(links, num(p.get("Page"), 1), num(p.get("Rows"), 10)).get("List"));
        });
        on("mobile", "GetChannelInfoList", false, (p, u, s) -> {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("CourseChannels")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                if (!empty(p.get("ChannelCode")) && !p.get("ChannelCode").equalsIgnoreCase(str(c, "ChannelCode"))) continue;
                Set<String> ids = subtree(s.list("CourseChannels"), "ChannelId", str(c, "ChannelId"));
                int n = 0;
                for (JsonElement k : s.list("Courses")) if (ids.contains(str(k.getAsJsonObject(), "ChannelId"))) n++;
                c.addProperty("CourseCount", n);
                l.add(c);
            }
            return ok(page(l, 1, l.size()));
        });
        on("mobile", "GetCourseInfoList", false, (p, u, s) -> {
            Set<String> ids = null;
            if (!empty(p.get("ChannelId")) && !"0".equals(p.get("ChannelId")))
                ids = subtree(s.list("CourseChannels"), "ChannelId", p.get("ChannelId"));
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("Courses")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject ch = s.find("CourseChannels", "ChannelId", str(c, "ChannelId"));
                while (ch != null && num(str(ch, "ParentId"), 0) != 0) ch = s.find("CourseChannels", "ChannelId", str(ch, "ParentId"));
                if (!empty(p.get("ChannelCode")) && (ch == null || !p.get("ChannelCode").equalsIgnoreCase(str(ch, "ChannelCode")))) continue;
                if (ids != null && !ids.contains(str(c, "ChannelId"))) continue;
                if (!empty(p.get("Keyword")) && !str(c, "CourseName").contains(p.get("Keyword"))) continue;
                l.add(course(c, u, s));
            }
            sort(l, empty(p.get("Sort")) ? "CreateDate" : p.get("Sort"), !"asc".equalsIgnoreCase(p.get("Order")));
            return ok(page(l, num(p.get("Page"), 1), num(p.get("Rows"), 10)));
        });
        on("mobile", "GetMessageUnreadCount", true, (p, u, s) -> {
            int n = 0;
            for (JsonElement e : s.list("Messages")) {
                JsonObject m = e.getAsJsonObject();
                if (str(u, "UserAccount").equals(str(m, "UserAccount")) && !m.get("IsRead").getAsBoolean()) n++;
            }
            return ok(n);
        });
        on("mobile", "GetArticleChannelInfoList", false, (p, u, s) -> {
            List<JsonElement> l = new ArrayList<>();
            s.list("ArticleChannels").forEach(l::add);
            return ok(page(l, 1, l.size()));
        });
        on("mobile", "GetArticleInfoList", false, (p, u, s) -> {
            Set<String> ids = empty(p.get("CategoryId")) || "0".equals(p.get("CategoryId")) ? null : subtree(s.list("ArticleChannels"), "Id", p.get("CategoryId"));
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("Articles")) {
                JsonObject a = e.getAsJsonObject();
                if (ids != null && !ids.contains(str(a, "ArticleChannel"))) continue;
                String k = p.get("Keyword");
                if (!empty(k) && !str(a, "ArticleTitle").contains(k) && !str(a, "Description").contains(k)) continue;
                l.add(a);
            }
            sort(l, "ArticleCreateDate", true);
            return ok(page(l, num(p.get("Page"), 1), num(p.containsKey("Rows") ? p.get("Rows") : p.get("pageCount"), 10)));
        });
        on("mobile", "GetArticleDetail", false, (p, u, s) -> {
            JsonObject a = s.find("Articles", "ArticleId", p.get("id"));
            String body;
            if (a == null) body = "<p>文章不存在</p>";
            else {
                a.addProperty("ClickCount", String.valueOf(num(str(a, "ClickCount"), 0) + 1));
                body = "<h3>" + str(a, "ArticleTitle") + "</h3><p>" + str(a, "ArticleAuthor") + " " + str(a, "ArticleCreateDate")
                        + " 阅读 " + str(a, "ClickCount") + "</p>" + str(a, "ArticleContent");
            }
            return new Raw("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
    }

    static boolean empty(String v) { return v == null || v.trim().isEmpty() || "null".equals(v); }

    /** The id and the ids of all its descendants in a ParentId tree. */
    static Set<String> subtree(JsonArray tree, String idKey, String id) {
        Set<String> ids = new HashSet<>(Collections.singleton(id));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JsonElement e : tree)
                if (ids.contains(str(e.getAsJsonObject(), "ParentId"))) grew |= ids.add(str(e.getAsJsonObject(), idKey));
        }
        return ids;
    }

    static void sort(List<JsonElement> l, String key, boolean desc) {
        Comparator<JsonElement> c = Comparator.comparing(e -> String.valueOf(str(e.getAsJsonObject(), key)));
        l.sort(desc ? c.reversed() : c);
    }

    /** A course as CourseInfo reads it, with the user's progress, node states and shop state filled in. */
    static JsonObject course(JsonObject c, JsonObject u, StubServer s) {
        JsonObject d = c.deepCopy();
        String id = str(c, "CourseId"), account = str(u, "UserAccount");
        JsonObject ch = s.find("CourseChannels", "ChannelId", str(c, "ChannelId"));
        d.addProperty("ChannelName", ch == null ? "" : str(ch, "ChannelName"));
        JsonObject uc = null;
        int users = 0;
        for (JsonElement e : s.list("UserCourses"))
            if (id.equals(str(e.getAsJsonObject(), "CourseId"))) {
                users++;
                if (account != null && account.equals(str(e.getAsJsonObject(), "UserAccount"))) uc = e.getAsJsonObject();
            }
        d.addProperty("UserCount", String.valueOf(users));
        double sum = 0;
        int n = 0;
        for (JsonElement e : s.list("CourseComments"))
            if (id.equals(str(e.getAsJsonObject(), "CourseId"))) { sum += e.getAsJsonObject().get("Score").getAsDouble(); n++; }
        d.addProperty("AvgScore", n == 0 ? "0" : String.format("%.1f", sum / n));
        d.addProperty("SelectFlag", uc != null ? "1" : "0");
        d.addProperty("BrowseScore", uc == null ? "0%" : str(uc, "BrowseScore"));
        d.addProperty("LastLocation", uc == null ? "" : str(uc, "LastLocation"));
        d.addProperty("ActiveDate", uc == null ? "" : str(uc, "ActiveDate"));
        if (uc != null) d.addProperty("LastNodeId", str(uc, "LastNodeId"));
        for (JsonElement e : d.getAsJsonArray("NodeList")) {
            JsonObject st = uc == null ? null : uc.getAsJsonObject("NodeStatus");
            String v = st == null ? null : str(st, str(e.getAsJsonObject(), "NodeId"));
            e.getAsJsonObject().addProperty("Status", v == null ? "" : v);
        }
        d.addProperty("ShopStatus", shopStatus(id, c.get("Price").getAsDouble(), account, s));
        return d;
    }

    /** Free, HasBuy (a paid order holds it), InOrder (an unpaid one), InShoppingCart, or NoBuy. */
    static String shopStatus(String courseId, double price, String account, StubServer s) {
        if (price <= 0) return "Free";
        String st = "NoBuy";
        for (JsonElement e : s.list("Orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!String.valueOf(account).equals(str(o, "UserAccount")) || "Cancel".equals(str(o, "Status"))) continue;
            for (JsonElement i : o.getAsJsonArray("Items"))
                if (courseId.equals(str(i.getAsJsonObject(), "ProductId"))) {
                    if ("Paid".equals(str(o, "Status"))) return "HasBuy";
                    st = "InOrder";
                }
        }
        if (st.equals("NoBuy"))
            for (JsonElement e : s.list("Carts"))
                if (String.valueOf(account).equals(str(e.getAsJsonObject(), "UserAccount")) && courseId.equals(str(e.getAsJsonObject(), "ProductId"))) st = "InShoppingCart";
        return st;
    }
}
