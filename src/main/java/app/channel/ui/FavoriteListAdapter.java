/*
 * Favorite channel list adapter that builds each row through ChannelListAdapter, then hides the
 * row at the owner's selectedPosition. That is the slot ChannelDragHandler keeps pointed at the
 * dragged channel.
 */
package app.channel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.channel.Channel;
import app.ui.ChannelListAdapter;
import app.ui.PlaybackManager;

import com.galreno.smart.sumahodeusen.view.FavoriteListView;

import java.util.ArrayList;

public final class FavoriteListAdapter extends ChannelListAdapter {
    public final FavoriteListView favoriteListView;

    public FavoriteListAdapter(FavoriteListView favoriteListView, Context context, ArrayList<Channel> objects, PlaybackManager playbackManager) {
        super(context, objects, playbackManager, true, "2");
        this.favoriteListView = favoriteListView;
    }

    @Override
    public final boolean isEnabled(int position) {
        Channel item = (Channel) getItem(position);
        // Rows with the recommend header or footer marker code can never be selected.
        if ("CHANNEL_LIST_ITEM_RECOMMEND_HEADER".equals(item.code) || "CHANNEL_LIST_ITEM_FOOTER".equals(item.code)) {
            return false;
        }
        // The no-channel placeholder and any unchecked channel are always enabled. Only checked
        // channels fall through to the base rule.
        if ("CHANNEL_LIST_ITEM_NO_CHANNEL".equals(item.code) || !item.checked) {
            return true;
        }
        return super.isEnabled(position);
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        boolean dragged = false;
        View row = super.getView(position, view, viewGroup);
        FavoriteListView favoriteListView = this.favoriteListView;
        if (position == favoriteListView.selectedPosition) {
            dragged = true;
        }
        // The dragged row is drawn at alpha 0. Every other row is restored to 1, because recycled
        // rows may still carry 0.
        row.setAlpha(!dragged ? 1.0f : 0.0f);
        return row;
    }
}
