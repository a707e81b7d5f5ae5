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

/**
 * Drag-to-reorder callback shared by three lists, chosen by `kind`: 0 is genre channels, 1 is top
 * groups, anything else is favorites. `owner` must be the matching view type or the casts fail.
 */
public final class ChannelDragHandler extends DragSortCallback {
    public final int kind;
    public final ViewGroup owner;

    public ChannelDragHandler(ViewGroup owner, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Moves the item at `start` to `end` in the working list and returns the row now being
     * dragged. Negative or equal positions are refused, and a refused move returns `start`
     * unchanged.
     */
    @Override
    public final int selectValue(int start, int end) {
        switch (this.kind) {
            case 0:
                if (start >= 0 && end >= 0 && start != end) {
                    MenuItem movedItem;
                    ChannelGenreView view = (ChannelGenreView) this.owner;
                    int i;
                    List list;
                    if (start < end) {
                        // A drop at or past the last adapter row is refused. That row is the
                        // footer and must stay last.
                        if (end >= view.listView.getAdapter().getCount() - 1) {
                            return start;
                        }
                        // The item is rotated into place rather than removed and inserted, so the
                        // list size never changes. Example: [A,B,C,D,F] with start 1 and end 3
                        // gives [A,C,D,B,F].
                        movedItem = (MenuItem) view.currentList.get(start);
                        for (i = start; i < end; i++) {
                            list = view.currentList;
                            list.set(i, (MenuItem) list.get(i + 1));
                        }
                        view.currentList.set(end, movedItem);
                    } else if (start > end) {
                        if (end >= view.listView.getAdapter().getCount() - 1) {
                            return start;
                        }
                        movedItem = (MenuItem) view.currentList.get(start);
                        for (i = start; i > end; i--) {
                            list = view.currentList;
                            list.set(i, (MenuItem) list.get(i - 1));
                        }
                        view.currentList.set(end, movedItem);
                    }
                    // The adapter is refilled from the working list and the drag position moves to
                    // `end`, so the transparent gap follows the drag.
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
                            list.set(i, (MenuItem) list.get(i + 1));
                        }
                        view.groups.set(end, movedItem);
                    } else if (start > end) {
                        if (end >= view.listView.getAdapter().getCount() - 1) {
                            return start;
                        }
                        movedItem = (MenuItem) view.groups.get(start);
                        for (i = start; i > end; i--) {
                            list = view.groups;
                            list.set(i, (MenuItem) list.get(i - 1));
                        }
                        view.groups.set(end, movedItem);
                    }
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
                // Favorites reorder only while a drag is active, that is, while `selectedPosition`
                // is not -1.
                if (favoriteListView.selectedPosition != -1 && start >= 0 && end >= 0 && start != end) {
                    ChannelListAdapter channelListAdapter = (ChannelListAdapter) favoriteListView.getAdapter();
                    Channel movedChannel;
                    int i;
                    ArrayList list;
                    if (start < end) {
                        // In recommend mode the last contentCount + 2 rows are not drop targets.
                        // Example: with 10 rows and contentCount 3, any end from 5 up is refused.
                        if (channelListAdapter.recommendMode
                                ? end >= channelListAdapter.getCount() - (channelListAdapter.getContentCount() + 1) - 1
                                : end >= channelListAdapter.getCount() - 1) {
                            return start;
                        }
                        movedChannel = (Channel) favoriteListView.displayedItems.get(start);
                        for (i = start; i < end; i++) {
                            list = favoriteListView.displayedItems;
                            list.set(i, (Channel) list.get(i + 1));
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
                            list.set(i, (Channel) list.get(i - 1));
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

    /**
     * Ends the drag. It clears the drag position and saves the new order without its trailing
     * rows. Then it refreshes the adapter and snapshots the order as the start of the next drag.
     */
    @Override
    public final boolean isInRange(int start, int end) {
        int i;
        String str = "A";
        switch (this.kind) {
            case 0:
                ChannelGenreView view = (ChannelGenreView) this.owner;
                view.dragPosition = -1;
                ArrayList arrayList = new ArrayList();
                // Using size() - 1 leaves out the last element, the footer row, so it is never
                // saved.
                int count = view.currentList.size() - 1;
                for (i = 0; i < count; i++) {
                    arrayList.add((MenuItem) view.currentList.get(i));
                }
                view.showItems(view.groupName, arrayList);
                ChannelGenreAdapter adapter = (ChannelGenreAdapter) view.listView.getAdapter();
                adapter.clear();
                adapter.addAll(view.currentList);
                adapter.notifyDataSetChanged();
                view.listView.invalidateViews();
                // The snapshot is a copy, so later edits to `currentList` don't reach it.
                view.originalList = new ArrayList(view.currentList);
                view.showEmpty();
                break;
            case 1:
                ChannelTopView view2 = (ChannelTopView) this.owner;
                // Re-enables the header that `adjustValue` disables for the duration of the drag.
                view2.headerLayout.setFocusable(true);
                view2.headerLayout.setClickable(true);
                view2.pendingPosition = -1;
                ArrayList arrayList2 = new ArrayList();
                count = view2.groups.size() - 1;
                for (i = 0; i < count; i++) {
                    arrayList2.add((MenuItem) view2.groups.get(i));
                }
                // The top list is always saved under the fixed group name "A".
                view2.showItems(str, arrayList2);
                TopChannelAdapter adapter2 = (TopChannelAdapter) view2.listView.getAdapter();
                adapter2.clear();
                adapter2.addAll(view2.groups);
                adapter2.notifyDataSetChanged();
                view2.listView.invalidateViews();
                view2.items = new ArrayList(view2.groups);
                view2.showEmpty();
                break;
            default:
                ArrayList arrayList3;
                int count2;
                FavoriteListView view3 = (FavoriteListView) this.owner;
                view3.selectedPosition = -1;
                ChannelListAdapter adapter3 = (ChannelListAdapter) view3.getAdapter();
                ArrayList arrayList4 = new ArrayList();
                if (adapter3.recommendMode) {
                    arrayList3 = arrayList4;
                    // Recommend mode also leaves out the recommendation rows. Example: 10 rows
                    // with contentCount 3 saves only the first 5.
                    count2 = (view3.displayedItems.size() - (adapter3.getContentCount() + 1)) - 1;
                } else {
                    arrayList3 = arrayList4;
                    count2 = view3.displayedItems.size() - 1;
                }
                for (i = 0; i < count2; i++) {
                    arrayList3.add((Channel) view3.displayedItems.get(i));
                }
                view3.selectedPosition = -1;
                PlaybackManager playbackManager = view3.controller;
                MenuStore menuStore = playbackManager.playlistState;
                // The menu store gets the new order and is marked edited. Only then is its
                // favorite list read back and pushed to the favorite store, so that store receives
                // the new order.
                menuStore.setChannels(arrayList3);
                menuStore.refreshing = true;
                ArrayList favoriteList = menuStore.copyChannels();
                playbackManager.localStorage.saveFavoriteList(favoriteList);
                playbackManager.refreshPlaylistView();
                FavoriteListAdapter adapter4 = (FavoriteListAdapter) view3.getAdapter();
                adapter4.clear();
                adapter4.addAll(view3.displayedItems);
                adapter4.notifyDataSetChanged();
                view3.favorites = new ArrayList(view3.displayedItems);
                view3.onEmpty();
                break;
        }
        return super.isInRange(start, end);
    }

    /**
     * Starts a drag at `start` and marks that row as the hidden one. It restarts the working list
     * from the last saved snapshot, discarding edits left by an unfinished drag. Always returns
     * `start`.
     */
    @Override
    public final int adjustValue(int start) {
        switch (this.kind) {
            case 0:
                ChannelGenreView view_2 = (ChannelGenreView) this.owner;
                view_2.dragPosition = start;
                view_2.currentList = new ArrayList(view_2.originalList);
                view_2.listView.invalidateViews();
                view_2.clearItems();
                break;
            case 1:
                ChannelTopView view_1 = (ChannelTopView) this.owner;
                // The header can't be tapped while a drag runs. `isInRange` turns it back on.
                view_1.headerLayout.setFocusable(false);
                view_1.headerLayout.setClickable(false);
                view_1.pendingPosition = start;
                view_1.groups = new ArrayList(view_1.items);
                view_1.listView.invalidateViews();
                view_1.clearItems();
                break;
            default:
                FavoriteListView view = (FavoriteListView) this.owner;
                view.selectedPosition = start;
                view.displayedItems = new ArrayList(view.favorites);
                view.invalidateViews();
                view.onClear();
                break;
        }
        return start;
    }
}
