/*
 * Shows channel search results: a channel list plus an optional header area holding a title, a
 * slider web page and a drop-down spinner. bindData stores its inputs and uses fragmentNum to pick
 * which header parts are visible and viewType to pick what fills them. It then installs the
 * adapter and scroll listener. appendRecommendations later rebuilds the adapter's contents with a
 * hidden section header, recommended channels and a fresh footer. onFinishInflate must run first.
 */
package com.galreno.smart.sumahodeusen.view;

import app.channel.MenuItem;
import app.channel.Channel;
import app.channel.SceneItem;

import app.channel.ui.WebPageClient;
import app.channel.ui.SpinnerSelectListener;
import app.channel.ui.DropDownAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

import java.util.ArrayList;
import java.util.List;

import app.ui.UiCallback;
import app.ui.ChannelListAdapter;

public class SearchChannelResultView extends RelativeLayout {

    /**
     * Parent of the title, web view, spinner container and empty view, which are all looked up
     * inside it.
     */
    public View contentView;
    public TextView titleView = null;
    public WebView webView = null;
    public View spinnerContainer = null;
    public View emptyView = null;
    public Spinner spinner = null;

    public ListView listView;
    public WebViewClient webViewClient;

    /**
     * Selects what bindData puts in the header: 0 a count title, 1 and 2 a spinner plus slider
     * page, 3 the page alone.
     */
    public int viewType = 0 ;
    public String title;
    public MenuItem primaryInfo;
    public MenuItem secondaryInfo;
    public MenuItem tertiaryInfo;
    public List items;
    public ChannelListAdapter adapter;

    public UiCallback listener;


