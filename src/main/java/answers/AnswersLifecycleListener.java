/*
 * Forwards four activity lifecycle callbacks to the controller as START, RESUME, PAUSE and STOP
 * events. It also tells the background manager of each resume and pause, so that it can cancel or
 * schedule the delayed flush.
 */
package answers;

import android.app.Activity;

import callbacks.ActivityCallbacks;

/**
 * Logs each activity start, resume, pause and stop as an event, and has the events flushed when
 * the app stays in the background.
 */
public final class AnswersLifecycleListener extends ActivityCallbacks {
    public final AnswersController controller;
    public final BackgroundManager backgroundManager;

    public AnswersLifecycleListener(AnswersController controller, BackgroundManager backgroundManager) {
        super(1);
        this.controller = controller;
        this.backgroundManager = backgroundManager;
    }

    @Override
    public final void activityStarted(Activity activity) {
        controller.logActivityEvent(activity, EventType.START);
    }

    @Override
    public final void activityResumed(Activity activity) {
        controller.logActivityEvent(activity, EventType.RESUME);
        // The resume event is logged first, then any pending background flush is cancelled.
        backgroundManager.onActivityResumed();
    }

    @Override
    public final void activityPaused(Activity activity) {
        controller.logActivityEvent(activity, EventType.PAUSE);
        // The pause event is logged before the flush is scheduled.
        backgroundManager.onActivityPaused();
    }

    @Override
    public final void activityStopped(Activity activity) {
        // Stops are only logged; the background flush depends on pauses and resumes alone.
        controller.logActivityEvent(activity, EventType.STOP);
    }
}
