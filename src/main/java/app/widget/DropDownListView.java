/*
 * A list view that can hide its selection highlight by making the selector transparent while
 * leaving the selector in place.
 */
package app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ListView;

/**
 * The list inside a drop-down popup. Its selection highlight can be hidden, for example while the
 * user scrolls by touch, and shown again once an item is picked by key or selection.
 */
public class DropDownListView extends ListView {
    public boolean listSelectionHidden;

    public DropDownListView(Context context) {
        super(context);
    }

    public void setListSelectionHidden(boolean hidden) {
        this.listSelectionHidden = hidden;
        Drawable selector = getSelector();
        if (selector != null) {
            // Alpha 0 makes the selector invisible and 255 makes it fully opaque again. The
            // invalidate call below redraws the list so the change shows at once.
            selector.setAlpha(hidden ? 0 : 255);
        }
        invalidate();
    }
}
