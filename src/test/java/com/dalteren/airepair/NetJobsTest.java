/*
 * Walks a new user's paths from MainActivity into the task centre, membership purchase, settings,
 * login, About and the privacy web page, with network calls going to the server that setUp starts.
 * Screens are reached through click(), which idles the looper, and next(), which takes the queued
 * intent and builds the target activity from it. Server-side effects are checked on screen,
 * waiting with waitUntil for asynchronous replies, or by calling the user-info API directly
 * through userInfo(). The login token sits in the "userData" preferences, which the tests read and
 * overwrite.
 */
package com.dalteren.airepair;

import static com.dalteren.airepair.TestSupport.login;
import static com.dalteren.airepair.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalteren.airepair.activity.AboutActivity;
import com.dalteren.airepair.activity.LoginActivity;
import com.dalteren.airepair.activity.MainActivity;
import com.dalteren.airepair.activity.OpenVipActivity;
import com.dalteren.airepair.activity.SetActivity;
import com.dalteren.airepair.activity.ShowActivity;
import com.dalteren.airepair.activity.TaskActivity;
import com.dalteren.airepair.beans.MyDataBean;
import com.dalteren.airepair.beans.TaskCenterBean;
import com.dalteren.airepair.beans.UserInfo;
import com.dalteren.airepair.networkconfig.ApiManager;
import com.dalteren.airepair.networkconfig.Constants;
import com.dalteren.airepair.util.ListDataSave;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Task centre, membership, settings, login, About and the web page, each reached from MainActivity
 * as a new user would.
 */
