/*
 * Builds a content URI for the suggestion provider that a SearchableInfo names and queries it with
 * the text typed so far. Each cursor row becomes a one-line list item. Each row can also be turned
 * back into the text that goes into the search box.
 */
package app.widget;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.CursorListAdapter;

/**
 * The suggestions of a search box: rows from the suggestion provider that the searchable
 * configuration names, queried with the text typed so far. hostView is the view the suggestions
 * show under; they are only queried while it is shown (CursorFilter).
 */
public class SuggestionCursorAdapter extends CursorListAdapter {
    // The most rows one query asks the provider for.
    public static final int QUERY_LIMIT = 50;

    public final View hostView;
    public final SearchableInfo searchable;

    public SuggestionCursorAdapter(Context context, View hostView, SearchableInfo searchable) {
        super(context, null, false);
        this.hostView = hostView;
        this.searchable = searchable;
    }

    /**
     * Asks the suggestion provider for rows matching query. Returns null when the searchable names
     * no provider.
     */
    public Cursor getSuggestions(SearchableInfo searchable, String query) {
        if (searchable == null) {
            return null;
        }
        String authority = searchable.getSuggestAuthority();
        if (authority == null) {
            return null;
        }
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .query("")
                .fragment("");
        String contentPath = searchable.getSuggestPath();
        if (contentPath != null) {
            // appendEncodedPath keeps the configured path as written, slashes included. appendPath
            // below encodes the typed text as a single segment.
            uriBuilder.appendEncodedPath(contentPath);
        }
        uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] selArgs = null;
        // With a selection, the typed text is its only argument and fills the selection's
        // placeholder. Without one, the provider has to read the text from the last path segment.
        if (selection != null) {
            selArgs = new String[] {query};
        } else {
            uriBuilder.appendPath(query);
        }
        uriBuilder.appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, String.valueOf(QUERY_LIMIT));
        Uri uri = uriBuilder.build();
        // ContentResolver.query can itself return null, so callers must handle null from here as
        // well as from the early returns.
        return context.getContentResolver().query(uri, null, selection, selArgs, null);
    }

    /**
     * The text a suggestion puts in the search box: its query column, else its intent data or its
     * first text line when the searchable says to rewrite the query from them.
     */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // The query column wins. The data and text-1 columns are used only when the searchable
        // enables them, data first.
        String query = columnString(cursor, SearchManager.SUGGEST_COLUMN_QUERY);
        if (query != null) {
            return query;
        }
        if (searchable.shouldRewriteQueryFromData()) {
            String data = columnString(cursor, SearchManager.SUGGEST_COLUMN_INTENT_DATA);
            if (data != null) {
                return data;
            }
        }
        if (searchable.shouldRewriteQueryFromText()) {
            String text1 = columnString(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1);
            if (text1 != null) {
                return text1;
            }
        }
        return null;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with attachToRoot false leaves adding the row to the list itself.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
    }

    /**
     * Each row shows only its text-1 column. A row without that column shows empty text, because
     * TextView treats null as empty.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(columnString(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1));
    }

    private static String columnString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        // A provider without the column gives index -1, which is read here as no value rather than
        // as an error.
        if (index == -1) {
            return null;
        }
        // getString can throw for a column it cannot read as text; that case also gives null.
        try {
            return cursor.getString(index);
        } catch (Exception e) {
            return null;
        }
    }
}
