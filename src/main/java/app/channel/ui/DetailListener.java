package app.channel.ui;

/**
 * The host of a ChannelDetailView (PlayerActivity). The detail page's web client casts it back to
 * the activity.
 */
public interface DetailListener {
}
