/*
 * Rebuilds a view's saved state from a Parcel and keeps nothing beyond the parent's state.
 */
package viewstate;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

import app.state.StateCreator;

/**
 * A view's saved state that carries only its parent's state. It is read back through
 * StateCreator type 4.
 */
public class ParcelableStateDefault extends AbsSavedState {
    /**
     * The Parcelable framework reads this static CREATOR field when it recreates the object from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new StateCreator(4);

    public ParcelableStateDefault(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
