package app.tab;

/**
 * One tab of a tab strip, handed to a TabListener.
 */
public interface Tab {
}
