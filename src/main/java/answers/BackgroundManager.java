/*
 * Keeps at most one delayed flush in an AtomicReference. A pause schedules one on the executor
 * when none is pending, a resume removes and cancels it, and the scheduled BackgroundTask does the
 * flushing.
 */
package answers;

import app.bluetooth.BackgroundTask;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Flushes the events of every listener when the app goes to the background: an activity pause
 * schedules the flush, and a resume before it runs cancels it. pending holds the scheduled flush.
 */
public final class BackgroundManager {
    /** Wait after a pause before flushing, in milliseconds. */
    public static final long BACKGROUND_DELAY_MS = 5000L;

    public final ScheduledExecutorService executor;
    public final ArrayList listeners = new ArrayList();
    public final AtomicReference pending = new AtomicReference();

    public BackgroundManager(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    public void onActivityPaused() {
        if (pending.get() == null) {
            // For example, a pause at t=0 schedules the flush for t=5000 ms; a resume at t=3000
            // cancels it, while a resume at t=6000 cancels a future that has already run, which
            // has no effect.
            Future flush = executor.schedule(new BackgroundTask(4, this), BACKGROUND_DELAY_MS, TimeUnit.MILLISECONDS);
            // Another pause may have scheduled one meanwhile; only one flush is kept.
            if (!pending.compareAndSet(null, flush)) {
                flush.cancel(false);
            }
        }
    }

    public void onActivityResumed() {
        // getAndSet empties the slot atomically, so a pause that races with this resume can
        // schedule afresh.
        Future flush = (Future) pending.getAndSet(null);
        if (flush != null) {
            flush.cancel(false);
        }
    }
}
