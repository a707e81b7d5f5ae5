/*
 * Click listener with two modes. Mode 0 is built from a PlayQueueAdapter and a QueueTrack and
 * opens a song dialog on the PlayerActivity, showing the entry's title, artist and jacket. Mode 1
 * is built from a Context and an Intent and starts that intent. The second constructor puts the
 * context in payload and the intent in source, and onClick casts them that way.
 */
package app.channel.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import app.channel.QueueTrack;
import app.ui.AlertDialogFragment;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.PlayerActivity;
import com.galreno.smart.sumahodeusen.view.PlayView;

public final class ClickHandler implements View.OnClickListener {
    public final int mode;
    public final Object source;
    public final Object payload;

    /**
     * Used for the jacket image of each play-queue row.
     */
    public ClickHandler(PlayQueueAdapter adapter, QueueTrack entry) {
        this.mode = 0;
        this.source = adapter;
        this.payload = entry;
    }

    public ClickHandler(Context context, Intent intent) {
        this.mode = 1;
        this.payload = context;
        this.source = intent;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                PlayQueueAdapter adapter = (PlayQueueAdapter) this.source;
                PlayView playView = adapter.playView;
                if (playView.callback != null) {
                    QueueTrack entry = (QueueTrack) this.payload;
                    Bitmap jacket = entry.bitmap;
                    // A missing jacket is replaced by the bundled 404 drawable, which is decoded
                    // again on every click.
                    if (jacket == null) {
                        jacket = BitmapFactory.decodeResource(playView.getResources(), R.drawable.sumahodeusen_usen_404);
                    }

                    PlayCallback callback = playView.callback;
                    String song = entry.title;
                    String artist = entry.artist;
                    // The PlayView callback must be the PlayerActivity; any other PlayCallback
                    // throws ClassCastException.
                    PlayerActivity activity = (PlayerActivity) callback;
                    androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();

                    // 18 serves both as the dialog id in the arguments and as the fragment tag, so
                    // a dialog already present under "18" blocks a second one.
                    Integer tag = 18;
                    if (!activity.paused && fm.findFragmentByTag(String.valueOf(tag)) == null) {
                        Bundle args = new Bundle();
                        args.putInt("extra_dialog_id", tag);
                        args.putString("extra_dialog_song", song);
                        args.putString("extra_dialog_artist", artist);
                        args.putParcelable("extra_dialog_jacket", jacket);
                        activity.pendingDialog = AlertDialogFragment.newInstance(args);

                        if (!activity.paused) {
                            androidx.fragment.app.FragmentTransaction trans = fm.beginTransaction();
                            trans.add(0, activity.pendingDialog, String.valueOf(tag));
                            trans.commitAllowingStateLoss();
                            // Running the transaction at once makes the tag findable right away,
                            // so a quick second click sees the dialog and shows nothing new.
                            fm.executePendingTransactions();
                            activity.pendingDialog = null;
                        }
                    }
                }
                return;
            }
            default: {
                // When no activity handles the intent, the exception is swallowed and the click
                // does nothing.
                try {
                    ((Context) this.payload).startActivity((Intent) this.source);
                } catch (ActivityNotFoundException ignored) {
                }
                return;
            }
        }
    }
}
