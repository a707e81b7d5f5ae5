/*
 * Single-method interface for objects that accept an exit transition.
 */
package app.transition;

import android.transition.Transition;

/**
 * A screen whose exit transition can be set (or cleared with null).
 */
public interface ActivityTransitionHost {

    void setExitTransition(Transition transition);

}
