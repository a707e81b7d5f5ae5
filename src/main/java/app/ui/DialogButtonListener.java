/*
 * Routes a click on a dialog item or button built by AlertDialogFragment back to the hosting
 * activity. For list dialogs, which is the item index; for buttons it is a DialogInterface code
 * such as BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE (-2). So the login dialog's cancel button yields
 * onDialogResult(20, -2).
 */
package app.ui;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

    public final AlertDialogFragment owner;

    /**
     * Set by the dialog that attached this listener; types 0 to 6 all act alike, and any other
     * type starts a connection.
     */
    public final int type;

    public DialogButtonListener(AlertDialogFragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        Fragment fragment;

        // Types 0 to 6 hand the dialog id and the chosen button or item to the hosting activity.
        switch (this.type) {

            case 0:
                // The id is read from the fragment's arguments, not from its dialogId field, so a
                // missing key gives 0. The activity must implement DialogResultListener or the
                // cast throws.
                fragment = this.owner;
                ((DialogResultListener)fragment.getActivity()).onDialogResult(fragment.getArguments().getInt("extra_dialog_id"), which);
                break;

            case 1:
                fragment = owner;
                ((DialogResultListener)fragment.getActivity()).onDialogResult(fragment.getArguments().getInt("extra_dialog_id"), which);
                break;

            case 2:
                fragment = owner;
                ((DialogResultListener)fragment.getActivity()).onDialogResult(fragment.getArguments().getInt("extra_dialog_id"), which);
                break;

            case 3:
                fragment = owner;
                ((DialogResultListener)fragment.getActivity()).onDialogResult(fragment.getArguments().getInt("extra_dialog_id"), which);
                break;

            case 4:
                fragment = owner;
                ((DialogResultListener)fragment.getActivity()).onDialogResult(fragment.getArguments().getInt("extra_dialog_id"), which);
                break;

            case 5:
                fragment = owner;
                ((DialogResultListener)fragment.getActivity()).onDialogResult(fragment.getArguments().getInt("extra_dialog_id"), which);
                break;

            case 6:
                fragment = owner;
                ((DialogResultListener)fragment.getActivity()).onDialogResult(fragment.getArguments().getInt("extra_dialog_id"), which);
                break;

            // Type 7, used by dialog 21's OK button, and any other type land here; the activity
            // must be a BaseActivity.
            default:
                ((BaseActivity)owner.getActivity()).startConnection();
                break;
        }
    }
}
