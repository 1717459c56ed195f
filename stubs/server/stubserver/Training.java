// Stands in for the app's server: training types, class detail, sign-up and cancel, attendance by day, sign-in/out, class courses.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.*;

import static stubserver.StubServer.*;

class Training {
    static final String[] SLOTS = {"AMIn", "AMOut", "PMIn", "PMOut"}, KEYS = {"AmSignIn", "AmSignOut", "PmSignIn", "PmSignOut"};

    static void register() {
        on("mobile", "GetTrainingTypeList", false, (p, u, s) -> ok(Collections.singletonMap("TrainClassList", s.list("TrainingTypes"))));
        // SignUpFlag: within the sign-up dates; SignInFlag: the class has begun (attendance exists).
        on("mobile", "GetTrainingDetail", true, (p, u, s) -> {
            JsonObject c = s.find("TrainingClasses", "Id", p.get("Id"));
            if (c == null) return fail("培训班不存在");
            JsonObject d = c.deepCopy();
            for (String k : new String[]{"Students", "Signs", "CourseIds", "ExamIds"}) d.remove(k);
            String now = Settings.now();
            d.addProperty("SignUpFlag", String.valueOf(now.compareTo(str(c, "SignStartDate")) >= 0 && now.compareTo(str(c, "SignEndDate")) <= 0));
            d.addProperty("SignInFlag", String.valueOf(!today().isBefore(day(c, "StartDate"))));
            d.addProperty("Status", status(c, u));
            return ok(d);
        });
        on("mobile", "UpdateTrainingStudentup", true, (p, u, s) -> {
            JsonObject c = s.find("TrainingClasses", "Id", p.get("Id"));
            if (c == null) return fail("培训班不存在");
            String now = Settings.now();
            if (now.compareTo(str(c, "SignStartDate")) < 0 || now.compareTo(str(c, "SignEndDate")) > 0) return fail("不在报名时间内");
            if (!"UnJoin".equals(status(c, u))) return fail("您已报名该培训班");
            c.getAsJsonObject("Students").addProperty(str(u, "UserAccount"), "Audit");
            return answer(1, "报名成功，请等待审核", null);
        });
        on("mobile", "UpdateTrainingStudentdown", true, (p, u, s) -> {
            JsonObject c = s.find("TrainingClasses", "Id", p.get("Id"));
            if (c == null) return fail("培训班不存在");
            if ("UnJoin".equals(status(c, u))) return fail("您未报名该培训班");
            if (!today().isBefore(day(c, "StartDate"))) return fail("培训已开始，不能取消报名");
            c.getAsJsonObject("Students").remove(str(u, "UserAccount"));
            return answer(1, "已取消报名", null);
        });
        // The user's attendance, one row per class day up to today (TodayFlag: today only), latest first.
        on("mobile", "GetClassUserSignList", true, (p, u, s) -> {
            JsonObject c = s.find("TrainingClasses", "Id", p.get("TrainingId"));
            if (c == null) return fail("培训班不存在");
            List<JsonElement> l = new ArrayList<>();
            LocalDate end = day(c, "EndDate").isBefore(today()) ? day(c, "EndDate") : today();
            for (LocalDate d = day(c, "StartDate"); !d.isAfter(end); d = d.plusDays(1)) {
                if ("true".equalsIgnoreCase(p.get("TodayFlag")) && !d.equals(today())) continue;
                JsonObject row = new JsonObject();
                row.addProperty("TrainingId", num(str(c, "Id"), 0));
                row.addProperty("OpenFlag", d.equals(today()));
                row.addProperty("SignInDate", d + " 00:00:00");
                for (int i = 0; i < 4; i++) {
                    String[] time = String.valueOf(str(c, i < 2 ? "AmTime" : "PmTime")).split("-");
                    JsonObject sign = new JsonObject();
                    sign.addProperty("BeginTime", time[0]);
                    sign.addProperty("EndTime", time.length > 1 ? time[1] : "");
                    sign.addProperty("SignFlag", String.valueOf(signed(c, u, d.toString(), SLOTS[i]) != null));
                    sign.addProperty("SignType", SLOTS[i]);
                    row.add(KEYS[i], sign);
                }
                l.add(row);
            }
            Collections.reverse(l);
            return ok(page(l, num(p.get("Page"), 1), num(p.get("Rows"), l.size())).get("List"));
        });
        on("mobile", "TrainingSignIn", true, (p, u, s) -> sign(p, u, s));
        on("mobile", "GetClassCourseInfoList", true, (p, u, s) -> {
            JsonObject c = s.find("TrainingClasses", "Id", p.get("TrainingId"));
            if (c == null) return fail("培训班不存在");
            String req = p.get("RequiredFlag"), flag = p.get("FinishFlag");
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement id : c.getAsJsonArray("CourseIds")) {
                JsonObject k = s.find("Courses", "CourseId", id.getAsString());
                if (k == null) continue;
                if (!Home.empty(req) && Boolean.parseBoolean(req) != "1".equals(str(k, "RequiredFlag"))) continue;
                JsonObject d = Courses.detail(k, u, s);
                if (!Home.empty(flag) && Boolean.parseBoolean(flag) != "100%".equals(str(d, "BrowseScore"))) continue;
                l.add(d);
            }
            return ok(page(l, num(p.get("Page"), 1), Settings.rows(p)));
        });
    }

    /**
     * Records a sign of today, the next one (in, then out) of the current half-day.
     * Refused outside the class days, for users not admitted, and when already signed.
     */
    static Object sign(Map<String, String> p, JsonObject u, StubServer s) {
        JsonObject c = s.find("TrainingClasses", "Id", p.get("TrainingId"));
        if (c == null) return fail("培训班不存在");
        String st = status(c, u);
        if (!"Join".equals(st) && !"classadmin".equals(str(u, "Roles"))) return fail("UnJoin".equals(st) ? "请先报名" : "报名审核中，暂不能签到");
        if (today().isBefore(day(c, "StartDate")) || today().isAfter(day(c, "EndDate"))) return fail("今天不在培训日期内，不能签到");
        String date = today().toString();
        int half = LocalTime.now().getHour() < 12 ? 0 : 2;
        String type = signed(c, u, date, SLOTS[half]) != null ? SLOTS[half + 1] : SLOTS[half];
        if (signed(c, u, date, type) != null) return fail(type.endsWith("In") ? "已签到，请勿重复签到" : "已签退，请勿重复签退");
        JsonObject r = new JsonObject();
        r.addProperty("UserAccount", str(u, "UserAccount"));
        r.addProperty("Date", date);
        r.addProperty("SignType", type);
        r.addProperty("SignTime", Settings.now());
        for (String k : new String[]{"Longitude", "Latitude", "Position"}) r.addProperty(k, p.get(k));
        c.getAsJsonArray("Signs").add(r);
        return answer(1, type.endsWith("In") ? "签到成功" : "签退成功", Collections.singletonMap("SignType", type));
    }

    static JsonObject signed(JsonObject c, JsonObject u, String date, String type) {
        for (JsonElement e : c.getAsJsonArray("Signs")) {
            JsonObject r = e.getAsJsonObject();
            if (str(u, "UserAccount").equals(str(r, "UserAccount")) && date.equals(str(r, "Date")) && type.equals(str(r, "SignType"))) return r;
        }
        return null;
    }

    /** Join, UnAudit (signed up, not yet admitted) or UnJoin, as GetTrainingClass reports it. */
    static String status(JsonObject c, JsonObject u) {
        String v = str(c.getAsJsonObject("Students"), str(u, "UserAccount"));
        return v == null ? "UnJoin" : v.equals("Join") ? "Join" : "UnAudit";
    }

    static LocalDate day(JsonObject c, String key) { return LocalDate.parse(str(c, key).substring(0, 10)); }

    static LocalDate today() { return LocalDate.parse(Settings.now().substring(0, 10)); }
}
