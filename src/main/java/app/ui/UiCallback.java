/*
 * Contract between list views and their screen for saving menus, selecting a group or category,
 * setting icons, showing message dialogs and running word search and edit mode.
 */
package app.ui;

import android.widget.ImageView;

import app.channel.MenuItem;

import java.util.ArrayList;

public interface UiCallback {
    void saveMenu(String menuType,
                   ArrayList menuItems);
    void selectItem(MenuItem group,
                    MenuItem category);
    void setIcon(String iconName,
                 String iconUrl,
                 ImageView view);
    void closeSearchWord();
    void onEditStart();
    void showMessage(int dialogId,
                     String tag);
    void searchByWord(String word);
    void onEditEnd();
}
