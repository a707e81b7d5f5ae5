package com.google.android.gms.common.api.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * Stand-in for play-services-base's obfuscated zabq: the receiver that waits for the Google Play
 * services package to be installed or updated. It registers itself on creation; zaj unregisters
 * it (once), which is also what happens when the awaited package arrives.
 */
public final class zabq extends BroadcastReceiver {
    private static final String GMS_PACKAGE = "com.google.android.gms";

    private Context context;

    public zabq(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
        this.context = context;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        Uri data = intent.getData();
        if (data != null && GMS_PACKAGE.equals(data.getSchemeSpecificPart())) {
            zaj(this);
        }
    }

    public static void zaj(zabq receiver) {
        synchronized (receiver) {
            if (receiver.context != null) {
                receiver.context.unregisterReceiver(receiver);
                receiver.context = null;
            }
        }
    }
}
