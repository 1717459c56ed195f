// Stands in for the app's server: notices, and the exam, training-class and book lists the search and their screens use.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.*;

import static stubserver.StubServer.*;

class Lists {
    static void register() {
        on("mobile", "GetNoticeInfoList", false, (p, u, s) -> {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("Notices"))
                if (has(p.get("Keyword"), e.getAsJsonObject(), "NoticeTitle", "Content")) {
                    JsonObject n = e.getAsJsonObject().deepCopy();
                    n.remove("Content");
                    l.add(n);
                }
            Home.sort(l, "NoticeCreatedate", true);
            return ok(page(l, num(p.get("Page"), 1), Settings.rows(p)));
        });
        on("mobile", "GetNoticeInfoContent", false, (p, u, s) -> {
            JsonObject n = s.find("Notices", "NoticeId", p.get("id"));
            String body = n == null ? "<p>公告不存在</p>" : "<h3>" + str(n, "NoticeTitle") + "</h3><p>" + str(n, "NoticeAuthor") + " " + str(n, "NoticeCreatedate") + "</p>" + str(n, "Content");
            return new Raw("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
        on("mobile", "GetExamList", false, (p, u, s) -> {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("Exams")) {
                JsonObject x = e.getAsJsonObject();
                if (!has(p.get("Keyword"), x, "ExamTitle") || !Home.empty(p.get("TypeId")) && !p.get("TypeId").equals(str(x, "TypeId"))) continue;
                l.add(exam(x, u, s));
            }
            Home.sort(l, "StartTime", true);
            return ok(page(l, num(p.containsKey("Page") ? p.get("Page") : p.get("page"), 1), Settings.rows(p)));
        });
        on("mobile", "GetTrainingClass", false, (p, u, s) -> {
            String type = p.get("TypeId"), join = p.get("JoinStatus"), base = p.get("BaseType");
            String key = p.containsKey("TrainName") ? p.get("TrainName") : p.get("Keyword");
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("TrainingClasses")) {
                JsonObject c = e.getAsJsonObject();
                if (!Home.empty(type) && !type.equals(str(c, "TypeId")) || !Home.empty(base) && !base.equals(str(c, "BaseType")) || !has(key, c, "Name")) continue;
                JsonObject st = c.getAsJsonObject("Students");
                String mine = u == null ? null : str(st, str(u, "UserAccount"));
                String status = mine == null ? "UnJoin" : mine.equals("Join") ? "Join" : "UnAudit";
                if (!Home.empty(join) && !join.equals(status)) continue;
                JsonObject d = c.deepCopy();
                for (String k : new String[]{"Students", "Signs", "CourseIds", "ExamIds"}) d.remove(k);
                d.addProperty("Status", status);
                d.addProperty("UserCount", st.size());
                l.add(d);
            }
            Home.sort(l, "StartDate", true);
            return ok(page(l, num(p.get("Page"), 1), Settings.rows(p)));
        });
        on("mobile", "GetBookInfoList", false, (p, u, s) -> {
            String type = p.get("BookTypeCode");
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("Books")) {
                JsonObject b = e.getAsJsonObject();
                if (!has(p.get("Keyword"), b, "BookName", "AutoName", "KeyName", "Content") || !Home.empty(type) && !type.equals(str(b, "BookType"))) continue;
                JsonObject d = b.deepCopy();
                d.remove("Chapters");
                l.add(d);
            }
            Home.sort(l, "CreateTime", true);
            return ok(page(l, num(p.get("Page"), 1), Settings.rows(p)));
        });
    }

    /** An exam as ExamListInfo reads it (no questions), with this user's attempts, high score and status. */
    static JsonObject exam(JsonObject x, JsonObject u, StubServer s) {
        JsonObject d = x.deepCopy();
        d.remove("Themes");
        d.addProperty("ThemeCount", String.valueOf(x.getAsJsonArray("Themes").size()));
        int tries = 0;
        double high = 0;
        for (JsonElement t : s.list("UserExams")) {
            JsonObject r = t.getAsJsonObject();
            if (u != null && str(u, "UserAccount").equals(str(r, "UserAccount")) && str(x, "ExamId").equals(str(r, "ExamId"))) {
                tries++;
                high = Math.max(high, Accounts.credit(r, "Score"));
            }
        }
        d.addProperty("LattemptNumber", String.valueOf(tries));
        d.addProperty("HighScore", Accounts.fmt(high));
        d.addProperty("Status", tries == 0 ? "UnStart" : high >= Accounts.credit(x, "PassingScore") ? "Pass" : "NoPass");
        return d;
    }

    /** True when the keyword is empty or one of the fields contains it. */
    static boolean has(String keyword, JsonObject o, String... keys) {
        if (Home.empty(keyword)) return true;
        for (String k : keys) if (String.valueOf(str(o, k)).contains(keyword.trim())) return true;
        return false;
    }
}