@RunWith(RobolectricTestRunner.class)
public class NetJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Makes an eleven-digit number starting with 13. nextInt(899999999) gives 0 to 899999998, so
     * the tail runs from 100000000 to 999999998 and always has nine digits. Random numbers let
     * separate tests seldom share a user.
     */
    static String mobile() {
        return "13" + (100000000 + new Random().nextInt(899999999));
    }

    @Before
    public void setUp() {
        TestSupport.startServer();
        app.getSharedPreferences("appSettings", Context.MODE_PRIVATE).edit().putBoolean("usersKnow", true).commit();
    }

    /**
     * The preferences file that holds the login token under "token".
     */
    private SharedPreferences userData() {
        return app.getSharedPreferences("userData", Context.MODE_PRIVATE);
    }

    /**
     * Builds a new MainActivity and picks a tab: 1 selects Mine, and any other value selects Home.
     */
    private MainActivity main(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(tab == 1 ? R.id.main_mine : R.id.main_home));
        return main;
    }

    /**
     * Checks that the next queued intent targets cls, then builds that activity from the very same
     * intent so its extras reach the new screen.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Reads a TextView's text from an Activity or a Dialog; any other holder throws
     * ClassCastException.
     */
    private static String text(Object holder, int id) {
        View v = holder instanceof Activity ? ((Activity) holder).findViewById(id) : ((Dialog) holder).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** ButterKnife lets the next click through only once the main looper has run. */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Settings are opened from the Mine tab's set button, the way a user reaches them.
     */
    private SetActivity settings() {
        MainActivity main = main(1);
        click(main.findViewById(R.id.show_set));
        return next(main, SetActivity.class).get();
    }

    @Test
    public void taskCentreSignsInAndClaimsTheFirstTask() {
        MainActivity main = main(0);
        click(main.findViewById(R.id.home_sign));
        // The controller is kept so the task screen can be paused and resumed after the login.
        ActivityController<TaskActivity> c = next(main, TaskActivity.class);
        final TaskActivity task = c.get();
        // Signing in while logged out sends the user to LoginActivity first.
        click(task.findViewById(R.id.task_sign));
        next(task, LoginActivity.class);
        String mobile = mobile();
        login(mobile);
        // A pause and a resume replay the screen's return to the front after the login stored a
        // token.
        c.pause().resume();
        click(task.findViewById(R.id.task_sign));
        // Signing in gives 10 coins. The grid lists 7 days, with day one marked status 1.
        waitUntil(() -> text(task, R.id.task_coin_num).equals("10"));
        assertEquals(mobile, text(task, R.id.task_title));
        AdapterView<?> grid = task.findViewById(R.id.task_gv);
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals(1, ((TaskCenterBean.DataBean.SignListBean) grid.getAdapter().getItem(0)).getStatus());
        // Claiming the first task adds 5 coins: 10 + 5 = 15.
        click(task.findViewById(R.id.task_confirm1));
        waitUntil(() -> text(task, R.id.task_status1).equals("已完成"));
        assertEquals("15", text(task, R.id.task_coin_num));
    }

    @Test
    public void membershipOrderAndPayStepEndUnpaid() {
        String mobile = mobile();
        login(mobile);
        MainActivity main = main(1);
        click(main.findViewById(R.id.mine_into_vip));
        final OpenVipActivity vip = next(main, OpenVipActivity.class).get();
        final ListView list = vip.findViewById(R.id.open_vip_lv);
        // The price list loads asynchronously, so the test waits for three rows and the coin line
        // showing 0 before any tap.
        waitUntil(() -> list.getChildCount() == 3 && text(vip, R.id.open_vip_des).equals("金币：0"));
        assertEquals(mobile, text(vip, R.id.open_vip_username));
        // Row 0 opens the buy sheet at 18.00. With PayTask's default answer the payment fails and
        // the screen stays open.
        click(list.getChildAt(0).findViewById(R.id.vip_price_list_confirm));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("18.00", text(sheet, R.id.buy_price));
        click(sheet.findViewById(R.id.buy_confirm));
        waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!vip.isFinishing());

        // Switches PayTask's answer to the success code. The finally block puts the failing code
        // back so later tests see it.
        PayTask.setAnswerForTest("9000");
        try {
            // Row 2 costs 128.00. A successful payment closes the membership screen and shows the
            // success toast.
            click(list.getChildAt(2).findViewById(R.id.vip_price_list_confirm));
            assertEquals("128.00", text(ShadowDialog.getLatestDialog(), R.id.buy_price));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.buy_confirm));
            waitUntil(vip::isFinishing);
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        } finally {
            PayTask.setAnswerForTest("6001");
        }
    }

    /** A list of two prices still sells its entries, and a pay order the server refuses shows its message. */
    @Test
    public void shortPriceListStillBuysAndARefusedPayOrderShowsTheServersMessage() throws Exception {
        login(mobile());
        // Replies keyed by API path: two prices, a user, a created order, and a pay-order refusal
        // with code 0 and its own msg.
        Map<String, String> replies = new HashMap<>();
        replies.put("/api/vip/price", "{\"code\":1,\"data\":[{\"id\":1,\"price\":\"18.00\",\"title\":\"月度会员\"},"
                + "{\"id\":2,\"price\":\"45.00\",\"title\":\"季度会员\"}]}");
        replies.put("/api/user/info", "{\"code\":1,\"data\":{\"mobile\":\"13100000000\",\"score\":0}}");
        replies.put("/api/order/create", "{\"code\":1,\"data\":{\"order_id\":\"AR1\"}}");
        replies.put("/api/order/alipay", "{\"code\":0,\"msg\":\"订单已关闭\"}");
        TestSupport.answer(replies);
        final OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
        final ListView list = vip.findViewById(R.id.open_vip_lv);
        // Two rows are enough to buy from. Row 1 at 45.00 is bought, and the refusal's msg comes
        // back as the toast.
        waitUntil(() -> list.getChildCount() == 2);
        click(list.getChildAt(1).findViewById(R.id.vip_price_list_confirm));
        assertEquals("45.00", text(ShadowDialog.getLatestDialog(), R.id.buy_price));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buy_confirm));
        waitUntil(() -> "订单已关闭".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logoutIsLocalAndCancellationClearsServerAndLocalData() throws Exception {
        String mobile = mobile();
        final String token = login(mobile);
        SetActivity set = settings();
        // Logging out removes the local token and hides the quit entry, while the server still
        // answers the old token with code 1.
        click(set.findViewById(R.id.set_quit));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.quit_confirm));
        assertNull(userData().getString("token", null));
        assertEquals(View.GONE, set.findViewById(R.id.set_quit).getVisibility());
        assertEquals(1, userInfo(token).getCode());

        // Logging in again with the same number returns the same token.
        assertEquals(token, login(mobile));
        // A stored work is written so the test can see that cancellation also clears local works.
        List<MyDataBean> works = new ArrayList<>();
        MyDataBean work = new MyDataBean();
        work.setPath("AAAA");
        works.add(work);
        new ListDataSave(app, "myData").setDataList("myDataBean", works);
        set = settings();
        click(set.findViewById(R.id.set_cancellation));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancellation_confirm));
        // Cancellation completes asynchronously. Afterwards the token is gone, the works list is
        // empty, and the server answers the old token with code 0.
        waitUntil(() -> userData().getString("token", null) == null);
        assertEquals(0, new ListDataSave(app, "myData").getDataList("myDataBean").size());
        assertEquals(0, userInfo(token).getCode());
    }

    /**
     * Calls the user-info endpoint synchronously through the app's Retrofit service with an empty
     * parameter map, and parses the body with Gson. In these tests code 1 means the token is known
     * and 0 means it is not.
     */
    private static UserInfo userInfo(String token) throws Exception {
        String body = ApiManager.getInstence().getDailyService().getUserInfo(token, new HashMap<String, String>())
                .execute().body().string();
        return new Gson().fromJson(body, UserInfo.class);
    }

    @Test
    public void loginStoresTokenAndEmptyNumberShowsServerMessage() throws Exception {
        MainActivity main = main(1);
        click(main.findViewById(R.id.mine_head));
        final LoginActivity login = next(main, LoginActivity.class).get();
        // Confirming with an empty number shows the server's message and keeps the login screen
        // open.
        click(login.findViewById(R.id.login_confirm));
        waitUntil(() -> "请输入手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!login.isFinishing());
        ((EditText) login.findViewById(R.id.login_mobile)).setText(mobile());
        click(login.findViewById(R.id.login_confirm));
        waitUntil(login::isFinishing);
        // A stored token that the server accepts shows the login saved it.
        assertEquals(1, userInfo(userData().getString("token", null)).getCode());
    }

    @Test
    public void aboutShowsNameAndVersion() {
        SetActivity set = settings();
        click(set.findViewById(R.id.set_about));
        AboutActivity about = next(set, AboutActivity.class).get();
        assertEquals("照片修复", text(about, R.id.about_name));
        assertEquals("版本号：1.0", text(about, R.id.about_version));
    }

    @Test
    public void webPageShowsTitleAndLoadsUrl() {
        SetActivity set = settings();
        click(set.findViewById(R.id.set_privacy));
        ShowActivity show = next(set, ShowActivity.class).get();
        assertEquals("隐私政策", text(show, R.id.show_title));
        WebView web = show.findViewById(R.id.show_webview);
        assertEquals(Constants.PRIVACY_POLICY, shadowOf(web).getLastLoadedUrl());
    }

    /** The server's refusals reach the user: a second sign-in, a reward claimed twice, a token it no longer knows. */
    @Test
    public void refusalsShowTheServersMessage() {
        login(mobile());
        final TaskActivity task = Robolectric.buildActivity(TaskActivity.class).setup().get();
        // The first sign-in gives 10 coins; a second one on the same day is refused with the
        // server's message.
        click(task.findViewById(R.id.task_sign));
        waitUntil(() -> text(task, R.id.task_coin_num).equals("10"));
        click(task.findViewById(R.id.task_sign));
        waitUntil(() -> "今天已签到，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
        // Task 2 adds 10 coins, taking the count from 10 to 20; claiming it again is refused.
        click(task.findViewById(R.id.task_confirm2));
        waitUntil(() -> text(task, R.id.task_coin_num).equals("20"));
        click(task.findViewById(R.id.task_confirm2));
        waitUntil(() -> "奖励已领取".equals(ShadowToast.getTextOfLatestToast()));

        // A token the server does not know. Opening the Mine tab asks for the user's details and
        // shows the login prompt as a toast.
        userData().edit().putString("token", "gone").commit();
        main(1);
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
