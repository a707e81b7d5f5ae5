package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import callbacks.ActivityCallbacks;

/**
 * Forwards created, started, resumed, paused and stopped to ActivityCallbacks. Destroyed and
 * save-instance-state are not forwarded.
 */
public final class ActivityLifecycleDelegate
    implements android.app.Application.ActivityLifecycleCallbacks
{

    public final ActivityCallbacks delegate;

    public ActivityLifecycleDelegate(ActivityCallbacks delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle)
    {
        // The saved-state Bundle is dropped, so ActivityCallbacks sees a fresh creation and a restore
        // identically.
        delegate.activityCreated(activity);
    }

    @Override
    public final void onActivityDestroyed(Activity activity)
    {
    }

    @Override
    public final void onActivityPaused(Activity activity)
    {
        delegate.activityPaused(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity)
    {
        delegate.activityResumed(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {
    }

    @Override
    public final void onActivityStarted(Activity activity)
    {
        delegate.activityStarted(activity);
    }

    @Override
    public final void onActivityStopped(Activity activity)
    {
        delegate.activityStopped(activity);
    }
}
