package com.google.android.gms.common.internal;

/**
 * Stand-in for play-services-base's obfuscated zaj, which the code implements as the question
 * "is the client connected?" asked by the client event manager.
 */
public interface zaj {
    boolean isConnected();
}
