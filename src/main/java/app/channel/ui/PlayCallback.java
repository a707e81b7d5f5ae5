package app.channel.ui;

/**
 * The host of a PlayView (PlayerActivity). The view's click handlers cast it back to the activity.
 */
public interface PlayCallback {
}
