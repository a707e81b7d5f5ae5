/*
 * Holds the list that is scrolled automatically, its ScrollState timing and the flags that drive
 * one scroll.
 */
package app.ui.scroll;

import android.view.View;
import android.widget.ListView;

/**
 * Scrolls a list by itself while a touch holds near its edge. running is true while the scroll
 * goes on; needsStart asks the next step to start the timing afresh, needsCancel to send the view
 * one ACTION_CANCEL so it drops the touch it was tracking.
 */
public final class EdgeScroller {
    public final View view;
    public final ListView target;
    public final ScrollState scroller = new ScrollState();
    public boolean running;
    public boolean needsStart;
    public boolean needsCancel;

    public EdgeScroller(ListView target) {
        // view and target are the same list object, kept once as a plain View and once as a
        // ListView for scrolling.
        this.view = target;
        this.target = target;
    }

    public boolean isAttached() {
        return view.isAttachedToWindow();
    }
}
