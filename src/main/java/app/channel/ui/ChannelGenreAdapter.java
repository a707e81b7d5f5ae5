/*
 * Turns a genre's MenuItem list into rows. The owning ChannelGenreView supplies the footer view,
 * its dragPosition, its scrollState and its icon listener. Regular rows are inflated from
 * channel_group_item or reused when a recycled RelativeLayout arrives. Each regular row is reset
 * to a placeholder logo and hidden when it is the row being dragged.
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
import com.galreno.smart.sumahodeusen.view.ChannelGenreView;

import java.util.List;

/**
 * Rows for a genre's channel list. An item whose `footer` flag is set is the footer row. The
 * owner view supplies that row instead of it being inflated.
 */
public final class ChannelGenreAdapter extends ArrayAdapter<MenuItem> {
    /**
     * Owning view, read on every getView for the footer view, dragPosition, scrollState and
     * listener.
     */
    public final ChannelGenreView owner;
    /**
     * Layout inflated for regular rows. It is the same layout passed to the base constructor.
     */
    public final int layoutResId;

    public ChannelGenreAdapter(ChannelGenreView channelGenreView, Context context, List<MenuItem> channelGenreList) {
        super(context, R.layout.channel_group_item, channelGenreList);
        this.owner = channelGenreView;
        this.layoutResId = R.layout.channel_group_item;
    }

    @Override
    public final boolean isEnabled(int position) {
        // A footer row can't be selected. Every other row follows the base rule.
        if (getItem(position).footer) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ChannelGenreViewHolder channelGenreViewHolder;
        MenuItem channelGenre = getItem(position);
        int contentLayout = this.layoutResId;
        ChannelGenreView channelGenreView = this.owner;
        // No recycled view: the footer comes from the owner, and any other item gets a newly
        // inflated row.
        if (convertView == null) {
            if (channelGenre.footer) {
                return ChannelGenreView.footerOf(channelGenreView);
            }
            convertView = LayoutInflater.from(getContext()).inflate(contentLayout, parent, false);
        } else if (!(convertView instanceof RelativeLayout)) {
            if (channelGenre.footer) {
                return convertView;
            }
            convertView = LayoutInflater.from(getContext()).inflate(contentLayout, parent, false);
        } else if (channelGenre.footer) {
            return ChannelGenreView.footerOf(channelGenreView);
        } else {
            // The holder stored on the recycled row is reused when present.
            channelGenreViewHolder = (ChannelGenreViewHolder) convertView.getTag();
            if (channelGenreViewHolder == null) {
                channelGenreViewHolder = new ChannelGenreViewHolder();
            }
            TextView channelGenreTitleView = (TextView) convertView.findViewById(R.id.title);
            TextView channelGenreDescriptionView = (TextView) convertView.findViewById(R.id.description);
            channelGenreTitleView.setText(channelGenre.name);
            channelGenreDescriptionView.setText(channelGenre.description);
            channelGenreTitleView.setTag(channelGenre);
            channelGenreViewHolder.logoView = (ImageView) convertView.findViewById(R.id.logo);
            // The code and has-logo tags and the placeholder bitmap are reset on each bind, so a
            // recycled row never keeps the previous item's logo.
            channelGenreViewHolder.logoView.setTag(R.string.cv_logo_tag_key_code, channelGenre.code);
            channelGenreViewHolder.logoView.setTag(R.string.cv_logo_tag_key_has_logo, Boolean.FALSE);
            channelGenreViewHolder.logoView.setImageBitmap(MenuStore.placeholderIcon);
            convertView.setTag(channelGenreViewHolder);
            // The row at the owner's dragPosition is drawn fully transparent, leaving a gap where
            // the dragged item will land.
            convertView.setAlpha(position == channelGenreView.dragPosition ? 0.0f : 1.0f);
            // The icon is requested only when the owner's scrollState is 0 and a listener is set.
            // Otherwise the placeholder stays.
            if (channelGenreView.scrollState == 0 && channelGenreView.listener != null) {
                channelGenreView.listener.setIcon(channelGenre.channelName, channelGenre.code, channelGenreViewHolder.logoView);
            }
            return convertView;
        }
        // Rows that were just inflated get a new holder and the same binding as recycled rows.
        channelGenreViewHolder = new ChannelGenreViewHolder();
        TextView channelGenreTitleView = (TextView) convertView.findViewById(R.id.title);
        TextView channelGenreDescriptionView = (TextView) convertView.findViewById(R.id.description);
        channelGenreTitleView.setText(channelGenre.name);
        channelGenreDescriptionView.setText(channelGenre.description);
        channelGenreTitleView.setTag(channelGenre);
        channelGenreViewHolder.logoView = (ImageView) convertView.findViewById(R.id.logo);
        channelGenreViewHolder.logoView.setTag(R.string.cv_logo_tag_key_code, channelGenre.code);
        channelGenreViewHolder.logoView.setTag(R.string.cv_logo_tag_key_has_logo, Boolean.FALSE);
        channelGenreViewHolder.logoView.setImageBitmap(MenuStore.placeholderIcon);
        convertView.setTag(channelGenreViewHolder);
        convertView.setAlpha(position == channelGenreView.dragPosition ? 0.0f : 1.0f);
        if (channelGenreView.scrollState == 0 && channelGenreView.listener != null) {
            channelGenreView.listener.setIcon(channelGenre.channelName, channelGenre.code, channelGenreViewHolder.logoView);
        }
        return convertView;
    }
}
