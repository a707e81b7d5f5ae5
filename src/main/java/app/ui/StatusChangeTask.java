/*
 * A Runnable that takes a status from the player to whatever listener the PlaybackManager holds at
 * the moment the task runs on the handler's thread.
 */
package app.ui;

/**
 * The app's runnable that tells the screen on top the player's new status
 * on the handler's thread: 0 started, 1 stopped. With no screen there is nobody to tell.
 */
public final class StatusChangeTask implements Runnable {

    public final PlaybackManager owner;
    public final int status;
    public final int kind;

    public StatusChangeTask(PlaybackManager owner, int status, int kind) {
        this.owner = owner;
        this.status = status;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The listener is read when the task runs, not when it is posted. A screen that went away
        // in between is skipped, not called.
        PlaybackCallback listener = this.owner.listener;
        if (listener != null) {
            listener.onStatusChanged(this.status);
        }
    }
}
