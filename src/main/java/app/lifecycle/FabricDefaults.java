/*
 * One stateless object stands in for many callback and strategy interfaces, and most of its hooks
 * return null, false, a fixed value or their input. getApiKey and shouldUseFirebaseAppId share
 * getApiKeyFromManifest and the same two resource names, so both find a Fabric key in the same
 * places. Logging goes through Fabric.getLogger, whose helpers only evaluate isLoggable.
 * parseAppSettings reads the JSON sections in a fixed order and builds one settings object per
 * section, then combines them with an expiry time into SettingsData.
 */
package app.lifecycle;

import crash.report.CrashLogStore;
import crash.report.Lifecycle;
import crash.report.ResultHandler;
import crash.report.ByteString;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.datatransport.Transformer;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.zas;
import com.google.android.gms.internal.common.zze;
import com.google.android.gms.internal.play_billing.zzlk;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import io.fabric.sdk.android.InitializationException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.channel.ui.DragListener;
import app.interceptor.Interceptor;
import answers.AnswersEvent;
import answers.EventFilter;
import answers.SessionEventBuilder;
import answers.SessionEventsHandler;
import app.command.AnalyticsSettings;
import app.command.FeatureSettings;
import app.command.PromptSettings;
import app.command.SettingsData;
import app.settings.AppSettings;
import app.settings.SessionSettings;
import app.common.CommonUtils;

/**
 * Default implementations of many Fabric, Crashlytics and Answers hooks: the shared logger
 * (Fabric.getLogger), the settings JSON parser, the API key lookup, the stack trace trimmer and the
 * retry back-off. Most of the other methods do nothing or return a fixed value.
 */
public class FabricDefaults implements DragListener, InitCallback, Interceptor, Transformer, SessionEventsHandler, EventFilter,CrashLogStore, Lifecycle, ResultHandler, Continuation, zas, zze
{

    public FabricDefaults(JSONObject json) {
        // The opt getters return defaults such as an empty string or 0 for missing keys, so a
        // JSONObject without these keys constructs without error.
        json.optString("billingPeriod");
        json.optString("priceCurrencyCode");
        json.optString("formattedPrice");
        json.optLong("priceAmountMicros");
        json.optInt("recurrenceMode");
        json.optInt("billingCycleCount");
    }

    public FabricDefaults() {
    }

    /**
     * Neither this constructor nor the int one reads its argument, so each builds the same
     * stateless object as the no-argument form.
     */
    public FabricDefaults(FabricDefaults original) {
    }

    public FabricDefaults(int maxCustomExceptionEvents) {
    }

