package answers;

/**
 * One step of the events flush task, run on its executor. id picks the step: 0 disables event
 * handling, 1 sends the files waiting to be sent, 2 enables event handling, 3 flushes the current
 * events file, 4 handles the event in builder.
 */
public final class EventRunnable implements Runnable {
    public final EventsFlushTask task;
    public final int id;
    public final SessionEventBuilder builder;

    public EventRunnable(EventsFlushTask task, int id) {
        this(task, id, null);
    }

    public EventRunnable(EventsFlushTask task, int id, SessionEventBuilder builder) {
        this.task = task;
        this.id = id;
        this.builder = builder;
    }

    @Override
    public final void run() {
        try {
            switch (id) {
                case 0:
                    task.processor.onStop();
                    task.processor = task.disabled;
                    break;
                case 1:
                    task.sendPendingFiles();
                    break;
                case 2:
                    task.processor = task;
                    task.processor.onStart();
                    break;
                case 3:
                    task.flush();
                    break;
                default:
                    task.processor.onEvent(builder);
                    break;
            }
        } catch (Exception e) {
            app.lifecycle.Fabric.getLogger().logError("Answers");
        }
    }
}
