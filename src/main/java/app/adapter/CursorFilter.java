/*
 * Runs suggestion queries for a SuggestionCursorAdapter and passes the resulting cursor back to
 * it. As with any android.widget.Filter, performFiltering runs on a worker thread, and
 * publishResults later receives its FilterResults on the main thread to swap the adapter's cursor.
 */
package app.adapter;

import android.database.Cursor;
import android.view.View;
import android.widget.Filter;

import app.widget.SuggestionCursorAdapter;

public final class CursorFilter extends Filter
{
    /**
     * Must be set before filtering starts, and must be castable to both SuggestionCursorAdapter
     * and CursorListAdapter, because the methods below cast it to each.
     */
    public CursorBaseAdapter owner;

    @Override
    public final CharSequence convertResultToString(final Object o) {
        return ((SuggestionCursorAdapter)this.owner).convertToString((Cursor)o);
    }

    @Override
    public final Filter.FilterResults performFiltering(final CharSequence charSequence) {
        Filter.FilterResults filterResults = new FilterResults();
        String query;
        Cursor cursor;
        final SuggestionCursorAdapter adapter = (SuggestionCursorAdapter)this.owner;
        // A null constraint is queried as an empty string.
        if (charSequence == null) {
            query = "";
        }
        else {
            query = charSequence.toString();
        }
        // The check below compares both view and window visibility against View.VISIBLE.
        View view = adapter.hostView;
        // Only query while the view is actually shown
        if (view.getVisibility() == View.VISIBLE && view.getWindowVisibility() == View.VISIBLE) {
            try {
                cursor = adapter.getSuggestions(adapter.searchable, query);
                if (cursor != null) {
                    // The count is taken here, inside the try, so the rows load on the worker
                    // thread and a failing query turns into a null result.
                    cursor.getCount();
                }
            } catch (final RuntimeException ex) {
                cursor = null;
            }
        } else {
            cursor = null;
        }

        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        }
        else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override
    public final void publishResults(final CharSequence charSequence, final Filter.FilterResults filterResults) {
        final Cursor cursor = ((CursorListAdapter)this.owner).cursor;
        final Object values = filterResults.values;
        // A null result keeps the current cursor, and the same cursor is never swapped in again.
        if (values != null && values != cursor) {
            ((SuggestionCursorAdapter)this.owner).changeCursor((Cursor)values);
        }
    }
}
