package com.sytanix.tejianyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sytanix.tejianyuan.activity.LoginActivity;
import com.sytanix.tejianyuan.bean.User;
import com.sytanix.tejianyuan.db.DbHelper;
import com.sytanix.tejianyuan.utils.Filehelper;

import java.io.File;

import com.jylib.OkHttpUtil;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubserver.StartApp;
import stubserver.StubServer;

/** What every test shares: a fresh server stand-in, logging in, and waiting for answers. */
public final class Harness {
    public static StubServer server;

    /** Starts a fresh server stand-in (fresh data) reached through the JVM's proxy settings; nobody is logged in. */
    public static StubServer startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(0);
        server.useAsProxy();
        User.getInstance().reset();
        // A fresh install: the app's static state and database outlive a test in this JVM.
        MyApplication.downMap.clear();
        MyApplication.downloadInfoMap.clear();
        MyApplication.activityList.clear();
        MyApplication.getInstance().setExamSelectFilterEntity(null);
        for (String table : new String[]{"down_course", "down_file", "down_finish", "nstdc_progress", "node_progress", "node_save"}) {
            DbHelper.db().delete(table, null, null);
        }
        Filehelper.getInstance().deleteAllFiles(new File(AppConstants.downrootPath));
        return server;
    }

    /** Runs the main looper until the condition holds (answers arrive on other threads), at most 15 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out waiting", done.getAsBoolean());
    }

    /** Cuts the network (no kept connection, both proxies pointed at port 1) or gives it back. */
    public static void online(boolean on) throws Exception {
        OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpUtil.class, "client");
        if (client != null) client.connectionPool().evictAll();
        if (on) {
            server.useAsProxy();
        } else {
            System.setProperty("http.proxyPort", "1");
            System.setProperty("https.proxyPort", "1");
        }
    }

    /** Waits (at most 15 s) until no request runs, cancelling them first if asked: then no answer lands in the next test. */
    public static void awaitRequests(boolean cancel) throws InterruptedException {
        OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpUtil.class, "client");
        if (client == null) return;
        if (cancel) client.dispatcher().cancelAll();
        long end = System.currentTimeMillis() + 15000;
        while (client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10);
    }

    /** Runs the main looper for a while, for answers that change nothing a test can wait on. */
    public static void settle() throws InterruptedException {
        StartApp.settle(1500);
    }

    /** Logs in through LoginActivity (password 123456) and waits until the user is saved. */
    public static void login(String account) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_accountEt)).setText(account);
        ((EditText) login.findViewById(R.id.login_passwordEt)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> User.getInstance().isLogin());
    }

    /** The screen the activity just started, built from the intent it sent; fails if it started another. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The visible texts of a screen, one per line. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static String texts(View view) {
        return String.join("\n", StartApp.texts(view));
    }
}
