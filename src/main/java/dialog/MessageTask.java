/*
 * Runs as a Runnable to show the update prompt and does nothing when no update is required. It
 * shows the dialog through the owner's current listener, or the owner's notification when there is
 * none; both get the same message code and the server's message.
 */
package dialog;

import app.ui.BaseActivity;
import app.ui.PlaybackCallback;
import app.ui.PlaybackManager;

/**
 * Tells the user that the server asks for an app update. The message is the server's error code;
 * dialog 5 and notification 5 both lead to the update page. The listener must be a BaseActivity;
 * with no listener the notification is shown instead.
 */
public final class MessageTask implements Runnable {

    public static final int UPDATE_MESSAGE = 5;

    public final PlaybackManager owner;

    public final boolean updateRequired;

    public final String message;

    public MessageTask(PlaybackManager owner, boolean updateRequired, String message) {
        this.owner = owner;
        this.updateRequired = updateRequired;
        this.message = message;
    }

    @Override
    public final void run() {
        if (!this.updateRequired) {
            return;
        }
        // The listener is read when the task runs, not when it is made, so an activity attached or
        // gone in between decides which path is taken.
        PlaybackCallback listener = this.owner.listener;
        if (listener != null) {
            ((BaseActivity) listener).showDialog(UPDATE_MESSAGE, this.message);
        } else {
            this.owner.showNotification(UPDATE_MESSAGE, this.message);
        }
    }
}
