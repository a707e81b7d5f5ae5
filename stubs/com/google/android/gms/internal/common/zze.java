package com.google.android.gms.internal.common;

/**
 * Stand-in for play-services-basement's obfuscated zze, which the code's FabricDefaults lists
 * among its interfaces (the artifact's zze is a Handler class, which cannot be implemented);
 * nothing is called through it, so it declares nothing.
 */
public interface zze {
}
