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
import app.channel.PlaylogEvent;
import app.channel.PlaylogToggle;
import app.channel.ui.ClickDispatcher;
import app.channel.ui.TabPagerAdapter;
import app.pager.ListProvider;
import app.pager.PagerListAdapter;

import com.galreno.smart.sumahodeusen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen with two pager pages chosen by a tab group. Most calls go to the fragment on the
 * current page; setItemsEnabled and updateValue reach both pages.
 */
public final class HomeFragment extends ContentFragment implements View.OnTouchListener, View.OnClickListener, UiCallback, ActionListener, RadioGroup.OnCheckedChangeListener {

    public Toolbar toolbar;

    public TextView titleView;

    public TextView helpView;

    public ListProvider viewPager;

    public RadioGroup tabGroup;

    @Override
    public final void showDialogFragment(int dialogId, String tag) {

        // The id is stored in the arguments so that onCreateDialog and DialogButtonListener can
        // read it back under the same key, even after the dialog fragment is recreated.
        Bundle args = new Bundle();
        args.putInt("extra_dialog_id", dialogId);

        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(args);

        FragmentManager manager = getActivity().getSupportFragmentManager();
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(manager);

        transaction.c(0, alertDialogFragment, tag);

        transaction.e(true);
    }

    @Override
    public final void loadImage(String title, String message, ImageView view) {
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The pages are nested in this fragment, so the adapter gets the child fragment manager.
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));

        // Page 1 is the page for tab_main, which onCreateView checks, so the pager and the tabs
        // start out in agreement.
        viewPager.setCurrentItem(1);
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {

        // Only tab_main maps to page 1. Any other id, including -1 when the group is cleared,
        // selects page 0.
        switch (checkedId) {

            case R.id.tab_main:
                viewPager.selectPage(1, false, false);
                break;

            default:
                viewPager.selectPage(0, false, false);
                break;
        }

        // Runs after the switch, so it refreshes the newly selected page.
        refreshContent();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_home, container, false);

        viewPager = (ListProvider) root.findViewById(R.id.view_pager);

        tabGroup = (RadioGroup) root.findViewById(R.id.tab_group);
        // The tab is checked before the listener is attached. Otherwise this first check would
        // call onCheckedChanged while the pager has no adapter yet.
        tabGroup.check(R.id.tab_main);
        tabGroup.setOnCheckedChangeListener(this);

        toolbar = (Toolbar) root.findViewById(R.id.toolbar);

        titleView = (TextView) toolbar.findViewById(R.id.title_text);

        // titleView has to be assigned before this call, because setToolbarTitle returns without
        // doing anything while it is null.
        setToolbarTitle(getString(R.string.toolbar_home), getString(R.string.home_content));

        // Clears the navigation icon, its description and its click listener.
        setNavigation(null, null, null);

        helpView = (TextView) toolbar.findViewById(R.id.toolbar_help);

        // This must come after helpView is found; before that, setHelpVisibility has no effect.
        setHelpVisibility(View.GONE);

        helpView.setOnClickListener(new ClickDispatcher(11, this));

        return root;
    }

    @Override
    public final void setItemsEnabled(boolean enabled) {

        PagerListAdapter adapter = viewPager.getAdapter();

        // Both pages get the change, not only the visible one.
        for (int index = 0; index < 2; index++) {

            Fragment fragment = adapter.getFragment(viewPager, index);

            // Each page must be a BaseFragment, or this cast throws ClassCastException.
            BaseFragment baseFragment = (BaseFragment) fragment;

            baseFragment.setItemsEnabled(enabled);
        }
    }

    @Override
    public final void setToolbarTitle(String title, String description) {

        if (titleView == null) {
            return;
        }

        titleView.setText(title);
        titleView.setContentDescription(description);
    }

    @Override
    public final void onChannelListReceived(String title, ArrayList channelList) {

        BaseFragment fragment = (BaseFragment) currentFragment();

        // Channel events reach only a ChannelFragment page; any other current page ignores them.
        if (fragment instanceof ChannelFragment) {

            fragment.onChannelListReceived(title, channelList);
        }
    }

    @Override
    public final void onChannelListUpdated(String title, ArrayList channelList) {

        ContentFragment fragment = (ContentFragment) currentFragment();

        if (fragment instanceof ChannelFragment) {

            fragment.onChannelListUpdated(title, channelList);
        }
    }

    @Override
    public final void onPlaylogEvent(List checkedItems, PlaylogEvent event) {

        // Unlike the channel events, this goes to the current page whatever its type, as long as
        // it is a ContentFragment.
        Fragment fragment = currentFragment();
        ((ContentFragment) fragment).onPlaylogEvent(checkedItems, event);
    }

    @Override
    public final void onPlaylogToggled(PlaylogToggle toggle, ArrayList metaList) {

        ContentFragment fragment = (ContentFragment) currentFragment();

        if (fragment instanceof ChannelFragment) {

            fragment.onPlaylogToggled(toggle, metaList);
        }
    }

    @Override
    public final void onMenuItemsLoaded(MenuItem firstItem, MenuItem secondItem, ArrayList channelList) {

        ContentFragment fragment = (ContentFragment) currentFragment();

        if (fragment instanceof ChannelFragment) {

            fragment.onMenuItemsLoaded(firstItem, secondItem, channelList);
        }
    }

    @Override
    public final void onChannelListLoaded(String title, ArrayList channelList) {
    }

    @Override
    public final void onMenuItemsSelected(MenuItem firstItem, MenuItem secondItem) {
    }

    @Override
    public final void onTitleReceived(String title) {
    }

    @Override
    public final void setHelpVisibility(int visibility) {

        if (helpView == null) {
            return;
        }

        helpView.setVisibility(visibility);
    }

    @Override
    public final void setNavigation(Drawable icon, String description, View.OnClickListener listener) {

        if (toolbar == null) {
            return;
        }

        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationContentDescription(description);
        toolbar.setNavigationOnClickListener(listener);
    }

    @Override
    public final void updateItem(int itemId, int value) {

        Fragment fragment = currentFragment();
        ((BaseFragment) fragment).updateItem(itemId, value);
    }

    @Override
    public final void updateValue(int value) {

        PagerListAdapter adapter = viewPager.getAdapter();

        // As in setItemsEnabled, both pages receive the value, not only the visible one.
        for (int index = 0; index < 2; index++) {

            Fragment fragment = adapter.getFragment(viewPager, index);
            ((BaseFragment) fragment).updateValue(value);
        }
    }

    @Override
    public final void disableInput() {

        // The tab buttons are disabled together with the activity's input, so the page can't be
        // switched by tab meanwhile.
        for (int index = 0; index < tabGroup.getChildCount(); index++) {
            tabGroup.getChildAt(index).setEnabled(false);
        }

        ((ActionListener) getActivity()).disableInput();
    }

    @Override
    public final void enableInput() {

        for (int index = 0; index < tabGroup.getChildCount(); index++) {
            tabGroup.getChildAt(index).setEnabled(true);
        }

        ((ActionListener) getActivity()).enableInput();
    }

    @Override
    public final void onRefreshRequested() {
    }

    @Override
    public final int getSelectionCount() {

        Fragment fragment = currentFragment();
        return ((BaseFragment) fragment).getSelectionCount();
    }

    @Override
    public final boolean hasSelection() {

        Fragment fragment = currentFragment();
        return ((BaseFragment) fragment).hasSelection();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        Fragment fragment = currentFragment();

        // If the current page doesn't handle touches, the event is still consumed, because true is
        // returned.
        if (fragment instanceof View.OnTouchListener) {
            return ((View.OnTouchListener) fragment).onTouch(v, event);
        }

        return true;
    }

    @Override
    public final void refreshContent() {

        Fragment fragment = currentFragment();

        BaseFragment contentFragment = (BaseFragment) fragment;
        contentFragment.refreshContent();
    }

    // The fragment shown on the selected pager page.
    public final Fragment currentFragment() {

        return viewPager.getAdapter().getFragment(viewPager, viewPager.getCurrentItem());
    }
}
