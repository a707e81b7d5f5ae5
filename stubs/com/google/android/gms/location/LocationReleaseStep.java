package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's obfuscated release step: zza ends one location
 * subscription; implementers pass the call on to the next step.
 */
public interface LocationReleaseStep {
    void zza();
}
