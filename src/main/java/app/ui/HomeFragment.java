/*
 * Hosts a two-page pager, whose pages are child fragments, together with a tab group and a toolbar
 * holding the title, a navigation button and a help button. onCreateView finds the views, and
 * onActivityCreated attaches the adapter and opens page 1. The later list, dialog, click and
 * refresh calls depend on that adapter being set. Edit mode locks the tabs and is passed on to the
 * activity. Dialogs are added as AlertDialogFragment instances through the activity's fragment
 * manager.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.channel.MenuItem;
import app.channel.SceneCategory;
import app.channel.SceneItem;
import app.channel.ui.ClickDispatcher;
import app.channel.ui.TabPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galreno.smart.sumahodeusen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen with two pager pages chosen by a tab group. Most calls go to the fragment on the
 * current page; setLoading and onPlayerStatusChanged reach both pages.
 */
public final class HomeFragment extends ContentFragment implements View.OnTouchListener, View.OnClickListener, UiCallback, ActionListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Toolbar from the fragment layout; it stays null until onCreateView runs, which
     * setHeaderButton checks for.
     */
    public Toolbar toolbar;

    public TextView titleView;

    /**
     * Help button in the toolbar; it is hidden at creation, and its clicks go to a
     * ClickDispatcher.
     */
    public TextView helpView;

    public ViewPager viewPager;

    public RadioGroup tabGroup;

    @Override
    public final void showMessage(int dialogId, String tag) {

        // Only the id goes into the bundle, so message layouts show AlertDialogFragment's default
        // message.
        Bundle args = new Bundle();
        args.putInt("extra_dialog_id", dialogId);

        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(args);

        FragmentManager manager = getActivity().getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();

        // Container id 0 attaches the fragment to no view, so it appears only as its own dialog
        // window, findable later by tag.
        transaction.add(0, alertDialogFragment, tag);

        // Unlike commit, this does not throw when the activity has already saved its state, though
        // the dialog can then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public final void setIcon(String iconName, String iconUrl, ImageView view) {
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The adapter uses the child fragment manager, so the page fragments belong to this
        // fragment rather than to the activity.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));

        // Page 1 matches tab_main, which onCreateView has already checked.
        viewPager.setCurrentItem(1);
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {

        // tab_main maps to page 1 and any other tab to page 0, switched without animation.
        switch (checkedId) {

            case R.id.tab_main:
                viewPager.setCurrentItem(1, false);
                break;

            default:
                viewPager.setCurrentItem(0, false);
                break;
        }

        // The page that is current after the switch gets refreshed.
        refresh();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_home, container, false);

        viewPager = (ViewPager) root.findViewById(R.id.view_pager);

        tabGroup = (RadioGroup) root.findViewById(R.id.tab_group);
        // The tab is checked before the listener is set, so no onCheckedChanged fires here. If it
        // did, it would call refresh while the pager still has no adapter.
        tabGroup.check(R.id.tab_main);
        tabGroup.setOnCheckedChangeListener(this);

        toolbar = (Toolbar) root.findViewById(R.id.toolbar);

        titleView = (TextView) toolbar.findViewById(R.id.title_text);

        // titleView has to be assigned before this call, because setTitle returns without
        // doing anything while it is null.
        setTitle(getString(R.string.toolbar_home), getString(R.string.home_content));

        // Clears the navigation icon, its description and its click listener.
        setHeaderButton(null, null, null);

        helpView = (TextView) toolbar.findViewById(R.id.toolbar_help);

        // This must come after helpView is found; before that, setToolbarButtonVisibility has no effect.
        setToolbarButtonVisibility(View.GONE);

        helpView.setOnClickListener(new ClickDispatcher(11, this));

        return root;
    }

    @Override
    public final void setLoading(boolean enabled) {

        PagerAdapter adapter = viewPager.getAdapter();

        // Both pages get the change, not only the visible one.
        for (int index = 0; index < 2; index++) {

            // instantiateItem is asked for each position in turn. Both pages must be BaseFragment
            // instances or the cast throws.
            Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, index);

            BaseFragment baseFragment = (BaseFragment) fragment;

            baseFragment.setLoading(enabled);
        }
    }

    @Override
    public final void setTitle(String title, String description) {

        if (titleView == null) {
            return;
        }

        titleView.setText(title);
        titleView.setContentDescription(description);
    }

    @Override
    public final void showList(String title, ArrayList channelList) {

        // The cast to BaseFragment comes before the ChannelFragment check, so a page that is not a
        // BaseFragment throws, and any other BaseFragment page drops the call.
        BaseFragment fragment = (BaseFragment) currentFragment();

        if (fragment instanceof ChannelFragment) {

            fragment.showList(title, channelList);
        }
    }

    @Override
    public final void showGenreList(String title, ArrayList channelList) {

        ContentFragment fragment = (ContentFragment) currentFragment();

        if (fragment instanceof ChannelFragment) {

            fragment.showGenreList(title, channelList);
        }
    }

    @Override
    public final void showSearchResults(List checkedItems, SceneCategory sceneCategory) {

        // Unlike the other list calls, there is no ChannelFragment check here; whatever page is
        // current gets the results.
        Fragment fragment = currentFragment();
        ((ContentFragment) fragment).showSearchResults(checkedItems, sceneCategory);
    }

    @Override
    public final void showProgramList(SceneItem sceneItem, ArrayList metaList) {

        ContentFragment fragment = (ContentFragment) currentFragment();

        if (fragment instanceof ChannelFragment) {

            fragment.showProgramList(sceneItem, metaList);
        }
    }

    @Override
    public final void showChannelLists(MenuItem group, MenuItem category, ArrayList channelList) {

        ContentFragment fragment = (ContentFragment) currentFragment();

        if (fragment instanceof ChannelFragment) {

            fragment.showChannelLists(group, category, channelList);
        }
    }

    @Override
    public final void saveMenu(String menuType, ArrayList menuItems) {
    }

    @Override
    public final void selectItem(MenuItem group, MenuItem category) {
    }

    @Override
    public final void searchByWord(String word) {
    }

    @Override
    public final void setToolbarButtonVisibility(int visibility) {

        // Returns quietly until onCreateView has found the help view.
        if (helpView == null) {
            return;
        }

        helpView.setVisibility(visibility);
    }

    @Override
    public final void setHeaderButton(Drawable icon, String description, View.OnClickListener listener) {

        if (toolbar == null) {
            return;
        }

        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationContentDescription(description);
        toolbar.setNavigationOnClickListener(listener);
    }

    @Override
    public final void onDialogResult(int dialogId, int selection) {

        // The result goes to whichever page is current when the click arrives.
        Fragment fragment = currentFragment();
        ((BaseFragment) fragment).onDialogResult(dialogId, selection);
    }

    @Override
    public final void onPlayerStatusChanged(int status) {

        PagerAdapter adapter = viewPager.getAdapter();

        // As in setLoading, both pages receive the status, not only the visible one.
        for (int index = 0; index < 2; index++) {

            Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, index);
            ((BaseFragment) fragment).onPlayerStatusChanged(status);
        }
    }

    @Override
    public final void onEditStart() {

        // Every tab is disabled so the page cannot change while editing, and onEditEnd enables
        // them again. The activity must implement ActionListener.
        for (int index = 0; index < tabGroup.getChildCount(); index++) {
            tabGroup.getChildAt(index).setEnabled(false);
        }

        ((ActionListener) getActivity()).onEditStart();
    }

    @Override
    public final void onEditEnd() {

        for (int index = 0; index < tabGroup.getChildCount(); index++) {
            tabGroup.getChildAt(index).setEnabled(true);
        }

        ((ActionListener) getActivity()).onEditEnd();
    }

    @Override
    public final void closeSearchWord() {
    }

    @Override
    public final int getScreenNameResId() {

        Fragment fragment = currentFragment();
        return ((BaseFragment) fragment).getScreenNameResId();
    }

    @Override
    public final boolean handleClick() {

        Fragment fragment = currentFragment();
        return ((BaseFragment) fragment).handleClick();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        Fragment fragment = currentFragment();

        if (fragment instanceof View.OnTouchListener) {
            return ((View.OnTouchListener) fragment).onTouch(v, event);
        }

        // When the current page handles no touches, the event is still reported as consumed.
        return true;
    }

    @Override
    public final void refresh() {

        Fragment fragment = currentFragment();

        BaseFragment contentFragment = (BaseFragment) fragment;
        contentFragment.refresh();
    }

    // The fragment shown on the selected pager page.
    public final Fragment currentFragment() {

        // viewPager.getAdapter() is null before onActivityCreated, so calling this earlier throws
        // a NullPointerException.
        return (Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
    }
}
