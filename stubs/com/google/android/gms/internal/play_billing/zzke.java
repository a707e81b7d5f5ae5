package com.google.android.gms.internal.play_billing;

/**
 * Stand-in for Google Play Billing's obfuscated builder of a billing result log record (zzki):
 * zzn response code, zzm debug message, zzo failure reason, zza details; zzf builds.
 */
public final class zzke {
    private int responseCode;
    private String debugMessage = "";
    private int reason;
    private String details = "";

    public zzke zzn(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    public zzke zzm(String debugMessage) {
        this.debugMessage = debugMessage;
        return this;
    }

    public zzke zzo(int reason) {
        this.reason = reason;
        return this;
    }

    public zzke zza(String details) {
        this.details = details;
        return this;
    }

    public zzki zzf() {
        return new zzki(responseCode, debugMessage, reason, details);
    }
}
