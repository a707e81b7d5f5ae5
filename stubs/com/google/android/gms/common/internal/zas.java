package com.google.android.gms.common.internal;

/**
 * Stand-in for an obfuscated interface of play-services-base (zas) that the code's FabricDefaults
 * lists among its interfaces; nothing is called through it, so it declares nothing.
 */
public interface zas {
}
