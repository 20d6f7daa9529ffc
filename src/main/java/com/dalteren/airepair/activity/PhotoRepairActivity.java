/*
 * Shows a picture chosen elsewhere and, on confirm, runs one paid server-side repair on it. On
 * start, initView reads a label and a picture path from the intent, loads the picture and asks the
 * server for the coin cost, which it keeps in theGold. On confirm, the user goes to login when no
 * token is saved. Otherwise getUserInfo fetches the user's coin score and, if it covers theGold,
 * uploads the picture to one of five endpoints chosen by the label; if not, it shows a dialog with
 * ways to get coins. A successful repair asks the server to deduct coins, stores the returned
 * image in the application object and opens FinishPaintActivity. Retrofit delivers every callback
 * here on the main thread, so they can update views and show toasts directly.
 */
package com.dalteren.airepair.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dalteren.airepair.BaseApplication;
import com.dalteren.airepair.R;
import com.dalteren.airepair.basics.BaseActivity;
import com.dalteren.airepair.beans.ColourizeBean;
import com.dalteren.airepair.beans.HandleBean;
import com.dalteren.airepair.beans.RulesBean;
import com.dalteren.airepair.beans.TipsBean;
import com.dalteren.airepair.beans.UserInfo;
import com.dalteren.airepair.networkconfig.ApiManager;
import com.dalteren.airepair.util.ButtonClickUtil;
import com.dalteren.airepair.util.PicCompress;
import com.dalteren.airepair.util.ProgressUtils;
import com.dalteren.airepair.util.UtilsStyle;
import com.dalteren.airepair.view.CoinTipsDialog;
import com.dalteren.airepair.view.CustomerToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @describe describe：未修复照片页面
 */
public class PhotoRepairActivity extends BaseActivity {

    /**
     * Shows the coin cost once getRules succeeds; until then it keeps whatever text the layout
     * gives it.
     */
    @BindView(R.id.photo_repair_rule)
    TextView photoRepairRule;
    /**
     * Displays the picture at thePic.
     */
    @BindView(R.id.photo_repair_iv)
    ImageView photoRepairIv;

    /**
     * Assigned in initView, so it refers to the most recently created instance, and cleared when
     * that instance is destroyed.
     */
    public static Activity photoRepairActivity;
    /**
     * The userData preferences. The token stored there decides between the login screen and the
     * repair flow, and it is sent with the user-info and coin-deduction requests.
     */
    private SharedPreferences sp;
    /**
     * Label from the intent. In getUserInfo, the values "0" to "4" each select one repair
     * endpoint; with any other value, confirm does nothing after the score check passes.
     */
    private String theLable;
    /**
     * Path of the picture, used both for display and as the source of the uploaded file.
     */
    private String thePic;
    /**
     * Coin cost taken from getRules. It stays 0 until that response succeeds, and it is used both
     * in the score comparison and in the deduction toast.
     */
    private int theGold;

    @Override
    protected int getResourceId() {
        return R.layout.activity_photo_repair;
    }

    @Override
    protected void initView() {
        super.initView();
        UtilsStyle.statusBarLightMode(this);
        photoRepairActivity = this;

        // Opened by name, so it sees whatever other code in the app has stored under userData,
        // including the token.
        sp = getSharedPreferences("userData", Context.MODE_PRIVATE);

        Intent intent = getIntent();
        // With no intent, the label and path stay null and no picture is loaded.
        if (intent != null){
            theLable = intent.getStringExtra("theLable");
            thePic = intent.getStringExtra("picPath");
            // Glide loads the picture in the background and ties the request to this activity's
            // lifecycle.
            Glide.with(this).load(thePic).into(photoRepairIv);
        }


        // Started during setup so the cost is normally known before the user taps confirm; the
        // request itself runs in the background.
        getRules();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compares identity, so that destroying an older instance does not clear the field after a
        // newer instance has replaced it.
        if (photoRepairActivity == this) {
            photoRepairActivity = null;
        }
    }

