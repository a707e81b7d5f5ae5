/*
 * Shows a web page in a WebView with JavaScript enabled, together with a ListView of channels
 * taken from the controller's playlist state. The page is loaded once when the view is created and
 * loaded again each time the fragment becomes visible. Header, title and toolbar-button calls are
 * forwarded to the parent fragment, and many of the other content callbacks do nothing here. The
 * channel list is rebuilt on activity creation and on every setLoading call, reusing its adapter
 * once one exists.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import app.channel.Channel;
import app.channel.MenuItem;
import app.channel.SceneCategory;
import app.channel.SceneItem;
import app.channel.ui.WebPageClient;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

import app.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public final class WebSliderFragment extends ContentFragment implements View.OnClickListener {

    public ListView channelList;
    public WebPageClient webClient;
    public WebView webView;
    public Callback itemClickListener;

    @Override
    public final int getScreenNameResId() {
        return R.string.screen_name_slider;
    }

    @Override
    public final boolean handleClick() {
        return false;
    }

    @Override
    public final void onDialogResult(final int dialogId, final int selection) {
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.populateChannelList();
    }

    @Override
    public final void onClick(final View view) {
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = layoutInflater.inflate(R.layout.media_webview, container, false);
        (this.channelList = (ListView) root.findViewById(R.id.channel_list)).setOnItemClickListener(this.itemClickListener);
        // The client is built with this fragment and 2, and attached before the first load so it
        // handles that page too.
        this.webClient = new WebPageClient(this, 2);
        (this.webView = (WebView) root.findViewById(R.id.webview)).setWebViewClient(this.webClient);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // The address is built from a fixed prefix followed by the app's version name and a
        // trailing slash.
        this.webView.loadUrl("https://app.vendor.example/u/sliderfree/" + UsenApplication.getVersionName(this.getContext()) + "/");
        root.findViewById(R.id.padding_view);
        return root;
    }

    @Override
    public final void onPlayerStatusChanged(final int status) {
    }

    @Override
    public final void setLoading(final boolean loading) {
        this.populateChannelList();
    }

    @Override
    public final void showList(final String title, final ArrayList list) {
    }

    /**
     * setHeaderButton, setTitle and setToolbarButtonVisibility forward to the parent fragment and do nothing
     * without one.
     */
    @Override
    public final void setHeaderButton(final Drawable drawable, final String description, final View.OnClickListener onClickListener) {
        final BaseFragment baseFragment = (BaseFragment) this.getParentFragment();
        if (baseFragment != null) {
            baseFragment.setHeaderButton(drawable, description, onClickListener);
        }
    }

    @Override
    public final void setTitle(final String title, final String description) {
        final BaseFragment baseFragment = (BaseFragment) this.getParentFragment();
        if (baseFragment != null) {
            baseFragment.setTitle(title, description);
        }
    }

    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // webView is null until onCreateView, so an early visibility change skips the reload but
        // still updates the title, header button and toolbar button.
        if (isVisibleToUser) {
            final WebView webView = this.webView;
            if (webView != null) {
                // The same version-based address as in onCreateView.
                webView.loadUrl("https://app.vendor.example/u/sliderfree/" + UsenApplication.getVersionName(this.getContext()) + "/");
            }
            final Context appContext = UsenApplication.appContext;
            // Both strings come from the application context, so this works even before the
            // fragment is attached.
            this.setTitle(appContext.getString(R.string.category_title_slider), appContext.getString(R.string.channel_tab_title));
            this.setHeaderButton(null, null, null);
            this.setToolbarButtonVisibility(View.GONE);
        }
    }

    @Override
    public final void showChannelLists(final MenuItem group, final MenuItem category, final ArrayList list) {
    }

    @Override
    public final void showProgramList(final SceneItem sceneItem, final ArrayList list) {
    }

    @Override
    public final void showGenreList(final String genre, final ArrayList list) {
    }

    @Override
    public final void showSearchResults(final List list, final SceneCategory sceneCategory) {
    }

    @Override
    public final void setToolbarButtonVisibility(final int visibility) {
        // The parent is cast to ContentFragment here but to BaseFragment in the other two
        // forwarding methods.
        final ContentFragment contentFragment = (ContentFragment) this.getParentFragment();
        if (contentFragment != null) {
            contentFragment.setToolbarButtonVisibility(visibility);
        }
    }

    public final void populateChannelList() {
        this.getActivity();
        List list;
        // A null copy is treated as an empty list.
        if ((list = UsenApplication.core.playlistState.copyChannels()) == null) {
            list = new ArrayList();
        }

        // An empty playlist is shown as a single no-channel sentinel row, which the adapter
        // renders disabled.
        if (list.size() == 0) {
            final Channel noChannel = new Channel("CHANNEL_LIST_ITEM_NO_CHANNEL");
            noChannel.visible = false;
            list.add(noChannel);
        }

        ChannelListAdapter adapter;
        // An existing adapter is refilled in place, so its scroll listener and state carry over.
        if ((adapter = (ChannelListAdapter) this.channelList.getAdapter()) != null) {
            final ArrayList items = new ArrayList(list);
            final Channel footer = new Channel();
            footer.code = "CHANNEL_LIST_ITEM_FOOTER";
            footer.visible = false;
            // Both branches append one footer sentinel after the channels.
            items.add(footer);
            adapter.clear();
            adapter.addAll(items);
        }
        else {
            final FragmentActivity activity = this.getActivity();
            final ArrayList items = new ArrayList(list);
            final Channel footer = new Channel();
            footer.code = "CHANNEL_LIST_ITEM_FOOTER";
            footer.visible = false;
            items.add(footer);
            this.getActivity();
            final PlaybackManager controller = UsenApplication.core;
            // A null source name turns recommendations off, so this list never calls
            // loadRecommend.
            final ChannelListAdapter newAdapter = new ChannelListAdapter(activity, items, controller, false, null);
            this.channelList.setAdapter(newAdapter);
            // The adapter also listens for scroll state, so it can load thumbnails when scrolling
            // stops.
            this.channelList.setOnScrollListener(newAdapter);
        }
    }
}
