package app.ui;

/**
 * Told when editing a favorite list starts (onClear) and ends (onEmpty). FavoriteListView passes
 * both on to its listener, the fragment that shows it.
 */
public interface FavoriteListener {

    void onEmpty();

    void onClear();

}
