package com.dalteren.airepair;

import static com.dalteren.airepair.TestSupport.login;
import static com.dalteren.airepair.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalteren.airepair.beans.AlipayBean;
import com.dalteren.airepair.beans.OrderBean;
import com.dalteren.airepair.beans.RulesBean;
import com.dalteren.airepair.beans.TaskCenterBean;
import com.dalteren.airepair.beans.TipsBean;
import com.dalteren.airepair.beans.UserInfo;
import com.dalteren.airepair.networkconfig.ApiManager;
import com.dalteren.airepair.networkconfig.ApiService;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/** The server rules the task, repair, membership and account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {
    private final ApiService api = ApiManager.getInstence().getDailyService();
    private final Map<String, String> none = new HashMap<>();

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private static <T> T call(Call<ResponseBody> call, Class<T> type) throws IOException {
        return new Gson().fromJson(call.execute().body().string(), type);
    }

    private static Map<String, String> task(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("task_id", id);
        return map;
    }

    @Test
    public void signInOnceADayAddsThatDaysCoins() throws IOException {
        String token = login(NetJobsTest.mobile());
        TaskCenterBean.DataBean.SignListBean day1 = call(api.taskCenter(token, none), TaskCenterBean.class).getData().getSign_list().get(0);
        assertEquals(0, day1.getStatus());
        assertEquals(1, call(api.signNow(token, none), TipsBean.class).getCode());
        TipsBean again = call(api.signNow(token, none), TipsBean.class);
        assertEquals(0, again.getCode());
        assertTrue(again.getMsg().length() > 0);
        TaskCenterBean.DataBean data = call(api.taskCenter(token, none), TaskCenterBean.class).getData();
        assertEquals(day1.getNum(), data.getScore());
        assertEquals(1, data.getSign_list().get(0).getStatus());
        assertEquals(1, data.getSign_list().get(0).getCheck_status());
        assertEquals(0, data.getSign_list().get(1).getStatus());
    }

    @Test
    public void eachTaskRewardOnceAndUnknownTaskRefused() throws IOException {
        String token = login(NetJobsTest.mobile());
        assertEquals(1, call(api.getReward(token, task("2")), TipsBean.class).getCode());
        assertEquals(0, call(api.getReward(token, task("2")), TipsBean.class).getCode());
        assertEquals(0, call(api.getReward(token, task("9")), TipsBean.class).getCode());
        TaskCenterBean.DataBean data = call(api.taskCenter(token, none), TaskCenterBean.class).getData();
        assertEquals(0, data.getTasks().get(0).getStatus());
        assertEquals(1, data.getTasks().get(1).getStatus());
    }

    @Test
    public void minusGoldTakesTheRuleCostAndIsRefusedWhenShort() throws IOException {
        String token = login(NetJobsTest.mobile());
        int cost = Integer.parseInt(call(api.getRules(none), RulesBean.class).getData().getTitle());
        assertEquals(0, call(api.minusGold(token, none), TipsBean.class).getCode());
        signIn(token);
        int score = call(api.getUserInfo(token, none), UserInfo.class).getData().getScore();
        assertTrue(score >= cost);
        assertEquals(1, call(api.minusGold(token, none), TipsBean.class).getCode());
        assertEquals(score - cost, call(api.getUserInfo(token, none), UserInfo.class).getData().getScore());
    }

    @Test
    public void unknownTokenAndPriceIdAreRefused() throws IOException {
        String token = login(NetJobsTest.mobile());
        assertEquals(0, call(api.getUserInfo("no-such-token", none), UserInfo.class).getCode());
        assertEquals(0, call(api.createOrder(token, "99"), OrderBean.class).getCode());
        assertEquals(0, call(api.alipay("no-such-order"), AlipayBean.class).getCode());
        String orderId = call(api.createOrder(token, "1"), OrderBean.class).getData().getOrder_id();
        assertTrue(call(api.alipay(orderId), AlipayBean.class).getData().contains(orderId));
    }
}
