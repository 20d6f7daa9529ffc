/*
 * Plays a local video whose path arrives in the "videoPath" extra. On "keep", it asks the media
 * scanner to index that file and shows a small confirmation dialog that closes itself after one
 * second. Playback follows the same scheme as the crop screen: the static PLAY_URL is read by
 * message 1003 on vHandler, which initValues and onResume post, and the handler either destroys or
 * restarts the player. A receiver for system-dialog-close broadcasts is bound in onResume and
 * unbound in onStop.
 */
package com.dalteren.airepair.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.OnClick;

import com.dalteren.airepair.R;
import com.dalteren.airepair.basics.BaseActivity;
import com.dalteren.airepair.util.UnitUtil;
import com.dalteren.airepair.util.UtilsStyle;
import com.dalteren.airepair.video.PlayerControl;
import com.dalteren.airepair.view.KeepDialog;
import com.dalteren.airepair.view.ProgressDialog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPreviewActivity extends BaseActivity {
    public static String PLAY_URL="";
    private PlayerControl playerControl;
    @Override
    protected int getResourceId() {
        return R.layout.activity_video_preview;
    }

    @Override
    protected void initView() {
        super.initView();
        UtilsStyle.statusBarLightMode(this);
        Intent intent=getIntent();
        if(intent!=null) {
            PLAY_URL=intent.getStringExtra("videoPath");
            // String.valueOf turns a missing extra into the text "null" for the log line.
            Log.e("tag1111___",String.valueOf(PLAY_URL));
        }

        initValues();

    }

    private ProgressDialog  myDialog;

    @OnClick({R.id.video_preview_back, R.id.video_preview_keep})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_preview_back:
                finish();
                break;
            case R.id.video_preview_keep:
                // 保存视频到手机
                Intent intent=new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri=Uri.fromFile(new File(PLAY_URL));
                intent.setData(uri);
                sendBroadcast(intent);

                successDialog();
                break;
        }
    }
    protected void showDialog() {
        myDialog=new ProgressDialog(this);
        myDialog.show();
        Window window=myDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        // 设置点击dialog以以外的地方不会消失
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
        // 设置dialog窗口的大小
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  // 为获取屏幕宽、高
        WindowManager.LayoutParams p = myDialog.getWindow()
                .getAttributes();
        // The dialog is sized to 80% of the display width: on a 1080 px wide screen it gets
        // (int)(1080 * 0.8) = 864 px.
        p.width = (int) (d.getWidth() * 0.8);
        myDialog.getWindow().setAttributes(p);

    }
    private void successDialog(){
        final KeepDialog myDialog=new KeepDialog(this);
        myDialog.show();
        Window window=myDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        // 设置点击dialog以以外的地方不会消失
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
        // 设置dialog窗口的大小

        // 设置参数
        WindowManager.LayoutParams lp = window.getAttributes();
        // The confirmation is a 118 dp square centred on screen, with its size converted to pixels
        // by UnitUtil.
        lp.gravity = Gravity.CENTER;// 设置居中显示
        lp.width = UnitUtil.dip2px(VideoPreviewActivity.this,118);
        lp.height = UnitUtil.dip2px(VideoPreviewActivity.this,118);

        myDialog.getWindow().setAttributes(lp);
        // A one-shot timer closes the dialog after 1000 ms, then cancels itself so its thread ends
        // after that single run.
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                myDialog.dismiss(); // 取消弹出框
                t.cancel(); // 关闭定时器
            }
        }, 1000);
    }
    @Override
    protected void onResume() {
        super.onResume();
        receiverHomeKeyBind(true);

        // Playback resumes only when the player reports a video view; an empty path destroys the
        // player instead.
        if (playerControl.isVideoView()) {
            if(TextUtils.isEmpty(PLAY_URL)) {
                playerControl.destroy();
                }else {
                vHandler.sendEmptyMessage(1003);
            }

        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with the registration in onResume; exceptions from unregistering an
        // unregistered receiver are swallowed by the helper.
        receiverHomeKeyBind(false);
        // 避免全屏stop时，调用onStop记录
        if (!playerControl.isToggleFullScreen()) {
            playerControl.joinOnStop();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike the crop screen, there is no static activity reference or seek bar to release
        // here.
        playerControl.destroy();

    }
    /**
     * Created during construction without a Looper, this Handler runs on the main thread. The 1003
     * case checks isFinishing so that playback is not started while the activity is closing.
     */
    private Handler vHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1003:
                    if (isFinishing())
                        break;

                    if(TextUtils.isEmpty(PLAY_URL)){
                        playerControl.destroy();
                    }else {
                        // Messages from sendEmptyMessage carry arg1 0, so this class's own posts
                        // always restart via startRePlayer.
                        if (msg.arg1 == 0) {
                            playerControl.startRePlayer(PLAY_URL);
                        } else {
                            playerControl.startPlayer(PLAY_URL);
                        }
                    }

                    break;
            }
        }
    };

    public void initValues() {
        playerControl=new PlayerControl(this,vHandler);
        // The 1003 message is handled after initView returns, and the handler reads PLAY_URL at
        // that time.
        vHandler.sendEmptyMessage(1003);

    }

    private void receiverHomeKeyBind(boolean isBind) {
        try {
            if (isBind) {
                registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } else {
                unregisterReceiver(mHomeKeyEventReceiver);
            }
        } catch (Exception e) {
        }
    }

    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so each received broadcast records a stop
            // through joinOnStop.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    playerControl.joinOnStop();
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both extras default to true, so a result intent without them destroys the player. A
            // home press is recorded only when playback did not finish.
            case 1002:
                playerControl.joinOnResult();
                if (data != null) {
                    boolean isPlayComple = data.getBooleanExtra("isPlayFinish", true);
                    boolean isClickHome = data.getBooleanExtra("isClickHome", true);
                    if (isPlayComple) {
                        playerControl.destroy();
                    } else if (isClickHome) {
                        playerControl.joinOnStop();
                    }
                }
                break;
        }
    }
}
