package com.google.android.gms.stats;

import android.content.Context;
import android.os.PowerManager;

/**
 * Stand-in for play-services-stats' WakeLock, over the platform PowerManager.WakeLock. zza is
 * what runs when an acquire with a timeout expires: it releases the lock if it is still held
 * (flags as for PowerManager.WakeLock.release(int)).
 */
public class WakeLock {
    private final PowerManager.WakeLock wakeLock;

    public WakeLock(Context context, int levelAndFlags, String tag) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(levelAndFlags, tag);
    }

    public static void zza(WakeLock lock, int flags) {
        synchronized (lock) {
            if (lock.wakeLock.isHeld()) {
                lock.wakeLock.release(flags);
            }
        }
    }
}
