/*
 * Runs one of three unrelated jobs chosen by kind, with the data in four Object slots whose types
 * depend on which constructor filled them. run casts the slots back for the job its kind selects,
 * so a constructor combined with the wrong kind fails with a ClassCastException. All fields are
 * final, so each task is built for one job and can be posted to a handler as it is.
 */
package app.query;

import app.bluetooth.FrameEventListener;
import app.bluetooth.JkppConnection;
import app.bluetooth.ListenerAdapter;
import app.channel.MenuItem;
import app.lifecycle.Dispatcher;
import app.ui.PlaybackCallback;
import app.ui.PlaybackManager;

import com.renvetro.jkpp.JKPPComm;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

import menu.PopupEntry;

import java.util.ArrayList;

/**
 * kind selects the job run does, and that job casts first..fourth to fixed types. Kind 0 opens the
 * submenu of a hovered menu item, kind 1 hands received remote data to a listener, kind 2 hands a
 * channel list of a genre and category to the playback listener.
 */
public final class QueryTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * next is the menu shown after the hovered one, or null when the hovered menu is the last.
     */
    public QueryTask(Dispatcher dispatcher, PopupEntry next, MenuItemImpl item, MenuBuilder menu, int kind) {
        // kind comes from the caller. run reads this slot layout only in case 0; any other value
        // sends it to the default case, which casts the Dispatcher to PlaybackManager.
        this.kind = kind;
        this.first = dispatcher;
        this.second = next;
        this.third = item;
        this.fourth = menu;
    }

    public QueryTask(ListenerAdapter adapter, FrameEventListener listener, JkppConnection connection, byte[] data) {
        // Fixed to 1, matching the remote data case of run.
        this.kind = 1;
        this.first = adapter;
        this.second = listener;
        this.third = connection;
        this.fourth = data;
    }

    public QueryTask(PlaybackManager core, MenuItem genre, MenuItem category, ArrayList channels, int kind) {
        // Any kind other than 0 or 1 reaches the default case, which reads this layout.
        this.kind = kind;
        this.first = core;
        this.second = genre;
        this.third = category;
        this.fourth = channels;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // The menus shown after the hovered one close first; an enabled item with a
                // submenu then opens it, keeping the menu open (flag 4).
                PopupEntry next = (PopupEntry) second;
                if (next != null) {
                    next.menu.close(false);
                }
                MenuItemImpl item = (MenuItemImpl) third;
                // A disabled item, or one without a submenu, stops after the closing step.
                if (item.isEnabled() && item.hasSubMenu()) {
                    ((MenuBuilder) fourth).performItemAction(item, 4);
                }
                return;
            }
            case 1: {
                // A listener exception does not escape; it is reported as error 7, as EventTask does.
                try {
                    ((FrameEventListener) second).onDataReceived((JkppConnection) third, (byte[]) fourth);
                } catch (Exception error) {
                    // Only Exception is caught, so an Error thrown by the listener still leaves
                    // run. onError gets adapter.connection.self, not the connection held in third.
                    ListenerAdapter adapter = (ListenerAdapter) first;
                    adapter.onError(adapter.connection.self, 7, new JKPPComm.JKPPEventHandlerException(error));
                }
                return;
            }
            default: {
                // Skipped when no listener is registered.
                PlaybackCallback listener = ((PlaybackManager) first).listener;
                if (listener != null) {
                    listener.onListsLoaded((MenuItem) second, (MenuItem) third, (ArrayList) fourth);
                }
                return;
            }
        }
    }
}
