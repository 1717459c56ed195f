/*
 * Exercises the settings screen and the screens it opens. Each test starts from the main screen,
 * signed in as the test user, with SetActivity opened from its settings row. Edits go through the
 * AccountsTest helpers type and toastAfter and are checked both in the toast and on the server's
 * user object. setUp fetches that object only once, so the asserts rely on it being the live
 * object the server changes. Update checks are driven by the Update entry in the server data and
 * by the shadow package manager's versionName.
 */
package com.sytanix.tejianyuan;

import static com.sytanix.tejianyuan.AccountsTest.open;
import static com.sytanix.tejianyuan.AccountsTest.toastAfter;
import static com.sytanix.tejianyuan.AccountsTest.type;
import static com.sytanix.tejianyuan.Harness.server;
import static com.sytanix.tejianyuan.Harness.texts;
import static com.sytanix.tejianyuan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sytanix.tejianyuan.activity.ChangeUserInfoActivity;
import com.sytanix.tejianyuan.activity.LoginActivity;
import com.sytanix.tejianyuan.activity.ModifyPasswordactivity;
import com.sytanix.tejianyuan.activity.ModifyPhoneActivity;
import com.sytanix.tejianyuan.activity.SetActivity;
import com.sytanix.tejianyuan.activity.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The settings screen under test, opened anew in each setUp.
     */
    SetActivity set;
    /**
     * The server's record of the test user, read after each change.
     */
    JsonObject zhangsan;

    @Before
    public void setUp() throws Exception {
        Harness.startServer();
        // me returns the main screen with the user logged in, from which the settings row is
        // opened.
        MainActivity main = AccountsTest.me("zhangsan");
        set = open(main, main.findViewById(R.id.fg_set_rat), SetActivity.class);
        zhangsan = server.find("Users", "UserAccount", "zhangsan");
    }

    @After
    public void tearDown() throws Exception {
        Harness.awaitRequests(true);
    }

    @Test
    public void changePasswordThenOldOneFails() throws Exception {
        ModifyPasswordactivity pw = open(set, set.findViewById(R.id.modifypassword), ModifyPasswordactivity.class);
        // A wrong old password is tried first and must leave the password unchanged, so the second
        // submit succeeds.
        type(pw, R.id.modifypwd_oldEt, "000000");
        type(pw, R.id.modifypwd_newEt, "abc12345");
        type(pw, R.id.modifypwd_confirmEt, "abc12345");
        assertEquals("原密码错误", toastAfter(pw, R.id.modifypwd_submitBtn));
        type(pw, R.id.modifypwd_oldEt, "123456");
        assertEquals("密码修改成功", toastAfter(pw, R.id.modifypwd_submitBtn));
        assertEquals("abc12345", zhangsan.get("Password").getAsString());
        // A fresh login screen with the old password must now be refused.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_accountEt, "zhangsan");
        type(login, R.id.login_passwordEt, "123456");
        assertEquals("账号或密码错误", toastAfter(login, R.id.login_btn));
    }

    @Test
    public void changePhoneWithSmsCode() throws Exception {
        ModifyPhoneActivity ph = open(set, set.findViewById(R.id.modifyphone), ModifyPhoneActivity.class);
        type(ph, R.id.modifyphone_phoneEt, "13911112222");
        assertEquals("短信已发送", toastAfter(ph, R.id.modifyphone_codeBtn));
        // "0" is not the code that was sent, so the submit is refused.
        type(ph, R.id.modifyphone_codeEt, "0");
        assertEquals("验证码错误", toastAfter(ph, R.id.modifyphone_submitBtn));
        // smsCode reads the code sent to this number, so the second submit passes.
        type(ph, R.id.modifyphone_codeEt, AccountsTest.smsCode("13911112222"));
        assertEquals("手机号修改成功", toastAfter(ph, R.id.modifyphone_submitBtn));
        assertEquals("13911112222", zhangsan.get("Mobile").getAsString());
    }

    @Test
    public void changeUserInfo() throws Exception {
        ChangeUserInfoActivity ui = open(set, set.findViewById(R.id.changeUserInfoRat), ChangeUserInfoActivity.class);
        // Waits until the user's current job title is shown, so the form has loaded before the
        // fields are typed over.
        waitFor(() -> texts(ui).contains("主治医师"));
        type(ui, R.id.userinfo_nameEt, "张三丰");
        type(ui, R.id.userinfo_zwEt, "副主任医师");
        assertEquals("修改成功", toastAfter(ui, R.id.userinfo_submitBtn));
        assertEquals("张三丰", zhangsan.get("UserName").getAsString());
        assertEquals("副主任医师", zhangsan.get("UserZW").getAsString());
    }

    @Test
    public void privacyPageOpens() throws Exception {
        WebActivity web = open(set, set.findViewById(R.id.privacyLat), WebActivity.class);
        assertTrue(texts(web).contains("隐私政策"));
        assertEquals("https://docs.example:8080/update/monotouch/tejianyuan/privacyPolicyApp.html",
                shadowOf(systemWebView(web.findViewById(R.id.web_webView))).getLastLoadedUrl());
    }

    /**
     * Searches depth-first for the first android.webkit.WebView at or below v. Non-group views end
     * the loop at once, and the result is null when no such view exists.
     */
    static android.webkit.WebView systemWebView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.webkit.WebView w = systemWebView(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    @Test
    public void clearCacheDeletesCachedFiles() throws Exception {
        // One file goes in the internal cache and one in an okHttp_cache folder of the external
        // cache; both must be removed.
        File[] cached = {new File(set.getCacheDir(), "page.tmp"), new File(set.getExternalCacheDir(), "okHttp_cache/page.tmp")};
        for (File f : cached) {
            f.getParentFile().mkdirs();
            assertTrue(f.createNewFile());
        }
        set.findViewById(R.id.setClearCacheRat).performClick();
        // Clearing happens only after the confirm dialog's button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        // Advances the main looper by 1600 ms so that delayed work has run before the toast and
        // files are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        // The path is the failure message, naming the file that survived.
        for (File f : cached) assertFalse(f.getPath(), f.exists());
    }

    /** The text of the dialog that 检查更新 shows (not the start-up check's). */
    String updateDialog() throws Exception {
        set.findViewById(R.id.Version_update).performClick();
        // The dialog counts only once set_check is visible, which tells it apart from a dialog
        // shown by the start-up check.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.set_check) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.set_check).getVisibility() == View.VISIBLE);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString();
    }

    @Test
    public void versionCheckShowsNewerOrLatest() throws Exception {
        // The server offers 9.9.0, newer than the app, so the dialog names it along with the
        // current version.
        assertTrue(updateDialog().startsWith("有新版本9.9.0(当前系统版本是"));
        // An older server version leads to a toast instead of a dialog.
        server.data.getAsJsonObject("Update").addProperty("Version", "0.1");
        set.findViewById(R.id.Version_update).performClick();
        waitFor(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void versionCheckComparesNumbersAndReadsLongNotes() throws Exception {
        // 1.9 against 1.10 needs a numeric comparison: 10 > 9 makes 1.10 newer, while a plain
        // string comparison would put "1.10" before "1.9".
        shadowOf(set.getPackageManager()).getInternalMutablePackageInfo(set.getPackageName()).versionName = "1.9";
        server.data.getAsJsonObject("Update").addProperty("Version", "1.10");
        // 500 copies of a two-character note make 1000 characters of notes, yet dialog_content
        // must hold only the version line.
        server.data.getAsJsonObject("Update").addProperty("Notes", String.join("", java.util.Collections.nCopies(500, "修复")));
        assertEquals("有新版本1.10(当前系统版本是1.9)", updateDialog());
    }
}
