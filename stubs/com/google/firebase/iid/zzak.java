package com.google.firebase.iid;

/**
 * Stand-in for firebase-iid's obfuscated failure of a request to the instance-id service: an
 * exception with the service's error code (zza).
 */
public final class zzak extends Exception {
    public final int zza;

    public zzak(int errorCode, String message) {
        super(message);
        this.zza = errorCode;
    }
}
