/*
 * Helpers shared by the tests. startServer runs StandInServer once on the port of
 * Constants.BASE_URL. It also stops any server left by answer() and puts back ApiManager's
 * original service. answer() points ApiManager's private dailyService field, by reflection, at a
 * Retrofit service for a per-test loopback server. So a test that calls answer() should start with
 * startServer(). waitUntil spins the main looper until a condition holds, and login and signIn
 * make blocking calls through whichever service is current.
 */
package com.dalteren.airepair;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalteren.airepair.beans.LoginBean;
import com.dalteren.airepair.networkconfig.ApiManager;
import com.dalteren.airepair.networkconfig.ApiService;
import com.dalteren.airepair.networkconfig.Constants;
import com.dalteren.airepair.standin.StandInServer;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** Shared by the tests: the stand-in server, waiting for callbacks, a logged-in user. */
public class TestSupport {
    /**
     * Set after the first start, including when the port was already taken, so later calls skip
     * starting a server.
     */
    private static boolean started;
    /**
     * ApiManager's own service, captured on the first swap and put back by each startServer.
     */
    private static ApiService standIn;
    /**
     * Server made by answer(); the next startServer stops it.
     */
    private static HttpServer own;

    public static synchronized void startServer() {
        resetClicks();
        // stop(0) closes at once, without waiting for exchanges still running.
        if (own != null) own.stop(0);
        own = null;
        if (standIn != null) setService(standIn);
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
            // The field is static, so setBoolean takes null as its target. If the class or field
            // is absent, the RuntimeException fails the test.
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void setService(ApiService service) {
        try {
            Field field = ApiManager.class.getDeclaredField("dailyService");
            field.setAccessible(true);
            // Saved only on the first swap, so after several answer() calls standIn still holds
            // ApiManager's own service and not an earlier test's.
            if (standIn == null) standIn = ApiManager.getInstence().getDailyService();
            field.set(ApiManager.getInstence(), service);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Until the next test, the app talks to a server that gives each path the reply the test names; any other
     * path is held for half a second and then dropped unanswered. The returned client tells when calls end.
     */
    public static OkHttpClient answer(final Map<String, String> replies) throws Exception {
        // Port 0 lets the OS pick a free port on loopback; it is read back at 198. Storing the
        // server in own lets startServer stop it.
        HttpServer server = own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Matching is on the path alone, so "/api/login?x=1" finds the "/api/login" reply.
            String reply = replies.get(ex.getRequestURI().getPath());
            if (reply == null) {
                try {
                    // The sleep runs on the server's handler thread, and no response headers are
                    // sent before close at 194.
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            } else {
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                // The length is counted in UTF-8 bytes, not characters, so Content-Length stays
                // right for Chinese text.
                ex.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
            }
            ex.close();
        });
        server.start();
        OkHttpClient client = new OkHttpClient();
        // The base URL ends in "/", as Retrofit requires. No converter factory is added, so only
        // Retrofit's built-in conversions such as ResponseBody are available.
        setService(new Retrofit.Builder().baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .client(client).build().create(ApiService.class));
        return client;
    }

    public static void waitUntil(Callable<Boolean> cond) {
        // Deadline of ten seconds of wall-clock time from the call.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Runs everything queued on the main looper, so callbacks posted from network
                // threads are delivered before the condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                if (cond.call()) return;
                // fail throws AssertionError, an Error rather than an Exception, so it passes
                // through the catch below unwrapped.
                if (System.currentTimeMillis() > end) fail("condition not met within 10 s");
                // Gives background threads time to progress between looper passes.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls startServer first, so the request goes to StandInServer through the original service.
     * commit() writes the preferences synchronously, so code reading "token" from "userData" right
     * afterwards sees it.
     */
    public static String login(String mobile) {
        startServer();
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        try {
            // execute() blocks the test thread. A null body, as on an error status, throws
            // NullPointerException, which the catch wraps.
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
            // Uses whichever service is current, because startServer is not called here. The body
            // is closed only to release the connection, and its content is never checked.
            ApiManager.getInstence().getDailyService().signNow(token, new HashMap<String, String>()).execute().body().close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
