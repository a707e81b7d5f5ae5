package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Stand-in for Google Play Billing's obfuscated binder interface of the Play Store billing service
 * (zzan): whether a billing API version is supported for a package and purchase type ("inapp",
 * "subs"), without (zzy) or with (zzc) extra parameters; 0 means supported. Only a connected
 * service answers: no implementation is given here, so the billing client finds no service.
 */
public interface zzan {
    int zzy(int apiVersion, String packageName, String type) throws RemoteException;

    int zzc(int apiVersion, String packageName, String type, Bundle extraParams) throws RemoteException;
}
