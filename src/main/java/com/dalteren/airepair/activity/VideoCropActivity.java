/*
 * Plays a local video whose path arrives in the "videoPath" extra, lets the user mark a start and
 * end on a seek bar, and trims that range into a new file before opening the repair screen with
 * it. The path is kept in the static PLAY_URL, which the handler, the lifecycle methods and
 * cutVideo all read. Playback is driven by message 1003 on vHandler: initValues and onResume post
 * it, and the handler either destroys the player (empty path) or starts it. A receiver for
 * system-dialog-close broadcasts is registered in onResume and unregistered in onStop. Trimming
 * runs on its own thread, and its callback starts VideoRepairActivity.
 */
package com.dalteren.airepair.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalteren.airepair.R;
import com.dalteren.airepair.basics.BaseActivity;
import com.dalteren.airepair.util.ProUtils;
import com.dalteren.airepair.util.UtilsStyle;
import com.dalteren.airepair.video.PlayerControl;
import com.dalteren.airepair.video.TrimVideoUtils;
import com.dalteren.airepair.view.VideoSeekBar;

import java.io.File;

public class VideoCropActivity extends BaseActivity {
    private final String TAG = "VideoCropActivity";
    @BindView(R.id.video_crop_seekbar)
    VideoSeekBar am_video_seekbar;
    public static Activity videoCropActivity;
    public static String COVER_URL="http://www.3lian.com/d/file/201701/03/78e2d5cdc24c6cb8560f30ccdde63519.jpg";
    public static String PLAY_URL="";
    private PlayerControl playerControl;
    @Override
    protected int getResourceId() {
        return R.layout.activity_video_crop;
    }

    @Override
    protected void initView() {
        super.initView();
        UtilsStyle.statusBarLightMode(this);
        // Keeps the most recently created instance reachable through the static field until
        // onDestroy clears it.
        videoCropActivity=this;
        Intent intent=getIntent();
        if(intent!=null) {
            PLAY_URL=intent.getStringExtra("videoPath");
        }

        initValues();

    }

