/*
 * Keeps one of three list views in order while the user drags a row, chosen by `kind`: 0 is the
 * genre view, 1 the top view, and any other value the favorite list view. onDragStart copies the
 * view's saved list into a working list and records the dragged position. Each onDragMove shifts
 * the working list and reloads the adapter. onDrop saves the reordered entries, reloads the
 * adapter and makes the working list the new saved list. The recorded position is the value the
 * adapters compare against to draw the dragged row at alpha 0. Moves and the drop read the working
 * list that onDragStart builds, so a drag must begin with onDragStart.
 */
package app.channel.ui;

import android.view.ViewGroup;

import app.channel.Channel;
import app.channel.MenuItem;
import app.channel.MenuStore;
import app.ui.ChannelListAdapter;
import app.ui.PlaybackManager;

import com.galreno.smart.sumahodeusen.view.ChannelGenreView;
import com.galreno.smart.sumahodeusen.view.ChannelTopView;
import com.galreno.smart.sumahodeusen.view.FavoriteListView;

import java.util.ArrayList;
import java.util.List;

public final class ChannelDragHandler extends DragSortCallback {
    /**
     * Selects the branch in every callback and decides which view class `owner` is cast to. A
     * mismatch between kind and owner fails with a ClassCastException.
     */
    public final int kind;
    /**
     * The list view being reordered. It must be a ChannelGenreView for kind 0, a ChannelTopView
     * for kind 1, or a FavoriteListView otherwise.
     */
    public final ViewGroup owner;

