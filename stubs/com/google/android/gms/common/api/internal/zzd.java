package com.google.android.gms.common.api.internal;

import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for play-services-basement's obfuscated lifecycle fragment of an androidx FragmentActivity
 * (zzd): it follows the activity's lifecycle as zzb does for a platform Activity (zza, zzb).
 */
public final class zzd extends zzb {
    public zzd(FragmentActivity activity) {
        super(activity);
    }
}