    /**
     * Always null, whatever has been passed to writeLog.
     */
    @Override
    public ByteString readLog() {
        return null;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onInitFailed(InitializationException exception) {
    }

    @Override
    public void onInitSucceeded() {
    }

    @Override
    public void onEvent(SessionEventBuilder sessionEvent) {
    }

    @Override
    public void onCrash() {
    }

    @Override
    public void onSettings(AnalyticsSettings settings, String apiKey) {
    }

    /**
     * Every event, including null, gets false.
     */
    @Override
    public boolean shouldSend(AnswersEvent payload) {
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void closeLog() {
    }

    @Override
    public void deleteLog() {
    }

    @Override
    public void writeLog(String message, long timestamp) {
    }

    // Collapses long runs of a repeating cycle of frames
    @Override
    public StackTraceElement[] removeRepeatedFrames(StackTraceElement[] elements) {
        // Keys are StackTraceElements matched by equals and hashCode, so the same frame at
        // different depths maps to one entry holding its latest index.
        HashMap map = new HashMap<>();
        // The output can never be longer than the input, because j never passes i.
        StackTraceElement[] trimmed = new StackTraceElement[elements.length];
        int j = 0;
        // j is the write position in trimmed. k starts at 1 because a cycle's first occurrence is
        // copied as plain frames before any repeat is seen.
        int k = 1;
        int next;
        // next is set on both paths, so i advances by one for a plain frame and by a whole block
        // for a confirmed repeat.
        for (int i = 0; i < elements.length; i = next + 1) {
            StackTraceElement element = elements[i];
            // The map holds the last index where each frame started a step. A hit means a possible
            // cycle of length i minus that index.
            Integer previous = (Integer) map.get(element);
            collapse: {
                if (previous != null) {
                    int start = previous;
                    // For frames A,B,A,B at i=2, A was last seen at 0, so the cycle length is 2
                    // and frames 2 and 3 are compared with frames 0 and 1.
                    int cycleLength = i - start;
                    // The candidate repeat must fit inside the array before it is compared.
                    if (i + cycleLength <= elements.length) {
                        int m = 0;
                        while (true) {
                            // All cycleLength frames matched, so the block starting at i repeats
                            // the block just before it.
                            if (m >= cycleLength) {
                                int length = i - previous.intValue();
                                // k counts consecutive repeats. Copies stop once k reaches 10, so
                                // a cycle appears at most 10 times in the output. For example, A,B
                                // repeated 20 times (40 frames) comes out as 20 frames.
                                if (k < 10) {
                                    System.arraycopy(elements, i, trimmed, j, length);
                                    j += length;
                                    k++;
                                }
                                length--;
                                // The loop adds 1, so the next step starts just after the repeated
                                // block.
                                next = length + i;
                                break collapse;
                            }
                            // One mismatch abandons the candidate cycle, and frame i falls through
                            // to the plain-frame copy below.
                            if (!elements[start + m].equals(elements[i + m])) {
                                break;
                            }
                            m++;
                        }
                    }
                }
                trimmed[j] = elements[i];
                j++;
                next = i;
                // Any frame that does not repeat resets the run count.
                k = 1;
            }
            // Recorded on both paths. After a repeat, the map points at the start of the block
            // just consumed, so the next block is compared against it. In A,B,A,B the second A,B
            // block is copied while k is 1, so all four frames come back unchanged.
            map.put(element, i);
        }
        // Copied into an array of exactly j slots, so the unused tail of trimmed, all nulls, is
        // dropped.
        StackTraceElement[] result = new StackTraceElement[j];
        System.arraycopy(trimmed, 0, result, 0, j);
        // The original array is returned when nothing was removed.
        if (j < elements.length) {
            return result;
        }
        return elements;
    }

    public void logError(String tag) {
        // ERROR is above INFO, so this check always passes. No message is written here or in the
        // two helpers below.
        isLoggable(Log.ERROR, tag);
    }

    public void logInfo() {
        isLoggable(Log.INFO, "Fabric");
    }

    public void logDebug() {
        isLoggable(Log.DEBUG, "Fabric");
    }

    /**
     * Levels 4 (Log.INFO) and above are always reported as loggable. Lower levels depend on
     * Log.isLoggable for the tag.
     */
    public boolean isLoggable(int level, String tag) {
        // The || short-circuits, so Log.isLoggable is consulted only for levels below INFO; for
        // example, (Log.WARN, any tag) is true without a lookup.
        return level >= Log.INFO || Log.isLoggable(tag, level);
    }

    @Override
    public long getRetryDelay(int retries) {
        // 8^retries seconds: 0 gives 1000 ms, 1 gives 8000 ms, 2 gives 64000 ms. A very large count
        // saturates at Long.MAX_VALUE when the double is cast.
        return (long) (Math.pow(8, retries) * 1000L);
    }

    /**
     * Fixed answers: isEnabled is always false, and isSupported below is always true.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Both drag hooks return their first argument unchanged, so positions pass through without
     * adjustment.
     */
    @Override
    public int onDragMove(int value, int otherValue) {
        return value;
    }

    @Override
    public int onDragStart(int value) {
        return value;
    }

    @Override
    public boolean onDrop(int start, int end) {
        // && binds tighter than ||, so any non-negative second argument gives true. For example,
        // (3, 3) is true and (-1, -1) is false.
        return start != end && start >= 0 || end >= 0;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * The objects "app", "session", "prompt", "features", "analytics" and "beta" are required, as
     * are the app's identifier, status, url, reports_url and ndk_reports_url. getJSONObject and
     * getString throw JSONException when these are missing. Every other key falls back to the
     * default shown.
     */
    public static SettingsData parseAppSettings(FabricDefaults parser, JSONObject settingsJson) throws JSONException {
        settingsJson.optInt("settings_version", 0);
        // cache_duration is in seconds and is read up front because the expiry computed at the end
        // depends on it.
        int cacheDuration = settingsJson.optInt("cache_duration", 3600);
        // The first missing required key throws JSONException at once, so no partial SettingsData
        // is ever built.
        JSONObject appData = settingsJson.getJSONObject("app");
        appData.getString("identifier");
        String status = appData.getString("status");
        String url = appData.getString("url");
        String reportsUrl = appData.getString("reports_url");
        String ndkReportsUrl = appData.getString("ndk_reports_url");
        // Only an explicit true in the JSON sets updateRequired.
        boolean updateRequired = appData.optBoolean("update_required", false);
        // "icon" is optional and is only read when it has "hash". It then also needs integer
        // "width" and "height".
        if (appData.has("icon") && appData.getJSONObject("icon").has("hash")) {
            JSONObject icon = appData.getJSONObject("icon");
            icon.getString("hash");
            icon.getInt("width");
            icon.getInt("height");
        }
        AppSettings appSettings = new AppSettings(status, url, reportsUrl, ndkReportsUrl, updateRequired);
        JSONObject sessionData = settingsJson.getJSONObject("session");
        sessionData.optInt("log_buffer_size", 64000);
        sessionData.optInt("max_chained_exception_depth", 8);
        int maxCustomExceptionEvents = sessionData.optInt("max_custom_exception_events", 64);
        sessionData.optInt("max_custom_key_value_pairs", 64);
        sessionData.optInt("identifier_mask", 255);
        sessionData.optBoolean("send_session_without_crash", false);
        int maxCompleteSessionsCount = sessionData.optInt("max_complete_sessions_count", 4);
        // SessionSettings is built empty and then given these two values, so its other fields keep
        // their defaults.
        SessionSettings sessionSettings = new SessionSettings();
        sessionSettings.maxCustomExceptionEvents = maxCustomExceptionEvents;
        sessionSettings.maxCompleteSessionsCount = maxCompleteSessionsCount;
        JSONObject promptData = settingsJson.getJSONObject("prompt");
        // The prompt object must exist, but each field inside it falls back to the default text
        // shown when its key is absent.
        String promptTitle = promptData.optString("title", "Send Crash Report?");
        String promptMessage = promptData.optString("message", "Looks like we crashed! Please help us fix the problem by sending a crash report.");
        String sendButtonTitle = promptData.optString("send_button_title", "Send");
        boolean showCancelButton = promptData.optBoolean("show_cancel_button", true);
        String cancelButtonTitle = promptData.optString("cancel_button_title", "Don't Send");
        boolean showAlwaysSendButton = promptData.optBoolean("show_always_send_button", true);
        String alwaysSendButtonTitle = promptData.optString("always_send_button_title", "Always Send");
        // PromptSettings takes its seven values by position, so swapping two arguments of the same
        // type would swap the labels without any error.
        PromptSettings promptSettings = new PromptSettings(promptTitle, promptMessage, sendButtonTitle, showCancelButton, cancelButtonTitle, showAlwaysSendButton, alwaysSendButtonTitle);
        JSONObject featuresData = settingsJson.getJSONObject("features");
        // Defaults differ: prompt_enabled, collect_analytics and firebase_crashlytics_enabled
        // default to false, and collect_reports defaults to true.
        boolean promptEnabled = featuresData.optBoolean("prompt_enabled", false);
        featuresData.optBoolean("collect_logged_exceptions", true);
        boolean collectReports = featuresData.optBoolean("collect_reports", true);
        boolean collectAnalytics = featuresData.optBoolean("collect_analytics", false);
        boolean firebaseCrashlyticsEnabled = featuresData.optBoolean("firebase_crashlytics_enabled", false);
        FeatureSettings featureSettings = new FeatureSettings(promptEnabled, collectReports, collectAnalytics, firebaseCrashlyticsEnabled);
        JSONObject analyticsData = settingsJson.getJSONObject("analytics");
        String analyticsUrl = analyticsData.optString("url", "https://e.crashlytics.com/spi/v2/events");
        int flushIntervalSecs = analyticsData.optInt("flush_interval_secs", 600);
        int maxByteSizePerFile = analyticsData.optInt("max_byte_size_per_file", 8000);
        analyticsData.optInt("max_file_count_per_send", 1);
        int maxPendingSendFileCount = analyticsData.optInt("max_pending_send_file_count", 100);
        // The JSON key forward_to_google_analytics is stored in trackAttributes.
        boolean trackAttributes = analyticsData.optBoolean("forward_to_google_analytics", false);
        boolean includePurchaseEvents = analyticsData.optBoolean("include_purchase_events_in_forwarded_events", false);
        boolean trackCustomEvents = analyticsData.optBoolean("track_custom_events", true);
        boolean trackPredefinedEvents = analyticsData.optBoolean("track_predefined_events", true);
        int samplingRate = analyticsData.optInt("sampling_rate", 1);
        boolean flushOnBackground = analyticsData.optBoolean("flush_on_background", true);
        // AnalyticsSettings also takes its ten values by position, in the order they are read
        // above.
        AnalyticsSettings analyticsSettings = new AnalyticsSettings(analyticsUrl, flushIntervalSecs, maxByteSizePerFile, maxPendingSendFileCount, trackAttributes, includePurchaseEvents, trackCustomEvents, trackPredefinedEvents, samplingRate, flushOnBackground);
        JSONObject betaData = settingsJson.getJSONObject("beta");
        betaData.optString("update_endpoint", null);
        betaData.optInt("update_suspend_duration", 3600);
        // An explicit expires_at is used as given. Otherwise the settings expire cache_duration
        // seconds from now. The default of 3600 puts expiry 3,600,000 ms ahead.
        long expiresAt = (settingsJson.has("expires_at") ? settingsJson.getLong("expires_at") : (((long) cacheDuration) * 1000L) + System.currentTimeMillis());

        // An explicit expires_at passes through with no unit conversion, while the computed case
        // is in epoch milliseconds.
        return new SettingsData(expiresAt, appSettings, sessionSettings, promptSettings, featureSettings, analyticsSettings);
    }

    /**
     * Tries io.fabric.ApiKey, then com.crashlytics.ApiKey, in the application's manifest metadata.
     * Returns null when there is no metadata or the lookup fails.
     */
    public static String getApiKeyFromManifest(Context context) {
        String apiKey = null;
        try {
            // PackageManager.GET_META_DATA is needed for metaData to be filled in.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data entries, and the method
            // then returns null.
            if (appInfo.metaData != null) {
                apiKey = appInfo.metaData.getString("io.fabric.ApiKey");
                // This placeholder value counts as no key, so the lookup falls through to
                // com.crashlytics.ApiKey.
                if ("@string/twitter_consumer_secret".equals(apiKey)) {
                    Fabric.getLogger().isLoggable(Log.DEBUG, "Fabric");
                    apiKey = null;
                }
                if (apiKey != null) {
                    return apiKey;
                }
                Fabric.getLogger().isLoggable(Log.DEBUG, "Fabric");
                // This can still be null when neither key is present.
                return appInfo.metaData.getString("com.crashlytics.ApiKey");
            }
        } catch (Exception e) {
            // Any failure is only logged, and the method returns null because apiKey is still unset
            // at that point.
            FabricDefaults logger = Fabric.getLogger();
            e.toString();
            logger.isLoggable(Log.DEBUG, "Fabric");
        }
        return apiKey;
    }

    /**
     * Lookup order: manifest metadata, then the string resources io.fabric.ApiKey and
     * com.crashlytics.ApiKey, then a key derived from google_app_id. A resource id of 0 counts as
     * not found.
     */
    public static String getApiKey(Context context) {
        String apiKey = getApiKeyFromManifest(context);
        // TextUtils.isEmpty treats null and the empty string alike, so an empty manifest value
        // also falls through to the resources.
        if (TextUtils.isEmpty(apiKey)) {
            int resId = CommonUtils.getResourceIdentifier(context, "io.fabric.ApiKey", "string");
            // com.crashlytics.ApiKey is looked up only when io.fabric.ApiKey gives id 0. An
            // io.fabric.ApiKey resource holding an empty string does not trigger it.
            if (resId == 0) {
                Fabric.getLogger().isLoggable(Log.DEBUG, "Fabric");
                resId = CommonUtils.getResourceIdentifier(context, "com.crashlytics.ApiKey", "string");
            }
            // An empty resource value is caught by the next check, which moves on to
            // google_app_id.
            if (resId != 0) {
                apiKey = context.getResources().getString(resId);
            } else {
                apiKey = null;
            }
        }
        if (TextUtils.isEmpty(apiKey)) {
            int appIdResId = CommonUtils.getResourceIdentifier(context, "google_app_id", "string");
            if (appIdResId != 0) {
                Fabric.getLogger().isLoggable(Log.DEBUG, "Fabric");
                // The first 40 characters of the google_app_id hash are used. A hash string
                // shorter than 40 characters would make substring throw.
                apiKey = CommonUtils.hash(context.getResources().getString(appIdResId), "SHA-256").substring(0, 40);
            } else {
                apiKey = null;
            }
        }
        if (TextUtils.isEmpty(apiKey)) {
            // FLAG_DEBUGGABLE reflects the android:debuggable setting of the installed app.
            boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            // With no key, debuggable builds fail fast, while other builds only log and return
            // null.
            if (debuggable) {
                throw new IllegalArgumentException("Fabric could not be initialized, API key missing from AndroidManifest.xml. Add the following tag to your Application element \n\t<meta-data android:name=\"io.fabric.ApiKey\" android:value=\"YOUR_API_KEY\"/>");
            } else {
                Fabric.getLogger().logError("Fabric");
            }
        }
        // The result is either a non-empty key or null. Every fallback that finds nothing sets
        // null, so an empty string never comes back.
        return apiKey;
    }

    /**
     * True when the boolean resource is set. Otherwise true only when a non-empty google_app_id
     * exists and no Fabric key is found in the manifest or the string resources.
     */
    public static boolean shouldUseFirebaseAppId(Context context) {
        // A true com.crashlytics.useFirebaseAppId boolean resource decides the answer before any
        // other lookup.
        if (CommonUtils.getBooleanResourceValue(context, "com.crashlytics.useFirebaseAppId", false)) {
            return true;
        }
        boolean useFirebaseAppId = false;
        int resId = CommonUtils.getResourceIdentifier(context, "google_app_id", "string");
        // A missing or empty google_app_id leaves the result false, and no Fabric key lookup is
        // done.
        if (resId != 0 && !TextUtils.isEmpty(context.getResources().getString(resId))) {
            boolean hasFabricKey;
            // Uses the manifest lookup shared with getApiKey, and never derives a key from
            // google_app_id.
            if (!TextUtils.isEmpty(getApiKeyFromManifest(context))) {
                hasFabricKey = true;
            } else {
                resId = CommonUtils.getResourceIdentifier(context, "io.fabric.ApiKey", "string");
                if (resId == 0) {
                    Fabric.getLogger().isLoggable(Log.DEBUG, "Fabric");
                    resId = CommonUtils.getResourceIdentifier(context, "com.crashlytics.ApiKey", "string");
                }
                // For example, a google_app_id with no Fabric key in the manifest or resources
                // gives true, and adding io.fabric.ApiKey metadata makes it false.
                hasFabricKey = !TextUtils.isEmpty(resId != 0 ? context.getResources().getString(resId) : null);
            }
            if (!hasFabricKey) {
                useFirebaseAppId = true;
            }
        }
        return useFirebaseAppId;
    }

    @Override
    public Object then(Task task) throws ApiException {
        // The task result must be a Boolean, since null throws on unboxing. False fails with
        // CommonStatusCodes.ERROR.
        if (((Boolean) task.getResult()).booleanValue()) {
            return null;
        }
        throw new ApiException(new Status(CommonStatusCodes.ERROR, "listener already unregistered"));
    }

    @Override
    public Object apply(Object lifecycleFragment) {
        // Casts the argument to zzlk and returns its zzh() result, so an argument of any other
        // type throws ClassCastException.
        return ((zzlk) lifecycleFragment).zzh();
    }

}
