// Stands in for the app's server: account endpoints (login, login state, logout, user info, SMS code).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;

import static stubserver.StubServer.*;

class Accounts {
    static void register() {
        on("mobile", "ValidateUser", false, (p, u, s) -> {
            String account = p.containsKey("UserAccount") ? p.get("UserAccount") : p.containsKey("Account") ? p.get("Account") : p.get("UserName");
            String password = p.containsKey("Password") ? p.get("Password") : p.get("Pwd");
            JsonObject user = s.find("Users", "UserAccount", account);
            if (user == null) user = s.find("Users", "Mobile", account);
            if (user == null || !str(user, "Password").equals(password)) return fail("账号或密码错误");
            String sign = UUID.randomUUID().toString().replace("-", "");
            s.tokens.put(sign, str(user, "UserAccount"));
            JsonObject d = profile(user, s);
            d.addProperty("Sign", sign);
            return ok(d);
        });
        on("mobile", "CheckLoginStatus", false, (p, u, s) -> {
            String state = u == null ? "offline" : "online";
            return answer(1, state, state);
        });
        on("mobile", "LoginOut", true, (p, u, s) -> {
            s.tokens.values().removeIf(a -> a.equals(str(u, "UserAccount")));
            return answer(1, "退出成功", null);
        });
        on("mobile", "GetUserInfo", true, (p, u, s) -> ok(profile(u, s)));
        on("mobile", "SendMsg", false, (p, u, s) -> {
            String mobile = p.get("MobileNo");
            if (mobile == null || !mobile.matches("1\\d{10}")) return fail("手机号码格式不正确");
            String code = String.format("%06d", new Random().nextInt(1000000));
            if (!s.data.has("SmsCodes")) s.data.add("SmsCodes", new JsonObject());
            s.data.getAsJsonObject("SmsCodes").addProperty(mobile, code);
            // Unlike the real server, the stub sends no text message: the code is only stored
            // under SmsCodes and printed on the stub's console.
            System.out.println("StubServer SMS to " + mobile + ": " + code);
            return answer(1, "验证码已发送", null);
        });
    }

    static double credit(JsonObject u, String key) {
        try { return Double.parseDouble(str(u, key)); } catch (Exception e) { return 0; }
    }

    static String fmt(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

    static double total(JsonObject u) {
        return credit(u, "RequiredCredit") + credit(u, "ElectiveCredit") + credit(u, "DeclareCredit") + credit(u, "ExamCredit") + credit(u, "TrainningCredit");
    }

    /** The user's fields without the password, with the credits summed and the rank among all users by total credit. */
    static JsonObject profile(JsonObject u, StubServer s) {
        JsonObject d = u.deepCopy();
        d.remove("Password");
        double total = total(u);
        int rank = 1;
        for (JsonElement e : s.list("Users")) if (total(e.getAsJsonObject()) > total) rank++;
        d.addProperty("Username", str(u, "UserName"));
        d.addProperty("CourseCredit", fmt(credit(u, "RequiredCredit") + credit(u, "ElectiveCredit")));
        d.addProperty("TotalCredit", fmt(total));
        d.addProperty("ScoreRank", String.valueOf(rank));
        return d;
    }
}
