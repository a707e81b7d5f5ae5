/*
 * Reads device and install identifiers from the platform and from the preferences file.
 * getInstallationId makes and saves its UUID on first use, while the advertising values are only
 * read here and never written. appId and collectIdentifiers are stored as given for callers to
 * read.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.session.Result;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Identifiers of this installation and device, sent with crash and analytics reports. The
 * installation id is a random UUID made once and kept in the preferences "com.crashlytics.prefs".
 */
public final class SessionInfo {
    private static final String PREFS = "com.crashlytics.prefs";

    public final Context context;
    public final String appId;
    public final boolean collectIdentifiers;

    public SessionInfo(Context context, String appId, boolean collectIdentifiers) {
        this.context = context;
        this.appId = appId;
        this.collectIdentifiers = collectIdentifiers;
    }

    // No kit adds identifiers here (such as ParamKey.FONT_TOKEN): the map is empty.
    public Map getIdentifiers() {
        return Collections.emptyMap();
    }

    /**
     * synchronized, so two first calls on one instance cannot each make and save a different UUID.
     */
    public synchronized String getInstallationId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("crashlytics.installation.id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().toLowerCase(Locale.US);
            // commit writes before it returns, so the id is saved before any caller uses it.
            prefs.edit().putString("crashlytics.installation.id", id).commit();
        }
        return id;
    }

    // Advertising info stored for this device, or null when none was stored.
    public Result getAdvertisingInfo() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("advertising_id", null);
        // With no stored advertising_id there is no result. When the id exists but the limit flag
        // is missing, the flag reads false.
        if (id == null) {
            return null;
        }
        return new Result(id, Boolean.valueOf(prefs.getBoolean("limit_ad_tracking_enabled", false)));
    }

    // Package name of the store that installed the app, or null.
    public String getInstallerPackageName() {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }

    public static String sanitize(String value) {
        // Removes every slash, so the manufacturer and model cannot add separators to the single
        // slash that getDeviceModel puts between them.
        return value.replaceAll("/", "");
    }

    public static String getDeviceModel() {
        return String.format(Locale.US, "%s/%s", sanitize(Build.MANUFACTURER), sanitize(Build.MODEL));
    }
}
