package com.google.android.gms.internal.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.GeofenceRemovalListener;
import com.google.android.gms.location.LocationSettingsResultListener;

import java.util.List;

/**
 * Stand-in for play-services-location's obfuscated location client (zzaz), answered from the
 * device's own LocationManager instead of Google Play services: zzJ sets a mock location that
 * then is the last location, zzL checks the location settings against the device's providers.
 */
public final class zzaz {
    private final LocationManager locationManager;
    private Location mockLocation;

    public zzaz(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void zzJ(Location location) {
        synchronized (this) {
            mockLocation = location;
        }
    }

    /**
     * Reports success without removing any geofence, unlike Google Play services, which removes
     * the geofences with these ids before it answers.
     */
    public void zzy(List requestIds, GeofenceRemovalListener listener) {
        listener.zza(Status.RESULT_SUCCESS);
    }

    public void zzL(LocationSettingsRequest request, LocationSettingsResultListener listener, String tag) {
        boolean gpsPresent = locationManager.getProvider(LocationManager.GPS_PROVIDER) != null;
        boolean networkPresent = locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null;
        boolean gpsUsable = gpsPresent && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkUsable = networkPresent && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        LocationSettingsStates states = new LocationSettingsStates(gpsUsable, networkUsable, false,
                gpsPresent, networkPresent, false);
        // No settings dialog can be offered here, so unusable settings cannot be changed
        Status status = gpsUsable || networkUsable ? Status.RESULT_SUCCESS
                : new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
        listener.zza(new LocationSettingsResult(status, states));
    }

    public Location getLastLocation() {
        synchronized (this) {
            if (mockLocation != null) {
                return mockLocation;
            }
        }
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
