/*
 * Wraps a sortable channel list and its header, and acts as a UiCallback that relays edit and menu
 * events to a listener set by the owner. Logo loading follows the list's scroll state. Nothing
 * happens while the list moves. When it settles, each visible row whose logo view is not tagged as
 * already showing its channel code's logo gets a setIcon request on the listener. onFinishInflate
 * must run before scrolling or footer creation, since both use the listView field it fills.
 */
package com.galreno.smart.sumahodeusen.view;

import app.channel.BaseEntry;
import app.channel.MenuItem;

import app.channel.ui.TopChannelViewHolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galreno.smart.sumahodeusen.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.UiCallback;

/**
 * Hosts the top channel list. Once scrolling stops it asks the listener to load logos for the
 * visible rows. Of the UiCallback calls, only showMessage, saveMenu, onEditEnd and onEditStart are
 * passed on to the listener, and only when it is set.
 */
public class ChannelTopView extends RelativeLayout implements AbsListView.OnScrollListener, UiCallback {

    /**
     * Last state passed to onScrollStateChanged, starting as idle.
     */
    public int scrollState = SCROLL_STATE_IDLE;
    public List items;
    public List groups;
    public int pendingPosition = -1;
    public SortableListView listView;
    /**
     * Receives forwarded callbacks and setIcon requests; while it is null, each of those calls is
     * skipped.
     */
    public UiCallback listener;


    public RelativeLayout headerLayout;

    public ChannelTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        listView = (SortableListView) findViewById(R.id.top_channels_channel_list);
        headerLayout = (RelativeLayout) findViewById(R.id.top_channels_top_channel_header);
    }

    /**
     * Uses the listView field, not the parameter, for positions and children. Child j sits at
     * adapter position first + j, so with first 10 the third child (j 2) maps to item 12. Rows
     * with no view, item or holder tag are skipped. Items must be MenuItem or null, or the cast
     * throws.
     */
    @Override
    public final void onScrollStateChanged(AbsListView listView, int scrollState) {
        this.scrollState = scrollState;
        if (scrollState == SCROLL_STATE_IDLE) {
            int first = this.listView.getFirstVisiblePosition();
            for (int j = 0, k = this.listView.getChildCount(); j < k; j++) {
                View v = this.listView.getChildAt(j);
                if (v == null) continue;
                BaseEntry item = (MenuItem) this.listView.getItemAtPosition(first + j);
                if (item == null) continue;
                Object o = v.getTag();
                if (o instanceof TopChannelViewHolder) {
                    TopChannelViewHolder vh = (TopChannelViewHolder) o;
                    // Request the logo again unless this row already shows the loaded logo for its code
                    if ((!(vh.logoView.getTag(R.string.cv_logo_tag_key_code) instanceof String)
                            || !vh.logoView.getTag(R.string.cv_logo_tag_key_code).equals(item.code)
                            || !(vh.logoView.getTag(R.string.cv_logo_tag_key_has_logo) instanceof Boolean)
                            || !((Boolean) vh.logoView.getTag(R.string.cv_logo_tag_key_has_logo)))
                            && this.listener != null
                            && item.code != null) {
                        this.listener.setIcon(item.channelName, item.code, vh.logoView);
                    }
                }
            }
        }
    }

    /**
     * Does nothing, because logo requests are issued only from onScrollStateChanged once scrolling
     * is idle.
     */
    @Override
    public final void onScroll(
            AbsListView listView, int firstVisibleItemIndex,
            int visibleItemCount, int totalItemCount) {
    }

    // Static access to the private footer inflation.
    public static View footerViewOf(ChannelTopView view) {
        return view.getFooterView();
    }

    /**
     * Inflates the footer with listView as the parent for layout parameters, but returns it
     * unattached.
     */
    private View getFooterView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.top_channel_item_footer, listView, false);
    }

    @Override
    public final void showMessage(int what, String reason) {
        if (listener != null) {
            listener.showMessage(13, "DIALOG_FRAGMENT_TAG_CHANNEL_FRAGMENT_CHANNEL_GROUP_LONG_TAP_MENU");
        }
    }

    /**
     * setIcon, closeSearchWord, selectItem and searchByWord are accepted and ignored here.
     */
    @Override
    public final void setIcon(String name, String code, ImageView imageView) {
    }

    @Override
    public final void closeSearchWord() {
    }

    @Override
    public final void saveMenu(String tag, ArrayList list) {
        if (listener != null) {
            listener.saveMenu(tag, list);
        }
    }

    @Override
    public final void selectItem(MenuItem group, MenuItem category) {
    }

    @Override
    public final void onEditEnd() {
        if (listener!=null) {
            listener.onEditEnd();
        }
    }

    @Override
    public final void onEditStart() {
        if (listener != null) {
            listener.onEditStart();
        }
    }

    @Override
    public final void searchByWord(String title) {
    }
}
