// Stand-in for Transitions-Everywhere 1.x (android.transitions.everywhere.TransitionManager): delegates to the
// platform's android.transition.TransitionManager; not the real library.
package android.transitions.everywhere;

public class TransitionManager {
    public static void go(Scene scene, TransitionSet transition) {
        android.transition.TransitionManager.go(scene.platformScene(), transition);
    }
}
