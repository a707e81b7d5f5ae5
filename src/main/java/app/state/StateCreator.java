/*
 * Rebuilds saved UI state from a Parcel, switching on the type fixed at construction. Both
 * createFromParcel overloads follow the same cases: one passes a null class loader and the other
 * passes the caller's. newArray returns arrays of the matching element type, so Parcel can build
 * typed arrays for the same kind.
 */
package app.state;

import savedstate.SavedStateHolder;

import android.os.Parcel;

import androidx.customview.view.AbsSavedState;
import androidx.fragment.app.Fragment;

import viewstate.ParcelableState;
import viewstate.ParcelableStateDefault;

/**
 * One creator serves several Parcelable classes, chosen by type: 0 EMPTY_STATE, 1 SavedStateHolder,
 * 2 Fragment.SavedState, 3 ParcelableState, anything else ParcelableStateDefault. The reading side must use the
 * same type the writer did.
 */
public final class StateCreator
    implements android.os.Parcelable.ClassLoaderCreator
{

    /**
     * Fixed at construction, so one instance always decodes the same kind of state.
     */
    public final int type;

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        switch (type)
        {
        default:
            return new ParcelableStateDefault(parcel, null);

        case 0:
            // Type 0 reads only the superState slot, which must be empty. A non-null parcelable
            // there aborts the read. Otherwise the shared EMPTY_STATE singleton is returned
            // instead of a new object.
            if (parcel.readParcelable(null) != null)
            {
                throw new IllegalStateException("superState must be null");
            } else
            {
                return AbsSavedState.EMPTY_STATE;
            }

        case 1:
            return new SavedStateHolder(parcel, null);

        case 2:
            // Fragment.SavedState has its own CREATOR, so parsing is handed to it.
            return Fragment.SavedState.CREATOR.createFromParcel(parcel);

        case 3:
            return new ParcelableState(parcel, null);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classloader)
    {
        switch (type)
        {
        default:
            // Any type outside 0 to 3 falls to this default, so an unlisted number yields
            // ParcelableStateDefault.
            return new ParcelableStateDefault(parcel, classloader);

        case 0:
            if (parcel.readParcelable(classloader) != null)
            {
                throw new IllegalStateException("superState must be null");
            } else
            {
                return AbsSavedState.EMPTY_STATE;
            }

        case 1:
            return new SavedStateHolder(parcel, classloader);

        case 2:
            // The cast lets the class loader reach Fragment.SavedState's creator. If that creator
            // did not implement ClassLoaderCreator, the cast would throw ClassCastException.
            return ((android.os.Parcelable.ClassLoaderCreator) Fragment.SavedState.CREATOR).createFromParcel(parcel, classloader);

        case 3:
            return new ParcelableState(parcel, classloader);
        }
    }

    @Override
    public final Object[] newArray(int size)
    {
        switch (type)
        {
        default:
            return new ParcelableStateDefault[size];

        case 0:
            // Type 0 arrays use AbsSavedState, the declared type of EMPTY_STATE.
            return new AbsSavedState[size];

        case 1:
            return new SavedStateHolder[size];

        case 2:
            return new Fragment.SavedState[size];

        case 3:
            return new ParcelableState[size];
        }
    }

    public StateCreator(int type)
    {
        this.type = type;
    }
}
