package app.ui;

import android.widget.ImageView;

import app.channel.MenuItem;

import java.util.ArrayList;

/**
 * Screen updates from list loading; selectItem is called with either a group or a category and
 * null for the other.
 */
public interface UiCallback {
    void showItems(String tag,
                   ArrayList data);
    void selectItem(MenuItem group,
                    MenuItem category);
    void setIcon(String procCodes,
                 String desc,
                 ImageView view);
    void hideDialog();
    void clearItems();
    void showMessage(int type,
                     String groupName);
    void showTitle(String desc);
    void showEmpty();
}
