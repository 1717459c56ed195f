// Stands in for the app's server: an exam's questions, submitting answers (scored here), the answer sheet, class exams.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.*;

import static stubserver.StubServer.*;

class Exams {
    static void register() {
        on("mobile", "GetClassExamList", true, (p, u, s) -> {
            JsonObject c = s.find("TrainingClasses", "Id", p.get("TrainingId"));
            if (c == null) return fail("培训班不存在");
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement id : c.has("ExamIds") ? c.getAsJsonArray("ExamIds") : new JsonArray()) {
                JsonObject x = s.find("Exams", "ExamId", id.getAsString());
                if (x != null) l.add(Lists.exam(x, u, s));
            }
            return ok(page(l, num(p.get("Page"), 1), Settings.rows(p)));
        });
        // The questions without their answers; refused outside the exam's dates or with no attempts left.
        on("mobile", "GetExam", true, (p, u, s) -> {
            JsonObject x = s.find("Exams", "ExamId", p.get("Id"));
            String no = closed(x, u, s);
            if (no != null) return fail(no);
            JsonObject d = Lists.exam(x, u, s);
            JsonArray themes = new JsonArray();
            for (JsonElement e : x.getAsJsonArray("Themes")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.remove("Answer");
                if (!t.has("Images")) t.add("Images", new JsonArray());
                themes.add(t);
            }
            d.add("ThemeInfoList", themes);
            return ok(d);
        });
        // Body {ExamId, UserTime, Data:[{QuestionId, Answer, Content}]}; scored from the stored answers.
        on("mobile", "UpdateUserExam", true, (p, u, s) -> {
            JsonObject x = s.find("Exams", "ExamId", p.get("ExamId"));
            String no = closed(x, u, s);
            if (no != null) return fail(no);
            Map<String, JsonObject> given = new HashMap<>();
            if (!Home.empty(p.get("Data")))
                for (JsonElement e : new JsonParser().parse(p.get("Data")).getAsJsonArray()) given.put(str(e.getAsJsonObject(), "QuestionId"), e.getAsJsonObject());
            JsonObject answers = new JsonObject(), scores = new JsonObject();
            double score = 0;
            int right = 0;
            for (JsonElement e : x.getAsJsonArray("Themes")) {
                JsonObject t = e.getAsJsonObject(), g = given.get(str(t, "ThemeId"));
                String type = str(t, "ThemeType"), a = g == null ? null : str(g, "Answer"), want = str(t, "Answer");
                if ("3".equals(type) && g != null && g.has("Content")) a = String.join(",", texts(str(g, "Content")));
                a = a == null ? "" : a.trim();
                boolean ok = !Home.empty(want) && !"3".equals(type) && norm(type, a).equals(norm(type, want));
                double got = ok ? Courses.dbl(str(t, "ThemeScore")) : 0;
                answers.addProperty(str(t, "ThemeId"), a);
                scores.addProperty(str(t, "ThemeId"), Accounts.fmt(got));
                score += got;
                if (ok) right++;
            }
            boolean pass = score >= Accounts.credit(x, "PassingScore"), passedBefore = "Pass".equals(str(Lists.exam(x, u, s), "Status"));
            int id = 0;
            for (JsonElement e : s.list("UserExams")) id = Math.max(id, num(str(e.getAsJsonObject(), "DetailId"), 0));
            JsonObject r = new JsonObject();
            r.addProperty("DetailId", String.valueOf(id + 1));
            r.addProperty("UserAccount", str(u, "UserAccount"));
            r.addProperty("ExamId", str(x, "ExamId"));
            r.addProperty("Score", Accounts.fmt(score));
            r.addProperty("UserTime", String.valueOf(num(p.get("UserTime"), 0)));
            r.addProperty("SubmitTime", Settings.now());
            r.add("Answers", answers);
            r.add("Scores", scores);
            s.list("UserExams").add(r);
            if (pass && !passedBefore) u.addProperty("ExamCredit", Accounts.fmt(Accounts.credit(u, "ExamCredit") + Accounts.credit(x, "ExamCredit")));
            JsonObject d = new JsonObject();
            d.addProperty("PassFlag", pass);
            d.addProperty("Score", score);
            d.addProperty("TotalCount", x.getAsJsonArray("Themes").size());
            d.addProperty("RightCount", right);
            d.addProperty("DetailId", str(r, "DetailId"));
            return answer(1, "您的得分：" + Accounts.fmt(score) + "分，" + (pass ? "恭喜您通过考试" : "未达到及格分" + str(x, "PassingScore") + "分"), d);
        });
        // One attempt (detailId, else the latest) against the questions; right answers only when the exam shows them.
        on("mobile", "GetUserExamDetail", true, (p, u, s) -> {
            JsonObject x = s.find("Exams", "ExamId", p.get("examId")), r = null;
            for (JsonElement e : s.list("UserExams")) {
                JsonObject o = e.getAsJsonObject();
                if (x != null && str(u, "UserAccount").equals(str(o, "UserAccount")) && str(x, "ExamId").equals(str(o, "ExamId"))
                        && (Home.empty(p.get("detailId")) || p.get("detailId").equals(str(o, "DetailId")))) r = o;
            }
            if (r == null) return fail("没有考试记录");
            boolean see = "true".equalsIgnoreCase(str(x, "SeeAnwserFlag")), show = !"false".equalsIgnoreCase(str(x, "ShowResultFlag"));
            JsonObject type = s.find("ExamTypes", "TypeId", str(x, "TypeId")), d = new JsonObject();
            JsonArray l = new JsonArray();
            double total = 0;
            int right = 0;
            for (JsonElement e : x.getAsJsonArray("Themes")) {
                JsonObject t = e.getAsJsonObject(), o = new JsonObject();
                String id = str(t, "ThemeId"), got = str(r.getAsJsonObject("Scores"), id), mine = str(r.getAsJsonObject("Answers"), id);
                total += Courses.dbl(str(t, "ThemeScore"));
                if (Courses.dbl(got) > 0) right++;
                o.addProperty("ThemeType", num(str(t, "ThemeType"), 0));
                o.addProperty("ThemeTitle", str(t, "ThemeTitle"));
                o.addProperty("Answer", see ? str(t, "Answer") : "");
                o.addProperty("UserAnswer", mine == null ? "" : mine);
                o.addProperty("UserGetScore", got == null ? "0" : got);
                o.add("Images", t.has("Images") ? t.get("Images") : new JsonArray());
                o.add("ItemInfo", t.get("ItemInfo"));
                l.add(o);
            }
            d.addProperty("ExamName", str(x, "ExamTitle"));
            d.addProperty("ExamTypeName", type == null ? "" : str(type, "TypeName"));
            d.addProperty("TotalCount", l.size());
            d.addProperty("RightCount", right);
            d.addProperty("TotalScore", Accounts.fmt(total));
            d.addProperty("PassScore", str(x, "PassingScore"));
            d.addProperty("UserScore", str(r, "Score"));
            d.addProperty("ShowRightAnswerFlag", see);
            d.addProperty("ShowResultFlag", show);
            d.add("List", l);
            return ok(d);
        });
    }

    /** Why the user may not take the exam now (missing, not open, attempts used up), or null. */
    static String closed(JsonObject x, JsonObject u, StubServer s) {
        if (x == null) return "考试不存在";
        String now = Settings.now();
        if (now.compareTo(str(x, "StartTime")) < 0) return "考试尚未开始";
        if (now.compareTo(str(x, "EndTime")) > 0) return "考试已结束";
        int limit = num(str(x, "TriesLimit"), 0);
        // The tries left are the limit less the attempts, as the app counts them.
        if (num(str(Lists.exam(x, u, s), "LattemptNumber"), 0) >= limit) return "考试次数已用完";
        return null;
    }

    /** Multiple choice compares the set of flags; text answers ignore case and blanks. */
    static String norm(String type, String a) {
        String t = a.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
        if (!"2".equals(type)) return t;
        char[] c = t.replace(",", "").toCharArray();
        Arrays.sort(c);
        return new String(c);
    }

    /** The strings of a JSON array text, or the text itself. */
    static List<String> texts(String json) {
        List<String> l = new ArrayList<>();
        try {
            for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) l.add(e.getAsString());
        } catch (Exception e) {
            l.add(json);
        }
        return l;
    }
}
