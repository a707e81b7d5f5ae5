package app.state;

import savedstate.SavedStateHolder;

import android.os.Parcel;

import androidx.fragment.app.i_2;

import viewstate.ParcelableState;
import viewstate.ParcelableStateDefault;

/**
 * One creator serves several Parcelable classes, chosen by type: 0 EmptyState, 1 SavedStateHolder,
 * 2 i_2, 3 ParcelableState, anything else ParcelableStateDefault. The reading side must use the
 * same type the writer did.
 */
public final class StateCreator
    implements android.os.Parcelable.ClassLoaderCreator
{

    public final int type;

    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        switch (type)
        {
        default:
            return new ParcelableStateDefault(parcel, null);

        case 0: // '\0'
            // Type 0 consumes one parcelable slot that must hold null. Otherwise it throws rather
            // than discarding state. The shared EMPTY instance is returned.
            if (parcel.readParcelable(null) != null)
            {
                throw new IllegalStateException("superState must be null");
            } else
            {
                return EmptyState.EMPTY;
            }

        case 1: // '\001'
            return new SavedStateHolder(parcel, null);

        case 2: // '\002'
            return new i_2(parcel, null);

        case 3: // '\003'
            return new ParcelableState(parcel, null);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classloader)
    {
        switch (type)
        {
        default:
            return new ParcelableStateDefault(parcel, classloader);

        case 0: // '\0'
            if (parcel.readParcelable(classloader) != null)
            {
                throw new IllegalStateException("superState must be null");
            } else
            {
                return EmptyState.EMPTY;
            }

        case 1: // '\001'
            return new SavedStateHolder(parcel, classloader);

        case 2: // '\002'
            return new i_2(parcel, classloader);

        case 3: // '\003'
            return new ParcelableState(parcel, classloader);
        }
    }

    @Override
    public final Object[] newArray(int i)
    {
        // Array types follow the same mapping as createFromParcel.
        switch (type)
        {
        default:
            return new ParcelableStateDefault[i];

        case 0: // '\0'
            return new EmptyState[i];

        case 1: // '\001'
            return new SavedStateHolder[i];

        case 2: // '\002'
            return new i_2[i];

        case 3: // '\003'
            return new ParcelableState[i];
        }
    }

    public StateCreator(int i)
    {
        type = i;
    }
}
