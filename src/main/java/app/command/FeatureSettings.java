/*
 * An immutable set of four feature switches, fixed at construction and read directly.
 */
package app.command;

/**
 * The "features" part of the settings: which features the server turns on.
 */
public final class FeatureSettings {
    public final boolean promptEnabled;
    public final boolean collectReports;
    public final boolean collectAnalytics;
    public final boolean firebaseCrashlyticsEnabled;

    /**
     * Flags are stored as given, with no defaults applied here, so the code that builds this
     * object decides what a missing setting means.
     */
    public FeatureSettings(boolean promptEnabled, boolean collectReports, boolean collectAnalytics, boolean firebaseCrashlyticsEnabled) {
        this.promptEnabled = promptEnabled;
        this.collectReports = collectReports;
        this.collectAnalytics = collectAnalytics;
        this.firebaseCrashlyticsEnabled = firebaseCrashlyticsEnabled;
    }
}
