/*
 * Answers a long press on a list row by opening a menu dialog, with the behaviour chosen by
 * `kind`. For kind 0 the target is a UiCallback: a press on a non-footer MenuItem shows message
 * 13. For any other kind the target is a FavoriteChannelFragment: a press on an unchecked Channel
 * is stored as its pendingItem and dialog 14 is shown. Returning true consumes the long press. Any
 * other item, or a checked channel, returns false.
 */
package app.channel.ui;

import android.view.View;
import android.widget.AdapterView;

import app.channel.Channel;
import app.channel.MenuItem;
import app.ui.FavoriteChannelFragment;
import app.ui.UiCallback;

public final class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {
    public final int kind;
    public final Object target;

    public ItemLongClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem item;
        switch (this.kind) {
            // Placed first but reached for every kind other than 0.
            default:
                Object clicked = parent.getItemAtPosition(position);
                if (clicked instanceof Channel) {
                    Channel channel = (Channel) clicked;
                    FavoriteChannelFragment fragment = (FavoriteChannelFragment) this.target;
                    // The channel is stored before the checked test, so a checked channel briefly
                    // becomes pendingItem and is then cleared without a dialog.
                    fragment.pendingItem = channel;
                    if (fragment.pendingItem.checked) {
                        fragment.pendingItem = null;
                        break;
                    }
                    fragment.showDialog(14, "DIALOG_FRAGMENT_TAG_FAVORITE_CHANNEL_LONG_TAP_MENU");
                    return true;
                }
                break;
            case 0:
                clicked = parent.getItemAtPosition(position);
                if (clicked instanceof MenuItem) {
                    item = (MenuItem) clicked;
                    // Footer rows and a null target get no menu, and the long press is left
                    // unconsumed.
                    if (item != null && !item.footer) {
                        UiCallback uiCallback = (UiCallback) this.target;
                        if (uiCallback != null) {
                            uiCallback.showMessage(13, "DIALOG_FRAGMENT_TAG_CHANNEL_FRAGMENT_CHANNEL_GROUP_LONG_TAP_MENU");
                            return true;
                        }
                    }
                }
                break;
        }
        return false;
    }
}
