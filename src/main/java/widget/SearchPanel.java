/*
 * Pairs a toolbar with a window callback that can be set after construction.
 */
package widget;

import android.view.Window;

import androidx.appcompat.widget.Toolbar;

/**
 * A toolbar used as the search panel's bar, with the window callback that its menu items report
 * to (null until one is set).
 */
public final class SearchPanel {
    public final Toolbar toolbar;
    /**
     * The field is public and mutable so a callback can be assigned once one exists.
     */
    public Window.Callback windowCallback;

    public SearchPanel(Toolbar toolbar) {
        this.toolbar = toolbar;
    }
}
