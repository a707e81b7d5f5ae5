/*
 * The contract a sortable list calls while a row is dragged, moved over others and dropped.
 */
package app.channel.ui;

/**
 * Drag-to-reorder hooks of a SortableListView. FabricDefaults returns the first argument unchanged from onDragStart and onDragMove.
 */
public interface DragListener {
    int onDragStart(int row);

    boolean onDrop(int start, int end);

    int onDragMove(int from, int to);

}
