/*
 * Declares a kit with a fixed identifier and version string, whose background work only queries a
 * log level and returns true.
 */
package beta;

import app.lifecycle.Fabric;
import app.lifecycle.Kit;

import android.util.Log;

public final class BetaKit extends Kit {
    @Override
    public final Object doInBackground() {
        Fabric.getLogger().isLoggable(Log.DEBUG, "Beta");
        return Boolean.TRUE;
    }

    @Override
    public final String getIdentifier() {
        return "com.crashlytics.sdk.android:beta";
    }

    @Override
    public final String getVersion( ) {
        return "1.2.10.27";
    }
}
