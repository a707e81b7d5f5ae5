package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for play-services-base's obfuscated sign-in coordinator (zact). It holds the callback
 * (zac) that is told the ConnectionResult when sign-in ends.
 */
public final class zact {

    /** Told the outcome of the sign-in. */
    public interface Callback {
        void zae(ConnectionResult result);
    }

    private final Callback callback;

    public zact(Callback callback) {
        this.callback = callback;
    }

    public static Callback zac(zact coordinator) {
        return coordinator.callback;
    }
}
