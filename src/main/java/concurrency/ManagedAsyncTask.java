/*
 * Keeps a background task's status in a volatile field, so every thread sees changes to it.
 */
package concurrency;

/**
 * Base of a task run once in the background. status tells where it is: 1 pending (not started),
 * 2 running, 3 finished.
 */
public abstract class ManagedAsyncTask {
    public volatile int status = 1;
}
