package com.google.android.gms.location;

import com.google.android.gms.internal.location.zzaz;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for play-services-location's FusedLocationProviderClient, with what the code calls:
 * zzd answers a last-location request from the location client (zzaz), and
 * removeLocationUpdates ends the updates of a callback. This stand-in delivers no updates of its
 * own, so removal has nothing to stop and completes at once.
 */
public class FusedLocationProviderClient {

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Tasks.forResult(null);
    }

    public void zzd(zzaz client, TaskCompletionSource source) {
        source.setResult(client.getLastLocation());
    }
}
