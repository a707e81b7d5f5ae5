package app.command;

import app.settings.AppSettings;
import app.settings.SessionSettings;

public final class SettingsData {
    /**
     * Compared with System.currentTimeMillis in loadCachedSettings, so it is an epoch time in
     * milliseconds; loadSettings also hands it to the cache writer.
     */
    public final long expiresAt;
    public final AppSettings appSettings;
    public final SessionSettings sessionSettings;
    public final PromptSettings promptSettings;
    public final FeatureSettings featureSettings;
    public final AnalyticsSettings analyticsSettings;

    public SettingsData(long expiresAt, AppSettings appSettings,
                 SessionSettings sessionSettings, PromptSettings promptSettings,
                 FeatureSettings featureSettings, AnalyticsSettings analyticsSettings) {
        this.expiresAt = expiresAt;
        this.appSettings = appSettings;
        this.sessionSettings = sessionSettings;
        this.promptSettings = promptSettings;
        this.featureSettings = featureSettings;
        this.analyticsSettings = analyticsSettings;
    }
}
