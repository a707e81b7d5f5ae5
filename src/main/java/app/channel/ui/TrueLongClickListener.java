/*
 * Every mode returns true, so each long click is consumed and the view performs no default
 * long-press action.
 */
package app.channel.ui;

import android.view.View;

public final class TrueLongClickListener implements View.OnLongClickListener {
    public final int mode;

    public TrueLongClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch(mode) {
            case 0:
                return true;
            case 1:
                return true;
            default:
                return true;
        }
    }
}
