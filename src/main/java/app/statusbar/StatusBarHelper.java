/*
 * Reads the decor view's current system UI flags, sets or clears only the light-status-bar bit and
 * writes the flags back, so all other flags are kept.
 */
package app.statusbar;

import android.view.View;
import android.view.Window;

/**
 * Status bar icons before API 30: dark icons for a light bar (light = true), light icons
 * otherwise.
 */
public abstract class StatusBarHelper {

    public static void applyStyle(Window window, boolean light) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
