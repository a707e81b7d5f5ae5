/*
 * Runs one handler step, chosen by number, on the handler's executor, so steps queued in order
 * change processor and the files in that order. It logs any exception so the executor thread keeps
 * running.
 */
package answers;

/**
 * One step of the events handler, run on its executor. id picks the step: 0 disables event
 * handling, 1 sends the files waiting to be sent, 2 enables event handling, 3 flushes the current
 * events file, 4 handles the event in builder.
 */
public final class EventRunnable implements Runnable {
    public final AnswersEventsHandler handler;
    public final int id;
    public final SessionEventBuilder builder;

    public EventRunnable(AnswersEventsHandler handler, int id) {
        this(handler, id, null);
    }

    public EventRunnable(AnswersEventsHandler handler, int id, SessionEventBuilder builder) {
        this.handler = handler;
        this.id = id;
        this.builder = builder;
    }

    @Override
    public final void run() {
        try {
            switch (id) {
                case 0:
                    // The current processor is stopped before it is replaced, which cancels the
                    // periodic roll-over when that processor is the handler.
                    handler.processor.onStop();
                    handler.processor = handler.disabled;
                    break;
                case 1:
                    handler.sendPendingFiles();
                    break;
                case 2:
                    // processor is switched to the handler before onStart is called on it.
                    handler.processor = handler;
                    handler.processor.onStart();
                    break;
                case 3:
                    handler.flush();
                    break;
                // Any id other than 0 to 3 is treated as an event, so builder must be set for such
                // ids.
                default:
                    handler.processor.onEvent(builder);
                    break;
            }
        } catch (Exception e) {
            // This also catches the checked IOException that step 1 can throw.
            app.lifecycle.Fabric.getLogger().logError("Answers");
        }
    }
}
