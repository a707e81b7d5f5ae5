/*
 * The two calls a filter makes on its adapter: a row's text, and replacement of the cursor.
 */
package app.adapter;

import android.database.Cursor;

/**
 * What a CursorFilter needs from the adapter it filters for: the text a row stands for and a way
 * to take the new cursor a query gave.
 */
public interface CursorBaseAdapter {
    CharSequence convertToString(Cursor cursor);

    void changeCursor(Cursor cursor);
}