    @OnClick({R.id.photo_repair_back, R.id.photo_repair_confirm})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.photo_repair_back:
                finish();
                break;
            case R.id.photo_repair_confirm:
                // The whole confirm path runs only when ButtonClickUtil.isFastClick returns true.
                if(ButtonClickUtil.isFastClick()){
                    // A missing token sends the user to login without starting a repair, so the
                    // user must tap confirm again after logging in.
                    String theToken = sp.getString("token", null);
                    if (theToken == null){
                        startActivity(new Intent(this, LoginActivity.class));
                    }else {
                        // The score is fetched from the server on each confirm rather than read
                        // from a stored value.
                        getUserInfo();
                    }
                }
                break;
        }
    }

    /**
     * 获取规则
     */
    private void getRules()
    {
        // Empty parameter map, because the rules request carries no arguments.
        Map<String, String> map = new HashMap<>();
        ApiManager.getInstence().getDailyService().getRules(map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Any failure from here on, from reading the body to parsing the cost as an
                    // integer, is caught below and only printed, and theGold and the label keep
                    // their values.
                    String string = response.body().string();
                    RulesBean rulesBean = new Gson().fromJson(string, RulesBean.class);
                    // A code of 1 counts as success here and in every other response handled in
                    // this class.
                    if (rulesBean.getCode() == 1){
                        // The cost arrives as text in the title field. For example, a title of "5"
                        // sets theGold to 5 and the label to a five-coin message.
                        theGold =Integer.parseInt(rulesBean.getData().getTitle());
                        photoRepairRule.setText("本次修复需"+rulesBean.getData().getTitle()+"个金币");
                    }else {
                        CustomerToast.showToast(PhotoRepairActivity.this, rulesBean.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached on network or conversion failure, not when the server returns an error
                // code.
                CustomerToast.showToast(PhotoRepairActivity.this, "服务器无响应");
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        // The saved token goes with an empty parameter map; the server resolves the user from the
        // token.
        ApiManager.getInstence().getDailyService().getUserInfo(sp.getString("token", null),map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String string = response.body().string();
                    UserInfo userInfo = new Gson().fromJson(string, UserInfo.class);
                    if (userInfo.getCode() == 1){
                        int score = userInfo.getData().getScore();
                        // An equal score passes. With theGold at 5, a score of 5 starts the repair
                        // and a score of 4 opens the coin dialog.
                        if (score >= theGold){
                            // Label to endpoint: "0" colourize, "1" definition, "2" enhance, "3"
                            // dehaze, "4" restore.
                            if (theLable.equals("0")){
                                getColourize();
                            }else if (theLable.equals("1")){
                                getDefinition();
                            }else if (theLable.equals("2")){
                                getEnhance();
                            }else if (theLable.equals("3")){
                                getDehaze();
                            }else if (theLable.equals("4")){
                                getRestore();
                            }
                        }else {
                            showDialog();
                        }
                    }else {
                         // An error code from the server shows its message and starts no repair.
                         Toast.makeText(PhotoRepairActivity.this, userInfo.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(PhotoRepairActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 黑白照片上色
     */
    private void getColourize() {

        // The loading dialog opens before compression and upload. Both callbacks close it first,
        // so it goes away whether or not the call succeeds.
        ProgressUtils.createLoadingDialog(PhotoRepairActivity.this);

        // Only this endpoint compresses with getimage2; the other four use getimage, so a change
        // to compression must take both helpers into account.
        File file = PicCompress.getimage2(thePic);
        // The whole file is sent as a single multipart part named image, under the file's own
        // name.
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("image", file.getName(), image);
        ApiManager.getInstence().getDailyService().getColourize(fileToUpload).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ProgressUtils.cancelLoadingDialog();
                try {
                    String string = response.body().string();
                    ColourizeBean colourizeBean = new Gson().fromJson(string, ColourizeBean.class);
                    if (colourizeBean.getCode() == 1){
                        // Coins are deducted only after a repair succeeds. The deduction is a
                        // separate request, and its outcome does not affect the navigation below.
                        minusGold();
                        String image = colourizeBean.getData().getImage();
                        // The result image reaches the next screen through the application object;
                        // only the label travels as an intent extra.
                        BaseApplication.getInstance().setTempString(image);
                        Intent intent = new Intent(PhotoRepairActivity.this, FinishPaintActivity.class);
                        intent.putExtra("theLable",theLable);
                        // No flags are set, so this activity stays on the stack under the result
                        // screen.
                        startActivity(intent);
                    }else {
                        CustomerToast.showToast(PhotoRepairActivity.this, colourizeBean.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ProgressUtils.cancelLoadingDialog();
                Toast.makeText(PhotoRepairActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     *  图像增强
     */
    private void getEnhance() {

        ProgressUtils.createLoadingDialog(PhotoRepairActivity.this);

        // Same flow as getColourize, except that compression uses getimage and the response is
        // parsed as a HandleBean.
        File file = PicCompress.getimage(thePic);
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("image", file.getName(), image);
        ApiManager.getInstence().getDailyService().getEnhance(fileToUpload).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ProgressUtils.cancelLoadingDialog();
                try {
                    String string = response.body().string();
                    HandleBean handleBean = new Gson().fromJson(string, HandleBean.class);
                    if (handleBean.getCode() == 1){
                        // As in getColourize, the deduction is requested before the result screen
                        // opens and does not hold it back.
                        minusGold();
                        String image = handleBean.getData().getImage();
                        BaseApplication.getInstance().setTempString(image);
                        Intent intent = new Intent(PhotoRepairActivity.this, FinishPaintActivity.class);
                        intent.putExtra("theLable",theLable);
                        startActivity(intent);
                    }else {
                        CustomerToast.showToast(PhotoRepairActivity.this, handleBean.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ProgressUtils.cancelLoadingDialog();
                Toast.makeText(PhotoRepairActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     *  图像去雾
     */
    private void getDehaze() {

        ProgressUtils.createLoadingDialog(PhotoRepairActivity.this);

        File file = PicCompress.getimage(thePic);
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("image", file.getName(), image);
        // Differs from getEnhance only in the endpoint it calls.
        ApiManager.getInstence().getDailyService().getDehaze(fileToUpload).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ProgressUtils.cancelLoadingDialog();
                try {
                    String string = response.body().string();
                    HandleBean handleBean = new Gson().fromJson(string, HandleBean.class);
                    if (handleBean.getCode() == 1){
                        minusGold();
                        String image = handleBean.getData().getImage();
                        BaseApplication.getInstance().setTempString(image);
                        Intent intent = new Intent(PhotoRepairActivity.this, FinishPaintActivity.class);
                        intent.putExtra("theLable",theLable);
                        startActivity(intent);
                    }else {
                        CustomerToast.showToast(PhotoRepairActivity.this, handleBean.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ProgressUtils.cancelLoadingDialog();
                Toast.makeText(PhotoRepairActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     *  超清修复
     */
    private void getDefinition() {

        ProgressUtils.createLoadingDialog(PhotoRepairActivity.this);

        File file = PicCompress.getimage(thePic);
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("image", file.getName(), image);
        // Differs from getEnhance only in the endpoint it calls.
        ApiManager.getInstence().getDailyService().getDefinition(fileToUpload).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ProgressUtils.cancelLoadingDialog();
                try {
                    String string = response.body().string();
                    HandleBean handleBean = new Gson().fromJson(string, HandleBean.class);
                    if (handleBean.getCode() == 1){
                        minusGold();
                        String image = handleBean.getData().getImage();
                        BaseApplication.getInstance().setTempString(image);
                        Intent intent = new Intent(PhotoRepairActivity.this, FinishPaintActivity.class);
                        intent.putExtra("theLable",theLable);
                        startActivity(intent);
                    }else {
                        CustomerToast.showToast(PhotoRepairActivity.this, handleBean.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ProgressUtils.cancelLoadingDialog();
                Toast.makeText(PhotoRepairActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     *  老照片修复
     */
    private void getRestore() {

        ProgressUtils.createLoadingDialog(PhotoRepairActivity.this);

        File file = PicCompress.getimage(thePic);
        RequestBody image = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("image", file.getName(), image);
        // Differs from getEnhance only in the endpoint it calls.
        ApiManager.getInstence().getDailyService().getRestore(fileToUpload).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ProgressUtils.cancelLoadingDialog();
                try {
                    String string = response.body().string();
                    HandleBean handleBean = new Gson().fromJson(string, HandleBean.class);
                    if (handleBean.getCode() == 1){
                        minusGold();
                        String image = handleBean.getData().getImage();
                        BaseApplication.getInstance().setTempString(image);
                        Intent intent = new Intent(PhotoRepairActivity.this, FinishPaintActivity.class);
                        intent.putExtra("theLable",theLable);
                        startActivity(intent);
                    }else {
                        CustomerToast.showToast(PhotoRepairActivity.this, handleBean.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ProgressUtils.cancelLoadingDialog();
                Toast.makeText(PhotoRepairActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * 减去金币
     */
    private void minusGold() {
        Map<String, String> map = new HashMap<>();
        // Asks the server to deduct coins for the token. The request carries no amount, so the
        // server decides how much is taken, while the toast below shows the locally stored
        // theGold.
        ApiManager.getInstence().getDailyService().minusGold(sp.getString("token", null),map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String string = response.body().string();
                    TipsBean tipsBean = new Gson().fromJson(string, TipsBean.class);
                    if (tipsBean.getCode() == 1){
                        // For example, with theGold at 5 the toast reads "-5" followed by the coin
                        // word.
                        CustomerToast.showToast(PhotoRepairActivity.this, "-"+theGold+"金币");
                    }else {
                        // On an error code only the server's message is shown; the repair result
                        // has already been accepted by then.
                        CustomerToast.showToast(PhotoRepairActivity.this, tipsBean.getMsg());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CustomerToast.showToast(PhotoRepairActivity.this, "服务器无响应");
            }
        });
    }

    protected void showDialog() {
        // Offers two ways to get more coins when the score is below theGold. The first listener
        // opens OpenVipActivity and the second TaskActivity, and each dismisses the dialog after
        // starting its screen.
        final CoinTipsDialog myDialog = new CoinTipsDialog(PhotoRepairActivity.this);
        myDialog.show();
        Window window = myDialog.getWindow();
        // A transparent window background, so only the dialog layout's own drawing shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        myDialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
        myDialog.show();
        //        设置dialog宽度
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = myDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // For example, a 1080-pixel-wide display gives a dialog 864 pixels wide.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的80%
        myDialog.getWindow().setAttributes(p); // 设置生效

        myDialog.setOnListener1(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes after the new screen starts, and this activity stays
                // underneath it, ready for another confirm.
                startActivity(new Intent(PhotoRepairActivity.this, OpenVipActivity.class));
                myDialog.dismiss();
            }
        });

        myDialog.setOnListener2(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PhotoRepairActivity.this, TaskActivity.class));
                myDialog.dismiss();
            }
        });
    }

}
