/*
 * Maps list positions onto a cursor's rows, and each getter first moves the one shared cursor to
 * the position. swapCursor moves both observers from the old cursor to the new one and notifies
 * the list. dataValid and rowIdColumn are set together there and guard every read. changeCursor
 * closes the cursor it replaces, while swapCursor leaves closing to its caller.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * An adapter over the rows of a cursor. dataValid is true while the cursor holds current rows;
 * with autoRequery, a change of the cursor's content queries it again (CursorObserver), and the
 * cursor's own change and invalidation notices pass on to the list (AdapterObserver kind 0).
 * Subclasses make and fill the row views.
 */
public abstract class CursorListAdapter extends BaseAdapter implements CursorBaseAdapter, Filterable {
    public boolean dataValid;
    public boolean autoRequery;
    public Cursor cursor;
    public Context context;
    /**
     * Set to -1 when the cursor is swapped out for null.
     */
    public int rowIdColumn;
    public CursorObserver changeObserver;
    public AdapterObserver dataSetObserver;
    public CursorFilter filter;

    public CursorListAdapter(Context context, Cursor cursor, boolean autoRequery) {
        this.context = context;
        this.autoRequery = autoRequery;
        this.changeObserver = new CursorObserver(this);
        this.dataSetObserver = new AdapterObserver(0, this);
        // A null first cursor makes swapCursor return at once, since the field is already null, so
        // dataValid stays false, rowIdColumn stays 0 and no notification is sent.
        swapCursor(cursor);
    }

    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    public abstract void bindView(View view, Context context, Cursor cursor);

    @Override
    public int getCount() {
        // No cursor, or data that is not valid, reads as an empty list.
        return dataValid && cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (dataValid && cursor != null) {
            // Returns the cursor itself positioned on the row, so the next call that positions the
            // cursor moves what the caller holds; the result of moveToPosition is not checked
            // here.
            cursor.moveToPosition(position);
            return cursor;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // A position the cursor cannot move to gives id 0.
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unlike the other getters, this throws when the data is not valid or the position is out
        // of range.
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        // A recycled view is only rebound; newView runs only when there is none.
        View view = convertView != null ? convertView : newView(context, cursor, parent);
        bindView(view, context, cursor);
        return view;
    }

    /**
     * Takes the new cursor and closes the old one.
     */
    @Override
    public void changeCursor(Cursor newCursor) {
        Cursor old = swapCursor(newCursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Takes the new cursor and returns the old one, still open, or null when it is the same.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Passing the same cursor again, including null when the field is null, changes nothing
        // and sends no notification.
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        if (old != null) {
            // Observers come off the old cursor first, so its changes no longer reach this
            // adapter.
            old.unregisterContentObserver(changeObserver);
            old.unregisterDataSetObserver(dataSetObserver);
        }
        cursor = newCursor;
        if (newCursor != null) {
            newCursor.registerContentObserver(changeObserver);
            newCursor.registerDataSetObserver(dataSetObserver);
            // A cursor without an _id column makes this throw IllegalArgumentException after
            // cursor has already been replaced and the observers registered.
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            notifyDataSetChanged();
        } else {
            rowIdColumn = -1;
            dataValid = false;
            notifyDataSetInvalidated();
        }
        return old;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        // Null gives the empty string, and any other cursor gives its own toString; the method is
        // not final, so subclasses can return row text instead.
        return cursor == null ? "" : cursor.toString();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // Made on first use and then reused; owner ties it to this adapter.
            filter = new CursorFilter();
            filter.owner = this;
        }
        return filter;
    }
}
