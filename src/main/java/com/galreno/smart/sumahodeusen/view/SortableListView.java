/*
 * Keeps drag state in four fields: dragging arms the list, lastIndex bounds the rows, dragStart
 * marks the held row and dragPosition follows it. onInterceptTouchEvent takes a down event from
 * the child rows only when it lands on a row that can be picked up, so onTouchEvent then gets the
 * whole gesture. The listener's onDragStart and onDragMove return the row the item sits at, which
 * becomes dragPosition. Every way out, whether a drop, a cancel or setSortable(false), goes
 * through finishDrag.
 */
package com.galreno.smart.sumahodeusen.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.channel.ui.DragSortCallback;

/**
 * A list whose rows can be reordered by dragging. startDrag arms one drag over the rows up to a
 * given index: touching such a row picks it up, moving over another row moves it there, and
 * lifting the finger drops it and disarms the list. finishDrag disarms it without a drop. What
 * moving and dropping do to the data is up to the drag listener.
 */
public class SortableListView extends ListView {

    /** From startDrag until the drop or finishDrag. */
    public boolean dragging;
    /**
     * While false, startDrag refuses and touches go to the plain ListView.
     */
    public boolean sortable;
    public DragSortCallback dragListener;
    /** The last row that can be dragged or dropped on. */
    public int lastIndex = -1;
    /** The row where the current drag started, -1 when no row is held. */
    public int dragStart = -1;
    /** The row the held item is at now. */
    public int dragPosition = -1;

    public SortableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turning sorting off also disarms a drag in progress. Turning it on arms nothing until
     * startDrag.
     */
    public void setSortable(boolean sortable) {
        this.sortable = sortable;
        if (!sortable) {
            finishDrag();
        }
    }

    public void setDragListener(DragSortCallback listener) {
        this.dragListener = listener;
    }

    /**
     * Arms a drag over rows 0 to lastIndex. Returns false, leaving the list as it is, when the list
     * is not sortable, has no drag listener or no row to drag.
     */
    public boolean startDrag(int lastIndex) {
        if (!this.sortable || this.dragListener == null || lastIndex < 0) {
            return false;
        }
        this.lastIndex = lastIndex;
        // The held row is cleared so a new drag never starts from an earlier one.
        this.dragStart = -1;
        this.dragPosition = -1;
        this.dragging = true;
        return true;
    }

    /**
     * Disarms the list; a row being held is let go without a drop.
     */
    public void finishDrag() {
        this.dragging = false;
        this.lastIndex = -1;
        this.dragStart = -1;
        this.dragPosition = -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only a down on a row that rowToPickUp accepts is taken from the children. A tap outside
        // the rows, or on a row past lastIndex, keeps its usual handling.
        if (this.dragging && event.getActionMasked() == MotionEvent.ACTION_DOWN && rowToPickUp(event) >= 0) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not armed, the list behaves as a normal ListView.
        if (!this.dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                int row = rowToPickUp(event);
                // A down that misses every row that can be picked up goes to ListView. dragStart
                // stays -1, so the rest of that gesture does too.
                if (row < 0) {
                    return super.onTouchEvent(event);
                }
                this.dragStart = row;
                // dragPosition takes the row the listener reports, which need not be row itself.
                this.dragPosition = this.dragListener.onDragStart(row);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.dragStart < 0) {
                    return super.onTouchEvent(event);
                }
                int row = pointToPosition((int) event.getX(), (int) event.getY());
                // Moves are reported only over a real row within lastIndex that differs from the
                // current one. With lastIndex 4, row 6 and the row already held send nothing,
                // while moving from row 3 to row 2 calls onDragMove(3, 2).
                if (row != INVALID_POSITION && row <= this.lastIndex && row != this.dragPosition) {
                    this.dragPosition = this.dragListener.onDragMove(this.dragPosition, row);
                }
                // Edge scrolling runs on every move, even when no row changed.
                scrollNearEdge((int) event.getY());
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (this.dragStart < 0) {
                    return super.onTouchEvent(event);
                }
                int start = this.dragStart;
                int end = this.dragPosition;
                // start and end are saved first because finishDrag sets them to -1. Disarming
                // before onDrop means the listener sees the list already disarmed.
                finishDrag();
                this.dragListener.onDrop(start, end);
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (this.dragStart < 0) {
                    return super.onTouchEvent(event);
                }
                // The row goes back: the listener is told of a drop where the drag began.
                int start = this.dragStart;
                // The item is first moved back to its start row, so the data ends where it was
                // when the drop from start to start is reported.
                this.dragPosition = this.dragListener.onDragMove(this.dragPosition, start);
                finishDrag();
                this.dragListener.onDrop(start, start);
                return true;
            }
            // While armed, other actions, such as a second pointer, are consumed.
            default:
                return true;
        }
    }

    /**
     * The row under the touch when it can be picked up (within lastIndex and, with a handle id,
     * on the handle), else -1.
     */
    private int rowToPickUp(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int row = pointToPosition(x, y);
        if (row == INVALID_POSITION || row > this.lastIndex) {
            return -1;
        }
        // A handleId of 0 lets any point of the row pick it up.
        int handleId = this.dragListener.handleId;
        if (handleId != 0) {
            // getChildAt counts visible children only, so the adapter position is offset by the
            // first visible one. For example, row 12 with first visible 10 is child 2.
            View rowView = getChildAt(row - getFirstVisiblePosition());
            View handle = rowView != null ? rowView.findViewById(handleId) : null;
            if (handle == null) {
                return -1;
            }
            Rect hit = new Rect();
            handle.getHitRect(hit);
            // The hit rect is in the row's coordinates, so the touch is shifted by the row's left
            // and top before the test.
            if (!hit.contains(x - rowView.getLeft(), y - rowView.getTop())) {
                return -1;
            }
        }
        return row;
    }

    /** Scrolls while the held row is dragged into the top or bottom sixth of the list. */
    private void scrollNearEdge(int y) {
        // Example: a list 600 px tall has 100 px edges and scrolls 25 px per move, up while y is
        // below 100 and down while y is above 500.
        int edge = getHeight() / 6;
        if (y < edge) {
            smoothScrollBy(-edge / 4, 0);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(edge / 4, 0);
        }
    }
}
