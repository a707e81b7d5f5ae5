package app.ui;

import app.channel.MenuItem;
import app.channel.SceneCategory;
import app.channel.SceneItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment provides virtual functions to be customized 
 * with each application
 *
 */
public abstract class ContentFragment extends BaseFragment {
    
    /**
     * Override for changing content in the fragment
     */
    public abstract void showChannelLists(MenuItem group, MenuItem category, ArrayList list);

    /**
     * Override for changing content in the fragment
     */
    public abstract void showSearchResults(List list, SceneCategory last);

    /**
     * Override to show a program list for the given scene item.
     */
    public abstract void showProgramList(SceneItem sceneItem, ArrayList list);

    /**
     * Override to show the list for the given group key.
     */
    public abstract void showGenreList(String group, ArrayList list);

    /**
     * Override for showing or hiding the toolbar button in the fragment
     * @param visibility
     */
    public abstract void setToolbarButtonVisibility(int visibility);
}
