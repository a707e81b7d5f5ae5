package app.ui;

/**
 * Passes an error to the manager's listener, or shows a notification when no listener is set.
 */
public final class ErrorNotifyTask implements Runnable {

    public final PlaybackManager owner;

    public final int actionCode;

    public final boolean triggerLogin;

    public final int code;

    public final String message;

    public ErrorNotifyTask(PlaybackManager owner, int code, String message, boolean triggerLogin, int actionCode) {
        this.owner = owner;
        this.code = code;
        this.message = message;
        this.triggerLogin = triggerLogin;
        this.actionCode = actionCode;
    }

    @Override
    public final void run() {

        PlaybackManager playerManager = this.owner;
        PlaybackCallback listener = playerManager.listener;

        if (listener != null) {
            // When a listener is set, message, code and triggerLogin go to it unchanged, and
            // actionCode is not used.
            listener.onEvent(message, code, this.triggerLogin);
            return;
        }
        // actionCode is used only when the error goes to a notification.
        // Without a listener the error goes to a notification; type 3 always shows AE0003.
        if (code != 3) {
            playerManager.showNotification(actionCode, message);
        } else {
            playerManager.showNotification(actionCode, "AE0003");
        }
    }
}
