/*
 * Fills the play-queue list with three kinds of row, chosen by position. Row 0 is a header with a
 * previous button. Row 1 is the entry now playing, with an animated sound icon. Rows 2 and on are
 * upcoming entries, whose backgrounds and text colors are looked up by resource names built from
 * the position. getView fills in title, artist, jacket and a content description, and gives each
 * jacket a ClickHandler that opens the song dialog. Every row reports itself as disabled, so only
 * the jacket reacts to clicks.
 */
package app.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.channel.QueueTrack;
import app.usen.codes.StatusCodes;
import app.ui.PlaybackManager;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.PlayerActivity;
import com.galreno.smart.sumahodeusen.view.PlayView;

import java.util.List;

public final class PlayQueueAdapter extends ArrayAdapter<QueueTrack> {
    public final PlayView playView;
    public final int headerLayoutRes;
    /**
     * Taken from the context, which must therefore be an Activity.
     */
    public final LayoutInflater inflater;
    public final int nextLayoutRes;
    public final int playingLayoutRes;

    public PlayQueueAdapter(PlayView playView, Context context, List<QueueTrack> list) {
        super(context, 0, list);
        this.playView = playView;
        this.inflater = ((Activity) context).getLayoutInflater();
        this.headerLayoutRes = R.layout.item_player_list_header;
        this.nextLayoutRes = R.layout.item_player_list_next;
        this.playingLayoutRes = R.layout.item_player_list_currently;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final int getItemViewType(int position) {
        // Position 0 gives type 0, position 1 gives type 1, and 2 and above give type 2. This
        // matches getViewTypeCount of 3, so a recycled view always has the right layout.
        if (position < 1) {
            return 0;
        }
        if (position > 1) {
            return 2;
        }
        return 1;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // Built up while the row is filled, then set as the row's content description.
        String description = "";
        QueueTrack item = getItem(position);

        LayoutInflater layoutInflater = this.inflater;
        PlayView playView = this.playView;
        if (getItemViewType(position) == 0) {
            if (view == null) {
                view = layoutInflater.inflate(this.headerLayoutRes, viewGroup, false);
            }
            ((ImageView) view.findViewById(R.id.prev_button)).setVisibility(View.VISIBLE);
        } else if (getItemViewType(position) == 1) {
            if (view == null) {
                view = layoutInflater.inflate(this.playingLayoutRes, viewGroup, false);
            }
            LinearLayout playDetail = (LinearLayout) view.findViewById(R.id.top_preview);
            AnimationDrawable anim = (AnimationDrawable) view.findViewById(R.id.soundtrack_icon).getBackground();

            // fallbackMode and listMode both put the no-playlist text in the title. listMode also
            // shows the detail and starts the icon animation; without it the animation is stopped.
            if (playView.fallbackMode) {
                ((TextView) view.findViewById(R.id.song_title1)).setText(R.string.noplaylist);
                description = String.valueOf(getContext().getString(R.string.noplaylist));
            }
            if (playView.listMode) {
                playDetail.setVisibility(View.VISIBLE);
                if (!anim.isRunning()) {
                    anim.start();
                }
                ((TextView) view.findViewById(R.id.song_title1)).setText(R.string.noplaylist);
                description = String.valueOf(getContext().getString(R.string.noplaylist));
            } else {
                anim.stop();
                if (anim.isRunning()) {
                    anim.stop();
                }
            }
            // A title or an artist shows the detail and starts the animation even when listMode is
            // off. The description then restarts from a fixed prefix, replacing any no-playlist
            // text.
            if (item.title != null || item.artist != null) {
                playDetail.setVisibility(View.VISIBLE);
                if (!anim.isRunning()) {
                    anim.start();
                }
                description = "現在再生中,";
            }
        } else {
            if (view == null) {
                view = layoutInflater.inflate(this.nextLayoutRes, viewGroup, false);
            }
            // A recycled row drops the title and artist of the entry it showed before.
            ((TextView) view.findViewById(R.id.song_title1)).setText("");
            ((TextView) view.findViewById(R.id.song_artist)).setText("");
            // The drawable is found by a name built from the position. If no drawable has that
            // name, getIdentifier returns 0 and setBackgroundResource(0) clears the background.
            view.setBackgroundResource(playView.getResources().getIdentifier(StatusCodes.appendInt(position, "player_layout_bg_next_"), "drawable", getContext().getPackageName()));
            ImageView nextStamp = (ImageView) view.findViewById(R.id.playlist_next_stamp);
            // Only the first upcoming row, at position 2, shows the next stamp.
            if (position == 2) {
                nextStamp.setVisibility(View.VISIBLE);
            } else {
                nextStamp.setVisibility(View.GONE);
            }
        }

        if (item.title != null) {
            TextView textView = (TextView) view.findViewById(R.id.song_title1);
            textView.setText(item.title);
            // Upcoming rows take a color resource found by a name built from the position. If that
            // name matches no color, getColor throws.
            if (position > 1) {
                textView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), playView.getResources().getIdentifier(StatusCodes.appendInt(position, "player_list_song_title_next"), "color", getContext().getPackageName())));
            }
            description += item.title;
        }
        if (item.artist != null) {
            TextView artistView = (TextView) view.findViewById(R.id.song_artist);
            artistView.setText(item.artist);
            if (position > 1) {
                artistView.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), playView.getResources().getIdentifier(StatusCodes.appendInt(position, "player_list_artist_next"), "color", getContext().getPackageName())));
            }
            // For example, title "A" and artist "B" at position 3 give "A B". At position 1 the
            // fixed prefix comes first. An artist with no title leaves a leading space.
            description += " " + item.artist;
        }

        ImageView jacket = (ImageView) view.findViewById(R.id.jacket_photo);
        Bitmap bitmap = item.bitmap;
        // A cached bitmap is used first. An empty or missing jacketUrl falls back to the 404
        // drawable. Otherwise fetchPlayInfo gets the entry and position; that path does not set
        // the image view here, so a recycled row can still show an older jacket.
        if (bitmap != null) {
            jacket.setImageBitmap(bitmap);
        } else if (item.jacketUrl == null || item.jacketUrl.length() <= 0) {
            jacket.setImageBitmap(BitmapFactory.decodeResource(playView.getResources(), R.drawable.sumahodeusen_usen_404));
        } else {
            // Requires the PlayView callback to be a PlayerActivity.
            PlaybackManager core = ((PlayerActivity) playView.callback).controller;
            int flag = core.settingsState.number;
            core.fetchPlayInfo(item, position);
        }

        // The row's tag is the entry's contentsId.
        view.setTag(item.contentsId);
        view.setContentDescription(description);
        // A new handler on each bind ties the jacket click to this row's own entry.
        jacket.setOnClickListener(new ClickHandler(this, item));
        return view;
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Every position is disabled, matching areAllItemsEnabled returning false.
        return false;
    }
}
