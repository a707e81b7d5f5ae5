/*
 * Adapts a list of Channel objects into list rows, and also listens for the list's scroll state.
 * Three sentinel codes (no channel, recommend header and footer) get fixed, disabled layouts.
 * Every other channel is bound into an ItemViewHolder, choosing between the normal and the
 * "checked" layout. Thumbnails are requested only while the list is idle: during a scroll getView
 * shows a placeholder, and onScrollStateChanged fills in visible rows once scrolling stops. When
 * recommendations are enabled, the adapter asks the controller for them when it is built empty or
 * when the last row is bound. It stops asking once recommendMode has been set.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.channel.Channel;
import app.channel.MenuStore;
import app.channel.ui.ClickDispatcher;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.view.SortableListView;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

/**
 * Items must all be Channel instances, because every method casts getItem results to Channel
 * without checking.
 */
public class ChannelListAdapter extends ArrayAdapter implements AbsListView.OnScrollListener {
    // Icons shown beside a row, indexed by the row position
    public static final int[] ICON_RES_IDS;

    /**
     * Source of the account id, recommendation loading and thumbnail loading used during binding.
     */
    public final PlaybackManager controller;
    /**
     * Set to true from outside once recommendation rows have been appended; while true, no further
     * loadRecommend calls are made.
     */
    public boolean recommendMode;
    /**
     * Copied onto checked rows as a view tag under tag_key_section_title.
     */
    public String sectionTitle;
    public final String sourceName;
    /**
     * Starts at 0, which is SCROLL_STATE_IDLE, so rows bound before any scroll event load their
     * thumbnails straight away.
     */
    public int scrollState;
    /**
     * Effective only with a non-empty sourceName; the constructor clears it otherwise.
     */
    public boolean withRecommend;

    public final int noChannelLayout = R.layout.no_item_menu;
    public final int itemLayout = R.layout.channel_list_item;
    public final int selectedItemLayout = R.layout.channel_list_item_checked;
    public final int headerLayout = R.layout.channel_list_header;
    
    static
    {
        // Thirty entries, indexed directly by row position for hidden channels in getView.
        int[] icons = new int[30];
        icons[0] = R.drawable.favorite_conductor0;
        icons[1] = R.drawable.favorite_conductor1;
        icons[2] = R.drawable.favorite_conductor2;
        icons[3] = R.drawable.favorite_conductor3;
        icons[4] = R.drawable.favorite_conductor4;
        icons[5] = R.drawable.favorite_conductor5;
        icons[6] = R.drawable.favorite_conductor6;
        icons[7] = R.drawable.favorite_conductor7;
        icons[8] = R.drawable.favorite_conductor8;
        icons[9] = R.drawable.favorite_conductor9;
        icons[10] = R.drawable.favorite_conductor10;
        icons[11] = R.drawable.favorite_conductor11;
        icons[12] = R.drawable.favorite_conductor12;
        icons[13] = R.drawable.favorite_conductor13;
        icons[14] = R.drawable.favorite_conductor14;
        icons[15] = R.drawable.favorite_conductor15;
        icons[16] = R.drawable.favorite_conductor16;
        icons[17] = R.drawable.favorite_conductor17;
        icons[18] = R.drawable.favorite_conductor18;
        icons[19] = R.drawable.favorite_conductor19;
        icons[20] = R.drawable.favorite_conductor20;
        icons[21] = R.drawable.favorite_conductor21;
        icons[22] = R.drawable.favorite_conductor22;
        icons[23] = R.drawable.favorite_conductor23;
        icons[24] = R.drawable.favorite_conductor24;
        icons[25] = R.drawable.favorite_conductor25;
        icons[26] = R.drawable.favorite_conductor26;
        icons[27] = R.drawable.favorite_conductor27;
        icons[28] = R.drawable.favorite_conductor28;
        icons[29] = R.drawable.favorite_conductor29;
        ICON_RES_IDS = icons;
    }

    public ChannelListAdapter(Context context, ArrayList arrayList, PlaybackManager controller, boolean withRecommend, String sourceName) {
        super(context, 0, arrayList);
        this.scrollState = 0;
        this.withRecommend = withRecommend;
        this.sourceName = sourceName;
        // loadRecommend is called with sourceName, so a null or empty source turns recommendations
        // off entirely.
        if (sourceName == null || sourceName.length() == 0) {
            this.withRecommend = false;
        }
        this.controller = controller;
        // An empty list never reaches getView, so the last-row trigger below cannot fire; the
        // request is made here instead. An empty account id suppresses it.
        if (this.withRecommend && !"".equals(controller.getAccountId()) && !this.recommendMode && (arrayList == null || arrayList.size() == 0)) {
            controller.loadRecommend(sourceName);
        }
    }

