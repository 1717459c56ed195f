package com.sytanix.tejianyuan;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.Gson;
import com.sytanix.tejianyuan.bean.HttpResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildTest {
    @Test
    public void resourcesAndEnvelopeLoad() {
        assertEquals("特检院", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        HttpResult result = new Gson().fromJson("{\"Type\":401,\"Message\":\"未登录\"}", HttpResult.class);
        assertEquals(401, result.getType());
    }
}
