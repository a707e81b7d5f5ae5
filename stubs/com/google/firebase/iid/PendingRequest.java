package com.google.firebase.iid;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for firebase-iid's obfuscated pending request to the instance-id service: its id and
 * the task its reply completes, with the reply bundle (complete) or with the service's failure
 * (fail).
 */
public final class PendingRequest {
    final int id;
    private final TaskCompletionSource<Bundle> source = new TaskCompletionSource<>();

    PendingRequest(int id) {
        this.id = id;
    }

    Task<Bundle> task() {
        return source.getTask();
    }

    public void fail(zzak failure) {
        source.trySetException(failure);
    }

    public void complete(Bundle reply) {
        source.trySetResult(reply);
    }
}
