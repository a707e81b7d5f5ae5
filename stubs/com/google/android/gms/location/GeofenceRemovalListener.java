package com.google.android.gms.location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for play-services-location's obfuscated result listener of a geofence removal: it
 * completes the caller's task with the call's status (success, or an ApiException).
 */
public final class GeofenceRemovalListener {
    private final TaskCompletionSource<Void> source;

    public GeofenceRemovalListener(TaskCompletionSource source) {
        this.source = source;
    }

    public void zza(Status status) {
        if (status.isSuccess()) {
            source.setResult(null);
        } else {
            source.setException(new ApiException(status));
        }
    }
}
