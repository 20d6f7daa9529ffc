/*
 * Settings screen that lists navigation entries and shows the account-cancellation and logout
 * controls only while a login token is stored. judgeLogin reads "token" from the "userData"
 * preferences and shows or hides those two controls. It runs at startup and again after a logout
 * or a successful cancellation, so the screen always matches the stored state. Both account
 * actions go through a confirm dialog that is 80% of the display width. Logout clears the
 * preferences at once, while cancellation first asks the server and clears local data only on a
 * success code.
 */
package com.dalteren.airepair.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.dalteren.airepair.R;
import com.dalteren.airepair.basics.BaseActivity;
import com.dalteren.airepair.beans.TipsBean;
import com.dalteren.airepair.networkconfig.ApiManager;
import com.dalteren.airepair.networkconfig.Constants;
import com.dalteren.airepair.util.ListDataSave;
import com.dalteren.airepair.util.UtilsStyle;
import com.dalteren.airepair.view.CancellationDialog;
import com.dalteren.airepair.view.QuitDialog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetActivity extends BaseActivity {
    @BindView(R.id.set_cache)
    TextView setCache;
    @BindView(R.id.set_cancellation)
    RelativeLayout setCancellation;
    @BindView(R.id.set_quit)
    Button setQuit;
    /**
     * Preferences file "userData"; it holds "token", and every key in it is erased by logout and
     * by a successful cancellation.
     */
    private SharedPreferences sp;
    private String token;
    /**
     * List storage named "myData"; it is emptied only after a successful account cancellation, not
     * on logout.
     */
    ListDataSave dataSave;

    @Override
    protected int getResourceId() {
        return R.layout.activity_set;
    }

    @Override
    protected void initView() {
        super.initView();
        UtilsStyle.statusBarLightMode(this);
        // sp must be assigned before judgeLogin runs, because judgeLogin reads the token from it.
        sp = getSharedPreferences("userData", Context.MODE_PRIVATE);
        dataSave = new ListDataSave(this, "myData");
        judgeLogin();
    }

    /**
     * Only the absence of a token counts as logged out; any stored value shows both controls. The
     * result is also cached in the token field.
     */
    public void judgeLogin() {
        token = sp.getString("token", null);
        if (token == null) {
            setCancellation.setVisibility(View.GONE);
            setQuit.setVisibility(View.GONE);
        } else {
            setCancellation.setVisibility(View.VISIBLE);
            setQuit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One handler serves every entry on the screen and switches on the clicked view's id.
     */
    @OnClick({R.id.set_back, R.id.set_task, R.id.set_about, R.id.set_privacy, R.id.set_agreement, R.id.set_quit, R.id.set_cancellation})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_back:
                finish();
                break;
            case R.id.set_task:
                startActivity(new Intent(SetActivity.this, TaskActivity.class));
                break;
            case R.id.set_about:
                startActivity(new Intent(SetActivity.this, AboutActivity.class));
                break;
            case R.id.set_privacy:
                // ShowActivity reads the "title" and "url" extras, so these keys must match the
                // ones it reads.
                Intent intent2 = new Intent(SetActivity.this, ShowActivity.class);
                intent2.putExtra("title", "隐私政策");
                intent2.putExtra("url", Constants.PRIVACY_POLICY);
                startActivity(intent2);
                break;
            case R.id.set_agreement:
                Intent intent1 = new Intent(SetActivity.this, ShowActivity.class);
                intent1.putExtra("title", "用户协议");
                intent1.putExtra("url", Constants.USER_AGREEMENT);
                startActivity(intent1);
                break;
            case R.id.set_cancellation:
                cancellationDialog();
                break;
            case R.id.set_quit:
                quitDialog();
                break;
        }
    }

    /**
     * The dialog is shown before its window is adjusted, and touches outside it do not dismiss it.
     * Confirm starts the asynchronous cancelAccount and closes the dialog straight away, so the
     * dialog is gone before the server answers.
     */
    protected void cancellationDialog() {
        final CancellationDialog myDialog = new CancellationDialog(SetActivity.this);
        myDialog.show();
        Window window = myDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
        // 获取和activity相当的大小
        WindowManager wm = this.getWindowManager();
        // The default display's width is the basis for the dialog width below.
        Display d = wm.getDefaultDisplay();
        // 获取对话框当前的参数值(属性)
        WindowManager.LayoutParams p = myDialog.getWindow().getAttributes();
        // 这里设置大小大概相当activity-----注意这个宽度(width)最好的用屏幕宽度*0.8
        p.width = (int) (d.getWidth() * 0.8);
        // The changed width takes effect only once the attributes are written back; for example, a
        // 1080-pixel-wide display gives (int)(1080 * 0.8) = 864 pixels.
        myDialog.getWindow().setAttributes(p);
        myDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAccount();
                myDialog.dismiss();
            }
        });
    }

    /**
     * Uses the same dialog layout and sizing as cancellationDialog. Confirm here never contacts
     * the server; it only clears local login data.
     */
    protected void quitDialog() {
        final QuitDialog myDialog = new QuitDialog(SetActivity.this);
        myDialog.show();
        Window window = myDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
        // 获取和activity相当的大小
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay();
        // 获取对话框当前的参数值(属性)
        WindowManager.LayoutParams p = myDialog.getWindow().getAttributes();
        // 这里设置大小大概相当activity-----注意这个宽度(width)最好的用屏幕宽度*0.8
        p.width = (int) (d.getWidth() * 0.8);
        myDialog.getWindow().setAttributes(p);
        myDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        myDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sp.edit();
                // clear() removes every key in "userData", not just "token".
                editor.clear();
                // apply() updates the in-memory preferences at once and writes to disk later. That
                // is why the judgeLogin call below already sees a null token and hides the account
                // controls.
                editor.apply();
                myDialog.dismiss();

                judgeLogin();
            }
        });
    }

    //    注销账号
    private void cancelAccount() {
        Map<String, String> map = new HashMap<>();
        // The token is read fresh from preferences at request time, and the parameter map is sent
        // empty.
        Call<ResponseBody> call = ApiManager.getInstence().getDailyService().cancelAccount(sp.getString("token", null), map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body or unparseable JSON throws here. The catch below prints the
                    // error and leaves the screen as it was.
                    String str = response.body().string();
                    Gson gson = new Gson();
                    TipsBean tipsBean = gson.fromJson(str, TipsBean.class);
                    // Code 1 means success. The server's message is shown in both branches, but
                    // local data is wiped only on success.
                    if (tipsBean.getCode() == 1) {
                        Toast.makeText(SetActivity.this, tipsBean.getMsg(), Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = sp.edit();
                        editor.clear();
                        editor.apply();
                        judgeLogin();
                        // Called after the preferences are cleared and the controls hidden, so the
                        // "myData" list is removed as well.
                        dataSave.deleteSp();
                    } else {
                        Toast.makeText(SetActivity.this, tipsBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Runs on a network-level failure and shows a fixed no-response message; nothing
                // local is cleared.
                Toast.makeText(SetActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
