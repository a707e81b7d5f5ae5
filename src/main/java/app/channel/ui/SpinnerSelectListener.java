/*
 * Handles item selection for three kinds of owner, branching on mode in onItemSelected. A channel
 * search result view forwards the picked MenuItem to its listener. A popup host makes its list
 * selection visible again. A search view takes the picked suggestion as its query text. Only
 * onItemSelected does any work; the other callbacks are empty.
 */
package app.channel.ui;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

import app.channel.MenuItem;

import com.galreno.smart.sumahodeusen.view.SearchChannelResultView;

import app.widget.DropDownListView;
import app.widget.PopupHost;

/**
 * Mode 0 needs a SearchChannelResultView owner, 1 a PopupHost, and any other mode a SearchView.
 */
public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    public final int mode;
    public final Object owner;

    public SpinnerSelectListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        switch (this.mode) {
            case 0: {
                SearchChannelResultView resultView = (SearchChannelResultView) this.owner;
                // While the spinner is not focusable, a selection only makes it focusable and is
                // not forwarded, so that one callback is dropped.
                if (!resultView.spinner.isFocusable()) {
                    resultView.spinner.setFocusable(true);
                    return;
                }
                MenuItem menuItem = (MenuItem) adapterView.getItemAtPosition(position);
                int viewType = resultView.viewType;
                // viewType 1 keeps primaryInfo and passes the pick as the second argument.
                // viewType 2 passes the pick as the first argument along with secondaryInfo. Any
                // other viewType ignores the pick.
                if (viewType == 1) {
                    resultView.listener.selectItem(resultView.primaryInfo, menuItem);
                } else if (viewType == 2) {
                    resultView.listener.selectItem(menuItem, resultView.secondaryInfo);
                }
                break;
            }
            case 1: {
                DropDownListView list;
                // Skips INVALID_POSITION, and skips a popup that has no list yet.
                if (position != AdapterView.INVALID_POSITION && (list = ((PopupHost) this.owner).list) != null) {
                    list.setListSelectionHidden(false);
                    break;
                }
                break;
            }
            default: {
                // Writes the picked suggestion's query into the search field without submitting it.
                SearchView searchView = (SearchView) this.owner;
                // The suggestions adapter turns the cursor row at this position into the query
                // text.
                searchView.setQuery(searchView.getSuggestionsAdapter().convertToString((Cursor) adapterView.getItemAtPosition(position)), false);
                break;
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView adapterView) {
    }

    private final void onSelectionChanged(AdapterView adapterView) {
    }

    private final void onSelectionUpdated(AdapterView adapterView) {
    }

    private final void onSelectionCleared(AdapterView adapterView) {
    }
}
