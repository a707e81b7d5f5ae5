/*
 * Passes each check change of a button to the check area view: the new state goes to its shared
 * state through setAccountCheck, and then the view's content description is updated to match.
 */
package app.channel.ui;

import android.widget.CompoundButton;

import com.galreno.smart.sumahodeusen.view.CheckAreaView;

public final class CheckAreaChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final CheckAreaView checkAreaView;

    public CheckAreaChangeListener(CheckAreaView checkAreaView) {
        this.checkAreaView = checkAreaView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CheckAreaView checkAreaView = this.checkAreaView;
        checkAreaView.sharedState.setAccountCheck(isChecked);
        CheckAreaView.updateContentDescription(checkAreaView, isChecked);
    }
}
