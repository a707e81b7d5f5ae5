/*
 * Gives empty default bodies for five lifecycle steps, so a subclass overrides only the steps it
 * uses. The final int kind is set once at construction and tells the subclasses apart.
 */
package callbacks;

import android.app.Activity;

/**
 * Activity lifecycle callbacks as ActivityLifecycleDelegate forwards them. Each does nothing here;
 * subclasses override the ones they need. kind tells the subclasses apart.
 */
public abstract class ActivityCallbacks {
    public final int kind;

    public ActivityCallbacks(int kind) {
        this.kind = kind;
    }

    public void activityCreated(Activity activity) {
    }

    public void activityStarted(Activity activity) {
    }

    public void activityResumed(Activity activity) {
    }

    public void activityPaused(Activity activity) {
    }

    public void activityStopped(Activity activity) {
    }
}
