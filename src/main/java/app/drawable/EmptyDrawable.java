/*
 * Draws nothing and ignores alpha and colour filters, so it can fill a drawable slot without
 * painting anything.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable that draws nothing; its constant state hands out this one shared instance.
 */
public final class EmptyDrawable extends Drawable {
    public static final EmptyDrawable INSTANCE = new EmptyDrawable();

    @Override
    public final void draw(Canvas canvas) {
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public final int getOpacity() {
        // TRANSPARENT matches drawing nothing, so no content behind it is treated as covered.
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public final ConstantState getConstantState() {
        return new EmptyDrawableState();
    }
}
