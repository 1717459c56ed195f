// Stands in for the app's server: credit-hour declarations and their attachments, title-review votes, e-book chapters.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.*;

import static stubserver.StubServer.*;

class Declares {
    static final String[] FIELDS = {"Name", "Score", "Credit", "BeginDate", "EndDate", "Organizers", "Content", "Remark", "Year", "DetailType", "File"};

    static void register() {
        on("AppCreditDeclare", "GetCreditDeclareCrateInfo", true, (p, u, s) -> {
            JsonObject d = new JsonObject();
            for (String k : new String[]{"UserAccount", "UserName", "UserIdCard"}) d.addProperty(k, str(u, k));
            d.add("Type", s.list("CreditDeclareTypes"));
            return ok(d);
        });
        on("AppCreditDeclare", "GetCreditDeclareList", true, (p, u, s) -> {
            List<JsonElement> l = new ArrayList<>();
            for (JsonElement e : s.list("CreditDeclares"))
                if (Shop.mine(e.getAsJsonObject(), u) && Lists.has(p.get("Name"), e.getAsJsonObject(), "Name", "Content")) l.add(view(e.getAsJsonObject(), u));
            Home.sort(l, "CreateDate", true);
            return ok(page(l, num(p.get("Page"), 1), Settings.rows(p)));
        });
        on("AppCreditDeclare", "GetCreditDeclare", true, (p, u, s) -> {
            JsonObject d = mine(p, u, s);
            return d == null ? fail("申报记录不存在") : ok(view(d, u));
        });
        on("AppCreditDeclare", "CreditDeclareAdd", true, (p, u, s) -> {
            JsonObject d = new JsonObject();
            d.addProperty("Id", num(Shop.nextId(s.list("CreditDeclares"), "Id"), 1));
            d.addProperty("UserAccount", str(u, "UserAccount"));
            d.addProperty("Status", 2);
            String no = fill(d, p, s);
            if (no != null) return fail(no);
            s.list("CreditDeclares").add(d);
            return answer(1, "申报成功", null);
        });
        // Only a declaration still waiting for review (Status 2) may change; a missing File keeps the attachments.
        on("AppCreditDeclare", "CreditDeclareUpdate", true, (p, u, s) -> {
            JsonObject d = mine(p, u, s);
            if (d == null) return fail("申报记录不存在");
            if (num(str(d, "Status"), 0) != 2) return fail("该申报已审核，不能修改");
            JsonObject n = d.deepCopy();
            if (!p.containsKey("File")) p.put("File", str(d, "File"));
            String no = fill(n, p, s);
            if (no != null) return fail(no);
            for (Map.Entry<String, JsonElement> e : n.entrySet()) d.add(e.getKey(), e.getValue());
            return answer(1, "修改成功", null);
        });
        on("AppCreditDeclare", "CreditDeclareDelete", true, (p, u, s) -> {
            JsonObject d = mine(p, u, s);
            if (d == null) return fail("申报记录不存在");
            s.list("CreditDeclares").remove(d);
            return answer(1, "删除成功", null);
        });
        // Multipart: the file part (its field name may be empty) and FileName/FileType/FileExtension; the bytes are kept.
        on("appfile", "uploadattachment", true, (p, u, s) -> {
            String body = p.get("file");
            if (body == null) return fail("请选择文件");
            String name = Home.empty(p.get("FileName")) ? "file-" + System.currentTimeMillis() : p.get("FileName");
            byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
            JsonObject f = new JsonObject();
            f.addProperty("Id", num(Shop.nextId(s.list("UserFiles"), "Id"), 1));
            f.addProperty("UserAccount", str(u, "UserAccount"));
            f.addProperty("Name", name);
            f.addProperty("FileType", p.get("FileType"));
            f.addProperty("Size", bytes.length);
            f.addProperty("Url", "http://app.example/upload/" + str(u, "UserAccount") + "/" + name);
            f.addProperty("Bytes", Base64.getEncoder().encodeToString(bytes));
            s.list("UserFiles").add(f);
            JsonObject d = new JsonObject();
            for (String k : new String[]{"Id", "Name", "Url"}) d.add(k, f.get(k));
            return answer(1, "上传成功", d);
        });
        // declarationName: the title level; Result is this expert's vote (0 none, 1 agree, 2 disagree, 3 abstain).
        on("AppDeclare", "GetVoteList", true, (p, u, s) -> {
            if (!"Expert".equals(str(u, "ExpertType"))) return Shop.reply(false, "您不是评审专家", null);
            JsonArray l = new JsonArray();
            for (JsonElement e : s.list("Votes")) {
                JsonObject v = e.getAsJsonObject(), d = new JsonObject();
                if (!String.valueOf(p.get("declarationName")).equals(str(v, "Level"))) continue;
                for (String k : new String[]{"DeclarationId", "Name", "Score"}) d.add(k, v.get(k));
                d.addProperty("Result", num(str(v.getAsJsonObject("Results"), str(u, "UserAccount")), 0));
                l.add(d);
            }
            return Shop.reply(true, "成功", Collections.singletonMap("List", l));
        });
        // Body: [{DeclarationId, Type}] (raw JSON array).
        on("AppDeclare", "SetVote", true, (p, u, s) -> {
            if (!"Expert".equals(str(u, "ExpertType"))) return fail("您不是评审专家");
            JsonArray votes = new JsonParser().parse(String.valueOf(p.get("Body"))).getAsJsonArray();
            for (JsonElement e : votes) {
                JsonObject v = s.find("Votes", "DeclarationId", str(e.getAsJsonObject(), "DeclarationId"));
                int t = num(str(e.getAsJsonObject(), "Type"), 0);
                if (v == null || t < 1 || t > 3) return fail("投票数据有误");
            }
            for (JsonElement e : votes)
                s.find("Votes", "DeclarationId", str(e.getAsJsonObject(), "DeclarationId")).getAsJsonObject("Results")
                        .addProperty(str(u, "UserAccount"), num(str(e.getAsJsonObject(), "Type"), 0));
            return answer(1, "共" + votes.size() + "条", null);
        });
        on("mobile", "GetBookChapterInfoList", false, (p, u, s) -> {
            JsonObject b = s.find("Books", "BookNameId", p.get("BookNameId"));
            if (b == null) return fail("图书不存在");
            List<JsonElement> l = new ArrayList<>();
            b.getAsJsonArray("Chapters").forEach(l::add);
            return ok(page(l, num(p.get("Page"), 1), num(p.get("Rows"), l.size())));
        });
    }

