/*
 * Test application that behaves as UsenApplication, except that while its base context is attached
 * it stores a fixed Android ID in the secure settings.
 */
package com.galreno.smart.sumahodeusen;

import android.content.Context;
import android.provider.Settings;

import com.galreno.smart.sumahodeusen.app.UsenApplication;

/**
 * The host's part of the device, set before the app starts: an Android ID, as every device has.
 * Otherwise it is the app's own UsenApplication (robolectric.properties names it).
 */
public class DeviceApplication extends UsenApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs right after the base context is attached, so the ID is in place before the
        // application's onCreate runs.
        Settings.Secure.putString(base.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c0d1b4e5a67");
    }
}
