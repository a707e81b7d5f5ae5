/*
 * Performs one deferred UI step on a PlaybackManager's listener, selected by the action code given
 * at construction. The listener is read when run executes, so if it has been removed in the
 * meantime most actions do nothing; only action 2 falls back to a notification. Several actions
 * cast the listener to BaseActivity to show or dismiss dialogs or open screens, so they expect an
 * activity as listener.
 */
package app.ui;

import android.content.SharedPreferences;

import app.bluetooth.ChannelManager;
import app.core.AppContext;

public final class DelayedAction implements Runnable {

    /**
     * Manager whose listener, notification method and local storage the actions use.
     */
    public final PlaybackManager owner;

    /**
     * Action code read by run; codes of 14 and above and negative codes behave like 11.
     */
    public final int action;

    public DelayedAction(PlaybackManager owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    /**
     * Action 8, which resets the listener, when the flag holds; else action 1, which does nothing.
     */
    public DelayedAction(PlaybackManager owner, boolean flag) {
        this.action = flag ? 8 : 1;
        this.owner = owner;
    }

    @Override
    public final void run() {

        // action selects what is done on the listener; most actions do nothing without one.
        switch (this.action) {

            // Codes 0 and 6 both confirm with true.
            case 0:
                PlaybackCallback callback = this.owner.listener;

                if (callback != null) {

                    callback.onConfirmResult(true);
                }
                break;

            case 1:
                PlaybackCallback listener2 = this.owner.listener;

                if (listener2 != null) {
                    listener2.getClass();
                }
                break;

            case 2:
                PlaybackManager manager3 = this.owner;

                PlaybackCallback listener3 = manager3.listener;

                if (listener3 != null) {

                    // Codes 2, 3, 4, 5, 10 and 12 need the listener to be a BaseActivity; any
                    // other PlaybackCallback throws ClassCastException.
                    BaseActivity activity3 = (BaseActivity) listener3;
                    // Uses dialog id 6 with the fixed text AE0004, and the notification fallback
                    // below passes the same pair.
                    activity3.showDialog(6, "AE0004");
                }
                else {
                    manager3.showNotification(6, "AE0004");
                }
                break;

            case 3:
                PlaybackCallback listener4 = this.owner.listener;

                if (listener4 != null) {

                    BaseActivity activity4 = (BaseActivity) listener4;
                    // The open dialog is dismissed first, then the splash screen is opened with
                    // null as its argument.
                    activity4.dismissDialog();
                    activity4.openSplash(null);
                }
                break;

            case 4:
                // Asks the activity for dialog 0 with no text.
                PlaybackCallback listener5 = this.owner.listener;

                if (listener5 != null) {

                    ((BaseActivity) listener5).showDialog(0, (String) null);
                }
                break;

            case 5:
                PlaybackCallback listener6 = this.owner.listener;

                if (listener6 != null) {
                    ((BaseActivity) listener6).dismissDialog();
                }
                break;

            case 6:
                PlaybackCallback listener7 = this.owner.listener;

                if (listener7 != null) {

                    listener7.onConfirmResult(true);
                }
                break;

            case 7:
                // Codes 7 and 13 both report status 1; code 10 also does so before opening
                // login.
                PlaybackCallback listener8 = this.owner.listener;

                if (listener8 != null) {

                    listener8.onStatusChanged(1);
                }
                break;

            case 8:
                PlaybackCallback listener9 = this.owner.listener;

                if (listener9 != null) {

                    // The boolean constructor builds this code when its flag is true.
                    listener9.onReset();
                }
                break;

            case 9:
                PlaybackManager manager10 = this.owner;

                PlaybackCallback listener10 = manager10.listener;

                if (listener10 != null) {

                    ((ChannelManager) manager10.localStorage.owner).getClass();

                    // The stored history list is removed from the app preferences with commit,
                    // which writes synchronously, so the entry is gone before the listener hears
                    // onStopped.
                    SharedPreferences prefs2 = AppContext.getPreferences();

                    SharedPreferences.Editor editor2 = prefs2.edit();
                    editor2.remove("historyList");
                    editor2.commit();

                    listener10.onStopped();
                }
                break;

            case 10:
                PlaybackManager manager11 = this.owner;

                PlaybackCallback listener11 = manager11.listener;

                if (listener11 != null) {

                    listener11.onStatusChanged(1);
                    // Login is opened with true only after status 1 has been reported.
                    BaseActivity activity11 = (BaseActivity) manager11.listener;
                    activity11.openLogin(true);
                }
                break;

            case 11:
                PlaybackCallback listener12 = this.owner.listener;

                if (listener12 != null) {

                    // Code 11 and the default branch both ask the listener to refresh.
                    listener12.onRefresh();
                }
                break;

            case 12:
                PlaybackManager manager13 = this.owner;

                PlaybackCallback listener13 = manager13.listener;

                if (listener13 != null) {

                    // Same as code 10, except that the UI refresh is notified between reporting
                    // status and opening login.
                    listener13.onStatusChanged(1);
                    manager13.notifyUiRefresh();
                    BaseActivity activity13 = (BaseActivity) manager13.listener;
                    activity13.openLogin(true);
                }
                break;

            case 13:
                PlaybackCallback listener14 = this.owner.listener;

                if (listener14 != null) {

                    listener14.onStatusChanged(1);
                }
                break;

            default:
                PlaybackCallback listener = this.owner.listener;

                if (listener != null) {
                    listener.onRefresh();
                }
                break;
        }
    }
}
