/*
 * Plays a single video full page. The URL and title come from the launching intent's extras, and
 * playback starts shortly after the view is set up. The back key goes to the player first, and all
 * players are released whenever the page pauses.
 */
package com.android.mileslife.view.activity.ntv;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.android.mileslife.R;
import com.android.mileslife.view.activity.dor.AppSwipeActivity;
import com.android.mileslife.xutil.MilesHandler;

import fm.jiecao.jcvideoplayer_lib.JCUserActionStandard;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * 简短描述:预览视频页
 */

public class PreviewVideoActivity extends AppSwipeActivity {


    @Override
    protected int getContentViewResId() {
        return R.layout.preview_video_activity;
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        final JCVideoPlayerStandard videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.preview_video_jc);
        Bundle bundle = getIntent().getExtras();
        // Both values are read from the intent's extras bundle with the keys "vUrl" and "vTitle";
        // the title is handed to the player together with the URL.
        videoPlayer.setUp(bundle.getString("vUrl"), 0
                , bundle.getString("vTitle"));
        JCVideoPlayer.setJcUserAction(new JCUserActionStandard() {
            @Override
            public void onEvent(int type, String url, int screen, Object... objects) {
            }
        });

        // Playback is posted to run 100 ms later on a new MilesHandler instead of being started
        // inline inside initView.
        new MilesHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPlayer.startVideo();
            }
        }, 100);


    }

    @Override
    public void onBackPressed() {

        // backPress returns true when the player handled the key itself; the activity then stays
        // open, and overridePendingTransition(0, 0) suppresses any transition animation.
        if (JCVideoPlayer.backPress()) {
            overridePendingTransition(0, 0);
            return;
        }
        super.onBackPressed();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here stops playback each time the page leaves the foreground, not only when it
        // finishes.
        JCVideoPlayer.releaseAllVideos();
    }
}
