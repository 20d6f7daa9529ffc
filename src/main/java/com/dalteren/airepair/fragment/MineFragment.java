/*
 * Shows the user's profile and the list of processed results that the app keeps in local storage.
 * Each onResume rereads the login token from "userData" and the saved list from ListDataSave, so
 * changes made in other screens show up on return. The list is shown as a two-column grid. A tap
 * previews an item, and a long press opens a bottom sheet to save or delete it. Deleting writes
 * the shortened list back to storage and rebuilds the grid from there. When a token exists the
 * nickname or mobile number and the coin count are fetched over the network.
 */
package com.dalteren.airepair.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.dalteren.airepair.R;
import com.dalteren.airepair.activity.LoginActivity;
import com.dalteren.airepair.activity.OpenVipActivity;
import com.dalteren.airepair.activity.PicturePreviewActivity;
import com.dalteren.airepair.activity.SetActivity;
import com.dalteren.airepair.activity.VideoPreviewActivity;
import com.dalteren.airepair.adapter.MyDataAdapter;
import com.dalteren.airepair.basics.BaseFragment;
import com.dalteren.airepair.beans.MyDataBean;
import com.dalteren.airepair.beans.UserInfo;
import com.dalteren.airepair.networkconfig.ApiManager;
import com.dalteren.airepair.util.DonwloadSaveImg;
import com.dalteren.airepair.util.ListDataSave;
import com.dalteren.airepair.util.UnitUtil;
import com.dalteren.airepair.view.CustomerToast;
import com.dalteren.airepair.view.KeepDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineFragment extends BaseFragment {
    @BindView(R.id.mine_rv)
    RecyclerView mineRv;
    @BindView(R.id.mine_sl)
    SmartRefreshLayout mineSl;
    @BindView(R.id.mine_nodata)
    LinearLayout mineNodata;
    @BindView(R.id.mine_head)
    ImageView mineHead;
    @BindView(R.id.mine_name)
    TextView mineName;
    @BindView(R.id.mine_id)
    TextView mineId;
    @BindView(R.id.mine_vip_time)
    TextView mineVipTime;
    /**
     * Store for the result list, under the name "myData" and the key "myDataBean". It is recreated
     * on every initRv.
     */
    ListDataSave dataSave;
    /**
     * Adapter positions index into this list, so the preview, save and delete actions all read
     * from the same list the grid was built from.
     */
    private List<MyDataBean> listBean;
    private MyDataAdapter adapter;

    private SharedPreferences sp;
    /**
     * A null token marks the user as logged out.
     */
    private String token;
    @BindView(R.id.mine_vip_no)
    RelativeLayout mineVipNo;
    @BindView(R.id.mine_vip_yes)
    RelativeLayout mineVipYes;


    @Override
    public int getLayoutResId() {
        return R.layout.mine_fragment;
    }

    @Override
    public void onResume() {
        // Preferences and the list are reloaded here rather than once at creation, so login
        // changes and newly saved results made elsewhere appear when the user comes back.
        super.onResume();
        sp = getActivity().getSharedPreferences("userData", Context.MODE_PRIVATE);
        initRv();
        judgeLogin();
    }

    /**
     * Rebuilds the grid from storage each time it is called, replacing the list, the adapter and
     * both listeners. If the stored list is empty, the placeholder is shown instead.
     */
    public void initRv() {
        dataSave = new ListDataSave(getActivity(), "myData");
        listBean = new ArrayList<>();
        listBean = dataSave.getDataList("myDataBean");
        Log.e("tag222____", listBean.toString());
        if (listBean.size() > 0) {
            mineNodata.setVisibility(View.GONE);
            mineSl.setVisibility(View.VISIBLE);
            mineSl.setRefreshHeader(new ClassicsHeader(getActivity()));
            mineSl.setEnableLoadmore(false);
            // Pull to refresh just runs initRv again to reread storage, then closes the header
            // after an 800 ms delay.
            mineSl.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    initRv();
                    refreshlayout.finishRefresh(800);
                }
            });
            // Two columns, scrolling vertically.
            mineRv.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
            adapter = new MyDataAdapter(getActivity(), listBean);
            mineRv.setAdapter(adapter);
            adapter.setOnitemClick(new MyDataAdapter.OnitemClick() {
                @Override
                public void itemclick(int postion) {
                    // Type 0 is a picture, opened with its path as "finishImg". Any other type is
                    // treated as a video and opens only once isFinish is true; otherwise a "still
                    // processing" toast is shown.
                    int theType = listBean.get(postion).getType();
                    if (theType == 0) {
                        Intent intent = new Intent(getActivity(), PicturePreviewActivity.class);
                        intent.putExtra("finishImg", listBean.get(postion).getPath());
                        startActivity(intent);
                    } else {
                        boolean isFinish = listBean.get(postion).isFinish();
                        if (isFinish) {
                            Intent intent = new Intent(getActivity(), VideoPreviewActivity.class);
                            intent.putExtra("videoPath", listBean.get(postion).getPath());
                            startActivity(intent);
                        } else {
                            CustomerToast.showToast(getActivity(), "正在处理中，请稍后");
                        }
                    }
                }
            });
            adapter.setOnitemLongClick(new MyDataAdapter.OnitemLongClick() {
                @Override
                public void lonitemclick(int postion) {
                    //底部弹窗
                    operationDialog(postion);
                }
            });
        } else {
            mineNodata.setVisibility(View.VISIBLE);
            mineSl.setVisibility(View.GONE);
        }
    }

    /**
     * 判断是否登录
     */
    public void judgeLogin() {
        token = sp.getString("token", null);
        if (token == null) {
            mineHead.setBackgroundResource(R.mipmap.no_login_head);
            mineName.setText("立即登录");
            mineId.setText("点击登录 享受更多精彩");
            // The header views stay clickable only while logged out, and then each of them opens
            // LoginActivity; when logged in they are disabled, so taps do nothing.
            mineHead.setEnabled(true);
            mineName.setEnabled(true);
            mineId.setEnabled(true);
        } else {
            mineHead.setBackgroundResource(R.mipmap.login_head);
            mineHead.setEnabled(false);
            mineName.setEnabled(false);
            mineId.setEnabled(false);
            // The name and coin text are filled in later by the asynchronous request.
            getUserInfo();
        }
    }

    /**
     * The avatar, name and id all lead to login, and both VIP entries open the same screen.
     */
    @OnClick({R.id.show_set, R.id.mine_name, R.id.mine_id, R.id.mine_head, R.id.mine_into_vip, R.id.mine_into_vip2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mine_head://头像
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.mine_name://昵称
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.mine_id:
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.mine_into_vip://vip
                startActivity(new Intent(getActivity(), OpenVipActivity.class));
                break;
            case R.id.mine_into_vip2://vip
                startActivity(new Intent(getActivity(), OpenVipActivity.class));
                break;
            case R.id.show_set://设置
                startActivity(new Intent(getActivity(), SetActivity.class));
                break;
        }
    }

    ///获取个人信息
    private void getUserInfo() {
        // The request sends the token together with an empty parameter map.
        Map<String, String> map = new HashMap<>();
        ApiManager.getInstence().getDailyService().getUserInfo(sp.getString("token", null), map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String string = response.body().string();
                    UserInfo bean = new Gson().fromJson(string, UserInfo.class);
                    // Code 1 means success. The mobile number is shown, or the nickname when the
                    // mobile field is an empty string. Any other code shows the server's message
                    // as a toast.
                    if (bean.getCode() == 1) {
                        if (bean.getData().getMobile().equals("")) {
                            mineName.setText(bean.getData().getNickname());
                        } else {
                            mineName.setText(bean.getData().getMobile());
                        }
                        mineId.setText("金币：" + bean.getData().getScore());
                    } else {
                        Toast.makeText(getActivity(), bean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any failure while reading or parsing the body is only printed, so the header
                    // keeps whatever text it already had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The fragment may have left its activity by the time the request fails.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "服务器无响应", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 长按弹窗
     *
     * @param position
     */
    public void operationDialog(int position) {
        //底部弹出
        final Dialog dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle2);
        //填充对话框的布局
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.mine_tools_dialog, null);
        // Three actions for the long-pressed item: save, delete and cancel.
        TextView keep = inflate.findViewById(R.id.mine_tools_keep);
        TextView delete = inflate.findViewById(R.id.mine_tools_delete);
        TextView cancel = inflate.findViewById(R.id.mine_tools_cancel);
        keep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int isType = listBean.get(position).getType();
                //保存图片
                if (isType == 0) {
                    // For pictures the stored path is treated as Base64 image data. It is decoded
                    // into a Bitmap and passed to DonwloadSaveImg with flag 0.
                    byte[] decodedString = Base64.decode(listBean.get(position).getPath(), Base64.DEFAULT);
                    Bitmap mBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    DonwloadSaveImg.donwloadImg(getActivity(), mBitmap, 0);
                } else {
                    //保存视频
                    boolean isFinish = listBean.get(position).isFinish();
                    if (isFinish) {
                        // A finished video already exists at its path. The media-scanner broadcast
                        // asks the system to index that file, and then the success dialog is
                        // shown; an unfinished video only gets a toast.
                        Intent intent_mediascan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        //视频文件的地址
                        Uri uri = Uri.fromFile(new File(listBean.get(position).getPath()));
                        intent_mediascan.setData(uri);
                        //发送广播告诉系统进行扫描
                        getActivity().sendBroadcast(intent_mediascan);
                        successDialog();
                    } else {
                        CustomerToast.showToast(getActivity(), "正在处理中，请稍后");
                    }
                }
                // The sheet closes after every branch.
                dialog.dismiss();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finished items can be deleted, so the entry for a job still in progress
                // stays in place.
                boolean isFinish = listBean.get(position).isFinish();
                if (isFinish) {
                    // The item is removed by its adapter position. If the list is now empty the
                    // stored data is cleared; otherwise the shorter list is written back. Both
                    // paths then call initRv, which rebuilds the grid from storage so the view
                    // matches what was saved.
                    listBean.remove(position);
                    if (listBean == null || listBean.size() == 0) {
                        dataSave.deleteSp();
                        initRv();
                    } else {
                        dataSave.setDataList("myDataBean", listBean);
                        initRv();
                    }
                } else {
                    CustomerToast.showToast(getActivity(), "正在处理中，请稍后");
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The sheet is pinned to the bottom edge, stretched to full width and given no vertical
        // offset.
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * 保存成功弹窗
     */
    private void successDialog() {
        // Shows a small confirmation dialog that closes itself after one second.
        final KeepDialog myDialog = new KeepDialog(getActivity());
        myDialog.show();
        Window window = myDialog.getWindow();
        // A colour of 0 gives a transparent window background, so only the dialog's own layout is
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
        //调整大小
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // A 118 dp square, converted to pixels for the screen density.
        lp.width = UnitUtil.dip2px(getActivity(), 118);
        lp.height = UnitUtil.dip2px(getActivity(), 118);
        myDialog.getWindow().setAttributes(lp);
        //定时器
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                myDialog.dismiss();
                t.cancel();
            }
        }, 1000);
    }
}
