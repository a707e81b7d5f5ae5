/*
 * The default DragListener: it accepts every drag without reordering anything, and it keeps the id
 * of the drag handle view.
 */
package app.channel.ui;

/**
 * Drag-to-reorder hooks of a SortableListView (DragListener's three methods):
 * onDragStart(row) when a drag starts at a row, onDragMove(from, to) while the dragged row moves
 * over another (returns the row now being dragged) and onDrop(from, to) when it is dropped
 * (returns whether the drop was taken). The base class moves nothing.
 */
public class DragSortCallback implements DragListener {

    /** Id of the view inside a row that starts a drag; 0 lets the whole row start one. */
    public final int handleId;

    public DragSortCallback(int handleId) {
        this.handleId = handleId;
    }

    @Override
    public int onDragStart(int start) {
        return start;
    }

    @Override
    public boolean onDrop(int start, int end) {
        // A drop is taken only when both positions are real rows. A drop from 2 to 5 is taken, but
        // -1 for either position is refused.
        return start >= 0 && end >= 0;
    }

    @Override
    public int onDragMove(int start, int end) {
        return start;
    }
}
