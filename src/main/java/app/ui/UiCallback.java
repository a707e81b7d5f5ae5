package app.ui;

import android.widget.ImageView;

import app.channel.MenuItem;

import java.util.ArrayList;

/**
 * Screen updates from list loading; selectItem is called with either a group or a category and
 * null for the other.
 */
public interface UiCallback {
    void showItems(String menuType,
                   ArrayList menuItems);
    void selectItem(MenuItem group,
                    MenuItem category);
    void setIcon(String iconName,
                 String iconUrl,
                 ImageView view);
    void hideDialog();
    void clearItems();
    void showMessage(int dialogId,
                     String tag);
    void showTitle(String word);
    void showEmpty();
}
