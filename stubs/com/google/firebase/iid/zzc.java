package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for firebase-iid's obfuscated intent service base (zzc): each start intent is handled
 * by zzd on a background thread, then finished with zza, which stops the service once the last
 * started intent is done.
 */
public abstract class zzc extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private int lastStartId;
    private int running;

    public abstract void zzd(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        synchronized (this) {
            lastStartId = startId;
            running++;
        }
        if (intent == null) {
            zza(this, null);
            return START_NOT_STICKY;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                zzd(intent);
                zza(zzc.this, intent);
            }
        });
        return START_NOT_STICKY;
    }

    public static void zza(zzc service, Intent intent) {
        synchronized (service) {
            service.running--;
            if (service.running == 0) {
                service.stopSelfResult(service.lastStartId);
            }
        }
    }
}
