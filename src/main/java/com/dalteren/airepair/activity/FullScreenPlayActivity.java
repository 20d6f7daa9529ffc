/*
 * A full-screen video player that reports back to its caller. It hides the status bar, then starts
 * the "path" video at "position". Completion, the exit button, back and leaving by Home all end in
 * back(). back() stores the position reached in PlayerControl.fullScreenPosition and then finishes
 * with RESULT_OK and two flags that tell which of these ended playback.
 */
package com.dalteren.airepair.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.dalteren.airepair.R;
import com.dalteren.airepair.video.PlayerControl;

/**
 * Plays the "path" extra full screen from "position" and answers request 1002 with "isPlayFinish",
 * "isClickHome"; PlayerControl takes the position reached from fullScreenPosition.
 */
public class FullScreenPlayActivity extends Activity {
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_play);
        videoView = (VideoView) findViewById(R.id.full_screen_vv);
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.seekTo(getIntent().getIntExtra("position", 0));
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                back(true, false);
            }
        });
        findViewById(R.id.full_screen_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back(false, false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        back(false, false);
    }

    // Home 键离开
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        back(false, true);
    }

    /**
     * Every way out comes through here, so the position is read while videoView still holds it.
     * Completion passes (true, false), Home passes (false, true), and exit or back pass (false,
     * false).
     */
    private void back(boolean isPlayFinish, boolean isClickHome) {
        PlayerControl.fullScreenPosition = videoView.getCurrentPosition();
        Intent data = new Intent();
        data.putExtra("isPlayFinish", isPlayFinish);
        data.putExtra("isClickHome", isClickHome);
        setResult(RESULT_OK, data);
        finish();
    }
}
