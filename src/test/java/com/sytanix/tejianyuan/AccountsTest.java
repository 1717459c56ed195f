/*
 * Robolectric tests that drive the account screens (login, registration, settings, credits,
 * feedback) by clicking real views. They then check both the toasts shown and the state of
 * Harness's local server, such as its session tokens and data tables. Each test starts the server
 * in setUp and waits on outstanding requests in tearDown. Helpers open the next screen from its
 * started intent, log in and switch to the 我的 tab, type text and catch the toast that a click
 * produces.
 */
package com.sytanix.tejianyuan;

import static com.sytanix.tejianyuan.Harness.server;
import static com.sytanix.tejianyuan.Harness.texts;
import static com.sytanix.tejianyuan.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sytanix.tejianyuan.activity.FeedbackActivity;
import com.sytanix.tejianyuan.activity.GroupActivity;
import com.sytanix.tejianyuan.activity.LoginActivity;
import com.sytanix.tejianyuan.activity.MyCreditsActivity;
import com.sytanix.tejianyuan.activity.RegisterActivity;
import com.sytanix.tejianyuan.activity.SetActivity;
import com.sytanix.tejianyuan.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    @Before
    public void setUp() throws Exception {
        Harness.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Waits on requests the test left running before the next test starts.
        Harness.awaitRequests(true);
    }

    /** Clicks `button` on `from` and starts the screen it opens, which must be `cls`. */
    static <T extends Activity> T open(Activity from, View button, Class<T> cls) {
        button.performClick();
        // The intent the click launched is handed to buildActivity, so the new screen starts with
        // the same extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in, then opens 我的 on the main screen. */
    static MainActivity me(String account) throws Exception {
        Harness.login(account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // Settling after the tab click lets the 我的 page finish loading before callers read it.
        Harness.settle();
        return main;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String toastAfter(Activity a, int id) throws Exception {
        // Reset first so a toast from an earlier step is not mistaken for this click's; waitFor
        // covers a reply that arrives from a request later.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String smsCode(String mobile) {
        // Reads the code the server stored for this mobile under SmsCodes, so the test can type
        // the right one.
        return server.data.getAsJsonObject("SmsCodes").get(mobile).getAsString();
    }

    @Test
    public void loginChecksFieldsAndPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The checks run in this order: empty account first, then empty password, then a wrong
        // password, with no session until the right one.
        assertEquals("请输入用户名", toastAfter(login, R.id.login_btn));
        type(login, R.id.login_accountEt, "zhangsan");
        assertEquals("请输入密码", toastAfter(login, R.id.login_btn));
        type(login, R.id.login_passwordEt, "654321");
        assertEquals("账号或密码错误", toastAfter(login, R.id.login_btn));
        assertFalse(User.getInstance().isLogin());
        type(login, R.id.login_passwordEt, "123456");
        assertEquals("登录成功", toastAfter(login, R.id.login_btn));
        // server.tokens maps a session sign to its account, so this proves the sign User kept is a
        // live session for zhangsan.
        assertEquals("zhangsan", server.tokens.get(User.getInstance().getSign()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginSurvivesARestart() throws Exception {
        Harness.login("zhangsan");
        // The name must match User's private static field for the reflection to reach it.
        java.lang.reflect.Field instance = User.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the process ends: the next one reads the saved user
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // waitFor because 张三 appears only once the server answers for the saved user.
        waitFor(() -> Harness.texts(main).contains("张三"));
        assertTrue(User.getInstance().isLogin());
    }

    @Test
    public void loginWithoutTheServerReportsTheNetworkFailure() throws Exception {
        // With the server unreachable, login must fail with the network toast and leave no
        // session.
        Harness.online(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_accountEt, "zhangsan");
        type(login, R.id.login_passwordEt, "123456");
        assertEquals("网络连接失败，请检查网络", toastAfter(login, R.id.login_btn));
        assertFalse(User.getInstance().isLogin());
    }

    @Test
    public void logoutFromSettingsEndsServerSession() throws Exception {
        MainActivity main = me("zhangsan");
        SetActivity set = open(main, main.findViewById(R.id.fg_set_rat), SetActivity.class);
        set.findViewById(R.id.item_logout).performClick();
        // Confirms the logout dialog; the logout request runs after the screen switch, hence the
        // wait for tokens to empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> server.tokens.isEmpty());
        assertFalse(User.getInstance().isLogin());
    }

    @Test
    public void expiredSessionLeadsToLoginOutDialogAndLogin() throws Exception {
        MainActivity main = me("zhangsan");
        // Dropping every token makes the server reject the sign still held by User, which the
        // credits request then reports as an expired login.
        server.tokens.clear();
        MyCreditsActivity credits = open(main, main.findViewById(R.id.ll_my_study_time), MyCreditsActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录已失效，请重新登录"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(credits).getNextStartedActivity().getComponent().getClassName());
        assertFalse(User.getInstance().isLogin());
    }

    @Test
    public void registerWithUnitGradeAndSmsCodeThenLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity reg = open(login, login.findViewById(R.id.login_registerBtn), RegisterActivity.class);
        Harness.settle();
        reg.findViewById(R.id.reg_levelTv).performClick();
        AlertDialog grades = ShadowAlertDialog.getLatestAlertDialog();
        // Picks item 1 of the grade list; the stored user later shows GradeId "2".
        shadowOf(grades).clickOnItem(1);
        reg.findViewById(R.id.reg_departTv).performClick();
        Intent pick = shadowOf(reg).getNextStartedActivity();
        GroupActivity group = Robolectric.buildActivity(GroupActivity.class, pick).setup().get();
        waitFor(() -> ((ListView) group.findViewById(R.id.group_lv)).getCount() > 0);
        ListView lv = (ListView) group.findViewById(R.id.group_lv);
        // Item 1 opens a sub-list containing 市疾控中心, and item 0 of that list picks it and closes
        // the screen.
        shadowOf(lv).performItemClick(1);
        waitFor(() -> texts(group).contains("市疾控中心"));
        shadowOf(lv).performItemClick(0);
        waitFor(group::isFinishing);
        // The result is delivered by hand because the picker was built as its own activity rather
        // than started by reg.
        shadowOf(reg).receiveResult(pick, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        type(reg, R.id.reg_accountEt, "zhaoliu");
        type(reg, R.id.reg_userPwEt, "abc12345");
        type(reg, R.id.reg_confirmPwEt, "abc12345");
        type(reg, R.id.reg_nameEt, "赵六");
        type(reg, R.id.reg_DepartmentName, "疾控中心慢病科");
        type(reg, R.id.reg_phoneEt, "13900000009");
        assertEquals("短信已发送", toastAfter(reg, R.id.reg_verCodeBtn));
        // A wrong code must be refused before the real one from smsCode is tried.
        type(reg, R.id.reg_verificationEt, "0");
        assertEquals("验证码错误", toastAfter(reg, R.id.reg_Btn));
        type(reg, R.id.reg_verificationEt, smsCode("13900000009"));
        assertEquals("注册成功", toastAfter(reg, R.id.reg_Btn));
        // The saved user carries the picked unit and grade, and the new account can log in at
        // once.
        JsonObject u = server.find("Users", "UserAccount", "zhaoliu");
        assertEquals("市疾控中心", u.get("GroupName").getAsString());
        assertEquals("2", u.get("GradeId").getAsString());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.login_accountEt, "zhaoliu");
        type(again, R.id.login_passwordEt, "abc12345");
        assertEquals("登录成功", toastAfter(again, R.id.login_btn));
    }

    @Test
    public void myCreditsShowsServerCredits() throws Exception {
        // Set on the server before login so the credits page reads it.
        server.find("Users", "UserAccount", "zhangsan").addProperty("ExamCredit", "2.5");
        MainActivity main = me("zhangsan");
        MyCreditsActivity credits = open(main, main.findViewById(R.id.ll_my_study_time), MyCreditsActivity.class);
        waitFor(() -> texts(credits).contains("张三"));
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.course_mycredits, R.id.send_mycredits, R.id.all_mycredits, R.id.train_mycredits, R.id.rank_mycredits})
            shown.append(((TextView) credits.findViewById(id)).getText()).append(' ');
        // Each value is followed by a space, so the expected text ends with one.
        assertEquals("12.5 3.0 20.0 2 2 ", shown.toString());
        assertTrue(texts(credits).contains("市第一医院"));
    }

    @Test
    public void feedbackIsStoredOnServer() throws Exception {
        MainActivity main = me("zhangsan");
        FeedbackActivity fb = open(main, main.findViewById(R.id.fg_feedbackLat), FeedbackActivity.class);
        type(fb, R.id.feedback_contentEt, "视频偶尔卡顿");
        assertEquals("提交成功", toastAfter(fb, R.id.feedback_submitBtn));
        // get(0) takes the first stored feedback, the one this test sent.
        JsonObject m = server.list("Feedbacks").get(0).getAsJsonObject();
        assertEquals("zhangsan", m.get("UserAccount").getAsString());
        assertEquals("视频偶尔卡顿", m.get("Content").getAsString());
    }
}
