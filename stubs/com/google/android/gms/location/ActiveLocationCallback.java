package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's obfuscated callback holder: it passes location results
 * on to the wrapped LocationCallback only while active is set; clearing active stops delivery at
 * once, before the updates are removed.
 */
public final class ActiveLocationCallback extends LocationCallback {
    public boolean active = true;
    private final LocationCallback callback;

    public ActiveLocationCallback(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        if (active) {
            callback.onLocationResult(result);
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability availability) {
        if (active) {
            callback.onLocationAvailability(availability);
        }
    }
}
