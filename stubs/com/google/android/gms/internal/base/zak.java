package com.google.android.gms.internal.base;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import app.drawable.ConfigDrawableState;

/**
 * Stand-in for play-services-base's obfuscated cross-fading drawable, built from its shared
 * constant state (ConfigDrawableState). It has no layers of its own yet, so it draws nothing and
 * is transparent; it reports the state's changing configurations and hands the state back, so
 * newDrawable() makes copies.
 */
public final class zak extends Drawable {
    private final ConfigDrawableState state;
    private int alpha = 255;

    public zak(ConfigDrawableState state) {
        this.state = state;
    }

    /**
     * Draws nothing, unlike the library's cross-fading drawable, which draws its two layers by the
     * fade's progress.
     */
    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | state.changingConfigurations;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
