package widget;

/**
 * Marks an object that a menu view may hold as its callback. The callers use no method of it.
 */
public interface MenuViewCallback {
}
