package com.google.android.gms.common.api.internal;

import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for play-services-base's obfuscated client state holder: a lock and the queue of
 * operations held back while the client could not run them. runQueued runs the queued operations
 * in order; the caller holds the lock while it does.
 */
public final class QueuedOperations {
    public final Lock lock = new ReentrantLock();
    private final Queue<Runnable> pending;

    public QueuedOperations(Queue<Runnable> pending) {
        this.pending = pending;
    }

    public static void runQueued(QueuedOperations state) {
        Runnable operation;
        while ((operation = state.pending.poll()) != null) {
            operation.run();
        }
    }
}
