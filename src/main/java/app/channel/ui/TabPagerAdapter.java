/*
 * Supplies a ViewPager with two fragment pages and keeps their fragments across page changes.
 * instantiateItem and destroyItem queue attach, add and detach operations on one transaction
 * opened on first use, and finishUpdate commits it at once and clears it. This relies on the
 * pager's order of calls: startUpdate, then item calls, then finishUpdate. Each page fragment is
 * tagged with the container id and its position, so a detached or restored fragment is found and
 * reattached instead of recreated. instantiateItem and setPrimaryItem share currentPrimary, so
 * only the page on screen has menu and user visibility.
 */
package app.channel.ui;

import android.database.DataSetObservable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import app.ui.ChannelFragment;
import app.ui.ContentFragment;
import app.ui.WebSliderFragment;
import app.callback.Callback;

public final class TabPagerAdapter extends PagerAdapter {
    /**
     * Pending transaction for the current update pass. It is null between passes, after
     * finishUpdate has committed it.
     */
    public FragmentTransaction currentTransaction;
    /**
     * The page on screen. It is null before the first setPrimaryItem call and after that page is
     * detached.
     */
    public androidx.fragment.app.Fragment currentPrimary;
    public final androidx.fragment.app.FragmentManager fragmentManager;

    public TabPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager) {
        new DataSetObservable();
        this.currentTransaction = null;
        this.currentPrimary = null;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) object;
        // Opened only when none is pending, so every change in one pass lands in a single commit.
        if(this.currentTransaction == null) {
            androidx.fragment.app.FragmentManager managerImpl = this.fragmentManager;
            managerImpl.getClass();
            this.currentTransaction = managerImpl.beginTransaction();
        }
        // Detach rather than remove: the fragment stays in the manager under its tag while its
        // view is torn down, so instantiateItem can reattach it later.
        this.currentTransaction.detach(fragment);
        if(fragment == this.currentPrimary) {
            this.currentPrimary = null;
        }
    }

    @Override
    public final androidx.fragment.app.Fragment instantiateItem(ViewGroup container, int position) {
        FragmentTransaction transaction = this.currentTransaction;
        androidx.fragment.app.FragmentManager manager = this.fragmentManager;
        if(transaction == null) {
            androidx.fragment.app.FragmentManager managerImpl = manager;
            managerImpl.getClass();
            this.currentTransaction = managerImpl.beginTransaction();
        }

        // The position also serves as the item id in the tag. For example, container id 7 at
        // position 1 gives android:switcher:7:1.
        long id = position;

        androidx.fragment.app.Fragment frag = manager.findFragmentByTag(("android:switcher:" + container.getId() + ":" + id));
        if(frag != null) {
            this.currentTransaction.attach(frag);

        }
        else {
            ContentFragment content;
            // Position 1 gets a WebSliderFragment with its web view cleared and a Callback of kind
            // 2 as its item listener. Every other position gets a ChannelFragment.
            if(position != 1) {
                content = new ChannelFragment();
            }
            else {
                WebSliderFragment web = new WebSliderFragment();
                content = web;
                web.webView = null;
                web.itemClickListener = new Callback(2, content);
            }
            frag = content;
            this.currentTransaction.add(container.getId(), frag, ("android:switcher:" + container.getId() + ":" + id));
        }

        // A page that is not primary starts hidden from menus and from the user until
        // setPrimaryItem selects it.
        if(frag != this.currentPrimary) {
            frag.setMenuVisibility(false);
            frag.setUserVisibleHint(false);
        }

        return frag;
    }

    @Override
    public final void startUpdate(ViewGroup container) {
        // Tags are built from the container id, so a container without an id is rejected before
        // any page is made.
        if(container.getId() == View.NO_ID) {
            throw new IllegalStateException(("ViewPager with adapter " + this + " requires a view id"));
        }
    }

    // Two pages: the channel list at 0 and the web slider at 1.
    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // A page owns a view exactly when that view is its fragment's root view.
        return ((androidx.fragment.app.Fragment) object).getView() == view;
    }

    // The selected page gets menu and user visibility; the one before it loses them.
    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) object;
        if(fragment != this.currentPrimary) {
            if(this.currentPrimary != null) {
                this.currentPrimary.setMenuVisibility(false);
                this.currentPrimary.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            this.currentPrimary = fragment;
        }
    }

    // Commits the shared transaction opened by instantiateItem and destroyItem.
    @Override
    public final void finishUpdate(ViewGroup container) {
        if(this.currentTransaction != null) {
            // The operations run synchronously, so page views exist before the pager continues.
            // Allowing state loss means no exception if state was already saved, though such
            // changes are then not kept in that saved state.
            this.currentTransaction.commitNowAllowingStateLoss();
            this.currentTransaction = null;
        }
    }
}
