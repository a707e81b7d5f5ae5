package app.adapter;

import android.database.DataSetObserver;

import androidx.viewpager.widget.ViewPager;
import app.widget.PopupHost;

/**
 * Kind 0 expects a CursorListAdapter and kind 1 a ViewPager. Any other kind expects a
 * PopupHost. A mismatched target throws ClassCastException.
 */
public final class AdapterObserver extends DataSetObserver
{
    public final int kind;
    public final Object target;

    public AdapterObserver(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged() {
        switch (this.kind) {
            default: {
                final PopupHost popupHost = (PopupHost)this.target;
                // The popup is re-shown only if it is already showing, so a data change never
                // opens a hidden popup.
                if (popupHost.popup.isShowing()) {
                    popupHost.show();
                }
                return;
            }
            case 0: {
                final CursorListAdapter cursorListAdapter = (CursorListAdapter)this.target;
                cursorListAdapter.dataValid = true;
                cursorListAdapter.notifyDataSetChanged();
                return;
            }
            case 1: {
                // ViewPager's own observer re-reads the pages when its adapter reports a change.
                ((ViewPager)this.target).getAdapter().notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public final void onInvalidated() {
        switch (this.kind) {
            default: {
                ((PopupHost)this.target).dismiss();
                return;
            }
            case 0: {
                final CursorListAdapter cursorListAdapter = (CursorListAdapter)this.target;
                // dataValid is cleared before listeners are told, so they already see the adapter
                // as invalid.
                cursorListAdapter.dataValid = false;
                cursorListAdapter.notifyDataSetInvalidated();
                return;
            }
            // ViewPager handles invalidation the same way as a change.
            case 1: {
                ((ViewPager)this.target).getAdapter().notifyDataSetChanged();
                return;
            }
        }
    }
}
