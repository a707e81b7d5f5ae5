package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Google Play Billing's obfuscated helper (zze): zzc adds the library version and the
 * client's extra parameters to a request bundle; zzk logs at verbose level, zzl and zzm (with
 * the exception) at warning level.
 */
public final class zze {
    private zze() {
    }

    public static void zzc(Bundle bundle, String versionName, Bundle extraParams) {
        bundle.putString("playBillingLibraryVersion", versionName);
        if (extraParams != null) {
            bundle.putAll(extraParams);
        }
    }

    public static void zzk(String tag, String message) {
        if (Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, message);
        }
    }

    public static void zzl(String tag, String message) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, message);
        }
    }

    public static void zzm(String tag, String message, Throwable failure) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, message, failure);
        }
    }
}