    static JsonObject mine(Map<String, String> p, JsonObject u, StubServer s) {
        JsonObject d = s.find("CreditDeclares", "Id", p.get("Id"));
        return d != null && Shop.mine(d, u) ? d : null;
    }

    /**
     * Copies the form into the declaration; the type comes from Type (its Value, or its Name as the edit form sends it). The date the credit was obtained
     * arrives as BeginDate, or (exam and activity forms) as CreateDate or EndDate: it is kept as BeginDate.
     */
    static String fill(JsonObject d, Map<String, String> p, StubServer s) {
        String t = p.containsKey("Type") ? p.get("Type") : str(d, "Type");
        JsonObject type = s.find("CreditDeclareTypes", "Value", t);
        if (type == null) type = s.find("CreditDeclareTypes", "Name", t);
        if (type == null) return "请选择申报类别";
        if (Home.empty(p.get("Name"))) return "请填写名称";
        for (String k : FIELDS) if (p.containsKey(k) || !d.has(k)) d.addProperty(k, p.containsKey(k) ? p.get(k) : "");
        for (String k : new String[]{"CreateDate", "EndDate"})
            if (Home.empty(str(d, "BeginDate")) && !Home.empty(p.get(k))) d.addProperty("BeginDate", p.get(k));
        d.addProperty("Type", num(str(type, "Value"), 0));
        d.addProperty("TypeName", str(type, "Name"));
        if (!d.has("CreateDate")) d.addProperty("CreateDate", Settings.now());
        return null;
    }

    /** A declaration as SchooTimelInfo reads it, with the user's name and ID card. */
    static JsonObject view(JsonObject d, JsonObject u) {
        JsonObject v = d.deepCopy();
        v.addProperty("UserName", str(u, "UserName"));
        v.addProperty("UserIdCard", str(u, "UserIdCard"));
        return v;
    }
}
