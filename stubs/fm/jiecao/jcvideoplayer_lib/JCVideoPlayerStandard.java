// Stand-in for JCVideoPlayer 5.x (fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard): the standard player, which
// shows its title over the video; not the real library.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Only a title lies over the video here, while the library's standard player also shows start,
 * progress and full-screen controls.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {
    private final TextView titleTextView;

    public JCVideoPlayerStandard(Context context) {
        this(context, null);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        titleTextView.setPadding(padding, padding, padding, padding);
        addView(titleTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    public boolean setUp(String url, int screen, Object... objects) {
        if (!super.setUp(url, screen, objects)) {
            return false;
        }
        titleTextView.setText(objects != null && objects.length > 0 && objects[0] != null ? objects[0].toString() : "");
        return true;
    }
}
