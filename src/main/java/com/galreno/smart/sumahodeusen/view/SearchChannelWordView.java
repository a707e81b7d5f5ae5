/*
 * Shows a search-word panel with an edit box, clear and close buttons, and a list of suggested
 * words read from a suggestion content provider. onFinishInflate binds the child views and adds a
 * list footer. setup must run after that, because it attaches listeners to those views and fills
 * the list from the provider named by the searchable info of the given component. Tapping a list
 * row copies its text into the edit box and shows the keyboard. The keyboard's search action saves
 * the word as a recent query and passes it to the UiCallback, while the close button asks the
 * callback to close the panel.
 */
package com.galreno.smart.sumahodeusen.view;

import app.channel.ui.StringArrayAdapter;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.ChannelSearchRecentSuggestionsProvider;

import app.ui.UiCallback;

public class SearchChannelWordView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

    public EditText searchEditText;

    public Button closeButton;

    public ListView listView;

    public Button clearButton;

    /**
     * Backing list for the adapter made in setup; setup clears it first, so a second call replaces
     * the words instead of adding to them.
     */
    public final ArrayList<String> suggestions = new ArrayList<String>();

    /**
     * 検索画面の操作を通知するコールバック
     */
    public UiCallback listener;

    public SearchChannelWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * リストのフッタービューを生成する
     */
    private View getFooterView(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.channel_search_footer_1, listView, false);
    }

    /**
     * Requires onFinishInflate to have run, because every view field used here is still null
     * before it; the given listener replaces any earlier one.
     */
    public final void setup(UiCallback listener, ComponentName componentName) {
        Cursor cursor = null;
        this.listener = listener;
        // The same cap of 20 goes to the provider as its limit parameter and bounds the read loop
        // below.
        String limit = String.valueOf(20);
        suggestions.clear();
        searchEditText.setOnEditorActionListener(this);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        Context context = getContext();
        SearchManager searchManager;
        searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo;
        //付与されているSuggestionsの情報を取得する。
        searchableInfo = searchManager.getSearchableInfo(componentName);
        if (searchableInfo != null) {
            String authority = searchableInfo.getSuggestAuthority();
            if (authority != null) {
                Uri.Builder uriBuilder = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority);

                // if content path provided, insert it now
                final String contentPath = searchableInfo.getSuggestPath();
                if (contentPath != null) {
                    uriBuilder.appendEncodedPath(contentPath);
                }

                // append standard suggestion query path
                uriBuilder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);

                // get the query selection, may be null
                String selection = searchableInfo.getSuggestSelection();
                // the query is passed as an empty selection argument
                String[] selArgs = new String[1];
                // The typed text is empty, so the provider is asked for suggestions for an empty
                // query.
                selArgs[0] = "";
                uriBuilder.appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, limit);
                // Get the overall suggestions data...
                Uri uri = uriBuilder.build();
                // The provider may return null; the loop below checks for that, and if
                // searchableInfo or its authority is null the cursor stays null and the list stays
                // empty.
                cursor = getContext().getContentResolver().query(uri, null, selection, selArgs, null);
            }
        }
        try {
            // This starts at 0 because the list was just cleared; it counts every row read,
            // including rows that give no word, so at most 20 rows are examined.
            int suggestionLine = suggestions.size();
            while (cursor != null && cursor.moveToNext() && suggestionLine < 20) {
                //サジェストの行から検索語を取り出す
                String intentQuery = getColumnString(cursor, SearchManager.SUGGEST_COLUMN_QUERY);
                String query = null;
                // do/while(false) lets each break skip the later fallbacks. Example: the query
                // column is null, intent data is null, text_1 is "news" and rewrite-from-text is
                // on, so the result is "news".
                do {
                    if (intentQuery != null) {
                        query = intentQuery;
                        break;
                    }
                    // searchableInfo cannot be null here, because the cursor is only non-null when
                    // it was found.
                    if (searchableInfo.shouldRewriteQueryFromData()) {
                        query = getColumnString(cursor, SearchManager.SUGGEST_COLUMN_INTENT_DATA);
                        if (query != null) {
                            break;
                        }
                    }
                    if (searchableInfo.shouldRewriteQueryFromText()) {
                        query = getColumnString(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1);
                        if (query != null) {
                            break;
                        }
                    }
                } while (false);
                if (query != null) {
                    suggestions.add(query);
                }
                suggestionLine++;
            }
        } finally {
            // Runs even when reading a row throws, so the cursor is always released.
            if (cursor != null) {
                cursor.close();
            }
        }
        listView.setOnItemClickListener(this);
        // The adapter receives the layout and text id both in its constructor and through its
        // fields, and shares the suggestions list itself.
        StringArrayAdapter stringArrayAdapter = new StringArrayAdapter(context, R.layout.channel_search_item, R.id.item_title, suggestions);
        stringArrayAdapter.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        stringArrayAdapter.layoutRes = R.layout.channel_search_item;
        stringArrayAdapter.textViewId = R.id.item_title;
        listView.setAdapter(stringArrayAdapter);
        listView.setTextFilterEnabled(true);
        stringArrayAdapter.getFilter();
    }

    /**
     * Returns null when the column is absent (index -1), when its value is null, or when getString
     * throws.
     */
    private static String getColumnString(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        String value = null;
        if (columnIndex != -1) {
            try {
                value = cursor.getString(columnIndex);
            } catch (Exception ignored) {
                // ignore
            }
        }
        if (value == null) {
            return null;
        }
        return value;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onClick(View v) {
        int id;
        id = v.getId();
        // Clear only empties the box; done, held in closeButton, does nothing unless a listener is
        // set, and otherwise closes the panel, empties the box and hides the keyboard.
        switch (id) {
            case R.id.clear_button:
                searchEditText.setText("");
                break;

            case R.id.done_button:
                if (listener != null) {
                    listener.closeSearchWord();
                    searchEditText.setText("");
                    Context ctx = getContext();
                    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 検索バーにある編集ボックスに文字を入力して、キーボードの
     * 検索キーを押した時に呼び出されるメソッド
     */
    @Override
    public final boolean onEditorAction(TextView textView, int action, KeyEvent event) {
        // The search action always returns true, so the event counts as handled even when the word
        // is rejected; other actions return false and are left to default handling.
        switch (action) {
            case EditorInfo.IME_ACTION_SEARCH:
                String word = searchEditText.getText().toString();
                boolean allow = true;
                // Rejects empty text, text made only of ASCII spaces and full-width U+3000 spaces
                // (tabs are not stripped), and the case with no listener.
                if (word == null) {
                    allow = false;
                } else if (word.length() == 0) {
                    allow = false;
                } else if (word.replaceAll("[　 ]", "").length() == 0) {
                    //空白文字だけを入れた時にも何もしない事を保証
                    allow = false;
                } else if (listener == null) {
                    allow = false;
                }
                if (allow == true) {
                    final String query = word;
                    // The word is kept in query before the box is cleared.
                    searchEditText.setText("");

                    SearchRecentSuggestions recentSuggestions = new SearchRecentSuggestions(getContext(), ChannelSearchRecentSuggestionsProvider.AUTHORITY, ChannelSearchRecentSuggestionsProvider.MODE);
                    // Records the word with the recent-suggestions provider, with no second
                    // display line.
                    recentSuggestions.saveRecentQuery(query, null);

                    Context ctx = getContext();
                    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The callback runs last, after the box is cleared and the keyboard is hidden.
                    listener.searchByWord(query);
                }
                break;

            default:
                return false;
        }
        return true;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // The done_button view is stored as closeButton.
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        closeButton = (Button) findViewById(R.id.done_button);
        clearButton = (Button) findViewById(R.id.clear_button);
        listView = (ListView) findViewById(R.id.listview);
        //ListViewのフッターを作る
        // Added here, before setup calls setAdapter. Older platform versions accept footers only
        // before an adapter is set.
        listView.addFooterView(getFooterView());
    }

    @Override
    public final void onItemClick(final android.widget.AdapterView<?> parent, View view, int position, long id) {
        // A footer tap yields a non-String item, since the footer was added with no data, so only
        // suggestion rows are copied.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof String) {
            String stringItem = (String) item;
            searchEditText.setText(stringItem);
            // Places the cursor after the last character so typing continues at the end.
            searchEditText.setSelection(stringItem.length());
            searchEditText.requestFocus();
            Context context = getContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEditText, 0);
        }
    }

}
