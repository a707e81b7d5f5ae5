package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's InitializationException (io.fabric.sdk.android:fabric, not on Maven
 * Central): a kit failed to initialize.
 */
public class InitializationException extends RuntimeException {

    public InitializationException(String detailMessage) {
        super(detailMessage);
    }
}
