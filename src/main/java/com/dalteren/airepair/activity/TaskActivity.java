/*
 * Task-center screen. It loads the user's title, memo, score, sign-in entries and first task
 * status from the server, and lets a logged-in user sign in or claim the rewards for tasks 1 to 3.
 * taskCenter refills a list shared with the grid adapter and runs again after each successful
 * sign-in or reward claim, so the screen shows the new state. judgeLogin runs on every resume and
 * caches the token. That cached token decides whether an action calls the server or opens
 * LoginActivity. Each request itself sends the token read from preferences at that moment.
 */
package com.dalteren.airepair.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.dalteren.airepair.R;
import com.dalteren.airepair.adapter.SignListAdapter;
import com.dalteren.airepair.basics.BaseActivity;
import com.dalteren.airepair.beans.TaskCenterBean;
import com.dalteren.airepair.beans.TipsBean;
import com.dalteren.airepair.networkconfig.ApiManager;
import com.dalteren.airepair.view.CustomGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TaskActivity extends BaseActivity {
    @BindView(R.id.task_head)
    ImageView taskHead;
    @BindView(R.id.task_title)
    TextView taskTitle;
    @BindView(R.id.task_des)
    TextView taskDes;
    @BindView(R.id.task_state)
    TextView taskState;
    @BindView(R.id.task_coin_num)
    TextView taskNum;
    @BindView(R.id.task_gv)
    CustomGridView taskGv;
    @BindView(R.id.task_status1)
    TextView taskStatus1;
    @BindView(R.id.task_confirm1)
    RelativeLayout taskConfirm1;
    @BindView(R.id.task_confirm2)
    RelativeLayout taskConfirm2;
    @BindView(R.id.task_confirm3)
    RelativeLayout taskConfirm3;
    @BindView(R.id.task_sign)
    RelativeLayout taskSign;
    /**
     * This list instance is shared with SignListAdapter, so it must be changed in place
     * (clear/addAll) and followed by notifyDataSetChanged; assigning a new list would cut it off
     * from the grid.
     */
    private List<TaskCenterBean.DataBean.SignListBean> list;
    private SignListAdapter adapter;
    private SharedPreferences sp;
    /**
     * Cached by judgeLogin in onResume; onClick checks it to choose between a server call and
     * opening the login screen.
     */
    private String token;

    @Override
    protected int getResourceId() {
        return R.layout.activity_task;
    }

    @Override
    protected void initView() {
        super.initView();
        sp = getSharedPreferences("userData", Context.MODE_PRIVATE);
        list = new ArrayList<>();
        adapter = new SignListAdapter(this, list);
        taskGv.setAdapter(adapter);
        // Loads once at startup and sends whatever token is stored, which may be null when logged
        // out.
        taskCenter();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checking again on every resume means that returning from LoginActivity updates the
        // header and the button behaviour.
        judgeLogin();
    }

    /**
     * When logged out, the header shows the logged-out avatar and its three views are enabled so a
     * tap opens login. When logged in, they are disabled and ignore taps.
     */
    public void judgeLogin() {
        token = sp.getString("token", null);
        if (token == null) {
            taskHead.setImageResource(R.mipmap.no_login_head3);
            taskHead.setEnabled(true);
            taskTitle.setEnabled(true);
            taskDes.setEnabled(true);
        } else {
            taskHead.setImageResource(R.mipmap.login_head3);
            taskHead.setEnabled(false);
            taskTitle.setEnabled(false);
            taskDes.setEnabled(false);
        }
    }

    @OnClick({R.id.task_back, R.id.task_sign, R.id.task_confirm1, R.id.task_confirm2, R.id.task_confirm3, R.id.task_head, R.id.task_title, R.id.task_des})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.task_back:
                finish();
                break;
            case R.id.task_sign:
                // Uses the token cached at the last resume, not a fresh read of the preferences.
                if (token == null) {
                    startActivity(new Intent(TaskActivity.this, LoginActivity.class));
                } else {
                    signNow();
                }
                break;
            case R.id.task_confirm1:
                if (token == null) {
                    startActivity(new Intent(TaskActivity.this, LoginActivity.class));
                } else {
                    // The three confirm buttons send task_id "1", "2" and "3" in that order.
                    getReward("1");
                }
                break;
            case R.id.task_confirm2:
                if (token == null) {
                    startActivity(new Intent(TaskActivity.this, LoginActivity.class));
                } else {
                    getReward("2");
                }
                break;
            case R.id.task_confirm3:
                if (token == null) {
                    startActivity(new Intent(TaskActivity.this, LoginActivity.class));
                } else {
                    getReward("3");
                }
                break;
            // These three cases share one branch. They receive clicks only while enabled, which
            // judgeLogin allows only when logged out.
            case R.id.task_head:
            case R.id.task_title:
            case R.id.task_des:
                startActivity(new Intent(TaskActivity.this, LoginActivity.class));
                break;
        }
    }

    private void taskCenter() {
        // Cleared when the request is sent and refilled only on a success reply.
        list.clear();
        Map<String, String> map = new HashMap<>();
        Call<ResponseBody> call = ApiManager.getInstence().getDailyService().taskCenter(sp.getString("token", null), map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String str = response.body().string();
                    Gson gson = new Gson();
                    TaskCenterBean taskCenterBean = gson.fromJson(str, TaskCenterBean.class);
                    // Code 1 means success; any other code shows the server's message and leaves
                    // the views as they are.
                    if (taskCenterBean.getCode() == 1) {
                        taskTitle.setText(taskCenterBean.getData().getTitle());
                        taskDes.setText(taskCenterBean.getData().getMemo());
                        taskNum.setText(String.valueOf(taskCenterBean.getData().getScore()));
                        list.addAll(taskCenterBean.getData().getSign_list());
                        // Needed after addAll, because the adapter does not redraw the grid on its
                        // own.
                        adapter.notifyDataSetChanged();

                        // Only the first task's status is read. Status 1 turns the first row's
                        // label grey with completed text and changes its button background; other
                        // values change nothing. An empty task list throws here and is caught
                        // below.
                        int theTaskStatus = taskCenterBean.getData().getTasks().get(0).getStatus();
                        if (theTaskStatus == 1) {
                            taskStatus1.setText("已完成");
                            taskStatus1.setTextColor(Color.parseColor("#FF999999"));
                            taskConfirm1.setBackgroundResource(R.drawable.button_shape4);
                        }

                    } else {
                        Toast.makeText(TaskActivity.this, taskCenterBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(TaskActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sign-in: a success shows the server's message and reloads the task center so the new sign-in
     * entries and score appear.
     */
    private void signNow() {
        Map<String, String> map = new HashMap<>();
        Call<ResponseBody> call = ApiManager.getInstence().getDailyService().signNow(sp.getString("token", null), map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String str = response.body().string();
                    Gson gson = new Gson();
                    TipsBean tipsBean = gson.fromJson(str, TipsBean.class);
                    if (tipsBean.getCode() == 1) {
                        Toast.makeText(TaskActivity.this, tipsBean.getMsg(), Toast.LENGTH_SHORT).show();
                        taskCenter();
                    } else {
                        Toast.makeText(TaskActivity.this, tipsBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(TaskActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Claims the reward for the given task id, sent as "task_id". A success reloads the task
     * center without a message, and a failure code shows the server's message.
     */
    private void getReward(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("task_id", id);
        Call<ResponseBody> call = ApiManager.getInstence().getDailyService().getReward(sp.getString("token", null), map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String str = response.body().string();
                    Gson gson = new Gson();
                    TipsBean tipsBean = gson.fromJson(str, TipsBean.class);
                    if (tipsBean.getCode() == 1) {
                        taskCenter();
                    } else {
                        Toast.makeText(TaskActivity.this, tipsBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures only show a fixed message; the screen is not reloaded.
                Toast.makeText(TaskActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
