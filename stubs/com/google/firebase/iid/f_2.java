package com.google.firebase.iid;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Stand-in for firebase-iid's obfuscated pending request to the instance-id service: its id and
 * the task its reply completes, with the reply bundle (d) or with the service's failure (b).
 */
public final class f_2 {
    final int id;
    private final TaskCompletionSource<Bundle> source = new TaskCompletionSource<>();

    f_2(int id) {
        this.id = id;
    }

    Task<Bundle> task() {
        return source.getTask();
    }

    public void b(zzak failure) {
        source.trySetException(failure);
    }

    public void d(Bundle reply) {
        source.trySetResult(reply);
    }
}
