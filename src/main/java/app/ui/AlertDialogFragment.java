/*
 * Builds the app's dialogs from an argument bundle. newInstance stores the bundle, and
 * onCreateDialog reads the dialog id and an optional message from it to pick a spinner, message,
 * choice-list, login or music layout. Each button or list item is wired to a DialogButtonListener,
 * whose type decides whether the press goes back to the activity as a dialog result or starts a
 * connection. Most layouts turn off Back cancelling through the fragment. Only the music dialog
 * closes when the user taps outside it.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galreno.smart.sumahodeusen.R;

public final class AlertDialogFragment extends DialogFragment {

    /**
     * Id of the dialog being shown. newInstance sets it when the bundle has an id, and
     * onCreateDialog sets it again, treating a missing id as 0.
     */
    public int dialogId;

    /**
     * Choice list titled with the standard dialog title; a tap passes the item's index to the
     * activity through listener type 0. Unlike the message dialogs, it leaves the fragment's
     * cancelable setting as it is.
     */
    public final AlertDialog createListDialog(int itemsArrayId) {
        Activity activity = getActivity();

        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(activity, R.style.DefaultTheme);

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        builder.setTitle(activity.getString(R.string.dialog_title));
        builder.setItems(itemsArrayId, new DialogButtonListener(this, 0));
        return builder.create();
    }

    /**
     * Shared by ids 2, 7 and 12 and by any unlisted id: one OK button on listener type 4, which
     * reports the result to the activity. Calling setCancelable on the fragment means Back cannot
     * dismiss it.
     */
    public final AlertDialog createMessageDialog(String message) {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.DefaultTheme);

        AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
        builder.setTitle(R.string.dialog_title);
        setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok, new DialogButtonListener(this, 4));
        return builder.create();
    }

    /**
     * args must not be null. The id is copied to the field at once, and the whole bundle is kept
     * as the fragment's arguments so that onCreateDialog and the button listeners can read it
     * again.
     */
    public static AlertDialogFragment newInstance(Bundle args) {
        AlertDialogFragment instance = new AlertDialogFragment();

        if (args.containsKey("extra_dialog_id")) {
            instance.dialogId = args.getInt("extra_dialog_id");
        }
        instance.setArguments(args);
        return instance;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        // Used when the bundle carries no message; id 11 and the spinner, list and music layouts
        // ignore it.
        String message = "エラーが発生しました";
        AlertDialog dialog = null;

        Bundle args = getArguments();

        args.containsKey("extra_dialog_id");

        message = args.containsKey("extra_dialog_message") ? args.getString("extra_dialog_message") : message;

        // Bundle.getInt gives 0 when the key is missing, so a bundle without an id yields the
        // spinner dialog.
        int dialogId = args.getInt("extra_dialog_id");
        this.dialogId = dialogId;

        switch (dialogId) {

            case 0:
                ProgressDialog progressDialog = new ProgressDialog(getActivity());

                dialog = progressDialog;
                // Passing 0 as flags with FLAG_DIM_BEHIND as the mask clears that flag, so the
                // screen behind the spinner is not darkened.
                progressDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                progressDialog.setIndeterminate(false);
                setCancelable(false);
                progressDialog.setMessage(getString(R.string.progress_message));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                break;

            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.DefaultTheme));
                builder.setTitle(R.string.progress_force_close_message);
                setCancelable(false);
                // Items come from the progress_error_segue array, and the chosen index goes back
                // through listener type 1.
                builder.setItems(R.array.progress_error_segue, new DialogButtonListener(this, 1));
                dialog = builder.create();
                break;

            case 2:
                dialog = createMessageDialog(message);
                break;

            // Same layout as createMessageDialog, but OK uses listener type 5.
            case 5:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.DefaultTheme));
                dialogBuilder.setTitle(R.string.dialog_title);
                setCancelable(false);
                dialogBuilder.setMessage(message);
                dialogBuilder.setPositiveButton(R.string.dialog_ok, new DialogButtonListener(this, 5));
                dialog = dialogBuilder.create();
                break;

            case 7:
                dialog = createMessageDialog(message);
                break;

            case 11:
                // Fixed title and an OK button only; the message from the bundle is not shown.
                AlertDialog.Builder errorBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.DefaultTheme));
                errorBuilder.setTitle("通信エラーが発生しました");
                setCancelable(false);
                String buttonLabel = getString(R.string.dialog_ok);
                errorBuilder.setPositiveButton(buttonLabel, new DialogButtonListener(this, 6));
                dialog = errorBuilder.create();
                break;

            case 12:
                dialog = createMessageDialog(message);
                break;

            // Ids 13 to 16 differ only in the array of choices they list.
            case 13:
                dialog = createListDialog(R.array.session_list_segue);
                break;

            case 14:
                dialog = createListDialog(R.array.session_list);
                break;

            case 15:
                dialog = createListDialog(R.array.session_list_error);
                break;

            case 16:
                dialog = createListDialog(R.array.session_segue_option);
                break;

            case 18:
                Bundle dialogArgs = getArguments();
                String song = dialogArgs.getString("extra_dialog_song");
                String artist = dialogArgs.getString("extra_dialog_artist");
                // The jacket bitmap must have been put into the bundle as a Parcelable under this
                // key.
                Bitmap image = (Bitmap) dialogArgs.getParcelable("extra_dialog_jacket");

                Activity activity = getActivity();
                LayoutInflater inflater = activity.getLayoutInflater();
                View view = inflater.inflate(R.layout.dialog_music_content, null);

                ((ImageView)view.findViewById(R.id.jacket_photo)).setImageBitmap(image);
                ((TextView)view.findViewById(R.id.song)).setText(song);
                ((TextView)view.findViewById(R.id.artist)).setText(artist);

                // Built on the plain activity context rather than the themed wrapper, and without
                // changing cancelable.
                AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(activity);
                dialogBuilder2.setView(view);
                dialog = dialogBuilder2.create();
                break;

            case 20:
                // OK reports through type 3 and cancel through type 2. Both reach the activity's
                // onDialogResult with id 20 and the button code.
                AlertDialog.Builder loginBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.DefaultTheme));
                loginBuilder.setTitle(R.string.dialog_title);
                setCancelable(false);
                loginBuilder.setMessage(message);
                loginBuilder.setPositiveButton(R.string.dialog_ok, new DialogButtonListener(this, 3));
                loginBuilder.setNegativeButton(R.string.dialog_cancel, new DialogButtonListener(this, 2));
                dialog = loginBuilder.create();
                break;

            case 21:
                AlertDialog.Builder forceCloseBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.DefaultTheme));
                setCancelable(false);
                forceCloseBuilder.setTitle(R.string.dialog_title);
                forceCloseBuilder.setMessage(message);
                // Listener type 7 falls to the default branch of DialogButtonListener, so OK
                // starts a connection on the activity instead of reporting a result.
                forceCloseBuilder.setPositiveButton(getString(R.string.dialog_ok), new DialogButtonListener(this, 7));
                dialog = forceCloseBuilder.create();
                break;

            default:
                dialog = createMessageDialog(message);
                break;
        }

        if (dialog != null) {

            // Only the music dialog (id 18) closes on an outside tap; all other ids ignore taps
            // outside the dialog.
            if (this.dialogId != 18) {
                dialog.setCanceledOnTouchOutside(false);
            }
            else {
                dialog.setCanceledOnTouchOutside(true);
            }
        }
        return dialog;
    }
}
