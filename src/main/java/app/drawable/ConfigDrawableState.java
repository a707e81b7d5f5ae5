/*
 * Shared constant state that reports its stored configuration mask and builds each new drawable as
 * a zak that wraps this same state object.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import com.google.android.gms.internal.base.zak;

public final class ConfigDrawableState extends Drawable.ConstantState {
    public int changingConfigurations;
    public int mode;

    public ConfigDrawableState() {
    }

    @Override
    public final int getChangingConfigurations() {
        return this.changingConfigurations;
    }

    @Override
    public final Drawable newDrawable() {
        return new zak(this);
    }
}
