package com.google.android.gms.common.api.internal;

import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for play-services-base's obfuscated client state holder: a lock (n) and the queue of
 * operations held back while the client could not run them. d runs the queued operations in
 * order; the caller holds n while it does.
 */
public final class b {
    public final Lock n = new ReentrantLock();
    private final Queue<Runnable> pending;

    public b(Queue<Runnable> pending) {
        this.pending = pending;
    }

    public static void d(b state) {
        Runnable operation;
        while ((operation = state.pending.poll()) != null) {
            operation.run();
        }
    }
}
