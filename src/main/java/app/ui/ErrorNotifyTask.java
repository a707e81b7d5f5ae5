package app.ui;

/**
 * Passes an error to the manager's listener, or shows a notification when no listener is set.
 */
public final class ErrorNotifyTask implements Runnable {

    public final PlaybackManager owner;

    public final int extra;

    public final boolean flag;

    public final int code;

    public final String message;

    public ErrorNotifyTask(PlaybackManager owner, int code, String message, boolean flag, int extra) {
        this.owner = owner;
        this.code = code;
        this.message = message;
        this.flag = flag;
        this.extra = extra;
    }

    @Override
    public final void run() {

        PlaybackManager playerManager = this.owner;
        PlaybackCallback listener = playerManager.listener;

        String code = this.message;

        int errorType = this.code;

        if (listener != null) {
            // When a listener is set, message, code and flag go to it unchanged, and extra is not
            // used.
            listener.onEvent(code, errorType, this.flag);
            return;
        }
        // extra is used only when the error goes to a notification.
        int messageId = this.extra;

        // Without a listener the error goes to a notification; type 3 always shows AE0003.
        if (errorType != 3) {
            playerManager.showNotification(messageId, code);
        } else {
            playerManager.showNotification(messageId, "AE0003");
        }
    }
}
