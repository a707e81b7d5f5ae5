package app.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Points Fabric's currentActivity at the last activity created, started or resumed. The weak
 * reference lets that activity still be collected.
 */
public final class ActivityTracker extends callbacks.ActivityCallbacks {
    public final Fabric core;

    public ActivityTracker(Fabric k) {
        super(0);
        core = k;
    }

    @Override
    public final void activityStarted(Activity ak) {
        Fabric k = core;
        k.currentActivity = new WeakReference(ak);
    }

    @Override
    public final void activityResumed(Activity ak) {
        Fabric k = core;
        k.currentActivity = new WeakReference(ak);
    }

    @Override
    public final void activityCreated(Activity ak) {
        Fabric k = core;
        k.currentActivity = new WeakReference(ak);
    }

}
