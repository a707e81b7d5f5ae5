/*
 * Abstract fragment that subclasses complete with header, list, loading, dialog and refresh
 * behaviour. Its final startActivity and startActivityForResult push an explicit target's class
 * name onto the host BaseActivity's stack before starting, just as the activity's own overrides
 * do, and startActivity also applies the fade transition on the host. The host must be a
 * BaseActivity, or the casts fail.
 */
package app.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {

    /**
     * Override for setting header title
     * @param header
     * @param text
     */
    public abstract void setTitle(String header, String text);

    public abstract boolean handleClick();

    /**
     * Override for changing header button
     * @param imageDrawable
     * @param text
     * @param listener
     */
    public abstract void setHeaderButton(Drawable imageDrawable, String text, View.OnClickListener listener);
    /**
     * Click handler that forwards to handleClick and drops its boolean result.
     */
    public void onClick(View view) {
        handleClick();
    }
    /**
     * Override for changing content in the fragment
     * @param title
     * @param data
     */
    public abstract void showList(String title, ArrayList data);

    public abstract void onDialogResult (int dialogId, int selection);

    public abstract void setLoading (boolean show);
    
    public abstract void refresh ();

    @Override
    public final void startActivity (
            Intent intent) {
        ComponentName local = intent.getComponent ();
        if (null != local) {
            String name = local.getClassName ();
            ((BaseActivity) getActivity ()).pushActivity (name);
        }
        // The fade transition is set on the host after the start, as BaseActivity.startActivity
        // does.
        super.startActivity (intent);
        ((BaseActivity) getActivity ()).overridePendingTransition (android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public final void startActivityForResult (
            Intent intent,
            int requestCode) {
        ComponentName local = intent.getComponent ();
        if (null != local) {
            String name = local.getClassName ();
            ((BaseActivity) getActivity ()).pushActivity (name);
        }
        super.startActivityForResult (intent, requestCode);
    }

    public abstract int getScreenNameResId();

    public abstract void onPlayerStatusChanged(int status);
}
