package com.google.android.gms.location;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for play-services-location's obfuscated result listener of a location settings check:
 * it completes the caller's task with the result, or with an ApiException when the settings
 * do not suffice.
 */
public final class LocationSettingsResultListener {
    private final TaskCompletionSource<LocationSettingsResult> source;

    public LocationSettingsResultListener(TaskCompletionSource source) {
        this.source = source;
    }

    public void zza(LocationSettingsResult result) {
        if (result.getStatus().isSuccess()) {
            source.setResult(result);
        } else {
            source.setException(new ApiException(result.getStatus()));
        }
    }
}
