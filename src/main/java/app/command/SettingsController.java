/*
 * Decides whether app settings come from a local cache or from a fresh request through
 * CrashlyticsHttpClient. loadSettings returns null when there is no network. The cache is
 * consulted first only if the stored instance identifier equals the hash of the current one;
 * otherwise settings are fetched, parsed, written to the cache, and the identifier is recorded in
 * preferences. If that still yields nothing, the cache is read once more with behavior 3.
 * loadCachedSettings reads and parses the cached JSON and applies the flags in cacheBehavior.
 */
package app.command;

import app.lifecycle.FabricDefaults;
import app.common.CommonUtils;
import app.common.NetworkInfo;
import app.lifecycle.Dispatcher;
import app.lifecycle.Fabric;
import app.lifecycle.Kit;
import app.usen.codes.StatusCodes;

import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

public final class SettingsController {

    public final Kit kit;
    public final AppRequestInfo appInfo;
    public final FabricDefaults settingsParser;
    public final FabricDefaults cacheParser;
    /**
     * Reads and writes the cached settings JSON together with its expiry time.
     */
    public final Dispatcher cache;
    /**
     * Built in the constructor with mode 2; its target is used as SharedPreferences holding
     * existing_instance_identifier.
     */
    public final Dispatcher preferences;
    /**
     * The constructor accepts only a CrashlyticsHttpClient, which keeps the cast in loadSettings
     * from failing.
     */
    public final SettingsSource settingsSource;
    public final NetworkInfo networkInfo;

    public SettingsController(
            Kit kit,
            AppRequestInfo appInfo,
            FabricDefaults settingsParser,
            FabricDefaults cacheParser,
            Dispatcher cache,
            CrashlyticsHttpClient settingsSource,
            NetworkInfo networkInfo) {
        this.kit = kit;
        this.appInfo = appInfo;
        this.settingsParser = settingsParser;
        this.cacheParser = cacheParser;
        this.cache = cache;
        this.settingsSource = settingsSource;
        this.networkInfo = networkInfo;
        this.preferences = new Dispatcher(kit, 2);
    }

    /**
     * Any exception in the cache or fetch path is logged and the result so far is returned. For
     * example, if writing the cache throws after parsing succeeded, the freshly parsed settings
     * are still returned.
     */
    public final SettingsData loadSettings(int cacheBehavior) {
        SettingsData result = null;

        if (!networkInfo.isNetworkAvailable()) {
            Fabric.getLogger()
                    .isLoggable(Log.DEBUG, "Fabric");
            return null;
        }
        try {
            if (Fabric.instance != null) {
                Fabric.instance.getClass();
            }
        } catch (Exception ignored) {
            Fabric.getLogger().logError("Fabric");
            return result;
        }
        final Dispatcher dispatcher = preferences;
        try {
            // On a mismatch, result stays null, forcing a network fetch even when an unexpired
            // cache exists.
            final String cachedInstanceId = ((SharedPreferences) dispatcher.target)
                    .getString("existing_instance_identifier", "");
            final String currentInstanceId =
                    CommonUtils.hash(
                            CommonUtils.createInstanceIdentifier(kit.context));

            // If the stored instance identifier matches the current one, use the cache
            if (cachedInstanceId.equals(currentInstanceId)) {
                result = loadCachedSettings(cacheBehavior);
            }

            if (result == null) {
                final AppRequestInfo appRequestInfo = appInfo;
                JSONObject settingsJson =
                        ((CrashlyticsHttpClient) settingsSource).requestSettings(appRequestInfo);

                if (settingsJson != null) {

                    cacheParser.getClass();
                    // A parse failure here jumps to the catch block, so the cache is not written
                    // and the fallback read below is skipped.
                    result = FabricDefaults.parseAppSettings(
                            settingsParser,
                            settingsJson);

                    // cache new settings now, then return what we have
                    cache.writeCachedSettings(result.expiresAt, settingsJson);

                    final FabricDefaults logger = Fabric.getLogger();
                    settingsJson.toString();
                    logger.isLoggable(Log.DEBUG, "Fabric");

                    // The identifier is stored only after the cache write, so a later call trusts
                    // this cache. SharedPreferences.apply commits asynchronously.
                    final String fabricId =
                            CommonUtils.hash(
                                    CommonUtils.createInstanceIdentifier(kit.context));

                    final SharedPreferences.Editor editor =
                            ((SharedPreferences) dispatcher.target).edit();
                    editor.putString("existing_instance_identifier", fabricId);
                    editor.apply();
                }
            }

            // Fall back to the cache without the expiration check
            if (result == null) {
                // Reached when the cache was skipped, missing or expired and the request also
                // returned null.
                result = loadCachedSettings(3);
            }

            return result;
        } catch (Exception ignored) {
        }
        Fabric.getLogger().logError("Fabric");
        return result;
    }

    /**
     * Returns null when flag 2 is set, when no cached JSON exists, when parsing throws, or when
     * the settings have expired and flag 3 is not set. For example, expiresAt 1000 with a current
     * time of 2000 gives null unless flag 3 is present.
     */
    public final SettingsData loadCachedSettings(int cacheBehavior) {
        final FabricDefaults localSettingsParser = settingsParser;
        SettingsData result = null;

        SettingsData cachedSettings;
        try {
            // Skip cache in any circumstance if requested
            if (StatusCodes.hasFlag(2, cacheBehavior)) {
                return result;
            }

            final JSONObject cachedSettingsJson =
                    cache.readSettingsJson();

            if (cachedSettingsJson == null) {
                Fabric.getLogger()
                        .isLoggable(Log.DEBUG, "Fabric");
                return result;
            }

            cacheParser.getClass();
            cachedSettings = FabricDefaults.parseAppSettings(
                    localSettingsParser,
                    cachedSettingsJson);

            final FabricDefaults logger = Fabric.getLogger();
            cachedSettingsJson.toString();
            logger.isLoggable(Log.DEBUG, "Fabric");

            localSettingsParser.getClass();

            // expiration check, skipped if requested
            final long now = System.currentTimeMillis();
            if (!StatusCodes.hasFlag(3, cacheBehavior)
                    && cachedSettings.expiresAt < now) {
                Fabric.getLogger()
                        .isLoggable(Log.DEBUG, "Fabric");
                return result;
            }
        } catch (Exception ignored) {
            Fabric.getLogger().logError("Fabric");
            return result;
        }
        try {
            Fabric.getLogger()
                    .isLoggable(Log.DEBUG, "Fabric");
            return cachedSettings;
        } catch (Exception ignored) {
            result = cachedSettings;
        }
        Fabric.getLogger().logError("Fabric");
        return result;
    }
}
