/*
 * Declares two no-argument callbacks, one for the start and one for the end of an edit.
 */
package app.ui;

public interface ActionListener {

    void onEditStart();

    void onEditEnd();

}
