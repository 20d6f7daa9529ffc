package com.dalteren.airepair.video;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.dalteren.airepair.R;
import com.dalteren.airepair.activity.FullScreenPlayActivity;

/**
 * Drives the activity's VideoView (video_view) and its full-screen button (video_full_screen).
 * The play position is kept across onStop and the full-screen player.
 */
public class PlayerControl {
    /**
     * A position kept longer than this is dropped on return, and play starts from the beginning.
     */
    private static final long EXIT_LIMIT = 5 * 60 * 1000;
    /**
     * Set by FullScreenPlayActivity when it closes; joinOnResult takes it over.
     */
    public static int fullScreenPosition;

    private VideoView videoView;
    private String playPath;
    private int position;
    private long stopTime;
    private boolean isFullScreen;

    public PlayerControl(final Activity activity, final Handler handler) {
        videoView = (VideoView) activity.findViewById(R.id.video_view);
        // 播放完成后从头播放：1003 且 arg1 非0 走 startPlayer
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                position = 0;
                Message msg = handler.obtainMessage(1003);
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        });
        ImageView fullScreen = (ImageView) activity.findViewById(R.id.video_full_screen);
        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                position = videoView.getCurrentPosition();
                videoView.pause();
                isFullScreen = true;
                Intent intent = new Intent(activity, FullScreenPlayActivity.class);
                intent.putExtra("path", playPath);
                intent.putExtra("position", position);
                activity.startActivityForResult(intent, 1002);
            }
        });
    }

    public void startPlayer(String path) {
        position = 0;
        playPath = path;
        videoView.setVideoPath(path);
        videoView.start();
    }

    /**
     * 从记录的位置继续播放
     */
    public void startRePlayer(String path) {
        playPath = path;
        videoView.setVideoPath(path);
        videoView.seekTo(position);
        videoView.start();
    }

    public void joinOnStop() {
        position = videoView.getCurrentPosition();
        videoView.pause();
        stopTime = System.currentTimeMillis();
    }

    /**
     * @return true when the player was left longer than EXIT_LIMIT; the kept position is then dropped
     */
    public boolean judgeExitTime() {
        boolean isOut = stopTime > 0 && System.currentTimeMillis() - stopTime > EXIT_LIMIT;
        if (isOut) {
            position = 0;
        }
        stopTime = 0;
        return isOut;
    }

    public boolean isVideoView() {
        return videoView != null;
    }

    public boolean isToggleFullScreen() {
        return isFullScreen;
    }

    /**
     * 全屏返回：取全屏播放到的位置
     */
    public void joinOnResult() {
        isFullScreen = false;
        position = fullScreenPosition;
        videoView.seekTo(position);
    }

    public void destroy() {
        position = 0;
        videoView.stopPlayback();
    }
}
