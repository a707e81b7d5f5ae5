/*
 * Wraps a job so that an Exception it throws is caught and logged, and the executor's worker
 * thread stays alive for later jobs.
 */
package crash.report;

import app.lifecycle.Fabric;

/**
 * Runs a runnable on an executor; a failure is logged instead of ending the worker thread. kind
 * names the job for the log.
 */
public final class LoggingRunnable implements Runnable {
    public final Runnable runnable;
    public final int kind;

    public LoggingRunnable(Runnable runnable, int kind) {
        this.runnable = runnable;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            runnable.run();
        } catch (Exception e) {
            Fabric.getLogger().logError("CrashlyticsCore");
        }
    }
}
