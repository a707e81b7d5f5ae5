/*
 * Shows a checkbox bound to the account-checked flag held in the application-wide PlaybackManager.
 * The row's content description is prefixed with ON or OFF to match the box. After inflation,
 * syncChecked copies the stored flag into the box, attaches checkListener and updates the
 * description.
 */
package com.galreno.smart.sumahodeusen.view;

import app.channel.ui.CheckAreaChangeListener;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.galreno.smart.sumahodeusen.R;
import com.galreno.smart.sumahodeusen.app.UsenApplication;

import app.ui.PlaybackManager;

/**
 * A checkbox row whose state mirrors localStorage.isAccountChecked() of the shared PlaybackManager.
 */
public class CheckAreaView extends RelativeLayout {

    public CheckBox checkBox;
    public final PlaybackManager sharedState;
    public final CheckAreaChangeListener checkListener = new CheckAreaChangeListener(this);

    public CheckAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        UsenApplication app = (UsenApplication) ((Activity) context).getApplication();
        // Reads the static core field of the application class. The cast above also requires the
        // context to be an Activity.
        sharedState = UsenApplication.core;
    }

    // Static access to the private content-description update.
    public static void updateContentDescription(CheckAreaView view, boolean isChecked) {
        view.setContentDescription(isChecked);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.settings_remember_lock_password_checkbox);
    }

    public final void syncChecked() {
        boolean isChecked = sharedState.localStorage.isAccountChecked();
        checkBox.setChecked(isChecked);
        // The listener is attached after setChecked, so on a first call the stored value is
        // applied without reaching checkListener.
        checkBox.setOnCheckedChangeListener(checkListener);
        setContentDescription(isChecked);
    }

    private void setContentDescription(boolean isChecked) {
        // Example: when checked, the description becomes "ON," followed by this string resource's
        // text.
        String text = getContext().getString(R.string.use_check_parent_lock_password_text_view);
        if (isChecked) {
            setContentDescription("ON," + text);
        } else {
            setContentDescription("OFF," + text);
        }
    }
}
