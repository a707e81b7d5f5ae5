/*
 * Keeps fabric.currentActivity pointing at the activity from the latest created, started or
 * resumed callback, each storing a new weak reference, so the tracker itself does not keep an
 * activity from being collected.
 */
package app.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class ActivityTracker extends callbacks.ActivityCallbacks {
    public final Fabric fabric;

    public ActivityTracker(Fabric fabric) {
        super(0);
        this.fabric = fabric;
    }

    @Override
    public final void activityStarted(Activity activity) {
        fabric.currentActivity = new WeakReference(activity);
    }

    @Override
    public final void activityResumed(Activity activity) {
        fabric.currentActivity = new WeakReference(activity);
    }

    @Override
    public final void activityCreated(Activity activity) {
        fabric.currentActivity = new WeakReference(activity);
    }

}
