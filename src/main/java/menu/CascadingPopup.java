package menu;

import android.os.Handler;

import java.util.ArrayList;

/**
 * A cascade of popup menus: the menus shown, outermost first, and the handler that runs the
 * delayed submenu openings (each posted with its menu as the token).
 */
public final class CascadingPopup {
    public final Handler handler = new Handler();
    public final ArrayList<PopupEntry> shownMenus = new ArrayList<>();
}
