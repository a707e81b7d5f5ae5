/*
 * Checks for a connected network through the ConnectivityManager.
 */
package app.common;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Tells whether the device has a connected network.
 */
public final class NetworkInfo {
    public final Context context;

    public NetworkInfo(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is read as no network rather than throwing.
        if (manager == null) {
            return false;
        }
        android.net.NetworkInfo active = manager.getActiveNetworkInfo();
        // No active network gives null and reads as offline. A network that is still connecting
        // also gives false.
        return active != null && active.isConnected();
    }
}
