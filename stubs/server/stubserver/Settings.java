// Stands in for the app's server: registration, departments/grades/degrees, password, mobile, profile, feedback, message center.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.*;

import static stubserver.StubServer.*;

class Settings {
    static void register() {
        on("mobile", "Register", false, (p, u, s) -> {
            String account = p.get("Account"), mobile = p.get("Mobile");
            if (Home.empty(account) || Home.empty(p.get("PassWord"))) return fail("请输入用户名和密码");
            if (s.find("Users", "UserAccount", account) != null) return fail("用户名已存在");
            if (!Home.empty(mobile)) {
                if (s.find("Users", "Mobile", mobile) != null) return fail("该手机号已注册");
                if (!code(s, mobile, p.get("SmgCode"))) return fail("验证码错误");
            }
            int id = 0;
            for (JsonElement e : s.list("Users")) id = Math.max(id, num(str(e.getAsJsonObject(), "UserId"), 0));
            JsonObject n = new JsonObject();
            n.addProperty("UserId", id + 1);
            n.addProperty("UserAccount", account);
            n.addProperty("Password", p.get("PassWord"));
            n.addProperty("UserName", p.get("Name"));
            n.addProperty("Roles", "student");
            n.addProperty("IsInner", false);
            n.addProperty("ExpertType", "");
            n.addProperty("Mobile", Home.empty(mobile) ? "" : mobile);
            n.addProperty("UserIdCard", p.get("IdCard"));
            JsonObject g = s.find("Groups", "UserGroupId", p.get("GroupId"));
            n.addProperty("GroupId", g == null ? 0 : num(str(g, "Id"), 0));
            n.addProperty("GroupName", g == null ? p.get("DepartmentName") : str(g, "UserGroupName"));
            n.addProperty("DepartmentName", p.get("DepartmentName"));
            n.addProperty("GradeId", num(p.get("Grade"), -1));
            n.addProperty("DegreeId", 0);
            n.addProperty("UserZW", "");
            for (String k : new String[]{"RequiredCredit", "ElectiveCredit", "DeclareCredit", "ExamCredit", "TrainningCredit"}) n.addProperty(k, "0");
            s.list("Users").add(n);
            return answer(1, "注册成功", null);
        });
        on("mobile", "GetGroupList", false, (p, u, s) -> {
            String parent = Home.empty(p.get("ParentId")) ? "1" : p.get("ParentId");
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("Groups")) if (parent.equals(str(e.getAsJsonObject(), "PerGroupId"))) l.add(e);
            return ok(Collections.singletonMap("GroupInfoList", l));
        });
        on("mobile", "GetGradeList", false, (p, u, s) -> ok(Collections.singletonMap("GroupInfoList", s.list("Grades"))));
        on("mobile", "SetUserPassword", true, (p, u, s) -> {
            if (!str(u, "Password").equals(p.get("OldPassWord"))) return fail("原密码错误");
            if (Home.empty(p.get("NewPassWord"))) return fail("请输入新密码");
            u.addProperty("Password", p.get("NewPassWord"));
            return answer(1, "密码修改成功", null);
        });
        on("mobile", "UpdateMobile", true, (p, u, s) -> {
            String mobile = p.get("Mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
            JsonObject other = s.find("Users", "Mobile", mobile);
            if (other != null && other != u) return fail("该手机号已被使用");
            if (!code(s, mobile, p.get("SmgCode"))) return fail("验证码错误");
            u.addProperty("Mobile", mobile);
            return answer(1, "手机号修改成功", null);
        });
        on("mobile", "UpdateUserInfo", true, (p, u, s) -> {
            if (Home.empty(p.get("Name"))) return fail("请输入姓名");
            u.addProperty("UserName", p.get("Name"));
            if (p.containsKey("UserZW")) u.addProperty("UserZW", p.get("UserZW"));
            return answer(1, "修改成功", null);
        });
        on("mobile", "AddMessage", true, (p, u, s) -> {
            if (Home.empty(p.get("Content"))) return fail("请输入反馈内容");
            JsonObject m = new JsonObject();
            m.addProperty("Id", s.list("Feedbacks").size() + 1);
            m.addProperty("UserAccount", str(u, "UserAccount"));
            m.addProperty("Content", p.get("Content"));
            m.addProperty("CreateDate", now());
            s.list("Feedbacks").add(m);
            return answer(1, "提交成功", null);
        });
        // Listing shows each message whole (title, content, date), so the listed ones count as read.
        on("mobile", "GetMessageCenter", true, (p, u, s) -> {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("Messages")) if (str(u, "UserAccount").equals(str(e.getAsJsonObject(), "UserAccount"))) l.add(e);
            Home.sort(l, "CreateDate", true);
            JsonObject pg = page(l, num(p.get("Page"), 1), rows(p));
            JsonObject d = pg.deepCopy();
            for (JsonElement e : pg.getAsJsonArray("List")) e.getAsJsonObject().addProperty("IsRead", true);
            return ok(d);
        });
    }

    /** Rows per page: Rows, else pageCount, else 10. */
    static int rows(Map<String, String> p) { return num(p.containsKey("Rows") ? p.get("Rows") : p.get("pageCount"), 10); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    /** True when code is the one SendMsg last sent to mobile; a matched code is used up. */
    static boolean code(StubServer s, String mobile, String code) {
        JsonObject codes = s.data.getAsJsonObject("SmsCodes");
        if (codes == null || code == null || !code.trim().equals(str(codes, mobile))) return false;
        codes.remove(mobile);
        return true;
    }
}
