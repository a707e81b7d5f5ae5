/*
 * Plain holder of one list row's text, image and button views, with public fields and no
 * behaviour.
 */
package app.ui;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView iconView;
    public ImageView arrowView;
    public Button actionButton;
    public TextView durationView;
}