    public SearchChannelResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        listView = (ListView) findViewById(R.id.search_results_channel_list);
        contentView = findViewById(R.id.search_results_content);
        // Found inside contentView, and the spinner inside spinnerContainer, so those containers
        // must exist in the layout.
        titleView = (TextView) contentView.findViewById(R.id.channel_list_item_details_header_title);
        webView = (WebView) contentView.findViewById(R.id.search_results_slider);
        spinnerContainer = contentView.findViewById(R.id.search_results_spinner_container);
        spinner = (Spinner) spinnerContainer.findViewById(R.id.search_results_spinner);
        emptyView = contentView.findViewById(R.id.empty);
    }


    /**
     * fragmentNum sets visibility and viewType sets content independently, so with fragmentNum 1
     * and viewType 1 the page still loads while hidden. Values outside 0 to 3 change no visibility
     * and fill nothing.
     */
    public final void bindData(int fragmentNum, int viewType, String title, MenuItem primaryInfo, MenuItem secondaryInfo, SceneItem tertiaryInfo, ArrayList items, ChannelListAdapter adapter, UiCallback uiCallback, ChannelListAdapter scrollListener, WebPageClient webViewClient) {
        this.viewType = viewType;
        this.title = title;
        this.primaryInfo = primaryInfo;
        this.secondaryInfo = secondaryInfo;
        this.tertiaryInfo = tertiaryInfo;
        this.items = items;
        this.adapter = adapter;
        this.listener = uiCallback;
        this.webViewClient = webViewClient;
        switch (fragmentNum) {
            // 0 hides the whole header area, contentView included.
            case 0:
                contentView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                spinnerContainer.setVisibility(View.GONE);
                break;
            // 1 shows only the title, 2 the page and spinner, 3 only the page. emptyView is hidden
            // in every case.
            case 1:
                contentView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                spinnerContainer.setVisibility(View.GONE);
                break;
            case 2:
                contentView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                spinnerContainer.setVisibility(View.VISIBLE);
                break;
            case 3:
                contentView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                spinnerContainer.setVisibility(View.GONE);
                break;
        }

        // Content is only filled in when the header area is shown
        if (fragmentNum == 1 || fragmentNum == 2 || fragmentNum == 3) {
            switch (this.viewType) {
                case 0:
                    if (this.titleView != null) {
                        // Requires an adapter with at least one item, since item 0 is read. A lone
                        // no-channel item gives "title（0）". Otherwise the footer is left out of
                        // the count, so 4 channels and a footer give "title（4）".
                        int len = this.adapter.getCount();
                        String code = ((Channel) this.adapter.getItem(0)).code;
                        if ("CHANNEL_LIST_ITEM_NO_CHANNEL".equals(code)) {
                            titleView.setText(this.title + "（0" + "）");
                        } else {
                            // The last adapter item is the footer
                            titleView.setText(this.title + "（" + (len - 1) + "）");
                        }
                    }
                    break;
                case 1:
                    DropDownAdapter dropDownAdapter = new DropDownAdapter(getContext(), R.layout.drop_down_item, this.items);
                    dropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // The selection listener is removed while the new adapter is set, and put back
                    // afterwards.
                    if (this.spinner.getOnItemSelectedListener() != null) {
                        this.spinner.setOnItemSelectedListener(null);
                    }
                    this.spinner.setFocusable(false);
                    this.spinner.setAdapter(dropDownAdapter);
                    this.spinner.setOnItemSelectedListener(this.itemSelectedListener);
                    this.webView.setWebViewClient(this.webViewClient);
                    this.webView.getSettings().setJavaScriptEnabled(true);
                    // Needs primaryInfo; viewType 2 uses secondaryInfo and 3 uses tertiaryInfo,
                    // and each must be non-null.
                    this.webView.loadUrl(buildSliderUrl(this.viewType, this.primaryInfo.groupCode));
                    break;
                case 2:
                    dropDownAdapter = new DropDownAdapter(getContext(), R.layout.drop_down_item, this.items);
                    dropDownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    // Same steps as viewType 1, except the page load starts before the spinner is
                    // reset.
                    this.webView.setWebViewClient(this.webViewClient);
                    this.webView.getSettings().setJavaScriptEnabled(true);
                    this.webView.loadUrl(buildSliderUrl(this.viewType, this.secondaryInfo.groupCode));

                    if (this.spinner.getOnItemSelectedListener() != null) {
                        this.spinner.setOnItemSelectedListener(null);
                    }
                    this.spinner.setFocusable(false);
                    this.spinner.setAdapter(dropDownAdapter);
                    this.spinner.setOnItemSelectedListener(this.itemSelectedListener);
                    break;
                case 3:
                    this.webView.setWebViewClient(this.webViewClient);
                    this.webView.getSettings().setJavaScriptEnabled(true);
                    this.webView.loadUrl(buildSliderUrl(this.viewType, this.tertiaryInfo.groupCode));
                    break;
            }
        }

        // A null adapter leaves the list's current adapter in place, but the scroll listener is
        // always replaced, even by null.
        if (this.adapter != null) {
            this.listView.setAdapter(this.adapter);
        }
        this.listView.setOnScrollListener(scrollListener);
    }


    /**
     * Runs only once per adapter, because recommendMode makes later calls return early. With 4
     * items plus a footer and 2 recommendations the result is the 4 items, a hidden header, the 2
     * recommendations and a new footer, 8 in all.
     */
    public final void appendRecommendations(String sectionTitle, ArrayList recommendations) {
        // Unwraps the adapter ListView puts around it when header or footer views were added, so
        // the ChannelListAdapter itself is changed. The list must already have one.
        ListAdapter viewAdapter = this.listView.getAdapter();
        ChannelListAdapter adapter;
        if (viewAdapter instanceof HeaderViewListAdapter) {
            adapter = (ChannelListAdapter) ((HeaderViewListAdapter) viewAdapter).getWrappedAdapter();
        } else {
            adapter = (ChannelListAdapter) viewAdapter;
        }
        if (adapter.recommendMode) {
            return;
        }
        adapter.sectionTitle = sectionTitle;
        adapter.recommendMode = true;
        int adapterCount = adapter.getCount();
        ArrayList list = new ArrayList();
        // Copy every item except the trailing footer
        for (int i = 0; i < adapterCount - 1; i++) {
            list.add((Channel) adapter.getItem(i));
        }
        // Items are cleared only after being copied, then re-added in one addAll.
        adapter.clear();
        Channel channel = new Channel();
        channel.code = "CHANNEL_LIST_ITEM_RECOMMEND_HEADER";
        // Header and footer entries are plain Channels told apart by their code, both marked not
        // visible.
        channel.visible = false;
        list.add(channel);
        for (int i = 0; i < recommendations.size(); i++) {
            Channel item = (Channel) recommendations.get(i);
            // Sets checked on the caller's own objects, which must all be Channels.
            item.checked = true;
            list.add(item);
        }
        list.add(getFooterInfo());
        adapter.addAll(list);
    }


    /**
     * Builds a new footer marker each call, so every rebuilt list gets its own instance.
     */
    private Channel getFooterInfo() {
        Channel channel = new Channel();
        channel.code = "CHANNEL_LIST_ITEM_FOOTER";
        channel.visible = false;
        return channel;
    }


    /**
     * Inflates with the list as the parent for layout parameters, but leaves the view unattached.
     */
    private View getFooterView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.top_channel_item_footer, this.listView, false);
    }

    /**
     * Joins viewType, groupCode and the app version as path segments, each followed by a slash:
     * viewType 2 with group code G ends in /slider/2/G/<version>/. A null groupCode appears as the
     * text null.
     */
    public final String buildSliderUrl(int viewType, String groupCode) {
        String url = "https://web.service.example/u/slider/" + viewType + "/" + groupCode + "/";
        String version = UsenApplication.getVersionName(this.getContext());
        url = url + version + "/";
        return url;
    }

    /**
     * Looks up the list by the same id that onFinishInflate uses for listView, so both refer to
     * one view.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        ((ListView)findViewById(R.id.search_results_channel_list)).setOnItemClickListener(listener);
    }

    /**
     * Field initializers run during construction, so this is set before bindData attaches it, even
     * though it is declared last.
     */
    public final SpinnerSelectListener itemSelectedListener = new SpinnerSelectListener(0, this);
}
