package app.command;

import app.settings.AppSettings;
import app.settings.SessionSettings;

/**
 * Immutable bundle of parsed settings. expiresAt is compared with System.currentTimeMillis() in
 * loadCachedSettings, so it is epoch milliseconds.
 */
public final class SettingsData {
    public final long expiresAt;
    public final AppSettings httpRequest;
    public final SessionSettings responseInfo;
    public final PromptSettings appSettings;
    public final FeatureSettings featureSettings;
    public final AnalyticsSettings analyticsSettings;

    public SettingsData(long expiresAt, AppSettings httpRequest,
                 SessionSettings responseInfo, PromptSettings appSettings,
                 FeatureSettings featureSettings, AnalyticsSettings analyticsSettings) {
        this.expiresAt = expiresAt;
        this.httpRequest = httpRequest;
        this.responseInfo = responseInfo;
        this.appSettings = appSettings;
        this.featureSettings = featureSettings;
        this.analyticsSettings = analyticsSettings;
    }
}
