/*
 * Passes the light-status-bar flag as the mask, so only that appearance bit changes; a value of 0
 * with that mask clears it. Nothing happens when the decor view has no controller.
 */
package app.statusbar;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Status bar icons from API 30: dark icons for a light bar (light = true), light icons otherwise.
 */
public abstract class StatusBarHelper30 {

    public static void applyStyle(Window window, boolean light) {
        WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
        if (controller != null) {
            controller.setSystemBarsAppearance(light ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
    }
}
