/*
 * Static helpers: one clears an activity's exit transition by setting it to null, and the other
 * reads a web error's code.
 */
package app.ui;

import android.webkit.WebResourceError;

import app.transition.ActivityTransitionHost;

public abstract class WebCompat {
    public static void clearExitTransition (ActivityTransitionHost activity) {
        activity.setExitTransition(null);
    }

    public static void handleWebError (WebResourceError error) {
        error.getErrorCode();
    }
}
