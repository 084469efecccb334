// Stand-in for JCVideoPlayer 5.x (fm.jiecao.jcvideoplayer_lib.JCVideoPlayer): a FrameLayout that plays a URL with
// the platform's VideoView; one player plays at a time. No full-screen mode. Not the real library.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class JCVideoPlayer extends FrameLayout {
    public static final int SCREEN_LAYOUT_NORMAL = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    private static JCUserAction jcUserAction;
    private static JCVideoPlayer playing;

    protected final VideoView videoView;
    protected String url;
    protected int currentScreen;
    protected Object[] objects;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onEvent(JCUserAction.ON_AUTO_COMPLETE);
            }
        });
    }

    public static void setJcUserAction(JCUserAction action) {
        jcUserAction = action;
    }

    /**
     * Sets what to play; objects[0], when given, is the title. Returns false when the URL is already
     * set up.
     */
    public boolean setUp(String url, int screen, Object... objects) {
        if (url != null && url.equals(this.url) && screen == currentScreen) {
            return false;
        }
        this.url = url;
        this.currentScreen = screen;
        this.objects = objects;
        return true;
    }

    public void startVideo() {
        if (url == null) {
            onEvent(JCUserAction.ON_CLICK_START_ERROR);
            return;
        }
        if (playing != null && playing != this) {
            playing.release();
        }
        playing = this;
        onEvent(JCUserAction.ON_CLICK_START_ICON);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    /**
     * Leaves full screen when a player is in it. This player has no full-screen mode, so there is never
     * one to leave and back goes on as usual.
     */
    public static boolean backPress() {
        return false;
    }

    public static void releaseAllVideos() {
        if (playing != null) {
            playing.release();
            playing = null;
        }
    }

    protected void release() {
        videoView.stopPlayback();
    }

    protected void onEvent(int type) {
        if (jcUserAction != null) {
            jcUserAction.onEvent(type, url, currentScreen, objects);
        }
    }
}
