/*
 * Plays the video linked from the intent full-screen, with the screen kept on and a black
 * background behind the centred video. All views are built in code, and the listeners are wired
 * before the video URI is set. mPosition carries the playback point across lifecycle calls:
 * onPause records it, onSaveInstanceState stores it, onCreate reads it back, and both onPrepared
 * and onResume seek to it.
 */
package com.lorvador.components.video;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Full-screen player for a video link: plays the URL of the "vUrl" extra with the system
 * VideoView and media controls, showing the "vTitle" extra on top when it is not empty. Playback
 * starts once the video is prepared and the screen closes when it ends; errors get the
 * VideoView's own message.
 */
public class PlayerActivity extends Activity {

    private VideoView mVideoView;
    /**
     * Playback point in milliseconds; 0 means playback starts from the beginning.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView below, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mVideoView = new VideoView(this);
        FrameLayout.LayoutParams videoLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(mVideoView, videoLp);

        String title = getIntent().getStringExtra("vTitle");
        if (!TextUtils.isEmpty(title)) {
            TextView titleTv = new TextView(this);
            titleTv.setText(title);
            titleTv.setTextColor(Color.WHITE);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // 12 dp converted to pixels for this screen's density; at density 2.0 this gives 24
            // px.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            titleTv.setPadding(pad, pad, pad, pad);
            // 0x66 alpha is about 40% opacity, so the video stays visible behind the title.
            titleTv.setBackgroundColor(0x66000000);
            root.addView(titleTv, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        }
        setContentView(root);

        // Only a recreated activity has a saved position; a fresh start keeps 0.
        if (savedInstanceState != null) {
            mPosition = savedInstanceState.getInt("vPosition");
        }
        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A position of 0 skips the seek, so new playback starts at the beginning.
                if (mPosition > 0) {
                    mVideoView.seekTo(mPosition);
                }
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("vUrl");
        // A missing or blank link closes the screen before any video is loaded.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // Trimming drops whitespace around the link before it is parsed.
        mVideoView.setVideoURI(Uri.parse(url.trim()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            // Record the position before pausing, so onSaveInstanceState and onResume use the
            // point where playback stopped.
            mPosition = mVideoView.getCurrentPosition();
            mVideoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("vPosition", mPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // At 0 nothing happens here, and playback waits for onPrepared instead.
        if (mVideoView != null && mPosition > 0) {
            mVideoView.seekTo(mPosition);
            mVideoView.start();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The player opens without a transition, and closes the same way.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            // Stops playback before the activity is destroyed.
            mVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
