/*
 * Sends the trimmed mobile number as the only form field of the login call and handles the answer
 * in Retrofit's callback. Code 1 stores the token and closes the screen, and any other code toasts
 * the server's msg. A call that gets no answer at all toasts a fixed message. The back view only
 * finishes.
 */
package com.dalteren.airepair.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.dalteren.airepair.R;
import com.dalteren.airepair.basics.BaseActivity;
import com.dalteren.airepair.beans.LoginBean;
import com.dalteren.airepair.networkconfig.ApiManager;
import com.dalteren.airepair.util.UtilsStyle;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login with the mobile number. The returned token is kept as "token" in the "userData"
 * preferences, which every other screen reads as the login state.
 */
public class LoginActivity extends BaseActivity {
    @BindView(R.id.login_mobile)
    EditText loginMobile;

    @Override
    protected int getResourceId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        super.initView();
        UtilsStyle.statusBarLightMode(this);
    }

    @OnClick({R.id.login_back, R.id.login_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.login_confirm:
                login();
                break;
        }
    }

    private void login() {
        Map<String, String> map = new HashMap<>();
        // Trimming drops spaces around the number; an empty field is still sent as an empty value,
        // and what follows depends only on the server's answer.
        map.put("mobile", loginMobile.getText().toString().trim());
        ApiManager.getInstence().getDailyService().login(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A missing body, JSON that Gson maps to null, or a missing data object throws
                    // here or on the next lines and ends in the catch, which only prints it, so
                    // the user sees no message.
                    String string = response.body().string();
                    LoginBean bean = new Gson().fromJson(string, LoginBean.class);
                    if (bean.getCode() == 1) {
                        SharedPreferences sp = getSharedPreferences("userData", Context.MODE_PRIVATE);
                        // apply() writes to disk in the background but updates the in-memory
                        // preferences at once, so screens opened after finish() already read the
                        // new token.
                        sp.edit().putString("token", bean.getData().getToken()).apply();
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(LoginActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
