package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's obfuscated release step (j_2): zza ends one location
 * subscription; implementers pass the call on to the next step.
 */
public interface j_2 {
    void zza();
}
