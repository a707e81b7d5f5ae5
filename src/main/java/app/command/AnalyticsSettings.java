/*
 * An immutable value holding the analytics options read from the settings. Every field is set once
 * in the constructor and is read directly after that.
 */
package app.command;

/**
 * The "analytics" part of the settings: where events are sent, how often, and flushLimit, the
 * size in bytes an events file may reach before it is rolled over for sending.
 */
public final class AnalyticsSettings {
    public final String url;
    public final int flushIntervalSecs;
    public final int flushLimit;
    public final int maxPendingSendFileCount;
    public final boolean trackAttributes;
    public final boolean includePurchaseEvents;
    public final boolean trackCustomEvents;
    public final boolean trackPredefinedEvents;
    public final int samplingRate;
    public final boolean flushOnBackground;

    /**
     * Arguments are stored as given, with no range checks, so a zero or negative interval, limit
     * or rate is kept unchanged.
     */
    public AnalyticsSettings(String url, int flushIntervalSecs, int maxByteSizePerFile, int maxPendingSendFileCount, boolean trackAttributes, boolean includePurchaseEvents, boolean trackCustomEvents, boolean trackPredefinedEvents, int samplingRate, boolean flushOnBackground) {
        this.url = url;
        this.flushIntervalSecs = flushIntervalSecs;
        // The argument maxByteSizePerFile is stored under the name flushLimit. Both names refer to
        // the same byte size.
        this.flushLimit = maxByteSizePerFile;
        this.maxPendingSendFileCount = maxPendingSendFileCount;
        this.trackAttributes = trackAttributes;
        this.includePurchaseEvents = includePurchaseEvents;
        this.trackCustomEvents = trackCustomEvents;
        this.trackPredefinedEvents = trackPredefinedEvents;
        this.samplingRate = samplingRate;
        this.flushOnBackground = flushOnBackground;
    }
}
