// Stand-in for Transitions-Everywhere 1.x (android.transitions.everywhere.Scene): delegates to the platform's
// android.transition.Scene; not the real library.
package android.transitions.everywhere;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Wraps the platform Scene, needing API 19, unlike the library's API 14.
 */
public class Scene {
    private final android.transition.Scene scene;

    private Scene(android.transition.Scene scene) {
        this.scene = scene;
    }

    public static Scene getSceneForLayout(ViewGroup sceneRoot, int layoutId, Context context) {
        return new Scene(android.transition.Scene.getSceneForLayout(sceneRoot, layoutId, context));
    }

    public ViewGroup getSceneRoot() {
        return scene.getSceneRoot();
    }

    android.transition.Scene platformScene() {
        return scene;
    }
}
