package com.google.android.gms.common.api.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Stand-in for play-services-basement's obfuscated lifecycle fragment of a platform Activity
 * (zzb): it follows the activity's lifecycle so that a LifecycleCallback added late can be
 * replayed up to where the activity is. zza gives the state reached (0 none, 1 created,
 * 2 started, 3 resumed, 4 stopped, 5 destroyed), zzb the saved state it was created with.
 */
public class zzb implements Application.ActivityLifecycleCallbacks {
    private final Activity activity;
    private int state;
    private Bundle savedState;

    public zzb(Activity activity) {
        this.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public static int zza(zzb fragment) {
        return fragment.state;
    }

    public static Bundle zzb(zzb fragment) {
        return fragment.savedState;
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        if (a == activity) {
            state = 1;
            savedState = savedInstanceState;
        }
    }

    @Override
    public void onActivityStarted(Activity a) {
        if (a == activity) {
            state = 2;
        }
    }

    @Override
    public void onActivityResumed(Activity a) {
        if (a == activity) {
            state = 3;
        }
    }

    @Override
    public void onActivityPaused(Activity a) {
    }

    @Override
    public void onActivityStopped(Activity a) {
        if (a == activity) {
            state = 4;
        }
    }

    /**
     * Ignores the outgoing state; the library's fragment passes it on to each added
     * LifecycleCallback's onSaveInstanceState.
     */
    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        if (a == activity) {
            state = 5;
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
