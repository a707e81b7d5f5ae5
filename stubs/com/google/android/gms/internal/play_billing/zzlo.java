package com.google.android.gms.internal.play_billing;

/**
 * Stand-in for Google Play Billing's obfuscated builder of a billing call log event (zzlq): the
 * billing result is set from its builder (zza) or as a built record (zzm); zzf builds.
 */
public final class zzlo {
    private zzki result;

    public zzlo zza(zzke resultBuilder) {
        this.result = resultBuilder.zzf();
        return this;
    }

    public zzlo zzm(zzki result) {
        this.result = result;
        return this;
    }

    public zzlq zzf() {
        return new zzlq(result);
    }
}
