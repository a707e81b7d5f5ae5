/*
 * Constant state that reports no configuration changes and returns the shared
 * EmptyDrawable.INSTANCE instead of building a new drawable on each call.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

public final class EmptyDrawableState extends Drawable.ConstantState {
    public EmptyDrawableState() {
    }

    @Override
    public final int getChangingConfigurations() {
        return 0;
    }

    @Override
    public final Drawable newDrawable() {
        return EmptyDrawable.INSTANCE;
    }
}
