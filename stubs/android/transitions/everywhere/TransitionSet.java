// Stand-in for Transitions-Everywhere 1.x (android.transitions.everywhere.TransitionSet): the platform's
// android.transition.TransitionSet under the library's name; not the real library.
package android.transitions.everywhere;

public class TransitionSet extends android.transition.TransitionSet {
}
