/*
 * Callback interface with one notification method and one question the implementer must answer.
 */
package app.tab;

/**
 * Told when a tab is selected, and asked whether the selected tab may be unselected.
 */
public interface TabListener {

    void onTabSelected(Tab tab, boolean userAction);

    boolean canUnselectTab(Tab tab);

}
