// Stand-in for the app's own server, which is not to be had: a small working replacement on the JDK's
// HttpServer with Gson, holding users, coins, sign-in days, tasks, prices, orders and uploads in memory.
// The image and video repair endpoints stand in for the repair model: they hand back what was uploaded.
package com.dalteren.airepair.standin;

import com.dalteren.airepair.networkconfig.Constants;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInServer {
    /** coins one photo repair costs */
    private static final int COST = 5;
    private static final int[] SIGN_COINS = {10, 20, 30, 40, 50, 60, 70};
    private static final String[] TASKS = {"分享给好友", "观看教程视频", "给应用评分"};
    private static final int[] TASK_COINS = {5, 10, 15};
    /** id, price, title, describe */
    private static final String[][] PRICES = {
            {"1", "18.00", "月度会员", "30天内修复不限次数"},
            {"2", "45.00", "季度会员", "90天内修复不限次数"},
            {"3", "128.00", "年度会员", "365天内修复不限次数"}};

    private static class User {
        String mobile;
        String token;
        int score;
        /** days signed in the current seven-day round */
        int signed;
        String lastSign;
        boolean[] claimed = new boolean[TASKS.length];
    }

    private final Map<String, User> byMobile = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    /** order id -> {price index, mobile} */
    private final Map<String, String[]> orders = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int next;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new StandInServer().start(URI.create(Constants.BASE_URL).getPort());
        System.out.println("Stand-in server listening on " + Constants.BASE_URL);
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    answer(ex);
                } finally {
                    ex.close();
                }
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (path.startsWith("/files/")) {
            send(ex, files.get(path.substring(7)), "video/mp4");
            return;
        }
        if (path.equals("/privacy.html") || path.equals("/agreement.html")) {
            String title = path.equals("/privacy.html") ? "隐私政策" : "用户协议";
            String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                    + "</h3><p>本应用只保存您的手机号、金币和订单，用于登录、签到和修复服务；上传的照片和视频只用于生成修复结果。</p></body></html>";
            send(ex, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            return;
        }
        Map<String, Object> json;
        if (path.startsWith("/api/image/")) {
            byte[] image = part(type, body, "image");
            json = image == null ? fail("请上传图片") : ok("修复成功", map("image", Base64.getEncoder().encodeToString(image)));
        } else if (path.equals("/api/video/repair")) {
            byte[] video = part(type, body, "video");
            if (video == null) {
                json = fail("请上传视频");
            } else {
                String id = "v" + (++next) + ".mp4";
                files.put(id, video);
                json = ok("修复成功", map("url", Constants.BASE_URL + "files/" + id));
            }
        } else {
            String token = ex.getRequestHeaders().getFirst("token");
            json = api(path, form(body), token, token == null ? null : byToken.get(token));
        }
        send(ex, json == null ? null : new Gson().toJson(json).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private Map<String, Object> api(String path, Map<String, String> form, String token, User u) {
        if (path.equals("/api/login")) {
            String mobile = form.get("mobile");
            if (mobile == null || mobile.isEmpty()) {
                return fail("请输入手机号");
            }
            User user = byMobile.get(mobile);
            if (user == null) {
                user = new User();
                user.mobile = mobile;
                user.token = UUID.randomUUID().toString();
                byMobile.put(mobile, user);
                byToken.put(user.token, user);
            }
            return ok("登录成功", map("token", user.token));
        }
        if (path.equals("/api/rules")) {
            return ok("获取成功", map("title", String.valueOf(COST)));
        }
        if (path.equals("/api/vip/price")) {
            List<Object> list = new ArrayList<>();
            for (String[] p : PRICES) {
                Map<String, Object> entry = map("id", Integer.parseInt(p[0]));
                entry.put("price", p[1]);
                entry.put("title", p[2]);
                entry.put("describe", p[3]);
                list.add(entry);
            }
            return ok("获取成功", list);
        }
        if (path.equals("/api/order/alipay")) {
            String id = form.get("order_id");
            String[] order = id == null ? null : orders.get(id);
            if (order == null) {
                return fail("订单不存在");
            }
            String[] p = PRICES[Integer.parseInt(order[0])];
            return ok("获取成功", "out_trade_no=" + id + "&total_amount=" + p[1] + "&subject=" + encode(p[2])
                    + "&buyer=" + order[1]);
        }
        if (path.equals("/api/task/center") && token == null) {
            // a guest sees the fresh grid and tasks; every action asks to log in first
            return taskCenter(new User(), "您还未登录", "登录后签到领金币");
        }
        if (u == null) {
            return fail("请先登录");
        }
        if (path.equals("/api/user/info")) {
            Map<String, Object> data = map("mobile", u.mobile);
            data.put("nickname", "用户" + u.mobile.substring(Math.max(0, u.mobile.length() - 4)));
            data.put("score", u.score);
            return ok("获取成功", data);
        }
        if (path.equals("/api/user/cancel")) {
            byMobile.remove(u.mobile);
            byToken.remove(u.token);
            return ok("注销成功", null);
        }
        if (path.equals("/api/task/center")) {
            return taskCenter(u, u.mobile, "已签到" + signedShown(u) + "天");
        }
        if (path.equals("/api/task/sign")) {
            String today = LocalDate.now().toString();
            if (today.equals(u.lastSign)) {
                return fail("今天已签到，明天再来吧");
            }
            u.signed = signedShown(u) + 1;
            u.lastSign = today;
            int coins = SIGN_COINS[u.signed - 1];
            u.score += coins;
            return ok("签到成功，获得" + coins + "金币", null);
        }
        if (path.equals("/api/task/reward")) {
            int i = parse(form.get("task_id")) - 1;
            if (i < 0 || i >= TASKS.length) {
                return fail("任务不存在");
            }
            if (u.claimed[i]) {
                return fail("奖励已领取");
            }
            u.claimed[i] = true;
            u.score += TASK_COINS[i];
            return ok("领取成功，获得" + TASK_COINS[i] + "金币", null);
        }
        if (path.equals("/api/gold/minus")) {
            if (u.score < COST) {
                return fail("金币不足");
            }
            u.score -= COST;
            return ok("扣除" + COST + "金币", null);
        }
        if (path.equals("/api/order/create")) {
            int i = parse(form.get("vip_id")) - 1;
            if (i < 0 || i >= PRICES.length) {
                return fail("套餐不存在");
            }
            String id = "AR" + (++next);
            orders.put(id, new String[]{String.valueOf(i), u.mobile});
            return ok("下单成功", map("order_id", id));
        }
        return null;
    }

    /** days shown as signed: a finished round starts again on the next day */
    private static int signedShown(User u) {
        return u.signed == SIGN_COINS.length && !LocalDate.now().toString().equals(u.lastSign) ? 0 : u.signed;
    }

    private static Map<String, Object> taskCenter(User u, String title, String memo) {
        int signed = signedShown(u);
        int today = LocalDate.now().toString().equals(u.lastSign) ? signed - 1 : signed;
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < SIGN_COINS.length; i++) {
            Map<String, Object> day = map("num", SIGN_COINS[i]);
            day.put("status", i < signed ? 1 : 0);
            day.put("check_status", i == today ? 1 : 0);
            days.add(day);
        }
        List<Object> tasks = new ArrayList<>();
        for (int i = 0; i < TASKS.length; i++) {
            Map<String, Object> task = map("id", i + 1);
            task.put("title", TASKS[i]);
            task.put("num", TASK_COINS[i]);
            task.put("status", u.claimed[i] ? 1 : 0);
            tasks.add(task);
        }
        Map<String, Object> data = map("title", title);
        data.put("memo", memo);
        data.put("score", u.score);
        data.put("sign_list", days);
        data.put("tasks", tasks);
        return ok("获取成功", data);
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }

    private static Map<String, Object> ok(String msg, Object data) {
        Map<String, Object> m = map("code", 1);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> m = map("code", 0);
        m.put("msg", msg);
        return m;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return m;
    }

    /** the bytes of the multipart/form-data part with that name, or null */
    private static byte[] part(String type, byte[] body, String name) {
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        byte[] delim = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delim, 0);
        while (at >= 0) {
            int head = at + delim.length;
            int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int end = indexOf(body, delim, head);
            if (start < 0 || end < 0) {
                return null;
            }
            if (new String(body, head, start - head, StandardCharsets.UTF_8).contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, start + 4, end - 2);
            }
            at = end;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** null bytes answer 404 */
    private static void send(HttpExchange ex, byte[] bytes, String type) throws IOException {
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
