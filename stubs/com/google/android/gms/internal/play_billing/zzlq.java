package com.google.android.gms.internal.play_billing;

/**
 * Stand-in for Google Play Billing's obfuscated log event of a billing call (zzlq), carrying the
 * call's billing result record (zzki). zzc starts a builder (zzlo).
 */
public final class zzlq {
    final zzki result;

    zzlq(zzki result) {
        this.result = result;
    }

    public static zzlo zzc() {
        return new zzlo();
    }
}
