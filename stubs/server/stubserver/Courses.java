// Stands in for the app's server: course detail, my courses, study progress, comments, special albums, ranks, history.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.*;

import static stubserver.StubServer.*;

class Courses {
    static void register() {
        on("mobile", "GetCourseDetail", false, (p, u, s) -> {
            JsonObject c = s.find("Courses", "CourseId", p.get("CourseId"));
            return c == null ? fail("课程不存在") : ok(detail(c, u, s));
        });
        // GetUserCourseInfoList and getusercourseinfolist are one path (case-insensitive).
        on("mobile", "GetUserCourseInfoList", true, (p, u, s) -> {
            String flag = p.get("FinishFlag");
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("UserCourses")) {
                JsonObject uc = e.getAsJsonObject(), c = s.find("Courses", "CourseId", str(uc, "CourseId"));
                if (c == null || !str(u, "UserAccount").equals(str(uc, "UserAccount")) || !Lists.has(p.get("Keyword"), c, "CourseName")) continue;
                if (!Home.empty(p.get("ChannelCode")) && !p.get("ChannelCode").equalsIgnoreCase(rootCode(c, s))) continue;
                if (!Home.empty(flag) && Boolean.parseBoolean(flag) != "100%".equals(str(uc, "BrowseScore"))) continue;
                l.add(detail(c, u, s));
            }
            Home.sort(l, "ActiveDate", true);
            return ok(page(l, num(p.get("Page"), 1), Settings.rows(p)));
        });
        on("mobile", "GetHistoryCourse", true, (p, u, s) -> {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("UserCourses")) {
                JsonObject uc = e.getAsJsonObject(), c = s.find("Courses", "CourseId", str(uc, "CourseId"));
                if (c != null && str(u, "UserAccount").equals(str(uc, "UserAccount")) && !Home.empty(str(uc, "ActiveDate"))) l.add(detail(c, u, s));
            }
            Home.sort(l, "ActiveDate", true);
            return ok(page(l, num(p.get("Page"), 1), Settings.rows(p)));
        });
        on("mobile", "UploadTimeNode", true, (p, u, s) -> {
            JsonObject c = s.find("Courses", "CourseId", p.get("CourseId"));
            if (c == null) return fail("课程不存在");
            JsonObject uc = userCourse(c, u, s);
            int loc = num(p.get("LastLocation"), 0), len = num(str(c, "Duration"), 0) * 60;
            uc.addProperty("LastLocation", String.valueOf(loc));
            if ("Mp4".equals(str(c, "CourseType")) && len > 0) progress(c, uc, u, Math.min(100, loc * 100 / len));
            return answer(1, "成功", null);
        });
        on("mobile", "SyncUserStudyData", true, (p, u, s) -> {
            JsonObject c = s.find("Courses", "CourseId", p.get("CourseId"));
            if (c == null) return fail("课程不存在");
            JsonObject uc = userCourse(c, u, s);
            String node = p.get("NodeId");
            JsonArray nodes = c.getAsJsonArray("NodeList");
            if (!nodes.toString().contains("\"" + node + "\"")) return fail("章节不存在");
            uc.addProperty("LastNodeId", node);
            obj(uc, "NodeTime").addProperty(node, String.valueOf(num(p.get("Time"), 0)));
            if ("C".equals(p.get("Status"))) obj(uc, "NodeStatus").addProperty(node, "C");
            int done = 0;
            for (JsonElement e : nodes) if ("C".equals(str(obj(uc, "NodeStatus"), str(e.getAsJsonObject(), "NodeId")))) done++;
            progress(c, uc, u, done * 100 / Math.max(1, nodes.size()));
            return answer(1, "成功", null);
        });
        on("mobile", "getCourseCommentList", false, (p, u, s) -> {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("CourseComments")) if (String.valueOf(p.get("CourseId")).equals(str(e.getAsJsonObject(), "CourseId"))) l.add(e);
            Home.sort(l, "PostDate", true);
            return ok(page(l, num(p.get("Page"), 1), Settings.rows(p)));
        });
        on("mobile", "AddCourseComment", true, (p, u, s) -> {
            if (s.find("Courses", "CourseId", p.get("CourseId")) == null) return fail("课程不存在");
            if (Home.empty(p.get("Content"))) return fail("请输入评论内容");
            int id = 0;
            for (JsonElement e : s.list("CourseComments")) id = Math.max(id, num(str(e.getAsJsonObject(), "CommentId"), 0));
            JsonObject m = new JsonObject();
            m.addProperty("CommentId", id + 1);
            m.addProperty("UserId", str(u, "UserId"));
            m.addProperty("CourseId", p.get("CourseId"));
            m.addProperty("Content", p.get("Content"));
            m.addProperty("Score", Math.max(0, Math.min(5, dbl(p.get("Score")))));
            m.addProperty("PostDate", Settings.now());
            m.addProperty("UserName", str(u, "UserName"));
            s.list("CourseComments").add(m);
            return answer(1, "评论成功", null);
        });
        on("mobile", "DelCourseComment", true, (p, u, s) -> {
            JsonObject m = s.find("CourseComments", "CommentId", p.get("CommentId"));
            if (m == null) return fail("评论不存在");
            if (!str(u, "UserId").equals(str(m, "UserId"))) return fail("只能删除自己的评论");
            s.list("CourseComments").remove(m);
            return answer(1, "删除成功", null);
        });
        on("mobile", "StudySpecial", false, (p, u, s) -> {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("Specials")) {
                JsonObject d = e.getAsJsonObject().deepCopy();
                int n = 0;
                for (JsonElement id : d.getAsJsonArray("CourseIds")) if (s.find("Courses", "CourseId", id.getAsString()) != null) n++;
                d.addProperty("SeriesCount", n);
                l.add(d);
            }
            JsonObject o = answer(1, "", page(l, num(p.get("Page"), 1), Settings.rows(p)).get("List"));
            o.addProperty("IsSuccess", "true");
            return o;
        });
        // RankType 1: students by total credit; 2: courses by learners; 3: units by their members' credits.
        on("mobile", "GetRankInfoList", false, (p, u, s) -> {
            Map<String, Double> m = new LinkedHashMap<>();
            String type = p.get("RankType");
            if ("2".equals(type)) {
                for (JsonElement e : s.list("Courses")) m.put(str(e.getAsJsonObject(), "CourseId"), 0d);
                for (JsonElement e : s.list("UserCourses")) m.computeIfPresent(str(e.getAsJsonObject(), "CourseId"), (k, v) -> v + 1);
            } else
                for (JsonElement e : s.list("Users")) {
                    JsonObject x = e.getAsJsonObject();
                    m.merge("3".equals(type) ? str(x, "GroupName") : str(x, "UserName"), Accounts.total(x), Double::sum);
                }
            List<Map.Entry<String, Double>> rank = new ArrayList<>(m.entrySet());
            rank.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
            JsonArray l = new JsonArray();
            for (Map.Entry<String, Double> r : rank.subList(0, Math.min(rank.size(), num(p.get("TotalCount"), 20)))) {
                JsonObject o = new JsonObject();
                o.addProperty("Name", "2".equals(type) ? str(s.find("Courses", "CourseId", r.getKey()), "CourseName") : r.getKey());
                o.addProperty("Value", Accounts.fmt(r.getValue()));
                l.add(o);
            }
            return ok(Collections.singletonMap("List", l));
        });
    }

    /** The course as Home.course builds it, each node's Time being where this user stopped in it (seconds). */
    static JsonObject detail(JsonObject c, JsonObject u, StubServer s) {
        JsonObject d = Home.course(c, u, s), uc = find(str(c, "CourseId"), u, s);
        for (JsonElement e : d.getAsJsonArray("NodeList")) {
            String t = uc == null ? null : str(obj(uc, "NodeTime"), str(e.getAsJsonObject(), "NodeId"));
            e.getAsJsonObject().addProperty("Time", t == null ? "0" : t);
        }
        return d;
    }

    static JsonObject find(String courseId, JsonObject u, StubServer s) {
        for (JsonElement e : s.list("UserCourses"))
            if (courseId.equals(str(e.getAsJsonObject(), "CourseId")) && str(u, "UserAccount") != null && str(u, "UserAccount").equals(str(e.getAsJsonObject(), "UserAccount"))) return e.getAsJsonObject();
        return null;
    }

    /** The user's row of the course, added (chosen) when missing; its ActiveDate is now. */
    static JsonObject userCourse(JsonObject c, JsonObject u, StubServer s) {
        JsonObject uc = find(str(c, "CourseId"), u, s);
        if (uc == null) {
            uc = new JsonObject();
            uc.addProperty("UserAccount", str(u, "UserAccount"));
            uc.addProperty("CourseId", str(c, "CourseId"));
            uc.addProperty("BrowseScore", "0%");
            uc.addProperty("LastLocation", "0");
            uc.add("NodeStatus", new JsonObject());
            s.list("UserCourses").add(uc);
        }
        uc.addProperty("ActiveDate", Settings.now());
        return uc;
    }

    /** Raises the browse score (never lowers it); on reaching 100% the course's credit goes to the user. */
    static void progress(JsonObject c, JsonObject uc, JsonObject u, int percent) {
        int old = num(String.valueOf(str(uc, "BrowseScore")).replace("%", ""), 0);
        if (percent <= old) return;
        uc.addProperty("BrowseScore", percent + "%");
        if (percent == 100) {
            String k = "1".equals(str(c, "RequiredFlag")) ? "RequiredCredit" : "ElectiveCredit";
            u.addProperty(k, Accounts.fmt(Accounts.credit(u, k) + Accounts.credit(c, "Credit")));
        }
    }

    static double dbl(String v) {
        try { return Double.parseDouble(v.trim()); } catch (Exception e) { return 0; }
    }

    static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key)) o.add(key, new JsonObject());
        return o.getAsJsonObject(key);
    }

    /** ChannelCode of the course's root channel. */
    static String rootCode(JsonObject c, StubServer s) {
        JsonObject ch = s.find("CourseChannels", "ChannelId", str(c, "ChannelId"));
        while (ch != null && num(str(ch, "ParentId"), 0) != 0) ch = s.find("CourseChannels", "ChannelId", str(ch, "ParentId"));
        return ch == null ? "" : str(ch, "ChannelCode");
    }
}
