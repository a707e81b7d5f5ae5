package app.channel.ui;

import crash.report.CrashLogStore;
import crash.report.Lifecycle;
import crash.report.ResultHandler;
import crash.report.ByteString;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.datatransport.Transformer;
import com.google.android.gms.common.api.ApiException;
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

import app.lifecycle.Fabric;
import app.lifecycle.InitCallback;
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
 * Implements many callback interfaces. Most of the methods below do nothing or return a fixed
 * value.
 */
public class CrashlyticsKit implements IntChooser, InitCallback, Interceptor, Transformer, SessionEventsHandler, EventFilter,CrashLogStore, Lifecycle, ResultHandler, Continuation, zas, zze
{

    public CrashlyticsKit(JSONObject json) {
        json.optString("billingPeriod");
        json.optString("priceCurrencyCode");
        json.optString("formattedPrice");
        json.optLong("priceAmountMicros");
        json.optInt("recurrenceMode");
        json.optInt("billingCycleCount");
    }

    public CrashlyticsKit() {
    }

    public CrashlyticsKit(CrashlyticsKit original) {
    }

    public CrashlyticsKit(int maxCustomExceptionEvents) {
    }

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
        HashMap map = new HashMap<>();
        // The output can never be longer than the input, because j never passes i.
        StackTraceElement[] stackTraceElementArr = new StackTraceElement[elements.length];
        int j = 0;
        int k = 1;
        int next;
        for (int i = 0; i < elements.length; i = next + 1) {
            StackTraceElement element = elements[i];
            // The map holds the last index where each frame started a step. A hit means a possible
            // cycle of length i minus that index.
            Integer num = (Integer) map.get(element);
            collapse: {
                if (num != null) {
                    int intValue = num;
                    int i2 = i - intValue;
                    // The candidate repeat must fit inside the array before it is compared.
                    if (i + i2 <= elements.length) {
                        int m = 0;
                        while (true) {
                            if (m >= i2) {
                                int length = i - num.intValue();
                                // k counts consecutive repeats. Copies stop once k reaches 10, so
                                // a cycle appears at most 10 times in the output. For example, A,B
                                // repeated 20 times (40 frames) comes out as 20 frames.
                                if (k < 10) {
                                    System.arraycopy(elements, i, stackTraceElementArr, j, length);
                                    j += length;
                                    k++;
                                }
                                length--;
                                // The loop adds 1, so the next step starts just after the repeated
                                // block.
                                next = length + i;
                                break collapse;
                            }
                            if (!elements[intValue + m].equals(elements[i + m])) {
                                break;
                            }
                            m++;
                        }
                    }
                }
                stackTraceElementArr[j] = elements[i];
                j++;
                next = i;
                // Any frame that does not repeat resets the run count.
                k = 1;
            }
            map.put(element, i);
        }
        StackTraceElement[] stackTraceElementArr2 = new StackTraceElement[j];
        System.arraycopy(stackTraceElementArr, 0, stackTraceElementArr2, 0, j);
        // The original array is returned when nothing was removed.
        if (j < elements.length) {
            return stackTraceElementArr2;
        }
        return elements;
    }

    public void logError(String tag) {
        isLoggable(6, tag);
    }

    public void logInfo() {
        isLoggable(4, "Fabric");
    }

    public void logDebug() {
        isLoggable(3, "Fabric");
    }

    /**
     * Levels 4 (Log.INFO) and above are always reported as loggable. Lower levels depend on
     * Log.isLoggable for the tag.
     */
    public boolean isLoggable(int i, String str) {
        return i >= 4 || Log.isLoggable(str, i);
    }

    @Override
    public long getRetryDelay(int i) {
        // 8^i seconds: i=0 gives 1000 ms, i=1 gives 8000 ms, i=2 gives 64000 ms. A very large i
        // saturates at Long.MAX_VALUE when the double is cast.
        return (long) (Math.pow(8, i) * 1000L);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int selectValue(int value, int b) {
        return value;
    }

    @Override
    public int adjustValue(int value) {
        return value;
    }

    @Override
    public boolean isInRange(int i, int i2) {
        // && binds tighter than ||, so any non-negative second argument gives true. For example,
        // (3, 3) is true and (-1, -1) is false.
        return i != i2 && i >= 0 || i2 >= 0;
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
    public static SettingsData parseAppSettings(CrashlyticsKit crashlyticsKit, JSONObject settingsJson) throws JSONException {
        settingsJson.optInt("settings_version", 0);
        int cacheDuration = settingsJson.optInt("cache_duration", 3600);
        JSONObject appData = settingsJson.getJSONObject("app");
        appData.getString("identifier");
        String status = appData.getString("status");
        String reportsUrl = appData.getString("url");
        String reportsUrl2 = appData.getString("reports_url");
        String ndkReportsUrl = appData.getString("ndk_reports_url");
        boolean updateRequired = appData.optBoolean("update_required", false);
        // "icon" is optional and is only read when it has "hash". It then also needs integer
        // "width" and "height".
        if (appData.has("icon") && appData.getJSONObject("icon").has("hash")) {
            JSONObject icon = appData.getJSONObject("icon");
            icon.getString("hash");
            icon.getInt("width");
            icon.getInt("height");
        }
        AppSettings appSettings = new AppSettings(status, reportsUrl, reportsUrl2, ndkReportsUrl, updateRequired);
        JSONObject sessionData = settingsJson.getJSONObject("session");
        sessionData.optInt("log_buffer_size", 64000);
        sessionData.optInt("max_chained_exception_depth", 8);
        int maxCustomExceptionEvents = sessionData.optInt("max_custom_exception_events", 64);
        sessionData.optInt("max_custom_key_value_pairs", 64);
        sessionData.optInt("identifier_mask", 255);
        sessionData.optBoolean("send_session_without_crash", false);
        int maxCompleteSessionsCount = sessionData.optInt("max_complete_sessions_count", 4);
        SessionSettings sessionSettings = new SessionSettings();
        sessionSettings.maxCustomExceptionEvents = maxCustomExceptionEvents;
        sessionSettings.maxCompleteSessionsCount = maxCompleteSessionsCount;
        JSONObject promptData = settingsJson.getJSONObject("prompt");
        String promptTitle = promptData.optString("title", "Send Crash Report?");
        String promptMessage = promptData.optString("message", "Looks like we crashed! Please help us fix the problem by sending a crash report.");
        String sendButtonTitle = promptData.optString("send_button_title", "Send");
        boolean showCancelButton = promptData.optBoolean("show_cancel_button", true);
        String cancelButtonTitle = promptData.optString("cancel_button_title", "Don't Send");
        boolean showAlwaysSendButton = promptData.optBoolean("show_always_send_button", true);
        String alwaysSendButtonTitle = promptData.optString("always_send_button_title", "Always Send");
        PromptSettings promptSettings = new PromptSettings(promptTitle, promptMessage, sendButtonTitle, showCancelButton, cancelButtonTitle, showAlwaysSendButton, alwaysSendButtonTitle);
        JSONObject featuresData = settingsJson.getJSONObject("features");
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
        boolean trackAttributes = analyticsData.optBoolean("forward_to_google_analytics", false);
        boolean includePurchaseEvents = analyticsData.optBoolean("include_purchase_events_in_forwarded_events", false);
        boolean trackCustomEvents = analyticsData.optBoolean("track_custom_events", true);
        boolean trackPredefinedEvents = analyticsData.optBoolean("track_predefined_events", true);
        int samplingRate = analyticsData.optInt("sampling_rate", 1);
        boolean flushOnBackground = analyticsData.optBoolean("flush_on_background", true);
        AnalyticsSettings analyticsSettings = new AnalyticsSettings(analyticsUrl, flushIntervalSecs, maxByteSizePerFile, maxPendingSendFileCount, trackAttributes, includePurchaseEvents, trackCustomEvents, trackPredefinedEvents, samplingRate, flushOnBackground);
        JSONObject betaData = settingsJson.getJSONObject("beta");
        betaData.optString("update_endpoint", null);
        betaData.optInt("update_suspend_duration", 3600);
        // An explicit expires_at is used as given. Otherwise the settings expire cache_duration
        // seconds from now. The default of 3600 puts expiry 3,600,000 ms ahead.
        long expiresAt = (settingsJson.has("expires_at") ? settingsJson.getLong("expires_at") : (((long) cacheDuration) * 1000L) + System.currentTimeMillis());

        return new SettingsData(expiresAt, appSettings, sessionSettings, promptSettings, featureSettings, analyticsSettings);
    }

    public static String getApiKeyFromManifest(Context context) {
        String str = null;
        try {
            // Flag 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled
            // in.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            if (appInfo.metaData != null) {
                str = appInfo.metaData.getString("io.fabric.ApiKey");
                // This placeholder value counts as no key, so the lookup falls through to
                // com.crashlytics.ApiKey.
                if ("@string/twitter_consumer_secret".equals(str)) {
                    Fabric.getLogger().isLoggable(3, "Fabric");
                    str = null;
                }
                if (str != null) {
                    return str;
                }
                Fabric.getLogger().isLoggable(3, "Fabric");
                return appInfo.metaData.getString("com.crashlytics.ApiKey");
            }
        } catch (Exception e) {
            // Any failure is only logged, and the method returns null because str is still unset
            // at that point.
            CrashlyticsKit b = Fabric.getLogger();
            e.toString();
            b.isLoggable(3, "Fabric");
        }
        return str;
    }

    /**
     * Lookup order: manifest metadata, then the string resources io.fabric.ApiKey and
     * com.crashlytics.ApiKey, then a key derived from google_app_id. A resource id of 0 counts as
     * not found.
     */
    public static String getApiKey(Context context) {
        String apiKeyFromManifest = getApiKeyFromManifest(context);
        if (TextUtils.isEmpty(apiKeyFromManifest)) {
            int k = CommonUtils.getResourceIdentifier(context, "io.fabric.ApiKey", "string");
            if (k == 0) {
                Fabric.getLogger().isLoggable(3, "Fabric");
                k = CommonUtils.getResourceIdentifier(context, "com.crashlytics.ApiKey", "string");
            }
            if (k != 0) {
                apiKeyFromManifest = context.getResources().getString(k);
            } else {
                apiKeyFromManifest = null;
            }
        }
        if (TextUtils.isEmpty(apiKeyFromManifest)) {
            int k2 = CommonUtils.getResourceIdentifier(context, "google_app_id", "string");
            if (k2 != 0) {
                Fabric.getLogger().isLoggable(3, "Fabric");
                // The first 40 characters of the google_app_id hash are used. A hash string
                // shorter than 40 characters would make substring throw.
                apiKeyFromManifest = CommonUtils.hash(context.getResources().getString(k2), "SHA-256").substring(0, 40);
            } else {
                apiKeyFromManifest = null;
            }
        }
        if (TextUtils.isEmpty(apiKeyFromManifest)) {
            // 2 is the debuggable application flag
            boolean z = (context.getApplicationInfo().flags & 2) != 0;
            // With no key, debuggable builds fail fast, while other builds only log and return
            // null.
            if (z) {
                throw new IllegalArgumentException("Fabric could not be initialized, API key missing from AndroidManifest.xml. Add the following tag to your Application element \n\t<meta-data android:name=\"io.fabric.ApiKey\" android:value=\"YOUR_API_KEY\"/>");
            } else {
                Fabric.getLogger().logError("Fabric");
            }
        }
        return apiKeyFromManifest;
    }

    /**
     * True when the boolean resource is set. Otherwise true only when a non-empty google_app_id
     * exists and no Fabric key is found in the manifest or the string resources.
     */
    public static boolean shouldUseFirebaseAppId(Context context) {
        if (CommonUtils.getBooleanResourceValue(context, "com.crashlytics.useFirebaseAppId", false)) {
            return true;
        }
        boolean useFirebaseAppId = false;
        int k = CommonUtils.getResourceIdentifier(context, "google_app_id", "string");
        if (k != 0 && !TextUtils.isEmpty(context.getResources().getString(k))) {
            boolean z;
            if (!TextUtils.isEmpty(getApiKeyFromManifest(context))) {
                z = true;
            } else {
                k = CommonUtils.getResourceIdentifier(context, "io.fabric.ApiKey", "string");
                if (k == 0) {
                    Fabric.getLogger().isLoggable(3, "Fabric");
                    k = CommonUtils.getResourceIdentifier(context, "com.crashlytics.ApiKey", "string");
                }
                z = !TextUtils.isEmpty(k != 0 ? context.getResources().getString(k) : null);
            }
            if (!z) {
                useFirebaseAppId = true;
            }
        }
        return useFirebaseAppId;
    }

    @Override
    public Object then(Task task) throws ApiException {
        // The task result must be a Boolean, since null throws on unboxing. False fails with
        // status code 13, which is CommonStatusCodes.ERROR.
        if (((Boolean) task.getResult()).booleanValue()) {
            return null;
        }
        throw new ApiException(new Status(13, "listener already unregistered"));
    }

    @Override
    public Object apply(Object lifecycleFragment) {
        return ((zzlk) lifecycleFragment).zzh();
    }

}
