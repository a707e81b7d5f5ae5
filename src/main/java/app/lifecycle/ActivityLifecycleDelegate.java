package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

import callbacks.AppContext;

/**
 * Forwards created, started, resumed, paused and stopped to AppContext. Destroyed and
 * save-instance-state are not forwarded.
 */
public final class ActivityLifecycleDelegate
    implements android.app.Application.ActivityLifecycleCallbacks
{

    public final AppContext delegate;

    public ActivityLifecycleDelegate(AppContext delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle)
    {
        // The saved-state Bundle is dropped, so AppContext sees a fresh creation and a restore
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
