package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Stand-in for firebase-analytics' FirebaseAnalytics, with the accessors the code uses to get the
 * app instance id: zza reads and sets the cached id, zzb tells whether the in-process
 * measurement API (zzc) is used, and zzd gives the measurement service, whose frontend (zzq)
 * fetches the id with a timeout (zzy). Here the id is the one this app keeps in its own
 * preferences: made once at random (32 hex digits) and kept from then on.
 */
public final class FirebaseAnalytics {
    private static final String PREFS = "com.google.firebase.analytics";
    private static final String KEY_APP_INSTANCE_ID = "app_instance_id";

    private final SharedPreferences preferences;
    private final boolean inProcessApi;
    private String cachedId;

    public FirebaseAnalytics(Context context, boolean inProcessApi) {
        this.preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.inProcessApi = inProcessApi;
    }

    /** The in-process measurement API. */
    public final class Api {
        public String getAppInstanceId() {
            return readOrCreateId();
        }
    }

    /** The measurement service. */
    public final class Service {
        public Frontend zzq() {
            return new Frontend();
        }
    }

    /** The service's frontend: fetches the id off the caller's thread, waiting at most the timeout. */
    public final class Frontend {
        public String zzy(long timeoutMillis) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            try {
                Future<String> id = executor.submit(FirebaseAnalytics.this::readOrCreateId);
                return id.get(timeoutMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            } catch (ExecutionException | TimeoutException e) {
                return null;
            } finally {
                executor.shutdown();
            }
        }
    }

    private synchronized String readOrCreateId() {
        String id = preferences.getString(KEY_APP_INSTANCE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_APP_INSTANCE_ID, id).apply();
        }
        return id;
    }

    public static String zza(FirebaseAnalytics analytics) {
        return analytics.cachedId;
    }

    public static boolean zzb(FirebaseAnalytics analytics) {
        return analytics.inProcessApi;
    }

    public static Api zzc(FirebaseAnalytics analytics) {
        return analytics.new Api();
    }

    public static Service zzd(FirebaseAnalytics analytics) {
        return analytics.new Service();
    }

    public static void zza(FirebaseAnalytics analytics, String id) {
        analytics.cachedId = id;
    }
}
