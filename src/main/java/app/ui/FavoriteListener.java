/*
 * Declares the two calls a favorite list view makes when its edit mode turns on and off.
 */
package app.ui;

/**
 * Told when editing a favorite list starts (onEditStart) and ends (onEditEnd). FavoriteListView passes
 * both on to its listener, the fragment that shows it.
 */
public interface FavoriteListener {

    void onEditEnd();

    void onEditStart();

}
