/*
 * Shows two lists under a tab group, favorites and history, with exactly one visible at a time as
 * chosen by the checked tab. Each list is rebuilt from the controller held in
 * UsenApplication.core, with a footer sentinel appended; nothing happens while that controller is
 * null. A long-tap menu dialog acts on pendingItem: removing it, or starting a drag edit. The tab
 * buttons stay disabled between onEditStart and onEditEnd. showList appends a recommend header,
 * the recommended channels and a new footer to whichever tab's adapter is showing, once per
 * adapter.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.channel.Channel;
import app.channel.ui.ChannelDragHandler;
import app.channel.ui.ClickDispatcher;
import app.channel.ui.FavoriteListAdapter;
import app.channel.ui.ItemLongClickHandler;

import accessibility.AccessibilityDelegate;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.view.FavoriteListView;
import com.galreno.smart.sumahodeusen.view.HistoryListView;

import app.callback.Callback;

import androidx.core.view.ViewCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FavoriteChannelFragment extends BaseFragment implements FavoriteListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Attached to the favorites list in onCreateView, so it must be set before the view is
     * created.
     */
    public ItemLongClickHandler longClickListener;
    /**
     * The channel the long-tap menu acts on; it is cleared after removal or whenever the menu is
     * dismissed.
     */
    public Channel pendingItem;
    /**
     * Its checked id decides which list refresh, onResume and getScreenNameResId treat as current;
     * any id other than tab_history means favorites.
     */
    public RadioGroup tabGroup;

    public Toolbar toolbar;

    public TextView headerText;

    public FavoriteListView favoriteList;

    public HistoryListView historyList;

    /**
     * Shared by both lists as their item-click listener when the view is created.
     */
    public Callback itemClickListener;

    public boolean isEditing;

    @Override
    public final void onEditEnd() {
        // Re-enables every tab, clears the editing flag, then tells the host activity, which must
        // implement ActionListener.
        for (int i = 0, count = this.tabGroup.getChildCount(); i < count; ++i) {
            this.tabGroup.getChildAt(i).setEnabled(true);
        }

        this.isEditing = false;
        ((ActionListener) this.getActivity()).onEditEnd();
    }

    /**
     * Tabs stay disabled while editing so the visible list cannot change mid-edit. isEditing is
     * set by onDialogResult from startDrag's result, not here.
     */
    @Override
    public final void onEditStart() {
        for (int i = 0, count = this.tabGroup.getChildCount(); i < count; ++i) {
            this.tabGroup.getChildAt(i).setEnabled(false);
        }

        ((ActionListener) this.getActivity()).onEditStart();
    }

    /**
     * dialogId goes into the bundle as the dialog id, and tag is the tag the dialog fragment is
     * added under. handleClick and onResume look up the long-tap menu by its tag.
     */
    public final void showDialog(final int dialogId, final String tag) {
        // The dialog reads its id from the extra_dialog_id argument.
        final Bundle bundle = new Bundle();
        bundle.putInt("extra_dialog_id", dialogId);
        final AlertDialogFragment instance = AlertDialogFragment.newInstance(bundle);
        final FragmentManager manager = this.getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Container id 0 adds the dialog fragment without placing it in a view container.
        // commitAllowingStateLoss lets this run even after the activity's state has been saved.
        transaction.add(0, instance, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public final int getScreenNameResId() {
        final RadioGroup tabGroup = this.tabGroup;
        // Before onCreateView, tabGroup is null, and the favorites screen name is reported.
        if (tabGroup == null || tabGroup.getCheckedRadioButtonId() != R.id.tab_history) {
            return R.string.screen_name_favorite;
        }
        return R.string.screen_name_history;
    }

    @Override
    public final boolean handleClick() {
        // Returns true when the click was consumed: first by closing an open long-tap menu, else
        // by reloading favorites during an edit. It returns false so the caller handles the click
        // otherwise.
        Fragment findFragmentByTag = this.getActivity().getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_TAG_FAVORITE_CHANNEL_LONG_TAP_MENU");
        if (findFragmentByTag instanceof AlertDialogFragment) {
            ((AlertDialogFragment) findFragmentByTag).dismiss();
            this.pendingItem = null;
            return true;
        }

        if (this.isEditing) {
            this.favoriteList.reloadFavorites();
            return true;
        }

        return false;
    }

    /**
     * selection is the chosen button or item. For dialog 14, choice 1 removes pendingItem and
     * choice 0 starts editing. For dialog 15, choice 0 posts DelayedAction 9 to the controller's
     * handler.
     */
    @Override
    public final void onDialogResult(final int dialogId, final int selection) {
        // Dialog ids other than 14 and 15 are ignored.
        if (dialogId != 14) {
            if (dialogId == 15) {
                if (selection == 0) {
                    this.getActivity();
                    // The controller posts the action on its own handler, so it runs later rather
                    // than inside this callback.
                    PlaybackManager controller = UsenApplication.core;
                    controller.handler.post(new DelayedAction(controller, 9));
                }
            }
        } else if (selection != 0) {
            if (selection == 1) {
                this.getActivity();
                PlaybackManager controller = UsenApplication.core;
                // The controller is told first, then the adapter and favorites are updated locally
                // so the row disappears without a full rebuild.
                controller.removeChannel(this.pendingItem.code);
                final FavoriteListView favoriteList = this.favoriteList;
                final Channel item = this.pendingItem;
                // Remove the item from the adapter and from the list's backing data
                if (item != null && item.code != null) {
                    ((ChannelListAdapter) favoriteList.getAdapter()).remove(item);
                    // Only the first favorite with a matching code is removed, and the loop stops
                    // right after so the iterator is not used after the list changes.
                    final Iterator iterator = favoriteList.favorites.iterator();
                    while (iterator.hasNext()) {
                        final Channel channel = (Channel) iterator.next();
                        if (channel.code.equals(item.code)) {
                            favoriteList.favorites.remove(channel);
                            break;
                        }
                    }
                }
                this.pendingItem = null;
            }
        } else {
            final FavoriteListView favoriteList = this.favoriteList;
            ChannelListAdapter adapter = (ChannelListAdapter) favoriteList.getAdapter();
            int lastFavoriteIndex;
            if (adapter.recommendMode) {
                // lastFavoriteIndex works out to the index of the last favorite in both modes. With 5 favorites,
                // a header, 3 recommendations and a footer, getCount() is 10 and getContentCount()
                // is 3, so lastFavoriteIndex = 10 - 4 - 2 = 4. Without recommendations, 5 favorites plus a footer
                // also give 6 - 2 = 4.
                lastFavoriteIndex = adapter.getCount() - (adapter.getContentCount() + 1) - 2;
            }
            else {
                // Without recommendations the adapter holds the favorites plus one footer, so
                // getCount() - 2 is the last favorite's index.
                lastFavoriteIndex = adapter.getCount() - 2;
            }

            // The result of startDrag, not the dialog choice, decides whether editing is
            // considered active.
            this.isEditing = favoriteList.startDrag(lastFavoriteIndex);
        }
    }

    @Override
    public final void refresh() {
        this.getActivity();
        if (UsenApplication.core == null) {
            return;
        }

        // The visible list is rebuilt from scratch, and the other list is hidden.
        if (this.tabGroup.getCheckedRadioButtonId() != R.id.tab_history) {
            this.favoriteList.setVisibility(View.VISIBLE);
            this.populateFavorites();
            this.historyList.setVisibility(View.GONE);
        }
        else {
            this.historyList.setVisibility(View.VISIBLE);
            this.populateHistory();
            this.favoriteList.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onPlayerStatusChanged(final int status) {
    }

    @Override
    public final void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        // The favorites list is built here even if history is selected later; tab switches rebuild
        // as needed.
        this.populateFavorites();
    }

    @Override
    public final void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        this.getActivity();
        if (UsenApplication.core == null) {
            return;
        }

        if (checkedId != R.id.tab_history) {
            // headerText is the toolbar's clear control, shown only on the history tab.
            this.headerText.setVisibility(View.GONE);
            this.populateFavorites();
            this.favoriteList.setVisibility(View.VISIBLE);
            this.historyList.setVisibility(View.GONE);
            final UsenApplication application = (UsenApplication) this.getActivity().getApplication();
            this.getString(R.string.screen_name_favorite);
        }
        else {
            this.headerText.setVisibility(View.VISIBLE);
            this.populateHistory();
            this.historyList.setVisibility(View.VISIBLE);
            this.favoriteList.setVisibility(View.GONE);
            final UsenApplication application = (UsenApplication) this.getActivity().getApplication();
            this.getString(R.string.screen_name_history);
        }
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.getActivity();
        PlaybackManager controller = UsenApplication.core;
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        // Both list views and the toolbar are looked up here, so the other methods rely on
        // onCreateView having run.
        final ViewGroup root = (ViewGroup) layoutInflater.inflate(R.layout.media_tab_favorite_channel, viewGroup, false);
        this.favoriteList = (FavoriteListView) root.findViewById(R.id.favorite_contents);
        this.favoriteList.setOnItemClickListener(this.itemClickListener);
        this.favoriteList.setOnItemLongClickListener(this.longClickListener);
        this.historyList = (HistoryListView) root.findViewById(R.id.history_contetns);
        this.historyList.setOnItemClickListener(this.itemClickListener);
        (this.tabGroup = (RadioGroup) root.findViewById(R.id.top_tab)).setOnCheckedChangeListener(this);
        this.toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        // Clears any navigation icon, description and click handler from the toolbar.
        this.setHeaderButton(null, null, null);
        this.headerText = (TextView) this.toolbar.findViewById(R.id.clear);
        this.headerText.setVisibility(View.GONE);
        // Starts hidden; onCheckedChanged shows it for history.
        this.headerText.setOnClickListener(new ClickDispatcher(6, this));
        ViewCompat.setAccessibilityDelegate(this.toolbar, new AccessibilityDelegate(12));
        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.getActivity();
        if (UsenApplication.core == null) {
            return;
        }

        // Any open long-tap menu is closed and pendingItem cleared before favorites are rebuilt,
        // because rebuilding replaces the list the item came from.
        if (this.tabGroup.getCheckedRadioButtonId() != R.id.tab_history) {
            if (this.getActivity() != null) {
                Fragment findFragmentByTag = this.getActivity().getSupportFragmentManager().findFragmentByTag("DIALOG_FRAGMENT_TAG_FAVORITE_CHANNEL_LONG_TAP_MENU");
                if (findFragmentByTag instanceof AlertDialogFragment) {
                    ((AlertDialogFragment) findFragmentByTag).dismiss();
                    this.pendingItem = null;
                }
            }

            // During an edit, reloadFavorites is called on the list before populateFavorites
            // rebuilds its adapter.
            if (this.isEditing) {
                this.favoriteList.reloadFavorites();
            }
            this.favoriteList.setVisibility(View.VISIBLE);
            this.populateFavorites();
            this.historyList.setVisibility(View.GONE);
        }
        else {
            this.historyList.setVisibility(View.VISIBLE);
            this.populateHistory();
            this.favoriteList.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setLoading(final boolean loading) {
        // The loading flag is ignored; favorites are rebuilt every time.
        this.populateFavorites();
    }

    @Override
    public final void showList(final String title, final ArrayList channels) {
        // An empty result adds nothing, so no empty recommend header is ever shown.
        if (channels.size() == 0) {
            return;
        }
        if (this.tabGroup.getCheckedRadioButtonId() != R.id.tab_history) {
            final ChannelListAdapter adapter = (ChannelListAdapter) this.favoriteList.getAdapter();
            // Recommendations are appended only once per adapter, and not while a drag is in
            // progress.
            if (!adapter.recommendMode && !this.favoriteList.dragging) {
                // Drop the footer, then append the recommend section and a new footer
                final int favoriteCount = this.favoriteList.favorites.size() - 1;
                final List oldFavorites = this.favoriteList.favorites;
                this.favoriteList.favorites = new ArrayList();
                for (int i = 0; i < favoriteCount; ++i) {
                    this.favoriteList.favorites.add((Channel) oldFavorites.get(i));
                }

                final Channel header = new Channel();
                header.code = "CHANNEL_LIST_ITEM_RECOMMEND_HEADER";
                header.visible = false;
                this.favoriteList.favorites.add(header);
                for (int i = 0; i < channels.size(); ++i) {
                    Channel recommended = (Channel) channels.get(i);
                    // Marking recommendations checked makes ChannelListAdapter bind them with the
                    // checked layout.
                    recommended.checked = true;
                    this.favoriteList.favorites.add(recommended);
                }

                final Channel footer = new Channel();
                footer.code = "CHANNEL_LIST_ITEM_FOOTER";
                footer.visible = false;
                this.favoriteList.favorites.add(footer);
                // The adapter receives a copy, so displayedItems and favorites are separate lists
                // with the same contents.
                this.favoriteList.displayedItems = new ArrayList(this.favoriteList.favorites);
                adapter.clear();
                adapter.sectionTitle = title;
                // Setting recommendMode stops the adapter from requesting recommendations again.
                adapter.recommendMode = true;
                adapter.addAll(this.favoriteList.displayedItems);
                adapter.notifyDataSetChanged();
            }
        }
        else {
            final ChannelListAdapter adapter2 = (ChannelListAdapter) this.historyList.getAdapter();
            if (!adapter2.recommendMode) {
                final int count = adapter2.getCount();
                final ArrayList list = new ArrayList();
                // Every adapter row except the last, the footer, is copied before the header is
                // added.
                for (int end = count - 1, i = 0; i < end; ++i) {
                    list.add((Channel) adapter2.getItem(i));
                }

                final Channel header = new Channel();
                header.code = "CHANNEL_LIST_ITEM_RECOMMEND_HEADER";
                header.visible = false;
                list.add(header);
                for (int i = 0; i < channels.size(); ++i) {
                    final Channel recommended = (Channel) channels.get(i);
                    recommended.checked = true;
                    list.add(recommended);
                }

                final Channel footer = new Channel();
                footer.code = "CHANNEL_LIST_ITEM_FOOTER";
                footer.visible = false;
                list.add(footer);
                adapter2.clear();
                adapter2.sectionTitle = title;
                adapter2.recommendMode = true;
                adapter2.addAll(list);
                adapter2.notifyDataSetChanged();
                // Forces the visible history rows to rebind against the new contents.
                this.historyList.invalidateViews();
            }
        }
    }

    @Override
    public final void setHeaderButton(final Drawable navigationIcon, final String navigationContentDescription, final View.OnClickListener navigationOnClickListener) {
        this.toolbar.setNavigationIcon(navigationIcon);
        this.toolbar.setNavigationContentDescription(navigationContentDescription);
        this.toolbar.setNavigationOnClickListener(navigationOnClickListener);
    }

    @Override
    public final void setTitle(final String title, final String description) {
    }

    public final void populateFavorites() {
        this.getActivity();
        PlaybackManager controller = UsenApplication.core;
        if (controller == null) {
            return;
        }

        FavoriteListView favoriteList = this.favoriteList;
        // The list view takes the controller and this fragment as its listener. Its favorites come
        // from syncFavorites plus a footer.
        favoriteList.controller = controller;
        favoriteList.favorites = new ArrayList(favoriteList.controller.syncFavorites());
        final Channel footer = new Channel();
        footer.code = "CHANNEL_LIST_ITEM_FOOTER";
        footer.visible = false;
        favoriteList.favorites.add(footer);
        favoriteList.displayedItems = new ArrayList(favoriteList.favorites);
        favoriteList.listener = this;
        // A new adapter is built on every call, replacing the previous one together with any
        // recommendation rows it held.
        FavoriteListAdapter adapter = new FavoriteListAdapter(favoriteList, favoriteList.getContext(), favoriteList.displayedItems, favoriteList.controller);
        favoriteList.setAdapter(adapter);
        favoriteList.setOnScrollListener(adapter);
        // Drag handling and sorting are set up after the adapter is attached.
        favoriteList.setDragListener(new ChannelDragHandler(favoriteList, 2));
        favoriteList.setSortable(true);
    }

    public final void populateHistory() {
        this.getActivity();
        final PlaybackManager controller = UsenApplication.core;
        if (controller == null) {
            return;
        }

        final FragmentActivity activity = this.getActivity();
        this.getActivity();
        final ArrayList list = new ArrayList(UsenApplication.core.loadHistoryList());
        final Channel footer = new Channel();
        footer.code = "CHANNEL_LIST_ITEM_FOOTER";
        footer.visible = false;
        list.add(footer);
        // Source "2" with recommendations on, so binding the history's last row asks the
        // controller for recommendations.
        final ChannelListAdapter adapter = new ChannelListAdapter(activity, list, controller, true, "2");
        final HistoryListView historyList = this.historyList;
        historyList.setAdapter(adapter);
        historyList.setOnScrollListener(adapter);
    }
}
