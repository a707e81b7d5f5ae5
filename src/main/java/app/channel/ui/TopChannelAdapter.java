/*
 * Turns the top group's MenuItem list into rows. The owning ChannelTopView supplies the footer
 * view, its pendingPosition, its scrollState and its icon listener. Regular rows are inflated from
 * channel_group_item or reused when a recycled RelativeLayout arrives. Items of type 4 show a
 * fixed scene menu icon. Every other type starts with the placeholder and may have its icon
 * requested from the listener.
 */
package app.channel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.channel.MenuItem;
import app.channel.MenuStore;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.view.ChannelTopView;

import java.util.ArrayList;

/**
 * Rows for the top group list. An item with `footer` set is the footer, which the owner view
 * supplies.
 */
public final class TopChannelAdapter extends ArrayAdapter<MenuItem> {
    /**
     * Owning view, read on every getView for the footer view, pendingPosition, scrollState and
     * listener.
     */
    public final ChannelTopView owner;
    public final int layoutResId;

    public TopChannelAdapter(ChannelTopView channelTopView, Context context, ArrayList<MenuItem> objects) {
        super(context, R.layout.channel_group_item, objects);
        this.owner = channelTopView;
        this.layoutResId = R.layout.channel_group_item;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TopChannelViewHolder topChannelViewHolder;
        MenuItem topChannel = getItem(position);
        int contentLayout = this.layoutResId;
        ChannelTopView channelTopView = this.owner;
        // No recycled view: the footer comes from the owner, and any other item gets a newly
        // inflated row.
        if (convertView == null) {
            if (topChannel.footer) {
                return ChannelTopView.footerViewOf(channelTopView);
            }
            convertView = LayoutInflater.from(getContext()).inflate(contentLayout, parent, false);
        } else if (!(convertView instanceof RelativeLayout)) {
            if (topChannel.footer) {
                return convertView;
            }
            convertView = LayoutInflater.from(getContext()).inflate(contentLayout, parent, false);
        } else if (topChannel.footer) {
            return ChannelTopView.footerViewOf(channelTopView);
        } else {
            // A recycled RelativeLayout is a regular row, and its holder is reused when present.
            topChannelViewHolder = (TopChannelViewHolder) convertView.getTag();
            if (topChannelViewHolder == null) {
                topChannelViewHolder = new TopChannelViewHolder();
            }
            convertView.setTag(topChannelViewHolder);
            TextView topChannelTitleTv = (TextView) convertView.findViewById(R.id.title);
            TextView topChannelDescriptionTv = (TextView) convertView.findViewById(R.id.description);
            topChannelTitleTv.setText(topChannel.name);
            topChannelDescriptionTv.setText(topChannel.description);
            topChannelTitleTv.setTag(topChannel);
            topChannelViewHolder.logoView = (ImageView) convertView.findViewById(R.id.logo);
            // Code and has-logo tags are reset on each bind, so a recycled row does not keep the
            // previous item's logo state.
            topChannelViewHolder.logoView.setTag(R.string.cv_logo_tag_key_code, topChannel.code);
            topChannelViewHolder.logoView.setTag(R.string.cv_logo_tag_key_has_logo, Boolean.FALSE);
            // Type 4 items get the drawable scene icon and never ask the listener. Other types
            // start from the placeholder.
            if (topChannel.type == 4) {
                topChannelViewHolder.logoView.setImageResource(R.drawable.scene_menu_icon);
            } else {
                topChannelViewHolder.logoView.setImageBitmap(MenuStore.placeholderIcon);
                // The icon is requested only when the owner's scrollState is 0 and a listener is
                // set.
                if (channelTopView.scrollState == 0 && channelTopView.listener != null) {
                    channelTopView.listener.setIcon(topChannel.channelName, topChannel.code, topChannelViewHolder.logoView);
                }
            }
            // The row at pendingPosition, the one being dragged, is drawn fully transparent.
            convertView.setAlpha(position == channelTopView.pendingPosition ? 0.0f : 1.0f);
            return convertView;
        }
        // Rows that were just inflated get a new holder and the same binding as recycled rows.
        topChannelViewHolder = new TopChannelViewHolder();
        convertView.setTag(topChannelViewHolder);
        TextView topChannelTitleTv = (TextView) convertView.findViewById(R.id.title);
        TextView topChannelDescriptionTv = (TextView) convertView.findViewById(R.id.description);
        topChannelTitleTv.setText(topChannel.name);
        topChannelDescriptionTv.setText(topChannel.description);
        topChannelTitleTv.setTag(topChannel);
        topChannelViewHolder.logoView = (ImageView) convertView.findViewById(R.id.logo);
        topChannelViewHolder.logoView.setTag(R.string.cv_logo_tag_key_code, topChannel.code);
        topChannelViewHolder.logoView.setTag(R.string.cv_logo_tag_key_has_logo, Boolean.FALSE);
        if (topChannel.type == 4) {
            topChannelViewHolder.logoView.setImageResource(R.drawable.scene_menu_icon);
        } else {
            topChannelViewHolder.logoView.setImageBitmap(MenuStore.placeholderIcon);
            if (channelTopView.scrollState == 0 && channelTopView.listener != null) {
                channelTopView.listener.setIcon(topChannel.channelName, topChannel.code, topChannelViewHolder.logoView);
            }
        }
        convertView.setAlpha(position == channelTopView.pendingPosition ? 0.0f : 1.0f);
        return convertView;
    }
}
