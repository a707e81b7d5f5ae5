package app.channel.ui;

import android.database.DataSetObservable;
import android.view.ViewGroup;

import androidx.fragment.app.E_2;
import androidx.fragment.app.F_2;

import pager.BasePagerAdapter;
import app.ui.ChannelFragment;
import app.ui.ContentFragment;
import app.ui.WebSliderFragment;
import widget.Callback;

/**
 * Page 1 is a WebSliderFragment and every other position a ChannelFragment. Fragments are tagged
 * by container id and position so existing ones are reattached instead of recreated.
 */
public final class TabPagerAdapter extends BasePagerAdapter {
    public androidx.fragment.app.a_2 currentTransaction;
    public androidx.fragment.app.Fragment currentPrimary;
    public final androidx.fragment.app.FragmentManager fragmentManager;

    public TabPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager) {
        new DataSetObservable();
        this.currentTransaction = null;
        this.currentPrimary = null;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void detachFragment(androidx.fragment.app.Fragment f) {
        // One transaction is opened lazily and shared by later calls.
        if(this.currentTransaction == null) {
            androidx.fragment.app.A_2 managerImpl = (androidx.fragment.app.A_2)this.fragmentManager;
            managerImpl.getClass();
            this.currentTransaction = new androidx.fragment.app.a_2(managerImpl);
        }
        this.currentTransaction.f(f);
        if(f == this.currentPrimary) {
            this.currentPrimary = null;
        }
    }

    @Override
    public final androidx.fragment.app.Fragment instantiateItem(ViewGroup container, int position) {
        androidx.fragment.app.a_2 transaction = this.currentTransaction;
        androidx.fragment.app.FragmentManager manager = this.fragmentManager;
        if(transaction == null) {
            androidx.fragment.app.A_2 managerImpl = (androidx.fragment.app.A_2)manager;
            managerImpl.getClass();
            this.currentTransaction = new androidx.fragment.app.a_2(managerImpl);
        }

        long id = position;

        // Tag example: container id 42 and position 1 give android:switcher:42:1.
        androidx.fragment.app.Fragment frag = manager.findFragmentByTag(("android:switcher:" + container.getId() + ":" + id));
        if(frag != null) {
            F_2 fragmentTransaction = this.currentTransaction;
            fragmentTransaction.b(new E_2(frag, 7));

        }
        else {
            ContentFragment content;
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
            this.currentTransaction.c(container.getId(), frag, ("android:switcher:" + container.getId() + ":" + id));
        }

        // Pages other than the primary one start with menu and user visibility off.
        if(frag != this.currentPrimary) {
            frag.setMenuVisibility(false);
            frag.setUserVisibleHint(false);
        }

        return frag;
    }

    @Override
    public final void startUpdate(ViewGroup container) {
        // Tags embed the container id, so a container without one is rejected.
        if(container.getId() == -1) {
            throw new IllegalStateException(("ViewPager with adapter " + this + " requires a view id"));
        }
    }
}
