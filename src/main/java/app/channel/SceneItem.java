/*
 * Extends MenuItem with a header flag and an icon path.
 */
package app.channel;

/**
 * One scene of a scene category: a menu item with a header flag and the scene's icon path.
 */
public final class SceneItem extends MenuItem {
    public boolean header;
    public String iconPath;
}
