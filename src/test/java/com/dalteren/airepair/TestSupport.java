package com.dalteren.airepair;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalteren.airepair.beans.LoginBean;
import com.dalteren.airepair.networkconfig.ApiManager;
import com.dalteren.airepair.networkconfig.Constants;
import com.dalteren.airepair.standin.StandInServer;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Shared by the tests: the stand-in server, waiting for callbacks, a logged-in user. */
public class TestSupport {
    private static boolean started;

    public static synchronized void startServer() {
        resetClicks();
        if (started) return;
        try {
            new StandInServer().start(URI.create(Constants.BASE_URL).getPort());
        } catch (BindException e) {
            // already up
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        started = true;
    }

    /**
     * ButterKnife lets a click through only after the main looper ran the click before it; a test that ended
     * before that leaves clicks off for the tests after it in the same sandbox.
     */
    private static void resetClicks() {
        try {
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void waitUntil(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (cond.call()) return;
                if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String login(String mobile) {
        startServer();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        try {
            String body = ApiManager.getInstence().getDailyService().login(map).execute().body().string();
            String token = new Gson().fromJson(body, LoginBean.class).getData().getToken();
            RuntimeEnvironment.getApplication().getSharedPreferences("userData", Context.MODE_PRIVATE)
                    .edit().putString("token", token).commit();
            return token;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void signIn(String token) {
        try {
            ApiManager.getInstence().getDailyService().signNow(token, new HashMap<String, String>()).execute().body().close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
