/*
 * Shows membership price options and the signed-in user's phone number and coin balance, and runs
 * a membership purchase through Alipay. At setup the price list is fetched and bound to the list
 * view. Each resume reads the stored token to choose a logged-out or logged-in header and, when
 * logged in, fetches user info. Tapping a price while logged in stores vipId and price and opens a
 * bottom purchase sheet. Confirming creates a server order, fetches the Alipay order string for
 * its order id, runs the SDK on a worker thread and hands the result back through mHandler, which
 * finishes the activity on success.
 */
package com.dalteren.airepair.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.dalteren.airepair.R;
import com.dalteren.airepair.adapter.VipPriceListAdapter;
import com.dalteren.airepair.alipay.PayResult;
import com.dalteren.airepair.basics.BaseActivity;
import com.dalteren.airepair.beans.AlipayBean;
import com.dalteren.airepair.beans.MemberPriceBean;
import com.dalteren.airepair.beans.OrderBean;
import com.dalteren.airepair.beans.UserInfo;
import com.dalteren.airepair.networkconfig.ApiManager;
import com.dalteren.airepair.util.ProgressUtils;
import com.dalteren.airepair.util.UtilsStyle;
import com.dalteren.airepair.view.MyListView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpenVipActivity extends BaseActivity {
    @BindView(R.id.open_vip_head)
    ImageView openVipHead;
    @BindView(R.id.open_vip_username)
    TextView openVipname;
    @BindView(R.id.open_vip_des)
    TextView openVipDes;
    @BindView(R.id.open_vip_lv)
    MyListView openVipLv;
    private VipPriceListAdapter adapter;
    private SharedPreferences sp;
    /**
     * Id of the chosen price entry, set by the preselection in vipPrice or by a tap, and sent by
     * createOrder.
     */
    private String vipId;
    /**
     * Price text of the chosen entry, shown by buyDialog when the sheet is built.
     */
    private String price;
    /**
     * The what code that tags Alipay results posted from the pay thread, so handleMessage can tell
     * them apart.
     */
    private static final int SDK_PAY_FLAG = 1001;

    /**
     * Built during field initialisation on the main thread, so it is tied to the main Looper and
     * the Toasts and finish() run there even though the message is sent from the pay thread.
     * Returning false lets Handler's own handleMessage run after this callback.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @SuppressLint("SetTextI18n")
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by payV2 in toAlipay, which is why the unchecked
                    // cast is suppressed.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    Log.e("Pay", "Pay:" + resultInfo);
                    String resultStatus = payResult.getResultStatus();//resultStatus为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OpenVipActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // On success the screen closes; on any other status it stays open so the
                        // user can pick an entry and try again.
                        finish();
                    } else {
                        //其他值判断为支付失败
                        Toast.makeText(OpenVipActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected int getResourceId() {
        return R.layout.activity_open_vip;
    }

    @Override
    protected void initView() {
        super.initView();
        UtilsStyle.statusBarLightMode(this);

        // sp must be assigned here before onResume reads it; every token read in this class goes
        // to this userData preferences file.
        sp = getSharedPreferences("userData", Context.MODE_PRIVATE);

        vipPrice();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing token means logged out: head and name stay clickable and lead to LoginActivity
        // through onClick. With a token they are disabled and filled in by getUserInfo.
        String token = sp.getString("token", null);
        if (token == null) {
            openVipHead.setImageResource(R.mipmap.no_login_head2);
            openVipname.setText("您还未登录");
            openVipHead.setEnabled(true);
            openVipname.setEnabled(true);
        } else {
            openVipHead.setImageResource(R.mipmap.login_head2);
            openVipDes.setVisibility(View.VISIBLE);
            openVipHead.setEnabled(false);
            openVipname.setEnabled(false);

            // Runs on every resume, so coming back from LoginActivity refreshes the phone number
            // and coin count.
            getUserInfo();
        }
    }

    /**
     * Head and name clicks only reach here while enabled, which onResume allows only when no token
     * is stored.
     */
    @OnClick({R.id.open_vip_back, R.id.open_vip_head, R.id.open_vip_username})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.open_vip_back:
                finish();
                break;
            case R.id.open_vip_head://未登录点击时进入登录页面
                startActivity(new Intent(OpenVipActivity.this, LoginActivity.class));
                break;
            case R.id.open_vip_username://未登录点击时进入登录页面
                startActivity(new Intent(OpenVipActivity.this, LoginActivity.class));
                break;
        }
    }

    /**
     * 会员充值价格
     */
    private void vipPrice() {
        // pay_type is sent as 1; the reply lists the membership price entries.
        Map<String, String> map = new HashMap<>();
        map.put("pay_type", "1");
        ApiManager.getInstence().getDailyService().vipPrice(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit delivers this callback on the main thread, so the adapter and
                    // Toasts are touched directly. Any exception here, such as a null body or JSON
                    // that does not parse, lands in the catch and is only printed, leaving the
                    // list empty.
                    final String string = response.body().string();
                    final MemberPriceBean bean = new Gson().fromJson(string, MemberPriceBean.class);
                    // Code 1 means success; any other code shows the server's msg.
                    if (bean.getCode() == 1) {
                        adapter = new VipPriceListAdapter(OpenVipActivity.this, bean.getData());
                        openVipLv.setAdapter(adapter);
                        // Preselects the entry at index 2, where the list has one, until the user
                        // taps one.
                        if (bean.getData().size() > 2) {
                            vipId = String.valueOf(bean.getData().get(2).getId());
                            price = bean.getData().get(2).getPrice();
                        }
                        adapter.setOnItemClickListener(new VipPriceListAdapter.OnClickListener() {
                            @Override
                            public void onClick(View view, int position) {
                                // The token is read again at tap time because the user may have
                                // logged in after the list was built.
                                String token = sp.getString("token", null);
                                if (token == null) {
                                    startActivity(new Intent(OpenVipActivity.this, LoginActivity.class));
                                } else {
                                    // The tapped entry replaces the preselected one before
                                    // buyDialog reads price.
                                    vipId = String.valueOf(bean.getData().get(position).getId());
                                    price = bean.getData().get(position).getPrice();
                                    buyDialog();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(OpenVipActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(OpenVipActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // The loading dialog is cancelled first in both callbacks, so it closes even when parsing
        // throws.
        ProgressUtils.createLoadingDialog(OpenVipActivity.this);
        Map<String, String> map = new HashMap<>();
        // The token goes as the first argument, with an empty parameter map.
        ApiManager.getInstence().getDailyService().getUserInfo(sp.getString("token", null), map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ProgressUtils.cancelLoadingDialog();
                try {
                    String string = response.body().string();
                    UserInfo bean = new Gson().fromJson(string, UserInfo.class);
                    if (bean.getCode() == 1) {
                        // On success the name slot shows the mobile number and the description
                        // shows the score after a coin label.
                        openVipname.setText(bean.getData().getMobile());
                        openVipDes.setText("金币：" + bean.getData().getScore());
                    } else {
                        Toast.makeText(OpenVipActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ProgressUtils.cancelLoadingDialog();
                Toast.makeText(OpenVipActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 购买对话框
     */
    public void buyDialog() {
        // A new dialog is built on each call and reads price at build time, so price must be set
        // before this runs.
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(this).inflate(R.layout.buy_dialog, null);
        ImageView close = inflate.findViewById(R.id.buy_close);
        TextView thePrice = inflate.findViewById(R.id.buy_price);
        Button confirm = inflate.findViewById(R.id.buy_confirm);
        thePrice.setText(String.valueOf(price));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // createOrder only enqueues the request, so the sheet closes at once rather than
                // after the order comes back.
                createOrder();
                dialog.dismiss();
            }
        });
        dialog.setContentView(inflate);/*将自定义布局加载到dialog上*/
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity with full width and a y offset of 0 pins the sheet flush to the bottom
        // edge across the whole screen.
        dialogWindow.setGravity(Gravity.BOTTOM);/*设置弹出位置*/
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();/*获得window窗口的属性*/
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;/*设置窗口宽度为充满全屏*/
        lp.y = 0;
        dialogWindow.setAttributes(lp);/*将属性设置给窗体*/
        dialog.setCanceledOnTouchOutside(false);/*触摸dialog之外的地方不消失*/
        dialog.show();/*显示对话框*/
    }

    /**
     * 创建订单
     */
    private void createOrder() {
        // Sends the token and the current vipId, which is whatever was set last by the
        // preselection or the latest tap. On code 1 the returned order_id is passed to alipay.
        ApiManager.getInstence().getDailyService().createOrder(sp.getString("token", null), vipId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String string = response.body().string();
                    final OrderBean bean = new Gson().fromJson(string, OrderBean.class);
                    if (bean.getCode() == 1) {
                        alipay(bean.getData().getOrder_id());
                    } else {
                        Toast.makeText(OpenVipActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(OpenVipActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 请求支付宝数据域
     */
    private void alipay(String orderId) {
        // Second network step: turns the server order id into the order string the Alipay SDK
        // consumes.
        ProgressUtils.createLoadingDialog(this);
        ApiManager.getInstence().getDailyService().alipay(orderId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ProgressUtils.cancelLoadingDialog();
                try {
                    String string = response.body().string();
                    AlipayBean bean = new Gson().fromJson(string, AlipayBean.class);
                    // On code 1 data is the SDK order string; any other code shows the server's
                    // message.
                    if (bean.getCode() == 1) {
                        toAlipay(bean.getData());
                    } else {
                        Toast.makeText(OpenVipActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ProgressUtils.cancelLoadingDialog();
                Toast.makeText(OpenVipActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 支付宝支付业务
     */
    private void toAlipay(final String orderInfo) {
        Log.e("orderInfo", orderInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment flow returns a result, which is why it runs on
                // its own thread; true lets the SDK show its loading indicator.
                PayTask alipay = new PayTask(OpenVipActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result map goes back to the main thread through mHandler, tagged with
                // SDK_PAY_FLAG.
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
