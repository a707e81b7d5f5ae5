/*
 * Rebuilds its adapter from the favorites list in reloadFavorites, then reports the end of editing
 * through onEditEnd.
 */
package com.galreno.smart.sumahodeusen.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import app.ui.PlaybackManager;
import app.ui.ChannelListAdapter;
import app.ui.FavoriteListener;

/**
 * A sortable list showing favorites. It passes onEditEnd and onEditStart on to listener when one is set.
 */
public class FavoriteListView extends SortableListView implements FavoriteListener {

    public ArrayList displayedItems;
    public List favorites = new ArrayList();
    /**
     * -1 means no row is selected.
     */
    public int selectedPosition = -1;
    public FavoriteListener listener;
    public PlaybackManager controller;

    public FavoriteListView(Context context, AttributeSet attribs) {
        super(context, attribs);
    }

    /**
     * Requires a ChannelListAdapter to be set already. It clears the selection and swaps the
     * adapter's contents for displayedItems, a fresh copy of favorites, so adding to or removing
     * from displayedItems leaves favorites unchanged. It then redraws and signals onEditEnd.
     */
    public final void reloadFavorites() {
        finishDrag();
        this.selectedPosition = -1;
        ChannelListAdapter adapter = (ChannelListAdapter) getAdapter();
        adapter.clear();
        this.displayedItems = new ArrayList(this.favorites);
        adapter.addAll(this.displayedItems);
        adapter.notifyDataSetChanged();
        invalidateViews();
        onEditEnd();
    }

    @Override
    public final void onEditEnd() {
        if (this.listener != null) {
            this.listener.onEditEnd();
        }
    }

    @Override
    public final void onEditStart() {
        if (this.listener != null) {
            this.listener.onEditStart();
        }
    }
}
