/*
 * Reacts to content-change notifications in one of two modes, fixed by which constructor is used.
 * One mode requeries a CursorListAdapter's cursor on the constructing thread's Handler. The other
 * calls zzrf on a zzca target on whatever thread delivers the notification.
 */
package app.adapter;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.google.android.gms.internal.measurement.zzca;

public final class CursorObserver extends ContentObserver {

    public final int kind;
    public final Object target;

    /**
     * Passing a null Handler makes onChange run directly on the notifying thread.
     */
    public CursorObserver(final zzca target) {
        super(null);
        this.kind = 1;
        this.target = target;}

    @Override
    public boolean deliverSelfNotifications() {
        // Kind 0 also receives changes that it triggered itself.
        switch (this.kind) {
            case 0: {
                return true;
            }
            default: {
                return super.deliverSelfNotifications();
            }
        }
    }

    @Override
    public final void onChange(final boolean selfChange) {
        switch (this.kind) {
            default: {
                ((zzca)this.target).zzrf();
                return;
            }
            case 0: {
                final CursorListAdapter cursorListAdapter = (CursorListAdapter)this.target;
                // When autoRequery is off, the notification is ignored and the old data stays
                // marked as it was.
                if (cursorListAdapter.autoRequery) {
                    final Cursor cursor = cursorListAdapter.cursor;
                    if (cursor != null && !cursor.isClosed()) {
                        // requery returns false on failure, so dataValid records whether the
                        // cursor still holds usable rows.
                        cursorListAdapter.dataValid = cursorListAdapter.cursor.requery();
                    }
                }
                return;
            }
        }
    }

    public CursorObserver(final CursorListAdapter target) {
        // A new Handler binds to the calling thread's Looper, so this constructor needs a Looper
        // thread, and onChange is posted there.
        super(new Handler());
        this.kind = 0;
        this.target = target;
    }
}
