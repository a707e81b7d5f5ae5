package com.google.android.gms.common.api.internal;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Stand-in for play-services-base's obfuscated GoogleApiClient implementation (zaaw), with only
 * what the code reaches: the client's context (zac) and the GoogleApiAvailability it reports
 * errors through (zaf), used to cancel its availability error notifications.
 */
public final class zaaw {
    private final Context context;
    private final GoogleApiAvailability availability;

    public zaaw(Context context, GoogleApiAvailability availability) {
        this.context = context;
        this.availability = availability;
    }

    public static GoogleApiAvailability zaf(zaaw client) {
        return client.availability;
    }

    public static Context zac(zaaw client) {
        return client.context;
    }
}
