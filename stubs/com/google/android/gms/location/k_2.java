package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's obfuscated callback holder (k_2): it passes location
 * results on to the wrapped LocationCallback only while d (active) is set; clearing d stops
 * delivery at once, before the updates are removed.
 */
public final class k_2 extends LocationCallback {
    public boolean d = true;
    private final LocationCallback callback;

    public k_2(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        if (d) {
            callback.onLocationResult(result);
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability availability) {
        if (d) {
            callback.onLocationAvailability(availability);
        }
    }
}
