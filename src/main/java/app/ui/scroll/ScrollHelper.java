/*
 * Moves a list's content by a pixel amount through ListViewCompat, so one call works across
 * platform levels.
 */
package app.ui.scroll;

import android.widget.ListView;

import androidx.core.widget.ListViewCompat;

/**
 * Scrolls a list by a number of pixels.
 */
public final class ScrollHelper {
    private ScrollHelper() {
    }

    public static void scrollBy(ListView target, int y) {
        ListViewCompat.scrollListBy(target, y);
    }
}
