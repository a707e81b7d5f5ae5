/*
 * Channel tab shown inside a parent fragment: it hides its own toolbar and passes edit events, the
 * header button, the title and toolbar-button visibility to the parent. getParentFragment() must
 * be a UiCallback, BaseFragment and ContentFragment, because each call casts it, or a
 * ClassCastException follows.
 */
package app.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galreno.smart.sumahodeusen.R;

/**
 * 操作を親フラグメントへ委譲する子フラグメント。
 */
public final class ChannelFragment extends ChannelTabFragment
{
	@Override
	public final void onEditEnd() {
		// Sort mode is cleared before the parent hears that editing ended; onEditStart does not
		// set it.
		this.sortMode = false;
		((UiCallback) getParentFragment()).onEditEnd();
	}

	@Override
	public final void onEditStart() {
		((UiCallback) getParentFragment()).onEditStart();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		this.toolbar.setVisibility(View.GONE);
		this.titleText = getString(R.string.favoritelist_title);
		this.titleDescription = getString(R.string.channnel_desc);
		// The override forwards to the parent, so this hides the parent's toolbar buttons, not
		// this fragment's own.
		setToolbarButtonVisibility(View.GONE);

		return view;
	}

	@Override
	public final void setHeaderButton(Drawable drawable, String title, View.OnClickListener clickListener) {
		((BaseFragment) getParentFragment()).setHeaderButton(drawable, title, clickListener);
	}

	@Override
	public final void setTitle(String title, String description) {
		this.titleText = title;
		this.titleDescription = description;
		((BaseFragment) getParentFragment()).setTitle(title, description);
	}

	@Override
	public final void setToolbarButtonVisibility(int visibility) {
		((ContentFragment) getParentFragment()).setToolbarButtonVisibility(visibility);
	}
}
