/*
 * Shows the playback queue either as a list of queue tracks or as a recommendation web page, with
 * a favorite checkbox, a loading overlay and a list/page toggle. bind stores the mode flags and
 * callback, prepares a placeholder adapter and the web view, then loads the queue rows through
 * loadItems or requests the page. selectMode finally decides whether the overlay shows or the
 * checkbox and enabled toggle do. onFinishInflate must run before bind.
 */
package com.galreno.smart.sumahodeusen.view;

import app.channel.Channel;
import app.channel.QueueTrack;

import app.channel.ui.WebPageClient;
import app.channel.ui.PlayQueueAdapter;
import app.channel.ui.PlayCallback;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

import java.util.ArrayList;
import java.util.List;

public class PlayView extends RelativeLayout {
    public static final int INITIAL_STATE;
    public RelativeLayout loadingLayout;
    public CheckBox checkBox;
    public PlayCallback callback;
    public Channel currentItem;
    public ArrayList visibleItems;
    public ArrayList placeholders;
    public PlayQueueAdapter adapter;
    public WebView webView;
    public ListView listView;
    public String sessionId;
    public ToggleButton toggleButton;
    public boolean listMode;
    public boolean selectMode;
    public boolean fallbackMode;
    /**
     * Rows placed before the current entry: 1 when loadItems gets a previous entry, else 0.
     */
    public int headerCount = 1;

    static {
        INITIAL_STATE = 0;
    }

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void bind(boolean selectMode, String sessionId, Channel currentItem, boolean listMode, boolean fallbackMode, boolean isFavorite, PlayCallback callback, ArrayList entries, QueueTrack previousEntry, int position) {
        this.currentItem = currentItem;
        this.listMode = listMode;
        this.callback = callback;
        this.selectMode = selectMode;
        this.sessionId = sessionId;
        this.fallbackMode = fallbackMode;

        // Seven empty QueueTrack rows fill the default adapter until real entries exist. They are
        // rebuilt on every bind.
        this.placeholders = new ArrayList(7);
        for (int i = 0; i < 7; i++) {
            this.placeholders.add(new QueueTrack());
        }
        // A new placeholder adapter is built on each call but installed here only when the list
        // has none. Otherwise it waits until loadItems falls back to it.
        this.adapter = new PlayQueueAdapter(this, getContext(), this.placeholders);
        if (this.listView.getAdapter() == null) {
            this.listView.setAdapter(this.adapter);
        }
        this.webView.setHapticFeedbackEnabled(false);
        WebSettings settings = this.webView.getSettings();
        // Pages are fetched without cache, with JavaScript enabled and page events routed to
        // WebPageClient.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.setWebViewClient(new WebPageClient(this));
        settings.setJavaScriptEnabled(true);
        // The toggle's checked state is the inverse of listMode.
        if (this.listMode) {
            this.toggleButton.setChecked(false);
            this.toggleButton.setContentDescription(getContext().getString(R.string.text_dynamic_to_list));
        } else {
            this.toggleButton.setChecked(true);
            this.toggleButton.setContentDescription(getContext().getString(R.string.text_list_to_dynamic));
        }

        // fallbackMode alone loads nothing here, and list mode shows the given entries. Otherwise
        // loadItems gets no entries, so it installs the placeholder adapter, and the page is
        // requested.
        if (this.listMode||this.fallbackMode) {
            if (this.listMode) {
                loadItems(this.selectMode, entries, previousEntry,position);
            }
        } else {
            loadItems(this.selectMode, null, null,-1);

            // The page is loaded only while the web view is GONE. The URL carries the app version
            // and sessionId, and the background is fully transparent.
            if (this.webView.getVisibility() == View.GONE) {
                String versionName = UsenApplication.getVersionName(getContext());
                this.webView.loadUrl("https://web.service.example/u/recommend/" + versionName + "/?s_id=" + this.sessionId);
                this.webView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        // Without selectMode the overlay covers the view, the checkbox keeps its space but is
        // hidden, the web view is removed and the toggle is disabled. fallbackMode keeps its
        // value. Because the web view is hidden here, the next page-mode bind requests the page
        // again.
        if (!this.selectMode) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.checkBox.setVisibility(View.INVISIBLE);
            this.webView.setVisibility(View.GONE);
            this.toggleButton.setEnabled(false);
            return;
        }
        // In select mode fallbackMode is cleared after it has steered the loading above.
        this.fallbackMode = false;
        this.loadingLayout.setVisibility(View.GONE);
        this.checkBox.setVisibility(View.VISIBLE);
        this.checkBox.setChecked(isFavorite);
        this.toggleButton.setEnabled(true);
    }

    /**
     * Without selectMode this only restores the placeholder adapter. Otherwise it removes the
     * overlay and builds visibleItems as the optional previous entry followed by up to six entries
     * from pos, shown only in list mode.
     */
    public final void loadItems(boolean selectMode, List entries, QueueTrack previousEntry,int pos) {
        if (!selectMode) {
            this.listView.setAdapter(adapter);
           return;
        }
        this.loadingLayout.setVisibility(View.GONE);
        ArrayList itemList = null;
        // Entries are built only when currentItem is set, entries is non-empty and pos is below
        // its size. Otherwise visibleItems becomes null.
        if (!(this.currentItem == null || entries == null || entries.size() == 0 || entries.size() <= pos)) {
            itemList = new ArrayList();
            if (previousEntry == null) {
                this.headerCount = 0;
            } else {
                // With a previous entry, pos 3 and 20 entries, the list holds 7 rows: the previous
                // entry and indices 3 to 8.
                itemList.add(previousEntry);
                this.headerCount = 1;
            }
            // Current entry plus up to five following ones
            for (int i = pos; i <= pos+5&&entries.size()>i; i++) {
                // With pos 3 and 6 entries this adds indices 3 to 5. With 20 entries it adds 3
                // to 8. The elements must be QueueTrack.
                QueueTrack entry = (QueueTrack) entries.get(i);
                itemList.add(entry);
            }
        }
        this.visibleItems = itemList;
        // If the list already has an adapter it is refilled in place; otherwise a new one wraps
        // visibleItems.
        if (this.listMode&& this.visibleItems != null && this.visibleItems.size() != 0) {
            this.webView.setVisibility(View.GONE);
            PlayQueueAdapter playQueueAdapter = (PlayQueueAdapter) this.listView.getAdapter();
            if (playQueueAdapter != null) {
                playQueueAdapter.clear();
                playQueueAdapter.addAll(this.visibleItems);
                playQueueAdapter.notifyDataSetChanged();
                return;
            }
            this.listView.setAdapter(new PlayQueueAdapter(this, getContext(), this.visibleItems));
            return;
        }
        // With no rows to show, the placeholder rows return and the web view is switched to
        // software rendering.
        this.listView.setAdapter(this.adapter);
        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        this.listView = (ListView) findViewById(R.id.playback_queue_items);
        this.webView = (WebView) findViewById(R.id.playback_slider_web_view);
        this.loadingLayout = (RelativeLayout) findViewById(R.id.playback_loading_layout);
        this.toggleButton = (ToggleButton) findViewById(R.id.playback_toggle_button);
        this.checkBox = (CheckBox) findViewById(R.id.num_in_omakase);
    }
}
