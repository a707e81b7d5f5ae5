/*
 * Handles taps in the channel tab's lists, with one listener per list chosen by mode. Mode 0 is
 * the top menu: depending on the MenuItem type it either selects a category or swaps topView for a
 * genre, category, ranking or scene list, pushes a screen code onto the fragment's screenStack and
 * sets a back header. Modes 1 and 2 select a group or a category, and 3 and 4 load a scene or
 * sub-scene behind a progress dialog. Any other mode opens the player for a tapped Channel. In
 * modes 0 to 4, a tap that changes the view ends by setting the title from getScreenNameResId.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import androidx.fragment.app.FragmentActivity;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.PlayerActivity;
import com.galreno.smart.sumahodeusen.app.UsenApplication;
import com.galreno.smart.sumahodeusen.view.ChannelSceneCategoryView;

import app.bluetooth.ChannelManager;
import app.channel.Channel;
import app.channel.ChannelSyncTask;
import app.channel.MenuItem;
import app.channel.MenuStore;
import app.channel.SceneCategory;
import app.channel.SceneItem;
import app.channel.ui.ChannelSceneAdapter;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;

/**
 * Item click listener for selecting list item.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    
    /**
     * Picks the branch in onItemClick: 0 top menu, 1 group, 2 category, 3 scene, 4 sub-scene,
     * anything else channels.
     */
    public final int mode;
    /**
     * Fragment whose views, lists and selection fields every branch reads or changes.
     */
    public final ChannelTabFragment fragment;
    
    /**
     * Constructor
     * @param fragment
     * @param mode
     */
    public ItemClickListener(
            ChannelTabFragment fragment,
            int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView parent,
                                  View view,
                                  int position,
                                  long id) {
        switch (mode) {
        case 0:
            // Items of any other class are ignored.
            Object item = parent.getAdapter().getItem(position);
            if (item instanceof MenuItem) {
                MenuItem menuItem = (MenuItem) item;
                // Type 2 selects the item as a category at once; types 0, 3, 1 and 4 hide topView,
                // show another list and push 20, 30, 50 or 40 onto screenStack; any other type
                // returns without touching the title.
                switch (menuItem.type) {
                case 2:
                    fragment.selectItem(null, menuItem);
                    break;
                case 0:
                    fragment.genreView.setVisibility(View.VISIBLE);
                    fragment.getActivity();
                    // The genre list uses channel list "B" and the genre listener; the category
                    // branch below uses "C" and the category listener.
                    fragment.genreView.setChannelGroup("B", UsenApplication.core.getChannelList("B"), fragment, fragment.genreItemListener);
                    fragment.topView.setVisibility(View.GONE);
                    fragment.screenStack.add(Integer.valueOf(20));
                    fragment.setTitle(fragment.getString(R.string.channel_list_title_genre), fragment.getString(R.string.channel_list_title_genre));
                    // The fragment itself is passed as the header button's click listener.
                    fragment.setHeaderButton(ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.button_back_selector, null), fragment.getString(R.string.text_channel_up), fragment);
                    break;
                case 3:
                    fragment.getActivity();
                    fragment.genreView.setChannelGroup("C", UsenApplication.core.getChannelList("C"), fragment, fragment.categoryItemListener);
                    fragment.genreView.setVisibility(View.VISIBLE);
                    fragment.topView.setVisibility(View.GONE);
                    fragment.screenStack.add(Integer.valueOf(30));
                    fragment.setTitle(fragment.getString(R.string.channel_list_title_category), fragment.getString(R.string.channel_list_title_category));
                    fragment.setHeaderButton(ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.button_back_selector, null), fragment.getString(R.string.text_channel_up), fragment);
                    break;
                case 1:
                    fragment.getActivity();
                    ArrayList channels = UsenApplication.core.loadRankingList();
                    // An empty ranking gets one invisible placeholder channel; the channel branch
                    // skips invisible channels, so tapping it opens nothing.
                    if (0 == channels.size()) {
                        Channel channel = new Channel("CHANNEL_LIST_ITEM_NO_CHANNEL");
                        channel.visible = false;
                        channels.add(channel);
                    }
                    ChannelListAdapter channelAdapter = fragment.createAdapterWithFooter(channels);
                    fragment.searchResultView.bindData(0, 4, null, null, null, null, null, channelAdapter, fragment, channelAdapter, null);
                    fragment.searchResultView.setVisibility(View.VISIBLE);
                    fragment.topView.setVisibility(View.GONE);
                    fragment.screenStack.add(Integer.valueOf(50));
                    fragment.setTitle(fragment.getString(R.string.channel_list_title_ranking), fragment.getString(R.string.channel_list_title_ranking));
                    fragment.setHeaderButton(ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.button_back_selector, null), fragment.getString(R.string.text_channel_up), fragment);
                    break;
                case 4:
                    ArrayList moodItems;
                    ArrayList purposeItems;
                    ArrayList placeItems;
                    fragment.getActivity();
                    MenuStore menuStore = UsenApplication.core.playlistState;
                    ChannelSceneCategoryView sceneView = fragment.sceneCategoryView;
                    moodItems = menuStore.moodItems;
                    purposeItems = menuStore.purposeItems;
                    placeItems = menuStore.placeItems;
                    ItemClickListener sceneListener = fragment.sceneCategoryItemListener;
                    // The scene view reports back to the fragment, and taps on its list go to
                    // sceneCategoryItemListener.
                    sceneView.listener = fragment;
                    Context context = sceneView.getContext();
                    // section titles followed by their items, closed by a footer item
                    ArrayList sceneItems = new ArrayList<>();
                    // The order is purpose, place, mood; for example two purpose items, one place
                    // item and no mood items give title, 2 items, title, 1 item, title and footer,
                    // 7 entries in all.
                    sceneItems.add(sceneView.getContext().getString(R.string.scene_section_purpose));
                    for (SceneCategory sceneCategory : (ArrayList<SceneCategory>) purposeItems) {
                        sceneItems.add(sceneCategory);
                    }
                    sceneItems.add(sceneView.getContext().getString(R.string.scene_section_place));
                    for (SceneCategory sceneCategory : (ArrayList<SceneCategory>) placeItems) {
                        sceneItems.add(sceneCategory);
                    }
                    sceneItems.add(sceneView.getContext().getString(R.string.scene_section_mood));
                    for (SceneCategory sceneCategory : (ArrayList<SceneCategory>) moodItems) {
                        sceneItems.add(sceneCategory);
                    }
                    // The closing entry is a SceneCategory with its footer flag set.
                    MenuItem footer = new SceneCategory();
                    footer.footer = true;
                    sceneItems.add(footer);
                    ChannelSceneAdapter sceneAdapter = new ChannelSceneAdapter(sceneView, context, sceneItems);
                    sceneView.listView.setAdapter(sceneAdapter);
                    sceneView.listView.setOnItemClickListener(sceneListener);
                    fragment.sceneCategoryView.setVisibility(View.VISIBLE);
                    fragment.topView.setVisibility(View.GONE);
                    fragment.screenStack.add(Integer.valueOf(40));
                    fragment.setTitle(fragment.getString(R.string.channel_list_title_scene), fragment.getString(R.string.channel_list_title_scene));
                    fragment.setHeaderButton(ResourcesCompat.getDrawable(fragment.getResources(), R.drawable.button_back_selector, null), fragment.getString(R.string.text_channel_up), fragment);
                    break;
                default:
                    return;
                }
                // Reached by each handled type in mode 0; unknown types have already returned.
                fragment.setTitleRes(fragment.getScreenNameResId());
            }
            break;
        case 1:
            item = parent.getAdapter().getItem(position);
            if (item instanceof MenuItem) {
                fragment.selectItem((MenuItem) item, null);
                fragment.setTitleRes(fragment.getScreenNameResId());
            }
            break;
        case 2:
            item = parent.getAdapter().getItem(position);
            if (item instanceof MenuItem) {
                fragment.selectItem(null, (MenuItem) item);
                fragment.setTitleRes(fragment.getScreenNameResId());
            }
            break;
        case 3:
            item = parent.getAdapter().getItem(position);
            if (item instanceof SceneCategory) {
                SceneCategory scene = (SceneCategory) item;
                // The progress dialog is shown before the scene's channels load in a
                // ChannelSyncTask built on the data store's request owner.
                fragment.showMessage(0, "DIALOG_FRAGMENT_TAG_CHANNEL_FRAGMENT_PROGRESS");
                // Selecting a scene clears group and category, so only selectedScene stays set.
                fragment.selectedGroup = null;
                fragment.selectedCategory = null;
                fragment.selectedScene = scene;
                ChannelManager request = (ChannelManager) fragment.dataStore.localStorage.owner;
                new ChannelSyncTask(request, scene).execute(new Integer[0]);
                fragment.setTitleRes(fragment.getScreenNameResId());
            }
            break;
        case 4:
            item = parent.getAdapter().getItem(position);
            if (item instanceof SceneItem) {
                SceneItem subScene = (SceneItem) item;
                // The sub-scene query goes through the same request owner, with 1 as its last
                // argument.
                fragment.showMessage(0, "DIALOG_FRAGMENT_TAG_CHANNEL_FRAGMENT_PROGRESS");
                fragment.selectedSubScene = subScene;
                ((ChannelManager) fragment.dataStore.localStorage.owner).dispatchQuery(null, null, subScene, null, 1);
                fragment.setTitleRes(fragment.getScreenNameResId());
            }
            break;
            default:
                // getItemAtPosition counts header rows in the position, while the adapter may be a
                // HeaderViewListAdapter wrapping the ChannelListAdapter.
                Object object = parent.getItemAtPosition(position);
                if (object instanceof Channel) {
                    Adapter adapter = parent.getAdapter();
                    ChannelListAdapter channelAdapter;
                    // A list with headers or footers wraps its adapter, so the ChannelListAdapter
                    // is unwrapped to read sourceName and sectionTitle.
                    if (adapter instanceof HeaderViewListAdapter) {
                        channelAdapter = (ChannelListAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                    } else {
                        channelAdapter = (ChannelListAdapter) adapter;
                    }
                    fragment.getActivity();
                    PlaybackManager core = UsenApplication.core;
                    MenuStore menuStore = core.playlistState;
                    Channel selectedChannel = (Channel) object;
                    // Invisible channels, such as the empty-ranking placeholder, open nothing.
                    if (selectedChannel.visible) {
                        Channel playingChannel = menuStore.currentGroup;
                        FragmentActivity activity = fragment.getActivity();
                        Intent playerIntent = new Intent(activity, PlayerActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        playerIntent.putExtra("state", DisplayMode.PLAYER);
                        playerIntent.putExtra("extra_channel_id", selectedChannel.code);
                        fragment.getActivity();
                        // When online, tapping the channel that is already playing opens the
                        // player with play false; any other channel stops playback first.
                        // menuStore.currentGroup must not be null here.
                        if (UsenApplication.core.online) {
                            if (selectedChannel.code.equals(playingChannel.code)) {
                                // the channel is already playing
                                playerIntent.putExtra("play", false);
                                fragment.getActivity().startActivity(playerIntent);
                                return;
                            }
                            core.sendStopCommand();
                        }
                        playerIntent.putExtra("play", true);
                        // Only checked channels carry the adapter's source name and section title,
                        // as the s and cref extras.
                        if (selectedChannel.checked) {
                            playerIntent.putExtra("s", channelAdapter.sourceName);
                            playerIntent.putExtra("cref", channelAdapter.sectionTitle);
                        }
                        fragment.getActivity().startActivity(playerIntent);
                    }
                }
                break;
            }
        }
}
