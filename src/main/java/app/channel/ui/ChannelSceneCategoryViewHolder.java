package app.channel.ui;

/**
 * Stored as the tag of a scene-category row, it marks the row as one that can be reused.
 */
public final class ChannelSceneCategoryViewHolder {
}
