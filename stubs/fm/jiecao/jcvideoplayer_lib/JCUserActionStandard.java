// Stand-in for JCVideoPlayer 5.x (fm.jiecao.jcvideoplayer_lib.JCUserActionStandard): the events of the standard
// player; not the real library.
package fm.jiecao.jcvideoplayer_lib;

public interface JCUserActionStandard extends JCUserAction {
    int ON_CLICK_START_THUMB = 101;
    int ON_CLICK_BLANK = 102;
}
