package app.channel;

/**
 * Menu item carrying an extra boolean flag and the scene's icon path.
 */
public final class PlaylogToggle extends MenuItem {
    public boolean enabled2;
    public String iconPath;
}
