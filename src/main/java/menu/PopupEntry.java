package menu;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * One menu shown in a cascade of popup menus.
 */
public final class PopupEntry {
    public MenuBuilder menu;
}
