package com.google.android.gms.internal.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for play-services-base's obfuscated executor factory (zaq), which the code implements:
 * a single-thread pool from a thread factory (zaa), a pool of a size and priority (zab), and a
 * pool of a size from a thread factory (zac).
 */
public interface zaq {
    ExecutorService zaa(ThreadFactory threadFactory, int priority);

    ExecutorService zab(int poolSize, int priority);

    ExecutorService zac(int poolSize, ThreadFactory threadFactory, int priority);
}