    public ChannelDragHandler(ViewGroup owner, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final int onDragMove(int start, int end) {
        switch (this.kind) {
            case 0:
                // Negative positions or a move onto the same row change nothing, and returning
                // start keeps the drag where it was.
                if (start >= 0 && end >= 0 && start != end) {
                    MenuItem movedItem;
                    ChannelGenreView view = (ChannelGenreView) this.owner;
                    int i;
                    List list;
                    if (start < end) {
                        // A target on the last adapter row is refused, so that row keeps its
                        // place. Returning start tells the caller the item did not move.
                        if (end >= view.listView.getAdapter().getCount() - 1) {
                            return start;
                        }
                        // Forward move: the item is lifted out, the rows between slide up one
                        // slot, and the item lands at end. For example, start 1 and end 3 turn
                        // [a,b,c,d,e] into [a,c,d,b,e].
                        movedItem = (MenuItem) view.currentList.get(start);
                        for (i = start; i < end; i++) {
                            list = view.currentList;
                            list.set(i, list.get(i + 1));
                        }
                        view.currentList.set(end, movedItem);
                    } else if (start > end) {
                        if (end >= view.listView.getAdapter().getCount() - 1) {
                            return start;
                        }
                        // Backward move: the rows between slide down one slot. For example, start
                        // 3 and end 1 turn [a,b,c,d,e] into [a,d,b,c,e].
                        movedItem = (MenuItem) view.currentList.get(start);
                        for (i = start; i > end; i--) {
                            list = view.currentList;
                            list.set(i, list.get(i - 1));
                        }
                        view.currentList.set(end, movedItem);
                    }
                    // The adapter is refilled from the working list. dragPosition is set before
                    // notifyDataSetChanged so that the redraw hides the row now at end.
                    ChannelGenreAdapter adapter = (ChannelGenreAdapter) view.listView.getAdapter();
                    adapter.clear();
                    adapter.addAll(view.currentList);
                    view.dragPosition = end;
                    adapter.notifyDataSetChanged();
                    return end;
                }
                return start;
            case 1:
                if (start >= 0 && end >= 0 && start != end) {
                    MenuItem movedItem;
                    ChannelTopView view = (ChannelTopView) this.owner;
                    int i;
                    List list;
                    if (start < end) {
                        if (end >= view.listView.getAdapter().getCount() - 1) {
                            return start;
                        }
                        movedItem = (MenuItem) view.groups.get(start);
                        for (i = start; i < end; i++) {
                            list = view.groups;
                            list.set(i, list.get(i + 1));
                        }
                        view.groups.set(end, movedItem);
                    } else if (start > end) {
                        if (end >= view.listView.getAdapter().getCount() - 1) {
                            return start;
                        }
                        movedItem = (MenuItem) view.groups.get(start);
                        for (i = start; i > end; i--) {
                            list = view.groups;
                            list.set(i, list.get(i - 1));
                        }
                        view.groups.set(end, movedItem);
                    }
                    // Same refill as the genre branch. pendingPosition is the value
                    // TopChannelAdapter compares against to hide the dragged row.
                    TopChannelAdapter adapter = (TopChannelAdapter) view.listView.getAdapter();
                    adapter.clear();
                    adapter.addAll(view.groups);
                    view.pendingPosition = end;
                    adapter.notifyDataSetChanged();
                    return end;
                }
                return start;
            default:
                FavoriteListView favoriteListView = (FavoriteListView) this.owner;
                // The favorites branch also requires a drag in progress. selectedPosition is -1
                // until onDragStart sets it.
                if (favoriteListView.selectedPosition != -1 && start >= 0 && end >= 0 && start != end) {
                    ChannelListAdapter channelListAdapter = (ChannelListAdapter) favoriteListView.getAdapter();
                    Channel movedChannel;
                    int i;
                    ArrayList list;
                    if (start < end) {
                        // In recommend mode the last allowed target sits before the trailing
                        // content block. For example, with getCount 10 and getContentCount 3 the
                        // limit is 10 - 4 - 1 = 5, so any end of 5 or more is refused.
                        if (channelListAdapter.recommendMode
                                ? end >= channelListAdapter.getCount() - (channelListAdapter.getContentCount() + 1) - 1
                                : end >= channelListAdapter.getCount() - 1) {
                            return start;
                        }
                        movedChannel = (Channel) favoriteListView.displayedItems.get(start);
                        for (i = start; i < end; i++) {
                            list = favoriteListView.displayedItems;
                            list.set(i, list.get(i + 1));
                        }
                        favoriteListView.displayedItems.set(end, movedChannel);
                    } else if (start > end) {
                        if (channelListAdapter.recommendMode
                                ? end >= channelListAdapter.getCount() - (channelListAdapter.getContentCount() + 1) - 1
                                : end >= channelListAdapter.getCount() - 1) {
                            return start;
                        }
                        movedChannel = (Channel) favoriteListView.displayedItems.get(start);
                        for (i = start; i > end; i--) {
                            list = favoriteListView.displayedItems;
                            list.set(i, list.get(i - 1));
                        }
                        favoriteListView.displayedItems.set(end, movedChannel);
                    }
                    FavoriteListAdapter favoriteListAdapter = (FavoriteListAdapter) favoriteListView.getAdapter();
                    favoriteListAdapter.clear();
                    favoriteListAdapter.addAll(favoriteListView.displayedItems);
                    favoriteListView.selectedPosition = end;
                    favoriteListAdapter.notifyDataSetChanged();
                    return end;
                }
                return start;
        }
    }

    @Override
    public final boolean onDrop(int start, int end) {
        int i;
        // Fixed group name passed to saveMenu for the top view. The genre view saves under its own
        // groupName instead.
        String topGroup = "A";
        switch (this.kind) {
            case 0:
                ChannelGenreView genreView = (ChannelGenreView) this.owner;
                // Clearing the position first lets the rows drawn after the drop show at full
                // alpha.
                genreView.dragPosition = -1;
                ArrayList savedItems = new ArrayList();
                // The last entry is left out of the saved copy, while the adapter is refilled with
                // the full list. With 6 entries, indices 0 to 4 are saved.
                int count = genreView.currentList.size() - 1;
                for (i = 0; i < count; i++) {
                    savedItems.add(genreView.currentList.get(i));
                }
                genreView.saveMenu(genreView.groupName, savedItems);
                ChannelGenreAdapter adapter = (ChannelGenreAdapter) genreView.listView.getAdapter();
                adapter.clear();
                adapter.addAll(genreView.currentList);
                adapter.notifyDataSetChanged();
                genreView.listView.invalidateViews();
                // A fresh copy becomes the saved order, so the next onDragStart begins from the
                // reordered list and not the old one.
                genreView.originalList = new ArrayList(genreView.currentList);
                genreView.onEditEnd();
                break;
            case 1:
                ChannelTopView topView = (ChannelTopView) this.owner;
                // Re-enables the header that `onDragStart` disables for the duration of the drag.
                topView.headerLayout.setFocusable(true);
                topView.headerLayout.setClickable(true);
                topView.pendingPosition = -1;
                ArrayList savedGroups = new ArrayList();
                count = topView.groups.size() - 1;
                for (i = 0; i < count; i++) {
                    savedGroups.add(topView.groups.get(i));
                }
                topView.saveMenu(topGroup, savedGroups);
                TopChannelAdapter topAdapter = (TopChannelAdapter) topView.listView.getAdapter();
                topAdapter.clear();
                topAdapter.addAll(topView.groups);
                topAdapter.notifyDataSetChanged();
                topView.listView.invalidateViews();
                // The working groups list becomes the new saved `items`, which the next
                // onDragStart copies again.
                topView.items = new ArrayList(topView.groups);
                topView.onEditEnd();
                break;
            default:
                int savedCount;
                FavoriteListView favoriteView = (FavoriteListView) this.owner;
                favoriteView.selectedPosition = -1;
                ChannelListAdapter channelAdapter = (ChannelListAdapter) favoriteView.getAdapter();
                ArrayList savedChannels = new ArrayList();
                if (channelAdapter.recommendMode) {
                    // In recommend mode the content block and the entry before it are also left
                    // out. For example, with 10 displayed items and getContentCount 3, 10 - 4 - 1
                    // = 5 channels (indices 0 to 4) are saved.
                    savedCount = (favoriteView.displayedItems.size() - (channelAdapter.getContentCount() + 1)) - 1;
                } else {
                    savedCount = favoriteView.displayedItems.size() - 1;
                }
                for (i = 0; i < savedCount; i++) {
                    savedChannels.add(favoriteView.displayedItems.get(i));
                }
                favoriteView.selectedPosition = -1;
                PlaybackManager playbackManager = favoriteView.controller;
                MenuStore menuStore = playbackManager.playlistState;
                // The new order is set in the store before copyChannels, so the list saved to
                // local storage and the refreshed playlist view both reflect the drop.
                menuStore.setChannels(savedChannels);
                menuStore.refreshing = true;
                ArrayList favoriteList = menuStore.copyChannels();
                playbackManager.localStorage.saveFavoriteList(favoriteList);
                playbackManager.refreshPlaylistView();
                FavoriteListAdapter favoriteAdapter = (FavoriteListAdapter) favoriteView.getAdapter();
                favoriteAdapter.clear();
                favoriteAdapter.addAll(favoriteView.displayedItems);
                favoriteAdapter.notifyDataSetChanged();
                // The displayed order becomes the saved favorites, the source for the next
                // onDragStart.
                favoriteView.favorites = new ArrayList(favoriteView.displayedItems);
                favoriteView.onEditEnd();
                break;
        }
        // The return value comes from the base class after the view-specific work is done.
        return super.onDrop(start, end);
    }

    @Override
    public final int onDragStart(int start) {
        switch (this.kind) {
            case 0:
                ChannelGenreView genreView = (ChannelGenreView) this.owner;
                // The working list is a fresh copy of the saved one, so moves leave originalList
                // untouched until onDrop replaces it.
                genreView.dragPosition = start;
                genreView.currentList = new ArrayList(genreView.originalList);
                genreView.listView.invalidateViews();
                genreView.onEditStart();
                break;
            case 1:
                ChannelTopView topView = (ChannelTopView) this.owner;
                // The header can't be tapped while a drag runs. `onDrop` turns it back on.
                topView.headerLayout.setFocusable(false);
                topView.headerLayout.setClickable(false);
                topView.pendingPosition = start;
                topView.groups = new ArrayList(topView.items);
                topView.listView.invalidateViews();
                topView.onEditStart();
                break;
            default:
                FavoriteListView favoriteView = (FavoriteListView) this.owner;
                // Setting selectedPosition also enables onDragMove's favorites branch and hides
                // this row in FavoriteListAdapter.
                favoriteView.selectedPosition = start;
                favoriteView.displayedItems = new ArrayList(favoriteView.favorites);
                favoriteView.invalidateViews();
                favoriteView.onEditStart();
                break;
        }
        // The drag begins at the pressed position unchanged.
        return start;
    }
}
