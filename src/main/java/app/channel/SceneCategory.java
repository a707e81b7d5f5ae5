/*
 * Extends MenuItem with a text label and an icon drawable id.
 */
package app.channel;

/**
 * One search or scene category: a menu item with its detail text as label and its icon's
 * drawable id.
 */
public final class SceneCategory extends MenuItem {
    public String label;
    public int iconResId;
}