    // Number of items after the recommend header, not counting the footer
    public final int getContentCount() {
        // Walks backwards from the end until it finds the recommend header; i ends as the header's
        // index, or 0 if there is none.
        int n = this.getCount();
        int i;
        while (true) {
            if (n <= 0) {
                i = 0;
                break;
            }
            i = n - 1;
            if (TextUtils.equals(((Channel) this.getItem(i)).code, "CHANNEL_LIST_ITEM_RECOMMEND_HEADER")) {
                break;
            }
            n--;
        }
        // Count after the header minus the footer. With 10 items and the header at index 5: 10 -
        // (5 + 2) = 3. With no header the result is getCount() - 2.
        return this.getCount() - (i + 2);
    }

    @Override
    public View getView(final int position, final View view, final ViewGroup root) {
        final Channel channel = (Channel) this.getItem(position);
        final int lastPosition = this.getCount() - 1;
        // position >= lastPosition means the last row, normally the footer, is being bound, so the
        // list has been scrolled to its end.
        if (position >= lastPosition && this.withRecommend && !"".equals(controller.getAccountId()) && !this.recommendMode) {
            if (root instanceof SortableListView) {
                // No recommendation request while a SortableListView is mid-drag, so reordering
                // rows does not trigger loads.
                if (!((SortableListView)root).dragging) {
                    controller.loadRecommend(this.sourceName);
                }
            }
            else {
                controller.loadRecommend(this.sourceName);
            }
        }

        int layoutRes;
        View inflate;
        if ("CHANNEL_LIST_ITEM_NO_CHANNEL".equals(channel.code)) {
            // The recycled view is kept only if it is a TextView tagged with a Channel of the same
            // sentinel code. Otherwise a fresh view is inflated, disabled, and tagged with the
            // Channel so the next reuse check can read its code.
            if (!(view instanceof TextView) || !((Channel) view.getTag()).code.equals(channel.code)) {
                inflate = LayoutInflater.from(this.getContext()).inflate(this.noChannelLayout, root, false);
                inflate.setEnabled(false);
                inflate.setTag(channel);
                return inflate;
            }
            return view;
        }

        if ("CHANNEL_LIST_ITEM_RECOMMEND_HEADER".equals(channel.code)) {
            // Same reuse rule as the no-channel row, with the header layout.
            if (!(view instanceof TextView) || !((Channel) view.getTag()).code.equals(channel.code)) {
                inflate = LayoutInflater.from(this.getContext()).inflate(this.headerLayout, root, false);
                inflate.setEnabled(false);
                inflate.setTag(channel);
                return inflate;
            }
            return view;
        }

        // Footer rows are inflated from item_footer and left disabled, with no tag.
        if ("CHANNEL_LIST_ITEM_FOOTER".equals(channel.code)
                && (!(view instanceof TextView) || !(view instanceof RelativeLayout))) {
            inflate = LayoutInflater.from(this.getContext()).inflate(R.layout.item_footer, root, false);
            inflate.setEnabled(false);
            return inflate;
        }

        // Checked channels, such as the recommendations marked by the fragment's showList, use the
        // checked layout.
        if (channel.checked) {
            layoutRes = this.selectedItemLayout;
        }
        else {
            layoutRes = this.itemLayout;
        }

        // A RelativeLayout here is a previously bound item row whose tag is an ItemViewHolder.
        if (view instanceof RelativeLayout) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) view.getTag();
            inflate = view;
            // The two layouts differ, so a change in checked state needs a new inflation. With the
            // same state and the same code the row is returned untouched. Otherwise it is rebound
            // in place.
            if (((Channel)itemViewHolder.actionButton.getTag(R.string.tag_key_channel)).checked != channel.checked) {
                inflate = LayoutInflater.from(this.getContext()).inflate(layoutRes, root, false);
            }
            else if (channel.code.equals(((Channel)itemViewHolder.actionButton.getTag(R.string.tag_key_channel)).code)) {
                return view;
            }
        }
        else {
            inflate = LayoutInflater.from(this.getContext()).inflate(layoutRes, root, false);
        }

        // A fresh holder is built on every bind path that reaches here, including in-place
        // rebinds.
        final ItemViewHolder tag = new ItemViewHolder();
        tag.titleView = (TextView) inflate.findViewById(R.id.title);
        tag.iconView = (ImageView) inflate.findViewById(R.id.icon);
        tag.arrowView = (ImageView) inflate.findViewById(R.id.arrow);
        tag.subtitleView = (TextView) inflate.findViewById(R.id.subtitle);
        tag.actionButton = (Button) inflate.findViewById(R.id.action_button);
        // A row rebound in place may still show the duration of the channel it held before.
        tag.durationView = (TextView) inflate.findViewById(R.id.duration);
        if (tag.iconView != null) {
            // Hidden channels show the icon at ICON_RES_IDS[position]; the array holds 30 entries.
            if (channel.hidden) {
                tag.iconView.setVisibility(View.VISIBLE);
                tag.iconView.setImageResource(ChannelListAdapter.ICON_RES_IDS[position]);
            }
            else {
                tag.iconView.setVisibility(View.GONE);
            }
        }

        // The button carries its Channel under tag_key_channel, which the reuse check above reads
        // back on later binds.
        tag.actionButton.setOnClickListener(new ClickDispatcher(5, this));
        tag.actionButton.setTag(R.string.tag_key_channel, channel);
        // These tags record which icon path the row holds and its has-logo flag, both read in
        // onScrollStateChanged.
        tag.arrowView.setTag(R.string.cv_logo_tag_key_code, channel.iconPath);
        tag.arrowView.setTag(R.string.cv_logo_tag_key_has_logo, false);
        if (channel.visible) {
            tag.titleView.setText(channel.title);
            tag.titleView.setTextColor(ContextCompat.getColor(this.getContext(), android.R.color.black));
            // The subtitle shows the channel's count as plain text.
            tag.subtitleView.setText(String.valueOf(channel.count));
            final String note = channel.note;
            // The duration view is shown only for a non-empty note and is hidden otherwise.
            if (note != null && note.length() != 0) {
                final TextView durationText = inflate.findViewById(R.id.duration);
                tag.durationView = durationText;
                if (durationText != null) {
                    durationText.setVisibility(View.VISIBLE);
                    tag.durationView.setText(note);
                }
            }
            else if (tag.durationView != null) {
                tag.durationView.setVisibility(View.GONE);
            }

            // The placeholder goes in first. The real thumbnail is requested only when idle;
            // otherwise the idle pass in onScrollStateChanged requests it.
            tag.arrowView.setImageBitmap(MenuStore.placeholderIcon);
            if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                this.controller.loadThumbnail(channel.code, channel.iconPath, tag.arrowView);
            }

            tag.actionButton.setEnabled(true);
            tag.actionButton.setVisibility(View.VISIBLE);
            // The spoken description joins the remove-action title and the channel title with a
            // comma.
            tag.actionButton.setContentDescription(this.getContext().getString(R.string.channel_remove_title) + "," + channel.title);
            inflate.setBackgroundResource(R.drawable.drag_select);
            if (channel.checked) {
                inflate.setTag(R.string.tag_key_section_title, this.sectionTitle);
            }
        }
        else {
            // Channels that are not visible get a fixed title, a subtitle of "0", no duration, and
            // a hidden, disabled action button.
            tag.titleView.setText(R.string.title_temporarily_not_listening);
            tag.titleView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.color_playlist_item_text_available));
            tag.subtitleView.setText("0");
            View durationView;
            if ((durationView = tag.durationView) != null) {
                durationView.setVisibility(View.GONE);
            }

            tag.arrowView.setImageBitmap(MenuStore.placeholderIcon);
            // has_logo is true here, so the idle pass in onScrollStateChanged skips these rows.
            tag.arrowView.setTag(R.string.cv_logo_tag_key_has_logo, true);
            tag.actionButton.setEnabled(false);
            tag.actionButton.setVisibility(View.INVISIBLE);
            inflate.setBackgroundResource(R.drawable.drag_select);
        }

        // Tagging the view with the holder is what lets the RelativeLayout branch above reuse it.
        inflate.setTag(tag);
        return inflate;
    }

    @Override
    public boolean isEnabled(final int position) {
        final Channel channel = (Channel) this.getItem(position);
        // The three sentinel rows are never selectable; every other row defers to ArrayAdapter.
        if (!"CHANNEL_LIST_ITEM_NO_CHANNEL".equals(channel.code) && !"CHANNEL_LIST_ITEM_RECOMMEND_HEADER".equals(channel.code) && !"CHANNEL_LIST_ITEM_FOOTER".equals(channel.code)) {
            return super.isEnabled(position);
        }
        return false;
    }

    @Override
    public final void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
        // Stored first so that getView, called during this or later scrolls, knows whether to load
        // thumbnails.
        this.scrollState = scrollState;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            final int firstVisiblePosition = absListView.getFirstVisiblePosition();
            // Child i shows adapter position firstVisiblePosition + i.
            for (int childCount = absListView.getChildCount(), i = 0; i < childCount; ++i) {
                final View child = absListView.getChildAt(i);
                if (child != null) {
                    // Sentinel rows are inflated disabled, so this check skips them.
                    if (child.isEnabled()) {
                        final Channel channel = (Channel) absListView.getItemAtPosition(firstVisiblePosition + i);
                        if (channel != null) {
                            if (channel.iconPath != null) {
                                final ItemViewHolder itemViewHolder = (ItemViewHolder) child.getTag();
                                if (itemViewHolder != null && itemViewHolder.arrowView != null) {
                                    // Skip rows already bound to this path and flagged as not to be loaded
                                    if (channel.iconPath.equals(itemViewHolder.arrowView.getTag(R.string.cv_logo_tag_key_code)) && itemViewHolder.arrowView.getTag(R.string.cv_logo_tag_key_has_logo) instanceof Boolean && (boolean) itemViewHolder.arrowView.getTag(R.string.cv_logo_tag_key_has_logo)) {
                                        continue;
                                    }
                                    // Thumbnails are requested for every enabled visible row with
                                    // an icon path, unless it passes the skip test above.
                                    String code = channel.code;
                                    final ImageView arrowView = itemViewHolder.arrowView;
                                    this.controller.loadThumbnail(code, channel.iconPath, arrowView);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
