/*
 * Receives a dialog's id and the chosen item index or button code.
 */
package app.ui;

public abstract interface DialogResultListener {

    public abstract void onDialogResult(int dialogId, int selection);
}
