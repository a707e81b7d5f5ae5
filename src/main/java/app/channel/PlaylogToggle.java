package app.channel;

/**
 * Menu item carrying a single extra boolean flag.
 */
public final class PlaylogToggle extends MenuItem {
    public boolean enabled2;
}
