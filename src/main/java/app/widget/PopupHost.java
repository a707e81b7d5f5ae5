/*
 * Builds a DropDownListView inside a PopupWindow under an anchor view, as wide as the anchor and
 * as tall as its content. setAdapter keeps one shared observer registered on whichever adapter is
 * current. show builds the list on first use and then either resizes the open popup or opens it.
 * dismiss closes the popup and cancels any pending resize.
 */
package app.widget;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import app.adapter.AdapterObserver;

/**
 * A list shown in a popup window below an anchor view. While it shows, a change of the adapter's
 * data shows it again at the new size and an invalidation dismisses it (AdapterObserver).
 * resizeTask, posted on handler by a long press, lets the list grow when it has more items than
 * rows on screen.
 */
public class PopupHost {
    public final Context context;
    public final View anchor;
    public final PopupWindow popup;
    public final Handler handler = new Handler();
    public final Runnable resizeTask = new Runnable() {
        @Override
        public void run() {
            // The popup is shown again only while the list is attached and has more items than
            // child rows, that is, while it does not fit. INPUT_METHOD_NOT_NEEDED lets the popup
            // be placed without leaving room for the soft keyboard.
            if (list != null && list.isAttachedToWindow() && list.getCount() > list.getChildCount()) {
                popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                show();
            }
        }
    };
    public DropDownListView list;
    public ListAdapter adapter;
    private AdapterObserver observer;

    public PopupHost(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
        this.popup = new PopupWindow(context);
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered first, so the shared observer never listens to two
        // adapters at once.
        if (this.adapter != null && observer != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            // One observer is made and reused for every adapter set later.
            if (observer == null) {
                observer = new AdapterObserver(2, this);
            }
            adapter.registerDataSetObserver(observer);
        }
        // A list that already exists gets the new adapter now; otherwise show passes it on when it
        // builds the list.
        if (list != null) {
            list.setAdapter(adapter);
        }
    }

    public void show() {
        if (list == null) {
            list = new DropDownListView(context);
            list.setAdapter(adapter);
            popup.setContentView(list);
        }
        // The width is read from the anchor on every show, so a resized anchor gives a resized
        // popup.
        int width = anchor.getWidth();
        if (popup.isShowing()) {
            // When the popup is already open, update moves and resizes it in place instead of
            // opening a second window.
            popup.update(anchor, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popup.setWidth(width);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.showAsDropDown(anchor);
        }
    }

    public void dismiss() {
        popup.dismiss();
        // Removing resizeTask stops a resize that is still pending from reopening the popup just
        // closed.
        handler.removeCallbacks(resizeTask);
    }
}
