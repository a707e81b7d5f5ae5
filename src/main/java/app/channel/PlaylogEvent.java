package app.channel;

/**
 * Menu item with a text label and an integer level.
 */
public final class PlaylogEvent extends MenuItem {
    public String label;
    public int level;
}
