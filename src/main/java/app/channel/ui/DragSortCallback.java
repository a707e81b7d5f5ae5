package app.channel.ui;

/**
 * Drag-to-reorder hooks of a SortableListView (IntChooser's three methods):
 * adjustValue(row) when a drag starts at a row, selectValue(from, to) while the dragged row moves
 * over another (returns the row now being dragged) and isInRange(from, to) when it is dropped
 * (returns whether the drop was taken). The base class moves nothing.
 */
public class DragSortCallback implements IntChooser {

    /** Id of the view inside a row that starts a drag; 0 lets the whole row start one. */
    public final int handleId;

    public DragSortCallback(int handleId) {
        this.handleId = handleId;
    }

    @Override
    public int adjustValue(int start) {
        return start;
    }

    @Override
    public boolean isInRange(int start, int end) {
        return start >= 0 && end >= 0;
    }

    @Override
    public int selectValue(int start, int end) {
        return start;
    }
}
