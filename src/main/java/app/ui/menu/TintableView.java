/*
 * An image view that, on every drawable state change, hands the view's current state to a cached
 * drawable if that drawable is stateful.
 */
package app.ui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An image view that keeps the drawable it shows for its current state in cachedDrawable. Clearing
 * the cache and calling drawableStateChanged takes the drawable again and applies the view's
 * current state to it.
 */
public class TintableView extends ImageView {
    public Drawable cachedDrawable;

    public TintableView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        // The drawable is fetched only while the cache is empty. A new image set later is not
        // picked up until cachedDrawable is cleared.
        if (cachedDrawable == null) {
            cachedDrawable = getDrawable();
        }
        // Drawables that are not stateful are left untouched.
        if (cachedDrawable != null && cachedDrawable.isStateful()) {
            cachedDrawable.setState(getDrawableState());
        }
    }
}
