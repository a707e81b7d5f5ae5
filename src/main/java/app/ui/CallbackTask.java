/*
 * Delivers one report of a number and a text to the PlaybackManager's current listener, through
 * the callback that mode picks. The listener is read when run executes, not when the task is
 * built, so a listener set or cleared in between is the one that counts.
 */
package app.ui;

public final class CallbackTask implements Runnable {

    public final PlaybackManager owner;

    public final String text;

    public final int value;

    public final int mode;

    public CallbackTask(PlaybackManager owner, int value, String text, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
        this.text = text;
    }

    /**
     * flag is not stored. Tasks built this way always use mode 0 and report through onError.
     */
    public CallbackTask(PlaybackManager owner, int value, String text, boolean flag) {
        this.mode = 0;
        this.owner = owner;
        this.value = value;
        this.text = text;
    }

    @Override
    public final void run() {

        // mode selects which listener callback receives value and text.
        switch (this.mode) {

            // Modes 0 to 2 drop the report when no listener is set.
            case 0:
                PlaybackCallback callback = this.owner.listener;

                if (callback != null) {

                    callback.onError(this.value, this.text);
                    return;
                }
                return;

            case 1:
                PlaybackCallback playerCallback = this.owner.listener;

                if (playerCallback != null) {

                    playerCallback.onServiceError(this.value, this.text);
                    return;
                }
                return;

            case 2:
                PlaybackCallback callback2 = this.owner.listener;

                if (callback2 != null) {

                    callback2.onFailure(this.value, this.text);
                    return;
                }
                return;

            default:
                // Other modes show a dialog on the listener, which must then be a BaseActivity.
                // When no listener is set, they post a notification with the same value and text.
                PlaybackManager manager2 = this.owner;

                PlaybackCallback listener = manager2.listener;

                String message = this.text;

                int priority = this.value;

                if (listener != null) {
                    ((BaseActivity)listener).showDialog(priority, message);
                    return;
                }
                manager2.showNotification(priority, message);
                return;
        }
    }
}
