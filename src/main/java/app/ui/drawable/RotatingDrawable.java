/*
 * Wraps a drawable and draws it rotated about the centre of its bounds. Each draw while running
 * moves the angle on by the uptime that has passed and then asks for another frame. Bounds, size,
 * alpha, colour filter and opacity all go straight to the wrapped drawable, so the wrapper
 * measures and blends like it.
 */
package app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Shows another drawable turning round its centre while running (one turn a second), e.g. a
 * loading indicator. Stopped, it stays at its last angle.
 */
public final class RotatingDrawable extends Drawable {

    public static final long TURN_MILLIS = 1000L;

    public final Drawable inner;
    public boolean running;
    public float angle;
    public long lastFrame;

    public RotatingDrawable(Drawable inner) {
        this.inner = inner;
    }

    public final void setRunning(boolean running) {
        // lastFrame is reset only when running goes from off to on. Time spent stopped is
        // therefore never added to the angle as one jump, and a repeated setRunning(true) keeps
        // the current timing.
        if (running && !this.running) {
            this.lastFrame = SystemClock.uptimeMillis();
        }
        this.running = running;
    }

    @Override
    public final void draw(Canvas canvas) {
        if (this.running) {
            long now = SystemClock.uptimeMillis();
            // Elapsed time becomes degrees: 250 ms gives 360 * 250 / 1000 = 90 degrees. The modulo
            // keeps angle below 360.
            this.angle = (this.angle + 360f * (now - this.lastFrame) / TURN_MILLIS) % 360f;
            this.lastFrame = now;
        }
        Rect bounds = getBounds();
        // Restoring to the saved count undoes the rotation, so later drawing on the same canvas is
        // not turned.
        int save = canvas.save();
        canvas.rotate(this.angle, bounds.exactCenterX(), bounds.exactCenterY());
        this.inner.draw(canvas);
        canvas.restoreToCount(save);
        if (this.running) {
            // Asking for the next frame from inside draw makes the animation loop. The loop ends
            // on the first draw after running becomes false.
            invalidateSelf();
        }
    }

    @Override
    protected final void onBoundsChange(Rect bounds) {
        // The inner drawable fills exactly the area whose centre the rotation uses.
        this.inner.setBounds(bounds);
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.inner.getIntrinsicWidth();
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.inner.getIntrinsicHeight();
    }

    @Override
    public final void setAlpha(int alpha) {
        this.inner.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.inner.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return this.inner.getOpacity();
    }
}