    @OnClick({R.id.video_crop_back, R.id.video_crop_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_crop_back:
                finish();
                break;
            case R.id.video_crop_next:
                // The cast applies to the getter's result before the integer division, so seconds
                // are truncated: a start of 2750 ms becomes 2750 / 1000 = 2.
                int startS =(int)am_video_seekbar.getStartTime()/1000;
                int endS = (int) am_video_seekbar.getEndTime()/1000;
                Toast.makeText(this,"开始裁剪 - 开始: "+startS+"秒, 结束: "+endS+"秒",Toast.LENGTH_SHORT).show();
                // Trimming is started even when the two times are equal; no range check is made
                // here.
                cutVideo(startS,endS);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        receiverHomeKeyBind(true);

        // The returned flag is only logged and has no effect on what follows.
        boolean isStopPlayer = playerControl.judgeExitTime();
        Log.d(TAG, "isStopPlayer : " + isStopPlayer);
        // Playback is restarted only when the player reports a video view; an empty path tears the
        // player down instead.
        if (playerControl.isVideoView()) {
                if (TextUtils.isEmpty(PLAY_URL)){
                    playerControl.destroy();
                } else {
                    vHandler.sendEmptyMessage(1003);
                }

        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with the registration in onResume. The helper swallows the exception Android
        // throws when unregistering a receiver that is not registered.
        receiverHomeKeyBind(false);
        // 避免全屏stop时，调用onStop记录
        if (!playerControl.isToggleFullScreen()) {
            playerControl.joinOnStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerControl.destroy();
        am_video_seekbar.destroy();
        // The static field is cleared only if it still points at this instance, so a newer
        // instance's reference set in its initView is not wiped.
        if (videoCropActivity == this) {
            videoCropActivity = null;
        }
    }

    /**
     * A Handler built without a Looper binds to the creating thread. Since this field is
     * initialised during construction, that is the main thread. Calling super first keeps any
     * normal handleMessage or callback routing.
     */
    private Handler vHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1003:
                    // Skipping when finishing avoids starting playback on an activity that is
                    // being closed.
                    if (isFinishing())
                        break;

                    if (TextUtils.isEmpty(PLAY_URL)) {
                        playerControl.destroy();
                    } else {
                        // sendEmptyMessage leaves arg1 at 0, so every 1003 posted in this class
                        // takes the startRePlayer branch. startPlayer runs only for a 1003 with a
                        // nonzero arg1.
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
        // onResume, onStop and onDestroy dereference playerControl, so this must run first.
        playerControl=new PlayerControl(this,vHandler);
        // The message is queued and handled after initValues returns, so the seek bar is set up
        // before playback starts.
        vHandler.sendEmptyMessage(1003);

        // 初始化
        am_video_seekbar.reset();
        // 视频时长 毫秒
        float videoFrame = 10000;
        am_video_seekbar.setVideoUri(true,PLAY_URL,videoFrame);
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
            // Only this action is in the registered filter, so the check passes for every
            // broadcast that reaches the receiver.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    playerControl.joinOnStop();
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Both extras default to true, so a result intent without them is treated as finished
            // playback and the player is destroyed. isClickHome is consulted only when
            // isPlayFinish is false.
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


    public void cutVideo(int theStartS,int theEndS) {
        TrimVideoUtils trimVideoUtils = TrimVideoUtils.getInstance();

        // The trim utility is a shared instance, so each call replaces the callback and only the
        // latest one receives results.
        trimVideoUtils.setTrimCallBack(new TrimVideoUtils.TrimFileCallBack() {

            @Override
            public void trimError(int eType) {
                switch (eType) {
                    // The error codes are only printed; the user gets no on-screen message.
                    case -9:
                        System.out.println("停止裁剪");
                        break;
                    case -10:
                        System.out.println("视频文件不存在");
                        break;
                    default:
                        System.out.println("裁剪失败");
                        break;
                }
            }

            /**
             * 裁剪回调
             *
             * @param isNew    true代表新生成的文件
             * @param startS   开始位置
             * @param endS     结束位置
             * @param vTotal   裁剪总长度
             * @param file     原文件
             * @param trimFile 裁剪后文件
             */
            @Override
            public void trimCallback(boolean isNew, int startS, int endS, int vTotal, File file, File trimFile) {
                System.out.println("isNew : " + isNew);
                System.out.println("startS : " + startS);
                System.out.println("endS : " + endS);
                System.out.println("vTotal : " + vTotal);
                System.out.println("file : " + file.getAbsolutePath());
                System.out.println("trimFile : " + trimFile.getAbsolutePath());

                // 跳转 修复页面
                Intent videoIntent = new Intent(VideoCropActivity.this, VideoRepairActivity.class);
                // The trimmed file's absolute path is the only data passed to the repair screen.
                videoIntent.putExtra("cutVideoPath", trimFile.getAbsolutePath());
                startActivity(videoIntent);

            }
        });
        String videoPath=VideoCropActivity.PLAY_URL;
        // The millisecond timestamp gives each trim its own file name, of the form
        // <millis>_cut.mp4 under the storage path.
        String savePath = ProUtils.getSDCartPath() +File.separator+ System.currentTimeMillis()+"_cut.mp4";

        // A missing path becomes an empty one, which the trim reports as a missing file (-10).
        final File file = new File(TextUtils.isEmpty(videoPath) ? "" : videoPath);
        final File trimFile = new File(savePath);
        final int startS = theStartS;// 开始位置 秒
        final int endS = theEndS; // 结束位置 秒
        // startTrim runs off the main thread so that trimming does not block the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TrimVideoUtils.getInstance().startTrim(true, startS, endS, file, trimFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failure the callback is cleared so that the shared instance no
                    // longer holds this activity's callback.
                    TrimVideoUtils.getInstance().setTrimCallBack(null);
                }
            }
        }).start();


    }

}
