package com.google.android.gms.internal.play_billing;

/**
 * Stand-in for Google Play Billing's obfuscated log record of a billing result (zzki): response
 * code, debug message, failure reason and details. zzc starts a builder (zzke).
 */
public final class zzki {
    final int responseCode;
    final String debugMessage;
    final int reason;
    final String details;

    zzki(int responseCode, String debugMessage, int reason, String details) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
        this.reason = reason;
        this.details = details;
    }

    public static zzke zzc() {
        return new zzke();
    }
}
