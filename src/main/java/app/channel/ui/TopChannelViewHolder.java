/*
 * Holds a top group row's logo view, stored as the row's tag for reuse.
 */
package app.channel.ui;

import android.widget.ImageView;

public final class TopChannelViewHolder {
    public ImageView logoView;
}
