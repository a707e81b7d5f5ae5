package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Stand-in for Google Play Billing's obfuscated binder interface of the Play Store billing service
 * (zzan): whether a billing API version is supported for a package and purchase type ("inapp",
 * "subs"), without (zzy) or with (zzc) extra parameters, 0 meaning supported; product details
 * (zzb), owned purchases (zzd) and a buy intent (zzg) as result bundles. Only a connected
 * service answers: no implementation is given here, so the billing client finds no service.
 */
public interface zzan {
    int zzy(int apiVersion, String packageName, String type) throws RemoteException;

    int zzc(int apiVersion, String packageName, String type, Bundle extraParams) throws RemoteException;

    Bundle zzb(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

    Bundle zzd(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle zzg(int apiVersion, String packageName, String productId, String type, String developerPayload, Bundle extraParams) throws RemoteException;
}
